/*
 * Closes the PromotionActivity it holds when its view is clicked.
 */
package app.ui;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	private PromotionActivity activity;
	
	CloseClickListener(PromotionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		this.activity.finish();
	}

}
