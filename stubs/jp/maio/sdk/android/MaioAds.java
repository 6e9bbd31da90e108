// Stand-in for the maio SDK. Its media has one zone, whose id is the media id. Started, it fills
// that zone; shown, the ad opens, plays to the end and closes, and the zone fills again.
package jp.maio.sdk.android;

import android.app.Activity;

import com.up.stubs.AdNetworkStubs;

import java.util.HashSet;
import java.util.Set;

public class MaioAds {
    private static final Set<String> ready = new HashSet<>();
    private static MaioAdsListener listener;

    public static void init(Activity activity, String mediaId, MaioAdsListener maioListener) {
        listener = maioListener;
        AdNetworkStubs.post(listener::onInitialized);
        fill(mediaId);
    }

    private static void fill(String zoneId) {
        AdNetworkStubs.load(() -> {
            ready.add(zoneId);
            listener.onChangedCanShow(zoneId, true);
        }, () -> listener.onFailed(FailNotificationReason.NO_FILL, zoneId));
    }

    public static boolean canShow(String zoneId) {
        return ready.contains(zoneId);
    }

    public static void show(String zoneId) {
        ready.remove(zoneId);
        AdNetworkStubs.post(() -> {
            listener.onChangedCanShow(zoneId, false);
            listener.onOpenAd(zoneId);
            listener.onStartedAd(zoneId);
            listener.onFinishedAd(30, false, 30, zoneId);
            listener.onClosedAd(zoneId);
            fill(zoneId);
        });
    }

    public static String getSdkVersion() {
        return "stub";
    }
}
