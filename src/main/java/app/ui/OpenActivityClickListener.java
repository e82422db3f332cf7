/*
 * Opens SearchActivity when the clicked view in HomeActivity is pressed.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

final class OpenActivityClickListener implements View.OnClickListener {
	private HomeActivity activity;
	
	OpenActivityClickListener(HomeActivity homeActivity) {
	    this.activity = homeActivity;
	}

	public final void onClick(View paramView) {
		// The intent is built with the application context but started through the activity, so
		// the new screen opens in the activity's task.
		Intent intent = new Intent(this.activity.getApplicationContext(), SearchActivity.class);
		this.activity.startActivity(intent);
	}
}
