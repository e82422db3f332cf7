/*
 * Click handler that closes the base dialog of the DialogHost given at construction.
 */
package app.ui;

import android.view.View;

/**
  *
  * Dismiss listener
 */
final class DismissListener implements View.OnClickListener {

    private DialogHost host = null;


    DismissListener(DialogHost host) {
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        host.baseDialog.dismiss();
    }

}
