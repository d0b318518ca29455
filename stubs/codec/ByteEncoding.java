// Stand-in for the hex encoder of Huawei's secure-encrypt library (not served by any registry),
// which crypto.hash.DigestUtils uses to turn digests into text. Only the member the app calls.
package codec;

public final class ByteEncoding {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private ByteEncoding() {
    }

    // Two hex digits per byte; an empty or null array gives "".
    public static String encode(byte[] bytes) {
        if (bytes == null || bytes.length == 0)
            return "";
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = DIGITS[(bytes[i] >> 4) & 0x0F];
            out[2 * i + 1] = DIGITS[bytes[i] & 0x0F];
        }
        return new String(out);
    }
}
