/*
 * Produces a new bitmap of a fixed size, filled by the source image scaled uniformly and centered,
 * with any overflow cut off.
 */
package com.fenvinia.splash.scale;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

public class BitmapScaler {
    // Scales the bitmap to cover width x height while keeping its aspect ratio, centered and cropped
    public static Bitmap scaleCenterCrop(Bitmap bm, int height, int width) {
        // The parameters come height first, then width.
        int w = bm.getWidth();
        int h = bm.getHeight();

        // The larger ratio makes the image cover both sides. For example, 100x50 into 200x200
        // gives max(2, 4) = 4, so the image is drawn at 400x200 with left -100 and top 0.
        float scaleRatio = Math.max((float) width / (float) w, (float) height / (float) h);
        float resizeWidth = w * scaleRatio;
        float resizeHeight = h * scaleRatio;

        float left = (width-resizeWidth)/2;
        float top = (height-resizeHeight)/2;

        RectF targetRect = new RectF(left,top,left + resizeWidth,top + resizeHeight);
        Bitmap dest = Bitmap.createBitmap(width,height, bm.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(bm, null, targetRect, null);

        return dest;
    }
}
