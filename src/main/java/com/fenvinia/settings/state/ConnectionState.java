package com.fenvinia.settings.state;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Whether a cast session is active. The flag is kept beside the settings, in the default
 * SharedPreferences under "connection_active", so it outlives the service that sets it.
 */
public class ConnectionState {

    private static final String KEY_ACTIVE = "connection_active";
    private final SharedPreferences preferences;

    public ConnectionState(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setActive(boolean active) {
        preferences.edit().putBoolean(KEY_ACTIVE, active).apply();
    }
}
