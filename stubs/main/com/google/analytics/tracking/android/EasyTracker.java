/*
 * Stand-in for Google Analytics v2's EasyTracker (the analytics service is not rebuilt).
 * It keeps one Tracker; nothing leaves the device.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

	private static final EasyTracker instance = new EasyTracker();
	private static final Tracker tracker = new Tracker();

	public static EasyTracker getInstance() {
		return instance;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	public void setContext(Context context) {
	}

	public void activityStart(Activity activity) {
		tracker.sendView(activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
	}
}
