/*
 * Dialog button listener that just dismisses the dialog, whichever button was pressed.
 */
package app.ui;

import android.content.DialogInterface;

final class DismissListener2 implements DialogInterface.OnClickListener {
    private PurchaseActivity host;

    DismissListener2(PurchaseActivity activity) {
        host = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

    }
}
