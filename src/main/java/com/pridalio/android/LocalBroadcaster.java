/*
 * Routes in-process broadcasts from senders to registered receivers, matching each Intent against
 * IntentFilters by action. Registration keeps two maps in step, filters per receiver and records
 * per action, all guarded by the filtersByReceiver monitor. enqueueMatching gathers the matching
 * records into a PendingBroadcast, queues it and posts MSG_FLUSH to a main-looper Handler.
 * flushPending then drains the queue and calls onReceive outside the lock. sendBroadcastSync does
 * the same drain on the calling thread. A single instance is shared, built from the application
 * context.
 */
package com.pridalio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Helper to register for and send broadcasts of Intents to local objects within your process. This won't cross process boundaries.
 * </p>
 */
public class LocalBroadcaster {
    private static final String TAG = "LocalBroadcastManager";
    /**
     * With this false, resolution is logged only for intents that carry FLAG_DEBUG_LOG_RESOLUTION.
     */
    private static final boolean DEBUG = false;

    private static final int MSG_FLUSH = 1;

    /**
     * Guarded by lock and created on the first getInstance call; later calls ignore their context
     * argument.
     */
    private static LocalBroadcaster instance;

    private static final Object lock = new Object();

    private final Context context;
    private final Handler handler;
    /**
     * Besides holding each receiver's filters for unregistration, this map is the monitor for all
     * three collections, including pendingBroadcasts.
     */
    private final Map<BroadcastReceiver, ArrayList<IntentFilter>> filtersByReceiver = new HashMap<>();
    /**
     * A single ReceiverRecord per registration is shared by every action list its filter names, so
     * its broadcasting flag is seen from all of them.
     */
    private final Map<String, ArrayList<ReceiverRecord>> recordsByAction = new HashMap<>();
    /**
     * Filled by enqueueMatching and emptied by flushPending, both under the filtersByReceiver
     * lock.
     */
    private final ArrayList<PendingBroadcast> pendingBroadcasts = new ArrayList<>();

    private LocalBroadcaster(@NonNull final Context context) {
        this.context = context;
        // Bound to the main looper, so posted flushes run on the main thread whatever thread
        // enqueued the broadcast.
        this.handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_FLUSH:
                        flushPending();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
    }

    /**
     * Retrieve the local broadcast manager.
     *
     * @param context context
     * @return the local broadcast manager, guaranteed to exist.
     */
    public static LocalBroadcaster getInstance(@NonNull final Context context) {
        synchronized (lock) {
            if (instance == null) {
                // The application context is kept, so the singleton outlives any Activity passed
                // in.
                instance = new LocalBroadcaster(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Registers a new Broadcast Receiver to receive all broadcasts that match the given IntentFilter.
     * A registered Broadcast Receiver will remain active until the corresponding <code>unregisterReceiver(BroadcastReceiver)</code> call
     * for that receiver.
     *
     * @param receiver the BroadcastReceiver that will receive the broadcasts.
     * @param filter   the intent filter for which the receiver should get the broadcasts.
     *
     * @see BroadcastReceiver
     * @see IntentFilter
     */
    public void registerReceiver(@NonNull BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (filtersByReceiver) {
            // Each call makes a new record. Registering the same receiver twice for one action
            // puts two records in that list, and a matching intent then reaches it twice.
            ReceiverRecord entry = new ReceiverRecord(filter, receiver);
            ArrayList<IntentFilter> filters = filtersByReceiver.get(receiver);
            if (filters == null) {
                filters = new ArrayList<>(1);
                filtersByReceiver.put(receiver, filters);
            }
            filters.add(filter);
            // A filter without actions is still remembered for the receiver but is never added to
            // any action list, so it can never match.
            for (int i = 0; i < filter.countActions(); i++) {
                String action = filter.getAction(i);
                ArrayList<ReceiverRecord> entries = recordsByAction.get(action);
                if (entries == null) {
                    entries = new ArrayList<>(1);
                    recordsByAction.put(action, entries);
                }
                entries.add(entry);
            }
        }
    }

    /**
     * Unregisters a previously registered Broadcast Receiver. All filters that have been registered for this Broadcast Receiver will be removed.
     *
     * @param receiver the Broadcast Receiver to unregister.
     *
     * @see BroadcastReceiver
     */
    public void unregisterReceiver(@NonNull BroadcastReceiver receiver) {
        synchronized (filtersByReceiver) {
            ArrayList<IntentFilter> filters = filtersByReceiver.remove(receiver);
            if (filters == null) {
                return;
            }
            for (int i = 0; i < filters.size(); i++) {
                IntentFilter filter = filters.get(i);
                for (int j = 0; j < filter.countActions(); j++) {
                    String action = filter.getAction(j);
                    ArrayList<ReceiverRecord> entries = recordsByAction.get(action);
                    if (entries != null) {
                        for (int k = 0; k < entries.size(); k++) {
                            // Comparison is by identity. After a removal k is stepped back,
                            // because the next entry has shifted into index k and would otherwise
                            // be skipped.
                            if (entries.get(k).receiver == receiver) {
                                entries.remove(k);
                                k--;
                            }
                        }
                        // Empty lists are dropped so enqueueMatching sees null for the action and
                        // returns false at once.
                        if (entries.size() <= 0) {
                            recordsByAction.remove(action);
                        }
                    }
                }
            }
        }
    }

    /**
     * Searches the registered Broadcast Receivers for all that match the given Intent
     * and queues the broadcast for delivery on the main thread.
     *
     * @param intent the broadcast intent to match.
     * @return {@code true} if at least one receiver was matched.
     */
    public boolean enqueueMatching(@NonNull Intent intent) {
        synchronized (filtersByReceiver) {
            String action = intent.getAction();
            // Needed because filter.match compares MIME types, and the type may only be known
            // through the content resolver.
            String resolvedType = intent.resolveTypeIfNeeded(context.getContentResolver());
            Uri data = intent.getData();
            String scheme = intent.getScheme();
            Set<String> categories = intent.getCategories();
            final boolean debug = DEBUG || ((intent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0);
            if (debug) {
                log("Resolving type " + resolvedType + " scheme " + scheme + " of intent " + intent);
            }

            // Only the records under this exact action are checked; filters registered for other
            // actions are never consulted.
            ArrayList<ReceiverRecord> entries = recordsByAction.get(intent.getAction());
            if (entries == null) {
                return false;
            }
            if (debug) {
                log("Action list: " + entries);
            }

            ArrayList<ReceiverRecord> receivers = null;
            for (int i = 0; i < entries.size(); i++) {
                ReceiverRecord record = entries.get(i);
                if (debug) {
                    log("Matching against filter " + record.filter);
                }

                // Marks a record already collected in this pass so it is not added to receivers
                // twice; the flags are cleared again before the method returns.
                if (record.broadcasting) {
                    if (debug) {
                        log("  Filter's target already added");
                    }
                    continue;
                }

                // A non-negative result is a match category; negative results are the NO_MATCH_*
                // codes decoded below for logging.
                int match = record.filter.match(action, resolvedType, scheme, data, categories, TAG);
                if (match >= 0) {
                    if (debug) {
                        log("  Filter matched!  match=0x" + Integer.toHexString(match));
                    }
                    if (receivers == null) {
                        receivers = new ArrayList<>();
                    }
                    receivers.add(record);
                    record.broadcasting = true;
                } else {
                    if (debug) {
                        String reason;
                        switch (match) {
                            case IntentFilter.NO_MATCH_ACTION:
                                reason = "action";
                                break;
                            case IntentFilter.NO_MATCH_CATEGORY:
                                reason = "category";
                                break;
                            case IntentFilter.NO_MATCH_DATA:
                                reason = "data";
                                break;
                            case IntentFilter.NO_MATCH_TYPE:
                                reason = "type";
                                break;
                            default:
                                reason = "unknown reason";
                                break;
                        }
                        log("  Filter did not match: " + reason);
                    }
                }
            }

            // Nothing is queued and no flush is posted when every filter rejected the intent.
            if (receivers == null) {
                return false;
            }

            // Cleared here, still under the lock, so the next enqueueMatching call can collect
            // these records again.
            for (int i = 0; i < receivers.size(); i++) {
                receivers.get(i).broadcasting = false;
            }
            pendingBroadcasts.add(new PendingBroadcast(intent, receivers));
            // At most one flush message is outstanding; a single flushPending drains every
            // broadcast queued so far.
            if (!handler.hasMessages(MSG_FLUSH)) {
                handler.sendEmptyMessage(MSG_FLUSH);
            }
            return true;
        }
    }

    /**
     * Queues the broadcast for delivery on the main thread, as {@link #enqueueMatching(Intent)}.
     *
     * @return whether any receiver matched.
     */
    public boolean sendBroadcast(@NonNull Intent intent) {
        return enqueueMatching(intent);
    }

    /**
     * Send broadcast synchronous intent.
     *
     * @param intent broadcast intent
     */
    public void sendBroadcastSync(Intent intent) {
        // Delivery happens on the calling thread and also drains broadcasts queued earlier; a
        // flush message already posted later finds the queue empty.
        if (enqueueMatching(intent)) {
            flushPending();
        }
    }

    private void flushPending() {
        // Repeats until the queue is empty, since receivers may enqueue new broadcasts from
        // onReceive. Each batch is copied out under the lock and delivered after it is released,
        // so other threads can register or enqueue while receivers run.
        while (true) {
            PendingBroadcast[] broadcasts;
            synchronized (filtersByReceiver) {
                int num = pendingBroadcasts.size();
                if (num <= 0) {
                    break;
                }
                broadcasts = new PendingBroadcast[num];
                pendingBroadcasts.toArray(broadcasts);
                pendingBroadcasts.clear();
            }
            for (PendingBroadcast pendingBroadcast : broadcasts) {
                for (int j = 0; j < pendingBroadcast.receivers.size(); j++) {
                    // The receiver list was fixed at enqueue time, so a receiver unregistered
                    // after that still gets this intent.
                    pendingBroadcast.receivers.get(j).receiver.onReceive(context, pendingBroadcast.intent);
                }
            }
        }
    }

    private static void log(String message) {
        ToastLog.v(TAG, message);
    }

    private static class ReceiverRecord {
        final IntentFilter filter;
        final BroadcastReceiver receiver;
        /**
         * True only during one enqueueMatching pass.
         */
        boolean broadcasting;

        ReceiverRecord(@NonNull IntentFilter filter, @NonNull BroadcastReceiver receiver) {
            this.filter = filter;
            this.receiver = receiver;
        }

    }

    /**
     * Pairs an intent with the records that matched it at enqueue time.
     */
    private static class PendingBroadcast {
        final Intent intent;
        final ArrayList<ReceiverRecord> receivers;

        PendingBroadcast(@NonNull Intent intent, @NonNull ArrayList<ReceiverRecord> receivers) {
            this.intent = intent;
            this.receivers = receivers;
        }
    }
}
