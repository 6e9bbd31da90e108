/*
 * Three priorities, declared from low to high, so the ordinal rises with priority.
 */
package com.zaltavik.analysis.event;

public enum EventLevel {
    ALYEventLevel_Low_Prority,
    ALYEventLevel_Mid_Prority,
    ALYEventLevel_High_Prority
}
