/*
 * Shows the reviews of one event. The event id comes from the hosting activity's intent extras. A
 * background task posts that id, with the stored user id, to the comment-list endpoint. The main
 * thread then parses the JSON reply into Review rows for the list and an average for the rating
 * bar. The task reads the fragment's views and preferences from its enclosing instance, so it must
 * start only after onCreateView has assigned them.
 */
package com.android.slidingmenu;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.appdupe.flamer.adapter.ReviewAdapter;
import com.appdupe.flamer.model.KeyValuePair;
import com.appdupe.flamer.pojo.Review;
import com.appdupe.flamer.utility.AppLog;
import com.appdupe.flamer.utility.ConnectionDetector;
import com.appdupe.flamer.utility.Constant;
import com.appdupe.flamer.utility.HttpRequest;
import com.beldadex.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReview extends Fragment {

	private Bundle bundle;
	private ConnectionDetector cd;
	private LinearLayout linearComment;
	private ProgressBar commentProgress;
	private ListView commentList;
	private RatingBar avgRatingBar;
	private SharedPreferences preferences;
	private ImageOptions options;
	private AQuery aQuery;
	private int eventId;
	private TextView txtNoreview;

	/**
	 * Rows of the last load; the ReviewAdapter is built on this same list object.
	 */
	ArrayList<Review> reviewList = new ArrayList<Review>();

	private static final String TAG = "EventReview";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View fragView = inflater.inflate(R.layout.review_layout, null);

		commentProgress = (ProgressBar) fragView
				.findViewById(R.id.progressComment);
		commentList = (ListView) fragView.findViewById(R.id.commentList);
		avgRatingBar = (RatingBar) fragView.findViewById(R.id.avgRating);
		txtNoreview = (TextView) fragView.findViewById(R.id.txtNoreview);
		linearComment = (LinearLayout) fragView
				.findViewById(R.id.linearComment);

		cd = new ConnectionDetector(getActivity());

		aQuery = new AQuery(getActivity());
		options = new ImageOptions();
		options.fileCache = true;
		options.memCache = true;
		options.animation = AQuery.FADE_IN;
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// The id comes from the activity's intent rather than fragment arguments, so the hosting
		// activity must carry an int extra EventId; getInt gives 0 when the key is absent.
		bundle = getActivity().getIntent().getExtras();
		eventId = bundle.getInt("EventId");

		// Without a connection no request is made; the progress bar is hidden and a message shown.
		if (cd.isConnectingToInternet()) {

			new LoadComments().execute();
		} else {
			commentProgress.setVisibility(View.GONE);
			Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
		}

		return fragView;
	}

	/**
	 * Each execute uses a new task object, so its fields, including totalRate, start at zero for
	 * every load.
	 */
	class LoadComments extends AsyncTask<String, Integer, String> {

		JSONObject job;
		JSONArray jArr;
		Review review;
		private ReviewAdapter reviewAdapter;
		/**
		 * totalRate sums the ratings across the loop, e.g. ratings 4, 5 and 3 give 12, and avgRate
		 * is then 12 / 3 = 4.
		 */
		private double totalRate, rate, avgRate;

		@Override
		protected String doInBackground(String... arg0) {

			String strResponse = null;

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new KeyValuePair("ent_user_fbid", preferences
					.getString("facebookid", "")));
			// The event id is sent as text by string concatenation, so 12 becomes "12".
			nameValuePairs.add(new KeyValuePair("ent_type", "1"));
			nameValuePairs.add(new KeyValuePair("ent_id", eventId + ""));

			HttpRequest httpRequest = new HttpRequest();

			// Any exception from the post is caught here and leaves strResponse null, which
			// onPostExecute treats as an error.
			try {
				strResponse = httpRequest.postData(
						Constant.comment_list, nameValuePairs);

				AppLog.Log(TAG, "Load EventComment Response : "
						+ strResponse);

			} catch (Exception e) {
			}

			return strResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A null result means the request threw an exception, which is reported.
			if (result != null) {
				commentProgress.setVisibility(View.GONE);
				try {
					JSONObject rootObject = new JSONObject(result);
					// Only errFlag 0 makes the list area visible; any other value shows the
					// no-review text instead.
					if (rootObject.getInt("errFlag") == 0) {

						linearComment.setVisibility(View.VISIBLE);
						jArr = rootObject.getJSONArray("commentlist");
						// reviewList is a field of the fragment, so it is emptied before this
						// load's rows go in.
						reviewList.clear();
						for (int i = 0; i < jArr.length(); i++) {
							job = jArr.getJSONObject(i);

							rate = job.getDouble("rating");
							// rating is read with getDouble, so a numeric string in the reply is
							// also accepted.
							totalRate += rate;
							review = new Review();
							review.setComment(job.getString("comment"));
							review.setRating(rate);
							review.setUserName(job.getString("name"));
							review.setUserImage(job.getString("userimage"));

							reviewList.add(review);
						}
						// The average covers every row in commentlist, each weighted equally.
						avgRate = totalRate / jArr.length();
						reviewAdapter = new ReviewAdapter(getActivity(),reviewList);
						commentList.setAdapter(reviewAdapter);

						// RatingBar takes a float, so the double average is narrowed here.
						avgRatingBar.setRating((float) avgRate);

					} else {
						txtNoreview.setVisibility(View.VISIBLE);

					}
				} catch (JSONException e) {
					// A missing key in any row aborts the loop; rows added before it stay in
					// reviewList, but no adapter is set, so the list shows none of them.
					e.printStackTrace();
					Toast.makeText(commentProgress.getContext(), "Some Error Occured",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				// The progress bar is hidden on every path that has a result or an error, so the
				// spinner never outlives the task.
				commentProgress.setVisibility(View.GONE);
				Toast.makeText(commentProgress.getContext(), "Some Error Occured",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
