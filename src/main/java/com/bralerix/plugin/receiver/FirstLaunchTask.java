/*
 * Once executed, checks off the main thread through AppManager whether the keyboard's launch
 * intent resolves. It then reports a "first_launch" event for this package, carrying that answer
 * as the string "kbd_installed".
 */
package com.bralerix.plugin.receiver;

import android.content.Context;
import android.os.AsyncTask;

import com.bralerix.plugin.manager.AppManager;

import base.app.stats.StatsReporter;
import base.common.event.Event.EventParams;

/** Reports the first launch, and whether the keyboard is installed then, in the background. */
public class FirstLaunchTask extends AsyncTask<Void, Void, Void> {
    private final Context context;

    public FirstLaunchTask(Context context) {
        // Keeping the application context means a task that outlives its caller holds no reference
        // to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        EventParams eventParams = new EventParams();
        // String.valueOf gives "true" or "false"; AppTest expects {kbd_installed=false} when no
        // keyboard is present.
        eventParams.put("kbd_installed", String.valueOf(AppManager.getInstance().isKeyboardInstalled(context)));
        StatsReporter.reportEvent(context, "first_launch", context.getPackageName(), eventParams);
        return null;
    }
}
