/*
 * Runs database orders one after another on a single background HandlerThread. enqueue appends an
 * order to the pending list under the write lock and posts dbRunnable with a 50 ms delay unless a
 * pass is already running or posted. The runnable opens the writable database on first use, then
 * drains the list until it is empty. Consecutive insert orders at the head run together in one
 * transaction, followed by table-change callbacks, while every other order runs alone according to
 * its type. init must be called before enqueue, since it creates the helper, the locks, the list
 * and the handler.
 */
package com.zaltavik.analysis.db.queue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.zaltavik.analysis.db.helper.DatabaseHelper;
import com.zaltavik.analysis.db.helper.DbCallback;
import com.zaltavik.analysis.db.schema.DbOrder;
import com.zaltavik.analysis.db.schema.DbOrderType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DbSchedulerImpl implements DbScheduler {
    /**
     * Orders in arrival order; enqueue appends, and only the runnable removes them from the head.
     */
    private List<DbOrder> pending;
    private ReadWriteLock rwLock;
    private Lock readLock;
    private Lock writeLock;
    /**
     * True from posting until the runnable starts, so repeated enqueue calls within the 50 ms
     * delay post only one pass.
     */
    private boolean scheduled;
    /**
     * True while the drain loop is active. It is cleared under the read lock when the list is
     * found empty, so enqueue either sees it true and its order gets drained, or sees it false and
     * posts a new pass.
     */
    private boolean running;
    private DatabaseHelper helper;
    private Handler mHandler;
    private SQLiteDatabase database;
    /**
     * Stays false if opening fails; the pass then ends with the list untouched, and the next
     * enqueue, finding neither flag set, posts a retry.
     */
    private boolean dbOpened;
    /**
     * Maps a table name to one callback and is created lazily by registerCallback; while it is
     * null, no notifications are collected.
     */
    private Map<String, DbCallback> callbacks;
    private Runnable dbRunnable = new Runnable() {
        @Override
        public void run() {
            DbSchedulerImpl.this.scheduled = false;
            // The database is opened on the handler thread during the first pass, not in init.
            if (!DbSchedulerImpl.this.dbOpened) {
                try {
                    DbSchedulerImpl.this.database = DbSchedulerImpl.this.helper.getWritableDatabase();
                    DbSchedulerImpl.this.dbOpened = DbSchedulerImpl.this.database != null && DbSchedulerImpl.this.database.isOpen();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (DbSchedulerImpl.this.dbOpened) {
                ArrayList<DbOrder> insertBatch = new ArrayList();
                DbSchedulerImpl.this.running = true;
                DbOrder singleOrder = null;
                int loop = 1;

                while (true) {
                    if (loop != 0) {
                        insertBatch.clear();
                        singleOrder = null;
                        // Holding the read lock keeps out enqueue's write lock while the head of
                        // the list is taken.
                        DbSchedulerImpl.this.readLock.lock();
                        // Example: with pending [insert A, insert B, query Q], this pass takes A
                        // and B as the batch and leaves Q at the head, because the single order is
                        // removed only when the batch is empty. The next iteration finds Q first,
                        // gets an empty batch, and removes and runs Q alone.
                        if (DbSchedulerImpl.this.pending.size() > 0) {
                            // consecutive inserts at the head of the queue are run as one batch
                            DbOrder one = DbSchedulerImpl.this.pending.get(0);
                            while (one.orderType == DbOrderType.ALYDBOrderTypeInsertData) {
                                insertBatch.add(one);
                                DbSchedulerImpl.this.pending.remove(one);
                                if (DbSchedulerImpl.this.pending.size() <= 0) {
                                    one = null;
                                    break;
                                }

                                one = DbSchedulerImpl.this.pending.get(0);
                            }

                            singleOrder = one;
                            if (insertBatch.size() == 0) {
                                DbSchedulerImpl.this.pending.remove(singleOrder);
                            }
                        } else {
                            // An empty queue ends the loop and the pass. running is cleared
                            // under the same lock, so an order enqueued after it posts a new pass.
                            loop = 0;
                            DbSchedulerImpl.this.running = false;
                        }

                        DbSchedulerImpl.this.readLock.unlock();
                        if (loop != 0) {
                            try {
                                if (insertBatch.size() > 0) {
                                    // Tables to notify, each listed once per batch even if several
                                    // orders name it.
                                    ArrayList needNotify = null;
                                    if (DbSchedulerImpl.this.callbacks != null) {
                                        needNotify = new ArrayList();
                                    }

                                    // Either every insert in the batch is committed, or, if one
                                    // throws before setTransactionSuccessful, endTransaction in
                                    // the catch rolls the whole batch back and no callbacks run.
                                    DbSchedulerImpl.this.database.beginTransaction();
                                    boolean transactionEnded = false;

                                    try {
                                        Iterator orderIterator = insertBatch.iterator();

                                        while (orderIterator.hasNext()) {
                                            DbOrder order = (DbOrder) orderIterator.next();
                                            if (!TextUtils.isEmpty(order.sql)) {
                                                DbSchedulerImpl.this.database.execSQL(order.sql);
                                            }

                                            if (DbSchedulerImpl.this.callbacks != null && !TextUtils.isEmpty(order.notifyTable) && needNotify != null && !needNotify.contains(order.notifyTable)) {
                                                needNotify.add(order.notifyTable);
                                            }
                                        }

                                        DbSchedulerImpl.this.database.setTransactionSuccessful();
                                        DbSchedulerImpl.this.database.endTransaction();
                                        transactionEnded = true;
                                        // Callbacks run only after the commit, on the handler
                                        // thread. A throwing callback lands in the catch with
                                        // transactionEnded already true, so endTransaction is not
                                        // called twice, and later tables in the list are not
                                        // notified.
                                        if (DbSchedulerImpl.this.callbacks != null && needNotify.size() > 0) {
                                            Iterator tableIterator = needNotify.iterator();

                                            while (tableIterator.hasNext()) {
                                                String tbl = (String) tableIterator.next();
                                                DbCallback cb = DbSchedulerImpl.this.callbacks.get(tbl);
                                                if (cb != null) {
                                                    cb.onTableChanged(tbl);
                                                }
                                            }
                                        }
                                    } catch (Throwable e) {
                                        if (!transactionEnded) {
                                            try {
                                                DbSchedulerImpl.this.database.endTransaction();
                                            } catch (Throwable ignored) {
                                                ;
                                            }
                                        }

                                        e.printStackTrace();
                                    } finally {
                                        insertBatch.clear();
                                    }
                                } else if (singleOrder != null) {
                                    // A query order with empty sql, like any order matching no
                                    // branch below, has already been removed and is dropped
                                    // without any listener call.
                                    if (!TextUtils.isEmpty(singleOrder.sql) && singleOrder.orderType == DbOrderType.ALYDBOrderTypeQueryData) {
                                        Cursor cursor = null;

                                        try {
                                            // The listener receives the reader and takes over the
                                            // cursor. The cursor is closed here only when there is
                                            // no listener or when the query or listener throws; a
                                            // failed query gives the listener false through onResult.
                                            cursor = DbSchedulerImpl.this.database.rawQuery(singleOrder.sql, null);
                                            CursorReader reader = new CursorReader();
                                            reader.setCursor(cursor);
                                            if (singleOrder.listener != null) {
                                                singleOrder.listener.onCursor(singleOrder, reader);
                                            } else if (cursor != null) {
                                                cursor.close();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            if (cursor != null) {
                                                cursor.close();
                                            }
                                            // cursor is still null only when rawQuery itself
                                            // threw; if the listener threw after getting a cursor,
                                            // the cursor is closed but onResult is not called.
                                            if (singleOrder.listener != null && cursor == null) {
                                                singleOrder.listener.onResult(singleOrder, false);
                                            }
                                        }
                                    } else if (singleOrder.orderType == DbOrderType.ALYDBOrderTypeExeVoidCall) {
                                        // The listener gets the open database directly and does
                                        // its own work on the handler thread, with no result
                                        // callback.
                                        if (singleOrder.listener != null) {
                                            singleOrder.listener.onDatabase(singleOrder, DbSchedulerImpl.this.database);
                                        }
                                    } else if (!TextUtils.isEmpty(singleOrder.sql) && (singleOrder.orderType == DbOrderType.ALYDBOrderTypeExeSql || singleOrder.orderType == DbOrderType.ALYDBOrderTypeResetSendState || singleOrder.orderType == DbOrderType.ALYDBOrderTypeDeleteData)) {
                                        // Failures of execSQL are swallowed and reported only as
                                        // false through onResult.
                                        Boolean succ = false;

                                        try {
                                            DbSchedulerImpl.this.database.execSQL(singleOrder.sql);
                                            succ = true;
                                        } catch (Exception e) {
                                            ;
                                        }

                                        if (singleOrder.listener != null) {
                                            singleOrder.listener.onResult(singleOrder, succ);
                                        }
                                    }
                                }
                                continue;
                            } catch (Throwable e) {
                                e.printStackTrace();
                                continue;
                            }
                        }
                    }

                    // Reached only after the empty-list branch has set loop to 0.
                    DbSchedulerImpl.this.running = false;
                    return;
                }
            }

        }
    };

    public DbSchedulerImpl() {
    }

    /**
     * The fair read-write lock guards the pending list. The HandlerThread is started here and
     * keeps running, and its Looper makes every pass run in sequence on that one thread.
     */
    @Override
    public void init(Context context, String dbName, int version) {
        this.helper = new DatabaseHelper(context, dbName, null, version);
        this.rwLock = new ReentrantReadWriteLock(true);
        this.readLock = this.rwLock.readLock();
        this.writeLock = this.rwLock.writeLock();
        this.pending = new ArrayList();
        HandlerThread thread = new HandlerThread("channelSDK");
        thread.start();
        this.mHandler = new Handler(thread.getLooper());
    }

    /**
     * An order already in the list (by equals) is not added again, but the flags are still
     * checked.
     */
    @Override
    public void enqueue(DbOrder order) {
        this.writeLock.lock();
        if (!this.pending.contains(order)) {
            this.pending.add(order);
        }

        boolean mustRun = this.running;
        boolean mustPost = this.scheduled;
        this.writeLock.unlock();
        if (!mustRun && !mustPost) {
            this.scheduled = true;
            this.mHandler.postDelayed(this.dbRunnable, 50L);
        }

    }

    /**
     * Null arguments are ignored; registering again for the same table replaces the previous
     * callback, so each table has at most one.
     */
    @Override
    public void registerCallback(String targetTable, DbCallback callback) {
        if (targetTable != null && callback != null) {
            if (this.callbacks == null) {
                this.callbacks = new ConcurrentHashMap();
            }

            this.callbacks.put(targetTable, callback);
        }

    }
}
