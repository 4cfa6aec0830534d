/*
 * Shows songs in list_row rows by name, with "artist - length" as text and the song picture.
 * Without a keep override, any non-empty filter shows no rows.
 */
package com.appdupe.flamer.adapter;

import android.content.Context;
import android.view.View;

import com.appdupe.flamer.pojo.MusicData;
import com.beldadex.R;

import java.util.List;

public class MusicAdapter extends RowAdapter<MusicData> {

	public MusicAdapter(Context context, List<MusicData> songs) {
		super(context, songs, R.layout.list_row);
	}

	@Override
	protected void bind(View row, MusicData song) {
		show(row, song.getMusicName(), song.getArtist() + " - " + song.getLength(), song.getMusicImage());
	}
}
