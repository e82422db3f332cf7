package app.ui;

import android.view.View;

final class CategoryRetryClickListener implements View.OnClickListener {
	private CategoryActivity.AppListLoadTask loadTask;

	CategoryRetryClickListener(CategoryActivity.AppListLoadTask task) {
		this.loadTask = task;
	}

	@Override
	public final void onClick(View v) {
		// INVISIBLE keeps the error layout's space. A new task is created because
		// an AsyncTask executes only once.
		loadTask.categoryActivity.errorLayout.setVisibility(View.INVISIBLE);
		loadTask.categoryActivity.new AppListLoadTask().execute();
	}
}
