package com.solnero.app;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvinia.settings.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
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
        printTexts(privacy.getWindow().getDecorView());
        privacy.findViewById(R.id.btAgree).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View window = main.getWindow().getDecorView();
        System.out.println("Screen: " + main.getClass().getName());
        printTexts(window);
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/phone-home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Skips hidden views and those outside the window.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
