/*
 * Downloads one image on a background thread, writes it to external storage as imgId plus ".png",
 * decodes it, then sets the result on the ImageView on the UI thread. The URL comes as the first
 * execute argument.
 */
package cn.dalmerix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * 下载图片、保存到SD卡并显示到ImageView
 */
public class ImageAsyncTask1 extends AsyncTask<String, Void, Bitmap> {
	
	private Context context;
	String imageUrl = null;
	private ImageView iv;
	
	private String imgId;
	public ImageAsyncTask1(Context context,String imgId,ImageView iv) {
		this.context = context;
		this.imgId = imgId;
		this.iv = iv;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		imageUrl = params[0];
		byte[] buffer = HttpUtils.getData(imageUrl);

		// Writes before the null check; saveImage keeps the old copy when the buffer is null.
		SDCardUtils.saveImage(imgId + ".png", buffer);

		// A null or empty download gives a null bitmap, which onPostExecute still sets, clearing
		// the view.
		Bitmap bp = null;
		if (buffer != null && buffer.length > 0) {
			bp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
		}
		return bp;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (iv != null) {
			iv.setImageBitmap(result);
		}
	}
}
