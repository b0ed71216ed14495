/*
 * Hosts the bottom-navigation shell with three top-level destinations, puts startup behind a
 * privacy-consent dialog and a runtime permission request, and relays network changes as app-wide
 * broadcasts. onResume drives the consent flow: without stored acceptance it shows the dialog,
 * whose agree button records acceptance and then requests permissions; with acceptance it requests
 * at most once per instance, tracked by permissionRequested. Network monitoring uses a broadcast
 * receiver on API 23 and a ConnectivityManager callback on other levels, and onDestroy undoes
 * whichever was registered. Both paths lead into onWifiConnected and onWifiLost, which refresh the
 * code, start the boot service and send broadcasts to listeners.
 */
package com.solnero.app;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.fenvinia.RenderApplication;
import com.fenvinia.net.CodeReceiver;
import com.fenvinia.util.BroadcastHelper;
import com.fenvinia.service.BootService;
import com.fenvinia.settings.Setting;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.solnero.app.util.ActivityInitHelper;
import com.fenvinia.update.UpdateBuilder;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 主Activity
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MainActivity extends AppBaseActivity implements EasyPermissions.PermissionCallbacks, View.OnLongClickListener {

    private final static String TAG = "MainActivity";

    public static final int PERMISSION_REQUEST_CODE = 100;

    /**
     * Assigned only by registerNetworkCallback, so it stays null on API 23; onDestroy checks it
     * before unregistering.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Set once a permission request is actually issued, so later onResume calls on this instance
     * don't ask again; it is not saved across activity recreation.
     */
    private boolean permissionRequested;

    private void onWifiLost() {
        BroadcastHelper.send(getApplicationContext(), "wifi.lost");
    }

    /**
     * The request has no capability or transport filter, so onAvailable and onLost fire for any
     * network, not only Wi-Fi.
     */
    private void registerNetworkCallback() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkRequest nr = new NetworkRequest.Builder().build();
        networkCallback = new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                Log.d(TAG, "onAvailable()  network = [" + network + "]");
                onWifiConnected();
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                Log.d(TAG, "onLost()  network = [" + network + "]");
                onWifiLost();
            }
        };
        // The callback stays registered until onDestroy passes it to unregisterNetworkCallback.
        cm.requestNetwork(nr, networkCallback);
    }

    /**
     * The dialog can't be cancelled, so the user must pick a button: agree stores acceptance and
     * goes on to the permission request, and exit closes the activity.
     */
    private void showPrivacyDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_prpvicay, null, false);
        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        // privacy_msg is parsed as HTML, and LinkMovementMethod makes its links clickable inside
        // the message view.
        Spanned htmlMsg = Html.fromHtml(getString(R.string.privacy_msg));
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(htmlMsg);
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog dialog = alertDialog.create();
        view.findViewById(R.id.btAgree).setOnClickListener(v -> {
            Setting.get().setUserAccept(true);
            dialog.dismiss();
            requiresPermission();
        });
        view.findViewById(R.id.btExit).setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
        dialog.show();
    }

    /**
     * 申请权限
     */
    @AfterPermissionGranted(PERMISSION_REQUEST_CODE)
    private void requiresPermission() {
        // Through @AfterPermissionGranted, EasyPermissions calls this method again once all four
        // are granted; hasPermissions is then true and nothing more happens. If any one is
        // missing, all four are requested together.
        String[] requirePerms = {RECORD_AUDIO, CAMERA, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
        if (!EasyPermissions.hasPermissions(this.getApplicationContext(), requirePerms)) {
            permissionRequested = true;
            EasyPermissions.requestPermissions(this, getString(R.string.rp_and_hint), PERMISSION_REQUEST_CODE, requirePerms);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate() called  ]");

        // Registers this class as the application's main activity before the layout and navigation
        // are set up.
        RenderApplication.setClsMain(MainActivity.class);
        ActivityInitHelper.init(this);
        setContentView(R.layout.activity_main);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_cast, R.id.navigation_device)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupWithNavController(navView, navController);

        // Long clicks on the three tab items go to onLongClick, which consumes them.
        View navHome = findViewById(R.id.navigation_home);
        View navCast = findViewById(R.id.navigation_cast);
        View navDevice = findViewById(R.id.navigation_device);
        navHome.setOnLongClickListener(this);
        navCast.setOnLongClickListener(this);
        navDevice.setOnLongClickListener(this);
        // Only API 23 uses the Wi-Fi state broadcast; every other level uses a network callback.
        // onDestroy tests the same condition so that it undoes the matching registration.
        if (Build.VERSION.SDK_INT == 23) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            registerReceiver(wifiReceiver, intentFilter);
        } else
            registerNetworkCallback();
        //检查更新
        UpdateBuilder.with(this).setUrl("https://api.update-host.example/download/app/ver.php").check();

    }

    /**
     * Used only on API 23. It reads the NetworkInfo extra of NETWORK_STATE_CHANGED_ACTION and
     * ignores any broadcast that lacks it.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info != null) {
                if (info.isConnected()) {
                    Log.d(TAG, "onReceive() wifi conn ");
                    onWifiConnected();
                } else {
                    Log.d(TAG, "onReceive() wifi lost  ");
                    onWifiLost();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() called");
        if (Build.VERSION.SDK_INT == 23) {
            unregisterReceiver(wifiReceiver);
        } else if (networkCallback != null) {
            ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions dispatches the result to onPermissionsGranted or onPermissionsDenied,
        // and it re-invokes the annotated requiresPermission when everything is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Consent is checked again on every resume, so until the user agrees the dialog path runs
        // each time the activity comes back.
        if (Setting.get().isUserAccept()) {
            if (!permissionRequested)
                requiresPermission();
        } else
            showPrivacyDialog();
    }

    /**
     * 连接Wifi后执行如下命令，注册网络连接
     */
    private void onWifiConnected() {
        // Runs for the network callback's onAvailable and for a connected Wi-Fi broadcast. It
        // refreshes the code, announces connectivity, makes sure the boot service is running, and
        // then asks for cast service registration.
        CodeReceiver.getInstance().refreshCode();
        BroadcastHelper.send(this.getApplicationContext(), "wifi.conn.ok");
        BootService.startIfNotRunning(this.getApplicationContext());
        BroadcastHelper.send(this, "reg.cast.service");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial leads the user to the system settings screen; an ordinary denial
        // shows nothing here.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        // A broadcast is sent once for each granted location permission, so granting both fine and
        // coarse sends wifi.conn.ok twice.
        for (String p : perms) {
            if (p.contains("LOCATION")) {
                BroadcastHelper.send(this.getApplicationContext(), "wifi.conn.ok");
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long click, so the navigation items do nothing further with
        // it.
        return true;
    }
}
