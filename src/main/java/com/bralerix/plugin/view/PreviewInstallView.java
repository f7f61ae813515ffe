/*
 * Custom RelativeLayout that shows a keyboard theme preview over a blurred copy of its screenshot,
 * with an install button and a set-as-wallpaper button. onFinishInflate looks up the child views
 * and wires the wallpaper click. On the first layout pass startPreview runs once: it centres the
 * preview area in the space above and below the install container and starts the keyboard preview,
 * if inflatePreview was called earlier. The attached flag is set and cleared by the window
 * callbacks. It gates the asynchronous blur results and wallpaper clicks. The host drives the
 * KeyboardPreview through the public pause, suspend, resume, activate and release methods, and
 * detaching from the window stops and destroys it.
 */
package com.bralerix.plugin.view;

import base.app.stats.StatsReporter;
import base.common.ui.helper.BlurHelper;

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

public class PreviewInstallView extends RelativeLayout {
    private ImageView keyboardScreenshot;
    private RippleTextView wallpaperButton;
    private RippleTextView installButton;
    private View installContainer;
    private ImageView blurBackground;
    private TextView installDescription;
    private RelativeLayout previewContainer;
    private ImageView logoIcon;
    private TextView ctaText;

    /**
     * Stays null until inflatePreview runs, and every lifecycle method checks it, so calling them
     * earlier does nothing.
     */
    private KeyboardPreview themeController;

    /**
     * Written on the UI thread by the attach and detach callbacks, and also read from the blur
     * worker thread.
     */
    private boolean attached;
    /**
     * Keeps startPreview to the first onLayout call, because layout runs many times.
     */
    private boolean laidOut;

    /**
     * Passed to the wallpaper activity as the "source" extra. It is null if setSource was never
     * called.
     */
    private String source;

    public PreviewInstallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Blurs on a background thread with radius 25, then hands the result back to the UI thread.
     * attached is checked before posting and again on the UI thread, because the view can detach
     * in between. Failures are swallowed and leave the background unblurred. Every call creates a
     * new executor, shut down once its task is done.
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

    private void onWallpaperClick(View view) {
        // Reported before the checks, so clicks that are then ignored are still counted.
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
            // The activity is started from the application context, which is not an activity, so
            // FLAG_ACTIVITY_NEW_TASK is needed. Any failure is swallowed and nothing opens.
            getContext().getApplicationContext().startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Uses half of the space left below the install container as the preview's top margin. For
     * example, a height of 1920 with the container bottom at 1500 gives 210. A height of 1200 with
     * the bottom at 1500 gives -150, so the scroll view moves down 300 and the margin becomes 0.
     * It reads measured positions, so it only works after layout, which is why startPreview calls
     * it from onLayout.
     */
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
     * Only stops the preview. releasePreview also releases it, and suspendPreview pauses it rather
     * than stopping it.
     */
    public void pausePreview() {
        if (themeController != null) {
            themeController.stop();
        }
    }

    public void releasePreview() {
        if (themeController != null) {
            themeController.stop();
            themeController.release();
        }
    }

    public void inflatePreview() {
        // A ViewStub can be inflated only once and then leaves the hierarchy, so the null check
        // stops a second lookup and inflate.
        if (themeController == null) {
            ViewStub viewStub = findViewById(R.id.theme_preview);
            themeController = new KeyboardPreview(viewStub.inflate());
        }
    }

    /**
     * prepare runs before the offset is applied and start runs after it. With no inflated preview,
     * only the offset changes.
     */
    public void startPreview() {
        if (themeController != null) {
            themeController.prepare();
        }
        adjustPreviewOffset();
        if (themeController != null) {
            themeController.start();
        }
    }

    public void resumePreview() {
        if (themeController != null) {
            themeController.resume();
        }
    }

    public void suspendPreview() {
        if (themeController != null) {
            themeController.pause();
        }
    }

    /**
     * Starts the preview without calling prepare first, unlike startPreview.
     */
    public void activatePreview() {
        if (themeController != null) {
            themeController.start();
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
        // The field is not cleared here, so inflatePreview will not create a new controller after
        // the view is attached again.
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

        View blockView = findViewById(R.id.blockView);
        // An empty click listener makes the view clickable, so it takes in taps that would
        // otherwise reach the views beneath it.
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
        // Empty or null text is ignored, and the description keeps whatever text and visibility it
        // already had.
        if (installDescription == null || TextUtils.isEmpty(text)) {
            return;
        }
        installDescription.setText(text);
        installDescription.setVisibility(VISIBLE);
    }

    public void setKeyboardScreenshotImageUrl(String url) {
        // Returning false from both callbacks lets Glide go on and set the bitmap into the
        // screenshot view. When a bitmap is ready, a blurred copy is made only while the view is
        // attached.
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
        // A null listener is ignored, so an existing listener cannot be cleared through this
        // method.
        if (listener == null) {
            return;
        }
        if (installButton == null) {
            return;
        }
        installButton.setOnClickListener(listener);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setLogo(String url) {
        // Only the URL variant adds padding, and the padding stays if setLogo(int) is called
        // later.
        int padding = getResources().getDimensionPixelOffset(R.dimen.push_icon_padding);
        logoIcon.setPadding(padding, padding, padding, padding);
        Glide.with(getContext()).load(url).into(logoIcon);
    }

    public void setCta(String text) {
        if (ctaText != null) {
            ctaText.setText(text);
        }
    }
}
