package com.fenvinia.settings.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvinia.R;

/**
 * A vertical list of focusable rows, one per item. A subclass fills each row's text, hears clicks
 * and, if it wants, focus moves.
 */
public abstract class FocusListView<T> extends LinearLayout {

    public FocusListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public abstract void bindView(TextView textView, int position, T item);

    public abstract void onItemClick(int position, T item);

    public void onItemSelected(int position, T item) {
    }

    /**
     * Shows the items and gives focus to the row at focusPosition.
     */
    public void setData(T[] items, int focusPosition) {
        removeAllViews();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            final T item = items[i];
            TextView row = new TextView(getContext());
            row.setFocusable(true);
            row.setClickable(true);
            row.setBackgroundResource(R.drawable.panel_tv);
            row.setTextColor(Color.WHITE);
            row.setPadding(pad, pad, pad, pad);
            bindView(row, position, item);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(position, item);
                }
            });
            row.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        onItemSelected(position, item);
                    }
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (focusPosition >= 0 && focusPosition < items.length) {
            getChildAt(focusPosition).requestFocus();
        }
    }

    public void setDataArr(T[] items) {
        setData(items, 0);
    }
}
