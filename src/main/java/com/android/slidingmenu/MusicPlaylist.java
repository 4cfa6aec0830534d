/*
 * Lists the user's playlists from the local DatabaseHandler in one ListView. The first tap on a
 * playlist sets the title and swaps that same list to the playlist's songs. Each tap after that
 * opens MusicPlayer for the tapped song. The songs field marks which stage the list is in; once
 * set it is never cleared, so back leaves the screen.
 */
package com.android.slidingmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.appdupe.flamer.adapter.MusicAdapter;
import com.appdupe.flamer.adapter.PlayListAdapter;
import com.appdupe.flamer.pojo.MusicData;
import com.appdupe.flamer.pojo.PlayListData;
import com.appdupe.flamerchat.db.DatabaseHandler;
import com.beldadex.R;

import java.util.LinkedList;

/**
 * The user's playlists; a tap lists that playlist's songs, and a tap on a song plays it.
 */
public class MusicPlaylist extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView playListView;
	private TextView tvTitle;
	private LinkedList<PlayListData> playList;
	private LinkedList<MusicData> songs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_playlist);
		tvTitle = (TextView) findViewById(R.id.activity_main_content_title);
		findViewById(R.id.button_back).setOnClickListener(this);
		playListView = (ListView) findViewById(R.id.playListView);
		playListView.setOnItemClickListener(this);
		playList = new DatabaseHandler(this).getPlaylist();
		playListView.setAdapter(new PlayListAdapter(this, playList));
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// songs is still null while the list shows playlists, so this tap chooses a playlist.
		if (songs == null) {
			// position indexes playList directly, because the adapter shows that list unfiltered.
			PlayListData selected = playList.get(position);
			tvTitle.setText(selected.getName());
			songs = new DatabaseHandler(this).getPlaylistMusic(selected.getPlayListId());
			playListView.setAdapter(new MusicAdapter(this, songs));
		} else {
			MusicData song = songs.get(position);
			// These extra keys are the ones MusicPlayer reads to show and stream the song.
			Intent intn = new Intent(this, MusicPlayer.class);
			intn.putExtra("MusicId", song.getMusicId());
			intn.putExtra("MusicName", song.getMusicName());
			intn.putExtra("MusicImage", song.getMusicImage());
			intn.putExtra("MusicUrl", song.getMusicUrl());
			intn.putExtra("MusicArtist", song.getArtist());
			startActivity(intn);
		}
	}
}
