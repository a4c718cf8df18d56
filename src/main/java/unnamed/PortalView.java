package unnamed;

/**
 * The screens the portal asks the game to show. Button ids of ActionButton: 101 OK, 102 no,
 * 103 back, 104 next, 105 previous, 106 open link, 107 send.
 */
public interface PortalView {

  void showIconGrid(String title, String[] labels, int[] iconIds, boolean[] itemMarks, ActionButton[] actions);

  void showList(String title, String[] items, String[] values, int selected, ActionButton[] actions);

  /** imageData is a base64 PNG or null. */
  void showText(String title, String text, String imageData, ActionButton[] actions);

  void showTable(String title, int highlight, String[] positions, String[] names, String[] scores, ActionButton[] actions);

  void showPhoneInput(String title, String text, ActionButton[] actions, String key);

  void showForm(String title, String[] questions, String[] defaults, int[] inputTypes, ActionButton[] actions, String[] inputKeys);

  void showPopup(String text, ActionButton[] actions);

  void setPopupProgress(int percent);

  void showDialog(String text, ActionButton[] actions);
}
