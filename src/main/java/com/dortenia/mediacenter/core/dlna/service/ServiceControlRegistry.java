/*
 * Maps service identifier strings to their service controls, with a compiled regular expression
 * kept alongside each registered string.
 */
package com.dortenia.mediacenter.core.dlna.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ServiceControlRegistry implements IServiceControlResolver {
    private Map<String, IServiceControl> handlers;
    private Map<String, Pattern> patterns;

    public ServiceControlRegistry() {
        handlers = new HashMap<String, IServiceControl>();
        patterns = new HashMap<String, Pattern>();
    }

    /**
     * Callers get a snapshot: later registrations do not show up in it, and its order is
     * unspecified.
     */
    @Override
    public List<IServiceControl> get() {
        // HashMap.values() is not a List, so copy it
        return new ArrayList<IServiceControl>(handlers.values());
    }

    /**
     * Exact string match on the registered key; null when nothing is registered under it.
     */
    @Override
    public IServiceControl lookup(String service) {
        IServiceControl handler = null;

        if (handlers.containsKey(service)) {
            handler = handlers.get(service);
        }

        return handler;
    }

    /**
     * Both arguments must be non-null; registering the same string again replaces the previous
     * handler.
     */
    public void register(String pattern, IServiceControl handler) {
        if (pattern == null) {
            throw new IllegalArgumentException("URI service pattern may not be null");
        }

        if (handler == null) {
            throw new IllegalArgumentException("Service handler may not be null");
        }

        handlers.put(pattern, handler);
        patterns.put(pattern, Pattern.compile(pattern));
    }

    /**
     * Removing a string that was never registered is a no-op.
     */
    public void unregister(String pattern) {
        handlers.remove(pattern);
        patterns.remove(pattern);
    }
}
