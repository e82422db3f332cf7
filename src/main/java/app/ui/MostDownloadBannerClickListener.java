/*
 * Item click handler for the most-downloaded banner list; it opens AppDetailActivity for the
 * tapped entry.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class MostDownloadBannerClickListener implements AdapterView.OnItemClickListener {
    private HomeActivity activity;

    MostDownloadBannerClickListener(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parentView, View selectedItemView, int position,
                                  long id) {
        Intent appDetailIntent = new Intent(activity, AppDetailActivity.class);
        // The adapter position indexes the activity's bannerListMostDownload directly, so that
        // list must hold items in the order the adapter shows them; the entry's code goes under
        // "Id".
        appDetailIntent.putExtra("Id", activity.bannerListMostDownload.get(position).code);
        activity.startActivity(appDetailIntent);
    }
}
