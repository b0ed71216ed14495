/*
 * An ImageView that passes each size change from layout on to one optional listener, after the
 * base class has handled it.
 */
package com.fenvinia.splash.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ResizeCallbackImageView extends ImageView {

    /**
     * Holds at most one listener. Setting a new one replaces the old one, and null turns
     * forwarding off.
     */
    private OnSizeChangedListener sizeListener;

    public ResizeCallbackImageView(Context context) {
        super(context);
    }

    public ResizeCallbackImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeCallbackImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // The base call runs first, so the listener is told only after ImageView has processed the
        // new size.
        super.onSizeChanged(w, h, oldW, oldH);
        if (sizeListener != null) {
            sizeListener.onSizeChanged(w, h, oldW, oldH);
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.sizeListener = listener;
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldW, int oldH);
    }
}
