/*
 * buildOrder marks its callback orders ALYDBOrderTypeExeVoidCall, and createOrder takes any kind.
 */
package com.zaltavik.analysis.db.schema;

public enum DbOrderType {
    ALYDBOrderTypeInsertData,
    ALYDBOrderTypeQueryData,
    ALYDBOrderTypeExeVoidCall,
    ALYDBOrderTypeExeSql,
    ALYDBOrderTypeResetSendState,
    ALYDBOrderTypeDeleteData
}
