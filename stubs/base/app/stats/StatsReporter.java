package base.app.stats;

import android.content.Context;
import android.util.Log;

import base.common.event.Event.EventParams;

/**
 * Stand-in for an analytics service: each event is written to logcat under the tag
 * "StatsReporter" with its parameters, so a run shows what was reported; nothing is sent.
 */
public class StatsReporter {
    private static final String TAG = "StatsReporter";

    public static void init(Context context, String appKey, String appSecret) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static void reportEvent(Context context, String event, String label, EventParams params) {
        Log.i(TAG, "event " + event + " " + label + (params == null ? "" : " " + params));
    }

    public static void reportAction(Context context, String category, String action) {
        Log.i(TAG, "action " + category + " " + action);
    }
}
