/*
 * Builds the form parameters for the find-matches and invite calls and posts them through
 * HttpRequest. getFindMatchParameter and getInviteActionParameter pair fixed field names with the
 * caller's values by position, and makeHttpRequest then sends the list. The remaining methods are
 * small helpers: a loading dialog, a directory and file on external storage, and the current time
 * in GMT.
 */
package com.appdupe.flamer.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

import com.appdupe.flamer.model.KeyValuePair;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;

public class Ultilities {

	public ProgressDialog GetProcessDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("Loading...");
		return dialog;
	}

	/**
	 * params: the user's facebook id, latitude and longitude.
	 */
	public List<NameValuePair> getFindMatchParameter(String[] params) {
		return pairs(new String[] { "ent_user_fbid", "ent_curr_lat", "ent_curr_long" }, params);
	}

	/**
	 * params: the user's facebook id, the invitee's facebook id and the action (1 like, 2 dislike).
	 */
	public List<NameValuePair> getInviteActionParameter(String[] params) {
		return pairs(new String[] { "ent_user_fbid", "ent_invitee_fbid", "ent_user_action" }, params);
	}

	/**
	 * Pairs names[i] with values[i]. If values is shorter than names, this throws
	 * ArrayIndexOutOfBoundsException, and extra values are ignored. For example, {id, 12.5, 77.6}
	 * gives ent_user_fbid=id, ent_curr_lat=12.5 and ent_curr_long=77.6.
	 */
	private List<NameValuePair> pairs(String[] names, String[] values) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < names.length; i++) {
			list.add(new KeyValuePair(names[i], values[i]));
		}
		return list;
	}

	/**
	 * Sends the pairs to url; the backend takes every call as a POST.
	 */
	public String makeHttpRequest(String url, String method, List<NameValuePair> params) throws IOException {
		// method is not used: every request goes out as a POST.
		return new HttpRequest().postData(url, params);
	}

	public File createAppDirectoy(String name) {
		File directory = new File(Environment.getExternalStorageDirectory(), name);
		// mkdirs returns false when the directory already exists or cannot be made; that result is
		// ignored, so the File comes back either way.
		directory.mkdirs();
		return directory;
	}

	public File createFileInSideDirectory(File directory, String name) throws IOException {
		directory.mkdirs();
		File file = new File(directory, name);
		// createNewFile leaves an existing file untouched and returns false for it, and that
		// result is ignored.
		file.createNewFile();
		return file;
	}

	public String getCurrentGmtTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Uses a 24-hour clock in GMT whatever the device's time zone is.
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date());
	}
}
