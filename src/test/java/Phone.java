import javax.microedition.lcdui.Display;

/** Starts the MIDlet once in this JVM, headless in MicroEmulator, and drives it as a player does. */
final class Phone {
  private Phone() {
  }

  static GameScreen start() throws Exception {
    if (NET_Lizard.screen == null) {
      org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "NET_Lizard"});
      waitFor(new Check() {
        public boolean ok() {
          return NET_Lizard.screen != null && Display.getDisplay(NET_Lizard.midlet).getCurrent() == NET_Lizard.screen;
        }
      });
    }
    return NET_Lizard.screen;
  }

  /** A key press and its release, with time for the game thread to see it. */
  static void press(int key) throws Exception {
    NET_Lizard.screen.keyPressed(key);
    Thread.sleep(120);
    NET_Lizard.screen.keyReleased(key);
    Thread.sleep(120);
  }

  static void tap(int x, int y) throws Exception {
    NET_Lizard.screen.pointerPressed(x, y);
    Thread.sleep(120);
    NET_Lizard.screen.pointerReleased(x, y);
    Thread.sleep(120);
  }

  interface Check {
    boolean ok();
  }

  /** Waits up to 20 s for the check to hold; fails otherwise. */
  static void waitFor(Check check) throws Exception {
    for (int i = 0; i < 400; i++) {
      if (check.ok()) {
        return;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("timed out");
  }

  static void waitForState(final int state) throws Exception {
    waitFor(new Check() {
      public boolean ok() {
        return GameScreen.screenState == state;
      }
    });
  }
}
