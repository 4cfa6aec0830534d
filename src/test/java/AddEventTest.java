/*
 * Fills the add-event form through each refusal in turn: empty name, no picture, no start date, no
 * end date. Dates are picked through the date dialog, and the test checks that the event and
 * birthday boxes exclude each other. It then confirms that the stored event is listed under
 * ent_type 1 and not under 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.slidingmenu.AddEvent;
import com.beldadex.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddEventTest extends AppTestCase {

	private static void pickDate(AddEvent activity, int button, int day) {
		activity.findViewById(button).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from 0, so month 4 shows as 5 in the button text.
		dialog.updateDate(2027, 4, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets any work the click posted finish before the caller reads the
		// button.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void checksTheFormAndStoresABirthdayInTheBirthdayList() throws Exception {
		AddEvent activity = launch(AddEvent.class, null);
		activity.findViewById(R.id.addEventBtn).performClick();
		assertEquals("Required field", ((EditText) activity.findViewById(R.id.edtEventNm)).getError().toString());
		((EditText) activity.findViewById(R.id.edtEventNm)).setText("Anna turns 30");
		((EditText) activity.findViewById(R.id.edtEventPlace)).setText("Garden");
		((EditText) activity.findViewById(R.id.edtEventDesc)).setText("Cake");
		((EditText) activity.findViewById(R.id.edtEventWeb)).setText("anna.example.org");
		activity.findViewById(R.id.addEventBtn).performClick();
		assertEquals("Please upload event image", ShadowToast.getTextOfLatestToast());

		pickFromGallery(activity, R.id.eventImage);
		waitForToast("Image uploaded");
		activity.findViewById(R.id.addEventBtn).performClick();
		assertEquals("Please select Start date", ShadowToast.getTextOfLatestToast());
		pickDate(activity, R.id.btnStartdate, 5);
		// The date is shown as year-month-day without leading zeros.
		assertEquals("2027-5-5", ((Button) activity.findViewById(R.id.btnStartdate)).getText().toString());
		activity.findViewById(R.id.addEventBtn).performClick();
		assertEquals("Please select End date", ShadowToast.getTextOfLatestToast());
		// Day 6 becomes the end date that is checked on the server record below.
		pickDate(activity, R.id.btnEnddate, 6);

		CheckBox event = (CheckBox) activity.findViewById(R.id.eventChekbox);
		CheckBox birthday = (CheckBox) activity.findViewById(R.id.bdateChekbox);
		event.setChecked(true);
		birthday.setChecked(true);
		// Ticking birthday after event unticks event, so at most one box stays checked.
		assertFalse(event.isChecked());
		activity.findViewById(R.id.addEventBtn).performClick();
		waitForToast("Event added successfully");

		Map<String, Object> stored = server.events.get(0);
		assertEquals("Anna turns 30", stored.get("name"));
		assertEquals("2027-5-6", stored.get("enddate"));
		// The event appears under type 1 only, which shows the ticked birthday box decides the
		// stored type.
		assertEquals(1, ((java.util.List<?>) call("event_list", "ent_type", "1").get("eventlist")).size());
		assertEquals(0, ((java.util.List<?>) call("event_list", "ent_type", "0").get("eventlist")).size());
	}
}
