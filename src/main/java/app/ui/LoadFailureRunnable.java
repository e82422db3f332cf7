package app.ui;

/**
 * Re-arms a LoadMoreListView after a page failed to load, so the next scroll to the end asks for
 * that page again. It runs on its own thread and waits a moment first, so a list that stays at its
 * end does not retry at once in a loop; it only resets the loading flag and touches no view.
 */
final class LoadFailureRunnable implements Runnable {
	private LoadMoreListView listView;

	LoadFailureRunnable(LoadMoreListView listView) {
		this.listView = listView;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
		LoadMoreListView.clearLoading(listView);
	}
}
