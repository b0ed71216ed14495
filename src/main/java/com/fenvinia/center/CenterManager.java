package com.fenvinia.center;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dortenia.mediacenter.core.dlna.DLNAManagerService;
import com.dortenia.mediacenter.core.dlna.LocalDeviceConfiguration;
import com.dortenia.mediacenter.core.dlna.LocalResourceConfiguration;
import com.dortenia.mediacenter.core.dlna.enumeration.DLNAType;
import com.dortenia.mediacenter.core.dlna.model.DeviceInfo;
import com.dortenia.mediacenter.core.net.HostInterface;
import com.dortenia.mediacenter.core.upnp.ssdp.SSDP;
import com.fenvinia.RenderApplication;
import com.fenvinia.jni.PlatinumJniProxy;
import com.fenvinia.service.BootService;
import com.fenvinia.settings.Setting;
import com.fenvinia.util.BroadcastHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the renderers for BootService (the AirPlay renderer and the DLNA renderer of the media
 * engine) and applies the settings to them. While they run, the
 * renderer's control broadcasts reach MediaControlCenter and the players' state goes back to it as
 * GENA events (PlaybackBroadcaster); its AirPlay services are announced through BootService
 * (reg.airplay) and withdrawn when it stops (unreg.airplay).
 */
public class CenterManager {

    private static final String TAG = "CenterManager";
    private static volatile CenterManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlaybackBroadcaster broadcaster;
    private final DLNAManagerService dlna = new DLNAManagerService();
    // The DLNA renderer's sockets are not for the main thread: it starts and stops, in turn, here.
    private final ExecutorService dlnaThread = Executors.newSingleThreadExecutor();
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
        dlna.initContext(context, new LocalResourceConfiguration());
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
        dlnaThread.execute(this::startDlnaRenderer);
        handler.post(() -> BroadcastHelper.sendAction(RenderApplication.getAppContext(), BootService.ACTION_REG_AIRPLAY));
    }

    /**
     * The one place where the renderers stop; their services are withdrawn first.
     */
    private void stopRenderers() {
        BroadcastHelper.sendAction(RenderApplication.getAppContext(), BootService.ACTION_UNREG_AIRPLAY);
        PlatinumJniProxy.stopMediaRender();
        dlnaThread.execute(() -> {
            dlna.getDigitalMediaRenderer().stop();
            // The next start makes a new one, with the settings of then.
            dlna.unregisterService(DLNAType.DigitalMediaRenderer);
        });
    }

    /**
     * The DLNA renderer goes by the TV's name and announces itself (SSDP) on the TV's announce
     * group; a group on this machine keeps the address it serves on there too.
     */
    private void startDlnaRenderer() {
        Setting setting = Setting.get();
        String group = setting.getAnnounceGroup();
        SSDP.setAddress(group);
        HostInterface.setInterface(HostInterface.isLocalAddress(group) ? group : "");
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setFriendlyName(setting.getName());
        LocalDeviceConfiguration deviceConfiguration = new LocalDeviceConfiguration();
        deviceConfiguration.setDeviceInfo(deviceInfo);
        dlna.setDeviceConfiguration(deviceConfiguration);
        if (!dlna.getDigitalMediaRenderer().start()) {
            Log.w(TAG, "the DLNA renderer did not start");
        }
    }
}
