/*
 * Seeds a spent demo in a separate run through main, then starts the game and checks that it
 * quits. The game thread must end within 10 s, the text table must never have been loaded, and the
 * emulator must no longer hold a context for the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A start after the demo's total time is spent. */
public class DemoExpiredTest {
  /** The run before: the demo's whole playing time spent, as the game keeps it. */
  public static void main(String[] args) throws Exception {
    Phone.start();
    Phone.waitForState(8);
    Assets.beginRecord(0);
    // Stores exactly TOTAL_TIME, which isExpired already counts as spent.
    Assets.write(Assets.encodeInt((int) OverlayPainter.TOTAL_TIME));
    Assets.storeRecord(OverlayPainter.TIME_STORE);
    Assets.closeRecord();
    System.exit(0);
  }

  @Test
  public void expiredDemoQuitsAtStart() throws Exception {
    Phone.runBefore(DemoExpiredTest.class);
    Phone.start();
    GameScreen.gameThread.join(10000);
    assertFalse(GameScreen.gameThread.isAlive());
    assertNull(GameScreen.textTable);
    assertNull(org.microemu.MIDletBridge.getMIDletContext(NET_Lizard.midlet));
  }
}
