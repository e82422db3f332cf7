/*
 * Broadcast receiver hooks for BaseActivity that do nothing: no filter is set and actions are
 * ignored.
 */
package app.ui;

final class NoOpCallbacks extends BroadcastActionReceiver {
    private BaseActivity activity;

    NoOpCallbacks(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAction() {}

    @Override
    public final void initFilter() {}

}
