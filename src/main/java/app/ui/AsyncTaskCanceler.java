/*
 * Run once, it stops the activity's SMS check only while that task is running: it closes a showing
 * progress dialog, cancels the task with interruption, drops the reference and calls
 * onCheckSmsCancelled.
 */
package app.ui;

import android.os.AsyncTask;

final class AsyncTaskCanceler implements Runnable {
	private CoinEnterActivity activity;
	
	AsyncTaskCanceler(CoinEnterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (this.activity.checkSmsTask.getStatus() == AsyncTask.Status.RUNNING) {
			if (!(this.activity.progressDialog == null || !this.activity.progressDialog.isShowing())) {
				this.activity.progressDialog.dismiss();
			}
			this.activity.checkSmsTask.cancel(true);
			this.activity.checkSmsTask = null;
			activity.onCheckSmsCancelled();
		}
	}

}
