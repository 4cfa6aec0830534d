import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.slidingmenu.MatChedUserProfile;
import com.android.slidingmenu.MatchFoundActivity;
import com.appdupe.androidpushnotifications.ChatActivity;
import com.appdupe.flamer.utility.SessionManager;
import com.beldadex.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProfileAndChatTest extends AppTestCase {

	@Test
	public void theProfileShowsTheUserKeptBySessionManager() {
		new SessionManager(RuntimeEnvironment.getApplication()).setMatchedUserFacebookId("1003");
		MatChedUserProfile activity = launch(MatChedUserProfile.class, null);
		TextView name = (TextView) activity.findViewById(R.id.txtProfileName);
		waitFor(() -> name.getText().length() > 0);
		assertEquals("Sam, 34", name.getText().toString());
		assertEquals("Climbs on weekends.", ((TextView) activity.findViewById(R.id.txtProfileAbout)).getText().toString());
	}

	@Test
	public void theMatchScreenOpensTheChatWhichShowsTheHistoryAndSends() {
		call("sendMessage", "ent_user_fbid", "1002", "ent_friend_fbid", ME, "ent_message", "Hi there");
		MatchFoundActivity match = launch(MatchFoundActivity.class,
				new Intent().putExtra("SENDER_FB_ID", "1002").putExtra("SENDER_USERNAME", "Maria"));
		assertEquals("You and Maria like each other",
				((TextView) match.findViewById(R.id.txtMatchFound)).getText().toString());
		match.findViewById(R.id.sendMessageButton).performClick();

		ChatActivity chat = launch(ChatActivity.class, nextStarted(match, ChatActivity.class));
		ListView messages = (ListView) chat.findViewById(R.id.chatList);
		waitFor(() -> messages.getCount() == 1);
		assertEquals("Maria: Hi there", messages.getItemAtPosition(0));

		chat.findViewById(R.id.sendButton).performClick();
		((EditText) chat.findViewById(R.id.edtMessage)).setText("Hello Maria");
		chat.findViewById(R.id.sendButton).performClick();
		waitFor(() -> messages.getCount() == 2);
		assertEquals("You: Hello Maria", messages.getItemAtPosition(1));
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(2, server.messages.size());
		assertEquals("Hello Maria", server.messages.get(1).get("message"));
	}
}
