package app.ui;

import android.view.View;

final class LoadMoreClickListener implements View.OnClickListener {
	private CoinReceiveActivity.LoadAppsTask outer;

	LoadMoreClickListener(CoinReceiveActivity.LoadAppsTask task) {
		this.outer = task;
	}

	public final void onClick(View v) {
		// INVISIBLE keeps the error layout's space; a new task is built since each runs once.
		this.outer.outer.errorLayout.setVisibility(View.INVISIBLE);
		this.outer.outer.new LoadAppsTask().execute(new Void[0]);
	}
}
