/*
 * Defines an immutable protobuf-lite message with eight optional fields, at numbers 1, 6, 8, 11,
 * 13, 15, 17 and 23, plus the zza builder that sets them. The builder copies the frozen
 * DEFAULT_INSTANCE on its first write. writeTo and getSerializedSize emit fields in ascending
 * number order and skip any field left at its default. dynamicMethod's MERGE_FROM_STREAM branch
 * reads the fields back by tag. The two string fields, 8 and 13, have no builder setter here, so
 * they get values only by parsing or merging.
 */
package com.google.android.datatransport.cct.a;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class zze extends GeneratedMessageLite<zze, zze.zza> implements zzd {
    private static final zze DEFAULT_INSTANCE;
    private static volatile Parser<zze> parser;
    /**
     * Field 11, written with writeInt32, so a negative value takes ten bytes on the wire.
     */
    private int zzb;
    /**
     * Field 1, an int64 read under tag 8 (1<<3).
     */
    private long zza;
    /**
     * Field 17, an int64. Its tag 136 (17<<3) needs two varint bytes.
     */
    private long zzc;
    /**
     * Field 13, a string read under tag 106 (13<<3|2).
     */
    private String zzf;
    /**
     * Field 23, a nested message. Null means unset.
     */
    private zzi zzh;
    /**
     * Field 6, bytes read under tag 50 (6<<3|2).
     */
    private ByteString zzd;
    /**
     * Field 8, a string read under tag 66 (8<<3|2).
     */
    private String zze_3;
    /**
     * Field 15, written as sint64 with zigzag encoding, so small negatives stay short: -1 encodes
     * as 1 and 1 encodes as 2, one byte each.
     */
    private long zzg;

    /**
     * The strings and the bytes need non-null starting values because writeTo calls isEmpty on
     * them without a null check. The numeric fields start at 0.
     */
    private zze() {
        this.zzd = ByteString.EMPTY;
        this.zze_3 = "";
        this.zzf = "";
    }

    /**
     * Returns field 23, or the result of zzi.zzb() when it is unset, so the write paths never pass
     * null.
     */
    private zzi zzd() {
        return (this.zzh == null) ? zzi.zzb() : this.zzh;
    }

    /**
     * A field is written only when it differs from its default (0, empty, or null), and fields go
     * out in ascending number order.
     */
    @Override
    public final void writeTo(final CodedOutputStream codedOutputStream) throws IOException {
        if (this.zza != 0L) {
            codedOutputStream.writeInt64(1, this.zza);
        }
        if (!this.zzd.isEmpty()) {
            codedOutputStream.writeBytes(6, this.zzd);
        }
        if (!this.zze_3.isEmpty()) {
            codedOutputStream.writeString(8, this.zze_3);
        }
        if (this.zzb != 0) {
            codedOutputStream.writeInt32(11, this.zzb);
        }
        if (!this.zzf.isEmpty()) {
            codedOutputStream.writeString(13, this.zzf);
        }
        if (this.zzg != 0L) {
            codedOutputStream.writeSInt64(15, this.zzg);
        }
        if (this.zzc != 0L) {
            codedOutputStream.writeInt64(17, this.zzc);
        }
        if (this.zzh != null) {
            codedOutputStream.writeMessage(23, this.zzd());
        }
    }

    /**
     * Caches the byte count in memoizedSerializedSize, where -1 means not yet computed. Each
     * branch mirrors writeTo's condition and encoding, for example computeSInt64Size for field 15,
     * so the count matches the bytes written.
     */
    @Override
    public final int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (this.zza != 0L) {
            size += CodedOutputStream.computeInt64Size(1, this.zza);
        }
        if (!this.zzd.isEmpty()) {
            size += CodedOutputStream.computeBytesSize(6, this.zzd);
        }
        if (!this.zze_3.isEmpty()) {
            size += CodedOutputStream.computeStringSize(8, this.zze_3);
        }
        if (this.zzb != 0) {
            size += CodedOutputStream.computeInt32Size(11, this.zzb);
        }
        if (!this.zzf.isEmpty()) {
            size += CodedOutputStream.computeStringSize(13, this.zzf);
        }
        if (this.zzg != 0L) {
            size += CodedOutputStream.computeSInt64Size(15, this.zzg);
        }
        if (this.zzc != 0L) {
            size += CodedOutputStream.computeInt64Size(17, this.zzc);
        }
        if (this.zzh != null) {
            size += CodedOutputStream.computeMessageSize(23, this.zzd());
        }
        return this.memoizedSerializedSize = size;
    }

    /**
     * Starts a builder from the default instance, with every field at its default.
     */
    public static zza zza() {
        return zze.DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected final Object dynamicMethod(final MethodToInvoke methodToInvoke, final Object firstArgument, final Object secondArgument) {
        switch (methodToInvoke) {
            default: {
                throw new UnsupportedOperationException();
            }
            case NEW_MUTABLE_INSTANCE: {
                return new zze();
            }
            case IS_INITIALIZED: {
                return zze.DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new zza();
            }
            case VISIT: {
                final zze other = (zze) secondArgument;
                // The visitor decides how the fields combine. Each call passes whether this
                // message and the other one hold a non-default value.
                this.zza = ((Visitor) firstArgument).visitLong(this.zza != 0L, this.zza, other.zza != 0L, other.zza);
                this.zzb = ((Visitor) firstArgument).visitInt(this.zzb != 0, this.zzb, other.zzb != 0, other.zzb);
                this.zzc = ((Visitor) firstArgument).visitLong(this.zzc != 0L, this.zzc, other.zzc != 0L, other.zzc);
                this.zzd = ((Visitor) firstArgument).visitByteString(this.zzd != ByteString.EMPTY, this.zzd, other.zzd != ByteString.EMPTY, other.zzd);
                this.zze_3 = ((Visitor) firstArgument).visitString(!this.zze_3.isEmpty(), this.zze_3, !other.zze_3.isEmpty(), other.zze_3);
                this.zzf = ((Visitor) firstArgument).visitString(!this.zzf.isEmpty(), this.zzf, !other.zzf.isEmpty(), other.zzf);
                this.zzg = ((Visitor) firstArgument).visitLong(this.zzg != 0L, this.zzg, other.zzg != 0L, other.zzg);
                this.zzh = ((Visitor) firstArgument).visitMessage(this.zzh, other.zzh);
                return this;
            }
            case MERGE_FROM_STREAM: {
                final CodedInputStream codedInputStream = (CodedInputStream) firstArgument;
                final ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) secondArgument;
                boolean done = false;
                // Loops until tag 0 (end of input), or until skipField returns false. Tags not
                // listed below are passed to skipField and their values are not stored.
                while (!done) {
                    try {
                        final int tag = codedInputStream.readTag();
                        switch (tag) {
                            default: {
                                if (!codedInputStream.skipField(tag)) {
                                    done = true;
                                    continue;
                                }
                                continue;
                            }
                            case 50: {
                                this.zzd = codedInputStream.readBytes();
                                continue;
                            }
                            case 136: {
                                this.zzc = codedInputStream.readInt64();
                                continue;
                            }
                            case 0: {
                                done = true;
                                continue;
                            }
                            case 106: {
                                // readStringRequireUtf8 throws InvalidProtocolBufferException on
                                // invalid UTF-8, and the catch below wraps it.
                                this.zzf = codedInputStream.readStringRequireUtf8();
                                continue;
                            }
                            case 186: {
                                // A repeated occurrence of field 23 merges into the value already
                                // held instead of replacing it.
                                zzi.zza toBuilder = null;
                                if (this.zzh != null) {
                                    toBuilder = this.zzh.toBuilder();
                                }
                                this.zzh = codedInputStream.readMessage(zzi.zzc(), extensionRegistryLite);
                                if (toBuilder == null) {
                                    continue;
                                }
                                toBuilder.mergeFrom(this.zzh);
                                this.zzh = toBuilder.buildPartial();
                                continue;
                            }
                            case 120: {
                                // readSInt64 reverses the zigzag encoding that writeTo applies
                                // with writeSInt64.
                                this.zzg = codedInputStream.readSInt64();
                                continue;
                            }
                            case 88: {
                                this.zzb = codedInputStream.readInt32();
                                continue;
                            }
                            case 66: {
                                this.zze_3 = codedInputStream.readStringRequireUtf8();
                                continue;
                            }
                            case 8: {
                                this.zza = codedInputStream.readInt64();
                                continue;
                            }
                        }
                    } catch (InvalidProtocolBufferException cause) {
                        // Errors are rethrown inside RuntimeException together with this partly
                        // filled message. A plain IOException is first wrapped as
                        // InvalidProtocolBufferException.
                        throw new RuntimeException(cause.setUnfinishedMessage(this));
                    } catch (IOException ioCause) {
                        throw new RuntimeException(new InvalidProtocolBufferException(ioCause.getMessage()).setUnfinishedMessage(this));
                    }
                }
                // Falls through once the stream has been read.
            }
            case GET_DEFAULT_INSTANCE: {
                return zze.DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                if (zze.parser == null) {
                    synchronized (zze.class) {
                        if (zze.parser == null) {
                            zze.parser = new DefaultInstanceBasedParser<zze>(zze.DEFAULT_INSTANCE);
                        }
                    }
                }
                return zze.parser;
            }
        }
    }

    /**
     * Returns the shared parser through getParserForType, which reaches the GET_PARSER branch.
     */
    public static Parser<zze> zzb() {
        return zze.DEFAULT_INSTANCE.getParserForType();
    }

    static {
        // makeImmutable freezes the default, so builders must copy it before writing.
        DEFAULT_INSTANCE = new zze();
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Overloads choose the field by argument type: zza(5) sets field 11 through the int overload,
     * while zza(5L) sets field 1 through the long overload. Every setter copies on write before
     * changing instance.
     */
    public static final class zza extends GeneratedMessageLite.Builder<zze, zza> implements zzd {
        private zza() {
            super(zze.DEFAULT_INSTANCE);
        }

        public final zza zza(final long eventTimeMs) {
            this.copyOnWrite();
            this.instance.zza = eventTimeMs;
            return this;
        }

        public final zza zza(final int eventCode) {
            this.copyOnWrite();
            this.instance.zzb = eventCode;
            return this;
        }

        public final zza zzb(final long eventUptimeMs) {
            this.copyOnWrite();
            this.instance.zzc = eventUptimeMs;
            return this;
        }

        /**
         * Null is rejected after copyOnWrite has run. An empty ByteString is accepted, but field 6
         * is then omitted from the output.
         */
        public final zza zza(ByteString bytes) {
            this.copyOnWrite();
            if (bytes == null) {
                throw new NullPointerException();
            }
            this.instance.zzd = bytes;
            return this;
        }

        /**
         * Stores into field 15, which writeTo encodes as sint64.
         */
        public final zza zzc(final long timezoneOffsetSeconds) {
            this.copyOnWrite();
            this.instance.zzg = timezoneOffsetSeconds;
            return this;
        }

        /**
         * Builds the nested builder at once and stores the built message. A null builder throws
         * NullPointerException at the build call.
         */
        public final zza zza(final zzi.zza builder) {
            this.copyOnWrite();
            this.instance.zzh = builder.build();
            return this;
        }
    }
}
