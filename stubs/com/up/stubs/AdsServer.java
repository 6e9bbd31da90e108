// Stand-in for the ad config server that com.up.ads.config2.RemoteConfigClient calls (an ad
// service: a plain stand-in), on the shared StubServer under /ads. It answers each call the client
// makes: the placement config (with the app's ad settings), its version and the game's custom
// config of an app (from the data file com/up/stubs/ads_config.json, by the app id and key in the
// URL), the GDPR check by the country header and the GDPR status, server bidding (the highest bid wins), the Facebook auction
// (a bid at or above the floor wins; the answer's field name is blank, as the client reads it), the
// A/B-test group, the in-house ads (the data file's "inner" network entries), the ranks, tracking pings, ad reports and the reachability probes. As the client
// expects, the bodies of the app calls (/{service}/v1/{app id}/{app key}) and the answers of the
// config and bidding calls go through the UpDecode stand-in codec. Every request is kept (method, URI, body as read) for tests and the example.
package com.up.stubs;

import com.sm.up.decode.UpDecode;
import com.sun.net.httpserver.HttpExchange;
import com.torlalin.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public final class AdsServer {
    private static final List<String> REQUESTS = new ArrayList<>();
    static JSONObject data;

    private AdsServer() {}

    public static synchronized void start() {
        if (data == null) {
            try (InputStream in = AdsServer.class.getResourceAsStream("/com/up/stubs/ads_config.json")) {
                data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                throw new IllegalStateException("ads_config.json not readable", e);
            }
            StubServer.handle("/ads", AdsServer::serve);
        }
    }

    /** The requests received so far: "METHOD uri body". */
    public static List<String> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/ads".length());
        String body = StubServer.readBody(exchange);
        String[] parts = path.split("/");
        String service = parts.length > 1 ? parts[1] : "";
        boolean appCall = parts.length == 5 && parts[2].equals("v1");
        boolean coded = appCall && (service.equals("config") || service.equals("bidding"));
        if (appCall) {
            body = UpDecode.decodeTextForString(body, null);
        }
        synchronized (REQUESTS) {
            REQUESTS.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        }
        if (body == null) {
            StubServer.respond(exchange, 400, "body not encoded");
            return;
        }
        try {
            String answer = appCall ? answerApp(service, data.getJSONObject("apps").optJSONObject(parts[3]), parts[4], body)
                    : answer(exchange, service, path, body);
            if (answer == null) {
                StubServer.respond(exchange, 404, "");
            } else {
                StubServer.respond(exchange, 200, coded ? UpDecode.encodeTextForString(answer, null) : answer);
            }
        } catch (Exception e) {
            StubServer.respond(exchange, 400, e.toString());
        }
    }

    /** Calls on /{service}/v1/{app id}/{app key}: code 404 for an app id and key not in the data file. */
    private static String answerApp(String service, JSONObject app, String key, String body) throws Exception {
        JSONObject answer = new JSONObject().put("code", 404);
        if (app == null || !app.getString("key").equals(key)) {
            return answer.toString();
        }
        answer.put("code", 200);
        switch (service) {
            case "version":
                return answer.put("version", app.getString("version")).toString();
            case "config":
                return answer.put("data", new JSONObject(app, new String[] {"version", "placements",
                        "newBiddingOpen", "coppa", "biddingEnabled", "preloadMode"})).toString();
            case "custom":
                return answer.put("data", app.getJSONObject("custom")).toString();
            case "gdpr":
                return answer.toString();
            case "bidding":
                JSONArray bids = new JSONArray(StubServer.query(body).get("bids"));
                JSONObject best = null;
                for (int i = 0; i < bids.length(); i++) {
                    JSONObject bid = bids.getJSONObject(i);
                    if (best == null || bid.getDouble("price") > best.getDouble("price")) {
                        best = bid;
                    }
                }
                return answer.put("data", best == null ? "" : best.toString()).toString();
            default:
                return null;
        }
    }

    private static String answer(HttpExchange exchange, String service, String path, String body) throws Exception {
        if (exchange.getRequestMethod().equals("GET") && path.equals("/" + service)
                && Arrays.asList("version", "config", "abt", "custom", "gdpr", "bidding").contains(service)) {
            return "ok";
        }
        switch (path) {
            case "/gdpr/ip":
                String country = exchange.getRequestHeaders().getFirst("X-Country");
                boolean gdpr = data.getJSONArray("gdpr_countries").toString().contains("\"" + country + "\"");
                return new JSONObject().put("code", 200).put("data", gdpr ? "1" : "0").toString();
            case "/abt":
                Map<String, String> params = StubServer.query(body);
                JSONArray groups = data.getJSONArray("abt_groups");
                int group = Math.floorMod((params.get("android_id") + params.get("game_account_id")).hashCode(), groups.length());
                return new JSONObject().put("code", 200).put("data", new JSONObject().put("group", groups.getString(group))
                        .put("user_id", params.get("user_id")).put("user_profile", params.get("user_profile"))).toString();
            case "/auction":
                if (StubServer.query(exchange).get("uid") == null) {
                    return null;
                }
                JSONObject bid = new JSONObject(body).getJSONArray("d").getJSONObject(0);
                double price = bid.has("fi") ? bid.getDouble("fi") : bid.getDouble("f");
                return new JSONObject().put("", price >= data.getDouble("auction_floor") ? "win" : "loss").toString();
            case "/ranks":
                JSONObject ranks = data.getJSONObject("ranks");
                return new JSONObject().put("version", ranks.getString("primary")).put("secondary", ranks.getString("secondary")).toString();
            case "/inner":
                Map<String, String> asked = StubServer.query(exchange);
                JSONObject ad = innerAd(asked.get("app_id"), asked.get("placement_id"));
                return new JSONObject().put("code", ad == null ? 404 : 200).put("data", ad == null ? "" : new JSONObject()
                        .put("title", ad.optString("title")).put("click_url", ad.optString("clickUrl"))).toString();
            case "/ping":
            case "/report":
                return "ok";
            default:
                return null;
        }
    }

    /** The in-house ("inner") network entry for the placement among the app's placements, or null. */
    private static JSONObject innerAd(String appId, String placementId) throws Exception {
        JSONObject app = appId == null ? null : data.getJSONObject("apps").optJSONObject(appId);
        JSONArray placements = app == null ? new JSONArray() : app.getJSONArray("placements");
        for (int i = 0; i < placements.length(); i++) {
            JSONArray networks = placements.getJSONObject(i).getJSONArray("networks");
            for (int j = 0; j < networks.length(); j++) {
                JSONObject network = networks.getJSONObject(j);
                if (network.getString("type").equals("inner") && network.optString("innerPlacementId").equals(placementId)) {
                    return network;
                }
            }
        }
        return null;
    }
}
