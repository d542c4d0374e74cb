import static org.junit.Assert.*;

import org.junit.Test;

/** A purchase the test itself makes the billing stand-in accept. */
public class DemoPurchaseTest {
  @Test
  public void purchaseEndsTheDemoOnTheNextStart() throws Exception {
    Phone.toMainMenu(false);
    Billing.payForTest();
    Phone.select(27);
    Phone.press(-5);
    // What the next start asks.
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return !OverlayPainter.checkDemo(false);
      }
    });
    assertTrue(GameScreen.demoMode);
  }
}
