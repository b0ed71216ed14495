package com.solnero.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvinia.util.DeviceUtils;

import java.util.Date;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * TV main screen: device name, Wi-Fi name and IP, the clock, app name, title and version above a
 * fragment container.
 */
public class TvMainActivity extends AppCompatActivity {

    @BindView(R.id.dev_name)
    TextView devName;
    @BindView(R.id.tv_ssid)
    TextView tvssid;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.fragment)
    FrameLayout fragment;
    @BindView(R.id.tv_IP)
    TextView tvIP;
    @BindView(R.id.tvAppName)
    TextView tvAppName;
    @BindView(R.id.ll_return)
    LinearLayout llReturn;
    @BindView(R.id.ll_main_tip)
    LinearLayout llMainTip;
    @BindView(R.id.ll_set_tip)
    LinearLayout llSetTip;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tv_ver)
    TextView tvVer;

    /**
     * Moves the clock on each minute while the screen is shown.
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            tvTime.setText(DateFormat.getTimeFormat(context).format(new Date()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvmain);
        ButterKnife.bind(this);
        devName.setText(Build.MODEL);
        tvAppName.setText(R.string.app_name);
        tvTitle.setText(R.string.tvmain_title);
        try {
            tvVer.setText(getString(R.string.tvmain_version,
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvssid.setText(DeviceUtils.getSsid());
        tvIP.setText(DeviceUtils.getIpAddress(this));
        timeReceiver.onReceive(this, null);
        registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(timeReceiver);
        super.onPause();
    }
}
