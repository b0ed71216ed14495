/*
 * Shows a layout holding two alternative views and reveals the one that matches the orientation at
 * creation. Portrait reveals the port view, and any other orientation reveals the land view; the
 * other view keeps the visibility the layout gives it.
 */
package com.fenvinia.settings.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.fenvinia.R;

public class DownloadAppActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492893);

        View port = findViewById(R.id.port);
        View land = findViewById(R.id.land);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            port.setVisibility(View.VISIBLE);
        } else {
            land.setVisibility(View.VISIBLE);
        }
    }
}
