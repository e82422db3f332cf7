package app.ui;

import android.view.View;

/**
  *
  * Dismiss listener
 */
final class DismissListener implements View.OnClickListener {

    private DialogHost baseToast = null;


    DismissListener(DialogHost toast) {
        this.baseToast = toast;
    }

    @Override
    public final void onClick(View v) {
        // Closes only the host's base dialog. The clicked view is ignored.
        baseToast.baseDialog.dismiss();
    }

}
