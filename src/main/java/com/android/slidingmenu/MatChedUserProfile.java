/*
 * Shows a matched user's profile: the user id comes from SessionManager and is handed to
 * LoadProfileTask. Its background step posts the id to the get_profile endpoint and keeps the JSON
 * only when errFlag is 0. onPostExecute then fills the name with age, the about text and the
 * picture on the UI thread, or shows a fallback text when the result is null.
 */
package com.android.slidingmenu;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.appdupe.flamer.model.KeyValuePair;
import com.appdupe.flamer.utility.AppLog;
import com.appdupe.flamer.utility.Constant;
import com.appdupe.flamer.utility.HttpRequest;
import com.appdupe.flamer.utility.SessionManager;
import com.beldadex.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Profile of the user kept by SessionManager.setMatchedUserFacebookId: name, age, picture and
 * about text, from the backend.
 */
public class MatChedUserProfile extends Activity implements View.OnClickListener {
	private static final String TAG = "MatChedUserProfile";
	private TextView txtName, txtAbout;
	private ImageView imgProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.matched_profile);
		txtName = (TextView) findViewById(R.id.txtProfileName);
		txtAbout = (TextView) findViewById(R.id.txtProfileAbout);
		imgProfile = (ImageView) findViewById(R.id.imgProfile);
		findViewById(R.id.button_back).setOnClickListener(this);
		new LoadProfileTask().execute(new SessionManager(this).getMatchedUserFacebookId());
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * An inner class, so it writes straight into this activity's views once the request finishes.
	 */
	private class LoadProfileTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			ArrayList<NameValuePair> keyValuePairs = new ArrayList<NameValuePair>();
			keyValuePairs.add(new KeyValuePair("ent_user_fbid", params[0]));
			try {
				JSONObject profile = new JSONObject(new HttpRequest().postData(Constant.get_profile, keyValuePairs));
				// A nonzero errFlag is treated exactly like a failed request: null, which leads to
				// the fallback text.
				return profile.getInt("errFlag") == 0 ? profile : null;
			} catch (Exception e) {
				AppLog.Log(TAG, "Exception : " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject profile) {
			if (profile == null) {
				txtName.setText("Profile not available");
				return;
			}
			// optString and optInt never throw; a missing firstName with age 25 gives ", 25", and
			// a missing age shows 0.
			txtName.setText(profile.optString("firstName") + ", " + profile.optInt("age"));
			txtAbout.setText(profile.optString("about"));
			// The two true flags let AQuery cache the picture in memory and on file.
			new AQuery(MatChedUserProfile.this).id(imgProfile).image(profile.optString("pPic"), true, true);
		}
	}
}
