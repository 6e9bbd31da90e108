/*
 * Holds one protobuf-lite message and converts it to and from the wire format. The message has an
 * int32 at field 3, single strings at fields 4 to 17, 26 and 27, and a repeated string at field
 * 31. Callers get a builder from zza(); each builder setter copies the builder's private instance
 * before changing it, and string writes go through static setters that reject null. writeTo and
 * getSerializedSize must test the same fields with the same conditions, because the protobuf
 * runtime relies on the reported size matching the bytes written. Parsing runs through the
 * MERGE_FROM_STREAM case of dynamicMethod, and the shared DEFAULT_INSTANCE is frozen at class load
 * and is where every builder starts.
 */
package com.google.android.datatransport.cct.a;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Instances come only from the nested builder, the parser or NEW_MUTABLE_INSTANCE, because the
 * constructor is private.
 */
public final class zza extends GeneratedMessageLite<zza, zza.zza_2>
    implements zzd {
  private zza() {}

  /**
   * Every setter calls copyOnWrite first, so a message this builder has already returned is not
   * changed by later calls; each setter returns the builder itself for chaining.
   */
  public static final class zza_2
      extends GeneratedMessageLite.Builder<zza, zza_2>
      implements zzd {
    private zza_2() {
      super(DEFAULT_INSTANCE);
    }

    /**
     * Sets field 3 directly. Zero is the default and is left out of the output, so setting 0
     * cannot be told apart from never setting it.
     */
    public final zza_2 zza(int value) {
      copyOnWrite();
      instance.zzb = value;
      return this;
    }

    /**
     * Sets field 4. Passing null throws NullPointerException from setZzc, after copyOnWrite has
     * already run.
     */
    public final zza_2 zza(String value) {
      copyOnWrite();
      zza.setZzc(instance, value);
      return this;
    }

    public final zza_2 zzb(String value) {
      copyOnWrite();
      zza.setZzd(instance, value);
      return this;
    }

    /**
     * The builder's method names do not match the field names: zzc writes zze (field 8), zzd
     * writes zzf (field 9), zze writes zzg (field 6), zzf writes zzl (field 13) and zzg writes zzp
     * (field 17).
     */
    public final zza_2 zzc(String value) {
      copyOnWrite();
      zza.setZze(instance, value);
      return this;
    }

    public final zza_2 zzd(String value) {
      copyOnWrite();
      zza.setZzf(instance, value);
      return this;
    }

    public final zza_2 zze(String value) {
      copyOnWrite();
      zza.setZzg(instance, value);
      return this;
    }

    public final zza_2 zzf(String value) {
      copyOnWrite();
      zza.setZzl(instance, value);
      return this;
    }

    public final zza_2 zzg(String value) {
      copyOnWrite();
      zza.setZzp(instance, value);
      return this;
    }
  }

  /**
   * Field 3 is encoded as a varint, so a negative value takes ten bytes, as any negative int32
   * does in protobuf.
   */
  private int zzb;

  private String zzc = "";

  /**
   * The null check matters because writeTo, getSerializedSize and VISIT call isEmpty on every
   * string field. Without it a null would only fail later, far from the call that stored it.
   */
  static void setZzc(zza message, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.zzc = value;
  }

  private String zzd = "";

  static void setZzd(zza message, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.zzd = value;
  }

  private String zze = "";

  static void setZze(zza message, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.zze = value;
  }

  private String zzf = "";

  static void setZzf(zza message, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.zzf = value;
  }

  private String zzg = "";

  static void setZzg(zza message, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.zzg = value;
  }

  /**
   * Fields zzh, zzi, zzj, zzk, zzm, zzn, zzo, zzq and zzr have no builder setter, so they get
   * values only from parsing or merging.
   */
  private String zzh = "";

  private String zzi = "";

  private String zzj = "";

  private String zzk = "";

  private String zzl = "";

  static void setZzl(zza message, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.zzl = value;
  }

  private String zzm = "";

  private String zzn = "";

  private String zzo = "";

  private String zzp = "";

  static void setZzp(zza message, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.zzp = value;
  }

  private String zzq = "";

  private String zzr = "";

  /**
   * Field 31 starts as the shared empty list, which cannot be modified, so parsing copies it
   * before the first add.
   */
  private Internal.ProtobufList<String> zzs = emptyProtobufList();

  /**
   * Combined with OR only when another message is merged in through VISIT; it is never written to
   * or read from the stream.
   */
  private int zza_3;

  @java.lang.Override
  public final void writeTo(CodedOutputStream output) throws IOException {
    // Fields are written in ascending field-number order, which is why zzg (6) and zzh (7) come
    // before zze (8) and zzf (9). A zero int or an empty string is skipped.
    if (zzb != 0) {
      output.writeInt32(3, zzb);
    }
    if (!zzc.isEmpty()) {
      output.writeString(4, zzc);
    }
    if (!zzd.isEmpty()) {
      output.writeString(5, zzd);
    }
    if (!zzg.isEmpty()) {
      output.writeString(6, zzg);
    }
    if (!zzh.isEmpty()) {
      output.writeString(7, zzh);
    }
    if (!zze.isEmpty()) {
      output.writeString(8, zze);
    }
    if (!zzf.isEmpty()) {
      output.writeString(9, zzf);
    }
    if (!zzi.isEmpty()) {
      output.writeString(10, zzi);
    }
    if (!zzj.isEmpty()) {
      output.writeString(11, zzj);
    }
    if (!zzk.isEmpty()) {
      output.writeString(12, zzk);
    }
    if (!zzl.isEmpty()) {
      output.writeString(13, zzl);
    }
    if (!zzm.isEmpty()) {
      output.writeString(14, zzm);
    }
    if (!zzn.isEmpty()) {
      output.writeString(15, zzn);
    }
    if (!zzo.isEmpty()) {
      output.writeString(16, zzo);
    }
    if (!zzp.isEmpty()) {
      output.writeString(17, zzp);
    }
    if (!zzq.isEmpty()) {
      output.writeString(26, zzq);
    }
    if (!zzr.isEmpty()) {
      output.writeString(27, zzr);
    }
    // Each element gets its own tagged entry, in list order. An empty list writes nothing, but
    // empty strings inside the list are still written.
    for (int i = 0; i < zzs.size(); i++) {
      output.writeString(31, zzs.get(i));
    }
  }

  @java.lang.Override
  public final int getSerializedSize() {
    // -1 marks a size not yet computed; after the first call the cached value is returned without
    // reading the fields again.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    // For example, zzb = 1 adds 2 bytes (one tag byte for field 3 plus one varint byte), and zzc =
    // "ab" adds 4 bytes (tag byte, length byte and two characters).
    if (zzb != 0) {
      size += CodedOutputStream.computeInt32Size(3, zzb);
    }
    if (!zzc.isEmpty()) {
      size += CodedOutputStream.computeStringSize(4, zzc);
    }
    if (!zzd.isEmpty()) {
      size += CodedOutputStream.computeStringSize(5, zzd);
    }
    if (!zzg.isEmpty()) {
      size += CodedOutputStream.computeStringSize(6, zzg);
    }
    if (!zzh.isEmpty()) {
      size += CodedOutputStream.computeStringSize(7, zzh);
    }
    if (!zze.isEmpty()) {
      size += CodedOutputStream.computeStringSize(8, zze);
    }
    if (!zzf.isEmpty()) {
      size += CodedOutputStream.computeStringSize(9, zzf);
    }
    if (!zzi.isEmpty()) {
      size += CodedOutputStream.computeStringSize(10, zzi);
    }
    if (!zzj.isEmpty()) {
      size += CodedOutputStream.computeStringSize(11, zzj);
    }
    if (!zzk.isEmpty()) {
      size += CodedOutputStream.computeStringSize(12, zzk);
    }
    if (!zzl.isEmpty()) {
      size += CodedOutputStream.computeStringSize(13, zzl);
    }
    if (!zzm.isEmpty()) {
      size += CodedOutputStream.computeStringSize(14, zzm);
    }
    if (!zzn.isEmpty()) {
      size += CodedOutputStream.computeStringSize(15, zzn);
    }
    if (!zzo.isEmpty()) {
      size += CodedOutputStream.computeStringSize(16, zzo);
    }
    if (!zzp.isEmpty()) {
      size += CodedOutputStream.computeStringSize(17, zzp);
    }
    if (!zzq.isEmpty()) {
      size += CodedOutputStream.computeStringSize(26, zzq);
    }
    if (!zzr.isEmpty()) {
      size += CodedOutputStream.computeStringSize(27, zzr);
    }

    {
      int dataSize = 0;
      for (int i = 0; i < zzs.size(); i++) {
        // computeStringSizeNoTag counts the length prefix plus the UTF-8 bytes, so a two-character
        // ASCII string adds 3 here. Field 31 with wire type 2 gives tag 31×8+2 = 250, which needs
        // two varint bytes.
        dataSize += CodedOutputStream.computeStringSizeNoTag(zzs.get(i));
      }
      size += dataSize;

      // each element of field 31 carries a two-byte tag
      size += 2 * zzs.size();
    }

    memoizedSerializedSize = size;
    return size;
  }

  /**
   * Starts from the empty default instance; copyOnWrite copies it before any change, so
   * DEFAULT_INSTANCE itself stays untouched.
   */
  public static zza_2 zza() {
    return DEFAULT_INSTANCE.toBuilder();
  }

  public static zza zzb() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Each call returns the single parser that GET_PARSER creates lazily.
   */
  public static Parser<zza> zzc() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  @java.lang.Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final java.lang.Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0,
      Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE:
        {
          // A fresh mutable message with every field at its default, for the builder or the parser
          // to fill.
          return new zza();
        }
      case IS_INITIALIZED:
        {
          // Returns a non-null value for every instance, whatever fields are set.
          return DEFAULT_INSTANCE;
        }
      case MAKE_IMMUTABLE:
        {
          // Only the list needs freezing, since int and String values cannot be changed anyway.
          // After this, adds to zzs are rejected, which is why parsing copies the list first.
          zzs.makeImmutable();
          return null;
        }
      case NEW_BUILDER:
        {
          return new zza_2();
        }
      case VISIT:
        {
          Visitor visitor = (Visitor) arg0;
          zza other = (zza) arg1;
          // For each field, the visitor gets a flag telling whether the field is set (non-zero or
          // non-empty) on this message and on the other one, and returns the value to keep. Each
          // assignment is independent, so the order here differs from writeTo without changing the
          // result.
          zzb =
              visitor.visitInt(zzb != 0, zzb, other.zzb != 0, other.zzb);
          zzc =
              visitor.visitString(
                  !zzc.isEmpty(),
                  zzc,
                  !other.zzc.isEmpty(),
                  other.zzc);
          zzd =
              visitor.visitString(
                  !zzd.isEmpty(),
                  zzd,
                  !other.zzd.isEmpty(),
                  other.zzd);
          zze =
              visitor.visitString(
                  !zze.isEmpty(),
                  zze,
                  !other.zze.isEmpty(),
                  other.zze);
          zzf =
              visitor.visitString(
                  !zzf.isEmpty(),
                  zzf,
                  !other.zzf.isEmpty(),
                  other.zzf);
          zzg =
              visitor.visitString(
                  !zzg.isEmpty(),
                  zzg,
                  !other.zzg.isEmpty(),
                  other.zzg);
          zzh =
              visitor.visitString(
                  !zzh.isEmpty(), zzh, !other.zzh.isEmpty(), other.zzh);
          zzi =
              visitor.visitString(
                  !zzi.isEmpty(), zzi, !other.zzi.isEmpty(), other.zzi);
          zzj =
              visitor.visitString(
                  !zzj.isEmpty(), zzj, !other.zzj.isEmpty(), other.zzj);
          zzk =
              visitor.visitString(
                  !zzk.isEmpty(),
                  zzk,
                  !other.zzk.isEmpty(),
                  other.zzk);
          zzl =
              visitor.visitString(
                  !zzl.isEmpty(),
                  zzl,
                  !other.zzl.isEmpty(),
                  other.zzl);
          zzm =
              visitor.visitString(
                  !zzm.isEmpty(),
                  zzm,
                  !other.zzm.isEmpty(),
                  other.zzm);
          zzn =
              visitor.visitString(
                  !zzn.isEmpty(),
                  zzn,
                  !other.zzn.isEmpty(),
                  other.zzn);
          zzo =
              visitor.visitString(
                  !zzo.isEmpty(),
                  zzo,
                  !other.zzo.isEmpty(),
                  other.zzo);
          zzp =
              visitor.visitString(
                  !zzp.isEmpty(),
                  zzp,
                  !other.zzp.isEmpty(),
                  other.zzp);
          zzq =
              visitor.visitString(
                  !zzq.isEmpty(), zzq, !other.zzq.isEmpty(), other.zzq);
          zzr =
              visitor.visitString(
                  !zzr.isEmpty(),
                  zzr,
                  !other.zzr.isEmpty(),
                  other.zzr);
          zzs = visitor.visitList(zzs, other.zzs);
          if (visitor == MergeFromVisitor.INSTANCE) {
            zza_3 |= other.zza_3;
          }
          return this;
        }
      case MERGE_FROM_STREAM:
        {
          CodedInputStream input = (CodedInputStream) arg0;

          boolean done = false;
          while (!done) {
            try {
              // Each tag is the field number times 8 plus the wire type. For example, 24 is field
              // 3 as a varint (3×8+0), 34 is field 4 length-delimited (4×8+2), and 210 is field 26
              // (26×8+2). Tag 0 means the input has ended.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default:
                  {
                    // Unknown fields are skipped and not kept. skipField returns false on an
                    // end-group tag, which also stops the loop.
                    if (!input.skipField(tag)) done = true;
                    break;
                  }
                case 24:
                  {
                    zzb = input.readInt32();
                    break;
                  }
                case 34:
                  {
                    // readStringRequireUtf8 throws InvalidProtocolBufferException on bytes that
                    // are not valid UTF-8, and that error is caught below. A single field that
                    // appears twice keeps the last value read.
                    zzc = input.readStringRequireUtf8();
                    break;
                  }
                case 42:
                  {
                    zzd = input.readStringRequireUtf8();
                    break;
                  }
                case 50:
                  {
                    zzg = input.readStringRequireUtf8();
                    break;
                  }
                case 58:
                  {
                    zzh = input.readStringRequireUtf8();
                    break;
                  }
                case 66:
                  {
                    zze = input.readStringRequireUtf8();
                    break;
                  }
                case 74:
                  {
                    zzf = input.readStringRequireUtf8();
                    break;
                  }
                case 82:
                  {
                    zzi = input.readStringRequireUtf8();
                    break;
                  }
                case 90:
                  {
                    zzj = input.readStringRequireUtf8();
                    break;
                  }
                case 98:
                  {
                    zzk = input.readStringRequireUtf8();
                    break;
                  }
                case 106:
                  {
                    zzl = input.readStringRequireUtf8();
                    break;
                  }
                case 114:
                  {
                    zzm = input.readStringRequireUtf8();
                    break;
                  }
                case 122:
                  {
                    zzn = input.readStringRequireUtf8();
                    break;
                  }
                case 130:
                  {
                    zzo = input.readStringRequireUtf8();
                    break;
                  }
                case 138:
                  {
                    zzp = input.readStringRequireUtf8();
                    break;
                  }
                case 210:
                  {
                    zzq = input.readStringRequireUtf8();
                    break;
                  }
                case 218:
                  {
                    zzr = input.readStringRequireUtf8();
                    break;
                  }
                case 250:
                  {
                    // Unlike the single fields, repeated occurrences of tag 250 accumulate: one
                    // list entry per occurrence, in stream order.
                    String s = input.readStringRequireUtf8();
                    if (!zzs.isModifiable()) {
                      zzs = mutableCopy(zzs);
                    }
                    zzs.add(s);
                    break;
                  }
              }
            } catch (InvalidProtocolBufferException e) {
              // A parse error leaves the method as a RuntimeException that carries this partly
              // filled message.
              throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
              // Other I/O errors are first wrapped in InvalidProtocolBufferException, so callers
              // see one error type with the partial message attached.
              throw new RuntimeException(
                  new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
            }
          }
        }
        // falls through: merging ends by returning the default instance
      case GET_DEFAULT_INSTANCE:
        {
          return DEFAULT_INSTANCE;
        }
      case GET_PARSER:
        {
          // Double-checked locking: parser is volatile, so at most one parser is created and every
          // thread sees it fully built.
          if (parser == null) {
            synchronized (zza.class) {
              if (parser == null) {
                parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
              }
            }
          }
          return parser;
        }
    }
    // Reached only for a method value that no case above handles.
    throw new UnsupportedOperationException();
  }

  /**
   * Shared by every zza() and zzb() call and used as the builder's starting point, so it is frozen
   * in the static block before any builder can use it.
   */
  private static final zza DEFAULT_INSTANCE;

  static {
    DEFAULT_INSTANCE = new zza();
    DEFAULT_INSTANCE.makeImmutable();
  }
  /**
   * Stays null until the first GET_PARSER request.
   */
  private static volatile Parser<zza> parser;
}
