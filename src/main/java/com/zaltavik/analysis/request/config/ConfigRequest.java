/*
 * Config variant of the user-id request. It keeps the inherited behaviour (no user agent, the
 * retry policy, no empty parameters) but sends only app_id, to the config path, instead of the
 * device map.
 */
package com.zaltavik.analysis.request.config;

import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.request.userid.UserIdRequest;
import com.zaltavik.analysis.settings.SettingsValidator;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the app's event switches from the analytics server:
 * {JSON_FIELD_VERSION, JSON_FIELD_EVENTS: {key: {JSON_FIELD_ENABLED: "1" or "0"}}}.
 */
public class ConfigRequest extends UserIdRequest {
    @Override
    public String getUrl() {
        return SettingsValidator.serverUrl() + "/analytics/config";
    }

    @Override
    public Map getParams() {
        Map<String, String> params = new HashMap<String, String>();
        putParam(params, "app_id", AnalysisController.getInstance().getSessionInfo().appId);
        return params;
    }
}
