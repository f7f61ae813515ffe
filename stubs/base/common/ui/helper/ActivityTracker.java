package base.common.ui.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the UI SDK's tracker: keeps the live activities and the current one. */
public class ActivityTracker {
    private static final List<Activity> activities = new ArrayList<>();
    private static Activity current;

    public static synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void setCurrentActivity(Activity activity) {
        current = activity;
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
        if (current == activity) {
            current = null;
        }
    }
}
