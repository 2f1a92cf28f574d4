/*
 * Stand-in for kongqw's NetworkMonitorManager (com.github.kongqw:NetworkMonitor): keeps the
 * registered subscribers. The library would call their network-change annotated methods; the app
 * declares none, so there is nothing to deliver.
 */
package com.kongqw.network.monitor;

import android.app.Application;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class NetworkMonitorManager {

    private static final NetworkMonitorManager INSTANCE = new NetworkMonitorManager();

    private final Set<Object> subscribers = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<Object, Boolean>()));
    private NetworkMonitorManager() {
    }

    public static NetworkMonitorManager getInstance() {
        return INSTANCE;
    }

    /** Nothing to set up: no subscriber listens for network changes. */
    public void init(Application application) {
    }

    public void register(Object subscriber) {
        subscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }
}
