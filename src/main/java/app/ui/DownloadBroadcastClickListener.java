/*
 * For the list item at the stored position, deletes any earlier APK saved under the item's title,
 * then announces the item in a process-local broadcast with action "Recieve_coin".
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import java.io.File;

final class DownloadBroadcastClickListener implements View.OnClickListener {
    private AppListAdapter adapter;
    private int position;

    DownloadBroadcastClickListener(AppListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The path comes from the title: a title "Chess" maps to /mnt/sdcard/download/Chess.apk.
        File file = new File("/mnt/sdcard/download/" + this.adapter.items.get(position).title
                + ".apk");
        if (file.exists())
            file.delete();
        Intent intent = new Intent("Recieve_coin");
        Bundle bundle = new Bundle();
        bundle.putString("idApp", this.adapter.items.get(position).id);
        // The extras carry idApp as the item id, id as the list position, nameApp as the title and
        // coin as the item's description.
        bundle.putInt("id", position);
        bundle.putString("nameApp", this.adapter.items.get(position).title);
        bundle.putString("coin", this.adapter.items.get(position).description);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this.adapter.context).sendBroadcast(intent);
    }
}
