/*
 * Appends the page held in owner.apps to the adapter's items and refreshes it, then clears loading
 * and advances pageIndex.
 */
package app.ui;

import android.util.Log;

import java.util.List;

final class PageAppendRunnable implements Runnable {
    private CategoryActivity owner;

    PageAppendRunnable(CategoryActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // With a null or empty page nothing changes: loading keeps its value and pageIndex stays.
        if (owner.apps != null && owner.apps.size() > 0) {
            ResultAdapter adapter = owner.adapter;
            List<AppItem> items = owner.apps;
            adapter.items.addAll(items);
            adapter.notifyDataSetChanged();
            owner.adapter.notifyDataSetChanged();
            owner.loading = false;
            owner.pageIndex++;
            Log.e("LOAD MORE", "===================> pageIndex : " + owner.pageIndex);
        }
    }
}
