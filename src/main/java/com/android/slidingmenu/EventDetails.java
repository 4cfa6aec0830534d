/*
 * Shows one event from the hosting activity's intent extras and lets the user post a rated comment
 * or change attendance, each sent as a POST from an AsyncTask. attendFlag mirrors the attend
 * checkbox. onCheckedChanged updates it before starting AttendTask, which reads it on the
 * background thread, and the offline and failed-request paths flip both the flag and the box back.
 * Because setChecked calls the listener again, the flag checks in onCheckedChanged keep those
 * rollbacks, and the initial check in onCreateView, from sending a request. The guest link passes
 * the event id on to GuestList.
 */
package com.android.slidingmenu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.appdupe.flamer.model.KeyValuePair;
import com.appdupe.flamer.utility.AppLog;
import com.appdupe.flamer.utility.ConnectionDetector;
import com.appdupe.flamer.utility.Constant;
import com.appdupe.flamer.utility.HttpRequest;
import com.beldadex.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetails extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "EventDetails";
	private AQuery aQuery;
	private ImageOptions options;
	private ImageView imgEventImage;
	private int eventId;
	/**
	 * Holds 1 when the user attends and 0 otherwise; this is also the value AttendTask sends.
	 */
	private int attendFlag;
	private TextView txtEventName, txtEventPlace, txtEventDesc, txtEventStart,
			txtEventEnd, txtEventWeb, txtViewGuest;
	private ConnectionDetector cd;
	private EditText edtComment;
	private RatingBar ratingEvent;
	private SharedPreferences preferences;
	private Bundle bundle;
	private CheckBox attendChekbox;
	private TextView tvTitle;
	private Typeface topbartextviewFont;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.event_details, null);
		cd = new ConnectionDetector(getActivity());
		aQuery = new AQuery(getActivity());
		// Downloaded event images are kept in both the file cache and the memory cache, and they
		// fade in when shown.
		options = new ImageOptions();
		options.fileCache = true;
		options.memCache = true;
		options.animation = AQuery.FADE_IN;
		
		tvTitle = (TextView) view
				.findViewById(R.id.activity_main_content_title);
		topbartextviewFont = Typeface.createFromAsset(
				getActivity().getAssets(), "fonts/HelveticaLTStd-Light.otf");
		tvTitle.setTypeface(topbartextviewFont);
		tvTitle.setTextColor(Color.rgb(255, 255, 255));
		tvTitle.setTextSize(20);

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// Requires the activity to have been started with extras. Bundle.getInt returns 0 for a
		// missing EventId or isAttend.
		bundle = getActivity().getIntent().getExtras();

		eventId = bundle.getInt("EventId");

		imgEventImage = (ImageView) view.findViewById(R.id.imgEventImage);
		txtEventName = (TextView) view.findViewById(R.id.txtEventName);
		txtEventPlace = (TextView) view.findViewById(R.id.txtEventPlace);
		txtEventDesc = (TextView) view.findViewById(R.id.txtEventDesc);
		txtEventStart = (TextView) view.findViewById(R.id.txtEventStart);
		txtEventEnd = (TextView) view.findViewById(R.id.txtEventEnd);
		txtEventWeb = (TextView) view.findViewById(R.id.txtEventWeb);
		attendChekbox = (CheckBox) view.findViewById(R.id.attendChekbox);

		txtViewGuest = (TextView) view.findViewById(R.id.txtViewGuest);
		txtViewGuest.setOnClickListener(this);
		// The listener is attached before the initial state is set below, so the setChecked call
		// there reaches onCheckedChanged.
		attendChekbox.setOnCheckedChangeListener(this);
		aQuery.id(imgEventImage).image(bundle.getString("EventImage"), options);
		txtEventName.setText(bundle.getString("EventName"));
		txtEventPlace.setText(bundle.getString("EventPlace"));
		txtEventDesc.setText(bundle.getString("EventDesc"));
		txtEventStart.setText(bundle.getString("EventStart"));
		txtEventEnd.setText(bundle.getString("EventEnd"));
		txtEventWeb.setText(bundle.getString("EventWeb"));

		edtComment = (EditText) view.findViewById(R.id.edtEventComment);
		ratingEvent = (RatingBar) view.findViewById(R.id.ratingEvent);

		view.findViewById(R.id.button_back).setOnClickListener(this);

		view.findViewById(R.id.addEventComment).setOnClickListener(this);

		// attendFlag is set before the box is checked, so onCheckedChanged finds it already equal
		// to 1 and sends no request.
		attendFlag = bundle.getInt("isAttend");

		if (attendFlag == 1) {
			attendChekbox.setChecked(true);
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			getActivity().finish();
			break;
		case R.id.addEventComment:
			// The checks run in order: a non-empty comment, then a rating above zero, then a
			// connection. The first check that fails stops the click with its own message.
			if (edtComment.getText().toString().length() == 0) {
				edtComment.setError("Required field");
				edtComment.requestFocus();
				return;
			} else {
				if (ratingEvent.getRating() <= 0) {
					Toast.makeText(getActivity(), "Please give rating",
							Toast.LENGTH_LONG).show();
					return;
				}
				if (cd.isConnectingToInternet()) {
					new AddCommentTask().execute();
				} else {
					Toast.makeText(getActivity(), "No internet connection",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.txtViewGuest:
			Intent intn = new Intent(getActivity(), GuestList.class);
			intn.putExtra("EventId", eventId);
			startActivity(intn);
			break;
		}
	}

	class AddCommentTask extends AsyncTask<String, Integer, String> {

		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading...");
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null if postData throws, and onPostExecute reports that as a failed comment.
			String response = null;
			ArrayList<NameValuePair> keyValuePairs = new ArrayList<NameValuePair>();
			keyValuePairs.add(new KeyValuePair("ent_user_fbid", preferences
					.getString("facebookid", "")));
			keyValuePairs
					.add(new KeyValuePair("ent_event_id", "" + eventId));
			// The comment is trimmed before sending. The rating goes as Java's float text, so 3.5
			// stars sends "3.5" and 4 stars sends "4.0".
			keyValuePairs.add(new KeyValuePair("ent_event_comment",
					edtComment.getText().toString().trim()));
			keyValuePairs.add(new KeyValuePair("ent_event_rating", ""
					+ ratingEvent.getRating()));

			HttpRequest httpRequest = new HttpRequest();
			try {
				response = httpRequest.postData(Constant.add_event_comment,
						keyValuePairs);
				AppLog.Log(TAG, "Add EventComment Response : "
						+ response);
			} catch (Exception ex) {

			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The screen may have been turned or left while the request ran
			if (!isAdded()) {
				return;
			}
			pd.dismiss();
			if (result != null) {
				try {
					JSONObject rootObject = new JSONObject(result);

					// On success the comment and rating are reset, so another tap must pass the
					// checks in onClick again.
					if (rootObject.getInt("errFlag") == 0) {
						Toast.makeText(getActivity(),
								"Comment added Successfully", Toast.LENGTH_LONG)
								.show();
						edtComment.setText("");
						ratingEvent.setRating(0);
					} else {
						Toast.makeText(getActivity(), "Comment addition Failed",
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// A reply that is not JSON, or that lacks errFlag, is reported like any other
					// failure.
					e.printStackTrace();
					Toast.makeText(getActivity(), "Comment addition Failed",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getActivity(), "Comment addition Failed",
						Toast.LENGTH_LONG).show();
			}

		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The flag comparisons skip calls where the box already matches attendFlag, which happens
		// when code rather than the user sets the box.
		if (isChecked) {
			if (attendFlag != 1) {
				// Set before the task starts because AttendTask reads attendFlag when it builds
				// the request.
				attendFlag = 1;
				if (cd.isConnectingToInternet()) {
					new AttendTask().execute();
				} else {
					// nothing was sent, so the box goes back
					attendFlag = 0;
					// setChecked runs this listener again with false; attendFlag is already 0, so
					// nothing is sent.
					buttonView.setChecked(false);
					Toast.makeText(getActivity(), "No internet connection",
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			if (attendFlag != 0) {
				attendFlag = 0;
				if (cd.isConnectingToInternet()) {
					new AttendTask().execute();
				} else {
					// nothing was sent, so the box goes back
					attendFlag = 1;
					// Likewise, the listener runs again with true and finds attendFlag already 1.
					buttonView.setChecked(true);
					Toast.makeText(getActivity(), "No internet connection",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	class AttendTask extends AsyncTask<String, Integer, String> {

		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Please wait...");
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String response = null;
			AppLog.Log(TAG, "Attend Flag : " + attendFlag);
			ArrayList<NameValuePair> keyValuePairs = new ArrayList<NameValuePair>();
			keyValuePairs.add(new KeyValuePair("ent_user_fbid", preferences
					.getString("facebookid", "")));
			keyValuePairs
					.add(new KeyValuePair("ent_event_id", "" + eventId));
			// Sends the new state: 1 to attend and 0 to withdraw.
			keyValuePairs.add(new KeyValuePair("ent_attend_flag", ""
					+ attendFlag));

			HttpRequest httpRequest = new HttpRequest();
			try {
				response = httpRequest.postData(
						"http://www.server.example/app/process.php/attend_event",
						keyValuePairs);
				AppLog.Log(TAG, "Attending Response : " + response);
			} catch (Exception ex) {

			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The screen may have been turned or left while the request ran
			if (!isAdded()) {
				return;
			}
			pd.dismiss();
			if (result != null) {
				try {
					JSONObject rootObject = new JSONObject(result);

					// Both branches show the server's errMsg. Neither changes the checkbox, so the
					// server's answer only decides the message.
					if (rootObject.getInt("errFlag") == 0) {
						Toast.makeText(getActivity(),
								rootObject.getString("errMsg"),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity(),
								rootObject.getString("errMsg"),
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// A reply that cannot be parsed leaves the box and attendFlag as the user set
					// them, and no message is shown.
					e.printStackTrace();
				}
			} else {
				// nothing was saved, so the box goes back
				attendFlag = 1 - attendFlag;
				// Example: a failed request to attend flips attendFlag from 1 to 0.
				// setChecked(false) then reaches onCheckedChanged, which finds attendFlag already
				// 0 and sends nothing.
				attendChekbox.setChecked(attendFlag == 1);
				Toast.makeText(getActivity(), "Some Error Occured",
						Toast.LENGTH_LONG).show();
			}

		}

	}
}
