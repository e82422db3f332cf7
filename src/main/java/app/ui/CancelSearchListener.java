/*
 * Handles the cancel button of SearchActivity2's search box: it restores the search title and
 * hides the soft keyboard for the clicked view.
 */
package app.ui;

import android.view.View;

final class CancelSearchListener implements View.OnClickListener {
	private SearchActivity2 activity;
	
	CancelSearchListener(SearchActivity2 activity) {
		this.activity = activity;
	}
	
	public final void onClick(View view) {
		SearchActivity2.showSearchTitle(this.activity);
		InputUtil.hideKeyboard(this.activity, view);
	}
}
