package unnamed;

/**
 * Longest SMSC prefix first, so the most specific prefix matches first.
 */
final class LangComparator extends ImageComparator {

  LangComparator(UpdateManager owner) {
    super(owner);
  }

  int compare(String a, String b) {
    return b.length() - a.length();
  }
}
