/*
 * Checks sound in a single first start of the MIDlet. The prompt answer, the volume item and the
 * pause menu's sound item are read back from ScreenManager.playerVolume. playing() tells a newly
 * started NetworkClient.player from the one seen before, which shows that music or a sound began.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;
import javax.microedition.media.Player;
import org.junit.Test;

/**
 * Sound through the game's own flow: the sound prompt, the volume item and the pause menu's sound toggle
 * set ScreenManager's volume; the menu and the level start their music; a match plays its sound.
 */
public class SoundTest {
  /** Something other than before started playing. */
  private static boolean playing(Player before) {
    Player player = NetworkClient.player;
    return player != null && player != before && player.getState() == Player.STARTED;
  }

  @Test
  public void volumeMusicAndSounds() throws Exception {
    // A first start: no options or saves of earlier runs.
    System.setProperty("user.home", Files.createTempDirectory("soundtest").toString());
    Phone.start();
    Phone.waitFor(() -> GameScreen.screenState == 8 || GameScreen.screenState == 3);
    if (GameScreen.screenState == 8) {
      Phone.press(-5);
    }
    Phone.waitForState(3);
    // Set to -1 so the next check shows that the prompt's answer wrote it.
    ScreenManager.playerVolume = -1;
    Phone.press(-5); // sound on
    assertEquals(100, ScreenManager.playerVolume);

    Phone.waitFor(() -> MenuLayer.running && playing(null));
    Player menuMusic = NetworkClient.player;

    Phone.select(5); // options
    Phone.press(-5);
    Phone.select(8); // volume
    Phone.press(-3); // 10 steps down to 9
    Phone.press(-7); // back
    Phone.select(18); // new game
    Phone.press(-5);
    Phone.waitFor(() -> playing(menuMusic));
    // Nine steps give 90, ten per step.
    assertEquals(90, ScreenManager.playerVolume);
    assertEquals(Player.CLOSED, menuMusic.getState());
    Player levelMusic = NetworkClient.player;

    // Past the level's dialogs, the swap the game found at level start makes a match.
    for (int i = 0; i < 20 && GameScreen.screenState != 10; i++) {
      Thread.sleep(100);
    }
    for (int i = 0; i < 20 && GameScreen.screenState == 10; i++) {
      Phone.press(-5);
    }
    assertSame(levelMusic, NetworkClient.player);
    LevelTest.swapWithKeys();
    Phone.waitFor(() -> playing(levelMusic));

    Phone.press(-7); // the pause menu
    Phone.waitFor(() -> MenuLayer.running && MenuLayer.overGame);
    Phone.select(1); // sound
    Phone.press(-5); // off
    Phone.press(-7); // back to the game
    assertEquals(0, ScreenManager.playerVolume);
  }
}
