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

    public static final int EVENT_0 = 0;
    public static final int EVENT_1 = 1;
    public static final int EVENT_2 = 2;
    public static final int EVENT_3 = 3;
    public static final int EVENT_4 = 4;
    public static final int EVENT_5 = 5;
    public static final int EVENT_6 = 6;
    public static final int EVENT_7 = 7;
    public static final int EVENT_8 = 8;
    public static final int EVENT_9 = 9;

    public static final int EVENT_10 = 10;

    public static void showEvent(int event, Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.toast_event_view, null);
        TextView tvEvent = view.findViewById(R.id.tvEvent);
        ImageView ivEvent = view.findViewById(R.id.ivIcon);
        if (event == EVENT_0) {
            ivEvent.setImageResource(R.drawable.ic_toast_warning);
            tvEvent.setText(R.string.wifi_not_ac);
        } else if (event == EVENT_1) {
            ivEvent.setImageResource(R.drawable.ic_toast_warning);
            tvEvent.setText(R.string.wifi_lost);
        } else if (event == EVENT_2) {
            ivEvent.setImageResource(R.drawable.ic_toast_warning);
            tvEvent.setText(R.string.code_error2);
        } else if (event == EVENT_3) {
            ivEvent.setImageResource(R.drawable.ic_toast_error);
            tvEvent.setText(R.string.conn_error);
        } else if (event == EVENT_4) {
            ivEvent.setImageResource(R.drawable.ic_launcher);
            tvEvent.setText(R.string.conn_ok);
        } else if (event == EVENT_5) {
            ivEvent.setImageResource(R.drawable.ic_toast_error);
            tvEvent.setText(R.string.refuse);
        } else if (event == EVENT_6) {
            ivEvent.setImageResource(R.drawable.ic_toast_warning);
            tvEvent.setText(R.string.scan_qr_first);
        } else if (event == EVENT_7) {
            ivEvent.setImageResource(R.drawable.ic_toast_warning);
            tvEvent.setText(R.string.screen_ok);
        } else if (event == EVENT_8) {
            ivEvent.setImageResource(R.drawable.ic_toast_warning);
            tvEvent.setText(R.string.busy);
        } else if (event == EVENT_9) {
            ivEvent.setImageResource(R.drawable.ic_toast_warning);
            tvEvent.setText(R.string.scree_refuse);
        } else if (event == EVENT_10) {
            ivEvent.setImageResource(R.drawable.ic_toast_warning);
            tvEvent.setText(R.string.connected);
        }

        Toast toast = new Toast(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        toast.setGravity(Gravity.TOP, 0, height / 2);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    public static void showMessage(Context context, int message) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.toast_message_view, null);
        TextView tvEvent = view.findViewById(R.id.tvToastMessage);
        tvEvent.setText(message);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }
}
