// Stand-in for the ad server's icon ads (an ad service: a plain stand-in), on the shared
// StubServer under /ads/icon: the icon image of the app asked (app_id), for an app that has an
// icon placement in the ad server's data file (AdsServer's ads_config.json). No art is at hand, so
// every such app gets the one placeholder image, a plain disc (src/test/resources/com/up/stubs/icon.png);
// any other app id, or none, gets 404.
package com.up.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.torlalin.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IconAdServer {
    private static boolean started;

    private IconAdServer() {}

    public static synchronized void start() {
        if (!started) {
            started = true;
            AdsServer.start();
            StubServer.handle("/ads/icon", IconAdServer::serve);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        JSONObject app = AdsServer.data.optJSONObject("apps").optJSONObject(StubServer.query(exchange).getOrDefault("app_id", ""));
        JSONArray placements = app == null ? new JSONArray() : app.optJSONArray("placements");
        boolean known = false;
        for (int i = 0; i < placements.length(); i++) {
            known |= "icon".equals(placements.optJSONObject(i).optString("type"));
        }
        if (!known) {
            StubServer.respond(exchange, 404, "");
            return;
        }
        byte[] icon;
        try (InputStream in = IconAdServer.class.getResourceAsStream("/com/up/stubs/icon.png")) {
            icon = in.readAllBytes();
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, icon.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(icon);
        }
    }
}
