/*
 * Holds one protocol-buffer-lite message with seven fields and converts it to and from the wire
 * format: field 1 is a nested zzc message, 2 an int32, 3 a repeated zze message, 4 and 8 int64
 * values, 5 repeated byte strings and 9 an enum number. writeTo and getSerializedSize walk the
 * fields in the same order and apply the same skip rules, so the computed size matches the bytes
 * written. Instances are built through the nested zza builder, whose setters copy the shared
 * instance before changing it. Parsing runs through the MERGE_FROM_STREAM case of dynamicMethod,
 * using the parser from zzb().
 */
package com.google.android.datatransport.cct.a;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class zzf extends GeneratedMessageLite<zzf, zzf.zza> implements zzg {
    /**
     * Changed only in the VISIT case, where a merge ORs in the other message's bits.
     */
    private int zza;
    private long zzb_3;
    private long zzc_2;
    private zzc zzd;
    private int zze_3;
    private int zzh;
    /**
     * Starts as the shared empty list, which is frozen, so code must replace it with mutableCopy
     * before the first add.
     */
    private Internal.ProtobufList<zze> zzf_2 = emptyProtobufList();
    private Internal.ProtobufList<ByteString> zzg = emptyProtobufList();

    private zzf() {}

    /**
     * Returns zzc.zzb() in place of null so callers get a non-null message; writeTo and
     * getSerializedSize call it only after checking that zzd is set.
     */
    private zzc zzd() {
        return zzd == null ? zzc.zzb() : zzd;
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        // Zero scalars, empty lists and an unset message are left out of the output, so an empty
        // message writes no bytes.
        if (zzd != null) {
            output.writeMessage(1, zzd());
        }
        if (zze_3 != 0) {
            output.writeInt32(2, zze_3);
        }
        for (int i = 0; i < zzf_2.size(); i++) {
            output.writeMessage(3, zzf_2.get(i));
        }
        if (zzb_3 != 0) {
            output.writeInt64(4, zzb_3);
        }
        for (int i = 0; i < zzg.size(); i++) {
            output.writeBytes(5, zzg.get(i));
        }
        if (zzc_2 != 0) {
            output.writeInt64(8, zzc_2);
        }
        // Field 9 is written only when its number differs from zzk.zzb.DEFAULT, the same test
        // getSerializedSize uses.
        if (zzh != zzk.zzb.DEFAULT.getNumber()) {
            output.writeEnum(9, zzh);
        }
    }

    @Override
    public final int getSerializedSize() {
        int size;
        // -1 marks a size not yet computed; later calls return the cached value, so this relies on
        // the fields not changing after the first call.
        size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (zzd != null) {
            size += CodedOutputStream.computeMessageSize(1, zzd());
        }
        if (zze_3 != 0) {
            size += CodedOutputStream.computeInt32Size(2, zze_3);
        }
        for (int i = 0; i < zzf_2.size(); i++) {
            size += CodedOutputStream.computeMessageSize(3, zzf_2.get(i));
        }
        if (zzb_3 != 0) {
            size += CodedOutputStream.computeInt64Size(4, zzb_3);
        }
        // Byte strings are sized without tags and their tags are added after the loop: two 3-byte
        // entries give (1 + 3) * 2 = 8 here, then 8 + 2 = 10.
        int bytesSize = 0;
        for (int i = 0; i < zzg.size(); i++) {
            bytesSize += CodedOutputStream.computeBytesSizeNoTag(zzg.get(i));
        }
        // one tag byte for each entry of field 5
        size += bytesSize + zzg.size() * 1;
        if (zzc_2 != 0) {
            size += CodedOutputStream.computeInt64Size(8, zzc_2);
        }
        if (zzh != zzk.zzb.DEFAULT.getNumber()) {
            size += CodedOutputStream.computeEnumSize(9, zzh);
        }
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * Starts from the frozen default instance; the builder copies it before its first change.
     */
    public static zza zza() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg1, Object arg2) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new zzf();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Freezing both repeated lists forces any later add to go through mutableCopy
                // first.
                zzf_2.makeImmutable();
                zzg.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new zza();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg1;
                zzf other = (zzf) arg2;
                // Each scalar is visited with flags for whether it is non-zero on each side, so
                // zero counts as unset; in a merge a non-zero value from other replaces this one.
                zzb_3 = visitor.visitLong(zzb_3 != 0, zzb_3, other.zzb_3 != 0, other.zzb_3);
                zzc_2 = visitor.visitLong(zzc_2 != 0, zzc_2, other.zzc_2 != 0, other.zzc_2);
                zzd = visitor.visitMessage(zzd, other.zzd);
                zze_3 = visitor.visitInt(zze_3 != 0, zze_3, other.zze_3 != 0, other.zze_3);
                // In a merge the visitor appends other's entries to this list.
                zzf_2 = visitor.visitList(zzf_2, other.zzf_2);
                zzg = visitor.visitList(zzg, other.zzg);
                zzh = visitor.visitInt(zzh != 0, zzh, other.zzh != 0, other.zzh);
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    zza |= other.zza;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg1;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg2;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        // Tags are (field number << 3) | wire type: 10 is field 1
                        // length-delimited, 16 field 2 varint, 42 field 5 length-delimited, 72
                        // field 9 varint; 0 means end of input.
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                zzc.zza builder = null;
                                // When field 1 appears more than once, the new occurrence is
                                // merged into the earlier one through a builder instead of
                                // replacing it.
                                if (zzd != null) {
                                    builder = zzd.toBuilder();
                                }
                                zzd = input.readMessage(zzc.zzc(), extensionRegistry);
                                if (builder != null) {
                                    builder.mergeFrom(zzd);
                                    zzd = builder.buildPartial();
                                }
                                break;
                            case 16:
                                zze_3 = input.readInt32();
                                break;
                            case 26:
                                // The list may still be the frozen empty list, so it is copied
                                // before the first add.
                                if (!zzf_2.isModifiable()) {
                                    zzf_2 = GeneratedMessageLite.mutableCopy(zzf_2);
                                }
                                zzf_2.add(input.readMessage(zze.zzb(), extensionRegistry));
                                break;
                            case 32:
                                zzb_3 = input.readInt64();
                                break;
                            case 42:
                                if (!zzg.isModifiable()) {
                                    zzg = GeneratedMessageLite.mutableCopy(zzg);
                                }
                                zzg.add(input.readBytes());
                                break;
                            case 64:
                                zzc_2 = input.readInt64();
                                break;
                            case 72:
                                zzh = input.readEnum();
                                break;
                            default:
                                // Unknown fields are skipped; skipField returns false on an
                                // end-group tag, which ends this message.
                                if (!input.skipField(tag)) {
                                    done = true;
                                    break;
                                }
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Errors leave as a RuntimeException carrying the partly filled message; a
                        // plain IOException is first wrapped as InvalidProtocolBufferException.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                // falls through: merging returns the default instance
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked locking on the volatile field builds the parser once even when
                // threads race.
                if (parser == null) {
                    synchronized (zzf.class) {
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

    public static Parser<zzf> zzb() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /*
     * A builder to create zzf.
     */
    public static final class zza extends GeneratedMessageLite.Builder<zzf, zza> implements zzg {
        /**
         * The builder starts on the shared default; copyOnWrite gives it a private copy before any
         * setter changes a field.
         */
        private zza() {
            super(zzf.DEFAULT_INSTANCE);
        }

        /**
         * Sets field 4; zzb(long) below sets field 8 and zza(int) sets field 2.
         */
        public final zza zza(long value) {
            copyOnWrite();
            instance.zzb_3 = value;
            return this;
        }

        public final zza zzb(long value) {
            copyOnWrite();
            instance.zzc_2 = value;
            return this;
        }

        public final zza zza(zzc value) {
            copyOnWrite();
            // Null is rejected after the copy, so a failed call leaves every field unchanged.
            if (value == null) {
                throw new NullPointerException();
            }
            instance.zzd = value;
            return this;
        }

        public final zza zza(int value) {
            copyOnWrite();
            instance.zze_3 = value;
            return this;
        }

        /**
         * The entry builder is built at call time and the resulting message is appended to field
         * 3.
         */
        public final zza zza(zze.zza entry) {
            copyOnWrite();
            if (!instance.zzf_2.isModifiable()) {
                instance.zzf_2 = GeneratedMessageLite.mutableCopy(instance.zzf_2);
            }
            instance.zzf_2.add(entry.build());
            return this;
        }

        public final zza zza(zzk.zzb value) {
            copyOnWrite();
            if (value == null) {
                throw new NullPointerException();
            }
            // Only the enum's number is stored, matching what field 9 writes and parses.
            instance.zzh = value.getNumber();
            return this;
        }
    }

    /**
     * Shared default: returned by the GET_DEFAULT_INSTANCE case, the start of every builder and
     * the prototype for the parser.
     */
    private static final zzf DEFAULT_INSTANCE = new zzf();
    private static volatile Parser<zzf> parser;

    static {
        // Freezing the default's lists keeps the shared instance from being changed through them.
        DEFAULT_INSTANCE.makeImmutable();
    }
}
