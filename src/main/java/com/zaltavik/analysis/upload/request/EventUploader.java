/*
 * Sends one chunk synchronously over HttpURLConnection. It builds a URL with the app and user ids
 * as query parameters, posts the text as UTF-8, and maps the outcome to a boolean.
 */
package com.zaltavik.analysis.upload.request;

import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.controller.SessionInfo;
import com.zaltavik.analysis.settings.SettingsValidator;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The event upload: posts one joined chunk of event lines to the analytics server, waiting for
 * the answer. True when the server took it (HTTP 200).
 */
public class EventUploader {
    public static boolean upload(String data) {
        HttpURLConnection connection = null;
        try {
            SessionInfo info = AnalysisController.getInstance().getSessionInfo();
            // String.valueOf turns a null id into the text "null" before encoding, so the
            // parameter is never absent.
            String url = SettingsValidator.serverUrl() + "/analytics/upload?app_id="
                    + URLEncoder.encode(String.valueOf(info.appId), "UTF-8")
                    + "&user_id=" + URLEncoder.encode(String.valueOf(info.userId), "UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A stalled server can hold the caller for up to 25 s to connect plus 15 s per read.
            // On Android this blocking call cannot run on the main thread.
            connection.setConnectTimeout(25000);
            connection.setReadTimeout(15000);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-type", "text/plain;charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(data.getBytes("UTF-8"));
            out.close();
            // Only exactly 200 counts as success. Any other status, 204 included, gives false, and
            // so does any exception, such as a timeout.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
