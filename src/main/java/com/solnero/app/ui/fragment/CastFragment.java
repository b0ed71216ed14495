/*
 * Base fragment that takes the user from picking a receiver to starting a screen cast. startQrScan
 * opens a scanner activity. A secure Sink returned by it goes to connectToSink, which stops any
 * earlier client and screen service, stores the sink as current in the SinkManager singleton and
 * starts a CommandClient. Client callbacks are reposted through handler. On accept, the fragment
 * asks the system for screen-capture permission. handleRecordScreenResult then either starts
 * ScreenService with the current sink and the grant, or clears the current sink and cancels the
 * client. Subclasses react through the empty onConnectFailed and onCastAccepted hooks.
 */
package com.solnero.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.fenvinia.app.ScreenService;
import com.fenvinia.net.CommandClient;
import com.fenvinia.sink.Sink;
import com.fenvinia.sink.SinkManager;
import com.fenvinia.util.ScreenCaptureHelper;
import com.solnero.app.util.CastEvents;
import com.solnero.app.ui.activity.ScanQRActivity;

public class CastFragment extends Fragment {
    private static final String TAG = "AppFragment";
    /**
     * Request codes tell the two activity results apart in onActivityResult, so they must stay
     * distinct.
     */
    public static final int REQUEST_SCREEN_CAPTURE = 0x01;
    public static final int REQUEST_SCAN_QR = 0x02;
    /**
     * The only command client. connectToSink replaces it, and onDestroy stops it and sets it to
     * null.
     */
    private CommandClient connection;
    /**
     * Set in onAttach and null before that, so every method that uses it assumes the fragment is
     * attached.
     */
    public Context context;
    /**
     * Created with no looper argument, so it posts to the thread that built the fragment. Client
     * callbacks are moved onto that thread through it.
     */
    public Handler handler = new Handler();

    /**
     * Guarded by isAdded because Fragment.startActivityForResult throws when there is no host
     * activity; this runs from a posted callback.
     */
    private void startScreenCapture() {
        Log.d(TAG, "doStartCast() ");
        if (this.isAdded()) {
            MediaProjectionManager manager = (MediaProjectionManager) this.context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent intent = manager.createScreenCaptureIntent();
            startActivityForResult(intent, REQUEST_SCREEN_CAPTURE);
        }
    }
    public void startQrScan() {
        // While a cast is running, scanning is replaced by EVENT_STOP_CAST_FIRST.
        if (ScreenService.isRunning(context)) {
            CastEvents.showEvent(CastEvents.EVENT_STOP_CAST_FIRST, context);
        } else {
            // The scanner's answer comes back through onActivityResult under REQUEST_SCAN_QR.
            Intent qr = new Intent(getActivity(), ScanQRActivity.class);
            startActivityForResult(qr, REQUEST_SCAN_QR);
        }
    }
    /**
     * A scan result must carry a Serializable "sink" extra. A missing intent, a missing sink or a
     * sink whose isSecure is false is dropped without any event.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCREEN_CAPTURE) {
            handleRecordScreenResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_SCAN_QR) {
            if (data != null) {
                Sink sink = (Sink) data.getSerializableExtra("sink");
                if (sink != null && sink.isSecure()) {
                    connectToSink(sink);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach()  ");
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The request code is checked again here, so a call with any other code does nothing.
     */
    private void handleRecordScreenResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "handleRecordScreenRequest() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode);
        if (requestCode == REQUEST_SCREEN_CAPTURE) {
            // On denial, this clears the current sink, sends EVENT_CAPTURE_REFUSED and cancels the pending
            // connection.
            if (resultCode != Activity.RESULT_OK) {
                SinkManager.getInstance().setCurrent(null);
                CastEvents.showEvent(CastEvents.EVENT_CAPTURE_REFUSED, context);
                if (connection != null) {
                    connection.cancel();
                }
            } else {
                // The command session is ended before the screen service starts. The service
                // receives the sink that connectToSink stored as current, together with the grant
                // intent.
                if (connection != null) {
                    connection.endSession();
                }
                ScreenService.startSession(context, SinkManager.getInstance().getCurrent(), data);
                ScreenCaptureHelper.onCaptureStarted(getActivity());
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void connectToSink(Sink sink) {
        Log.d(TAG, "sendConnectRequest: ");
        // A running connection to the same host is kept and EVENT_ALREADY_CONNECTED is sent. Any other connection
        // is stopped first.
        if (connection != null) {
            if (connection.isRunning() && connection.getHost().equals(sink.getHost())) {
                CastEvents.showEvent(CastEvents.EVENT_ALREADY_CONNECTED, context);
                return;
            }
            connection.stop();
        }
        // Any running cast is stopped before the current sink changes, because the service is
        // later started with whatever sink is current.
        ScreenService.stop(context);
        SinkManager.getInstance().setCurrent(sink);
        // The host is read back from SinkManager, which holds the sink set on the line above.
        connection = new CommandClient(context, SinkManager.getInstance().getCurrent().getHost());
        connection.setListener(new CommandClient.CommandClientListener() {
            @Override
            public void onConnected() {
                handler.post(() -> {
                });
            }

            @Override
            public void onRefuse() {
                Log.d(TAG, "onRefuse() ");
                // onRefuse, onError and onBusy each show their own event and then call
                // onConnectFailed, all on the handler thread.
                handler.post(() -> {
                    CastEvents.showEvent(CastEvents.EVENT_REFUSED, context);
                    onConnectFailed();
                });
            }

            @Override
            public void onError() {
                handler.post(() -> {
                    CastEvents.showEvent(CastEvents.EVENT_CONNECT_FAILED, context);
                    onConnectFailed();
                });
            }

            @Override
            public void onBusy() {
                handler.post(() -> {
                    CastEvents.showEvent(CastEvents.EVENT_BUSY, context);
                    onConnectFailed();
                });
            }

            @Override
            public void onAccept() {
                Log.d(TAG, "onAccept() ");
                // Capture permission is requested first, then the subclass hook runs. The cast
                // itself starts only after the permission result arrives.
                handler.post(() -> {
                    startScreenCapture();
                    onCastAccepted();
                });
            }
        });
        connection.start();
    }

    /**
     * Stopping the client and clearing every pending post keeps queued callbacks from touching
     * this fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        if (connection != null) {
            connection.stop();
            connection = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Empty hooks for subclasses. onConnectFailed follows a refuse, error or busy reply, and
     * onCastAccepted follows the capture request after an accept.
     */
    public void onConnectFailed() {
    }
    public void onCastAccepted() {
    }
}
