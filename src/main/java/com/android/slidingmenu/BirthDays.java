/*
 * Shows a paged, searchable list of events fetched by POST from Constant.event_list, opens a
 * detail activity when a row is tapped, and opens an add screen from the host activity's button.
 * LoadDataTask fetches page 0 once the view is built. LoadMoreDataTask appends the next page when
 * the list's footer asks, and PullToRefreshDataTask swaps in a fresh page 0. The three tasks share
 * eventList, the static page counter EVENT_CURRENT and the isLoadCancelled flag; that flag is
 * raised when a page comes back shorter than Constant.NO_OF_LIST and stops further load-more
 * requests. Search text goes to the adapter's filter once the first page has created the adapter.
 */
package com.android.slidingmenu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.appdupe.flamer.adapter.EventAdapter;
import com.appdupe.flamer.model.KeyValuePair;
import com.appdupe.flamer.pojo.EventData;
import com.appdupe.flamer.utility.AppLog;
import com.appdupe.flamer.utility.ConnectionDetector;
import com.appdupe.flamer.utility.Constant;
import com.appdupe.flamer.utility.HttpRequest;
import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.beldadex.R;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BirthDays extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private ConnectionDetector cd;
	private ListView list;
	private EventAdapter adapter;
	/**
	 * Backing list for the adapter. LoadDataTask adds to it on the background thread before the
	 * adapter exists, while the other two tasks change it only in onPostExecute on the main
	 * thread.
	 */
	private LinkedList<EventData> eventList;
	public static String TAG = "BirthDays";
	/**
	 * Index of the last page requested. It is static, so every instance of this fragment shares it
	 * and it outlives the fragment. LoadDataTask and PullToRefreshDataTask set it to 0, and
	 * LoadMoreDataTask adds one before each request.
	 */
	public static int EVENT_CURRENT = 0;
	private SharedPreferences preferences;
	private EditText etSearch;
	/**
	 * Set when a page holds fewer rows than Constant.NO_OF_LIST, which is taken to mean no later
	 * page exists. LoadMoreDataTask then cancels itself, and only PullToRefreshDataTask clears the
	 * flag again.
	 */
	public boolean isLoadCancelled = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.listview_layout, null);
		cd = new ConnectionDetector(getActivity());

		// Without a connection the toast is the only effect: no adapter, listeners or tasks are
		// set up, and the bare layout is returned.
		if (!cd.isConnectingToInternet()) {
			Toast.makeText(getActivity(), "No internet connection",
					Toast.LENGTH_SHORT).show();
		} else {
			// The add button lives in the hosting activity's layout, not in the inflated view, so
			// it is looked up through getActivity().
			getActivity().findViewById(R.id.addButton).setOnClickListener(this);
			list = (ListView) view.findViewById(R.id.list);
			list.setOnItemClickListener(this);
			preferences = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			etSearch = (EditText) view.findViewById(R.id.searchEditText);
			setUpSearch();
			eventList = new LinkedList<EventData>();
			// Started before the refresh and load-more listeners are attached. The casts below
			// need R.id.list to be a PullAndLoadListView, or they throw ClassCastException.
			new LoadDataTask().execute();

			((PullAndLoadListView) list)
					.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

						@Override
						public void onRefresh() {
							new PullToRefreshDataTask().execute();
						}
					});

			((PullAndLoadListView) list)
					.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

						public void onLoadMore() {
							new LoadMoreDataTask().execute();
						}
					});
		}

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// position 0 is the pull-to-refresh header
		EventData selectedItem = (EventData) adapter.getItem(position - 1);
		// These extras use the same keys that EventDetails reads from its activity's intent, so
		// renaming a key here needs the same change there.
		Intent intn = new Intent(getActivity(), EventFragActivity.class);
		intn.putExtra("EventId", selectedItem.getEventId());
		intn.putExtra("EventName", selectedItem.getEventName());
		intn.putExtra("EventImage", selectedItem.getEventUrl());
		intn.putExtra("EventPlace", selectedItem.getEventPlace());
		intn.putExtra("EventDesc", selectedItem.getEventDesc());
		intn.putExtra("EventStart", selectedItem.getEventStartdate());
		intn.putExtra("EventEnd", selectedItem.getEventEnddate());
		intn.putExtra("EventWeb", selectedItem.getEventweb());
		intn.putExtra("isAttend", selectedItem.getIsAttend());

		startActivity(intn);
	}

	private class LoadDataTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog pd;
		private JSONObject rootObject;
		private JSONArray jArr;
		private JSONObject job;
		private EventData event;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading...");

			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Page counter is static, so start over from the first page
			EVENT_CURRENT = 0;
			ArrayList<NameValuePair> keyValuePairs = new ArrayList<NameValuePair>();

			// Always asks for page 0, matching the counter reset above.
			keyValuePairs.add(new KeyValuePair("ent_page", "0"));

			// All three tasks send the same five fields. A preference key that is missing is sent
			// as an empty string.
			keyValuePairs.add(new KeyValuePair("ent_type", "1"));

			keyValuePairs.add(new KeyValuePair("ent_user_fbid", preferences
					.getString("facebookid", "")));

			keyValuePairs.add(new KeyValuePair("Current_Lat", preferences
					.getString("user_latitude", "")));

			keyValuePairs.add(new KeyValuePair("Current_Long", preferences
					.getString("user_longitude", "")));

			HttpRequest httpRequest = new HttpRequest();
			try {
				String response = httpRequest.postData(Constant.event_list,
						keyValuePairs);

				AppLog.Log(TAG, "Response from Event List : "
						+ response);

				rootObject = new JSONObject(response);

				// A nonzero errFlag adds nothing and raises no exception, so the list is shown
				// empty.
				if (rootObject.getInt("errFlag") == 0) {
					jArr = rootObject.getJSONArray("eventlist");

					// Example: if Constant.NO_OF_LIST were 10 and 7 rows arrived, isLoadCancelled
					// becomes true. No load-more request is then sent for this list until a
					// refresh clears it.
					if (jArr.length() < Constant.NO_OF_LIST) {
						isLoadCancelled = true;
					}

					for (int i = 0; i < jArr.length(); i++) {
						job = jArr.getJSONObject(i);
						event = new EventData();

						// getString and getInt throw JSONException when a key is missing or has
						// the wrong type, which ends the loop at that row. Rows already added stay
						// in eventList.
						event.setEventName(job.getString("name"));

						event.setEventUrl(job.getString("url"));

						event.setEventDesc(job.getString("description"));

						event.setEventPlace(job.getString("place"));

						event.setEventStartdate(job.getString("startdate"));

						event.setEventEnddate(job.getString("enddate"));

						event.setEventweb(job.getString("website"));

						event.setEventId(job.getInt("id"));
						event.setIsAttend(job.getInt("is_attend"));

						eventList.add(event);
					}
				}

			} catch (Exception e) {
				AppLog.Log(TAG, "Exception : " + e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The screen may have been left while the page loaded
			if (!isAdded()) {
				return;
			}
			pd.dismiss();

			// The adapter is only created here, so until this runs the search watcher does
			// nothing.
			adapter = new EventAdapter(getActivity(), eventList);
			list.setAdapter(adapter);

			super.onPostExecute(result);
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), AddEvent.class);
		startActivity(intent);
	}

	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {

		private JSONObject rootObject;
		private JSONArray jArr;
		private JSONObject job;
		private EventData event;
		/** The page's rows, handed to eventList on the main thread. */
		private LinkedList<EventData> rows = new LinkedList<EventData>();

		@Override
		protected Void doInBackground(Void... params) {
			// When the flag is set, cancel(true) makes AsyncTask call onCancelled instead of
			// onPostExecute. The footer is still closed and eventList is left untouched.
			if (isLoadCancelled) {
				cancel(true);
			} else {
				try {
					// Waits about one second before the request; an interrupt only cuts the wait
					// short.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				// The counter moves up before the request. Example: after the first load it is 0,
				// so this request sends ent_page "1". If the request throws, the decrement below
				// puts the counter back to 0, and the next load-more asks for page 1 again.
				EVENT_CURRENT++;
				ArrayList<NameValuePair> keyValuePairs = new ArrayList<NameValuePair>();

				keyValuePairs.add(new KeyValuePair("ent_page", ""
						+ EVENT_CURRENT));

				keyValuePairs.add(new KeyValuePair("ent_type", "1"));

				keyValuePairs.add(new KeyValuePair("ent_user_fbid", preferences
						.getString("facebookid", "")));

				keyValuePairs.add(new KeyValuePair("Current_Lat", preferences
						.getString("user_latitude", "")));

				keyValuePairs.add(new KeyValuePair("Current_Long", preferences
						.getString("user_longitude", "")));

				HttpRequest httpRequest = new HttpRequest();
				try {
					String response = httpRequest.postData(Constant.event_list,
							keyValuePairs);

					AppLog.Log(TAG, "Response from Event List : "
							+ response);

					rootObject = new JSONObject(response);

					// A nonzero errFlag adds no rows and does not lower the counter, so the next
					// load-more moves on to the following page.
					if (rootObject.getInt("errFlag") == 0) {
						jArr = rootObject.getJSONArray("eventlist");

						if (jArr.length() < Constant.NO_OF_LIST) {
							isLoadCancelled = true;
						}

						for (int i = 0; i < jArr.length(); i++) {
							job = jArr.getJSONObject(i);
							event = new EventData();

							event.setEventName(job.getString("name"));
							event.setEventUrl(job.getString("url"));
							event.setEventDesc(job.getString("description"));
							event.setEventPlace(job.getString("place"));
							event.setEventStartdate(job.getString("startdate"));
							event.setEventEnddate(job.getString("enddate"));
							event.setEventweb(job.getString("website"));
							event.setEventId(job.getInt("id"));
							event.setIsAttend(job.getInt("is_attend"));

							// Rows gather in this task's own list and reach eventList only in
							// onPostExecute, so the adapter's data changes on the main thread.
							rows.add(event);
						}
					}

				} catch (Exception e) {
					AppLog.Log(TAG, "Exception : " + e);
					// the page failed, so the next load-more asks for it again
					EVENT_CURRENT--;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Appends after the rows already shown. notifyDataSetChanged redraws the list, and
			// onLoadMoreComplete closes the footer.
			eventList.addAll(rows);
			adapter.notifyDataSetChanged();

			((PullAndLoadListView) list).onLoadMoreComplete();

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			((PullAndLoadListView) list).onLoadMoreComplete();
		}

	}

	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Void> {

		private JSONObject rootObject;
		private JSONArray jArr;
		private JSONObject job;
		private EventData event;
		/** The first page's rows, which replace eventList on the main thread. */
		private LinkedList<EventData> rows = new LinkedList<EventData>();

		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled()) {
				// A refresh starts paging over. The end-of-list flag is cleared and the counter
				// returns to 0, so load-more works again even after an earlier short page.
				isLoadCancelled = false;
				EVENT_CURRENT = 0;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				ArrayList<NameValuePair> keyValuePairs = new ArrayList<NameValuePair>();

				keyValuePairs.add(new KeyValuePair("ent_page", "" + EVENT_CURRENT));

				keyValuePairs.add(new KeyValuePair("ent_type", "1"));

				keyValuePairs.add(new KeyValuePair("ent_user_fbid", preferences
						.getString("facebookid", "")));

				keyValuePairs.add(new KeyValuePair("Current_Lat", preferences
						.getString("user_latitude", "")));

				keyValuePairs.add(new KeyValuePair("Current_Long", preferences
						.getString("user_longitude", "")));

				HttpRequest httpRequest = new HttpRequest();
				try {
					String response = httpRequest.postData(Constant.event_list,
							keyValuePairs);

					AppLog.Log(TAG, "Response from Event List : "
							+ response);

					rootObject = new JSONObject(response);

					if (rootObject.getInt("errFlag") == 0) {
						jArr = rootObject.getJSONArray("eventlist");

						// The flag is raised again if the fresh first page is already short.
						if (jArr.length() < Constant.NO_OF_LIST) {
							isLoadCancelled = true;
						}

						for (int i = 0; i < jArr.length(); i++) {
							job = jArr.getJSONObject(i);
							event = new EventData();

							event.setEventName(job.getString("name"));
							event.setEventUrl(job.getString("url"));
							event.setEventDesc(job.getString("description"));
							event.setEventPlace(job.getString("place"));
							event.setEventStartdate(job.getString("startdate"));
							event.setEventEnddate(job.getString("enddate"));
							event.setEventweb(job.getString("website"));
							event.setEventId(job.getInt("id"));
							event.setIsAttend(job.getInt("is_attend"));

							rows.add(event);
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
			// Clearing and refilling the same list object keeps the adapter bound to it, and the
			// refreshed rows replace all earlier pages.
			eventList.clear();
			eventList.addAll(rows);
			adapter.notifyDataSetChanged();
			((PullAndLoadListView) list).onRefreshComplete();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			((PullAndLoadListView) list).onLoadMoreComplete();
		}

	}

	/**
	 * Each text change filters the adapter with the whole current text; the before and after
	 * callbacks do nothing.
	 */
	private void setUpSearch() {
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// the adapter comes with the first page
				if (adapter != null) {
					adapter.getFilter().filter(s.toString());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

	}
}
