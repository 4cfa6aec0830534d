package com.appdupe.flamer.adapter;

import android.content.Context;
import android.view.View;

import com.appdupe.flamer.pojo.MatchesData;
import com.beldadex.R;

import java.util.List;

/**
 * Grid of users. Filter "0" (near by) keeps the users not matched with you, "1" (matches) the
 * users matched with you (like_flag 3).
 */
public class CustomGrid extends RowAdapter<MatchesData> {

	public CustomGrid(Context context, List<MatchesData> users) {
		super(context, users, R.layout.grid_item);
	}

	@Override
	protected void bind(View cell, MatchesData user) {
		show(cell, user.getFirstName(), "" + user.getAge(), user.getpPic());
	}

	@Override
	protected boolean keep(MatchesData user, String text) {
		return (user.getLike_flag() == 3) == text.equals("1");
	}
}
