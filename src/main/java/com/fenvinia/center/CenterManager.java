package com.fenvinia.center;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvinia.RenderApplication;
import com.fenvinia.jni.PlatinumJniProxy;
import com.fenvinia.service.BootService;
import com.fenvinia.settings.Setting;
import com.fenvinia.util.BroadcastHelper;

/**
 * Runs the renderers for BootService and applies the settings to them. While they run, the
 * renderer's control broadcasts reach MediaControlCenter and the players' state goes back to it as
 * GENA events (PlaybackBroadcaster); its AirPlay services are announced through BootService
 * (reg.airplay) and withdrawn when it stops (unreg.airplay).
 */
public class CenterManager {

    private static final String TAG = "CenterManager";
    private static volatile CenterManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlaybackBroadcaster broadcaster;
    private volatile boolean started;

    public static CenterManager getInstance() {
        if (instance == null) {
            synchronized (CenterManager.class) {
                if (instance == null) {
                    instance = new CenterManager();
                }
            }
        }
        return instance;
    }

    private CenterManager() {
    }

    /**
     * Starting again while running does nothing.
     */
    public synchronized void start() {
        Log.d(TAG, "start() called, started = " + started);
        if (started) {
            return;
        }
        started = true;
        Context context = RenderApplication.getAppContext();
        MediaControlCenter.getInstance().register(context);
        broadcaster = new PlaybackBroadcaster(context);
        broadcaster.register();
        startRenderers();
    }

    public synchronized void stop() {
        Log.d(TAG, "stop() called, started = " + started);
        if (!started) {
            return;
        }
        started = false;
        stopRenderers();
        broadcaster.unregister();
        MediaControlCenter.getInstance().unregister();
    }

    /**
     * Called after a setting that the renderers use has changed. A renderer takes its name and
     * resolution when it starts, so running renderers are restarted with the settings.
     */
    public synchronized void sync() {
        Log.d(TAG, "sync() called, started = " + started);
        if (started) {
            stopRenderers();
            startRenderers();
        }
    }

    /**
     * The one place where the renderers start, with the stored settings; their services are
     * announced once BootService, which starts this manager before it listens, can hear it.
     */
    private void startRenderers() {
        Setting setting = Setting.get();
        PlatinumJniProxy.startMediaRender(setting.getName(), setting.getRes());
        PlatinumJniProxy.setHwDecode(setting.isHwdecode());
        PlatinumJniProxy.setDNDMode(setting.isNotDisturb());
        PlatinumJniProxy.changePassword(setting.getAirplayPwd());
        handler.post(() -> BroadcastHelper.sendAction(RenderApplication.getAppContext(), BootService.ACTION_REG_AIRPLAY));
    }

    /**
     * The one place where the renderers stop; their services are withdrawn first.
     */
    private void stopRenderers() {
        BroadcastHelper.sendAction(RenderApplication.getAppContext(), BootService.ACTION_UNREG_AIRPLAY);
        PlatinumJniProxy.stopMediaRender();
    }
}
