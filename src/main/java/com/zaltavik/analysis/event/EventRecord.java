/*
 * Public fields with no logic; count, level and timestamp are zero until set.
 */
package com.zaltavik.analysis.event;

/**
 * One event as stored: value is the line that is uploaded.
 */
public class EventRecord {
    public String key;
    public String value;
    public String sessionId;
    public int count;
    public int level;
    public long timestamp;
}
