/*
 * Wraps a one-constant enum. getNumber returns the wire value, and DEFAULT's 0 is the only number
 * it can report.
 */
package com.google.android.datatransport.cct.a;

import com.google.protobuf.Internal;

/**
 * Holds the enum of zzf's field 9. DEFAULT is 0, the value that is not written.
 */
public final class zzk {
    private zzk() {}

    public enum zzb implements Internal.EnumLite {
        DEFAULT(0);

        private final int value;

        zzb(int value) {
            this.value = value;
        }

        @Override
        public final int getNumber() {
            return value;
        }
    }
}
