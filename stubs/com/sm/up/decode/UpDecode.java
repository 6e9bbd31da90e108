// Stand-in for the ad server's transport codec (com.sm.up.decode.UpDecode), whose algorithm is not
// in this project: the plainest codec that changes the text, Base64 of its UTF-8 bytes. The ad
// server stand-in (com.up.stubs.AdsServer) uses the same class, so both sides agree. The key is
// ignored (the callers pass null).
package com.sm.up.decode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class UpDecode {
    public static String encodeTextForString(String text, String key) {
        return text == null ? null : Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** @return the decoded text, or null when the text is not encoded */
    public static String decodeTextForString(String text, String key) {
        try {
            return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
        } catch (RuntimeException notEncoded) {
            return null;
        }
    }
}
