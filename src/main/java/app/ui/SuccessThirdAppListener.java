/*
 * On click, opens AppDetailActivity for the entry at index 2 of HomeActivity.newestApps, passing
 * its code under the Id extra. The host's dialog is dismissed after the activity starts.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class SuccessThirdAppListener implements View.OnClickListener {
	private DialogHost owner;

	SuccessThirdAppListener(DialogHost dialogHolder) {
		owner = dialogHolder;
	}

	@Override
	public final void onClick(View v) {
		Bundle extras = new Bundle();
		extras.putString("Id",
				HomeActivity.newestApps.get(2).code);

		Intent iNewPage = new Intent(owner.activity,
				AppDetailActivity.class);
		iNewPage.putExtras(extras);
		(owner.activity).startActivity(iNewPage);

		owner.dialog.dismiss();
	}
}
