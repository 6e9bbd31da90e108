/*
 * Batches are appended under the write lock and numbered by sequence. A flush is posted on the
 * handler unless one is already running or pending. The flush drains the queue head first, folding
 * later untouched batches into the head. For each batch it either builds the next chunk with
 * safeJoin or, after a failure, sends the stored joinedData again. A batch leaves the queue when
 * its rows are used up, when no chunk can be built, or when it finally fails. While the callback
 * reports no network, the flush stops and sets waitingForReady, and onNetworkChanged restarts it.
 */
package com.zaltavik.analysis.store.queue;

import com.zaltavik.analysis.network.monitor.NetworkMonitor;
import com.zaltavik.analysis.network.monitor.NetworkListener;
import com.zaltavik.analysis.store.event.BackgroundQueue;
import com.zaltavik.analysis.upload.request.EventUploader;

import java.util.List;

/**
 * Holds EventBatch objects and sends them one chunk at a time through EventUploader.upload, reporting
 * every result to the callback. It listens to the network monitor to resume when the network returns.
 */
public class UploadQueue extends BackgroundQueue<EventBatch> implements NetworkListener {
    private EventQueueCallback callback;
    /**
     * Set when a flush stops for lack of network; only onNetworkChanged with connected true clears
     * it and posts a new flush.
     */
    private boolean waitingForReady;
    /**
     * Count of batches ever enqueued; its value at enqueue becomes that batch's sequence, starting
     * at 1.
     */
    private int queueCount;


    /**
     * Registers with the network monitor so that onNetworkChanged can resume a flush that stopped
     * while offline.
     */
    public UploadQueue() {
        NetworkMonitor.getInstance().addListener(this);
    }

    private void enqueue(EventBatch event) {
        lockWrite();
        queue.add(event);
        queueCount++;
        event.sequence = queueCount;
        // Read under the same lock as the add. A flush that is finishing either still sees this
        // batch or has already cleared executing under that lock, which lets this call post a new
        // flush.
        boolean alreadyRunning = executing || scheduled;
        unlockWrite();

        if (!alreadyRunning) {
            scheduled = true;
            mHandler.postDelayed(flushRunnable, 50L);
        }
    }


    /**
     * On success, a batch with rows left stays at the head so the flush builds its next chunk. A
     * failure removes the batch even if rows remain; the callback then collects the remainder
     * through getIdString.
     */
    private void handleResult(EventBatch event, boolean success) {
        if (success) {
            event.resetFail();
        }

        if (!success || !event.hasMoreRows()) {
            // remove from queue
            lockWrite();
            queue.remove(event);
            unlockWrite();
        }

        if (callback != null) {
            callback.onUploadResult(event, success);
        }
    }

    /**
     * Does nothing while a flush runs or is pending; the running flush keeps draining the queue
     * anyway.
     */
    public void scheduleFlush(int delayMs) {
        lockRead();
        boolean alreadyRunning = executing || scheduled;
        unlockRead();
        if (!alreadyRunning) {
            scheduled = true;
            mHandler.postDelayed(flushRunnable, delayMs);
        }
    }

    public void setCallback(EventQueueCallback cb) {
        callback = cb;
    }

    public void addEvents(List events) {
        if (events != null && events.size() > 0) {
            enqueue(new EventBatch(events));
        }
    }

    @Override
    public void onNetworkChanged(boolean connected, boolean previous) {
        if (waitingForReady && connected) {
            waitingForReady = false;
            scheduleFlush(100);
        }
    }

    private Runnable flushRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                scheduled = false;
                if (callback != null && !callback.isNetworkConnected()) {
                    waitingForReady = true;
                } else {
                    waitingForReady = false;
                    boolean hasItem = true;
                    while (hasItem) {
                        EventBatch batch;
                        lockWrite();
                        executing = true;
                        int size = queue.size();
                        if (size > 0) {
                            batch = queue.get(0);
                            // Merge following unread batches into the first one, up to 50 events
                            if (batch.events != null && batch.getRowIndex() == 0 && batch.events.size() < 50) {
                                // idx stays put after a merge because the removal shifts the
                                // following batch into that slot.
                                for (int idx = 1; idx < size && batch.events.size() < 50; ) {
                                    EventBatch next = queue.get(idx);
                                    if (next.events != null && next.getRowIndex() == 0) {
                                        batch.events.addAll(next.events);
                                        queue.remove(next);
                                        size = queue.size();
                                    } else {
                                        idx++;
                                    }
                                }
                            }
                        } else {
                            batch = null;
                            hasItem = false;
                            // Cleared under the lock that saw the queue empty, so a batch enqueued
                            // after it posts a new flush.
                            executing = false;
                        }
                        unlockWrite();

                        if (batch != null && batch.events != null) {
                            boolean sent = false;
                            int failCount = batch.getFailCount();
                            // A nonzero fail count means the previous chunk was not sent, so its
                            // joinedData is sent again instead of building a new chunk.
                            boolean resend = failCount > 0;
                            if (!resend && !batch.hasMoreRows()) {
                                lockWrite();
                                queue.remove(batch);
                                unlockWrite();
                                continue;
                            }
                            String data;
                            if (resend) {
                                data = batch.getJoinedData();
                            } else {
                                data = batch.safeJoin();
                            }
                            if (data != null) {
                                try {
                                    sent = EventUploader.upload(data);
                                    // Counted only when upload returns; an out-of-memory error
                                    // leaves sent false and the retry count unchanged.
                                    batch.incrementRetry();
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                }
                                if (sent) {
                                    handleResult(batch, true);
                                } else if (batch.canRetry() && !batch.isRetryExceeded()) {
                                    // network fail
                                    if (callback != null && !callback.isNetworkConnected()) {

                                        // When offline, the fail count is raised only from 0 to 1,
                                        // so the stored chunk is sent again on resume and repeated
                                        // offline failures do not use up retries.
                                        if (batch.getFailCount() == 0) {
                                            batch.incrementFail();
                                        }
                                        waitingForReady = true;
                                        break;
                                    }

                                    // Online failures retry at once with the same chunk. Fail
                                    // counts 0, 1, 2 and 3 give four upload attempts; on the
                                    // fourth failure canRetry is false, so the batch is removed
                                    // and reported as failed.
                                    batch.incrementFail();
                                } else {
                                    handleResult(batch, false);
                                    if (callback != null && !callback.isNetworkConnected()) {
                                        waitingForReady = true;
                                        break;
                                    }
                                }
                            } else {
                                // A null chunk, as after safeJoin emptied the rows on an
                                // out-of-memory error, drops the batch without a callback.
                                lockWrite();
                                queue.remove(batch);
                                unlockWrite();
                            }
                        }
                    }

                    lockRead();
                    executing = false;
                    unlockRead();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                // A later enqueue or scheduleFlush posts the flush again.
                executing = false;
            }
        }
    };

    public boolean hasMultipleBatches() {
        // Counts under the read lock; EventStore uses this to hold off new database reads while
        // two or more batches wait.
        return pendingCountLocked() >= 2;
    }

    public int pendingCountLocked() {
        lockRead();
        int count = queue == null ? 0 : queue.size();
        unlockRead();
        return count;
    }

    public int pendingCount() {
        // Reads the size without taking the lock.
        return queue == null ? 0 : queue.size();
    }
}
