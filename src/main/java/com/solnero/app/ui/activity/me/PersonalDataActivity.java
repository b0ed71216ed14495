package com.solnero.app.ui.activity.me;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.solnero.app.AppBaseActivity;
import com.solnero.app.R;
import com.solnero.app.util.ActivityInitHelper;

/**
 * Profile screen opened from the avatar on the "me" tab; back closes it.
 */
public class PersonalDataActivity extends AppBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityInitHelper.init(this);
        setContentView(R.layout.activity_personal_data);
        findViewById(R.id.back_data).setOnClickListener(v -> finish());
    }
}
