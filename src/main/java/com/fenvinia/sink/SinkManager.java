/*
 * Keeps the process-wide list of known sinks and the one currently chosen. addSink refreshes or
 * replaces entries by host and name and stamps each with the current time. removeExpired drops
 * sinks not refreshed for over twelve seconds, so live sinks must keep being re-added. The list is
 * copy-on-write, so lookups and removals can run while other threads iterate it.
 */
package com.fenvinia.sink;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SinkManager {
    private static final String TAG = "SinkMgr";
    public static final String QR_SINK_ACTION = "qr.sink";
    public static final String REMOVE_SINK_ACTION = "remove.sink";
    public static final String UPDATE_SINK_ACTION = "update.sink";

    /**
     * Removing inside the for-each loops is allowed because each loop iterates a snapshot.
     */
    private List<Sink> sinks = new CopyOnWriteArrayList<>();
    private Sink current;

    public static SinkManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public Sink findByCode(String code) {
        for (Sink sink : sinks) {
            if (sink.getCode().equals(code)) {
                return sink;
            }
        }
        return null;
    }

    public Sink findByHost(String host) {
        for (Sink sink : sinks) {
            if (sink.getHost().equals(host)) {
                return sink;
            }
        }
        return null;
    }

    public boolean removeExpired() {
        long curTS = System.currentTimeMillis();
        boolean removed = false;
        for (Sink sink : sinks) {
            // For example, a sink stamped at 1000 is dropped once the clock passes 13000. A sink
            // added through addSinkUnchecked whose time was never set counts from 0 and goes on
            // the next call.
            if (curTS - sink.getUpdateTime() > 12_000) {
                sinks.remove(sink);
                removed = true;
            }
        }
        return removed;
    }

    public boolean addSink(Sink neo) {
        boolean found = false;
        for (Sink sink : sinks) {
            if (sink.getHost().equals(neo.getHost())
                    && sink.getName().equals(neo.getName())) {
                sink.setUpdateTime(System.currentTimeMillis());
                found = true;
                break;
            }
        }
        if (!found) {
            // For a sink with the same host under a different name, the first such entry is
            // replaced by the new one.
            removeByHost(neo.getHost());
            neo.setUpdateTime(System.currentTimeMillis());
            sinks.add(neo);
            Log.d(TAG, "addSink()    = [" + neo.toString() + "]");
            return true;
        }
        return false;
    }

    public boolean addSinkUnchecked(Sink sink) {
        sinks.add(sink);
        return true;
    }

    public void removeByHost(String host) {
        for (Sink sink : sinks) {
            if (sink.getHost().equals(host)) {
                sinks.remove(sink);
                break;
            }
        }
    }

    public void setCurrent(Sink s) {
        Log.d(TAG, "setCurrent()   [" + s + "]");
        current = s;
    }

    public Sink getCurrent() {
        return current;
    }

    public List<Sink> getSinks() {
        return sinks;
    }

    private SinkManager() {
    }

    private static class InstanceHolder {
        private static final SinkManager INSTANCE = new SinkManager();
    }
}
