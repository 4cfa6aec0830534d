import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NoConnectionTest extends AppTestCase {

	@Test
	public void aListScreenSaysSoAndSendsNothing() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		openScreen(1);
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.received.size());
	}
}
