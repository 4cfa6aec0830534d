/*
 * Runs a chat with one friend. The own id comes from the default shared preferences key
 * facebookid, and the friend's id and name come from intent extras. ChatTask loads the history
 * from chat_history when run with no argument, or posts one message to send_message when given
 * one. Its onPostExecute appends the resulting lines to the list adapter, clearing the input field
 * after a successful send, or shows a toast on failure.
 */
package com.appdupe.androidpushnotifications;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.appdupe.flamer.model.KeyValuePair;
import com.appdupe.flamer.utility.AppLog;
import com.appdupe.flamer.utility.Constant;
import com.appdupe.flamer.utility.HttpRequest;
import com.beldadex.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Conversation with the user friendfacebookid (friend_name, friend_image): the history from the
 * backend and a field to send a message. Push delivery of new messages is a host service and
 * not part of this screen.
 */
public class ChatActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "ChatActivity";
	/**
	 * userFbId is "" when the preference was never stored.
	 */
	private String userFbId, friendFbId, friendName;
	/**
	 * Holds already formatted lines such as "You: hi", appended in the order the tasks finish.
	 */
	private ArrayAdapter<String> messages;
	private EditText edtMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		userFbId = PreferenceManager.getDefaultSharedPreferences(this).getString("facebookid", "");
		friendFbId = getIntent().getStringExtra("friendfacebookid");
		friendName = getIntent().getStringExtra("friend_name");
		((TextView) findViewById(R.id.activity_main_content_title)).setText(friendName);
		new AQuery(this).id((ImageView) findViewById(R.id.imgFriend)).image(getIntent().getStringExtra("friend_image"),
				true, true);
		messages = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.chatList)).setAdapter(messages);
		edtMessage = (EditText) findViewById(R.id.edtMessage);
		findViewById(R.id.sendButton).setOnClickListener(this);
		findViewById(R.id.button_back).setOnClickListener(this);
		// Loads the history once when the screen opens.
		new ChatTask().execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_back) {
			finish();
		} else if (edtMessage.getText().toString().trim().length() > 0) {
			new ChatTask().execute(edtMessage.getText().toString().trim());
		}
	}

	private String line(String senderFbId, String message) {
		// For example, a sender equal to the own id with message "hi" gives "You: hi"; any other
		// sender is labelled with the friend's name.
		return (userFbId.equals(senderFbId) ? "You" : friendName) + ": " + message;
	}

	/**
	 * With no argument loads the history; with a message sends it and then shows it.
	 */
	private class ChatTask extends AsyncTask<String, Void, ArrayList<String>> {
		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it, so the
		 * toast and field clearing know which kind of request this was.
		 */
		private boolean sending;

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			sending = params.length > 0;
			ArrayList<NameValuePair> keyValuePairs = new ArrayList<NameValuePair>();
			keyValuePairs.add(new KeyValuePair("ent_user_fbid", userFbId));
			keyValuePairs.add(new KeyValuePair("ent_friend_fbid", friendFbId));
			ArrayList<String> lines = new ArrayList<String>();
			try {
				if (sending) {
					keyValuePairs.add(new KeyValuePair("ent_message", params[0]));
					JSONObject answer = new JSONObject(new HttpRequest().postData(Constant.send_message, keyValuePairs));
					// The line is built before errFlag is checked but only returned when errFlag
					// is 0.
					lines.add(line(userFbId, params[0]));
					// A nonzero errFlag gives null, the "Message not sent" toast, and leaves the
					// text in the field for another try.
					return answer.getInt("errFlag") == 0 ? lines : null;
				}
				JSONObject history = new JSONObject(new HttpRequest().postData(Constant.chat_history, keyValuePairs));
				// optJSONArray gives null when "chat" is absent; the loop condition then yields an
				// empty list, which adds nothing.
				JSONArray chat = history.optJSONArray("chat");
				for (int i = 0; chat != null && i < chat.length(); i++) {
					JSONObject message = chat.getJSONObject(i);
					// getString throws on a missing key, so one malformed message makes the whole
					// history load return null.
					lines.add(line(message.getString("sender_fbid"), message.getString("message")));
				}
				return lines;
			} catch (Exception e) {
				AppLog.Log(TAG, "Exception : " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<String> lines) {
			if (lines == null) {
				Toast.makeText(ChatActivity.this, sending ? "Message not sent" : "Chat not available",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Appends rather than replaces, so sent lines follow the history already shown.
			messages.addAll(lines);
			if (sending) {
				// Cleared only after a successful send, so a failed message stays in the field.
				edtMessage.setText("");
			}
		}
	}
}
