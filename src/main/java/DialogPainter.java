import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paints the one-screen dialogs over the game: a title, a picture and a text, from show until a key
 * (through PopupLayer) or a tap closes them. texts is the game's text table; row 9 entry 0 leads the
 * address shown when a link cannot be opened.
 */
public final class DialogPainter {
  /** 1 while a dialog is shown, 0 otherwise. */
  public static int state;
  public static String[][] texts;
  private static Canvas canvas;
  private static TextFont font;
  private static int left, bottom;
  private static String title, text;
  private static Image image;

  public static void init(Canvas canvas, TextFont font) {
    DialogPainter.canvas = canvas;
    DialogPainter.font = font;
    texts = Assets.archive.loadTable(Assets.decodeString(GameScreen.TEXT_TABLE_NAME));
    reset(0, canvas.getHeight());
  }

  /** Closes the dialog and forgets what it showed. */
  public static void reset() {
    state = 0;
    title = null;
    text = null;
    image = null;
  }

  /** As reset(); the text then ends half a line above bottom and keeps left pixels from each side. */
  public static void reset(int left, int bottom) {
    reset();
    DialogPainter.left = left;
    DialogPainter.bottom = bottom;
  }

  public static void setText(String text) {
    DialogPainter.text = text;
  }

  public static void setImage(Image image) {
    DialogPainter.image = image;
  }

  public static void show(String title, String text) {
    DialogPainter.title = title;
    DialogPainter.text = text;
    state = 1;
  }

  /** Paints the shown dialog over the whole screen and says so; a tap closes it. */
  public static boolean paint(Graphics g) {
    if (state != 1) {
      return false;
    }
    int w = canvas.getWidth();
    int h = canvas.getHeight();
    int lineHeight = font.getHeight() + font.lineSpacing;
    g.setClip(0, 0, w, h);
    g.setColor(0);
    g.fillRect(0, 0, w, h);
    g.setColor(0xFFFFFF);
    if (title != null) {
      font.drawString(g, title, w >> 1, lineHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
    }
    if (image != null) {
      g.drawImage(image, w >> 1, h >> 1, Graphics.HCENTER | Graphics.VCENTER);
    }
    if (text != null) {
      String[] lines = Assets.strings.wrap(text, font, w - (left << 1) - font.getHeight(), true);
      int y = bottom - lines.length * lineHeight;
      if (y < lineHeight) {
        y = lineHeight;
      }
      for (int i = 0; i < lines.length; i++, y += lineHeight) {
        font.drawString(g, lines[i], w >> 1, y, Graphics.HCENTER | Graphics.VCENTER);
      }
    }
    if (GameScreen.isPointerTapped(0, 0, w, h)) {
      state = 0;
    }
    return true;
  }
}
