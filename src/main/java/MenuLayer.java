/** The open menu: its rows, the row it shows, and the keys that move in it while runMenu waits. */
public final class MenuLayer {
  /**
   * Byte 0 of a row is its type (0 list, 1 action, 2 choice, 3 link). Byte 1 is a list's title
   * text (negative for none), a choice's option count, or the text of the other types. Byte 2 is a
   * list's item count, a choice's current option, or a link's target row. From byte 4 on come a
   * list's item row ids or a choice's option texts.
   */
  static byte[][] rows;
  /**
   * row indexes rows; first is the topmost visible item; x through padding describe the box
   * drawMenu lays out in.
   */
  static int row, first, x, y, w, h, itemHeight, padding;
  /**
   * overGame picks the framed look and enables the pause grid and the soft-key exit; running is
   * true only inside runMenu.
   */
  static boolean overGame, running;

  /** While runMenu waits for a choice (and no one-screen dialog covers it). */
  public static boolean isActive() {
    return running && DialogPainter.state != 1;
  }

  /** Hands the key to the menu instead of the game. */
  public static boolean consumesKey(int keyCode) {
    if (!isActive()) {
      return false;
    }
    // runMenu reads and clears it on its next loop.
    GameScreen.pendingAction = keyCode;
    return true;
  }

  /** The pause menu's first row is the 3 by 2 grid of round buttons once a level has loaded them. */
  static boolean grid() {
    return overGame && row == 0 && GameScreen.buttonImages != null && GameScreen.buttonImages[0] != null;
  }

  static void open(int r) {
    row = r;
    // Scrolling and selection restart at the top whenever the row changes.
    first = 0;
    Assets.selectedIndex = 0;
  }

  /** Steps a choice row's value (byte 2) through its byte 1 options. */
  static void change(byte[] choice, int step) {
    // Adding the count before the % keeps a step of -1 from going negative: with 3 options, value
    // 0 and step -1 give (0 - 1 + 3) % 3 = 2.
    choice[2] = (byte) ((choice[2] + step + choice[1]) % choice[1]);
  }

  /**
   * Acts on one key. A list row opens its items, a link row (3) the row it names, a choice row (2) steps
   * its value; an action row (1) is returned as chosen. The right soft key takes the list's last item
   * when it leads elsewhere (its back item), and leaves the pause menu from its first row (0).
   * -1 while nothing is chosen.
   */
  static int key(int k) {
    byte[] list = rows[row];
    int count = list[2];
    // Up and left (-1, -3, and the digits 2 and 4, codes 50 and 52) step back; every other key
    // steps forward.
    int d = k == -1 || k == 50 || k == -3 || k == 52 ? -1 : 1;
    switch (k) {
      case -1: case 50: case -2: case 56:
        if (grid()) {
          GameScreen.movePauseGridSelection(0, d);
        } else {
          // Wraps around the list's item count in both directions.
          Assets.selectedIndex = (byte) ((Assets.selectedIndex + d + count) % count);
        }
        break;
      case -3: case 52: case -4: case 54:
        if (grid()) {
          GameScreen.movePauseGridSelection(d, 0);
        } else if (rows[list[4 + Assets.selectedIndex]][0] == 2) {
          change(rows[list[4 + Assets.selectedIndex]], d);
        }
        break;
      // -5 is fire, -6 the left soft key, and 53 both the 5 key and a tap queued by drawMenu.
      case -5: case -6: case 53:
        int id = list[4 + Assets.selectedIndex];
        byte[] item = rows[id];
        switch (item[0]) {
          case 0: open(id); break;
          case 1: return id;
          case 2: change(item, 1); break;
          // Any type other than 0, 1 and 2 is followed as a link to the row in its byte 2.
          default: open(item[2]);
        }
        break;
      case -7:
        byte[] last = rows[list[4 + count - 1]];
        // The last item is followed as the back item only when it is a link (type 3).
        if (row != 0 && last[0] == 3) {
          open(last[2]);
        } else if (row == 0 && overGame) {
          return 0;
        }
        break;
    }
    return -1;
  }
}
