package app.ui;

import android.os.Looper;

/**
 * Prints the uncaught error and shows it in a dialog on the activity's UI thread. The owner field
 * is not read here.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    // The handler in place before the first CrashHandler, which ends the process.
    private static final Thread.UncaughtExceptionHandler platformHandler = Thread.getDefaultUncaughtExceptionHandler();
    private SingleActivityTracker owner;
    final BaseActivity activity;

    public CrashHandler(SingleActivityTracker owner, BaseActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();
        // An error on the main thread has ended its looper, so no dialog can be drawn: it goes on
        // to the platform's handler. Others are not passed on to any other handler.
        if (t == Looper.getMainLooper().getThread() && platformHandler != null) {
            platformHandler.uncaughtException(t, e);
            return;
        }
        activity.runOnUiThread(new CrashDialogThread(this, e));
    }
}
