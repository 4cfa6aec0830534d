/*
 * Walks the add-bar form through each refusal in turn: no crowd ticked, an empty name, an empty
 * website, no picture. It then uploads a picked picture, submits, and checks the bar both in the
 * server's records and in the bars list. Each step supplies only what the previous refusal named,
 * so the steps follow the form's order of checks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.slidingmenu.AddBar;
import com.appdupe.flamer.pojo.BarsData;
import com.beldadex.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AddBarTest extends AppTestCase {

	private static void fill(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void refusesIncompleteBarsThenUploadsThePictureAndStoresTheBar() throws Exception {
		AddBar activity = launch(AddBar.class, null);
		activity.findViewById(R.id.addBarBtn).performClick();
		// With nothing filled in, the crowd check fails before any text field is looked at.
		assertEquals("Please select crowd", ShadowToast.getTextOfLatestToast());

		((CheckBox) activity.findViewById(R.id.lesbianChekbox)).setChecked(true);
		((CheckBox) activity.findViewById(R.id.straightChekbox)).setChecked(true);
		activity.findViewById(R.id.addBarBtn).performClick();
		// With two crowds ticked, the empty name is now the first failing check.
		assertEquals("Required field", ((EditText) activity.findViewById(R.id.edtBarNm)).getError().toString());

		fill(activity, R.id.edtBarNm, "Blue Moon");
		fill(activity, R.id.edtBarAddress, "1 Main St");
		fill(activity, R.id.edtBarDesc, "Cocktails");
		fill(activity, R.id.edtBarEmail, "moon@example.org");
		fill(activity, R.id.edtBarPhone, "555-0100");
		activity.findViewById(R.id.addBarBtn).performClick();
		// Every other text field is filled, so the website is the one left flagged.
		assertEquals("Required field", ((EditText) activity.findViewById(R.id.edtBarWeb)).getError().toString());
		fill(activity, R.id.edtBarWeb, "moon.example.org");
		activity.findViewById(R.id.addBarBtn).performClick();
		assertEquals("Please upload bar image", ShadowToast.getTextOfLatestToast());

		// The 1200 x 800 picture is uploaded as soon as it is picked, before the bar is submitted.
		pickFromGallery(activity, R.id.barImage);
		waitForToast("Image uploaded");
		assertEquals(1, server.images.size());
		ImageView barImage = (ImageView) activity.findViewById(R.id.barImage);
		// The picture shown is scaled below the 1200-pixel width that was picked.
		assertTrue(((BitmapDrawable) barImage.getDrawable()).getBitmap().getWidth() < 1200);

		activity.findViewById(R.id.addBarBtn).performClick();
		waitForToast("Bar added successfully");
		Map<String, Object> bar = server.bars.get(0);
		assertEquals("Blue Moon", bar.get("bar_name"));
		assertEquals("http://www.server.example/images/1.jpg", bar.get("url"));
		// The two ticked crowds are sent as one comma-joined value.
		assertEquals("Lesbian,Straight", bar.get("crowd"));

		// Menu position 1 opens the bars list, where position 1 is the first bar after the header
		// row.
		ListView list = (ListView) openScreen(1).findViewById(R.id.list);
		waitFor(() -> items(list) == 1);
		assertEquals("Blue Moon", ((BarsData) list.getItemAtPosition(1)).getBarName());
	}
}
