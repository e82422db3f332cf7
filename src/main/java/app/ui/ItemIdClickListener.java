package app.ui;

import android.content.Intent;
import android.view.View;

final class ItemIdClickListener implements View.OnClickListener {
    private TopAppsActivity activity;
    private int position;

    /**
     * position is read from lefttopitems only at click time, so it must still be valid if that
     * list changes.
     */
    ItemIdClickListener(TopAppsActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, AppDetailActivity.class);
        intent.putExtra("Id", activity.lefttopitems.get(position).id);
        activity.startActivity(intent);
    }
}
