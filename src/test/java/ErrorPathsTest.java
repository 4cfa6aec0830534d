/*
 * Drives screens into failure and checks what the user is left with. The cases are a comment or
 * chat message sent after server.stop(), a profile id the backend does not know, and a reviews tab
 * that fails with or without a network. The rest are a picked picture with no file or a failed
 * upload, and a screen recreated while its comment is pending. Each test launches an activity,
 * acts through performClick and waits for a toast text. It then checks fields, lists, spinners or
 * dialogs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.slidingmenu.AddBar;
import com.android.slidingmenu.AddEvent;
import com.android.slidingmenu.BarFragActivity;
import com.android.slidingmenu.EventFragActivity;
import com.android.slidingmenu.MatChedUserProfile;
import com.appdupe.androidpushnotifications.ChatActivity;
import com.appdupe.flamer.utility.SessionManager;
import com.beldadex.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ErrorPathsTest extends AppTestCase {

	@Test
	public void aCommentThatTheBackendNeverGetsIsReportedAndKept() {
		BarFragActivity activity = launch(BarFragActivity.class, new Intent().putExtra("BarId", 3));
		// Stopped only after launch, so the screen opens normally and the failure falls on the
		// comment request.
		server.stop();
		((EditText) activity.findViewById(R.id.edtBarComment)).setText("Loud");
		((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(2);
		activity.findViewById(R.id.addBarComment).performClick();
		waitForToast("Comment addition Failed");
		// The typed text must survive the failed post; an emptied field here means the input was
		// cleared although nothing reached the backend.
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
		// Count 0 shows the failed message was never added to the chat list.
		assertEquals(0, ((ListView) chat.findViewById(R.id.chatList)).getCount());
	}

	@Test
	public void anUnknownUsersProfileSaysSo() {
		// MatChedUserProfile is launched with no intent, so the id it looks up comes from this
		// session value.
		new SessionManager(RuntimeEnvironment.getApplication()).setMatchedUserFacebookId("9999");
		TextView name = (TextView) launch(MatChedUserProfile.class, null).findViewById(R.id.txtProfileName);
		// The name arrives asynchronously; waiting for any text avoids asserting on the
		// still-empty view.
		waitFor(() -> name.getText().length() > 0);
		assertEquals("Profile not available", name.getText().toString());
	}

	@Test
	public void reviewsThatCannotLoadSaySoAndStopTheSpinner() {
		server.stop();
		// Order matters: the first pass keeps the network and expects the error for a failed
		// request, the second removes the active network, which stays removed from then on, and
		// expects the offline message.
		for (String message : new String[] { "Some Error Occured", "No internet connection" }) {
			if (message.startsWith("No")) {
				shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
						.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			}
			for (Class<? extends Activity> type : Arrays.asList(BarFragActivity.class, EventFragActivity.class)) {
				// Clears toasts left by the previous launch so waitForToast can only match this
				// one.
				ShadowToast.reset();
				// Both extras are put so one intent serves either activity type.
				Activity activity = launch(type, new Intent().putExtra("BarId", 1).putExtra("EventId", 1));
				activity.findViewById(R.id.reviewsTab).performClick();
				waitForToast(message);
				// The comment spinner must be hidden once the failure is reported.
				assertEquals(View.GONE, activity.findViewById(R.id.progressComment).getVisibility());
			}
		}
	}

	@Test
	public void aPictureWithoutAFileOrThatCannotBeUploadedIsReported() throws Exception {
		server.stop();
		for (Class<? extends Activity> type : Arrays.asList(AddBar.class, AddEvent.class)) {
			ShadowToast.reset();
			Activity activity = launch(type, null);
			int button = type == AddBar.class ? R.id.barImage : R.id.eventImage;
			Uri picked = Uri.parse("content://gallery.example/pictures/7");
			RoboCursor noRows = new RoboCursor();
			noRows.setColumnNames(Arrays.asList("_data"));
			// The cursor has the _data column but no rows, so no file path can be read for this
			// Uri and the pick must end in the error toast.
			shadowOf(activity.getContentResolver()).setCursor(picked, noRows);
			pickFromGallery(activity, button, picked);
			waitForToast("Some Error Occured");

			ShadowToast.reset();
			// The two-argument pick covers the upload case: the server was stopped at the start,
			// so the upload fails and the latest dialog must no longer be showing.
			pickFromGallery(activity, button);
			waitForToast("Some Error Occured");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void turningTheScreenWhileACommentIsSentKeepsTheScreen() {
		for (Class<? extends Activity> type : Arrays.asList(BarFragActivity.class, EventFragActivity.class)) {
			boolean bar = type == BarFragActivity.class;
			ActivityController<? extends Activity> controller = Robolectric
					.buildActivity(type, new Intent().putExtra("BarId", 1).putExtra("EventId", 1)).setup();
			// Holding the server's monitor across the click and recreate() lets the activity be
			// recreated while the comment is still pending, the case this test covers.
			synchronized (server) {
				((EditText) controller.get().findViewById(bar ? R.id.edtBarComment : R.id.edtEventComment)).setText("Fun");
				((RatingBar) controller.get().findViewById(bar ? R.id.ratingBar : R.id.ratingEvent)).setRating(4);
				controller.get().findViewById(bar ? R.id.addBarComment : R.id.addEventComment).performClick();
				controller.recreate();
			}
			// Key is the type index, then ":", then id 1, so "0:1" for the bar and "1:1" for the
			// event; it appears once the lock is released and the comment arrives.
			waitFor(() -> server.comments.containsKey((bar ? "0" : "1") + ":1"));
			// Runs queued main-thread work, such as the reply's callbacks, before isFinishing is
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(controller.get().isFinishing());
		}
	}
}
