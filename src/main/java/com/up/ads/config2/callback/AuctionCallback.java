/*
 * Generic callback for one ad-server answer: T is the type of a successful result, and a failure
 * carries an Exception instead.
 */
package com.up.ads.config2.callback;

/**
 * The answer of an ad-server call: the result, or the failure (the exception may be null).
 */
public interface AuctionCallback<T> {
    void onSuccess(T result);

    void onFailed(Exception exception);
}
