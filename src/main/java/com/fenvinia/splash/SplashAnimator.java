/*
 * Lays a full-screen splash over an activity's content and animates it away to reveal that
 * content. The constructor wraps the content view in a FrameLayout with the hidden splash
 * container on top. It then draws a screen-sized image with the logo cut out of a colour or
 * foreground fill. show makes the container visible and, once the image view reports its size,
 * waits DELAY_MS and plays one of two animation sequences. Each sequence ends by hiding the
 * container and showing the action bar again. The static ready and started flags are shared by all
 * instances and by ActivitySplash.
 */
package com.fenvinia.splash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.fenvinia.R;
import com.fenvinia.splash.scale.BitmapScaler;
import com.fenvinia.splash.view.ResizeCallbackImageView;

public class SplashAnimator {
    private static final int INITIAL_STATE = 1;
    private static final float PULSE_FROM_SCALE = 1.2f;
    private static final float PULSE_TO_SCALE = 1.0f;
    private static final float NORMAL_SCALE = 1.0f;
    private static final float ZOOM_SCALE = 3.0f;
    private static final int PULSE_DURATION = 1000;
    private static final int DELAY_MS = 1000;
    private static final int ZOOM_DURATION = 500;
    private static final int FADE_DURATION = 500;
    private static final int SCALE_DURATION = 300;
    private static final int ZOOM_OUT_DURATION = 500;
    private static final int ALPHA_DURATION = 200;
    /**
     * show copies this into started. Each sequence sets it back to true when it finishes, and
     * Builder.withReady can change it.
     */
    private static boolean ready = true;
    /**
     * Static, so once any show call sets it, later show calls return at once and ActivitySplash
     * skips the splash.
     */
    public static boolean started;
    private int screenWidth;
    private int screenHeight;
    private int offsetX = 0;
    private int offsetY = 0;
    private ViewGroup container;
    private AnimationType animationType = AnimationType.TYPE_2;
    private Drawable background;
    private Context context;
    private View overlayView;
    private int overlayColor;
    private Drawable foreground;
    private boolean colorMode;
    private ActionBar actionBar;
    private ResizeCallbackImageView imageView;


    /**
     * Order matters: the screen size must be read before initViews draws the image, and
     * attachToActivity must inflate the container before initViews looks up its views.
     */
    public SplashAnimator(Activity activity, ActionBar actionBar) {
        this.actionBar = actionBar;
        context = activity.getApplicationContext();
        readScreenSize(activity);
        attachToActivity(activity);
        initViews();
    }

    /**
     * Pulses the logo from 1.2x to 1.0x over 1000 ms. It then fades the overlay over 500 ms while
     * zooming the image to 3x about its centre, shifted by offsetX and offsetY. For example, a
     * view 1080 wide with offsetX 0 gives a pivot x of 540.
     */
    private void playTypeOneAnimation() {
        float pivotX = (imageView.getWidth() >> 1);
        float pivotY = (imageView.getHeight() >> 1);
        ScaleAnimation scaleAnimationTo = new ScaleAnimation(NORMAL_SCALE, ZOOM_SCALE, NORMAL_SCALE, ZOOM_SCALE, pivotX + offsetX, pivotY + offsetY);
        ScaleAnimation scaleAnimationFrom = new ScaleAnimation(PULSE_FROM_SCALE, PULSE_TO_SCALE, PULSE_FROM_SCALE, PULSE_TO_SCALE, pivotX, pivotY);
        AlphaAnimation alphaAnimation = new AlphaAnimation(INITIAL_STATE, 0);
        scaleAnimationFrom.setDuration(PULSE_DURATION);
        scaleAnimationTo.setDuration(ZOOM_DURATION);
        alphaAnimation.setDuration(FADE_DURATION);
        scaleAnimationFrom.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                overlayView.startAnimation(alphaAnimation);
                imageView.startAnimation(scaleAnimationTo);
            }
        });
        scaleAnimationTo.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                container.setVisibility(View.GONE);
                setActionBarVisible(true);
                ready = true;
            }
        });
        // Clears the 1.2x view scale set in initViews. View animations apply on top of the view's
        // own scale, so without this the pulse would start at 1.44x.
        resetScale();
        imageView.startAnimation(scaleAnimationFrom);
    }

    /**
     * Fades the overlay first over 200 ms and then hides it. It pulses the image from 1.2x to 1.0x
     * over 300 ms and zooms it to 3x over 500 ms; only the zoom pivot uses the offsets.
     */
    private void playTypeTwoAnimation() {
        float pivotX = (imageView.getWidth() >> 1);
        float pivotY = (imageView.getHeight() >> 1);
        ScaleAnimation scaleAnimationTo = new ScaleAnimation(NORMAL_SCALE, ZOOM_SCALE, NORMAL_SCALE, ZOOM_SCALE, pivotX + offsetX, pivotY + offsetY);
        ScaleAnimation scaleAnimationFrom = new ScaleAnimation(PULSE_FROM_SCALE, PULSE_TO_SCALE, PULSE_FROM_SCALE, PULSE_TO_SCALE, pivotX, pivotY);
        AlphaAnimation alphaAnimation = new AlphaAnimation(INITIAL_STATE, 0);
        scaleAnimationFrom.setDuration(SCALE_DURATION);
        scaleAnimationTo.setDuration(ZOOM_OUT_DURATION);
        alphaAnimation.setDuration(ALPHA_DURATION);

        alphaAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                overlayView.setVisibility(View.GONE);
                resetScale();
                imageView.startAnimation(scaleAnimationFrom);
            }
        });

        scaleAnimationFrom.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.startAnimation(scaleAnimationTo);
            }
        });

        scaleAnimationTo.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                container.setVisibility(View.GONE);
                setActionBarVisible(true);
                ready = true;
            }
        });
        overlayView.startAnimation(alphaAnimation);
    }

    private void playAnimation() {
        switch (animationType) {
            case TYPE_1:
                playTypeOneAnimation();
                break;
            case TYPE_2:
                playTypeTwoAnimation();
                break;
        }
    }

    /**
     * The overlay starts white and the fill colour defaults to colorPrimary. The logo drawable
     * must be a BitmapDrawable because updateImage casts it.
     */
    private void initViews() {
        imageView = container.findViewById(R.id.image_view);
        overlayView = container.findViewById(R.id.overlay_view);
        overlayView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        final int color = ContextCompat.getColor(context, R.color.colorPrimary);
        overlayColor = color;
        background = ContextCompat.getDrawable(context, R.drawable.splash_start_screen_logo_foreground);
        // Holds the logo at the pulse start scale until the animation begins, so it does not jump
        // when the pulse starts.
        imageView.setScaleX(PULSE_FROM_SCALE);
        imageView.setScaleY(PULSE_FROM_SCALE);
        updateImage();
    }

    // Draws the fill (colour or scaled foreground) and cuts the logo out of it.
    private void updateImage() {
        // Throws ClassCastException if a drawable that is not a bitmap was set as the background.
        final BitmapDrawable background = (BitmapDrawable) this.background;

        final Bitmap bitmap = background.getBitmap();
        final Bitmap bmOverlay = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        // Centres the logo using integer division before the float conversion; for example, a
        // screen 1080 wide and a logo 432 wide give left = 540 - 216 = 324.
        final float left = ((screenWidth / 2) - (bitmap.getWidth() / 2));
        final float top = ((screenHeight / 2) - (bitmap.getHeight() / 2));

        Canvas canvas = new Canvas(bmOverlay);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The foreground is drawn only when colour mode is off and a foreground was set. It is
        // passed the screen height and width and drawn at the origin.
        if (!colorMode && foreground != null) {
            canvas.drawBitmap(BitmapScaler.scaleCenterCrop(((BitmapDrawable) foreground).getBitmap(), screenHeight, screenWidth), 0.0f, 0.0f, new Paint());
        } else {
            canvas.drawColor(overlayColor);
        }

        // DST_OUT erases the fill wherever the logo is opaque, leaving a logo-shaped hole through
        // which the views beneath show.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(bitmap, left, top, paint);
        imageView.setImageBitmap(bmOverlay);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Moves the activity's first content child into a new FrameLayout together with the inflated
     * splash container. The container is added second so it draws on top, and it starts hidden.
     */
    private void attachToActivity(Activity activity) {
        final ViewGroup parent = activity.findViewById(android.R.id.content);
        final ViewGroup contentView = (ViewGroup) parent.getChildAt(0);
        final LayoutInflater inflater = LayoutInflater.from(contentView.getContext());
        container = (ViewGroup) inflater.inflate(R.layout.splash_start_screen, null, false);
        final ViewGroup root = (ViewGroup) contentView.getParent();
        root.removeView(contentView);
        final FrameLayout frameLayout = new FrameLayout(root.getContext());
        frameLayout.addView(contentView);
        frameLayout.addView(container);
        root.addView(frameLayout);
        container.setVisibility(View.GONE);
    }

    private void readScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    private void setActionBarVisible(boolean visible) {
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    private void setOverlayColor(int color) {
        this.overlayColor = color;
        updateImage();
    }

    private void setForeground(Drawable drawable) {
        foreground = drawable;
        updateImage();
    }

    /**
     * Offsets only shift the zoom pivot and take effect at the next animation, so no redraw is
     * needed.
     */
    private void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    private void resetScale() {
        imageView.setScaleX(NORMAL_SCALE);
        imageView.setScaleY(NORMAL_SCALE);
    }

    private void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
    }

    private void setBackground(Drawable background) {
        this.background = background;
        updateImage();
    }

    public void show() {
        if (started) {
            return;
        }
        // started takes the value of ready, so with ready false the splash still shows but a later
        // show call is not blocked.
        started = ready;
        setActionBarVisible(false);
        if (container != null) {
            container.setVisibility(View.VISIBLE);
            // The animation waits for a size callback because its pivots come from the image
            // view's width and height, which are 0 before layout.
            imageView.setOnSizeChangedListener(new ResizeCallbackImageView.OnSizeChangedListener() {
                @Override
                public void onSizeChanged(int w, int h, int oldw, int oldh) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playAnimation();
                        }
                    }, DELAY_MS);
                }
            });
        }
    }

    private void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    private void setOverlayBackground(int color) {
        overlayView.setBackgroundColor(color);
    }

    private void setColorMode(boolean colorMode) {
        this.colorMode = colorMode;
    }

    public enum AnimationType {TYPE_1, TYPE_2}

    /**
     * Each with method changes the animator created in the constructor at once, and setters that
     * affect the drawn image redraw it immediately.
     */
    public static class Builder {
        private SplashAnimator animator;

        public Builder(Activity activity, ActionBar actionBar) {
            animator = new SplashAnimator(activity, actionBar);
        }

        public Builder withOverlayColor(int overlayColor) {
            // Colour mode is set before the colour so the redraw uses the plain fill instead of
            // any foreground.
            animator.setColorMode(true);
            animator.setOverlayColor(overlayColor);
            return this;
        }

        public Builder withBackground(Drawable background) {
            animator.setBackground(background);
            return this;
        }

        public Builder withOffsetY(int offsetY) {
            animator.setOffsetY(offsetY);
            return this;
        }

        public Builder withOverlayBackgroundColor(int color) {
            animator.setOverlayBackground(color);
            return this;
        }

        public Builder withOffsetX(int offsetX) {
            animator.setOffsetX(offsetX);
            return this;
        }

        public Builder withForeground(Drawable foreground) {
            // Colour mode is turned off first so the redraw draws this foreground.
            animator.setColorMode(false);
            animator.setForeground(foreground);
            return this;
        }

        public void show() {
            animator.show();
        }

        public Builder withReady(boolean r) {
            // Writes the static flag, so it affects every SplashAnimator instance, not only this
            // one.
            ready = r;
            return this;
        }

        public Builder withAnimationType(AnimationType type) {
            animator.setAnimationType(type);
            return this;
        }

        /**
         * Returns the animator without showing it; call show on it to start.
         */
        public SplashAnimator build() {
            return animator;
        }

    }
}
