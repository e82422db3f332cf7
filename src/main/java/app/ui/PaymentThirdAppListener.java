/*
 * Opens AppDetailActivity for the third app in HomeActivity.newestApps, then closes the host's
 * detail dialog.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class PaymentThirdAppListener implements View.OnClickListener {
    private DialogHost host;

    PaymentThirdAppListener(DialogHost host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        // Index 2 requires at least three entries in newestApps when the click happens.
        bundle.putString("Id", HomeActivity.newestApps.get(2).id);
        Intent intent = new Intent(this.host.activity, AppDetailActivity.class);
        intent.putExtras(bundle);
        this.host.activity.startActivity(intent);
        this.host.detailDialog.dismiss();
    }
}
