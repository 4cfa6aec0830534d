/*
 * Shows bars in list_row rows with the name as title, the address as text and the bar url as
 * picture. Its search keeps bars whose name contains the text, ignoring case.
 */
package com.appdupe.flamer.adapter;

import android.content.Context;
import android.view.View;

import com.appdupe.flamer.pojo.BarsData;
import com.beldadex.R;

import java.util.List;

public class BarAdapter extends RowAdapter<BarsData> {

	public BarAdapter(Context context, List<BarsData> bars) {
		super(context, bars, R.layout.list_row);
	}

	@Override
	protected void bind(View row, BarsData bar) {
		show(row, bar.getBarName(), bar.getBarAddress(), bar.getBarUrl());
	}

	@Override
	protected boolean keep(BarsData bar, String text) {
		return nameHas(bar.getBarName(), text);
	}
}
