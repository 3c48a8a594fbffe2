/*
 * Binds each article model to an item view with its text, a month/day label, two counters, a grid
 * of its image URLs three to a row, and a button that downloads all of its images to the model's
 * file path. setList must be called before the adapter is used, because getCount reads mList
 * without a null check.
 */
package cn.dalmerix.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalmerix.R;
import cn.dalmerix.entity.NineGridTestModel;
import cn.dalmerix.util.DownloadService;
import cn.dalmerix.util.ImageLoaderUtil;

import java.util.List;

/**
 * 营销圈文章列表：标题、日期、次数、最多九张图片，可下载图片
 */
public class NineGridTestAdapter extends BaseAdapter {

	private Context mContext;
	private List<NineGridTestModel> mList;
	/**
	 * Posting to this handler runs the Runnable on the main looper, whichever thread calls
	 * showToast.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public NineGridTestAdapter(Context context) {
		mContext = context;
	}

	public void setList(List<NineGridTestModel> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view still holds the previous item's image rows, which is why the grid is
		// cleared before it is rebuilt.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bbs_nine_grid, parent, false);
		}
		final NineGridTestModel model = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_content)).setText(model.getUrlContent());
		((TextView) convertView.findViewById(R.id.tv_month)).setText(model.getMonth() + "月" + model.getDay() + "日");
		((TextView) convertView.findViewById(R.id.tv_times)).setText(model.getTimes());
		((TextView) convertView.findViewById(R.id.tv_artiCount)).setText(model.getArtiCount());
		// 每行三张图片
		LinearLayout grid = (LinearLayout) convertView.findViewById(R.id.layout_nine_grid);
		grid.removeAllViews();
		LinearLayout row = null;
		// Each image is a square a quarter of the screen width wide. For example, on a 1080 px
		// screen each is 270 px, so a full row of three plus 10 px right margins takes 840 px.
		int size = mContext.getResources().getDisplayMetrics().widthPixels / 4;
		for (int i = 0; i < model.getUrListCount(); i++) {
			// A new row starts at indices 0, 3 and 6, so row is set before the first image is
			// added.
			if (i % 3 == 0) {
				row = new LinearLayout(mContext);
				grid.addView(row);
			}
			ImageView image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(0, 0, 10, 10);
			row.addView(image, lp);
			ImageLoaderUtil.displayImage(mContext, image, model.urlList.get(i), ImageLoaderUtil.getPhotoImageOption());
		}
		convertView.findViewById(R.id.btn_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new DownloadService is created on each click, and each one downloads the
				// model's whole urlList into file_path.
				new DownloadService(model.file_path, model.urlList, new DownloadService.DownloadStateListener() {
					@Override
					public void onFailed() {
						showToast("图片下载失败");
					}

					@Override
					public void onFinish() {
						showToast("图片已保存到" + model.file_path);
					}
				}, mContext).startDownload();
			}
		});
		return convertView;
	}

	// 下载回调在后台线程，提示放到主线程
	private void showToast(final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
