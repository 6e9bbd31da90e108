/*
 * App-supplied init hooks: background work during init, a step after it, and a promotion flag.
 */
package com.zaltavik.analysis.sdk.api;

/**
 * Hooks of the init, called on the analytics thread.
 */
public interface InitCallback {
    void doBackgroundOnInting(String flag, String referrer);

    void doSomethingAfterInit();

    boolean isApkPromotion();
}
