/*
 * Checks what the application reports on its first and second creation, reading StatsReporter
 * output from Robolectric's captured log. The first onCreate, run by Robolectric before the test,
 * must report app_launch once and store version 33 as "last_version". It must also report
 * first_launch from the background task and clear the default-preference "app_launch" flag. A
 * second onCreate must report app_start and neither first-run event again.
 */
package com.bralerix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.bralerix.plugin.manager.App;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import settings.store.local.prefs.SharedPrefs;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Also used by WallpaperTest. Each entry is the message text logged under the StatsReporter
     * tag.
     */
    static List<String> reported() {
        return ShadowLog.getLogsForTag("StatsReporter").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void firstLaunchReportsLaunchThenLaterLaunchReportsStart() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        String launch = "event app_launch com.ikeyboard.theme.sweet.love"
                + " {name=Sweet Love Keyboard Theme, app_version=33, kbd_version=-1}";
        assertTrue(reported().contains(launch));
        assertEquals(33, SharedPrefs.getInt(app, "last_version", 0));
        // first_launch comes from an asynchronous task, so the test polls the main looper instead
        // of asserting at once.
        assertTrue(TestSupport.await(() -> reported().contains(
                "event first_launch com.ikeyboard.theme.sweet.love {kbd_installed=false}")));
        assertTrue(TestSupport.await(() ->
                !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("app_launch", true)));

        app.onCreate();
        assertTrue(reported().contains("event app_start com.ikeyboard.theme.sweet.love"));
        assertEquals(1, reported().stream().filter(msg -> msg.startsWith("event app_launch")).count());
        // Gives any wrongly started background task time to report before the count is checked.
        Thread.sleep(100);
        assertEquals(1, reported().stream().filter(msg -> msg.startsWith("event first_launch")).count());
    }
}
