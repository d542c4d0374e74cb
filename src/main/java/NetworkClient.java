import javax.microedition.midlet.MIDlet;

/** The game's music and sounds. */
public final class NetworkClient {
  public static NetworkClient instance;
  public static Object session;
  public static Object[] entries;
  public static int defaultStageCount = 5;

  public static void init(MIDlet midlet) { }
  public static void load() { }
  public static void post(int track) { }
  public static void send(int sound) { }
}
