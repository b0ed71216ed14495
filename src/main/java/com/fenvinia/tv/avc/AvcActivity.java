/*
 * Shows the activity_main layout and keeps the AvcPlayer found in it. The player is neither
 * configured nor started here, and onClick accepts clicks but does nothing.
 */
package com.fenvinia.tv.avc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.fenvinia.tv.R;

public class AvcActivity extends Activity implements View.OnClickListener {
    public static String TAG = "MainActivity";
    private AvcPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        player = findViewById(R.id.avc_player);
    }

    @Override
    public void onClick(View v) {
    }
}
