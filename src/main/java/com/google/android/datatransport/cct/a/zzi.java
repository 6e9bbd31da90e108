/*
 * Defines a lite protobuf message with no fields. Every instance writes zero bytes. dynamicMethod
 * answers each protobuf request with either a new empty object or the single immutable default
 * instance, so any parsed copy has the same content as the default.
 */
package com.google.android.datatransport.cct.a;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Lite protobuf message carried in field 23 of zze. None of its fields is read, so it holds none: parsing skips every field.
 */
public final class zzi extends GeneratedMessageLite<zzi, zzi.zza> implements zzd {
    private zzi() {}

    public static zzi zzb() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<zzi> zzc() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * Writing nothing and reporting size 0 must agree, because protobuf sizes its buffers from
     * getSerializedSize before it calls writeTo.
     */
    @Override
    public final void writeTo(CodedOutputStream output) {
    }

    @Override
    public final int getSerializedSize() {
        return 0;
    }

    public static final class zza extends GeneratedMessageLite.Builder<zzi, zza> implements zzd {
        private zza() {
            super(DEFAULT_INSTANCE);
        }
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg1, Object arg2) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new zzi();
            case IS_INITIALIZED:
                // A non-null answer means the message is initialized; it has no required fields,
                // so it always is.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new zza();
            case VISIT:
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg1;
                try {
                    // Reads tags until end of input (tag 0) or an end-group tag, for which
                    // skipField returns false. Every field, known or not, is discarded, so input
                    // of any length merges into nothing.
                    for (int tag = input.readTag(); tag != 0 && input.skipField(tag); tag = input.readTag()) {
                    }
                } catch (InvalidProtocolBufferException e) {
                    // dynamicMethod cannot throw checked exceptions, so the error is wrapped; the
                    // partly read message is attached for the caller.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    // A plain I/O failure becomes a protocol buffer error first, so callers always
                    // unwrap the same exception type.
                    throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                }
                // falls through: merging returns the default instance
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked locking on the volatile field builds the parser at most once,
                // even when threads race.
                if (parser == null) {
                    synchronized (zzi.class) {
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }

    private static final zzi DEFAULT_INSTANCE = new zzi();
    private static volatile Parser<zzi> parser;

    static {
        // Freezes the shared default so that no caller can change the instance that every empty
        // request returns.
        DEFAULT_INSTANCE.makeImmutable();
    }
}
