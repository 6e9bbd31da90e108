/*
 * Stores lifecycle events through a database-backed scheduler and hooks Android activity lifecycle
 * callbacks. The constructor starts a dedicated handler thread and posts initDb there. initDb sets
 * up the database, reporter and network monitor, then replays buffered events, schedules the
 * launch report and registers callbacks, in that order. onEvent turns each record into a DbOrder
 * and enqueues it, and buffers records in pendingRecords only when no scheduler exists. Manual
 * start/stop calls reach the handler only when no Application registration happened.
 */
package com.zaltavik.analysis.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.zaltavik.analysis.db.queue.DbScheduler;
import com.zaltavik.analysis.db.queue.DbSchedulerImpl;
import com.zaltavik.analysis.db.schema.DbOrder;
import com.zaltavik.analysis.event.EventFactory;
import com.zaltavik.analysis.event.EventRecord;
import com.zaltavik.analysis.lifecycle.launch.LifecycleScheduler;
import com.zaltavik.analysis.lifecycle.session.ActivityLifecycleHandler;
import com.zaltavik.analysis.lifecycle.session.LifecycleListener;
import com.zaltavik.analysis.lifecycle.session.LifecycleReporter;
import com.zaltavik.analysis.network.monitor.NetworkMonitor;
import com.zaltavik.analysis.settings.SettingsValidator;
import com.zaltavik.analysis.task.DelayedTask;
import com.zaltavik.analysis.utils.DeviceInfo2;
import com.zaltavik.analysis.utils.prefs.SharedPrefsHelper;

import java.util.Vector;

final class LifecycleTracker implements LifecycleListener {

    private static final int MAX_PENDING_TASKS = 256;
    private Context context;
    private ActivityLifecycleHandler lifecycleCallbacks;
    /**
     * Assigned at construction, so the null check in onEvent passes even before initDb has called
     * init on it.
     */
    private DbScheduler dbScheduler = new DbSchedulerImpl();
    /**
     * Set only when callbacks were registered with an Application; while false, notifyStarted and
     * notifyStopped may forward by hand.
     */
    private boolean registered;
    /**
     * Bound to a dedicated HandlerThread's looper, so initDb and its sleeps block that thread
     * rather than the caller's.
     */
    private final Handler handler;
    private Vector<EventRecord> pendingRecords = new Vector<>(10);

    LifecycleTracker(Context context) {
        this.context = context;
        // The thread is started before getLooper is called, because getLooper returns null for a
        // thread that was never started.
        HandlerThread thread = new HandlerThread("alyhance_controller");
        thread.start();
        handler = new Handler(thread.getLooper());
        // Shared prefs are set up on the caller's thread, ahead of the posted work, unless already
        // ready.
        if (!SharedPrefsHelper.isReady()) {
            SharedPrefsHelper.init(this.context);
        }

        DelayedTask task = new DelayedTask();
        task.setTask(new Runnable() {
            @Override
            public void run() {
                initDb();
            }
        });
        // Posting returns at once; the whole initDb sequence runs later on the handler thread.
        handler.post(task);
    }

    private void initDb() {
        dbScheduler.init(context, SettingsValidator.DB_NAME_PREFIX + DeviceInfo2.getDeviceSuffix(context) + ".db", 4);
        LifecycleReporter reporter = new LifecycleReporter(context.getApplicationContext());
        reporter.setScheduler(dbScheduler);
        reporter.start();
        dbScheduler.registerCallback(SettingsValidator.KEY_LIFECYCLE_CALLBACK, reporter);
        if (!NetworkMonitor.getInstance().isInitialized()) {
            NetworkMonitor.getInstance().init(context.getApplicationContext());
        }
        // Buffered records are replayed only after the scheduler is initialized, and before launch
        // reporting and callback registration.
        flushPending();
        reportLaunchState();
        registerLifecycle();
    }

    private void flushPending() {
        if (pendingRecords.size() > 0) {
            try {
                // Draining a copy keeps the replay apart from pendingRecords, which onEvent may
                // refill; an exception abandons the rest of the copy.
                Vector<EventRecord> pending = new Vector<>(pendingRecords);
                pendingRecords.clear();
                for (int remaining = pending.size(); remaining > 0; remaining--) {
                    onEvent(pending.remove(0));
                }
            } catch (Exception ignore) {
            }
        }
    }

    private void registerLifecycle() {
        if (!registered) {
            lifecycleCallbacks = new ActivityLifecycleHandler(this);
            // Lifecycle callbacks need API 14; below that nothing registers and lifecycleCallbacks
            // stays set, so the manual forwarding remains on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // For an Activity, callbacks go on its Application and the handler gets the
                // activity's simple class name; afterwards the tracker keeps only the application
                // context.
                if (context instanceof Activity) {
                    ((Activity) context).getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
                    registered = true;
                    lifecycleCallbacks.setActivityName(((Activity) context).getClass().getSimpleName());
                    context = context.getApplicationContext();
                } else if (context instanceof Application) {
                    ((Application) context).registerActivityLifecycleCallbacks(lifecycleCallbacks);
                    registered = true;
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Dropping the field disables notifyStarted and notifyStopped; the Application
                // still holds the registered callbacks.
                if (registered) {
                    lifecycleCallbacks = null;
                }
            }
        }
    }

    private void reportLaunchState() {
        if (!LifecycleScheduler.isReported()) {
            if (DeviceInfo2.hasSetting(SettingsValidator.KEY_DEVICE_ID_ENABLED)) {
                String deviceId = DeviceInfo2.getDeviceId(context);
                // A null ID gets one retry after 300 ms; an empty or still-null result falls back
                // to the report without an ID.
                if (deviceId == null) {
                    try {
                        Thread.sleep(300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    deviceId = DeviceInfo2.getDeviceId(context);
                }
                if (TextUtils.isEmpty(deviceId)) {
                    LifecycleScheduler.scheduleReport(context);
                } else {
                    LifecycleScheduler.scheduleReportWithId(context);
                }
            } else {
                LifecycleScheduler.scheduleReport(context);
            }
        }
    }

    @Override
    public void onEvent(EventRecord record) {
        if (record != null && dbScheduler != null) {
            DbOrder dbRecord = EventFactory.toDbOrder(record);
            dbScheduler.enqueue(dbRecord);
        } else if (record != null) {
            // queue is full: drop the three oldest records
            if (pendingRecords.size() > MAX_PENDING_TASKS) {
                // Runs for i = 1, 2, 3; with 257 records buffered, the next add leaves 255 in the
                // vector.
                for (int i = 1; i < 4; i++) {
                    pendingRecords.remove(0);
                }
            }
            pendingRecords.add(record);
        }
    }

    /**
     * Passes null as the activity, since no real Activity is available on this path.
     */
    protected void notifyStarted() {
        if (!registered && lifecycleCallbacks != null) {
            lifecycleCallbacks.onActivityStarted(null);
        }
    }

    protected void notifyStopped() {
        if (!registered && lifecycleCallbacks != null) {
            lifecycleCallbacks.onActivityStopped(null);
        }
    }
}
