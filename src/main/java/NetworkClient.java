/*
 * Plays the game's music and sounds from the archive. load fills entries with each sound's file
 * and needs the archive to be open. play always closes the previous player through
 * ScreenManager.release first. It then takes the first ending in ENDINGS whose file is not empty
 * and builds a Player from that file's bytes with the matching content type. The player stays in a
 * static field, which ScreenManager reads to set the volume and to stop playback.
 */
import java.io.ByteArrayInputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The game's music and sounds: music track n is the file "/mm" + n, sound n the file "/" + n, each as
 * .mid, .amr, .mp3 or .wav. One player at a time: a sound ends the music.
 */
public final class NetworkClient {
  /**
   * ENDINGS and TYPES are parallel: index e gives both a file ending and its content type, so the
   * two arrays must keep the same length and order.
   */
  private static final String[] ENDINGS = {".mid", ".amr", ".mp3", ".wav"};
  private static final String[] TYPES = {"audio/midi", "audio/amr", "audio/mpeg", "audio/x-wav"};
  public static NetworkClient instance;
  /** The phone's display, opened by init; it vibrates for ScreenManager. */
  public static Display phoneDisplay;
  /** The file of each sound 0-9, null where there is none. */
  public static String[] entries;
  /** The volume, 0 to 100, a new player starts with. */
  public static int defaultVolume = 100;
  /** What plays now, or played last. */
  static Player player;

  public static void init(MIDlet midlet) {
    instance = new NetworkClient();
    phoneDisplay = Display.getDisplay(midlet);
  }

  public static void load() {
    entries = new String[10];
    for (int i = 0; i < entries.length; i++) {
      int e = find("/" + i);
      // For example, if /3.mid is absent but /3.amr exists, find gives 1 and entries[3] becomes
      // "/3.amr".
      entries[i] = e < 0 ? null : "/" + i + ENDINGS[e];
    }
  }

  /** Starts music track n, repeated until something else plays. */
  public static void startMusic(int track) {
    // A loop count of -1 makes the player repeat without end.
    play("/mm" + track, -1);
  }

  /** Plays sound n once. */
  public static void startSound(int sound) {
    play("/" + sound, 1);
  }

  /** Ends what plays and plays the first file of name there is; a phone that cannot play it stays silent. */
  private static void play(String name, int loops) {
    ScreenManager.release();
    int e = find(name);
    if (e >= 0) {
      try {
        player = Manager.createPlayer(new ByteArrayInputStream(Assets.archive.readBytes(name + ENDINGS[e], -1)), TYPES[e]);
        player.realize();
        // The volume is set after realize, because a player's controls are only available once it
        // is realized. It is set before start, so the first note already plays at that level.
        player.setLoopCount(loops);
        ScreenManager.applyVolume();
        player.start();
      } catch (Exception ex) {
      }
    }
  }

  /** Which of ENDINGS the file of name has, the first there is (as GameScreen.countTracks looks); -1 for none. */
  private static int find(String name) {
    for (int e = 0; e < ENDINGS.length; e++) {
      if (Assets.archive.fileSize(name + ENDINGS[e]) > 0) {
        return e;
      }
    }
    return -1;
  }
}
