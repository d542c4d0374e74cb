/*
 * Base canvas for the game screen: it sets full-screen mode and keeps the size it had at
 * construction, maps the phone's key codes onto the game's through NET_Lizard.screen's game
 * actions, and gives the text boxes a blended rectangle fill.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The phone screen GameScreen draws on: the key translation, the blended fill and the size the game started with. */
public abstract class BaseScreen extends Canvas {
  private final int startWidth;
  private final int startHeight;

  /** Full screen before the size is first asked: the phone keeps the size it answered first. */
  protected BaseScreen() {
    setFullScreenMode(true);
    startWidth = getWidth();
    startHeight = getHeight();
  }

  /** Width of the screen at start; a screen turned since then is detected against it. */
  public final int designWidth() {
    return startWidth;
  }

  public final int designHeight() {
    return startHeight;
  }

  /** The phone's key code as the game's: -1..-4 up, down, left, right, -5 fire, -6/-7 soft keys, digits, * and # as they are. */
  public static int translateKey(int keyCode) {
    // Codes already in the game's form pass through: 48..57 are the digit characters, 35 is '#'
    // and 42 is '*'.
    if (keyCode >= 48 && keyCode <= 57 || keyCode == 35 || keyCode == 42 || keyCode <= -1 && keyCode >= -7) {
      return keyCode;
    }
    // Other codes go through the canvas's game actions, and codes with no mapped action come back
    // unchanged.
    switch (NET_Lizard.screen.getGameAction(keyCode)) {
      case UP: return -1;
      case DOWN: return -2;
      case LEFT: return -3;
      case RIGHT: return -4;
      case FIRE: return -5;
      default: return keyCode;
    }
  }

  /** Fills the rectangle with color at alpha (0..255) over what is already drawn. */
  public static void fadeRect(Graphics g, int x, int y, int w, int h, int color, int alpha) {
    if (w <= 0 || h <= 0) {
      return;
    }
    int[] row = new int[w];
    // alpha is masked to 0..255, so 256 would wrap to 0 and draw nothing; drawDialog fills solid
    // black for 256 and above instead.
    int argb = (alpha & 255) << 24 | color & 0xFFFFFF;
    for (int i = 0; i < w; i++) {
      row[i] = argb;
    }
    for (int j = 0; j < h; j++) {
      // One row of pixels is drawn h times with processAlpha true, so the platform blends it over
      // what is already drawn.
      g.drawRGB(row, 0, w, x, y + j, w, 1, true);
    }
  }
}
