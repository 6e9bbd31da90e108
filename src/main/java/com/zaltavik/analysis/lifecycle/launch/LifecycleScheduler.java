/*
 * Both entry points build the same record and differ only in where the uuid comes from. report
 * fills the record, wraps it with EventFactory under the launch source, queues it with
 * AnalysisController, and then stores the time in prefs, which isReported reads. Nothing here
 * checks isReported first, so callers must.
 */
package com.zaltavik.analysis.lifecycle.launch;

import android.content.Context;

import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.event.EventFactory;
import com.zaltavik.analysis.lifecycle.record.DeviceRecord;
import com.zaltavik.analysis.settings.SettingsValidator;
import com.zaltavik.analysis.utils.DeviceInfo2;
import com.zaltavik.analysis.utils.prefs.SharedPrefsHelper;

/**
 * The launch report, made once per install: a device record (uuid, channel, install and launch
 * times) queued as an analytics event. The uuid is the device id when there is one, else the open
 * id.
 */
public class LifecycleScheduler {

    public static boolean isReported() {
        // Any positive stored time counts as reported; report stores the time it sent.
        return SharedPrefsHelper.getLong(SettingsValidator.PREF_LAUNCH_REPORTED) > 0;
    }

    public static void scheduleReport(Context context) {
        report(context, DeviceInfo2.getOpenId());
    }

    public static void scheduleReportWithId(Context context) {
        report(context, DeviceInfo2.getDeviceId(context));
    }

    private static void report(Context context, String uuid) {
        long now = System.currentTimeMillis();
        DeviceRecord record = new DeviceRecord();
        record.setUuid(uuid);
        record.setChannel(AnalysisController.getInstance().getSessionInfo().appKey);
        try {
            // A failed lookup only prints its trace, and the record is sent without an install
            // time set.
            record.setInstallTime(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Launch time and timestamp share one reading of the clock.
        record.setLaunchTime(now);
        record.setTimestamp(now);
        AnalysisController.getInstance().enqueueEvent(EventFactory.buildRecordFromSource(record,
                SettingsValidator.EVENT_SOURCE_PREFIX + SettingsValidator.TYPE_LAUNCH));
        // Written after the enqueue, so isReported turns true only once the event is queued.
        SharedPrefsHelper.putLong(SettingsValidator.PREF_LAUNCH_REPORTED, now);
    }
}
