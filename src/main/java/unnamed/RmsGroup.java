package unnamed;

/**
 * Another MIDlet suite family sharing the "tqmusid" store: the vendor and its suite names.
 */
final class RmsGroup {

  String vendor;
  String[] suites;

  RmsGroup(String vendor, String[] suites) {
    this.vendor = vendor;
    this.suites = suites;
  }

  public boolean equals(Object other) {
    return other instanceof RmsGroup && ((RmsGroup) other).vendor.equals(vendor);
  }

  String toXml() {
    StringBuffer sb = new StringBuffer("<v n=\"").append(vendor).append("\">");
    for (int i = 0; i < suites.length; i++) {
      sb.append("<g n=\"").append(suites[i]).append("\"/>");
    }
    return sb.append("</v>").toString();
  }
}
