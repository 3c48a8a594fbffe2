/*
 * ListView with a pull-down header that triggers a refresh and a tap-to-load footer, both
 * reporting to an IXListViewListener. The refreshing and loading flags block repeat calls until
 * stopRefresh or stopLoadMore clears them, so the owner must call those when its work ends.
 * onTouchEvent tracks the drag only to drive the header, then passes every event on to ListView.
 */
package cn.dalmerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalmerix.R;

/**
 * 下拉刷新、点击底部加载更多的ListView
 */
public class XListView extends ListView {

	private static final int PULL_DISTANCE = 100;	//松开即刷新的下拉距离（像素）

	private IXListViewListener listener;
	private View headerContent, footerContent;
	private TextView headerHint, headerTime, footerHint;
	/**
	 * refreshEnable starts false, so pulling does nothing until setPullRefreshEnable(true) is
	 * called.
	 */
	private boolean refreshEnable, refreshing, loading;
	private float downY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// The header and footer are added as non-selectable rows.
		addHeaderView(header, null, false);
		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading flag makes taps do nothing while a load is in progress.
				if (!loading && listener != null) {
					loading = true;
					footerHint.setText("正在加载...");
					listener.onLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		// Hides only the footer's content; the footer row itself stays in the list.
		footerContent.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setRefreshTime(String time) {
		headerTime.setText("最后更新：" + time);
	}

	public void stopRefresh() {
		// Clearing the flag here is what lets later pulls refresh again.
		refreshing = false;
		headerContent.setVisibility(GONE);
	}

	public void stopLoadMore() {
		loading = false;
		footerHint.setText("查看更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Shows the header only when the list is at its top and the finger is below its start;
			// the hint changes once the pull passes 100 px.
			if (refreshEnable && !refreshing && getFirstVisiblePosition() == 0 && ev.getY() > downY) {
				headerContent.setVisibility(VISIBLE);
				headerHint.setText(ev.getY() - downY > PULL_DISTANCE ? "松开刷新数据" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			// Example: a release 150 px below the touch-down starts a refresh, while one at 80 px
			// hides the header again.
			if (refreshEnable && !refreshing && getFirstVisiblePosition() == 0 && ev.getY() - downY > PULL_DISTANCE && listener != null) {
				refreshing = true;
				headerHint.setText("正在刷新...");
				listener.onRefresh();
			} else if (!refreshing) {
				headerContent.setVisibility(GONE);
			}
			break;
		}
		// Always defers to ListView, so scrolling and row clicks keep working.
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新与加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
