/*
 * On click, opens AppDetailActivity for the entry at index 1 of HomeActivity.newestApps, passing
 * its code under the Id extra. The host's dialog is dismissed after the activity starts.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class SuccessSecondAppListener implements View.OnClickListener {
	private DialogHost owner;

	SuccessSecondAppListener(DialogHost host) {
		owner = host;
	}

	@Override
	public final void onClick(View v) {
		Bundle extras = new Bundle();
		extras.putString("Id",
				HomeActivity.newestApps.get(1).code);

		Intent iNewPage = new Intent(owner.activity,
				AppDetailActivity.class);
		iNewPage.putExtras(extras);
		(owner.activity).startActivity(iNewPage);

		owner.dialog.dismiss();
	}
}
