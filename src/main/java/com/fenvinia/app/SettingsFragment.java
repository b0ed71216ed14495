package com.fenvinia.app;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.fenvinia.R;

/**
 * Settings screen built entirely from R.xml.preferences; no preferences are added in code.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load Settings Ui from preferences.xml
        setPreferencesFromResource(R.xml.preferences,rootKey);
    }
}
