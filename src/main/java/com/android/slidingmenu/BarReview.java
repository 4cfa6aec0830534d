/*
 * Shows the reviews of one bar, with the bar id taken from the hosting activity's intent extras.
 * When a connection exists, onCreateView starts LoadComments. Its background step posts the stored
 * Facebook id, a type of "0" and the bar id to the comment-list endpoint. Its main-thread step
 * parses the JSON reply and fills the fragment's reviewList with one Review per entry. It binds
 * that list through a ReviewAdapter and sets the average rating bar. A non-zero errFlag shows the
 * no-review text instead, and a null reply or malformed JSON shows an error toast.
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

public class BarReview extends Fragment {

	private static final String TAG = "BarReview";
	private SharedPreferences preferences;
	private ConnectionDetector cd;
	private TextView txtNoreview;
	/**
	 * Shared with LoadComments, which fills this list and hands it to a new ReviewAdapter on each
	 * successful load.
	 */
	ArrayList<Review> reviewList = new ArrayList<Review>();
	private ProgressBar commentProgress;
	private LinearLayout linearComment;
	private int barId;
	private ListView commentList;
	private RatingBar avgRatingBar;
	private Bundle bundle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.review_layout, null);
		commentProgress = (ProgressBar) v.findViewById(R.id.progressComment);
		commentList = (ListView) v.findViewById(R.id.commentList);
		avgRatingBar = (RatingBar) v.findViewById(R.id.avgRating);
		txtNoreview = (TextView) v.findViewById(R.id.txtNoreview);
		linearComment = (LinearLayout) v.findViewById(R.id.linearComment);
		cd = new ConnectionDetector(getActivity());
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		bundle = getActivity().getIntent().getExtras();
		// The activity must carry the id as an int extra named "BarId"; Bars puts it there from
		// the tapped row, and Bundle.getInt gives 0 when the key is absent.
		barId = bundle.getInt("BarId");
		// Without a connection no request is made; the progress bar is hidden and a message shown.
		if (cd.isConnectingToInternet()) {
			new LoadComments().execute();
		} else {
			commentProgress.setVisibility(View.GONE);
			Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
		}

		return v;
	}

	/**
	 * The request runs in doInBackground off the main thread, and the views are only touched in
	 * onPostExecute on the main thread; the String passed between them is the raw response body or
	 * null.
	 */
	class LoadComments extends AsyncTask<String, Integer, String> {

		private JSONObject job;
		private JSONArray jArr;
		/**
		 * totalRate adds up every rating read in the loop, and avgRate is that sum divided by the
		 * number of entries.
		 */
		private double totalRate, rate, avgRate;
		private Review review;
		private ReviewAdapter reviewAdapter;

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> keyValuePairs = new ArrayList<NameValuePair>();
			// An empty string is sent when no Facebook id has been stored under "facebookid".
			keyValuePairs.add(new KeyValuePair("ent_user_fbid", preferences.getString("facebookid", "")));
			keyValuePairs.add(new KeyValuePair("ent_type", "0"));
			keyValuePairs.add(new KeyValuePair("ent_id", barId + ""));

			HttpRequest httpRequest = new HttpRequest();
			String loadCommentRes = null;
			try {
				loadCommentRes = httpRequest.postData(Constant.comment_list, keyValuePairs);
				AppLog.Log(TAG, "Load BarComment Response : " + loadCommentRes);
			} catch (Exception e) {
				// a failed request yields null, which onPostExecute reports
			}
			return loadCommentRes;
		}

		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			// The progress bar is hidden on both branches, so it never stays visible once a reply
			// or a failure arrives.
			if (res != null) {
				commentProgress.setVisibility(View.GONE);
				try {
					JSONObject rootObject = new JSONObject(res);
					// errFlag 0 means the reply carries a commentlist array; any other value takes
					// the no-review branch, and a missing key throws JSONException into the catch
					// below.
					int errFlag = rootObject.getInt("errFlag");
					if (errFlag == 0) {
						// The comment area becomes visible only on this branch, so with a non-zero
						// errFlag only the no-review text is shown.
						linearComment.setVisibility(View.VISIBLE);
						jArr = rootObject.getJSONArray("commentlist");
						// reviewList is a field of the fragment, so it is emptied before this
						// load's rows go in.
						reviewList.clear();
						for (int i = 0; i < jArr.length(); i++) {
							job = jArr.getJSONObject(i);
							rate = job.getDouble("rating");
							totalRate = totalRate + rate;
							review = new Review();
							review.setComment(job.getString("comment"));
							review.setRating(rate);
							review.setUserName(job.getString("name"));
							review.setUserImage(job.getString("userimage"));
							reviewList.add(review);
						}
						// For example, three entries rated 4, 3 and 5 give 12 / 3 = 4.0.
						avgRate = totalRate / jArr.length();

						reviewAdapter = new ReviewAdapter(getActivity(), reviewList);
						commentList.setAdapter(reviewAdapter);
						// RatingBar takes a float, so the double average is narrowed here.
						avgRatingBar.setRating((float) avgRate);
					} else {
						txtNoreview.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure partway through the array leaves any rows read so far in
					// reviewList without binding them to the list.
					Toast.makeText(commentProgress.getContext(), "Some Error Occured",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				commentProgress.setVisibility(View.GONE);
				Toast.makeText(commentProgress.getContext(), "Some Error Occured",
						Toast.LENGTH_SHORT).show();
			}
		}

	}
}
