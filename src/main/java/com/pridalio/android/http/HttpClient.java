/*
 * Makes one blocking round trip. It opens the connection from the request's URL, applies method,
 * timeouts and headers, writes the optional body, and reads the whole response text. It always
 * disconnects, and HttpRequest supplies every setting.
 */
package com.pridalio.android.http;

import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends an {@link HttpRequest} over {@link HttpURLConnection}, on the calling thread.
 */
public final class HttpClient {

    private HttpClient() {
    }

    /**
     * Sends the request and reads the whole response.
     *
     * @throws IOException when the server cannot be reached or the connection fails.
     */
    @NonNull
    public static Response execute(@NonNull HttpRequest request) throws IOException {
        // The cast assumes an http or https URL; any other scheme fails here with a
        // ClassCastException.
        HttpURLConnection connection = (HttpURLConnection) request.getUrl().openConnection();
        try {
            // Method, timeouts and headers must be set before the connection is made, which
            // happens at getOutputStream or getResponseCode.
            connection.setRequestMethod(request.getMethod());
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            String body = request.getBody();
            if (body != null) {
                // Output must be enabled before getOutputStream is called. The try-with-resources
                // closes the stream, which completes the body.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Sends the request if it has not gone yet and blocks until the status line arrives or
            // the read timeout expires.
            int code = connection.getResponseCode();
            // For 400 and above the body comes from getErrorStream, which may be null when there
            // is no body; that case gives an empty string.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new Response(code, in != null ? read(in) : "");
        } finally {
            // Runs even when an IOException is thrown, so the connection is always released.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop; chunks of up to 4096 bytes
            // are copied in order.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Always decodes the text as UTF-8, whatever charset the response declares.
            return out.toString("UTF-8");
        }
    }

    /**
     * The status code and body text of a response.
     */
    public static final class Response {
        private final int code;
        private final String body;

        Response(int code, @NonNull String body) {
            this.code = code;
            this.body = body;
        }

        public int getCode() {
            return code;
        }

        @NonNull
        public String getBody() {
            return body;
        }

        /**
         * @return true for a 2xx status.
         */
        public boolean isSuccessful() {
            // For example, 204 counts as success, while 304 does not, even though its body was
            // read from the normal input stream.
            return code >= 200 && code < 300;
        }
    }
}
