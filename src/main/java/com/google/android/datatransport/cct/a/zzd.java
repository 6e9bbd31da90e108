package com.google.android.datatransport.cct.a;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * The shared OrBuilder interface of the messages and their builders.
 */
public interface zzd extends MessageLiteOrBuilder {
}
