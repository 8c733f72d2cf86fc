/*
 * Runs the app under Robolectric beside a local file server on port 8090 and prints the resulting
 * view tree. If the screen property is VideoPlayerActivity2, it fakes a 60-second media file,
 * creates the surface, waits for playback and lets five seconds pass. Otherwise it opens
 * VideoPlayerActivity on the video property, which may be a file path or a URL, and waits for the
 * banner pager. Setting video.server makes RequestByHttpPost send each request to the local
 * server.
 */
package com.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.twyy.video.R;
import com.video.activity.VideoPlayerActivity;
import com.video.activity.VideoPlayerActivity2;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowVideoView;

import server.AppServer;

/**
 * Starts the app under Robolectric beside the stand-in server (stubs/www on port 8090) and prints its screen:
 * mvn -B test -Dtest=Launch [-Dvideo=file or URL] [-Dscreen=VideoPlayerActivity2]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		AppServer.start(new File("stubs/www"), 8090);
		System.setProperty("video.server", "http://127.0.0.1:8090");
		Activity activity;
		if ("VideoPlayerActivity2".equals(System.getProperty("screen"))) {
			final MediaPlayer[] player = new MediaPlayer[1];
			ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
			// The create listener captures the MediaPlayer the activity makes, so its state and
			// position can be printed afterwards.
			ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
			activity = Robolectric.buildActivity(VideoPlayerActivity2.class).setup().get();
			Host.surface(activity.findViewById(R.id.mSurfaceView), true);
			Host.await(() -> player[0].isPlaying());
			Host.passTime(5);
			System.out.println("MediaPlayer " + shadowOf(player[0]).getState() + " at " + player[0].getCurrentPosition() + " ms");
		} else {
			String video = System.getProperty("video", "http://127.0.0.1:8090/apk/jjsp/1.mp4");
			// A value without "://" is treated as a local path and turned into an absolute file
			// URI.
			Uri uri = video.contains("://") ? Uri.parse(video) : Uri.fromFile(new File(video).getAbsoluteFile());
			activity = Robolectric.buildActivity(VideoPlayerActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
			Host.passTime(5);
			final ViewGroup banner = activity.findViewById(R.id.videoviewpagerto);
			// The banner arrives from a background request; once it appears, the sleep and the
			// zero-second passTime give the pictures time to load and let their posted results
			// run.
			Host.await(() -> banner.getChildCount() > 0);
			Thread.sleep(1000);
			Host.passTime(0);
		}
		print(activity.findViewById(android.R.id.content), "");
	}

	/**
	 * Prints one line per view, indented two spaces per level: class name, resource id name when
	 * set, a hidden flag, then the video state, picture presence or text.
	 */
	private static void print(View view, String indent) {
		String line = indent + view.getClass().getSimpleName() + (view.getId() > 0 ? " @" + view.getResources().getResourceEntryName(view.getId()) : "")
				+ (view.isShown() ? "" : " (hidden)");
		if (view instanceof VideoView) {
			ShadowVideoView video = shadowOf((VideoView) view);
			line += (video.getCurrentVideoState() == ShadowVideoView.START ? " playing " : " stopped ") + video.getVideoURIString();
		} else if (view instanceof ImageView) {
			line += ((ImageView) view).getDrawable() != null ? " picture shown" : " no picture";
		} else if (view instanceof TextView) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		System.out.println(line);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
