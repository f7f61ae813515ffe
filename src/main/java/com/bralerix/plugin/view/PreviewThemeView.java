/*
 * Same preview screen as the install view, plus an animated finger hint that points at the button
 * the user should tap next. updateFingerPosition chooses that button from the description's
 * visibility, the source, and two stored flags ("apply_kb" and "apply_wallpaper"), then places the
 * finger beside it. It creates one looping translation animator the first time it runs.
 * FingerAnimatorListener restarts a ripple on the chosen button each time the loop repeats. The
 * hint is updated on the first layout through startPreview, after each wallpaper click, and in
 * restartPreview. Detaching removes the listener, cancels the animator and destroys the keyboard
 * preview.
 */
package com.bralerix.plugin.view;

import base.app.stats.StatsReporter;
import base.common.ui.helper.BlurHelper;
import settings.store.local.prefs.SharedPrefs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ikeyboard.theme.sweet.love.R;
import com.bralerix.plugin.activity.WallpaperActivity;
import com.bralerix.plugin.keyboard.KeyboardPreview;
import com.bralerix.plugin.manager.App;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreviewThemeView extends RelativeLayout {
    private ImageView keyboardScreenshot;
    private ImageView fingerView;
    private RippleTextView wallpaperButton;
    private RippleTextView installButton;
    private View installContainer;
    private ImageView blurBackground;
    /**
     * Created by the first updateFingerPosition call and reused after that. It is null before
     * then, which pausePreview and restartPreview check for.
     */
    private ValueAnimator fingerAnimator;
    /**
     * Set to null on detach while the animator is kept, so the next bind creates a new listener
     * and adds it to the animator.
     */
    private FingerAnimatorListener fingerListener;
    private TextView installDescription;
    private RelativeLayout previewContainer;
    private ImageView logoIcon;
    private TextView ctaText;

    private KeyboardPreview themeController;

    private boolean attached;
    private boolean laidOut;

    private String source;

    public PreviewThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reuses a single listener and only retargets it; it is added to the animator once, when it is
     * created.
     */
    private void bindFingerListener(RippleTextView target) {
        if (fingerListener != null) {
            // setTarget also stops the ripple on the button that was targeted before.
            fingerListener.setTarget(target);
        } else {
            fingerListener = new FingerAnimatorListener(target, fingerView);
            fingerAnimator.addListener(fingerListener);
        }
    }

    /**
     * Blurs on a new single-thread executor that is shut down right after the task is submitted,
     * so its thread ends once the blur is done. The result is applied only if the view is still
     * attached both before posting and on the UI thread. Errors are swallowed.
     */
    private void blurScreenshot(final Bitmap bitmap) {
        ExecutorService pool = Executors.newSingleThreadExecutor();
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap blurred = BlurHelper.blur(bitmap, 25);
                    if (attached) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (attached) {
                                    blurBackground.setImageBitmap(blurred);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        });
        pool.shutdown();
    }

    /**
     * Moves the target diagonally up and to the left by offset on both axes, restarting forever.
     */
    private ValueAnimator createFingerAnimator(View target, int offset, int duration) {
        ValueAnimator animator = ObjectAnimator
                .ofPropertyValuesHolder(target,
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, -offset),
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, -offset));
        // With the 1000 ms duration passed in, the finger moves its full offset once per second,
        // jumps back, and fires onAnimationRepeat at every restart.
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        return animator;
    }

    private void onWallpaperClick(View view) {
        StatsReporter.reportAction(App.getAppContext(), "set_wallpaper_button", "set_click");
        if (!attached) {
            return;
        }
        if (!isShown()) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setClass(getContext(), WallpaperActivity.class);
            intent.putExtra("source", source);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().getApplicationContext().startActivity(intent);
        } catch (Exception e) {
        }

        // Runs even if starting the activity threw, so the hint can move on to the next button.
        updateFingerPosition();
    }

    // Places the finger next to the button that should be tapped next
    private void updateFingerPosition() {
        // Install is the default target. The description branch keeps it.
        RippleTextView target = installButton;
        ViewGroup.MarginLayoutParams targetParams = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fingerView.getLayoutParams();
        // The first matching branch wins: a visible description, then a "splash" source, then
        // "apply_kb" not set, then "apply_wallpaper" not set, which is the only branch that points
        // at the wallpaper button. addRule with BELOW replaces the earlier BELOW anchor, so only
        // the latest one applies.
        if (installDescription.getVisibility() == VISIBLE) {
            params.addRule(RelativeLayout.BELOW, R.id.description);
        } else if ("splash".equals(source)) {
            params.addRule(RelativeLayout.BELOW, R.id.ic_icon);
            target = installButton;
            targetParams = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
        } else if (!SharedPrefs.getBoolean(App.getAppContext(), "apply_kb")) {
            params.addRule(RelativeLayout.BELOW, R.id.ic_icon);
            target = installButton;
            targetParams = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
        } else if (!SharedPrefs.getBoolean(App.getAppContext(), "apply_wallpaper")) {
            params.addRule(RelativeLayout.BELOW, R.id.install_container);
            target = wallpaperButton;
            targetParams = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
        } else {
            // Clears "apply_wallpaper", so the next call takes the wallpaper branch if "apply_kb"
            // is still set.
            SharedPrefs.putBoolean(App.getAppContext(), "apply_wallpaper", false);
            params.addRule(RelativeLayout.BELOW, R.id.ic_icon);
            target = installButton;
            targetParams = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
        }

        // The left margin is three quarters of the view's width, so 1080 gives 810. The top margin
        // is the target's top margin plus half of its layout-param height, taken from the params
        // and not from the measured size.
        params.setMargins(getWidth() * 3 / 4,
                targetParams.topMargin + targetParams.height / 2,
                0, 0);

        fingerView.setLayoutParams(params);
        fingerView.setVisibility(VISIBLE);

        // The animator is started only when it is created. Later calls only retarget it, so after
        // pausePreview cancels it, only restartPreview starts it again.
        if (fingerAnimator == null) {
            // Scales the offset to screen height, at 8 px per 1080. For example, 1920 gives 15360
            // / 1080 = 14 px after integer division.
            int offset = getResources().getDisplayMetrics().heightPixels * 8 / 1080;
            fingerAnimator = createFingerAnimator(fingerView, offset, 1000);
            bindFingerListener(target);
            fingerAnimator.start();
        } else {
            bindFingerListener(target);
        }
    }

    private void adjustPreviewOffset() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) previewContainer.getLayoutParams();
        int topMargin = (getHeight() - installContainer.getBottom()) / 2;
        if (topMargin < 0) {
            // This happens in small screen
            ScrollView scrollView = findViewById(R.id.scrollView);
            scrollView.scrollTo(0, installContainer.getBottom() - getHeight());
            topMargin = 0;
        }
        params.topMargin = topMargin;
        previewContainer.setLayoutParams(params);
    }

    /**
     * Cancels the finger loop and stops the preview. suspendPreview and hideThemePreview pause the
     * preview instead and leave the finger running.
     */
    public void pausePreview() {
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
        }
        if (themeController != null) {
            themeController.stop();
        }
    }

    public void inflatePreview() {
        if (themeController == null) {
            ViewStub viewStub = findViewById(R.id.theme_preview);
            themeController = new KeyboardPreview(viewStub.inflate());
        }
    }

    public void startPreview() {
        if (themeController != null) {
            themeController.prepare();
        }
        adjustPreviewOffset();
        updateFingerPosition();
        if (themeController != null) {
            themeController.start();
        }
    }

    public void suspendPreview() {
        if (themeController != null) {
            themeController.pause();
        }
    }

    public void hideThemePreview() {
        if (themeController != null) {
            themeController.pause();
        }
    }

    /**
     * Moves the finger first. Then cancel followed by start replays the loop from its starting
     * value, and the preview starts again without prepare.
     */
    public void restartPreview() {
        updateFingerPosition();
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
            fingerAnimator.start();
        }
        if (themeController != null) {
            themeController.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    /**
     * The listener is detached from its views and removed from the animator, which is cancelled
     * before the preview is destroyed, so no repeat callback touches a stale target.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        if (fingerListener != null) {
            fingerListener.setFinger(null);
            fingerListener.setTarget(null);
            // fingerAnimator is non-null here, because a listener is only created after
            // updateFingerPosition has created the animator.
            fingerAnimator.removeListener(fingerListener);
            fingerListener = null;
        }
        if (fingerView != null) {
            // clearAnimation only affects view Animations. The ValueAnimator is cancelled
            // separately below.
            fingerView.clearAnimation();
        }
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
        }
        if (themeController != null) {
            themeController.stop();
            themeController.destroy();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        blurBackground = findViewById(R.id.iv_bg_blur);
        installDescription = findViewById(R.id.description);
        keyboardScreenshot = findViewById(R.id.keyboard_screenshot);
        installButton = findViewById(R.id.install);
        installContainer = findViewById(R.id.install_container);
        previewContainer = findViewById(R.id.rlPreview);
        logoIcon = findViewById(R.id.ic_icon);
        ctaText = findViewById(R.id.ctaBtn);

        fingerView = findViewById(R.id.finger);

        View blockView = findViewById(R.id.blockView);
        blockView.setOnClickListener(view -> {
        });

        wallpaperButton = findViewById(R.id.setAsWallpaperTV);
        wallpaperButton.setOnClickListener(view -> onWallpaperClick(view));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!laidOut) {
            startPreview();
            laidOut = true;
        }
    }

    public void setCta(int descriptionId) {
        if (ctaText != null) {
            ctaText.setText(descriptionId);
        }
    }

    public void setInstallDescription(CharSequence text) {
        if (installDescription == null || TextUtils.isEmpty(text)) {
            return;
        }
        installDescription.setText(text);
        installDescription.setVisibility(VISIBLE);
    }

    public void setKeyboardScreenshotImageUrl(String url) {
        Glide.with(getContext()).load(url).asBitmap().listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (attached) {
                    blurScreenshot(resource);
                }
                return false;
            }
        }).into(keyboardScreenshot);
    }

    public void setKeyboardScreenshotRes(int screenshotRes) {
        Glide.with(getContext()).load(screenshotRes).asBitmap().listener(new RequestListener<Integer, Bitmap>() {
            @Override
            public boolean onException(Exception e, Integer model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Integer model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (attached) {
                    blurScreenshot(resource);
                }
                return false;
            }
        }).into(keyboardScreenshot);
    }

    public void setLogo(int logoRes) {
        logoIcon.setImageResource(logoRes);
    }

    public void setOnInstallListener(OnClickListener listener) {
        if (listener == null) {
            return;
        }
        if (installButton == null) {
            return;
        }
        installButton.setOnClickListener(listener);
    }

    /**
     * Lets a tap anywhere on the preview area act as well. A null listener or a missing container
     * is ignored.
     */
    public void setOnPreviewInstallListener(OnClickListener listener) {
        if (listener == null) {
            return;
        }
        if (previewContainer == null) {
            return;
        }
        previewContainer.setOnClickListener(listener);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setLogo(String url) {
        int padding = getResources().getDimensionPixelOffset(R.dimen.push_icon_padding);
        logoIcon.setPadding(padding, padding, padding, padding);
        Glide.with(getContext()).load(url).into(logoIcon);
    }

    public void setCta(String text) {
        if (ctaText != null) {
            ctaText.setText(text);
        }
    }

    /**
     * Static, so it holds no reference to the outer view, only to the target button and the finger
     * image.
     */
    public static class FingerAnimatorListener extends AnimatorListenerAdapter {
        RippleTextView target;
        ImageView finger;

        public FingerAnimatorListener(RippleTextView target, ImageView finger) {
            this.target = target;
            this.finger = finger;
        }

        public void setFinger(ImageView finger) {
            this.finger = finger;
        }

        /**
         * The old target's ripple is stopped before it is replaced, so only one button ripples at
         * a time.
         */
        public void setTarget(RippleTextView target) {
            if (this.target != null) {
                this.target.stopRipple();
            }
            this.target = target;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // The ripple origin is the difference between the two views' left and top positions.
            // For example, a finger left of 810 and a target left of 100 give x = 710. Both fields
            // must be non-null here, which is why the detach path removes this listener in the
            // same step that clears them.
            target.startRipple(finger.getLeft() - target.getLeft(),
                    finger.getTop() - target.getTop());
        }
    }
}
