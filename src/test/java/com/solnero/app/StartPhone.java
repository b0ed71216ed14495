package com.solnero.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.fenvinia.StartTv;
import com.fenvinia.settings.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: a runner that starts the phone program from its launcher activity, prints the privacy
 * dialog's texts, agrees, prints the texts the first tab shows and saves the window as
 * target/phone-home.png. Run: mvn -B -q test -Dtest=StartPhone
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPhone {

    @Test
    public void run() throws Exception {
        // The update check at start asks this machine, where nothing answers; announcements stay here too.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Setting.get().setUpdateHost("127.0.0.1:" + closed.getLocalPort());
        }
        Setting.get().setAnnounceGroup("127.0.0.1");
        Setting.get().setUserAccept(false);
        Activity main = PhoneLauncher.start();
        Dialog privacy = ShadowDialog.getLatestDialog();
        System.out.println("Dialog:");
        StartTv.printTexts(privacy.getWindow().getDecorView());
        privacy.findViewById(R.id.btAgree).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + main.getClass().getName());
        StartTv.show(main.getWindow().getDecorView(), "target/phone-home.png");
    }
}
