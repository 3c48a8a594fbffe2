/*
 * Flipper that shows one line at a time from a list of texts, switching every 3 seconds.
 */
package cn.dalmerix.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * 滚动显示一组文字
 */
public class MarqueeView extends ViewFlipper {

	public MarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFlipInterval(3000);
	}

	public void startWithList(List<String> texts) {
		// Clears the earlier texts, so each call replaces the list rather than adding to it.
		removeAllViews();
		for (String text : texts) {
			TextView tv = new TextView(getContext());
			tv.setText(text);
			tv.setTextSize(24);
			tv.setTextColor(Color.parseColor("#FF6600"));
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setSingleLine();
			addView(tv);
		}
		// With one text or none there is nothing to flip, so the timer is not started.
		if (texts.size() > 1) {
			startFlipping();
		}
	}
}
