/*
 * Detects the soft keyboard from measure passes by comparing the height offered to this layout
 * with the display height below the status bar, then tells the registered KeyboardListener whether
 * the keyboard is shown or hidden. The layout's context must be an Activity, because onMeasure
 * casts it to reach the window and the display. The listener is called on every measure pass that
 * has a non-zero height, so it can receive the same shown or hidden call many times in a row.
 */
package app.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

public class SoftKeyboardLayout extends RelativeLayout {
    private final static String TAG = SoftKeyboardLayout.class.getName();

    private Rect visibleFrame = null;

    private boolean keyboardVisible = false;

    private KeyboardListener listener = null;

    public SoftKeyboardLayout(Context context) {
        super(context);
        if (null == visibleFrame) {
            visibleFrame = new Rect();
        }
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int guidanceHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        Activity activity = (Activity) getContext();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        int statusBarHeight = visibleFrame.top ;
        // Example: a display height of 1920 and a frame top of 60 give 1860 usable pixels; if the
        // layout is offered 1000, diff is 860 and the keyboard counts as shown.
        int usefulHeight = activity.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight;
        int diff = usefulHeight - guidanceHeight;
        if (listener != null && guidanceHeight != 0) {
            // a gap of more than 100px is treated as the soft keyboard being shown
            if (diff > 100) {
                // Reports the visible frame height minus this layout's top and bottom padding,
                // which is not the keyboard's own height.
                listener.onKeyboardShown(Math.abs(visibleFrame.height()) - getPaddingBottom() - getPaddingTop());
            } else {
                listener.onKeyboardHidden();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface KeyboardListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden();
    }
}
