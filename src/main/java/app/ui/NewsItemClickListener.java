/*
 * Opens DetailNewsActivity for the tapped news row, passing that row's link_api_detail.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

final class NewsItemClickListener implements AdapterView.OnItemClickListener {
    private NewsActivity activity;


    NewsItemClickListener(NewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // id is the adapter row id, which SimpleAdapter sets to the row's position in newsItems;
        // ids outside that range, such as -1 for a footer, are ignored.
        if (id < 0 ||
                id >= this.activity.adapter.getCount()) {
            return;
        }

        HashMap<String, Object> currentObject = this.activity.newsItems.get((int)id);
        String link_api_detail = (String) currentObject.get("link_api_detail");
        Intent intent = new Intent();
        intent.setClass(this.activity, DetailNewsActivity.class);
        intent.putExtra("link_api_detail", link_api_detail);
        this.activity.startActivity(intent);
    }
}
