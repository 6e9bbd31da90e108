/*
 * A one-call delegate to DeviceInfo2.isClassAvailable, with no caching or checks of its own.
 */
package com.up.ads.util.reflect;

import com.zaltavik.analysis.utils.DeviceInfo2;

public class ReflectionUtils {
    /**
     * @return whether the class is on the class path; false for null
     */
    public static boolean isExistsClass(String className) {
        return DeviceInfo2.isClassAvailable(className);
    }
}
