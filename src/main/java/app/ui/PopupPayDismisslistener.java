package app.ui;

import android.view.View;

/**
 * Closes the host's payment popup (its exit icon).
 */
final class PopupPayDismisslistener implements View.OnClickListener {
    private DialogHost host;
    PopupPayDismisslistener(DialogHost host) {
        this.host = host;
    }
    @Override
    public final void onClick(View v) {
        host.paymentDialog.dismiss();
    }
}
