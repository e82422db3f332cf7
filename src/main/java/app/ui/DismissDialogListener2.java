/*
 * Dialog button handler that dismisses the dialog it belongs to, whichever button was pressed.
 */
package app.ui;

import android.content.DialogInterface;

final class DismissDialogListener2 implements DialogInterface.OnClickListener {
	private HomeActivity activity;

	DismissDialogListener2(HomeActivity homeActivity) {
		this.activity = homeActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
