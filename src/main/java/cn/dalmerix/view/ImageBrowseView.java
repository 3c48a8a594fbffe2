/*
 * Contract for a screen showing an image list, starting at selectItem.
 */
package cn.dalmerix.view;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public interface ImageBrowseView {
    
	void setImageBrowse(List<String> list,int selectItem);
	
	Intent getDataIntent();
	
	Context getMyContext();
	
}
