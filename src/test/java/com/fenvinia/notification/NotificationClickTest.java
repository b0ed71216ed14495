package com.fenvinia.notification;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.fenvinia.RenderApplication;
import com.fenvinia.service.MediaPlayerService;
import com.fenvinia.tv.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationClickTest {

    @Test
    public void clickOnTheForegroundNotificationOpensTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The main screen names itself when it is created.
        RenderApplication.setClsMain(MainActivity.class);
        Service service = Robolectric.setupService(MediaPlayerService.class);
        NotificationHelper.startForegroundNotification(app, service, RenderApplication.getClsMain());

        Notification notification = shadowOf(service).getLastForegroundNotification();
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }
}
