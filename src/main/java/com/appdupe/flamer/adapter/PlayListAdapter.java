/*
 * Shows playlists in list_row rows by name only; passing a null image url makes RowAdapter hide
 * the row picture.
 */
package com.appdupe.flamer.adapter;

import android.content.Context;
import android.view.View;

import com.appdupe.flamer.pojo.PlayListData;
import com.beldadex.R;

import java.util.List;

public class PlayListAdapter extends RowAdapter<PlayListData> {

	public PlayListAdapter(Context context, List<PlayListData> playlists) {
		super(context, playlists, R.layout.list_row);
	}

	@Override
	protected void bind(View row, PlayListData playlist) {
		show(row, playlist.getName(), "", null);
	}
}
