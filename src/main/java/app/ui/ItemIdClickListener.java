package app.ui;

import android.content.Intent;
import android.view.View;

final class ItemIdClickListener implements View.OnClickListener {
    private TopAppsActivity activity;
    private int compositeIndex;

    /**
     * compositeIndex is read from lefttopitems only at click time, so it must still be valid if that
     * list changes.
     */
    ItemIdClickListener(TopAppsActivity activity, int compositeIndex) {
        this.activity = activity;
        this.compositeIndex = compositeIndex;
    }

    @Override
    public void onClick(View view) {
        Intent t = new Intent(activity, AppDetailActivity.class);
        t.putExtra("Id", activity.lefttopitems.get(compositeIndex).id);
        activity.startActivity(t);
    }
}
