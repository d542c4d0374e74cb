import static org.junit.Assert.*;

import java.lang.reflect.Method;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/** Assets through the code that calls it: the options record, the text table, an image with an alpha mask. */
public class AssetsTest {
  private static boolean settings(String name, int section) throws Exception {
    Method m = GameScreen.class.getDeclaredMethod(name, byte.class);
    m.setAccessible(true);
    Object loaded = m.invoke(null, (byte) section);
    return loaded == null || (Boolean) loaded;
  }

  @Test
  public void optionsWrittenBySaveSettingsReadBackThroughLoadSettings() throws Exception {
    Phone.start();
    Phone.waitForState(8);
    GameScreen.stageCount = 40;
    GameScreen.flagC = false;
    GameScreen.hintOn = true;
    GameScreen.coinCount = 7;
    GameScreen.levelIndexList = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, -10};
    GameScreen.cellMarked = new boolean[] {true, false, false, false, false, false, false, false, false, true};
    settings("saveSettings", 0);
    GameScreen.stageCount = 0;
    GameScreen.flagC = true;
    GameScreen.hintOn = false;
    GameScreen.coinCount = 1;
    GameScreen.levelIndexList = null;
    GameScreen.cellMarked = null;
    assertTrue(settings("loadSettings", 0));
    assertEquals(40, GameScreen.stageCount);
    assertFalse(GameScreen.flagC);
    assertTrue(GameScreen.hintOn);
    assertEquals(7, GameScreen.coinCount);
    assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, -10}, GameScreen.levelIndexList);
    assertTrue(GameScreen.cellMarked[0] && !GameScreen.cellMarked[1] && GameScreen.cellMarked[9]);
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
    image.getRGB(argb, 0, 2, 0, 0, 2, 1);
    assertEquals(0, argb[0] >>> 24);
    assertEquals(0xFFC80A0A, argb[1]);
  }
}
