/*
 * Opens the detail screen for the first entry of HomeActivity.newestApps, passing its id as the
 * "Id" extra, then dismisses the host's base dialog.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
  *
  * Open first app listener class
 */
final class SuccessFirstAppListener implements View.OnClickListener {

    private DialogHost dlg=null;

    SuccessFirstAppListener(DialogHost host) {
        dlg=host;
    }

    @Override
    public final void onClick(View v) {
        Bundle bundle = new Bundle();
        // Expects newestApps to hold at least one entry.
        bundle.putString("Id", HomeActivity.newestApps.get(0).id);
        Intent i = new Intent(dlg.context, AppDetailActivity.class);
        i.putExtras(bundle);
        dlg.context.startActivity(i);
        dlg.baseDialog.dismiss();
    }
}
