/*
 * Hides HomeActivity2's error layout, freeing its space, and reloads the data with a new
 * LoadDataTask, since an AsyncTask instance runs only once.
 */
package app.ui;

import android.view.View;

final class HideAndRefreshClickListener implements View.OnClickListener {
	private HomeActivity2 activity;
	
	HideAndRefreshClickListener(HomeActivity2 activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		this.activity.errorLayout.setVisibility(View.GONE);
		this.activity.new LoadDataTask().execute();
	}
}
