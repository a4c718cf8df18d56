package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * A flat XML tokenizer for the portal's documents. "&lt;a/&gt;" gives a start and an end token;
 * declarations, comments and white-space-only text are skipped; text and attribute values are
 * taken as written (no entities). At the end every call returns a type 8 token.
 */
final class XmlParser {

  private final Reader reader;
  private int next = -2;
  private XmlToken pendingEnd;

  XmlParser(Reader reader) {
    this.reader = reader;
  }

  private int read() throws IOException {
    int c = next != -2 ? next : reader.read();
    next = -2;
    return c;
  }

  XmlToken nextToken() throws IOException {
    if (pendingEnd != null) {
      XmlToken token = pendingEnd;
      pendingEnd = null;
      return token;
    }
    while (true) {
      int c = read();
      if (c == -1) {
        return new XmlToken(8, null, null, null);
      }
      if (c != '<') {
        StringBuffer text = new StringBuffer();
        boolean blank = true;
        while (c != -1 && c != '<') {
          blank &= c <= ' ';
          text.append((char) c);
          c = reader.read();
        }
        next = c;
        if (!blank) {
          return new XmlToken(128, null, text.toString(), null);
        }
        continue;
      }
      c = read();
      if (c == '?' || c == '!') {
        // A declaration or comment ends at the next '>' (comments hold none here).
        while (c != -1 && c != '>') {
          c = read();
        }
        continue;
      }
      boolean end = c == '/';
      if (end) {
        c = read();
      }
      StringBuffer name = new StringBuffer();
      while (c > ' ' && c != '>' && c != '/') {
        name.append((char) c);
        c = read();
      }
      Vector attributes = new Vector();
      while (c != '>' && c != -1) {
        if (c == '/') {
          pendingEnd = new XmlToken(16, name.toString(), null, null);
        } else if (c > ' ') {
          StringBuffer key = new StringBuffer();
          while (c != '=' && c > ' ') {
            key.append((char) c);
            c = read();
          }
          while (c != '"' && c != '\'' && c != -1) {
            c = read();
          }
          int quote = c;
          StringBuffer value = new StringBuffer();
          while ((c = read()) != quote && c != -1) {
            value.append((char) c);
          }
          attributes.addElement(new XmlAttribute(key.toString(), value.toString()));
        }
        c = read();
      }
      return new XmlToken(end ? 16 : 64, name.toString(), null, attributes);
    }
  }
}
