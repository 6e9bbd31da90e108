/*
 * Fetches a project's launching settings with one blocking GET and turns the JSON answer into a
 * LaunchInfo. The URL is the server.url system property (or a local default when it is unset),
 * followed by the launching path, the project id, and the service zone as a query parameter. Every
 * failure, whether an unsuccessful status, an I/O error or unparseable JSON, is logged and
 * returned as null, so callers must handle null.
 */
package com.pridalio.android.launching;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastLog;
import com.pridalio.android.http.DefaultHttpRequest;
import com.pridalio.android.http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Fetches the launching settings of a project from the launching server.
 */
public class LaunchInfoProvider {
    private static final String TAG = "ToastLaunchInfo";

    @NonNull
    private final ServiceZone serviceZone;
    @NonNull
    private final String projectId;

    public LaunchInfoProvider(@NonNull Context context, @NonNull ServiceZone serviceZone, @NonNull String projectId) {
        this.serviceZone = serviceZone;
        this.projectId = projectId;
    }

    /**
     * Asks the launching server; blocks until it answers.
     *
     * @return the launching settings, or null when they cannot be had.
     */
    @Nullable
    @WorkerThread
    public LaunchInfo fetchLaunchInfo() {
        // appendEncodedPath adds the fixed prefix as it is, while appendPath encodes the project
        // id as a single path segment. For project id "a b", the path ends in
        // /launching/v1/projects/a%20b.
        String url = Uri.parse(System.getProperty("server.url", "http://127.0.0.1:8480")).buildUpon()
                .appendEncodedPath("launching/v1/projects").appendPath(projectId)
                .appendQueryParameter("serviceZone", serviceZone.name()).build().toString();
        try {
            HttpClient.Response response = HttpClient.execute(DefaultHttpRequest.newBuilder()
                    .setUrl(url).setMethod("GET").build());
            if (!response.isSuccessful()) {
                ToastLog.w(TAG, "Launching server answered " + response.getCode() + ": " + response.getBody());
                return null;
            }
            return new LaunchInfo(new JSONObject(response.getBody()));
        } catch (IOException | JSONException e) {
            ToastLog.w(TAG, "Launch information not fetched: " + e);
            return null;
        }
    }
}
