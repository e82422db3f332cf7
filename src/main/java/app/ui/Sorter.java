package app.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The items of a carousel, ordered by their angle from the front (AngleComparator).
 */
abstract class Sorter
{
    final List<AngleItem> items = new ArrayList<AngleItem>();

    static void sortItems(Sorter sorter)
    {
        Collections.sort(sorter.items, new AngleComparator(sorter));
    }

    /** Redraws the items in their current order. */
    abstract void refresh();
}
