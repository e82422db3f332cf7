/*
 * Handles the retry button after a failed search by hiding the error layout and running the search
 * again.
 */
package app.ui;

import android.view.View;

final class RetryListener implements
		View.OnClickListener {
	private SearchActivity2.SearchTask task;
	
	RetryListener(SearchActivity2.SearchTask task) {
		this.task = task;
	}
	
	public final void onClick(View paramView) {
		// INVISIBLE keeps the error layout's space in the layout.
		this.task.activity.errorLayout.setVisibility(View.INVISIBLE);
		// A fresh SearchTask is needed because an AsyncTask instance can execute only once.
		this.task.activity.new SearchTask().execute();
	}
}
