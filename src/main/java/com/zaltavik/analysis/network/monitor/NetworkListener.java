/*
 * Callback for connectivity changes, carrying both the new and the previous state.
 */
package com.zaltavik.analysis.network.monitor;

public interface NetworkListener {
    /** The network state changed; previous is the state before the change. */
    void onNetworkChanged(boolean connected, boolean previous);
}
