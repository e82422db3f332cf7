package app.ui;

import android.app.Dialog;
import android.view.View;

/**
 * The listener that dismisses the given dialog.
 */
final class DismissDialogListener implements View.OnClickListener {

	// The owner
	private CoinEnterActivity owner;
	// The displayed dialog
	private Dialog dialog;

	/**
	 * CTOR.
	 * 
	 * @param owner the caller activity.
	 * @param dialog the dialog.
	 */
	DismissDialogListener(CoinEnterActivity owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// Only the dialog is dismissed; the activity stays open.
		dialog.dismiss();
	}
}
