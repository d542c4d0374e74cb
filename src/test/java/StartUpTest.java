/*
 * Follows one MIDlet run from start-up to exit. The tests run in name order, each picking up the
 * screen the one before left. a_ must make the first start in the JVM so that the splash is seen,
 * and h_ ends the game thread, so it comes last.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** As a player meets them, in one MIDlet run: start-up, info page, sound prompt, main menu, options, hide and show. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartUpTest {
  @Test
  public void a_splashRunsEveryLoadStepAndCreatesTheOptions() throws Exception {
    GameScreen screen = Phone.start();
    Phone.waitForState(4);
    // A bar at the full screen width means every load step ran.
    assertEquals(screen.getWidth(), screen.splashProgress);
    assertNotNull(GameScreen.textTable);
    assertEquals(GameScreen.levelCount, GameScreen.levelUsageLimits.length);
    assertTrue(Assets.hasRecord("NLPIRATE_opt"));
  }

  @Test
  public void b_infoPageWaitsForATap() throws Exception {
    Phone.waitForState(8);
    // State 8 must still hold after 1.5 s, since the page has no time-out.
    Thread.sleep(1500);
    assertEquals(8, GameScreen.screenState);
    Phone.tap(10, 10);
    Phone.waitForState(3);
  }

  @Test
  public void c_soundPromptAnswerSetsTheVolume() throws Exception {
    ScreenManager.playerVolume = -1;
    Phone.press(-7);
    assertEquals(0, ScreenManager.playerVolume);
    assertFalse(GameScreen.soundOn);
    Phone.waitFor(() -> MenuLayer.isActive() && GameScreen.screenState == 1);
  }

  @Test
  public void d_optionsAreAppliedToSoundAndFeedback() throws Exception {
    Phone.select(5);
    Phone.press(-5);
    Phone.select(8);
    // The volume is 0 after c_ answered the prompt with sound off; two -4 presses make it 2, which
    // is read back below as 20.
    Phone.press(-4);
    Phone.press(-4);
    Phone.select(9);
    boolean feedback = GameScreen.vibrationOn;
    Phone.press(-5);
    Phone.press(-7);
    Phone.select(12); // help, an action: the menu hands the options back
    Phone.press(-5);
    assertEquals(20, ScreenManager.playerVolume);
    assertTrue(GameScreen.soundOn);
    assertEquals(!feedback, GameScreen.vibrationOn);
    Phone.waitForState(10);
    Phone.press(-5);
    Phone.waitFor(() -> MenuLayer.isActive() && GameScreen.screenState == 1);
  }

  @Test
  public void e_moreOpensTheExtraMenu() throws Exception {
    Phone.select(29);
    Phone.press(-5);
    assertEquals(30, MenuLayer.row);
    Phone.press(-7);
    assertEquals(0, MenuLayer.row);
  }

  @Test
  public void f_siteLinkOpensTheDescriptorsUrl() throws Exception {
    assertEquals("http://localhost/", GameScreen.siteUrl);
    Phone.select(28);
    Phone.press(-5);
    assertTrue(MenuLayer.isActive());
    // Unlike records and news, the site item shows no service panel and leaves the menu open.
    assertEquals(0, DialogPainter.state);
  }

  /** The host's pause and resume, as the phone window sends them when it is minimized and restored. */
  @Test
  public void g_afterPauseAndResumeTheMenuMusicStartsAgain() throws Exception {
    MIDletAccess host = MIDletBridge.getMIDletAccess(NET_Lizard.midlet);
    host.pauseApp();
    assertTrue(GameScreen.screenHidden);
    // Cleared so that a non-null player afterwards shows the music was started again.
    NetworkClient.player = null;
    host.startApp();
    Phone.press(-2);
    assertFalse(GameScreen.screenHidden);
    assertNotNull(NetworkClient.player);
    assertEquals(0, GameScreen.hideCount);
  }

  @Test
  public void h_exitSavesAndEnds() throws Exception {
    Phone.select(7);
    Phone.press(-5);
    Phone.select(14);
    Phone.press(-5);
    Phone.waitFor(() -> !GameScreen.gameThread.isAlive());
    // The options record is still there after exit.
    assertTrue(Assets.openRecord("NLPIRATE_opt", 43));
  }
}
