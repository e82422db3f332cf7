/*
 * Click handler that only dismisses the given dialog; onClick never reads the stored activity
 * reference.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

final class DialogDismissListener3 implements View.OnClickListener {
    private CoinEnterActivity owner;
    private Dialog dialog;

    DialogDismissListener3(CoinEnterActivity coinTopUpActivity, Dialog dialog) {
        owner = coinTopUpActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
