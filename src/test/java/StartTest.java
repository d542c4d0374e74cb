import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
  @Test
  public void midletStartsScreenAndThread() throws Exception {
    org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "NET_Lizard"});
    for (int i = 0; i < 100 && NET_Lizard.screen == null; i++) Thread.sleep(50);
    assertNotNull(NET_Lizard.screen);
    assertSame(NET_Lizard.screen, javax.microedition.lcdui.Display.getDisplay(NET_Lizard.midlet).getCurrent());
    assertTrue(GameScreen.gameThread.isAlive());
  }
}
