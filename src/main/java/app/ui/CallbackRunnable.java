package app.ui;

final class CallbackRunnable implements Runnable {
    private Sorter sorter;

    CallbackRunnable(Sorter sorter) {
        this.sorter = sorter;
    }

    @Override
    public final void run() {
        // Sorting comes first so the refresh shows the new order.
        Sorter.sortItems(sorter);
        sorter.refresh();
    }
}
