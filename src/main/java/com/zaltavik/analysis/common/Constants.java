/*
 * The pieces are joined into one insert: prefix, table name, then the column list ending in an
 * opening quote for the key value. TABLE_NAME comes from SettingsValidator, so both name one
 * table.
 */
package com.zaltavik.analysis.common;

import com.zaltavik.analysis.settings.SettingsValidator;

/**
 * The event key of the session tick and the parts of the insert statement that EventFactory
 * builds; the column order is the one toDbOrder writes its values in.
 */
public class Constants {
    public static final String SESSION_TICK_KEY = "session_tick";
    public static final String SQL_INSERT_PREFIX = "INSERT INTO ";
    public static final String TABLE_NAME = SettingsValidator.TABLE_NAME;
    public static final String SQL_VALUES_PREFIX = " (key,count,value,session,level,date) VALUES ('";
}
