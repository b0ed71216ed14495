package com.fenvinia.settings.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvinia.R;

import com.fenvinia.settings.bean.SettingItem;

/**
 * A focusable settings row: icon, title, and the value at the end (with "<" and ">" round it on
 * an option row, and a ">" after a text row that shows an arrow). Its tag is the title, which the
 * screens match clicks on. On an option row Left and Right tell the item's listener.
 */
public class SettingItemView extends LinearLayout {

    private final SettingItem item;
    private final TextView valueView;

    public SettingItemView(Context context, SettingItem item) {
        super(context);
        this.item = item;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setFocusable(true);
        setClickable(true);
        setTag(item.title);
        setBackgroundResource(R.drawable.panel_tv);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        if (item.iconRes != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(item.iconRes);
            addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        TextView titleView = new TextView(context);
        titleView.setText(item.title);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(pad, 0, pad, 0);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        valueView = new TextView(context);
        valueView.setTextColor(Color.WHITE);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        refresh();
    }

    /**
     * Shows the item's current value.
     */
    public void refresh() {
        String value = item.value == null ? "" : item.value;
        if (item.type == ItemType.TYPE_OPTION) {
            value = "<  " + value + "  >";
        } else if (item.showArrow) {
            value = value + "  >";
        }
        valueView.setText(value);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (item.type == ItemType.TYPE_OPTION && item.listener != null
                && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            item.listener.onSelectClick(item);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public enum ItemType {
        TYPE_TEXT,
        TYPE_OPTION
    }

    public interface OnSelectListener {
        void onSelectClick(SettingItem item);
    }
}
