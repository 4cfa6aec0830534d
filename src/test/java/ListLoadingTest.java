/*
 * Exercises the five paged lists opened through open(), where screens 1 to 4 come from the menu
 * and 5 is event 1's guest list. Each list starts with a first page of 10, and SIZES gives each
 * list's full length. The tests cover a short last page, restarting at page 0 on reopening, and
 * retrying a page that failed while the server was stopped. They also cover keeping rows during a
 * refresh and recreating the activity before the first page arrives.
 */
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.slidingmenu.GuestList;
import com.android.slidingmenu.MainActivity;
import com.beldadex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The five paged lists: Bars, Events, Birthdays, Music and Guests. */
public class ListLoadingTest extends AppTestCase {
	/**
	 * Full lengths for screens 1 to 5: 15 seeded rows each, except Music with the backend's 12
	 * songs.
	 */
	private static final int[] SIZES = { 15, 15, 15, 12, 15 };

	private void seed() {
		for (int i = 1; i <= 15; i++) {
			call("add_bar", "bar_name", "Bar " + i);
			call("add_event", "ent_event_name", "Party " + i, "type", "0");
			call("add_event", "ent_event_name", "Birthday " + i, "type", "1");
			// All attendees go to event 1, the event the guest list is opened for.
			call("attend_event", "ent_user_fbid", "" + (2000 + i), "ent_event_id", "1", "ent_attend_flag", "1");
		}
	}

	/** The list of screen 1 to 4 in the menu, or 5 for the guest list, with its first page shown. */
	private static ListView open(int screen) {
		ListView list = (ListView) (screen < 5 ? openScreen(screen)
				: launch(GuestList.class, new Intent().putExtra("EventId", 1))).findViewById(R.id.list);
		waitFor(() -> items(list) == 10);
		return list;
	}

	/** Scrolls up and back down to the end, and waits until the list's loading footer goes. */
	private static void loadMore(ListView list) {
		scroll(list, false);
		scroll(list, true);
		// The last adapter view is the loading footer; once it is hidden the load has finished,
		// whether it failed or not.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		waitFor(() -> footer.getVisibility() != View.VISIBLE);
	}

	@Test
	public void listsShowAShortLastPageAndPageFromTheStartWhenOpenedAgain() {
		seed();
		// Request name per screen; Events and Birthdays share "event_list".
		String[] lists = { "bar_list", "event_list", "event_list", "music_list", "attend_event_user" };
		for (int screen = 1; screen <= 5; screen++) {
			for (int opened = 1; opened <= 2; opened++) {
				ListView list = open(screen);
				scroll(list, true);
				int size = SIZES[screen - 1];
				// The second page holds the remaining 5 rows (2 for Music), so the list stops
				// short of 20.
				waitFor(() -> items(list) == size);
				// Pages count from 0, so the second page is "1"; seeing "1" on the second opening
				// too shows paging restarted from the start.
				assertEquals("1", server.received.get(lists[screen - 1]).get("ent_page"));
			}
		}
	}

	@Test
	public void aFailedPageIsAskedForAgain() throws Exception {
		seed();
		for (int screen = 1; screen <= 5; screen++) {
			ListView list = open(screen);
			server.stop();
			loadMore(list);
			// The failed second page adds nothing.
			assertEquals(10, items(list));

			server = BackendServer.start();
			// Seeded again for the new server instance before the same page is asked for again.
			seed();
			loadMore(list);
			assertEquals(SIZES[screen - 1], items(list));
		}
	}

	@Test
	public void theRowsStayWhileARefreshLoads() throws Exception {
		seed();
		for (int screen = 1; screen <= 5; screen++) {
			ListView list = open(screen);
			Object first = list.getItemAtPosition(1);
			// Holding the server's monitor keeps the refresh pending while the list is scrolled.
			synchronized (server) {
				pullDown(list);
				// Gives the refresh request time to start before the rows are checked.
				Thread.sleep(500);
				list.scrollListBy(list.getHeight() / 2);
				shadowOf(Looper.getMainLooper()).idle();
				// The same row object still sits at position 1 while the refresh loads.
				assertEquals(first, list.getItemAtPosition(1));
			}
			TextView header = (TextView) list.getAdapter().getView(0, null, list);
			// The header shows "Pull to refresh" again once the refresh is done.
			waitFor(() -> "Pull to refresh".equals(header.getText().toString()));
			assertEquals(10, items(list));
		}
	}

	@Test
	public void searchAndTurnTheScreenBeforeTheFirstPageComes() {
		seed();
		for (int screen = 1; screen <= 3; screen++) {
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			synchronized (server) {
				((ListView) controller.get().findViewById(R.id.menuList)).performItemClick(null, screen, screen);
				shadowOf(Looper.getMainLooper()).idle();
				// Dismisses the latest dialog with back before the first page has come.
				ShadowDialog.getLatestDialog().onBackPressed();
				((EditText) controller.get().findViewById(R.id.searchEditText)).setText("1");
				controller.recreate();
			}
			ListView list = (ListView) controller.get().findViewById(R.id.list);
			// The recreated activity must still end up with a first page of 10 rows.
			waitFor(() -> items(list) == 10);
		}
	}
}
