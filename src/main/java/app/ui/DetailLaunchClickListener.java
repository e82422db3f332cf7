/*
 * Dialog button handler that opens AppDetailActivity for the purchase activity's productId, sent
 * as the "Id" extra.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

final class DetailLaunchClickListener implements DialogInterface.OnClickListener {
    private PurchaseActivity activity;

    DetailLaunchClickListener(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        Bundle bundle = new Bundle();
        bundle.putString("Id", this.activity.productId);
        Intent localIntent = new Intent(this.activity, AppDetailActivity.class);
        localIntent.putExtras(bundle);
        this.activity.startActivity(localIntent);
        // Finishing after the start takes the purchase screen off the back stack, so going back
        // skips it.
        this.activity.finish();
    }
}
