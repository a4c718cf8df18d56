package unnamed;

/**
 * Alphabetical order of the country and operator names (StringUtil.sort).
 */
class ImageComparator {

  ImageComparator(UpdateManager owner) {
  }

  int compare(String a, String b) {
    return a.compareTo(b);
  }
}
