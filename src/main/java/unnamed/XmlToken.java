package unnamed;

import java.util.Vector;

/**
 * One token of XmlParser: type 64 start tag (also of an empty element), 16 end tag, 128 text,
 * 8 end of the document. Text tokens have no name.
 */
final class XmlToken {

  private final int type;
  private final String name;
  private final String text;
  private final Vector attributes;

  XmlToken(int type, String name, String text, Vector attributes) {
    this.type = type;
    this.name = name;
    this.text = text;
    this.attributes = attributes;
  }

  int getType() {
    return type;
  }

  String getName() {
    return name;
  }

  String getText() {
    return text;
  }

  /** null when the tag has no such attribute. */
  XmlAttribute getAttribute(String name) {
    for (int i = 0; attributes != null && i < attributes.size(); i++) {
      XmlAttribute attribute = (XmlAttribute) attributes.elementAt(i);
      if (attribute.name.equals(name)) {
        return attribute;
      }
    }
    return null;
  }
}
