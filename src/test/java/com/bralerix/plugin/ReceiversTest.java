/*
 * Drives both broadcast receivers with real broadcasts on the Robolectric application. This relies
 * on application start-up having registered the package receiver and enabled the boot receiver.
 * One test checks that only the keyboard's own package starts MainActivity, with NEW_TASK. The
 * other checks that boot posts one notification opening MainActivity while "apply_kb" is false,
 * and none once it is true.
 */
package com.bralerix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.bralerix.plugin.activity.MainActivity;
import com.bralerix.plugin.receiver.BootReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import settings.store.local.prefs.SharedPrefs;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void keyboardInstallOpensThemeScreenAndOtherPackagesDoNot() {
        // com.other.app is not the keyboard package, so no activity may start.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")));
        // Broadcasts are delivered on the main looper, so it is drained before checking what
        // started.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());

        // The same package name appears in ScreensTest's expected store link.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.theme.host.keyboard")));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void bootPostsReminderUntilThemeIsApplied() throws Exception {
        // Checks that start-up has already enabled the component, which BootReceiver.register
        // does.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Clearing the first reminder makes the later zero count show that the second boot posted
        // nothing.
        manager.cancelAll();
        // With the theme marked applied, onReceive returns before it touches the notification
        // manager.
        SharedPrefs.putBoolean(app, "apply_kb", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
