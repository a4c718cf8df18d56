package unnamed;

/**
 * Listener of the SMS channel (com.lannolor.agave.Connection).
 */
public interface ServerCallback {

  /** result 1 means the SMS was sent; any other value means it failed. */
  void onDismiss(int result);
}
