/*
 * The checked exception that every failing Mobill call throws; getResult gives listeners and
 * callers the same code and cause the thrower chose.
 */
package com.pridalio.android.iap.mobill;

import android.support.annotation.NonNull;

/**
 * A Mobill call that failed; the message and cause are those of its {@link MobillResult}.
 */
public class MobillException extends Exception {
    @NonNull
    private final MobillResult result;

    MobillException(@NonNull MobillResult result) {
        super(result.getMessage(), result.getCause());
        this.result = result;
    }

    @NonNull
    public MobillResult getResult() {
        return result;
    }
}
