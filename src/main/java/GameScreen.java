import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen implements Runnable {
  public static int   introStep;
  public static int   cellHeight;
  public static int   cornerSize;
  public static int   cellWidth;
  public static int   cornerLength;
  public static boolean  paused;
  public static boolean  canContinue;
  public static boolean  inputEnabled;
  public static boolean  debugLog;
  public static byte  fontIndex;
  public static byte  cursorSlot;
  public static byte  fontIndex2;
  public static int   levelTimeLimit;
  public static int   pageCount;
  public static int   remainingTime;
  public static int   gameMode;
  public static int[][]     cellFlags;
  public static int[][]     cellFlags2;
  public static int[][]     cellState;
  public static int   boardPixelHeight;
  public static int[][]     hitMap;
  public static int   rowCount;
  public static int   boardWidthCells;
  public static int   columnCount2;
  public static int   areaWidth;
  public static int   boardOffsetX;
  public static int   boardOffsetY;
  public static byte  moveDirection;
  public static byte  typeCodeB;
  public static byte  delta;
  public static byte  anchorX;
  public static byte  anchorY;
  public static int   cursorIndex;
  public static boolean  animating;
  public static boolean  hasMusicFile = true;
  public static boolean  gameOver;
  public static boolean  musicOn = true;
  public static int[] flagValues;
  public static int   scrollOffset;
  public static int   scrollY;
  public static final int[] bonusTable;
  public static final int[] keyTableR;
  public static final int[] buttonX;
  public static final int[] keyTableT;
  public static final int[] keyTableU;
  public static final int[] keyTableV;
  public static final int[] keyTableW;
  public static final int[] lineCosts;
  public static final int[] menuColorIds;
  public static final int[] buttonY;
  public static final int[] hudIds;
  public static final int[] buttonWidth;
  public static final int[] menuExtraIds;
  public static String siteUrl;
  public static int   columnCount;
  public static int   bulletFrameCount;
  public static int   bannerWidth;
  public static int   bannerHeight;
  private static int   musicResource;
  private static int   soundResource;
  public static int   mapPixelWidth;
  public static int   cellCount;
  public static int   cameraX;
  public static int   cameraY;
  public static int   cellSize;
  public static int   itemCount;
  public static int   levelTime;
  public static int   pieceCount;
  public static int   actionPhase;
  public static int   currentScene;
  public static int   hitCount;
  public static int   lastScene;
  public static int   activeUnitCount;
  public static int   animPhase;
  public static int   floatItemCount;
  public static int   oscillateLimit;
  public static int   animTick;
  public static int   animFrame;
  public static int   savedCount;
  public static int   extraLives;
  public static int   bonusCount;
  public static int   redrawFrame;
  public static boolean  needsRedraw;
  public static int   fontScale;
  public static int   cursorCount;
  public static int[][]     levelData;
  public static int[] levelOffsets;
  public static int[] levelIndexList;
  public static boolean  dirty;
  public static boolean  busyFlag;
  public static boolean  allowWallPass;
  public static boolean  boardVisible;
  public static boolean  isTurnEnding;
  public static boolean  isSkipping;
  private static boolean  stopRequested;
  public static boolean  autoPlay;
  public static boolean  gameOver2;
  public static boolean  hasActiveAnim;
  public static boolean  isAnimating;
  public static boolean  hasBonus;
  public static boolean  isFinished;
  public static boolean  dirty2;
  public static boolean  isMoveLocked;
  public static boolean  checkFlag;
  public static boolean  hintOn;
  public static boolean  isShowingMessage;
  public static boolean  isShowingStartDialog;
  public static boolean  bufferDirty;
  public static boolean  needsDialogRedraw;
  public static boolean  keepProgress;
  public static boolean  cheatFree;
  public static boolean  helpShown;
  public static boolean  showBar;
  public static boolean  showRightPanel;
  public static boolean  hasMore;
  public static boolean  showResult;
  public static boolean  busy;
  public static boolean  compactMode;
  public static boolean  hasAnimation;
  public static boolean  canFinish;
  public static boolean  dirty3;
  public static boolean  saveFlagA;
  public static boolean  saveFlagB;
  public static boolean  pendingAdvance;
  public static boolean[] keyPressed;
  public static boolean  memoryLogged;
  public static boolean  skipPaint;
  public static int[][]     tileData;
  public static Image[]   bubbleFrames;
  public static Image[][] blockImages;
  public static Image[][] iconImages;
  public static int[][]     overlayMap;
  public static int[] blockSpeeds;
  public static int[] blockTypes;
  public static int[] lastSwapCells;
  public static int[][] cellOffsets;
  public static int   panelWidth;
  public static int   bgIndex;
  public static int   boxY;
  public static int   bgDelay;
  public static int   cursorIndex2;
  public static int   blinkCounter;
  public static int   hoverIndex;
  public static int   frameCounter;
  public static int   listTimer;
  public static int   floatOffset;
  public static int   bonusCount2;
  public static int   offsetB;
  public static int   blinkCounter2;
  public static int   scrollTimer;
  public static int   barHeight;
  public static int   animCycle;
  public static int   animTick2;
  public static int   animFrame2;
  public static int   animTick3;
  public static int[] countdowns;
  public static int[][] gridSizes;
  public static Image   backBufferImage;
  public static int   comboHeight;
  public static Image   backgroundImage2;
  public static int   charWidth;
  public static int   digitSpacing;
  public static Image   coinIcon;
  private static byte[][] layoutBytesA;
  public static boolean  loading;
  public static int   charSpacing;
  public static int   buttonHeight;
  public static Image   badgeImage;
  public static int   badgeWidth;
  public static int   currentLevel;
  public static int   focusIndex;
  public static Image[] curImages;
  public static int   phase;
  public static int   cameraCenterX;
  public static int   boxX;
  public static int   cameraCenterY;
  public static int   boxY2;
  public static int   scrollStep;
  public static int   lineCount;
  public static boolean  demoMode;
  public static int[] levelOrder;
  public static int    selectedLevel;
  public static int   floatDirection;
  public static Image[][] effectImages;
  public static Image[][] animFrames;
  public static boolean  customMode;
  public static TextFont[] fonts;
  public static Image   bufferImage;
  public static Image   backgroundImage;
  public static Font    defaultFont;
  public static long  freeMemory;
  public Graphics bufferGraphics;
  private static boolean  inLoop;
  public static int   scaleMode;
  public static int[][]     spriteData;
  public static Image[] spriteImages;
  public static int   spriteMaxH;
  public static int   spriteMaxW;
  public static boolean  compact;
  public static Image   grassImage;
  private static int   screenHeight;
  private static int   centerY;
  public static int[] hitPoints;
  public static long[] levelTimes;
  public static int    coins;
  public static int[] coinsTable;
  public static int   currentCount;
  public static long  elapsedMillis;
  public static int[][]     cellGrid2;
  public static int   pressState;
  public static int   lastPressX;
  public static int coinCost = 50;
  public static int   panelWidth2;
  public static int   panelIndex;
  public static int   buttonHeight2;
  public static int   margin;
  public static int   buttonStyle;
  public static int   hudBottom;
  public static int   hudTop;
  public static int   hudCenter;
  public static int   hudState;
  public static int   dialogState;
  public static int   headerOffsetX;
  public static int   touchMode;
  public static int   touchIndex;
  public static int   baselineOffset;
  public static int[] timerMinutesDigits;
  public static int[] timerSecondsDigits;
  public static boolean  hardMode;
  public static int   pendingAction;
  public static int[] keyHistory;
  public static boolean  keyConsumed;
  public static boolean  keyReleasedFlag;
  public static Image[] buttonImages;
  public static int   buttonH;
  public static int   buttonW;
  public static int   lastDirection;
  public static int   lastLevel;
  public static int   turnIndex;
  public int[] introIndexes = { 1818492928 };
  public static Image   bubbleImage;
  public static int   bubbleH;
  public static int   bubbleW;
  public static Image[] bubbleFrames2;
  public static int   bubbleCount;
  public static long  bubbleTime;
  public static int   coinCount;
  public static Image[] itemImages;
  public static int[][]     itemIndex;
  public static int[] maxHitPoints;
  public static int   listH;
  public Image dialogIcon;
  private static Image   progressImage;
  private static int   progressHeight;
  private static int    progressWidth;
  public static Image[] bannerImages;
  public short splashProgress = -1;
  public static int   dialogDepth;
  public static int   barHeight2;
  public static int   barWidth;
  public static Image   backgroundImage3;
  public static int   mapHeight;
  public static int   mapImageW;
  public static Image[] mapImages;
  public static int   panX;
  public static int   panDX;
  public static int   panY;
  public static int   panDY;
  public static int   maxVisibleRows;
  public static int[][]     gridCells;
  public static int   markerCount;
  public static int   cellTypeCount;
  public static int   cellSpacing;
  public static int   energyMax;
  public static int   animSlots;
  public static boolean  isPlaying;
  public static Image   menuImage;
  public static int   menuWidth;
  private static byte[][] layoutBytesB;
  public static byte  effectColor;
  public static int[][]     effects;
  public static boolean  timerWarning;
  public static boolean  hidden2;
  private static Random random;
  public static int   pendingCell;
  public static Image   titleImage;
  public static int   currentMessage;
  public static Image[] borderImages;
  public static boolean  needsRepaint;
  public static Image   bannerImageA;
  public static Image   bannerImageB;
  public static byte  colorDepth;
  public static byte  screenState;
  public static Image[] iconImages2;
  public static int   picH;
  public static int   iconOffset;
  public static int   iconIndex;
  public static boolean  needsClear;
  public static boolean  isDirty;
  public static boolean  dragging;
  public static int   advanceCount;
  public static int   initialSpeed;
  public static Image[] buttonImages2;
  public static int   iconSize;
  public static int   puW;
  public static int[][]     activeUnits;
  public static Image[] rocketImages;
  public static int   bestScore;
  public static int   lineHeight;
  public static int   dialogHeight;
  public static int   lineSpacing;
  public static int   dialogWidth;
  public static int[] badgeIndexes;
  public static boolean  isRefreshing;
  public static boolean[] cellMarked;
  public String[] warningLines;
  public Image offscreenImage;
  public int   renderMode;
  public static int   margin2;
  public static int   hitHeight;
  public static int   hitWidth;
  public static int[][]   columnX;
  public static int[][]   columnY;
  public static int   gap;
  public static int   currentColumn;
  public static int   lineHeightBase;
  public static Image[] cursorImages;
  public static int   selMaxH;
  public static int   cursorSpacing;
  public static int   bottomY;
  public static int   panelHeight;
  public static int   panelWidth3;
  public static int   leftX;
  public static int   footerY;
  public static int   starCols;
  public static Image   menuImage2;
  public static int   starH;
  public static int   starW;
  public static Image[] arrowImages;
  public static int   minBadge;
  public static int   arrowSpacing;
  public static int   hitIndexB;
  public static int   panelH;
  public static int   rightPanelY;
  public static int   leftPanelY;
  public static int   displayValue;
  public static int   scoreValue;
  public static int   moveDirection2;
  public static int   scrollRange;
  public static int   pauseFrames;
  public static int   k0Cols;
  public static int   bonusCount3;
  public static int   heldHeight;
  public static Image   gridImage;
  public static int   heldWidth;
  private static int   saveKeyA;
  private static int   saveKeyB;
  private static long  frameDelay;
  public static int   heldY;
  public static Image   boardImage;
  public static Image   gameImage;
  public static Image   badge;
  public static int   badgeHeight;
  public static int   bannerX;
  public static int   halfBadge;
  public static int   shakeX;
  public static int   shakeY;
  public static int[] activeSlots;
  public static boolean  fullscreenOn;
  public static int   stageCount;
  public static int   hideCount;
  public static boolean  flagU;
  public static short[] rowHeights;
  public static short[] colWidths;
  public static short[] spriteOffsetX;
  public static short[] spriteOffsetY;
  public static Image[] cachedImages;
  public static byte[] spriteIndex;
  public static short[] spriteX;
  public static short[] spriteY;
  public static Image[] boxImages;
  public static int   labelGap;
  public static int   boxWidth;
  public boolean  isDestroyed;
  public static String[][] textTable;
  public static String[][] messageTable;
  public static long  idleTimeout;
  public static int   pollInterval;
  public static int   retryCount;
  public static String[][] helpText;
  public boolean extraA;
  public boolean extraB;
  public static Image[][] barTiles;
  public static Thread    gameThread;
  private static long  frameElapsed;
  public static long  idleLimit2;
  public static int   barLength;
  private static long   memoryUsage;
  private static long   pointCount;
  public static long  pressTime;
  public static long  releaseTime;
  private static long   frameStartTime;
  private static long   fadeStart;
  private static long   waitStart;
  private static long   updateStart;
  private static long   renderEnd;
  private static long   loopStart;
  public static long  totalMemory;
  public int    flyPhoneFlag;
  public int    imageSupportFlag;
  public static boolean isPendingExit;
  public static boolean  alertFlag;
  public static boolean needRedraw;
  public static boolean  bigAlertFlag;
  public static boolean  flagC;
  public static int   panelWidth4;
  private static int   screenWidth;
  private static int   centerX;
  public static int   pointerX;
  public static int   pointerY;
  public static int   pointerPrevX;
  public static int   pointerPrevY;

  static {
    // Starts true so the first checkPointerSupport call queries pointer support.
    gameOver = true;
    animating = true;
    // 33 ms per frame is about 30 frames a second.
    frameDelay = 33L;
    lineCount = 5;
    dirty3 = true;
    skipPaint = false;
    scaleMode = 1;
    demoMode = false;
    siteUrl = null;
    memoryLogged = false;
    pendingAction = 0;
    hideCount = 0;
    keyHistory = new int[5];
    needsRedraw = false;
    needsRepaint = false;
    isRefreshing = false;
    isDirty = false;
    dragging = false;
    needsClear = false;
    digitSpacing = -2;
    charSpacing = -1;
    // 15000 ms is 15 seconds.
    idleTimeout = 15000L;
    cameraY = 16;
    animFrame = 4;
    itemCount = 2;
    maxVisibleRows = 8;
    mapPixelWidth = 4;
    compact = false;
    energyMax = 999999;
    markerCount = 20;
    cellSize = 6;
    itemIndex = new int[][]{{0, 1, 2}, {3, 4, 5, 4, 3}};
    retryCount = 5;
    pollInterval = 50;
    bannerHeight = 16;
    bannerWidth = 20;
    cursorCount = 9;
    bannerX = 1;
    fontScale = 6;
    countdowns = new int[2];
    keyPressed = new boolean[2];
    redrawFrame = 10;
    floatItemCount = 3;
    oscillateLimit = 3;
    floatDirection = 1;
    checkFlag = true;
    hitCount = 4;
    selectedLevel = -1;
    idleLimit2 = 15000L;
    k0Cols = 10;
    bonusCount3 = 0;
    columnCount = 10;
    bonusCount = 5;
    delta = 0;
    anchorX = 1;
    anchorY = 2;
    typeCodeB = 3;
    moveDirection = 4;
    effectColor = 20;
    activeUnitCount = 0;
    animSlots = 0;
    animTick = 3;
    cellSpacing = 6;
    flagU = false;
    bubbleCount = 7;
    levelOrder = new int[]{1, 23, 13, 17, 5, 9};
    timerWarning = false;
    panelWidth = 2;
    // Starts at 1; runMapLoop raises it to stay above the level reached.
    coinCount = 1;
    // Caps the level reached in runMapLoop at 49.
    cellTypeCount = 50;
    // The first byte of each row runs from 0 to 3. Rows starting with 1 have three bytes and rows
    // starting with 3 have four.
    layoutBytesB = new byte[][]{{0, -1, 5, 0, 18, 5, 12, 13, 7}, {0, 6, 3, 0, 8, 9, 4},
            {0, 5, 9, 0, 24, 25, 26, 27, 28, 29, 30, 31, 32, 4}, {0, 16, 2, 0, 14, 4}, {3, 1, 0, 1}, {3, 6, 1, 1},
            {3, 5, 2, 1}, {3, 2, 3, 1}, {2, 11, 1, 1, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30},
            {2, 2, 0, 1, 13, 14}, {3, 17, 17, 1}, {1, 4, 1}, {1, 7, 1}, {1, 8, 1}, {1, 16, 1}, {1, 33, 1},
            {3, 18, 17, 1}, {0, 46, 2, 0, 34, 35}, {1, 3, 1}, {0, 3, 2, 0, 10, 16}, {1, 18, 1},
            {2, 2, 0, 1, 17, 18}, {1, 52, 1}, {0, 16, 2, 0, 22, 24}, {3, 1, 1, 1}, {3, 19, 23, 1}, {1, 35, 1},
            {1, 39, 1}, {1, 40, 1}, {1, 15, 1}, {0, 15, 3, 0, 15, 31, 4}, {1, 31, 1}, {2, 2, 0, 1, 42, 43},
            {2, 2, 0, 1, 44, 45}, {1, 47, 1}, {1, 49, 1}, {1, 48, 1}, {2, 2, 0, 1, 50, 51}, {1, 34, 1}, {1, 32, 1},
            {0, 3, 1, 0, 4}, {1, 17, 1}, {1, 18, 1}, {1, 34, 1}};
    // Rows follow the same layout as in layoutBytesB.
    layoutBytesA = new byte[][]{{0, -1, 6, 0, 2, 22, 15, 1, 7, 9}, {2, 2, 0, 1, 32, 33}, {1, 0, 1}, {1, 31, 1}, {1, 8, 1},
            {1, 8, 1}, {0, 6, 2, 0, 4, 10}, {3, 6, 6, 1}, {0, 7, 2, 0, 5, 10}, {3, 7, 8, 1}, {3, 9, 0, 1},
            {1, 21, 1}, {3, 22, 13, 1}, {0, 22, 3, 0, 1, 18, 10}, {1, 23, 1}, {1, 24, 1}, {1, 25, 1},
            {2, 2, 0, 1, 26, 27}, {2, 2, 0, 1, 29, 30}, {1, 27, 1}, {2, 2, 0, 1, 28, 28}, {0, 5, 2, 0, 3, 10},
            {3, 5, 21, 1}};
    extraLives = 7;
    starCols = 4;
    dialogDepth = 1;
    currentScene = 8;
    pieceCount = 5;
    bulletFrameCount = 4;
    levelData = new int[][]{new int[0], new int[0], {-1, 6, 7}, new int[0], new int[0], new int[0], {-1, 6, 7}, new int[0],
            new int[0]};
    saveKeyB = 43;
    saveKeyA = 2;
    lastDirection = 10;
    fontIndex2 = 0;
    fontIndex = 1;
    cursorSlot = 2;
    (new int[1])[0] = 796160768;
    keyTableT = new int[]{795042560};
    (new int[1])[0] = 794914304;
    (new int[1])[0] = 1836409088;
    (new int[1])[0] = 2003398144;
    buttonX = new int[]{795017216};
    (new int[1])[0] = 796157952;
    keyTableU = new int[]{795046446, 1886283520};
    (new int[1])[0] = 795344896;
    int[] pairCodes = {795356784, 1852243968};
    menuExtraIds = new int[]{796161070, 1886283520};
    (new int[1])[0] = 1668638208;
    (new int[1])[0] = 1936486144;
    buttonY = new int[]{1869766502};
    (new int[1])[0] = 1795162112;
    menuColorIds = new int[]{1869742080};
    (new int[1])[0] = 1986134016;
    int[] suffixedCodes = {796143662, 1886283520};
    keyTableW = new int[]{795638272};
    hudIds = new int[]{779120231};
    (new int[1])[0] = 1912602624;
    keyTableR = new int[]{1711276032};
    (new int[1])[0] = 778727527;
    (new int[1])[0] = 778922340;
    (new int[1])[0] = 778136946;
    int[] otherSuffixedCodes = {794914350, 1886283520};
    int[] moreSuffixedCodes = {796225070, 1886283520};
    buttonWidth = new int[]{1936684544};
    keyTableV = new int[]{1818588672};
    int[] tripleCodes = {1852142687, 1818851937, 1919156224};
    lineCosts = new int[]{1852571648};
    (new int[1])[0] = 1818652526;
    bonusTable = new int[]{1818386802};
    (new int[1])[0] = 1936680564;
    saveFlagA = false;
    random = new Random();
  }

  public GameScreen() {
    imageSupportFlag = -1;
    isDestroyed = true;
    renderMode = -1;
    offscreenImage = null;
    bufferGraphics = null;
    extraA = true;
    extraB = true;
    flyPhoneFlag = -1;
    // The thread runs this screen's run method but is not started here.
    gameThread = new Thread(this);
    // Face 0, style 0 and size 8 are the MIDP system face, plain style and small size.
    defaultFont = Font.getFont(0, 0, 8);
  }

  private final void runLoadingLoop() {
    int textWidth;
    // Without the banner image, the intro starts from step 0.
    if (bannerImageA == null) {
      introStep = 0;
    }
    screenState = 3;
    cacheImages(3, true);
    // Leaves the width of one "0" free on each side of the wrapped text, for example 240 - 2*6 =
    // 228.
    textWidth = screenWidth - (Assets.fonts[fontIndex].stringWidth("0") << 1);
    Assets.wrappedText = Assets.textWrapper.wrap(textTable[0][0], Assets.fonts[fontIndex], textWidth, true);
    clearScreen();
    // Runs until screenState leaves 3; setFullscreen does this by setting it to 0. shakeY starts
    // as badgeHeight in Assets.toFixed form.
    for(pendingAction = 0, shakeY = Assets.toFixed(badgeHeight);screenState == 3;) {
      try {
        handleInput();
        renderFrame();
        switch(pendingAction) {
          case -7:
          case -4:
          case '#':
          case '6':
          // The first key group turns fullscreen off and the second turns it on. A key that
          // isKeyAllowed rejects is cleared, so it is not handled again on the next pass.
          if(isKeyAllowed(pendingAction))
          setFullscreen(false);
          else {
            pendingAction = 0;
          }
          break;
          case -6:
          case -5:
          case '5':
          case -3:
          case '4':
          if(isKeyAllowed(pendingAction))
          setFullscreen(true);
          else {
            pendingAction = 0;
          }
          break;
        }
        Thread.sleep(50L);
        continue;
      } catch (Exception ignored) {
      }
    }

  }

  private final void loadResources() {
    // Image support is checked only while dirty3 is true. An exception counts as no support, and a
    // false result is never checked again.
    if(dirty3)
    try {
      dirty3 = checkImageSupport();
    } catch (Exception ignored) {
      dirty3 = false;
    }

    loadStrings();
    loadFigureText();
    loadTargetText();
    // A stop set by an earlier failure skips the progress screen entirely.
    if(stopRequested) {
      return;
    } else {
      screenState = 13;

      try {
        progressImage = Assets.loadImage(
                (new StringBuffer())
                        .append(Assets.decode(keyTableW))
                        .append(Assets.decode(hudIds))
                        .toString()
        );
        progressWidth = (progressImage.getWidth());
        progressHeight = (progressImage.getHeight());
        int current = progressWidth;
        int limit = screenWidth;
        // Width and height are each clamped to the screen size on their own.
        progressWidth = (current > limit ? limit : progressWidth);
        current = progressHeight;
        limit = screenHeight;
        progressHeight = (current > limit ? limit : progressHeight);
        // The bar is shown between a fade with 10 and one with -10. The image is then dropped so
        // it is not kept after loading.
        fadeTo(10);
        showLoadingBar();
        fadeTo(-10);
        progressImage = null;
        saveSettings((byte) 0);
      } catch (Exception ignored) {
        // Any failure while loading or showing the progress image reports the error and sets
        // stopRequested. That makes later calls return before state 13.
        NET_Lizard.reportError();
        stopRequested = true;
      }

    }
  }

  private static boolean runMapLoop() {
    int level;
    clearScreen();
    pendingAction = 0;
    prepareMapScreen();

    // The next level is capped at cellTypeCount - 1. With the default 50, a currentLevel of 49
    // stays at level 49.
    if((level = currentLevel + 1) >= cellTypeCount) {
      level = cellTypeCount - 1;
    }

    // Keeps coinCount above the level just reached; for example, level 7 raises it to at least 8.
    // It is never lowered here.
    if(coinCount <= level) {
      coinCount = level + 1;
    }

    // Settings are saved before the board is reset. currentLevel changes only afterwards, so
    // resetBoardCells and skipEmptyCursor still see the previous level.
    saveSettings((byte) 0);
    resetBoardCells();
    skipEmptyCursor();
    currentLevel = level;
    // Without the map background, the board is finished at once and false tells the caller no map
    // was shown.
    if(backgroundImage3 == null) {
      finishBoardSetup();
      return false;
    } else {
      initBoardView();
      focusIndex = findPageIndex();
      // The caller's screen state is put back after the loop, which runs only while the state
      // stays 17.
      byte savedState = screenState;
      screenState = 17;
      int minSide;
      // One scroll step is four times the shorter screen side, for example 960 on a 240x320
      // screen.
      int step = (minSide = screenWidth < screenHeight?screenWidth:screenHeight) << 2;
      panX = (Assets.toFixed(clampX(focusIndex)));
      panY = (Assets.toFixed(clampY(focusIndex)));

      while(screenState == 17) {
        try {
          flipDirection();
          NET_Lizard.screen.renderFrame();
          // Confirm keys end the loop by leaving state 17. Each direction is accepted both as a
          // negative device code and as a keypad digit.
          switch(pendingAction) {
            case -6:
            case -5:
            case '5':
            screenState = 0;
            break;
            case -4:
            case '6':
            scrollView(step, 0);
            break;
            case -3:
            case '4':
            scrollView(-step, 0);
            break;
            case -2:
            case '8':
            scrollView(0, step);
            break;
            case -1:
            case '2':
            scrollView(0, -step);
          }

          // A held key keeps scrolling every 50 ms. Only a reported release clears pendingAction.
          keyConsumed = true;
          if(keyReleasedFlag) {
            pendingAction = 0;
            keyReleasedFlag = false;
          }

          Thread.sleep(50L);
          continue;
        } catch (Exception ignored) {
        }
      }

      finishBoardSetup();
      screenState = savedState;
      return true;
    }
  }

  private final void runMenuLoop() {
    listTimer = 0;

    int textWidth;
    // Enters state 8 and stays there until a confirm key sets it to 0. compactMode picks the text
    // at index 12 instead of 9.
    for(screenState = 8, cacheImages(8, true), textWidth = screenWidth - (Assets.fonts[fontIndex].stringWidth("0") << 1), Assets.wrappedText = Assets.textWrapper.wrap(compactMode?textTable[0][12]:textTable[0][9], Assets.fonts[fontIndex], textWidth, true), clearScreen(), pendingAction = 0;screenState == 8;) {
      ++listTimer;
      renderFrame();
      switch(pendingAction) {
        case -6:
        case -5:
        case '5':
        // listTimer counts passes. It is set to -1 for one last frame before leaving.
        listTimer = -1;
        renderFrame();
        pendingAction = 0;
        screenState = 0;
        // The confirm case falls through into default, so every pass, the last included, sleeps 50
        // ms.
        default:
        try {
          Thread.sleep(50L);
        } catch (Exception ignored) {
        }
      }

    }

  }

  private final boolean runIntroLoop() {
    screenState = 4;
    loadTextImage(true);
    cacheImages(4, true);
    // Without the banner image, nothing is shown and false is returned.
    if(bannerImageA != null) {
      for(fadeTo(10), waitStart = System.currentTimeMillis();true;) {
        renderFrame();
        refreshPanels();
        fadeStart = System.currentTimeMillis();

        try {
          Thread.sleep(50L);
        } catch (Exception ignored) {
        }

        // Input is not read here. The only exit comes once 1000 ms have passed since before the
        // first frame, so at least one frame is drawn.
        if(fadeStart - waitStart >= 1000L) {
          return true;
        }
      }
    } else {
      return false;
    }
  }

  private final void checkPointerSupport() {

    // gameOver starts true, so hasPointerEvents is asked on the first call and its answer is kept
    // in gameOver. Once it is false, it is never asked again.
    if(gameOver) {

      gameOver = hasPointerEvents();
    }

    if(!gameOver) {
      return;
    }

    // compactMode is only ever set to true here, never cleared.
    compactMode = gameOver;
  }

  private static void setFullscreen(boolean enabled)
  {
    fullscreenOn = enabled;
    if(fullscreenOn)
      stageCount = 100;
    else
      stageCount = 0;
    // stageCount is 100 when on and 0 when off, and that value is what setScreenIndex receives.
    setScreenIndex(stageCount);
    // State 0 ends any loop that waits for its own screen state, such as the loading loop.
    screenState = 0;
  }


  // Copies the source row into every empty cell entry and shifts it to the bottom of the screen.
  private static void fillCellRow(int[] source) {
    if (cellOffsets == null) {
      return;
    }
    for (int i1 = 0; i1 < cellOffsets.length; i1++) {
      // An entry whose index 0 is 0 counts as empty. If source[0] is also 0, the filled entry
      // still reads as empty on the next call, and every empty entry receives the same source row.
      if (cellOffsets[i1][0] != 0) {
        continue;
      }
      // source must not be longer than an entry, or arraycopy throws. Entry values beyond
      // source.length are kept.
      System.arraycopy(source, 0, cellOffsets[i1], 0, source.length);
      // Index 2 ends up exactly two cell heights below the screen bottom, whatever it held before.
      // Example: screenHeight 320, cellHeight 20 and a copied index 2 of 100 give extra 260 and a
      // new index 2 of 360.
      int extra = screenHeight - cellOffsets[i1][2] + (cellHeight << 1);
      cellOffsets[i1][2] += extra;
      // Index 4 moves by the same distance in Assets.toFixed form, but in the opposite direction.
      cellOffsets[i1][4] -= Assets.toFixed(extra);
    }
  }

  private static int computeSpeed(int value) {
      // In screen state 5, or with cheatFree set, the result is 0 and pendingAdvance keeps its
      // value.
      if (screenState != 5 && !cheatFree) {
          // A value of 2 gives 0 and lower values give a negative result. Example: initialSpeed 3,
          // value 5 and advanceCount 2 give 18.
          int speed = initialSpeed * (value - 2) * advanceCount;
          // This is set even when the product is 0.
          pendingAdvance = true;
          return speed;
      }

      return 0;
  }

  private static void assignRandomTarget() {
    // Only tiles whose index 0 lies in 1..6 qualify. The second loop uses the same test, so pick
    // maps onto the same positions.
    int count = 0;
    for (int i2 = 0; i2 < tileData.length; i2++) {
      if (tileData[i2][0] > 0 && tileData[i2][0] <= 6) {
        count++;
      }
    }
    // pick is matched against the 0-based position among qualifying tiles. With no qualifying
    // tile, or a pick that matches no position, nothing is assigned.
    int pick = Assets.randomInt(0, count);
    int index = 0;
    for (int i3 = 0; i3 < tileData.length; i3++) {
      if (tileData[i3][0] <= 0 || tileData[i3][0] > 6) {
        continue;
      }
      if (pick == index) {
        // With itemIndex holding two rows, this draws with bounds 1 and 2.
        tileData[i3][11] = Assets.randomInt(1, itemIndex.length);
        return;
      }
      index++;
    }
  }

  // Inserts value after the last of the given keys (entries start at index 4), unless it is already present.
  private static byte[] insertEntry( byte[] entries, int value, int[] keys) {
    // If the value is already among the entries, the same array comes back unchanged, so a
    // repeated insert neither grows the array nor bumps byte 2.
    for (int i2 = 4; i2 < entries.length; i2++) {
      if (entries[i2] == value) {
        return entries;
      }
    }
    int pos = 4;
    // A keys[0] of -1 keeps the default position 4, which puts the value first among the entries.
    // An empty keys array throws here.
    if (keys[0] != -1) {
      for (int i3 = 0; i3 < keys.length; i3++) {
        for (int i4 = 4; i4 < entries.length; i4++) {
          // The insertion point lands after the right-most match of any key. Keys that are not
          // found leave it at 4. Example: entries {0,6,3,0,8,9,4}, value 7 and keys {9} give pos 6
          // and the result {0,6,4,0,8,9,7,4}.
          if (entries[i4] == keys[i3] && pos < i4 + 1) {
            pos = i4 + 1;
          }
        }
      }
    }
    // Every real insertion returns a new array, so callers must keep the returned reference.
    byte[] result = new byte[entries.length + 1];
    System.arraycopy(entries, 0, result, 0, pos);
    // Byte 2 goes up by one for every inserted value. This method never recomputes it from the
    // array length, so it stays in step only if every addition goes through here.
    result[2]++;
    // The cast keeps only the low 8 bits of value.
    result[pos] = (byte) value;
    System.arraycopy(entries, pos, result, pos + 1, entries.length - pos);
    return result;
  }

}
