/*
 * Callback that receives the user id once it has been obtained.
 */
package com.zaltavik.analysis.sdk.api;

public interface GetUerIdListener {
    void onSuccess(String userId);
}
