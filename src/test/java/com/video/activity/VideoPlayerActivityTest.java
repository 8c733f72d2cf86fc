/*
 * Exercises VideoPlayerActivity against a per-test local HTTP server rooted in a temporary folder.
 * Each test writes the files it needs with serve, and video.server redirects the app's requests
 * there. The tests cover intent resolution, play history, the timer thread, missing files, screen
 * broadcasts, and the banner pager shown after five seconds of play.
 */
package com.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;
import com.twyy.video.R;
import com.video.Host;
import com.video.model.PlayHistory;
import com.video.model.VideoSource;
import com.video.tool.RollViewPager;
import com.video.utils.SharedPreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
	/**
	 * Path the banner list is fetched from; tests serve Images JSON, an empty body or "timeout"
	 * here.
	 */
	private static final String BANNER = "apk/yyvodnew/asc/twyy/splb/splbjson";

	@Rule
	public TemporaryFolder www = new TemporaryFolder();

	private final Context app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String address;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is then read back to build the address.
		server = AppServer.start(www.getRoot(), 0);
		address = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("video.server", address);
		// AsyncTask background work runs synchronously on the caller, while onPostExecute still
		// goes through the main looper, hence the idleMainLooper calls after taps.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		// Clearing the property keeps the redirect from leaking into other test classes.
		System.clearProperty("video.server");
		server.stop(0);
	}

	private VideoPlayerActivity play(String uri) {
		return play(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	/**
	 * Builds the activity through create, start and resume and returns it; the overloads differ
	 * only in how the intent is made.
	 */
	private VideoPlayerActivity play(Intent intent) {
		return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
	}

	private VideoPlayerActivity play(VideoSource source) {
		return play(new Intent(app, VideoPlayerActivity.class).putExtra("videoSource", source));
	}

	private ShadowVideoView video(VideoPlayerActivity activity) {
		return shadowOf((VideoView) activity.findViewById(R.id.video_view));
	}

	/**
	 * Writes a file under the server root, creating parent folders, so the server answers that
	 * path with this body.
	 */
	private void serve(String path, String body) throws Exception {
		File file = new File(www.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), body.getBytes("UTF-8"));
	}

	@Test
	public void playsTheVideoItIsOpenedWith() {
		// First checks that the manifest resolves a video/mp4 VIEW intent to this activity, then
		// that the activity plays the data URI.
		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/a.mp4"), "video/mp4");
		assertEquals(VideoPlayerActivity.class.getName(),
				app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		ShadowVideoView video = video(play(intent));
		assertEquals("file:///sdcard/a.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void playsAVideoSourceAndKeepsOneHistoryEntryEachName() throws Exception {
		File file = www.newFile("a.mp4");
		// A local source is played by path, a network one by URI.
		assertEquals(file.getAbsolutePath(), video(play(new VideoSource("a", file.getPath(), false))).getVideoPath());
		// Replaying "a" must not add a second entry, so the history holds exactly a then b.
		play(new VideoSource("a", file.getPath(), false));
		assertEquals("http://host/b.mp4", video(play(new VideoSource("b", "http://host/b.mp4", true))).getVideoURIString());

		List<PlayHistory> histories = SharedPreferenceManager.loadArray(app);
		assertEquals(2, histories.size());
		assertEquals("a", histories.get(0).getName());
		assertEquals("b", histories.get(1).getName());
	}

	@Test
	public void closingThePlayerEndsItsTimerThread() throws Exception {
		ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://host/a.mp4"))).setup();
		// subHandler is read by reflection; its looper's thread is the timer thread that destroy
		// must end.
		Thread thread = ReflectionHelpers.<Handler>getField(player.get(), "subHandler").getLooper().getThread();
		player.destroy();
		thread.join(1000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void aMissingFileIsToldAndNeitherPlayedNorSaved() {
		// A nonexistent path gives a toast, no video is ever set (state -1), and no history is
		// saved.
		VideoPlayerActivity activity = play(new VideoSource("x", "/no/such.mp4", false));
		assertEquals("视频文件路径错误", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, video(activity).getCurrentVideoState());
		assertEquals(0, SharedPreferenceManager.loadArray(app).size());
	}

	@Test
	public void screenOffPausesAndScreenOnOrUserPresentPlays() {
		ShadowVideoView video = video(play("http://host/a.mp4"));
		// Both screen-on and user-present must resume playback, so each one follows its own
		// screen-off pause.
		for (String action : new String[] { Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT }) {
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			ShadowLooper.idleMainLooper();
			assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
			app.sendBroadcast(new Intent(action));
			ShadowLooper.idleMainLooper();
			assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		}
	}

	/**
	 * Plays a network URI for five seconds and checks that the top banner line is then visible,
	 * the state the banner tests start from.
	 */
	private VideoPlayerActivity playFiveSeconds() {
		VideoPlayerActivity activity = play("http://host/a.mp4");
		Host.passTime(5);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.video_line_top).getVisibility());
		return activity;
	}

	/**
	 * Asks the adapter for a fresh page at position and returns one child: 0 is the picture, 1 the
	 * close button when shown.
	 */
	private View page(VideoPlayerActivity activity, int position, int child) {
		ViewGroup lay = activity.findViewById(R.id.videoviewpagerto);
		RollViewPager pager = (RollViewPager) lay.getChildAt(0);
		return ((ViewGroup) pager.getAdapter().instantiateItem(pager, position)).getChildAt(child);
	}

	@Test
	public void theBannerShowsFiveSecondsInWithAPageEachPicture() throws Exception {
		serve(BANNER, "{\"list\":[{\"picture\":\"" + address + "/1.png\",\"status\":\"1\"},"
				+ "{\"picture\":\"" + address + "/2.png\",\"status\":\"1\"}]}");
		VideoPlayerActivity activity = play("http://host/a.mp4");
		// At three seconds the banner line is still hidden; two seconds later it holds a pager
		// with one page per list entry.
		Host.passTime(3);
		assertEquals(View.GONE, activity.findViewById(R.id.video_line_top).getVisibility());
		Host.passTime(2);
		ViewGroup lay = activity.findViewById(R.id.videoviewpagerto);
		assertEquals(2, ((RollViewPager) lay.getChildAt(0)).getAdapter().getCount());

		// Tapping the close button hides the banner line again.
		page(activity, 0, 1).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.video_line_top).getVisibility());
	}

	@Test
	public void anEmptyOrUnreadableBannerListAddsNoPager() throws Exception {
		// An empty list, an empty body, and the literal "timeout" that RequestByHttpPost returns
		// on a timeout all leave the banner container empty.
		for (String body : new String[] { "{\"list\":[]}", "", "timeout" }) {
			serve(BANNER, body);
			ViewGroup lay = playFiveSeconds().findViewById(R.id.videoviewpagerto);
			assertEquals(0, lay.getChildCount());
		}
	}

	@Test
	public void bannerTapsOpenTheLinkInstallTheDownloadOrOfferTheUpgrade() throws Exception {
		serve("d/app.apk", "downloaded");
		// Status 1 opens medium as a link, status 2 downloads and installs download, and status 3
		// offers the upgrade.
		serve(BANNER, "{\"list\":[{\"medium\":\"http://host/ad\",\"status\":\"1\"},"
				+ "{\"download\":\"" + address + "/d/app.apk\",\"status\":\"2\"},{\"status\":\"3\"}]}");
		VideoPlayerActivity activity = playFiveSeconds();

		page(activity, 0, 0).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://host/ad", intent.getDataString());

		page(activity, 1, 0).performClick();
		ShadowLooper.idleMainLooper();
		// idleMainLooper runs the download's onPostExecute, which starts the install intent; the
		// installed file must hold the served bytes.
		assertEquals("downloaded", installed(shadowOf(activity).getNextStartedActivity()));

		page(activity, 2, 0).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否升级为专业版？", shadowOf(dialog).getMessage());
		// The positive answer dismisses the dialog and starts nothing.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		page(activity, 2, 0).performClick();
		// The negative answer copies pro.apk from assets and installs it, checked against the
		// asset's own bytes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		String pro = new String(app.getAssets().open("pro.apk").readAllBytes(), "UTF-8");
		assertEquals(pro, installed(shadowOf(activity).getNextStartedActivity()));
	}

	/**
	 * Checks that the intent is an APK install and returns the content of the file at its data
	 * path.
	 */
	private String installed(Intent intent) throws Exception {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		return new String(Files.readAllBytes(new File(intent.getData().getPath()).toPath()), "UTF-8");
	}
}
