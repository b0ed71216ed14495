/*
 * Collects a six-character cast code through six one-character fields, looks up the matching sink,
 * and drives a connection to it that ends in a screen capture session. The text watcher and key
 * handler move focus forward while typing and back on delete. The cast button either stops a
 * running screen service or, for a known code, opens a CommandClient whose accept callback starts
 * the capture permission request; onActivityResult then starts the session or cancels the
 * connection. A local broadcast receiver, registered from onResume to onPause, switches the button
 * label between start and stop.
 */
package com.solnero.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvinia.app.ScreenService;
import com.fenvinia.sink.Sink;
import com.fenvinia.sink.SinkManager;
import com.fenvinia.net.CommandClient;
import com.fenvinia.util.ScreenCaptureHelper;
import com.fenvinia.util.DeviceUtils;
import com.fenvinia.settings.Setting;
import com.solnero.app.AppBaseActivity;
import com.solnero.app.R;
import com.solnero.app.util.ActivityInitHelper;
import com.solnero.app.util.CastEvents;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class CastCodeActivity extends AppBaseActivity implements TextWatcher {

    private final static String TAG = "CastCodeActivity";

    /**
     * Passed to the capture request and matched in handleRecordScreenRequest to recognise its
     * result.
     */
    public final static int SCREEN_CAPTURE_REQUEST_CODE = 1;

    @BindView(R.id.tbScanId)
    Toolbar tbScanId;

    @BindView(R.id.tvMycode)
    TextView tvMycode;

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.et1)
    EditText et1;
    @BindView(R.id.et2)
    EditText et2;
    @BindView(R.id.et3)
    EditText et3;
    @BindView(R.id.et4)
    EditText et4;
    @BindView(R.id.et5)
    EditText et5;
    @BindView(R.id.et6)
    EditText et6;

    @BindView(R.id.castButton)
    Button castButton;

    @BindView(R.id.tvNetwork)
    TextView tvNetwork;
    /**
     * Rebuilt from the six fields on each button press; startConnection and the capture result
     * both look the sink up again by this value.
     */
    private String castCode;
    private Toolbar toolbar;
    /**
     * At most one client is held. startConnection replaces it, and onDestroy stops it.
     */
    private CommandClient connection;

    private void startScreenCapture() {
        ScreenService.requestScreenCapture(this, SCREEN_CAPTURE_REQUEST_CODE);
    }

    /**
     * Moves focus one field to the right for et1 to et5; on et6 focus stays. setSelection(1) puts
     * the cursor after the field's single character, so the focused field is expected to hold at
     * least one character here.
     */
    private void moveToNextEditText() {
        Log.d(TAG, "goNextEdit() called");
        View focusView = getCurrentFocus();
        if (focusView instanceof EditText) {
            EditText editText = (EditText) focusView;
            editText.setSelection(1);
            switch (focusView.getId()) {
                case R.id.et1: {
                    et2.requestFocus();
                }
                break;
                case R.id.et2: {
                    et3.requestFocus();
                }
                break;
                case R.id.et3: {
                    et4.requestFocus();
                }
                break;
                case R.id.et4: {
                    et5.requestFocus();
                }
                break;
                case R.id.et5: {
                    et6.requestFocus();
                }
                break;
            }
        }
    }

    /**
     * Mirrors moveToNextEditText: et2 to et6 each move one field left, and et1 keeps focus.
     */
    private void moveToPreviousEditText() {

        Log.d(TAG, "goPrevEdit() called");
        View focusView = getCurrentFocus();
        if (focusView instanceof EditText) {
            switch (focusView.getId()) {
                case R.id.et2: {
                    et1.requestFocus();
                }
                break;
                case R.id.et3: {
                    et2.requestFocus();
                }
                break;
                case R.id.et4: {
                    et3.requestFocus();
                }
                break;
                case R.id.et5: {
                    et4.requestFocus();
                }
                break;
                case R.id.et6: {
                    et5.requestFocus();
                }
                break;
            }
        }
    }

    /**
     * Registered only while the activity is resumed, so a cast state change during a pause doesn't
     * update the button label.
     */
    private BroadcastReceiver castStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            switch (action) {
                case "action.cast.START": {
                    castButton.setText(R.string.cast_stop);
                    break;
                }
                case "action.cast.STOPPED": {
                    castButton.setText(R.string.cast_start);
                    break;
                }
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * LocalBroadcastManager delivers only broadcasts sent within this process; onPause unregisters
     * the receiver, pairing with each onResume registration.
     */
    private void registerCastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.cast.START");
        intentFilter.addAction("action.cast.STOPPED");

        LocalBroadcastManager.getInstance(this).registerReceiver(castStateReceiver, intentFilter);

    }

    /**
     * Expects castCode to resolve to a sink, which connect checks before calling.
     */
    private void startConnection() {
        Sink sink = SinkManager.getInstance().findByCode(castCode);
        if (connection != null) {
            // A client that is still running to the same host means the device is already
            // connected, so no second client is started; any other existing client is stopped
            // before it is replaced.
            boolean busy = connection.isRunning() && connection.getHost().equals(sink.getHost());
            if (busy) {
                CastEvents.showEvent(CastEvents.EVENT_ALREADY_CONNECTED, this);
                return;
            }
            connection.stop();
        }
        connection = new CommandClient(this.getApplicationContext(), sink.getHost());
        // Each callback moves to the UI thread with runOnUiThread before it shows a toast or
        // starts capture.
        connection.setListener(new CommandClient.CommandClientListener() {
            @Override
            public void onError() {
                runOnUiThread(() -> CastEvents.showEvent(CastEvents.EVENT_CONNECT_FAILED, CastCodeActivity.this));
            }

            @Override
            public void onRefuse() {
                Log.d(TAG, "onRefuse() called");
                runOnUiThread(() -> CastEvents.showEvent(CastEvents.EVENT_REFUSED, CastCodeActivity.this));
            }

            @Override
            public void onBusy() {
                runOnUiThread(() -> CastEvents.showEvent(CastEvents.EVENT_BUSY, CastCodeActivity.this));
            }

            @Override
            public void onAccept() {
                Log.d(TAG, "onAccept() called");
                // Acceptance by the receiving side is what starts the screen capture request; its
                // result arrives in onActivityResult.
                runOnUiThread(() -> startScreenCapture());
            }

            @Override
            public void onConnected() {
                Log.d(TAG, "onConnected() called");
                runOnUiThread(() -> CastEvents.showEvent(CastEvents.EVENT_CONNECTED, CastCodeActivity.this));
            }
        });
        connection.start();
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.d(TAG, "afterTextChanged() called with: s = [" + s.length() + "]");
        // Each field keeps one character. Typing into a full field makes its length 2, and
        // deleting index 0 keeps the newer character: '3' plus a typed '7' gives '37', then '7',
        // and focus moves right. The delete fires this method again with length 1, which does
        // nothing. A length of 0 moves focus left.
        int currentCode = s.length();
        if (currentCode > 1) {
            s.delete(0, 1);
            moveToNextEditText();
        } else if (currentCode == 0) {
            moveToPreviousEditText();
        }
    }

    @OnClick(R.id.castButton)
    public void connect(View view) {
        // Empty fields make the code shorter than six characters, and then the press is ignored.
        castCode = et1.getText().toString() + et2.getText() + et3.getText() + et4.getText() + et5.getText() + et6.getText();
        Log.d(TAG, "connect() called with: view = [" + castCode + "]");
        if (castCode.length() == 6) {
            // With a full code entered, the button toggles: when the screen service is running, a
            // press stops casting whatever the code is.
            if (ScreenService.isRunning(this))
                ScreenService.stop(this);
            else {
                // An unknown code shows an error toast and starts no connection.
                Sink sink = SinkManager.getInstance().findByCode(castCode);
                if (sink != null)
                    startConnection();
                else {
                    Toast.makeText(this, R.string.code_error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result passes through handleRecordScreenRequest, which ignores request codes other
        // than SCREEN_CAPTURE_REQUEST_CODE.
        handleRecordScreenRequest(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ActivityInitHelper.init(this);
        setContentView(R.layout.activity_cast_input);
        // ButterKnife.bind has to follow setContentView so the @BindView fields find their views;
        // the listener setup below uses those fields.
        ButterKnife.bind(this);
        // Looks up the same view that is bound to tbScanId.
        toolbar = findViewById(R.id.tbScanId);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // One watcher serves all six fields. It decides what to do from the current focus, not
        // from which field changed.
        et1.addTextChangedListener(this);
        et2.addTextChangedListener(this);
        et3.addTextChangedListener(this);
        et4.addTextChangedListener(this);
        et5.addTextChangedListener(this);
        et6.addTextChangedListener(this);

        // Shows this device's own cast code from settings.
        tvMycode.setText(getString(R.string.this_name, Setting.get().getCastCode()));
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy() called");
        super.onDestroy();
        // Stopping the client here ends any connection this screen opened.
        if (connection != null)
            connection.stop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown() called with: keyCode = [" + keyCode + "], event = [" + event + "]");
        // Every Delete key-down moves focus back, on top of the watcher moving back when a field
        // empties; the event is still passed to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DEL:
                    moveToPreviousEditText();
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause() ");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(castStateReceiver);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume() called");
        super.onResume();
        // The network name is read again on every resume, so it reflects changes made while the
        // activity was away.
        tvNetwork.setText(getString(R.string.network_name, DeviceUtils.getNetworkName(this.getApplicationContext())));
        registerCastReceiver();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Handles an empty field receiving its first character (length 1, before 0) by moving
        // focus right; afterTextChanged handles typing into a full field.
        if (s.length() == 1 && before == 0)
            moveToNextEditText();

    }

    private void handleRecordScreenRequest(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "handleRecordScreenRequest() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode);
        // A refused capture clears the current sink, shows a notice and cancels the pending
        // connection. An accepted capture ends the command session and gives the sink and the
        // grant intent to ScreenService.
        if (requestCode == SCREEN_CAPTURE_REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                SinkManager.getInstance().setCurrent(null);
                CastEvents.showEvent(CastEvents.EVENT_CAPTURE_REFUSED, this);
                if (connection != null) {
                    connection.cancel();
                }
            } else {
                if (connection != null) {
                    connection.endSession();
                }
                ScreenService.startSession(this, SinkManager.getInstance().findByCode(castCode), data);
                ScreenCaptureHelper.onCaptureStarted(this);
            }

        }
    }
}
