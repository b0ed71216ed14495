/*
 * Reuses the rename layout for a network name. It sets one LinearLayout to vertical with a top
 * margin, changes the title and hint, shows two extra views and prefills the field with the SSID
 * from DeviceUtils, limited by a MaxLengthFilter built with 32. The confirm button only checks the
 * input and closes the screen; the cancel button closes it directly.
 */
package com.fenvinia.settings.app;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenvinia.R;

import com.fenvinia.settings.utils.MaxLengthFilter;
import com.fenvinia.settings.utils.ResUtils;
import com.fenvinia.settings.utils.ToastHelper;
import com.fenvinia.util.DeviceUtils;

/**
 * 重命名wifi名字
 */
public class RenameWifiActivity extends FragmentActivity implements View.OnClickListener{

    private EditText nameInput;
    private String originalName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492906);
        LinearLayout ll = findViewById(2131296906);
        ll.setOrientation(LinearLayout.VERTICAL);
        // These are FrameLayout params, so they fit only if ll's parent is a FrameLayout; they
        // center ll horizontally below a top margin.
        FrameLayout.LayoutParams lpl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lpl.gravity = Gravity.CENTER_HORIZONTAL;
        lpl.setMargins(0, ResUtils.getDimen(2131165587), 0, 0);
        ll.setLayoutParams(lpl);

        TextView title = findViewById(R.id.title);
        title.setText(2131886800);
        findViewById(2131296450).setVisibility(View.VISIBLE);
        findViewById(2131296451).setVisibility(View.VISIBLE);

        nameInput = findViewById(2131296905);
        nameInput.setHint(2131886386);
        nameInput.setFilters(new InputFilter[]{new MaxLengthFilter(32)});

        // The field is prefilled with the current network's name, the same text as originalName,
        // so untouched input counts as unchanged.
        originalName = DeviceUtils.getSsid();
        nameInput.setText(originalName);
        nameInput.setSelection(nameInput.getText().length());
        findViewById(2131296820).setOnClickListener(this);
        findViewById(2131296404).setOnClickListener(this);
    }

    private void confirmAndFinish() {
        String newName = nameInput.getText().toString().trim();
        // Only a non-empty, changed name containing '&' is refused with a toast; any other input,
        // including an unchanged name with '&', closes the screen.
        if (!TextUtils.isEmpty(newName) && !originalName.equals(newName)
                && newName.contains("&")) {
            ToastHelper.showToast(ResUtils.getString(2131886655));
            return;
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by the raw id values that received click listeners in onCreate.
        switch (v.getId()) {
            case 2131296404:
                finish();
                break;
            case 2131296820:
                confirmAndFinish();
                break;
        }
    }
}
