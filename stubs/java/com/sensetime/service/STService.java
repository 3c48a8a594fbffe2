// Stand-in for the SenseTime card-recognition SDK's service: the real SDK cannot run here, so
// activation does nothing.
package com.sensetime.service;

import android.content.Context;

public class STService {

	private static STService instance;

	public static synchronized STService getInstance(Context context) {
		if (instance == null) {
			instance = new STService();
		}
		return instance;
	}

	public void activateInBackground(String appId, String appSecret) {
	}
}
