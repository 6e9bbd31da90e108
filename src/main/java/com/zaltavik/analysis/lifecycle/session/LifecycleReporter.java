/*
 * Runs the shared event store over the lifecycle database: the store does the querying and
 * uploading, while this class gives it its triggers and answers its questions. start(), table
 * changes and the arrival of a user id each ask the store for another pass. Database work the
 * store needs is wrapped by SqlBuilder and queued on the injected DbScheduler. The user-id,
 * foreground and network checks read the analysis controller and the device.
 */
package com.zaltavik.analysis.lifecycle.session;

import android.content.Context;

import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.db.helper.DbCallback;
import com.zaltavik.analysis.db.queue.DbScheduler;
import com.zaltavik.analysis.db.schema.SqlBuilder;
import com.zaltavik.analysis.db.schema.SqlCallbackListener;
import com.zaltavik.analysis.sdk.api.AnalyticsApi;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.store.DbSession;
import com.zaltavik.analysis.store.sqlite.EventStore;
import com.zaltavik.analysis.utils.DeviceInfo2;

/**
 * Uploads the lifecycle database's records: the analytics event store and its upload queue, run
 * over this database. A table change, start() or a new user id schedules a pass; like the
 * analytics events, nothing is sent before the user id exists.
 */
public class LifecycleReporter implements DbCallback, DbSession, GetUerIdListener {

    private final Context context;
    private final EventStore store = new EventStore();
    private DbScheduler scheduler;

    public LifecycleReporter(Context context) {
        this.context = context;
        // Set in the constructor, so the store already has its session before start() schedules
        // the first pass.
        store.setDbSession(this);
    }

    public void setScheduler(DbScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public void start() {
        AnalyticsApi.registGetUserIdListener(this);
        store.scheduleQuery();
    }

    @Override
    public void onTableChanged(String table) {
        store.scheduleQuery();
    }

    @Override
    public void onSuccess(String userId) {
        store.onUserReady();
    }

    @Override
    public void execute(SqlCallbackListener listener, Object obj) {
        // scheduler is only assigned by setScheduler, so that call has to come before the store
        // runs any database work; otherwise this line throws NullPointerException.
        scheduler.enqueue(SqlBuilder.buildOrder(listener, obj));
    }

    @Override
    public boolean hasUserId() {
        return AnalysisController.getInstance().hasUserId();
    }

    @Override
    public boolean isForeground() {
        return AnalysisController.getInstance().isForeground();
    }

    @Override
    public boolean isNetworkAvailable() {
        return DeviceInfo2.hasNetwork(context);
    }
}
