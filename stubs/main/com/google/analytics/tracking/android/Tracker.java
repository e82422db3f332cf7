/*
 * Stand-in for Google Analytics v2's Tracker (the analytics service is not rebuilt).
 * Views and events are written to the log only.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	public void sendView(String screen) {
		Log.d("Tracker", "view " + screen);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.d("Tracker", "event " + category + " / " + action + " / " + label + " / " + value);
	}
}
