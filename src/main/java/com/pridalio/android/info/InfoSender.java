/*
 * Collects identifiers of this installation and three groups of package, device and build-setting
 * details into one JSON body, then POSTs it to the project's details endpoint. send() performs the
 * whole request on the calling thread. Any group named in excludedFields is left out of the body
 * by the private put helper. Network, JSON and package-lookup failures are logged as warnings and
 * swallowed, and a non-success HTTP answer is only logged, so callers get no signal when nothing
 * was stored.
 */
package com.pridalio.android.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastCore;
import com.pridalio.android.ToastLog;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.http.DefaultHttpRequest;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.launching.LaunchInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Locale;

/**
 * Sends the app details of this installation (the {@link InfoField} groups) to the info server.
 */
public class InfoSender {
    private static final String TAG = "ToastInfoSender";

    @NonNull
    private final Context context;
    @NonNull
    private final ServiceZone serviceZone;

    public InfoSender(@NonNull Context context, @NonNull ServiceZone serviceZone) {
        // Keeps the application context, so an Activity passed in is not held beyond its own
        // lifetime.
        this.context = context.getApplicationContext();
        this.serviceZone = serviceZone;
    }

    /**
     * Sends the details of the project in {@code launchInfo}; blocks until the server answers.
     *
     * @param excludedFields the {@link InfoField} names left out, or null to send all.
     * @throws MalformedURLException when the server URL is not valid.
     */
    @WorkerThread
    public void send(@NonNull LaunchInfo launchInfo, @Nullable List<String> excludedFields) throws MalformedURLException {
        // The base URL comes from the server.url system property, with a local default when that
        // property is unset. The project id from launchInfo is appended to the path as it is.
        DefaultHttpRequest.Builder request = DefaultHttpRequest.newBuilder()
                .setUrl(System.getProperty("server.url", "http://127.0.0.1:8480")
                        + "/info/v1/projects/" + launchInfo.getProjectId() + "/details")
                .setMethod("POST")
                .addHeader("Content-Type", "application/json; charset=utf-8");
        try {
            // putOpt leaves userId out of the body entirely when getUserId() returns null, instead
            // of writing a JSON null.
            JSONObject body = new JSONObject()
                    .put("projectId", launchInfo.getProjectId())
                    .put("serviceZone", serviceZone.name())
                    .put("sdkVersion", ToastSdk.getSdkVersion())
                    .put("installationId", ToastCore.getInstance().getInstallationId(context))
                    .put("deviceId", ToastCore.getInstance().getDeviceId(context))
                    .putOpt("userId", ToastCore.getInstance().getUserId());
            PackageManager pm = context.getPackageManager();
            // Flags 0 requests no extra package data, since only versionName and versionCode are
            // read. This lookup can throw NameNotFoundException, which the catch below turns into
            // a warning.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo ai = context.getApplicationInfo();
            put(body, excludedFields, InfoField.APP_DETAIL, new JSONObject()
                    .put("packageName", context.getPackageName())
                    .put("appName", String.valueOf(pm.getApplicationLabel(ai)))
                    .put("versionName", pi.versionName)
                    .put("versionCode", pi.versionCode));
            put(body, excludedFields, InfoField.APP_INFO, new JSONObject()
                    .put("platform", "Android")
                    .put("osVersion", Build.VERSION.RELEASE)
                    .put("model", Build.MODEL)
                    .put("manufacturer", Build.MANUFACTURER)
                    .put("language", Locale.getDefault().getLanguage())
                    .put("country", Locale.getDefault().getCountry()));
            put(body, excludedFields, InfoField.APP_SETTINGS, new JSONObject()
                    .put("targetSdkVersion", ai.targetSdkVersion)
                    .put("debuggable", (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0));
            HttpClient.Response response = HttpClient.execute(request.setBody(body.toString()).build());
            if (!response.isSuccessful()) {
                ToastLog.w(TAG, "Info server answered " + response.getCode() + ": " + response.getBody());
            }
        } catch (IOException | JSONException | PackageManager.NameNotFoundException e) {
            ToastLog.w(TAG, "App details not sent: " + e);
        }
    }

    private static void put(JSONObject body, @Nullable List<String> excludedFields, InfoField field, JSONObject value) throws JSONException {
        // When excludedFields is null, every group is sent. Matching is exact and case-sensitive
        // against the enum name, so "app_info" would not exclude APP_INFO.
        if (excludedFields == null || !excludedFields.contains(field.getName())) {
            body.put(field.getName(), value);
        }
    }
}
