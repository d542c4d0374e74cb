import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Paints the one-screen dialogs over the game. */
public final class DialogPainter {
  public static int state;
  public static String[][] texts;

  public static void init(Canvas canvas, TextFont font) { }
  public static void reset() { }
  public static void reset(int x, int y) { }
  public static void setText(String text) { }
  public static void setImage(Image image) { }
  public static void show(String title, String text) { }
  public static boolean paint(Graphics g) { return false; }
}
