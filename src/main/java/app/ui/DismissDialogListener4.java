/*
 * Click listener that closes the alert dialog held by the given DialogHost.
 */
package app.ui;

import android.view.View;

final class DismissDialogListener4 implements View.OnClickListener {

	private DialogHost dialog;

	DismissDialogListener4(DialogHost dialogHolder) {
		dialog = dialogHolder;
	}

	public final void onClick(View v) {
		dialog.alertDialog.dismiss();
	}
}
