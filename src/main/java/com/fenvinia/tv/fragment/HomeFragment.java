/*
 * Home screen fragment that binds its views, watches network state and drives the casting
 * services. initView creates a handler and posts a work-mode message to it. The handler stores
 * CONCURRENT, loads tips and, 500 ms later, sends CMD_START to BootService and refreshes the name
 * and cast-code labels. Network callbacks refresh the Wi-Fi label. onResume and onPause start and
 * reset the Miracast helper, and onStop stops Miracast or the BootService side depending on the
 * stored mode. A device QR code is encoded on a worker thread and posted back to the UI thread.
 */
package com.fenvinia.tv.fragment;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvinia.net.CodeSender;
import com.fenvinia.util.DeviceUtils;
import com.fenvinia.util.WifiDisplayBiz;
import com.fenvinia.service.BootService;
import com.fenvinia.settings.Setting;
import com.fenvinia.settings.app.SettingActivity;
import com.fenvinia.tv.R;
import com.fenvinia.tv.widget.FadingTextView;
import com.king.zxing.util.CodeUtils;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class HomeFragment extends Fragment implements View.OnFocusChangeListener {

    private static final boolean VERBOSE_MODE = false;
    private static final boolean DEBUG_MODE = false;
    private static final boolean TEST_MODE = false;
    private static final String LOG_TAG = "xx20";

    private static final String BACKGROUND_DIR = "/mybg";
    @BindView(R.id.fl_background)
    FrameLayout mBackground;
    @BindView(R.id.switch_mode)
    RelativeLayout rlMain;
    @BindView(R.id.device_name)
    TextView mDeviceName;
    @BindView(R.id.ip)
    TextView mIP;
    @BindView(R.id.cast_code)
    TextView mCastCode;
    @BindView(R.id.ftv_tips)
    FadingTextView mFadingView;
    @BindView(R.id.wx_qrcode)
    ImageView wx_qrcode;
    @BindView(R.id.dangbei_logo)
    ImageView dangbei_logo;
    @BindView(R.id.device_qrcode)
    ImageView deviceQrcode;

    private BroadcastReceiver receiver = null;
    private Handler handler;
    /**
     * Set only by the network monitor callbacks; isNetworkConnected ORs this with
     * ethernetConnected.
     */
    private boolean wifiConnected;
    private boolean ethernetConnected;
    private DeviceUtils networkMonitor = null;

    /**
     * Assigned in initView. onResume, onPause and onStop use it, so they rely on the view having
     * been created.
     */
    private WifiDisplayBiz miracastManager;


    /**
     * enableWifi only logs. The 500 ms delay runs the service start and the label refresh on the
     * handler's thread, after initView has finished.
     */
    private void startAirplay() {
        Log.d(LOG_TAG, "airplay() called");
        enableWifi();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAirplayDlna();
                refreshDeviceInfo();
            }
        }, 500);
    }


    private void generateQrCode() {
        // The message text is built on the calling thread; only the 200-pixel QR encoding runs on
        // the new thread.
        String qrText = CodeSender.buildInfoMessage();
        Log.d(LOG_TAG, "createQRCode() called " + qrText);
        new Thread(() -> {
            Bitmap qr = CodeUtils.createQRCode(qrText, 200, Color.BLACK);
            android.app.Activity activity = getActivity();
            // If the fragment has no activity by the time encoding finishes, the bitmap is
            // dropped.
            if (activity != null) {
                activity.runOnUiThread(() -> deviceQrcode.setImageBitmap(qr));
            }
        }).start();
    }

    /**
     * Static, so it reads the name from the shared Setting instance without needing a fragment.
     */
    public static String getDeviceName() {
        return Setting.get().getName();
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Created without a looper argument, so it binds to the looper of the thread running
        // onCreateView. Messages posted during initView are handled only after initView returns,
        // when miracastManager and the views are set.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.what must be a WorkMode ordinal, as sent by switchToWork; any other value
                // throws here.
                Log.d(LOG_TAG, "mHandler handleMessage()   [" + Setting.WorkMode.values()[msg.what].name() + "]");

                // the requested mode is only logged; work always runs in CONCURRENT mode
                Setting.WorkMode mode = Setting.WorkMode.CONCURRENT;
                Setting.get().setWorkMode(mode);

                showTips();

                // mode is fixed to CONCURRENT just above, so that branch runs; both branches start
                // the same sequence.
                switch (mode) {
                    case CONCURRENT:
                        startAirplay();
                        break;
                    case AIRPLAY:
                        startAirplay();
                        break;
                }
            }
        };
    }


    private void initNetworkMonitor() {
        // DeviceUtils reports connectivity through these callbacks. The fragment only records the
        // flags and refreshes labels.
        networkMonitor = new DeviceUtils(getActivity(), new DeviceUtils.NetworkListener() {
            @Override
            public void onNetworkConnected(boolean arg0) {
                Log.d(LOG_TAG, "netWorkConnected() called with: arg0 = [" + arg0 + "]");
            }

            @Override
            public void onWifiConnected(boolean arg0) {
                Log.d(LOG_TAG, "wifiConnected() called with: arg0 = [" + arg0 + "]");
                wifiConnected = arg0;
                // A Wi-Fi change refreshes both the name and cast-code labels and the Wi-Fi label;
                // an Ethernet change refreshes only the Wi-Fi label.
                refreshDeviceInfo();

                updateWifiInfo();
            }

            @Override
            public void onEthernetConnected(boolean arg0) {
                Log.d(LOG_TAG, "ethernetConnected() called with: arg0 = [" + arg0 + "]");
                ethernetConnected = arg0;
                updateWifiInfo();

            }

            public void updateWifiInfo() {
                // Stays empty unless the supplicant state is COMPLETED, so the label is cleared
                // whenever Wi-Fi is not fully associated.
                String wifiStrength = "";
                //1.获取wifimanager
                WifiManager manager = (WifiManager) getActivity().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                //2.获取当前连接信息
                WifiInfo wifiinfo = manager.getConnectionInfo();

                //2.1获取Wifi连接状态
                SupplicantState wifistate = wifiinfo.getSupplicantState();

                if (wifistate == SupplicantState.COMPLETED) {
                    String ssid = wifiinfo.getSSID();

                    // The platform reports a placeholder starting "<unk" when the SSID cannot be
                    // read, so that case also leaves the label empty. Surrounding quotes are
                    // stripped, e.g. "\"Home\"" becomes "WiFi: Home".
                    if (ssid != null && !ssid.contains("<unk")) {
                        wifiStrength = "WiFi: " + ssid.replace("\"", "");
                    }
                }
                mIP.setText(wifiStrength.trim());

            }
        });
    }

    /**
     * Above API 20 this looks for com.dortenia.wfd among the running processes in the foreground
     * (the list is not ordered by it, and holds other apps' processes only for a system app),
     * below it reads the top task's package.
     */
    private boolean isInMiracast() {
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // Stays empty unless the package is matched, so the method returns false in that case.
        String runningActivity = "";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            for (int i = 0; processes != null && i < processes.size(); i++) {
                if (processes.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && processes.get(i).processName.equals("com.dortenia.wfd")) {
                    runningActivity = processes.get(i).processName;
                }
            }
        } else {
            runningActivity = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
        }
        Log.d(LOG_TAG, "isInMiracast() :" + runningActivity);
        return runningActivity.equals("com.dortenia.wfd");
    }


    private boolean isNetworkConnected() {
        return wifiConnected || ethernetConnected;
    }


    private void showTips() {
        // Reloaded from the tips string array on every mode message.
        mFadingView.setTexts(R.array.tips);
    }

    private void startAirplayDlna() {
        Log.d(LOG_TAG, "startAirplayDLNA() called");

        // CMD_START here pairs with the CMD_STOP that stopAirplayDlna sends from onStop.
        BootService.startWithCommand(getActivity(), BootService.CMD_START);
    }

    public void refreshDeviceInfo() {
        mDeviceName.setText(getDeviceName());
        String code = Setting.get().getCastCode();
        // Replacing the empty string puts a space before every character and at the end; trim
        // drops the outer ones. "1234" becomes " 1 2 3 4 " and then "1 2 3 4".
        String ss = code.replace("", " ");
        ss = ss.trim();
        mCastCode.setText(ss);
    }


    public void stopAirplayDlna() {
        Log.d(LOG_TAG, "stopAirplayDLNA() called");
        BootService.startWithCommand(getActivity(), BootService.CMD_STOP);
    }


    public void stopMiracast() {
        Log.d(LOG_TAG, "stopMiracast() called");
        // Called from onStop; requires initView to have created miracastManager.
        this.miracastManager.disable();
    }

    @OnClick(R.id.ll_device_info)
    public void goSettingActivity(View view) {
        SettingActivity.start(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, using the application context.
        BootService.startIfNotRunning(getActivity().getApplicationContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        // initView binds to this root before it is returned.
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy");
        // Drops any pending mode message and the 500 ms start runnable, so neither runs after the
        // fragment is gone.
        handler.removeCallbacksAndMessages(null);
        if (null != this.receiver) {
            getActivity().unregisterReceiver(this.receiver);
            this.receiver = null;
        }
        // Any exception from unregistering the monitor is printed and ignored so the rest of
        // onDestroy still runs.
        try {
            networkMonitor.unregister();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(LOG_TAG, "onPause()");
        // reset here and start in onResume bracket the period when the fragment is in the
        // foreground.
        miracastManager.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume()  " + Setting.get().getWorkMode());
        refreshDeviceInfo();
        miracastManager.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(LOG_TAG, "onStop()");
        // Settings are committed before the stored mode is read to decide what to stop.
        Setting.get().commit();
        switch (Setting.get().getWorkMode()) {
            case CONCURRENT:

                // In concurrent mode Miracast is stopped only when com.dortenia.wfd is not the
                // foreground process, so a running session survives.
                if (!isInMiracast()) {
                    stopMiracast();
                }
                break;
            // In MIRACAST mode the BootService side is stopped; in AIRPLAY mode the Miracast
            // helper is disabled instead.
            case MIRACAST:

                stopAirplayDlna();
                break;
            case AIRPLAY:
                stopMiracast();
                break;
        }
    }


    public void enableWifi() {
        Log.d(LOG_TAG, "enableWifi() called");
    }


    @OnClick(R.id.switch_mode)
    public void switchMode(View view) {
        // Asks for MIRACAST when the stored mode is AIRPLAY and for AIRPLAY otherwise. The request
        // takes the same handler path as initView.
        if (Setting.get().getWorkMode() == Setting.WorkMode.AIRPLAY) {
            switchToWork(Setting.WorkMode.MIRACAST);
        } else {
            switchToWork(Setting.WorkMode.AIRPLAY);
        }
    }

    public void showNormalToast(String str) {
        Toasty.normal(getActivity(), str, Toast.LENGTH_SHORT).show();
    }

    private void initView(View rootView) {
        // Sets the global toast text size used by the show*Toast helpers. ButterKnife.bind must
        // come before any bound view is touched.
        Toasty.Config.getInstance().setTextSize(24).apply();
        ButterKnife.bind(this, rootView);

        // The handler must exist before switchToWork sends to it.
        initHandler();
        initNetworkMonitor();
        // The flags are set only by monitor callbacks. Unless DeviceUtils calls back during
        // construction, both are still false here and the stored mode is requested.
        if (isNetworkConnected()) {
            switchToWork(Setting.WorkMode.CONCURRENT);
        } else {
            switchToWork(Setting.get().getWorkMode());
        }

        miracastManager = new WifiDisplayBiz(getActivity());
        // release runs on the new helper before the device name is set; start follows later in
        // onResume.
        miracastManager.release();
        WifiDisplayBiz.setDeviceName(getActivity(), getDeviceName());


        // Sends CodeSender's shared instance a fixed boot-completed message each time the view is
        // built.
        CodeSender.getInstance().onMessage("#:#CAST.BOOT_COMPLETED#:#");

        // wx_qrcode is shown and dangbei_logo hidden on every view creation.
        wx_qrcode.setVisibility(View.VISIBLE);

        dangbei_logo.setVisibility(View.GONE);


        generateQrCode();
    }

    public void showErrorToast(String str) {
        Toasty.error(getActivity(), str, Toast.LENGTH_SHORT, true).show();
    }

    public void showSuccessToast(String str) {
        Toasty.success(getActivity(), str, Toast.LENGTH_SHORT, true).show();
    }

    public void showSuccessRes(int resId) {
        // getString needs the fragment attached to a context and throws otherwise.
        showSuccessToast(getString(resId));
    }

    private void switchToWork(Setting.WorkMode mode) {
        Log.d(LOG_TAG, "switchToWork() called with: MODE = [" + mode.name() + "]");
        // The ordinal travels as msg.what and is turned back into a WorkMode inside handleMessage,
        // which runs later, not within this call.
        handler.obtainMessage(mode.ordinal()).sendToTarget();
    }

    public void showNormalRes(int resId) {
        showNormalToast(getString(resId));
    }


    /**
     * Declared for View.OnFocusChangeListener but does nothing. This fragment and its binding
     * register it on no view.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }


}
