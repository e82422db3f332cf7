/*
 * Walks the installed-app list of a PackageContext and handles each entry whose package has a
 * launch intent. For such an entry it reports the name, the id and the device id to the server
 * client, and logs when the reply's result is 1. The loop ends early once the context's stopped
 * flag is set, and an entry that fails is logged and skipped. When the loop ends, onDestroy is
 * called on the context.
 */
package app.ui;

import android.util.Log;

final class ServerUpdateRunnable implements Runnable {
	
	private PackageContext updater;

	ServerUpdateRunnable(PackageContext reference) {
		updater = reference;
	}

	public final void run() {
		try {
			boolean launchable;
			Log.e("DEVTAG", "=======> THREAD : Update to server");
			UpdateHelper.badgeRefresh = "refresh";
			if (updater.installedApps.size() != 0) {
				for (int i = 0; i < updater.installedApps.size(); i++) {
					try {
						if (updater.stopped)
							break;
						String pkg = ((AppDetail) updater.installedApps.get(i)).category;
						launchable = UpdateHelper.hasLaunchIntent(
								updater.getApplicationContext(), pkg);
						if (launchable
								&& (updater.serverClient
										.reportInstalled(
												((AppDetail) updater.installedApps
														.get(i)).name,
												((AppDetail) updater.installedApps
														.get(i)).id,
												UpdateHelper.deviceId,
												"null", updater
														.getApplicationContext()))
										.getInt("result") == 1) {
							Log.i("DEVTAG", "Successsssssssssssssssssssssssssssloc");
						}
					} catch (Exception e) {
						Log.e("DEVTAG", "Install report failed: " + e.toString());
					}
				}
			}
			updater.onDestroy();
		} catch (Exception e) {
		}
	}
}
