/*
 * Picks one of two preview screens in onCreate by asking AppManager whether the keyboard's launch
 * intent resolves. It gives that screen the same screenshot, logo, call-to-action text and the
 * launch intent's "source" extra, and routes its taps to AppManager.applyTheme. Only one of the
 * two view fields is set, so the lifecycle callbacks branch on themeView being null to pause,
 * resume or release whichever screen is showing.
 */
package com.bralerix.plugin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bralerix.plugin.manager.AppManager;
import com.bralerix.plugin.view.PreviewInstallView;
import com.bralerix.plugin.view.PreviewThemeView;
import com.ikeyboard.theme.sweet.love.R;

/**
 * The launcher screen: the theme screen when the keyboard is installed, else the install screen.
 */
public class MainActivity extends Activity {
    private PreviewInstallView installView;
    private PreviewThemeView themeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String source = getIntent().getStringExtra("source");
        // One listener serves both screens. applyTheme starts the keyboard when it can be launched
        // and otherwise opens its store page, so the install screen's button leads to the store.
        View.OnClickListener applyListener = view -> AppManager.getInstance().applyTheme(this);
        // The check is made only here. If the keyboard is installed while this activity lives, the
        // install screen stays until the activity is created again.
        if (AppManager.getInstance().isKeyboardInstalled(this)) {
            themeView = (PreviewThemeView) getLayoutInflater().inflate(R.layout.preview_theme, null);
            themeView.setKeyboardScreenshotRes(R.drawable.keyboard_screenshot);
            themeView.setLogo(R.drawable.ic_logo);
            themeView.setCta(R.string.apply_theme);
            themeView.setSource(source);
            themeView.inflatePreview();
            themeView.setOnInstallListener(applyListener);
            // On the theme screen a tap on the preview area applies the theme as well.
            themeView.setOnPreviewInstallListener(applyListener);
            setContentView(themeView);
        } else {
            installView = (PreviewInstallView) getLayoutInflater().inflate(R.layout.preview_install, null);
            installView.setKeyboardScreenshotRes(R.drawable.keyboard_screenshot);
            installView.setLogo(R.drawable.ic_logo);
            installView.setCta(R.string.install_keyboard);
            installView.setSource(source);
            installView.inflatePreview();
            installView.setOnInstallListener(applyListener);
            setContentView(installView);
        }
    }

    /** The theme screen moves its finger to the next step and plays its preview again. */
    @Override
    protected void onResume() {
        super.onResume();
        if (themeView != null) {
            themeView.restartPreview();
        } else {
            // themeView is null here, so the install screen was inflated in onCreate and
            // installView is set.
            installView.resumePreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (themeView != null) {
            themeView.pausePreview();
        } else {
            installView.suspendPreview();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // installView is null when the theme screen was shown, which this check guards against.
        if (installView != null) {
            installView.releasePreview();
        }
    }
}
