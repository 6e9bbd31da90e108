// Stand-in for the analytics server of the zaltavik SDK (user ids, event config, event upload),
// under /analytics on the shared StubServer. It hands out one user id per app, device and
// customer id, serves each app's event switches from the data file
// com/zaltavik/stubs/event_config.json (test resources), and keeps every uploaded event line so
// that a test or the example can read them.
package com.zaltavik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.torlalin.stubs.StubServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AnalyticsServer {
    private static final String CONFIG_FILE = "/com/zaltavik/stubs/event_config.json";
    private static final Map<String, String> userIds = new HashMap<>();
    private static final List<Map<String, String>> userIdRequests = new ArrayList<>();
    private static final List<String> lines = new ArrayList<>();
    private static String failing = "";
    private static int failures;

    private AnalyticsServer() {}

    public static void start() {
        StubServer.handle("/analytics/userid", AnalyticsServer::userId);
        StubServer.handle("/analytics/config", AnalyticsServer::config);
        StubServer.handle("/analytics/upload", AnalyticsServer::upload);
    }

    /** {success, user_id, code}: the same id for the same app, device and customer id. */
    private static void userId(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServer.query(exchange);
        String app = params.get("app_id");
        String answer = "{\"success\":false,\"code\":400}";
        synchronized (AnalyticsServer.class) {
            userIdRequests.add(params);
            if (app != null && !app.isEmpty()) {
                String device = params.getOrDefault("device_id", "");
                String key = app + "|" + (device.isEmpty() ? params.get("open_id") : device) + "|" + params.get("customer_id");
                String id = userIds.computeIfAbsent(key, k -> "U" + (10000 + userIds.size()));
                answer = "{\"success\":true,\"user_id\":\"" + id + "\",\"code\":200}";
            }
        }
        StubServer.respond(exchange, 200, answer);
    }

    /** The app's {version, events} from the data file; no switches for an unknown app. */
    private static void config(HttpExchange exchange) throws IOException {
        JSONObject config;
        try (InputStream in = AnalyticsServer.class.getResourceAsStream(CONFIG_FILE)) {
            String apps = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            config = new JSONObject(apps).optJSONObject(StubServer.query(exchange).getOrDefault("app_id", ""));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        StubServer.respond(exchange, 200, config != null ? config.toString() : "{\"version\":\"0\",\"events\":{}}");
    }

    /**
     * Keeps each line of the posted chunk: an event (fields joined by U+0001, ended by ';') or a
     * lifecycle record (one JSON object, nothing after it).
     */
    private static void upload(HttpExchange exchange) throws IOException {
        String data = StubServer.readBody(exchange);
        synchronized (AnalyticsServer.class) {
            if (failures > 0 && data.contains(failing)) {
                failures--;
                StubServer.respond(exchange, 500, "");
                return;
            }
            for (int start = 0, end; start < data.length(); start = end) {
                if (data.charAt(start) == '{') {
                    try {
                        // the client wrote it with org.json: written again the same way, it is as long
                        end = start + new JSONTokener(data.substring(start)).nextValue().toString().length();
                    } catch (JSONException e) {
                        throw new IOException(e);
                    }
                    lines.add(data.substring(start, end));
                    continue;
                }
                int fieldEnd = start;
                for (int n = 0; n < 6 && fieldEnd >= 0; n++) {
                    fieldEnd = data.indexOf('\u0001', fieldEnd + 1);
                }
                end = data.indexOf(';', Math.max(fieldEnd, start));
                end = end < 0 ? data.length() : end;
                lines.add(data.substring(start, end++));
            }
        }
        StubServer.respond(exchange, 200, "ok");
    }

    /** The next n uploads whose chunk contains the text are refused with HTTP 500 (a test's own call). */
    public static synchronized void failNextUploads(String containing, int n) {
        failing = containing;
        failures = n;
    }

    public static synchronized List<String> lines() {
        return new ArrayList<>(lines);
    }

    /** The event keys of the kept lines, in order. */
    public static synchronized List<String> keys() {
        List<String> keys = new ArrayList<>();
        for (String line : lines) {
            String[] fields = line.split("\u0001", -1);
            keys.add(fields.length > 3 ? fields[3] : line);
        }
        return keys;
    }

    public static synchronized List<Map<String, String>> userIdRequests() {
        return new ArrayList<>(userIdRequests);
    }
}
