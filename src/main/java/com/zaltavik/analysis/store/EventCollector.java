/*
 * Contract of an event store: once given a session, it runs passes on request and reacts to a new
 * user id.
 */
package com.zaltavik.analysis.store;

public interface EventCollector {
    void setDbSession(DbSession session);

    /** Queues a pass over the stored events. */
    void scheduleQuery();

    /** A user id has arrived. */
    void onUserReady();
}
