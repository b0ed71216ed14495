package com.fenvinia.settings.utils;

import android.widget.Toast;

import com.fenvinia.RenderApplication;

/**
 * Short toasts for the settings screens.
 */
public class ToastHelper {

    public static void showToast(int resId) {
        showToast(RenderApplication.getAppContext().getString(resId));
    }

    public static void showToast(String text) {
        Toast.makeText(RenderApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }
}
