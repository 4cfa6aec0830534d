/*
 * Tests the Music screen (menu 4) and playlists. The song list pages from 10 to 12 rows and
 * refreshes, and all 12 songs stay in the "music" table. A tap or context-menu entry 0 plays a
 * song, and entry 1 adds it to a playlist. Playlists are created in a dialog that rejects an empty
 * name, and the playlist screen plays what was added.
 */
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.android.slidingmenu.MainActivity;
import com.android.slidingmenu.MusicPlayer;
import com.android.slidingmenu.MusicPlaylist;
import com.appdupe.flamerchat.db.DatabaseHandler;
import com.beldadex.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MusicsTest extends AppTestCase {

	private static ListView openSongs(MainActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		waitFor(() -> items(list) == 10);
		return list;
	}

	/** Long-presses the song at list position and picks the context menu's entry. */
	private static void contextMenu(ListView list, int position, int entry) {
		// getChildAt counts only visible children, so the list position is offset by the first
		// visible one; e.g. position 3 with position 0 on top is child 3.
		list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
		shadowOf(Looper.getMainLooper()).idle();
		// Entries of the song's context menu: 0 plays it, 1 adds it to a playlist.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, entry, entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listPagesRefreshesKeepsEverySongAndPlaysOne() {
		MainActivity activity = openScreen(4);
		ListView list = openSongs(activity);
		scroll(list, true);
		waitFor(() -> items(list) == 12);
		pullDown(list);
		waitFor(() -> items(list) == 10);
		// The refresh shows 10 rows again, but the table still holds all 12 songs.
		assertEquals(12, DatabaseUtils.queryNumEntries(new DatabaseHandler(activity).getReadableDatabase(), "music"));

		list.performItemClick(null, 1, 1);
		Intent song = nextStarted(activity, MusicPlayer.class);
		assertEquals("Song 1", song.getStringExtra("MusicName"));
		assertEquals("http://www.server.example/music/1.mp3", song.getStringExtra("MusicUrl"));
		contextMenu(list, 2, 0);
		// Context entry 0 on position 2 plays Song 2, as a tap would.
		assertEquals("Song 2", nextStarted(activity, MusicPlayer.class).getStringExtra("MusicName"));
	}

	@Test
	public void playlistsAreCreatedFilledAndPlayed() {
		MainActivity activity = openScreen(4);
		ListView list = openSongs(activity);
		contextMenu(list, 3, 1);
		// Adding to a playlist before any exists only gives this toast.
		assertEquals("Playlist not available", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.addButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.addPlaylist).performClick();
		// An empty name is rejected with an error on the field.
		assertEquals("Required", ((EditText) dialog.findViewById(R.id.edtPlaylistNm)).getError().toString());
		((EditText) dialog.findViewById(R.id.edtPlaylistNm)).setText("Road trip");
		dialog.findViewById(R.id.addPlaylist).performClick();
		assertEquals("Playlist created successfully", ShadowToast.getTextOfLatestToast());

		contextMenu(list, 3, 1);
		ListView playlists = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.playListView);
		// The new playlist is the only one offered.
		assertEquals(1, playlists.getCount());
		playlists.performItemClick(null, 0, 0);
		assertEquals("Added in playlist", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.playlistBtn).performClick();
		// Launches MusicPlaylist with the intent the playlist button started.
		MusicPlaylist screen = launch(MusicPlaylist.class, nextStarted(activity, MusicPlaylist.class));
		ListView shown = (ListView) screen.findViewById(R.id.playListView);
		shown.performItemClick(null, 0, 0);
		assertEquals(1, shown.getCount());
		shown.performItemClick(null, 0, 0);
		// Two taps on row 0 reach the player; it plays Song 3, the song added to the playlist
		// above.
		assertEquals("Song 3", nextStarted(screen, MusicPlayer.class).getStringExtra("MusicName"));
	}
}
