/*
 * Tells the user of a new match, naming the SENDER_USERNAME extra, and offers two buttons. Send
 * Message opens ChatActivity with the sender's id and name. Both buttons close this screen.
 */
package com.android.slidingmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.appdupe.androidpushnotifications.ChatActivity;
import com.beldadex.R;

/**
 * Tells the user of a new match (SENDER_USERNAME, SENDER_FB_ID) and offers to chat with them.
 */
public class MatchFoundActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.match_found);
		((TextView) findViewById(R.id.txtMatchFound)).setText("You and "
				+ getIntent().getStringExtra("SENDER_USERNAME") + " like each other");
		findViewById(R.id.sendMessageButton).setOnClickListener(this);
		findViewById(R.id.keepPlayingButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sendMessageButton) {
			Intent intent = new Intent(this, ChatActivity.class);
			// These extra keys are the ones ChatActivity reads in onCreate, so they must change
			// together.
			intent.putExtra("friendfacebookid", getIntent().getStringExtra("SENDER_FB_ID"));
			intent.putExtra("friend_name", getIntent().getStringExtra("SENDER_USERNAME"));
			startActivity(intent);
		}
		// Runs for both buttons, so after either one this screen leaves the back stack.
		finish();
	}
}
