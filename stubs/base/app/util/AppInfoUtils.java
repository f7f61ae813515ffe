package base.app.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the theme SDK's app info helper: the keyboard's package comes from the app's
 * "keyboard_package" string setting, version codes from the PackageManager.
 */
public class AppInfoUtils {

    /** The version code given for a package that is not installed. */
    public static final int NOT_INSTALLED = -1;

    public static String getKeyboardPackage(Context context) {
        int id = context.getResources().getIdentifier("keyboard_package", "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    public static int getVersionCode(Context context) {
        return getPackageVersionCode(context, context.getPackageName());
    }

    public static int getPackageVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return NOT_INSTALLED;
        }
    }
}
