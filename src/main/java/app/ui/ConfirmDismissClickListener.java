/*
 * Closes the given dialog when the clicked view in CoinEnterActivity is pressed; nothing else
 * happens on click.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

final class ConfirmDismissClickListener implements View.OnClickListener {
	private Dialog dialog;
	private CoinEnterActivity owner;
	
	ConfirmDismissClickListener(CoinEnterActivity owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	
	public final void onClick(View paramView) {
		this.dialog.dismiss();
	}
}
