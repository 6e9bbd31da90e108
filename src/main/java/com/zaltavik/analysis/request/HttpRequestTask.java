/*
 * Runs one HTTP GET or POST per start on a process-wide thread pool and reports the outcome
 * through a RequestCallback. Subclasses supply the URL, params, user agent, method and retry
 * policy. startRequest sets the active flag and submits a RequestRunnable. That runnable builds
 * the query string or form body from the params and reads the body only on a 200 reply. It then
 * reports success, restarts itself if shouldRetry allows, or reports failure, and every exit
 * clears the active flag.
 */
package com.zaltavik.analysis.request;

import android.text.TextUtils;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class HttpRequestTask {

    /**
     * Gets at most one outcome per run; a retry, missing params or a malformed URL end the run
     * without calling it.
     */
    private RequestCallback callback;
    /**
     * Volatile so isRunning on other threads sees markStopped from the pool thread; it stops the
     * same task from being submitted twice.
     */
    private volatile boolean active;
    private int retryCount;
    /**
     * Shared by all tasks and created lazily in startRequest with double-checked locking on the
     * class; a cached pool adds threads on demand.
     */
    private static volatile ExecutorService executor;

    /**
     * Silently skips null maps, empty keys and null values, so callers need not check them.
     */
    public void putParam(Map<String, String> paramMap, String key, String value) {
        if (paramMap != null && !TextUtils.isEmpty(key) && value != null) {
            paramMap.put(key, value);
        }
    }

    /**
     * Synchronized per task, so two concurrent calls cannot both see it idle and submit two
     * runnables.
     */
    public synchronized void startRequest() {
        if (!isRunning()) {
            active = true;
            if (executor == null) {
                synchronized (HttpRequestTask.class) {
                    if (executor == null) {
                        executor = Executors.newCachedThreadPool();
                    }
                }
            }
            executor.execute(new RequestRunnable());
            if (ALYSDKConstant.sDebugLog) Logger.debug("startRequest...");
        }
    }

    /**
     * Joins every entry as key=value with '&', URL-encoding both in UTF-8 and turning a null value
     * into an empty one; an empty map yields an empty string, so a URL then gains a bare '?'.
     */
    private String appendParams(Map<String, String> paramMap, String url) {
        if (paramMap == null) {
            return url;
        }
        StringBuilder builder = new StringBuilder();
        for (String key : paramMap.keySet()) {
            String value = paramMap.get(key);
            if (builder.length() > 0) {
                builder.append('&');
            }
            if (value == null) {
                value = "";
            }
            try {
                builder.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        String params = builder.toString();
        // An empty url returns just the encoded pairs, which is how the POST body is built.
        if (url.isEmpty()) {
            return params;
        }
        if (url.contains("?")) {
            return url + "&" + params;
        } else {
            return url + "?" + params;
        }
    }

    private void markStopped() {
        active = false;
    }

    public boolean isRunning() {
        return active;
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    /**
     * For requests that answer through HttpRequestCallback: a body goes to onRequestCompleted.
     */
    public void setCallback(final HttpRequestCallback callback) {
        setCallback(new RequestCallback() {
            @Override
            public void onSuccess(String body, int httpCode) {
                callback.onRequestCompleted(body, httpCode);
            }

            @Override
            public void onFailure(String message, int code) {
                callback.onFailure(message, code);
            }
        });
    }

    /**
     * Every request runs on the shared pool.
     */
    public boolean isAsync() {
        return true;
    }

    /**
     * @return can be null
     */
    public String getBody() {
        return null;
    }

    /**
     * @return can be null
     */
    public abstract String getUrl();

    /**
     * @return can be null
     */
    public String getUserAgent() {
        return null;
    }

    /**
     * @return may be null
     */
    public abstract Map getParams();

    public abstract boolean shouldRetry();

    public abstract boolean allowEmptyParams();

    /**
     * When true, a 200 reply with an empty body goes to onSuccess instead of to the retry or
     * failure branches.
     */
    public boolean shouldRetryEmpty() {
        return false;
    }

    /**
     * Only counts; nothing here caps retries, so shouldRetry alone decides when to stop, for
     * example by reading getRetryCount.
     */
    public void incrementRetry() {
        retryCount++;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * True moves the params from the query string into a form body sent with POST.
     */
    public boolean usePost(){
        return false;
    }

    private class RequestRunnable implements Runnable {
        @Override
        public void run() {
            // An empty URL fails with code -400 before any network work.
            String url = getUrl();
            if (TextUtils.isEmpty(url)) {
                markStopped();
                if (callback != null) {
                    callback.onFailure("url is null", -400);
                }
                return;
            }

            Map paramMap = null;
            try {
                // A getParams that throws is treated like one returning null.
                paramMap = getParams();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // With empty params allowed, a null map still reaches appendParams, which then returns
            // the URL unchanged.
            if (paramMap == null && !allowEmptyParams()) {
                markStopped();
                if (ALYSDKConstant.sHttpLog) Logger.debug("GetterTask fail: map is null");
                return;
            }
            String urlWithParams = usePost()? url :appendParams(paramMap, url);

            URL urlObj = null;
            try {
                urlObj = new URL(urlWithParams);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (urlObj == null) {
                markStopped();
                if (ALYSDKConstant.sHttpLog) Logger.debug("GetterTask fail: url is null");
                return;
            }

            String response = "";
            int httpCode = 0;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) urlObj.openConnection();
                // Connect timeout 25 s, read timeout 15 s; redirects are not followed, so a 3xx
                // reply ends as a non-200 code with an empty body.
                connection.setConnectTimeout(25000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                String method = usePost() ? "POST" : "GET";
                connection.setRequestMethod(method);
                connection.setInstanceFollowRedirects(false);
                if(usePost()) {
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded;text/plain;application/json;charset=UTF-8");
                }else{
                    connection.setDoOutput(false);
                    connection.setRequestProperty("Content-type", "text/plain;application/json;charset=UTF-8");
                }
                connection.setRequestProperty("Accept", "*/*");
                if (!TextUtils.isEmpty(getUserAgent())) {
                    connection.setRequestProperty("User-Agent", getUserAgent());
                }
                if(usePost()) {
                    // The body uses the same key=value encoding as GET queries and is written in
                    // UTF-8 before the response code is read.
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(appendParams(paramMap, "")
                            .getBytes("UTF-8"));

                    outputStream.close();
                }

                // Only a 200 reply has its body read; any other code leaves response empty.
                httpCode = connection.getResponseCode();
                if (ALYSDKConstant.sHttpLog) {
                    Logger.debug("GetterTask http code: " + httpCode);
                }
                if (httpCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int count;
                    // Reads in 4 KB chunks until end of stream; response is assigned only after
                    // the full read, so an exception midway leaves it empty.
                    while ((count = inputStream.read(buffer)) != -1) {
                        byteArrayOutputStream.write(buffer, 0, count);
                    }
                    // ByteArrayOutputStream.toString decodes with the platform default charset.
                    response = byteArrayOutputStream.toString();
                    inputStream.close();
                    byteArrayOutputStream.close();
                }
            } catch (Exception e) {
                Logger.debug("GetterTask exception: " + e);
                e.printStackTrace();
            } finally {
                try {
                    // connection is null if openConnection threw; the resulting exception is
                    // caught here.
                    connection.disconnect();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            // The task is stopped before the callback, so the callback can start it again.
            if (!TextUtils.isEmpty(response)) {
                markStopped();
                if(callback != null) {
                    callback.onSuccess(response, httpCode);
                }
            } else if(httpCode == HttpURLConnection.HTTP_OK && shouldRetryEmpty()){
                markStopped();
                if(callback != null) {
                    callback.onSuccess(response, httpCode);
                }
            } else if (shouldRetry()) {
                // The retry is resubmitted at once, with no delay; markStopped must come before
                // startRequest or the isRunning check would skip it.
                incrementRetry();
                markStopped();
                startRequest();
            } else {
                markStopped();
                if(callback != null){
                    // httpCode is still 0 when the connection failed before a response code was
                    // read.
                    callback.onFailure("", httpCode);
                }
            }
        }
    }
}
