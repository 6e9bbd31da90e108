/*
 * Holds the string name of a system permission as a constant.
 */
package com.torlalin.SamVsZombieAlone;

public final class Manifest {
    public static final class permission {
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
