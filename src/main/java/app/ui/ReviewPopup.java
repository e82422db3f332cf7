package app.ui;

import android.app.Dialog;

import vn.ca.cstore.client.R;

final class ReviewPopup extends Dialog {
	private AppDetailActivity host;

	ReviewPopup(AppDetailActivity paramAppDetailActivity, AppDetailActivity paramContext, int paramInt) {
		super(paramContext, R.style.Theme_Dialog_Translucent);
		this.host = paramAppDetailActivity;
	}

	@Override
	public final void onBackPressed() {
		super.onBackPressed();
	}
}
