/*
 * Plays a video from one fixed URL with MediaPlayer drawn onto a SurfaceView in landscape. The
 * surface lifecycle drives playback: when the surface is created, a PlayMovie thread resets and
 * prepares the player, and PreparedListener starts it, seeking to any saved position. When the
 * surface is destroyed during playback, the position is saved and the player stopped. onDestroy
 * releases the player. Play history and the VideoSource extra are loaded, but the played URL does
 * not come from them.
 */
package com.video.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.twyy.video.R;
import com.video.model.PlayHistory;
import com.video.model.VideoSource;
import com.video.utils.SharedPreferenceManager;

import java.util.Date;
import java.util.List;

public class VideoPlayerActivity2 extends Activity {
	private SurfaceView pView;
	private MediaPlayer mediaPlayer;
	// 视频的URL
	private String url;
	private List<PlayHistory> playHistories;
	private static final String TAG = null;
	private int playPosition = 0;
	private Uri uri;
	
	private VideoSource videoSource;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.video_view2);
		initData();
		initVideo();
	}

	private void initData() {
		playHistories = SharedPreferenceManager.loadArray(this);
		videoSource = (VideoSource)getIntent().getSerializableExtra("videoSource");
		url = "http://203.0.113.10:8080/apk/jjsp/1.mp4";
	}

	private void initVideo() {
		//创建MediaPlayer对象
		mediaPlayer = new MediaPlayer();
		pView = findViewById(R.id.mSurfaceView);
		// Keeps the display awake while this surface is shown.
		pView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		pView.getHolder().setKeepScreenOn(true);
		pView.getHolder().addCallback(new SurfaceCallback());
	}

	private void savePlayHistory() {
		// Entries are matched by name and every matching entry gets the new time; otherwise a new
		// entry is appended, and the whole list is then saved.
		if (playHistories != null && playHistories.size() > 0) { // 存在播放记录且不为空，遍历播放记录，找到视频，更新播放时间，没找到添加
			boolean isSave = false;
			for (int i = 0; i < playHistories.size(); i++) { // 更新
				if (playHistories.get(i).getName()
						.equals(videoSource.getName())) {
					playHistories.get(i).setPlayTime(new Date());
					isSave = true;
				}
			}
			if (!isSave) { // 添加
				PlayHistory playHistory = new PlayHistory();
				playHistory.setName(videoSource.getName());
				playHistory.setPath(videoSource.getUrl());
				playHistory.setPlayTime(new Date());
				playHistory.setNet(videoSource.isNet());
				playHistories.add(playHistory);
			}
		} else { // 不存在记录，添加
			PlayHistory playHistory = new PlayHistory();
			playHistory.setName(videoSource.getName());
			playHistory.setPath(videoSource.getUrl());
			playHistory.setPlayTime(new Date());
			playHistory.setNet(videoSource.isNet());
			playHistories.add(playHistory);
		}
		SharedPreferenceManager.saveArray(this, playHistories);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.stop(); // 停止播放
			mediaPlayer.release();
			// Nulling the field makes PreparedListener skip start() if preparation completes after
			// this point.
			mediaPlayer = null;
		}
		System.gc();
	}

	@Override
	public void onConfigurationChanged(Configuration c) {
		super.onConfigurationChanged(c);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			}
		}
	}

	// 利用线程开启播放视频
	class PlayMovie extends Thread {
		int post = 0;

		public PlayMovie(int post) {
			this.post = post;
		}

		@Override
		public void run() {
			try {
				Log.i("hck", "runrun  " + url);
				// reset puts the player back in the idle state that setDataSource needs, also
				// after the stop in surfaceDestroyed. prepare blocks until the source is ready,
				// hence the separate thread, and any failure is only logged.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(url);
				//获得URL后，获得surface以决定视频播放区域
				mediaPlayer.setDisplay(pView.getHolder());
				//设置准备就绪的监听器
				mediaPlayer.setOnPreparedListener(new PreparedListener(post));
				//准备播放
				mediaPlayer.prepare();

			} catch (Exception e) {
				Log.e("hck", e.toString());
			}
			super.run();
		}
	}

	// 创建一个准备就绪的监听器
	class PreparedListener implements MediaPlayer.OnPreparedListener {
		int playPosition;

		public PreparedListener(int post) {
			this.playPosition = post;
		}

		@Override
		public void onPrepared(MediaPlayer m) {
			Log.i("hck", "play");
			Log.i("hck", "post " + playPosition);
			//如果视频准备好了，就会开始播放
			if (mediaPlayer != null) {
				// Playback starts first and then seeks when a position was saved; post 42000
				// resumes at 42 seconds.
				mediaPlayer.start();
				if (playPosition > 0) {
					Log.i("hck", "seekTo ");
					mediaPlayer.seekTo(playPosition);
				}
			}
		}
	}

	// 视频显示就要用到视频播放类SurfaceView
	private class SurfaceCallback implements SurfaceHolder.Callback {
		private boolean flag;

		@Override
		public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
				int width, int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder surfaceHolder) {
			// 判断记录播放的位置
			if (playPosition > 0 && url != null) {
				// A saved position is used once and cleared. Leaving at 42000 ms stores 42000 in
				// surfaceDestroyed, the next surface starts PlayMovie(42000), and playPosition
				// goes back to 0, so a later surface starts from 0 unless a new position is
				// stored.
				new PlayMovie(playPosition).start();
				flag = true;
				playPosition = 0;
			} else {
				new PlayMovie(0).start();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
			// 停止视频播放时保存播放位置
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				// Only a playing player saves its position; when paused or not yet prepared,
				// playPosition keeps its old value and stop is not called.
				playPosition = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
				flag = false;
			}
		}
	}
}
