/*
 * Runs the demo from a fresh start. One test plays until the per-game limit brings up the panel,
 * then checks that a tap returns to the main menu without choosing the item under the finger. The
 * other chooses the purchase item, which the billing refuses, and checks that the demo stays on.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The demo on a fresh phone: its time per game ends a game and a tap closes its panel, and a refused purchase leaves it the demo. */
public class DemoTest {
  private static final Phone.Check MAIN_MENU = new Phone.Check() {
    public boolean ok() {
      return MenuLayer.isActive() && GameScreen.screenState == 1;
    }
  };

  private static void mainMenu() throws Exception {
    // Both tests share one running game, so only the first of them to run starts it.
    if (NET_Lizard.screen == null) {
      Phone.toMainMenu(false);
    }
    Phone.waitFor(MAIN_MENU);
  }

  @Test
  public void demoLimitEndsTheGameAndReturnsToTheMenu() throws Exception {
    mainMenu();
    assertTrue(GameScreen.demoMode);
    // The tap point is the centre of the first menu item, taken before the game starts, so the
    // later tap falls where that item will be.
    int x = MenuLayer.x + (MenuLayer.w >> 1);
    int y = Phone.itemY(0);
    Phone.select(18);
    Phone.press(-5);
    Phone.waitForState(2);
    long start = System.currentTimeMillis();
    while (!OverlayPainter.isActive()) {
      // The level's text boxes are closed as a player would.
      if (PopupLayer.isActive()) {
        Phone.press(-5);
      }
      assertTrue(System.currentTimeMillis() - start < OverlayPainter.GAME_TIME + 20000);
      Thread.sleep(100);
    }
    // Allows a second of slack between the test's clock and the game's count of play.
    assertTrue(System.currentTimeMillis() - start >= OverlayPainter.GAME_TIME - 1000);
    Thread.sleep(1000);
    assertTrue(OverlayPainter.isActive());
    assertEquals(2, GameScreen.screenState);
    // A tap closes it and chooses nothing: not the new game under the finger once the menu shows.
    Phone.tap(x, y);
    Phone.waitFor(MAIN_MENU);
    Thread.sleep(1000);
    assertTrue(MAIN_MENU.ok());
    assertEquals(0, MenuLayer.row);
  }

  @Test
  public void refusedPurchaseLeavesTheDemo() throws Exception {
    mainMenu();
    Phone.select(27);
    Phone.press(-5);
    Thread.sleep(500);
    assertTrue(GameScreen.demoMode);
    // What the next start asks.
    assertTrue(OverlayPainter.checkDemo(false));
  }
}
