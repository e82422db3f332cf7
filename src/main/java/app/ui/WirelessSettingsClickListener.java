/*
 * Dialog button handler that starts the system wireless settings screen through the host's
 * activity; the button index is not consulted.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public final class WirelessSettingsClickListener implements android.content.DialogInterface.OnClickListener {

    private DialogHost host;

    public WirelessSettingsClickListener(DialogHost host) {
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        host.activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
