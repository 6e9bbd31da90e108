/*
 * One pass request, stamped with wall-clock milliseconds when made through create().
 */
package com.zaltavik.analysis.store.sqlite;

/** A request for one pass over the stored events, stamped with its creation time. */
class QueryTask {
    long timestamp;

    static QueryTask create() {
        QueryTask task = new QueryTask();
        task.timestamp = System.currentTimeMillis();
        return task;
    }
}
