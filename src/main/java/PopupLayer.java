/** The open text box or text screen: its lines, box and look, and the keys that scroll or close it. */
public final class PopupLayer {
  static String[] lines;
  /**
   * h is the box height that shown divides into lines; scroll is the index of the first line
   * shown.
   */
  static int x, y, w, h, alpha, scroll;
  static boolean framed, centred, softKey, middle, open, textScreen;

  /** While a text box waits for its key, or a one-screen dialog is shown. A text screen takes keys as the game does. */
  public static boolean isActive() {
    return DialogPainter.state == 1 || open && !textScreen;
  }

  /** A key closes the one-screen dialog, or goes to the text box instead of the game. */
  public static boolean consumesKey(int keyCode) {
    if (DialogPainter.state == 1) {
      DialogPainter.state = 0;
      return true;
    }
    if (!isActive()) {
      return false;
    }
    // The key is only recorded in GameScreen.pendingAction here; it is not passed on to key.
    GameScreen.pendingAction = keyCode;
    return true;
  }

  /** Lines that fit in the box. */
  static int shown() {
    int lineHeight = Assets.fonts[0].getHeight() + Assets.fonts[0].lineSpacing;
    // With a font height of 20 and a spacing of 5, a box 120 high shows (120 - 20) / 25 = 4 lines.
    return (h - Assets.fonts[0].getHeight()) / lineHeight;
  }

  /** Up and down scroll a text longer than the box; fire, '5' and the soft keys close it. */
  static void key(int k) {
    switch (k) {
      // 50 and 56 are the characters '2' and '8', and 53 below is '5'. scroll stops at 0 at the
      // top, and at the bottom once the last line is shown.
      case -1: case 50:
        if (scroll > 0) {
          scroll--;
        }
        break;
      case -2: case 56:
        if (scroll + shown() < lines.length) {
          scroll++;
        }
        break;
      case -5: case -6: case -7: case 53:
        open = false;
        break;
    }
  }
}
