/*
 * Closes the dialog kept in the given DialogHost when the view it is attached to is clicked.
 */
package app.ui;

import android.view.View;

final class DismissViewListener implements View.OnClickListener {
	private DialogHost holder;

	DismissViewListener(DialogHost dialogHolder) {
		this.holder = dialogHolder;
	}

	@Override
	public final void onClick(View v) {
		holder.dialog.dismiss();
	}
}
