/** Keys for the open menu. */
public final class MenuLayer {
  public static boolean isActive() { return false; }
  public static boolean consumesKey(int keyCode) { return false; }
}
