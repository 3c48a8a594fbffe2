/*
 * Lets PullToRefreshLayout start a pull only at an end of the list: downward when the list cannot
 * scroll further up, upward when it cannot scroll further down, and in either direction when it is
 * empty.
 */
package cn.dalmerix.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的ListView
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return getCount() == 0 || !canScrollVertically(-1);
	}

	@Override
	public boolean canPullUp() {
		return getCount() == 0 || !canScrollVertically(1);
	}
}
