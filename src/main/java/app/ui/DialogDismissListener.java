/*
 * Click listener that dismisses the dialog passed to its constructor each time the bound view is
 * clicked; it stores the coin-entry activity next to the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

final class DialogDismissListener implements android.view.View.OnClickListener
{
    DialogDismissListener(CoinEnterActivity activity, Dialog dialog)
    {
        owner = activity;
        this.dialog = dialog;
    }

    public final void onClick(View view)
    {
        dialog.dismiss();
    }

    private Dialog dialog;
    private CoinEnterActivity owner;
}
