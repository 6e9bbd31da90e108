/*
 * Callback of the upload queue: the end of a batch's upload, and a connectivity check the queue
 * makes.
 */
package com.zaltavik.analysis.store.queue;

public interface EventQueueCallback {
    /** The upload of the batch's last chunk ended; the ids of its rows are on the batch. */
    void onUploadResult(EventBatch batch, boolean success);

    boolean isNetworkConnected();
}
