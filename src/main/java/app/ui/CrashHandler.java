package app.ui;

/**
 * Prints the uncaught error and shows it in a dialog on the activity's UI thread. The owner field
 * is not read here.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private SingleActivityTracker owner;
    final BaseActivity activity;

    public CrashHandler(SingleActivityTracker owner, BaseActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();
        // Does not pass the error on to any other handler.
        activity.runOnUiThread(new CrashDialogThread(this, e));
    }
}
