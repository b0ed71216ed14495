package com.fenvinia.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvinia.tv.activity.MainActivity;

/**
 * The step from the splash to the home screen: it opens the TV home screen and closes.
 */
public class GoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
