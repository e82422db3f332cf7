package app.ui;

import android.view.View;

/**
 * Hides the error view of the enclosing activity and starts the detail
 * loading task once more.
 */
final class HideAndReloadClickListener implements View.OnClickListener {

	// The wrapped loading task.
	private AppDetailActivity.LoadDetailTask owner;

	/**
	 * CTOR.
	 * 
	 * @param owner the task to execute another attempt.
	 */
	HideAndReloadClickListener(AppDetailActivity.LoadDetailTask owner) {
		// Only the task is kept; each click reaches the activity through owner.outer.
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		// The error view is hidden before a new task instance starts the next attempt.
		owner.outer.errorLayout.setVisibility(View.INVISIBLE);
		owner.outer.new LoadDetailTask().execute();
	}
}
