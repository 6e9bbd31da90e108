// Shared by the ad network stand-ins (no SDK of its own): the test switch for a failed load, and
// the later delivery on the main looper by which an SDK calls back.
package com.up.stubs;

import android.os.Handler;
import android.os.Looper;

public final class AdNetworkStubs {
    /** Set only by a test: the next load on any ad network stand-in fails (no fill). */
    public static volatile boolean failNextLoad;
    /** Set only by a test: the next load on any ad network stand-in throws, as an SDK refusing a call does. */
    public static volatile boolean throwNextLoad;

    private AdNetworkStubs() {
    }

    /** Runs a later callback on the main looper. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** One load: takes the switches now, then calls back later with the fill or the failure. */
    public static void load(Runnable filled, Runnable failed) {
        boolean fail;
        synchronized (AdNetworkStubs.class) {
            if (throwNextLoad) {
                throwNextLoad = false;
                throw new IllegalStateException("load refused");
            }
            fail = failNextLoad;
            failNextLoad = false;
        }
        post(fail ? failed : filled);
    }
}
