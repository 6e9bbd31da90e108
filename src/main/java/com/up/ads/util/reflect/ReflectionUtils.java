package com.up.ads.util.reflect;

public class ReflectionUtils {
    /**
     * @return whether the class is on the class path (it is not initialised); false for null
     */
    public static boolean isExistsClass(String className) {
        try {
            Class.forName(className, false, ReflectionUtils.class.getClassLoader());
            return true;
        } catch (Throwable notThere) {
            return false;
        }
    }
}
