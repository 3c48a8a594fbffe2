/*
 * Base for file caches; subclasses supply the directory and the file path for each URL, and
 * constructing one creates the directory with its parents.
 */
package cn.dalmerix.view;

import android.content.Context;

import java.io.File;

/**
 * 文件缓存：创建缓存目录，由子类给出路径
 */
public abstract class AbstractFileCache {

	public AbstractFileCache(Context context) {
		new File(getCacheDir()).mkdirs();
	}

	public abstract String getSavePath(String url);

	public abstract String getCacheDir();
}
