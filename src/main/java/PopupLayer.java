/** Keys for the open text box. */
public final class PopupLayer {
  public static boolean isActive() { return false; }
  public static boolean consumesKey(int keyCode) { return false; }
}
