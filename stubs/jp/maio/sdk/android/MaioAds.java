// Stand-in for the maio SDK. Started, it fills the media: every zone of it (not a null one) can
// show (the change names the media); shown, a zone's ad opens, plays to the end and closes, and
// the media fills again.
package jp.maio.sdk.android;

import android.app.Activity;

import com.up.stubs.AdNetworkStubs;

public class MaioAds {
    private static boolean ready;
    private static MaioAdsListener listener;

    public static void init(Activity activity, String mediaId, MaioAdsListener maioListener) {
        listener = maioListener;
        AdNetworkStubs.post(listener::onInitialized);
        fill(mediaId);
    }

    private static void fill(String zoneId) {
        AdNetworkStubs.load(() -> {
            ready = true;
            listener.onChangedCanShow(zoneId, true);
        }, () -> listener.onFailed(FailNotificationReason.NO_FILL, zoneId));
    }

    public static boolean canShow(String zoneId) {
        return zoneId != null && ready;
    }

    public static void show(String zoneId) {
        ready = false;
        AdNetworkStubs.post(() -> {
            listener.onChangedCanShow(zoneId, false);
            listener.onOpenAd(zoneId);
            listener.onStartedAd(zoneId);
            // Fixed play time and duration of 30 and never skipped, where maio reports the real
            // play.
            listener.onFinishedAd(30, false, 30, zoneId);
            listener.onClosedAd(zoneId);
            fill(zoneId);
        });
    }

    /**
     * Fixed text, where maio returns its SDK version.
     */
    public static String getSdkVersion() {
        return "stub";
    }
}
