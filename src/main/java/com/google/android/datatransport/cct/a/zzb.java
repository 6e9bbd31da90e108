/*
 * Holds a protobuf-lite message whose only content is field 1, a repeated list of zzf messages
 * kept in order, and converts it to and from the wire format. The builder from zza() appends
 * elements through addZza, which rejects null and copies the list if it is frozen. Parsing in
 * MERGE_FROM_STREAM appends each nested message, read with the parser that zzf.zzb() returns.
 * writeTo and getSerializedSize walk the same list, the size is cached after it is first computed,
 * and the frozen DEFAULT_INSTANCE is both where builders start and what merging returns.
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

public final class zzb extends GeneratedMessageLite<zzb, zzb.zza>
    implements zzd {
  private zzb() {}

  public static final class zza
      extends GeneratedMessageLite.Builder<zzb, zza>
      implements zzd {
    private zza() {
      super(DEFAULT_INSTANCE);
    }

    /**
     * Appends rather than replaces, so calling it twice with the same value stores that value
     * twice.
     */
    public final zza zza(zzf value) {
      copyOnWrite();
      zzb.addZza(instance, value);
      return this;
    }
  }

  /**
   * Starts as the shared unmodifiable empty list; an empty list serializes to zero bytes.
   */
  private Internal.ProtobufList<zzf> zza = emptyProtobufList();

  static void addZza(zzb message, zzf value) {
    if (value == null) {
      throw new NullPointerException();
    }
    // The copy before the first add is needed because both the starting list and any list frozen
    // by MAKE_IMMUTABLE reject additions.
    if (!message.zza.isModifiable()) {
      message.zza = mutableCopy(message.zza);
    }
    message.zza.add(value);
  }

  @java.lang.Override
  public final void writeTo(CodedOutputStream output) throws IOException {
    for (int i = 0; i < zza.size(); i++) {
      // Each element is written under tag 10 (field 1, length-delimited, 1×8+2) with its own
      // length prefix, in list order.
      output.writeMessage(1, zza.get(i));
    }
  }

  @java.lang.Override
  public final int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    for (int i = 0; i < zza.size(); i++) {
      // computeMessageSize counts the tag byte, the length prefix and the nested message's own
      // size; a 5-byte nested message adds 1 + 1 + 5 = 7.
      size += CodedOutputStream.computeMessageSize(1, zza.get(i));
    }
    memoizedSerializedSize = size;
    return size;
  }

  public static zza zza() {
    return DEFAULT_INSTANCE.toBuilder();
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
          return new zzb();
        }
      case IS_INITIALIZED:
        {
          return DEFAULT_INSTANCE;
        }
      case MAKE_IMMUTABLE:
        {
          zza.makeImmutable();
          return null;
        }
      case NEW_BUILDER:
        {
          return new zza();
        }
      case VISIT:
        {
          Visitor visitor = (Visitor) arg0;
          zzb other = (zzb) arg1;
          // The visitor decides which list to keep, or how to combine the two.
          zza = visitor.visitList(zza, other.zza);
          return this;
        }
      case MERGE_FROM_STREAM:
        {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;

          boolean done = false;
          while (!done) {
            try {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default:
                  {
                    // Unknown fields are dropped. skipField returns false on an end-group tag,
                    // which ends the loop.
                    if (!input.skipField(tag)) done = true;
                    break;
                  }
                case 10:
                  {
                    if (!zza.isModifiable()) {
                      zza = mutableCopy(zza);
                    }
                    // The extension registry is passed on to the nested parse. A malformed element
                    // raises InvalidProtocolBufferException, handled below with the partly filled
                    // message attached.
                    zza.add(
                        input.readMessage(zzf.zzb(), extensionRegistry));
                    break;
                  }
              }
            } catch (InvalidProtocolBufferException e) {
              throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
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
          // Double-checked locking on the volatile parser creates the parser at most once.
          if (parser == null) {
            synchronized (zzb.class) {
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

  private static final zzb DEFAULT_INSTANCE;

  static {
    DEFAULT_INSTANCE = new zzb();
    DEFAULT_INSTANCE.makeImmutable();
  }
  private static volatile Parser<zzb> parser;
}
