/*
 * Click handler for a pay action that checks a stored login flag before paying, and dismisses the
 * host dialog on either branch.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

final class PayClickListener implements View.OnClickListener {
    private DialogHost host;

    PayClickListener(DialogHost host) {
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        SharedPreferences sharedPreferences = host.context.getSharedPreferences("session", Context.MODE_PRIVATE);
        // A missing "isLogin" key reads as false, so a fresh install goes to the login screen.
        // When logged in, a package-scoped "PayBySystem" broadcast is sent instead.
        boolean isLogin = sharedPreferences.getBoolean("isLogin", false);
        if (isLogin) {
            Intent paybySms = new Intent("PayBySystem");
            paybySms.setPackage(host.context.getPackageName());
            host.context.sendBroadcast(paybySms);
            host.dialog.dismiss();
        } else {
            Intent loginIntent = new Intent(host.context, LoginActivity.class);
            host.context.startActivity(loginIntent);
            host.dialog.dismiss();
        }
    }
}
