// Stand-in for the pridalio info (app details) server, on loopback under /info of the shared
// StubServer. POST /info/v1/projects/{projectId}/details takes the app details as JSON and keeps
// them, so that tests and the example can read what it received.
package com.pridalio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.torlalin.stubs.StubServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class InfoServer {
    private static final List<JSONObject> received = new CopyOnWriteArrayList<>();

    private InfoServer() {}

    public static void start() {
        StubServer.handle("/info", InfoServer::serve);
    }

    /** The app details received so far, oldest first. */
    public static List<JSONObject> received() {
        return new ArrayList<>(received);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        // "", "info", "v1", "projects", {projectId}, "details"
        if (!"POST".equals(exchange.getRequestMethod()) || path.length != 6 || !"details".equals(path[5])) {
            StubServer.respond(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        try {
            JSONObject details = new JSONObject(StubServer.readBody(exchange));
            if (!path[4].equals(details.optString("projectId"))) {
                StubServer.respond(exchange, 400, "{\"error\":\"project id differs from the path\"}");
                return;
            }
            received.add(details);
            StubServer.respond(exchange, 200, "{\"received\":" + received.size() + "}");
        } catch (JSONException e) {
            StubServer.respond(exchange, 400, "{\"error\":\"not JSON\"}");
        }
    }
}
