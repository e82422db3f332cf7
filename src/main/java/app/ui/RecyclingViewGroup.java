package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view group whose detached children ViewRecycler gives back when it is cleared.
 */
public abstract class RecyclingViewGroup extends ViewGroup
{
    public RecyclingViewGroup(Context context)
    {
        super(context);
    }

    static void recycleView(RecyclingViewGroup owner, View view)
    {
        owner.removeDetachedView(view, true);
    }
}
