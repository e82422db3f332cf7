package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Dismisses the dialog, logs a tracking event when a tracker exists, then starts SaveTransactionTask with
 * "2" as its first argument.
 */
final class PurchaseSmsListener implements View.OnClickListener {
    private CoinEnterActivity activity;
    private Dialog dialog;
    private String code;

    PurchaseSmsListener(CoinEnterActivity activity, Dialog dialog, String code) {
        this.activity = activity;
        this.dialog = dialog;
        this.code = code;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        if (activity.tracker != null) {
            activity.tracker.sendEvent("CleverStore", "PurchaseSMS - click", "PurchaseSMS", 1L);
        }
        // Session id and username default to "" when unset. The code goes through removeComma
        // before being sent.
        activity.new SaveTransactionTask("2", activity.getSharedPreferences("session", Context.MODE_PRIVATE)
                .getString("isID", ""), activity.getSharedPreferences("session", Context.MODE_PRIVATE)
                .getString("isUsername", ""), activity.getDeviceImei(), activity.transactionId, "",
                CoinEnterActivity.removeComma(code)).execute();
    }
}
