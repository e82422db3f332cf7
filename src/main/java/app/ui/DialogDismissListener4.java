/*
 * Dismisses the given dialog on any click on the view it is attached to, and does nothing else.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

final class DialogDismissListener4 implements View.OnClickListener {
	private AppDetailActivity activity;
	

	private Dialog dialog;

	DialogDismissListener4(AppDetailActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;

	}

	public final void onClick(View v) {
		dialog.dismiss();
		

	}
}
