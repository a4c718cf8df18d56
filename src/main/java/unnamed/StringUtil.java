package unnamed;

/**
 * Text helpers of the portal protocol.
 */
final class StringUtil {

  private static byte[] utf8(String text) {
    try {
      return text.getBytes("UTF-8");
    } catch (Exception e) {
      return text.getBytes();
    }
  }

  /** Base64 of the UTF-8 bytes (the ud credentials and the shared session). */
  static String encode(String text) {
    return Base64.encode(utf8(text));
  }

  static byte[] decode(String text) {
    return Base64.decode(text);
  }

  static void sort(String[] array, ImageComparator order) {
    for (int i = 1; i < array.length; i++) {
      String value = array[i];
      int j = i;
      for (; j > 0 && order.compare(array[j - 1], value) > 0; j--) {
        array[j] = array[j - 1];
      }
      array[j] = value;
    }
  }

  /** Keeps letters, digits, '.' and '-'; every other UTF-8 byte becomes %XX, so an SMS field or a request value holds no space or '&'. */
  static String escape(String text) {
    StringBuffer sb = new StringBuffer();
    byte[] bytes = utf8(text);
    for (int i = 0; i < bytes.length; i++) {
      int c = bytes[i] & 0xff;
      if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '.' || c == '-') {
        sb.append((char) c);
      } else {
        sb.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
      }
    }
    return sb.toString();
  }

  /** A keyed 32-bit checksum of text, in hex. */
  static String sign(String text, String key) {
    String s = key + text + key;
    int h = 0;
    for (int i = 0; i < s.length(); i++) {
      h = 31 * h + s.charAt(i);
    }
    return Integer.toHexString(h);
  }

  /** The labels of one translation are separated by '|'. */
  static String[] splitLabels(String text) {
    return com.lannolor.agave.ResourceLoader.split(text, '|');
  }
}
