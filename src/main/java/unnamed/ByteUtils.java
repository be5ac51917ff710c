/*
 * Static helpers for raw text bytes: one turns little-endian UTF-16 bytes into chars, two check
 * whether a byte array is well-formed UTF-8 or fits a two-byte GBK range, and one checks a string
 * for characters above 127. The methods share no state, so they can be called in any order.
 */
package unnamed;

public final class ByteUtils {
    // Decodes little-endian UTF-16 bytes
    public static char[] decodeUtf16(byte[] data, int offset, int length) {
        // A null or empty array returns null, not an empty char array.
        if (data == null || data.length <= 0) {
            return null;
        } else {
            // A range that runs past the end is cut short; for example, with 10 bytes, offset 4
            // and length 8, length becomes 6.
            if (offset + length > data.length) {
                length = data.length - offset;
            }

            // Halving drops an odd last byte, so 7 bytes give 3 chars.
            char[] result = new char[length /= 2];

            for (int i = 0; i < length; ++i) {
                // The low byte comes first, and masking with 255 stops sign extension; the bytes
                // 0x41, 0x00 give 'A'.
                result[i] = (char) ((data[offset + i * 2] & 255) + ((data[offset + i * 2 + 1] & 255) << 8));
            }

            return result;
        }
    }


    public static boolean isValidUtf8(byte[] data) {
        // Counts the continuation bytes still expected; 0 means the next byte starts a new
        // character.
        int state = 0;
        int sequenceLength = 0;
        long currentCodePoint = 0L;

        for (int i = 0; i < data.length; ++i) {
            byte b = data[i];

            if (state == 0) {
                if ((b & 128) != 0) {
                    // Lead bytes 110xxxxx through 1111110x expect one to five continuation bytes,
                    // so sequences of up to six bytes pass.
                    if ((b & 224) == 192) {
                        sequenceLength = 1;
                        state = 1;
                        currentCodePoint = (long) (b & 31);
                    } else if ((b & 240) == 224) {
                        sequenceLength = 2;
                        state = 2;
                        currentCodePoint = (long) (b & 15);
                    } else if ((b & 248) == 240) {
                        sequenceLength = 3;
                        state = 3;
                        currentCodePoint = (long) (b & 7);
                    } else if ((b & 252) == 248) {
                        sequenceLength = 4;
                        state = 4;
                        currentCodePoint = (long) (b & 3);
                    } else {
                        // Stray continuation bytes (10xxxxxx) and the bytes 0xFE and 0xFF end up
                        // here and fail.
                        if ((b & 254) != 252) {
                            return false;
                        }

                        sequenceLength = 5;
                        state = 5;
                        currentCodePoint = (long) (b & 1);
                    }
                }
            } else {
                if ((b & 192) != 128) {
                    return false;
                }

                // Each continuation byte appends its low 6 bits to the value being built.
                currentCodePoint <<= 6;
                currentCodePoint += (long) (b & 63);
                --state;

                // Reject overlong encodings once the sequence is complete
                if (state == 0) {
                    // For example, C0 80 decodes to 0 with one continuation byte, which is below
                    // 128, so it is rejected.
                    if (sequenceLength == 1 && currentCodePoint < 128L || sequenceLength == 2 && currentCodePoint < 2048L || sequenceLength == 3 && currentCodePoint < 65536L || sequenceLength == 4 && currentCodePoint < 2097152L || sequenceLength == 5 && currentCodePoint < 67108864L) {
                        return false;
                    }
                }
            }
        }

        // A sequence still expecting continuation bytes at the end is truncated.
        return state == 0;
    }


    public static boolean isValidGbk(byte[] data) {
        for (int n = 0; n < data.length; ++n) {
            int b = data[n] & 255;

            // Bytes up to 127 stand alone; a higher byte must pair with the next one, and both
            // must lie in the ranges checked below.
            if (b > 127) {
                // A high byte in the last position has no partner, so the check fails.
                if (n == data.length - 1) {
                    return false;
                }

                // Pre-increment consumes the trail byte, so the loop does not read it again as a
                // lead byte.
                int next = data[++n] & 255;

                if (b < 161 || b > 247 || next < 161 || next > 254) {
                    return false;
                }
            }
        }

        return true;
    }


    public static boolean hasNonAscii(String input) {
        // A null string gives false.
        if (input != null) {
            int len = input.length();

            for (int i = 0; i < len; ++i) {
                char ch = input.charAt(i);

                if (ch > 127) {
                    return true;
                }
            }
        }

        return false;
    }
}
