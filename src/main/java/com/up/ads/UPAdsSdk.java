/*
 * Holds the ad SDK's process-wide state and sets up the parameters shared by its requests. init()
 * stores the application context, puts the app id, app key and Android id into ReportManager's
 * common parameters, starts a random session id, and marks the SDK as initialized. The advertising
 * id is looked up on a worker thread and added later, so requests sent just after init may go out
 * without it. getAge and isChild return fixed answers.
 */
package com.up.ads;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.core.base.NetworkUtils;
import com.up.ads.core.base.ReportManager;
import com.up.ads.core.constants.Charsets;
import com.up.ads.util.thread.AdsThreadHelper;
import com.zaltavik.analysis.utils.AdvertisingIdUtil;

import java.util.UUID;

/**
 * The ad SDK's state: the app context, the app's id and key on the ad server.
 */
public class UPAdsSdk {
    /** Whether the user's IP is outside the home market (PlayableAds is told). */
    public static boolean sIsIpForeign;

    private static volatile Context context;
    /**
     * Volatile, so isInited() on another thread sees the flag that init() set.
     */
    private static volatile boolean inited;

    /**
     * Keeps the app context and fills the parameters that every ad-server call sends; the
     * advertising id follows from a worker thread when Google Play services give one.
     */
    public static synchronized void init(Context appContext, String appId, String appKey) {
        final Context context = appContext.getApplicationContext();
        UPAdsSdk.context = context;
        ReportManager.commonParams.put(Charsets.KEY_APP_ID, appId);
        ReportManager.commonParams.put(Charsets.KEY_APP_KEY, appKey);
        ReportManager.commonParams.put(Charsets.KEY_ANDROID_ID, NetworkUtils.getAndroidId(context));
        // Every init() call, including a repeated one, replaces the session id with a fresh random
        // UUID.
        ReportManager.extraParams.put(Charsets.KEY_SESSION_ID, UUID.randomUUID().toString());
        inited = true;
        AdsThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                String advertisingId = AdvertisingIdUtil.getAdvertisingId(context);
                // An empty or null id adds no key at all, so any value stored earlier stays in
                // place.
                if (!TextUtils.isEmpty(advertisingId)) {
                    ReportManager.commonParams.put(Charsets.KEY_ADVERTISING_ID, advertisingId);
                }
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isInited() {
        return inited;
    }

    /** @return the user's age in years, 0 when not known (the game does not tell it) */
    public static int getAge() {
        return 0;
    }

    /** Whether the ad networks are to treat the user as a child (under 13), as COPPA asks: not known, so no. */
    public static boolean isChild() {
        return false;
    }
}
