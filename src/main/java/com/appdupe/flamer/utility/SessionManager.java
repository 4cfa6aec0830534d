/*
 * Reads and writes the signed-in user's Facebook id and the matched user's Facebook id in the
 * app's default shared preferences. A missing value reads as an empty string.
 */
package com.appdupe.flamer.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SessionManager {
	private static final String MATCHED_USER_FACEBOOK_ID = "matched_user_facebookid";
	private SharedPreferences preferences;

	public SessionManager(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getFacebookId() {
		// This class only reads this key and never writes it.
		return preferences.getString("facebookid", "");
	}

	public void setMatchedUserFacebookId(String facebookId) {
		// commit writes synchronously, so a read right after sees the new id.
		preferences.edit().putString(MATCHED_USER_FACEBOOK_ID, facebookId).commit();
	}

	public String getMatchedUserFacebookId() {
		return preferences.getString(MATCHED_USER_FACEBOOK_ID, "");
	}
}
