import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The demo's limit and its overlay. */
public final class OverlayPainter {
  public static void init(Canvas canvas, TextFont font) { }
  public static boolean checkDemo(boolean demo) { return demo; }
  public static boolean isExpired() { return false; }
  public static boolean isActive() { return false; }
  public static boolean isPaused() { return false; }
  public static boolean isRunning() { return false; }
  public static void start() { }
  public static boolean update(boolean playing) { return false; }
  public static boolean paint(Graphics g) { return false; }
}
