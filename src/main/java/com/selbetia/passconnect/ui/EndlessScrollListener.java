/*
 * Calls onLoadMore whenever the ListView is scrolled to within five items of its end; it fires on
 * every such onScroll callback, so implementations must ignore repeated calls while a load is in
 * progress.
 */
package com.selbetia.passconnect.ui;

import android.widget.AbsListView;

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
	private int visibleThreshold = 5;

	public EndlessScrollListener() {
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, with 20 items, 10 visible and the first visible at 5, 10 <= 10, so it
		// loads.
		if (totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold)) {
			onLoadMore();
		}
	}

	public abstract void onLoadMore();
}
