/*
 * Checks that VideoPlayerActivity2 starts its MediaPlayer once the surface exists and stops it
 * when the surface goes away. It also checks that playback resumes from the stopped position when
 * the surface returns, and that destroying the activity releases the player.
 */
package com.video.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.SurfaceView;

import com.twyy.video.R;
import com.video.Host;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivity2Test {

	@Test
	public void playsWhenTheSurfaceIsMadeAndResumesWhereItStopped() throws Exception {
		final MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
		// setup() drives the activity to resumed, and by then it has created its player, so
		// player[0] is already set on the next lines.
		ActivityController<VideoPlayerActivity2> controller = Robolectric.buildActivity(VideoPlayerActivity2.class).setup();
		SurfaceView view = controller.get().findViewById(R.id.mSurfaceView);
		ShadowMediaPlayer shadow = shadowOf(player[0]);

		Host.surface(view, true);
		Host.await(() -> shadow.getState() == State.STARTED);
		// Three seconds of main-looper time move the fake playback position to 3000 ms, the value
		// expected after the restart.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Host.surface(view, false);
		assertEquals(State.STOPPED, shadow.getState());

		Host.surface(view, true);
		Host.await(() -> shadow.getState() == State.STARTED && player[0].getCurrentPosition() == 3000);

		controller.destroy();
		// END is the state after release, so destroy must release the player.
		assertEquals(State.END, shadow.getState());
	}
}
