package app.ui;

final class ProductRunnable implements Runnable {
	private CoinReceiveActivity activity;
	
	ProductRunnable(CoinReceiveActivity u){
		activity=u;
	}
	/**
	 * An AsyncTask instance can execute only once, so each run builds a new LoadAppsTask.
	 */
	public final void run() {
		activity.new LoadAppsTask().execute();

	}
}
