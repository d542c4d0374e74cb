/*
 * Plays a fresh level to a win, answers its end popup twice to reach the map (state 17), then
 * checks that keys and a drag move the pan offsets and that a tap there starts level 1 in mode 2.
 * Every check reads GameScreen's static fields between steps driven through Phone and LevelTest.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The map after a won level: shown, panned with the keys and by dragging, left with a tap for the next level. */
public class MapTest {
  @Test
  public void wonLevelShowsTheMapThatPansAndOpensTheNextLevel() throws Exception {
    LevelTest.newGame();
    LevelTest.win();
    Phone.press(-5);
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return GameScreen.sendTextOpen && PopupLayer.isActive();
      }
    });
    Phone.press(-5);
    Phone.waitForState(17);
    assertNotNull(GameScreen.mapBackgroundImage);
    assertEquals(1, GameScreen.currentLevel);
    assertEquals(2, GameScreen.unlockedLevelCount);

    int x = GameScreen.panX;
    int y = GameScreen.panY;
    Phone.press(-4);
    assertTrue(GameScreen.panX < x);
    Phone.press(-3);
    // Two presses are needed, because the first only undoes the step the -4 press made.
    Phone.press(-3);
    assertTrue(GameScreen.panX > x);
    Phone.press(-2);
    assertTrue(GameScreen.panY < y);

    // Compared in pixels because the drag is given in pixels; the delta of 1 below allows for
    // rounding in toPixels.
    x = Assets.toPixels(GameScreen.panX);
    y = Assets.toPixels(GameScreen.panY);
    // Along the bottom edge, off the board the level was played on.
    LevelTest.drag(LevelTest.screenSize(false) - 10, LevelTest.screenSize(true) - 10, -40, 0);
    Thread.sleep(240);
    assertEquals(x - 40, Assets.toPixels(GameScreen.panX), 1);
    assertEquals(y, Assets.toPixels(GameScreen.panY));
    assertEquals(17, GameScreen.screenState);

    // Codes 0 then 2 make a tap, as pause(true) in PauseMenuTest does.
    LevelTest.touch(0, 60, 60);
    LevelTest.touch(2, 60, 60);
    LevelTest.play();
    assertEquals(1, GameScreen.currentLevel);
    assertEquals(2, GameScreen.gameMode);
  }
}
