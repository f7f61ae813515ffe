/*
 * A run harness rather than a check: it asserts nothing and exists for the two PNG files and the
 * printed log. The config fixes the screen qualifiers and native graphics, so views measure and
 * draw real pixels. save waits for both screens' images to load before drawing the whole window
 * into a bitmap.
 */
package com.bralerix.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;


import com.bralerix.plugin.activity.MainActivity;
import com.bralerix.plugin.activity.WallpaperActivity;
import com.ikeyboard.theme.sweet.love.R;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does on a phone-sized screen (-Dkeyboard=installed puts the keyboard
 * in the package manager first), writes target/main-screen.png and, through its set-as-wallpaper
 * button, target/wallpaper-screen.png, then prints logcat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void start() throws Exception {
        // Any value other than "installed", or none, leaves the install screen in place.
        if ("installed".equals(System.getProperty("keyboard"))) {
            TestSupport.installKeyboard();
        }
        // No intent is given, so the activity sees no source extra.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        save(main, "target/main-screen.png");
        // Robolectric records started activities instead of launching them, so the wallpaper
        // screen is built by hand from the recorded intent.
        main.findViewById(R.id.setAsWallpaperTV).performClick();
        Intent wallpaper = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        save(Robolectric.buildActivity(WallpaperActivity.class, wallpaper).setup().get(), "target/wallpaper-screen.png");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
    }

    private static void save(Activity activity, String file) throws Exception {
        ImageView screenshot = activity.findViewById(R.id.keyboard_screenshot);
        ImageView blur = activity.findViewById(R.id.iv_bg_blur);
        // Images load asynchronously, so the main looper runs until both image views have
        // drawables. await's result is not checked, so after a timeout whatever is showing is
        // still saved.
        TestSupport.await(() -> screenshot.getDrawable() != null && blur.getDrawable() != null);
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which setup has already measured.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file);
    }
}
