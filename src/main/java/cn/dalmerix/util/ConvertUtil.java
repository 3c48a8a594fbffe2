/*
 * Converts a Bitmap to PNG bytes and writes byte arrays to a file path, creating the parent
 * directory first; Bitmap2File chains the two steps. Failures inside byteToFile come back as a
 * false result rather than being thrown.
 */
package cn.dalmerix.util;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ConvertUtil {

    public static boolean byteToFile(byte[] bytea,String path) throws IOException {
        boolean isSucc = true;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;

        try {
            File file = null;
            // The directory is everything before the last "/", so "/sdcard/a/b.png" gives
            // "/sdcard/a". A path without "/" makes lastIndexOf return -1, substring throws, and
            // the catch turns that into false.
            String direct = path.substring(0,path.lastIndexOf("/"));
            File dir = new File(direct);
            if (!dir.exists()){
                dir.mkdirs();
            }

            file = new File(path);

            file.createNewFile();
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytea);
        } catch (Exception e) {
            isSucc = false;
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return isSucc;
    }

    public static byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static boolean Bitmap2File(Bitmap bm,String path) throws IOException{
        return byteToFile(bitmap2Bytes(bm),path);
    }
}
