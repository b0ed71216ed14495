/*
 * Shows one fixed layout, chosen by a raw resource id, and has no behaviour of its own.
 */
package com.fenvinia.settings.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class ContactActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492896);
    }
}
