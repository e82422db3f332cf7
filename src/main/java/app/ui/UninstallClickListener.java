/*
 * On a dialog click, asks the system to uninstall each listed package, but only when the
 * activity's region value is 1.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UninstallClickListener implements DialogInterface.OnClickListener {
	private HomeActivity activity;
	private String[] packageNames;

	UninstallClickListener(HomeActivity homeActivity, String[] names) {
		this.activity = homeActivity;
		this.packageNames = names;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			boolean hasLaunchIntent;
			if (this.activity.homeData
					.getInt("region") == 1) {
				for (int i = 0; i < packageNames.length; i++) {
					// A package is offered for removal only if AppConfig.hasLaunchIntent accepts
					// it; a failed start is ignored so the remaining packages are still tried.
					if (AppConfig.hasLaunchIntent(this.activity,
							packageNames[i])) {
						hasLaunchIntent = true;
					} else {
						hasLaunchIntent = false;
					}
					if (hasLaunchIntent) {
						try {
							this.activity
									.startActivity(new Intent("android.intent.action.DELETE",
											Uri.fromParts("package",
													this.packageNames[i], null)));
							continue;
						} catch (Exception e) {

						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
