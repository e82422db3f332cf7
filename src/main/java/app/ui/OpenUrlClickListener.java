/*
 * Dialog button handler that opens the detail activity's downloadLink in a viewing app, reading
 * the link at click time. Any exception from parsing or starting is printed, and nothing else
 * happens.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenUrlClickListener implements DialogInterface.OnClickListener {
	private AppDetailActivity activity;

	OpenUrlClickListener(AppDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		try {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(this.activity.downloadLink));
			this.activity.startActivity(intent);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
