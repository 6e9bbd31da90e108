/*
 * createOrder fills sql and orderType, while buildOrder adds listener and obj with a null sql;
 * SqlBuilder never sets notifyTable.
 */
package com.zaltavik.analysis.db.schema;

/**
 * One unit of database work for the DbScheduler: SQL to run, or a call to make on the database
 * thread. Orders compare by identity.
 */
public class DbOrder {
    public DbOrderType orderType;
    public String sql;
    /** The table whose callback is told after an insert commits. */
    public String notifyTable;
    public SqlCallbackListener listener;
    public Object obj;
}
