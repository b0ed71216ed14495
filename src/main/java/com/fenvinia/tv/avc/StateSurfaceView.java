/*
 * A SurfaceView that registers a holder callback in its constructor. The callback tracks whether
 * the surface exists in surfaceReady and forwards the created, changed and destroyed events to an
 * optional SurfaceListener.
 */
package com.fenvinia.tv.avc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class StateSurfaceView extends SurfaceView {

    /**
     * True between surfaceCreated and surfaceDestroyed. Readable by subclasses such as AvcPlayer.
     */
    boolean surfaceReady = false;


    public StateSurfaceView(Context context, AttributeSet attr) {
        super(context, attr);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                // The listener is copied to a local once, so the null check and the call use the
                // same reference even if the field changes in between.
                SurfaceListener listener2 = listener;
                if (listener2 != null) {
                    listener2.onSurfaceCreated(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                SurfaceListener listener2 = listener;
                if (listener2 != null) {
                    listener2.onSurfaceChanged(holder, format, width, height);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                SurfaceListener listener2 = listener;
                if (listener2 != null) {
                    listener2.onSurfaceDestroyed(holder);
                }
            }
        });
    }

    /**
     * Null by default, and then the callbacks only update surfaceReady. There is no setter, so it
     * is assigned from within the package.
     */
    SurfaceListener listener;

    public interface SurfaceListener {
        void onSurfaceCreated(SurfaceHolder holder);

        void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

        void onSurfaceDestroyed(SurfaceHolder holder);
    }


}
