/*
 * Stateless Base64 conversion: encode packs each three input bytes into a 24-bit value and emits
 * four alphabet characters, padding a short final group with '='. decode gathers 6-bit values,
 * skips anything outside the alphabet, and turns a leftover group into its remaining bytes.
 */
package unnamed;

/**
 * Base64 (RFC 4648, with padding) for the portal's images and encoded fields.
 */
public final class Base64 {

  private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

  public static String encode(byte[] data) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < data.length; i += 3) {
      // Masking with 0xff stops sign extension, so byte -1 contributes 255.
      int n = (data[i] & 0xff) << 16;
      if (i + 1 < data.length) {
        n |= (data[i + 1] & 0xff) << 8;
      }
      if (i + 2 < data.length) {
        n |= data[i + 2] & 0xff;
      }
      sb.append(CHARS.charAt(n >> 18 & 63)).append(CHARS.charAt(n >> 12 & 63));
      sb.append(i + 1 < data.length ? CHARS.charAt(n >> 6 & 63) : '=');
      sb.append(i + 2 < data.length ? CHARS.charAt(n & 63) : '=');
    }
    return sb.toString();
  }

  /** Characters outside the alphabet (line breaks, padding) are skipped. */
  public static byte[] decode(String text) {
    // This is an upper bound, since skipped characters still count here; the array is trimmed at
    // the end.
    byte[] out = new byte[text.length() * 3 / 4];
    int n = 0;
    int bits = 0;
    int count = 0;
    for (int i = 0; i < text.length(); i++) {
      int v = CHARS.indexOf(text.charAt(i));
      if (v < 0) {
        continue;
      }
      bits = bits << 6 | v;
      if (++count == 4) {
        out[n++] = (byte) (bits >> 16);
        out[n++] = (byte) (bits >> 8);
        out[n++] = (byte) bits;
        bits = count = 0;
      }
    }
    // Three leftover values hold 18 bits, enough for two bytes with 2 spare bits, hence shifts 10
    // and 2. Two values hold 12 bits, enough for one byte, hence shift 4. A single leftover value
    // is dropped.
    if (count == 3) {
      out[n++] = (byte) (bits >> 10);
      out[n++] = (byte) (bits >> 2);
    } else if (count == 2) {
      out[n++] = (byte) (bits >> 4);
    }
    byte[] result = new byte[n];
    System.arraycopy(out, 0, result, 0, n);
    return result;
  }
}
