/*
 * Closes the host's alertDialog on a view click; the dialog is read from the host at click time,
 * not at construction.
 */
package app.ui;

import android.view.View;

final class AlertDismissClickListener implements View.OnClickListener {
    private DialogHost host;

    AlertDismissClickListener(DialogHost host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        this.host.alertDialog.dismiss();
    }
}
