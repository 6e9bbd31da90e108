/*
 * Result callback: the body with its HTTP code on success, or a message and code on failure.
 */
package com.zaltavik.analysis.request;

public interface RequestCallback {
    void onSuccess(String body, int httpCode);

    void onFailure(String message, int code);
}
