/*
 * Carousel that wraps a ViewPager it creates itself and fills through an ImageCycleViewListener,
 * which loads each page's image and handles clicks. setImageResources swaps in the data and
 * rebuilds the pages. startImageCycle and pushImageCycle start and stop a self-reposting timer
 * that advances one page every 3 seconds and wraps back to the first.
 */
package cn.dalmerix.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.dalmerix.entity.ImageInfo;

import java.util.ArrayList;

/**
 * 轮播图控件，每3秒切换到下一张
 */
public class ImageCycleViews extends FrameLayout {

	private ViewPager mPager;
	private ArrayList<ImageInfo> mInfos = new ArrayList<ImageInfo>();
	/**
	 * The page count the adapter reports; it is set together with the list, not derived from it,
	 * so it must not exceed mInfos' size.
	 */
	private int mCount;
	/**
	 * Null until setImageResources is called; no pages are built before then, because mCount is 0.
	 */
	private ImageCycleViewListener mListener;

	private Runnable mNext = new Runnable() {
		@Override
		public void run() {
			if (mCount > 0) {
				// Wraps around: with 3 pages, page 2 moves to (2+1)%3 = 0.
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mCount);
			}
			// Reposts itself even when there are no pages, so the loop runs until pushImageCycle
			// removes it.
			postDelayed(this, 3000);
		}
	};

	public ImageCycleViews(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		addView(mPager);
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mCount;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes every page rebuild on notifyDataSetChanged, so new data
				// replaces the old images.
				return POSITION_NONE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mListener.displayImage(mInfos, position, imageView);
				// position is captured, so a click reports the page this view was built for.
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mListener.onImageClick(mInfos.get(position), position, v);
					}
				});
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	public void setImageResources(ArrayList<ImageInfo> infos, int count, ImageCycleViewListener listener) {
		mInfos = infos;
		mCount = count;
		mListener = listener;
		mPager.getAdapter().notifyDataSetChanged();
	}

	/** 开始轮播 */
	public void startImageCycle() {
		// Removing any pending run first keeps a second start from running two chains at double
		// speed.
		removeCallbacks(mNext);
		postDelayed(mNext, 3000);
	}

	/** 停止轮播 */
	public void pushImageCycle() {
		removeCallbacks(mNext);
	}

	public interface ImageCycleViewListener {
		void displayImage(ArrayList<ImageInfo> infos, int position, ImageView imageView);

		void onImageClick(ImageInfo info, int position, View imageView);
	}
}
