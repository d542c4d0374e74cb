/*
 * Checks the level select reached through Continue, using both the keys and the pointer. A saved
 * game is seeded through GameScreen.saveSettings while the game waits on the info page. The test
 * then walks the select screen: its starting page and slot, the star and coin totals, a locked
 * level that does not start, paging by key and by drag with its lower bound, both ways back, and a
 * tap that starts an open level. Pointer events go straight to the screen, with short sleeps so
 * the game loop sees each one.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import org.junit.Test;

/** Continue from the main menu: the level select on the saved level's page, its pages, locks, stars, start and back. */
public class LevelSelectTest {
  /**
   * Starts the game and, while the info page waits, seeds a saved game through the game's own saveSettings:
   * level 10 to continue from, levels 0..10 open, levels 0 and 9 finished with three stars. Continue is not
   * offered in the demo, so a run before this one bought the full version.
   */
  private static void mainMenuWithSavedGame() throws Exception {
    Phone.runBefore(Phone.class);
    Phone.start();
    boolean seeded = false;
    // Up to 400 rounds of 50 ms: state 8 is answered with fire and state 3 with the left soft key,
    // until the main menu shows.
    for (int i = 0; i < 400 && !MenuLayer.isActive(); i++) {
      if (GameScreen.screenState == 8) {
        if (!seeded) {
          // Seeds only once, on the first pass through state 8, so later presses do not rewrite
          // the record.
          seeded = true;
          GameScreen.currentLevel = 10;
          GameScreen.unlockedLevelCount = 11;
          // Levels 0 and 9 with three stars each give the starTotal of 6 checked later, and their
          // coins of 200 and 500 give the coinTotal of 700.
          GameScreen.levelUsage[0] = 1;
          GameScreen.levelUsage[9] = 1;
          GameScreen.coinsTable[0] = 200;
          GameScreen.coinsTable[9] = 500;
          Method save = GameScreen.class.getDeclaredMethod("saveSettings", byte.class);
          save.setAccessible(true);
          // Sections 0, 1 and 3 are saved, which writes the values set above.
          save.invoke(null, (byte) 0);
          save.invoke(null, (byte) 1);
          save.invoke(null, (byte) 3);
        }
        Phone.press(-5);
      } else if (GameScreen.screenState == 3) {
        Phone.press(-6);
      }
      Thread.sleep(50);
    }
    assertTrue(seeded && MenuLayer.isActive());
  }

  /** Chooses main-menu item 11 (continue) and waits for the level select. */
  private static void chooseContinue() throws Exception {
    byte[] list = MenuLayer.rows[MenuLayer.row];
    int at = -1;
    // The last matching item wins if continue were listed twice.
    for (int i = 0; i < list[2]; i++) {
      if (list[4 + i] == 11) {
        at = i;
      }
    }
    assertTrue("continue is offered", at >= 0);
    // Presses down at most 8 times, until selectedIndex reaches Continue.
    for (int i = 0; i < 8 && Assets.selectedIndex != at; i++) {
      Phone.press(-2);
    }
    Phone.press(-5);
    Phone.waitForState(6);
  }

  private static void backInMainMenu() throws Exception {
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return GameScreen.screenState == 1 && MenuLayer.isActive();
      }
    });
  }

  private static void waitForSlide() throws Exception {
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return GameScreen.pageSlideRemaining <= 0;
      }
    });
  }

  private static void drag(int fromX, int toX, int y) throws Exception {
    NET_Lizard.screen.pointerPressed(fromX, y);
    Thread.sleep(80);
    for (int i = 1; i <= 5; i++) {
      // Five even steps from fromX to toX: on a 240-wide screen, a drag from 48 to 192 passes 76,
      // 105, 134 and 163, and ends at 192.
      NET_Lizard.screen.pointerDragged(fromX + (toX - fromX) * i / 5, y);
      Thread.sleep(60);
    }
    NET_Lizard.screen.pointerReleased(toX, y);
    Thread.sleep(120);
    waitForSlide();
  }

  @Test
  public void continueOpensTheSavedPageSlidesStartsOnlyOpenLevelsAndGoesBack() throws Exception {
    mainMenuWithSavedGame();
    chooseContinue();
    // level 10 is the second cell of the second page; the header holds the stars and the score of all levels
    assertEquals(1, GameScreen.currentLevelPage);
    assertEquals(1, GameScreen.selectedLevelSlot);
    assertEquals(6, GameScreen.starTotal);
    assertEquals(700, GameScreen.coinTotal);

    // keys: level 11 is locked and does not start; moving on from the page's right column slides to the next page
    Phone.press(-4);
    assertEquals(2, GameScreen.selectedLevelSlot);
    Phone.press(-5);
    Thread.sleep(300);
    assertEquals(6, GameScreen.screenState);
    // A further right from slot 2 moves to the next page, so slot 2 is in the page's right column.
    Phone.press(-4);
    waitForSlide();
    assertEquals(2, GameScreen.currentLevelPage);
    assertEquals(0, GameScreen.selectedLevelSlot);

    // pointer: a drag to the right shows the page before, and none goes before the first page
    int y = GameScreen.levelSlotY[0][0] + GameScreen.levelGridTop;
    int w = NET_Lizard.screen.getWidth();
    drag(w / 5, w * 4 / 5, y);
    assertEquals(1, GameScreen.currentLevelPage);
    // Two more drags to the right from page 1: the first reaches page 0, and the second stays
    // there.
    drag(w / 5, w * 4 / 5, y);
    drag(w / 5, w * 4 / 5, y);
    assertEquals(0, GameScreen.currentLevelPage);
    drag(w * 4 / 5, w / 5, y);
    assertEquals(1, GameScreen.currentLevelPage);

    // back, by the right soft key and by a tap on it, returns to the main menu; continue opens the saved page again
    Phone.press(-7);
    backInMainMenu();
    chooseContinue();
    // The tap lands in the middle of the right soft key, in the bottom-right corner of the screen.
    Phone.tap(w - GameScreen.softKeyWidth / 2, NET_Lizard.screen.getHeight() - GameScreen.softKeyHeight / 2);
    backInMainMenu();
    chooseContinue();
    assertEquals(1, GameScreen.currentLevelPage);
    assertEquals(1, GameScreen.selectedLevelSlot);

    // a tap on the left part of level 9's button (the page's first cell) starts level 9
    Phone.tap(GameScreen.levelSlotX[1][0] - GameScreen.levelSlotWidth / 3, y);
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return GameScreen.screenState == 2 || GameScreen.screenState == 10;
      }
    });
    assertEquals(9, GameScreen.currentLevel);
  }
}
