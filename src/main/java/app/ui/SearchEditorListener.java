/*
 * Starts a search from the keyboard's search action in SearchActivity2. It stores the trimmed
 * input as the keyword and shows a toast when it is blank; otherwise it switches to the search
 * title, hides the keyboard and runs a new SearchTask.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import vn.ca.cstore.client.R;

final class SearchEditorListener implements
		TextView.OnEditorActionListener {
	private SearchActivity2 activity;
	
	SearchEditorListener(SearchActivity2 activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onEditorAction(TextView view, int actionId,
			KeyEvent event) {
		// Only the search action is handled and consumed; returning false for other actions lets
		// the editor do its default action.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			this.activity.keyword = this.activity.searchInput.getText()
					.toString().trim();
			if (null == this.activity.keyword) {
				Toast.makeText(
						this.activity,
						this.activity.getResources().getString(
								R.string.input_keyword_search),
						Toast.LENGTH_SHORT).show();
			} else {
				// The input is trimmed first, so input made only of spaces counts as empty.
				if (this.activity.keyword.equals("")) {
					Toast.makeText(
							this.activity,
							this.activity.getResources().getString(
									R.string.input_keyword_search),
							Toast.LENGTH_SHORT).show();
				} else {
					SearchActivity2.showSearchTitle(this.activity);
					InputUtil.hideKeyboard(
							this.activity, view);
					this.activity.new SearchTask().execute();
				}
			}
			return true;
		}
		return false;
	}
}
