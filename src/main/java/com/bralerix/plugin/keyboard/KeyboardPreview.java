package com.bralerix.plugin.keyboard;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.ikeyboard.theme.sweet.love.R;

/**
 * The live keyboard preview: plays back the sample text being typed, one letter at a time, above
 * the theme's keyboard image in the given view.
 */
public class KeyboardPreview {
    /**
     * Milliseconds per letter.
     */
    private static final int LETTER_DURATION = 150;

    private View previewView;
    private TextView typedText;
    private ValueAnimator typingAnimator;

    public KeyboardPreview(View previewView) {
        this.previewView = previewView;
        typedText = previewView.findViewById(R.id.preview_text);
    }

    /** Builds the playback; the text is typed again and again until it is stopped. */
    public void prepare() {
        // Layouts without a preview_text view get no playback, so start, pause, resume and stop
        // then do nothing.
        if (typedText == null) {
            return;
        }
        // Drops any earlier animator so that a second prepare does not leave two animators writing
        // the text.
        release();
        final String text = previewView.getResources().getString(R.string.preview_text);
        // Values run from 0 to the length, so the substring grows from empty to the whole text.
        typingAnimator = ValueAnimator.ofInt(0, text.length());
        // One LETTER_DURATION per letter: 40 letters give 6000 ms per pass.
        typingAnimator.setDuration((long) LETTER_DURATION * text.length());
        // A linear interpolator gives every letter the same time, where the default one would
        // speed up and slow down.
        typingAnimator.setInterpolator(new LinearInterpolator());
        typingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        typingAnimator.addUpdateListener(animation ->
                typedText.setText(text.substring(0, (Integer) animation.getAnimatedValue())));
    }

    /** Plays from the beginning. */
    public void start() {
        if (typingAnimator != null) {
            typingAnimator.start();
        }
    }

    public void pause() {
        if (typingAnimator != null) {
            typingAnimator.pause();
        }
    }

    public void resume() {
        if (typingAnimator != null) {
            typingAnimator.resume();
        }
    }

    /**
     * cancel keeps the animator, so start can play it again from the beginning. Only release drops
     * it.
     */
    public void stop() {
        if (typingAnimator != null) {
            typingAnimator.cancel();
        }
    }

    public void release() {
        if (typingAnimator != null) {
            typingAnimator.cancel();
            // Removing the listeners leaves a lingering animator reference no way to write into
            // the text view.
            typingAnimator.removeAllUpdateListeners();
            typingAnimator = null;
        }
    }

    /**
     * Once destroyed, prepare returns at once because typedText is null.
     */
    public void destroy() {
        release();
        typedText = null;
        previewView = null;
    }
}
