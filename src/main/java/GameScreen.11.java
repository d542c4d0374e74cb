import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen
  implements Runnable
{
  public static int fadeAlpha;
  public static boolean paused;
  public static boolean canContinue;
  public static boolean inputEnabled;
  public static byte fontIndex2;
  public static byte fontIndex;
  public static int pageCount;
  public static int remainingTime;
  public static int gameMode;
  public static int[][] cellFlags;
  public static int[][] cellFlags2;
  public static int[][] cellState;
  public static int boardPixelHeight;
  public static int rowCount;
  public static int boardWidthCells;
  public static int columnCount2;
  public static int boardOffsetX;
  public static int boardOffsetY;
  public static boolean animating;
  public static boolean hasMusicFile = true;
  public static boolean musicOn = true;
  public static int[] flagValues;
  public static int scrollOffset;
  public static final int[] buttonX;
  public static final int[] keyTableT;
  public static final int[] keyTableU;
  public static final int[] keyTableV;
  public static final int[] keyTableW;
  public static String siteUrl;
  public static int columnCount;
  public static int bannerWidth;
  public static int cellCount;
  public static int cameraX;
  public static int cameraY;
  public static int itemCount;
  public static int currentScene;
  public static int lastScene;
  public static int activeUnitCount;
  public static int animPhase;
  public static int savedCount;
  public static boolean needsRedraw;
  public static int[] levelOffsets;
  public static int[] levelIndexList;
  public static boolean dirty;
  public static boolean busyFlag;
  public static boolean allowWallPass;
  public static boolean isSkipping;
  private static boolean stopRequested;
  public static boolean autoPlay;
  public static boolean isAnimating;
  public static boolean hasBonus;
  public static boolean checkFlag;
  public static boolean hintOn;
  public static boolean isShowingStartDialog;
  public static boolean bufferDirty;
  public static boolean keepProgress;
  public static boolean cheatFree;
  public static boolean helpShown;
  public static boolean hasMore;
  public static boolean compactMode;
  public static boolean dirty3;
  public static boolean saveFlagA;
  public static boolean saveFlagB;
  public static boolean[] keyPressed;
  public static int[][] tileData;
  public static Image[][] blockImages;
  public static Image[][] iconImages;
  public static int[] blockSpeeds;
  public static int[] blockTypes;
  public static int[][] cellOffsets;
  public static int bgIndex;
  public static int boxY;
  public static int bgDelay;
  public static int cursorIndex;
  public static int blinkCounter;
  public static int hoverIndex;
  public static int frameCounter;
  public static int listTimer;
  public static int floatOffset;
  public static int bonusCount2;
  public static int offsetB;
  public static int animTick2;
  public static int animFrame2;
  public static int animTick3;
  public static int[] countdowns;
  public static Image backBufferImage;
  private static byte[][] layoutBytesA;
  public static boolean loading;
  public static int currentLevel;
  public static Image[] curImages;
  public static int phase;
  public static int cameraCenterX;
  public static int cameraCenterY;
  public static int lineCount;
  public static boolean demoMode;
  public static boolean customMode;
  public static TextFont[] fonts;
  public static Image bufferImage;
  public static Image backgroundImage;
  private static boolean inLoop;
  public static boolean compact;
  private static int screenHeight;
  private static int centerY;
  public static int[][] cellGrid2;
  public static int pendingAction;
  public static boolean keyReleasedFlag;
  public int[] introIndexes;
  public static int coinCount;
  public Image dialogIcon;
  public short splashProgress = -1;
  public static boolean isPlaying;
  public static Image menuImage;
  public static int menuWidth;
  private static byte[][] layoutBytesB;
  public static Image bannerImageA;
  public static Image bannerImageB;
  public static byte screenState;
  public static Image[] buttonImages2;
  public static int iconSize;
  public static boolean[] cellMarked;
  public String[] warningLines;
  public static int currentColumn;
  public static int hitIndexB;
  public static int bonusCount3;
  private static int saveKeyA;
  private static int saveKeyB;
  private static long frameDelay;
  public static Image gameImage;
  public static int badgeHeight;
  public static boolean flagR;
  public static int stageCount;
  public static int hideCount;
  public static boolean flagU;
  public boolean isDestroyed;
  public static String[][] textTable;
  public boolean extraA;
  public boolean extraB;
  private static long frameElapsed;
  private static long memoryUsage;
  private static long pointCount;
  private static long fadeStart;
  private static long updateStart;
  private static long renderEnd;
  private static long loopStart;
  public static boolean flagC;
  private static int screenWidth;
  private static int centerX;

  /**
   * Does nothing while dirty. With checkFlag set, it acts only when the camera centre sits on one
   * of the two points in cellGrid2[cursorIndex], given by entries 0 and 1 or entries 2 and 3.
   */
  private static void checkBoardState()
  {
    if (dirty) {
      return;
    }
    if (checkFlag) {
      int[] cells = cellGrid2[cursorIndex];
      if (((cameraCenterX != cells[0]) || (cameraCenterY != cells[1])) &&
        ((cameraCenterX != cells[2]) || (cameraCenterY != cells[3]))) {
        return;
      }
    }
    switch (phase)
    {
    case 0:
      // Phase 0 toggles allowWallPass. A set pass is cleared; otherwise it is set only when the
      // tile under the camera centre has tileData entry 0 nonzero and entries 3, 4 and 7 zero.
      if (allowWallPass) {
        allowWallPass = false;
      } else {
        // cellFlags2 is indexed row first, as [y][x].
        int tile = cellFlags2[cameraCenterY][cameraCenterX];
        if ((tileData[tile][0] == 0) || (tileData[tile][3] != 0) || (tileData[tile][4] != 0) || (tileData[tile][7] != 0)) {
          break;
        }
        allowWallPass = true;
      }
      break;
    case 1:
      dropItem();
    }
  }

  /**
   * The first press of a soft-key slot is refused and arms countdowns for that slot. The press
   * passes only once keyPressed for the slot is set, and the flag is then consumed. Keys outside
   * the three groups always pass.
   */
  public static boolean isKeyAllowed(int keyCode)
  {
    // With no gameImage loaded, every key passes.
    if (gameImage == null) {
      return true;
    }
    int softKey = -1;
    // -6 pairs with '*' (42), -5 with '5' (53), and -7 with '#' (35).
    switch (keyCode)
    {
    case -6:
    case 42:
      // On screen state 2 before help is shown, these keys skip the confirmation step.
      if ((screenState == 2) && (!helpShown)) {
        return true;
      }
      softKey = 0;
      break;
    case -5:
    case 53:
      if ((screenState == 2) && (!helpShown)) {
        return true;
      }
      // In screen state 10 the fire keys share slot 1 with -7 and '#'; elsewhere they use slot 0.
      if (screenState == 10) {
        softKey = 1;
      }
      else {
        softKey = 0;
      }
      break;
    case -7:
    case 35:
      softKey = 1;
    }
    if (softKey == -1) {
      return true;
    }
    if (!keyPressed[softKey])
    {
      countdowns[softKey] = 3;
      return false;
    }
    keyPressed[softKey] = false;
    return true;
  }

  private static void flushBackBuffer()
  {
    if ((bufferImage == null) || (backgroundImage == null)) {
      return;
    }
    if (!bufferDirty) {
      return;
    }
    // Cleared before drawing, so a failure inside drawTiles does not cause a retry on the next
    // flush.
    bufferDirty = false;
    Graphics graphics = bufferImage.getGraphics();
    // The background is shifted by the board offset so the buffer holds only the board area, and
    // tiles are then drawn at the buffer origin.
    graphics.drawImage(backgroundImage, -boardOffsetX, -boardOffsetY, 20);
    drawTiles(graphics, 0, 0);
  }

  /**
   * stats needs at least 20 entries, of which only 12, 18 and 19 are zeroed.
   */
  private static void clearStats(int[] stats)
  {
    stats[12] = 0;
    stats[19] = 0;
    stats[18] = 0;
  }

  private static void autoSaveIfNeeded()
  {
    if (hideCount < 2) {
      return;
    }
    // The counter resets after two hides even when not playing, and errors from refreshMenu are
    // dropped.
    hideCount = 0;
    boolean playing = isPlaying;
    try {
      if (playing) {
        refreshMenu();
      }
    }
    catch (Exception e)
    {
    }
  }

  private static void runTurn() {
    cheatFree = true;
    // keepProgress and cheatFree hold only while the turn is rebuilt. With keepProgress set, the
    // current tiles are shuffled instead of reloading the level. Both stay set if an exception
    // escapes.
    keepProgress = isShowingStartDialog;
    exitToMenu();
    resetGame();
    if (keepProgress) {
      shuffleTiles();
    }
    else {
      setupLevel(currentLevel);
      rebuildGrid(); }
    assignCellRows();
    resetCamera();
    initHudLayout();
    keepProgress = false;
    cheatFree = false; }

  private static boolean loadSettings(byte section) {
    boolean loaded = false;
    switch (section)
    {
    case 3:
      if (Assets.hasRecord("NLPIRATE_con")) {
        Assets.openRecord("NLPIRATE_con", saveKeyA);
        currentLevel = Assets.readInt(1);
        Assets.closeRecord();
        loaded = true;
      }
      break;
    case 1:
      if (Assets.hasRecord("NLPIRATE_rec")) {
        Assets.loadRecordStore("NLPIRATE_rec");
      }
      // Reported as loaded even when no record exists.
      loaded = true;
      break;
    case 0:
      cellMarked = new boolean[10];
      if (!Assets.openRecord("NLPIRATE_opt", saveKeyB))
      {
        customMode = true;
        if (musicOn) flagC = true;
        else flagC = false;
        hintOn = false;
        stageCount = NetworkClient.defaultStageCount;
        compactMode = false;
        levelIndexList = new int[10];
        saveSettings((byte)0);
      }
      else
      {
        // Reads run in the reverse of the write order in saveSettings, so keep the two lists
        // mirrored.
        cellMarked = Assets.readBooleans(10);
        saveFlagA = Assets.readBoolean();
        coinCount = Assets.readInt(1);
        flagU = Assets.readBoolean();
        compactMode = Assets.readBoolean();
        stageCount = Assets.readInt(1);
        flagC = Assets.readBoolean();
        hintOn = Assets.readBoolean();
        savedCount = Assets.readInt(1);
        levelIndexList = Assets.readInts(10);
        bonusCount3 = Assets.readInt(1);
        Assets.closeRecord();
        loaded = true;
      }
    }
    return loaded;
  }

  private static void saveSettings(byte section)
  {
    switch (section)
    {
    case 3:
      Assets.beginRecord(saveKeyA);
      Assets.write(Assets.encodeInt(currentLevel));
      Assets.storeRecord("NLPIRATE_con");
      Assets.closeRecord();
      break;
    case 1:
      Assets.saveRecordStore("NLPIRATE_rec");
      break;
    case 0:
      Assets.beginRecord(saveKeyB);
      // Fields are written in the exact reverse of the order loadSettings reads them back. A new
      // field must go in at mirrored positions in both methods, or every later value shifts.
      Assets.write(Assets.encodeInt(bonusCount3));
      Assets.write(Assets.encodeInts(levelIndexList));
      Assets.write(Assets.encodeInt(savedCount));
      Assets.write(Assets.encodeBoolean(hintOn));
      Assets.write(Assets.encodeBoolean(flagC));
      Assets.write(Assets.encodeInt(stageCount));
      Assets.write(Assets.encodeBoolean(compactMode));
      Assets.write(Assets.encodeBoolean(flagU));
      Assets.write(Assets.encodeInt(coinCount));
      Assets.write(Assets.encodeBoolean(saveFlagA));
      Assets.write(Assets.encodeBooleans(cellMarked));
      Assets.storeRecord("NLPIRATE_opt");
      Assets.closeRecord();
    }
  }

  private final boolean drawRotateWarning(Graphics graphics, int color, TextFont font)
  {
    int width = getWidth();
    int height = getHeight();
    // Counts as rotated only when the height is nearer the design width and the width is nearer
    // the design height.
    boolean rotated = (Math.abs(designWidth() - height) < Math.abs(designWidth() - width)) && 
      (Math.abs(designHeight() - width) < Math.abs(designHeight() - height));
    if (!rotated) {
      return false;
    }
    int designW = designWidth();
    int designH = designHeight();

    // Wrapped lines are cached on the instance and built once, at three quarters of the design
    // width.
    if ((warningLines == null) || (warningLines.length <= 0)) {
      try {
        warningLines = Assets.strings.wrap(
          Assets.strings.get("rot_scr_err"), font, designW * 3 >> 2, true);
      }
      catch (Exception e)
      {
      }
    }

    // If the string table throws or gives no lines, fall back to the built-in English text.
    if ((warningLines == null) || (warningLines.length <= 0)) {
      try {
        warningLines = Assets.strings.wrap("This screen orientation is not supported.  Please adjust your screen position to continue.", 
          font, 
          designW * 3 >> 2, true);
      }
      catch (Exception e)
      {
      }
    }

    graphics.setClip(0, 0, designW, designH);
    graphics.setColor(color);
    graphics.fillRect(0, 0, designW, designH);

    if (warningLines != null) {
      // Shift binds looser than minus, so the whole difference is halved. With font height 10,
      // descent 2 and three lines, lineStep is 20, the block is 60 - 12 = 48, and designH 320
      // gives y = 136.
      int lineStep = font.height() * 2;
      // Center the text block vertically; the last line counts without its trailing gap
      int y = designH - (lineStep * warningLines.length - (lineStep - (font.height() - font.descent))) >> 1;

      for (int i = 0; i < warningLines.length; i++) {
        int x = designW - font.stringWidth(warningLines[i]) >> 1;
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        font.drawString(graphics, warningLines[i], x, y, 20);
        y += lineStep;
      }
      return true;
    }
    // Returns true whenever the screen is rotated, even when no text could be wrapped.
    return true;
  }

  public final void run()
  {
    isDestroyed = false;
    stopRequested = false;

    initLayout();
    OverlayPainter.init(this, Assets.fonts[0]);

    demoMode = OverlayPainter.checkDemo(demoMode);
    if (OverlayPainter.isExpired()) {
      NET_Lizard.shutdown();
      return;
    }

    if (siteUrl == null)
      try
      {
        // getAppProperty returns null for a missing property, so MIDlet-Info-URL is tried next. If
        // neither is set, siteUrl stays null and runMainMenu leaves out item 28.
        siteUrl = NET_Lizard.midlet.getAppProperty("SiteURL");
      } catch (Exception e) {
      }
    if (siteUrl == null) {
      try
      {
        siteUrl = NET_Lizard.midlet.getAppProperty("MIDlet-Info-URL");
      } catch (Exception e) {
      }
    }
    DialogPainter.init(this, Assets.fonts[0]);

    loadResources();
    // loadResources can request a stop, so return before any loop starts.
    if (stopRequested)
    {
      return;
    }
    checkPointerSupport();

    boolean introDone = runIntroLoop();
    if (introDone) {
      runMenuLoop();
    }
    if (hasMusicFile) {
      runLoadingLoop();
    }
    // Banners are dropped here, so later main menus lay out without bannerImageB.
    bannerImageA = null;
    bannerImageB = null;
    exitToMenu();

    isPlaying = true;

    while (!stopRequested) {
      if (isPlaying) {
        screenState = 1;
        runMainMenu();
      }
      else if (loading) {
        screenState = 1;
        playIntroScene();
      }
      screenState = 2;
                  
      // Menu choices and commands clear inLoop to hand control back to the outer loop.
      while (inLoop)
      {
        if ((demoMode) && 
          (OverlayPainter.update(isPlaying)))
        {
          resetInput();
          pendingAction = 0;

          inLoop = false;
          isPlaying = true;
          break;
        }
        // While the overlay is active the screen only repaints and the game does not tick.
        if (OverlayPainter.isActive()) {
          repaint();
          serviceRepaints();

          try { Thread.sleep(7L); } catch (Exception e) {
          }
        }
        else
        {
          loopStart = System.currentTimeMillis();

          processCommand();
          // A released key clears pendingAction after one command, so it acts only once.
          if (keyReleasedFlag) {
            pendingAction = 0;
            keyReleasedFlag = false;
          }

          // processCommand may end play, so stop before ticking another frame.
          if (!inLoop)
            break;
          if (!OverlayPainter.isPaused())
          {
            tick();
            updateStart = System.currentTimeMillis();
            // memoryUsage holds the update time, pointCount the render time and frameElapsed the
            // whole frame, all in milliseconds.
            memoryUsage = (updateStart - loopStart);

            renderFrame();
            renderEnd = System.currentTimeMillis();
            pointCount = (renderEnd - updateStart);
            frameElapsed = (renderEnd - loopStart);

            // The 7 ms yield always happens. The extra wait tops the frame up to frameDelay, but
            // frameElapsed was measured before the yield, so with frameDelay 50 and 20 ms of work
            // the frame lasts 7 + 30 = 57 ms.
            try { Thread.sleep(7L); } catch (Exception e) {
            }
            if (frameElapsed < frameDelay) {
              try {
                Thread.sleep(frameDelay - frameElapsed);
              } catch (Exception e) {
              }
              // From here frameElapsed records the paced length, not the measured one.
              frameElapsed = frameDelay;
            }
          }
        }
      }
    }
    releaseScreen();
    NET_Lizard.shutdown();
  }

  private static void playIntroScene()
  {
    loading = true;

    // Toggle bytes hold 0 when the flag is set and 1 when it is clear.
    layoutBytesA[1][2] = (byte)(flagR ? 0 : 1);
    layoutBytesA[18][2] = (byte)(compactMode ? 0 : 1);
    if (autoPlay)
      layoutBytesA[0] = removeMenuItem(layoutBytesA[0], 2);
    else {
      layoutBytesA[0] = insertMenuItem(layoutBytesA[0], 2, new int[] { -1 });
    }
    if (!hasMusicFile) layoutBytesA[13] = removeMenuItem(layoutBytesA[13], 1);
    if (!musicOn) layoutBytesA[13] = removeMenuItem(layoutBytesA[13], 18);
    layoutBytesA[0] = removeMenuItem(layoutBytesA[0], 14);

    int fontHeight = fonts[fontIndex].height();
    int itemHeight;
    int itemPadding;
    if ((buttonImages2 == null) || (buttonImages2[0] == null))
    {
      // Without button images each item is two font heights tall, with a quarter of that as
      // padding: font height 12 gives 24 and 6.
      itemHeight = fontHeight << 1;
      itemPadding = itemHeight >> 2;
    }
    else {
      itemPadding = 0;
      itemHeight = iconSize;
    }
    if (compactMode) {
      itemPadding = fontHeight;
    }
    // Menu width is clamped between centerX and the screen width.
    int menuW = menuWidth + (lineCount << 1);
    if (menuW > screenWidth)
      menuW = screenWidth;
    else if (menuW < centerX)
      menuW = centerX;
    int menuX = centerX - (menuW >> 1);

    int menuH = centerY + (screenHeight >> 3);
    // Shift binds looser than minus: screenHeight 320, centerY 160 and badgeHeight 20 give menuH
    // 200 and menuY 50.
    int menuY = screenHeight - menuH - badgeHeight >> 1;
    Assets.openMenu(layoutBytesA, textTable[2], menuX, menuY, menuW, menuH, itemHeight, itemPadding, true);

    boolean waiting = true;
    while (waiting) {
      byte choice = Assets.runMenu();
      waiting = false;
      // Every choice sets inLoop, and run() resumes play only while it is true. Choice 5 also
      // stops the thread loop after saving both records.
      switch (choice)
      {
      case 3:
        inLoop = true;

        runTurn();
        break;
      case 4:
        exitToMenu();
        isPlaying = true;

        inLoop = false;
        saveSettings((byte)3);
        releaseImages();
        break;
      case 15:
        if (!isAnimating) hasBonus = false;
        inLoop = true;
        break;
      case 5:
        exitToMenu();
        inLoop = false;
        stopRequested = true;

        saveSettings((byte)3);
        saveSettings((byte)0);
        releaseImages();
        break;
      default:
        inLoop = true;
      }

    }

    Assets.closeMenu();
    loading = false;
    pendingAction = 0;
  }

  private static void showLevelFlags()
  {
    busyFlag = true;
    screenState = 10;
    menuImage = null;
    loadListImages();

    Assets.openTextScreen(Assets.decodeString(keyTableU), 0, 0, screenWidth, screenHeight, 
      true, false, true, 256, true, false);
    Assets.runTextScreen();

    // Each flag is set to true when its text flag is on and is never cleared here.
    if (Assets.textFlags[0]) paused = true;
    if (Assets.textFlags[1]) canContinue = true;
    if (Assets.textFlags[2]) { inputEnabled = true;
    }
    Assets.closeTextScreen();

    loadMenuImage("");
    screenState = 1;
    busyFlag = false;
  }

  private static void showMessageScreen() {
    isSkipping = true;

    // The box is square, sized by the shorter screen side, with one font height of margin around
    // the text.
    int boxSize = screenWidth;
    if (boxSize > screenHeight) boxSize = screenHeight;
    Assets.messageSize = boxSize;

    int fontHeight = Assets.fonts[fontIndex].height();

    Assets.messageTextWidth = (boxSize - (fontHeight << 1));
    Assets.messageVisible = true;

    String text = textTable[5][0];
    // Only one of the time and page lines is added, and time takes precedence.
    if (remainingTime > 0) text = text + textTable[5][1];
    else if (pageCount > 0) text = text + textTable[5][2];
    text = text + textTable[5][4];

    Assets.messageLines = Assets.strings.wrap(text, Assets.fonts[fontIndex], Assets.messageTextWidth, true);
    Assets.measureMessage();

    Assets.messageTextHeight = Assets.measuredHeight;
    Assets.messageBoxHeight = (Assets.messageTextHeight + (fontHeight << 1));

    Assets.messageTextX = (screenWidth - Assets.messageTextWidth >> 1);
    Assets.messageTextY = (screenHeight - Assets.messageTextHeight >> 1);

    Assets.messageBoxX = (Assets.messageTextX - fontHeight);
    Assets.messageBoxY = (Assets.messageTextY - fontHeight);

    resetInput();
    pendingAction = 0;

    // Polls every 50 ms until a dismiss key arrives. Render or sleep errors are ignored and the
    // loop continues.
    while (isSkipping)
      try {
        NET_Lizard.screen.renderFrame();
        switch (pendingAction)
        {
        case -6:
        case -5:
        case 53:
          isSkipping = false;
          pendingAction = 0;
        }
        Thread.sleep(50L);
      }
      catch (Exception e) {
      }
  }

  /**
   * Steps fadeAlpha by -step each frame, from 255 down for a positive step or from 0 up for a
   * negative one, and holds each frame for at least 50 ms. The loop ends only once fadeAlpha
   * leaves 0..255, so step must be nonzero, and the last frame draws a value outside that range.
   * Step 51 draws 204, 153, 102, 51, 0 and -51 over about 300 ms.
   */
  private final void fadeTo(int step)
  {
    if (!dirty3)
      return;
    if (step > 0) fadeAlpha = 255; else {
      fadeAlpha = 0;
    }

    while ((fadeAlpha >= 0) && (fadeAlpha <= 255)) {
      fadeStart = System.currentTimeMillis();
      fadeAlpha -= step;

      renderFrame();
      long now = System.currentTimeMillis();

      if (now - fadeStart < 50L)
        try {
          Thread.sleep(50L - (now - fadeStart));
        } catch (Exception e) {
        }
    }
  }

  private void runMainMenu()
  {
    isPlaying = true;
    OverlayPainter.update(isPlaying);
    pendingAction = 0;
    resetInput();

    if (dirty3) fadeAlpha = 255; else fadeAlpha = 0;

    loadLevel();

    layoutBytesB[8][2] = (byte)(flagR ? stageCount / 10 : 0);
    layoutBytesB[9][2] = (byte)(flagC ? 0 : 1);
    layoutBytesB[33][2] = (byte)(hintOn ? 1 : 0);
    layoutBytesB[37][2] = (byte)(compactMode ? 0 : 1);

    if (!hasMusicFile) layoutBytesB[1] = removeMenuItem(layoutBytesB[1], 8);
    if (!musicOn) layoutBytesB[1] = removeMenuItem(layoutBytesB[1], 9);
    if (!animating)
    {
      hintOn = false;
      layoutBytesB[1] = removeMenuItem(layoutBytesB[1], 33);
    }

    if (demoMode)
      layoutBytesB[0] = insertMenuItem(layoutBytesB[0], 27, new int[] { 18, 43 });
    else
      layoutBytesB[0] = removeMenuItem(layoutBytesB[0], 27);
    if (siteUrl != null) {
      layoutBytesB[0] = insertMenuItem(layoutBytesB[0], 28, new int[] { 18, 43, 27 });
    }
    // A saved record or more than one coin offers item 11 instead of item 18, except in demo mode.
    boolean hasSave = (Assets.hasRecord("NLPIRATE_con")) || (coinCount > 1);
    if ((hasSave) && (!demoMode)) {
      layoutBytesB[0] = insertMenuItem(layoutBytesB[0], 11, new int[] { -1 });
      layoutBytesB[1] = insertMenuItem(layoutBytesB[1], 25, new int[] { 8, 33, 9, 21 });
      layoutBytesB[0] = removeMenuItem(layoutBytesB[0], 18);
    }
    else {
      layoutBytesB[0] = insertMenuItem(layoutBytesB[0], 18, new int[] { -1 });
      layoutBytesB[0] = removeMenuItem(layoutBytesB[0], 11);
    }
    if (extraA) {
      int[] anchors = { 11, 18, 43, 27, 28, 6 };

      if (extraB)
        layoutBytesB[0] = insertMenuItem(layoutBytesB[0], 29, anchors);
      else {
        layoutBytesB[0] = insertMenuItem(layoutBytesB[0], 15, anchors);
      }
    }
    int fontHeight = fonts[fontIndex2].height();
    int itemHeight;
    int itemPadding;
    if ((buttonImages2 == null) || (buttonImages2[0] == null))
    {
      itemHeight = fontHeight << 1;
      itemPadding = itemHeight >> 2;
    }
    else {
      itemPadding = 0;
      itemHeight = iconSize;
    }
    if (compactMode) {
      itemPadding = fontHeight;
    }
    // The menu spans the middle two thirds of the width: screenWidth 240 gives menuX 40 and menuW
    // 160.
    int menuX = screenWidth / 3 >> 1;
    int menuW = screenWidth - (menuX << 1);
    int menuH = screenHeight - (badgeHeight << 1);
    int menuY = screenHeight - menuH - badgeHeight >> 1;
    if (bannerImageB != null) {
      menuH = screenHeight - bannerImageB.getHeight() - badgeHeight;
      menuY = bannerImageB.getHeight();
    }
    if (compact) {
      menuH = screenHeight;
      menuY = screenHeight - menuH >> 1;
    }
    Assets.openMenu(layoutBytesB, textTable[1], menuX, menuY, menuW, menuH, itemHeight, itemPadding, false);

    while (isPlaying) {
      byte choice;
      switch (choice = Assets.runMenu())
      {
      case 11:
        loadSettings((byte)3);
        int level = currentLevel;
        int columns = getColumnCount();
        // Converts the flat saved level into a column and an index within it: 12 cells per column
        // and level 30 give column 2, index 6. If the level lies beyond every column, both stay
        // unchanged.
        for (int col = 0; col < columns; col++) {
          int cells = getCellsPerPage();
          if (level < cells) {
            currentColumn = col;
            hitIndexB = level;
            break;
          }
          level -= cells;
        }

        gameLoop();

        if (hasMore) {
          loadLevel();
        }
        else {
          isPlaying = false;
          inLoop = true;

          currentLevel = totalHeight();
          startLevel();
        }
        break;
      case 15:
      case 38:
        showMainMenu();
        break;
      case 27:
        buyFullVersion();
        break;
      case 18:
        saveFlagB = true;
        if (saveFlagB) {
          isPlaying = false;
          inLoop = true;
          currentLevel = 0;
          startLevel();
        }
        break;
      case 29:
        openExtraMenu();
        break;
      case 43:
        gameLoop();

        if (!hasMore) {
          isPlaying = false;
          inLoop = true;

          startLevel();
        }
        break;
      case 12:
        screenState = 10;
        menuImage = null;

        loadBlockImages();
        loadSpriteSheets();
        loadCurImages();
        loadListImages();

        // The help text resource is "h", or "h1" in compact mode. Images loaded for it are dropped
        // afterwards.
        String name = "h";
        if (compactMode) {
          name = name + "1";
        }
        Assets.openTextScreen(name, 0, 0, screenWidth, screenHeight, 
          true, false, true, 256, true, false);
        Assets.runTextScreen();

        Assets.closeTextScreen();

        iconImages = null;
        blockSpeeds = null;
        blockTypes = null;
        blockImages = null;
        curImages = null;

        loadMenuImage("");
        screenState = 1;
        break;
      case 13:
        showLevelFlags();
        break;
      case 22:
        pauseBriefly();

        layoutBytesB[1] = removeMenuItem(layoutBytesB[1], 25);
        layoutBytesB[0] = insertMenuItem(layoutBytesB[0], 18, new int[] { -1 });

        Assets.menuMode = 1;
        Assets.applyMenuMode();

        startNewGame();
        break;
      case 28:
        openUrl();
        break;
      default:
        isPlaying = false; inLoop = false;
        break;
      case 14:
        isPlaying = false; inLoop = false;
        // Options are saved before the thread loop stops.
        stopRequested = true;
        saveSettings((byte)0);
      }

    }

    Assets.closeMenu();
  }

  private void showLoadingBar() {
    splashProgress = 0;

    try {
      // A failed icon load leaves dialogIcon null, and the bar still runs.
      dialogIcon = Assets.loadImage(Assets.decodeString(introIndexes));
    }
    catch (Exception e)
    {
    }

    long lastTime = System.currentTimeMillis();

    // Spread the bar over about four seconds
    int stepTime = 4000 / ((screenWidth >> 2) - splashProgress);
    while (splashProgress < screenWidth >> 2) {
      drawSplashStep(splashProgress);
      renderFrame();

      try {
        Thread.sleep(7L); } catch (Exception e) {
      }
      splashProgress = (short)(splashProgress + 1);
      long now = System.currentTimeMillis();

      if (now - lastTime < stepTime) {
        try {
          Thread.sleep(stepTime - (now - lastTime));
        } catch (Exception e) {
        }
      }
      lastTime = now;
    }
    // Pushes splashProgress past the last bar step of screenWidth / 4.
    splashProgress = (short)screenWidth;
    dialogIcon = null;
  }

  public final void renderFrame()
  {
    flushPendingKeys();
    // Recomputed every frame: a landscape screen switches layouts to compact.
    compact = (screenWidth > screenHeight);
    repaint();
    serviceRepaints();
  }

  /**
   * Plain substring search that returns true on the first full match; case folding is left to
   * charsMatch.
   */
  private static boolean containsSequence(String text, String pattern, boolean ignoreCase)
  {
    if ((text == null) || (pattern == null)) return false;
    // A pattern longer than the text returns false. So does an empty pattern, because it never
    // enters the loop.
    if (text.length() < pattern.length()) return false;
    int matched;
    int pos = matched = 0;

    while ((pos < text.length()) && (matched < pattern.length()))
    {
      if (charsMatch(text.charAt(pos), pattern.charAt(matched), ignoreCase)) {
        matched++;
        if (matched >= pattern.length()) {
          return true;
        }
      }
      else
      {
        // restart just after the previous start position
        pos -= matched;
        matched = 0;
      }
      pos++;
    }
    return false;
  }
}
