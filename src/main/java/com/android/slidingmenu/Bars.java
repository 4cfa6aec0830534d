/*
 * Lists bars in pages fetched from the bar-list endpoint, sending the user's stored Facebook id
 * and location with each request. The list can be filtered by search text; tapping a row opens a
 * detail screen, and the action-bar button opens an add screen. LoadDataTask fetches page 0 behind
 * a progress dialog and creates the BarAdapter over barList. Pull-down runs PullToRefreshDataTask,
 * which replaces barList with page 0, and reaching the end runs LoadMoreDataTask, which appends
 * the next page. The static BAR_CURRENT holds the last page asked for, and isLoadCancelled marks a
 * short page, which stops load-more until a refresh clears it.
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

import com.appdupe.flamer.adapter.BarAdapter;
import com.appdupe.flamer.model.KeyValuePair;
import com.appdupe.flamer.pojo.BarsData;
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

public class Bars extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	public static String TAG = "Bars";

	/*
	 * Global Variable Declaration
	 */
	private ListView list;
	/**
	 * Created only in LoadDataTask.onPostExecute; the search watcher checks it for null, while the
	 * item click and the other two tasks use it directly.
	 */
	private BarAdapter adapter;
	/**
	 * Backing list for the adapter: LoadDataTask fills it in the background before the adapter
	 * exists, and the other two tasks change it only in onPostExecute, then notify the adapter.
	 */
	private LinkedList<BarsData> barList;
	private SharedPreferences preferences;
	private ConnectionDetector cd;
	/**
	 * Static, so one page counter is shared by every instance of this fragment in the process; it
	 * holds the page number of the last request made.
	 */
	public static int BAR_CURRENT = 0;
	private EditText etSearch;
	/**
	 * Set once a page holds fewer than Constant.NO_OF_LIST rows, which means no further page is
	 * expected; LoadMoreDataTask cancels itself while it is set, and PullToRefreshDataTask clears
	 * it.
	 */
	public boolean isLoadCancelled = false;

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
	 * android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listview_layout, null);

		cd = new ConnectionDetector(getActivity());

		// Without a connection none of the views below are looked up or wired, and no load starts.
		if (!cd.isConnectingToInternet()) {
			Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
		} else {
			preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// The add button is part of the activity's layout, not this fragment's view, so it is
			// found through getActivity().
			getActivity().findViewById(R.id.addButton).setOnClickListener(this);
			// The layout's list must be a PullAndLoadListView, because it is cast to one for the
			// refresh and load-more listeners below.
			list = (ListView) view.findViewById(R.id.list);
			list.setOnItemClickListener(this);
			etSearch = (EditText) view.findViewById(R.id.searchEditText);
			setUpSearch();
			barList = new LinkedList<BarsData>();
			new LoadDataTask().execute();
			// setListeners

			((PullAndLoadListView) list).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					// reload the list from the first page
					new PullToRefreshDataTask().execute();
				}
			});

			((PullAndLoadListView) list).setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					// fetch the next page at the end of the list
					new LoadMoreDataTask().execute();
				}
			});
		}
		return view;
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int,
	 * long)
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The click position counts one leading row ahead of the adapter's items, so subtracting
		// one gives the adapter index; position 1 is the adapter's first item.
		BarsData data = (BarsData) adapter.getItem(position - 1);

		// Each field of the row goes into the intent as an extra; BarReview reads "BarId" back
		// with getInt.
		Intent intn = new Intent(getActivity(), BarFragActivity.class);
		intn.putExtra("BarId", data.getBarId());
		intn.putExtra("BarName", data.getBarName());
		intn.putExtra("BarImage", data.getBarUrl());
		intn.putExtra("BarAddress", data.getBarAddress());
		intn.putExtra("BarDesc", data.getBarDesc());
		intn.putExtra("BarEmail", data.getBarEmail());
		intn.putExtra("BarPhone", data.getBarPhone());
		intn.putExtra("BarCrowd", data.getBarCrowd());
		startActivity(intn);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View$OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View arg0) {
		// actionbar add button
		startActivity(new Intent(getActivity(), AddBar.class));
	}

	/*
	 * setup search edittext functionality
	 */
	private void setUpSearch() {

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// Every keystroke passes the whole current text to the adapter's Filter, once the
				// first page has made it.
				if (adapter != null) {
					adapter.getFilter().filter(cs.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

	}

	/**
	 * Runs once when the view is created, fetching page 0 while a progress dialog blocks the
	 * screen.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		private JSONObject job;
		private JSONArray jArr;
		private BarsData bar;
		private ProgressDialog pd;
		private JSONObject rootObject;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created and shown on the main thread here and dismissed in
			// onPostExecute.
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading...");
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Page counter is static, so start over from the first page
			BAR_CURRENT = 0;
			ArrayList<NameValuePair> keyValuePairs = new ArrayList<NameValuePair>();
			// Page "0" is sent directly, which matches BAR_CURRENT as just reset.
			keyValuePairs.add(new KeyValuePair("ent_page", "0"));
			keyValuePairs.add(new KeyValuePair("ent_user_fbid", preferences.getString("facebookid", "")));
			keyValuePairs.add(new KeyValuePair("Current_Lat", preferences.getString("user_latitude", "")));
			keyValuePairs.add(new KeyValuePair("Current_Long", preferences.getString("user_longitude", "")));

			HttpRequest httpRequest = new HttpRequest();
			try {
				String response = httpRequest.postData(Constant.bar_list, keyValuePairs);
				AppLog.Log(TAG, "Response from Bar List : " + response);
				rootObject = new JSONObject(response);
				int errorFlag = rootObject.getInt("errFlag");
				if (errorFlag == 0) {

					jArr = rootObject.getJSONArray("barlist");
					// A first page shorter than Constant.NO_OF_LIST holds the whole list, so
					// load-more will not ask for page 1.
					if (jArr.length() < Constant.NO_OF_LIST) {
						isLoadCancelled = true;
					}

					for (int i = 0; i < jArr.length(); i++) {
						job = jArr.getJSONObject(i);

						bar = new BarsData();
						bar.setBarName(job.getString("bar_name"));
						bar.setBarAddress(job.getString("address"));
						bar.setBarDesc(job.getString("description"));
						bar.setBarEmail(job.getString("email"));
						bar.setBarPhone(job.getString("phone"));
						bar.setBarUrl(job.getString("url"));
						bar.setBarCrowd(job.getString("crowd"));
						bar.setBarId(job.getInt("id"));
						// Rows go straight into barList from the background thread, since no
						// adapter reads it until onPostExecute creates one.
						barList.add(bar);
					}
				}
			} catch (Exception e) {
				// Network and JSON failures are only logged, and onPostExecute still shows
				// whatever rows were parsed before the failure.
				AppLog.Log(TAG, "Exception : " + e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The screen may have been left while the page loaded
			if (!isAdded()) {
				// Returning early here also skips dismissing the dialog.
				return;
			}
			pd.dismiss();
			// A fresh adapter over barList is set on each run, and from then on the search watcher
			// filters through it.
			adapter = new BarAdapter(getActivity(), barList);
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

	}

	/**
	 * Runs each time the list reports reaching its end, fetching the page after BAR_CURRENT and
	 * appending its rows.
	 */
	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
		private JSONObject job;
		private JSONArray jArr;
		private BarsData bar;
		private JSONObject rootObject;
		/** The page's rows, handed to barList on the main thread. */
		private LinkedList<BarsData> rows = new LinkedList<BarsData>();

		@Override
		protected Void doInBackground(Void... params) {

			if (isLoadCancelled) {
				// With cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so no
				// request is made and only the load-more footer is closed.
				cancel(true);
			} else {
				try {
					// Waits one second before the request; an interrupt just ends the wait early.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}

				// Incremented before the request so it asks for the page after the last one; for
				// example, after page 0 it sends "1".
				BAR_CURRENT++;
				ArrayList<NameValuePair> keyValuePairs = new ArrayList<NameValuePair>();
				keyValuePairs.add(new KeyValuePair("ent_page", BAR_CURRENT + ""));
				keyValuePairs.add(new KeyValuePair("ent_user_fbid", preferences.getString("facebookid", "")));
				keyValuePairs.add(new KeyValuePair("Current_Lat", preferences.getString("user_latitude", "")));
				keyValuePairs.add(new KeyValuePair("Current_Long", preferences.getString("user_longitude", "")));
				HttpRequest httpRequest = new HttpRequest();
				try {
					// Same request as the first load except for the page number.
					String response = httpRequest.postData(Constant.bar_list, keyValuePairs);
					AppLog.Log(TAG, "Response from Bar List : " + response);
					rootObject = new JSONObject(response);
					int errorFlag = rootObject.getInt("errFlag");
					if (errorFlag == 0) {
						jArr = rootObject.getJSONArray("barlist");
						// The same short-page rule as the first load, so the page that comes back
						// short is the last one fetched.
						if (jArr.length() < Constant.NO_OF_LIST) {
							isLoadCancelled = true;
						}

						for (int i = 0; i < jArr.length(); i++) {
							job = jArr.getJSONObject(i);

							bar = new BarsData();
							bar.setBarName(job.getString("bar_name"));
							bar.setBarAddress(job.getString("address"));
							bar.setBarDesc(job.getString("description"));
							bar.setBarEmail(job.getString("email"));
							bar.setBarPhone(job.getString("phone"));
							bar.setBarUrl(job.getString("url"));
							bar.setBarCrowd(job.getString("crowd"));
							bar.setBarId(job.getInt("id"));
							rows.add(bar);
						}
					}
				} catch (Exception e) {
					AppLog.Log(TAG, "Exception : " + e);
					// the page failed, so the next load-more asks for it again
					BAR_CURRENT--;
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// After a failure, rows holds only what was parsed before it, often nothing, and the
			// footer is still closed.
			barList.addAll(rows);
			adapter.notifyDataSetChanged();
			((PullAndLoadListView) list).onLoadMoreComplete();

			super.onPostExecute(result);
		}

		/**
		 * Reached when doInBackground cancelled the task because the end of the list was already
		 * marked.
		 */
		@Override
		protected void onCancelled() {
			((PullAndLoadListView) list).onLoadMoreComplete();
		}

	}

	/**
	 * Runs on pull-down, resetting the paging state and fetching page 0 again to replace the
	 * current rows.
	 */
	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Void> {
		private JSONObject job;
		private JSONArray jArr;
		private BarsData bar;
		private JSONObject rootObject;
		/** The first page's rows, which replace barList on the main thread. */
		private LinkedList<BarsData> rows = new LinkedList<BarsData>();

		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled()) {
				// Clears the end-of-list mark so load-more works again after a refresh, and resets
				// the page counter to match the page 0 request.
				isLoadCancelled = false;
				BAR_CURRENT = 0;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}

				ArrayList<NameValuePair> keyValuePairs = new ArrayList<NameValuePair>();
				// Apart from resetting the paging state first, this request is the same as
				// LoadDataTask's.
				keyValuePairs.add(new KeyValuePair("ent_page", "0"));
				keyValuePairs.add(new KeyValuePair("ent_user_fbid", preferences.getString("facebookid", "")));
				keyValuePairs.add(new KeyValuePair("Current_Lat", preferences.getString("user_latitude", "")));
				keyValuePairs.add(new KeyValuePair("Current_Long", preferences.getString("user_longitude", "")));
				HttpRequest httpRequest = new HttpRequest();

				try {
					String response = httpRequest.postData(Constant.bar_list, keyValuePairs);
					AppLog.Log(TAG, "Response from Bar List : " + response);
					rootObject = new JSONObject(response);
					int errorFlag = rootObject.getInt("errFlag");
					if (errorFlag == 0) {
						jArr = rootObject.getJSONArray("barlist");
						// A short first page marks the end of the list again at once, as in the
						// first load.
						if (jArr.length() < Constant.NO_OF_LIST) {
							isLoadCancelled = true;
						}
						for (int i = 0; i < jArr.length(); i++) {
							job = jArr.getJSONObject(i);

							bar = new BarsData();
							bar.setBarName(job.getString("bar_name"));
							bar.setBarAddress(job.getString("address"));
							bar.setBarDesc(job.getString("description"));
							bar.setBarEmail(job.getString("email"));
							bar.setBarPhone(job.getString("phone"));
							bar.setBarUrl(job.getString("url"));
							bar.setBarCrowd(job.getString("crowd"));
							bar.setBarId(job.getInt("id"));
							rows.add(bar);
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
			// barList is replaced even when the request failed, so a failed refresh leaves the
			// list empty.
			barList.clear();
			barList.addAll(rows);
			// The adapter already wraps barList, so notifying it is enough to show the new rows.
			adapter.notifyDataSetChanged();
			((PullAndLoadListView) list).onRefreshComplete();

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			((PullAndLoadListView) list).onLoadMoreComplete();
		}

	}
}
