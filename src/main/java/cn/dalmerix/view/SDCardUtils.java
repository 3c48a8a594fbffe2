package cn.dalmerix.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * SD卡图片实现
 */
public class SDCardUtils {

	/**
	 * Writes bytes to a file in the image directory named after the part of url after the last
	 * "/". Returns true only when the write finishes.
	 */
	public static boolean saveImage(String url, byte[] bytes) {
		boolean flag = false;
		// 判断Sd卡是否可以操作，可以的话返回true，否则false
		if (isUseable() && url != null && bytes != null) {
			// 图片目录下的目标文件
			File myFile = new File(getImageDir(), getFileName(url));
			// 如果有同名的文件那么就先删除
			if (myFile.exists()) {
				// An old file is removed first so a shorter new image leaves no stale bytes at the
				// end.
				myFile.delete();
			}
			// 传进来的路径不为空，那么只需要存进sd卡即可
			try {
				FileOutputStream fos = new FileOutputStream(myFile);
				fos.write(bytes);
				fos.flush();
				// Close is skipped when write throws, which leaves the stream open.
				fos.close();
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * 判断sd卡是否可以操作
	 * @return true表示可以操作，否则则为false
	 */
	public static boolean isUseable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static String getImageDir() {
		File file = new File(FlieUtils.SAVE_REAL_PATH);
		// 目录不存在则创建
		if(!file.exists()){
			file.mkdirs();
		}
		return FlieUtils.SAVE_REAL_PATH;
	}

	public static String getFileName(String path) {
		// 使用截串获取文件名称
		String fileName = path.substring(path.lastIndexOf("/") + 1);
		return fileName;
	}

	/**
	 * Returns null when the card is not mounted, the name is null, the file is missing or it
	 * cannot be decoded.
	 */
	public static Bitmap readImage(String fileName) {
		Bitmap bitmap = null;
		// 先判断sd卡是否能够操作
		if (isUseable() && fileName != null) {
			// 文件存在什么路径，文件名称是什么，得到一个 File文件
			File file = new File(getImageDir(), getFileName(fileName));
			// 如果文件存在
			if (file.exists()) {
				try {
					bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * 递归删除文件或文件夹下的所有文件，返回删除的文件个数
	 */
	public static int delFile(File file) {
		int count = 0; // 记录文件个数
		if (file.isFile()) {
			file.delete();
			count = 1;
		} else {
			// listFiles returns null for a path that does not exist or cannot be read; nothing is
			// deleted then. Folders are emptied but not deleted or counted.
			File[] files = file.listFiles();
			for (File f : files == null ? new File[0] : files) {
				count += delFile(f);
			}
		}
		return count;
	}

}
