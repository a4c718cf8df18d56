/*
 * Sleeps in two-second steps until the owner's timeout has passed, then clears the owner's setup
 * flag and notifies the user with the current country's description and doc.
 */
package unnamed;

final class DelayedLoader implements Runnable {

  DelayedLoader(UpdateManager owner) {
    this.owner = owner;
  }

  public final void run() {
    long start;
    start = System.currentTimeMillis();
    // The timeout is re-read on each pass, and the wait can overrun it by up to two seconds.
    while (start + UpdateManager.getTimeout(owner) > System.currentTimeMillis()) {
      try {
        Thread.sleep(2000L);
      } catch (InterruptedException exception) {
        exception.printStackTrace();
      }
    }
    UpdateManager.clearSetupFlag(owner, false);
    UpdateManager.notifyUser(owner, owner.currentCountry.description,
        owner.currentCountry.doc);
  }

  private final UpdateManager owner;
}
