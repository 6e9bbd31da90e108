/*
 * Chooses the record class for a type string by its ending: resume or session types get a
 * SessionRecord, heartbeat or foreground-end types a TimedRecord, and anything else a BaseRecord.
 */
package com.zaltavik.analysis.lifecycle.record;

import com.zaltavik.analysis.settings.SettingsValidator;

public class RecordFactory {
    public static Record create(String accType) {
        if (accType.endsWith(SettingsValidator.TYPE_RESUME)) {
            return new SessionRecord();
        } else if (accType.endsWith(SettingsValidator.TYPE_SESSION)) {
            return new SessionRecord();
        } else if (accType.endsWith(SettingsValidator.TYPE_HEARTBEAT)) {
            return new TimedRecord();
        } else if (accType.endsWith(SettingsValidator.TYPE_FOREGROUND_END)) {
            return new TimedRecord();
        }
        return new BaseRecord();
    }
}
