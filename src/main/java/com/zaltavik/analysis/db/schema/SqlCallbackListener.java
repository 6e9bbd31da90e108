/*
 * Which method is called depends on the order; onDatabase serves the call orders made by
 * SqlBuilder.buildOrder.
 */
package com.zaltavik.analysis.db.schema;

import android.database.sqlite.SQLiteDatabase;

import com.zaltavik.analysis.db.queue.CursorReader;

/**
 * Results of a DbOrder, delivered on the database thread.
 */
public interface SqlCallbackListener {
    void onResult(DbOrder order, boolean result);

    void onCursor(DbOrder order, CursorReader reader);

    void onDatabase(DbOrder order, SQLiteDatabase database);
}
