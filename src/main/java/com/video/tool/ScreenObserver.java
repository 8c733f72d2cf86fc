/*
 * Relays screen-on, screen-off and user-unlock broadcasts to one listener.
 * requestScreenStateUpdate stores the listener first and then registers the receiver with the
 * context. stopScreenStateUpdate unregisters it, so the two calls go in pairs.
 */
package com.video.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * 监听屏幕的亮屏、锁屏和解锁
 */
public class ScreenObserver {
	private Context mContext;
	private ScreenStateListener mScreenStateListener;

	private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the three actions added to the filter arrive here; any other action is ignored.
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				mScreenStateListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mScreenStateListener.onScreenOff();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				mScreenStateListener.onScreenPresent();
			}
		}
	};

	public ScreenObserver(Context context) {
		mContext = context;
	}

	public void requestScreenStateUpdate(ScreenStateListener listener) {
		mScreenStateListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mContext.registerReceiver(mScreenReceiver, filter);
	}

	public void stopScreenStateUpdate() {
		mContext.unregisterReceiver(mScreenReceiver);
	}

	/**
	 * Reads the screen state straight from PowerManager, with no observer registration needed.
	 */
	public static boolean isScreenOn(PowerManager pm) {
		return pm.isScreenOn();
	}

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();

		void onScreenPresent();
	}
}
