/*
 * Wraps a system Font to draw the game's text. It passes on the Font's height, ascent and widths,
 * and works out the descent and a line spacing of a quarter of the height. drawString first
 * converts VCENTER, which Graphics does not accept for text, and fills in missing anchor parts. It
 * then draws the text twice, to give it a shadow.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A font of the game, drawn with the phone's own Font; image is its glyph sheet once loaded. */
public final class TextFont {
  public Image image;
  public final int descent;
  public final int lineSpacing;
  private final Font font;

  public TextFont(Font font) {
    this.font = font;
    // The descent is what lies below the baseline: a height of 16 with a baseline at 13 gives 3.
    descent = font.getHeight() - font.getBaselinePosition();
    lineSpacing = font.getHeight() >> 2;
  }

  public int stringWidth(String s) {
    return font.stringWidth(s);
  }

  public int getHeight() {
    return font.getHeight();
  }

  public int getAscent() {
    return font.getBaselinePosition();
  }

  /** Draws s at x, y; the anchor may be any of Graphics' including VCENTER. */
  public void drawString(Graphics g, String s, int x, int y, int anchor) {
    if ((anchor & Graphics.VCENTER) != 0) {
      // VCENTER is replaced by TOP, with y moved up half a line: a 16 px line centred at 100 is
      // drawn from 92.
      anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
      y -= font.getHeight() >> 1;
    }
    // Graphics.drawString rejects an anchor that has only one of its two parts, so a missing
    // horizontal part defaults to LEFT and a missing vertical part to TOP.
    if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) {
      anchor |= Graphics.LEFT;
    }
    if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
      anchor |= Graphics.TOP;
    }
    // White with a dark shadow, as a glyph sheet would bring its own colours: it reads on any background.
    g.setFont(font);
    g.setColor(0);
    g.drawString(s, x + 1, y + 1, anchor);
    g.setColor(0xFFFFFF);
    g.drawString(s, x, y, anchor);
  }
}
