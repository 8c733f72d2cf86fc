package com.video;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

/** Does the host's part for the app under Robolectric: lets time pass and makes surfaces. */
public class Host {

	/** Lets the given seconds pass on every looper, the app's own threads included. */
	public static void passTime(int seconds) {
		// Runs seconds+1 idle passes, so passTime(0) still drains pending work once.
		for (int i = 0; i <= seconds; i++) {
			// Several rounds let work that one looper posts to another run in the same pass.
			for (int round = 0; round < 3; round++) {
				for (Looper looper : ShadowLooper.getAllLoopers()) {
					shadowOf(looper).idle();
				}
			}
			if (i < seconds) {
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			}
		}
	}

	/** Waits for work of the app's own threads, running what they post to the main thread. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about 5 seconds, idling the main looper each time.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out waiting");
		}
	}

	public static void surface(SurfaceView view, boolean created) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			if (created) {
				callback.surfaceCreated(holder);
			} else {
				callback.surfaceDestroyed(holder);
			}
		}
	}
}
