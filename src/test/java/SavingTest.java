/*
 * Restarts the MIDlet on saved record stores. The test runs Phone.main and then this class's main,
 * each in a JVM of its own on one phone home, and only then starts the MIDlet here. It reads back
 * the options, results and continue slot that those runs saved.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The options, the level to continue from and the results survive a restart of the MIDlet. */
public class SavingTest {
  /** The run before the restart: feedback turned off, level 0 won, level 1 left for the main menu, then exit. */
  public static void main(String[] args) throws Exception {
    Phone.toMainMenu(false);
    Phone.select(5);
    Phone.press(-5);
    Phone.select(9);
    Phone.press(-5);
    Phone.press(-7);
    Phone.select(18);
    Phone.press(-5);
    LevelTest.play();
    LevelTest.win();
    LevelTest.toNextLevel();
    Phone.press(-7);
    Phone.waitFor(() -> MenuLayer.isActive() && GameScreen.inPauseMenu);
    // Finds the main menu button in the pause grid. Each round presses -2 while on the other grid
    // line and -4 on the right one, at most six presses in all.
    int at = 0;
    while (MenuLayer.rows[0][4 + at] != 7) {
      at++;
    }
    for (int i = 0; i < 6 && Assets.selectedIndex != at; i++) {
      Phone.press(Assets.selectedIndex / 3 != at / 3 ? -2 : -4);
    }
    Phone.press(-5);
    Phone.press(-5);
    Phone.waitFor(() -> MenuLayer.isActive() && GameScreen.screenState == 1 && !GameScreen.inPauseMenu);
    Phone.select(7);
    Phone.press(-5);
    Phone.select(14);
    Phone.press(-5);
    Phone.waitFor(() -> !GameScreen.gameThread.isAlive());
    System.exit(0);
  }

  @Test
  public void optionsLevelAndResultsSurviveARestart() throws Exception {
    Phone.runBefore(Phone.class);
    Phone.runBefore(SavingTest.class);
    Phone.toMainMenu(false);
    assertFalse(GameScreen.vibrationOn);
    assertTrue(GameScreen.coinsTable[0] > 0);
    assertEquals(GameScreen.coinsTable[0], GameScreen.bestScore);
    Phone.select(11);
    Phone.press(-5);
    Phone.waitForState(6);
    assertEquals(0, GameScreen.currentLevelPage);
    assertEquals(1, GameScreen.selectedLevelSlot);
  }
}
