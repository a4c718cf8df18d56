package unnamed;

/**
 * A virtual good of a country (&lt;vg id l q/&gt;): bought by SMS over the billing link networkId,
 * worth qualifier coins.
 */
public final class Offer {

  String id;
  String networkId;
  String qualifier;

  Offer(String id, String networkId, String qualifier) {
    this.id = id;
    this.networkId = networkId;
    this.qualifier = qualifier;
  }

  /** The number of coins the pack holds. */
  public int getId() {
    return Integer.parseInt(qualifier);
  }

  /** The offer's id, as MenuController.submitField takes it. */
  public String getName() {
    return id;
  }
}
