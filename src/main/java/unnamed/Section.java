package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Container for a section, holding its entries and variables.
 */

final class Section {

  /**
   * <code>String</code> reference to the section's name.
   */
  String name;

  /**
   * <code>String</code> reference written as the section's current value.
   */
  String currency;

  /**
   * <code>String</code> reference to a section's documentation.
   */
  String doc;

  /**
   * <code>String</code> reference to the section's description.
   */
  String description;

  /**
   * <code>Hashtable</code> containing section entries, keyed by their key name.
   */
  private Hashtable entries;

  /**
   * <code>Hashtable</code> containing variable entries.
   */
  private Hashtable variables;

  /**
   * Constructor method.
   *
   * @param name section name
   * @param currency the currency
   */
  Section(String name, String currency) {
    this.name = name;
    this.currency = currency;
    entries = new Hashtable();
    variables = new Hashtable();
  }

  /**
   * Adds an entry to the internal Hashtable of entry objects.
   *
   * @param entry The object to be added.
   */
  final void addEntry(Entry entry) {
    // The entry's back-reference is set before insertion. Entries are keyed by id, so a second
    // entry with the same id replaces the first, and a null id throws NullPointerException.
    entry.country = this;
    entries.put(entry.id, entry);
  }

  /**
   * Retrieves a vector of each Entry name.
   *
   * @return Vector containing Entry names.
   */
  final Vector entryNames() {
    Vector vector = new Vector();
    for (
      Enumeration enumeration = entries.elements();
      enumeration.hasMoreElements(); ) {
      Entry element = (Entry) enumeration.nextElement();
      // Collects names, not keys, in Hashtable enumeration order, which is unspecified.
      vector.addElement(element.name);
    }
    return vector;
  }

  final Enumeration getEntries() {
    return entries.elements();
  }

  /**
   * Retrieves an Entry via its unique key name.
   *
   * @param key the entry key.
   * @return the Entry indexed by the given key name, or null if it is not found.
   */
  final Entry getEntry(String key) {
    return (Entry) entries.get(key);
  }

  /**
   * Retrieves an Entry via its name. Contrary to
   * <code>getEntry</code>, this method will search the whole
   * Hashtable of entries instead of relying on the Entries' unique key
   * name.
   *
   * @param entryName the Entry's name.
   *
   * @return The matching Entry object, or null if none matches.
   */
  final Entry findEntry(String entryName) {
    for (
      Enumeration enumeration = entries.elements(); enumeration.hasMoreElements();
      ) {
      Entry entry = (Entry) enumeration.nextElement();
      // A linear scan that returns the first match in enumeration order. Every entry's name must
      // be non-null.
      if (entry.name.equals(entryName)) {
        return entry;
      } else {
        entry.equals(entry);
      }
    }
    return null;
  }

  final void addVariable(Offer item) {
    // Keyed by id, so a repeated id replaces the earlier item.
    variables.put(item.id, item);
  }

  final Enumeration getVariables() {
    return variables.elements();
  }

  final Offer getVariable(String key) {
    return (Offer) variables.get(key);
  }

  /**
   * Returns a String containing an XML representation of stored entries.
   *
   * @return String containing XML representation.
   */
  final String toXml() {
    StringBuffer sbuf = new StringBuffer();
    // Values are inserted as they are, so they must not contain quotes or angle brackets. A null
    // name or currency is written as "null".
    sbuf.append("<c n=\"").append(name);
    sbuf.append("\" curr=\"").append(currency).append("\">");
    if (description != null) {
      sbuf.append("<da>").append(description).append("</da>");
    }
    if (doc != null) {
      sbuf.append("<do>").append(doc).append("</do>");
    }
    // All entries are written first, then all variables, each in Hashtable enumeration order.
    for (
      Enumeration enumeration = getEntries(); enumeration.hasMoreElements();) {
      Entry entry = (Entry) enumeration.nextElement();
      sbuf.append(entry.toXml());
    }
    for (
      Enumeration enumeration = getVariables(); enumeration.hasMoreElements();
      ) {
      Offer item = (Offer) enumeration.nextElement();
      sbuf.append("<vg ").append("id=\"").append(item.id).append("\" l=\"");
      sbuf.append(item.networkId);
      // The q attribute is left out when qualifier is null, while l is always written.
      if (item.qualifier != null) {
        sbuf.append("\" q=\"").append(item.qualifier);
      }
      sbuf.append("\"/>");
    }
    sbuf.append("</c>");
    return sbuf.toString();
  }
}
