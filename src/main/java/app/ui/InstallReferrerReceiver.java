package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives com.android.vending.INSTALL_REFERRER (sent by the store on install, or by SyncTask on a
 * first launch without one) and starts the sync service with its referrer, which passes
 * SyncTask's first-launch gate.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, PackageContext.class);
		serviceIntent.putExtra("referrer", intent.getStringExtra("referrer"));
		context.startService(serviceIntent);
	}
}
