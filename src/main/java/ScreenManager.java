/** The sound volume and the feedback events. */
public final class ScreenManager {
  public static int screenIndex;

  public static void showScreen() { }
  public static void flush() { }
  public static void release() { }
  public static void sendEvent(int event) { }
}
