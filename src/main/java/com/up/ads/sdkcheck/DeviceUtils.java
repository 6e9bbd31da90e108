package com.up.ads.sdkcheck;

import android.os.Looper;

import com.up.ads.UPAdsSdk;

import java.util.Calendar;
import java.util.Date;

/**
 * Вспомогательные методы: проверка потока, перевод dp в px, подсчет месяцев
 */
public class DeviceUtils {
    /**
     * @return {@code true}, если выполнятся в главном потоке UI
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static int dpToPx(long dipUnit) {

        float density = UPAdsSdk.getContext().getResources().getDisplayMetrics().density;
        // The long is multiplied as a float and rounded to the nearest int. For example, 3 dp at
        // density 1.5 gives 4.5, which rounds to 5 px.
        return Math.round(dipUnit * density);
    }

    /**
     * @return Кол-во месяцев с даты
     */
    public static int getMonthsSince(Date birthdate) {
        // A null date gives 0.
        int age = 0;
        if (birthdate != null) {
            Calendar cal = Calendar.getInstance();
            int currentYear = cal.get(Calendar.YEAR);
            int currentMonth = cal.get(Calendar.MONTH) + 1;

            cal.setTime(birthdate);
            int birthdate_year = cal.get(Calendar.YEAR);
            int birthdate_month = cal.get(Calendar.MONTH) + 1;

            // The day of month is ignored, so Jan 31 to Feb 1 counts as 1, and future dates give
            // negative values. The +1 on both months cancels out. For example, March 2020 to
            // January 2023 gives 3*12 + (1 - 3) = 34.
            age = ((currentYear - birthdate_year) * 12) + (currentMonth - birthdate_month);
        }

        return age;
    }
}
