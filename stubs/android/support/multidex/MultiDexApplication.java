package android.support.multidex;

import android.app.Application;

/**
 * Stand-in for the multidex support library's application: on the JVM there is no dex to
 * install, so it is a plain Application.
 */
public class MultiDexApplication extends Application {
}
