/*
 * Holds a small protocol-buffer-lite message with an int64 in field 1 and a nested zzm message in
 * field 3, and converts it to and from the wire format. writeTo and getSerializedSize skip a zero
 * field 1 and an unset field 3, so an empty message serializes to zero bytes. zza(InputStream)
 * parses a stream into a new instance through the MERGE_FROM_STREAM case of dynamicMethod. The
 * nested builder adds no setters of its own.
 */
package com.google.android.datatransport.cct.a;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;

public final class zzh extends GeneratedMessageLite<zzh, zzh.zza> implements zzd {
    private long zza;
    private zzm zzb;

    private zzh() {}

    public final long zza() {
        return zza;
    }

    /**
     * Falls back to zzm.zza() when field 3 is unset; called only after checking that zzb is
     * non-null.
     */
    private zzm zzc() {
        return zzb == null ? zzm.zza() : zzb;
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        if (zza != 0) {
            output.writeInt64(1, zza);
        }
        if (zzb != null) {
            output.writeMessage(3, zzc());
        }
    }

    @Override
    public final int getSerializedSize() {
        int size;
        // -1 means not computed yet; for example zza = 1 with no zzb gives 1 tag byte plus 1 value
        // byte, 2 in all, which is then cached.
        size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (zza != 0) {
            size += CodedOutputStream.computeInt64Size(1, zza);
        }
        if (zzb != null) {
            size += CodedOutputStream.computeMessageSize(3, zzc());
        }
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * Parses the stream as one message starting from the default instance; malformed input ends in
     * an IOException.
     */
    public static zzh zza(InputStream stream) throws IOException {
        return parseFrom(DEFAULT_INSTANCE, stream);
    }

    /*
     * A builder to create zzh
     */
    public static final class zza extends GeneratedMessageLite.Builder<zzh, zza> implements zzd {
        private zza() {
            super(zzh.DEFAULT_INSTANCE);
        }
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg1, Object arg2) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new zzh();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            // No repeated fields, so nothing needs freezing.
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new zza();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg1;
                zzh other = (zzh) arg2;
                // In a merge a non-zero other.zza replaces this value, and the visitor merges the
                // nested messages.
                zza = visitor.visitLong(zza != 0, zza, other.zza != 0, other.zza);
                zzb = visitor.visitMessage(this.zzb, other.zzb);
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg1;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg2;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        // Tag 8 is field 1 as a varint and 26 is field 3 length-delimited; 0
                        // signals the end of input.
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8:
                                zza = input.readInt64();
                                break;
                            case 26:
                                // A repeated field 3 is merged into the earlier value instead of
                                // replacing it.
                                zzm.zza builder = null;
                                if (zzb != null) {
                                    builder = zzb.toBuilder();
                                }
                                zzb = input.readMessage(zzm.zzb(), extensionRegistry);
                                if (builder != null) {
                                    builder.mergeFrom(zzb);
                                    zzb = builder.buildPartial();
                                }
                                break;
                            default:
                                // Unknown fields are skipped; a false return marks an end-group
                                // tag and stops the loop.
                                if (!input.skipField(tag)) {
                                    done = true;
                                    break;
                                }
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Errors carry the partly parsed message, and a plain IOException is
                        // wrapped as InvalidProtocolBufferException first.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                // falls through: merging returns the default instance
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked locking on the volatile field creates the parser only once.
                if (parser == null) {
                    synchronized (zzh.class) {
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

    /**
     * Shared default used as the builder's start, the parser's prototype and the result of the
     * merge and GET_DEFAULT_INSTANCE cases.
     */
    private static final zzh DEFAULT_INSTANCE = new zzh();
    private static volatile Parser<zzh> parser;

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }
}
