package app.ui;

import android.app.Dialog;
import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
	private Dialog dialog;
	private HomeActivity2 owner;
	
	DismissDialogClickListener(HomeActivity2 paramHomeActivity, Dialog paramDialog) {
		this.owner = paramHomeActivity;
		this.dialog = paramDialog;
	}
	
	public final void onClick(View paramView) {
		this.dialog.dismiss();
	}
}
