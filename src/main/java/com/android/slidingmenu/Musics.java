/*
 * Shows a list of songs fetched page by page from a server, stores each fetched song in the local
 * database, and lets the user play a song or add it to a locally stored playlist. Three background
 * tasks share musicList, the static page counter MUSIC_CURRENT and the end-of-list flag
 * isLoadCancelled: LoadDataTask fetches page 0 and creates the adapter, PullToRefreshDataTask
 * replaces the rows with page 0, and LoadMoreDataTask appends the next page. Refresh and load-more
 * finish by calling notifyDataSetChanged on the adapter that LoadDataTask's onPostExecute assigns.
 * One Dialog field holds whichever playlist dialog is open, and the click handlers dismiss it.
 */
package com.android.slidingmenu;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.appdupe.flamer.adapter.MusicAdapter;
import com.appdupe.flamer.adapter.PlayListAdapter;
import com.appdupe.flamer.model.KeyValuePair;
import com.appdupe.flamer.pojo.MusicData;
import com.appdupe.flamer.pojo.PlayListData;
import com.appdupe.flamer.utility.AppLog;
import com.appdupe.flamer.utility.ConnectionDetector;
import com.appdupe.flamer.utility.Constant;
import com.appdupe.flamer.utility.HttpRequest;
import com.appdupe.flamerchat.db.DatabaseHandler;
import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.beldadex.R;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onItemClick serves both the song list and the playlist picker, told apart by the parent's
 * id. One onClick serves the host activity's buttons and the create-playlist dialog's buttons.
 */
public class Musics extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	/**
	 * LoadDataTask fills this list on its background thread. The other tasks change it only in
	 * onPostExecute.
	 */
	private LinkedList<MusicData> musicList;
	private MusicAdapter adapter;
	private ListView list;
	/**
	 * Static, so every instance of this fragment shares it. Initial load and refresh set it to 0,
	 * and each load-more raises it by one, so after two successful load-mores it is 2.
	 */
	public static int MUSIC_CURRENT = 0;
	public static String TAG = "Musics";
	private ConnectionDetector cd;
	/**
	 * Set when a page holds fewer rows than Constant.NO_OF_LIST. In the shown code, only
	 * PullToRefreshDataTask sets it back to false.
	 */
	public boolean isLoadCancelled = false;
	/**
	 * Replaced each time either playlist dialog opens, so dismiss always closes the one opened
	 * last.
	 */
	private Dialog d;
	private EditText etSearch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listview_layout, null);
		cd = new ConnectionDetector(getActivity());
		mDatabaseHandler = new DatabaseHandler(getActivity());
		// When offline, only the toast is shown: no listeners, no adapter and no task are set up.
		if (!cd.isConnectingToInternet()) {
			Toast.makeText(getActivity(), "No internet connection",
					Toast.LENGTH_SHORT).show();
		} else {
			// These buttons are looked up in the host activity's layout, not in this fragment's
			// inflated view.
			getActivity().findViewById(R.id.addButton).setOnClickListener(this);
			getActivity().findViewById(R.id.playlistBtn).setOnClickListener(
					this);
			list = (ListView) view.findViewById(R.id.list);
			list.setOnItemClickListener(this);
			etSearch = (EditText) view.findViewById(R.id.searchEditText);
			etSearch.setVisibility(View.GONE);
			musicList = new LinkedList<MusicData>();
			// The list gets its adapter only when this task finishes.
			new LoadDataTask().execute();
			((PullAndLoadListView) list)
					.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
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

			// A long press on a row opens the menu built in onCreateContextMenu.
			registerForContextMenu(list);
		}
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {
		if (parent.getId() == R.id.list) {
			// The list's first row is the pull-to-refresh header
			playMusic(index - 1);
		} else {
			// Uses the song id that onContextItemSelected saved, and the playList it loaded. For
			// example, tapping the picker's third row adds the song to playList.get(2).
			mDatabaseHandler.insertPlaylistMusic(playList.get(index).getPlayListId(), selectedMusicId);
			d.dismiss();
			Toast.makeText(getActivity(), "Added in playlist", Toast.LENGTH_LONG)
					.show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addPlaylist:
			// The name is trimmed before the check, so a name of only spaces gets the error and
			// the dialog stays open.
			if (edtPlaylistNm.getText().toString().trim().length() == 0) {
				edtPlaylistNm.setError("Required");
				edtPlaylistNm.requestFocus();
			} else {
				// The trimmed name is what gets stored.
				mDatabaseHandler.insertPlaylist(edtPlaylistNm.getText()
						.toString().trim());
				Toast.makeText(getActivity(),
						"Playlist created successfully", Toast.LENGTH_LONG)
						.show();
				d.dismiss();

			}
			break;
		case R.id.cancelPlaylist:
			d.dismiss();
			break;
		case R.id.addButton:
			showDialog();
			break;
		case R.id.playlistBtn:
			startActivity(new Intent(getActivity(), MusicPlaylist.class));
			break;
		default:
			break;
		}

	}

	/**
	 * Builds the create-playlist dialog and keeps its text field in edtPlaylistNm, where the
	 * addPlaylist case of onClick reads it.
	 */
	private void showDialog() {
		d=new Dialog(getActivity());
		d.setContentView(R.layout.add_playlist);
		d.setTitle("Add Playlist");
		d.show();
		
		edtPlaylistNm = (EditText) d.findViewById(R.id.edtPlaylistNm);
		d.findViewById(R.id.addPlaylist).setOnClickListener(this);
		d.findViewById(R.id.cancelPlaylist).setOnClickListener(this);
	}

	/**
	 * The index must already exclude the header row. The five song fields are passed to
	 * MusicPlayer as intent extras.
	 */
	private void playMusic(int index) {
		MusicData selectedItem = musicList.get(index);
		Intent intn = new Intent(getActivity(), MusicPlayer.class);
		intn.putExtra("MusicId", selectedItem.getMusicId());
		intn.putExtra("MusicName", selectedItem.getMusicName());
		intn.putExtra("MusicImage", selectedItem.getMusicImage());
		intn.putExtra("MusicUrl", selectedItem.getMusicUrl());
		intn.putExtra("MusicArtist", selectedItem.getArtist());
		startActivity(intn);
	}

	/**
	 * onContextItemSelected tells these items apart by their title text, so the titles here and
	 * there must match exactly.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add("Play");
		menu.add("Add to playlist");
		
	}

	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo minfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The position counts the header row. A long press on the first song gives position 1,
		// which maps to musicList.get(0).
		int index = minfo.position;
		MusicData selectedItem=musicList.get(index-1);
		// Saved in a field, because the playlist picker's onItemClick reads it later.
		selectedMusicId = selectedItem.getMusicId();
		if (item.toString().equals("Add to playlist")) {
			// Playlists are read from the local database each time the menu item is chosen.
			playList = mDatabaseHandler.getPlaylist();
			if (playList.size() > 0) {
				d=new Dialog(getActivity());
				d.setContentView(R.layout.music_playlist);
				d.setTitle("Select Playlist");
				d.show();
				playListView = (ListView) d.findViewById(R.id.playListView);
				d.findViewById(R.id.actionBar).setVisibility(View.GONE);
				playListAd = new PlayListAdapter(getActivity(), playList);
				playListView.setAdapter(playListAd);
				playListView.setOnItemClickListener(this);
				
			} else {
				Toast.makeText(getActivity(), "Playlist not available",
						Toast.LENGTH_LONG).show();
			}

		} else
			playMusic(index - 1);
		return true;
	}

	/**
	 * Fetches the next page. Rows are collected in rows off the main thread, and the list only
	 * gets them in onPostExecute.
	 */
	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
		private MusicData music;
		private JSONObject rootObject, job;
		private JSONArray jArr;
		/** The page's rows, handed to musicList on the main thread. */
		private LinkedList<MusicData> rows = new LinkedList<MusicData>();

		@Override
		protected Void doInBackground(Void... params) {
			if (isLoadCancelled) {
				// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so the
				// list's footer loading state still ends.
				cancel(true);
			} else {
				try {
					// The thread pauses for one second before the request.
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}
				// The page number is advanced before the request, and stepped back if it fails.
				MUSIC_CURRENT++;
				ArrayList<NameValuePair> keyValuePairs = new ArrayList<NameValuePair>();
				keyValuePairs.add(new KeyValuePair("ent_page", MUSIC_CURRENT
						+ ""));
				keyValuePairs.add(new KeyValuePair("ent_user_fbid", ""));
				HttpRequest httpRequest = new HttpRequest();
				try {
					String response = httpRequest.postData(
							Constant.music_list, keyValuePairs);
					AppLog.Log(TAG,
							"Response from Music List : " + response);
					rootObject = new JSONObject(response);
					// Any other errFlag value adds no rows.
					if (rootObject.getInt("errFlag") == 0) {
						jArr = rootObject.getJSONArray("songlist");
						// A short page marks the end of the list; later load-more tasks stop
						// without a request.
						if (jArr.length() < Constant.NO_OF_LIST) {
							isLoadCancelled = true;
						}

						// getString or getInt throws if a key is missing and jumps to the catch
						// block. Songs already added to rows before that row are still appended.
						for (int i = 0; i < jArr.length(); i++) {
							job = jArr.getJSONObject(i);
							music = new MusicData();
							music.setMusicName(job.getString("Track_Name"));
							music.setArtist(job.getString("Artist"));
							music.setMusicUrl(job.getString("Audio_File"));
							music.setMusicImage(job.getString("Image"));
							music.setLength(job.getString("Length"));
							music.setMusicId(job.getInt("id"));
							rows.add(music);
							mDatabaseHandler.insertMusic(music);
						}

					}
				} catch (Exception e) {
					AppLog.Log(TAG, "Exception : " + e);
					// the page failed, so the next load-more asks for it again
					MUSIC_CURRENT--;
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread, so the list and the adapter change together.
			musicList.addAll(rows);
			adapter.notifyDataSetChanged();
			((PullAndLoadListView) list).onLoadMoreComplete();
			super.onPostExecute(result);
		}

		protected void onCancelled() {
			((PullAndLoadListView) list).onLoadMoreComplete();
		}

	}

	/**
	 * Fetches page 0 again and replaces the whole list with it.
	 */
	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Void> {
		private MusicData music;
		private JSONObject rootObject, job;
		private JSONArray jArr;
		/** The first page's rows, which replace musicList on the main thread. */
		private LinkedList<MusicData> rows = new LinkedList<MusicData>();

		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled()) {
				// Paging is reset before the request, and the list is replaced after it, so a failed
				// refresh leaves the list empty and page 0 as the next base.
				isLoadCancelled = false;
				MUSIC_CURRENT = 0;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				ArrayList<NameValuePair> keyValuePairs = new ArrayList<NameValuePair>();
				keyValuePairs.add(new KeyValuePair("ent_page", "0"));
				keyValuePairs.add(new KeyValuePair("ent_user_fbid", ""));
				HttpRequest httpRequest = new HttpRequest();
				try {
					String response = httpRequest.postData(
							Constant.music_list, keyValuePairs);
					AppLog.Log(TAG,
							"Response from Music List : " + response);
					rootObject = new JSONObject(response);
					if (rootObject.getInt("errFlag") == 0) {
						jArr = rootObject.getJSONArray("songlist");
						// A short first page also marks the end, so load-more will not request
						// page 1.
						if (jArr.length() < Constant.NO_OF_LIST)
							isLoadCancelled = true;

						for (int i = 0; i < jArr.length(); i++) {
							job = jArr.getJSONObject(i);
							music = new MusicData();
							music.setMusicName(job.getString("Track_Name"));
							music.setArtist(job.getString("Artist"));
							music.setMusicUrl(job.getString("Audio_File"));
							music.setMusicImage(job.getString("Image"));
							music.setLength(job.getString("Length"));
							music.setMusicId(job.getInt("id"));
							rows.add(music);
							mDatabaseHandler.insertMusic(music);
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
			// Rows are cleared and refilled in one main-thread step, so the list never shows a mix
			// of old and new rows.
			musicList.clear();
			musicList.addAll(rows);
			adapter.notifyDataSetChanged();
			((PullAndLoadListView) list).onRefreshComplete();
			super.onPostExecute(result);
		}

		protected void onCancelled() {
			((PullAndLoadListView) list).onLoadMoreComplete();
		}

	}

	/**
	 * Shows a progress dialog while page 0 is fetched. Unlike the other tasks, it adds rows to
	 * musicList directly on the background thread, before any adapter exists.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		private JSONObject rootObject, job;
		private JSONArray jArr;
		private MusicData music;
		private ProgressDialog pd;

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
			MUSIC_CURRENT = 0;
			ArrayList<NameValuePair> keyValuePairs = new ArrayList<NameValuePair>();
			keyValuePairs.add(new KeyValuePair("ent_page", "0"));
			keyValuePairs.add(new KeyValuePair("ent_user_fbid", ""));
			HttpRequest httpRequest = new HttpRequest();
			try {
				String response = httpRequest.postData(Constant.music_list,
						keyValuePairs);
				AppLog.Log(TAG,
						"Response from Music List : " + response);
				rootObject = new JSONObject(response);
				if (rootObject.getInt("errFlag") == 0) {
					jArr = rootObject.getJSONArray("songlist");
					if (jArr.length() < Constant.NO_OF_LIST)
						isLoadCancelled = true;
					for (int i = 0; i < jArr.length(); i++) {
						job = jArr.getJSONObject(i);
						music = new MusicData();
						music.setMusicName(job.getString("Track_Name"));
						music.setArtist(job.getString("Artist"));
						music.setMusicUrl(job.getString("Audio_File"));
						music.setMusicImage(job.getString("Image"));
						music.setLength(job.getString("Length"));
						music.setMusicId(job.getInt("id"));
						musicList.add(music);
						mDatabaseHandler.insertMusic(music);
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
			// The adapter wraps musicList itself, so later changes to the list show up after
			// notifyDataSetChanged.
			adapter = new MusicAdapter(getActivity(), musicList);
			list.setAdapter(adapter);
			super.onPostExecute(result);
		}
	}

	/**
	 * Set by showDialog and read by the addPlaylist case of onClick.
	 */
	private EditText edtPlaylistNm;
	private DatabaseHandler mDatabaseHandler;
	/**
	 * Loaded in onContextItemSelected and indexed by the picker's row position in onItemClick.
	 */
	LinkedList<PlayListData> playList = new LinkedList<PlayListData>();
	private PlayListAdapter playListAd;
	private PopupWindow addPlaylist;
	private View layout;
	private ListView playListView;
	/**
	 * The id of the song last chosen from the context menu, waiting for a playlist to be picked.
	 */
	private int selectedMusicId;
	private LayoutInflater inflater;

}
