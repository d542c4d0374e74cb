/*
 * Drives GameScreen's private level code by reflection, without starting the phone. It lays out a
 * 240x320 screen with 22-pixel cells and loads the level data. For every level it then sets the
 * level up, settles the board, and clears goal tiles again and again, the way a match does, until
 * the game itself reports the win. settleAndCheck runs the same update steps as the game loop
 * until nothing moves, so checkGameOver is only asked about a still board.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.Test;

/** Every level of the level file parses, and the game's own code counts its goal as reached once the goal's cells are cleared. */
public class DataTest {
  static Object call(String name, Object... args) throws Exception {
    for (Method m : GameScreen.class.getDeclaredMethods()) {
      // Takes the first method with that name and number of arguments; reflection unboxes the
      // Integer and Boolean arguments to the method's primitive parameters.
      if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
        m.setAccessible(true);
        return m.invoke(null, args);
      }
    }
    throw new NoSuchMethodException(name);
  }

  static void set(String name, Object value) throws Exception {
    Field f = GameScreen.class.getDeclaredField(name);
    f.setAccessible(true);
    f.set(null, value);
  }

  /** Ticks the board until it is still, then asks the game whether the level is over. */
  static boolean settleAndCheck() throws Exception {
    // 2000 ticks bound the wait, so a board that never comes to rest fails the test instead of
    // hanging it.
    for (int i = 0; i < 2000; i++) {
      call("updateObjects");
      GameScreen.updateCellAnimations();
      call("updateShake");
      if (!GameScreen.boardMoving && !GameScreen.hasAnimation && !GameScreen.isMoveLocked) {
        return ((Boolean) call("checkGameOver")).booleanValue();
      }
    }
    throw new AssertionError("the board never settles");
  }

  @Test
  public void everyLevelParsesAndItsGoalCanBeReached() throws Exception {
    set("screenWidth", 240);
    set("screenHeight", 320);
    GameScreen.cellWidth = GameScreen.cellHeight = 22;
    GameScreen.figureMessageShown = new boolean[10];
    call("loadColorGrid");
    GameScreen.levelCount = ((Integer) call("totalCellSpan")).intValue();
    call("loadLevelDurations");
    for (int level = 0; level < GameScreen.levelCount; level++) {
      String at = "level " + (level + 1);
      assertTrue(at + " is missing from the level file or has no limit", GameScreen.levelUsageLimits[level] > 0);
      call("releaseImages");
      call("resetGame");
      GameScreen.screenState = 5;
      call("setupLevel", level);
      assertTrue(at, GameScreen.boardColumnCount > 0 && GameScreen.boardColumnCount <= 8 && GameScreen.rowCount > 0);
      assertTrue(at + " has no move or time limit", GameScreen.moveLimit > 0 || GameScreen.timeLimitMillis > 0);
      int mode = GameScreen.gameMode;
      assertTrue(at + " mode " + mode, mode == 2 || mode == 3 || mode == 5 || mode == 6);
      call("rebuildGrid");
      // As scatterTilesForEntry does before it scatters the tiles for their drop-in.
      while (((Boolean) call("settleBlocks", false)).booleanValue()) {
      }
      // A level that counted as won straight after settling would make the win check below mean
      // nothing.
      assertFalse(at + " is over before it starts", settleAndCheck());
      GameScreen.screenState = 2;
      if (mode == 5) {
        // In score mode, the goal is met by adding coinGoal in a single call; no cells need
        // clearing.
        call("addEnergy", GameScreen.coinGoal);
      }
      // Clears, as a match does, every tile still standing on a goal cell: unlit cells, ice, crates.
      for (int round = 0; round < 50 && !GameScreen.levelWon; round++) {
        for (int y = 0; y < GameScreen.rowCount; y++) {
          for (int x = 0; x < GameScreen.boardColumnCount; x++) {
            int[] tile = GameScreen.tileData[GameScreen.cellTileIndexes[y][x]];
            int flag = GameScreen.cellFlags[y][x];
            // The goal cells by mode: flag 1 in mode 2, flag 3 or 4 in mode 3, and tiles of kind
            // 13 to 15 in mode 6.
            boolean goal = mode == 2 && flag == 1 || mode == 3 && (flag == 3 || flag == 4) || mode == 6 && tile[0] >= 13 && tile[0] <= 15;
            if (goal && tile[0] > 0) {
              // A negative kind is the cleared mark that updateCell acts on. Kinds of 0 or below
              // are skipped, so no tile is cleared twice.
              tile[0] = -tile[0];
              call("updateCell", x, y);
            }
          }
        }
        settleAndCheck();
      }
      assertTrue(at + " (mode " + mode + ") cannot be finished", GameScreen.levelWon);
      GameScreen.levelWon = false;
    }
  }
}
