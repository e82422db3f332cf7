package app.ui;

import android.view.View;

/**
 * Hides the error view of the enclosing activity and starts the detail
 * loading task once more.
 */
final class HideAndLoadClickListener implements View.OnClickListener {

	// The enclosing task.
	private AppDetailActivity.LoadDetailTask owner;

	/**
	 * CTOR.
	 * 
	 * @param owner the enclosing task for which the attempt will be executed.
	 */
	HideAndLoadClickListener(AppDetailActivity.LoadDetailTask owner) {
		// Only the task is kept; each click reaches its enclosing activity through owner.outer.
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		// The error view is hidden first, then a new task instance is started rather than reusing
		// owner.
		owner.outer.errorLayout.setVisibility(View.INVISIBLE);
		// try another request
		owner.outer.new LoadDetailTask().execute();
	}
}
