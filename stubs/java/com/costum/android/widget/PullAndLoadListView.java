/*
 * Stand-in for the outside pull-to-refresh list library that the app was built with; written
 * here from the app's calls. Besides pull-to-refresh it has a loading footer and asks the
 * listener for more rows once each time the last row scrolls into view.
 */
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

public class PullAndLoadListView extends PullToRefreshListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private TextView footer;
	private boolean loading;
	/**
	 * Row count when load-more was last asked for, so the same end of the list asks once each time
	 * it scrolls into view.
	 */
	private int askedAtCount = -1;

	public PullAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new TextView(context);
		footer.setPadding(0, 20, 0, 20);
		footer.setText("Loading...");
		footer.setVisibility(View.INVISIBLE);
		addFooterView(footer, null, false);
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	/** Ends the load that the listener was asked for. */
	public void onLoadMoreComplete() {
		loading = false;
		footer.setVisibility(View.INVISIBLE);
	}

	/** A refreshed list starts again from its first page, so its end may ask for more again. */
	@Override
	public void onRefreshComplete() {
		askedAtCount = -1;
		super.onRefreshComplete();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean hasItems = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
		boolean atEnd = firstVisibleItem + visibleItemCount >= totalItemCount - getFooterViewsCount();
		if (!atEnd) {
			// the end has left the view, so it asks again when the end scrolls back in
			askedAtCount = -1;
		} else if (onLoadMoreListener != null && hasItems && !loading && totalItemCount != askedAtCount) {
			loading = true;
			askedAtCount = totalItemCount;
			footer.setVisibility(View.VISIBLE);
			onLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
