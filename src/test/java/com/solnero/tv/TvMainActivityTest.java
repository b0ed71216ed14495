package com.solnero.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class TvMainActivityTest {

    @Test
    public void showsDeviceNetworkTimeAndAppTexts() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);

        TvMainActivity activity = Robolectric.buildActivity(TvMainActivity.class).setup().get();

        assertEquals(Build.MODEL, activity.devName.getText().toString());
        assertEquals("HomeNet", activity.tvssid.getText().toString());
        assertEquals("127.0.0.1", activity.tvIP.getText().toString());
        assertFalse(activity.tvTime.getText().toString().isEmpty());
        assertEquals(activity.getString(R.string.app_name), activity.tvAppName.getText().toString());
        assertEquals("Screen casting", activity.tvTitle.getText().toString());
        assertEquals("Version 1.0.3", activity.tvVer.getText().toString());
    }
}
