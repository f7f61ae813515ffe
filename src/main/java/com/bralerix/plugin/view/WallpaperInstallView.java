/*
 * Shows a wallpaper preview with a blurred copy behind it, an install button and a finger image
 * that loops toward the button. After inflation the view finds its children and starts loading:
 * the wallpaper drawable is saved as a JPEG in app external storage, Glide decodes it into the
 * screenshot view, and the loaded bitmap is blurred on a worker thread for the background. On the
 * first layout the preview is centered and the finger is placed. A repeating animator moves the
 * finger, and a RippleFingerListener starts a ripple on the button at each repeat. The attached
 * flag gates background work, and detaching drops the listener and cancels the animator.
 */
package com.bralerix.plugin.view;

import app.graphics.common.utils.BitmapSaver;
import base.common.ui.helper.BlurHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ikeyboard.theme.sweet.love.R;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WallpaperInstallView extends RelativeLayout {

    private ImageView blurBackground;
    private TextView description;
    private ImageView screenshot;
    private RippleTextView install;
    private RelativeLayout previewLayout;
    private ImageView finger;

    /**
     * Created by the first showFinger call and kept across detach, so restartAnimation can start
     * it again.
     */
    private ValueAnimator fingerAnimator;
    /**
     * At most one listener sits on fingerAnimator at a time; after detach it is null until
     * showFinger rebuilds it.
     */
    private RippleFingerListener rippleListener;
    /**
     * Set after the first onLayout so that centering and finger placement run only once.
     */
    private boolean layoutDone;
    /**
     * Checked by the blur task and the Glide callback before they touch views, since both can
     * finish after detach.
     */
    private boolean attached;

    public WallpaperInstallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * fingerAnimator must already exist here; both callers in showFinger guarantee that. Reusing
     * the listener stops the ripple on its old target before switching.
     */
    private void attachRippleListener(RippleTextView target) {
        if (rippleListener != null) {
            rippleListener.setTarget(target);
        } else {
            rippleListener = new RippleFingerListener(target, finger);
            // Added once, when it is created; later calls only retarget it.
            fingerAnimator.addListener(rippleListener);
        }
    }

    private void blurBackground(final Bitmap source) {
        // A new single-thread executor is created for each call and shut down once its task is done.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The attached check is repeated on the UI thread because the view can detach
                    // between posting and running.
                    final Bitmap blur = BlurHelper.blur(source, 25);
                    if (attached) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (attached) {
                                    blurBackground.setImageBitmap(blur);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // The blurred background is optional; failures are ignored.
                }
            }
        });
        pool.shutdown();
    }

    // Moves the finger diagonally up-left by the given distance, repeating forever.
    private ValueAnimator createFingerAnimator(View finger, final int distance, int duration) {
        PropertyValuesHolder propertyValuesHolderX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0F, -distance);
        PropertyValuesHolder propertyValuesHolderY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0F, -distance);

        ObjectAnimator valueAnimator = ObjectAnimator.ofPropertyValuesHolder(finger,
                propertyValuesHolderX,
                propertyValuesHolderY);
        valueAnimator.setDuration(duration);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        return valueAnimator;
    }

    /**
     * getIdentifier returns 0 when no drawable named wallpaper exists in the package; that case
     * and any exception fall back to keyboard_background.
     */
    public static int getWallpaperResId(Resources resources, String packageName) {
        try {
            int resId = resources.getIdentifier("wallpaper", "drawable", packageName);
            if (resId != 0) {
                return resId;
            }
        } catch (Exception ignored) {
        }
        return R.drawable.keyboard_background;
    }

    /**
     * Returns null when external storage is unavailable, when saving reports failure or on any
     * exception. The image is written to the same wallpaper.jpg path on every call.
     */
    private File saveWallpaper(Context context) {
        try {
            File directory = context.getExternalFilesDir(null);
            if (directory == null) {
                return null;
            }
            Resources resources = context.getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(resources,
                    getWallpaperResId(resources, context.getPackageName()));
            File image = new File(directory, "wallpaper.jpg");
            if (BitmapSaver.saveBitmap(bitmap, image)) {
                return image;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * The left margin is three quarters of this view's width, so a 1080-wide view gets 810. The
     * top margin is half the button height plus its top margin, measured below the description.
     */
    private void showFinger() {
        RelativeLayout.LayoutParams fingerParams = (RelativeLayout.LayoutParams) finger.getLayoutParams();
        fingerParams.addRule(RelativeLayout.BELOW, R.id.description);
        MarginLayoutParams installParams = (MarginLayoutParams) install.getLayoutParams();
        fingerParams.setMargins(
                (getWidth() * 3 / 4),
                installParams.height / 2 + installParams.topMargin,
                0,
                0);
        finger.setLayoutParams(fingerParams);

        finger.setVisibility(View.VISIBLE);
        if (fingerAnimator == null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            final int duration = 1000;
            // The distance scales with screen height using integer math. A 1920-pixel-tall screen
            // gives 1920*8/1080 = 14 pixels per one-second cycle.
            final int distance = metrics.heightPixels * 8 / 1080;
            fingerAnimator = createFingerAnimator(finger, distance, duration);
            attachRippleListener(install);
            fingerAnimator.start();
        } else {
            attachRippleListener(install);
        }
    }

    /**
     * The preview is pushed down by half the space left under the install button. For a 1920-high
     * view with the button bottom at 1500, the top margin is 210.
     */
    private void centerPreview() {
        MarginLayoutParams params = (MarginLayoutParams) previewLayout.getLayoutParams();
        int topMargin = (getHeight() - install.getBottom()) / 2;
        // A negative value means the button extends past the view's bottom. The scroll view is
        // scrolled by that overflow and the margin stays at zero.
        if (topMargin < 0) {
            ScrollView scrollView = findViewById(R.id.scrollView);
            scrollView.scrollTo(0, install.getBottom() - getHeight());
            topMargin = 0;
        }
        params.topMargin = topMargin;
        previewLayout.setLayoutParams(params);
    }

    public void cancelAnimation() {
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
        }
    }

    /**
     * This needs measured sizes, so it runs from onLayout; before layout, getWidth and getHeight
     * are zero.
     */
    public void arrangeViews() {
        centerPreview();
        showFinger();
    }

    /**
     * The animator and listener are kept, so resumeAnimation can start them again.
     */
    public void stopAnimation() {
        cancelAnimation();
    }

    /**
     * Also re-positions the finger, because restartAnimation calls showFinger.
     */
    public void resumeAnimation() {
        restartAnimation();
    }


    /**
     * The wallpaper is saved synchronously on the calling thread before Glide starts. Returning
     * false from both callbacks leaves Glide to put the result into the screenshot view itself.
     */
    public void loadScreenshot() {
        Glide.with(getContext()).load(saveWallpaper(getContext())).asBitmap().listener(new RequestListener<File, Bitmap>() {
            @Override
            public boolean onException(Exception e, File model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, File model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (attached) {
                    blurBackground(resource);
                }
                return false;
            }
        }).into(screenshot);
    }

    public void restartAnimation() {
        showFinger();
        if (fingerAnimator != null) {
            // Cancelling first makes the loop begin again from zero translation.
            fingerAnimator.cancel();
            fingerAnimator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // Dropping the finger and target lets the listener stop referencing views after detach;
        // the ripple on the old target is stopped through setTarget, and the listener leaves the
        // animator so that a restart after reattaching adds a fresh one.
        if (rippleListener != null) {
            rippleListener.setFinger(null);
            rippleListener.setTarget(null);
            fingerAnimator.removeListener(rippleListener);
            rippleListener = null;
        }
        if (finger != null) {
            finger.clearAnimation();
        }
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        blurBackground = findViewById(R.id.iv_bg_blur);
        description = findViewById(R.id.description);
        screenshot = findViewById(R.id.keyboard_screenshot);
        install = findViewById(R.id.install);
        previewLayout = findViewById(R.id.rlPreview);
        finger = findViewById(R.id.finger);
        loadScreenshot();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The layoutDone guard keeps later layouts, such as ones caused by the margin changes,
        // from re-running arrangement.
        super.onLayout(changed, l, t, r, b);
        if (!layoutDone) {
            arrangeViews();
            layoutDone = true;
        }
    }

    /**
     * Null or empty text is ignored, so the description keeps whatever text and visibility it had.
     */
    public void setInstallDescription(CharSequence text) {
        if (description == null || TextUtils.isEmpty(text)) {
            return;
        }
        description.setText(text);
        description.setVisibility(View.VISIBLE);
    }

    /**
     * A null listener is ignored rather than clearing one already set.
     */
    public void setOnInstallListener(View.OnClickListener listener) {
        if (listener == null) {
            return;
        }
        if (install != null) {
            install.setOnClickListener(listener);
        }
    }

    /**
     * Clicks anywhere on the preview layout go to this listener; a null listener is ignored.
     */
    public void setOnPreviewInstallListener(View.OnClickListener listener) {
        if (listener == null) {
            return;
        }

        if (previewLayout != null) {
            previewLayout.setOnClickListener(listener);
        }
    }

    /**
     * onAnimationRepeat fires once per loop, so once a second with the 1000 ms duration. The
     * owning view nulls both fields on detach.
     */
    public static class RippleFingerListener extends AnimatorListenerAdapter {

        RippleTextView target;
        ImageView finger;

        public RippleFingerListener(RippleTextView view, ImageView imageView) {
            target = view;
            finger = imageView;
        }

        public void setFinger(ImageView finger) {
            this.finger = finger;
        }

        /**
         * Passing null only stops the ripple on the current target.
         */
        public void setTarget(RippleTextView target) {
            if (this.target != null) {
                this.target.stopRipple();
            }
            this.target = target;
        }

        // Starts a ripple on the target at the finger's position, relative to the target.
        @Override
        public void onAnimationRepeat(Animator animation) {
            target.startRipple(finger.getLeft() - target.getLeft(),
                    finger.getTop() - target.getTop());
        }

    }
}
