/*
 * On click, broadcasts a "Comfirm" action that carries the stored number under "tellnumber" and is
 * limited to this app's own package, then closes the host dialog.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class ConfirmSendListener implements View.OnClickListener {
    private DialogHost host;
    private String tellNumber;

    ConfirmSendListener(DialogHost host, String tellNumber) {
        this.host = host;
        this.tellNumber = tellNumber;
    }

    @Override
    public final void onClick(View v) {
        Intent send = new Intent("Comfirm");
        Bundle sendInfo = new Bundle();
        sendInfo.putString("tellnumber", tellNumber);
        send.putExtras(sendInfo);
        // Setting the package keeps the broadcast inside this app, so only its own receivers get
        // the number.
        send.setPackage(host.context.getPackageName());
        host.context.sendBroadcast(send);
        host.dialog.dismiss();
    }
}
