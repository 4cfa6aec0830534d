import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.slidingmenu.MainActivity;
import com.android.slidingmenu.MatchFoundActivity;
import com.android.slidingmenu.ViewMatchUser;
import com.appdupe.flamer.utility.Constant;
import com.appdupe.flamerchat.db.DatabaseHandler;
import com.beldadex.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ViewMatchUserTest extends AppTestCase {

	private static ActivityController<ViewMatchUser> open(String fbId, String name) {
		return Robolectric.buildActivity(ViewMatchUser.class, new Intent().putExtra("friendfacebookid", fbId)
				.putExtra("match_name", name).putExtra("match_age", 27).putExtra("match_percent", 90)).setup();
	}

	@Test
	public void likingSomeoneWhoLikedYouSavesTheMatchAndShowsIt() {
		ViewMatchUser activity = open("1002", "Maria").get();
		assertEquals("Maria, 27", ((TextView) activity.findViewById(R.id.tv_name_age)).getText().toString());
		assertEquals("90%", ((TextView) activity.findViewById(R.id.txtMatchPerCent)).getText().toString());
		activity.findViewById(R.id.likeButton).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("Maria", nextStarted(activity, MatchFoundActivity.class).getStringExtra("SENDER_USERNAME"));

		assertEquals(1, (int) server.actions.get(ME).get("1002"));
		File picture = new File(Environment.getExternalStorageDirectory(), "Beldadex/MatchedUsers/Maria1002.jpg");
		assertTrue(picture.length() > 0);
		Cursor match = new DatabaseHandler(activity).getReadableDatabase().rawQuery(
				"SELECT name, flag FROM matches WHERE user_fbid = ? AND facebookid = ?", new String[] { ME, "1002" });
		assertTrue(match.moveToFirst());
		assertEquals("Maria", match.getString(0));
		assertEquals("3", match.getString(1));
		match.close();
	}

	@Test
	public void aDislikeIsRecordedAndReturnsToTheGrid() {
		ViewMatchUser activity = open("1004", "Lena").get();
		activity.findViewById(R.id.dislikeButton).performClick();
		waitFor(() -> activity.isFinishing());
		nextStarted(activity, MainActivity.class);
		assertEquals(2, (int) server.actions.get(ME).get("1004"));
	}

	@Test
	public void adsRotateWrapToTheFirstGoOnAfterAResumeAndATapOpensTheShownLink() {
		ActivityController<ViewMatchUser> controller = open("1004", "Lena");
		ViewMatchUser activity = controller.get();
		ImageView ad = (ImageView) activity.findViewById(R.id.ad);
		waitFor(() -> ad.getTag() != null);
		assertEquals(0, ad.getTag());
		for (int expected : new int[] { 1, 2, 0 }) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constant.ADS_INTERVAL));
			assertEquals(expected, ad.getTag());
		}
		controller.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constant.ADS_INTERVAL));
		ad.performClick();
		assertEquals("http://www.server.example/apps/2", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
