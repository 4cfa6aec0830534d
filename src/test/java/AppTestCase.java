import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListView;

import com.android.slidingmenu.MainActivity;
import com.beldadex.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the backend stand-in fresh for each test, signs user 1001 in as sign-in would, and
 * waits for the app's background work by idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static final String ME = "1001";
	protected BackendServer server;

	@Before
	public void startBackend() throws Exception {
		server = BackendServer.start();
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("facebookid", ME).commit();
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
				"android.permission.ACCESS_COARSE_LOCATION", "android.permission.CAMERA",
				"android.permission.WRITE_EXTERNAL_STORAGE");
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** MainActivity showing the menu's screen at position (0 Find Matches ... 4 Music). */
	protected static MainActivity openScreen(int position) {
		MainActivity activity = launch(MainActivity.class, null);
		if (position > 0) {
			((ListView) activity.findViewById(R.id.menuList)).performItemClick(null, position, position);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	/** Stores through the backend's own call, as another user of the app would. */
	protected Map<String, Object> call(String name, String... keysAndValues) {
		Map<String, String> form = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return server.answer(name, form);
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static Intent nextStarted(Activity activity, Class<?> type) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Scrolls the list by a screen at a time, as a user's flings would: down to its end, or up to its top. */
	protected static void scroll(ListView list, boolean down) {
		for (int i = 0; i < 10; i++) {
			list.scrollListBy(down ? list.getHeight() : -list.getHeight());
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A downward drag on the list, from its top. */
	protected static void pullDown(ListView list) {
		scroll(list, false);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 150, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	/** Taps the picture button, chooses Gallery and picks a 1200 x 800 picture there. */
	protected static void pickFromGallery(Activity activity, int button) throws Exception {
		File file = File.createTempFile("picture", ".png");
		ImageIO.write(new BufferedImage(1200, 800, BufferedImage.TYPE_INT_RGB), "png", file);
		pickFromGallery(activity, button, Uri.fromFile(file));
	}

	/** Taps the picture button, chooses Gallery and picks the picture at the Uri there. */
	protected static void pickFromGallery(Activity activity, int button, Uri picked) {
		activity.findViewById(button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
	}

	/** Items that a list with a header and a footer row has been told of. */
	protected static int items(ListView list) {
		return list.getAdapter() == null ? -1 : list.getCount() - 2;
	}
}
