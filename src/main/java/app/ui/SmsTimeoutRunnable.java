/*
 * If the activity's pollTask is still RUNNING when this runs, cancels it, interrupting its thread,
 * and shows only errorLayout on the purchase screen. A poll that has finished or not yet started
 * leaves the screen as it is.
 */
package app.ui;

import android.os.AsyncTask;
import android.widget.LinearLayout;

final class SmsTimeoutRunnable implements Runnable {
	
	private PurchaseActivity.SendSmsTask owner;

	SmsTimeoutRunnable(PurchaseActivity.SendSmsTask reference) {
		owner = reference;
	}

	public final void run() {
		if (owner.activity.pollTask.getStatus() == AsyncTask.Status.RUNNING) {
			owner.activity.pollTask.cancel(true);
			owner.activity.errorLayout.setVisibility(LinearLayout.VISIBLE);
			owner.activity.waitLayout.setVisibility(LinearLayout.INVISIBLE);
			owner.activity.changeCoinLayout.setVisibility(LinearLayout.INVISIBLE);
			owner.activity.payAllLayout.setVisibility(LinearLayout.INVISIBLE);
			owner.activity.successLayout.setVisibility(LinearLayout.INVISIBLE);
			owner.activity.buyLayout.setVisibility(LinearLayout.INVISIBLE);
			owner.activity.enterCoinLayout.setVisibility(LinearLayout.INVISIBLE);
		}
	}
}
