/*
 * View click handler that dismisses the Dialog given at construction, so the clicked view need not
 * belong to that dialog.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {
    private Dialog theDialog;
    private DialogHost host;

    DialogDismissClickListener(DialogHost host, Dialog theDialog) {
        this.host = host;
        this.theDialog = theDialog;
    }

    @Override
    public final void onClick(View view) {
        this.theDialog.dismiss();
    }
}
