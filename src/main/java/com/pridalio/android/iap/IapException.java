/*
 * Lets a failed IapResult travel as an exception. Each convenience constructor builds an IapResult
 * and delegates to the main one, so getResult returns the result the message and cause came from.
 */
package com.pridalio.android.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * An {@link IapResult} that failed, thrown by the tasks. The message is the result's message and the
 * cause is the result's cause.
 */
public class IapException extends Exception {
    @NonNull
    private final IapResult result;

    public IapException(@NonNull IapResult result) {
        super(result.getMessage(), result.getCause());
        this.result = result;
    }

    public IapException(int code) {
        this(new IapResult(code));
    }

    public IapException(int code, @NonNull String message) {
        this(new IapResult(code, message));
    }

    public IapException(int code, @NonNull String message, @Nullable Throwable cause) {
        this(new IapResult(code, message, cause));
    }

    @NonNull
    public IapResult getResult() {
        return result;
    }
}
