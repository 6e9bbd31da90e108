/*
 * Checks that a request built from nested messages survives a protobuf round trip unchanged, and
 * that the parser refuses a truncated byte array.
 */
package com.google.android.datatransport.cct.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import org.junit.Test;

public class LogRequestTest {

    @Test
    public void logRequestSerialisesAndParsesBackEqual() throws Exception {
        zze event = zze.zza().zza(1700000000000L).zza(7).zzb(42L).zzc(3600L)
                .zza(ByteString.copyFromUtf8("payload")).zza(zzi.zzb().toBuilder()).build();
        zzf log = zzf.zza().zza(1700000000001L).zzb(43L).zza(1000)
                .zza(zzc.zza().zza(zzc.zzb.zza(4)).build())
                .zza(event.toBuilder()).build();
        zzb request = zzb.zza().zza(log).build();

        byte[] bytes = request.toByteArray();
        // Parsing with the request's own parser gives back a zzb, which must equal the original
        // field for field.
        zzb back = request.getParserForType().parseFrom(bytes);

        assertEquals(request, back);
        assertEquals(bytes.length, request.getSerializedSize());
        // An empty zzb differs from the parsed one, so the equality above cannot hold on default
        // values alone.
        assertNotEquals(zzb.zza().build(), back);
    }

    @Test
    public void malformedBytesAreRefused() {
        byte[] truncated = {0x0A, 0x05, 0x01};
        assertThrows(InvalidProtocolBufferException.class,
                () -> zzb.zza().build().getParserForType().parseFrom(truncated));
    }
}
