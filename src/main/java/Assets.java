import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/** The game's utility class: numbers, resources, images, fonts, text, saved records and the screen work GameScreen drives. */
public final class Assets {
  /** One unit in the 16.16 fixed point the game moves things in. */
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
  private static final Random random = new Random();
  private static ByteArrayOutputStream record;
  private static byte[] recordData;
  private static int recordEnd;

  public static int abs(int v) {
    return v < 0 ? -v : v;
  }

  /** A tile's kind; a tile marked as taken holds its kind negated. */
  public static int tileKind(int t) {
    return abs(t);
  }

  public static int toFixed(int pixels) {
    return pixels << 16;
  }

  public static int toPixels(int fixed) {
    return fixed >> 16;
  }

  public static int divide(int a, int b) {
    return a / b;
  }

  /** A random number from lo to hi, both included. */
  public static int randomInt(int lo, int hi) {
    return lo + randomBelow(hi - lo + 1);
  }

  /** A random number from 0 to n - 1. */
  public static int randomBelow(int n) {
    return (random.nextInt() >>> 1) % n;
  }

  /** The key a hidden name is shipped under: its numbers, not decoded, in decimal joined by '-'. */
  public static String decodeString(int[] hidden) {
    StringBuffer key = new StringBuffer();
    for (int i = 0; i < hidden.length; i++) {
      key.append(i == 0 ? "" : "-").append(hidden[i]);
    }
    return key.toString();
  }

  /** Fills fonts: 0 the system font, 1 the big font, 2 the small font. */
  public static void init(Canvas canvas, int width, int height) {
    fonts = new TextFont[] {new TextFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)),
        new TextFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, width < 176 ? Font.SIZE_SMALL : Font.SIZE_MEDIUM)),
        new TextFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL))};
  }

  /** A full path such as "/soft3.png", or a bare name such as "tbar01" for "/tbar01.png"; null when missing. */
  public static Image loadImage(String name) {
    try {
      return Image.createImage(name.startsWith("/") ? name : "/" + name + ".png");
    } catch (Exception e) {
      return null;
    }
  }

  /** The colour image with the grey levels of the mask image as its alpha. */
  public static Image loadImage(String name, String alphaName) {
    Image colour = loadImage(name);
    Image mask = loadImage(alphaName);
    if (colour == null || mask == null) {
      return colour;
    }
    int w = colour.getWidth();
    int h = colour.getHeight();
    int[] rgb = new int[w * h];
    int[] alpha = new int[w * h];
    colour.getRGB(rgb, 0, w, 0, 0, w, h);
    mask.getRGB(alpha, 0, w, 0, 0, Math.min(w, mask.getWidth()), Math.min(h, mask.getHeight()));
    for (int i = 0; i < rgb.length; i++) {
      rgb[i] = (alpha[i] & 0xFF0000) << 8 | rgb[i] & 0xFFFFFF;
    }
    return Image.createRGBImage(rgb, w, h, true);
  }

  public static Image loadOptionalImage(String name) {
    return loadImage(name);
  }

  public static boolean hasRecord(String name) {
    String[] names = RecordStore.listRecordStores();
    for (int i = 0; names != null && i < names.length; i++) {
      if (names[i].equals(name)) {
        return true;
      }
    }
    return false;
  }

  /** Starts a record; key is written first and checked by openRecord. */
  public static void beginRecord(int key) {
    record = new ByteArrayOutputStream();
    write(encodeInt(key));
  }

  public static void write(byte[] data) {
    record.write(data, 0, data.length);
  }

  public static byte[] encodeInt(int v) {
    return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
  }

  public static byte[] encodeInts(int[] v) {
    byte[] data = new byte[v.length << 2];
    for (int i = 0; i < v.length; i++) {
      System.arraycopy(encodeInt(v[i]), 0, data, i << 2, 4);
    }
    return data;
  }

  public static byte[] encodeBoolean(boolean v) {
    return new byte[] {(byte) (v ? 1 : 0)};
  }

  public static byte[] encodeBooleans(boolean[] v) {
    byte[] data = new byte[v.length];
    for (int i = 0; i < v.length; i++) {
      data[i] = encodeBoolean(v[i])[0];
    }
    return data;
  }

  public static void storeRecord(String name) {
    try {
      RecordStore store = RecordStore.openRecordStore(name, true);
      byte[] data = record.toByteArray();
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(1, data, 0, data.length);
      }
      store.closeRecordStore();
    } catch (Exception e) {
    }
  }

  /** Opens a stored record for reading; false when it is missing or was written under another key. */
  public static boolean openRecord(String name, int key) {
    try {
      RecordStore store = RecordStore.openRecordStore(name, false);
      recordData = store.getRecord(1);
      store.closeRecordStore();
      recordEnd = recordData.length;
      return intAt(0) == key;
    } catch (Exception e) {
      return false;
    }
  }

  /** Takes the last n bytes not yet read: values come back last-written-first. */
  private static int take(int n) {
    recordEnd -= n;
    return recordEnd;
  }

  private static int intAt(int at) {
    return (recordData[at] & 255) << 24 | (recordData[at + 1] & 255) << 16 | (recordData[at + 2] & 255) << 8 | recordData[at + 3] & 255;
  }

  /** One value of the given count of words (always 1 here). */
  public static int readInt(int words) {
    return intAt(take(words << 2));
  }

  public static int[] readInts(int count) {
    int[] v = new int[count];
    int at = take(count << 2);
    for (int i = 0; i < count; i++) {
      v[i] = intAt(at + (i << 2));
    }
    return v;
  }

  public static boolean readBoolean() {
    return recordData[take(1)] != 0;
  }

  public static boolean[] readBooleans(int count) {
    boolean[] v = new boolean[count];
    int at = take(count);
    for (int i = 0; i < count; i++) {
      v[i] = recordData[at + i] != 0;
    }
    return v;
  }

  public static void closeRecord() {
    record = null;
    recordData = null;
  }

  public static void deleteStore(String name) {
    try {
      RecordStore.deleteRecordStore(name);
    } catch (Exception e) {
    }
  }

  /** Reads the results: the best total, each level's score and its time or moves. */
  public static void loadRecordStore(String name) {
    if (openRecord(name, 0)) {
      GameScreen.hitPoints = readInts(GameScreen.hitPoints.length);
      GameScreen.coinsTable = readInts(GameScreen.coinsTable.length);
      GameScreen.bestScore = readInt(1);
      closeRecord();
    }
  }

  public static void saveRecordStore(String name) {
    beginRecord(0);
    write(encodeInt(GameScreen.bestScore));
    write(encodeInts(GameScreen.coinsTable));
    write(encodeInts(GameScreen.hitPoints));
    storeRecord(name);
    closeRecord();
  }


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

  /** Reads the jar's resources; a name without a leading '/' is read from the root. */
  public static final class Archive {
    private InputStream open(String name) {
      return Assets.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
    }

    /** The resource's size in bytes; 0 when it is absent. */
    public int fileSize(String name) {
      byte[] data = readBytes(name, -1);
      return data == null ? 0 : data.length;
    }

    /** The first size bytes of the resource, all of it when size is negative; null when absent. */
    public byte[] readBytes(String name, int size) {
      try {
        InputStream in = open(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (size < 0 || out.size() < size) && (n = in.read(buf)) > 0;) {
          out.write(buf, 0, n);
        }
        in.close();
        byte[] data = out.toByteArray();
        if (size >= 0 && data.length > size) {
          System.arraycopy(data, 0, buf = new byte[size], 0, size);
          return buf;
        }
        return data;
      } catch (Exception e) {
        return null;
      }
    }

    /**
     * A text table: UTF-8, one entry a line, a row ends at an empty line; "\\n" in an entry is a line
     * break and a line holding only "\\0" an empty entry. Null when absent.
     */
    public String[][] loadTable(String name) {
      String text = strings.read(name);
      if (text == null) {
        return null;
      }
      java.util.Vector rows = new java.util.Vector();
      java.util.Vector row = new java.util.Vector();
      int at = 0;
      while (at <= text.length()) {
        int end = text.indexOf('\n', at);
        if (end < 0) {
          end = text.length();
        }
        String line = text.substring(at, end);
        if (line.endsWith("\r")) {
          line = line.substring(0, line.length() - 1);
        }
        if (line.length() == 0) {
          if (row.size() > 0 || end < text.length()) {
            rows.addElement(row);
          }
          row = new java.util.Vector();
        } else {
          row.addElement(line.equals("\\0") ? "" : replace(line, "\\n", "\n"));
        }
        at = end + 1;
      }
      if (row.size() > 0) {
        rows.addElement(row);
      }
      String[][] table = new String[rows.size()][];
      for (int r = 0; r < table.length; r++) {
        row = (java.util.Vector) rows.elementAt(r);
        table[r] = new String[row.size()];
        row.copyInto(table[r]);
      }
      return table;
    }

    private static String replace(String s, String from, String to) {
      for (int i; (i = s.indexOf(from)) >= 0;) {
        s = s.substring(0, i) + to + s.substring(i + from.length());
      }
      return s;
    }
  }

  /** Texts and their wrapping. */
  public static final class Strings {
    /** The whole text resource, UTF-8; null when absent. */
    String read(String name) {
      byte[] data = archive.readBytes(name, -1);
      try {
        return data == null ? null : new String(data, "UTF-8");
      } catch (Exception e) {
        return null;
      }
    }

    /** The text resource named key. */
    public String get(String key) {
      return read(key);
    }

    /** The text in lines no wider than width, broken at spaces and line breaks; a longer word is cut. */
    public String[] wrap(String text, TextFont font, int width, boolean words) {
      java.util.Vector lines = new java.util.Vector();
      int start = 0;
      while (start < text.length()) {
        int end = start;
        int cut = -1;
        while (end < text.length() && text.charAt(end) != '\n' && font.stringWidth(text.substring(start, end + 1)) <= width) {
          if (text.charAt(end) == ' ') {
            cut = end;
          }
          end++;
        }
        if (end < text.length() && text.charAt(end) != '\n') {
          if (words && cut > start) {
            end = cut;
          } else if (end == start) {
            end++;
          }
        }
        lines.addElement(text.substring(start, end).trim());
        start = end < text.length() && (text.charAt(end) == '\n' || text.charAt(end) == ' ') ? end + 1 : end;
      }
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
    }
  }
}
