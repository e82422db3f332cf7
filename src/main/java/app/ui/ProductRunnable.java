package app.ui;

final class ProductRunnable implements Runnable {
	private ProductActivity activity;
	
	ProductRunnable(ProductActivity u){
		activity=u;
	}
	/**
	 * An AsyncTask instance can execute only once, so each run builds a new LoadAppsTask.
	 */
	public final void run() {
		activity.new LoadAppsTask().execute();

	}
}
