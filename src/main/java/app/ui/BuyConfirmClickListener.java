package app.ui;

import android.content.DialogInterface;

final class BuyConfirmClickListener implements DialogInterface.OnClickListener {
    private PurchaseActivity activity;

    BuyConfirmClickListener(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Creates a fresh inner task on the purchase activity for every confirm click.
        this.activity.new StatusTask().execute();
    }
}
