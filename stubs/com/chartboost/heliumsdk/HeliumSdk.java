// Stand-in for the Chartboost Helium SDK's entry point: starts without error.
package com.chartboost.heliumsdk;

import android.app.Activity;

import com.up.stubs.AdNetworkStubs;

public class HeliumSdk {
    public interface HeliumSdkListener {
        void didInitialize(Error error);
    }

    public static void start(Activity activity, String appId, String appSignature, HeliumSdkListener listener) {
        // Initialization always succeeds, whatever app ID and signature are given.
        AdNetworkStubs.post(() -> listener.didInitialize(null));
    }

    public static void setSubjectToCoppa(boolean subject) {
    }

    public static void setSubjectToGDPR(boolean subject) {
    }

    public static void setUserHasGivenConsent(boolean consent) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static String getVersion() {
        return "stub";
    }
}
