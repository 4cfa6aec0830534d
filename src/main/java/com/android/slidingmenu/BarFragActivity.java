package com.android.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.beldadex.R;

/**
 * One bar in two tabs: Details (the default), kept with what the user set on it, and Reviews,
 * a new fragment each time it is shown so that it lists fresh comments.
 * The bar comes in the intent's extras, which the fragments read.
 */
public class BarFragActivity extends FragmentActivity implements View.OnClickListener {
	private Button detailsTab, reviewsTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_tabs);
		detailsTab = (Button) findViewById(R.id.detailsTab);
		reviewsTab = (Button) findViewById(R.id.reviewsTab);
		detailsTab.setOnClickListener(this);
		reviewsTab.setOnClickListener(this);
		showTab(true);
	}

	@Override
	public void onClick(View v) {
		showTab(v.getId() == R.id.detailsTab);
	}

	private void showTab(boolean details) {
		detailsTab.setBackgroundResource(details ? R.drawable.button_blue : R.drawable.button_gray);
		reviewsTab.setBackgroundResource(details ? R.drawable.button_gray : R.drawable.button_blue);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		Fragment detailsFragment = manager.findFragmentByTag("details");
		Fragment reviewsFragment = manager.findFragmentByTag("reviews");
		if (detailsFragment == null) {
			detailsFragment = newTab(true);
			transaction.add(R.id.tab_content, detailsFragment, "details");
		}
		if (reviewsFragment != null) {
			transaction.remove(reviewsFragment);
		}
		if (details) {
			transaction.show(detailsFragment);
		} else {
			transaction.hide(detailsFragment).add(R.id.tab_content, newTab(false), "reviews");
		}
		transaction.commit();
	}

	/** The fragment of the Details or the Reviews tab. */
	protected Fragment newTab(boolean details) {
		return details ? new BarDetails() : new BarReview();
	}
}
