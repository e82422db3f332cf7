package app.ui;

import android.app.Dialog;

import vn.ca.cstore.client.R;

/**
 * Dialog over a AppDetailActivity in the translucent dialog theme; back presses keep default
 * Dialog behaviour.
 */
final class TranslucentDialog extends Dialog {

	private AppDetailActivity owner;

	TranslucentDialog(AppDetailActivity owner,
			AppDetailActivity context, int screenWidth) {
		super(context, R.style.Theme_Dialog_Translucent);
		this.owner = owner;
	}
	
	@Override
	public final void onBackPressed() {
	    super.onBackPressed();
	}

}
