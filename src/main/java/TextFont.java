import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A font of the game, drawn with the phone's own Font. */
public final class TextFont {
  public Image image;
  public int descent;
  public int lineSpacing;
  private final Font font;

  public TextFont(Font font) {
    this.font = font;
  }

  public int stringWidth(String s) { return font.stringWidth(s); }
  public int getHeight() { return font.getHeight(); }
  public int getAscent() { return font.getBaselinePosition(); }
  public void drawString(Graphics g, String s, int x, int y, int anchor) { }
}
