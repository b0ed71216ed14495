/*
 * Shows the splash animation and then opens GoActivity. If SplashAnimator.started is already set,
 * it goes straight to GoActivity. Otherwise it shows the animator and posts the switch to run
 * after three seconds.
 */
package com.fenvinia.splash;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvinia.R;
import com.fenvinia.app.GoActivity;

public class ActivitySplash extends AppCompatActivity {

    int delayMillis = 3 * 1000;
    private final Handler handler = new Handler();

    private void openMain() {
        Intent intent = new Intent(ActivitySplash.this, GoActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the splash draw behind the status and navigation bars on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (SplashAnimator.started) {
            openMain();
            finish();
            return;
        }
        this.setContentView(R.layout.activity_splash);
        new SplashAnimator.Builder(this, getSupportActionBar()).show();
        handler.postDelayed(() -> {
            openMain();
            finish();
        }, delayMillis);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending switch, so a destroyed splash screen does not start GoActivity later.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
