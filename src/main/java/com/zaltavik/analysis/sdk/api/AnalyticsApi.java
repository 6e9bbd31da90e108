/*
 * Turns app calls into EventRecords and hands them to the AnalysisController singleton's queue,
 * and also offers identity getters and session-extra setters. Each log method first checks
 * shouldRefreshInfo and, if it is true, queues a session tick ahead of the event. It then drops
 * the event unless isEventEnabled allows its key. Payloads pass through EventFactory.encodeSafe or
 * encodeMapList, and a null result from input over 32768 characters cancels the event without
 * notice. The session info's extra map is shared state: setExtra and getExtraMap create it lazily,
 * and buildEvent encodes it into each event built while session info exists.
 */
package com.zaltavik.analysis.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.common.Constants;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.event.EventFactory;
import com.zaltavik.analysis.event.EventLevel;
import com.zaltavik.analysis.event.EventRecord;
import com.zaltavik.analysis.utils.DeviceInfo2;
import com.zaltavik.analysis.utils.Logger;
import com.zaltavik.analysis.utils.prefs.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static facade for the AnalysisSDK event-tracking API.
 */
public class AnalyticsApi {

    // ------------------------------------------------------------------
    //  Initialisation and event tracking
    // ------------------------------------------------------------------

    public static void init(Context context, String appId, String appKey) {
        // Defaults testMode to true, the same as the callback overload below.
        AnalysisController.getInstance().initSdk(context, appId, appKey, true, null);
    }

    public static void init(Context context, String appId, String appKey, InitCallback callback) {
        AnalysisController.getInstance().initSdk(context, appId, appKey, true, callback);
    }

    public static void init(Context context, String appId, String appKey, boolean testMode) {
        AnalysisController.getInstance().initSdk(context, appId, appKey, testMode, null);
    }

    public static void logKeyValue(String key, String value) {
        if (AnalysisController.getInstance().shouldRefreshInfo()) {
            sendSessionTick();
        }
        if (AnalysisController.getInstance().isEventEnabled(key)) {
            String encoded;
            // A null or empty value is sent as an empty payload. Otherwise a null or empty
            // encoding drops the event, and encodeSafe returns null for any value longer than
            // 32768 characters.
            if (TextUtils.isEmpty(value)) {
                encoded = "";
            } else {
                encoded = EventFactory.encodeSafe(value);
                if (TextUtils.isEmpty(encoded)) {
                    return;
                }
            }
            if (ALYSDKConstant.debugMode) {
                // Logs the raw value, not the encoded one.
                Logger.debug("logEvent key: " + key + ", value: " + value);
            }
            // Code 4 becomes the second FIELD_SEPARATOR-delimited field of the value, between the
            // platform id and the timestamp.
            EventRecord evt = EventFactory.buildEvent(key, ALYSDKConstant.EVENT_TYPE_KEY_VALUE, EventLevel.ALYEventLevel_High_Prority, encoded);
            AnalysisController.getInstance().enqueueEvent(evt);
        }
    }

    public static void logEventList(String key, List<Map<String, String>> entries) {
        if (AnalysisController.getInstance().shouldRefreshInfo()) {
            sendSessionTick();
        }
        if (AnalysisController.getInstance().isEventEnabled(key)) {
            // A null list is accepted and gives a null payload, which buildEvent writes as an
            // empty field. Only a non-null list whose encoding is null or empty aborts. For
            // example, [{a="x y"}] becomes "[a:x_y^]" before encoding, because escapeValue
            // replaces the space.
            String encoded = entries == null ? null : EventFactory.encodeMapList(entries);
            if (entries != null) {
                boolean skip = TextUtils.isEmpty(encoded);
                if (skip) {
                    return;
                }
            }
            if (ALYSDKConstant.debugMode) {
                Logger.debug("logEvent key: " + key + ", value: " + entries);
            }
            EventRecord evt = EventFactory.buildEvent(key, ALYSDKConstant.EVENT_TYPE_LIST, EventLevel.ALYEventLevel_High_Prority, encoded);
            AnalysisController.getInstance().enqueueEvent(evt);
        }
    }

    public static void logEventMap(String key, Map<String, String> entry) {
        // Wraps the single map in a one-element list, so it is encoded in the list form with a
        // trailing '^'.
        List<Map<String, String>> entries = new ArrayList<>();
        entries.add(entry);
        logEventList(key, entries);
    }

    public static void logEventKey(String key) {
        if (AnalysisController.getInstance().shouldRefreshInfo()) {
            sendSessionTick();
        }
        if (AnalysisController.getInstance().isEventEnabled(key)) {
            if (ALYSDKConstant.debugMode) {
                Logger.debug("logEvent key: " + key);
            }
            // The null payload becomes an empty payload field in buildEvent.
            EventRecord evt = EventFactory.buildEvent(key, ALYSDKConstant.EVENT_TYPE_KEY, EventLevel.ALYEventLevel_High_Prority, null);
            AnalysisController.getInstance().enqueueEvent(evt);
        }
    }

    public static void clearExtra() {
        // Empties the map in place, so callers holding the map from getExtraMap keep the same
        // instance.
        if (AnalysisController.getInstance().getSessionInfo().extra != null) {
            AnalysisController.getInstance().getSessionInfo().extra.clear();
        }
    }

    public static void count(String key) {
        if (AnalysisController.getInstance().shouldRefreshInfo()) {
            sendSessionTick();
        }
        if (AnalysisController.getInstance().isEventEnabled(key)) {
            // The payload is always the encoded literal "1"; the null check only guards the
            // encodeSafe result.
            String encoded = EventFactory.encodeSafe("1");
            if (encoded == null) {
                return;
            }
            EventRecord evt = EventFactory.buildEvent(key, ALYSDKConstant.EVENT_TYPE_COUNT, EventLevel.ALYEventLevel_High_Prority, encoded);
            // Replaces the record timestamp set by buildEvent with DeviceInfo2.getDate(). The
            // timestamp embedded inside the value string still comes from
            // System.currentTimeMillis().
            evt.timestamp = DeviceInfo2.getDate();
            AnalysisController.getInstance().enqueueEvent(evt);
        }
    }

    // ------------------------------------------------------------------
    //  Privacy controls
    // ------------------------------------------------------------------

    public static void disableAccessPrivacyInformation() {
        AnalysisController.getInstance().disableAccessPrivacyInformation();
    }

    public static void enalbeDebugMode(boolean enable) {
        // Toggles only debugMode, not the other log switches in ALYSDKConstant.
        ALYSDKConstant.debugMode = enable;
    }

    // ------------------------------------------------------------------
    //  Identity getters
    // ------------------------------------------------------------------

    public static String getAid(Context context) {
        String aid = "";
        // Any Throwable from DeviceInfo2 is swallowed, and the caller then gets "".
        try {
            aid = DeviceInfo2.getAid(context);
        } catch (Throwable ignored) {
        }
        return aid;
    }

    public static String getCustomerId() {
        return AnalysisController.getInstance().getCustomerId();
    }

    public static String getDid(Context context) {
        String did = "";
        // Failures give "" instead of propagating.
        try {
            did = DeviceInfo2.getDeviceId(context);
        } catch (Throwable ignored) {
        }
        return did;
    }

    /**
     * Shares the class lock with setExtra, so the lazy map creation happens once. The returned map
     * is the live session instance, and edits to it appear in the next built event's custom tag.
     */
    public static synchronized Map<String, String> getExtraMap() {
        if (AnalysisController.getInstance().getSessionInfo().extra == null) {
            AnalysisController.getInstance().getSessionInfo().extra = new ConcurrentHashMap<>();
        }
        return AnalysisController.getInstance().getSessionInfo().extra;
    }

    public static String getOpenId() {
        return DeviceInfo2.getOpenId();
    }

    public static String getOpenId(Context context) {
        String openId;
        // Makes sure SharedPrefsHelper is initialised before reading the id. With no context and
        // prefs not ready, it returns "".
        if (SharedPrefsHelper.isReady()) {
            openId = DeviceInfo2.getOpenId();
        } else if (context != null) {
            SharedPrefsHelper.init(context);
            openId = DeviceInfo2.getOpenId();
        } else {
            openId = "";
        }
        return openId;
    }

    public static String getProductId() {
        return AnalysisController.getInstance().getSessionInfo().productId;
    }

    public static String getUserId() {
        return AnalysisController.getInstance().getSessionInfo().userId;
    }

    // ------------------------------------------------------------------
    //  Listener registration
    // ------------------------------------------------------------------

    public static void registGetUserIdListener(GetUerIdListener listener) {
        AnalysisController.getInstance().registGetUserIdListener(listener);
    }

    public static void setCustomerId(String customerId) {
        AnalysisController.getInstance().setCustomerId(customerId);
    }

    public static synchronized void setExtra(Map<String, String> extra) {
        // Null or empty input is ignored. When the map is created here as a ConcurrentHashMap, a
        // null key or value in extra makes putAll throw.
        if (extra != null && extra.size() != 0) {
            if (AnalysisController.getInstance().getSessionInfo().extra == null) {
                AnalysisController.getInstance().getSessionInfo().extra = new ConcurrentHashMap<>();
            }
            AnalysisController.getInstance().getSessionInfo().extra.putAll(extra);
        }
    }

    public static void unregistGetUserIdListener(GetUerIdListener listener) {
        AnalysisController.getInstance().unregistGetUserIdListener(listener);
    }

    // ------------------------------------------------------------------
    //  Init & session
    // ------------------------------------------------------------------

    public static void init(Context context, String appId, String appKey, boolean testMode, InitCallback callback) {
        AnalysisController.getInstance().initSdk(context, appId, appKey, testMode, callback);
    }

    /**
     * Unlike the log methods, it is not gated by isEventEnabled. The payload is the encoded
     * current time in milliseconds, sent under SESSION_TICK_KEY with the key-value type code.
     */
    public static void sendSessionTick() {
        String encoded = EventFactory.encodeSafe("" + System.currentTimeMillis());
        EventRecord evt = EventFactory.buildEvent(Constants.SESSION_TICK_KEY, ALYSDKConstant.EVENT_TYPE_KEY_VALUE,
                EventLevel.ALYEventLevel_High_Prority, encoded);
        AnalysisController.getInstance().enqueueEvent(evt);
        // Called after the tick is queued, so the update time is recorded only once the tick event
        // has been handed to the controller.
        AnalysisController.getInstance().updateLastUpdateTime();
    }
}
