/*
 * Encodes bytes to Base64 text and decodes it back using the standard alphabet (A–Z, a–z, 0–9,
 * '+', '/') with '=' padding. A static initializer fills two lookup tables, one from 6-bit value
 * to character and one from ASCII code to 6-bit value or -1. encodeBase64 packs each three bytes
 * into four characters and pads the tail. decodeBase64 strips whitespace in place, requires a
 * multiple of four characters, validates each group and returns null for malformed input.
 */
package com.zaltavik.analysis.utils.codec;

final class Base64Codec {
    private static final boolean UNUSED_FLAG = false;
    /**
     * Indexed by ASCII code; -1 marks characters outside the alphabet, including '='.
     */
    private static final byte[] DECODE_TABLE = new byte[128];
    private static final char PAD_CHAR = 61;
    private static final char[] ENCODE_TABLE = new char[64];
    private static final int BYTE_BITS = 8;
    private static final int TWO_BYTE_BITS = 16;
    private static final int GROUP_BITS = 24;
    private static final int QUARTET_SIZE = 4;
    private static final int UNUSED_GROUP = 64;
    private static final int ASCII_LIMIT = 128;
    private static final int SIGN = -128;

    private static boolean isBase64Char(char c) {
        // Codes of 128 and above are rejected before indexing so the 128-entry table cannot be
        // overrun.
        return c >= 128 ? false : DECODE_TABLE[c] != -1;
    }

    private static boolean isIgnorableChar(char c) {
        // Tab, line feed, carriage return and space are dropped before decoding.
        return c == 9 || c == 10 || c == 13 || c == 32;
    }

    private static boolean isPadChar(char c) {
        return c == 61;
    }

    /**
     * Compacts non-whitespace characters to the front of the same array and returns the new
     * logical length; slots past that length keep stale characters. A null array yields 0.
     */
    private static int stripIgnorableChars(char[] data) {
        int ctr = 0;
        if(data != null) {
            char[] source = data;
            int length = data.length;

            for(int index = 0; index < length; ++index) {
                char c = source[index];
                if(!isIgnorableChar(c)) {
                    data[ctr++] = c;
                }
            }
        }
        return ctr;
    }

    /**
     * Returns null for null input and an empty string for zero bytes.
     */
    protected static String encodeBase64(byte[] octets) {
        if(octets == null) {
            return null;
        } else {
            int octetCount = octets.length;
            int bitCount = octetCount * BYTE_BITS;
            if(bitCount == 0) {
                return "";
            } else {
                // Output length is ceil(bits / 24) * 4, e.g. 5 bytes = 40 bits gives 2 groups and
                // 8 characters.
                char[] out = new char[((bitCount % GROUP_BITS == 0)?bitCount / GROUP_BITS:bitCount / GROUP_BITS + 1) * QUARTET_SIZE];
                int inPos = 0;
                int outPos = 0;

                for(int i = 0; i < octetCount / 3; ++i) {
                    byte b0 = octets[inPos++];
                    byte b1 = octets[inPos++];
                    byte b2 = octets[inPos++];
                    byte l0 = (byte)(b1 & 15);
                    byte l1 = (byte)(b0 & 3);
                    // Java's >> sign-extends negative bytes, so the XOR clears the copied sign
                    // bits and keeps each index in 0..63, e.g. b0 = -1 (0xFF): -1 >> 2 is still
                    // 0xFF, XOR 0xC0 gives 63.
                    byte h0 = (b0 & 128) == 0?(byte)(b0 >> 2):(byte)(b0 >> 2 ^ 192);
                    byte h1 = (b1 & 128) == 0?(byte)(b1 >> 4):(byte)(b1 >> 4 ^ 240);
                    byte h2 = (b2 & 128) == 0?(byte)(b2 >> 6):(byte)(b2 >> 6 ^ 252);
                    out[outPos++] = ENCODE_TABLE[h0];
                    // The low 2 bits of the first byte become the top 2 bits of the second index;
                    // the low 4 bits of the second byte feed the third.
                    out[outPos++] = ENCODE_TABLE[h1 | l1 << 4];
                    out[outPos++] = ENCODE_TABLE[h2 | l0 << 2];
                    out[outPos++] = ENCODE_TABLE[b2 & 63];
                }

                // Two leftover bytes give three characters and one '='; one leftover byte gives
                // two characters and "==".
                if(bitCount % GROUP_BITS == TWO_BYTE_BITS) {
                    byte b0 = octets[inPos++];
                    byte b1 = octets[inPos++];
                    byte l0 = (byte)(b1 & 15);
                    byte l1 = (byte)(b0 & 3);
                    byte h0 = (b0 & 128) == 0?(byte)(b0 >> 2):(byte)(b0 >> 2 ^ 192);
                    byte h1 = (b1 & 128) == 0?(byte)(b1 >> 4):(byte)(b1 >> 4 ^ 240);
                    out[outPos++] = ENCODE_TABLE[h0];
                    out[outPos++] = ENCODE_TABLE[h1 | l1 << 4];
                    out[outPos++] = ENCODE_TABLE[l0 << 2];
                    out[outPos++] = 61;
                } else if(bitCount % GROUP_BITS == BYTE_BITS) {
                    byte b0 = octets[inPos++];
                    byte l1 = (byte)(b0 & 3);
                    byte h0 = (b0 & 128) == 0?(byte)(b0 >> 2):(byte)(b0 >> 2 ^ 192);
                    out[outPos++] = ENCODE_TABLE[h0];
                    out[outPos++] = ENCODE_TABLE[l1 << 4];
                    out[outPos++] = 61;
                    out[outPos++] = 61;
                }

                return new String(out);
            }
        }
    }

    /**
     * Returns null for null input, for a stripped length that isn't a multiple of four, or for any
     * invalid group; only whitespace input yields an empty array.
     */
    protected static byte[] decodeBase64(String s) {
        if(s == null) {
            return null;
        } else {
            // toCharArray returns a new array, so the in-place stripping leaves the input string
            // unchanged.
            char[] base64Data = s.toCharArray();
            int len = stripIgnorableChars(base64Data);
            if(len % QUARTET_SIZE != 0) {
                return null;
            } else {
                int numberQuadruple = len / QUARTET_SIZE;
                if(numberQuadruple == 0) {
                    return new byte[0];
                } else {
                    // Sized for full groups; a padded last group shrinks the result into a fresh
                    // array below.
                    byte[] decodedData = new byte[numberQuadruple * 3];
                    int encodedIndex = 0;
                    int dataIndex = 0;

                    int i;
                    char b4;
                    char d2;
                    char d3;
                    char d4;
                    // Every group except the last must be four alphabet characters; padding is
                    // accepted only in the final group.
                    for(i = 0; i < numberQuadruple - 1; ++i) {
                        b4 = base64Data[dataIndex++];
                        d2 = base64Data[dataIndex++];
                        d3 = base64Data[dataIndex++];
                        d4 = base64Data[dataIndex++];
                        if(!isBase64Char(b4) || !isBase64Char(d2) || !isBase64Char(d3) || !isBase64Char(d4)) {
                            return null;
                        }

                        byte e1 = DECODE_TABLE[b4];
                        byte e2 = DECODE_TABLE[d2];
                        byte e3 = DECODE_TABLE[d3];
                        byte e4 = DECODE_TABLE[d4];
                        // Reassembles three bytes from four 6-bit values, e.g. "TWFu" gives 19,
                        // 22, 5, 46 and then bytes 77, 97, 110.
                        decodedData[encodedIndex++] = (byte)(e1 << 2 | e2 >> 4);
                        decodedData[encodedIndex++] = (byte)((e2 & 15) << 4 | e3 >> 2 & 15);
                        decodedData[encodedIndex++] = (byte)(e3 << 6 | e4);
                    }

                    b4 = base64Data[dataIndex++];
                    d2 = base64Data[dataIndex++];
                    if(isBase64Char(b4) && isBase64Char(d2)) {
                        d3 = base64Data[dataIndex++];
                        d4 = base64Data[dataIndex++];
                        byte e1 = DECODE_TABLE[b4];
                        byte e2 = DECODE_TABLE[d2];
                        if(isBase64Char(d3) && isBase64Char(d4)) {
                            byte e3 = DECODE_TABLE[d3];
                            byte e4 = DECODE_TABLE[d4];
                            decodedData[encodedIndex++] = (byte)(e1 << 2 | e2 >> 4);
                            decodedData[encodedIndex++] = (byte)((e2 & 15) << 4 | e3 >> 2 & 15);
                            decodedData[encodedIndex++] = (byte)(e3 << 6 | e4);
                            return decodedData;
                        } else if(isPadChar(d3) && isPadChar(d4)) {
                            // For "xx==" the low 4 bits of the second value must be zero, which
                            // rejects non-canonical encodings; the result holds i * 3 + 1 bytes.
                            if((e2 & 15) != 0) {
                                return null;
                            } else {
                                byte[] tmp = new byte[i * 3 + 1];
                                System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                                tmp[encodedIndex] = (byte)(e1 << 2 | e2 >> 4);
                                return tmp;
                            }
                        } else if(!isPadChar(d3) && isPadChar(d4)) {
                            byte e3 = DECODE_TABLE[d3];
                            // For "xxx=" the low 2 bits of the third value must be zero; the
                            // result holds i * 3 + 2 bytes.
                            if((e3 & 3) != 0) {
                                return null;
                            } else {
                                byte[] tmp = new byte[i * 3 + 2];
                                System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                                tmp[encodedIndex++] = (byte)(e1 << 2 | e2 >> 4);
                                tmp[encodedIndex] = (byte)((e2 & 15) << 4 | e3 >> 2 & 15);
                                return tmp;
                            }
                        } else {
                            // Any other padding pattern, such as '=' followed by a letter, is
                            // rejected.
                            return null;
                        }
                    } else {
                        return null;
                    }
                }
            }
        }
    }

    static {
        // Every decode entry is first set to -1, then letters map to 0–51, digits to 52–61, '+'
        // (43) to 62 and '/' (47) to 63; the encode table is filled as the exact inverse.
        int index;
        for(index = 0; index < 128; ++index) {
            DECODE_TABLE[index] = -1;
        }

        for(index = 90; index >= 65; --index) {
            DECODE_TABLE[index] = (byte)(index - 65);
        }

        for(index = 122; index >= 97; --index) {
            DECODE_TABLE[index] = (byte)(index - 97 + 26);
        }

        for(index = 57; index >= 48; --index) {
            DECODE_TABLE[index] = (byte)(index - 48 + 52);
        }

        DECODE_TABLE[43] = 62;
        DECODE_TABLE[47] = 63;

        for(index = 0; index <= 25; ++index) {
            ENCODE_TABLE[index] = (char)(65 + index);
        }

        index = 26;

        int offset;
        for(offset = 0; index <= 51; ++index) {
            ENCODE_TABLE[index] = (char)(97 + offset);
            ++offset;
        }

        index = 52;

        for(offset = 0; index <= 61; ++index) {
            ENCODE_TABLE[index] = (char)(48 + offset);
            ++offset;
        }

        ENCODE_TABLE[62] = 43;
        ENCODE_TABLE[63] = 47;
    }
}
