/*
 * Stand-in for the Facebook SDK's AppEventsLogger (the Facebook service is not rebuilt).
 * Activation is written to the log only.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

	public static void activateApp(Context context, String applicationId) {
		Log.d("AppEventsLogger", "activateApp " + applicationId);
	}
}
