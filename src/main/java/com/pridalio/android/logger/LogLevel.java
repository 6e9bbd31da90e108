/*
 * Only two levels exist, so a level check has just DEBUG and FATAL to compare.
 */
package com.pridalio.android.logger;

/**
 * Level of an audit log entry.
 */
public enum LogLevel {
    DEBUG,
    FATAL
}
