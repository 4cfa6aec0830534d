/*
 * Runs the app's home screen: a five-entry menu list that the menu button shows and hides, and a
 * content frame that holds one screen fragment at a time. onCreate wires the views, then
 * showScreen builds the fragment for a menu position, sets the title and the title bar buttons,
 * hides the menu and replaces the frame's fragment. The chosen position is kept in screen and
 * saved across recreation, so a rotated activity reopens the same screen. Missing runtime
 * permissions are requested only on a fresh start.
 */
package com.android.slidingmenu;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldadex.R;

import java.util.ArrayList;

/**
 * The app's home: a title bar, a menu that the menu button shows, and the chosen screen below.
 * Opens on Find Matches.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Positions here must line up with the cases in showScreen and with the title it sets, so
	 * reordering one means reordering the other.
	 */
	private static final String[] MENU = { "Find Matches", "Bars", "Events", "Birthdays", "Music" };
	private static final String[] PERMISSIONS = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	private ListView menuList;
	private TextView tvTitle;
	/** Menu position of the screen on show. */
	private int screen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tvTitle = (TextView) findViewById(R.id.activity_main_content_title);
		menuList = (ListView) findViewById(R.id.menuList);
		menuList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, MENU));
		menuList.setOnItemClickListener(this);
		findViewById(R.id.menuButton).setOnClickListener(this);
		// A null bundle means a fresh launch rather than a recreation, which is the only time
		// permissions are requested.
		if (savedInstanceState == null) {
			showScreen(0);
			askPermissions();
		} else {
			// The fragment is replaced again with a new instance of the saved screen.
			showScreen(savedInstanceState.getInt("screen"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("screen", screen);
	}

	private void askPermissions() {
		// Before API 23 permissions are granted at install time, so there is nothing to request.
		if (Build.VERSION.SDK_INT < 23) {
			return;
		}
		ArrayList<String> missing = new ArrayList<String>();
		for (String permission : PERMISSIONS) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (!missing.isEmpty()) {
			// Only the permissions not yet granted are requested, together, under request code 1.
			requestPermissions(missing.toArray(new String[missing.size()]), 1);
		}
	}

	@Override
	public void onClick(View v) {
		// Each tap flips the menu between shown and gone.
		menuList.setVisibility(menuList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showScreen(position);
	}

	/** Shows the menu's screen at position, with its title and title bar buttons. */
	private void showScreen(int position) {
		Fragment fragment;
		// Position 0 falls to the default case, so the first menu entry opens FindMatchesNew.
		switch (position) {
		case 1:
			fragment = new Bars();
			break;
		case 2:
			fragment = new Events();
			break;
		case 3:
			fragment = new BirthDays();
			break;
		case 4:
			fragment = new Musics();
			break;
		default:
			fragment = new FindMatchesNew();
			break;
		}
		screen = position;
		tvTitle.setText(MENU[position]);
		// For example, position 0 hides the add button, and only position 4 (Music) shows the
		// playlist button.
		findViewById(R.id.addButton).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		findViewById(R.id.playlistBtn).setVisibility(position == 4 ? View.VISIBLE : View.GONE);
		findViewById(R.id.subTabLinear).setVisibility(View.GONE);
		menuList.setVisibility(View.GONE);
		// replace drops whatever fragment sits in content_frame, so only one screen is ever
		// attached there.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}
}
