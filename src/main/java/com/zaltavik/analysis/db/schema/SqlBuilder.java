/*
 * Makes DbOrder instances: createOrder for SQL of a given kind, and buildOrder for a call with no
 * SQL that carries the listener and obj.
 */
package com.zaltavik.analysis.db.schema;

public class SqlBuilder {
    public static DbOrder createOrder(String sql, DbOrderType type) {
        DbOrder order = new DbOrder();
        order.sql = sql;
        order.orderType = type;
        return order;
    }

    /** An order that hands the open database to the listener, with obj attached. */
    public static DbOrder buildOrder(SqlCallbackListener listener, Object obj) {
        DbOrder order = createOrder(null, DbOrderType.ALYDBOrderTypeExeVoidCall);
        order.listener = listener;
        order.obj = obj;
        return order;
    }
}
