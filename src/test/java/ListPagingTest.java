import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.android.slidingmenu.GuestList;
import com.beldadex.R;

import org.junit.Test;

public class ListPagingTest extends AppTestCase {

	@Test
	public void listsShowAShortLastPageAndPageFromTheStartWhenOpenedAgain() {
		for (int i = 1; i <= 15; i++) {
			call("add_bar", "bar_name", "Bar " + i);
			call("add_event", "ent_event_name", "Party " + i, "type", "0");
			call("add_event", "ent_event_name", "Birthday " + i, "type", "1");
			call("attend_event", "ent_user_fbid", "" + (2000 + i), "ent_event_id", "1", "ent_attend_flag", "1");
		}
		String[] lists = { "bar_list", "event_list", "event_list", "music_list" };
		int[] sizes = { 15, 15, 15, 12 };
		for (int screen = 1; screen <= 4; screen++) {
			for (int opened = 1; opened <= 2; opened++) {
				ListView list = (ListView) openScreen(screen).findViewById(R.id.list);
				waitFor(() -> items(list) == 10);
				scroll(list, true);
				int size = sizes[screen - 1];
				waitFor(() -> items(list) == size);
				assertEquals("1", server.received.get(lists[screen - 1]).get("ent_page"));
			}
		}
		ListView guests = (ListView) launch(GuestList.class, new Intent().putExtra("EventId", 1)).findViewById(R.id.list);
		waitFor(() -> items(guests) == 10);
		scroll(guests, true);
		waitFor(() -> items(guests) == 15);
	}
}
