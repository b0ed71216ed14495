/*
 * Advertises this device over DNS-SD through Android's NsdManager and browses for other services
 * of the same type. Discovered names that contain SERVICE_MARK and do not start with this device's
 * own registered name are split into colon-separated fields and passed to CodeReceiver.
 * localServiceName is static state: the registration callback sets it, and the discovery callback
 * reads it to skip the device's own advertisement. The constructor builds all three listeners, so
 * registerService and startDiscovery can be called straight after construction. Lost services are
 * dropped from the pending and resolved collections, and resolveNext works through the pending
 * queue one resolve at a time.
 */
package com.fenvinia.net;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.fenvinia.settings.Setting;
import com.fenvinia.util.DeviceUtils;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class NsdHelper {

    public static final String SERVICE_TYPE = "_xaircast._tcp.";
    public static final String SERVICE_MARK = "xcast";

    public static final String TAG = "dns-NsdHelper";
    /**
     * Null until a registration succeeds. It is static, so it is shared by every NsdHelper
     * instance.
     */
    public static String localServiceName;

    NsdManager nsdManager;
    NsdManager.ResolveListener resolveListener;
    NsdManager.DiscoveryListener discoveryListener;
    NsdManager.RegistrationListener registrationListener;

    public NsdHelper(Context context) {
        if (nsdManager == null) {
            nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        }
        initDiscoveryListener();
        initResolveListener();
        initRegistrationListener();
    }

    /**
     * NsdManager identifies a discovery by its listener object, so this must be the same
     * discoveryListener that startDiscovery passed in.
     */
    public void stopDiscovery() {
        nsdManager.stopServiceDiscovery(discoveryListener);
    }

    public void registerService(int port) {
        // Builds a new listener for each registration, because unregisterService clears the field
        // and NsdManager rejects a listener that is already in use.
        initRegistrationListener();

        NsdServiceInfo serviceInfo = new NsdServiceInfo();
        serviceInfo.setPort(port);
        // NsdManager may rename the service if the name conflicts, so localServiceName is taken
        // from the registration callback rather than from this value.
        serviceInfo.setServiceName(Setting.get().getName());
        serviceInfo.setServiceType(SERVICE_TYPE);
        // NsdServiceInfo.setAttribute, which adds a TXT record entry, is only called on API 21 or
        // higher.
        if (Build.VERSION.SDK_INT >= 21) {
            serviceInfo.setAttribute("the key", "the attr");
        }
        nsdManager.registerService(serviceInfo,
                NsdManager.PROTOCOL_DNS_SD,
                registrationListener);
    }

    /**
     * NsdManager throws IllegalArgumentException for a listener it does not have registered, so
     * that case is only logged. The field is cleared either way, so the next registerService
     * starts fresh.
     */
    public void unregisterService() {
        if (registrationListener != null) {
            try {
                nsdManager.unregisterService(registrationListener);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        registrationListener = null;

    }

    public void startDiscovery() {
        nsdManager.discoverServices(
                SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    }

    private void initDiscoveryListener() {
        discoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onDiscoveryStarted(String serviceType) {
                Log.d(TAG, "onDiscoveryStarted" + serviceType);
            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {
                Log.d(TAG, "onServiceFound " + service.getServiceName());
                String serviceName = service.getServiceName();
                // Prefix match against the name that registration reported. While nothing is
                // registered, localServiceName is null and every name falls through to the mark
                // check.
                if (localServiceName != null && serviceName.startsWith(localServiceName)) {
                    Log.d(TAG, "Same ip");
                } else if (serviceName.contains(SERVICE_MARK)) {
                    Log.e(TAG, "GOT " + service.toString());
                    parseServiceName(serviceName);
                } else {
                    Log.e(TAG, "Not our Service  " + serviceName);
                }
            }

            // Fields are ':'-separated; the sender IP is carried with '-' in place of '.'
            private void parseServiceName(String serviceName) {

                String[] data = serviceName.split(":");
                if (data.length < 5) {
                    return;
                }
                String senderIP = data[3].replace('-', '.');
                if (!DeviceUtils.isValidIp(senderIP)) {
                    return;
                }
                String content = data[1];
                String port = data[4];
                // These defaults apply to any flag position the flags string is too short to
                // reach. With "10", isAmlogic is true, castCodeOpen is false, charAt(2) then
                // throws, type stays 1 and isOffline stays false. An empty string keeps all the
                // defaults, and handleMessage is still called.
                boolean isAmlogic = false, castCodeOpen = true, isOffline = false;
                int type = 1;
                try {
                    String flags = data[2];
                    isAmlogic = '1' == flags.charAt(0);
                    castCodeOpen = '1' == flags.charAt(1);
                    // For "1101", the third character is '0', so type becomes 2.
                    type = '1' == flags.charAt(2) ? 1 : 2;
                    // Inverted compared with the other flags: here '0' means offline. For "1101"
                    // the fourth character is '1', so isOffline is false.
                    isOffline = '0' == flags.charAt(3);
                } catch (Exception ex) {
                    Log.e(TAG, "parseMessage: ex " + ex.getMessage() + "[" + data.length + "]" + serviceName);
                }
                // The port is passed on as the raw string, without parsing.
                CodeReceiver.getInstance().handleMessage(senderIP, content, port, isAmlogic, castCodeOpen, type, isOffline);
            }

            @Override
            public void onServiceLost(NsdServiceInfo service) {
                Log.d(TAG, "onServiceLost " + service.getServiceName());

                // The ConcurrentLinkedQueue iterator is weakly consistent and supports remove, so
                // it does not throw while resolveNext polls from another thread. Every entry with
                // the matching name is removed.
                for (Iterator iterator = pendingServices.iterator(); iterator.hasNext(); ) {
                    NsdServiceInfo next = (NsdServiceInfo) iterator.next();
                    if (TextUtils.equals(next.getServiceName(), service.getServiceName())) {
                        iterator.remove();
                    }
                }
                synchronized (resolvedServices) {
                    for (Iterator<NsdServiceInfo> iterator = resolvedServices.iterator(); iterator.hasNext(); ) {
                        NsdServiceInfo next = iterator.next();
                        if (TextUtils.equals(next.getServiceName(), service.getServiceName())) {
                            iterator.remove();
                        }
                    }
                }
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                Log.d(TAG, "onDiscoveryStopped ");
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Log.d(TAG, "onStartDiscoveryFailed " + errorCode);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.d(TAG, "onStopDiscoveryFailed");
            }
        };
    }

    private AtomicBoolean resolving = new AtomicBoolean(false);
    /**
     * Services waiting to be resolved. resolveNext takes one at a time, and both resolve callbacks
     * call resolveNext again, so only one resolve request is outstanding at a time.
     */
    private ConcurrentLinkedQueue<NsdServiceInfo> pendingServices = new ConcurrentLinkedQueue<>();
    /**
     * Package-private list of services that resolved successfully.
     */
    final List<NsdServiceInfo> resolvedServices = new CopyOnWriteArrayList<>();

    private void initResolveListener() {
        resolveListener = new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo service, int errorCode) {
                Log.e(TAG, "onResolveFailed " + errorCode);
                // Moves on to the next pending service, so one failed resolve does not stall the
                // queue.
                resolveNext();
            }

            @Override
            public void onServiceResolved(NsdServiceInfo service) {
                Log.v(TAG, "onServiceResolved" + service);
                service.getServiceName().equals(localServiceName);
                resolvedServices.add(service);
                resolveNext();
            }
        };
    }

    private void initRegistrationListener() {
        registrationListener = new NsdManager.RegistrationListener() {
            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                Log.d(TAG, "onServiceRegistered");
                // Stores the name NsdManager actually registered, which can differ from the
                // requested one after a conflict, so onServiceFound can recognize this device.
                localServiceName = serviceInfo.getServiceName();
            }

            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.d(TAG, "onRegistrationFailed");
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
                Log.d(TAG, "onServiceUnregistered");
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.d(TAG, "onUnregistrationFailed");
            }
        };
    }

    /**
     * When the queue is empty, clears the resolving flag. Otherwise it starts one resolve, and its
     * callback will call this method again.
     */
    private void resolveNext() {
        NsdServiceInfo service = pendingServices.poll();
        if (service != null) {
            nsdManager.resolveService(service, resolveListener);

        } else {
            resolving.set(false);
        }
    }

    /**
     * Clears the listener after stopping, so a repeated call does nothing.
     */
    void stopDiscoveryIfRunning() {
        if (discoveryListener != null) {
            nsdManager.stopServiceDiscovery(discoveryListener);
            discoveryListener = null;
        }
    }

}
