/*
 * Callback through which each lifecycle event record is handed on as soon as it is built.
 */
package com.zaltavik.analysis.lifecycle.session;

import com.zaltavik.analysis.event.EventRecord;

/**
 * Receives the lifecycle events (launch, resume, heartbeat, foreground end) as they are made.
 */
public interface LifecycleListener {

    void onEvent(EventRecord record);
}
