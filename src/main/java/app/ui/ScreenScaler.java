package app.ui;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Scales sizes given for a 480-pixel-wide screen to the attached activity's screen. Before
 * attach() it scales by 1.
 */
public final class ScreenScaler
{
    private static final float DESIGN_WIDTH = 480f;
    private static ScreenScaler instance;
    private float factor = 1f;

    public static synchronized ScreenScaler getInstance()
    {
        if(instance == null)
        {
            instance = new ScreenScaler();
        }
        return instance;
    }

    /** Measures the activity's screen; the shorter side counts as the width. */
    public void attach(Activity activity)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        factor = Math.min(metrics.widthPixels, metrics.heightPixels) / DESIGN_WIDTH;
    }

    public int scale(int size)
    {
        return Math.round(size * factor);
    }
}
