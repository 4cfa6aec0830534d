/*
 * Fills the server with bars and checks the bars list. The list shows pages of ten, newest first,
 * and loads another page on scrolling to the end. A pull-down refresh restarts from the first
 * page, and a name search ignores case. Tapping a bar opens it with its extras.
 */
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.slidingmenu.BarFragActivity;
import com.android.slidingmenu.MainActivity;
import com.appdupe.flamer.pojo.BarsData;
import com.beldadex.R;

import org.junit.Test;

public class BarsTest extends AppTestCase {

	private void addBars(int count) {
		for (int i = 1; i <= count; i++) {
			call("add_bar", "bar_name", "Bar " + i, "bar_address", "Street " + i, "bar_description", "Nice",
					"bar_email", "bar" + i + "@example.org", "bar_phone", "555-" + i, "bar_image", "",
					"bar_crowd", "Gay");
		}
	}

	@Test
	public void listPagesRefreshesFiltersAndOpensABar() {
		addBars(20);
		MainActivity activity = openScreen(1);
		ListView list = (ListView) activity.findViewById(R.id.list);
		// The first page holds NO_OF_LIST rows, with the newest bar, Bar 20, first.
		waitFor(() -> items(list) == 10);
		assertEquals("Bar 20", ((BarsData) list.getItemAtPosition(1)).getBarName());

		scroll(list, true);
		waitFor(() -> items(list) == 20);
		// After the second page loads, the oldest bar is at row 20.
		assertEquals("Bar 1", ((BarsData) list.getItemAtPosition(20)).getBarName());

		addBars(1);
		pullDown(list);
		// addBars counts from 1, so the newly added bar is named Bar 1 again, and the refresh
		// shows ten rows starting with it.
		waitFor(() -> items(list) == 10 && "Bar 1".equals(((BarsData) list.getItemAtPosition(1)).getBarName()));
		scroll(list, true);
		waitFor(() -> items(list) == 20);

		((EditText) activity.findViewById(R.id.searchEditText)).setText("bar 19");
		// The search "bar 19" matches Bar 19 despite the case difference, and matches only that
		// bar.
		waitFor(() -> items(list) == 1);
		list.performItemClick(null, 1, 1);
		Intent intent = nextStarted(activity, BarFragActivity.class);
		assertEquals("Bar 19", intent.getStringExtra("BarName"));
		assertEquals("Street 19", intent.getStringExtra("BarAddress"));

		((EditText) activity.findViewById(R.id.searchEditText)).setText("");
		// Clearing the search brings back the 20 rows loaded before it.
		waitFor(() -> items(list) == 20);
	}
}
