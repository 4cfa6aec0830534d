/*
 * Walks the event details screen end to end for one event. The test creates "Gala" through the
 * backend, launches the screen with its extras, and toggles attendance while checking the server's
 * attendee set. It submits a comment first without and then with a rating, and opens the guest
 * list. It then switches to the reviews tab and back, unchecks attendance and leaves with the back
 * button.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.slidingmenu.EventFragActivity;
import com.android.slidingmenu.GuestList;
import com.beldadex.R;

import org.junit.Test;

public class EventDetailsTest extends AppTestCase {

	@Test
	public void storesAttendanceAndRatedCommentsAndOpensTheGuests() {
		call("add_event", "ent_event_name", "Gala", "type", "0");
		// isAttend 0 makes the checkbox start unchecked, so checking it is a real change.
		Intent intent = new Intent().putExtra("EventId", 1).putExtra("EventName", "Gala")
				.putExtra("EventPlace", "Hall").putExtra("isAttend", 0).putExtra("EventImage", "");
		EventFragActivity activity = launch(EventFragActivity.class, intent);
		assertEquals("Gala", ((TextView) activity.findViewById(R.id.txtEventName)).getText().toString());

		CheckBox attend = (CheckBox) activity.findViewById(R.id.attendChekbox);
		attend.setChecked(true);
		// setChecked fires the checkbox's change listener; the toast shows the attend reply came
		// back before the server set is read.
		waitForToast("You are attending this event");
		assertTrue(server.attendees.get(1).contains(ME));

		EditText comment = (EditText) activity.findViewById(R.id.edtEventComment);
		comment.setText("Lovely");
		activity.findViewById(R.id.addEventComment).performClick();
		// A comment with no rating is refused with this toast and not sent.
		waitForToast("Please give rating");
		((RatingBar) activity.findViewById(R.id.ratingEvent)).setRating(5);
		activity.findViewById(R.id.addEventComment).performClick();
		waitForToast("Comment added Successfully");

		activity.findViewById(R.id.txtViewGuest).performClick();
		assertEquals(1, nextStarted(activity, GuestList.class).getIntExtra("EventId", 0));

		activity.findViewById(R.id.reviewsTab).performClick();
		// linearComment only exists once the reviews tab is shown, so it is tested for null before
		// its visibility.
		waitFor(() -> activity.findViewById(R.id.linearComment) != null
				&& activity.findViewById(R.id.linearComment).getVisibility() == View.VISIBLE);
		assertEquals(1, ((ListView) activity.findViewById(R.id.commentList)).getCount());
		// One 5-star comment gives an average of 5.
		assertEquals(5f, ((RatingBar) activity.findViewById(R.id.avgRating)).getRating(), 0.01);

		activity.findViewById(R.id.detailsTab).performClick();
		// Back on the details tab the reviews view is gone from the hierarchy again.
		waitFor(() -> activity.findViewById(R.id.linearComment) == null);
		// The checkbox is looked up again and must still show the attendance set earlier.
		assertTrue(((CheckBox) activity.findViewById(R.id.attendChekbox)).isChecked());
		attend.setChecked(false);
		waitForToast("You are no longer attending this event");
		assertFalse(server.attendees.get(1).contains(ME));
		activity.findViewById(R.id.button_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
