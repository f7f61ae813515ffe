/*
 * Checks the wallpaper flow end to end under Robolectric with native graphics. The theme screen's
 * set-as-wallpaper button opens WallpaperActivity with the "push" source. That screen shows its
 * picture and leaves a wallpaper.jpg in the app's external files directory. Its install button
 * then sets the keyboard_background drawable as the system wallpaper, stores "apply_wallpaper",
 * reports the action and finishes. A second test detaches and reattaches the screen and cycles the
 * lifecycle, expecting no exception.
 */
package com.bralerix.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralerix.plugin.activity.MainActivity;
import com.bralerix.plugin.activity.WallpaperActivity;
import com.ikeyboard.theme.sweet.love.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import settings.store.local.prefs.SharedPrefs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void wallpaperScreenShowsAndSetsThemeWallpaper() throws Exception {
        TestSupport.installKeyboard();
        // The keyboard is installed so that MainActivity shows the theme screen, which has the
        // set-as-wallpaper button.
        Intent main = new Intent(app, MainActivity.class).putExtra("source", "push");
        Robolectric.buildActivity(MainActivity.class, main).setup().get()
                .findViewById(R.id.setAsWallpaperTV).performClick();
        // Robolectric records started activities instead of running them, so the wallpaper screen
        // is built from the recorded intent and keeps its extras.
        Intent opened = shadowOf(app).getNextStartedActivity();
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class, opened).setup().get();
        ImageView screenshot = activity.findViewById(R.id.keyboard_screenshot);
        assertTrue(TestSupport.await(() -> screenshot.getDrawable() != null));
        // The file is checked only after the picture has appeared, once the screen has had time to
        // write it.
        assertTrue(new File(app.getExternalFilesDir(null), "wallpaper.jpg").length() > 0);

        activity.findViewById(R.id.install).performClick();
        // sameAs compares pixels, so the system wallpaper must equal the decoded
        // keyboard_background exactly.
        assertTrue(BitmapFactory.decodeResource(app.getResources(), R.drawable.keyboard_background)
                .sameAs(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM)));
        assertTrue(SharedPrefs.getBoolean(app, "apply_wallpaper"));
        // The reported line joins the action name and the source, here "push" from the intent
        // built above.
        assertTrue(AppTest.reported().contains("action set_wallpaper push"));
        // finish runs only after a successful set, so isFinishing also shows that the IOException
        // branch was not taken.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wallpaperScreenDetachedAndReattachedRipplesWithoutCrash() {
        // Built without an intent, so the source extra is null.
        ActivityController<WallpaperActivity> controller = Robolectric.buildActivity(WallpaperActivity.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        View screen = content.getChildAt(0);
        content.removeView(screen);
        content.addView(screen);
        controller.pause().resume();
        // idleFor runs 1.5 s of queued work in one call, unlike ScreensTest's 10 ms steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }
}
