/*
 * Sends the SDK's HTTP requests for version, config, custom config, ranks, bidding, A/B test, user
 * token and GDPR data. Methods that take an AuctionCallback report the outcome through onSuccess
 * or onFailed. Several of them hand a Runnable to AdsThreadHelper, build a URL from a
 * CountryCodeUrls base plus the app id and key from ReportManager.commonParams, pass the merged
 * commonParams and extraParams through UpDecode, and post them. They then accept only a JSON reply
 * whose code is 200. The A/B request can instead run on one daemon thread, tracked in the shared
 * static daemonThread, until the SDK is initialised. The reachability check starts one thread per
 * URL and merges their answers into one callback.
 */
package com.up.ads.config2;

import android.content.Context;
import android.text.TextUtils;

import com.sm.up.decode.UpDecode;
import com.up.ads.UPAdsSdk;
import com.up.ads.UpBaseSdk;
import com.up.ads.config2.callback.AuctionCallback;
import com.up.ads.strings.AdsConfigKeys;
import com.up.ads.core.base.NetworkUtils;
import com.up.ads.core.base.ReportManager;
import com.up.ads.core.constants.Charsets;
import com.up.ads.data.RanksConfig;
import com.up.ads.core.debug.AdsDebugConfig;
import com.up.ads.tool.http.HttpRequestBuilder;
import com.up.ads.tool.http.HttpUtils;
import com.up.ads.tool.http.UrlQuery;
import com.up.ads.tool.utils.StringUtils;
import com.up.ads.util.thread.AdsThreadHelper;
import com.zaltavik.sdk.ALYAnalysis;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigClient {
    /**
     * Holds the thread that getAbtConfig starts while the SDK is not initialised; null means none
     * is running. It is set under the class lock and cleared by the runnable when it gives up
     * waiting, fails to gather parameters, or finishes handling the response, so a later call can
     * start a new one. volatile makes that clearing visible to the synchronized check.
     */
    private static volatile Thread daemonThread;

    /**
     * Fires one request to url and discards both the response and any error, so the caller gets no
     * sign of the outcome.
     */
    public static void pingUrl(final String url) {
        AdsThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpRequestBuilder.create()
                            .url(url)
                            .build()
                            .execute();
                } catch (Throwable ignore) {
                }
            }
        });
    }

    //fetchVersion
    public static void fetchVersion(final AuctionCallback<String> callback) {
        // Asks the version endpoint for a version string and passes the reply's version field to
        // onSuccess. An empty body, a code other than 200, or any exception goes to onFailed.
        AdsThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the foreign flavour waits for the advertising id, which is sent inside
                    // commonParams. The loop stops at the deadline even if the id is still empty,
                    // so the request may go out without it.
                    if (UpBaseSdk.baseFlavorIsForeign()) {
                        // Wait up to 2 s for this parameter to be filled in
                        long startTimestamp = System.currentTimeMillis();
                        boolean advertisingIdIsEmpty = TextUtils.isEmpty(ReportManager.commonParams.get(Charsets.KEY_ADVERTISING_ID));
                        while (advertisingIdIsEmpty) {
                            // Elapsed time is checked before each read and sleep. If the last read
                            // happens at 1999 ms, the sleep runs to about 2099 ms and the next
                            // pass breaks, so the wait ends by about 2.1 s. An id that arrives
                            // during that final sleep is not seen.
                            if (System.currentTimeMillis() - startTimestamp < 2000) {
                                advertisingIdIsEmpty = TextUtils.isEmpty(ReportManager.commonParams.get(Charsets.KEY_ADVERTISING_ID));
                                try {
                                    // The interrupt is swallowed, so it only cuts one sleep short
                                    // and polling continues until the deadline.
                                    Thread.sleep(100);
                                } catch (InterruptedException ignore) {
                                }
                            } else {
                                break;
                            }
                        }
                    }

                    String url = CountryCodeUrls.getVersionBaseUrl() + Charsets.VERSION_PATH + ReportManager.commonParams.get(Charsets.KEY_APP_ID) + Charsets.URL_PARAM_SEPARATOR + ReportManager.commonParams.get(Charsets.KEY_APP_KEY);
                    // Both shared parameter maps go into one query, with extraParams added after
                    // commonParams.
                    UrlQuery query = new UrlQuery().addParams(ReportManager.commonParams)
                            .addParams(ReportManager.extraParams);
                    // The query text goes through UpDecode before posting, while the reply here is
                    // parsed as plain JSON without decoding, unlike fetchConfig.
                    String params = UpDecode.encodeTextForString(query.toString(), null);
                    String response = HttpUtils.post(url, params, NetworkUtils.getRequestHeaders(UPAdsSdk.getContext()));
                    if (TextUtils.isEmpty(response)) {
                        callback.onFailed(null);
                    } else {
                        JSONObject jsonObject = new JSONObject(response);
                        // optInt yields 0 when code is missing or not numeric, so such a reply
                        // counts as a failure.
                        int code = jsonObject.optInt(AdsConfigKeys.CODE);
                        if (code != 200) {
                            callback.onFailed(null);
                        } else {
                            // A reply without a version field still reaches onSuccess, carrying
                            // the empty default of optString.
                            String data = jsonObject.optString(AdsConfigKeys.VERSION);
                            callback.onSuccess(data);
                        }
                    }
                } catch (Throwable exception) {
                    // Any Throwable, including JSON parse errors, is wrapped in an Exception,
                    // while the empty-body and non-200 paths pass null.
                    callback.onFailed(new Exception(exception));
                }
            }
        });
    }

    //fetchConfig
    public static void fetchConfig(final AuctionCallback<String> callback) {
        // Fetches the main configuration with the same parameter wait and encoded post as
        // fetchVersion. Here the reply body itself is decoded with UpDecode before JSON parsing,
        // and only a code 200 result is cached and delivered.
        AdsThreadHelper.execute(new Runnable() {
            public void run() {
                try {
                    // Same advertising-id wait as in fetchVersion: 100 ms polls, up to about 2 s.
                    if (UpBaseSdk.baseFlavorIsForeign()) {
                        // Wait up to 2 s for this parameter to be filled in
                        long startTimestamp = System.currentTimeMillis();
                        boolean advertisingIdIsEmpty = TextUtils.isEmpty(ReportManager.commonParams.get(Charsets.KEY_ADVERTISING_ID));
                        while (advertisingIdIsEmpty) {
                            if (System.currentTimeMillis() - startTimestamp < 2000) {
                                advertisingIdIsEmpty = TextUtils.isEmpty(ReportManager.commonParams.get(Charsets.KEY_ADVERTISING_ID));
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException ignore) {
                                }
                            } else {
                                break;
                            }
                        }
                    }

                    // Uses the config base URL and CONFIG_PATH instead of the version path.
                    String url = CountryCodeUrls.getConfigUrl() + AdsConfigKeys.CONFIG_PATH + ReportManager.commonParams.get(Charsets.KEY_APP_ID) + Charsets.URL_PARAM_SEPARATOR + ReportManager.commonParams.get(Charsets.KEY_APP_KEY);
                    UrlQuery query = new UrlQuery().addParams(ReportManager.commonParams)
                            .addParams(ReportManager.extraParams);
                    String params = UpDecode.encodeTextForString(query.toString(), null);
                    String response = HttpUtils.post(url, params, NetworkUtils.getRequestHeaders(UPAdsSdk.getContext()));
                    if (TextUtils.isEmpty(response)) {
                        callback.onFailed(null);
                    } else {
                        // The body is copied before response is overwritten with its decoded text,
                        // because the copy is what gets written to CONFIG_CACHE_FILE.
                        String encodedResponse = response;
                        response = UpDecode.decodeTextForString(response, null);
                        // Decoding can yield empty text, which is handled like an empty body.
                        if (TextUtils.isEmpty(response)) {
                            callback.onFailed(null);
                        } else {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt(AdsConfigKeys.CODE);
                            // Only the code 200 branch writes the cache, so an empty, undecodable
                            // or failed reply never replaces an earlier cached file.
                            if (code != 200) {
                                callback.onFailed(null);
                            } else {
                                // Cache the still encoded response
                                StringUtils.saveStringToFile(UPAdsSdk.getContext(), AdsConfigKeys.CONFIG_CACHE_FILE, encodedResponse);
                                // data is read only after the file is saved, so an exception while
                                // saving goes to onFailed and onSuccess is not called.
                                String data = jsonObject.optString(AdsConfigKeys.DATA);
                                callback.onSuccess(data);
                            }
                        }
                    }
                } catch (Throwable exception) {
                    callback.onFailed(new Exception(exception));
                }
            }
        });
    }

    public static void submitUserInfo(final Context context, final String json, String adt, String affInfo, final AuctionCallback<String> callback) {
        // Posts the caller's json to a token URL built from the analytics user id, product id, adt
        // and affInfo, and delivers the token from the JSON reply. If the user id is empty, it
        // waits 500 ms once and reads it again. If it is still empty, the call fails without
        // sending any request.
        AdsThreadHelper.execute(new Runnable() {
            public void run() {
                try {
                    String uid = ALYAnalysis.getUserId(context);
                    String productId = ALYAnalysis.getProductId(context);
                    if (TextUtils.isEmpty(uid)) {
                        // An interrupt during this sleep throws InterruptedException, which the
                        // outer catch turns into onFailed(null).
                        Thread.sleep(500);
                        uid = ALYAnalysis.getUserId(context);
                    }
                    if (!TextUtils.isEmpty(uid)) {
                        // The values are concatenated directly onto the prefix in this fixed
                        // order, with the app value fixed in the code.
                        String url = "" +
                                AdsConfigKeys.TOKEN_URL_PREFIX + uid +
                                AdsConfigKeys.PARAM_APP + "3008" +
                                AdsConfigKeys.PARAM_PRODUCT_ID + productId +
                                AdsConfigKeys.PARAM_ADT + adt +
                                AdsConfigKeys.PARAM_AFF_INFO + affInfo;
                        // Unlike the config posts, json is sent as given, not passed through
                        // UpDecode.
                        String response = HttpUtils.post(url, json, NetworkUtils.getRequestHeaders(context));
                        if (TextUtils.isEmpty(response)) {
                            callback.onFailed(null);
                        } else {
                            JSONObject object = new JSONObject(response);
                            if (!object.has("")) {
                                callback.onFailed(null);
                            } else {
                                String token = object.getString("");
                                callback.onSuccess(token);
                            }
                        }
                    } else {
                        callback.onFailed(null);
                    }
                } catch (Throwable ex) {
                    // Every exception ends in onFailed(null), so callers cannot tell a network or
                    // parse error from a missing user id.
                    callback.onFailed(null);
                }
            }
        });
    }

    public static void getAbtConfig(
            final Context context,
            final String gameAccountId,
            final boolean completeTask,
            final int isPaid,
            final String promotionChannelName,
            final String gender,
            final int age,
            final String[] tags,
            final AuctionCallback<String> callback) {
        // One runnable serves both execution paths and tells them apart by comparing its thread
        // name with the name set on the daemon thread below, so the two strings must stay
        // identical.
        final Runnable runnable = new Runnable() {
            public void run() {
                boolean isRunInDaemonThread = false;
                if (Thread.currentThread().getName().equals("ABConfig-Get—Daemon")) {
                    isRunInDaemonThread = true;
                    // Wait up to 3 s for the SDK to finish initializing
                    long startTimestamp = System.currentTimeMillis();
                    // Polls isInited every 50 ms with a 3000 ms limit checked before each sleep,
                    // so the wait lasts at most about 3.05 s.
                    boolean isInited = UPAdsSdk.isInited();
                    while (!isInited) {
                        if (System.currentTimeMillis() - startTimestamp < 3000) {
                            isInited = UPAdsSdk.isInited();
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException ignore) {
                            }
                        } else {
                            break;
                        }
                    }
                    // Giving up clears daemonThread before reporting failure, so the next
                    // getAbtConfig call can start a fresh thread.
                    if (!isInited) {
                        RemoteConfigClient.daemonThread = null;
                        callback.onFailed(null);
                        return;
                    }
                }
                // Parameters are collected in a plain map and sent without UpDecode, unlike the
                // encoded posts of the config requests.
                HashMap<String, String> params = new HashMap<>();
                try {
                    params.put(AdsConfigKeys.ABT_PACKAGE, context.getPackageName());
                    params.put(AdsConfigKeys.ABT_SDK_VERSION, Charsets.SDK_VERSION);
                    params.put(AdsConfigKeys.ABT_VERSION_NAME, NetworkUtils.getAppVersionName(context));
                    params.put(AdsConfigKeys.ABT_ANDROID_ID, NetworkUtils.getAndroidId(context));
                    params.put(AdsConfigKeys.ABT_GAME_ACCOUNT_ID, gameAccountId);
                    // completeTask becomes "1" or "0", and isPaid is sent as its decimal text.
                    params.put(AdsConfigKeys.ABT_COMPLETE_TASK, completeTask ? "1" : "0");
                    params.put(AdsConfigKeys.ABT_VERSION_CODE, "" + NetworkUtils.getAppVersionCode(context));
                    params.put(AdsConfigKeys.ABT_LANGUAGE, NetworkUtils.getLanguage(context));
                    params.put(AdsConfigKeys.ABT_OS_VERSION, NetworkUtils.getOsVersion());
                    params.put(AdsConfigKeys.ABT_NET_TYPE, NetworkUtils.getNetType(context));
                    params.put(AdsConfigKeys.ABT_IS_PAID, "" + isPaid);
                    params.put(AdsConfigKeys.ABT_PROMOTION_CHANNEL, promotionChannelName);
                    params.put(AdsConfigKeys.ABT_COUNTRY, NetworkUtils.getCountry(context));

                    params.put(AdsConfigKeys.ABT_OPEN_ID, ALYAnalysis.getOpenId(context));
                    params.put(AdsConfigKeys.ABT_USER_ID, ALYAnalysis.getUserId(context));
                } catch (Exception ex) {
                    // Any failure while reading device or analytics values cancels the request.
                    // When this run owns the daemon slot, the slot is released before onFailed.
                    ex.printStackTrace();
                    if (isRunInDaemonThread) {
                        RemoteConfigClient.daemonThread = null;
                    }
                    callback.onFailed(null);
                    return;
                }
                // The user profile is a nested JSON object sent as one string parameter. An empty
                // gender, an age of zero or less, and null or empty tags are left out, so with
                // none of them the value is "{}". With a gender, age 0 and one tag, it holds the
                // gender and a one-element tags array but no age.
                try {
                    JSONObject userProfile = new JSONObject();
                    if (!TextUtils.isEmpty(gender)) {
                        userProfile.put(AdsConfigKeys.ABT_GENDER, gender);
                    }
                    if (age > 0) {
                        userProfile.put(AdsConfigKeys.ABT_AGE, "" + age);
                    }
                    if (tags != null && tags.length > 0) {
                        JSONArray array = new JSONArray();
                        for (String s : tags) {
                            array.put(s);
                        }
                        userProfile.put(AdsConfigKeys.ABT_TAGS, array);
                    }
                    // If building the profile throws JSONException, this put is skipped and the
                    // request goes out without a profile parameter.
                    params.put(AdsConfigKeys.ABT_USER_PROFILE, userProfile.toString());
                } catch (JSONException ignore) {
                }
                String query = new UrlQuery().addParams(params).toString();

                String response = HttpUtils.post(
                        CountryCodeUrls.getAbtUrl(),
                        query,
                        NetworkUtils.getRequestHeaders(context));
                // The raw response text goes to onSuccess with no JSON or code check. This catch
                // only handles exceptions thrown from inside the callback methods.
                try {
                    if (TextUtils.isEmpty(response)) {
                        callback.onFailed(null);
                    } else {
                        callback.onSuccess(response);
                    }
                } catch (Throwable throwable) {
                    callback.onFailed(new Exception(throwable));
                    //上报异常
                    HashMap<String, String> extra = new HashMap<>();
                    String error = throwable.getMessage();
                    if (!TextUtils.isEmpty(response)) {
                        int length = response.length();
                        // The report carries at most the first 350 characters of the body plus its
                        // full length. For a 1000-character body, the extras hold characters 0 to
                        // 349 and "1000".
                        extra.put(AdsConfigKeys.REPORT_BODY, response.substring(0, Math.min(length, 350)));
                        extra.put(AdsConfigKeys.REPORT_BODY_LENGTH, length + "");
                    }
                    ReportManager.getInstance().withExtras(extra).reportError("HttpRequest getAbtConfig: " + error);
                } finally {
                    // Releases the daemon slot after either callback outcome, but only when this
                    // run owns it.
                    if (isRunInDaemonThread) {
                        RemoteConfigClient.daemonThread = null;
                    }
                }
            }
        };
        //如果当前广告Sdk已经初始化过了，交给AdsThreadHelper执行
        if (UPAdsSdk.isInited()) {
            // After init, the request goes through AdsThreadHelper, and daemonThread is neither
            // checked nor set.
            AdsThreadHelper.execute(runnable);
        } else {
            //如果当前广告Sdk没有初始化过，需要重开一个线程执行接口查询
            synchronized (RemoteConfigClient.class) {
                // The class lock makes the check and start one step, so two calls made before init
                // cannot both start a thread.
                if (daemonThread == null) {
                    daemonThread = new Thread(runnable);
                    // A daemon thread does not keep the JVM alive while it waits for init.
                    daemonThread.setDaemon(true);
                    daemonThread.setName("ABConfig-Get—Daemon");
                    daemonThread.start();
                } else {
                    // One call waits for init at a time: a call meanwhile fails at once
                    callback.onFailed(null);
                }
            }
        }
    }

    //fetchRanks
    public static void fetchRanks(final AuctionCallback<RanksConfig> callback) {
        // Sends a request built from the ranks URL alone, with no parameters or encoding. Both the
        // VERSION and RANKS_SECONDARY keys must be present before RanksConfig is filled.
        AdsThreadHelper.execute(new Runnable() {
            public void run() {
                try {
                    String url = CountryCodeUrls.getRanksUrl();
                    String response = HttpRequestBuilder.create()
                            .url(url)
                            .build()
                            .execute();
                    if (TextUtils.isEmpty(response)) {
                        callback.onFailed(null);
                    } else {
                        JSONObject jsonObject = new JSONObject(response);
                        if (!jsonObject.has(AdsConfigKeys.VERSION)
                                || !jsonObject.has(AdsConfigKeys.RANKS_SECONDARY)) {
                            callback.onFailed(null);
                        } else {
                            RanksConfig ranksConfig = new RanksConfig();
                            // The VERSION field becomes primary and RANKS_SECONDARY becomes
                            // secondary. optString returns non-string values in their text form.
                            ranksConfig.primary = jsonObject.optString(AdsConfigKeys.VERSION);
                            ranksConfig.secondary = jsonObject.optString(AdsConfigKeys.RANKS_SECONDARY);
                            callback.onSuccess(ranksConfig);
                        }
                    }
                } catch (Throwable exception) {
                    callback.onFailed(new Exception(exception));
                }
            }
        });
    }

    //checkServersReachable
    public static void checkServersReachable(final AuctionCallback<Boolean> callback) {
        // The first answer is delivered; failure is reported after six failed probes
        AuctionCallback<Boolean> urlCallback = new AuctionCallback<Boolean>() {
            // Counts failed probes. It shares this object's monitor with delivered because probe
            // threads call in at the same time.
            int failureCount = 0;
            // Set on the first result passed on, so callback receives at most one result.
            boolean delivered = false;

            @Override
            public void onSuccess(Boolean aBoolean) {
                deliver(aBoolean);
            }

            // The first probe that answers wins, whether true or false; later answers are dropped.
            public synchronized void deliver(Boolean aBoolean) {
                if (!delivered) {
                    delivered = true;
                    callback.onSuccess(aBoolean);
                }
            }

            @Override
            public synchronized void onFailed(Exception exception) {
                failureCount++;
                // The threshold is a fixed 6, independent of how many URLs are probed. Once six
                // failures arrive before any answer, a later success is dropped.
                if (failureCount >= 6 && !delivered) {
                    delivered = true;
                    callback.onFailed(null);
                }
            }
        };
        // Each URL gets its own new thread rather than AdsThreadHelper, with 2000 ms connect and
        // read timeouts, so the probes run in parallel.
        for (final String url : CountryCodeUrls.COUNTRY_CODE_URLS) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        String response = HttpRequestBuilder.create()
                                .url(url)
                                .connectTimeout(2000)
                                .readTimeout(2000)
                                .build()
                                .execute();
                        if (TextUtils.isEmpty(response)) {
                            urlCallback.onFailed(null);
                        } else if (response.toLowerCase().startsWith(AdsConfigKeys.INVALID_RESPONSE_PREFIX)) {
                            urlCallback.onSuccess(false);
                        } else {
                            urlCallback.onSuccess(true);
                        }
                    } catch (Throwable ignore) {
                        // A thrown error counts as one failed probe, the same as an empty body.
                        urlCallback.onFailed(null);
                    }
                }
            }).start();
        }
    }

    //fetchCustomConfig
    public static void fetchCustomConfig(final AuctionCallback<String> callback) {
        // Same wait and encoded post as fetchVersion, but against the custom config URL with
        // CONFIG_PATH, and it delivers the data field. Unlike fetchConfig, the reply is parsed
        // without decoding and nothing is cached.
        AdsThreadHelper.execute(new Runnable() {
            public void run() {
                try {
                    // Same advertising-id wait as in fetchVersion.
                    if (UpBaseSdk.baseFlavorIsForeign()) {
                        // Wait up to 2 s for this parameter to be filled in
                        long startTimestamp = System.currentTimeMillis();
                        boolean advertisingIdIsEmpty = TextUtils.isEmpty(ReportManager.commonParams.get(Charsets.KEY_ADVERTISING_ID));
                        while (advertisingIdIsEmpty) {
                            if (System.currentTimeMillis() - startTimestamp < 2000) {
                                advertisingIdIsEmpty = TextUtils.isEmpty(ReportManager.commonParams.get(Charsets.KEY_ADVERTISING_ID));
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException ignore) {
                                }
                            } else {
                                break;
                            }
                        }
                    }

                    String url = CountryCodeUrls.getCustomConfigUrl() + AdsConfigKeys.CONFIG_PATH + ReportManager.commonParams.get(Charsets.KEY_APP_ID) + Charsets.URL_PARAM_SEPARATOR + ReportManager.commonParams.get(Charsets.KEY_APP_KEY);
                    UrlQuery query = new UrlQuery().addParams(ReportManager.commonParams)
                            .addParams(ReportManager.extraParams);
                    String params = UpDecode.encodeTextForString(query.toString(), null);
                    String response = HttpUtils.post(url, params, NetworkUtils.getRequestHeaders(UPAdsSdk.getContext()));
                    if (TextUtils.isEmpty(response)) {
                        // Only this empty-body failure carries a message; the non-200 path still
                        // passes null.
                        callback.onFailed(new Exception("response body is empty"));
                    } else {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt(AdsConfigKeys.CODE);
                        if (code != 200) {
                            callback.onFailed(null);
                        } else {
                            String data = jsonObject.optString(AdsConfigKeys.DATA);
                            callback.onSuccess(data);
                        }
                    }
                } catch (Throwable exception) {
                    callback.onFailed(new Exception(exception));
                }
            }
        });
    }

    //reportGdprStatus
    public static void reportGdprStatus(final int gdprStatus) {
        // Sends gdprStatus to the GDPR endpoint, appended to the URL after GDPR_STATUS_PARAM, with
        // the usual encoded parameters. The reply and all errors are ignored, and there is no
        // callback.
        AdsThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same advertising-id wait as in fetchVersion, so the status is sent at most
                    // about 2 s late.
                    if (UpBaseSdk.baseFlavorIsForeign()) {
                        // Wait up to 2 s for this parameter to be filled in
                        long startTimestamp = System.currentTimeMillis();
                        boolean advertisingIdIsEmpty = TextUtils.isEmpty(ReportManager.commonParams.get(Charsets.KEY_ADVERTISING_ID));
                        while (advertisingIdIsEmpty) {
                            if (System.currentTimeMillis() - startTimestamp < 2000) {
                                advertisingIdIsEmpty = TextUtils.isEmpty(ReportManager.commonParams.get(Charsets.KEY_ADVERTISING_ID));
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException ignore) {
                                }
                            } else {
                                break;
                            }
                        }
                    }

                    String url = CountryCodeUrls.getGdprBaseUrl() + AdsConfigKeys.CONFIG_PATH + ReportManager.commonParams.get(Charsets.KEY_APP_ID) + Charsets.URL_PARAM_SEPARATOR + ReportManager.commonParams.get(Charsets.KEY_APP_KEY) + AdsConfigKeys.GDPR_STATUS_PARAM + gdprStatus;
                    UrlQuery query = new UrlQuery().addParams(ReportManager.commonParams)
                            .addParams(ReportManager.extraParams);
                    String params = UpDecode.encodeTextForString(query.toString(), null);
                    HttpUtils.post(url, params, NetworkUtils.getRequestHeaders(UPAdsSdk.getContext()));
                } catch (Throwable ignore) {
                }
            }
        });
    }

    //checkGdprIp
    public static void checkGdprIp(final AuctionCallback<String> callback) {
        // Uses HttpUtils.get with headers only, no body or encoding, and returns the data field of
        // a code 200 JSON reply.
        AdsThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = CountryCodeUrls.getGdprIpUrl();
                    String httpBody = HttpUtils.get(url, NetworkUtils.getRequestHeaders(UPAdsSdk.getContext()));
                    if (TextUtils.isEmpty(httpBody)) {
                        callback.onFailed(new Exception("HttpRequest checkGdprIp response body is empty"));
                    } else {
                        JSONObject jsonObject = new JSONObject(httpBody);
                        int code = jsonObject.optInt(AdsConfigKeys.CODE);
                        if (code != 200) {
                            callback.onFailed(null);
                        } else {
                            String data = jsonObject.optString(AdsConfigKeys.DATA);
                            callback.onSuccess(data);
                        }
                    }
                } catch (Throwable exception) {
                    // Errors are reduced to one new Exception that carries only the message text,
                    // so the original cause and stack trace are not passed on.
                    callback.onFailed(new Exception("HttpRequest checkGdprIp response has error： " + exception.getMessage()));
                }
            }
        });
    }

    //fetchBidding
    public static void fetchBidding(final String adType, final String json, final AuctionCallback<String> callback) {
        // Sends a bid request built from a small chosen set of session, device and debug-setting
        // values plus adType and json, not the full commonParams. Both the request and the reply
        // go through UpDecode.
        AdsThreadHelper.execute(new Runnable() {
            public void run() {
                try {
                    // No advertising-id wait happens here, so the id is whatever commonParams
                    // holds when this runs.
                    String url = CountryCodeUrls.getBiddingBaseUrl() + AdsConfigKeys.CONFIG_PATH + ReportManager.commonParams.get(Charsets.KEY_APP_ID) + Charsets.URL_PARAM_SEPARATOR + ReportManager.commonParams.get(Charsets.KEY_APP_KEY);
                    AdsDebugConfig debugConfig = AdsDebugConfig.getInstance();
                    HashMap<String, String> params = new HashMap<>();
                    // An exception while collecting values is ignored, and the query is built from
                    // the entries put before it.
                    try {
                        params.put(Charsets.KEY_SESSION_ID, ReportManager.extraParams.get(Charsets.KEY_SESSION_ID));
                        params.put(AdsConfigKeys.BIDDING_EXTRA_KEY, ReportManager.extraParams.get(AdsConfigKeys.BIDDING_EXTRA_KEY));
                        params.put(Charsets.KEY_ADVERTISING_ID, ReportManager.commonParams.get(Charsets.KEY_ADVERTISING_ID));
                        params.put(Charsets.KEY_ANDROID_ID, ReportManager.commonParams.get(Charsets.KEY_ANDROID_ID));
                        params.put(AdsConfigKeys.BIDDING_PRIMARY_SETTING, debugConfig.getPrimarySetting());
                        params.put(AdsConfigKeys.BIDDING_SECONDARY_SETTING, debugConfig.getSecondarySetting());

                        params.put(AdsConfigKeys.AD_TYPE, adType);
                        params.put(AdsConfigKeys.BIDDING_JSON, json);
                    } catch (Exception ex) {
                    }

                    String query = new UrlQuery()
                            .addParams(params)
                            .toString();
                    String httpQuery = UpDecode.encodeTextForString(query, null);
                    String response = HttpUtils.post(url, httpQuery, NetworkUtils.getRequestHeaders(UPAdsSdk.getContext()));
                    if (TextUtils.isEmpty(response)) {
                        callback.onFailed(new Exception("response body is empty"));
                    } else {
                        response = UpDecode.decodeTextForString(response, null);
                        if (TextUtils.isEmpty(response)) {
                            callback.onFailed(new Exception("response body is empty"));
                        } else {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt(AdsConfigKeys.CODE);
                            if (code != 200) {
                                callback.onFailed(new Exception("response is not 200"));
                            } else {
                                String data = jsonObject.optString(AdsConfigKeys.DATA);
                                // An empty data field counts as failure here, whereas fetchConfig
                                // and fetchCustomConfig pass it on to onSuccess.
                                if (TextUtils.isEmpty(data)) {
                                    callback.onFailed(new Exception("response data is empty"));
                                } else {
                                    callback.onSuccess(data);
                                }
                            }
                        }
                    }
                } catch (Throwable exception) {
                    // As in checkGdprIp, only the message text of the error is kept, with a prefix
                    // naming this request.
                    callback.onFailed(new Exception("HttpRequest newBiddingFromServer: " + exception.getMessage()));
                }
            }
        });
    }
}
