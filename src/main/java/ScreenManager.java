/*
 * Works on the single Player that NetworkClient keeps. applyVolume sets its level, stopPlayback
 * halts it, and release closes it and clears the field before a new player is made. Vibration goes
 * through the Display that NetworkClient.init opened, so init must run before vibratePhone.
 */
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/** The sound volume and the feedback events. */
public final class ScreenManager {
  /** The volume, 0 to 100. */
  public static int playerVolume;

  /** Gives what plays the volume playerVolume. */
  public static void applyVolume() {
    if (NetworkClient.player != null) {
      VolumeControl volume = (VolumeControl) NetworkClient.player.getControl("VolumeControl");
      // getControl gives null where the player offers no volume control, and the level is then
      // left as it is.
      if (volume != null) {
        volume.setLevel(playerVolume);
      }
    }
  }

  /** Stops what plays. */
  public static void stopPlayback() {
    try {
      NetworkClient.player.stop();
    } catch (Exception e) {
    }
  }

  /** Stops what plays and frees it. */
  public static void release() {
    Player player = NetworkClient.player;
    // The field is cleared before close, so applyVolume never reaches a closed player.
    NetworkClient.player = null;
    if (player != null) {
      player.close();
    }
  }

  /** Feedback event n: the phone vibrates for n milliseconds. */
  public static void vibratePhone(int event) {
    NetworkClient.phoneDisplay.vibrate(event);
  }
}
