/*
 * Closes the ReviewPopup it was given when the attached view is clicked.
 */
package app.ui;

import android.view.View;

final class PopupDismissListener implements View.OnClickListener {
	private AppDetailActivity activity;
	

	private ReviewPopup dialog;
	

	PopupDismissListener(AppDetailActivity activity, ReviewPopup dialog) {
		this.activity = activity;
		this.dialog = dialog;

	}

	public final void onClick(View v) {
		dialog.dismiss();
	}
		
	
}
