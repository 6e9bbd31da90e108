/*
 * The store's view of its host: database work it hands off to be run, and three state checks it
 * asks for.
 */
package com.zaltavik.analysis.store;

import com.zaltavik.analysis.db.schema.SqlCallbackListener;

/**
 * What the event store asks of the analytics session.
 */
public interface DbSession {
    /** Runs the listener's onDatabase on the database thread, with obj on the order. */
    void execute(SqlCallbackListener listener, Object obj);

    boolean hasUserId();

    boolean isForeground();

    boolean isNetworkAvailable();
}
