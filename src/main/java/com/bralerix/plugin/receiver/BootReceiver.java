/*
 * Posts one reminder notification when a boot-completed broadcast arrives, unless the "apply_kb"
 * preference is already true. AppManager.applyTheme sets that preference after it starts the
 * keyboard. register turns the receiver component on at runtime through the package manager. The
 * notification opens MainActivity in a new task and is dismissed when tapped.
 */
package com.bralerix.plugin.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bralerix.plugin.activity.MainActivity;
import com.ikeyboard.theme.sweet.love.R;

import settings.store.local.prefs.SharedPrefs;

/** After boot, reminds the user to apply the theme until it has been applied. */
public class BootReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "theme";
    private static final int NOTIFICATION_ID = 1;

    /** The receiver is disabled in the manifest until the app has been started once. */
    public static void register(Context context) {
        // DONT_KILL_APP keeps the running process alive while the component state changes. Calling
        // this again leaves the component enabled.
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, BootReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, or a theme already applied, ends the call before anything is posted.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                || SharedPrefs.getBoolean(context, "apply_kb")) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationManager accepts a channel that already exists with the same id, so this can
        // run on every boot.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        // A receiver's context is not an activity, so the intent carries NEW_TASK.
        Intent open = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_logo)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notify_text))
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true);
        // The fixed id means a second boot before the theme is applied replaces the earlier
        // reminder instead of adding one.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
