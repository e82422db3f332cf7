/*
 * Opens AppDetailActivity for the first entry of HomeActivity.newestApps, passing its id under
 * "Id", then dismisses the host dialog.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class PaymentFirstAppListener implements View.OnClickListener {
    private DialogHost host;

    PaymentFirstAppListener(DialogHost host) {
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        Bundle bundle = new Bundle();
        // Index 0 requires newestApps to be non-empty when this is clicked.
        bundle.putString("Id", HomeActivity.newestApps.get(0).id);
        Intent intent = new Intent(host.context, AppDetailActivity.class);
        intent.putExtras(bundle);
        host.context.startActivity(intent);
        host.dialog.dismiss();
    }
}
