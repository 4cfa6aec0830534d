/*
 * Stand-in for the outside pull-to-refresh list library that the app was built with; written
 * here from the app's calls. A header row at position 0 (not an item) tells the state, and a
 * downward drag while the list is at its top asks the listener to refresh.
 */
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {
	private static final int PULL_DISTANCE = 60;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener onRefreshListener;
	private TextView header;
	private float downY = -1;
	private boolean refreshing;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setPadding(0, 20, 0, 20);
		header.setText("Pull to refresh");
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/** Ends the refresh that the listener was asked for. */
	public void onRefreshComplete() {
		refreshing = false;
		header.setText("Pull to refresh");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && event.getY() - downY > PULL_DISTANCE && !refreshing && onRefreshListener != null) {
				refreshing = true;
				header.setText("Loading...");
				onRefreshListener.onRefresh();
			}
			downY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
}
