// Stand-in for the Meiqia customer-chat SDK's init callback (the chat service cannot be had here).
package com.meiqia.core.callback;

public interface OnInitCallback {

	void onSuccess(String clientId);

	void onFailure(int code, String message);
}
