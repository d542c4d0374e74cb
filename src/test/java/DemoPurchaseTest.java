/*
 * Starts the demo at the main menu and makes the billing accept the next request. It then chooses
 * item 27 with fire and checks that both the next start and the running game are the full version.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A purchase the test itself makes the billing stand-in accept. */
public class DemoPurchaseTest {
  @Test
  public void purchaseEndsTheDemoNowAndOnTheNextStart() throws Exception {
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
    // And this run is the full version from now on: no more "Full version" item.
    assertFalse(GameScreen.demoMode);
    // rows[0][2] holds the item count of the main menu, and its item ids start at index 4.
    for (int i = 0; i < MenuLayer.rows[0][2]; i++) {
      assertTrue(MenuLayer.rows[0][4 + i] != 27);
    }
  }
}
