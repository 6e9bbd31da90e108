/*
 * Builds the install report request from state held elsewhere. The URL is the configured server
 * base followed by the install report path. The parameters are read at call time from
 * AnalysisController's context and session and from ReferrerUtil. AnalysisController therefore
 * needs a context and a session before the task builds its parameters.
 */
package com.calsario.referrer;

import android.content.Context;

import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.request.HttpRequestTask;
import com.zaltavik.analysis.settings.SettingsValidator;

import java.util.HashMap;
import java.util.Map;

/**
 * The install report: one GET to the install report server with the package, the user id, the
 * promotion's media source and campaign and the session's referrer. ReferrerUtil treats HTTP 200
 * as sent; a failed run is started again when the network comes back.
 */
class InstallReportTask extends HttpRequestTask {

    @Override
    public String getUrl() {
        return SettingsValidator.serverUrl() + SettingsValidator.URL_INSTALL_REPORT;
    }

    @Override
    public Map getParams() {
        Context context = AnalysisController.getInstance().getContext();
        Map<String, String> params = new HashMap<>();
        params.put(SettingsValidator.KEY_PACKAGE_NAME, context.getPackageName());
        // The user id and the referrer below are read when getParams runs, so they reflect the
        // session at send time, not when the task was created.
        params.put(SettingsValidator.KEY_USER_ID, AnalysisController.getInstance().getSessionInfo().userId);
        params.put(SettingsValidator.REPORT_PROMOTION_ID, ReferrerUtil.getPromotionId());
        params.put(SettingsValidator.REPORT_SUBC_ID, ReferrerUtil.getSubChannelId());
        params.put(SettingsValidator.KEY_REFERRER, AnalysisController.getInstance().getSessionInfo().referrerUrl);
        return params;
    }

    @Override
    public boolean shouldRetry() {
        // Always false, whatever the response was.
        return false;
    }

    @Override
    public boolean allowEmptyParams() {
        return false;
    }
}
