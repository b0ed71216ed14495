package com.fenvinia;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: a runner that starts the TV program from its launcher activity, prints the texts the
 * home screen shows and saves the window as target/tv-home.png, then starts the services the
 * program asked for, as the system would, and prints which of the ports 40002-40006 listen. With
 * -Dtv.seconds=N it stays up N seconds (default 0) and prints each screen the program opens, then
 * stops the services. Run: mvn -B -q test -Dtest=StartTv [-Dtv.seconds=60]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTv {

    @Test
    public void run() throws Exception {
        // Announcements go to this machine.
        Setting.get().setAnnounceGroup("127.0.0.1");
        Activity home = TvLauncher.startFromLauncher();
        System.out.println("Screen: " + home.getClass().getName());
        show(home.getWindow().getDecorView(), "target/tv-home.png");

        Application app = RuntimeEnvironment.getApplication();
        // The home screen's debug check masks the flags of its ApplicationInfo, which here is the
        // package manager's own; on a device that copy is the activity's, and the package stays
        // installed.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_INSTALLED;
        Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
        long started = System.currentTimeMillis();
        long until = started + 1000L * Integer.getInteger("tv.seconds", 0);
        boolean portsShown = false;
        for (int tick = 1; !portsShown || System.currentTimeMillis() < until; tick++) {
            // A started service is created once; later intents reach its onStartCommand.
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> service = services.get(name);
                if (service == null) {
                    System.out.println("Service: " + name);
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    services.put(name, service);
                }
                service.withIntent(intent).startCommand(0, tick);
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                    Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class), intent).setup().get();
                    shadowOf(Looper.getMainLooper()).idle();
                    System.out.println("Screen: " + screen.getClass().getName());
                    printTexts(screen.getWindow().getDecorView());
                }
            }
            // The receivers have bound their ports a second after the start.
            if (!portsShown && System.currentTimeMillis() - started >= 1000) {
                portsShown = true;
                for (int port = 40002; port <= 40006; port++) {
                    System.out.println("Port " + port + (listens(port) ? ": listens" : ": closed"));
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
    }

    /** Whether a server of this machine listens on the TCP port: it cannot be bound again. */
    private static boolean listens(int port) {
        try (ServerSocket probe = new ServerSocket(port)) {
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Prints the texts the window shows and saves it as a PNG at path (also for StartPhone).
     */
    public static void show(View window, String path) throws IOException {
        printTexts(window);
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    public static void printTexts(View view) {
        // Skips hidden views and those outside the window, such as the pager's next page.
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
