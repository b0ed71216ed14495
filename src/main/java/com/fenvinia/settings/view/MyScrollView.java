package com.fenvinia.settings.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll changes to one listener and scrolls by an amount over a
 * given time.
 */
public class MyScrollView extends ScrollView {

    private OnScrollListener onScrollListener;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    /**
     * Scrolls by dx, dy pixels (negative scrolls back) over durationMs.
     */
    public void smoothScrollTo(int dx, int dy, int durationMs) {
        ObjectAnimator.ofInt(this, "scrollX", getScrollX(), getScrollX() + dx).setDuration(durationMs).start();
        ObjectAnimator.ofInt(this, "scrollY", getScrollY(), getScrollY() + dy).setDuration(durationMs).start();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface OnScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
