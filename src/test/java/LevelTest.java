/*
 * Plays through the start of the full game on the emulated phone. The tests run in fixed name
 * order, because each carries on where the one before stopped: a, b and c play level 0, d level 1,
 * e level 2, f levels 3 to 5, and g moves on to level 6 and then jumps to level 18. Helpers make
 * the hinted move with the keys or the pointer and wait for the board to settle. They force a loss
 * or a win by writing the game's own counters and cell state, then leave the game to react.
 * Pointer events go through callSerially, so they arrive on the event thread like real ones.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Playing a level and its end, from a new game of the full version: a match with the keys and one with the
 * pointer, an item, then levels 0 to 5 one after the other, each lost and restarted or won through its result
 * dialog, record box and map, and level 18, which digs deeper than its board. The goals, moves and clock are
 * the game's own, set as play would leave them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {
  /** The full version (bought in a run before) from the main menu, sound off, to level 0 waiting for a move. */
  static void newGame() throws Exception {
    Phone.runBefore(Phone.class);
    Phone.toMainMenu(false);
    assertFalse(GameScreen.demoMode);
    // Item 18 on the main menu starts a new game, as it does in DemoTest.
    Phone.select(18);
    Phone.press(-5);
    play();
  }

  private static boolean waiting() {
    // Waiting means the play state with nothing open or moving and at least one move found, so
    // move() has a hint to return.
    return GameScreen.screenState == 2 && !GameScreen.inPauseMenu && !GameScreen.resultPanelShown && !GameScreen.messageScreenOpen
        && !GameScreen.boardSettingUp && !GameScreen.boardMoving && !GameScreen.hasAnimation && GameScreen.foundMoveCount > 0
        && !PopupLayer.isActive() && !MenuLayer.isActive();
  }

  /** Answers the goal notice and the tips until the board has settled and a move is found. */
  static void play() throws Exception {
    for (int i = 0; i < 400; i++) {
      if (PopupLayer.isActive()) {
        Phone.press(-5);
      } else if (waiting()) {
        // Checks again 150 ms later, so a single still frame between cascades is not taken for a
        // settled board.
        Thread.sleep(150);
        if (waiting()) {
          return;
        }
      }
      Thread.sleep(50);
    }
    fail("the board does not wait for a move: state " + GameScreen.screenState + (GameScreen.boardSettingUp ? ", setting up" : "")
        + (GameScreen.boardMoving ? ", moving" : "") + (GameScreen.foundMoveCount > 0 ? "" : ", no move found"));
  }

  /** The move the game finds (the hint): from cell h[0], h[1] to its neighbour h[2], h[3]. */
  private static int[] move() {
    // Valid once play has returned, since play needs foundMoveCount > 0 before it stops waiting.
    return GameScreen.hintMoves[GameScreen.shownHintIndex];
  }

  /** Swaps the found pair with the keys: the cursor to the first cell, 5 to take it, the arrow to the second. */
  static void swapWithKeys() throws Exception {
    swapWithKeys(move());
  }

  /** Swaps cell h[0], h[1] with its neighbour h[2], h[3] with the keys. */
  static void swapWithKeys(int[] h) throws Exception {
    for (int i = 0; i < 10 && GameScreen.cursorColumn != h[0]; i++) {
      // Key codes: -3 is left, -4 right, -1 up and -2 down. Each loop is bounded at ten presses.
      Phone.press(GameScreen.cursorColumn < h[0] ? -4 : -3);
    }
    for (int i = 0; i < 10 && GameScreen.cursorRow != h[1]; i++) {
      Phone.press(GameScreen.cursorRow < h[1] ? -2 : -1);
    }
    Phone.press(-5);
    // The arrow points toward the neighbour: for h = {2, 0, 2, 1} the columns match and row 1 lies
    // below, so the arrow is -2 (down).
    Phone.press(h[2] > h[0] ? -4 : h[2] < h[0] ? -3 : h[3] > h[1] ? -2 : -1);
  }

  /** The screen width (or height) the game laid itself out for when it started. */
  static int screenSize(boolean height) throws Exception {
    java.lang.reflect.Field size = GameScreen.class.getDeclaredField(height ? "screenHeight" : "screenWidth");
    size.setAccessible(true);
    return size.getInt(null);
  }

  /** Pointer event 0 (press), 1 (drag) or 2 (release) as the phone delivers it: on the event thread, between paints. */
  static void touch(final int event, final int x, final int y) throws Exception {
    Display.getDisplay(NET_Lizard.midlet).callSerially(new Runnable() {
      public void run() {
        if (event == 0) {
          NET_Lizard.screen.pointerPressed(x, y);
        } else if (event == 1) {
          NET_Lizard.screen.pointerDragged(x, y);
        } else {
          NET_Lizard.screen.pointerReleased(x, y);
        }
      }
    });
    // callSerially returns before the event runs; the sleep gives the event, and a frame after it,
    // time to happen.
    Thread.sleep(120);
  }

  /** Drags from x, y by dx, dy in two steps. */
  static void drag(int x, int y, int dx, int dy) throws Exception {
    touch(0, x, y);
    // The drag passes its halfway point: a drag of 22 to the right from x 100 passes 111 and ends
    // at 122.
    touch(1, x + dx / 2, y + dy / 2);
    touch(1, x + dx, y + dy);
    touch(2, x + dx, y + dy);
  }

  /** Drags the first cell of the found pair onto the second. */
  static void swapWithPointer() throws Exception {
    int[] h = move();
    // Starts at the centre of the first cell: with an offset of 10, a cell width of 22 and column
    // 2, x = 10 + 44 + 11 = 65.
    drag(GameScreen.boardOffsetX + h[0] * GameScreen.cellWidth + (GameScreen.cellWidth >> 1),
        GameScreen.boardOffsetY + h[1] * GameScreen.cellHeight + (GameScreen.cellHeight >> 1),
        (h[2] - h[0]) * GameScreen.cellWidth, (h[3] - h[1]) * GameScreen.cellHeight);
  }

  private static void waitForScore(final int above, final int moves) throws Exception {
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        // Needs both a higher score and the exact move count, so the swap was counted as one move.
        return GameScreen.coins > above && GameScreen.movesMade == moves;
      }
    });
  }

  /** The level's moves or its time run out: the message, then the same level from its start. */
  static void lose() throws Exception {
    int level = GameScreen.currentLevel;
    // Time is set to 1 ms so the clock runs out at once; a level without a time limit has all its
    // moves used up instead.
    if (GameScreen.timeLimitMillis > 0) {
      GameScreen.timeLeftMillis = 1;
    } else {
      GameScreen.movesMade = GameScreen.moveLimit;
    }
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return GameScreen.messageScreenOpen;
      }
    });
    Phone.press(-5);
    play();
    assertEquals(level, GameScreen.currentLevel);
    assertEquals(0, GameScreen.movesMade);
    // After the restart, the clock is back to within two seconds of its limit, which allows for
    // the time it runs before this check.
    assertEquals(GameScreen.timeLimitMillis, GameScreen.timeLeftMillis, 2000);
  }

  /** Reaches the level's goal as play would leave it, until the result dialog shows the win; a tip on the way is answered. */
  static void win() throws Exception {
    // Up to 100 rounds of 200 ms, writing the goal again each round so that refilled cells, or
    // rows dug into view, are covered too.
    for (int i = 0; i < 100 && !GameScreen.resultPanelShown; i++) {
      if (PopupLayer.isActive()) {
        Phone.press(-5);
      }
      switch (GameScreen.gameMode) {
        case 2: // every cell lit
        case 3: // no ice left
          for (int r = 0; r < GameScreen.rowCount; r++) {
            for (int c = 0; c < GameScreen.boardColumnCount; c++) {
              if (GameScreen.cellFlags[r][c] != 0) {
                // Every board cell (a non-zero flag) is set to its reached state: 2 for a lit cell
                // in mode 2, 1 for cleared ice in mode 3.
                GameScreen.cellFlags[r][c] = GameScreen.gameMode == 2 ? 2 : 1;
              }
            }
          }
          break;
        case 5: // the score
          GameScreen.coins = GameScreen.coinGoal;
          break;
        case 6: // every crate cleared, row after row as the board digs down
          for (int r = 0; r < GameScreen.rowCount; r++) {
            for (int c = 0; c < GameScreen.boardColumnCount; c++) {
              int[] tile = GameScreen.tileData[GameScreen.cellTileIndexes[r][c]];
              if (tile[0] >= 13 && tile[0] <= 15) {
                // Kind 0 empties the crate's cell; crates dug into view later are cleared on the
                // following rounds.
                tile[0] = 0;
              }
            }
          }
          break;
      }
      Thread.sleep(200);
    }
    assertTrue(GameScreen.resultPanelShown && GameScreen.levelWon);
  }

  /** Confirms the result dialog, the record box if a new best total shows one, and the map; the next level then waits. */
  static void toNextLevel() throws Exception {
    int level = GameScreen.currentLevel;
    Phone.press(-5);
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        // After the result, the game shows either the map (state 17) or, when the total is a new
        // best, a record box first.
        return GameScreen.screenState == 17 || GameScreen.sendTextOpen && PopupLayer.isActive();
      }
    });
    if (GameScreen.sendTextOpen) {
      Phone.press(-5);
      Phone.waitForState(17);
    }
    Phone.press(-5);
    play();
    assertEquals(level + 1, GameScreen.currentLevel);
  }

  @Test
  public void a_matchesScoreAndTheBoardRefills() throws Exception {
    newGame();
    assertEquals(0, GameScreen.currentLevel);
    assertEquals(0, GameScreen.coins);
    // The score goal out of reach, so that a long cascade does not end the level here.
    GameScreen.coinGoal = 100000;
    swapWithKeys();
    waitForScore(0, 1);
    play();
    for (int r = 0; r < GameScreen.rowCount; r++) {
      for (int c = 0; c < GameScreen.boardColumnCount; c++) {
        // Every cell holds a positive tile kind again once the board has refilled.
        assertTrue(GameScreen.tileData[GameScreen.cellTileIndexes[r][c]][0] > 0);
      }
    }
    int coins = GameScreen.coins;
    swapWithPointer();
    waitForScore(coins, 2);
  }

  @Test
  public void b_runEndingBesideALineBonusPieceScores() throws Exception {
    // Set while the pause menu holds the game: a board with no run, on which one swap down of cell 2, 0 lines
    // up three 5s along the top row, beside a piece of another kind with a line bonus.
    Phone.press(-7);
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return MenuLayer.isActive();
      }
    });
    int[][] top = {{5, 5, 1, 4, 1}, {3, 4, 5, 2, 3}};
    for (int r = 0; r < GameScreen.rowCount; r++) {
      for (int c = 0; c < GameScreen.boardColumnCount; c++) {
        assertTrue(GameScreen.cellFlags[r][c] != 0);
        int[] tile = GameScreen.tileData[GameScreen.cellTileIndexes[r][c]];
        // Rows 0 and 1 of columns 0 to 4 come from top. Elsewhere the kind is 1 + (c + 2r) % 4:
        // row 2, column 3 gives 1 + 7 % 4 = 4.
        tile[0] = r < 2 && c < 5 ? top[r][c] : 1 + (c + 2 * r) % 4;
        tile[12] = 0;
        // After the swap, the top row reads 5, 5, 5, 4, 1: the run ends at column 2, and the
        // line-bonus piece of kind 4 sits at column 3.
        tile[19] = r == 0 && c == 3 ? 1 : 0;
      }
    }
    Phone.press(-7);
    play();
    int coins = GameScreen.coins;
    int moves = GameScreen.movesMade;
    swapWithKeys(new int[] {2, 0, 2, 1});
    waitForScore(coins, moves + 1);
  }

  @Test
  public void c_scoreLevelLostOnMovesThenWonShowsResultAndRecord() throws Exception {
    assertEquals(5, GameScreen.gameMode);
    lose();
    win();
    // On a won level 0, the stored score for that level and the total both equal the score just
    // made.
    assertEquals(GameScreen.coins, GameScreen.coinsTable[0]);
    assertEquals(GameScreen.coins, GameScreen.coinTotal);
    Phone.press(-5);
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return GameScreen.sendTextOpen && PopupLayer.isActive();
      }
    });
    // The record box carries the best total, which here is level 0's score alone.
    assertEquals(GameScreen.coinsTable[0], GameScreen.bestScore);
    Phone.press(-5);
    Phone.waitForState(17);
    assertTrue(Assets.hasRecord("NLPIRATE_rec"));
    Phone.press(-5);
    play();
    assertEquals(1, GameScreen.currentLevel);
  }

  @Test
  public void d_lightLevelLostOnMovesThenWon() throws Exception {
    assertEquals(2, GameScreen.gameMode);
    lose();
    // Then as a level with neither a move nor a time limit, which the level format allows.
    GameScreen.moveLimit = 0;
    win();
    // Its result dialog paints, without a limit row.
    GameScreen.drawScene(Image.createImage(screenSize(false), screenSize(true)).getGraphics());
    toNextLevel();
  }

  @Test
  public void e_iceLevelLostOnTimeThenWonWithItsTime() throws Exception {
    assertEquals(3, GameScreen.gameMode);
    assertTrue(GameScreen.timeLimitMillis > 0);
    // An item, as a star flown to the item box leaves one: * takes it, 5 uses it on the piece under the cursor.
    GameScreen.itemBoxCount = 1;
    final int coins = GameScreen.coins;
    // Key 42 is '*'.
    Phone.press(42);
    // cursorMode 1 is the item cursor; the wait below expects it back at 0 once the item is used.
    assertEquals(1, GameScreen.cursorMode);
    Thread.sleep(500);
    Phone.press(-5);
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return GameScreen.coins > coins && GameScreen.itemBoxCount == 0 && GameScreen.cursorMode == 0;
      }
    });
    play();
    lose();
    win();
    // On a timed level, levelUsage records the time used: the limit minus the time left.
    assertEquals(GameScreen.timeLimitMillis - GameScreen.timeLeftMillis, GameScreen.levelUsage[2]);
    assertEquals(3, GameScreen.earnedStarCount);
    toNextLevel();
  }

  @Test
  public void f_crateLevelLostOnMovesThenWon() throws Exception {
    // Levels 3 and 4 are won straight away to reach level 5, a crate level.
    win();
    toNextLevel();
    win();
    toNextLevel();
    assertEquals(6, GameScreen.gameMode);
    lose();
    win();
  }

  @Test
  public void g_deepCrateLevelDigsDownToItsLastRow() throws Exception {
    toNextLevel();
    // Straight to level 18, deeper than its board: the about screen's code opens the level keys, 9 the next level.
    GameScreen.levelKeysUnlocked = true;
    GameScreen.currentLevel = 17;
    // Key 57 is '9'; from level 17 it opens level 18.
    Phone.press(57);
    play();
    assertEquals(18, GameScreen.currentLevel);
    assertEquals(6, GameScreen.gameMode);
    assertTrue(GameScreen.levelRowCount > GameScreen.rowCount);
    win();
    // Once won, the shown rows have moved down to the level's last rows: with 12 level rows and 8
    // shown, the first shown row is 4.
    assertEquals(GameScreen.levelRowCount - GameScreen.rowCount, GameScreen.firstShownLevelRow);
  }
}
