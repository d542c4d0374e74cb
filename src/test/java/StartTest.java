import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Starts the MIDlet through Phone and checks that its GameScreen becomes the display's current
 * screen with its game thread alive.
 */
public class StartTest {
  @Test
  public void midletMakesItsScreenCurrentAndRunsItsThread() throws Exception {
    final GameScreen screen = Phone.start();
    Phone.waitFor(() -> javax.microedition.lcdui.Display.getDisplay(NET_Lizard.midlet).getCurrent() == screen);
    assertTrue(GameScreen.gameThread.isAlive());
  }
}
