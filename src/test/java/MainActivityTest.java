/*
 * Checks MainActivity's menu switching and its state after recreation. The app opens on Find
 * Matches with the sub-tabs shown and the add button hidden. Menu entries 1 to 4 each set the
 * title, close the menu, hide the sub-tabs and show the add button. Only Music also shows the
 * playlist button. After recreate() the Music screen and its playlist button are still shown.
 */
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.slidingmenu.MainActivity;
import com.beldadex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestCase {

	@Test
	public void opensOnFindMatchesAndTheMenuSwapsScreens() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// Runs queued main-thread work so the first screen is in place before its title is read.
		shadowOf(activity.getMainLooper()).idle();
		TextView title = (TextView) activity.findViewById(R.id.activity_main_content_title);
		assertEquals("Find Matches", title.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.subTabLinear).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.addButton).getVisibility());

		String[] titles = { "Bars", "Events", "Birthdays", "Music" };
		for (int i = 0; i < titles.length; i++) {
			activity.findViewById(R.id.menuButton).performClick();
			ListView menu = (ListView) activity.findViewById(R.id.menuList);
			assertEquals(View.VISIBLE, menu.getVisibility());
			// Position i + 1 because entry 0 is Find Matches.
			menu.performItemClick(null, i + 1, i + 1);
			shadowOf(activity.getMainLooper()).idle();
			assertEquals(titles[i], title.getText().toString());
			assertEquals(View.GONE, menu.getVisibility());
			assertEquals(View.GONE, activity.findViewById(R.id.subTabLinear).getVisibility());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.addButton).getVisibility());
			// i == 3 is Music, the only screen with the playlist button.
			assertEquals(i == 3 ? View.VISIBLE : View.GONE, activity.findViewById(R.id.playlistBtn).getVisibility());
		}

		MainActivity recreated = controller.recreate().get();
		assertEquals("Music", ((TextView) recreated.findViewById(R.id.activity_main_content_title)).getText().toString());
		assertEquals(View.VISIBLE, recreated.findViewById(R.id.playlistBtn).getVisibility());
	}
}
