/*
 * The table argument lets one callback serve several registered tables.
 */
package com.zaltavik.analysis.db.helper;

/**
 * Told after an insert batch into the table it is registered for has committed.
 */
public interface DbCallback {
    void onTableChanged(String table);
}
