package app.ui;

import android.view.View;

final class DismissClickListener4 implements View.OnClickListener {
    private ProductDetailActivity activity;
    private ReviewDialog dialog;

    DismissClickListener4(ProductDetailActivity activity, ReviewDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Only closes the review dialog; the activity is not touched.
        this.dialog.dismiss();
    }
}
