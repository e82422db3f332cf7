/*
 * Dialog button handler that dismisses the dialog passed to onClick, whichever button was pressed.
 */
package app.ui;

import android.content.DialogInterface;

final class DialogDismissListener2 implements DialogInterface.OnClickListener {
    private AppDetailActivity owner;

    DialogDismissListener2(AppDetailActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
