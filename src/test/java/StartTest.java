import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
  @Test
  public void midletMakesItsScreenCurrentAndRunsItsThread() throws Exception {
    GameScreen screen = Phone.start();
    assertSame(screen, javax.microedition.lcdui.Display.getDisplay(NET_Lizard.midlet).getCurrent());
    assertTrue(GameScreen.gameThread.isAlive());
  }
}
