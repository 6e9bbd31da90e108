// Stand-in for the Mobill billing server that MobillClientImpl calls: a plain billing stand-in on
// the shared StubServer under /mobill (base URL from the setting "server.url"). It serves each
// store's product list from the data file com/pridalio/stubs/products.json (test resources),
// verifies a receipt that a store stand-in sold (see sold) into a payment, changes a payment's
// status and lists a user's consumable and activated purchases; payments are kept in memory.
//
// Protocol (agreed with MobillClientImpl): POST {base}/v1/{call}/{appId}, JSON body, header
// "Authorization" with the app key; the answer is {"header":{"isSuccessful","resultCode",
// "resultMessage"},"result":...}.
//   products {storeCode} -> result.products
//   payment, verify {productId, receipt, price, currency, userKey, ...} -> result: the payment
//   status {paymentSeq, purchaseStatus, accessToken}
//   consumable, activated {storeCode, userKey} -> result.purchases
package com.pridalio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.torlalin.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class MobillServer {
    private static final String PREFIX = "/mobill";
    private static final List<JSONObject> payments = new ArrayList<>();
    private static final Map<String, String> marks = new HashMap<>();
    private static final Set<String> sold = new HashSet<>();
    private static JSONObject catalogue;

    private MobillServer() {}

    public static void start() {
        StubServer.handle(PREFIX, MobillServer::serve);
    }

    /** The products that the data file lists for a store code; each may carry its store listing. */
    public static JSONArray products(String storeCode) {
        JSONArray list = catalogue().optJSONArray(storeCode);
        return list != null ? list : new JSONArray();
    }

    private static synchronized JSONObject catalogue() {
        if (catalogue == null) {
            try (InputStream in = MobillServer.class.getResourceAsStream("/com/pridalio/stubs/products.json")) {
                catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("products.json cannot be read", e);
            }
        }
        return catalogue;
    }

    /**
     * Test hook: marks a store receipt (by purchase token) "REFUNDED", so that its verification
     * answers 5025, or "VERIFY_COMPLETED", so that its status change answers 5024.
     */
    public static synchronized void mark(String purchaseToken, String status) {
        marks.put(purchaseToken, status);
    }

    /** A store stand-in sold the receipt with this key (purchase token, else order id). */
    public static synchronized void sold(String receiptKey) {
        sold.add(receiptKey);
    }

    /** The payments kept for a user, oldest first. */
    public static synchronized List<JSONObject> payments(String userId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject payment : payments) {
            if (payment.optString("userId").equals(userId)) {
                list.add(payment);
            }
        }
        return list;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/"); // "", "mobill", "v1", call, appId
        try {
            JSONObject body = new JSONObject(StubServer.readBody(exchange));
            StubServer.respond(exchange, 200, answer(path.length > 3 ? path[3] : "", path.length > 4 ? path[4] : "", body).toString());
        } catch (JSONException e) {
            StubServer.respond(exchange, 400, e.toString());
        }
    }

    private static synchronized JSONObject answer(String call, String appId, JSONObject body) throws JSONException {
        switch (call) {
            case "products":
                return ok(new JSONObject().put("products", products(body.optString("storeCode"))));
            case "payment":
            case "verify":
                return verify(appId, body);
            case "status":
                return changeStatus(body);
            case "consumable":
                return ok(list(body, "CONSUMABLE", 0));
            case "activated":
                return ok(list(body, "AUTO_RENEWABLE", System.currentTimeMillis()));
            default:
                return header(9, "Unsupported call: " + call);
        }
    }

    private static JSONObject verify(String appId, JSONObject body) throws JSONException {
        JSONObject receipt;
        try {
            receipt = new JSONObject(body.optString("receipt"));
        } catch (JSONException e) {
            return header(1106, "The receipt cannot be read.");
        }
        String productId = body.optString("productId");
        String storeCode = null;
        JSONObject product = null;
        for (Iterator<String> codes = catalogue().keys(); codes.hasNext() && product == null; ) {
            storeCode = codes.next();
            product = find(products(storeCode), productId);
        }
        String key = receipt.optString("purchaseToken", receipt.optString("orderId"));
        if (product == null || !productId.equals(receipt.optString("productId")) || !sold.contains(key)) {
            return header(1106, "No store sold this receipt for a registered product.");
        }
        if ("REFUNDED".equals(marks.get(key))) {
            return header(5025, "The payment was refunded.");
        }
        for (JSONObject payment : payments) {
            if (key.equals(payment.optString("receiptKey"))) {
                return ok(payment);
            }
        }
        String type = product.optString("productType");
        long time = receipt.optLong("purchaseTime", System.currentTimeMillis());
        JSONObject payment = new JSONObject()
                .put("appId", appId)
                .put("userId", body.optString("userKey"))
                .put("paymentSeq", String.valueOf(2000001 + payments.size()))
                .put("productId", productId)
                .put("productType", type)
                .put("paymentId", receipt.optString("orderId"))
                .put("originalPaymentId", receipt.optString("orderId"))
                .put("accessToken", UUID.randomUUID().toString())
                .put("price", body.optDouble("price", 0))
                .put("currency", body.optString("currency"))
                .put("purchaseTimeMillis", time)
                .put("expiryTimeMillis", "AUTO_RENEWABLE".equals(type) ? time + TimeUnit.DAYS.toMillis(30) : 0)
                .put("storeCode", storeCode)
                .put("receiptKey", key)
                .put("status", marks.containsKey(key) ? marks.get(key) : "PAID");
        payments.add(payment);
        return ok(payment);
    }

    private static JSONObject changeStatus(JSONObject body) throws JSONException {
        for (JSONObject payment : payments) {
            if (payment.optString("paymentSeq").equals(body.optString("paymentSeq"))) {
                if (!payment.optString("accessToken").equals(body.optString("accessToken"))) {
                    return header(5003, "The access token does not match.");
                }
                if (payment.optString("status").equals(body.optString("purchaseStatus"))) {
                    return header(5024, "The payment was already consumed.");
                }
                payment.put("status", body.optString("purchaseStatus"));
                return ok(null);
            }
        }
        return header(5005, "No payment has this sequence.");
    }

    private static JSONObject list(JSONObject body, String type, long now) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject payment : payments(body.optString("userKey"))) {
            if (payment.optString("storeCode").equals(body.optString("storeCode"))
                    && payment.optString("productType").equals(type)
                    && payment.optString("status").equals("VERIFY_COMPLETED")
                    && payment.optLong("expiryTimeMillis") >= now) {
                list.put(payment);
            }
        }
        return new JSONObject().put("purchases", list);
    }

    private static JSONObject find(JSONArray products, String productId) {
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.optJSONObject(i);
            if (product.optString("productId").equals(productId)) {
                return product;
            }
        }
        return null;
    }

    private static JSONObject ok(JSONObject result) throws JSONException {
        return header(0, "Success.").putOpt("result", result);
    }

    private static JSONObject header(int code, String message) throws JSONException {
        return new JSONObject().put("header", new JSONObject()
                .put("isSuccessful", code == 0).put("resultCode", code).put("resultMessage", message));
    }
}
