/*
 * Sends one login report per login type to the server and logs its outcome as a login-state event.
 * The public login methods post performLogin to the controller's handler. performLogin builds the
 * parameter map and a LoginRequest, then stores the request in loginRequests under the login type.
 * processRequest either waits for a user id through the user id listener or starts the HTTP task
 * when the network is up, and onSuccess and onNetworkChanged feed the request back into it.
 * onRequestCompleted restarts the task after bad replies, and when it stops it removes the network
 * listener and logs a result of 1 or 0.
 */
package com.zaltavik.login;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zaltavik.analysis.request.HttpRequestCallback;
import com.zaltavik.analysis.request.HttpRequestTask;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.sdk.api.AnalyticsApi;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.settings.SettingsValidator;
import com.zaltavik.analysis.network.monitor.NetworkMonitor;
import com.zaltavik.analysis.network.monitor.NetworkListener;
import com.zaltavik.analysis.utils.Logger;
import com.zaltavik.analysis.utils.DeviceInfo2;
import com.zaltavik.analysis.utils.prefs.SharedPrefsHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONObject;

/**
 * Account identification information management
 */
public class LoginManager {
    /**
     * Double-checked singleton; volatile makes the instance built under the lock visible to
     * threads that skip the lock.
     */
    private static volatile LoginManager instance;
    /**
     * Holds at most one live request per login type. performLogin creates it before its first put,
     * so it is non-null whenever a LoginRequest exists to remove itself from it.
     */
    private ConcurrentMap<String, LoginRequest> loginRequests;

    /**
     * An HTTP task that is also its own callback, user id listener and network listener, so each
     * path that resumes it goes back through processRequest.
     */
    private class LoginRequest extends HttpRequestTask implements HttpRequestCallback, GetUerIdListener, NetworkListener {
        /**
         * The form fields sent to the server; onSuccess fills in the user id field later when the
         * session had none.
         */
        Map<String, String> params;
        /**
         * The login type, used both as the key in loginRequests and as the action in every login
         * state this request logs.
         */
        String key;

        LoginRequest(Map params, String key) {
            this.params = params;
            this.key = key;
            // Stays registered for network callbacks until the request finishes, gives up or is
            // replaced by a new login of the same action.
            NetworkMonitor.getInstance().addListener(this);
            setCallback(this);
        }

        @Override
        public boolean isAsync() {
            return true;
        }

        @Override
        public String getUrl() {
            return SettingsValidator.serverUrl() + SettingsValidator.URL_LOGIN;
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
            // Without params there is nothing to fill, so the listener stays registered and the
            // request is not resumed.
            if (params != null) {
                params.put(SettingsValidator.KEY_USER_ID, userid);
            } else {
                return;
            }
            // Unregistered first: with the user id now present, hasUserId passes and
            // processRequest moves on to the network check instead of registering again.
            AnalyticsApi.unregistGetUserIdListener(this);
            if (ALYSDKConstant.sVerboseLog) {
                Logger.debug("LoginAccount after userid ok, try do again!");
            }
            processRequest(this);
        }

        @Override
        public boolean shouldRetry() {
            // Allows retry counts 0 through 4 while the network is up. Every call that returns
            // true also logs a result of 0 for this action. That includes the call processRequest
            // makes before the first attempt and the calls from onRequestCompleted.
            boolean should = getRetryCount() < 5 && AnalysisController.getInstance().isNetworkAvailable();
            // Report the current situation again
            if (should) {
                reportLoginState(key, false);
            }
            return should;
        }

        @Override
        public void onFailure(String statusMessage, int statusCode) {

        }

        /**
         * Server response
         */
        @Override
        public void onRequestCompleted(String response, int statusCode) {

            if (ALYSDKConstant.sVerboseLog) {
                Logger.debug("LoginAccount onHttpRequestCompleted: " + response);
            }
            // Dropped from the map before the outcome is known, so a login for the same action
            // made during a retry builds a fresh request. A request that replaced this one stays.
            loginRequests.remove(key, this);
            // && binds tighter than ||, so the block is entered for a reply that is non-empty, has
            // neither error prefix and is not the text null, or for any reply once shouldRetry is
            // false; shouldRetry runs here only when the reply is bad. Example: reply null with
            // five retries counted fails the first part, so shouldRetry is false. The parse below
            // then throws, and the request ends with a result of 0.
            if (!TextUtils.isEmpty(response) && !response.startsWith(SettingsValidator.RESPONSE_ERROR_PREFIX)
                    && !response.startsWith(SettingsValidator.RESPONSE_FAILURE_PREFIX) && !"null".equals(response)
                    || !shouldRetry()) {
                boolean completeRequest = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Success needs code 200 with data equal to DATA_SUCCESS; any other code or
                    // data, or text that is not a JSON object, leaves completeRequest false.
                    if (jsonObject.optInt(SettingsValidator.JSON_KEY_CODE) == 200) {
                        String data = jsonObject.optString(SettingsValidator.JSON_KEY_DATA);
                        if (null != data) {
                            if (data.equals(SettingsValidator.DATA_SUCCESS)) {
                                completeRequest = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The else path runs on confirmed success or when no retry is allowed. Both stop
                // network callbacks; the result is 1 only for a confirmed success.
                if (!completeRequest && shouldRetry()) {
                    // Retry, counted so that shouldRetry ends it after 5
                    incrementRetry();
                    startRequest();
                } else {
                    NetworkMonitor.getInstance().removeListener(this);
                    reportLoginState(key, completeRequest);
                }
            } else {
                // Retry
                incrementRetry();
                // A bad reply while retries remain restarts at once, without the code check above.
                startRequest();
            }
        }


        /**
         * Waits for the user id; onSuccess resumes the request when it arrives.
         */
        void registerUserIdListener() {
            AnalyticsApi.registGetUserIdListener(this);
        }

        boolean hasUserId() {
            // A user id that is present but empty counts as missing, so the request keeps waiting
            // for the callback.
            if (params != null && params.containsKey(SettingsValidator.KEY_USER_ID)) {
                return !TextUtils.isEmpty(params.get(SettingsValidator.KEY_USER_ID));
            } else {
                return false;
            }
        }

        @Override
        public void onNetworkChanged(boolean isConnected, boolean prevConnected) {
            // Only reconnects act; processRequest ignores the call while the task is still
            // running.
            if (isConnected) {
                if (ALYSDKConstant.sDebugLog) {
                    Logger.debug("LoginAccount after network ok, try do again!");
                }
                processRequest(this);
            }
        }
    }

    /**
     * Returns true only when the request is now waiting for a user id or has been started. It
     * returns false for null, for a running task, when there is no network, and for a request it
     * gives up. performLogin reuses an existing request only on true. The user id is checked
     * before the network, so a request without one registers for it even offline.
     */
    private boolean processRequest(LoginRequest request) {
        boolean processed = false;
        if (request != null && !request.isRunning()) {
            if (!request.hasUserId()) {
                request.registerUserIdListener();
                processed = true;
            } else if (AnalysisController.getInstance().isNetworkAvailable()) {
                if (request.shouldRetry()) {
                    request.startRequest();
                    processed = true;
                } else {
                    // Giving up drops the request and its network listener so nothing restarts it.
                    // When performLogin made this call, it then builds a fresh request.
                    loginRequests.remove(request.key);
                    NetworkMonitor.getInstance().removeListener(request);
                    // Report the current situation again
                    reportLoginState(request.key, false);
                }
            }
        }
        return processed;
    }

    /**
     * Report account information
     */
    private void reportLoginState(String actionName, boolean value) {
        // Logs one login-state event carrying the action and 1 for success or 0 otherwise.
        HashMap<String, String> params = new HashMap<>(2);
        params.put(SettingsValidator.KEY_LOGIN_ACTION, actionName);
        params.put(SettingsValidator.KEY_LOGIN_RESULT, value ? "1" : "0");
        AnalyticsApi.logEventMap(SettingsValidator.EVENT_LOGIN_STATE, params);
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the controller's handler thread, posted there by the public login methods. The
     * IllegalArgumentException for a missing context is thrown inside the posted Runnable, not in
     * the caller.
     */
    private void performLogin(final String action, final String token, final String playerID) {
        Context ctx = AnalysisController.getInstance().getContext();
        if (ctx == null) {
            throw new IllegalArgumentException("context is null, AnalysisSDK is not inited successfully,please init again.");
        }

        LoginRequest request;

        if (loginRequests != null) {
            // An existing request for this type is resumed in place when processRequest accepts
            // it. Otherwise it is replaced, for example while it is still running or when it is
            // offline with a user id.
            request = loginRequests.get(action);
            if (null != request) {
                if (processRequest(request)) {
                    return;
                }
                // Replaced below: it stops listening, so it cannot restart beside the new one.
                NetworkMonitor.getInstance().removeListener(request);
                AnalyticsApi.unregistGetUserIdListener(request);
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put(SettingsValidator.KEY_PACKAGE_NAME, ctx.getPackageName());
        params.put(SettingsValidator.KEY_PLAYER_ID, playerID);
        // Kept for the purchase reports, which send the game player id.
        SharedPrefsHelper.saveString(SettingsValidator.PREF_GAME_PLAYER_ID, playerID);
        params.put(SettingsValidator.KEY_LOGIN_TYPE, action);
        params.put(SettingsValidator.KEY_LOGIN_TOKEN, token);
        params.put(SettingsValidator.KEY_CLIENT_TYPE, SettingsValidator.CLIENT_TYPE);
        // Seeded with the session's user id. When that is empty, hasUserId fails and the
        // request waits for the user id callback.
        params.put(SettingsValidator.KEY_USER_ID, AnalysisController.getInstance().getSessionInfo().userId);

        // The value may not be available yet, so wait a little for it
        String oaid = DeviceInfo2.getOaid(ctx);
        // Polls up to three more times, 200 ms apart, so the handler thread may block about 600
        // ms: count++ < 3 passes for 0, 1 and 2. An id still empty after that is sent as it is.
        int count = 0;
        while (TextUtils.isEmpty(oaid) && count++ < 3) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            oaid = DeviceInfo2.getOaid(ctx);
        }
        params.put(SettingsValidator.KEY_OAID, oaid);
        params.put(SettingsValidator.KEY_VERSION_NAME, DeviceInfo2.getVersionName(ctx));
        params.put(SettingsValidator.KEY_VERSION_CODE, "" + DeviceInfo2.getVersionCode(ctx));
        params.put(SettingsValidator.KEY_DECIMAL_VALUE, "0.0");
        // The constructor registers the network listener at once, before the map put and the first
        // processRequest.
        request = new LoginRequest(params, action);
        if (loginRequests == null) {
            loginRequests = new ConcurrentHashMap<>();
        }
        // put replaces any older request for this action. That request already lost its listeners
        // above, and its own completion removes only itself through remove(key, this).
        loginRequests.put(action, request);
        processRequest(request);
    }

    /**
     * Does nothing when the controller has no handler; the login is then not queued anywhere.
     */
    public void login(final String playerID, final String token) {
        Handler handler = AnalysisController.getInstance().getHandler();
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    performLogin(SettingsValidator.LOGIN_TYPE_ACCOUNT, token, playerID);
                }
            });
        }

    }

    public void facebookLogin(final String playerId, String openId, final String openToken) {
        Handler handler = AnalysisController.getInstance().getHandler();
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    performLogin(SettingsValidator.LOGIN_TYPE_FACEBOOK, openToken, playerId);
                }
            });
        }

    }

    /**
     * Guest logins send an empty token.
     */
    public void guestLogin(final String playerId) {
        Handler handler = AnalysisController.getInstance().getHandler();
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    performLogin(SettingsValidator.LOGIN_TYPE_GUEST, "", playerId);
                }
            });
        }

    }

    /**
     * The portal id goes in the token field.
     */
    public void portalLogin(final String playerId, final String portalId) {
        Handler handler = AnalysisController.getInstance().getHandler();
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    performLogin(SettingsValidator.LOGIN_TYPE_PORTAL, portalId, playerId);
                }
            });
        }

    }
}
