package com.pridalio.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.util.SecurePreferences;
import com.pridalio.android.util.Validate;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * DailyJobRunner runs jobs on a background executor, named jobs at most once per day.
 * </p>
 */
public class DailyJobRunner {
    private static final String PREFS_NAME = "com.pridalio.ScheduledJob.Preferences";

    @Nullable
    private SecurePreferences prefs;

    @Nullable
    private ScheduledExecutorService executor;

    /**
     * Not intended to instantiation.
     */
    private DailyJobRunner() {
    }

    /**
     * Returns this class's instance.
     *
     * @return DailyJobRunner instance.
     */
    public static DailyJobRunner getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Holder class to guarantee the singleton instance creation is done in a thread safe way.
     */
    private static class Holder {
        private static final DailyJobRunner INSTANCE = new DailyJobRunner();
    }

    @NonNull
    private synchronized ScheduledExecutorService getExecutor() {
        if (executor == null) {
            // A single thread means jobs run one at a time, in submission order.
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        Validate.notNull(executor, "Background executor cannot be null.");
        return executor;
    }

    void scheduleRepeating(@NonNull final Runnable runnable, final int initialDelay, final int interval, @NonNull final TimeUnit unit) {
        // The interval is measured from the end of one run to the start of the next.
        getExecutor().scheduleWithFixedDelay(runnable, initialDelay, interval, unit);
    }

    void execute(@NonNull final Runnable runnable) {
        getExecutor().execute(runnable);
    }

    void runOncePerDay(@NonNull final Context context, @NonNull final String name, @NonNull final Runnable runnable) {
        // Due-ness is checked on the caller's thread before the job is queued.
        if (isDue(context, name)) {
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Checked again here: of two jobs queued on the same day, only the first runs.
                    if (!isDue(context, name)) {
                        return;
                    }
                    runnable.run();
                    // The time is saved only after run returns. If the runnable throws, the day is
                    // not recorded and the job stays due.
                    saveTime(context, name, System.currentTimeMillis());
                }
            });
        }
    }

    boolean isDue(@NonNull final Context context, @NonNull final String name) {
        long last = loadTime(context, name);
        long today = System.currentTimeMillis();

        // Compares calendar days in the default time zone, not 24-hour spans. For example, a run
        // at 23:59 makes a call at 00:01 two minutes later due again. A name never saved loads 0,
        // the epoch day, so it is due.
        return startOfDay(last) != startOfDay(today);
    }

    /**
     * Gets time when a day begins midnight. Hour, Minute, Second and Millisecond are set to 0.
     *
     * @param time in milliseconds that represents a day.
     * @return time in milliseconds of the beginning a day.
     */
    private static long startOfDay(final long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);

        return day.getTimeInMillis();
    }

    @NonNull
    private synchronized SecurePreferences getPrefs(@NonNull Context context) {
        if (prefs == null) {
            prefs = new SecurePreferences(context, PREFS_NAME);
        }
        return prefs;
    }

    private void saveTime(@NonNull final Context context, @NonNull final String name, final long timeInMillis) {
        getPrefs(context).putLong(name, timeInMillis);
    }

    private long loadTime(@NonNull final Context context, @NonNull final String name) {
        return getPrefs(context).getLong(name, 0);
    }
}
