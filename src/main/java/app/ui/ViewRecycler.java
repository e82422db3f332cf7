/*
 * Holds views keyed by int and hands them all back to the owning RecyclingViewGroup in one pass.
 */
package app.ui;

import android.util.SparseArray;
import android.view.View;

public final class ViewRecycler {
    private RecyclingViewGroup owner;
    public SparseArray<View> views;

    /**
     * The no-arg constructor leaves views null, so recycleViews would throw on such an instance.
     */
    public ViewRecycler() {
    }

    public ViewRecycler(RecyclingViewGroup viewGroup) {
        owner = viewGroup;
        views = new SparseArray<View>();
    }

    public final void recycleViews() {
        SparseArray<View> recycler = views;
        int count = recycler.size();
        for (int i = 0; i < count; ++i) {
            View v = recycler.valueAt(i);
            if (v != null)
                RecyclingViewGroup.recycleView(owner, v);
        }
        // Clearing after the loop empties the map, so no view is handed back twice.
        recycler.clear();
    }
}
