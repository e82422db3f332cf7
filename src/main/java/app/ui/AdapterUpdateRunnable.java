package app.ui;

final class AdapterUpdateRunnable implements Runnable {
	private CoinReceiveActivity fragment;

	AdapterUpdateRunnable(CoinReceiveActivity u) {
		fragment = u;
	}

	public final void run() {
		// An empty or null result leaves the adapter, loadingMore and pageNumber untouched.
		if ((this.fragment.apps != null) && (this.fragment.apps.size() > 0)) {
			this.fragment.appAdapter = new AppListAdapter(this.fragment,
					this.fragment.apps);
			this.fragment.appAdapter.notifyDataSetChanged();
			this.fragment.listView.setAdapter(this.fragment.appAdapter);
			this.fragment.listView.setOnScrollListener(this.fragment);
			// Cleared only after the list is shown, so scrolling can request the next page.
			this.fragment.loadingMore = false;
			this.fragment.pageNumber += 1;
		}
	}
}
