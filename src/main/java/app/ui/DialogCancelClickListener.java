/*
 * Dialog button handler that dismisses whichever dialog delivered the click, so one instance can
 * serve several dialogs.
 */
package app.ui;

import android.content.DialogInterface;

public final class DialogCancelClickListener implements DialogInterface.OnClickListener {

    private DialogHost host;

    public DialogCancelClickListener(DialogHost host) {
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
