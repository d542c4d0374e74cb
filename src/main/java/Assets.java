/*
 * Gathers the game's shared helpers as static state and static methods. Fixed-point and random
 * helpers serve the game logic. Archive and Strings read jar resources; loadTable parses text
 * tables and wrap splits text to a font width. Saved results go through one record: beginRecord,
 * write and storeRecord build and store it, and openRecord, the read methods and closeRecord read
 * it back from its end, so reads must come in the reverse of the write order. Menus and text boxes
 * keep their state in MenuLayer and PopupLayer; runMenu and runDialog loop on renderFrame, while
 * drawMenu and drawDialog paint and turn taps into GameScreen.pendingAction codes that the loops
 * hand back as keys.
 */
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
  /** One unit in the fixed point (8 bits of fraction) the game moves things in. */
  public static final int fixedOne = 1 << 8;
  /**
   * Indexed 0 to 2 as set by init; menus, dialogs and the progress bar draw with entry 0, and the
   * sound prompt draws with entry 1.
   */
  public static TextFont[] fonts;
  public static Object fontReady;
  public static final Archive archive = new Archive();
  public static final Strings strings = new Strings();
  /**
   * drawSoundPrompt and measureMessage both read its length, so it must be set before either one
   * runs.
   */
  public static String[] wrappedText;
  public static int messageBoxX, messageBoxY, messageBoxWidth, messageBoxHeight, messageTextX, messageTextY;
  public static int messageTextWidth, messageTextHeight, measuredHeight;
  public static boolean messageVisible;
  public static int[] dialogLineHeights;
  public static boolean displayEnabled;
  public static int displayMode;
  public static long lastKeyTime;
  public static int cheatStep;
  /**
   * Entries 0 to 2 are copied into codesFound by runTextScreen.
   */
  public static boolean[] cheatFound = new boolean[4];
  /**
   * An index among the shown list row's items, not a row id; MenuLayer.open resets it to 0, and
   * drawMenu keeps it inside the scrolled view.
   */
  public static byte selectedIndex;
  public static String[] texts;
  public static int requestedMenuRow;
  public static boolean[] codesFound = new boolean[3];
  private static final Random random = new Random();
  /**
   * record collects the bytes being written; recordData holds a record read back, and recordEnd
   * marks the end of its unread part, which take moves toward the front.
   */
  private static ByteArrayOutputStream record;
  private static byte[] recordData;
  private static int recordEnd;

  /**
   * Integer.MIN_VALUE has no positive counterpart, so it comes back unchanged.
   */
  public static int abs(int v) {
    return v < 0 ? -v : v;
  }

  /** A tile's kind; a tile marked as taken holds its kind negated. */
  public static int tileKind(int t) {
    return abs(t);
  }

  public static int toFixed(int pixels) {
    // Shifts by the 8 fraction bits of fixedOne, so 3 pixels become 768.
    return pixels << 8;
  }

  public static int toPixels(int fixed) {
    // The arithmetic shift rounds toward negative infinity: a fixed value of 255 gives 0 pixels,
    // and -1 gives -1.
    return fixed >> 8;
  }

  public static int divide(int a, int b) {
    // Java integer division truncates toward zero, and a b of 0 throws ArithmeticException.
    return a / b;
  }

  /** A random number from lo to hi, both included. */
  public static int randomInt(int lo, int hi) {
    // For lo 2 and hi 5 the span is 4, so randomBelow gives 0..3 and the result is 2..5.
    return lo + randomBelow(hi - lo + 1);
  }

  /** A random number from 0 to n - 1 (to -n - 1 for a negative n); 0 for 0. */
  public static int randomBelow(int n) {
    // The unsigned shift clears the sign bit, and a remainder takes the sign of the dividend, so
    // the result is never negative; the test on 0 avoids a division by zero.
    return n == 0 ? 0 : (random.nextInt() >>> 1) % n;
  }

  /** The key a hidden name is shipped under: its numbers, not decoded, in decimal joined by '-'. */
  public static String decodeString(int[] hidden) {
    // A '-' goes only between numbers, so {3, 14} gives "3-14".
    StringBuffer key = new StringBuffer();
    for (int i = 0; i < hidden.length; i++) {
      key.append(i == 0 ? "" : "-").append(hidden[i]);
    }
    return key.toString();
  }

  /** Fills fonts: 0 the system font, 1 the big font, 2 the small font. */
  public static void init(Canvas canvas, int width, int height) {
    // Each platform font is wrapped in a TextFont; the bold font is SIZE_MEDIUM from a width of
    // 176 upward and SIZE_SMALL below it.
    fonts = new TextFont[] {new TextFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)),
        new TextFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, width < 176 ? Font.SIZE_SMALL : Font.SIZE_MEDIUM)),
        new TextFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL))};
  }

  /** A full path such as "/soft3.png", or a bare name such as "tbar01" for "/tbar01.png"; null when missing. */
  public static Image loadImage(String name) {
    try {
      // A leading '/' marks a full path; otherwise '/' is put in front and ".png" added unless the
      // name already ends with it, so "a.png" becomes "/a.png". Any failure, a missing resource
      // included, gives null.
      return Image.createImage(name.startsWith("/") ? name : "/" + name + (name.endsWith(".png") ? "" : ".png"));
    } catch (Exception e) {
      return null;
    }
  }

  /** The colour image with the grey levels of the mask image as its alpha. */
  public static Image loadImage(String name, String alphaName) {
    Image colour = loadImage(name);
    Image mask = loadImage(alphaName);
    // Without a mask, or without the colour image, the result is the plain colour image or null,
    // with no alpha applied.
    if (colour == null || mask == null) {
      return colour;
    }
    int w = colour.getWidth();
    int h = colour.getHeight();
    int[] rgb = new int[w * h];
    int[] alpha = new int[w * h];
    colour.getRGB(rgb, 0, w, 0, 0, w, h);
    // Only the part of the mask that overlaps is read, in rows of stride w; pixels outside the
    // mask keep alpha 0 and come out fully transparent.
    mask.getRGB(alpha, 0, w, 0, 0, Math.min(w, mask.getWidth()), Math.min(h, mask.getHeight()));
    for (int i = 0; i < rgb.length; i++) {
      // The mask's red byte (bits 16..23) becomes the alpha byte, so a mask pixel of 0x808080
      // gives alpha 0x80 over the colour's RGB.
      rgb[i] = (alpha[i] & 0xFF0000) << 8 | rgb[i] & 0xFFFFFF;
    }
    return Image.createRGBImage(rgb, w, h, true);
  }

  public static Image loadOptionalImage(String name) {
    return loadImage(name);
  }

  public static boolean hasRecord(String name) {
    String[] names = RecordStore.listRecordStores();
    // listRecordStores returns null when no store exists, and the loop guard covers that case.
    for (int i = 0; names != null && i < names.length; i++) {
      if (names[i].equals(name)) {
        return true;
      }
    }
    return false;
  }

  /** Starts a record; key is written first and checked by openRecord. */
  public static void beginRecord(int key) {
    // Drops any record not yet stored; the key written first is the value openRecord compares.
    record = new ByteArrayOutputStream();
    write(encodeInt(key));
  }

  public static void write(byte[] data) {
    record.write(data, 0, data.length);
  }

  public static byte[] encodeInt(int v) {
    // Big-endian: 0x01020304 gives the bytes 1, 2, 3, 4, which intAt joins back in the same order.
    return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
  }

  public static byte[] encodeInts(int[] v) {
    // Four bytes per value, with v[i] at offset 4*i.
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
      // The data always lives in record id 1: the first store adds it and later stores overwrite
      // it. Failures are swallowed, so the game goes on without saving. This must come after
      // beginRecord.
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
      // false means a missing store throws rather than being created, and the catch turns that
      // into false.
      RecordStore store = RecordStore.openRecordStore(name, false);
      recordData = store.getRecord(1);
      store.closeRecordStore();
      // Values are taken from the end; the key fills bytes 0..3 and is read from the front.
      recordEnd = recordData.length;
      return intAt(0) == key;
    } catch (Exception e) {
      return false;
    }
  }

  /** Takes the last n bytes not yet read: values come back last-written-first. */
  private static int take(int n) {
    // With a key and one int the record is 8 bytes; readInt takes bytes 4..7 and leaves recordEnd
    // at 4, the end of the key.
    recordEnd -= n;
    return recordEnd;
  }

  private static int intAt(int at) {
    return (recordData[at] & 255) << 24 | (recordData[at + 1] & 255) << 16 | (recordData[at + 2] & 255) << 8 | recordData[at + 3] & 255;
  }

  /** One value of the given count of words (always 1 here). */
  public static int readInt(int words) {
    // words << 2 bytes are taken, but only the first 4 of them are decoded.
    return intAt(take(words << 2));
  }

  public static int[] readInts(int count) {
    int[] v = new int[count];
    // An array comes off the end as one block that is read forward, so it keeps its own order
    // while the values around it reverse.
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
    // Drops both buffers; beginRecord or openRecord sets them again.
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
    // Key 0 must match saveRecordStore, and reads run in the reverse of the write order. With 3
    // levels the record is 32 bytes: levelUsage comes from bytes 20..31, coinsTable from 8..19 and
    // bestScore from 4..7. The counts come from the current arrays, so these must have the sizes
    // they had when saved.
    if (openRecord(name, 0)) {
      GameScreen.levelUsage = readInts(GameScreen.levelUsage.length);
      GameScreen.coinsTable = readInts(GameScreen.coinsTable.length);
      GameScreen.bestScore = readInt(1);
      closeRecord();
    }
  }

  public static void saveRecordStore(String name) {
    // Writes bestScore, coinsTable, then levelUsage, the mirror of the order loadRecordStore reads
    // in.
    beginRecord(0);
    write(encodeInt(GameScreen.bestScore));
    write(encodeInts(GameScreen.coinsTable));
    write(encodeInts(GameScreen.levelUsage));
    storeRecord(name);
    closeRecord();
  }


  /** Opens the menu on rows[0]; the rows stay the caller's, so rows it replaces later are read as they are then. */
  public static void openMenu(byte[][] rows, String[] items, int x, int y, int w, int h, int itemHeight, int padding, boolean overGame) {
    // drawMenu and textIndex look up each item's text in texts by its byte value.
    texts = items;
    MenuLayer.rows = rows;
    MenuLayer.x = x;
    MenuLayer.y = y;
    MenuLayer.w = w;
    MenuLayer.h = h;
    MenuLayer.itemHeight = itemHeight;
    MenuLayer.padding = padding;
    MenuLayer.overGame = overGame;
    MenuLayer.open(0);
  }

  /** Repaints and takes keys and taps until an action row is chosen; returns its id (0: the pause menu was left). */
  public static byte runMenu() {
    // Clears any key pressed before the menu opened, so it cannot choose an item.
    GameScreen.pendingAction = 0;
    MenuLayer.running = true;
    int id;
    do {
      // Each frame repaints first, which can queue a key from a tap in drawMenu, and then hands
      // the pending key to MenuLayer.key; 0 matches no case there and gives -1.
      NET_Lizard.screen.renderFrame();
      int key = GameScreen.pendingAction;
      GameScreen.pendingAction = 0;
      id = MenuLayer.key(key);
      try {
        // About 20 loops a second; the calling thread stays here until a row is chosen.
        Thread.sleep(50L);
      } catch (Exception e) {
      }
    } while (id < 0);
    MenuLayer.running = false;
    return (byte) id;
  }

  public static void closeMenu() {
    // drawMenu draws nothing while rows is null.
    MenuLayer.rows = null;
  }

  /**
   * The shown row: the pause menu's grid, or the list's title and items as buttons in the menu's box
   * (scrolled to the selected one), over the menu picture or, over the game, in a frame; then the soft keys.
   */
  public static void drawMenu(Graphics g) {
    if (MenuLayer.rows == null) {
      return;
    }
    if (MenuLayer.grid()) {
      GameScreen.paintPauseGrid(g);
      GameScreen.paintSoftKeys(g, 1, 0);
      return;
    }
    byte[] list = MenuLayer.rows[MenuLayer.row];
    TextFont font = fonts[0];
    int x = MenuLayer.x;
    int y = MenuLayer.y;
    int w = MenuLayer.w;
    int h = MenuLayer.h;
    // Each item takes itemHeight plus padding; the layout below leaves out the padding after the
    // last item.
    int step = MenuLayer.itemHeight + MenuLayer.padding;
    if (MenuLayer.overGame) {
      GameScreen.drawFramedPanel(g, x, y, w, h);
    } else {
      GameScreen.drawFade(g);
      GameScreen.updateFloatingSprites();
      GameScreen.drawSprites(g);
    }
    g.setColor(0xFFFFFF);
    // A negative title byte means no title; otherwise one line height is taken from the top of the
    // box.
    if (list[1] >= 0) {
      int titleHeight = font.getHeight() + font.lineSpacing;
      font.drawString(g, texts[list[1]], x + (w >> 1), y + (titleHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
      y += titleHeight;
      h -= titleHeight;
    }
    // n items need n*step - padding, so padding is added back before dividing. The result is at
    // least 1 and at most the list's count. Example: h 100, itemHeight 20, padding 5 gives 105 /
    // 25 = 4 items.
    int shown = Math.max(1, Math.min(list[2], (h + MenuLayer.padding) / step));
    // A drag up or down over a longer list scrolls it by the items it passed when released, keeping the
    // selection in view; keys keep the view on the selection.
    if (GameScreen.releasedThisFrame && GameScreen.pointerPressX >= x && GameScreen.pointerPressX < x + w && GameScreen.pointerPressY >= y && GameScreen.pointerPressY < y + h) {
      // A drag upward moves first forward by whole steps, clamped to 0..count-shown; integer
      // division ignores a drag shorter than one step. With step 25, a drag up of 60 px advances
      // first by 2.
      MenuLayer.first = Math.max(0, Math.min(list[2] - shown, MenuLayer.first + (GameScreen.pointerPressY - GameScreen.pointerCurrentY) / step));
      // Pulls the selection into the new view, so the next line does not scroll back to it.
      selectedIndex = (byte) Math.max(MenuLayer.first, Math.min(MenuLayer.first + shown - 1, selectedIndex));
    }
    // Keeps first between selectedIndex - shown + 1 and selectedIndex. With shown 4, selection 6
    // and first 1, first becomes max(3, 1) = 3.
    int first = MenuLayer.first = Math.max(selectedIndex - shown + 1, Math.min(MenuLayer.first, selectedIndex));
    // Centres the block of items, which is shown*step - padding high, in the space left under the
    // title.
    int top = y + (h - shown * step + MenuLayer.padding >> 1);
    for (int i = first; i < first + shown; i++, top += step) {
      int cy = top + (MenuLayer.itemHeight >> 1);
      GameScreen.drawButton(g, x + (w >> 1), cy, w, MenuLayer.itemHeight, i == selectedIndex);
      g.setColor(i == selectedIndex ? 0xFFFFFF : 0);
      font.drawString(g, texts[textIndex(i)], x + (w >> 1), cy, Graphics.HCENTER | Graphics.VCENTER);
      // A tap on an item selects it and queues 53, the 5 key's code, so runMenu's next call to
      // MenuLayer.key activates it.
      if (GameScreen.isPointerTapped(x, top, w, MenuLayer.itemHeight)) {
        selectedIndex = (byte) i;
        GameScreen.pendingAction = 53;
      }
    }
    // Passes -1 instead of 0 only on the first row of a menu not over the game, the one case where
    // -7 does nothing in MenuLayer.key.
    GameScreen.paintSoftKeys(g, 1, MenuLayer.row != 0 || MenuLayer.overGame ? 0 : -1);
  }

  /** The text of item i of the shown row: a choice row shows its current option. */
  public static int textIndex(int i) {
    // Byte 4+i of the shown row is the item's row id; for a choice row, byte 2 picks which of its
    // option texts, stored from byte 4 on, is shown.
    byte[] item = MenuLayer.rows[MenuLayer.rows[MenuLayer.row][4 + i]];
    return item[0] == 2 ? item[4 + item[2]] : item[1];
  }

  /** Shows row requestedMenuRow of the open menu. */
  public static void openRequestedMenuRow() {
    // Keeps the rows and resets scrolling and selection, as MenuLayer.open does.
    MenuLayer.open(requestedMenuRow);
  }

  /** A text resource on a screen of its own; keys reach it as they reach the game (see runTextScreen). */
  public static void openTextScreen(String name, int x, int y, int w, int h, boolean framed, boolean centred, boolean softKey, int alpha, boolean isName, boolean middle) {
    showTextBox(name, x, y, w, h, framed, centred, softKey, alpha, isName, middle);
    // Set after showTextBox, which clears it.
    PopupLayer.textScreen = true;
  }

  /** As runDialog; then codesFound hold the codes found while it was shown (cheatFound 0 to 2). */
  public static void runTextScreen() {
    runDialog();
    // Copies only as many entries as codesFound has, which are cheatFound 0 to 2.
    for (int i = 0; i < codesFound.length; i++) {
      codesFound[i] = cheatFound[i];
    }
  }

  public static void closeTextScreen() {
    closeDialog();
  }

  /**
   * Opens a box on the text, or on the text resource it names (isName), wrapped to the box: framed, or
   * on black at alpha (256 opaque); lines centred across (centred) and the block down the box (middle),
   * else from the top left; softKey shows the OK soft key.
   */
  public static void showTextBox(String text, int x, int y, int w, int h, boolean framed, boolean centred, boolean softKey, int alpha, boolean isName, boolean middle) {
    if (isName) {
      // With isName, text is the name of a resource, and the text shown is that resource's whole
      // content.
      text = strings.get(text);
    }
    // Lines are as wide as the box minus one font height on each side, the margin drawDialog keeps
    // at the left; w 176 with a 12 px font gives 152 px lines.
    PopupLayer.lines = strings.wrap(text, fonts[0], w - (fonts[0].getHeight() << 1), true);
    PopupLayer.x = x;
    PopupLayer.y = y;
    PopupLayer.w = w;
    PopupLayer.h = h;
    PopupLayer.framed = framed;
    PopupLayer.centred = centred;
    PopupLayer.softKey = softKey;
    PopupLayer.alpha = alpha;
    PopupLayer.middle = middle;
    // Every opening starts at the top of the text.
    PopupLayer.scroll = 0;
    PopupLayer.textScreen = false;
    PopupLayer.open = true;
  }

  /** Repaints and takes keys and taps until the box is closed. */
  public static void runDialog() {
    GameScreen.pendingAction = 0;
    // The loop ends only once PopupLayer.open is cleared, through PopupLayer.key or closeDialog.
    while (PopupLayer.open) {
      NET_Lizard.screen.renderFrame();
      int key = GameScreen.pendingAction;
      GameScreen.pendingAction = 0;
      PopupLayer.key(key);
      try {
        Thread.sleep(50L);
      } catch (Exception e) {
      }
    }
  }

  public static void closeDialog() {
    PopupLayer.open = false;
    // With lines cleared, drawDialog draws nothing.
    PopupLayer.lines = null;
  }

  public static void repaint() {
    NET_Lizard.screen.repaintNow();
  }

  /** Each wrapped line's height in the dialog font, and their sum. */
  public static void measureMessage() {
    dialogLineHeights = new int[wrappedText.length];
    measuredHeight = 0;
    for (int i = 0; i < wrappedText.length; i++) {
      // Every line has the same height, so measuredHeight is the line count times the font height
      // plus its spacing.
      dialogLineHeights[i] = fonts[0].getHeight() + fonts[0].lineSpacing;
      measuredHeight += dialogLineHeights[i];
    }
  }

  /** The open box; a tap near its top or bottom scrolls a longer text, elsewhere it closes the box. */
  public static void drawDialog(Graphics g) {
    String[] lines = PopupLayer.lines;
    if (lines == null) {
      return;
    }
    TextFont font = fonts[0];
    int x = PopupLayer.x;
    int y = PopupLayer.y;
    int w = PopupLayer.w;
    int h = PopupLayer.h;
    int lineHeight = font.getHeight() + font.lineSpacing;
    int margin = font.getHeight();
    if (PopupLayer.framed) {
      GameScreen.drawFramedPanel(g, x, y, w, h);
    } else if (PopupLayer.alpha >= 256) {
      g.setColor(0);
      g.fillRect(x, y, w, h);
    } else {
      BaseScreen.fadeRect(g, x, y, w, h, 0, PopupLayer.alpha);
    }
    // Only lines from scroll onward, and no more than PopupLayer.shown() allows.
    int shown = Math.min(PopupLayer.shown(), lines.length - PopupLayer.scroll);
    // ty is the centre of the first line: the block is centred in the box when middle is set, else
    // it starts half a margin below the top.
    int ty = (PopupLayer.middle ? y + (h - shown * lineHeight >> 1) : y + (margin >> 1)) + (lineHeight >> 1);
    // Clipped so long lines and icons stay inside the box; the clip is reset to the full screen
    // after the loop.
    g.setClip(x, y, w, h);
    g.setColor(0xFFFFFF);
    for (int i = 0; i < shown; i++, ty += lineHeight) {
      if (PopupLayer.centred) {
        font.drawString(g, lines[PopupLayer.scroll + i], x + (w >> 1), ty, Graphics.HCENTER | Graphics.VCENTER);
      } else {
        String line = lines[PopupLayer.scroll + i];
        int tx = x + margin;
        // "#n text": the picture of tile n (loaded for the help) before the text.
        int end = line.indexOf(' ');
        // A digit must come after '#' and a space after the number, and blockImages must be
        // loaded, or the line is drawn as plain text. "#4 Key" draws blockImages[4][0], then "Key"
        // half a margin to its right.
        if (line.startsWith("#") && end > 1 && GameScreen.blockImages != null) {
          Image tile = GameScreen.blockImages[Integer.parseInt(line.substring(1, end))][0];
          g.drawImage(tile, tx, ty, Graphics.LEFT | Graphics.VCENTER);
          tx += tile.getWidth() + (margin >> 1);
          line = line.substring(end + 1);
        }
        font.drawString(g, line, tx, ty, Graphics.LEFT | Graphics.VCENTER);
      }
    }
    g.setClip(0, 0, NET_Lizard.screen.getWidth(), NET_Lizard.screen.getHeight());
    if (PopupLayer.softKey) {
      GameScreen.paintSoftKeys(g, 1, -1);
    }
    // Taps in the top and bottom quarters queue -1 (up) and -2 (down) only when the text
    // overflows; any other tap in the box queues 53, the 5 key's code. Text that fits takes 53
    // from a tap anywhere in the box.
    boolean scrolls = PopupLayer.shown() < lines.length;
    if (scrolls && GameScreen.isPointerTapped(x, y, w, h >> 2)) {
      GameScreen.pendingAction = -1;
    } else if (scrolls && GameScreen.isPointerTapped(x, y + h - (h >> 2), w, h >> 2)) {
      GameScreen.pendingAction = -2;
    } else if (GameScreen.isPointerTapped(x, y, w, h)) {
      GameScreen.pendingAction = 53;
    }
  }

  /** The text wrapped to w (if wrap) and placed as one block at tx, ty by anchor, clipped to the box. */
  public static void drawWrappedText(Graphics g, TextFont font, String text, int x, int y, int w, int h, boolean wrap, int tx, int ty, int anchor) {
    // Without wrap the text stays one line even when wider than w, and the clip trims it.
    String[] lines = wrap ? strings.wrap(text, font, w, true) : new String[] {text};
    int lineHeight = font.getHeight() + font.lineSpacing;
    int height = lines.length * lineHeight;
    // The vertical part of the anchor places the whole block: VCENTER moves ty up by half its
    // height and BOTTOM by all of it. Three 14 px lines with VCENTER move ty up by 21.
    if ((anchor & Graphics.VCENTER) != 0) {
      ty -= height >> 1;
    } else if ((anchor & Graphics.BOTTOM) != 0) {
      ty -= height;
    }
    g.setClip(x, y, w, h);
    for (int i = 0; i < lines.length; i++, ty += lineHeight) {
      // Each line is centred in its own slot; the horizontal anchor bits are kept and the vertical
      // ones are replaced by VCENTER.
      font.drawString(g, lines[i], tx, ty + (lineHeight >> 1), anchor & ~(Graphics.TOP | Graphics.BOTTOM) | Graphics.VCENTER);
    }
    g.setClip(0, 0, NET_Lizard.screen.getWidth(), NET_Lizard.screen.getHeight());
  }

  private static int progressSteps, progressDone, progressX, progressY, progressW, progressH;
  private static String progressTitle;

  /** A bar of steps steps in the box x, y, w, h with the title above it, shown in screen state 5. */
  public static void startProgress(int steps, int x, int y, int w, int h, String title) {
    progressSteps = steps;
    progressDone = 0;
    progressX = x;
    progressY = y;
    progressW = w;
    progressH = h;
    progressTitle = title;
  }

  /** Fills n more steps and repaints at once, as loading holds the game thread. */
  public static void advanceProgress(int n) {
    // Steps past progressSteps are allowed, since drawProgress caps the bar at full.
    progressDone += n;
    repaint();
  }

  public static void finishProgress() {
    // With zero steps drawProgress draws only the fade.
    progressSteps = 0;
  }

  public static void drawProgress(Graphics g) {
    GameScreen.drawFade(g);
    if (progressSteps <= 0) {
      return;
    }
    TextFont font = fonts[0];
    g.setColor(0xFFFFFF);
    if (progressTitle != null) {
      font.drawString(g, progressTitle, progressX + (progressW >> 1), progressY - font.getHeight(), Graphics.HCENTER | Graphics.VCENTER);
    }
    g.setColor(0x555555);
    g.fillRect(progressX, progressY, progressW, progressH);
    g.setColor(0xFFFFFF);
    // The width is proportional, multiplied before dividing to keep precision: 3 of 10 steps on a
    // 100 px bar gives 30 px.
    g.fillRect(progressX, progressY, progressW * Math.min(progressDone, progressSteps) / progressSteps, progressH);
  }

  /** State 3, the sound prompt: the wrapped question in the middle, its answers (text row 0, entries 1 and 2) at the soft keys. */
  public static void drawSoundPrompt(Graphics g) {
    int w = NET_Lizard.screen.getWidth();
    int h = NET_Lizard.screen.getHeight();
    GameScreen.fillPanel(g, 0, 0, w, h, 0x252A31);
    TextFont font = fonts[1];
    int lineHeight = font.getHeight() + font.lineSpacing;
    // Centres the wrapped block down the screen; y is the centre of its first line.
    int y = (h - wrappedText.length * lineHeight >> 1) + (lineHeight >> 1);
    g.setClip(0, 0, w, h);
    g.setColor(0xFFFFFF);
    for (int i = 0; i < wrappedText.length; i++, y += lineHeight) {
      font.drawString(g, wrappedText[i], w >> 1, y, Graphics.HCENTER | Graphics.VCENTER);
    }
    // The answers sit one line height above the bottom edge.
    y = h - lineHeight;
    font.drawString(g, GameScreen.textTable[0][1], lineHeight >> 1, y, Graphics.LEFT | Graphics.VCENTER);
    font.drawString(g, GameScreen.textTable[0][2], w - (lineHeight >> 1), y, Graphics.RIGHT | Graphics.VCENTER);
    // A tap on the left or right half of a two-line band around the answers queues the left (-6)
    // or right (-7) soft key code.
    if (GameScreen.isPointerTapped(0, y - lineHeight, w >> 1, lineHeight << 1)) {
      GameScreen.pendingAction = -6;
    } else if (GameScreen.isPointerTapped(w >> 1, y - lineHeight, w >> 1, lineHeight << 1)) {
      GameScreen.pendingAction = -7;
    }
  }

  public static void releaseCache() {
  }

  public static void updateDisplay() {
  }

  /** Reads the jar's resources; a name without a leading '/' is read from the root. */
  public static final class Archive {
    private InputStream open(String name) {
      // A missing resource gives a null stream, which makes readBytes fall into its catch and
      // return null.
      return Assets.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
    }

    /** The resource's size in bytes; 0 when it is absent. */
    public int fileSize(String name) {
      // Reads the whole resource just to count its bytes.
      byte[] data = readBytes(name, -1);
      return data == null ? 0 : data.length;
    }

    /** The first size bytes of the resource, all of it when size is negative; null when absent. */
    public byte[] readBytes(String name, int size) {
      try {
        InputStream in = open(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // Reads 1 KB blocks until size bytes are in or the stream ends; a read returning 0 also
        // stops the loop.
        for (int n; (size < 0 || out.size() < size) && (n = in.read(buf)) > 0;) {
          out.write(buf, 0, n);
        }
        in.close();
        byte[] data = out.toByteArray();
        // The last block can overshoot size, so the result is cut to exactly size bytes.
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
      // Using <= lets the end of the text after a final '\n' count as one more empty line.
      // "a\nb\n\nc" gives the rows [a, b] and [c]; a blank line inside the text adds a row even
      // with nothing before it, while a blank line at the very end adds nothing.
      while (at <= text.length()) {
        int end = text.indexOf('\n', at);
        if (end < 0) {
          end = text.length();
        }
        String line = text.substring(at, end);
        // Stripping '\r' makes files with CRLF line ends parse the same way.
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
      // Rescans from the start after each replacement.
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
        // A decoding failure gives null, just like a missing resource.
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
        // Grows the line one character at a time while the prefix still fits, stopping at a line
        // break; cut remembers the last space seen.
        while (end < text.length() && text.charAt(end) != '\n' && font.stringWidth(text.substring(start, end + 1)) <= width) {
          if (text.charAt(end) == ' ') {
            cut = end;
          }
          end++;
        }
        // Only a line stopped by width is broken here: at the last space if it lies past start,
        // else mid-word. A character wider than width still takes one character, so the loop moves
        // on. For "ab cd" with room for 4 characters, end stops at 4 and the cut at 2 gives "ab".
        if (end < text.length() && text.charAt(end) != '\n') {
          if (words && cut > start) {
            end = cut;
          } else if (end == start) {
            end++;
          }
        }
        // trim drops spaces left at either edge of the line.
        lines.addElement(text.substring(start, end).trim());
        // Skips the '\n' or space that ended the line, so "cd" starts the next one.
        start = end < text.length() && (text.charAt(end) == '\n' || text.charAt(end) == ' ') ? end + 1 : end;
      }
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
    }
  }
}
