/*
 * Seeds 20 attendees for event 7, user 1002 first and then 2002 to 2020, and opens the guest list.
 * It checks the first page of 10 and paging to 20. A refresh goes back to 10, and tapping a guest
 * opens their profile with the id stored in the session.
 */
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.android.slidingmenu.GuestList;
import com.android.slidingmenu.MatChedUserProfile;
import com.appdupe.flamer.pojo.GuestData;
import com.appdupe.flamer.utility.SessionManager;
import com.beldadex.R;

import org.junit.Test;

public class GuestListTest extends AppTestCase {

	private void attend(int from, int to) {
		for (int i = from; i <= to; i++) {
			// Ids are 2000 + i, so attend(2, 20) adds 2002 to 2020.
			call("attend_event", "ent_user_fbid", "" + (2000 + i), "ent_event_id", "7", "ent_attend_flag", "1");
		}
	}

	@Test
	public void listsTheAttendeesWithPagingAndRefreshAndOpensAGuest() {
		call("attend_event", "ent_user_fbid", "1002", "ent_event_id", "7", "ent_attend_flag", "1");
		attend(2, 20);
		GuestList activity = launch(GuestList.class, new Intent().putExtra("EventId", 7));
		ListView list = (ListView) activity.findViewById(R.id.list);
		waitFor(() -> items(list) == 10);
		// 1002, added first, is shown by name at position 1.
		assertEquals("Maria", ((GuestData) list.getItemAtPosition(1)).getGuestName());

		scroll(list, true);
		waitFor(() -> items(list) == 20);
		pullDown(list);
		waitFor(() -> items(list) == 10);

		list.performItemClick(null, 1, 1);
		nextStarted(activity, MatChedUserProfile.class);
		assertEquals("1002", new SessionManager(activity).getMatchedUserFacebookId());
	}
}
