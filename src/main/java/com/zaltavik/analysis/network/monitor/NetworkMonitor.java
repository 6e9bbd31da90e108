/*
 * Process-wide connectivity watcher. init registers it once for connectivity broadcasts, and every
 * broadcast re-reads the network state and hands the new and old state to each listener.
 */
package com.zaltavik.analysis.network.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zaltavik.analysis.utils.DeviceInfo2;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The network monitor: a connectivity receiver that tells its listeners when the network comes and
 * goes. One instance for the whole SDK.
 */
public class NetworkMonitor extends BroadcastReceiver {
    private static final NetworkMonitor instance = new NetworkMonitor();
    private final CopyOnWriteArrayList<NetworkListener> listeners = new CopyOnWriteArrayList<NetworkListener>();
    private Context context;
    /**
     * Seeded in init, so the first broadcast already reports a real previous state.
     */
    private boolean connected;

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public boolean isInitialized() {
        return context != null;
    }

    /**
     * Only the first call registers; later calls do nothing, whatever context they pass. Holding
     * the application context rather than ctx means the registration keeps no activity alive.
     */
    public synchronized void init(Context ctx) {
        if (context == null) {
            context = ctx.getApplicationContext();
            connected = DeviceInfo2.hasNetwork(context);
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /** A listener already added is not added twice. */
    public void addListener(NetworkListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs on the main thread for every broadcast, including ones where the state did not change.
     * Listeners then see connected equal to previous and must compare the two themselves.
     * Iterating the copy-on-write list walks a snapshot, so a listener may add or remove listeners
     * during its callback.
     */
    @Override
    public void onReceive(Context ctx, Intent intent) {
        boolean previous = connected;
        connected = DeviceInfo2.hasNetwork(ctx);
        for (NetworkListener listener : listeners) {
            listener.onNetworkChanged(connected, previous);
        }
    }
}
