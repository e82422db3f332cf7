package app.ui;

import android.app.Dialog;
import android.view.View;

final class ConfirmDismissClickListener implements View.OnClickListener {
	private Dialog dialog;
	private CoinEnterActivity owner;
	
	ConfirmDismissClickListener(CoinEnterActivity paramCoinEnterActivity, Dialog paramDialog) {
		this.owner = paramCoinEnterActivity;
		this.dialog = paramDialog;
	}
	
	public final void onClick(View paramView) {
		this.dialog.dismiss();
	}
}
