// Stand-in for the ad server's icon ads (an ad service: a plain stand-in), on the shared
// StubServer under /ads/icon: the icon image of the app asked (app_id). No art is at hand, so
// every app gets the one placeholder image, a plain disc (src/test/resources/com/up/stubs/icon.png);
// a request without an app id gets 404.
package com.up.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.torlalin.stubs.StubServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IconAdServer {
    private static boolean started;

    private IconAdServer() {}

    public static synchronized void start() {
        if (!started) {
            started = true;
            StubServer.handle("/ads/icon", IconAdServer::serve);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        if (query == null || !query.matches("(.*&)?app_id=[^&]+.*")) {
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
