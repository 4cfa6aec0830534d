/*
 * Tests the Find Matches grid (menu screen 0) against likes seeded through inviteAction and a GPS
 * fix set on the shadow LocationManager. It checks the request's user id and coordinates and how
 * the Nearby and Matches tabs filter the grid. Tapping a card opens a different screen depending
 * on who liked whom. Other tests cover the ad banner rotating every Constant.ADS_INTERVAL, a fix
 * that arrives after the first request, and the dialog shown when GPS is off. openGrid does the
 * shared setup and waits until the grid holds its two nearby cards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.slidingmenu.MainActivity;
import com.android.slidingmenu.MatChedUserProfile;
import com.android.slidingmenu.ViewMatchUser;
import com.appdupe.androidpushnotifications.ChatActivity;
import com.appdupe.flamer.pojo.MatchesData;
import com.appdupe.flamer.utility.Constant;
import com.appdupe.flamer.utility.SessionManager;
import com.beldadex.R;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

public class FindMatchesTest extends AppTestCase {

	private static ShadowLocationManager locationManager() {
		// Shadow of the application's LocationManager, used to set or simulate GPS fixes.
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/** A GPS fix at 52.5, 13.4. */
	private static Location here() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(52.5);
		here.setLongitude(13.4);
		return here;
	}

	/** 1002 liked you, you liked 1004, you and 1003 like each other. */
	private GridView openGrid() {
		call("inviteAction", "ent_user_fbid", ME, "ent_invitee_fbid", "1004", "ent_user_action", "1");
		call("inviteAction", "ent_user_fbid", ME, "ent_invitee_fbid", "1003", "ent_user_action", "1");
		// Set before the screen opens so the first findMatches request already carries these
		// coordinates.
		locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, here());
		GridView grid = (GridView) openScreen(0).findViewById(R.id.matched_grid);
		// The default tab shows two cards: 1002 and 1004; the mutual like, 1003, is only under
		// Matches.
		waitFor(() -> grid.getAdapter() != null && grid.getCount() == 2);
		return grid;
	}

	private static String name(GridView grid, int position) {
		return ((MatchesData) grid.getItemAtPosition(position)).getFirstName();
	}

	private static int background(MainActivity activity, int button) {
		// Resource id the button's background drawable was loaded from, compared against
		// R.drawable ids.
		return shadowOf(activity.findViewById(button).getBackground()).getCreatedFromResId();
	}

	@Test
	public void asksWithTheUsersIdAndLocationAndTheTabsFilterTheGrid() {
		GridView grid = openGrid();
		assertEquals(ME, server.received.get("findMatches").get("ent_user_fbid"));
		// The fix from here() is sent as the strings "52.5" and "13.4".
		assertEquals("52.5", server.received.get("findMatches").get("ent_curr_lat"));
		assertEquals("13.4", server.received.get("findMatches").get("ent_curr_long"));
		assertEquals("Maria", name(grid, 0));
		assertEquals("Lena", name(grid, 1));

		MainActivity activity = (MainActivity) grid.getContext();
		activity.findViewById(R.id.matchesButton).performClick();
		waitFor(() -> grid.getCount() == 1);
		assertEquals("Sam", name(grid, 0));
		// The selected tab's button turns blue and the other gray.
		assertEquals(R.drawable.button_blue, background(activity, R.id.matchesButton));
		assertEquals(R.drawable.button_gray, background(activity, R.id.nearByButton));

		activity.findViewById(R.id.nearByButton).performClick();
		waitFor(() -> grid.getCount() == 2);
		assertEquals(R.drawable.button_blue, background(activity, R.id.nearByButton));
	}

	@Test
	public void aTapOpensTheScreenThatTheLikesCallFor() {
		GridView grid = openGrid();
		MainActivity activity = (MainActivity) grid.getContext();
		grid.performItemClick(null, 0, 0);
		Intent view = nextStarted(activity, ViewMatchUser.class);
		// A card of someone who liked you opens ViewMatchUser with their id, age and match percent
		// as extras.
		assertEquals("1002", view.getStringExtra("friendfacebookid"));
		assertEquals(27, view.getIntExtra("match_age", 0));
		assertEquals(90, view.getIntExtra("match_percent", 0));

		grid.performItemClick(null, 1, 1);
		nextStarted(activity, MatChedUserProfile.class);
		// For someone you liked, the profile gets the id through the session, not an intent extra.
		assertEquals("1004", new SessionManager(activity).getMatchedUserFacebookId());

		activity.findViewById(R.id.matchesButton).performClick();
		waitFor(() -> grid.getCount() == 1);
		grid.performItemClick(null, 0, 0);
		// A mutual like from the Matches tab goes straight to chat with that user.
		assertEquals("1003", nextStarted(activity, ChatActivity.class).getStringExtra("friendfacebookid"));
	}

	@Test
	public void adsRotateEveryIntervalATapOpensTheShownLinkAndOnlyTheShownScreenRotates() {
		GridView grid = openGrid();
		MainActivity activity = (MainActivity) grid.getContext();
		ImageView ad = (ImageView) activity.findViewById(R.id.ad);
		waitFor(() -> ad.getTag() != null);
		// The tag holds the index of the ad on show.
		int first = (Integer) ad.getTag();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constant.ADS_INTERVAL));
		// Three ads in a cycle: one interval moves the index on by one, wrapping, so 2 becomes 0.
		int next = (first + 1) % 3;
		assertEquals(next, ad.getTag());
		ad.performClick();
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The link for index n ends in n + 1, e.g. index 0 opens .../apps/1.
		assertEquals("http://www.server.example/apps/" + (next + 1), link.getDataString());

		ListView menu = (ListView) activity.findViewById(R.id.menuList);
		// Menu entry 1 then 0 leaves Find Matches and comes back, giving a fresh ad view.
		for (int position : new int[] { 1, 0 }) {
			menu.performItemClick(null, position, position);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ImageView newAd = (ImageView) activity.findViewById(R.id.ad);
		waitFor(() -> newAd.getTag() != null);
		int start = (Integer) newAd.getTag();
		// Two and a half intervals give exactly two ticks of one timer and stay clear of a tick
		// boundary; a timer left running by the earlier screen would add steps and break (start +
		// 2) % 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5 * Constant.ADS_INTERVAL / 2));
		assertEquals((start + 2) % 3, newAd.getTag());
	}

	@Test
	public void aFixThatComesLateAsksAgainAndOneAfterTheScreenIsLeftIsDropped() {
		openScreen(0);
		waitFor(() -> server.received.containsKey("findMatches"));
		// No last known location was set, so the first request goes out with 0.0.
		assertEquals("0.0", server.received.get("findMatches").get("ent_curr_lat"));
		MainActivity left = openScreen(0);
		((ListView) left.findViewById(R.id.menuList)).performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();

		locationManager().simulateLocation(here());
		// The late fix must trigger a new findMatches request with the real coordinates, while the
		// activity that left the screen must not break on it.
		waitFor(() -> "52.5".equals(server.received.get("findMatches").get("ent_curr_lat")));
		assertEquals("13.4", server.received.get("findMatches").get("ent_curr_long"));
	}

	/** Taps a button of the one GPS dialog on screen. */
	private static void tapTheGpsDialog(int button) {
		// Progress dialogs and dismissed dialogs are skipped, so exactly one GPS dialog must
		// remain.
		List<Dialog> shown = ShadowDialog.getShownDialogs().stream()
				.filter(dialog -> !(dialog instanceof ProgressDialog) && dialog.isShowing()).collect(Collectors.toList());
		assertEquals(1, shown.size());
		((AlertDialog) shown.get(0)).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void withGpsOffItAsksToOpenTheSettingsOrCloses() {
		locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		tapTheGpsDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		// Going to settings and coming back shows the GPS dialog again, which is then declined.
		controller.pause().stop().restart().start().resume();
		tapTheGpsDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}
}
