package com.bralerix.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;


import com.bralerix.plugin.manager.AppManager;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Puts a stand-in keyboard app into Robolectric's package manager, and waits on the main looper. */
public final class TestSupport {

    /** Installs the keyboard that the theme is for, with a launcher activity. */
    public static void installKeyboard() {
        // Installs whatever package AppManager holds, so that isKeyboardInstalled sees it.
        String keyboard = AppManager.getInstance().getKeyboardPackage();
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = keyboard;
        info.versionCode = 100;
        packageManager.installPackage(info);
        // Without a launcher activity getLaunchIntentForPackage gives null, and the keyboard would
        // still count as missing.
        ComponentName launcher = new ComponentName(keyboard, keyboard + ".Launcher");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of 10 ms make about ten seconds. Main-looper work runs during idle, and
        // background threads get on during the sleeps.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Returns false if the condition never held, so callers assert the result.
        return condition.getAsBoolean();
    }
}
