/*
 * Plays one song through MusicPlayer against ShadowMediaPlayer. The song's URL is registered with
 * a 180000 ms length and no preparation delay. The test reads the activity's mediaPlayer field and
 * follows the player's state through start, pause and resume, through completion after four
 * minutes, and through a restart from the button. It ends in release when the activity is
 * destroyed.
 */
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.android.slidingmenu.MusicPlayer;
import com.beldadex.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class MusicPlayerTest extends AppTestCase {

	@Test
	public void playsTheSongPausesResumesAndReleasesThePlayer() {
		String url = "http://www.server.example/music/3.mp3";
		// Without media info registered for this data source the shadow player cannot prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 0));
		Intent intent = new Intent().putExtra("MusicName", "Song 3").putExtra("MusicArtist", "Artist 4")
				.putExtra("MusicUrl", url).putExtra("MusicImage", "http://www.server.example/images/user.png");
		ActivityController<MusicPlayer> controller = Robolectric.buildActivity(MusicPlayer.class, intent).setup();
		MusicPlayer activity = controller.get();
		assertEquals("Song 3", ((TextView) activity.findViewById(R.id.txtMusicName)).getText().toString());
		assertEquals("Artist 4", ((TextView) activity.findViewById(R.id.txtMusicArtist)).getText().toString());

		// The field is read by reflection to reach the activity's own player.
		ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(activity, "mediaPlayer"));
		// Lets the queued prepare and start run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DataSource.toDataSource(url), player.getDataSource());
		assertEquals(State.STARTED, player.getState());
		activity.findViewById(R.id.playPauseButton).performClick();
		assertEquals(State.PAUSED, player.getState());
		activity.findViewById(R.id.playPauseButton).performClick();
		assertEquals(State.STARTED, player.getState());
		// Four minutes exceed the 180-second song, so playback completes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		assertEquals(State.PLAYBACK_COMPLETED, player.getState());
		Button button = (Button) activity.findViewById(R.id.playPauseButton);
		// On completion the button switches back to "Play".
		assertEquals("Play", button.getText().toString());
		button.performClick();
		assertEquals(State.STARTED, player.getState());
		assertEquals("Pause", button.getText().toString());

		controller.pause().stop().destroy();
		// END is the state after release(), so destroying the activity frees the player.
		assertEquals(State.END, player.getState());
	}
}
