/*
 * Handles a click in a dialog on the purchase screen, whichever button is pressed: it leaves only
 * waitLayout visible, then starts a new SendSmsTask, since one AsyncTask instance can run only
 * once.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

final class SmsConfirmClickListener implements DialogInterface.OnClickListener {
	private PurchaseActivity owner;

	SmsConfirmClickListener(PurchaseActivity purActivity){
		this.owner=purActivity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
    	// Shows only the waiting layout and hides every other state layout before the purchase
    	// task starts.
    	owner.waitLayout.setVisibility(View.VISIBLE);
    	owner.errorLayout.setVisibility(View.INVISIBLE);
		owner.changeCoinLayout.setVisibility(View.INVISIBLE);
		owner.payAllLayout.setVisibility(View.INVISIBLE);
		owner.successLayout.setVisibility(View.INVISIBLE);
		owner.buyLayout.setVisibility(View.INVISIBLE);
		owner.enterCoinLayout.setVisibility (View.INVISIBLE);		
		(owner.new SendSmsTask()).execute();
	}

}
