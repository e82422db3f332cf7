package app.ui;

import android.view.View;

final class DismissDialogListener4 implements View.OnClickListener {

	private DialogHolder dialog;

	DismissDialogListener4(DialogHolder dialogHolder) {
		dialog = dialogHolder;
	}

	public final void onClick(View v) {
		dialog.alertDialog.dismiss();
	}
}
