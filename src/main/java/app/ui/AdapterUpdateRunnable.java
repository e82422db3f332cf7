/*
 * Puts a new AppListAdapter over the activity's apps into its list view and moves paging on, doing
 * nothing when the list is null or empty.
 */
package app.ui;

final class AdapterUpdateRunnable implements Runnable {
	private CoinReceiveActivity activity;

	AdapterUpdateRunnable(CoinReceiveActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		if ((this.activity.apps != null) && (this.activity.apps.size() > 0)) {
			this.activity.appAdapter = new AppListAdapter(this.activity,
					this.activity.apps);
			this.activity.appAdapter.notifyDataSetChanged();
			this.activity.listView.setAdapter(this.activity.appAdapter);
			this.activity.listView.setOnScrollListener(this.activity);
			// Only a non-empty list clears loadingMore and advances pageNumber.
			this.activity.loadingMore = false;
			this.activity.pageNumber += 1;
		}
	}
}
