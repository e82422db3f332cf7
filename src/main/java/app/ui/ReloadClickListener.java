/*
 * Retry handler: hides the category activity's error view and starts a new CategoryLoadTask, since
 * an AsyncTask instance can execute only once.
 */
package app.ui;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
	private GameCategoryActivity.CategoryLoadTask task;

	ReloadClickListener(GameCategoryActivity.CategoryLoadTask task) {
		this.task = task;
	}

	public final void onClick(View v) {
		task.activity.errorView.setVisibility(View.INVISIBLE);
		task.activity.new CategoryLoadTask().execute();
	}
}
