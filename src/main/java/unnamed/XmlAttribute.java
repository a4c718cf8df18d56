/*
 * One name and value pair that XmlParser reads from a start tag.
 */
package unnamed;

final class XmlAttribute {

  final String name;
  private final String value;

  XmlAttribute(String name, String value) {
    this.name = name;
    this.value = value;
  }

  String getValue() {
    return value;
  }
}
