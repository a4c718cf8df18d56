package unnamed;

/**
 * A billing link of an operator: the SMS keyword, the short code it goes to, the price shown
 * and the billing type ("DO" is double opt-in). kind is 1 for the default link (&lt;l&gt;), 0 otherwise.
 */
final class ServiceLink {

  String id;
  String keyword;
  String address;
  String description;
  String route;
  int kind;

  ServiceLink(String id, String keyword, String address, String description, String route, int kind) {
    this.id = id;
    this.keyword = keyword;
    this.address = address;
    this.description = description;
    this.route = route;
    this.kind = kind;
  }

  String toXml() {
    return "<" + (kind == 1 ? "l" : "s") + " id=\"" + id + "\" k=\"" + keyword + "\" sc=\"" + address
        + "\" pr=\"" + description + "\" bt=\"" + route + "\"/>";
  }
}
