/*
 * Handles the update dialog's button. It sends an optional tracker event, then either opens the
 * version's download link in a viewer or starts DownloadTask with downloadUrl, and records the
 * click time under checkClickUpdate.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

final class UpdateDialogClickListener implements DialogInterface.OnClickListener {
	private HomeActivity activity;
	
	UpdateDialogClickListener(HomeActivity homeActivity) {
		this.activity = homeActivity;
	}
	
	public final void onClick(DialogInterface dialog,
			int which) {
		try {
			if (this.activity.tracker != null)
			    this.activity.tracker.sendEvent(
						"CStore Client",
						"Cleverstore click",
						this.activity.homeData.getString("id"), 1L);
			// linkdownload is read before the branch, so a missing key aborts both paths and skips
			// the timestamp, leaving only the printed stack trace.
			String downloadLink = this.activity.homeData.getJSONObject("version").getString(
					"linkdownload");
			// A linkenable of "1" chooses the external link; any other value downloads through the
			// app, and that branch does not dismiss the dialog.
			if (this.activity.homeData.getJSONObject("version").getString(
					"linkenable").equals("1")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(downloadLink));
					this.activity.startActivity(intent);
				} catch (Exception localException2) {
					localException2.printStackTrace();
				}
				dialog.dismiss();
			} else {
				this.activity.new DownloadTask().execute(new String[] { this.activity.homeData
						.getJSONObject("version").getString("downloadUrl") });
			}
			// The time is stored in milliseconds in the default preferences after either branch.
			SharedPreferences.Editor localEditor = PreferenceManager
					.getDefaultSharedPreferences(this.activity).edit();
			localEditor.putLong("checkClickUpdate",
					System.currentTimeMillis());
			localEditor.commit();
		} catch (Exception localException1) {
			localException1.printStackTrace();
		}
	}
}
