/*
 * Click handler that closes the ReviewPopup given at construction, whichever view it is attached
 * to.
 */
package app.ui;

import android.view.View;

final class DismissClickListener4 implements View.OnClickListener {
    private AppDetailActivity activity;
    private ReviewPopup dialog;

    DismissClickListener4(AppDetailActivity activity, ReviewPopup dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
