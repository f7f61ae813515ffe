/*
 * Runs MainActivity and its preview views under Robolectric, with the keyboard absent unless
 * TestSupport.installKeyboard adds it first. The tests cover which screen is chosen, where its
 * buttons lead, and how the finger hint moves as "apply_kb" and "apply_wallpaper" are set. They
 * also check that the typing preview holds on pause and goes on after resume, and that detaching
 * and reattaching a screen and then cycling the lifecycle raises nothing. The last test checks
 * that an empty description hides its view. Frame-driven checks move the main looper on in 10 ms
 * steps through idle.
 */
package com.bralerix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralerix.plugin.activity.MainActivity;
import com.bralerix.plugin.activity.WallpaperActivity;
import com.bralerix.plugin.view.PreviewInstallView;
import com.bralerix.plugin.view.PreviewThemeView;
import com.ikeyboard.theme.sweet.love.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import settings.store.local.prefs.SharedPrefs;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup runs create, start and resume, so the preview is already running when the controller
     * returns. A null source leaves getStringExtra returning null.
     */
    private static ActivityController<MainActivity> start(String source) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("source", source);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** The id of the view that the finger is placed below. */
    private static int fingerAnchor(MainActivity activity) {
        View finger = activity.findViewById(R.id.finger);
        // Reads the RelativeLayout BELOW rule rather than a drawn position, so no layout pass is
        // needed.
        return ((RelativeLayout.LayoutParams) finger.getLayoutParams()).getRule(RelativeLayout.BELOW);
    }

    /** Moves the clock on frame by frame. */
    private static void idle(int millis) {
        // Stepping 10 ms at a time lets each frame callback and animator update run in turn;
        // idle(1000) takes 100 steps.
        for (int i = 0; i < millis; i += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void keyboardMissingShowsInstallScreenThatOpensStore() {
        MainActivity activity = start(null).get();
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof PreviewInstallView);
        assertEquals("Install keyboard", ((TextView) activity.findViewById(R.id.ctaBtn)).getText().toString());

        // With no keyboard present, applyTheme takes the store branch.
        activity.findViewById(R.id.install).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.theme.host.keyboard", store.getDataString());
        // The store branch never sets apply_kb.
        assertFalse(SharedPrefs.getBoolean(app, "apply_kb"));
    }

    @Test
    public void keyboardInstalledThemeScreenAppliesThemeAndFingerMovesOn() {
        TestSupport.installKeyboard();
        ActivityController<MainActivity> controller = start(null);
        MainActivity activity = controller.get();
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof PreviewThemeView);
        // Before the theme is applied, the finger sits below ic_icon.
        assertEquals(R.id.ic_icon, fingerAnchor(activity));

        // The preview area is a second way to apply the theme on this screen.
        activity.findViewById(R.id.rlPreview).performClick();
        Intent keyboard = shadowOf(app).getNextStartedActivity();
        assertEquals("com.theme.host.keyboard", keyboard.getComponent().getPackageName());
        assertEquals(app.getPackageName(), keyboard.getStringExtra("theme_package"));
        assertTrue(SharedPrefs.getBoolean(app, "apply_kb"));

        // Once apply_kb is set, a pause and resume moves the finger to the next step, below
        // install_container.
        controller.pause().resume();
        assertEquals(R.id.install_container, fingerAnchor(activity));
        View wallpaper = activity.findViewById(R.id.setAsWallpaperTV);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) wallpaper.getLayoutParams();
        // The finger's top margin is the button's top margin plus half its height: 40 and 48 would
        // give 64.
        assertEquals(params.topMargin + params.height / 2,
                ((ViewGroup.MarginLayoutParams) activity.findViewById(R.id.finger).getLayoutParams()).topMargin);

        // Both steps done: the finger starts over at the install button.
        SharedPrefs.putBoolean(app, "apply_wallpaper", true);
        controller.pause().resume();
        assertEquals(R.id.ic_icon, fingerAnchor(activity));
        // The theme screen clears apply_wallpaper as it resets the finger, so the flag reads false
        // afterwards.
        assertFalse(SharedPrefs.getBoolean(app, "apply_wallpaper"));
    }

    @Test
    public void wallpaperButtonOpensWallpaperScreenWithSource() {
        // The "splash" source must reach the wallpaper screen's intent, where WallpaperActivity
        // reports it.
        start("splash").get().findViewById(R.id.setAsWallpaperTV).performClick();
        Intent wallpaper = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), wallpaper.getComponent().getClassName());
        assertEquals("splash", wallpaper.getStringExtra("source"));
    }

    @Test
    public void previewTypesHoldsOnPauseAndGoesOnOnResume() {
        // Frames come only as the test moves the clock, so the typing can be watched.
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> controller = start(null);
        TextView typed = controller.get().findViewById(R.id.preview_text);
        // After one second some of the sample text, but not necessarily all of it, has been typed;
        // any non-empty prefix passes.
        idle(1000);
        String before = typed.getText().toString();
        // Passing before as the message shows the typed text if the check fails.
        assertTrue(before, before.length() > 0 && "Sweet love, typed on your new keyboard".startsWith(before));

        controller.pause();
        // While paused, the text must keep the same prefix even though the clock moves on.
        idle(1000);
        assertEquals(before, typed.getText().toString());

        controller.resume();
        idle(1000);
        // After resume, typing goes on from where it stopped rather than holding.
        assertTrue(typed.getText().length() > before.length());
    }

    @Test
    public void themeScreenDetachedAndReattachedRipplesWithoutCrash() {
        TestSupport.installKeyboard();
        ActivityController<MainActivity> controller = start(null);
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        View screen = content.getChildAt(0);
        // Removing and re-adding the screen runs its detach and attach callbacks before the
        // lifecycle cycle.
        content.removeView(screen);
        content.addView(screen);
        controller.pause().resume();
        // The test asserts nothing, so it passes as long as these 1.5 s of frames raise no
        // exception.
        idle(1500);
    }

    @Test
    public void emptyDescriptionStaysHidden() {
        PreviewInstallView view = (PreviewInstallView) ((ViewGroup) start(null).get()
                .findViewById(android.R.id.content)).getChildAt(0);
        View description = view.findViewById(R.id.description);
        // An empty string counts as no description and hides the view; a non-empty one shows it
        // again.
        view.setInstallDescription("");
        assertEquals(View.GONE, description.getVisibility());
        view.setInstallDescription("Made for you");
        assertEquals(View.VISIBLE, description.getVisibility());
    }
}
