/*
 * On a click, clears the owner activity's search input, then hides the soft keyboard using the
 * clicked view.
 */
package app.ui;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
    private HomeActivity owner;

    ActionClickListener(HomeActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View arg0) {
        owner.clearSearchInput();
        InputUtil.hideKeyboard(owner, arg0);
    }
}
