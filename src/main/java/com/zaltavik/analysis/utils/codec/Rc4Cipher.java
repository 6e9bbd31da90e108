/*
 * Encrypts strings with a keyed stream cipher and frames the result as text. encrypt
 * Base64-encodes the UTF-8 input, then rc4Process derives a cipher key from hex digests of the
 * supplied key plus a four-character seed. It runs the RC4 key schedule and keystream over the
 * payload, XORing one character at a time. When encoding, the seed comes from a digest of the
 * current time and is emitted as a prefix before the Base64 ciphertext; when decoding, that prefix
 * is read back and the plaintext's 10-character field and 16-character checksum are verified.
 */
package com.zaltavik.analysis.utils.codec;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Description:RC4加解密<br/>
 */
public class Rc4Cipher {

    private static final String UNUSED_KEY = "";
    private static final String DEFAULT_KEY = "";

    /**
     * Throws if offset + length runs past the end of data.
     */
    private static String substringAt(String data, int offset, int length) {
        return data.substring(offset, offset + length);
    }

    private static String processWithKey(String source, String action, String key) {
        return rc4Process(source, action, key, 0);
    }

    private static String rc4Process(String source, String action, String cryptKey, int expiry) {
        // The key's hex digest is split into two 16-character halves; keyA feeds the cipher key
        // and keyB the checksum.
        String keyDigest = md5Hex(cryptKey);

        String keyA = md5Hex(substringAt(keyDigest, 0, 16));
        String keyB = md5Hex(substringAt(keyDigest, 16, 16));

        String randomSeed = substringAt(source, 0, 4);
        String timeKey = sliceFrom(digestLong(nowMillis()), -4);
        // The seed is the input's first four characters when decoding and the time-derived four
        // characters when encoding, so decoding rebuilds the same key from the emitted prefix.
        String keySeed = keyA + md5Hex(keyA + (action.equals("DECODE") ? randomSeed : timeKey));

        int keySeedSize = keySeed.length();

        String payload = decodeBase64Text(sliceFrom(source, 4));

        if (!action.equals("DECODE")) {
            String expiryText = lastTenDigits(UNUSED_KEY, 0L);

            String checksum = substringAt(md5Hex(source + keyB), 0, 16);
            payload = expiryText + checksum + source;
        }

        int payloadSize = payload.length();

        StringBuffer plainBuffer = new StringBuffer();

        int cryptReg = 256;
        int[] table = new int[cryptReg];
        int charCode;

        // Key schedule: start from the identity permutation of 0..255, then swap entries driven by
        // keySeed characters cycled over its length.
        for (charCode = 0; charCode < cryptReg; charCode++) {
            table[charCode] = charCode;
        }

        int[] keyTable = new int[cryptReg];
        int keyIndex;
        for (keyIndex = 0; keyIndex <= 255; keyIndex++) {
            keyTable[keyIndex] = keySeed.charAt(keyIndex % keySeedSize);
        }

        int shuffler = 0;
        for (keyIndex = 0; keyIndex < cryptReg; keyIndex++) {
            shuffler = (shuffler + table[keyIndex] + keyTable[keyIndex]) % cryptReg;

            int tmp = table[keyIndex];
            table[keyIndex] = table[shuffler];
            table[shuffler] = tmp;
        }

        int direction = 0;
        int offset = 0;

        // Keystream: each step advances offset, moves direction by table[offset], swaps both
        // entries and XORs the payload character with table[(table[offset] + table[direction]) %
        // 256].
        for (int cursor = 0; cursor < payloadSize; cursor++) {
            offset++;
            offset %= 256;
            direction = (direction + table[offset]) % 256;

            int tmp = table[offset];
            table[offset] = table[direction];
            table[direction] = tmp;

            int xorCode = payload.charAt(cursor) ^ table[(table[offset] + table[direction]) % 256];
            plainBuffer.append((char) xorCode);
        }

        String result;
        if (action.equals("DECODE")) {
            String plainBlock = plainBuffer.substring(0, plainBuffer.length());

            // Decrypted layout is a 10-character numeric field, a 16-character checksum, then the
            // message from index 26; the field must parse to 0.
            int endNow = Integer.parseInt(substringAt(plainBlock.toString(), 0, 10));

            if (endNow == 0 &&
                    substringAt(plainBlock.toString(), 10, 16)
                            .equals(substringAt(md5Hex(sliceFrom(plainBlock.toString(), 26) + keyB), 0, 16)
                            )) {
                // Only a matching checksum over message + keyB releases the message; otherwise
                // UNUSED_KEY is returned.
                result = sliceFrom(plainBlock.toString(), 26);
            } else {
                result = UNUSED_KEY;
            }
        } else {
            result = timeKey + encodeBase64Text(plainBuffer.toString());
        }
        return result;
    }

    /**
     * A positive offset returns the suffix from that index; zero or negative returns the last
     * -offset characters, e.g. sliceFrom("abcdef", -4) gives "cdef".
     */
    private static String sliceFrom(String data, int offset) {
        return offset > 0 ? data.substring(offset) : data.substring(data.length() + offset);
    }

    /**
     * Returns null on any failure after printing the stack trace.
     */
    public static String encrypt(String source, String key) {
        String result = null;

        try {

            String realCode = Base64.encodeToString((source).getBytes("utf-8"), Base64.DEFAULT);

            result = processWithKey(realCode, "ENCODE", key + DEFAULT_KEY);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return result;
    }

    private static long nowMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Returns the last ten characters of the value's decimal text, e.g. 1234567890123 gives
     * "4567890123".
     */
    private static String lastTenDigits(String data, long value) {
        String text = value + UNUSED_KEY;
        return text.substring(text.length() - 10);
    }

    /**
     * Emits two lowercase hex digits per byte, zero-padded, e.g. 0x0A becomes "0a".
     */
    private static String toHex(byte[] bytes) {
        StringBuffer builder = new StringBuffer();
        for (int cursor = 0; cursor < bytes.length; cursor++) {
            String hex = Integer.toHexString(bytes[cursor] & 0xFF);

            if (hex.length() == 1) {
                builder.append("0").append(hex);
            } else {
                builder.append(hex);
            }
        }
        return builder.toString();
    }

    /**
     * Returns null on any Throwable, including OutOfMemoryError.
     */
    private static String encodeBase64Text(String data) {
        String encoded = null;

        try {
            encoded = new String(Base64Codec.encodeBase64(data.getBytes()));
        } catch (OutOfMemoryError ignored) {

        } catch (Throwable ignored) {
        }

        return encoded;
    }

    public static String encodeText(String data) {
        return encrypt(data, DEFAULT_KEY);
    }

    private static String digestLong(long value) {
        return md5Hex(String.valueOf(value));
    }

    /**
     * On an exception, the exception's message is returned in place of decoded text.
     */
    private static String decodeBase64Text(String data) {
        String decoded;
        try {
            decoded = new String(Base64Codec.decodeBase64(data));
        } catch (Exception ex) {
            decoded = ex.getMessage();
        }

        return decoded;
    }

    /**
     * Returns null when the digest algorithm cannot be obtained; getBytes uses the platform
     * default charset.
     */
    private static String md5Hex(String data) {
        MessageDigest digestInstance;

        try {
            digestInstance = MessageDigest.getInstance(UNUSED_KEY);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            return null;
        }

        byte[] digest = digestInstance.digest(data.getBytes());
        return toHex(digest);
    }
}
