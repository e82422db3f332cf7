/*
 * Button click handler that closes the dialog it was constructed with and does nothing else.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

final class DialogCancelListener implements View.OnClickListener {
    private MenuCategoryActivity2 owner;
    private Dialog dialog;

    DialogCancelListener(MenuCategoryActivity2 owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
