import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.slidingmenu.BarFragActivity;
import com.android.slidingmenu.MatChedUserProfile;
import com.appdupe.androidpushnotifications.ChatActivity;
import com.appdupe.flamer.utility.SessionManager;
import com.beldadex.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ErrorPathsTest extends AppTestCase {

	@Test
	public void aCommentThatTheBackendNeverGetsIsReportedAndKept() {
		BarFragActivity activity = launch(BarFragActivity.class, new Intent().putExtra("BarId", 3));
		server.stop();
		((EditText) activity.findViewById(R.id.edtBarComment)).setText("Loud");
		((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(2);
		activity.findViewById(R.id.addBarComment).performClick();
		waitForToast("Comment addition Failed");
		assertEquals("Loud", ((EditText) activity.findViewById(R.id.edtBarComment)).getText().toString());
	}

	@Test
	public void aMessageThatCannotBeSentIsNotShownAndStaysInTheField() {
		ChatActivity chat = launch(ChatActivity.class, new Intent().putExtra("friendfacebookid", "1002"));
		server.stop();
		((EditText) chat.findViewById(R.id.edtMessage)).setText("Hello?");
		chat.findViewById(R.id.sendButton).performClick();
		waitForToast("Message not sent");
		assertEquals("Hello?", ((EditText) chat.findViewById(R.id.edtMessage)).getText().toString());
		assertEquals(0, ((ListView) chat.findViewById(R.id.chatList)).getCount());
	}

	@Test
	public void anUnknownUsersProfileSaysSo() {
		new SessionManager(RuntimeEnvironment.getApplication()).setMatchedUserFacebookId("9999");
		TextView name = (TextView) launch(MatChedUserProfile.class, null).findViewById(R.id.txtProfileName);
		waitFor(() -> name.getText().length() > 0);
		assertEquals("Profile not available", name.getText().toString());
	}
}
