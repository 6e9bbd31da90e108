/*
 * Wraps the JSON object the launching server returns and reads only projectId and enabled from it.
 */
package com.pridalio.android.launching;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * The launching settings of a project, as the launching server answers them.
 */
public class LaunchInfo {

    @NonNull
    private final String projectId;
    private final boolean enabled;

    LaunchInfo(@NonNull JSONObject launching) {
        // optString and optBoolean never throw: a missing projectId becomes an empty string, and a
        // missing enabled becomes false.
        projectId = launching.optString("projectId");
        enabled = launching.optBoolean("enabled");
    }

    @NonNull
    public String getProjectId() {
        return projectId;
    }

    /**
     * @return true when launching is enabled for the project: app details then wait for the
     * optional policies.
     */
    public boolean isEnabled() {
        return enabled;
    }
}
