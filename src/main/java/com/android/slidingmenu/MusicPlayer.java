/*
 * Streams the song named by the MusicUrl extra and shows its name, artist and picture. onCreate
 * configures a MediaPlayer and prepares it asynchronously. onPrepared marks it ready, starts
 * playback and labels the button Pause. Clicks toggle pause and start only once it is prepared,
 * onCompletion resets the label to Play, and onDestroy releases the player.
 */
package com.android.slidingmenu;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.appdupe.flamer.utility.AppLog;
import com.beldadex.R;

/**
 * Streams the song of the extras MusicUrl, MusicName, MusicArtist and MusicImage, with a
 * play/pause button that reads Play again when the song ends. The player is released when the
 * screen closes.
 */
public class MusicPlayer extends Activity implements View.OnClickListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {
	private static final String TAG = "MusicPlayer";
	private MediaPlayer mediaPlayer;
	private Button playPauseButton;
	/**
	 * Stays false until onPrepared, so taps while preparing, or after a failed setup, do nothing
	 * instead of calling start or pause on an unprepared player.
	 */
	private boolean prepared;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_player);
		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.txtMusicName)).setText(extras.getString("MusicName"));
		((TextView) findViewById(R.id.txtMusicArtist)).setText(extras.getString("MusicArtist"));
		new AQuery(this).id((ImageView) findViewById(R.id.imgMusic)).image(extras.getString("MusicImage"), true, true);
		playPauseButton = (Button) findViewById(R.id.playPauseButton);
		playPauseButton.setOnClickListener(this);
		findViewById(R.id.button_back).setOnClickListener(this);

		mediaPlayer = new MediaPlayer();
		// The stream type has to be set before the data source is given.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		try {
			mediaPlayer.setDataSource(extras.getString("MusicUrl"));
			// Returns at once; playback starts later in onPrepared, so the screen never blocks on
			// the network.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			AppLog.Log(TAG, "Exception : " + e);
			Toast.makeText(this, "Song not available", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		prepared = true;
		player.start();
		playPauseButton.setText("Pause");
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		playPauseButton.setText("Play");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_back) {
			finish();
		} else if (prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			playPauseButton.setText("Play");
		} else if (prepared) {
			mediaPlayer.start();
			playPauseButton.setText("Pause");
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the player's resources; the field is nulled so no later call can reuse a released
		// player.
		mediaPlayer.release();
		mediaPlayer = null;
		super.onDestroy();
	}
}
