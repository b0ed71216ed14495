/*
 * Shows a mirroring request from another device and waits for the user to accept, refuse, or
 * accept once, answering through CommandServer. A countdown started in onCreate ticks every second
 * on the main thread and sends a refusal automatically when it runs out. Any button press cancels
 * the countdown and closes the screen.
 */
package com.fenvinia.tv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvinia.R;
import com.fenvinia.net.CommandServer;
import com.fenvinia.settings.Setting;

public class AlertActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "AlertActivity";
    private Button rejectButton;
    private Button acceptButton;
    private Button ignoreButton;
    private TextView messageView;
    private TextView countdownView;
    private Handler handler = new Handler();
    private int secondsLeft;
    private String senderId;
    /**
     * Each run lowers the counter by one, then either reschedules itself a second later or sends a
     * refusal and closes the screen.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;

            if (secondsLeft <= 0) {
                CommandServer.getInstance().sendRefuse();
                finish();
            } else {
                countdownView.setText("" + secondsLeft);
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick() called with: v = [" + v + "]");
        boolean remember = false;
        switch (v.getId()) {
            case R.id.accept:
                remember = true;
                CommandServer.getInstance().sendAccept(remember);
                Setting.get().addAcceptSender(senderId);
                break;

            case R.id.reject:
                CommandServer.getInstance().sendRefuse();
                break;

            // The once-only choice still sends an accept, but with remember false and without
            // storing the sender id in Setting.
            case R.id.reject_once:
                remember = false;
                CommandServer.getInstance().sendAccept(remember);
                break;
        }
        // Removing the pending tick keeps the countdown from sending a second, automatic refusal
        // after the user has answered.
        handler.removeCallbacks(countdownRunnable);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alert_dialog_with_countdown);

        messageView = findViewById(R.id.content);
        countdownView = findViewById(R.id.countdown);

        rejectButton = findViewById(R.id.reject);
        acceptButton = findViewById(R.id.accept);
        ignoreButton = findViewById(R.id.reject_once);

        acceptButton.setFocusable(true);
        acceptButton.setFocusableInTouchMode(true);
        acceptButton.requestFocus();

        rejectButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        ignoreButton.setOnClickListener(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry extras. "id" is kept so an accepted sender can be
        // remembered, and "device" names the requester in the message.
        senderId = bundle.getString("id");
        messageView.setText(bundle.getString("device") + " " + getString(R.string.request_mirror));
        // The counter starts at 13 and the first tick fires after one second and shows 12. The
        // tick at 13 seconds brings it to 0 and refuses.
        secondsLeft = 13;
        handler.postDelayed(countdownRunnable, 1000);
    }
}
