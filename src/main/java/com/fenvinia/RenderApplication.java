package com.fenvinia;

import android.app.Application;
import android.content.Context;

import com.fenvinia.settings.Setting;
import com.fenvinia.util.DeviceInfo;

/**
 * The application of both programs. It loads the stored settings before any screen or service
 * starts, and remembers which activity is the program's main screen.
 */
public class RenderApplication extends Application {

    private static RenderApplication instance;
    private static Class<?> clsMain;

    public static RenderApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * Set by each program's main screen when it is created; a notification click opens it.
     */
    public static void setClsMain(Class<?> cls) {
        clsMain = cls;
    }

    public static Class<?> getClsMain() {
        return clsMain;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Setting.get().init(this);
    }

    /**
     * The receiver as senders see it: its name, and open while its cast code is announced.
     */
    public DeviceInfo getDevInfo() {
        DeviceInfo info = new DeviceInfo();
        info.open = Setting.get().isDiscoverable();
        info.name = Setting.get().getName();
        return info;
    }
}
