/*
 * Shows a bar's details taken from the host activity's Intent extras and lets the user post a
 * comment with a star rating. onCreateView fills the views from those extras and keeps BarId for
 * the request. The comment button checks that there is text, a positive rating and a connection,
 * then AddCommentTask posts the user id, bar id, comment and rating and reports the server's
 * errFlag. On success the form is cleared for another comment.
 */
package com.android.slidingmenu;

import android.app.ProgressDialog;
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

public class BarDetails extends Fragment implements View.OnClickListener {

	private AQuery aQuery;
	private ImageOptions options;
	private ConnectionDetector cd;
	private ImageView imgBarImage;
	/**
	 * Holds the extras of the host activity's Intent, not the fragment's arguments; they must be
	 * non-null when onCreateView runs, since getInt is called on them directly.
	 */
	private Bundle bundle;
	private TextView txtBarName, txtBarAddress, txtBarEmail, txtBarPhone, txtBarCrowd, txtBarDesc;
	private EditText edtComment;
	private RatingBar ratingBar;
	private SharedPreferences preferences;
	private static final String TAG = "BarDetails";
	/**
	 * Read once from the BarId extra and sent as bar_name_id; Bundle.getInt yields 0 if the key is
	 * absent.
	 */
	private int barId;
	private TextView tvTitle;
	private Typeface topbartextviewFont;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bar_details, null);
		aQuery = new AQuery(getActivity());
		options = new ImageOptions();
		options.fileCache = true;
		options.memCache = true;
		options.animation = AQuery.FADE_IN;
		cd = new ConnectionDetector(getActivity());
		
		tvTitle = (TextView) view.findViewById(R.id.activity_main_content_title);
		topbartextviewFont = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/HelveticaLTStd-Light.otf");
		tvTitle.setTypeface(topbartextviewFont);
		tvTitle.setTextColor(Color.rgb(255, 255, 255));
		tvTitle.setTextSize(20);

		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		imgBarImage = (ImageView) view.findViewById(R.id.imgBarImage);
		txtBarName = (TextView) view.findViewById(R.id.txtBarName);
		txtBarAddress = (TextView) view.findViewById(R.id.txtBarAddress);
		txtBarEmail = (TextView) view.findViewById(R.id.txtBarEmail);
		txtBarPhone = (TextView) view.findViewById(R.id.txtBarPhone);
		txtBarDesc = (TextView) view.findViewById(R.id.txtBarDesc);
		txtBarCrowd = (TextView) view.findViewById(R.id.txtBarCrowd);
		bundle = getActivity().getIntent().getExtras();
		barId = bundle.getInt("BarId");

		// AQuery loads the image asynchronously, using the file and memory caching set in options.
		aQuery.id(imgBarImage).image(bundle.getString("BarImage"), options);
		txtBarName.setText(bundle.getString("BarName"));
		txtBarAddress.setText(bundle.getString("BarAddress"));
		txtBarDesc.setText(bundle.getString("BarDesc"));
		txtBarEmail.setText(bundle.getString("BarEmail"));
		txtBarPhone.setText(bundle.getString("BarPhone"));
		txtBarCrowd.setText(bundle.getString("BarCrowd"));

		// initialise view
		edtComment = (EditText) view.findViewById(R.id.edtBarComment);
		ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);

		view.findViewById(R.id.button_back).setOnClickListener(this);
		view.findViewById(R.id.addBarComment).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			// Back finishes the whole host activity, not only this fragment.
			getActivity().finish();
			break;
		case R.id.addBarComment:
			// Each failed check breaks out of the switch, so only one problem is reported per tap
			// and no request is sent.
			if (edtComment.getText().toString().length() == 0) {
				edtComment.setError("Required field");
				edtComment.requestFocus();
				break;
			} else if (ratingBar.getRating() <= 0) {
				Toast.makeText(getActivity(), "Please give rating",
						Toast.LENGTH_LONG).show();
				break;
			}
			if (cd.isConnectingToInternet()) {
				new AddCommentTask().execute();
			} else {
				Toast.makeText(getActivity(), "No internet connection",
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/*
	 * aysnctask for add bar comment
	 */
	class AddCommentTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Bound to the activity current at execution; onPostExecute dismisses it only if the
			// fragment is still added.
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading...");
			pd.show();

		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// A missing facebookid preference sends an empty id.
			nameValuePairs.add(new KeyValuePair("ent_user_fbid", preferences.getString("facebookid", "")));
			nameValuePairs.add(new KeyValuePair("bar_name_id", "" + barId));
			nameValuePairs.add(new KeyValuePair("bar_comment", edtComment.getText().toString().trim()));
			// getRating returns a float, so the rating is sent as text such as 3.5 or 4.0.
			nameValuePairs.add(new KeyValuePair("bar_rating", "" + ratingBar.getRating()));

			HttpRequest httpRequest = new HttpRequest();
			String result = null;
			try {
				// Any exception leaves result null, which is reported as a failure below.
				result = httpRequest.postData(Constant.add_bar_comment, nameValuePairs);
				AppLog.Log(TAG, "Add BarComment Response : " + result);
			} catch (Exception e) {

			}
			return result;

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
					JSONObject jsonObject = new JSONObject(result);
					// A reply lacking errFlag throws JSONException and falls into the same failure
					// toast as a non-zero flag.
					if (jsonObject.getInt("errFlag") == 0) {

						Toast.makeText(getActivity(),
								"Comment added Successfully", Toast.LENGTH_LONG)
								.show();
						// Resetting the text and the rating to 0 means the next tap fails
						// validation until both are entered again.
						edtComment.setText("");
						ratingBar.setRating(0);
					} else {
						Toast.makeText(getActivity(),
								"Comment addition Failed", Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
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
}
