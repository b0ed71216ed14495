/*
 * Shows custom toasts for cast and network events and for plain messages. showEvent maps each
 * event constant to an icon and a string in an if-else chain and places the toast halfway down the
 * screen. showMessage shows a given string resource at the bottom for the long duration.
 */
package com.solnero.app.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnero.app.R;

public class CastEvents {

    /**
     * Event codes accepted by showEvent; each one selects a single icon and string in its chain.
     */
    public static final int EVENT_WIFI_NOT_CONNECTED = 0;
    public static final int EVENT_WIFI_LOST = 1;
    public static final int EVENT_CAST_STOPPED = 2;
    public static final int EVENT_CONNECT_FAILED = 3;
    public static final int EVENT_CONNECTED = 4;
    public static final int EVENT_REFUSED = 5;
    public static final int EVENT_STOP_CAST_FIRST = 6;
    public static final int EVENT_CAST_STARTED = 7;
    public static final int EVENT_BUSY = 8;
    public static final int EVENT_CAPTURE_REFUSED = 9;

    public static final int EVENT_ALREADY_CONNECTED = 10;

    /**
     * An event code that matches no branch leaves the layout's default icon and text. Only
     * EVENT_CONNECTED uses the launcher icon, EVENT_CONNECT_FAILED and EVENT_REFUSED use the error
     * icon, and all the others use the warning icon.
     */
    public static void showEvent(int event, Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, because the view is handed to the toast as its content.
        View view = inflater.inflate(R.layout.toast_event_view, null);
        TextView tvEvent = view.findViewById(R.id.tvEvent);
        ImageView ivEvent = view.findViewById(R.id.ivIcon);
        if (event == EVENT_WIFI_NOT_CONNECTED) {
            ivEvent.setImageResource(R.drawable.ic_toast_warning);
            tvEvent.setText(R.string.wifi_not_ac);
        } else if (event == EVENT_WIFI_LOST) {
            ivEvent.setImageResource(R.drawable.ic_toast_warning);
            tvEvent.setText(R.string.wifi_lost);
        } else if (event == EVENT_CAST_STOPPED) {
            ivEvent.setImageResource(R.drawable.ic_toast_warning);
            tvEvent.setText(R.string.code_error2);
        } else if (event == EVENT_CONNECT_FAILED) {
            ivEvent.setImageResource(R.drawable.ic_toast_error);
            tvEvent.setText(R.string.conn_error);
        } else if (event == EVENT_CONNECTED) {
            ivEvent.setImageResource(R.drawable.ic_launcher);
            tvEvent.setText(R.string.conn_ok);
        } else if (event == EVENT_REFUSED) {
            ivEvent.setImageResource(R.drawable.ic_toast_error);
            tvEvent.setText(R.string.refuse);
        } else if (event == EVENT_STOP_CAST_FIRST) {
            ivEvent.setImageResource(R.drawable.ic_toast_warning);
            tvEvent.setText(R.string.scan_qr_first);
        } else if (event == EVENT_CAST_STARTED) {
            ivEvent.setImageResource(R.drawable.ic_toast_warning);
            tvEvent.setText(R.string.screen_ok);
        } else if (event == EVENT_BUSY) {
            ivEvent.setImageResource(R.drawable.ic_toast_warning);
            tvEvent.setText(R.string.busy);
        } else if (event == EVENT_CAPTURE_REFUSED) {
            ivEvent.setImageResource(R.drawable.ic_toast_warning);
            tvEvent.setText(R.string.scree_refuse);
        } else if (event == EVENT_ALREADY_CONNECTED) {
            ivEvent.setImageResource(R.drawable.ic_toast_warning);
            tvEvent.setText(R.string.connected);
        }

        // The toast is built around the custom view rather than with makeText, so the icon and
        // text layout are shown.
        Toast toast = new Toast(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Gravity TOP with a y offset of half the display height puts the toast's top edge at
        // mid-screen; for example, a 1920-pixel display gives an offset of 960.
        int height = wm.getDefaultDisplay().getHeight();
        toast.setGravity(Gravity.TOP, 0, height / 2);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * message is a string resource id and is passed to setText(int).
     */
    public static void showMessage(Context context, int message) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.toast_message_view, null);
        TextView tvEvent = view.findViewById(R.id.tvToastMessage);
        tvEvent.setText(message);

        Toast toast = new Toast(context);
        // Bottom gravity with zero offsets keeps the default bottom position for message toasts.
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }
}
