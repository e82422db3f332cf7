/*
 * On click, hides the error layout of the task's ProfileActivity and starts a fresh
 * ProfileLoadTask instead of reusing the one it holds.
 */
package app.ui;

import android.view.View;

final class ProfileRetryClickListener implements View.OnClickListener {
	private ProfileActivity.ProfileLoadTask task;
	
	ProfileRetryClickListener(ProfileActivity.ProfileLoadTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(View v) {
		this.task.profileActivity.errorLayout.setVisibility(View.INVISIBLE);
		this.task.profileActivity.new ProfileLoadTask().execute();
	}

}
