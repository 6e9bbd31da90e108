/*
 * Fetches a user ID and a remote configuration through two reusable request tasks, and restarts
 * whichever is unfinished when the network becomes available. Each fetch method reuses or creates
 * its task, installs a fresh callback, registers this object with NetworkMonitor and starts the
 * request unless it is already running. A success clears the task field, which keeps
 * onNetworkChanged from starting it again. A failure callback does nothing, so the field stays set
 * for that later retry.
 */
package com.zaltavik.analysis.request;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.network.monitor.NetworkMonitor;
import com.zaltavik.analysis.network.monitor.NetworkListener;
import com.zaltavik.analysis.request.config.ConfigRequest;
import com.zaltavik.analysis.request.userid.UserIdRequest;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.sdk.api.AnalyticsApi;
import com.zaltavik.analysis.settings.SettingsValidator;
import com.zaltavik.analysis.utils.Logger;
import com.zaltavik.analysis.utils.prefs.SharedPrefsHelper;

import org.json.JSONObject;

public class UserIdFetcher implements NetworkListener {

    /**
     * Non-null means a fetch has not yet succeeded; onNetworkChanged restarts it when idle.
     */
    UserIdRequest userIdTask;
    ConfigRequest configTask;

    public void fetchUserId() {
        try {
            // A running task is left alone; an idle one is reused with a new callback and keeps
            // its retry count.
            if (userIdTask == null || !userIdTask.isRunning()) {
                if (userIdTask == null) {
                    userIdTask = new UserIdRequest();
                }
                userIdTask.setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(String body, int httpCode) {
                        // Cleared first, so later network changes do not refetch after any reply,
                        // even one that fails to parse.
                        userIdTask = null;
                        if (ALYSDKConstant.sDebugLog) {
                            Logger.debug("UserId onHttpRequestCompleted: " + body);
                        }
                        if (!TextUtils.isEmpty(body)) {
                            try {
                                JSONObject json = new JSONObject(body);
                                // JSONObject getters throw on a missing key, and the catch below
                                // then skips every remaining step.
                                boolean isSuccess = json.getBoolean(SettingsValidator.KEY_SUCCESS);
                                if (isSuccess) {
                                    String userId = json.getString(SettingsValidator.KEY_USER_ID);
                                    Context context = AnalysisController.getInstance().getContext();
                                    // The broadcast is limited to this app's own package and
                                    // carries the new ID.
                                    context.sendBroadcast(new Intent(SettingsValidator.ACTION_USER_ID_UPDATE)
                                            .setPackage(context.getPackageName())
                                            .putExtra(SettingsValidator.EXTRA_USER_ID, userId));
                                    if (!SharedPrefsHelper.isReady()) {
                                        SharedPrefsHelper.init(context);
                                    }
                                    AnalysisController.getInstance().setUserId(userId);
                                    // Read after the broadcast and setUserId, so a missing code
                                    // key leaves those done but skips the pref and the event; a
                                    // code of 200 stores "1", and any other, such as 201, stores
                                    // "0".
                                    int code = json.getInt(SettingsValidator.KEY_CODE);
                                    SharedPrefsHelper.saveString(SettingsValidator.PREF_USER_ID_READY, code == 200 ? "1" : "0");
                                    AnalyticsApi.logKeyValue(SettingsValidator.EVENT_USER_ID, SettingsValidator.VALUE_SUCCESS);
                                } else {
                                    AnalyticsApi.logKeyValue(SettingsValidator.EVENT_USER_ID, SettingsValidator.VALUE_FAILURE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Leaves userIdTask set, so the next network-available event retries it.
                    @Override
                    public void onFailure(String error, int httpCode) {

                    }
                });
                NetworkMonitor.getInstance().addListener(this);
                userIdTask.startRequest();
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Follows the same reuse pattern as fetchUserId but without the Throwable guard, so errors
     * reach the caller.
     */
    public void fetchConfig() {
        if (configTask == null || !configTask.isRunning()) {
            if (configTask == null) {
                configTask = new ConfigRequest();
            }
            configTask.setCallback(new RequestCallback() {
                @Override
                public void onSuccess(String body, int httpCode) {
                    configTask = null;
                    // The raw body is handed over unparsed.
                    AnalysisController.getInstance().saveConfig(body);
                }

                @Override
                public void onFailure(String error, int httpCode) {

                }
            });
            NetworkMonitor.getInstance().addListener(this);
            configTask.startRequest();
        }
    }

    @Override
    public void onNetworkChanged(boolean available, boolean previous) {
        // Only tasks that are set and idle restart; a lost connection does nothing.
        if (available) {
            if (userIdTask != null && !userIdTask.isRunning()) {
                userIdTask.startRequest();
            }
            if (configTask != null && !configTask.isRunning()) {
                configTask.startRequest();
            }
        }
    }
}
