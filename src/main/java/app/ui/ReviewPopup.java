/*
 * Provides a dialog tied to an AppDetailActivity that always uses the translucent dialog style,
 * whatever theme value is passed; back press keeps the default Dialog cancel behavior.
 */
package app.ui;

import android.app.Dialog;

import vn.ca.cstore.client.R;

final class ReviewPopup extends Dialog {
	private AppDetailActivity host;

	ReviewPopup(AppDetailActivity host, AppDetailActivity context, int theme) {
		super(context, R.style.Theme_Dialog_Translucent);
		this.host = host;
	}

	@Override
	public final void onBackPressed() {
		super.onBackPressed();
	}
}
