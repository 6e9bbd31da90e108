// Stand-in for the purchase report server (ReportManager's requests to
// SettingsValidator.URL_LOG_REPORT, under /report) and the install report server (the referrer
// request, under /referrer), on loopback: a small working replacement that keeps every report it
// receives so that a test or the example can read it. A purchase report without its signature or
// original purchase JSON, or an install report without a package name, is refused with 400.
package com.zaltavik.stubs;

import android.text.TextUtils;

import com.torlalin.stubs.StubServer;
import com.zaltavik.analysis.settings.SettingsValidator;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ReportServer {

    private static final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    private static final List<Map<String, String>> installs = new CopyOnWriteArrayList<>();

    private ReportServer() {}

    public static void start() {
        StubServer.handle(SettingsValidator.URL_LOG_REPORT, exchange -> {
            Map<String, String> report = StubServer.query(exchange);
            reports.add(report);
            String original = report.get(SettingsValidator.REPORT_ORIGINAL);
            if (TextUtils.isEmpty(original) || TextUtils.isEmpty(report.get(SettingsValidator.REPORT_SIGNATURE))) {
                StubServer.respond(exchange, 400, "");
                return;
            }
            String orderId;
            try {
                orderId = new JSONObject(original).optString("orderId");
            } catch (Exception e) {
                orderId = "";
            }
            StubServer.respond(exchange, 200, "{\"received\":" + reports.size() + ",\"orderId\":" + JSONObject.quote(orderId) + "}");
        });
        StubServer.handle(SettingsValidator.URL_INSTALL_REPORT, exchange -> {
            Map<String, String> install = StubServer.query(exchange);
            installs.add(install);
            String packageName = install.get(SettingsValidator.KEY_PACKAGE_NAME);
            StubServer.respond(exchange, TextUtils.isEmpty(packageName) ? 400 : 200,
                    TextUtils.isEmpty(packageName) ? "" : "{\"installed\":" + JSONObject.quote(packageName) + "}");
        });
    }

    /** The purchase reports received so far, oldest first. */
    public static List<Map<String, String>> reports() {
        return reports;
    }

    /** The install reports received so far, oldest first. */
    public static List<Map<String, String>> installs() {
        return installs;
    }
}
