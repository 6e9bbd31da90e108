/*
 * Builds the user-id request for HttpRequestTask: the URL under the configured server, the device
 * parameter map extended with the app id, the channel id taken from appKey and the customer id,
 * and a retry policy.
 */
package com.zaltavik.analysis.request.userid;

import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.controller.SessionInfo;
import com.zaltavik.analysis.request.HttpRequestTask;
import com.zaltavik.analysis.settings.SettingsValidator;
import com.zaltavik.analysis.utils.DeviceInfoHelper;

import java.util.Map;

/**
 * Asks the analytics server for the user id of this device, app and customer id. The answer is
 * {KEY_SUCCESS, KEY_USER_ID, KEY_CODE}.
 */
public class UserIdRequest extends HttpRequestTask {
    @Override
    public String getUrl() {
        return SettingsValidator.serverUrl() + "/analytics/userid";
    }

    @Override
    public String getUserAgent() {
        // No user agent string is given, for this request and for ConfigRequest, which inherits
        // it.
        return null;
    }

    @Override
    public Map getParams() {
        SessionInfo info = AnalysisController.getInstance().getSessionInfo();
        // The three ids go into the same map as the device fields.
        Map<String, String> params = DeviceInfoHelper.getDeviceInfoMap(AnalysisController.getInstance().getContext());
        putParam(params, "app_id", info.appId);
        putParam(params, "channel_id", info.appKey);
        putParam(params, "customer_id", info.customerId);
        return params;
    }

    /** Two more tries at once; after that only a network change restarts it. */
    @Override
    public boolean shouldRetry() {
        // True while getRetryCount() is 0 or 1, false from 2 on.
        return getRetryCount() < 2;
    }

    @Override
    public boolean allowEmptyParams() {
        return false;
    }
}
