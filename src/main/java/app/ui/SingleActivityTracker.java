/*
 * Keeps at most one tracked activity per concrete class in a static map keyed by the class, so all
 * tracker instances share it.
 */
package app.ui;

import android.app.Activity;

import java.util.HashMap;

/**
 * A special activity tracker that allows only one activity per extended class.
 */
public final class SingleActivityTracker extends Placeholder
{
    private static HashMap<Object, Activity> activeActivities = new HashMap<Object, Activity>();

    public final synchronized void trackActivity(BaseActivity activity)
    {
        if (activeActivities.containsKey(activity.getClass()))
        {
            // Tracking the same instance again changes nothing; a different instance of the same
            // class finishes the stored one and takes its place.
            if (activeActivities.get(activity.getClass()) != activity)
            {
                activeActivities.get(activity.getClass()).finish();
                activeActivities.remove(activity.getClass());

                activeActivities.put(activity.getClass(), activity);
            }
        }
        else
        {
            activeActivities.put(activity.getClass(), activity);
        }
    }
}
