package com.fenvinia.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.ArrayRes;

/**
 * A TextView that shows a list of texts in turn: every TIMEOUT_MS the current text fades out and
 * the next fades in, wrapping round to the first. It cycles only while attached to a window.
 */
public class FadingTextView extends TextView {

    private static final long TIMEOUT_MS = 5000;
    private static final long FADE_MS = 500;

    private CharSequence[] texts;
    private int position;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            animate().alpha(0f).setDuration(FADE_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    position = (position + 1) % texts.length;
                    setText(texts[position]);
                    animate().alpha(1f).setDuration(FADE_MS);
                    postDelayed(next, TIMEOUT_MS);
                }
            });
        }
    };

    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the first text of the array at once and starts over from it on each call.
     */
    public void setTexts(@ArrayRes int texts) {
        this.texts = getResources().getTextArray(texts);
        position = 0;
        removeCallbacks(next);
        animate().cancel();
        setAlpha(1f);
        setText(this.texts[0]);
        schedule();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        animate().cancel();
        setAlpha(1f);
        super.onDetachedFromWindow();
    }

    private void schedule() {
        removeCallbacks(next);
        if (texts != null && texts.length > 1 && isAttachedToWindow()) {
            postDelayed(next, TIMEOUT_MS);
        }
    }
}
