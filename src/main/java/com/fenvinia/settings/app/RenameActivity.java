/*
 * Lets the user edit the device name held by Setting; the field is prefilled with the current name
 * and limited by a MaxLengthFilter built with 20. OK saves a changed name, calls CenterManager
 * sync and closes; Cancel closes without saving.
 */
package com.fenvinia.settings.app;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.fenvinia.R;
import com.fenvinia.center.CenterManager;
import com.fenvinia.settings.Setting;
import com.fenvinia.settings.utils.MaxLengthFilter;
import com.fenvinia.settings.utils.ResUtils;
import com.fenvinia.settings.utils.ToastHelper;

/**
 * 重命名
 */
public class RenameActivity extends FragmentActivity implements View.OnClickListener{

    private EditText nameInput;
    private String originalName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492906);
        nameInput = findViewById(R.id.input);
        nameInput.setFilters(new InputFilter[]{new MaxLengthFilter(20)});
        originalName = Setting.get().getName();
        nameInput.setText(originalName);
        nameInput.setSelection(nameInput.getText().length());
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    private void saveName() {
        String newName = nameInput.getText().toString().trim();
        // Saving needs a non-empty trimmed input, a non-empty original and a difference between
        // them; for example, original "Room" and input " Room " trim to equal strings, so the
        // activity just closes.
        if (!TextUtils.isEmpty(newName) && !TextUtils.isEmpty(originalName)
                && !originalName.equals(newName)) {
            // A name containing '&' is refused with a toast, and the screen stays open for
            // correction.
            if (newName.contains("&")) {
                ToastHelper.showToast(ResUtils.getString(2131886655));
                return;
            }
            Setting.get().setName(newName);
            CenterManager.getInstance().sync();
        }
        finish();
    }

    public void onRenameFinished() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.ok:
                saveName();
                break;
        }
    }
}
