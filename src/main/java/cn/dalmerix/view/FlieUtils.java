/*
 * Fixed image save directory under external storage, computed once when the class loads.
 */
package cn.dalmerix.view;

import android.os.Environment;

/**
 * 图片保存目录
 */
public class FlieUtils {

	public static final String SAVE_REAL_PATH = Environment.getExternalStorageDirectory().getPath() + "/dalmerix/images/";
}
