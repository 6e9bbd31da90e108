package com.google.android.datatransport.cct.a;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * The OrBuilder interface of zzf and its builder.
 */
public interface zzg extends MessageLiteOrBuilder {
}
