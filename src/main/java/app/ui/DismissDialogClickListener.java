/*
 * Closes the dialog it was built with when a view of HomeActivity2 is clicked, with no other
 * effect.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
	private Dialog dialog;
	private HomeActivity2 owner;
	
	DismissDialogClickListener(HomeActivity2 owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	
	public final void onClick(View v) {
		this.dialog.dismiss();
	}
}
