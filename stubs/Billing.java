/**
 * Stand-in for the phone operator's billing (in-app purchase) service, which this project cannot have.
 * It answers every purchase request unpaid; only a test's own call to payForTest() makes the next one paid.
 */
public final class Billing {
  private static boolean paid;

  /** Asks for the purchase of the full version; true when it was paid. */
  public static boolean requestPurchase() {
    boolean answer = paid;
    paid = false;
    return answer;
  }

  /** For tests alone: the next request answers paid. */
  static void payForTest() {
    paid = true;
  }
}
