import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** A start after the demo's total time is spent. */
public class DemoExpiredTest {
  @Test
  public void expiredDemoQuitsAtStart() throws Exception {
    Phone.toMainMenu(false);
    RecordStore store = RecordStore.openRecordStore(OverlayPainter.TIME_STORE, true);
    byte[] spent = String.valueOf(OverlayPainter.TOTAL_TIME).getBytes();
    store.addRecord(spent, 0, spent.length);
    store.closeRecordStore();
    // The game's start again, with the statics a new start has.
    GameScreen.demoMode = false;
    Thread start = new Thread(NET_Lizard.screen);
    start.start();
    start.join(10000);
    assertFalse(start.isAlive());
    assertNull(org.microemu.MIDletBridge.getMIDletContext(NET_Lizard.midlet));
  }
}
