/*
 * Defines an immutable protobuf-lite message with two fields and the zza builder that sets them.
 * Field 1 holds a zzb enum number and field 2 holds a nested zza message. Builders start from the
 * frozen DEFAULT_INSTANCE and copy it before the first write. writeTo and getSerializedSize both
 * skip any field left at its default, so a message with nothing set serializes to zero bytes.
 * dynamicMethod's MERGE_FROM_STREAM branch reads the fields back by tag.
 */
package com.google.android.datatransport.cct.a;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class zzc extends GeneratedMessageLite<zzc, zzc.zza> implements zzd {
    private static final zzc DEFAULT_INSTANCE;
    private static volatile Parser<zzc> parser;
    /**
     * Field 1 is stored as a raw enum number, not a zzb constant, so a number that zzb.zza does
     * not map, such as 7 read from the stream, is kept as is. It starts at UNKNOWN's 0.
     */
    private int zza_3;
    /**
     * Field 2. Null means unset, and writeTo and getSerializedSize then leave it out.
     */
    private com.google.android.datatransport.cct.a.zza zzb_3;

    private zzc() {
        zza_3 = zzb.UNKNOWN.getNumber();
    }

    /**
     * Returns field 2, or the result of zza.zzb() when it is unset, so the write paths never pass
     * null.
     */
    private com.google.android.datatransport.cct.a.zza zze() {
        return (this.zzb_3 == null) ? com.google.android.datatransport.cct.a.zza.zzb() : this.zzb_3;
    }

    @Override
    public final void writeTo(final CodedOutputStream codedOutputStream) throws IOException {
        // 0 (UNKNOWN) is the default and is not written. ANDROID writes tag 8 followed by the
        // varint 4.
        if (this.zza_3 != zzb.UNKNOWN.getNumber()) {
            codedOutputStream.writeEnum(1, this.zza_3);
        }
        if (this.zzb_3 != null) {
            codedOutputStream.writeMessage(2, this.zze());
        }
    }

    /**
     * Caches the byte count in memoizedSerializedSize, where -1 means not yet computed. Each
     * branch uses the same default check as writeTo, so the count matches the bytes written.
     */
    @Override
    public final int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (this.zza_3 != zzb.UNKNOWN.getNumber()) {
            size += CodedOutputStream.computeEnumSize(1, this.zza_3);
        }
        if (this.zzb_3 != null) {
            size += CodedOutputStream.computeMessageSize(2, this.zze());
        }
        return this.memoizedSerializedSize = size;
    }

    /**
     * Starts a builder from the default instance, so both fields begin at their defaults.
     */
    public static zza zza() {
        return zzc.DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected final Object dynamicMethod(final MethodToInvoke methodToInvoke, final Object firstArgument, final Object secondArgument) {
        switch (methodToInvoke) {
            default: {
                throw new UnsupportedOperationException();
            }
            case NEW_MUTABLE_INSTANCE: {
                return new zzc();
            }
            case IS_INITIALIZED: {
                return zzc.DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new zza();
            }
            case VISIT: {
                final zzc other = (zzc) secondArgument;
                // The visitor decides how the two messages combine. The booleans tell it whether
                // each side holds a non-default enum number.
                this.zza_3 = ((Visitor) firstArgument).visitInt(this.zza_3 != zzb.UNKNOWN.getNumber(), this.zza_3, other.zza_3 != zzb.UNKNOWN.getNumber(), other.zza_3);
                this.zzb_3 = ((Visitor) firstArgument).visitMessage(this.zzb_3, other.zzb_3);
                return this;
            }
            case MERGE_FROM_STREAM: {
                final CodedInputStream codedInputStream = (CodedInputStream) firstArgument;
                final ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) secondArgument;
                boolean done = false;
                // Reads tag by tag until tag 0 (end of input), or until skipField returns false.
                // Tag 8 is field 1 as a varint (1<<3|0), and tag 18 is field 2 length-delimited
                // (2<<3|2).
                while (!done) {
                    try {
                        final int tag = codedInputStream.readTag();
                        if (tag != 0) {
                            if (tag != 8) {
                                if (tag != 18) {
                                    if (codedInputStream.skipField(tag)) {
                                        continue;
                                    }
                                    done = true;
                                } else {
                                    // If field 2 is already set, the old value is kept in a
                                    // builder and the newly read message is merged into it, so a
                                    // repeated occurrence merges rather than replaces.
                                    com.google.android.datatransport.cct.a.zza.zza_2 toBuilder = null;
                                    if (this.zzb_3 != null) {
                                        toBuilder = this.zzb_3.toBuilder();
                                    }
                                    this.zzb_3 = codedInputStream.readMessage(com.google.android.datatransport.cct.a.zza.zzc(), extensionRegistryLite);
                                    if (toBuilder == null) {
                                        continue;
                                    }
                                    toBuilder.mergeFrom(this.zzb_3);
                                    this.zzb_3 = toBuilder.buildPartial();
                                }
                            } else {
                                // readEnum returns the raw number, which is stored without
                                // checking it against zzb.
                                this.zza_3 = codedInputStream.readEnum();
                            }
                        } else {
                            done = true;
                        }
                        continue;
                    } catch (InvalidProtocolBufferException cause) {
                        // Parse errors are rethrown inside RuntimeException together with this
                        // partly filled message. A plain IOException is first wrapped as
                        // InvalidProtocolBufferException, so callers always find that type inside.
                        throw new RuntimeException(cause.setUnfinishedMessage(this));
                    } catch (IOException ioCause) {
                        throw new RuntimeException(new InvalidProtocolBufferException(ioCause.getMessage()).setUnfinishedMessage(this));
                    }
                }
                // Falls through once the stream has been read.
            }
            case GET_DEFAULT_INSTANCE: {
                return zzc.DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked locking. parser is volatile so other threads see a fully constructed
                // parser.
                if (zzc.parser == null) {
                    synchronized (zzc.class) {
                        if (zzc.parser == null) {
                            zzc.parser = new DefaultInstanceBasedParser<zzc>(zzc.DEFAULT_INSTANCE);
                        }
                    }
                }
                return zzc.parser;
            }
        }
    }

    public static zzc zzb() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns the shared parser through getParserForType, which reaches the GET_PARSER branch.
     */
    public static Parser<zzc> zzc() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    static {
        // makeImmutable freezes the default, so builders, which start from it, must copy before
        // writing.
        DEFAULT_INSTANCE = new zzc();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public enum zzb implements Internal.EnumLite {
        /**
         * <code>UNKNOWN = 0;</code>
         */
        UNKNOWN(0),
        /**
         * <code>ANDROID = 4;</code>
         */
        ANDROID(4),
        /**
         * UNRECOGNIZED carries -1 and is never returned by zza, which maps only 0 and 4.
         */
        UNRECOGNIZED(-1);

        private final int value;

        static {
            // Number lookup map; the instance is not retained.
            new Internal.EnumLiteMap<zzb>() {
                @Override
                public zzb findValueByNumber(final int n) {
                    return zzb.zza(n);
                }
            };
        }

        @Override
        public final int getNumber() {
            return this.value;
        }

        /**
         * Maps a wire number to a constant: 0 gives UNKNOWN, 4 gives ANDROID, and any other
         * number, such as 2, gives null.
         */
        public static zzb zza(final int n) {
            if (n == 0) {
                return zzb.UNKNOWN;
            }
            if (n != 4) {
                return null;
            }
            return zzb.ANDROID;
        }

        private zzb(final int value) {
            this.value = value;
        }
    }

    /**
     * Each setter calls copyOnWrite before touching instance, so neither the shared default nor an
     * already built message is changed. Each setter returns the builder for chaining.
     */
    public static final class zza extends GeneratedMessageLite.Builder<zzc, zza> implements zzd {
        private zza() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * Passing UNRECOGNIZED stores -1. That differs from 0, so writeTo emits it as a ten-byte
         * varint.
         */
        public final zza zza(zzb value) {
            this.copyOnWrite();
            if (value == null) {
                throw new NullPointerException();
            }
            this.instance.zza_3 = value.getNumber();
            return this;
        }

        /**
         * Replaces field 2 outright, whereas stream parsing merges into an existing value.
         */
        public final zza zza(com.google.android.datatransport.cct.a.zza message) {
            this.copyOnWrite();
            if (message == null) {
                throw new NullPointerException();
            }
            this.instance.zzb_3 = message;
            return this;
        }
    }
}
