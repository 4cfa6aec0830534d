package com.android.slidingmenu;

import android.support.v4.app.Fragment;

/**
 * One event in the two tabs of BarFragActivity: Details and Reviews.
 */
public class EventFragActivity extends BarFragActivity {

	@Override
	protected Fragment newTab(boolean details) {
		return details ? new EventDetails() : new EventReview();
	}
}
