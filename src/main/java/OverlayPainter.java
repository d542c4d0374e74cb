/*
 * Enforces the demo's playing-time limits and draws the panel that announces them. checkDemo loads
 * the total played time from the record store at start. update is then called each frame: it adds
 * the time to the current game and to the total, saves the total every 5 seconds of play, and
 * calls start once either limit is reached. While the panel shows, update waits for a key or a
 * finished tap and reports the dismissal once. paint draws the panel, and buy records a purchase
 * so that later checkDemo calls end the demo.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The demo's limit and its overlay. */
public final class OverlayPainter {
  /** Playing time of one demo game, in ms. */
  static final long GAME_TIME = 60000L;
  /** Playing time of the demo in all, in ms; then the game quits at start. */
  static final long TOTAL_TIME = 600000L;
  /** Written only by a completed purchase. */
  static final String PAID_STORE = "full_version";
  /** The demo's total playing time in ms, as decimal text. */
  static final String TIME_STORE = "demo_time";

  private static Canvas canvas;
  private static TextFont font;
  private static long gameTime;
  private static long totalTime;
  private static long lastUpdate;
  private static long shownAt;
  private static boolean running;

  public static void init(Canvas c, TextFont f) {
    canvas = c;
    font = f;
  }

  /** The demo is on unless a purchase is recorded; the flag can only keep it on. */
  public static boolean checkDemo(boolean demo) {
    if (!demo && Assets.hasRecord(PAID_STORE)) {
      return false;
    }
    // A missing record counts as no time played. The record is closed on both paths.
    totalTime = Assets.openRecord(TIME_STORE, 0) ? Assets.readInt(1) : 0;
    Assets.closeRecord();
    return true;
  }

  public static boolean isExpired() {
    return totalTime >= TOTAL_TIME;
  }

  public static boolean isActive() {
    return running;
  }

  public static boolean isPaused() {
    return running;
  }

  public static boolean isRunning() {
    return running;
  }

  public static void start() {
    running = true;
    // shownAt lets update ignore a press that began before the panel appeared.
    shownAt = System.currentTimeMillis();
    // Only a key or tap made while the overlay shows ends it.
    GameScreen.pendingAction = 0;
    // Saving here keeps the time reached at the limit, even if the game quits before the next
    // 5-second mark.
    saveTime();
  }

  /** inMenu: the main menu, where the next game starts from zero; otherwise counts play and answers true once the shown overlay is dismissed. */
  public static boolean update(boolean inMenu) {
    if (inMenu) {
      gameTime = 0;
      lastUpdate = 0;
      running = false;
      return false;
    }
    if (running) {
      // A tap ends it on its release, so that nothing under the finger takes the tap.
      if (GameScreen.pendingAction == 0 && (GameScreen.pressTime <= shownAt || GameScreen.releaseTime < GameScreen.pressTime)) {
        return false;
      }
      running = false;
      return true;
    }
    long now = System.currentTimeMillis();
    // On the first call after the menu, lastUpdate is 0, so step is the whole clock value, and the
    // range check below drops it.
    long step = now - lastUpdate;
    lastUpdate = now;
    // A longer gap is time spent paused or hidden, not playing.
    if (step > 0 && step < 1000) {
      gameTime += step;
      totalTime += step;
      // Saves each time the total crosses a multiple of 5000 ms. For example, 9990 plus a step of
      // 20 gives 10010, and 10010/5000 = 2 differs from 9990/5000 = 1.
      if (totalTime / 5000 != (totalTime - step) / 5000) {
        saveTime();
      }
    }
    if (gameTime >= GAME_TIME || totalTime >= TOTAL_TIME) {
      start();
    }
    return false;
  }

  /** The message panel over the game; its text waits for a row of the text table. */
  public static boolean paint(Graphics g) {
    if (!running) {
      return false;
    }
    int w = canvas.getWidth();
    int h = canvas.getHeight();
    // The panel is three quarters of the screen wide and starts one eighth in from the left. The
    // text wraps to that width less 4 px padding on each side.
    String[] lines = Assets.strings.wrap(GameScreen.textTable[15][0], font, w - (w >> 2) - 8, true);
    // One extra line of height leaves half a line of margin above and below the text.
    int panelH = font.getHeight() * (lines.length + 1);
    // Shift binds more loosely than minus, so this is (h - panelH) / 2, which centres the panel
    // vertically.
    int y = h - panelH >> 1;
    // The clip is reset to the whole screen so the panel is drawn in full, whatever clip the
    // caller left.
    g.setClip(0, 0, w, h);
    g.setColor(0);
    g.fillRect(w >> 3, y, w - (w >> 2), panelH);
    g.setColor(0xFFFFFF);
    g.drawRect(w >> 3, y, w - (w >> 2) - 1, panelH - 1);
    for (int i = 0; i < lines.length; i++) {
      font.drawString(g, lines[i], w >> 1, y + (font.getHeight() >> 1) + i * font.getHeight(), Graphics.HCENTER | Graphics.TOP);
    }
    return true;
  }

  /** Asks the billing service for the full version; a completed purchase is recorded. */
  public static boolean buy() {
    if (!Billing.requestPurchase()) {
      return false;
    }
    Assets.beginRecord(0);
    Assets.storeRecord(PAID_STORE);
    Assets.closeRecord();
    return true;
  }

  /** The demo's total playing time, kept for the next start. */
  private static void saveTime() {
    Assets.beginRecord(0);
    Assets.write(Assets.encodeInt((int) totalTime));
    Assets.storeRecord(TIME_STORE);
    Assets.closeRecord();
  }
}
