/*
 * Deletes the APK named after the app's description from the SD card download directory, then
 * sends a local "Recieve_Refresh" broadcast with the app id under "send".
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import java.io.File;
import java.io.IOException;

final class ApkDeleteClickListener implements View.OnClickListener {
	private AppDetail info;
	private UpdateListAdapter adapter;

	ApkDeleteClickListener(UpdateListAdapter listAdapter, AppDetail app) {
		this.adapter = listAdapter;
		this.info = app;
	}

	@Override
	@SuppressLint("SdCardPath")
	public final void onClick(View v) {
		File dir = new File("/mnt/sdcard/download/");
		File file = new File("/mnt/sdcard/download/" + this.info.description
				+ ".apk");
		// A description such as "../x" resolves outside the directory, so nothing is deleted; the
		// broadcast below is sent whether or not a file was removed.
		if (isInside(dir, file) && file.exists()) {
			file.delete();
		}
		
		Intent refreshIntent = new Intent("Recieve_Refresh");
		refreshIntent.putExtra("send", info.id);

		LocalBroadcastManager.getInstance(adapter.activity).sendBroadcast(refreshIntent);
		
	}

	/**
	 * Canonical paths resolve ".." and links first, and the appended separator stops a sibling
	 * like "download2" from matching; an IOException counts as outside.
	 */
	private static boolean isInside(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
}
