/*
 * Follows the app in and out of the foreground through activity lifecycle callbacks and turns that
 * into session, resume, heartbeat and foreground-end records passed to a LifecycleListener. A
 * count of started activities marks the foreground: its rise from 0 calls onForegroundStart, and
 * its return to 0 calls onForegroundStop. Durations, daily counts, day markers, last-seen times
 * and a per-session device id are kept in SharedPrefsHelper so they outlast the process. A private
 * HandlerThread runs a start check 2.5 s after construction and, while in the foreground, a
 * heartbeat every two minutes.
 */
package com.zaltavik.analysis.lifecycle2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.zaltavik.analysis.event.EventFactory;
import com.zaltavik.analysis.lifecycle.record.BaseRecord;
import com.zaltavik.analysis.lifecycle.record.SessionRecord;
import com.zaltavik.analysis.lifecycle.record.TimedRecord;
import com.zaltavik.analysis.lifecycle.session.LifecycleListener;
import com.zaltavik.analysis.settings.SettingsValidator;
import com.zaltavik.analysis.task.DelayedTask;
import com.zaltavik.analysis.utils.DeviceInfo2;
import com.zaltavik.analysis.utils.prefs.SharedPrefsHelper;

import java.util.Calendar;
import java.util.Date;

public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private LifecycleListener listener;

    private Handler handler;
    /**
     * Started activities not yet stopped. start() also adds one when it enters the foreground
     * without an activity.
     */
    private int count;//当前计数
    private boolean hasStartedActivity;//有没有Activity启动
    /**
     * Time of the last duration accumulation, in milliseconds. While it is 0, the first
     * accumulation adds nothing.
     */
    private long lastTickTime;//时间刻度

    // daily counters
    private int sessionCount;
    private int resumeCount;

    private long sessionDuration;

    /**
     * Set by onForegroundStart and not cleared anywhere in this class, so start() takes effect at
     * most once per tracker.
     */
    private boolean started;
    private long dailyDuration;

    private boolean launchReported;
    /**
     * True while a resume record is outstanding. onForegroundStop clears it and sends a
     * foreground-end record for it.
     */
    private boolean resumeReported;

    private String appKey;

    /**
     * True when no heartbeat is queued. startHeartbeat posts only while it is true, which keeps a
     * single chain of posts.
     */
    private boolean heartbeatStopped = true;
    /**
     * Runs on the handler thread. It sends a heartbeat only while an activity is active, then
     * reposts itself every 120000 ms until stopHeartbeat sets heartbeatStopped.
     */
    DelayedTask heartbeatTask = new DelayedTask(new Runnable() {
        @Override
        public void run() {
            if (hasActiveActivities()) {
                reportHeartbeat();
            }
            if (handler != null && !heartbeatStopped) {
                handler.postDelayed(heartbeatTask, 120000L);
            }
        }
    });

    /**
     * If no activity has started by the time this runs and the foreground has not begun, start()
     * begins it anyway.
     */
    DelayedTask startTask = new DelayedTask(new Runnable() {
        @Override
        public void run() {
            if (!started && count == 0) {
                start();
            }
        }
    });

    /**
     * Order matters: the handler must exist before startTask is posted, and counts and durations
     * must be loaded before reportLaunch adds to them and saves them. The listener must also be
     * set first, or the launch record is dropped.
     */
    public LifecycleTracker(LifecycleListener listener) {
        /**
         * 动态线程
         */
        initHandlerThread();
        loadDurations();
        loadCounts();
        setListener(listener);

        //2.5s后执行
        handler.postDelayed(startTask,2500L);
        reportLaunch();
    }

    /**
     * Ends the session after more than 30 minutes without activity. On a new launch day the daily
     * total is zeroed first; then pending time is added, the session total is cleared and saved,
     * and a fresh random id is stored. Example: last active 31 minutes ago gives 1860000 >
     * 1800000, so a new id is made. Otherwise the stored id is reused, and every call stamps now
     * as the last active time.
     */
    private void fillRecord(BaseRecord record) {
        String deviceId;
        if (isSessionTimedOut()) {
            if (isNewLaunchDay()) {
                resetDailyDuration();
            }
            accumulateDuration();
            resetSessionDuration();
            saveDurations();
            deviceId = DeviceInfo2.generateRandomId();
            SharedPrefsHelper.putString(SettingsValidator.PREF_DEVICE_ID, deviceId);
        } else {
            deviceId = SharedPrefsHelper.getString(SettingsValidator.PREF_DEVICE_ID);
        }
        record.setDeviceId(deviceId);
        SharedPrefsHelper.putLong(SettingsValidator.PREF_LAST_ACTIVE_TIME, System.currentTimeMillis());
    }

    /**
     * Stores today as year * 1000 + dayOfYear under the key and reports whether the stored day changed.
     */
    private boolean isNewDay(String key) {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_YEAR);

        int curDay = 1000 * year + day;
        int savedDay = SharedPrefsHelper.getInt(key);

        // A stored 0 means no day has been saved yet: it is written and no change is reported, so
        // a first run resets no counter.
        if (savedDay > 0 && savedDay != curDay) {
            SharedPrefsHelper.putInt(key, curDay);
            return true;
        } else if (savedDay == 0) {
            SharedPrefsHelper.putInt(key, curDay);
        }
        return false;
    }

    /**
     * 监听启动
     */
    private void start() {
        if (!started) {
            onForegroundStart();
            count++;
        }
    }

    /**
     * Called on foreground stop and on each heartbeat, so the elapsed-time reports measure from
     * the last moment the app was seen in the foreground.
     */
    private void saveTimestamps() {
        SharedPrefsHelper.putLong(SettingsValidator.PREF_LAST_RESUME_TIME, System.currentTimeMillis());
        SharedPrefsHelper.putLong(SettingsValidator.PREF_LAST_SESSION_TIME, System.currentTimeMillis());
    }

    private boolean isNewLaunchDay() {
        return isNewDay(SettingsValidator.PREF_LAUNCH_DAY);
    }

    private boolean isNewSessionDay() {
        return isNewDay(SettingsValidator.PREF_SESSION_DAY);
    }

    private boolean isNewResumeDay() {
        return isNewDay(SettingsValidator.PREF_RESUME_DAY);
    }

    private void saveResumeState() {
        SharedPrefsHelper.putInt(SettingsValidator.PREF_RESUME_COUNT, resumeCount);
        SharedPrefsHelper.putLong(SettingsValidator.PREF_LAST_RESUME_TIME, System.currentTimeMillis());
    }

    private void saveSessionState() {
        SharedPrefsHelper.putInt(SettingsValidator.PREF_SESSION_COUNT, sessionCount);
        SharedPrefsHelper.putLong(SettingsValidator.PREF_LAST_SESSION_TIME, System.currentTimeMillis());
    }

    private long elapsedSinceLastSession() {
        long last = SharedPrefsHelper.getLong(SettingsValidator.PREF_LAST_SESSION_TIME);
        // Stored values at or below this threshold count as unset and give 0.
        if (last > 360000000L) { // 100h
            return System.currentTimeMillis() - last;
        }
        return 0;
    }

    private long elapsedSinceLastResume() {
        long last = SharedPrefsHelper.getLong(SettingsValidator.PREF_LAST_RESUME_TIME);
        if (last > 360000000L) { // 100h
            return System.currentTimeMillis() - last;
        }
        return 0;
    }

    /**
     * Sends one session record per tracker. The count is zeroed on a new session day before it is
     * incremented, so the day's first launch reports 1. The elapsed time is read before
     * saveSessionState overwrites the last session time.
     */
    private void reportLaunch() {
        if (!launchReported) {
            SessionRecord record = new SessionRecord();
            record.setType(SettingsValidator.TYPE_SESSION);
            record.setTimestamp(System.currentTimeMillis());
            fillRecord(record);

            if (isNewSessionDay()) {
                sessionCount = 0;
            }
            sessionCount++;
            record.setCount(sessionCount);
            record.setElapsedTime(elapsedSinceLastSession());
            saveSessionState();

            dispatchRecord(record);

            launchReported = true;
        }
    }

    private void onForegroundStart() {
        started = true;
        // Restarting the tick here keeps time spent in the background out of the durations.
        lastTickTime = System.currentTimeMillis();

        if (!resumeReported) {
            // Resume records are limited to one per 10 s. A blocked resume leaves resumeReported
            // false, so the matching stop sends no foreground-end record.
            if (tryAcquireSessionThrottle()) {
                resumeReported = true;

                SessionRecord record = new SessionRecord();
                record.setType(SettingsValidator.TYPE_RESUME);
                record.setTimestamp(System.currentTimeMillis());
                fillRecord(record);

                if (isNewResumeDay()) {
                    resumeCount = 0;
                }
                resumeCount++;
                record.setCount(resumeCount);
                record.setElapsedTime(elapsedSinceLastResume());
                saveResumeState();

                dispatchRecord(record);
            }
        }
        startHeartbeat();
    }

    /**
     * With a resume outstanding, reportTimed adds and saves the durations inside a foreground-end
     * record. Otherwise they are added and saved without a record. In both cases the last-seen
     * times are stamped and the heartbeat stops.
     */
    private void onForegroundStop() {
        if (resumeReported) {
            TimedRecord record = new TimedRecord();
            record.setType(SettingsValidator.TYPE_FOREGROUND_END);
            record.setTimestamp(System.currentTimeMillis());
            reportTimed(record);

            dispatchRecord(record);

            resumeReported = false;
        } else {
            accumulateDuration();
            saveDurations();
        }
        saveTimestamps();
        stopHeartbeat();
    }

    private void reportHeartbeat() {
        TimedRecord record = new TimedRecord();
        record.setType(SettingsValidator.TYPE_HEARTBEAT);
        record.setTimestamp(System.currentTimeMillis());
        reportTimed(record);
        dispatchRecord(record);
        saveTimestamps();
    }

    /**
     * fillRecord runs first, so after a 30-minute gap the pending time goes to the daily total and
     * the session total restarts near 0 before this accumulation.
     */
    private void reportTimed(TimedRecord record) {
        fillRecord(record);
        accumulateDuration();
        saveDurations();
        record.setEndTime(dailyDuration);
        record.setStartTime(sessionDuration);
    }

    /**
     * 会话时间是否 30分钟没操作了
     *
     * @return
     */
    private boolean isSessionTimedOut() {
        long timestamp = SharedPrefsHelper.getLong(SettingsValidator.PREF_LAST_ACTIVE_TIME);
        return (System.currentTimeMillis() - timestamp) > 1800000L;
    }

    /**
     * Example: a last tick 90000 ms ago adds 90000 ms to both totals. The tick moves to now on
     * every call, so no interval is counted twice.
     */
    private void accumulateDuration() {
        long delta = 0;
        if (lastTickTime > 0) {
            delta = System.currentTimeMillis() - lastTickTime;
        }
        lastTickTime = System.currentTimeMillis();
        if (delta >= 86400000) {
            // gaps of a day or more are ignored
            delta = 0;
        }
        if (delta > 0) {
            sessionDuration += delta;
            dailyDuration += delta;
        }
    }

    private void resetSessionDuration() {
        sessionDuration = 0;
    }

    private void resetDailyDuration() {
        dailyDuration = 0;
    }

    private void startHeartbeat() {
        if (handler == null) {
            initHandlerThread();
        }
        // Posting only when stopped keeps a single heartbeat chain. The first beat comes two
        // minutes after entering the foreground.
        if (heartbeatStopped) {
            heartbeatStopped = false;
            // delayed post
            handler.postDelayed(heartbeatTask, 120000L);
        }
    }

    private void stopHeartbeat() {
        if (handler != null) {
            try {
                if (!heartbeatStopped) {
                    handler.removeCallbacks(heartbeatTask);
                    // Clearing all messages also drops a still-pending startTask, since it shares
                    // this handler.
                    handler.removeCallbacksAndMessages(null);
                    heartbeatStopped = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initHandlerThread() {
        HandlerThread thread = new HandlerThread("alyanalysis_app_lifecycle");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    private boolean tryAcquireLaunchThrottle() {
        long last = SharedPrefsHelper.getLong(SettingsValidator.PREF_LAUNCH_THROTTLE_TIME);
        if ((System.currentTimeMillis() - last) > 10000L) {
            SharedPrefsHelper.putLong(SettingsValidator.PREF_LAUNCH_THROTTLE_TIME, System.currentTimeMillis());
            return true;
        }
        return false;
    }

    private void saveDurations() {
        SharedPrefsHelper.putLong(SettingsValidator.PREF_DAILY_DURATION, dailyDuration);
        SharedPrefsHelper.putLong(SettingsValidator.PREF_SESSION_DURATION, sessionDuration);
    }

    private void loadDurations() {
        dailyDuration = SharedPrefsHelper.getLong(SettingsValidator.PREF_DAILY_DURATION);
        sessionDuration = SharedPrefsHelper.getLong(SettingsValidator.PREF_SESSION_DURATION);
    }

    private void loadCounts() {
        sessionCount = SharedPrefsHelper.getInt(SettingsValidator.PREF_SESSION_COUNT);
        resumeCount = SharedPrefsHelper.getInt(SettingsValidator.PREF_RESUME_COUNT);
    }

    /**
     * A 10000 ms gate on its own key, storing the pass time on success. It limits resume records,
     * not the launch record.
     */
    private boolean tryAcquireSessionThrottle() {
        long last = SharedPrefsHelper.getLong(SettingsValidator.PREF_SESSION_THROTTLE_TIME);
        if ((System.currentTimeMillis() - last) > 10000L) {
            SharedPrefsHelper.putLong(SettingsValidator.PREF_SESSION_THROTTLE_TIME, System.currentTimeMillis());
            return true;
        }
        return false;
    }

    //当前有活跃的 Activity
    private boolean hasActiveActivities() {
        // hasStartedActivity is cleared by any stop, so with several activities open the answer
        // rests on count.
        return count > 0 || hasStartedActivity;
    }

    /**
     * Without a listener the record is dropped. The event source is the prefix followed by the
     * record type.
     */
    private void dispatchRecord(BaseRecord record){
        if (listener != null){
            listener.onEvent(EventFactory.buildRecordFromSource(record,
                    SettingsValidator.EVENT_SOURCE_PREFIX + record.getType()));
        }
    }
    //======================================API编写==========================================
    public void setListener(LifecycleListener listener) {
        this.listener = listener;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    //  /是否已开启
    public boolean isStarted() {
        return started;
    }
    //=========================================================================================

    //---------生命周期回调
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A pause before any start was counted starts foreground tracking, as startTask would.
        if (!started && count == 0) {
            start();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        hasStartedActivity = true;
        // Only the step up from 0 enters the foreground, so moving between activities sends
        // nothing.
        if (count == 0) {
            onForegroundStart();
        }
        count++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        hasStartedActivity = false;
        count--;
        if (count == 0) {
            onForegroundStop();
        }
        // An extra stop takes count from 0 to -1, which skips onForegroundStop; this clamp sets it
        // back to 0.
        count = Math.max(count, 0);
    }
}
