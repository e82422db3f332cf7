package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

/**
 * Base for the screens. It starts analytics on create and exposes the tracker, which subclasses
 * null-check before sending.
 */
public abstract class BaseActivity extends Activity {
    public Tracker tracker;
    private ImageLoader2 appPreferences = ImageLoader2.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EasyTracker.getInstance().activityStart(this);
        EasyTracker.getInstance().setContext(getApplicationContext());

        tracker = EasyTracker.getTracker();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EasyTracker.getInstance().activityStop(this);
    }

    /**
     * Shows the anchor as pressed and selected while blocking focus and clicks. unhighlight
     * reverses all four flags.
     */
    public static void highlight(View anchor) {
        anchor.setFocusable(false);
        anchor.setClickable(false);
        anchor.setPressed(true);
        anchor.setSelected(true);
    }

    public static void unhighlight(View anchor) {
        anchor.setFocusable(true);
        anchor.setClickable(true);
        anchor.setPressed(false);
        anchor.setSelected(false);
    }
}
