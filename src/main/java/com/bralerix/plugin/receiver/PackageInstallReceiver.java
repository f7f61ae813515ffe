/*
 * Registered at runtime for package-added broadcasts, it compares each added package name with the
 * keyboard package that AppManager holds. On a match it starts MainActivity in a new task, which
 * then finds the keyboard installed and shows the theme screen.
 */
package com.bralerix.plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bralerix.plugin.activity.MainActivity;
import com.bralerix.plugin.manager.AppManager;

/** Opens the theme screen as soon as the keyboard is installed, so the theme can be applied. */
public class PackageInstallReceiver extends BroadcastReceiver {

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        context.registerReceiver(new PackageInstallReceiver(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getSchemeSpecificPart gives the bare name: "package:com.other.app" yields
        // "com.other.app", which does not match, so nothing starts.
        if (intent.getData() != null && intent.getData().getSchemeSpecificPart()
                .equals(AppManager.getInstance().getKeyboardPackage())) {
            context.startActivity(new Intent(context, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
