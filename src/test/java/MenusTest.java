/*
 * Walks one MIDlet run through the menus. The tests run in name order, and each starts from the
 * state the one before left, so f_ must leave a level being played for g_ to pause. mainMenu
 * answers the start-up screens, select finds an item in MenuLayer's byte rows and moves the
 * selection to it, and waitForMenu polls until the menu layer is active again.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu, the help and about text screens, a text box and the pause menu, one after the other as a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
  /** Starts the game and answers the info page and the sound prompt until the main menu waits. */
  private static void mainMenu() throws Exception {
    Phone.start();
    // Up to 400 rounds of 50 ms: state 8 is answered with -5, state 3 with -6, and any other state
    // is waited out. Once the menu is active, later calls return at once.
    for (int i = 0; i < 400 && !MenuLayer.isActive(); i++) {
      if (GameScreen.screenState == 8) {
        Phone.press(-5);
      } else if (GameScreen.screenState == 3) {
        Phone.press(-6);
      }
      Thread.sleep(50);
    }
    assertTrue(MenuLayer.isActive());
  }

  /** Moves the selection of the shown list to the item leading to row id. */
  private static void select(int id) throws Exception {
    // A list row holds its item count at byte 2 and its items' row ids from byte 4 on. An item
    // matches when it is row id itself, or when its row has 3 in byte 0 and names id in byte 2;
    // with several matches the last one wins.
    byte[] list = MenuLayer.rows[MenuLayer.row];
    int at = -1;
    for (int i = 0; i < list[2]; i++) {
      byte[] item = MenuLayer.rows[list[4 + i]];
      if (list[4 + i] == id || item[0] == 3 && item[2] == id) {
        at = i;
      }
    }
    assertTrue("row " + id + " is offered", at >= 0);
    for (int i = 0; i < 6 && Assets.selectedIndex != at; i++) {
      Phone.press(-2);
    }
    assertEquals(at, Assets.selectedIndex);
  }

  private static void waitForMenu() throws Exception {
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return MenuLayer.isActive();
      }
    });
  }

  @Test
  public void a_mainMenuOpensOptionsStepsVolumeAndGoesBack() throws Exception {
    mainMenu();
    select(1);
    Phone.press(-5);
    assertEquals(1, MenuLayer.row);
    byte volume = MenuLayer.rows[8][2];
    select(8);
    Phone.press(-5);
    // Each press raises the volume by one and wraps after 10: 4 becomes 5, and 10 becomes 0.
    assertEquals((volume + 1) % 11, MenuLayer.rows[8][2]);
    assertTrue(MenuLayer.isActive());
    Phone.press(-7);
    assertEquals(0, MenuLayer.row);
  }

  @Test
  public void b_dragScrollsTheMainMenuSoThatATapReachesExit() throws Exception {
    mainMenu();
    int count = MenuLayer.rows[0][2];
    // n buttons fit when n heights and n-1 paddings fit in h: with h 200, itemHeight 40 and
    // padding 10, 210 / 50 gives 4.
    int shown = (MenuLayer.h + MenuLayer.padding) / (MenuLayer.itemHeight + MenuLayer.padding);
    assertTrue(shown < count);
    int x = MenuLayer.x + (MenuLayer.w >> 1);
    // Drags up from the last shown button by count - shown steps, so the list scrolls to its end
    // and the tap on the last shown slot lands on the last item.
    LevelTest.drag(x, Phone.itemY(shown - 1), 0, Phone.itemY(0) - Phone.itemY(count - shown));
    assertEquals(count - shown, MenuLayer.first);
    Phone.tap(x, Phone.itemY(shown - 1));
    assertEquals(3, MenuLayer.row);
    Phone.press(-7);
    assertEquals(0, MenuLayer.row);
  }

  @Test
  public void c_helpScreenShowsTextAndClosesBackToTheMenu() throws Exception {
    mainMenu();
    select(12);
    Phone.press(-5);
    Phone.waitForState(10);
    assertTrue(PopupLayer.open && PopupLayer.lines.length > 0);
    Phone.press(-2);
    Phone.press(-5);
    waitForMenu();
    assertEquals(1, GameScreen.screenState);
  }

  @Test
  public void d_aboutScreenTakesTheCodeTypedOnIt() throws Exception {
    mainMenu();
    select(13);
    Phone.press(-5);
    Phone.waitForState(10);
    // Typed one by one on the about screen; the game goes back to the menu with no further key.
    int[] keys = {35, 50, 48, 48, 53};
    for (int i = 0; i < keys.length; i++) {
      Phone.press(keys[i]);
    }
    waitForMenu();
    assertTrue(Assets.codesFound[0] && GameScreen.allLevelsUnlocked);
  }

  @Test
  public void e_moreMenuRecordsAndNewsShowTheServicePanelUntilAKeyOrTap() throws Exception {
    mainMenu();
    select(29);
    Phone.press(-5);
    int[] items = {31, 15};
    for (int i = 0; i < items.length; i++) {
      select(items[i]);
      Phone.press(-5);
      Phone.waitFor(new Phone.Check() {
        public boolean ok() {
          return DialogPainter.state == 1;
        }
      });
      assertFalse(MenuLayer.isActive());
      // The panel is closed by a key the first time and by a tap the second, and both return to
      // row 30.
      if (i == 0) {
        Phone.press(-5);
      } else {
        Phone.tap(1, 1);
      }
      waitForMenu();
      assertEquals(30, MenuLayer.row);
    }
    select(4);
    Phone.press(-5);
    assertEquals(0, MenuLayer.row);
  }

  @Test
  public void f_textBoxAtLevelStartWaitsForItsKey() throws Exception {
    mainMenu();
    select(18);
    Phone.press(-5);
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return PopupLayer.isActive();
      }
    });
    assertEquals(10, GameScreen.screenState);
    Thread.sleep(500);
    assertTrue(PopupLayer.isActive());
    // The level may show several text boxes; each -5 press gets 1.5 s before the loop checks
    // again.
    while (PopupLayer.isActive()) {
      Phone.press(-5);
      Thread.sleep(1500);
    }
    assertEquals(2, GameScreen.screenState);
  }

  @Test
  public void g_pauseMenuTogglesSoundAndResumes() throws Exception {
    Phone.waitForState(2);
    Phone.press(-7);
    waitForMenu();
    assertTrue(MenuLayer.overGame);
    byte sound = MenuLayer.rows[1][2];
    select(1);
    Phone.press(-5);
    // The sound item holds 0 or 1 in byte 2, so a press turns it to 1 - sound.
    assertEquals(1 - sound, MenuLayer.rows[1][2]);
    Phone.press(-7);
    Phone.waitForState(2);
    assertFalse(MenuLayer.isActive());
  }
}
