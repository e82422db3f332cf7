package app.ui;

import android.view.View;

final class PopupDismissListener implements View.OnClickListener {
	private AppDetailActivity activity;
	

	private TranslucentDialog dialog;
	

	PopupDismissListener(AppDetailActivity v, TranslucentDialog d) {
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
