/*
 * Hosts SettingFragment in its frame layout, and start opens this activity from any Context. The
 * fragment is added on first creation only; after recreation, the fragment manager restores the
 * existing one.
 */
package com.fenvinia.settings.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.fenvinia.R;
import com.fenvinia.settings.fragment.SettingFragment;

public class SettingActivity extends FragmentActivity {

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SettingActivity.class);
        context.startActivity(intent);
    }

    public void addSettingFragment() {
        getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, new SettingFragment()).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492908);
        // Adding again on recreation would stack a second SettingFragment over the restored one.
        if (savedInstanceState == null) {
            addSettingFragment();
        }
    }
}
