/*
 * Builds ad-server reports as small parameter maps and posts them. event or withExtras starts a
 * Report, params adds to it, and send or reportError fires it. The body is the common parameters,
 * then the session ones, then the report's own, URL-encoded into one query string. The body is
 * built on the calling thread, so it captures the shared maps as they are at that moment, and only
 * the HTTP post runs on a worker.
 */
package com.up.ads.core.base;

import com.up.ads.UPAdsSdk;
import com.up.ads.config2.CountryCodeUrls;
import com.up.ads.strings.AdsConfigKeys;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.http.HttpUtils;
import com.up.ads.tool.http.UrlQuery;
import com.up.ads.util.thread.AdsThreadHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends ad events and errors to the ad server, each with the common and the session parameters.
 */
public class ReportManager {
    /** Sent with every ad-server call: app id and key, advertising id, android id (UPAdsSdk.init fills them). */
    public static final Map<String, String> commonParams = new ConcurrentHashMap<>();
    /** This session's values: session id, bidding extra. */
    public static final Map<String, String> extraParams = new ConcurrentHashMap<>();

    /**
     * Eagerly created singleton; the instance holds no state, and the only shared state is the two
     * static maps.
     */
    private static final ReportManager INSTANCE = new ReportManager();

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public Report event(String name) {
        return new Report(name);
    }

    /** An error report with these extra parameters; send it with {@link Report#reportError}. */
    public Report withExtras(Map<String, String> extras) {
        return new Report("error").params(extras);
    }

    public static class Report {
        /**
         * Each report owns its map and never shares it, so a plain HashMap works as long as one
         * thread builds the report and calls send.
         */
        private final Map<String, String> params = new HashMap<>();

        Report(String event) {
            params.put(AdsConfigKeys.REPORT_EVENT, event);
        }

        public Report params(Map<String, String> more) {
            // A null map is ignored. Keys already present are overwritten, including the event
            // name if the map holds REPORT_EVENT.
            if (more != null) {
                params.putAll(more);
            }
            return this;
        }

        public void reportError(String message) {
            params.put(AdsConfigKeys.REPORT_MESSAGE, message);
            send();
        }

        /** Posts the report on a worker thread; a failed report is dropped. */
        public void send() {
            // The three maps are appended one after another without merging, so a key present in
            // two of them appears twice in the body, e.g. app_id=1&...&app_id=2.
            final String body = new UrlQuery().addParams(commonParams).addParams(extraParams).addParams(params).toString();
            AdsThreadHelper.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The headers are read on the worker when the post runs. The catch stops
                        // any throwable from escaping the worker task, so a failed report is only
                        // logged.
                        HttpUtils.post(CountryCodeUrls.getReportUrl(), body, NetworkUtils.getRequestHeaders(UPAdsSdk.getContext()));
                    } catch (Throwable e) {
                        LogHelper.w("report not sent: " + e);
                    }
                }
            });
        }
    }
}
