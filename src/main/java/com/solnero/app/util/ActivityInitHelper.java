package com.solnero.app.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.solnero.app.R;

/**
 * Set-up shared by the phone screens, called in onCreate before setContentView.
 */
public class ActivityInitHelper {

    /**
     * Window and theme together.
     */
    public static void init(Activity activity) {
        initWindow(activity);
        initTheme(activity);
    }

    /**
     * Draws the status bar in the phone's dark primary colour.
     */
    public static void initWindow(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.phone_primary_dark));
    }

    /**
     * The phone's theme, without an action bar: screens with a Toolbar make it their action bar.
     */
    public static void initTheme(Activity activity) {
        activity.setTheme(R.style.PhoneTheme);
    }
}
