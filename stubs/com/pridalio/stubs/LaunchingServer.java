// Stand-in for the pridalio launching server, on loopback under /launching of the shared
// StubServer. GET /launching/v1/projects/{projectId}?serviceZone={ALPHA|BETA|REAL} answers the
// launching settings of the project asked for: {"projectId", "serviceZone", "enabled"}. Launching
// is on for every project, so the app details wait for the game's optional policies.
package com.pridalio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.torlalin.stubs.StubServer;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;

public final class LaunchingServer {
    private static final String PREFIX = "/launching/v1/projects/";

    private LaunchingServer() {}

    public static void start() {
        StubServer.handle("/launching", LaunchingServer::serve);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String zone = query != null && query.startsWith("serviceZone=") ? query.substring(12) : "";
        String projectId = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
        if (!"GET".equals(exchange.getRequestMethod()) || projectId.isEmpty() || projectId.contains("/")
                || !Arrays.asList("ALPHA", "BETA", "REAL").contains(zone)) {
            StubServer.respond(exchange, 400, "{\"error\":\"project id and service zone needed\"}");
            return;
        }
        StubServer.respond(exchange, 200, "{\"projectId\":" + JSONObject.quote(projectId) + ",\"serviceZone\":\""
                + zone + "\",\"enabled\":true}");
    }
}
