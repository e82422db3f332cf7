/*
 * Sorts the sorter's items first and then refreshes it, so the refresh shows the new order.
 */
package app.ui;

final class SortAndRefreshRunnable implements Runnable {
    private Sorter sorter;

    SortAndRefreshRunnable(Sorter sorter) {
        this.sorter = sorter;
    }

    @Override
    public final void run() {
        Sorter.sortItems(sorter);
        sorter.refresh();
    }
}
