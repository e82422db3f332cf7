/*
 * Opens AppDetailActivity for the second entry of HomeActivity.newestApps, passing its id under
 * "Id", then dismisses the host dialog.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class PaymentSecondAppListener implements View.OnClickListener {
    private DialogHost host;

    PaymentSecondAppListener(DialogHost host) {
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        Bundle bundle = new Bundle();
        // Index 1 requires newestApps to hold at least two entries when this is clicked.
        bundle.putString("Id", HomeActivity.newestApps.get(1).id);
        Intent intent = new Intent(host.context, AppDetailActivity.class);
        intent.putExtras(bundle);
        host.context.startActivity(intent);
        host.dialog.dismiss();
    }
}
