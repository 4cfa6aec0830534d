/*
 * Opens a bar's details screen from intent extras and checks that the reviews tab is empty. It
 * then posts a rated comment through the form and adds a second comment as another user directly
 * on the server. Finally it checks that the reviews tab lists both comments with their average
 * rating, and that the back button closes the screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.slidingmenu.BarFragActivity;
import com.beldadex.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BarDetailsTest extends AppTestCase {

	@Test
	public void showsTheBarAndStoresARatedCommentThatTheReviewsTabLists() {
		// Stores the bar on the server first, so bar id 1 exists for the comment calls.
		call("add_bar", "bar_name", "Blue Moon", "bar_crowd", "Gay");
		Intent intent = new Intent().putExtra("BarId", 1).putExtra("BarName", "Blue Moon")
				.putExtra("BarAddress", "1 Main St").putExtra("BarCrowd", "Gay").putExtra("BarImage", "");
		BarFragActivity activity = launch(BarFragActivity.class, intent);
		assertEquals("Blue Moon", ((TextView) activity.findViewById(R.id.txtBarName)).getText().toString());
		assertEquals("1 Main St", ((TextView) activity.findViewById(R.id.txtBarAddress)).getText().toString());
		assertEquals("Gay", ((TextView) activity.findViewById(R.id.txtBarCrowd)).getText().toString());

		activity.findViewById(R.id.reviewsTab).performClick();
		// With no comments yet, the reviews tab shows its no-review message.
		waitFor(() -> activity.findViewById(R.id.txtNoreview).getVisibility() == View.VISIBLE);
		activity.findViewById(R.id.detailsTab).performClick();
		// Switching tabs rebuilds the content, so the test waits until the comment button exists
		// again.
		waitFor(() -> activity.findViewById(R.id.addBarComment) != null);

		EditText comment = (EditText) activity.findViewById(R.id.edtBarComment);
		activity.findViewById(R.id.addBarComment).performClick();
		// An empty comment is refused first; a missing rating is checked only after that.
		assertEquals("Required field", comment.getError().toString());
		comment.setText("Great music");
		activity.findViewById(R.id.addBarComment).performClick();
		assertEquals("Please give rating", ShadowToast.getTextOfLatestToast());
		((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(4);
		activity.findViewById(R.id.addBarComment).performClick();
		waitForToast("Comment added Successfully");
		// A second comment with rating 3 from user 1002, sent straight to the server.
		call("add_bar_comment", "ent_user_fbid", "1002", "bar_name_id", "1", "bar_comment", "Fine", "bar_rating", "3");

		activity.findViewById(R.id.reviewsTab).performClick();
		waitFor(() -> activity.findViewById(R.id.linearComment) != null
				&& activity.findViewById(R.id.linearComment).getVisibility() == View.VISIBLE);
		ListView comments = (ListView) activity.findViewById(R.id.commentList);
		assertEquals(2, comments.getCount());
		// The average of ratings 4 and 3 is 3.5.
		assertEquals(3.5f, ((RatingBar) activity.findViewById(R.id.avgRating)).getRating(), 0.01);
		// The first row is the signed-in user's comment, shown under the name Alex.
		assertEquals("Alex", ((com.appdupe.flamer.pojo.Review) comments.getItemAtPosition(0)).getUserName());
		assertEquals("Great music", ((com.appdupe.flamer.pojo.Review) comments.getItemAtPosition(0)).getComment());

		activity.findViewById(R.id.detailsTab).performClick();
		waitFor(() -> activity.findViewById(R.id.button_back) != null);
		activity.findViewById(R.id.button_back).performClick();
		// The back button finishes the activity.
		assertTrue(activity.isFinishing());
	}
}
