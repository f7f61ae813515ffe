/*
 * Application class that sets up process-wide state when the process starts and hands work to a
 * shared background thread. onCreate stores the instance that getAppContext returns, starts the
 * worker thread, initialises the stats and SDK helpers, reports a launch event, registers the boot
 * and package receivers, runs a first-launch task when no version is stored yet, and then starts
 * tracking activities. post() and getWorkerHandler() share one lazily created HandlerThread, so
 * posted tasks run one at a time in the order they were posted. The low-memory and trim callbacks
 * are passed on to Glide's memory cache.
 */
package com.bralerix.plugin.manager;

import com.bralerix.plugin.receiver.FirstLaunchTask;
import com.smartcross.app.SmartCrossHelper;
import base.app.util.AppInfoUtils;
import base.app.util.SettingsConfig;
import base.app.stats.StatsReporter;
import base.sdk.core.SdkManager;
import base.common.event.Event.EventParams;
import base.common.ui.helper.ActivityTracker;
import settings.store.local.prefs.SharedPrefs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.ikeyboard.theme.sweet.love.R;
import com.bralerix.plugin.receiver.BootReceiver;
import com.bralerix.plugin.receiver.PackageInstallReceiver;

public class App extends MultiDexApplication {

    /**
     * Assigned in onCreate; getAppContext returns null until then.
     */
    private static App instance;

    private static HandlerThread workerThread;

    private static Handler workerHandler;

    public static void post(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        Handler handler = getWorkerHandler();
        if (handler != null) {
            handler.post(runnable);
        } else {
            // Fallback
            new Thread(runnable).start();
        }
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Synchronized, so concurrent first calls create only one thread. The shown code never quits
     * that thread, so the same handler is reused for the life of the process.
     */
    public static synchronized Handler getWorkerHandler() {
        if (workerThread == null) {
            workerThread = new HandlerThread("Worker");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }
        return workerHandler;
    }

    /**
     * Only creation and destruction are tracked. The most recently created activity becomes the
     * current one, and the other callbacks do nothing.
     */
    private void registerTracker() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityTracker.addActivity(activity);
                ActivityTracker.setCurrentActivity(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityTracker.removeActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }
        });
    }

    /**
     * The "app_launch" flag reads as true until it is cleared, so the first run reports app_launch
     * with the app name and version codes, and every later run reports app_start with no params.
     * The flag is committed on the worker thread, which keeps the synchronous write off the main
     * thread. If the process dies before that commit, the next run reports app_launch again.
     */
    public void reportLaunch() {
        final SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (appPrefs.getBoolean("app_launch", true)) {
            String kbdPkg = AppInfoUtils.getKeyboardPackage(this);
            EventParams params = new EventParams();
            params.put("name", getString(R.string.app_name));
            params.put("app_version", AppInfoUtils.getVersionCode(this) + "");
            params.put("kbd_version", AppInfoUtils.getPackageVersionCode(this, kbdPkg) + "");
            StatsReporter.reportEvent(this, "app_launch", getPackageName(), params);
            post(new Runnable() {
                @Override
                public void run() {
                    PreferenceManager.getDefaultSharedPreferences(App.this.getApplicationContext())
                            .edit().putBoolean("app_launch", false).commit();
                }

            });
        } else {
            StatsReporter.reportEvent(this, "app_start", getPackageName(), null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that helpers called below can already use getAppContext.
        instance = this;
        SettingsConfig.Builder builder = new SettingsConfig.Builder();
        builder.setDebug(false);
        App.getWorkerHandler();
        StatsReporter.init(this, "YOUR_APP_KEY", "YOUR_APP_SECRET");
        SmartCrossHelper.init(getApplicationContext());
        SdkManager.getInstance().init(this.getApplicationContext());
        AppManager.getInstance().init();
        reportLaunch();

        BootReceiver.register(this);
        PackageInstallReceiver.register(this);
        // A stored value of 0, which is also the default, means no version has been recorded yet.
        int lastVersion = SharedPrefs.getInt(this, "last_version", 0);
        // No stored version means this is the first launch
        if (lastVersion == 0) {
            new FirstLaunchTask(this).execute();
        }
        // Stores 33 whenever the stored value differs. For example, a stored 0 runs the task and
        // then writes 33, and the next run reads 33 and does neither. Any other stored value is
        // overwritten without running the task.
        if (33 != lastVersion) {
            SharedPrefs.putInt(this, "last_version", 33);
        }

        registerTracker();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops Glide's in-memory bitmap cache. onTrimMemory below trims it by the level the
        // system reports.
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(this).trimMemory(level);
    }
}
