/*
 * Moves stored events from a SQLite table into the upload queue and settles the table once each
 * upload ends. scheduleQuery adds a QueryTask and posts queryRunnable, which drains those tasks.
 * For each task that passes the time check, it runs processDatabase on the database supplied by
 * the db session. processDatabase prunes the table, reads up to 200 rows that pass a failtime
 * filter, marks them sendState 2 and hands them to the UploadQueue. The queue reports back through
 * onUploadResult, which deletes sent rows or stamps failed ones with the current time and then
 * schedules the next read.
 */
package com.zaltavik.analysis.store.sqlite;

import android.database.sqlite.SQLiteDatabase;

import com.zaltavik.analysis.db.schema.DbOrder;
import com.zaltavik.analysis.db.schema.SqlCallbackListener;
import com.zaltavik.analysis.db.queue.CursorReader;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.settings.SettingsValidator;
import com.zaltavik.analysis.store.DbSession;
import com.zaltavik.analysis.store.EventCollector;
import com.zaltavik.analysis.store.event.BackgroundQueue;
import com.zaltavik.analysis.store.queue.EventBatch;
import com.zaltavik.analysis.store.queue.EventQueueCallback;
import com.zaltavik.analysis.store.queue.UploadQueue;
import com.zaltavik.analysis.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class EventStore extends BackgroundQueue<QueryTask> implements EventQueueCallback, EventCollector {
    /**
     * userReady latches true once the session reports a user id. userWaiting marks a pass deferred
     * for lack of one; while it is set the id is not checked again until onUserReady.
     */
    private boolean userReady;
    private boolean userWaiting;
    private UploadQueue uploader;
    private DbSession dbSession;
    /**
     * Counts processDatabase passes that reached the count query; it drives the every-fifth and
     * every-tenth maintenance.
     */
    private int processCount;
    /**
     * True while the last pass left matching rows unread; onUploadResult then keeps reading.
     */
    private boolean running;
    /**
     * Wall-clock time when queryRunnable last started a query, 0 before the first.
     */
    private long lastQueryTime;

    public EventStore() {
        // The uploader reports its results back to this store, which also answers the uploader's
        // network checks.
        uploader = new UploadQueue();
        uploader.setCallback(this);
    }

    private Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            lockRead();
            scheduled = false;
            executing = true;
            unlockRead();

            boolean shouldRun = true;
            // Deferred tasks stay in the queue; onUserReady schedules a pass that drains them.
            if (dbSession != null && !userReady) {
                if (!userWaiting) {
                    userReady = dbSession.hasUserId();
                }
                if (!userReady) {
                    userWaiting = true;
                    shouldRun = false;
                    if (ALYSDKConstant.sDebug) {
                        Logger.debug("tryExeQueryRequest, userid，未获取");
                    }
                }
            }

            QueryTask task;
            while (shouldRun) {
                lockRead();
                if (queue.size() > 0) {
                    task = queue.remove(0);
                } else {
                    task = null;
                    shouldRun = false;
                    // Cleared under the same lock that saw the queue empty, so a task added after
                    // this point makes scheduleQuery post the runnable again.
                    executing = false;
                }
                unlockRead();

                // Tasks created too close to the last query are dropped
                if (task != null && (lastQueryTime <= 0L || task.timestamp <= 0L
                        || Math.abs(task.timestamp - lastQueryTime) >= 20L)) {
                    if (dbSession != null) {
                        // Each executed task moves lastQueryTime. With lastQueryTime 1000, a task
                        // stamped 1015 is dropped (difference 15) and one stamped 1025 runs; a
                        // task with no timestamp always runs.
                        lastQueryTime = System.currentTimeMillis();
                        // The database work runs in the session callback. Any throwable from it is
                        // printed and swallowed, so one failing pass does not stop later ones.
                        dbSession.execute(
                            new SqlCallbackListener() {
                                @Override
                                public void onResult(DbOrder order, boolean result) {
                                }

                                @Override
                                public void onCursor(DbOrder order, CursorReader reader) {
                                }

                                @Override
                                public void onDatabase(DbOrder order, SQLiteDatabase database) {
                                    try {
                                        processDatabase(database);
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                }
                            }, null);
                    } else if (ALYSDKConstant.sDebug) {
                        Logger.debug("tryExeQueryRequest, 未设置_dbSessionCallback，无法查询发送数据");
                    }
                }
            }

            // Cleared under the lock also after a pass that deferred for lack of a user id.
            lockRead();
            executing = false;
            unlockRead();
        }
    };

    private void markFailed(SQLiteDatabase db, String idsWhere) {
        // A where clause shorter than three characters is ignored; otherwise the rows get the
        // current time through FAIL_TIME_SET.
        if (!(idsWhere == null || idsWhere.length() < 3)) {
            long now = System.currentTimeMillis();
            String sqlValues = "UPDATE  " + SettingsValidator.TABLE_NAME +
                    SettingsValidator.FAIL_TIME_SET + now + idsWhere;
            db.execSQL(sqlValues);
        }
    }

    private void deleteRows(SQLiteDatabase db, String idsWhere) {
        db.execSQL(SettingsValidator.DELETE_PREFIX + SettingsValidator.TABLE_NAME + idsWhere);
    }

    void processDatabase(SQLiteDatabase db) {
        if (db == null) return;

        // Both tests read processCount before it is incremented. The extra_int delete runs on
        // passes 0, 5, 10 and so on, and the cleanup runs on passes 0, 10, 20 and so on.
        boolean doCleanup = (processCount % 10 == 0);
        if (processCount % 5 == 0) {
            db.execSQL(SettingsValidator.DELETE_PREFIX +SettingsValidator.TABLE_NAME+ " WHERE extra_int > 16");
        }

        long now = System.currentTimeMillis();
        // The appended condition keeps only rows whose failtime lies more than 20000 ms before
        // now, so a row whose failtime was just set to now is skipped for 20 seconds.
        String filter = SettingsValidator.WHERE_FAIL_TIME + now + "-failtime>20*1000"+")";

        String countSql = SettingsValidator.COUNT_PREFIX + SettingsValidator.TABLE_NAME + filter;
        CursorReader reader = new CursorReader();
        reader.setCursor(db.rawQuery(countSql, null));

        int count = 0;
        if (reader.hasNext()) {
            reader.moveToFirst();
            count = reader.getIntAt(0, 0);
        }
        reader.closeCursor();
        processCount++;

        // Every tenth pass, trim the table down to 6000 matching rows
        if (doCleanup && count > 6000) {
            // Deletes the surplus over 6000 matching rows, lowest level first and oldest date
            // within a level: with 6500 matching rows, 500 are deleted.
            String deleteFilter = filter + " ORDER  BY level ASC, date ASC LIMIT " + (count - 6000) +
                    " OFFSET 0 ";
            String subQuery = "SELECT id FROM " + SettingsValidator.TABLE_NAME + deleteFilter;
            db.execSQL(SettingsValidator.DELETE_PREFIX + SettingsValidator.TABLE_NAME + " WHERE ID in (" +
                    subQuery + ")");


            // The recount covers the whole table without the filter, so it can exceed the number
            // of rows the next query returns.
            String countAll = SettingsValidator.COUNT_PREFIX + SettingsValidator.TABLE_NAME;
            CursorReader countReader = new CursorReader();
            countReader.setCursor(db.rawQuery(countAll, null));
            if (countReader.hasNext()) {
                countReader.moveToFirst();
                count = countReader.getIntAt(0, 0);
                countReader.closeCursor();
            }
        }

        if (count > 0) {
            // At most 200 rows are read per pass.
            String querySql = filter+SettingsValidator.LIMIT_CLAUSE + "200  OFFSET 0 ";
            querySql = "SELECT ID,key,value FROM " +
                    SettingsValidator.TABLE_NAME + querySql;

            CursorReader queryReader = new CursorReader();
            queryReader.setCursor(db.rawQuery(querySql, null));
            if (queryReader.hasNext()) {
                queryReader.moveToFirst();
                ArrayList events = new ArrayList();
                queryReader.moveToFirst();

                // Builds a list such as " ( 3,4,5 ) ". Every id is followed by a comma, and the
                // last comma is removed below before the closing bracket.
                StringBuilder idWhere = new StringBuilder();
                idWhere.append(" ( ");

                while (queryReader.hasNext()) {
                    HashMap item = new HashMap();
                    item.put(SettingsValidator.COLUMN_ID, queryReader.getInt(SettingsValidator.COLUMN_ID));
                    item.put(SettingsValidator.COLUMN_KEY, queryReader.getStringByName(SettingsValidator.COLUMN_KEY));
                    item.put(SettingsValidator.COLUMN_VALUE, queryReader.getStringByName(SettingsValidator.COLUMN_VALUE));

                    events.add(item);
                    idWhere.append(queryReader.getInt(SettingsValidator.COLUMN_ID)).append(",");
                    queryReader.moveToNext();
                }

                queryReader.closeCursor();

                if (events.size() > 0) {
                    idWhere.deleteCharAt(idWhere.length() - 1);
                    idWhere.append(" ) ");
                    db.execSQL("UPDATE " + SettingsValidator.TABLE_NAME + " set sendState='2' WHERE ID IN " +
                            idWhere.toString());

                    // If rows remain, another pass runs after 10 ms. This does not happen while
                    // the uploader already holds two or more batches or the network is down; in
                    // that case onUploadResult reschedules.
                    count -= events.size();
                    uploader.addEvents(events);
                } else if (ALYSDKConstant.sDebugLog) {
                    Logger.debug("doQueryEventInDBGcd, 当前表中没有符合条件的数据: ");
                }

                // With 450 matching rows and 200 read, count is 250 here, so running stays true
                // and the 10 ms follow-up pass is considered.
                if (count > 0) {
                    running = true;
                    if (!uploader.hasMultipleBatches()) {
                        if (dbSession.isNetworkAvailable()) {
                            Runnable nextRun = new Runnable() {
                                @Override
                                public void run() {
                                    scheduleQuery();
                                }
                            };
                            mHandler.postDelayed(nextRun, 10L);
                        } else if (ALYSDKConstant.sDebug) {
                            Logger.debug("网络未连接，放弃本次数据库轮循");
                        }
                    }
                } else {
                    // With no rows left, running is false, so onUploadResult reads again only once
                    // the uploader is empty.
                    running = false;
                }
            }
        }
    }

    @Override
    public void onUploadResult(final EventBatch batch, final boolean success) {
        if (dbSession != null) {
            dbSession.execute(
                new SqlCallbackListener() {
                    @Override
                    public void onResult(DbOrder order, boolean result) {}

                    @Override
                    public void onCursor(DbOrder order, CursorReader reader) {}

                    @Override
                    public void onDatabase(DbOrder order, SQLiteDatabase database) {
                        // Sent rows are deleted, unsent ones are marked with the fail time
                        String ids = (String) order.obj;
                        // Nothing in the table changes when the ids are null, whether or not the
                        // upload succeeded.
                        if (batch != null && ids != null) {
                            if (!success) {
                                // On failure the ids widen to the chunk plus every row the batch
                                // had not yet reached, because the queue drops a failed batch
                                // whole.
                                ids = batch.getIdString();
                            }

                            // Strips the trailing comma: "4,5," becomes "4,5".
                            if (ids.endsWith(",")) {
                                ids = ids.substring(0, ids.length() - 1);
                            }

                            String where = " WHERE ID IN (" + ids + ")";
                            if (!success) {
                                markFailed(database, where);
                            } else {
                                deleteRows(database, where);
                            }
                        }

                        // Reads again while earlier passes left rows and fewer than two batches
                        // wait, and always when the uploader is empty.
                        if ((running && !uploader.hasMultipleBatches()) || uploader.pendingCountLocked() == 0) {
                            scheduleQuery();
                        }
                    }
                }, batch.getIds());
        }
    }

    @Override
    public void setDbSession(DbSession session) {
        dbSession = session;
    }

    @Override
    public void scheduleQuery() {
        // With more than 16 batches waiting, no task is added; a later onUploadResult asks again
        // once the uploader empties.
        if (uploader == null || uploader.pendingCount() <= 16) {
            lockWrite();
            queue.add(QueryTask.create());
            boolean busy = executing || scheduled;
            unlockWrite();

            // Tasks added while a pass runs are drained by that same pass, so only one runnable is
            // posted at a time.
            if (!busy) {
                scheduled = true;
                mHandler.postDelayed(queryRunnable, 10L);
            }
        }
    }

    @Override
    public boolean isNetworkConnected() {
        // Delegates to the db session, so setDbSession must come before the uploader's first
        // flush.
        return dbSession.isNetworkAvailable();
    }

    @Override
    public void onUserReady() {
        // Resumes only a pass deferred for lack of a user id; otherwise the call does nothing.
        if (userWaiting) {
            userWaiting = false;
            scheduleQuery();
        }
    }
}
