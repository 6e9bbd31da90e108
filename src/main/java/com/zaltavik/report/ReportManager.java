/*
 * Sends log reports to the server and forwards progress text to an optional ZFReportListener. Each
 * report is a map of session, device and referrer fields plus the caller's data. The logReport
 * methods build the map with fillCommonParams, wrap it in a ReportRequest, add it to
 * pendingRequests and pass it to processRequest. processRequest waits for a user id through the
 * user id listener, starts the HTTP task while network and retries allow, or gives up; onSuccess
 * and onNetworkChanged feed the request back into it. onRequestCompleted passes on the reply and
 * removes the request from the queue and the network monitor, with no retry of its own.
 */
package com.zaltavik.report;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.request.HttpRequestCallback;
import com.zaltavik.analysis.request.HttpRequestTask;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.sdk.api.AnalyticsApi;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.settings.SettingsValidator;
import com.zaltavik.analysis.network.monitor.NetworkMonitor;
import com.zaltavik.analysis.network.monitor.NetworkListener;
import com.zaltavik.analysis.utils.Logger;
import com.zaltavik.analysis.utils.DeviceInfo2;
import com.zaltavik.analysis.utils.prefs.SharedPrefsHelper;
import com.zaltavik.zflog.ZFReportListener;
import com.calsario.referrer.ReferrerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends log reports to the server and forwards their progress to an optional listener.
 */
public class ReportManager {

    /**
     * Double-checked singleton; volatile publishes the instance built under the lock to threads
     * that skip the lock.
     */
    private static volatile ReportManager instance;

    /**
     * Null means progress events are dropped; set through setReportListener, which can also clear
     * it.
     */
    private ZFReportListener reportListener;

    /**
     * Requests not yet completed or given up. Adds and removes lock on the list itself;
     * reportParams reads its size for the listener text.
     */
    private ArrayList<ReportRequest> pendingRequests = new ArrayList<ReportRequest>();


    /**
     * An HTTP task that is its own callback, user id listener and network listener; each path that
     * resumes it leads back to processRequest.
     */
    private class ReportRequest extends HttpRequestTask implements HttpRequestCallback, GetUerIdListener, NetworkListener {
        public Map<String, String> params;
        /**
         * The params map's hashCode at creation, so reports with equal fields get equal keys.
         */
        public int key;
        public int attempt;

        /**
         * attempt is stored as given; both logReport paths pass 0.
         */
        public ReportRequest(int requestKey, Map<String, String> params, int attempt) {
            this.key = requestKey;
            this.params = params;
            this.attempt = attempt;
            // Registered for network callbacks until onRequestCompleted runs or processRequest
            // gives it up.
            NetworkMonitor.getInstance().addListener(this);
            setCallback(this);
        }

        @Override
        public boolean isAsync() {
            return true;
        }

        @Override
        public String getUrl() {
            return SettingsValidator.serverUrl() + SettingsValidator.URL_LOG_REPORT;
        }

        @Override
        public String getBody() {
            return null;
        }

        @Override
        public Map getParams() {
            return params;
        }

        @Override
        public boolean allowEmptyParams() {
            return false;
        }


        @Override
        public void onSuccess(String userid) {
            // The user id fills the account id field that hasUserId checks, so the next
            // processRequest goes past the user id step.
            params.put(SettingsValidator.REPORT_ACCOUNT_ID, userid);
            if (ALYSDKConstant.sDebugLog) {
                Logger.debug("ZFLogReport getUserid: " + userid);
            }
            AnalyticsApi.unregistGetUserIdListener(this);

            // Resumed only when idle, so a callback during a running attempt does not start a
            // second one.
            if (!isRunning()) {
                if (ALYSDKConstant.sDebugLog) {
                    Logger.debug("ZFLogReport after getuser, request again!");
                }
                processRequest(this);
            }
        }

        @Override
        public boolean shouldRetry() {
            // Allows retry counts 0 through 3 while the network is up; processRequest and
            // onNetworkChanged both consult it before starting.
            return getRetryCount() <= 3 && AnalysisController.getInstance().isNetworkAvailable();
        }

        @Override
        public void onFailure(String statusMessage, int statusCode) {

        }

        /**
         * Called for every server response, and with RESPONSE_GIVE_UP from onNetworkChanged. Each
         * call forwards the response to the listener, drops the request from the queue and stops
         * its network callbacks.
         */
        @Override
        public void onRequestCompleted(String response, int statusCode) {

            if (ALYSDKConstant.sVerboseLog) {
                Logger.debug("ZFLogReport complete: " + response);
            }

            // The reply is forwarded as it came, without being checked, so an error reply ends the
            // request just as a success does.
            reportEvent(SettingsValidator.REPORT_TYPE_RESULT, "result: " + response);

            // Clear the task
            removeRequest(this);
            NetworkMonitor.getInstance().removeListener(this);
        }


        /**
         * onSuccess resumes the request once the user id arrives.
         */
        void registerUserIdListener() {
            AnalyticsApi.registGetUserIdListener(this);
        }

        boolean hasUserId() {
            if (params != null && params.containsKey(SettingsValidator.REPORT_ACCOUNT_ID)) {
                // An account id that is present but empty counts as missing.
                return !TextUtils.isEmpty(params.get(SettingsValidator.REPORT_ACCOUNT_ID));
            } else {
                return false;
            }
        }

        @Override
        public void onNetworkChanged(boolean isConnected, boolean prevConnected) {
            // Acts only on a reconnect while idle. With retries used up, the request is ended
            // through onRequestCompleted with RESPONSE_GIVE_UP. The listener then sees a result
            // event instead of the give-up event that processRequest sends.
            if (isConnected && !isRunning()) {
                if (ALYSDKConstant.sDebugLog) {
                    Logger.debug("ZFLogReport after network ok, request again!");
                }
                if (shouldRetry())
                    processRequest(this);
                else
                    onRequestCompleted(SettingsValidator.RESPONSE_GIVE_UP, 0);
            }
        }
    }


    /**
     * Without network nothing happens here; onNetworkChanged resumes the request later.
     */
    protected void processRequest(ReportRequest request) {
        // Does nothing for a running task. The user id is checked before the network, so the wait
        // for it starts even offline.
        if (!request.isRunning()) {
            if (!request.hasUserId()) {
                request.registerUserIdListener();

                Logger.debug("logReportRequest() The userId is not exist, wait to send after got it");
                reportEvent(SettingsValidator.REPORT_TYPE_PROGRESS, "logReportRequest() The userId is not exist, wait to send after got it.");

            } else if (AnalysisController.getInstance().isNetworkAvailable()) {
                if (request.shouldRetry()) {
                    reportEvent(SettingsValidator.REPORT_TYPE_PROGRESS, "logReportRequest() start, left retry times: " + request.getRetryCount());

                    request.startRequest();
                } else {
                    // Unlike the onNetworkChanged path, this path sends a give-up event and no
                    // result event.
                    reportEvent(SettingsValidator.REPORT_TYPE_GIVE_UP, "logReportRequest() give up after max retry times.");

                    // Give up after max retry times
                    removeRequest(request);
                    NetworkMonitor.getInstance().removeListener(request);
                }
            }
        }
    }


    /**
     * Forwards an event to the report listener, if one is set
     */
    private void reportEvent(String type, String message) {
        if (reportListener != null) {
            reportListener.onReport(type, message);
        }
    }

    /**
     * Sends the queue size and selected fields to the listener as one line of label :value; parts.
     * A missing field shows as the text null, since "" + null gives that. Does nothing without a
     * listener.
     */
    private void reportParams(Map<String, String> params) {
        if (reportListener != null) {
            StringBuffer sb = new StringBuffer();
            sb.append(SettingsValidator.REPORT_QUEUE_SIZE_LABEL + pendingRequests.size()).append(";");

            sb.append(SettingsValidator.REPORT_USER_ID).append(" :").append("" + params.get(SettingsValidator.REPORT_USER_ID)).append(";");
            sb.append(SettingsValidator.REPORT_GAME_PLAYER_ID).append(" :").append("" + params.get(SettingsValidator.REPORT_GAME_PLAYER_ID)).append(";");
            sb.append(SettingsValidator.REPORT_PRODUCT_ID).append(" :").append("" + params.get(SettingsValidator.REPORT_PRODUCT_ID)).append(";");
            sb.append(SettingsValidator.REPORT_SIGNATURE).append(" :").append("" + params.get(SettingsValidator.REPORT_SIGNATURE)).append(";");
            sb.append(SettingsValidator.REPORT_ORIGINAL).append(" :").append("" + params.get(SettingsValidator.REPORT_ORIGINAL)).append(";");
            sb.append(SettingsValidator.REPORT_SUBC_ID).append(" :").append("" + params.get(SettingsValidator.REPORT_SUBC_ID)).append(";");
            sb.append(SettingsValidator.REPORT_PROMOTION_ID).append(" :").append("" + params.get(SettingsValidator.REPORT_PROMOTION_ID)).append(";");
            sb.append(SettingsValidator.REPORT_ITEM_VALUE).append(" :").append("" + params.get(SettingsValidator.REPORT_ITEM_VALUE)).append(";");
            reportListener.onReport(SettingsValidator.REPORT_TYPE_PARAMS, sb.toString());
        }
    }

    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * Passing null stops further events; a request already queued uses whichever listener is set
     * when it reports.
     */
    public void setReportListener(ZFReportListener reportListener) {
        this.reportListener = reportListener;
    }


    /**
     * Reports without an item value or extras.
     */
    public boolean logReport(Context context,
                             String property,
                             String original,
                             String signature) {
        return logReportWithExtras(context, property, original, signature, null);
    }

    /**
     * Adds an item value, without extras.
     */
    public boolean logReportSigned(Context context,
                                   String property,
                                   String itemValue,
                                   String original,
                                   String signature) {
        return logReportSignedWithExtras(context, property, itemValue, original, signature, null);
    }


    /**
     * Always returns true, so failures surface only through listener events. Adds the item value
     * to the common fields, and adds extras as one JSON string only when the map is non-empty.
     */
    public boolean logReportSignedWithExtras(Context context,
                                             String property,
                                             String itemValue,
                                             String original,
                                             String signature,
                                             HashMap<String, String> extras) {
        final Map<String, String> params = new HashMap<String, String>(14);

        fillCommonParams(params, context, original, signature);

        params.put(SettingsValidator.REPORT_PROPERTY, property);
        params.put(SettingsValidator.REPORT_ITEM_VALUE, itemValue);

        if (extras != null && extras.size() > 0) {
            String flurry = DeviceInfo2.mapToJson(extras);
            params.put(SettingsValidator.REPORT_EXTRAS, flurry);
        }

        final int requestKey = params.hashCode();
        final ReportRequest request = new ReportRequest(requestKey, params, 0);
        // Queued before reportParams so the reported queue size counts this request, and before
        // processRequest so a completion or give-up finds it to remove.
        synchronized (pendingRequests) {
            pendingRequests.add(request);
        }

        reportParams(params);

        processRequest(request);
        return true;
    }


    /**
     * Same flow as logReportSignedWithExtras, without an item value.
     */
    public boolean logReportWithExtras(Context context,
                                       String property,
                                       String original,
                                       String signature,
                                       HashMap<String, String> extras) {
        final Map<String, String> params = new HashMap<String, String>(14);

        fillCommonParams(params, context, original, signature);

        params.put(SettingsValidator.REPORT_PROPERTY, property);

        if (extras != null && extras.size() > 0) {
            String flurry = DeviceInfo2.mapToJson(extras);
            params.put(SettingsValidator.REPORT_EXTRAS, flurry);
        }

        final int requestKey = params.hashCode();
        final ReportRequest request = new ReportRequest(requestKey, params, 0);
        synchronized (pendingRequests) {
            pendingRequests.add(request);
        }

        reportParams(params);

        processRequest(request);
        return true;
    }

    /**
     * Locks the list. Removing a request that is already gone changes nothing, so both the give-up
     * and completion paths may call it.
     */
    protected void removeRequest(ReportRequest task) {
        synchronized (pendingRequests) {
            if (pendingRequests.contains(task)) {
                pendingRequests.remove(task);
            }
        }
    }

    /**
     * context must be non-null for getPackageName. The account id starts as the session's user
     * id; when that is empty, the request waits for the user id callback.
     */
    private void fillCommonParams(final Map<String, String> params, Context context, String original, String signature) {
        // context must be non-null here too, since UuidHelper and the version name are built from
        // it.
        UuidHelper uuid = new UuidHelper(context);
        params.put(SettingsValidator.REPORT_UUID, uuid.getUuid());
        params.put(SettingsValidator.REPORT_APP_ID, String.valueOf(AnalysisController.getInstance().getSessionInfo().appId));
        params.put(SettingsValidator.REPORT_PACKAGE_NAME, context.getPackageName());
        params.put(SettingsValidator.REPORT_ACCOUNT_ID, AnalysisController.getInstance().getSessionInfo().userId);
        params.put(SettingsValidator.REPORT_SUBC_ID, ReferrerUtil.getSubChannelId());
        params.put(SettingsValidator.REPORT_PROMOTION_ID, ReferrerUtil.getPromotionId());

        String extraTag = "";
        // The extra tag comes from the shared extra map when that key is present, else it is
        // empty.
        if (AnalyticsApi.getExtraMap().containsKey(SettingsValidator.EXTRA_TAG)) {
            extraTag = (String) AnalyticsApi.getExtraMap().get(SettingsValidator.EXTRA_TAG);
        }
        params.put(SettingsValidator.REPORT_EXTRA_TAG, extraTag);

        // Ids missing from preferences become empty strings, so both fields are always in the map.
        // The game player id is the one performLogin in LoginManager saved.
        String user_id = SharedPrefsHelper.getString(SettingsValidator.PREF_USER_ID);
        if (user_id == null) {
            user_id = "";
        }
        params.put(SettingsValidator.REPORT_USER_ID, user_id);

        String game_player_id = SharedPrefsHelper.getString(SettingsValidator.PREF_GAME_PLAYER_ID);
        if (game_player_id == null) {
            game_player_id = "";
        }

        params.put(SettingsValidator.REPORT_GAME_PLAYER_ID, game_player_id);
        params.put(SettingsValidator.REPORT_PRODUCT_ID, AnalysisController.getInstance().getSessionInfo().productId);
        params.put(SettingsValidator.REPORT_SIGNATURE, signature);
        params.put(SettingsValidator.REPORT_ORIGINAL, original);
        params.put(SettingsValidator.REPORT_VERSION_NAME, DeviceInfo2.getVersionName(context));
        if (ALYSDKConstant.sVerboseLog) {
            Logger.debug("makeParamsMap(),product_id：" + AnalysisController.getInstance().getSessionInfo().productId);
            Logger.debug("makeParamsMap(),signature：" + signature);
            Logger.debug("makeParamsMap(),original：" + original);
            Logger.debug("makeParamsMap(),promotion_id：" + ReferrerUtil.getPromotionId());
            Logger.debug("makeParamsMap(),subc_id：" + ReferrerUtil.getSubChannelId());
            Logger.debug("makeParamsMap(),device_id：" + AnalysisController.getInstance().getSessionInfo().userId);
            Logger.debug("makeParamsMap(),game_player_id：" + game_player_id);
            Logger.debug("makeParamsMap(),user_id：" + user_id);
        }
    }

    public boolean logReportDeprecated(Context context,
                                       String property,
                                       String gameID,
                                       String original,
                                       String signature) {
        // Method deprecated, gameId is not necessary any more, use logReportRequest method without gameId
        if (ALYSDKConstant.sVerboseLog) {
            Logger.debug("Method deprecated, gameId is not necessary any more, use logReportRequest method without gameId");
        }
        return logReport(context, property, original, signature);
    }
}
