package com.bralerix.plugin.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import base.app.util.AppInfoUtils;
import settings.store.local.prefs.SharedPrefs;

/**
 * Knows the keyboard that this theme is for: whether it is installed, and how to apply the theme
 * to it.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();

    private String keyboardPackage;

    public static AppManager getInstance() {
        return instance;
    }

    /**
     * Must run before the other methods, because keyboardPackage stays null until then.
     */
    public void init() {
        keyboardPackage = AppInfoUtils.getKeyboardPackage(App.getAppContext());
    }

    public String getKeyboardPackage() {
        return keyboardPackage;
    }

    /**
     * Installed means the package has a launch intent, so a keyboard without a launcher activity
     * counts as missing.
     */
    public boolean isKeyboardInstalled(Context context) {
        return getKeyboardIntent(context) != null;
    }

    /**
     * Starts the keyboard with this theme's package when it is installed, and marks the theme as
     * applied; otherwise opens the keyboard's store page.
     */
    public void applyTheme(Context context) {
        Intent intent = getKeyboardIntent(context);
        if (intent != null) {
            intent.putExtra("theme_package", context.getPackageName());
            context.startActivity(intent);
            // Set only once the keyboard has been started. BootReceiver stops its reminder on this
            // flag.
            SharedPrefs.putBoolean(context, "apply_kb", true);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + keyboardPackage));
            // The context need not be an Activity, so the store page opens in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private Intent getKeyboardIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(keyboardPackage);
    }
}
