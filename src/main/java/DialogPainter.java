/*
 * Holds a full-screen dialog in static fields, and state tells the frame whether to hand drawing
 * to paint. init must run first, because paint reads canvas, font and texts. show sets a title and
 * a text, openServicePanel clears the content and sets the margins, and setText and setImage fill
 * it in afterwards; paint draws whatever the fields hold each frame and sets state back to 0 on a
 * tap.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the client of the maker's online service (the More menu's news and records), whose server
 * this project cannot have: openServicePanel(left, bottom) opens its panel, which says that the service cannot be reached.
 * It also paints the one-screen dialogs over the game: a title, a picture and a text, from show or
 * openServicePanel(left, bottom) until a key (through PopupLayer) or a tap closes them. texts is the game's text
 * table; row 9 entry 0 leads the address shown when a link cannot be opened, entry 1 is the panel's text.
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
    // The table's name is the key decodeString builds from GameScreen.TEXT_TABLE_NAME.
    texts = Assets.archive.loadTable(Assets.decodeString(GameScreen.TEXT_TABLE_NAME));
    // Until openServicePanel sets it, bottom is the screen's height.
    bottom = canvas.getHeight();
  }

  /** Forgets what the dialog showed. */
  public static void reset() {
    title = null;
    text = null;
    image = null;
  }

  /**
   * Opens the service's panel on what setText and setImage put on it, or on the line saying the service
   * cannot be reached; the text ends half a line above bottom and keeps left pixels from each side.
   */
  public static void openServicePanel(int left, int bottom) {
    // Clears title, text and image, so paint falls back to row 9 entry 1 until setText or setImage
    // runs.
    reset();
    DialogPainter.left = left;
    DialogPainter.bottom = bottom;
    state = 1;
  }

  public static void setText(String text) {
    DialogPainter.text = text;
  }

  public static void setImage(Image image) {
    DialogPainter.image = image;
  }

  public static void show(String title, String text) {
    // left and bottom keep the values the last openServicePanel gave them.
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
    // With nothing set on it, the service's panel says that the service cannot be reached.
    String shown = title == null && image == null && text == null ? texts[9][1] : text;
    if (shown != null) {
      // The wrap width is the screen width minus left on each side and one font height.
      String[] lines = Assets.strings.wrap(shown, font, w - (left << 1) - font.getHeight(), true);
      // The block ends with its last line centred one line above bottom, and it is moved down to
      // start at lineHeight when it would reach the title. With bottom 200 and three 15 px lines,
      // the lines are centred at 155, 170 and 185.
      int y = bottom - lines.length * lineHeight;
      if (y < lineHeight) {
        y = lineHeight;
      }
      for (int i = 0; i < lines.length; i++, y += lineHeight) {
        font.drawString(g, lines[i], w >> 1, y, Graphics.HCENTER | Graphics.VCENTER);
      }
    }
    // A tap anywhere closes the dialog, and this frame still returns true.
    if (GameScreen.isPointerTapped(0, 0, w, h)) {
      state = 0;
    }
    return true;
  }
}
