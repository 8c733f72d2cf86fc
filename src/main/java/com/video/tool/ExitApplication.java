/*
 * Lazily created process-wide singleton that keeps every Activity passed to addActivity in a list,
 * in the order added, duplicates included.
 */
package com.video.tool;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的Activity
 */
public class ExitApplication {
	private static ExitApplication instance;

	private List<Activity> activityList = new LinkedList<Activity>();

	public static ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
