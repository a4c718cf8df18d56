package unnamed;

/**
 * What the portal asks of the game. onDismiss receives the result of a purchase or
 * recommendation SMS.
 */
public interface ServerEvents extends ServerCallback {

  /** Returns true when the application must exit before the link can be opened. */
  boolean openLink(String url);

  void requestExit();

  void onPortalClosed();

  void rewardUser();

  int takePendingRewards();
}
