package app.ui;

import android.view.View;

final class RetryClickListener3 implements View.OnClickListener {
	private CategoryActivity.AppListLoadTask loadTask;

	RetryClickListener3(CategoryActivity.AppListLoadTask task) {
		this.loadTask = task;
	}

	@Override
	public final void onClick(View v) {
		// 4 is View.INVISIBLE, so the error layout keeps its space. A new task is created because
		// an AsyncTask executes only once.
		loadTask.categoryActivity.errorLayout.setVisibility(4);
		loadTask.categoryActivity.new AppListLoadTask().execute(new Void[0]);
	}
}
