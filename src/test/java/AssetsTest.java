/*
 * Runs the game on the emulated phone and checks Assets through its real callers. The options test
 * writes the settings through GameScreen.saveSettings, overwrites them, and reads them back
 * through loadSettings, so both must use the same layout. The text-table test checks that rows
 * load and keep their line breaks. The image test checks that a separate alpha image becomes the
 * transparency of the colour image.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/** Assets through the code that calls it: the options record, the text table, an image with an alpha mask. */
public class AssetsTest {
  /**
   * Calls a private static GameScreen method that takes one byte. A void method returns null,
   * which counts as success; a boolean method gives its own answer.
   */
  private static boolean settings(String name, int section) throws Exception {
    Method m = GameScreen.class.getDeclaredMethod(name, byte.class);
    m.setAccessible(true);
    Object loaded = m.invoke(null, (byte) section);
    return loaded == null || (Boolean) loaded;
  }

  @Test
  public void optionsWrittenBySaveSettingsReadBackThroughLoadSettings() throws Exception {
    Phone.start();
    // Waits until the game reaches state 8, the info page, before touching its settings.
    Phone.waitForState(8);
    GameScreen.soundVolume = 40;
    GameScreen.vibrationOn = false;
    GameScreen.hintOn = true;
    GameScreen.unlockedLevelCount = 7;
    // The -10 checks that a negative value is read back with its sign.
    GameScreen.foundBackgroundIndexes = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, -10};
    GameScreen.figureMessageShown = new boolean[] {true, false, false, false, false, false, false, false, false, true};
    settings("saveSettings", 0);
    GameScreen.soundVolume = 0;
    GameScreen.vibrationOn = true;
    GameScreen.hintOn = false;
    GameScreen.unlockedLevelCount = 1;
    GameScreen.foundBackgroundIndexes = null;
    GameScreen.figureMessageShown = null;
    assertTrue(settings("loadSettings", 0));
    assertEquals(40, GameScreen.soundVolume);
    assertFalse(GameScreen.vibrationOn);
    assertTrue(GameScreen.hintOn);
    assertEquals(7, GameScreen.unlockedLevelCount);
    assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, -10}, GameScreen.foundBackgroundIndexes);
    assertTrue(GameScreen.figureMessageShown[0] && !GameScreen.figureMessageShown[1] && GameScreen.figureMessageShown[9]);
  }

  @Test
  public void textTableLoadsWithItsRowsAndLineBreaks() throws Exception {
    Phone.start();
    Phone.waitForState(8);
    assertTrue(GameScreen.textTable.length > 14);
    assertTrue(GameScreen.textTable[0][0].indexOf('\n') > 0);
    assertNull(Assets.archive.loadTable("no such table"));
  }

  @Test
  public void imageWithAlphaMaskKeepsItsTransparency() throws Exception {
    Phone.start();
    Image image = Assets.loadImage("/masked.png", "/masked_a.png");
    int[] argb = new int[2];
    // Reads the first two pixels of the top row: pixel 0 must be fully transparent, and pixel 1
    // opaque with its colour.
    image.getRGB(argb, 0, 2, 0, 0, 2, 1);
    assertEquals(0, argb[0] >>> 24);
    assertEquals(0xFFC80A0A, argb[1]);
  }
}
