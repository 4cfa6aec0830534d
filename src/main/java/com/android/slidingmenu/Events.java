/*
 * Shows a paged, searchable list of events and opens a detail screen for a tapped row. Three
 * AsyncTasks post the same request to the event-list endpoint. LoadDataTask fetches page 0 on
 * creation and builds the adapter. PullToRefreshDataTask refetches page 0 and replaces the rows.
 * LoadMoreDataTask fetches the next page and appends it. They share the static page counter
 * EVENT_CURRENT and the isLoadCancelled flag, which is set once a page returns fewer than
 * Constant.NO_OF_LIST rows and stops load-more until a refresh clears it. Only the first load
 * creates the adapter, so refresh and load-more rely on it having finished.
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

public class Events extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener {
	private ListView list;
	private EventAdapter adapter;
	/**
	 * Backing list of the adapter; refresh and load-more change it in place and then notify the
	 * adapter instead of building a new one.
	 */
	private LinkedList<EventData> eventList;
	public static String TAG = "Events";
	/**
	 * True once a page shorter than Constant.NO_OF_LIST arrives; LoadMoreDataTask then cancels
	 * itself without a request, and only a refresh sets it back to false.
	 */
	public boolean isLoadCancelled = false;
	/**
	 * Index of the last page fetched. It is static, so it is shared by every instance of this
	 * fragment, and the first load and a refresh set it back to 0.
	 */
	public static int EVENT_CURRENT = 0;
	private ConnectionDetector cd;
	private EditText etSearch;
	private SharedPreferences preferences;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View FragView = inflater.inflate(R.layout.listview_layout, null);

		cd = new ConnectionDetector(getActivity());

		// With no connection nothing else is set up: preferences, list and listeners stay
		// unassigned and no load starts.
		if (!cd.isConnectingToInternet()) {

			Toast.makeText(getActivity(), "No internet connection",
					Toast.LENGTH_SHORT).show();
		} else {
			preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// The add button belongs to the hosting activity's layout, not this fragment's view,
			// so it is looked up through getActivity().
			getActivity().findViewById(R.id.addButton).setOnClickListener(this);
			list = (ListView) FragView.findViewById(R.id.list);
			list.setOnItemClickListener(this);
			etSearch = (EditText) FragView.findViewById(R.id.searchEditText);
			setUpSearch();

			eventList = new LinkedList<EventData>();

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

						@Override
						public void onLoadMore() {

							new LoadMoreDataTask().execute();

						}

					});
		}

		return FragView;

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		// The list's positions run one ahead of the adapter's items, so a tap on position 1 opens
		// item 0.
		final EventData data = (EventData) adapter.getItem(position-1);

		Intent intn = new Intent(getActivity(), EventFragActivity.class);
		// EventReview reads EventId back with getInt, so it must be put as an int.
		intn.putExtra("EventId", data.getEventId());
		intn.putExtra("EventName", data.getEventName());
		intn.putExtra("EventImage", data.getEventUrl());
		intn.putExtra("EventPlace", data.getEventPlace());
		intn.putExtra("EventDesc", data.getEventDesc());
		intn.putExtra("EventStart", data.getEventStartdate());
		intn.putExtra("EventEnd", data.getEventEnddate());
		intn.putExtra("EventWeb", data.getEventweb());
		intn.putExtra("isAttend", data.getIsAttend());

		startActivity(intn);

	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(getActivity(), AddEvent.class));
		
		
	}

	/**
	 * First load: shows a progress dialog, fetches page 0 into eventList and then creates the
	 * adapter that the other tasks and the search rely on.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		private JSONObject rootObject, job;
		private JSONArray jArr;
		private EventData event;
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading...");
			pd.show();

		}

		@Override
		protected Void doInBackground(Void... param) {
			// Page counter is static, so start over from the first page
			EVENT_CURRENT = 0;
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new KeyValuePair("ent_page", "0"));
			nameValuePairs.add(new KeyValuePair("ent_type", "0"));
			// User id and location come from the default preferences; a missing key sends an empty
			// string.
			nameValuePairs.add(new KeyValuePair("ent_user_fbid", preferences
					.getString("facebookid", "")));
			nameValuePairs.add(new KeyValuePair("Current_Lat", preferences
					.getString("user_latitude", "")));
			nameValuePairs.add(new KeyValuePair("Current_Long", preferences
					.getString("user_longitude", "")));

			HttpRequest req = new HttpRequest();

			try {
				final String response = req.postData(Constant.event_list,
						nameValuePairs);

				AppLog.Log(TAG,
						"Response from Event List : " + response);
				rootObject = new JSONObject(response);

				if (rootObject.getInt("errFlag") == 0) {

					jArr = rootObject.getJSONArray("eventlist");

					// A short first page means there is nothing more to load, so load-more is
					// switched off at once.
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

						eventList.add(event);
					}

				}

			} catch (Exception e) {
				// Network, parse and missing-key failures are only logged; rows parsed before the
				// failure stay in eventList, and the adapter is still built on the main thread.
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

			adapter = new EventAdapter(getActivity(),eventList);
			list.setAdapter(adapter);
			super.onPostExecute(result);
		}

	}

	/**
	 * Fetches the page after EVENT_CURRENT and appends its rows on the main thread.
	 */
	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {

		private EventData event;
		private JSONObject rootObject, job;
		private JSONArray jArr;
		/** The page's rows, handed to eventList on the main thread. */
		private LinkedList<EventData> rows = new LinkedList<EventData>();

		@Override
		protected Void doInBackground(Void... param) {

			if (isLoadCancelled) {

				// Cancelling from inside the task makes AsyncTask call onCancelled instead of
				// onPostExecute, so the list still leaves its load-more state.
				cancel(true);

			} else {

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				// The counter advances before the request: after the first load it is 0, so the
				// first load-more asks for page 1 and the next for page 2.
				EVENT_CURRENT++;
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new KeyValuePair("ent_page", EVENT_CURRENT+""));
				nameValuePairs.add(new KeyValuePair("ent_type", "0"));
				nameValuePairs.add(new KeyValuePair("ent_user_fbid", preferences
						.getString("facebookid", "")));
				nameValuePairs.add(new KeyValuePair("Current_Lat", preferences.getString("user_latitude", "")));
				nameValuePairs.add(new KeyValuePair("Current_Long", preferences.getString("user_longitude", "")));

				HttpRequest req = new HttpRequest();

				try {
					final String response = req.postData(Constant.event_list,
							nameValuePairs);

					AppLog.Log(TAG,
							"Response from Event List : " + response);
					rootObject = new JSONObject(response);

					if (rootObject.getInt("errFlag") == 0) {

						jArr = rootObject.getJSONArray("eventlist");

						// The end-of-data check runs on every page, so the load that returns a
						// short page is the last one requested.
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
							event.setEventStartdate(job
									.getString("startdate"));
							event.setEventEnddate(job.getString("enddate"));
							event.setEventweb(job.getString("website"));
							event.setEventId(job.getInt("id"));
							event.setIsAttend(job.getInt("is_attend"));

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
			// This runs on the main thread, so eventList and the adapter change only here; on a
			// failed page rows is empty and nothing is added.
			eventList.addAll(rows);
			adapter.notifyDataSetChanged();
			((PullAndLoadListView) list).onLoadMoreComplete();
			super.onPostExecute(result);
		}

		/**
		 * Reached only when doInBackground cancelled itself because isLoadCancelled was set.
		 */
		@Override
		protected void onCancelled() {
			((PullAndLoadListView) list).onLoadMoreComplete();
		}

	}

	/**
	 * Refetches page 0 on pull-to-refresh and replaces every row, ending the list's refresh state.
	 */
	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Void> {

		private EventData event;
		private JSONObject rootObject, job;
		private JSONArray jArr;
		/** The first page's rows, which replace eventList on the main thread. */
		private LinkedList<EventData> rows = new LinkedList<EventData>();

		@Override
		protected Void doInBackground(Void... param) {

			if (!isCancelled()) {
				// Resetting the flag and page lets load-more resume from page 1 once the refresh
				// is done.
				isLoadCancelled = false;
				EVENT_CURRENT = 0;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}

				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new KeyValuePair("ent_page", "0"));
				nameValuePairs.add(new KeyValuePair("ent_type", "0"));
				nameValuePairs.add(new KeyValuePair("ent_user_fbid", preferences
						.getString("facebookid", "")));
				nameValuePairs.add(new KeyValuePair("Current_Lat", preferences.getString("user_latitude", "")));
				nameValuePairs.add(new KeyValuePair("Current_Long", preferences.getString("user_longitude", "")));

				HttpRequest req = new HttpRequest();

				try {
					final String response = req.postData(Constant.event_list,
							nameValuePairs);

					AppLog.Log(TAG,
							"Response from Event List : " + response);
					rootObject = new JSONObject(response);

					if (rootObject.getInt("errFlag") == 0) {

						jArr = rootObject.getJSONArray("eventlist");

						// The end-of-data check runs after the reset above, so a short first page
						// keeps load-more off.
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
							event.setEventStartdate(job
									.getString("startdate"));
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
			// Clearing and refilling keeps the same list object the adapter holds. If the request
			// failed, rows is empty and the list ends up empty.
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
	 * Filters the adapter on each text change with the whole current text; typing before the first
	 * load has built the adapter has no effect.
	 */
	private void setUpSearch() {

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {

				// the adapter comes with the first page
				if (adapter != null) {
					// The adapter's filter gets the full text each time, not only the changed
					// characters, so deleting text widens the results again.
					adapter.getFilter().filter(cs.toString());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

	}

}
