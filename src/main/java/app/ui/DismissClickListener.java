package app.ui;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	private HomeActivity activity;
	
	DismissClickListener(HomeActivity paramAppListActivity) {
		this.activity = paramAppListActivity;
	}
	
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		paramDialogInterface.dismiss();
	}
}
