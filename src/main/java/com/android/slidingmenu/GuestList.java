/*
 * Shows the users attending one event in a pull-to-refresh list that loads further pages on
 * demand. onCreate reads the event id from the launching intent and starts LoadDataTask. That task
 * posts the event id, page 0 and the stored facebookid to the server, fills guestList and then
 * builds the GuestAdapter. Pulling down runs PullToRefreshDataTask, which fetches page 0 again and
 * replaces the rows; reaching the end runs LoadMoreDataTask, which fetches the next page and
 * appends it. The three tasks share guestList, the static page counter GUEST_CURRENT and the
 * isLoadCancelled flag, and the refresh and load-more tasks need adapter to have been set by the
 * first load.
 */
package com.android.slidingmenu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appdupe.flamer.adapter.GuestAdapter;
import com.appdupe.flamer.model.KeyValuePair;
import com.appdupe.flamer.pojo.GuestData;
import com.appdupe.flamer.utility.AppLog;
import com.appdupe.flamer.utility.ConnectionDetector;
import com.appdupe.flamer.utility.Constant;
import com.appdupe.flamer.utility.HttpRequest;
import com.appdupe.flamer.utility.SessionManager;
import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.beldadex.R;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own row-click and back-button listener; both are registered in onCreate.
 */
public class GuestList extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private SharedPreferences preferences;
	private ListView list;
	private LinkedList<GuestData> guestList;
	private GuestAdapter adapter;
	private ConnectionDetector cd;
	/**
	 * Event whose guests are listed; it is read once from the EventId extra and sent with every
	 * page request.
	 */
	private int eventId;
	private TextView tvTitle;
	private Typeface topbartextviewFont;
	public static String TAG = "GuestList";
	/**
	 * Zero-based index of the last page fetched. Being static, it is shared by every instance of
	 * this activity. The first load and a refresh reset it to 0 and each load-more raises it by
	 * one, so after two successful load-mores the next request asks for page 3.
	 */
	public static int GUEST_CURRENT = 0;
	/**
	 * Set once a page returns fewer rows than Constant.NO_OF_LIST, meaning the server has no
	 * further pages; LoadMoreDataTask then cancels itself instead of requesting, and only a
	 * refresh clears it.
	 */
	public boolean isLoadCancelled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guest_list);
		cd = new ConnectionDetector(this);
		// The view with id list must be a PullAndLoadListView, because onCreate and the tasks cast
		// it to that type to attach listeners and to end the refresh and load-more indicators.
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
		guestList = new LinkedList<GuestData>();
		tvTitle = (TextView) findViewById(R.id.activity_main_content_title);
		topbartextviewFont = Typeface.createFromAsset(this.getAssets(), "fonts/HelveticaLTStd-Light.otf");
		tvTitle.setTypeface(topbartextviewFont);
		tvTitle.setTextColor(Color.rgb(255, 255, 255));
		tvTitle.setTextSize(20);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// getExtras() must not be null, so whoever starts this screen has to attach extras; a
		// missing EventId key yields 0.
		eventId = getIntent().getExtras().getInt("EventId");
		findViewById(R.id.button_back).setOnClickListener(this);
		// Load the first page only if an internet connection is present
		if (cd.isConnectingToInternet()) {
			new LoadDataTask().execute();
		} else {
			Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
		}
		// Set a listener to be invoked when the list should be refreshed.
		((PullAndLoadListView) list)
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					public void onRefresh() {
						// Do work to refresh the list here.
						new PullToRefreshDataTask().execute();
					}
				});
		((PullAndLoadListView) list)
				.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

					public void onLoadMore() {
						// Do the work to load more items at the end of list
						// here
						new LoadMoreDataTask().execute();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The list has a header row, so positions are shifted by one
		GuestData data = guestList.get(position - 1);
		// The tapped guest's id is handed over through SessionManager, not the intent; the bundle
		// carries only a flag saying the profile was not opened from the chat screen.
		SessionManager mSessionManager = new SessionManager(GuestList.this);
		mSessionManager.setMatchedUserFacebookId(data.getGuestFbId());
		Intent mIntent = new Intent(GuestList.this,
				MatChedUserProfile.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean(Constant.isFromChatScreen, false);
		mIntent.putExtras(bundle);
		startActivity(mIntent);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so any click closes the screen.
		finish();
	}

	/**
	 * Initial load: shows a progress dialog, fetches page 0, appends its rows straight to
	 * guestList, then creates the adapter.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		private GuestData guest;
		private JSONArray jArr;
		private JSONObject job, rootObject;
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(GuestList.this);
			pd.setMessage("Loading...");
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Page counter is static, so start over from the first page
			GUEST_CURRENT = 0;
			AppLog.Log(
					TAG,
					"ent_event_id : " + eventId + ", ent_user_fbid : "
							+ preferences.getString("facebookid", ""));
			ArrayList<NameValuePair> keyValuePairs = new ArrayList<NameValuePair>();
			keyValuePairs.add(new KeyValuePair("ent_page", "0"));
			keyValuePairs.add(new KeyValuePair("ent_event_id", eventId + ""));
			keyValuePairs.add(new KeyValuePair("ent_user_fbid", preferences
					.getString("facebookid", "")));
			HttpRequest ht = new HttpRequest();
			try {
				String response = ht.postData("http://api.example/pgplayground/process.php/attend_event_user", keyValuePairs);
				AppLog.Log(TAG, "Response from Guest List : "
						+ response);
				rootObject = new JSONObject(response);

				// A nonzero errFlag leaves the list untouched; all three tasks read the same
				// errFlag, userlist, fb_id, name and prof_pic keys.
				if (rootObject.getInt("errFlag") == 0) {
					jArr = rootObject.getJSONArray("userlist");
					AppLog.Log(TAG, "Array : " + jArr.length());
					// A short first page is also the last one, so load-more is switched off from
					// the start.
					if (jArr.length() < Constant.NO_OF_LIST) {
						isLoadCancelled = true;
					}
					for (int i = 0; i < jArr.length(); i++) {
						job = jArr.getJSONObject(i);
						guest = new GuestData();
						guest.setGuestFbId(job.getString("fb_id"));
						guest.setGuestName(job.getString("name"));
						guest.setGuestImage(job.getString("prof_pic"));
						guestList.add(guest);
					}
				}

			} catch (Exception e) {
				// Any network or JSON failure is only logged; onPostExecute still runs and shows
				// whatever rows were parsed before the failure.
				AppLog.Log(TAG, "Exception : " + e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pd.dismiss();
			// The adapter is created only here; the other tasks just notify it, so they depend on
			// this task having finished.
			adapter = new GuestAdapter(GuestList.this, guestList);
			list.setAdapter(adapter);
			super.onPostExecute(result);
		}
	}

	// async task for Pull to Refresh
	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Void> {
		private GuestData guest;
		private JSONArray jArr;
		private JSONObject job, rootObject;
		/** The first page's rows, which replace guestList on the main thread. */
		private LinkedList<GuestData> rows = new LinkedList<GuestData>();

		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled()) {
				// A refresh starts pagination over, so the end-of-list flag is cleared and set
				// again only if page 0 comes back short.
				isLoadCancelled = false;
				GUEST_CURRENT = 0;
				try {
					// Waits one second before the request; an interrupt just ends the wait early.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				ArrayList<NameValuePair> keyValuePairs = new ArrayList<NameValuePair>();
				keyValuePairs.add(new KeyValuePair("ent_page", GUEST_CURRENT + ""));
				keyValuePairs.add(new KeyValuePair("ent_event_id", eventId + ""));
				keyValuePairs.add(new KeyValuePair("ent_user_fbid", preferences
						.getString("facebookid", "")));
				HttpRequest ht = new HttpRequest();
				try {
					String response = ht.postData("http://api.example/pgplayground/process.php/attend_event_user",
							keyValuePairs);
					AppLog.Log(TAG, "Response from Guest List : "
							+ response);
					rootObject = new JSONObject(response);

					if (rootObject.getInt("errFlag") == 0) {
						jArr = rootObject.getJSONArray("userlist");
						if (jArr.length() < Constant.NO_OF_LIST) {
							isLoadCancelled = true;
						}
						for (int i = 0; i < jArr.length(); i++) {
							job = jArr.getJSONObject(i);
							guest = new GuestData();
							guest.setGuestFbId(job.getString("fb_id"));
							guest.setGuestName(job.getString("name"));
							guest.setGuestImage(job.getString("prof_pic"));
							rows.add(guest);
						}
					}

				} catch (Exception e) {
					AppLog.Log(TAG, "Exception : " + e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// guestList is cleared even when rows is empty, so a refresh that fetched nothing
			// leaves the list empty.
			guestList.clear();
			guestList.addAll(rows);
			adapter.notifyDataSetChanged();
			((PullAndLoadListView) list).onRefreshComplete();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			((PullAndLoadListView) list).onLoadMoreComplete();
		}

	}
	
	// async task for loading more data
	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
		private GuestData guest;
		private JSONArray jArr;
		private JSONObject job, rootObject;
		/** The page's rows, handed to guestList on the main thread. */
		private LinkedList<GuestData> rows = new LinkedList<GuestData>();

		@Override
		protected Void doInBackground(Void... params) {
			// Once the last page has been seen, the task cancels itself; AsyncTask then calls
			// onCancelled instead of onPostExecute, which stops the footer's loading indicator
			// without touching the list.
			if (isLoadCancelled) {
				cancel(true);
			} else {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				// Advances the page before the request, for example from 0 to 1 after the first
				// load, so ent_page names the page being fetched.
				GUEST_CURRENT++;
				ArrayList<NameValuePair> keyValuePairs = new ArrayList<NameValuePair>();
				keyValuePairs.add(new KeyValuePair("ent_page", GUEST_CURRENT + ""));
				keyValuePairs.add(new KeyValuePair("ent_event_id", eventId + ""));
				keyValuePairs.add(new KeyValuePair("ent_user_fbid", preferences
						.getString("facebookid", "")));
				HttpRequest ht = new HttpRequest();
				try {
					String response = ht.postData("http://api.example/pgplayground/process.php/attend_event_user",
							keyValuePairs);
					AppLog.Log(TAG, "Response from Guest List : "
							+ response);
					rootObject = new JSONObject(response);

					if (rootObject.getInt("errFlag") == 0) {
						jArr = rootObject.getJSONArray("userlist");
						if (jArr.length() < Constant.NO_OF_LIST) {
							isLoadCancelled = true;
						}
						for (int i = 0; i < jArr.length(); i++) {
							job = jArr.getJSONObject(i);
							guest = new GuestData();
							guest.setGuestFbId(job.getString("fb_id"));
							guest.setGuestName(job.getString("name"));
							guest.setGuestImage(job.getString("prof_pic"));
							rows.add(guest);
						}
					}

				} catch (Exception e) {
					AppLog.Log(TAG, "Exception : " + e);
					// the page failed, so the next load-more asks for it again
					GUEST_CURRENT--;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Appends the new page after the existing rows; an empty rows list leaves the list as
			// it was but still ends the load-more indicator.
			guestList.addAll(rows);
			adapter.notifyDataSetChanged();
			((PullAndLoadListView) list).onLoadMoreComplete();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			((PullAndLoadListView) list).onLoadMoreComplete();
		}

	}
}
