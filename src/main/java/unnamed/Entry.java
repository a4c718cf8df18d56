/*
 * Holds one operator's SMSC prefixes and billing links in the order they were added. It looks
 * links up by id or by kind, and writes the operator back out as an o element: its sm prefix
 * children come first, then each link's own XML.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An operator of a country: its SMSC prefixes and billing links.
 */
final class Entry {

  String name;
  String id;
  Section country;
  private Vector prefixes = new Vector();
  private Vector links = new Vector();

  Entry(String name, String id) {
    this.name = name;
    this.id = id;
  }

  void addPrefix(String prefix) {
    prefixes.addElement(prefix);
  }

  Enumeration getPrefixes() {
    return prefixes.elements();
  }

  void addLink(ServiceLink link) {
    links.addElement(link);
  }

  /**
   * This is a linear scan, so the first link with a matching id wins; null means no link has that
   * id.
   */
  ServiceLink getNetwork(String id) {
    for (int i = 0; i < links.size(); i++) {
      ServiceLink link = (ServiceLink) links.elementAt(i);
      if (link.id.equals(id)) {
        return link;
      }
    }
    return null;
  }

  /** The first &lt;l&gt; link. */
  ServiceLink getDefaultNetwork() {
    for (int i = 0; i < links.size(); i++) {
      ServiceLink link = (ServiceLink) links.elementAt(i);
      if (link.kind == 1) {
        return link;
      }
    }
    return null;
  }

  String toXml() {
    StringBuffer sb = new StringBuffer("<o n=\"").append(name).append("\" id=\"").append(id).append("\">");
    // Prefixes are written before links, each group in insertion order.
    for (int i = 0; i < prefixes.size(); i++) {
      sb.append("<sm>").append(prefixes.elementAt(i)).append("</sm>");
    }
    for (int i = 0; i < links.size(); i++) {
      sb.append(((ServiceLink) links.elementAt(i)).toXml());
    }
    return sb.append("</o>").toString();
  }
}
