/*
 * When run, cancels the detail activity's pollTask with interruption and dismisses its progress
 * dialog, but only while that task is still RUNNING.
 */
package app.ui;

import android.os.AsyncTask;

final class DetailTaskCancelRunnable implements Runnable {
		private AppDetailActivity.SendSmsTask outer;

		DetailTaskCancelRunnable(AppDetailActivity.SendSmsTask task) {
			this.outer = task;
		}

		public final void run() {
			if (outer.outer.pollTask.getStatus() == AsyncTask.Status.RUNNING) {
				outer.outer.pollTask.cancel(true);
				outer.outer.progressDialog.dismiss();
			}
		}
	}
