/*
 * Long-running started service that brings up the app's network side. On creation it initialises
 * DNS-SD, the center manager and device-update listening. It then starts the code sender, command
 * server, video, audio and PCM receivers, heartbeat server and code receiver, registers a receiver
 * for DNS-SD registration broadcasts and begins answering sender requests. onDestroy tears the
 * same pieces down. Commands arrive as an int extra "cmd" sent through startWithCommand, and
 * onStartCommand uses them to stop, start or restart the center manager and code sender. A
 * main-looper handler runs the delayed DNS-SD registrations and the alert launches.
 */
package com.fenvinia.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvinia.RenderApplication;
import com.fenvinia.center.CenterManager;
import com.fenvinia.net.AudioReceiver;
import com.fenvinia.net.CodeReceiver;
import com.fenvinia.net.CodeSender;
import com.fenvinia.net.CommandServer;
import com.fenvinia.net.DnssdHelper;
import com.fenvinia.net.HeartbeatServer;
import com.fenvinia.net.PcmReceiver;
import com.fenvinia.net.VideoReceiver;
import com.fenvinia.util.BroadcastHelper;
import com.fenvinia.util.DeviceInfo;
import com.fenvinia.util.ScreenCaptureHelper;
import com.fenvinia.settings.Setting;
import com.fenvinia.splash.SplashAnimator;
import com.fenvinia.tv.activity.AlertActivity;

import tv.danmaku.ijk.media.player.Platform;

public class BootService extends Service implements DeviceUpdateRegistrar.DeviceUpdateListener {

    /**
     * Compile-time constant gating all work in onCreate and onDestroy; were it false, the service
     * would start but do nothing.
     */
    public static final boolean ENABLED = true;

    private static final String TAG = "BootService";

    /**
     * Values for the "cmd" extra read in onStartCommand. A missing extra counts as CMD_INIT, and
     * unknown values fall through to the default branch and are ignored.
     */
    public static final int CMD_EXIT = -1;
    public static final int CMD_INIT = 0;
    public static final int CMD_RESTART = 1;
    public static final int CMD_STOP = 2;
    public static final int CMD_START = 3;

    public static final String ACTION_REG_CAST_SERVICE = "reg.cast.service";
    public static final String ACTION_REG_AIRPLAY = "reg.airplay";
    public static final String ACTION_UNREG_AIRPLAY = "unreg.airplay";

    /**
     * Assigned in init(), and every start, stop and restart path dereferences it, so init must run
     * before any of them.
     */
    private CenterManager airplayManager;
    private DeviceUpdateRegistrar deviceUpdateRegistrar;
    private RenderApplication app;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(TAG, "onCreate!");
        if (ENABLED) {
            DnssdHelper.getInstance().init(this);
            // init has to come before startAirplay, because startAirplay uses the manager that
            // init assigns.
            init();
            startAirplay();
            startServices();

            CodeSender.getInstance()
                    .start();
            CommandServer.getInstance()
                    .start();

            VideoReceiver.getInstance().start(this);
            AudioReceiver.getInstance().start(this);
            PcmReceiver.getInstance().start(this);
            HeartbeatServer.getInstance().start(this);
            registerReceivers();
            Platform.init();
            CodeReceiver.getInstance().start(this);

            listenForSenders();
        }
    }

    /**
     * Starts the service only when isServiceRunning says it is not running. CMD_INIT then creates
     * the service, so onCreate does all the work, and onStartCommand does nothing more for it.
     */
    public static void startIfNotRunning(Context context) {
        Log.d(TAG, "intentToStart()  ");
        if (BootService.isServiceRunning(context)) {
            Log.d(TAG, "intentToStart() service running ");
        } else {
            startWithCommand(context, CMD_INIT);
        }
    }

    public static void stop(Context context) {
        context.stopService(BootService.createIntent(context));
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REG_AIRPLAY);
        filter.addAction(ACTION_UNREG_AIRPLAY);
        filter.addAction(ACTION_REG_CAST_SERVICE);
        BroadcastHelper.registerReceiver(this, actionReceiver, filter);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, BootService.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy() called");
        if (ENABLED) {
            SplashAnimator.started = false;
            // Cancels any DNS-SD registrations that actionReceiver still has queued, so none of
            // them runs after DnssdHelper is destroyed on the next line.
            handler.removeCallbacksAndMessages(null);
            DnssdHelper.getInstance().destroy();
            stopDeviceUpdates();
            stopAirplay();
            stopServices();

            CodeSender.getInstance()
                    .stop();
            CommandServer.getInstance()
                    .stop();

            VideoReceiver.getInstance().stop();
            AudioReceiver.getInstance().stop();
            PcmReceiver.getInstance().stop();
            HeartbeatServer.getInstance().stop();
            BroadcastHelper.unregisterReceiver(this, actionReceiver);

            // Removes the foreground notification together with the foreground state.
            stopForeground(true);
            CodeReceiver.getInstance().stop();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // When the system restarts this sticky service after killing it, the intent can be null.
        // In that case only onCreate's setup runs.
        if (intent != null) {
            int cmd = intent.getIntExtra("cmd", CMD_INIT);
            switch (cmd) {
                case CMD_STOP:
                    Log.d(TAG, "stop all");
                    stopAirplay();
                    stopServices();
                    break;
                case CMD_START:
                    Log.d(TAG, "start all");
                    startAirplay();
                    startServices();

                    CodeSender.getInstance()
                            .start();
                    break;
                // Nothing to do here, since onCreate has already started everything.
                case CMD_INIT:

                    break;
                // Does the same work as CMD_START; the manager's start is called again without a
                // stop first.
                case CMD_RESTART:
                    Log.d(TAG, "restart all");
                    restartAirplay();
                    startServices();

                    CodeSender.getInstance()
                            .start();
                    break;
                case CMD_EXIT:
                    // stopSelf leads to onDestroy, which tears everything down.
                    BootService.this.stopSelf();
                    break;
                default:
                    break;
            }
        }
        // START_STICKY asks the system to recreate the service after killing it, delivering a null
        // intent when no start is pending.
        return START_STICKY;
    }

    @Override
    public void onUpdate() {
        DeviceInfo devInfo = app.getDevInfo();
        logDeviceInfo(devInfo);
    }

    private void startServices() {
    }

    private void stopServices() {
    }

    private void registerNsdService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            NsdServiceInfo serviceInfo = new NsdServiceInfo();
            serviceInfo.setServiceName("xzy");
            serviceInfo.setServiceType("_x._tcp.");
            serviceInfo.setPort(10000);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                serviceInfo.setAttribute("key", "attr");
            }

            NsdManager.RegistrationListener registrationListener
                    = new NsdManager.RegistrationListener() {
                @Override
                public void onServiceRegistered(NsdServiceInfo NsdServiceInfo) {
                    Log.d(TAG, "onServiceRegistered() called with: NsdServiceInfo = ["
                            + NsdServiceInfo + "]");
                }

                @Override
                public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                    Log.d(TAG, "onRegistrationFailed() called with: serviceInfo = ["
                            + serviceInfo + "], errorCode = [" + errorCode + "]");
                }

                @Override
                public void onServiceUnregistered(NsdServiceInfo NsdServiceInfo) {

                }

                @Override
                public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {

                }
            };
            NsdManager nsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);
            if (nsdManager != null) {
                nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD,
                        registrationListener);
            }


        }
    }

    private void restartAirplay() {
        airplayManager.start();
    }

    private void startAirplay() {
        Log.d(TAG, "startAirplay() called");

        airplayManager.start();
    }

    private void stopAirplay() {
        Log.d(TAG, "stopAirplay() called");

        airplayManager.stop();
    }

    /**
     * Each call delivers one command to onStartCommand; the first call also creates the service
     * and runs onCreate before the command is handled.
     */
    public static void startWithCommand(Context context, int cmd) {
        Log.d(TAG, "intentToStart()  cmd = [" + cmd + "]");
        Intent intent = BootService.createIntent(context);
        intent.putExtra("cmd", cmd);

        context.startService(intent);

    }

    public static boolean isServiceRunning(Context context) {
        // Matches on the service's canonical class name, so the check is done by
        // ScreenCaptureHelper rather than by this service itself.
        return ScreenCaptureHelper.isServiceRunning(context, BootService.class.getCanonicalName());
    }

    /**
     * All work is posted to the main-looper handler so onDestroy can cancel it. RAOP and AirPlay
     * register after 1000 ms and the cast service after 4000 ms. Unregistration is posted with no
     * delay, so a registration still waiting out its delay runs after an unregistration received
     * later.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive()  intent = [" + intent + "]");
            String action = intent.getAction();
            switch (action) {
                case ACTION_REG_AIRPLAY: {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DnssdHelper.getInstance().registerRaop();
                            DnssdHelper.getInstance().registerAirplay();
                        }
                    }, 1000);
                    break;
                }
                case ACTION_UNREG_AIRPLAY: {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DnssdHelper.getInstance().unregisterServices();
                        }
                    });
                    break;
                }
                case ACTION_REG_CAST_SERVICE: {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DnssdHelper.getInstance().register();
                        }
                    }, 4000);
                    break;
                }
            }
        }
    };

    /**
     * The field initialiser runs when the service object is constructed, before onCreate, so the
     * handler exists for every callback. Because it is tied to the main looper, the posted work
     * runs on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Caches the application and the center manager singleton, logs the current device info once,
     * then registers for device-update broadcasts with this service as the listener.
     */
    private void init() {
        app = RenderApplication.getInstance();
        airplayManager = CenterManager.getInstance();

        deviceUpdateRegistrar = new DeviceUpdateRegistrar(this);
        DeviceInfo devInfo = app.getDevInfo();
        logDeviceInfo(devInfo);
        deviceUpdateRegistrar.register(this);
    }

    private void stopDeviceUpdates() {
        deviceUpdateRegistrar.unregister();
    }

    private void logDeviceInfo(DeviceInfo devInfo) {
        // Produces, for example, "status: open name: Living Room".
        String status = "status: " + (devInfo.open ? "open" : "close")
                + " name: " + devInfo.name;
        Log.d(TAG, "devinfo  = [" + status + "]");
    }

    private void listenForSenders() {
        CommandServer.getInstance().setListener(new CommandServer.CommandListener() {
            @Override
            public void onCommand(@NonNull String data) {
                // Requests are split on "#:#" and need at least three parts, and the first part is
                // ignored. For "x#:#42#:#Phone" the id is "42" and the device is "Phone". An id
                // that Setting accepts gets sendAccept(true) at once. For any other id no reply is
                // sent here, and AlertActivity is started on the main thread with id and device as
                // extras.
                String[] sp = data.split("#:#");
                if (sp.length < 3) {
                    Log.w(TAG, "onEventTriggered: malformed command data");
                    return;
                }
                String id = sp[1];
                String device = sp[2];
                if (Setting.get().isAcceptSender(id)) {
                    CommandServer.getInstance().sendAccept(true);
                } else {
                    handler.post(new Runnable() {
                        public void run() {
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), AlertActivity.class);
                            // NEW_TASK is required to start an activity from the service context.
                            // SINGLE_TOP reuses an AlertActivity already on top, which then
                            // receives the new extras through onNewIntent.
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            Bundle b = new Bundle();
                            b.putString("id", id);
                            b.putString("device", device);
                            intent.putExtras(b);
                            startActivity(intent);
                        }
                    });
                }
            }
        });
    }
}
