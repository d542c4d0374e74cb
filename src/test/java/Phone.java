/*
 * Keeps one MIDlet per JVM: start() launches it through MicroEmulator only while NET_Lizard.screen
 * is null, and every helper then acts on that screen and reads the game's static fields. press and
 * tap pair an event with its release, sleeping 120 ms after each, and waitFor polls a Check every
 * 50 ms. select and itemY read the open list from MenuLayer's rows. runBefore must come before the
 * first start() in a JVM, because phone.home is read only then.
 */
import java.nio.file.Files;

/**
 * Starts the MIDlet once in this JVM, headless in MicroEmulator, and drives it as a player does. Record stores
 * are kept in memory, or in files under the phone's home once a run before this one (runBefore) has used it.
 */
final class Phone {
  private Phone() {
  }

  /** An earlier run of the game on this phone: main of the class given, in a JVM of its own, on the same record stores. */
  static void runBefore(Class<?> run) throws Exception {
    // The directory is made once per JVM, so every earlier run and this JVM's own start share the
    // same record stores.
    if (System.getProperty("phone.home") == null) {
      System.setProperty("phone.home", Files.createTempDirectory("phone").toString());
    }
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
        "-Dphone.home=" + System.getProperty("phone.home"), "-cp", System.getProperty("java.class.path"), run.getName())
        .inheritIO().start();
    // Only exit code 0 passes; the runs end with System.exit(0) once their steps are done.
    if (p.waitFor() != 0) {
      throw new AssertionError(run.getName() + " failed");
    }
  }

  /** The run that buys the full version, the billing stand-in told by the test to accept. */
  public static void main(String[] args) throws Exception {
    toMainMenu(false);
    Billing.payForTest();
    select(27);
    press(-5);
    waitFor(new Check() {
      public boolean ok() {
        return !OverlayPainter.checkDemo(false);
      }
    });
    System.exit(0);
  }

  static GameScreen start() throws Exception {
    if (NET_Lizard.screen == null) {
      String home = System.getProperty("phone.home");
      if (home != null) {
        System.setProperty("user.home", home);
      }
      // The descriptor names the site, as the built JAD does.
      org.microemu.app.Headless.main(new String[] {"--rms", home == null ? "memory" : "file",
          "--propertiesjad", Phone.class.getResource("/phone.jad").getPath(), "--usesystemclassloader", "NET_Lizard"});
      waitFor(new Check() {
        public boolean ok() {
          return NET_Lizard.screen != null && GameScreen.gameThread.getState() != Thread.State.NEW;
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

  /** Moves the open menu's selection to the item that is row id. */
  static void select(int id) throws Exception {
    // Up to 12 -2 presses. Unlike MenusTest.select, only an item whose row id is id itself counts.
    for (int i = 0; i < 12 && MenuLayer.rows[MenuLayer.row][4 + Assets.selectedIndex] != id; i++) {
      press(-2);
    }
    if (MenuLayer.rows[MenuLayer.row][4 + Assets.selectedIndex] != id) {
      throw new AssertionError("no menu item " + id);
    }
  }

  /** The y of the middle of the open list's i-th shown button (a list without a title). */
  static int itemY(int i) {
    int step = MenuLayer.itemHeight + MenuLayer.padding;
    int shown = Math.min(MenuLayer.rows[MenuLayer.row][2], (MenuLayer.h + MenuLayer.padding) / step);
    // Centres the shown block. With h 200, itemHeight 40, padding 10 and six items, step is 50,
    // shown is min(6, 210 / 50) = 4, the offset is (200 - 200 + 10) >> 1 = 5, and item i's middle
    // is y + 5 + 50i + 20.
    return MenuLayer.y + (MenuLayer.h - shown * step + MenuLayer.padding >> 1) + i * step + (MenuLayer.itemHeight >> 1);
  }

  /** Starts the MIDlet and answers the info page and the sound prompt (sound on or off) up to the main menu. */
  static void toMainMenu(boolean sound) throws Exception {
    start();
    for (int i = 0; i < 400 && !(MenuLayer.isActive() && GameScreen.screenState == 1); i++) {
      if (GameScreen.screenState == 8) {
        press(-5);
      } else if (GameScreen.screenState == 3) {
        // -6 answers the prompt with sound on, and -7 with it off.
        press(sound ? -6 : -7);
      }
      Thread.sleep(50);
    }
    // The loop may run out at its limit; the call fails only if the menu is not active, whatever
    // the state.
    if (!MenuLayer.isActive()) {
      throw new AssertionError("no main menu");
    }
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
