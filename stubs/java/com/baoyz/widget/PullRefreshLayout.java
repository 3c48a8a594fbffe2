// Stand-in for PullRefreshLayout (com.baoyz.widget), which the registry does not serve: a layout
// around one child; a pull down while the child is at its top calls onRefresh().
package com.baoyz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class PullRefreshLayout extends FrameLayout {

	private OnRefreshListener listener;
	private boolean refreshing;
	private float downY;

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The library's animation styles; the stand-in draws none. */
	public void setRefreshStyle(int type) {
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	private boolean pulled(MotionEvent ev) {
		return ev.getY() - downY > 30 * getResources().getDisplayMetrics().density && !getChildAt(0).canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && pulled(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && pulled(ev) && !refreshing && listener != null) {
			refreshing = true;
			listener.onRefresh();
		}
		return true;
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
