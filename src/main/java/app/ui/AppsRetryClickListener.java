/*
 * Retry button of the app list's error view: hides the error layout and starts a new LoadAppsTask
 * on the task's activity.
 */
package app.ui;

import android.view.View;

final class AppsRetryClickListener implements View.OnClickListener {
	private CoinReceiveActivity.LoadAppsTask task;

	AppsRetryClickListener(CoinReceiveActivity.LoadAppsTask task) {
		this.task = task;
	}

	public final void onClick(View v) {
		this.task.activity.errorLayout.setVisibility(View.INVISIBLE);
		// An AsyncTask can be executed only once, so each retry builds a new task.
		this.task.activity.new LoadAppsTask().execute();
	}
}
