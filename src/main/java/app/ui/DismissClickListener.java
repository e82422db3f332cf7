/*
 * Handles a dialog button for HomeActivity by dismissing the dialog the button belongs to,
 * whichever button was pressed.
 */
package app.ui;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	private HomeActivity activity;
	
	DismissClickListener(HomeActivity homeActivity) {
		this.activity = homeActivity;
	}
	
	public final void onClick(DialogInterface dialog,
			int which) {
		dialog.dismiss();
	}
}
