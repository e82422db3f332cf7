package app.ui;

import android.os.AsyncTask;

final class DetailTaskCancelRunnable implements Runnable {
		private ProductDetailActivity.SmsTask outer;

		DetailTaskCancelRunnable(ProductDetailActivity.SmsTask s) {
			this.outer = s;
		}

		/**
		 * Does nothing unless the poll task is running; only then is its dialog closed.
		 */
		public final void run() {
			if (outer.outer.pollTask.getStatus() == AsyncTask.Status.RUNNING) {
				outer.outer.pollTask.cancel(true);
				outer.outer.dialogHelper.dismiss();
			}
		}
	}
