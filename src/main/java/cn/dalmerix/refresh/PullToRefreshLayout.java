/*
 * Frame layout that watches vertical drags over its first child, which must implement Pullable.
 * When a pull past a threshold is released, it reports the pull to the listener as a refresh
 * (downward) or a load-more (upward). onInterceptTouchEvent records where the touch began and
 * takes over the gesture once the drag passes the threshold; onTouchEvent then decides what to
 * report on release. No header or footer is drawn.
 */
package cn.dalmerix.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 下拉刷新、上拉加载更多的布局，内容为一个实现Pullable的控件
 */
public class PullToRefreshLayout extends FrameLayout {

	private OnRefreshListener mListener;
	/**
	 * Y of the last ACTION_DOWN seen in onInterceptTouchEvent; pull measures from this point.
	 */
	private float downY;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	// 拉动距离超过30时返回方向：1下拉，-1上拉，0未拉动
	private int pull(MotionEvent ev) {
		float dy = ev.getY() - downY;
		// The threshold is 30 dp converted to pixels; at density 2.0 a drag must exceed 60 px.
		float min = 30 * getResources().getDisplayMetrics().density;
		// A first child that does not implement Pullable throws ClassCastException here.
		Pullable content = (Pullable) getChildAt(0);
		if (dy > min && content.canPullDown()) {
			return 1;
		}
		return dy < -min && content.canPullUp() ? -1 : 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		}
		// Intercepts only once a move passes the threshold, so taps and short drags still reach
		// the child.
		return ev.getAction() == MotionEvent.ACTION_MOVE && pull(ev) != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && mListener != null) {
			int direction = pull(ev);
			if (direction == 1) {
				mListener.onRefresh(this);
			} else if (direction == -1) {
				mListener.onLoadMore(this);
			}
		}
		// Consumes every event so that, after interception, the release arrives here.
		return true;
	}

	/** 刷新结束；本布局拉动时不显示头部，无需收回 */
	public void refreshFinish(int refreshResult) {
	}

	/** 加载结束；本布局拉动时不显示底部，无需收回 */
	public void loadmoreFinish(int refreshResult) {
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
