import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The game's utility class: numbers, resources, images, fonts, text, saved records and the screen work GameScreen drives. */
public final class Assets {
  public static final int fixedOne = 1 << 16;
  public static TextFont[] fonts;
  public static Object fontReady;
  public static final Archive archive = new Archive();
  public static final Strings strings = new Strings();
  public static String[] wrappedText;
  public static int messageBoxX, messageBoxY, messageSize, messageBoxHeight, messageTextX, messageTextY;
  public static int messageTextWidth, messageTextHeight, measuredHeight;
  public static boolean messageVisible;
  public static int[] dialogLineHeights;
  public static boolean displayEnabled;
  public static int displayMode;
  public static long lastKeyTime;
  public static int cheatStep;
  public static boolean[] cheatFound = new boolean[4];
  public static byte selectedIndex;
  public static String[] texts;
  public static int menuMode;
  public static boolean[] textFlags = new boolean[3];

  public static int abs(int v) { return v < 0 ? -v : v; }
  public static int toFixed(int v) { return v << 16; }
  public static int toPixels(int v) { return v >> 16; }
  public static int divide(int a, int b) { return a / b; }
  public static int randomInt(int lo, int hi) { return lo; }
  public static int randomBelow(int n) { return 0; }
  public static int tileKind(int t) { return t; }
  public static String decodeString(int[] hidden) { return ""; }

  public static void init(Canvas canvas, int width, int height) { }
  public static Image loadImage(String name) { return null; }
  public static Image loadImage(String name, String alphaName) { return null; }
  public static Image loadOptionalImage(String name) { return null; }

  public static boolean hasRecord(String name) { return false; }
  public static boolean openRecord(String name, int key) { return false; }
  public static void beginRecord(int key) { }
  public static void write(byte[] data) { }
  public static byte[] encodeInt(int v) { return null; }
  public static byte[] encodeInts(int[] v) { return null; }
  public static byte[] encodeBoolean(boolean v) { return null; }
  public static byte[] encodeBooleans(boolean[] v) { return null; }
  public static int readInt(int size) { return 0; }
  public static int[] readInts(int count) { return null; }
  public static boolean readBoolean() { return false; }
  public static boolean[] readBooleans(int count) { return null; }
  public static void storeRecord(String name) { }
  public static void closeRecord() { }
  public static void deleteStore(String name) { }
  public static void loadRecordStore(String name) { }
  public static void saveRecordStore(String name) { }

  public static void openMenu(byte[][] rows, String[] items, int x, int y, int w, int h, int itemHeight, int padding, boolean overGame) { }
  public static byte runMenu() { return 0; }
  public static void closeMenu() { }
  public static void drawMenu(Graphics g) { }
  public static int textIndex(int row) { return 0; }
  public static void applyMenuMode() { }
  public static void openTextScreen(String name, int x, int y, int w, int h, boolean a, boolean b, boolean c, int d, boolean e, boolean f) { }
  public static void runTextScreen() { }
  public static void closeTextScreen() { }
  public static void showTextBox(String text, int x, int y, int w, int h, boolean a, boolean b, boolean c, int d, boolean e, boolean f) { }
  public static void runDialog() { }
  public static void closeDialog() { }
  public static void repaint() { }
  public static void measureMessage() { }
  public static void drawDialog(Graphics g) { }
  public static void drawWrappedText(Graphics g, TextFont font, String text, int x, int y, int w, int h, boolean wrap, int tx, int ty, int anchor) { }
  public static void startProgress(int steps, int x, int y, int w, int h, String title) { }
  public static void advanceProgress(int n) { }
  public static void finishProgress() { }
  public static void drawProgress(Graphics g) { }
  public static void drawTitle(Graphics g) { }
  public static void releaseCache() { }
  public static void updateDisplay() { }

  /** Reads the jar's resources. */
  public static final class Archive {
    public int fileSize(String name) { return 0; }
    public byte[] readBytes(String name, int size) { return null; }
    public String[][] loadTable(String name) { return null; }
  }

  /** Texts and their wrapping. */
  public static final class Strings {
    public String get(String key) { return key; }
    public String[] wrap(String text, TextFont font, int width, boolean flag) { return new String[] {text}; }
  }
}
