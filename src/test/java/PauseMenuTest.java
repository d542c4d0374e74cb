/*
 * Drives the pause menu over one level in a single MIDlet run. The tests run in name order: a_
 * starts the game, each later test pauses the level the one before left, and f_ ends the game
 * thread, so it must come last. pause opens the menu, choose moves through its grid and confirms,
 * and backInLevel waits for play to resume.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The pause menu over a level: resume, sound, restart, back to the main menu saving the level, and quit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseMenuTest {
  /** Opens the pause menu with the right soft key, or by tapping it. */
  private static void pause(boolean tap) throws Exception {
    if (tap) {
      // This point is the top-left corner of a soft-key-sized box in the screen's bottom-right
      // corner.
      int x = LevelTest.screenSize(false) - GameScreen.softKeyWidth;
      int y = LevelTest.screenSize(true) - GameScreen.softKeyHeight;
      LevelTest.touch(0, x, y);
      LevelTest.touch(2, x, y);
    } else {
      Phone.press(-7);
    }
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return MenuLayer.isActive() && GameScreen.inPauseMenu;
      }
    });
    assertEquals(0, MenuLayer.row);
  }

  /** Chooses the button of the pause menu's 3 by 2 grid that is row id, then the first item of a confirming list. */
  private static void choose(int id, boolean confirm) throws Exception {
    // The loop has no bound, so an id missing from row 0 ends in an
    // ArrayIndexOutOfBoundsException.
    int at = 0;
    while (MenuLayer.rows[0][4 + at] != id) {
      at++;
    }
    // Index / 3 is the grid line. For target 4 with index 0 selected, 0 / 3 = 0 differs from 4 / 3
    // = 1, so one -2 press changes line before the -4 presses move along it.
    if (Assets.selectedIndex / 3 != at / 3) {
      Phone.press(-2);
    }
    for (int i = 0; i < 3 && Assets.selectedIndex != at; i++) {
      Phone.press(-4);
    }
    assertEquals(at, Assets.selectedIndex);
    Phone.press(-5);
    if (confirm) {
      Phone.press(-5);
    }
  }

  private static void backInLevel() throws Exception {
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return !MenuLayer.isActive() && !GameScreen.inPauseMenu;
      }
    });
    LevelTest.play();
  }

  @Test
  public void a_resumeGoesOnWithTheLevelAsItWas() throws Exception {
    LevelTest.newGame();
    // The score goal out of reach, so that a long cascade does not end the level here.
    GameScreen.coinGoal = 100000;
    LevelTest.swapWithKeys();
    LevelTest.play();
    int coins = GameScreen.coins;
    pause(false);
    // Checked after pausing, which shows the swap scored; resuming must leave the coins and the
    // single move as they were.
    assertTrue(GameScreen.coins > 0);
    choose(2, false);
    backInLevel();
    assertEquals(coins, GameScreen.coins);
    assertEquals(1, GameScreen.movesMade);
  }

  @Test
  public void b_hidingThePhonePausesThePlay() throws Exception {
    // Hiding and showing the screen opens the pause menu without any key.
    NET_Lizard.screen.hideNotify();
    NET_Lizard.screen.showNotify();
    Phone.waitFor(() -> MenuLayer.isActive() && GameScreen.inPauseMenu);
    Phone.press(-7);
    backInLevel();
  }

  @Test
  public void c_soundIsToggledFromTheMenuOpenedByATap() throws Exception {
    boolean sound = GameScreen.soundOn;
    pause(true);
    choose(1, false);
    assertTrue(MenuLayer.isActive());
    Phone.press(-7);
    backInLevel();
    assertEquals(!sound, GameScreen.soundOn);
  }

  @Test
  public void d_restartStartsTheLevelAgain() throws Exception {
    pause(false);
    choose(22, true);
    backInLevel();
    assertEquals(0, GameScreen.currentLevel);
    assertEquals(0, GameScreen.movesMade);
    assertEquals(0, GameScreen.coins);
  }

  @Test
  public void e_mainMenuSavesTheLevelToContinueFrom() throws Exception {
    pause(false);
    choose(7, true);
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return MenuLayer.isActive() && GameScreen.screenState == 1 && GameScreen.inMainMenu;
      }
    });
    // The continue record exists once the level is left for the main menu; item 11 then opens
    // state 6, where -5 resumes level 0.
    assertTrue(Assets.hasRecord("NLPIRATE_con"));
    Phone.select(11);
    Phone.press(-5);
    Phone.waitForState(6);
    Phone.press(-5);
    LevelTest.play();
    assertEquals(0, GameScreen.currentLevel);
  }

  @Test
  public void f_quitEndsTheGame() throws Exception {
    pause(false);
    choose(9, true);
    GameScreen.gameThread.join(10000);
    assertFalse(GameScreen.gameThread.isAlive());
  }
}
