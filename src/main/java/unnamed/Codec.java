/*
 * Converts between raw bytes and Base64 text. Encode packs each group of three input bytes into
 * four alphabet characters and pads a short last group. Decode collects six bits per character and
 * emits a byte whenever eight are buffered.
 */
package unnamed;

/**
 * Base64 (RFC 4648 alphabet, '=' padding) for the text fields of requests and replies.
 */
public final class Codec {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static byte[] encode(byte[] data) {
        // Four output bytes per started group of three, e.g. 4 input bytes give (4+2)/3*4 = 8.
        byte[] out = new byte[(data.length + 2) / 3 * 4];
        int o = 0;
        for (int i = 0; i < data.length; i += 3) {
            int b0 = data[i] & 0xff;
            int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
            int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
            out[o++] = (byte) ALPHABET.charAt(b0 >> 2);
            out[o++] = (byte) ALPHABET.charAt((b0 & 3) << 4 | b1 >> 4);
            // A one-byte last group ends in "==", a two-byte group in one '='.
            out[o++] = (byte) (i + 1 < data.length ? ALPHABET.charAt((b1 & 15) << 2 | b2 >> 6) : '=');
            out[o++] = (byte) (i + 2 < data.length ? ALPHABET.charAt(b2 & 63) : '=');
        }
        return out;
    }

    /**
     * Characters outside the alphabet (line breaks, spaces) are skipped; '=' ends the data.
     */
    public static byte[] decode(String text) {
        byte[] out = new byte[text.length() * 3 / 4];
        int o = 0;
        int bits = 0;
        int count = 0;
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c == '=') {
                break;
            }
            int v = ALPHABET.indexOf(c);
            if (v < 0) {
                continue;
            }
            bits = bits << 6 | v;
            count += 6;
            if (count >= 8) {
                count -= 8;
                // The top eight buffered bits form the byte and the leftover count bits wait for
                // the next character; older bits that shift out of the int never reach the cast.
                out[o++] = (byte) (bits >> count);
            }
        }
        byte[] result = new byte[o];
        System.arraycopy(out, 0, result, 0, o);
        return result;
    }
}
