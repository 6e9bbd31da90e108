/*
 * Defines a field-less lite protobuf message. Serialising always yields zero bytes, and every
 * dynamicMethod request returns a fresh empty object, this instance, or the one frozen default.
 */
package com.google.android.datatransport.cct.a;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Lite protobuf message carried in field 3 of zzh. None of its fields is read, so it holds none: parsing skips every field.
 */
public final class zzm extends GeneratedMessageLite<zzm, zzm.zza> implements zzd {
    private zzm() {}

    public static zzm zza() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<zzm> zzb() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    public final void writeTo(CodedOutputStream output) {
    }

    /**
     * Size 0 matches the empty writeTo above; protobuf relies on the two agreeing when it
     * allocates output.
     */
    @Override
    public final int getSerializedSize() {
        return 0;
    }

    public static final class zza extends GeneratedMessageLite.Builder<zzm, zza> implements zzd {
        private zza() {
            super(DEFAULT_INSTANCE);
        }
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg1, Object arg2) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new zzm();
            // Returning a non-null value signals an initialized message, which holds here because
            // no field is required.
            case IS_INITIALIZED:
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
                    // The loop stops at tag 0 (end of input) or when skipField returns false on an
                    // end-group tag. Each field is dropped unread.
                    for (int tag = input.readTag(); tag != 0 && input.skipField(tag); tag = input.readTag()) {
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Wraps the checked exception for dynamicMethod's signature and records this
                    // message as the unfinished one.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    // Turns a raw IOException into an InvalidProtocolBufferException before
                    // wrapping it, like the branch above.
                    throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                }
                // falls through: merging returns the default instance
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // The parser is created lazily under the class lock; the volatile field makes the
                // finished parser visible to other threads.
                if (parser == null) {
                    synchronized (zzm.class) {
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

    private static final zzm DEFAULT_INSTANCE = new zzm();
    private static volatile Parser<zzm> parser;

    static {
        // The default is made immutable once, when the class loads, before any caller can obtain
        // it.
        DEFAULT_INSTANCE.makeImmutable();
    }
}
