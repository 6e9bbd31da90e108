// Stand-in host for the project's servers: one HTTP server on loopback, at the address that the
// setting "server.url" gives (the same setting the SDKs read their base URLs from). Each part's
// stand-in server registers its own paths on it.
package com.torlalin.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StubServer {
    public static final String SETTING = "server.url";
    public static final String DEFAULT_URL = "http://127.0.0.1:8480";

    private static HttpServer server;

    private StubServer() {}

    /** The base URL that the SDKs read: the setting, or loopback by default. */
    public static String baseUrl() {
        return System.getProperty(SETTING, DEFAULT_URL);
    }

    /** Serves {@code path} (and the paths below it) with {@code handler}, starting the server when needed. */
    public static synchronized void handle(String path, HttpHandler handler) {
        try {
            if (server == null) {
                URI uri = URI.create(baseUrl());
                server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
                server.start();
            }
            try {
                server.removeContext(path);
            } catch (IllegalArgumentException notThere) {
                // first registration
            }
            server.createContext(path, handler);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot start at " + baseUrl(), e);
        }
    }

    public static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** The parameters of the request's query string, decoded, in their order. */
    public static Map<String, String> query(HttpExchange exchange) {
        return query(exchange.getRequestURI().getRawQuery());
    }

    /** The parameters of a query string or form body, decoded, in their order; a name without '=' gets "". */
    public static Map<String, String> query(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    public static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
