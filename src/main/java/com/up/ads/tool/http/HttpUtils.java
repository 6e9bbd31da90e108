/*
 * Runs one blocking HTTP call per request on HttpURLConnection. post and get use a fixed 15-second
 * connect and read timeout, while HttpRequestBuilder calls request directly with its own timeouts.
 * A body turns the call into a POST written as UTF-8, and the response is read whole and decoded
 * with DEFAULT_CHARSET. Any exception or non-2xx status is logged and returned as null, and the
 * connection is always disconnected.
 */
package com.up.ads.tool.http;

import com.up.ads.core.constants.Charsets;
import com.up.ads.tool.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpUtils {
    private static final int TIMEOUT_MILLIS = 15000;

    /** @return the response body, or null when the request fails or the status is not 2xx */
    public static String post(String url, String body, Map<String, String> headers) {
        return request(url, body, headers, TIMEOUT_MILLIS, TIMEOUT_MILLIS);
    }

    /** @return the response body, or null when the request fails or the status is not 2xx */
    public static String get(String url, Map<String, String> headers) {
        return request(url, null, headers, TIMEOUT_MILLIS, TIMEOUT_MILLIS);
    }

    /** A GET without a body, else a POST. Never throws. */
    static String request(String url, String body, Map<String, String> headers, int connectTimeout, int readTimeout) {
        HttpURLConnection connection = null;
        try {
            // The cast fails for non-HTTP URLs. That ClassCastException, like a malformed or null
            // URL, lands in the catch and yields null.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                // The method and output flag must be set before the output stream opens; the body
                // is written and the stream closed before the status is read.
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Integer division keeps only the status class: 200 and 204 give 2 and pass, while 304
            // gives 3 and 404 gives 4, so both return null.
            if (status / 100 != 2) {
                LogHelper.w("HTTP " + status + " from " + url);
                return null;
            }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, and the 4096-byte buffer is copied
                // until then.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    response.write(buffer, 0, n);
                }
            }
            return response.toString(Charsets.DEFAULT_CHARSET);
        } catch (Exception e) {
            LogHelper.w("HTTP request to " + url + " failed: " + e);
            return null;
        } finally {
            // Runs on every path, including the early null returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
