/*
 * Delivers intents to receivers registered inside the same process, without system broadcasts and
 * without keeping sticky intents. Registration fills two indexes guarded by one lock: the filters
 * of each receiver, and the records for each action. collectMatchingReceivers matches an intent
 * against the records for its action, queues the matches as a PendingBroadcast and posts a message
 * so the main-thread handler delivers them later. sendBroadcast runs the same collection and then
 * drains the queue at once on the calling thread.
 */
package com.pridalio.android.iap.google.billing.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * In-process broadcast manager that does NOT use sticky broadcasts.
 */
class LocalBroadcastManager {
    private static final String TAG = "LocalBroadcastManager";
    private static final boolean DEBUG = false;
    /**
     * The only message the handler acts on; one such message drains the whole pending queue.
     */
    static final int MSG_BROADCAST = 1;
    private final Context context;
    /**
     * Created lazily by getInstance and shared by every caller for the life of the process.
     */
    private static LocalBroadcastManager instance;
    private static final Object instanceLock = new Object();
    /**
     * Records every filter registered per receiver so that unregisterReceiver can find the actions
     * to clean up; its monitor also guards receiversByAction and pendingBroadcasts.
     */
    private final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> filtersByReceiver =
            new HashMap<>();
    /**
     * One record per registration that lists the action, so a receiver registered twice for the
     * same action has two records here.
     */
    private final HashMap<String, ArrayList<ReceiverRecord>> receiversByAction =
            new HashMap<>();
    private final ArrayList<PendingBroadcast> pendingBroadcasts =
            new ArrayList<>();
    /**
     * Bound to the main looper, so broadcasts delivered through the handler reach onReceive on the
     * main thread.
     */
    private final Handler handler;

    /**
     * Obtain the local broadcast manager instance.
     * @param context specifies the application context.
     * @return the local broadcast manager instance.
     */
    public static LocalBroadcastManager getInstance(Context context) {
        // The lock makes concurrent first calls share one instance; the application context is
        // stored rather than the caller's context.
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new LocalBroadcastManager(context.getApplicationContext());
            }

            return instance;
        }
    }

    private LocalBroadcastManager(Context context) {
        this.context = context;
        handler = new Handler(context.getMainLooper()) {
            @Override public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_BROADCAST:
                        deliverPendingBroadcasts();
                        break;

                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };
    }

    /**
     * A filter with no actions is still recorded in filtersByReceiver but enters no action list,
     * so it never matches.
     */
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (filtersByReceiver) {
            // One record is shared by every action list this filter feeds, so its ignore flag is
            // common to all of them.
            final ReceiverRecord entry = new ReceiverRecord(filter, receiver);

            ArrayList<IntentFilter> filters = filtersByReceiver.get(receiver);
            if (filters == null) {
                filters = new ArrayList<>(1);
                filtersByReceiver.put(receiver, filters);
            }
            filters.add(filter);

            for (int i = 0, len = filter.countActions(); i < len; i++) {
                String action = filter.getAction(i);
                ArrayList<ReceiverRecord> entries = receiversByAction.get(action);
                if (entries == null) {
                    entries = new ArrayList<>(1);
                    receiversByAction.put(action, entries);
                }
                entries.add(entry);
            }
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (filtersByReceiver) {
            // Removing first lets an unknown receiver return at once with nothing changed.
            ArrayList<IntentFilter> filters = filtersByReceiver.remove(receiver);
            if (filters == null) {
                return;
            }

            for (int i = 0, len = filters.size(); i < len; i++) {
                IntentFilter filter = filters.get(i);

                for (int j = 0, entriesLen = filter.countActions(); j < entriesLen; j++) {
                    final String action = filter.getAction(j);
                    final ArrayList<ReceiverRecord> entries = receiversByAction.get(action);
                    if (entries != null) {
                        // After a removal, k-- keeps the index on the record that slid into slot
                        // k; for [A, A, B] with A removed, both copies go instead of the second
                        // being skipped.
                        for (int k = 0; k < entries.size(); k++) {
                            ReceiverRecord entry = entries.get(k);

                            if (entry.receiver == receiver) {
                                entries.remove(k);
                                k--;
                            }
                        }

                        // Empty lists are dropped so a later lookup of that action returns null.
                        if (entries.size() <= 0) {
                            receiversByAction.remove(action);
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects a list of {@link BroadcastReceiver broadcast receiver}s with {@code intent}.
     * @param intent specifies the intent.
     * @return {@code true} if the intent is queued for at least one broadcast receiver; {@code false} otherwise.
     */
    public boolean collectMatchingReceivers(Intent intent) {
        synchronized (filtersByReceiver) {
            boolean match = false;
            String action = intent.getAction();
            // The resolved type, data, scheme and categories are read once and passed to
            // IntentFilter.match for every candidate record.
            String resolvedTypeIfNeeded = intent.resolveTypeIfNeeded(context.getContentResolver());
            Uri data = intent.getData();
            String scheme = intent.getScheme();
            Set<String> categories = intent.getCategories();

            // Verbose tracing is enabled per intent by its FLAG_DEBUG_LOG_RESOLUTION flag.
            boolean debug = (intent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0;
            if (debug) {
                Log.v(TAG, "Resolving type " + resolvedTypeIfNeeded + " scheme " + scheme + " of intent " + intent);
            }

            // Only records whose filter lists the intent's exact action are considered; an action
            // that no filter lists matches nothing and returns false.
            final ArrayList<ReceiverRecord> entries = receiversByAction.get(intent.getAction());
            if (entries != null) {
                if (debug) {
                    Log.v(TAG, "Action list: " + entries);
                }

                ArrayList<ReceiverRecord> receivers = null;
                for (int i = 0; i < entries.size(); i++) {
                    final ReceiverRecord receiverRecord = entries.get(i);
                    if (debug) {
                        Log.v(TAG, "Matching against filter " + receiverRecord.filter);
                    }

                    // A filter that lists the same action twice puts its record into this list
                    // twice; the flag lets that record match only once per broadcast.
                    if (receiverRecord.ignoreForCurrentBroadcast) {
                        if (debug) {
                            Log.v(TAG, "  Filter's target already added");
                        }
                        continue;
                    }

                    final IntentFilter filter = receiverRecord.filter;
                    // A non-negative result is a match category; negative results are the NO_MATCH
                    // codes that the debug branch below names.
                    int result = filter.match(action, resolvedTypeIfNeeded, scheme, data, categories, TAG);
                    if (result >= 0) {
                        if (debug) {
                            Log.v(TAG, "  Filter matched!  match=0x" +
                                    Integer.toHexString(result));
                        }

                        if (receivers == null) {
                            receivers = new ArrayList<>();
                        }
                        receivers.add(receiverRecord);
                        receiverRecord.ignoreForCurrentBroadcast = true;
                    } else {
                        if (debug) {
                            String reason;
                            switch (result) {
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
                            Log.v(TAG, "  Filter did not match: " + reason);
                        }
                    }
                }

                if (receivers != null) {
                    for (int i = 0; i < receivers.size(); i++) {
                        // The flags are reset before returning so the next broadcast starts with
                        // every record eligible again.
                        receivers.get(i).ignoreForCurrentBroadcast = false;
                    }
                    pendingBroadcasts.add(new PendingBroadcast(intent, receivers));
                    // At most one MSG_BROADCAST waits in the queue, since a single handler pass
                    // drains every pending broadcast.
                    if (!handler.hasMessages(MSG_BROADCAST)) {
                        handler.sendEmptyMessage(MSG_BROADCAST);
                    }
                    match = true;
                }
            }
            return match;
        }
    }

    /**
     * Delivers on the caller's thread, including broadcasts queued earlier; the message posted
     * during collection later finds the queue empty unless more was added.
     */
    public void sendBroadcast(Intent intent) {
        if (collectMatchingReceivers(intent)) {
            deliverPendingBroadcasts();
        }
    }

    private void deliverPendingBroadcasts() {
        // Each pass copies and clears the queue under the lock, then calls receivers outside it,
        // so onReceive can register, unregister or broadcast; the loop repeats until a copy is
        // empty, picking up broadcasts queued meanwhile.
        while (true) {
            final PendingBroadcast[] broadcasts;
            synchronized (filtersByReceiver) {
                final int len = pendingBroadcasts.size();
                if (len <= 0) {
                    break;
                }
                broadcasts = new PendingBroadcast[len];
                pendingBroadcasts.toArray(broadcasts);
                pendingBroadcasts.clear();
            }

            for (int i = 0; i < broadcasts.length; i++) {
                final PendingBroadcast pendingBroadcast = broadcasts[i];
                for (int j = 0; j < pendingBroadcast.receivers.size(); j++) {
                    // The receiver list was fixed when the intent was queued, so a receiver
                    // unregistered in between still gets this intent.
                    pendingBroadcast.receivers.get(j).receiver.onReceive(context, pendingBroadcast.intent);
                }
            }
        }
    }

    private static class ReceiverRecord {
        final IntentFilter filter;
        final BroadcastReceiver receiver;
        /**
         * True only while collectMatchingReceivers is scanning, under the lock.
         */
        boolean ignoreForCurrentBroadcast;

        ReceiverRecord(IntentFilter filter, BroadcastReceiver receiver) {
            this.filter = filter;
            this.receiver = receiver;
        }

        @Override public String toString() {
            return new StringBuilder(128).append("Receiver{")
                    .append(receiver)
                    .append(" filter=")
                    .append(filter)
                    .append("}").toString();
        }
    }

    private static class PendingBroadcast {
        final Intent intent;
        final ArrayList<ReceiverRecord> receivers;

        PendingBroadcast(Intent intent, ArrayList<ReceiverRecord> receivers) {
            this.intent = intent;
            this.receivers = receivers;
        }
    }
}
