package app.ui;

import android.app.Dialog;
import android.view.View;

final class DialogDismissListener4 implements View.OnClickListener {
	private AppDetailActivity activity;
	

	private Dialog dialog;

	DialogDismissListener4(AppDetailActivity v, Dialog d) {
		activity = v;
		dialog = d;

	}

	/**
	 * Only closes the dialog passed in; the click does nothing else.
	 */
	public final void onClick(View v) {
		dialog.dismiss();
		

	}
}
