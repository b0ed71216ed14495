/*
 * Fragment with a QR scan icon and a shortcut into the system's developer settings. Views are
 * inflated and wired in onCreateView. Each onResume reads the adb_enabled secure setting and shows
 * either a button or a text depending on it, so changes made in Settings appear when the user
 * returns. Both views open the same settings helper.
 */
package com.solnero.app.ui.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LineFragment extends CastFragment {
    private static final String TAG = "LineFragment";
    private Button developerButton;
    private TextView developerText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(2131492917, container, false);
        developerButton = view.findViewById(2131296557);
        developerText = view.findViewById(2131296558);
        ImageView searchView = view.findViewById(2131296594);
        // Scan results are handled by the inherited onActivityResult, which connects to a secure
        // sink.
        searchView.setOnClickListener(v -> startQrScan());
        int orientation = getResources().getConfiguration().orientation;
        // In any orientation other than portrait, this view is removed from the layout.
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            view.findViewById(2131296418).setVisibility(View.GONE);
        }
        developerButton.setOnClickListener(view1 -> {
            openDeveloperSettings();
        });
        developerText.setOnClickListener(view1 -> {
            openDeveloperSettings();
        });
        return view;
    }

    /**
     * Chooses the settings action from the development flag. A value of 0 switches to the general
     * settings screen and shows a long toast first. Any other value opens developer settings
     * directly. If starting the activity throws, for example when no activity handles the action,
     * the general settings screen is opened instead.
     */
    private void openDeveloperSettings() {
        int devEnabled = Settings.Secure.getInt(getActivity().getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        try {
            String developerAction="android.settings.APPLICATION_DEVELOPMENT_SETTINGS";
            if (devEnabled == 0) {
                developerAction="android.settings.SETTINGS";
                Toast.makeText(getActivity(), 2131886329, Toast.LENGTH_LONG).show();
            }
            startActivity(new Intent(developerAction));
        } catch (Exception e) {
            e.printStackTrace();
            startActivity(new Intent("android.settings.SETTINGS"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume() called");
        super.onResume();
        // A value of 0 shows the button and hides the text, and any other value does the reverse.
        // Example: with adb_enabled equal to 1, only the text is visible. The fields used here are
        // set in onCreateView, which runs before onResume.
        int devEnabled = Settings.Secure.getInt(getActivity().getContentResolver(), "adb_enabled", 0);
        developerButton.setVisibility(devEnabled == 0 ? View.VISIBLE : View.GONE);
        developerText.setVisibility(devEnabled == 0 ? View.GONE : View.VISIBLE);
    }
}
