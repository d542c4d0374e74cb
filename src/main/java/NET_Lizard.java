/*
 * Keeps the one MIDlet and its game screen in statics, so other classes reach them as
 * NET_Lizard.midlet and NET_Lizard.screen. The first startApp builds the screen and starts its
 * thread. Each later startApp, after a pause, only shows the screen again, and pauseApp hides it.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: creates the game screen once, makes it current and starts its thread. */
public final class NET_Lizard extends MIDlet {
  public static NET_Lizard midlet;
  public static GameScreen screen;

  public NET_Lizard() {
    // Set in the constructor, before any startApp, so shutdown and reportError always have the
    // MIDlet to work on.
    midlet = this;
  }

  protected void startApp() {
    if (screen == null) {
      screen = new GameScreen();
      screen.startThread();
    } else {
      screen.showNotify();
    }
  }

  /** The host's pause hides the game as hideNotify does; its resume (startApp) shows it again. */
  protected void pauseApp() {
    screen.hideNotify();
  }

  protected void destroyApp(boolean unconditional) {
  }

  /** Ends the application. */
  public static void shutdown() {
    midlet.destroyApp(true);
    midlet.notifyDestroyed();
  }

  /** Tells the player that a resource could not be read. */
  public static void reportError() {
    // The alert has no title and shows the word Error; once it is dismissed, the display returns
    // to the game screen.
    Display.getDisplay(midlet).setCurrent(new Alert(null, "Error", null, AlertType.ERROR), screen);
  }
}
