/*
 * Takes DbOrder work for the database named in init at the given schema version, and takes table
 * callbacks by name.
 */
package com.zaltavik.analysis.db.queue;

import android.content.Context;

import com.zaltavik.analysis.db.helper.DbCallback;
import com.zaltavik.analysis.db.schema.DbOrder;

public interface DbScheduler {
    void init(Context context, String dbName, int version);

    void enqueue(DbOrder order);

    void registerCallback(String table, DbCallback callback);
}
