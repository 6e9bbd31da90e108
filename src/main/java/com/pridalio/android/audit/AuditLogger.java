/*
 * Keeps one lazily created instance behind the class lock; the context given to getInstance is not
 * stored. The chosen level decides whether ToastLog's error or debug method is used, so ToastLog's
 * threshold applies.
 */
package com.pridalio.android.audit;

import android.content.Context;

import com.pridalio.android.ToastLog;
import com.pridalio.android.logger.LogLevel;

import org.json.JSONObject;

import java.util.Map;

/**
 * Writes audit entries (tag, level, message and fields) to the SDK's log: FATAL as errors, the
 * rest as debug lines.
 */
public class AuditLogger {

    private static AuditLogger instance;

    private AuditLogger() {
    }

    public static synchronized AuditLogger getInstance(Context context) {
        if (instance == null) {
            instance = new AuditLogger();
        }
        return instance;
    }

    public void log(String tag, LogLevel level, String message, Map<String, Object> data) {
        // Appends the data as a JSON object after a space. For example, message buy with data
        // {id=1} gives buy {"id":1}; null data leaves just the message.
        String line = message + (data != null ? " " + new JSONObject(data) : "");
        if (level == LogLevel.FATAL) {
            ToastLog.e(tag, line);
        } else {
            ToastLog.d(tag, line);
        }
    }
}
