package cn.dalmerix.view;

import android.content.Context;

import cn.dalmerix.util.CommUtil;

/**
 * Cache file path for a URL: the cache directory plus the URL's hash code.
 */
public class FileCache extends  AbstractFileCache{
    
    public FileCache(Context context){
        super(context);
    }

    @Override
    public String getSavePath(String url) {
        // Different URLs with the same hashCode map to the same file.
        String filename=String.valueOf(url.hashCode());
        return getCacheDir()+filename;
    }

    @Override
    public String getCacheDir() {
        // Ends in "/", so the file name is joined inside the folder.
        return CommUtil.getRootFilePath()+"cn.baijia/files/";
    }

}
