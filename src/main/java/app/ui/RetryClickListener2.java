package app.ui;

import android.content.DialogInterface;

final class RetryClickListener2 implements DialogInterface.OnClickListener {
    private PurchaseActivity activity;

    RetryClickListener2(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Creates a fresh inner task on the purchase activity for every retry click.
        this.activity.new StatusTask().execute(new Void[0]);
    }
}
