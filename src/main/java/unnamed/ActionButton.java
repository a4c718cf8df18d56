package unnamed;

/**
 * A button of a portal screen: its label and the id reported back when it is chosen.
 */
public final class ActionButton {

  public final String label;
  public final int id;

  public ActionButton(String label, int id) {
    this.label = label;
    this.id = id;
  }
}
