/*
 * Seeds events through the backend, opens the Events (menu 2) and Birthdays (menu 3) screens and
 * checks how each list pages, refreshes, filters and opens an event. Pages hold 10 rows, newest
 * first. Position 0 of each ListView is not an event, so the first event sits at position 1.
 * Tapping a row must pass the event's name, place, id and the user's attendance in the intent.
 */
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.slidingmenu.EventFragActivity;
import com.android.slidingmenu.MainActivity;
import com.appdupe.flamer.pojo.EventData;
import com.beldadex.R;

import org.junit.Test;

public class EventsTest extends AppTestCase {

	private void addEvents(String type, String name, int count) {
		for (int i = 1; i <= count; i++) {
			// Events get ids in creation order here, so with one kind seeded first, "Name i" has
			// id i; the attend calls below rely on that.
			call("add_event", "ent_event_name", name + " " + i, "ent_event_place", "Hall " + i, "ent_event_photo", "",
					"ent_event_start_date", "2027-1-" + i, "ent_event_end_date", "2027-2-" + i, "type", type);
		}
	}

	private static String name(ListView list, int position) {
		// Position 0 is not an event row; callers pass 1 for the first event.
		return ((EventData) list.getItemAtPosition(position)).getEventName();
	}

	@Test
	public void eventsListPagesRefreshesFiltersAndOpensAnEventWithItsAttendance() {
		addEvents("0", "Party", 20);
		addEvents("1", "Birthday", 1);
		call("attend_event", "ent_user_fbid", ME, "ent_event_id", "19", "ent_attend_flag", "1");
		MainActivity activity = openScreen(2);
		ListView list = (ListView) activity.findViewById(R.id.list);
		waitFor(() -> items(list) == 10);
		// Newest first: of Party 1 to 20, Party 20 heads the first page.
		assertEquals("Party 20", name(list, 1));

		scroll(list, true);
		waitFor(() -> items(list) == 20);
		// Scrolling to the end loads the second page, ending with the oldest, Party 1, at position
		// 20.
		assertEquals("Party 1", name(list, 20));

		addEvents("0", "Gala", 1);
		pullDown(list);
		// A pull-down refresh reloads only the first page, now headed by the newest event, Gala 1.
		waitFor(() -> items(list) == 10 && "Gala 1".equals(name(list, 1)));

		((EditText) activity.findViewById(R.id.searchEditText)).setText("PARTY 19");
		// Upper-case "PARTY 19" still matches "Party 19", so the filter ignores case.
		waitFor(() -> items(list) == 1);
		list.performItemClick(null, 1, 1);
		Intent intent = nextStarted(activity, EventFragActivity.class);
		assertEquals("Party 19", intent.getStringExtra("EventName"));
		assertEquals("Hall 19", intent.getStringExtra("EventPlace"));
		// 1 because the user attended event id 19, which is Party 19.
		assertEquals(1, intent.getIntExtra("isAttend", 0));
	}

	@Test
	public void birthdaysListShowsOnlyBirthdaysPagesAndOpensTheFilteredOneWithItsAttendance() {
		// The Party event added after the birthdays must not appear in this list.
		addEvents("1", "Birthday", 20);
		addEvents("0", "Party", 1);
		call("attend_event", "ent_user_fbid", ME, "ent_event_id", "3", "ent_attend_flag", "1");
		MainActivity activity = openScreen(3);
		ListView list = (ListView) activity.findViewById(R.id.list);
		waitFor(() -> items(list) == 10);
		assertEquals("Birthday 20", name(list, 1));

		scroll(list, true);
		waitFor(() -> items(list) == 20);
		assertEquals("Birthday 1", name(list, 20));

		((EditText) activity.findViewById(R.id.searchEditText)).setText("birthday 3");
		waitFor(() -> items(list) == 1);
		list.performItemClick(null, 1, 1);
		Intent intent = nextStarted(activity, EventFragActivity.class);
		assertEquals("Birthday 3", intent.getStringExtra("EventName"));
		assertEquals(3, intent.getIntExtra("EventId", 0));
		// Event id 3 is Birthday 3, which the user attended above.
		assertEquals(1, intent.getIntExtra("isAttend", 0));
	}
}
