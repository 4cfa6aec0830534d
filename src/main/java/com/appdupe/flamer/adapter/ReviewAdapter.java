/*
 * Shows reviews in review_row rows with the user name, comment, user picture and star rating.
 */
package com.appdupe.flamer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;

import com.appdupe.flamer.pojo.Review;
import com.beldadex.R;

import java.util.List;

public class ReviewAdapter extends RowAdapter<Review> {

	public ReviewAdapter(Context context, List<Review> reviews) {
		super(context, reviews, R.layout.review_row);
	}

	@Override
	protected void bind(View row, Review review) {
		// show looks up rowTitle, rowText and rowImage, so review_row must contain those ids as
		// well as rowRating.
		show(row, review.getUserName(), review.getComment(), review.getUserImage());
		((RatingBar) row.findViewById(R.id.rowRating)).setRating((float) review.getRating());
	}
}
