package app.ui;

import android.os.AsyncTask;

final class TaskCancelRunnable implements Runnable {
		private AppDetailActivity.SendSmsTask outer;

		TaskCancelRunnable(AppDetailActivity.SendSmsTask task) {
			this.outer = task;
		}

		/**
		 * Does nothing unless the poll task is running; only then is its progress dialog closed.
		 */
		public final void run() {
			if (outer.outer.pollTask.getStatus() == AsyncTask.Status.RUNNING) {
				outer.outer.pollTask.cancel(true);
				// The SMS path of a logged-out user never made a progress dialog.
				if (outer.outer.progressDialog != null)
					outer.outer.progressDialog.dismiss();
			}
		}
	}
