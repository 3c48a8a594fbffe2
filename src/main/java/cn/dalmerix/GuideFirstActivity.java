/*
 * First-run guide. It inflates four page layouts once and shows them in a ViewPager whose adapter
 * adds and removes those same views. A button on the last page opens LoginActivity and closes the
 * guide.
 */
package cn.dalmerix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动引导页
 */
public class GuideFirstActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager viewPager;
	private List<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_guide_first);
		init();
	}

	private void init() {
		int[] layouts = { R.layout.guide_first_lay1, R.layout.guide_first_lay2,
				R.layout.guide_first_lay3, R.layout.guide_first_lay4 };
		for (int layout : layouts) {
			views.add(getLayoutInflater().inflate(layout, null));
		}
		// Index 3 is the last of the four layouts; only that page's button is wired.
		views.get(3).findViewById(R.id.img_lijity).setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so an identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The view is only detached and stays in views, so it is reused when the user
				// swipes back.
				container.removeView(views.get(position));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//立即体验
		case R.id.img_lijity:
			startActivity(new Intent(GuideFirstActivity.this, LoginActivity.class));
			// Finishing means Back from the login screen does not return to the guide.
			finish();
			break;
		default:
			break;
		}
	}
}
