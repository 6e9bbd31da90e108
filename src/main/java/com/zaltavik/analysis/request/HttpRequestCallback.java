/*
 * Result callback of an HTTP request: the response and its code, or a failure message and its
 * code.
 */
package com.zaltavik.analysis.request;

public interface HttpRequestCallback {
    void onRequestCompleted(String response, int code);

    void onFailure(String message, int code);
}
