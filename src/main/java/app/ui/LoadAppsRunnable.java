/*
 * Starts a new LoadAppsTask on the activity each time it runs.
 */
package app.ui;

final class LoadAppsRunnable implements Runnable {
	private CoinReceiveActivity activity;
	
	LoadAppsRunnable(CoinReceiveActivity activity){
		this.activity=activity;
	}
	public final void run() {
		activity.new LoadAppsTask().execute();

	}
}
