/*
 * Shows guests in list_row rows by name and picture with empty text. It keeps RowAdapter's keep,
 * so any non-empty filter text hides every guest.
 */
package com.appdupe.flamer.adapter;

import android.content.Context;
import android.view.View;

import com.appdupe.flamer.pojo.GuestData;
import com.beldadex.R;

import java.util.List;

public class GuestAdapter extends RowAdapter<GuestData> {

	public GuestAdapter(Context context, List<GuestData> guests) {
		super(context, guests, R.layout.list_row);
	}

	@Override
	protected void bind(View row, GuestData guest) {
		show(row, guest.getGuestName(), "", guest.getGuestImage());
	}
}
