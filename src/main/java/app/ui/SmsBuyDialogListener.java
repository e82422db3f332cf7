/*
 * Click handler for a dialog button: it starts the SMS task or the purchase task on the owning
 * detail screen, picked by the action string, and then closes the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

final class SmsBuyDialogListener implements View.OnClickListener {
    private AppDetailActivity owner;
    private String action;
    private Dialog dialog;

    SmsBuyDialogListener(AppDetailActivity owner, String action, Dialog dialog) {
        this.owner = owner;
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (action.equals("SendSmS")) {
            owner.new SendSmsTask().execute();
        } else if (action.equals("BuyApp")) {
            owner.new BuyAppTask().execute();
        }
        // Runs for every action string, so the dialog closes even when the string matches neither
        // case and no task starts.
        dialog.dismiss();
    }
}
