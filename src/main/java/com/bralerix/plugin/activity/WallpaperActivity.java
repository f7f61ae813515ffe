/*
 * Shows one wallpaper screen and wires both its button and its picture tap to setWallpaper. That
 * method decodes the drawable named by WallpaperInstallView.getWallpaperResId, hands it to
 * WallpaperManager, records "apply_wallpaper", reports a "set_wallpaper" action with the launch
 * intent's "source" extra, and closes the screen. The view's animation runs between onResume and
 * onPause.
 */
package com.bralerix.plugin.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.bralerix.plugin.view.WallpaperInstallView;
import com.ikeyboard.theme.sweet.love.R;

import java.io.IOException;

import base.app.stats.StatsReporter;
import settings.store.local.prefs.SharedPrefs;

/** Shows the theme's wallpaper and sets it when the button or the picture is tapped. */
public class WallpaperActivity extends Activity {
    private WallpaperInstallView wallpaperView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wallpaperView = (WallpaperInstallView) getLayoutInflater().inflate(R.layout.wallpaper_install, null);
        View.OnClickListener setListener = view -> setWallpaper();
        wallpaperView.setOnInstallListener(setListener);
        wallpaperView.setOnPreviewInstallListener(setListener);
        setContentView(wallpaperView);
    }

    private void setWallpaper() {
        try {
            WallpaperManager.getInstance(this).setBitmap(BitmapFactory.decodeResource(getResources(),
                    WallpaperInstallView.getWallpaperResId(getResources(), getPackageName())));
        } catch (IOException e) {
            // If setting the wallpaper throws, the screen stays open and neither the flag nor the
            // report is written.
            return;
        }
        // ScreensTest shows the theme screen reading and clearing this flag on its next resume.
        SharedPrefs.putBoolean(this, "apply_wallpaper", true);
        StatsReporter.reportAction(this, "set_wallpaper", getIntent().getStringExtra("source"));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wallpaperView.resumeAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wallpaperView.stopAnimation();
    }
}
