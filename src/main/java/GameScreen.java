import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen implements Runnable {
  public static int   fadeAlpha;
  public static int   cellHeight;
  public static int   cornerSize;
  public static int   cellWidth;
  public static int   cornerLength;
  public static boolean  allLevelsUnlocked;
  public static boolean  secondCheatCodeFound;
  public static boolean  levelKeysUnlocked;
  public static boolean  debugLog;
  public static byte  largeFontIndex;
  public static byte  smallFontIndex;
  public static byte  systemFontIndex;
  public static int   coinGoal;
  public static int   moveLimit;
  public static int   timeLimitMillis;
  public static int   gameMode;
  public static int[][]     cellFlags;
  public static int[][]     cellTileIndexes;
  public static int[][]     cellState;
  public static int   boardPixelHeight;
  public static int[][]     scrolledOffCells;
  public static int   rowCount;
  public static int   levelRowCount;
  public static int   boardColumnCount;
  public static int   boardPixelWidth;
  public static int   boardOffsetX;
  public static int   boardOffsetY;
  public static byte  popupMultiplierIndex;
  public static byte  popupTimerIndex;
  public static byte  popupValueIndex;
  public static byte  popupXIndex;
  public static byte  popupYIndex;
  public static int   firstShownLevelRow;
  public static boolean  musicTracksFound;
  public static boolean  audioFilesPresent = true;
  public static boolean  pointerSupported;
  public static boolean  musicOn = true;
  public static int[] flagValues;
  public static int   scrollOffset;
  public static int   scrollY;
  public static final int[] bonusTable;
  public static final int[] keyTableR;
  public static final int[] SPRITE_IMAGE_PREFIX_NAME;
  public static final int[] keyTableT;
  public static final int[] ABOUT_TEXT_NAME;
  public static final int[] keyTableV;
  public static final int[] PROGRESS_IMAGE_NAME;
  public static final int[] lineCosts;
  public static final int[] menuColorIds;
  public static final int[] buttonY;
  public static final int[] IMAGE_SUFFIX_NAME;
  public static final int[] ONE_TIME_TEXT_NAME;
  public static final int[] menuExtraIds;
  public static String siteUrl;
  public static int   droppedTileSlotCount;
  public static int   cellBackgroundImageCount;
  public static int   tileRecordLength;
  public static int   blockTypeCount;
  private static int   musicTrackCount;
  private static int   soundFileCount;
  public static int   spriteImageCount;
  public static int   spriteCount;
  public static int   foundMoveCount;
  public static int   warningBlinkDuration;
  public static int   itemImageCount;
  public static int   bannerImageCount;
  public static int   goalTotal;
  public static int   mapStripFrameCount;
  public static int   goalProgress;
  public static int   mapImageCount;
  public static int   wobbleAmplitude;
  public static int   messageQueueLength;
  public static int   activeUnitCount;
  public static int   earnedStarCount;
  public static int   starSlotCount;
  public static int   oscillateLimit;
  public static int   itemDropDuration;
  public static int   barTileRowCount;
  public static int   foundBackgroundCount;
  public static int   buttonFrameCount;
  public static int   popupFieldCount;
  public static int   itemGainBlinkDuration;
  public static boolean  pointerDown;
  public static int   softKeyFrameCount;
  public static int   cursorImageCount;
  public static int[][]     spriteIdsByScreen;
  public static int[] messageQueue;
  public static int[] foundBackgroundIndexes;
  public static boolean  boardMoving;
  public static boolean  busyFlag;
  public static boolean  tileSelected;
  public static boolean  paidHintShown;
  public static boolean  isTurnEnding;
  public static boolean  messageScreenOpen;
  private static boolean  stopRequested;
  public static boolean  autoPlay;
  public static boolean  noticeDialogOpen;
  public static boolean  animationsNearlyDone;
  public static boolean  goalMessageOpen;
  public static boolean  goalMessageShown;
  public static boolean  sendTextOpen;
  public static boolean  dirty2;
  public static boolean  isMoveLocked;
  public static boolean  firstMoveHintActive;
  public static boolean  hintOn;
  public static boolean  isShowingMessage;
  public static boolean  noMovesDialogPending;
  public static boolean  bufferDirty;
  public static boolean  needsDialogRedraw;
  public static boolean  keepProgress;
  public static boolean  rebuildingBoard;
  public static boolean  resultPanelShown;
  public static boolean  showBar;
  public static boolean  showRightPanel;
  public static boolean  levelSelectCancelled;
  public static boolean  showResult;
  public static boolean  oneTimeDialogPending;
  public static boolean  touchControlsOn;
  public static boolean  hasAnimation;
  public static boolean  levelWon;
  public static boolean  alphaBlendSupported;
  public static boolean  endNoticeShown;
  public static boolean  saveFlagB;
  public static boolean  pendingAdvance;
  public static boolean[] softKeyDelayElapsed;
  public static boolean  memoryLogged;
  public static boolean  skipPaint;
  public static int[][]     tileData;
  public static Image[]   cellBackgroundImages;
  public static Image[][] blockImages;
  public static Image[][] lineBonusImages;
  public static int[][]     scrolledOffTiles;
  public static int[] blockCurrentFrames;
  public static int[] blockFrameCounts;
  public static int[] lastSwapCells;
  public static int[][] droppedTiles;
  public static int   panelWidth;
  public static int   cursorFrame;
  public static int   cellTapCount;
  public static int   bgDelay;
  public static int   shownHintIndex;
  public static int   blinkCounter;
  public static int   focusPulseFrame;
  public static int   hintMarkerOffset;
  public static int   listTimer;
  public static int   floatOffset;
  public static int   itemUseTimer;
  public static int   timerIconTick;
  public static int   itemGainBlinkTimer;
  public static int   topBarSlideOffset;
  public static int   animCycle;
  public static int   animCycleSubTick;
  public static int   headerStripFrame;
  public static int   headerStripTick;
  public static int[] countdowns;
  public static int[][] itemFlights;
  public static Image   itemFlightImage;
  public static int   comboHeight;
  public static Image   comboDigitStrip;
  public static int   charWidth;
  public static int   digitSpacing;
  public static Image   comboImage;
  private static byte[][] pauseMenuRows;
  public static boolean  inPauseMenu;
  public static int   charSpacing;
  public static int   hudDigitHeight;
  public static Image   hudDigitStrip;
  public static int   hudDigitWidth;
  public static int   currentLevel;
  public static int   focusIndex;
  public static Image[] curImages;
  public static int   cursorMode;
  public static int   cursorColumn;
  public static int   cursorPixelX;
  public static int   cursorRow;
  public static int   cursorPixelY;
  public static int   cursorFrameTick;
  public static int   menuSidePadding;
  public static boolean  demoMode;
  public static int[] demoLevelNumbers;
  public static int    hintMarkerStep;
  public static int   floatDirection;
  public static Image[][] effectImages;
  public static Image[][] animFrames;
  public static boolean  firstLaunch;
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
  public static boolean  landscapeLayout;
  public static Image   grassImage;
  private static int   screenHeight;
  private static int   centerY;
  public static int[] levelUsage;
  public static long[] levelTimes;
  public static int    coins;
  public static int[] coinsTable;
  public static int   movesMade;
  public static long  timeLeftMillis;
  public static int[][]     hintMoves;
  public static int   hintBlinkPhase;
  public static int   hintBlinkTick;
  public static int coinCost = 50;
  public static int   limitBarWidth;
  public static int   limitBarTileRow;
  public static int   topPanelHeight;
  public static int   margin;
  public static int   buttonStyle;
  public static int   controlsHideDistance;
  public static int   softKeyBadgeHideDistance;
  public static int   softKeyBadgeHideOffset;
  public static int   softKeyBadgeWaitTicks;
  public static int   softKeyBadgeSlideDirection;
  public static int   controlsHideOffset;
  public static int   controlsWaitTicks;
  public static int   controlsSlideDirection;
  public static int   topPanelSlideOffset;
  public static int[] timerMinutesDigits;
  public static int[] timerSecondsDigits;
  public static boolean  boardSettingUp;
  public static int   pendingAction;
  public static int[] keyHistory;
  public static boolean  keyConsumed;
  public static boolean  keyReleasedFlag;
  public static Image[] buttonImages;
  public static int   buttonH;
  public static int   buttonW;
  public static int   lastDirection;
  public static int   lastLevel;
  public static int   previousLimitRatio;
  public int[] loadingIconName = { 1818492928 };
  public static Image   bubbleImage;
  public static int   bubbleH;
  public static int   bubbleW;
  public static Image[] bubbleFrames2;
  public static int   bubbleCount;
  public static long  lastTimerRedrawMillis;
  public static int   unlockedLevelCount;
  public static Image[] itemImages;
  public static int[][]     itemFrameSequences;
  public static int[] levelUsageLimits;
  public static int   listH;
  public Image loadingIcon;
  private static Image   progressImage;
  private static int   progressHeight;
  private static int    progressWidth;
  public static Image[] bannerImages;
  public short splashProgress = -1;
  public static int   mapMarkerPulseStep;
  public static int   mapIconHeight;
  public static int   mapIconWidth;
  public static Image   mapBackgroundImage;
  public static int   mapHeight;
  public static int   mapImageW;
  public static Image[] mapImages;
  public static int   panX;
  public static int   panDX;
  public static int   panY;
  public static int   panDY;
  public static int   maxVisibleRows;
  public static int[][]     mapPageSpots;
  public static int   itemFlightSlots;
  public static int   levelCount;
  public static int   cellSpacing;
  public static int   energyMax;
  public static int   animSlots;
  public static boolean  inMainMenu;
  public static Image   menuImage;
  public static int   menuWidth;
  private static byte[][] mainMenuRows;
  public static byte  scorePopupLifetime;
  public static int[][]     scorePopups;
  public static boolean  boardCoversSoftKeyMargin;
  public static boolean  screenHidden;
  private static Random random;
  public static int   pendingCell;
  public static Image   titleImage;
  public static int   currentMessage;
  public static Image[] borderImages;
  public static boolean  needsRepaint;
  public static Image   bannerImage;
  public static Image   topBarImage;
  public static byte  spriteSizeClass;
  public static byte  screenState;
  public static Image[] statusIconImages;
  public static int   maxPictureHeight;
  public static int   maxPictureWidth;
  public static int   limitIconIndex;
  public static boolean  pointerTracked;
  public static boolean  pressedThisFrame;
  public static boolean  releasedThisFrame;
  public static int   cascadeMultiplier;
  public static int   basePoints;
  public static Image[] menuButtonImages;
  public static int   menuButtonHeight;
  public static int   menuButtonWidth;
  public static int[][]     activeUnits;
  public static Image[] rocketImages;
  public static int   bestScore;
  public static int   lineHeight;
  public static int   dialogHeight;
  public static int   lineSpacing;
  public static int   dialogWidth;
  public static int[] starOverlayCountdowns;
  public static boolean  endPressAfterPaint;
  public static boolean[] figureMessageShown;
  public String[] warningLines;
  public Image offscreenImage;
  public int   renderMode;
  public static int   levelSlotGap;
  public static int   levelSlotHeight;
  public static int   levelSlotWidth;
  public static int[][]   levelSlotX;
  public static int[][]   levelSlotY;
  public static int   levelSelectGap;
  public static int   currentLevelPage;
  public static int   pageDotRowHeight;
  public static Image[] pageDotImages;
  public static int   pageDotMaxHeight;
  public static int   pageDotSpacing;
  public static int   pageDotRowTop;
  public static int   levelGridHeight;
  public static int   levelGridWidth;
  public static int   levelGridLeft;
  public static int   levelGridTop;
  public static int   starCols;
  public static Image   starStripImage;
  public static int   starH;
  public static int   starW;
  public static Image[] levelStarImages;
  public static int   headerMinHeight;
  public static int   levelStarWidth;
  public static int   selectedLevelSlot;
  public static int   panelH;
  public static int   rightPanelY;
  public static int   leftPanelY;
  public static int   coinTotal;
  public static int   starTotal;
  public static int   pageSlideDirection;
  public static int   pageSlideDistance;
  public static int   pageSlideRemaining;
  public static int   maximumItemCount;
  public static int   itemBoxCount;
  public static int   itemCountFrameHeight;
  public static Image   itemCountStripImage;
  public static int   itemCountFrameWidth;
  private static int   continueRecordKey;
  private static int   optionsRecordKey;
  private static long  frameDelay;
  public static int   pointerYOffset;
  public static Image   softKeyImage;
  public static Image   softKeyFlashImage;
  public static Image   thirdSoftKeyImage;
  public static int   softKeyHeight;
  public static int   softKeyMargin;
  public static int   softKeyWidth;
  public static int   softKeySlideX;
  public static int   softKeySlideY;
  public static int[] tileDrawOrder;
  public static boolean  soundOn;
  public static int   soundVolume;
  public static int   hideCount;
  public static boolean  oneTimeTextShown;
  public static short[] frameHeights;
  public static short[] frameWidths;
  public static short[] frameSourceX;
  public static short[] frameSourceY;
  public static Image[] cachedImages;
  public static byte[] frameImageIndex;
  public static short[] frameDrawOffsetX;
  public static short[] frameDrawOffsetY;
  public static Image[] resultStarImages;
  public static int   starImageHeight;
  public static int   starImageWidth;
  public boolean  runNotStarted;
  public static String[][] textTable;
  public static String[][] messageTable;
  public static long  lowTimeThreshold;
  public static int   bonusDelayMaximum;
  public static int   bonusDelayMinimum;
  public static String[][] targetTextTable;
  public boolean extraA;
  public boolean extraB;
  public static Image[][] barTiles;
  public static Thread    gameThread;
  private static long  frameElapsed;
  public static long  idleLimit2;
  public static int   barLength;
  private static long   updateDuration;
  private static long   renderDuration;
  public static long  pressTime;
  public static long  releaseTime;
  private static long   lastCountdownTickTime;
  private static long   fadeStart;
  private static long   waitStart;
  private static long   updateEndTime;
  private static long   renderEnd;
  private static long   loopStart;
  public static long  totalMemory;
  public int    flyPhoneFlag;
  public int    imageSupportFlag;
  public static boolean mediumVibrationPending;
  public static boolean  alertFlag;
  public static boolean shortVibrationPending;
  public static boolean  longVibrationPending;
  public static boolean  vibrationOn;
  public static int   panelWidth4;
  private static int   screenWidth;
  private static int   centerX;
  public static int   pointerX;
  public static int   pointerPressX;
  public static int   pointerCurrentY;
  public static int   pointerPressY;
  private static final int MODE_SCORE_A = 2;
  private static final int MODE_SCORE_B = 3;
  private static final int MODE_CLASSIC = 5;
  private static final int MODE_P_BOMB = 6;
  public static final int[] LEVEL_FILE;
  public static final int[] BACKGROUND_NAME;
  public static int[][] levelMap;
  public static final int[] TITLE_NAME;
  public static final int[] BANNER_NAME;
  public static final int[] BAR_NAME;
  public static final int[] TILE_DATA_NAME;
  public static final int[] TEXT_TABLE_NAME;
  public static int bonusCountdown;

  static {
    // Starts true so the first checkPointerSupport call queries pointer support.
    pointerSupported = true;
    musicTracksFound = true;
    // 33 ms per frame is about 30 frames a second.
    frameDelay = 33L;
    menuSidePadding = 5;
    alphaBlendSupported = true;
    skipPaint = false;
    scaleMode = 1;
    demoMode = false;
    siteUrl = null;
    memoryLogged = false;
    pendingAction = 0;
    hideCount = 0;
    keyHistory = new int[5];
    pointerDown = false;
    needsRepaint = false;
    endPressAfterPaint = false;
    pressedThisFrame = false;
    releasedThisFrame = false;
    pointerTracked = false;
    digitSpacing = -2;
    charSpacing = -1;
    // 15000 ms is 15 seconds.
    lowTimeThreshold = 15000L;
    warningBlinkDuration = 16;
    barTileRowCount = 4;
    bannerImageCount = 2;
    maxVisibleRows = 8;
    spriteImageCount = 4;
    landscapeLayout = false;
    energyMax = 999999;
    itemFlightSlots = 20;
    itemImageCount = 6;
    itemFrameSequences = new int[][]{{0, 1, 2}, {3, 4, 5, 4, 3}};
    bonusDelayMinimum = 5;
    bonusDelayMaximum = 50;
    blockTypeCount = 16;
    tileRecordLength = 20;
    cursorImageCount = 9;
    softKeyMargin = 1;
    softKeyFrameCount = 6;
    countdowns = new int[2];
    softKeyDelayElapsed = new boolean[2];
    itemGainBlinkDuration = 10;
    starSlotCount = 3;
    oscillateLimit = 3;
    floatDirection = 1;
    firstMoveHintActive = true;
    wobbleAmplitude = 4;
    hintMarkerStep = -1;
    idleLimit2 = 15000L;
    maximumItemCount = 10;
    itemBoxCount = 0;
    droppedTileSlotCount = 10;
    popupFieldCount = 5;
    popupValueIndex = 0;
    popupXIndex = 1;
    popupYIndex = 2;
    popupTimerIndex = 3;
    popupMultiplierIndex = 4;
    scorePopupLifetime = 20;
    activeUnitCount = 0;
    animSlots = 0;
    itemDropDuration = 3;
    cellSpacing = 6;
    oneTimeTextShown = false;
    bubbleCount = 7;
    demoLevelNumbers = new int[]{1, 23, 13, 17, 5, 9};
    boardCoversSoftKeyMargin = false;
    panelWidth = 2;
    // Starts at 1; runMapLoop raises it to stay above the level reached.
    unlockedLevelCount = 1;
    // Caps the level reached in runMapLoop at 49.
    levelCount = 50;
    // The first byte of each row runs from 0 to 3. Rows starting with 1 have three bytes and rows
    // starting with 3 have four.
    mainMenuRows = new byte[][]{{0, -1, 5, 0, 18, 5, 12, 13, 7}, {0, 6, 3, 0, 8, 9, 4},
            {0, 5, 9, 0, 24, 25, 26, 27, 28, 29, 30, 31, 32, 4}, {0, 16, 2, 0, 14, 4}, {3, 1, 0, 1}, {3, 6, 1, 1},
            {3, 5, 2, 1}, {3, 2, 3, 1}, {2, 11, 1, 1, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30},
            {2, 2, 0, 1, 13, 14}, {3, 17, 17, 1}, {1, 4, 1}, {1, 7, 1}, {1, 8, 1}, {1, 16, 1}, {1, 33, 1},
            {3, 18, 17, 1}, {0, 46, 2, 0, 34, 35}, {1, 3, 1}, {0, 3, 2, 0, 10, 16}, {1, 18, 1},
            {2, 2, 0, 1, 17, 18}, {1, 52, 1}, {0, 16, 2, 0, 22, 24}, {3, 1, 1, 1}, {3, 19, 23, 1}, {1, 35, 1},
            {1, 39, 1}, {1, 40, 1}, {1, 15, 1}, {0, 15, 3, 0, 15, 31, 4}, {1, 31, 1}, {2, 2, 0, 1, 42, 43},
            {2, 2, 0, 1, 44, 45}, {1, 47, 1}, {1, 49, 1}, {1, 48, 1}, {2, 2, 0, 1, 50, 51}, {1, 34, 1}, {1, 32, 1},
            {0, 3, 1, 0, 4}, {1, 17, 1}, {1, 18, 1}, {1, 34, 1}};
    // Rows follow the same layout as in mainMenuRows.
    pauseMenuRows = new byte[][]{{0, -1, 6, 0, 2, 22, 15, 1, 7, 9}, {2, 2, 0, 1, 32, 33}, {1, 0, 1}, {1, 31, 1}, {1, 8, 1},
            {1, 8, 1}, {0, 6, 2, 0, 4, 10}, {3, 6, 6, 1}, {0, 7, 2, 0, 5, 10}, {3, 7, 8, 1}, {3, 9, 0, 1},
            {1, 21, 1}, {3, 22, 13, 1}, {0, 22, 3, 0, 1, 18, 10}, {1, 23, 1}, {1, 24, 1}, {1, 25, 1},
            {2, 2, 0, 1, 26, 27}, {2, 2, 0, 1, 29, 30}, {1, 27, 1}, {2, 2, 0, 1, 28, 28}, {0, 5, 2, 0, 3, 10},
            {3, 5, 21, 1}};
    buttonFrameCount = 7;
    starCols = 4;
    mapMarkerPulseStep = 1;
    mapImageCount = 8;
    mapStripFrameCount = 5;
    cellBackgroundImageCount = 4;
    spriteIdsByScreen = new int[][]{new int[0], new int[0], {-1, 6, 7}, new int[0], new int[0], new int[0], {-1, 6, 7}, new int[0],
            new int[0]};
    optionsRecordKey = 43;
    continueRecordKey = 2;
    lastDirection = 10;
    systemFontIndex = 0;
    largeFontIndex = 1;
    smallFontIndex = 2;
    LEVEL_FILE = new int[]{796160768};
    keyTableT = new int[]{795042560};
    BACKGROUND_NAME = new int[]{794914304};
    TITLE_NAME = new int[]{1836409088};
    BANNER_NAME = new int[]{2003398144};
    SPRITE_IMAGE_PREFIX_NAME = new int[]{795017216};
    BAR_NAME = new int[]{796157952};
    ABOUT_TEXT_NAME = new int[]{795046446, 1886283520};
    TILE_DATA_NAME = new int[]{795344896};
    int[] pairCodes = {795356784, 1852243968};
    menuExtraIds = new int[]{796161070, 1886283520};
    TEXT_TABLE_NAME = new int[]{1668638208};
    (new int[1])[0] = 1936486144;
    buttonY = new int[]{1869766502};
    (new int[1])[0] = 1795162112;
    menuColorIds = new int[]{1869742080};
    (new int[1])[0] = 1986134016;
    int[] suffixedCodes = {796143662, 1886283520};
    PROGRESS_IMAGE_NAME = new int[]{795638272};
    IMAGE_SUFFIX_NAME = new int[]{779120231};
    (new int[1])[0] = 1912602624;
    keyTableR = new int[]{1711276032};
    (new int[1])[0] = 778727527;
    (new int[1])[0] = 778922340;
    (new int[1])[0] = 778136946;
    int[] otherSuffixedCodes = {794914350, 1886283520};
    int[] moreSuffixedCodes = {796225070, 1886283520};
    ONE_TIME_TEXT_NAME = new int[]{1936684544};
    keyTableV = new int[]{1818588672};
    int[] tripleCodes = {1852142687, 1818851937, 1919156224};
    lineCosts = new int[]{1852571648};
    (new int[1])[0] = 1818652526;
    bonusTable = new int[]{1818386802};
    (new int[1])[0] = 1936680564;
    endNoticeShown = false;
    random = new Random();
  }

  public GameScreen() {
    imageSupportFlag = -1;
    runNotStarted = true;
    renderMode = -1;
    offscreenImage = null;
    bufferGraphics = null;
    extraA = true;
    extraB = true;
    flyPhoneFlag = -1;
    // The thread runs this screen's run method but is not started here.
    gameThread = new Thread(this);
    defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  }

  private final void runSoundPromptLoop() {
    int textWidth;
    // Without the banner image, the intro starts from step 0.
    if (bannerImage == null) {
      fadeAlpha = 0;
    }
    screenState = 3;
    cacheImages(3, true);
    // Leaves the width of one "0" free on each side of the wrapped text, for example 240 - 2*6 =
    // 228.
    textWidth = screenWidth - (Assets.fonts[largeFontIndex].stringWidth("0") << 1);
    Assets.wrappedText = Assets.strings.wrap(textTable[0][0], Assets.fonts[largeFontIndex], textWidth, true);
    resetInputAndRepaint();
    // Runs until screenState leaves 3; setSoundEnabled does this by setting it to 0. softKeySlideY starts
    // as softKeyHeight in Assets.toFixed form.
    for(pendingAction = 0, softKeySlideY = Assets.toFixed(softKeyHeight);screenState == 3;) {
      try {
        updateCountdownFlags();
        renderFrame();
        switch(pendingAction) {
          case -7:
          case -4:
          case '#':
          case '6':
          // The first key group turns fullscreen off and the second turns it on. A key that
          // isKeyAllowed rejects is cleared, so it is not handled again on the next pass.
          if(isKeyAllowed(pendingAction))
          setSoundEnabled(false);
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
          setSoundEnabled(true);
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
    // Image support is checked only while alphaBlendSupported is true. An exception counts as no support, and a
    // false result is never checked again.
    if(alphaBlendSupported)
    try {
      alphaBlendSupported = checkAlphaBlending();
    } catch (Exception ignored) {
      alphaBlendSupported = false;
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
                        .append(Assets.decodeString(PROGRESS_IMAGE_NAME))
                        .append(Assets.decodeString(IMAGE_SUFFIX_NAME))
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
    resetInputAndRepaint();
    pendingAction = 0;
    loadMapImages();

    // The next level is capped at levelCount - 1. With the default 50, a currentLevel of 49
    // stays at level 49.
    if((level = currentLevel + 1) >= levelCount) {
      level = levelCount - 1;
    }

    // Keeps unlockedLevelCount above the level just reached; for example, level 7 raises it to at least 8.
    // It is never lowered here.
    if(unlockedLevelCount <= level) {
      unlockedLevelCount = level + 1;
    }

    // Settings are saved before the board is reset. currentLevel changes only afterwards, so
    // resetBoardCells and skipEmptyCursor still see the previous level.
    saveSettings((byte) 0);
    resetBoardCells();
    skipEmptyCursor();
    currentLevel = level;
    // Without the map background, the board is finished at once and false tells the caller no map
    // was shown.
    if(mapBackgroundImage == null) {
      releaseMapImages();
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
          advanceMapPulse();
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

      releaseMapImages();
      screenState = savedState;
      return true;
    }
  }

  private final void runBlinkingTextLoop() {
    listTimer = 0;

    int textWidth;
    // Enters state 8 and stays there until a confirm key sets it to 0. touchControlsOn picks the text
    // at index 12 instead of 9.
    for(screenState = 8, cacheImages(8, true), textWidth = screenWidth - (Assets.fonts[largeFontIndex].stringWidth("0") << 1), Assets.wrappedText = Assets.strings.wrap(touchControlsOn?textTable[0][12]:textTable[0][9], Assets.fonts[largeFontIndex], textWidth, true), resetInputAndRepaint(), pendingAction = 0;screenState == 8;) {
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
    if(bannerImage != null) {
      for(fadeTo(10), waitStart = System.currentTimeMillis();true;) {
        renderFrame();
        updateBarHeight();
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

    // pointerSupported starts true, so hasPointerEvents is asked on the first call and its answer is kept
    // in pointerSupported. Once it is false, it is never asked again.
    if(pointerSupported) {

      pointerSupported = hasPointerEvents();
    }

    if(!pointerSupported) {
      return;
    }

    // touchControlsOn is only ever set to true here, never cleared.
    touchControlsOn = pointerSupported;
  }

  private static void setSoundEnabled(boolean enabled)
  {
    soundOn = enabled;
    if(soundOn)
      soundVolume = 100;
    else
      soundVolume = 0;
    // soundVolume is 100 when on and 0 when off, and that value is what setVolume receives.
    setVolume(soundVolume);
    // State 0 ends any loop that waits for its own screen state, such as the loading loop.
    screenState = 0;
  }


  // Copies the source row into every empty cell entry and shifts it to the bottom of the screen.
  private static void dropTileOffBoard(int[] source) {
    if (droppedTiles == null) {
      return;
    }
    for (int i1 = 0; i1 < droppedTiles.length; i1++) {
      // An entry whose index 0 is 0 counts as empty. If source[0] is also 0, the filled entry
      // still reads as empty on the next call, and every empty entry receives the same source row.
      if (droppedTiles[i1][0] != 0) {
        continue;
      }
      // source must not be longer than an entry, or arraycopy throws. Entry values beyond
      // source.length are kept.
      System.arraycopy(source, 0, droppedTiles[i1], 0, source.length);
      // Index 2 ends up exactly two cell heights below the screen bottom, whatever it held before.
      // Example: screenHeight 320, cellHeight 20 and a copied index 2 of 100 give extra 260 and a
      // new index 2 of 360.
      int extra = screenHeight - droppedTiles[i1][2] + (cellHeight << 1);
      droppedTiles[i1][2] += extra;
      // Index 4 moves by the same distance in Assets.toFixed form, but in the opposite direction.
      droppedTiles[i1][4] -= Assets.toFixed(extra);
    }
  }

  private static int scoreForRun(int value) {
      // In screen state 5, or with rebuildingBoard set, the result is 0 and pendingAdvance keeps its
      // value.
      if (screenState != 5 && !rebuildingBoard) {
          // A value of 2 gives 0 and lower values give a negative result. Example: basePoints 3,
          // value 5 and cascadeMultiplier 2 give 18.
          int speed = basePoints * (value - 2) * cascadeMultiplier;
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
        // With itemFrameSequences holding two rows, this draws with bounds 1 and 2.
        tileData[i3][11] = Assets.randomInt(1, itemFrameSequences.length);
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


  /**
   * Новый эффект
   *
   * @param type эффект
   * @param x    значения
   * @param y    значения
   * @param addX длина ряда по горизонтали
   * @param addY длина ряда по вертикали
   */
  private static void spawnEffect(int type, int x, int y, int addX, int addY) {
    // Whichever spawn method runs first fixes the pool size: 50 or 10 rows.
    if (scorePopups == null) {
      scorePopups = new int[50][popupFieldCount];
    }
    // This gives the cell centre. Example: x=2, cellWidth=16 gives 40.
    int x2 = x * cellWidth + (cellWidth >> 1);
    int y2 = y * cellHeight + (cellHeight >> 1);

    if (addX != 0) {
      // This centres on the addX cells ending before x. Example: x=5, addX=3, cellWidth=16 gives
      // 2*16 + 24 = 56, the middle of columns 2..4.
      x2 = (x - addX) * cellWidth + (addX * cellWidth >> 1);
    }
    if (addY != 0) {
      y2 = (y - addY) * cellHeight + (addY * cellHeight >> 1);
    }

    // A slot is free when its value column is 0. If no slot is free, the effect is dropped.
    for (int i = scorePopups.length - 1; i >= 0; i--) {
      if (scorePopups[i][popupValueIndex] == 0) {
        scorePopups[i][popupValueIndex] = type;

        scorePopups[i][popupXIndex] = boardOffsetX + x2;
        scorePopups[i][popupYIndex] = boardOffsetY + y2;

        scorePopups[i][popupTimerIndex] = scorePopupLifetime;
        scorePopups[i][popupMultiplierIndex] = 0;
        break;
      }
    }
  }


  private static void spawnScorePopup(int type, int value) {
    if (scorePopups == null) {
      scorePopups = new int[10][popupFieldCount];
    }

    int tX = 0;
    int tY = 0;
    String text = Integer.toString(value);
    if (value > 0) {
      text = new StringBuffer().append("+").append(text).toString();
    }

    // Only type 1 has a position. Any other type leaves the popup at (0, 0) before clamping.
    switch (type) {
      case 1:
        tX = hintMoves[(shownHintIndex)][4];
        tY = hintMoves[(shownHintIndex)][5];
        break;
    }

    int length = (comboDigitStrip != null) ? (charWidth * text.length()) : fonts[0].stringWidth(text);

    // The text is centred on tX, so tX is clamped to half its width from each screen edge.
    if (tX + (length >> 1) > screenWidth) {
      tX = screenWidth - (length >> 1);
    }
    if (tX - (length >> 1) < 0) {
      tX = (length >> 1);
    }

    for (int i = scorePopups.length - 1; i >= 0; i--) {
      if (scorePopups[i][popupValueIndex] == 0) {
        // The popup value is stored as the slot marker, so a value of 0 leaves the slot free.
        scorePopups[i][popupValueIndex] = value;

        scorePopups[i][popupXIndex] = tX;
        scorePopups[i][popupYIndex] = tY;

        scorePopups[i][popupTimerIndex] = scorePopupLifetime;
        break;
      }
    }
  }


  private static void addEnergy(int value) {
    coins += value;

    // Capped at energyMax from above only. A negative value can lower coins without a bound.
    if (coins > energyMax) {
      coins = energyMax;
    }
  }


  private static void addAnimation(int effectId, int x, int y) {
    if (activeUnits == null) {
      activeUnits = new int[animSlots][7];
    }

    for (int i = 0; i < animSlots; i++) {
      // A slot with row[0] <= 0 is free. When all animSlots are busy, the animation is dropped.
      if (activeUnits[i][0] <= 0) {
        int[] row = activeUnits[i];

        row[0] = 1;

        row[1] = effectId;

        row[2] = x;
        row[3] = y;

        row[4] = 0;

        row[5] = findCellOffset(effectId, x, y, true);
        row[6] = findCellOffset(effectId, x, y, false);
        return;
      }
    }
  }


  private static void collectItem() {
    if (itemBoxCount >= maximumItemCount) {
      itemBoxCount = maximumItemCount;
    } else {
      itemBoxCount++;
      // itemGainBlinkTimer is restarted only when the stage actually advances.
      itemGainBlinkTimer = itemGainBlinkDuration;
    }
  }


  private static void queueFigureMessage(int index) {
    // figureMessageShown keeps an index from being queued twice. messageQueue has room for ten entries,
    // and messageQueueLength is the next free one.
    if (figureMessageShown[index]) {
      return;
    }

    figureMessageShown[index] = true;

    if (messageQueue == null) {
      messageQueue = new int[10];
    }

    messageQueue[messageQueueLength++] = index;
  }


  private static void clearTileType(int type) {
    for (int i = 0; i < rowCount; i++) {
      for (int j = 0; j < boardColumnCount; j++) {
        int[] row = tileData[cellTileIndexes[i][j]];
        if (row[0] == type) {

          // A negative type marks a tile as removed. Each cleared tile adds 5 energy.
          row[0] = -type;
          row[12] = 0;

          addEnergy(5);
          spawnEffect(5, j, i, 0, 0);
          markSpecialAround(j, i);
        }
      }
    }
  }


  /**
   * проверяет ряд фишек, заканчивающийся перед точкой; при actionFlag снимает его и начисляет очки
   */
  private static boolean tryMatchLine(int x, int y, int horizontal, int vertical, boolean actionFlag, boolean needed) {
    if (horizontal < 2 && vertical < 2) {
      return false;
    }

    boolean skip = true;

    // Only one of horizontal and vertical is ever nonzero here. The first pair checks the cells
    // just before and just after a horizontal run, and the second pair does the same for a
    // vertical run.
    int[][] squares = {{x - horizontal - 1, y}, {x, y}, {x, y - vertical - 1}, {x, y}};

    for (int i = 0, l = squares.length; i < l; i++) {
      if ((i < l >> 1) && horizontal <= 0) {
        continue;
      } else if ((i >= l >> 1) && vertical <= 0) {
        continue;
      }

      int posX = squares[i][0];
      int posY = squares[i][1];

      if (posY < 0 || posY >= cellTileIndexes.length || posX < 0 || posX >= cellTileIndexes[posY].length) {
        continue;
      }
      if (tileData[(cellTileIndexes[(posY)][(posX)])][0] == 12) {

        if (actionFlag) {
          tileData[(cellTileIndexes[(posY)][(posX)])][0] = -12;

          if (screenState != 5 && !rebuildingBoard) {
            addEnergy(20);
            spawnEffect(20, posX, posY, 0, 0);
          }
        }
        skip = false;
      }
    }

    // A tile 12 next to the run lets a run of two count. Without one, at least three are needed.
    if (skip) {
      if (horizontal < 3 && vertical < 3) {
        return false;
      }
    }

    // No score is given when the run holds a tile with a line bonus (column 19 > 0). It is still
    // removed below.
    if (actionFlag && screenState != 5 && !rebuildingBoard && !needed) {
      int o = cellTileIndexes[(y - vertical)][(x - horizontal)];
      int t = tileData[o][0];

      int value = scoreForRun((horizontal == 0) ? vertical : horizontal);
      if (t == 7) {
        value = 50;
        if (horizontal > 3 || vertical > 3) {
          value = 100;
        }
      }

      // If any cell of the run is already negative, it was taken by a crossing line, so the score
      // is tripled once.
      if (Assets.tileKind((t)) <= 6) {
        int i = horizontal, n = vertical;
        while (i > 0 || n > 0) {
          o = cellTileIndexes[(y - n)][(x - i)];
          t = tileData[o][0];
          if (t < 0) {
            value *= 3;
            break;
          }
          i = (i == 0) ? 0 : i - 1;
          n = (n == 0) ? 0 : n - 1;
        }
      }
      addEnergy(value);
      spawnEffect(value, x, y, horizontal, vertical);
      playEffectSound(0);
    }

    final int runWidth = horizontal;
    final int runHeight = vertical;
    // This negates every positive tile of the run, from the far end up to the cell just before (x,
    // y).
    while (horizontal > 0 || vertical > 0) {
      int o = cellTileIndexes[(y - vertical)][(x - horizontal)];
      int t = tileData[o][0];

      if (actionFlag) {
        if (t > 0) {
          tileData[o][0] = -t;
          markSpecialAround(x - horizontal, y - vertical);
        }
      }

      horizontal = (horizontal == 0) ? 0 : horizontal - 1;
      vertical = (vertical == 0) ? 0 : vertical - 1;

      // Everything below runs once per run, when the last cell (x-1 or y-1) has been handled.
      if (horizontal != 0 || vertical != 0) {
        continue;
      }

      if (boardSettingUp || !actionFlag) {
        continue;
      }

      if (Assets.tileKind((t)) == 7) {
        if (!launchItemParticle(tileData[o][1] - (runWidth * cellWidth >> 1),
                tileData[o][2] - (runHeight * cellHeight >> 1))) {
          collectItem();
        }
      }

      if (Assets.tileKind((t)) > 6) {
        continue;
      }

      if (runWidth == 5 || runHeight == 5) { // ряд из пяти: в середине появляется фишка 10

        // This picks the run's middle cell. Example: x=7, runWidth=5 covers columns 2..6, and cX = 7-2-1
        // = 4. Writing 10 over the negated value keeps that cell on the board.
        final int cX = (runWidth == 0) ? x : x - (runWidth >> 1) - 1;
        final int cY = (runHeight == 0) ? y : y - (runHeight >> 1) - 1;

        final int offset = cellTileIndexes[cY][cX];
        startCellClearEffect(cX, cY, Assets.tileKind((tileData[offset][0])));

        clearTileOverlayAndBonus(tileData[offset]);
        tileData[offset][0] = 10;

        queueFigureMessage(0);
        continue;
      }

      if (runWidth == 4 || runHeight == 4) { // ряд из четырёх: фишка в середине остаётся с бонусом

        // Example: x=6, runWidth=4 covers columns 2..5, and cX = 6-2-1 = 3. The tile stays positive,
        // gets bonus flag 19, and column 18 is randomly 0 or 1. fireRemovedLineBonuses passes (column 18
        // == 1) on to flagRowOrColumn.
        final int cX = (runWidth == 0) ? x : x - (runWidth >> 1) - 1;
        final int cY = (runHeight == 0) ? y : y - (runHeight >> 1) - 1;

        final int offset = cellTileIndexes[cY][cX];
        startCellClearEffect(cX, cY, Assets.tileKind((tileData[offset][0])));
        clearTileOverlayAndBonus(tileData[offset]);

        tileData[offset][19] = 1;
        tileData[offset][18] = Assets.randomInt(0, 1);

        tileData[offset][0] = Assets.tileKind((tileData[offset][0]));
        queueFigureMessage(1);
        pendingCell = offset;
      }
    }
    // Returns true even without actionFlag, so callers can use it for detection only.
    return true;
  }


  private static boolean trySwapPair(int i, int j, int moveX, int moveY) {
    if (cellFlags[j][i] == 0 || cellFlags[j + moveY][i + moveX] == 0) {
      return false;
    }

    final int offset = cellTileIndexes[j][i];
    final int offset2 = cellTileIndexes[j + moveY][i + moveX];

    // The swap is only a test. The board is swapped back before returning, and a refused swap is
    // refused both times.
    swapTileData(offset, offset2, false);
    boolean exist = processLine(i, j, false);
    exist = processLine(i + moveX, j + moveY, false) ? true : exist;

    // Each hint found is stored in hintMoves[foundMoveCount], and foundMoveCount counts how many have been
    // stored.
    if (exist) {
      hintMoves[(foundMoveCount)][0] = i;
      hintMoves[(foundMoveCount)][1] = j;
      hintMoves[(foundMoveCount)][2] = i + moveX;
      hintMoves[(foundMoveCount)][3] = j + moveY;

      hintMoves[(foundMoveCount)][4] = boardOffsetX + hintMoves[(foundMoveCount)][0] * cellWidth;
      hintMoves[(foundMoveCount)][5] = boardOffsetY + hintMoves[(foundMoveCount)][1] * cellHeight;

      hintMoves[(foundMoveCount)][6] = boardOffsetX + hintMoves[(foundMoveCount)][2] * cellWidth;
      hintMoves[(foundMoveCount)][7] = boardOffsetY + hintMoves[(foundMoveCount)][3] * cellHeight;

      foundMoveCount++;
    }

    swapTileData(offset, offset2, false);
    return exist;
  }


  private static void swapSelectedTile(int moveX, int moveY) {
    if (boardMoving) {
      return;
    }

    if (!tileSelected) {
      return;
    }

    // While a hint is shown, only the hinted pair is accepted, in either order.
    if (firstMoveHintActive) {
      int[] xy = hintMoves[shownHintIndex];
      int px = xy[0];
      int py = xy[1];
      int rx = xy[2];
      int ry = xy[3];

      if ((cursorColumn != px || cursorRow != py || cursorColumn - moveX != rx || cursorRow - moveY
              != ry) && (cursorColumn != rx || cursorRow != ry || cursorColumn - moveX != px
              || cursorRow - moveY != py)) {
        return;
      }
      firstMoveHintActive = false;
    }

    cascadeMultiplier = 1;

    if (lastSwapCells == null) {
      lastSwapCells = new int[4];
    }
    lastSwapCells[0] = cursorColumn;
    lastSwapCells[1] = cursorRow;
    // The target cell is the cursor minus the move, which is the same cell that offset2 uses
    // below.
    lastSwapCells[2] = cursorColumn - moveX;
    lastSwapCells[3] = cursorRow - moveY;

    tileSelected = false;

    final int offset = cellTileIndexes[cursorRow][cursorColumn];
    final int offset2 = cellTileIndexes[cursorRow - moveY][cursorColumn - moveX];

    swapTileData(offset, offset2, true);
  }


  private static void swapTileData(int offset, int offset2, boolean updatePosition) {
    for (int offsets[] = {offset, offset2}, i = offsets.length - 1; i >= 0; i--) {
      // A tile of type 9, 13, 14 or 15 cancels the whole swap.
      switch (tileData[offsets[i]][0]) {
        case 9:
        case 13:
        case 14:
        case 15:
          return;
      }
    }
    // Only columns 0, 12, 18 and 19 are swapped, so tileRecordLength must be at least 20. Columns 1 and
    // 2 stay with the cell.
    int[] temp = new int[tileRecordLength];
    System.arraycopy(tileData[offset], 0, temp, 0, tileRecordLength);

    tileData[offset][0] = tileData[offset2][0];

    tileData[offset][12] = tileData[offset2][12];

    tileData[offset][19] = tileData[offset2][19];
    tileData[offset][18] = tileData[offset2][18];

    tileData[offset2][0] = temp[0];

    tileData[offset2][12] = temp[12];

    tileData[offset2][19] = temp[19];
    tileData[offset2][18] = temp[18];

    // The visual offsets in columns 3 and 4 are shifted by the cell distance, so each tile starts
    // drawn where it was before the swap.
    if (updatePosition) {
      final int swipeX = tileData[offset][1] - tileData[offset2][1];
      final int swipeY = tileData[offset][2] - tileData[offset2][2];

      tileData[offset][3] -= Assets.toFixed(swipeX);
      tileData[offset][4] -= Assets.toFixed(swipeY);
      tileData[offset2][3] += Assets.toFixed(swipeX);
      tileData[offset2][4] += Assets.toFixed(swipeY);
    }
  }


  private static void markAdjacentTiles(int type, int centerX, int centerY) {
    if (boardSettingUp) {
      return;
    }

    if (centerX > 0 && tileData[cellTileIndexes[centerY][centerX - 1]][0] == type) {
      tileData[cellTileIndexes[centerY][centerX - 1]][0] = -type;
    }
    if (centerY > 0 && tileData[cellTileIndexes[centerY - 1][centerX]][0] == type) {
      tileData[cellTileIndexes[centerY - 1][centerX]][0] = -type;
    }
    if (centerX < boardColumnCount - 1 && tileData[cellTileIndexes[centerY][centerX + 1]][0] == type) {
      tileData[cellTileIndexes[centerY][centerX + 1]][0] = -type;
    }
    if (centerY < rowCount - 1 && tileData[cellTileIndexes[centerY + 1][centerX]][0] == type) {
      tileData[cellTileIndexes[centerY + 1][centerX]][0] = -type;
    }
  }


  private static void markSpecialAround(int centerX, int centerY) {
    markAdjacentTiles(8, centerX, centerY);
    markAdjacentTiles(13, centerX, centerY);
    markAdjacentTiles(14, centerX, centerY);
    markAdjacentTiles(15, centerX, centerY);
  }


  private static boolean checkGameOver() {
    switch (gameMode) {
      case MODE_SCORE_A:
      case MODE_SCORE_B:
      case MODE_P_BOMB:
        if (checkBoardDone(false)) {
          levelWon = true;
          return true;
        }
        break;
      case MODE_CLASSIC:
        if (coins >= coinGoal) {
          levelWon = true;
          return true;
        }
        break;
    }

    // Win conditions are checked first, so a win on the last move or tick still counts.
    // timeLimitMillis > 0 marks a timed level, and moveLimit > 0 marks a move limit.
    if (timeLimitMillis > 0 && timeLeftMillis <= 0) {
      levelWon = false;
      return true;
    } else if (moveLimit > 0 && movesMade >= moveLimit) {
      levelWon = false;
      return true;
    }
    return false;
  }


  /**
   * проверяет все строки и столбцы доски; при action снимает найденные ряды
   */
  private static boolean processAllCells(boolean action) {
    boolean found = false;
    // processLine(i, i) scans both row i and column i, so looping to the larger dimension covers
    // every row and column.
    for (int i = 0, n = ((boardColumnCount > rowCount) ? boardColumnCount : rowCount); i < n; i++) {
      found = processLine(i, i, action) || found;
    }

    // Bonus tiles are fired before the removed 12 tiles are flood-revealed.
    if (action) {
      fireRemovedLineBonuses();
      explodeRemovedTileTwelves();
    }
    return found;
  }


  /**
   * ищет ряды в строке j и в столбце i; фишки 8, 9, 13, 14 и 15 в ряды не входят
   */
  private static boolean processLine(int i, int j, boolean action) {
    boolean found = false;
    boolean present = false;
    for (int k = 0; k < 2; k++) {
      if ((k != 0 || j < cellTileIndexes.length) && (k != 1 || i < cellTileIndexes[0].length)) {
        int last = -1;
        int horizontalCounter = 0;
        int verticalCounter = 0;

        int currentX = (k == 0) ? 0 : i;
        int currentY = (k == 1) ? 0 : j;

        while (currentX < boardColumnCount && currentY < rowCount) {

          int offset = cellTileIndexes[(currentY)][(currentX)];
          // Pass k=0 scans row j and k=1 scans column i. The guards above skip an index past the
          // board.
          int id = Assets.tileKind((tileData[offset][0]));

          boolean tile = (cellFlags[currentY][currentX] != 0);

          switch (tileData[offset][0]) {
            case 8:
            case 9:
            case 13:
            case 14:
            case 15:
              tile = false;
              break;
          }
          if (tile) {
            if (id == last) {
              if (k == 0) {
                // A counter jumps from 0 to 2 because the first tile of the run was not counted. A
                // run of n equal tiles ends with counter n.
                horizontalCounter += (horizontalCounter == 0) ? 2 : 1;
              } else {
                verticalCounter += (verticalCounter == 0) ? 2 : 1;
              }
            }
          } else {
            // Empty cells and tiles 8, 9, 13, 14 and 15 get id -1. They break runs, and two of
            // them in a row never add to a counter.
            id = -1;
          }
          if (id == 0) {
            verticalCounter = 0;
            horizontalCounter = 0;
          }

          if (id != last) {
            if (tryMatchLine(currentX, currentY, horizontalCounter, verticalCounter, action,
                    present)) {
              found = true;
            }

            verticalCounter = 0;
            horizontalCounter = 0;
            present = false;
          }
          // The line bonus of this cell belongs to the run this cell is in, handed on when that run ends.
          if (tileData[offset][19] > 0) {
            present = true;
          }
          last = id;
          if (k == 0) {
            currentX++;
          } else {
            currentY++;
          }
        }
        // This flushes a run that touches the board edge. Its neighbour cells past the edge are
        // skipped by the bounds check in tryMatchLine.
        if (tryMatchLine(currentX, currentY, horizontalCounter, verticalCounter, action, present)) {
          found = true;
        }
        present = false;
      }
    }
    return found;
  }


  /**
   * проверяет завершения уровня
   */
  private static boolean checkBoardDone(boolean action) {
    // With action set, goalTotal records the mode's baseline. Calls without action compare against
    // that stored value, so an action call must come first.
    if (action) {
      goalTotal = 0;
    }
    goalProgress = 0;
    int m = 0;

    for (int y = 0; y < rowCount; y++) {
      for (int x = 0; x < boardColumnCount; x++) {
        if (cellFlags[y][x] != 0) {

          switch (gameMode) {
            case MODE_SCORE_A:
              if (action) {
                goalTotal++;
              }
              // Mode 2 is done when every playable cell carries flag 2.
              if (cellFlags[y][x] == 2) {
                goalProgress++;
              }
              break;
            case MODE_SCORE_B:
              if (cellFlags[y][x] == 3 || cellFlags[y][x] == 4) {

                if (action) {
                  goalTotal++;
                }
                m++;
              }
              break;
            case MODE_P_BOMB:
            {
              if (action) {
                if (cellFlags[y][x] == 6 && goalTotal < rowCount - y) {
                  goalTotal = rowCount - y;
                  m = goalTotal;
                }
              } else {
                int p = tileData[cellTileIndexes[y][x]][0];
                if (p >= 13 && p <= 15) {
                  if (m < rowCount - y) {
                    m = rowCount - y;
                  }
                }
              }
            }
            break;
          }
        }
      }
    }

    if (gameMode == MODE_SCORE_B) {
      // Mode 3 is done when no cell flagged 3 or 4 is left (m == 0).
      goalProgress = goalTotal - m;
    }

    if (gameMode == MODE_P_BOMB) {
      int sX = firstShownLevelRow;

      if (action) {
        goalTotal += levelRowCount - rowCount;
      } else {
        // In mode 6, the map is extended once the deepest tile of type 13 to 15 is at most one row
        // from the bottom.
        if (m <= 1) {
          extendMap();
        }
      }
      goalProgress = goalTotal - m - (levelRowCount - rowCount - sX);
    }

    return (goalTotal == goalProgress);
  }


  private static void placeBoardForLandscape() {
    if (!landscapeLayout) {
      return;
    }
    if (boardPixelWidth <= 0) {
      return;
    }
    boardOffsetX = screenWidth - boardPixelWidth - softKeyWidth;

    // If dropping the softKeyWidth margin is needed to fit a "00:00" timer, boardCoversSoftKeyMargin is set.
    if (boardOffsetX < measureText("00:00")) {
      boardOffsetX = screenWidth - boardPixelWidth;
      boardCoversSoftKeyMargin = true;
    }
  }


  private static boolean tryTileTenSwap() {
    boolean result = false;

    // Both orders of the last swap are tried: tile 10 at A with a valid tile at B. Only the first
    // match is applied.
    for (int p = 0; p < 4; p += 2) {
      int xA = lastSwapCells[p];
      int yA = lastSwapCells[p + 1];

      int k = (p == 0) ? 2 : 0;
      int xB = lastSwapCells[k];
      int yB = lastSwapCells[k + 1];

      if (tileData[cellTileIndexes[yA][xA]][0] != 10 || !isTileTenPartnerType((tileData[cellTileIndexes[yB][xB]]
              [0]))) {
        continue;
      }
      result = true;

      tileData[cellTileIndexes[yA][xA]][0] = -tileData[cellTileIndexes[yA][xA]][0];

      addEnergy(40);
      spawnEffect(40, xA, yA, 0, 0);
      playEffectSound(5);

      final int type = tileData[cellTileIndexes[yB][xB]][0];
      // Every tile of B's type on the board is cleared.
      clearTileType(type);
      break;
    }
    return result;
  }


  private static boolean hasTileTenPartnerNeighbor(int centerX, int centerY) {
    int[][] neighbors = {{-1, 0}, {0, -1}, {1, 0}, {0, 1}};

    for (int i = 0; i < neighbors.length; i++) {
      int x = centerX + neighbors[i][0];
      int y = centerY + neighbors[i][1];

      if (x < 0 || y < 0 || x >= boardColumnCount || y >= rowCount) {
        continue;
      }
      if (isTileTenPartnerType((tileData[cellTileIndexes[y][x]][0]))) {
        return true;
      }
    }
    return false;
  }


  private static void checkRecord() {
    if (!levelWon) {
      return;
    }
    int result = sumReachedLevelScores();
    if (bestScore < result) {

      bestScore = result;
      showNewRecordBox();

      if (showResult) {
        // openRecordServicePanel is repeated while the dialog state stays 1.
        do {
          openRecordServicePanel();
        } while (DialogPainter.state == 1);
      }
      Assets.saveRecordStore("NLPIRATE_rec");
    }
  }


  /**
   * обрабатывает снятые фишки с кодом 12
   */
  private static boolean explodeRemovedTileTwelves() {
    boolean exist = false;
    // scanRow walks rows and scanColumn walks columns, so the calls pass (column, row).
    for (int scanRow = 0; scanRow < rowCount; scanRow++) {
      for (int scanColumn = 0; scanColumn < boardColumnCount; scanColumn++) {
        if (cellFlags[scanRow][scanColumn] != 0) {
          if (tileData[cellTileIndexes[scanRow][scanColumn]][0] == -12) {
            explodeAround(scanColumn, scanRow);
            exist = true;
          }
        }
      }
    }
    return exist;
  }


  /**
   * запускает снятые фишки с бонусом ряда
   */
  private static boolean fireRemovedLineBonuses() {
    boolean result = false;
    for (int scanRow = 0; scanRow < rowCount; scanRow++) {
      for (int scanColumn = 0; scanColumn < boardColumnCount; scanColumn++) {
        if (cellFlags[scanRow][scanColumn] != 0) {
          int offset = cellTileIndexes[scanRow][scanColumn];
          // Only bonus tiles that were removed in this pass (now negative) fire their row or
          // column.
          if (tileData[offset][19] > 0 && tileData[offset][0] < 0) {
            flagRowOrColumn(scanColumn, scanRow, (tileData[offset][18] == 1));
            addAnimation(scanColumn, scanRow, tileData[offset][18]);
            result = true;
          }
        }
      }
    }
    return result;
  }


  private static boolean findPossibleMove() {
    // Reset the hint count. The search stops at the first pair found, so at most one hint is
    // recorded.
    foundMoveCount = 0;
    for (int j = 0; j < rowCount; j++) {
      for (int i = 0; i < boardColumnCount - 1; i++) {
        if (trySwapPair(i, j, 1, 0)) {
          return true;
        }
      }
    }
    for (int i = 0; i < boardColumnCount; i++) {
      for (int j = 0; j < rowCount - 1; j++) {
        if (trySwapPair(i, j, 0, 1)) {
          return true;
        }
      }
    }
    return false;
  }


  private static void skipEmptyCursor() {
    // This moves left within the same row, wrapping to the last column. The row must have at least
    // one playable cell, or the loop never ends.
    while (cellFlags[cursorRow][cursorColumn] == 0) {
      cursorColumn--;
      if (cursorColumn < 0) {
        cursorColumn = boardColumnCount - 1;
      }
    }
  }


  private static boolean charsMatch(char c1, char c2, boolean ignoreCase) {
    if (c1 == c2) {
      return true;
    }

    if (ignoreCase) {
      // A-Z vs a-z
      if (c1 >= 'A' && c1 <= 'Z' && c2 >= 'a' && c2 <= 'z') {
        if ((c1 - 'A') == (c2 - 'a')) {
          return true;
        }
      }
      // a-z vs A-Z
      if (c1 >= 'a' && c1 <= 'z' && c2 >= 'A' && c2 <= 'Z') {
        if ((c1 - 'a') == (c2 - 'A')) {
          return true;
        }
      }
      // А-Я vs а-я
      if (c1 >= 'А' && c1 <= 'Я' && c2 >= 'а' && c2 <= 'я') {
        if ((c1 - 'А') == (c2 - 'а')) {
          return true;
        }
      }
      // а-я vs А-Я
      if (c1 >= 'а' && c1 <= 'я' && c2 >= 'А' && c2 <= 'Я') {
        if ((c1 - 'а') == (c2 - 'А')) {
          return true;
        }
      }
    }

    return false;
  }


  /**
   * Создание изображения
   *
   * @param unused      не используется
   * @param frameImageIndex номер спрайта
   */
  private static boolean loadSprite(int unused, int frameImageIndex) {
    if (cachedImages == null) {
      cachedImages = new Image[20];
    }

    String prefix = Assets.decodeString(SPRITE_IMAGE_PREFIX_NAME);
    try {
      switch (frameImageIndex) {
        // Sprite 7 is loaded with a separate "_a.png" alpha image.
        case 7:
          cachedImages[frameImageIndex] =
                  Assets.loadImage(new StringBuffer().append(prefix).append(frameImageIndex).append(".png")
                          .toString(), new StringBuffer().append(prefix).append(frameImageIndex)
                          .append("_a.png").toString());
          break;
        default:
          cachedImages[frameImageIndex] =
                  Assets.loadImage(new StringBuffer().append(prefix).append(frameImageIndex)
                          .append(Assets.decodeString(IMAGE_SUFFIX_NAME)).toString());
          break;
      }

      if (debugLog) {
        System.out.println(new StringBuffer().append("spr_f_").append(frameImageIndex).toString());
      }
    } catch (OutOfMemoryError e) {
      return false;
    }

    if (cachedImages[frameImageIndex] != null) {
      return true;
    }
    return false;
  }



    private static void loadSprite(int id) {
        if (cachedImages == null) {
            // Ids must lie in 0 to 19.
            cachedImages = new Image[20];
        }
        String base = Assets.decodeString(SPRITE_IMAGE_PREFIX_NAME);
        try {
            switch (id) {
                case 7:
                    // Id 7 is loaded as an image plus a separate "_a" image. Other ids use the
                    // suffix decoded from IMAGE_SUFFIX_NAME.
                    cachedImages[id] =
                            Assets.loadImage(new StringBuffer()
                                    .append(base).append(id)
                                    .append(".png").toString(),
                                    new StringBuffer().append(
                                            base).append(id)
                                            .append("_a.png")
                                            .toString());
                    break;
                default:
                    cachedImages[id] = Assets.loadImage(
                            new StringBuffer()
                                    .append(base).append(id)
                                    .append(Assets.decodeString(IMAGE_SUFFIX_NAME))
                                    .toString());
                    break;
            }
            if (debugLog)
                System.out.println(new StringBuffer()
                        .append("spr_n_").append(id)
                        .toString());
        } catch (Exception e) {
        }
    }


    // Removes the last occurrence of id at index 4 or later and
    // decrements the count byte at index 2.
    private static byte[] removeEntry(byte[] array,
                                      int id) {
        int pos = -1;
        for (int i = 4; i < array.length; i++)
            if (array[i] == id)
                pos = i;
        if (pos == -1)
            return array;
        byte[] result = new byte[array.length - 1];
        // Example: length 8 with the match at 5 gives length 7. Bytes 0 to 4 are kept, and bytes 6
        // and 7 move to 5 and 6.
        System.arraycopy(array, 0, result, 0, pos);
        // Index 2 is decremented in the copy, so the caller must store the returned array.
        result[2]--;
        System.arraycopy(array, pos + 1, result, pos,
                result.length - pos);
        return result;
    }


    private static void pauseFor(long targetMs, long elapsedMs) {
        // Sleeps only the rest of the target frame time. A target of 50 with 30 elapsed sleeps 20;
        // an overrun does not sleep, and an interrupted sleep is ignored.
        if (elapsedMs < targetMs) {
            try {
                Thread.sleep(targetMs - elapsedMs);
            } catch (Exception e) {
            }
        }
    }


    // Scans the columns outward from the centre, bottom to top, and
    // hands every empty cell to propagateTile.
    private static boolean settleBlocks(boolean skipRefresh) {
        // While keepProgress is set nothing settles and the board reports no change.
        if (keepProgress)
            return false;
        boolean changed = false;
        if (!skipRefresh) {
            resolveMatches();
            if (pendingAdvance) {
                pendingAdvance = false;
                cascadeMultiplier++;
            }
        }
        int[] counts = new int[boardColumnCount];
        // Columns are visited from the centre outward, alternating right then left. With 6 columns
        // the order is 3, 4, 2, 5, 1, 0; the right-hand column at step 3 is out of range and
        // skipped. With 5 columns it is 2, 3, 1, 4, 0.
        for (int step = 0; step < (boardColumnCount >> 1) + 1;
             step++) {
            for (int side = 0; side < 2; side++) {
                // Step 0 yields the centre column for both sides, so the second side is skipped to
                // avoid settling that column twice.
                if (step == 0 && side > 0)
                    continue;
                int col = (boardColumnCount >> 1)
                        + (side == 0 ? step : -step);
                if (col < 0 || col >= boardColumnCount)
                    continue;
                int stackDepth = 0;
                for (int row = rowCount - 1; row >= 0;
                     row--) {
                    if (cellFlags[row][col] == 0)
                        continue;
                    int cellIdx = cellTileIndexes[row][col];
                    // A cell counts as empty only when its type is 0 and its t[7] animation
                    // counter is not running.
                    if (tileData[cellIdx][0] != 0
                            || tileData[cellIdx][7] > 0)
                        continue;
                    counts[col]++;
                    changed = true;
                    boardMoving = true;
                    propagateTile(col, row, stackDepth);
                    // Each further empty cell found higher in the same column gets an offset one
                    // panelWidth larger. Three empties give depths 0, panelWidth and 2*panelWidth,
                    // bottom first.
                    stackDepth += panelWidth;
                }
            }
        }
        return changed;
    }


    private static void flagRowOrColumn(int col, int row,
                                        boolean vertical) {
        // With vertical set the loop walks the columns of the fixed row, otherwise the rows of the
        // fixed column.
        int limit = vertical ? boardColumnCount : rowCount;
        for (int k = 0; k < limit; k++) {
            int ci = vertical ? k : col;
            int ri = vertical ? row : k;
            if (cellFlags[ri][ci] == 0)
                continue;
            int idx = cellTileIndexes[ri][ci];
            if (tileData[idx][0] > 0) {
                // Negating a positive type marks the cell for clearing; cells already marked or
                // empty keep their value. Every existing cell still awards points and an effect.
                tileData[idx][0] = -tileData[idx][0];
            }
            int points = 5;
            // The origin cell scores 30, every other cell on the line scores 5.
            if (col == ci && row == ri)
                points = 30;
            addEnergy(points);
            spawnEffect(points, ci, ri, 0, 0);
            playEffectSound(4);
        }
    }


    private static void resolveMatches() {
        // Moving cells hides the board. Every marked cell is then resolved through updateCell.
        boolean moved = processAllCells(true);
        if (moved)
            paidHintShown = false;
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < boardColumnCount; c++) {
                updateCell(c, r);
            }
        }
    }


    private static void explodeAround(int col, int row) {
        for (int dy = row - 1; dy <= row + 1; dy++) {
            for (int dx = col - 1; dx <= col + 1; dx++) {
                if (dx < 0 || dy < 0 || dx >= boardColumnCount
                        || dy >= rowCount)
                    continue;
                if (dx == col && dy == row)
                    continue;
                if (cellFlags[dy][dx] == 0)
                    continue;
                int idx = cellTileIndexes[dy][dx];
                if (tileData[idx][0] <= 0)
                    continue;
                // In hard mode types 13 to 15 are left untouched, and no revealed neighbour earns
                // energy.
                if (boardSettingUp && tileData[idx][0] >= 13
                        && tileData[idx][0] <= 15)
                    continue;
                // The neighbour is negated before recursing. Later visits then see a non-positive
                // type and skip it, which is what stops the cascade of type 12 cells from looping
                // forever.
                tileData[idx][0] = -tileData[idx][0];
                // A revealed type 12 spreads to its own eight neighbours and earns no energy
                // itself.
                if (tileData[idx][0] == -12) {
                    explodeAround(dx, dy);
                } else if (!boardSettingUp) {
                    addEnergy(5);
                    spawnEffect(5, dx, dy, 0, 0);
                }
            }
        }
    }


    private static void resetState() {
        bestScore = 0;
        int len = coinsTable.length;
        // levelUsage must be at least as long as coinsTable.
        for (int i = 0; i < len; i++) {
            coinsTable[i] = 0;
            levelUsage[i] = 0;
        }
        unlockedLevelCount = 1;
        oneTimeTextShown = false;
    }


    private static void eraseSavedProgress() {
        // Both record stores are deleted before memory is reset, so the saved state and the
        // in-memory state start over together.
        Assets.deleteStore("NLPIRATE_con");
        Assets.deleteStore("NLPIRATE_rec");
        resetState();
        DialogPainter.reset();
        mainMenuRows[0] = removeEntry(mainMenuRows[0], 11);
        // unlockedLevelCount is set to 1 again right before saving, so the saved settings hold 1.
        unlockedLevelCount = 1;
        saveSettings((byte) 0);
    }


    private static void updateCell(int col, int row) {
        int idx = cellTileIndexes[row][col];
        if (tileData[idx][0] < 0) {
            int type = Assets.abs(tileData[idx][0]);
            // A pending cell carrying overlay 11 does not clear. Its type goes positive again, the
            // overlay is dropped and the cell becomes type 11 instead.
            if (tileData[idx][12] == 11) {
                tileData[idx][12] = 0;
                tileData[idx][0] = -tileData[idx][0];
                startCellClearEffect(col, row, 11);
                return;
            }
            // Otherwise the stored absolute type is applied and the cell is emptied (type 0),
            // ready for settleBlocks.
            startCellClearEffect(col, row, type);
            tileData[idx][0] = 0;
        }
    }


    private static void releaseFontImages() {
        // The shared font at systemFontIndex keeps its image, because drawText falls back to it.
        if (largeFontIndex != systemFontIndex)
            fonts[largeFontIndex].image = null;
        if (smallFontIndex != systemFontIndex)
            fonts[smallFontIndex].image = null;
    }


    private static void releaseImages() {
        // Drops all level data and images so they can be reclaimed; everything must be loaded
        // again before the board is painted.
        oneTimeDialogPending = false;
        scorePopups = null;
        cellTileIndexes = null;
        cellFlags = null;
        cellState = null;
        tileData = null;
        blockImages = null;
        lineBonusImages = null;
        droppedTiles = null;
        tileDrawOrder = null;
        lastSwapCells = null;
        comboDigitStrip = null;
        comboImage = null;
        backgroundImage = null;
        barTiles = null;
        animFrames = null;
        effectImages = null;
        curImages = null;
        itemImages = null;
        grassImage = null;
        rocketImages = null;
        buttonImages = null;
        statusIconImages = null;
        cellBackgroundImages = null;
        itemFlightImage = null;
        hudDigitStrip = null;
        itemCountStripImage = null;
        scrolledOffCells = null;
        scrolledOffTiles = null;
        resultStarImages = null;
        thirdSoftKeyImage = null;
        bufferImage = null;
    }


    private static void releaseMapImages() {
        mapBackgroundImage = null;
        mapImages = null;
        statusIconImages = null;
    }


    private static void releaseLevelSelectImages() {
        pageDotImages = null;
        levelStarImages = null;
        starStripImage = null;
        curImages = null;
        buttonImages = null;
        statusIconImages = null;
        hudDigitStrip = null;
    }


    private static void clearWholeBoard() {
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < boardColumnCount; c++) {
                if (cellFlags[r][c] == 0)
                    continue;
                int[] tile = tileData[cellTileIndexes[r][c]];
                if (tile[0] > 0) {
                    tile[0] = -tile[0];
                    updateCell(c, r);
                }
            }
        }
    }


    private static void paintBoardTiles(Graphics g) {
        if (tileDrawOrder == null)
            return;
        int count = tileDrawOrder.length;
        g.setClip(boardOffsetX, boardOffsetY, boardPixelWidth,
                boardPixelHeight);
        for (int i = 0; i < count; i++) {
            int[] t = tileData[tileDrawOrder[i]];
            int px = t[1] + Assets.toPixels(t[3]);
            int py = t[2] + Assets.toPixels(t[4]) + scrollY;
            paintCell(g, t, px, py);
        }
        // The overlay layer is drawn only while scrolled down and sits scrollOffset pixels above
        // the items.
        if (scrolledOffTiles != null && scrollY > 0) {
            int count2 = scrolledOffTiles.length;
            for (int i = 0; i < count2; i++) {
                int px = scrolledOffTiles[i][1]
                        + Assets.toPixels(scrolledOffTiles[i][3]);
                int py = scrolledOffTiles[i][2]
                        + Assets.toPixels(scrolledOffTiles[i][4])
                        + scrollY - scrollOffset;
                paintCell(g, scrolledOffTiles[i], px, py);
            }
        }
        // The full-screen clip is restored because later painting assumes it.
        g.setClip(0, 0, screenWidth, screenHeight);
    }


    private static void paintDroppingTiles(Graphics g) {
        if (droppedTiles == null)
            return;
        g.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < droppedTiles.length; i++) {
            if (droppedTiles[i][0] == 0)
                continue;
            int[] t = droppedTiles[i];
            int px = t[1] + Assets.toPixels(t[3]);
            int py = t[2] + Assets.toPixels(t[4]) + scrollY;
            paintCell(g, t, px, py);
        }
    }


    private static void paintLineBonusTile(Graphics g, int mode,
                                  int[] t, int style, int px,
                                  int py) {
        if (mode == 0 || blockImages == null)
            return;
        paintSprite(g, mode, style, px, py);
        if (t[11] > 0 && itemImages != null) {
            int idx = itemFrameSequences[t[11] - 1][t[10]];
            if (itemImages[idx] != null)
                g.drawImage(itemImages[idx], px, py, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (t[12] > 0 && blockImages[t[12]] != null
                && blockImages[t[12]][0] != null)
            g.drawImage(blockImages[t[12]][0], px, py, Graphics.HCENTER | Graphics.VCENTER);
        if (t[14] > 0 && grassImage != null)
            g.drawImage(grassImage, px, py, Graphics.HCENTER | Graphics.VCENTER);
    }


    // With a non-zero style, draws one frame of the strip image,
    // clipped to the current clip and restored afterwards.
    public static void paintSprite(Graphics g, int mode,
                                   int style, int px,
                                   int py) {
        if (mode == 0 || blockImages[mode] == null
                || blockImages[mode][0] == null)
            return;
        if (style == 0 || blockImages[mode][1] == null
                || blockFrameCounts[mode] == 0) {
            g.drawImage(blockImages[mode][0], px, py, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            int prevX = g.getClipX();
            int prevY = g.getClipY();
            int prevW = g.getClipWidth();
            int prevH = g.getClipHeight();
            int iw = blockImages[mode][0].getWidth();
            int ih = blockImages[mode][0].getHeight();
            int sx = px - (iw >> 1);
            int sy = py - (ih >> 1);
            int dw = iw;
            int dh = ih;
            int offset = 0;
            // Style n selects frame n-1 of a horizontal strip. With a 20-pixel-wide frame, style 3
            // shifts the strip left by 40.
            for (int k = 0; k < style - 1; k++)
                offset += iw;
            if (sx < screenWidth && sy < screenHeight
                    && sx + iw >= 0 && sy + ih >= 0) {
                // setClip replaces the clip rather than intersecting it. The frame rectangle is
                // therefore trimmed to the caller's clip by hand, so the draw cannot spill outside
                // it.
                if (sx < prevX) {
                    dw -= prevX - sx;
                    sx = prevX;
                }
                if (sy < prevY) {
                    dh -= prevY - sy;
                    sy = prevY;
                }
                if (sx + dw > prevX + prevW)
                    dw = prevX + prevW - sx;
                if (sy + dh > prevY + prevH)
                    dh = prevY + prevH - sy;
                if (dw > 0 && dh > 0) {
                    g.setClip(sx, sy, dw, dh);
                    // The strip is drawn top-left anchored (20), while the single image above is
                    // centred (3); the offsets compute the matching top-left corner.
                    g.drawImage(blockImages[mode][1],
                            px - (iw >> 1) - offset,
                            py - (ih >> 1), Graphics.TOP | Graphics.LEFT);
                }
                // The caller's clip is put back whenever the sprite was on screen.
                g.setClip(prevX, prevY, prevW, prevH);
            }
        }
    }


    private static void paintCell(Graphics g, int[] t,
                                  int px, int py) {
        if (t[15] > 0) {
            int set = t[17];
            int idx = t[15] - 1;
            if (effectImages != null
                    && effectImages[set] != null
                    && effectImages[set][idx] != null)
                g.drawImage(effectImages[set][idx], px,
                        py, Graphics.HCENTER | Graphics.VCENTER);
        }
        // Types 1 to 6 with t[19] set go through drawPauseGridButton; everything else is painted as a block
        // sprite.
        if (t[19] > 0 && t[0] > 0 && t[0] <= 6) {
            paintLineBonusTile(g, t, px, py);
        } else {
            int mode = t[0];
            paintLineBonusTile(g, mode, t, blockCurrentFrames[mode], px, py);
        }
        // The t[13] overlay always uses strip frame 0 (style 1). It is drawn after the effect and
        // before the t[7] animation, which ends on top.
        if (t[13] > 0)
            paintLineBonusTile(g, t[13], t, 1, px, py);
        if (t[7] > 0) {
            int set = t[9];
            int idx = t[7] - 1;
            if (animFrames != null
                    && animFrames[set] != null
                    && animFrames[set][idx] != null)
                g.drawImage(animFrames[set][idx], px, py, Graphics.HCENTER | Graphics.VCENTER);
        }
    }


    private static int paintBoxes(Graphics g, int px,
                                  int py) {
        if (resultStarImages == null || resultStarImages[0] == null
                || resultStarImages[1] == null)
            return py;
        int gap = starImageWidth >> 2;
        // Total width is n*starImageWidth + (n-1)*gap. With starImageWidth 40 and 3 boxes, gap is 10 and
        // totalW is 140. With no boxes nothing is drawn, but py still advances.
        int totalW = -gap;
        for (int i = 0; i < starSlotCount; i++)
            totalW += starImageWidth + gap;
        int sx = px - (totalW >> 1);
        int cx = sx + (starImageWidth >> 1);
        for (int i = 0; i < starSlotCount; i++) {
            // Boxes before earnedStarCount use the first image, the rest the second.
            int img = i < earnedStarCount ? 0 : 1;
            g.drawImage(resultStarImages[img], cx,
                    py + floatOffset, Graphics.HCENTER | Graphics.VCENTER);
            if (starOverlayCountdowns != null && starOverlayCountdowns[i] >= 0
                    && starOverlayCountdowns[i] < itemFrameSequences[0].length) {
                int iid = itemFrameSequences[0][starOverlayCountdowns[i]];
                if (itemImages != null && itemImages[iid] != null)
                    g.drawImage(itemImages[iid], cx,
                            py + floatOffset, Graphics.HCENTER | Graphics.VCENTER);
            }
            cx += starImageWidth + gap;
        }
        py += lineHeight + starImageHeight;
        return py;
    }


    private static void paintItemParticles(Graphics g) {
        if (itemFlightImage == null)
            return;
        if (itemFlights == null)
            return;
        for (int i = 0; i < itemFlightSlots; i++) {
            int[] m = itemFlights[i];
            int px = m[0] + Assets.toPixels(m[2]);
            int py = m[1] + Assets.toPixels(m[3]);
            if (m[4] > 0)
                g.drawImage(itemFlightImage, px, py, Graphics.HCENTER | Graphics.VCENTER);
        }
    }


    private static void drawDigits(Graphics g, String text,
                                   int px, int py, int align) {
        if (comboDigitStrip == null)
            return;
        int prevX = g.getClipX();
        int prevY = g.getClipY();
        int prevW = g.getClipWidth();
        int prevH = g.getClipHeight();
        int len = text.length();
        int totalW = 0;
        // The width used for alignment is len*charWidth and does not include digitSpacing.
        for (int i = 0; i < len; i++)
            totalW += charWidth;
        int totalH = comboHeight;
        if ((align & Graphics.HCENTER) > 0)
            px -= totalW >> 1;
        if ((align & Graphics.RIGHT) > 0)
            px -= totalW;
        if ((align & Graphics.VCENTER) > 0)
            py -= totalH >> 1;
        if ((align & Graphics.BOTTOM) > 0)
            py -= totalH;
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            int frame;
            // Glyph strip order: digits 0 to 9 are frames 0 to 9, '-' is 10, '+' is 11, 'x' and
            // 'X' are 12.
            switch (ch) {
                case 43:
                    frame = 11;
                    break;
                case 45:
                    frame = 10;
                    break;
                case 120:
                case 88:
                    frame = 12;
                    break;
                default:
                    frame = ch - 48;
                    break;
            }
            int offset = 0;
            for (int k = 0; k < frame; k++)
                offset += charWidth;
            g.setClip(px, py, charWidth, comboHeight);
            g.drawImage(comboDigitStrip, px - offset, py,
                    Graphics.TOP | Graphics.LEFT);
            px += charWidth + digitSpacing;
            // A '+' advances one pixel less than other glyphs.
            if (ch == 43)
                px--;
        }
        g.setClip(prevX, prevY, prevW, prevH);
    }


    public static void paintPauseGrid(Graphics g) {
        if (buttonImages == null)
            return;
        int fontId = findLastLoaded(smallFontIndex);
        int halfW = buttonW >> 1;
        int halfH = buttonH >> 1;
        int titleH = fonts[fontId].getHeight();
        int panelW = halfW;
        // The panel holds a 3 by 2 grid with half-button margins. With buttonW 40, halfW is 20 and
        // panelW is 20 + 3*60 = 200.
        for (int i = 0; i < 3; i++)
            panelW += halfW + buttonW;
        int panelH = halfH + titleH + halfH;
        for (int i = 0; i < 2; i++)
            panelH += halfH + buttonH;
        int panelX = centerX - (panelW >> 1);
        int panelY = centerY - (panelH >> 1);
        drawFramedPanel(g, panelX, panelY, panelW, panelH);
        String title = Assets.texts[Assets.textIndex(Assets.selectedIndex)];
        fonts[fontId].drawString(g, title, panelX + (panelW >> 1),
                panelY + halfH + (titleH >> 1), Graphics.HCENTER | Graphics.VCENTER);
        int startY = panelY + halfH + titleH + halfH;
        int my = startY + (buttonH >> 1);
        int idx = 0;
        for (int row = 0; row < 2; row++) {
            int mx = panelX + halfW + (buttonW >> 1);
            for (int col = 0; col < 3; col++) {
                // The highlight follows the selection before any tap in this pass, so a new choice
                // shows on the next paint.
                boolean sel = idx == Assets.selectedIndex
                        && curImages != null
                        && curImages[6] != null;
                drawPauseGridButton(g, idx, mx, my, sel);
                if (sel)
                    g.drawImage(curImages[6], mx, my, Graphics.HCENTER | Graphics.VCENTER);
                // Each hit area covers the button plus half the gap on each side, so neighbouring
                // areas touch.
                if (isPointerTapped(mx - ((buttonW + halfW)
                                >> 1), my
                                - ((buttonH + halfH) >> 1),
                        buttonW + halfW, buttonH + halfH)) {
                    Assets.selectedIndex = (byte) idx;
                    pendingAction = 53;
                    mediumVibrationPending = true;
                }
                idx++;
                mx += buttonW + halfW;
            }
            my += buttonH + halfH;
        }
    }


    public static void drawText(Graphics g, String text,
                                int px, int py, int align) {
        if (text == null)
            return;
        // Without the digit badge strip, text falls back to the default font.
        if (hudDigitStrip == null) {
            fonts[systemFontIndex].drawString(g, text, px, py, align);
        } else {
            int prevX = g.getClipX();
            int prevY = g.getClipY();
            int prevW = g.getClipWidth();
            int prevH = g.getClipHeight();
            int len = text.length();
            int totalW = measureText(text);
            int totalH = hudDigitHeight;
            if ((align & Graphics.HCENTER) > 0)
                px -= totalW >> 1;
            if ((align & Graphics.RIGHT) > 0)
                px -= totalW;
            if ((align & Graphics.VCENTER) > 0)
                py -= totalH >> 1;
            if ((align & Graphics.BOTTOM) > 0)
                py -= totalH;
            for (int i = 0; i < len; i++) {
                char ch = text.charAt(i);
                int frame;
                // In this strip ':' is frame 10 and '/' is frame 11; other characters map to their
                // digit value.
                if (ch == 58)
                    frame = 10;
                else if (ch == 47)
                    frame = 11;
                else
                    frame = ch - 48;
                int offset = 0;
                for (int k = 0; k < frame; k++)
                    offset += hudDigitWidth;
                g.setClip(px, py, hudDigitWidth, hudDigitHeight);
                g.drawImage(hudDigitStrip, px - offset, py, Graphics.TOP | Graphics.LEFT);
                px += hudDigitWidth + charSpacing;
            }
            g.setClip(prevX, prevY, prevW, prevH);
        }
    }



    private static void drawBoardCursor(Graphics graphics) {
        if (boardSettingUp) {
            return;
        }
        // The cursor is hidden while any overlay, animation or busy state is active.
        if (inPauseMenu || oneTimeDialogPending || resultPanelShown || noticeDialogOpen || isShowingMessage || goalMessageOpen) {
            return;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // cursorFrame is used as the image frame when cursor images exist. Otherwise it is used as
        // an inset, so the fallback brackets move inward as it grows.
        int arm = cursorFrame;
        if (curImages != null) {
            int frame = arm;
            // Missing frames fall back to frame 0, so curImages[0] must be present.
            if (curImages[frame] == null) {
                frame = 0;
            }
            graphics.drawImage(curImages[frame], cursorPixelX + (cellWidth >> 1), cursorPixelY + (cellHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
            if (cursorMode == 1) {
                int extra;
                // In cursor mode 1, overlay frame 5 is used while a bonus is active, otherwise
                // frame 4.
                if (headerStripTick > 0) {
                    extra = 5;
                } else {
                    extra = 4;
                }
                if (curImages[extra] != null) {
                    graphics.drawImage(curImages[extra], cursorPixelX + (cellWidth >> 1), cursorPixelY + (cellHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            return;
        }
        // Fallback: four corner brackets drawn with plain rectangles.
        graphics.setColor(0xFFDE00);
        graphics.fillRect(cursorPixelX + arm, cursorPixelY + arm, cornerLength, 2);
        graphics.fillRect(cursorPixelX + arm, cursorPixelY + arm, 2, cornerSize);
        graphics.fillRect(cursorPixelX + cellWidth - cornerLength - arm, cursorPixelY + arm, cornerLength, 2);
        graphics.fillRect(cursorPixelX + cellWidth - 2 - arm, cursorPixelY + arm, 2, cornerSize);
        graphics.fillRect(cursorPixelX + arm, cursorPixelY + cellHeight - 2 - arm, cornerLength, 2);
        graphics.fillRect(cursorPixelX + arm, cursorPixelY + cellHeight - cornerSize - arm, 2, cornerSize);
        graphics.fillRect(cursorPixelX + cellWidth - cornerLength - arm, cursorPixelY + cellHeight - 2 - arm, cornerLength, 2);
        graphics.fillRect(cursorPixelX + cellWidth - 2 - arm, cursorPixelY + cellHeight - cornerSize - arm, 2, cornerSize);
        // Each yellow 2-pixel bracket gets a 1-pixel black inner line, drawn after the yellow so
        // it stays on top.
        graphics.setColor(0);
        graphics.fillRect(cursorPixelX + arm + 1, cursorPixelY + arm + 1, cornerLength - 1, 1);
        graphics.fillRect(cursorPixelX + arm + 1, cursorPixelY + arm + 1, 1, cornerSize - 1);
        graphics.fillRect(cursorPixelX + cellWidth - cornerLength - arm, cursorPixelY + arm + 1, cornerLength - 1, 1);
        graphics.fillRect(cursorPixelX + cellWidth - 2 - arm, cursorPixelY + arm + 1, 1, cornerSize - 1);
        graphics.fillRect(cursorPixelX + arm + 1, cursorPixelY + cellHeight - 2 - arm, cornerLength - 1, 1);
        graphics.fillRect(cursorPixelX + arm + 1, cursorPixelY + cellHeight - cornerSize - arm, 1, cornerSize - 1);
        graphics.fillRect(cursorPixelX + cellWidth - cornerLength - arm, cursorPixelY + cellHeight - 2 - arm, cornerLength - 1, 1);
        graphics.fillRect(cursorPixelX + cellWidth - 2 - arm, cursorPixelY + cellHeight - cornerSize - arm, 1, cornerSize - 1);
    }


    // Repaints once in screen state 11, restores the previous state and waits a second.
    private static void pauseBriefly() {
        // State 11 is set only for the synchronous repaint and is restored before the sleep, so
        // any later paint uses the previous state. The calling thread blocks for one second, and
        // an interruption just ends the wait early.
        byte savedState = screenState;
        screenState = 11;
        NET_Lizard.screen.repaintNow();
        screenState = savedState;
        try {
            Thread.sleep(1000L);
        } catch (Exception ignored) {
        }
    }


    private static void drawLevelFailedBox(Graphics graphics) {
        if (messageScreenOpen) {
            // A tap anywhere on screen while skipping requests action 53.
            if (isPointerTapped(0, 0, screenWidth, screenHeight)) {
                shortVibrationPending = true;
                pendingAction = 53;
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
            drawFramedPanel(graphics, Assets.messageBoxX, Assets.messageBoxY, Assets.messageBoxWidth, Assets.messageBoxHeight);
            // Each line is centred within its own line height.
            int lineY = Assets.messageTextY;
            int length = Assets.wrappedText.length;
            for (int i = 0; i < length; i++) {
                Assets.fonts[systemFontIndex].drawString(graphics, Assets.wrappedText[i], Assets.messageTextX, lineY + (Assets.dialogLineHeights[i] >> 1), Graphics.LEFT | Graphics.VCENTER);
                lineY += Assets.dialogLineHeights[i];
            }
            return;
        }
    }


    private static void drawBackdrop(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0x252A31);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (backgroundImage != null) {
            graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }


    public static void drawScene(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawBackdrop(graphics);
        if (bufferImage != null) {
            graphics.drawImage(bufferImage, boardOffsetX, boardOffsetY, Graphics.TOP | Graphics.LEFT);
        } else {
            drawTiles(graphics, boardOffsetX, boardOffsetY);
        }
        handlePointer();
        // The player marker is drawn in two passes: one under the cursor and items, one over the
        // frame.
        drawSuggestedMoveMarker(graphics, true);
        drawBoughtHint(graphics);
        paintBoardTiles(graphics);
        paintDroppingTiles(graphics);
        drawRockets(graphics);
        drawPanels(graphics);
        drawControls(graphics);
        paintItemParticles(graphics);
        drawBoardCursor(graphics);
        drawSuggestedMoveMarker(graphics, false);
        if (resultPanelShown || messageScreenOpen) {
            paintSoftKeys(graphics, 1, -1);
        } else {
            paintSoftKeys(graphics, 5, 4);
        }
        drawScorePopups(graphics);
        drawResultDialog(graphics);
        // Drawn last, so the dialog sits above the HUD and all board layers.
        drawLevelFailedBox(graphics);
    }


    public static void drawSprites(Graphics graphics) {
        if (spriteImages == null) {
            return;
        }
        // Only the first spriteCount entries of spriteData are drawn. Entry 4 selects the image, and
        // entries 0 and 1 give the position.
        for (int i = 0; i < spriteCount; i++) {
            final int[] sprite = spriteData[i];
            int spriteX = Assets.toPixels(sprite[0]);
            int spriteY = Assets.toPixels(sprite[1]);
            int imageIndex = sprite[4];
            if (spriteImages[imageIndex] != null) {
                graphics.drawImage(spriteImages[imageIndex], spriteX, spriteY, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }


    private static void drawBoughtHint(Graphics graphics) {
        if (!paidHintShown) {
            return;
        }
        if (hintBlinkPhase == 0) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0x00FF00);
            int[] cell = hintMoves[shownHintIndex];
            graphics.fillRect(cell[4], cell[5], cellWidth, cellHeight);
            graphics.fillRect(cell[6], cell[7], cellWidth, cellHeight);
        }
    }


    private static void drawControls(Graphics graphics) {
        int cx = centerX;
        int cy = screenHeight - 1;
        if (landscapeLayout) {
            cy = centerY;
            cx = screenWidth + controlsHideOffset;
        } else {
            cy += controlsHideOffset;
        }
        switch (buttonStyle) {
            case 2:
                drawRowBand(graphics, cy, false);
                // The band is drawn twice: first unhighlighted as the base, then highlighted on
                // top. The top layer shows when blinkCounter is 0 or not a multiple of 3, so the
                // highlight blinks off one tick in three.
                drawRowBand(graphics, cy, itemGainBlinkTimer == 0 || itemGainBlinkTimer % 3 > 0);
                break;
            case 1:
                if (thirdSoftKeyImage != null) {
                    if (landscapeLayout) {
                        graphics.drawImage(thirdSoftKeyImage, cx, cy, Graphics.VCENTER | Graphics.RIGHT);
                    } else {
                        graphics.drawImage(thirdSoftKeyImage, cx, cy, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }
                break;
            default:
                break;
        }
        int bh;
        int bw;
        int bx;
        int by;
        if (!landscapeLayout) {
            bh = softKeyHeight;
            // Non-compact tap area is a bottom strip, four softKeyWidth narrower than the screen and
            // centred. With screenWidth 240 and softKeyWidth 20, bw is 160 and bx is 40. In compact
            // mode it is a right-edge strip softKeyWidth wide and half the screen high.
            bw = screenWidth - (softKeyWidth << 1) - (softKeyWidth << 1);
            bx = (screenWidth - bw) >> 1;
            by = screenHeight - bh;
        } else {
            bh = (screenHeight >> 1);
            bw = softKeyWidth;
            bx = screenWidth - bw;
            by = (screenHeight - bh) >> 1;
        }
        if (isPointerTapped(bx, by, bw, bh)) {
            pendingAction = 48;
            shortVibrationPending = true;
        }
    }


    private static void drawLabelAt(Graphics graphics, int x, int y, int gap, boolean horizontal) {
        // The level shown to the player is one-based.
        String label = "" + (currentLevel + 1);
        final int iconWidth = getIconWidth(0);
        if (statusIconImages != null && statusIconImages[5] != null) {
            graphics.drawImage(statusIconImages[5], x, y, Graphics.VCENTER | Graphics.LEFT);
            if (!horizontal) {
                // Shift binds looser than +, so y advances by (iconHeight + lineHeight) / 2.
                y += statusIconImages[5].getHeight() + getLineHeight() >> 1;
            }
        } else {
            fonts[systemFontIndex].drawString(graphics, "L.", x, y, Graphics.LEFT | Graphics.VCENTER);
            if (!horizontal) {
                y += fonts[systemFontIndex].getHeight() + getLineHeight() >> 1;
            }
        }
        if (horizontal) {
            x += iconWidth + gap;
        }
        drawText(graphics, label, x, y, Graphics.LEFT | Graphics.VCENTER);
    }


    private static void drawStatLine(Graphics graphics, int x, int y, int gap, boolean horizontal, int flags) {
        // A horizontal layout puts count and total on one line. A vertical one splits them over
        // two lines, with the total on the second.
        String[] ss = new String[horizontal ? 1 : 2];
        if (!horizontal) {
            ss[1] = "";
        }
        final int textWidth = getTextWidthFor(2, horizontal);
        final int iconWidth = getIconWidth(2);
        if (timeLimitMillis > 0) {
            ss[0] = formatTime(timeLeftMillis);
        } else if (moveLimit > 0) {
            ss[0] = movesMade + "/";
            ss[horizontal ? 0 : 1] += moveLimit;
        }
        int total = iconWidth + gap + textWidth;
        // Flag bits 8 and 1 each shift x left by the full item width. With flags 10 the item is
        // right-aligned to x once, and with 6 it is not shifted.
        if ((flags & 8) > 0) {
            x -= total;
        }
        if ((flags & 1) > 0) {
            x -= total;
        }
        if (iconWidth > 0) {
            graphics.drawImage(statusIconImages[limitIconIndex], x, y, Graphics.VCENTER | Graphics.LEFT);
            if (horizontal) {
                x += iconWidth + gap;
            } else {
                y += statusIconImages[limitIconIndex].getHeight() + getLineHeight() >> 1;
            }
        }
        for (int line = 0; line < ss.length; line++) {
            // With limitIconIndex 1 only the icon is drawn, not the text.
            if (limitIconIndex != 1) {
                drawText(graphics, ss[line], x, y, Graphics.LEFT | Graphics.VCENTER);
                y += getLineHeight();
            }
        }
    }


    private static void drawIconLine(Graphics graphics, int x, int y, int gap, boolean horizontal) {
        String[] ss = buildStatusTexts(horizontal);
        final int goalIconSlot = getGoalIconIndex();
        getTextWidthFor(1, horizontal);
        final int iconWidth = getIconWidth(1);
        if (goalIconSlot > 0 && statusIconImages != null && statusIconImages[goalIconSlot] != null) {
            graphics.drawImage(statusIconImages[goalIconSlot], x, y, Graphics.VCENTER | Graphics.LEFT);
            if (horizontal) {
                x += iconWidth + gap;
            } else {
                y += statusIconImages[goalIconSlot].getHeight() + getLineHeight() >> 1;
            }
        }
        for (int line = 0; line < ss.length; line++) {
            drawText(graphics, ss[line], x, y, Graphics.LEFT | Graphics.VCENTER);
            y += getLineHeight();
        }
    }


    private static void drawRowBand(Graphics graphics, int y, boolean highlight) {
        int width0 = limitBarWidth;
        int length0 = barLength;
        int left = screenWidth - width0 >> 1;
        int centerY2 = y;
        int textHeight = fonts[systemFontIndex].getHeight();
        int index = 0;
        if (barTiles != null) {
            if (highlight) {
                index = limitBarTileRow;
            }
            int height = barTiles[index][0].getHeight();
            int top = centerY2 - (height >> 1);
            int width = barTiles[index][0].getWidth();
            // A highlighted band is clipped to barLength, so only that much of it shows. Every
            // image is drawn VCENTER at top, so it spans top - height/2 to top + height/2,
            // matching this clip.
            graphics.setClip(left, top - (height >> 1), highlight ? length0 : width0, height);
            int endX = left + width0 - (width >> 1);
            // Middle tiles run from half a tile past the left cap up to half a tile before the
            // right cap.
            for (int curX = left + (width >> 1); curX < endX; curX += width) {
                graphics.drawImage(barTiles[index][1], curX, top, Graphics.VCENTER | Graphics.LEFT);
            }
            if (!highlight) {
                // When not highlighted, the clip widens by half a tile on each side so both end
                // caps, centred on the band edges, show in full. When highlighted, the caps stay
                // cut to barLength.
                graphics.setClip(left - (width >> 1), top - (height >> 1), width0 + width, height);
            }
            graphics.drawImage(barTiles[index][0], left, top, Graphics.VCENTER | Graphics.HCENTER);
            graphics.drawImage(barTiles[index][2], left + width0, top, Graphics.VCENTER | Graphics.HCENTER);
        } else {
            int top = centerY2 - (textHeight >> 1);
            graphics.setColor(highlight ? 0xFF00 : 0);
            graphics.setClip(left, top - (textHeight >> 1), highlight ? length0 : width0, textHeight);
            graphics.fillRect(left, top - (textHeight >> 1), highlight ? length0 : width0, textHeight);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }


    private static void drawPanels(Graphics graphics) {
        if (backgroundImage == null && !landscapeLayout) {
            graphics.setColor(0xEFA652);
            graphics.fillRect(0, 0, screenWidth, topPanelHeight);
        }
        int halfHeight = topPanelHeight >> 1;
        int rowY = halfHeight - topPanelSlideOffset;
        boolean horizontal = true;
        // The compact layout stacks the items vertically when the screen is narrower than
        // screenHeight + centerY.
        if (landscapeLayout && screenWidth < screenHeight + centerY) {
            horizontal = false;
        }
        int x1 = margin << 1;
        final int w0 = getIconWidth(0) + x1 + getTextWidthFor(0, horizontal);
        final int w1 = getIconWidth(1) + x1 + getTextWidthFor(1, horizontal);
        final int w2 = getIconWidth(2) + x1 + getTextWidthFor(2, horizontal);
        // spacing is the width left after all three items and both outer margins. It is halved
        // when the first item has width.
        int spacing = screenWidth - (x1 + w0 + w1 + w2 + x1);
        if (w0 > 0) {
            spacing >>= 1;
        }
        if (landscapeLayout) {
            drawLabelAt(graphics, margin, rowY, x1, horizontal);
            int rowY2 = rowY + maxPictureHeight;
            if (!horizontal) {
                rowY2 += getLineHeight() << 1;
            }
            drawIconLine(graphics, margin, rowY2, x1, horizontal);
            int rowY3 = rowY2 + maxPictureHeight;
            if (!horizontal) {
                rowY3 += getLineHeight() << 1;
                rowY3 += getLineHeight();
            }
            drawStatLine(graphics, margin, rowY3, x1, horizontal, 6);
        } else {
            int margin1 = margin;
            drawLabelAt(graphics, margin1, rowY, x1, horizontal);
            drawIconLine(graphics, margin1 + (w0 + spacing), rowY, x1, horizontal);
            drawStatLine(graphics, screenWidth - margin, rowY, x1, horizontal, 10);
        }
    }


    private static void drawPauseGridButton(Graphics graphics, int index, int x, int y, boolean flag) {
        if (buttonImages == null) {
            return;
        }
        switch (index) {
            // Cases 3, 4 and 5 select a different strip row than their own number, so changing
            // these shifts which frame each index shows.
            case 3:
                index += pauseMenuRows[1][2];
                break;
            case 5:
                index++;
                break;
            case 4:
                index++;
                break;
            default:
                break;
        }
        int left = x - (buttonW >> 1);
        int top = y - (buttonH >> 1);
        int offset = 0;
        // offset ends as index * buttonH. buttonImages is used as a vertical strip: it is drawn
        // shifted up by offset under a one-cell clip. With buttonH 20 and index 2, rows 40 to 59
        // of the image show.
        for (int step = 0; step < index; step++) {
            offset += buttonH;
        }
        int imageIndex = 0;
        // The alternate strip is used only when the caller asks for it, countdowns[0] is still
        // running, and that image exists.
        if (flag && countdowns[0] > 0 && buttonImages[1] != null) {
            imageIndex = 1;
        }
        graphics.setClip(left, top, buttonW, buttonH);
        if (buttonImages[imageIndex] != null) {
            graphics.drawImage(buttonImages[imageIndex], left, top - offset, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }


    public static void drawBanner(Graphics graphics) {
        if (bannerImages == null) {
            return;
        }
        int bannerY = 0;
        // Banners are stacked top to bottom. Missing entries take no space.
        for (int i = 0; i < bannerImageCount; i++) {
            if (bannerImages[i] != null) {
                graphics.drawImage(bannerImages[i], 0, bannerY, Graphics.TOP | Graphics.LEFT);
                bannerY += bannerImages[i].getHeight();
            }
        }
    }


    private static void drawTiles(Graphics graphics, int x, int y) {
        graphics.setClip(x, y, boardPixelWidth, boardPixelHeight);
        int rowPy = y;
        for (int row = 0; row < rowCount; row++) {
            int colPx = x;
            for (int col = 0; col < boardColumnCount; col++) {
                // The scrolledOffCells layer is drawn scrollOffset pixels above the cellFlags layer. It is
                // drawn only for rows it actually has, and only while scrollY is positive. The
                // board clip hides anything scrolled outside the area.
                if (scrollY > 0 && scrolledOffCells != null && row < scrolledOffCells.length) {
                    drawCell(graphics, scrolledOffCells[row][col], colPx, rowPy + (scrollY - scrollOffset));
                }
                drawCell(graphics, cellFlags[row][col], colPx, rowPy + scrollY);
                colPx += cellWidth;
            }
            rowPy += cellHeight;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }


    private static void drawMap(Graphics graphics) {
        int meterX = Assets.toPixels(panX + panDX);
        int meterY = Assets.toPixels(panY + panDY);
        if (mapBackgroundImage != null) {
            graphics.drawImage(mapBackgroundImage, meterX, meterY, Graphics.TOP | Graphics.LEFT);
        }
        int bgStep = 0;
        int widthA = 0;
        int widthB = 0;
        int heightB = 0;
        if (mapBackgroundImage != null) {
            bgStep = mapBackgroundImage.getHeight() >> 3;
        }
        if (mapImages != null) {
            if (mapImages[1] != null) {
                widthA = mapImages[1].getWidth();
            }
            if (mapImages[2] != null) {
                widthB = mapImages[2].getWidth();
                heightB = mapImages[2].getHeight();
            }
            int pairWidth = widthA + widthB;
            int accum = 0;
            for (int i = 0; i < mapPageSpots.length; i++) {
                int cellsPerPage = getCellsPerPage();
                int cellX = mapPageSpots[i][0];
                int cellY = mapPageSpots[i][1];
                int px = meterX + cellX;
                int py = meterY + cellY;
                // accum grows by cellsPerPage per grid cell, so cell i counts as reached only once
                // unlockedLevelCount exceeds i * cellsPerPage. Cells not yet reached get the plain
                // mapImages[0] marker.
                if (unlockedLevelCount <= accum) {
                    if (mapImages[0] != null) {
                        graphics.drawImage(mapImages[0], px, py, Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else {
                    int rowY = py + bgStep;
                    if (focusIndex == i && mapImages[4 + focusPulseFrame] != null) {
                        graphics.drawImage(mapImages[4 + focusPulseFrame], px, rowY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    int ix = px - (pairWidth >> 1);
                    if (mapImages[1] != null) {
                        graphics.drawImage(mapImages[1], ix, rowY, Graphics.LEFT | Graphics.VCENTER);
                        ix += (widthA >> 1);
                        if (mapImages[7] != null) {
                            graphics.setClip(ix - (mapIconWidth >> 1), rowY - (mapIconHeight >> 1), mapIconWidth, mapIconHeight);
                            int shift = 0;
                            // shift ends as i * mapIconWidth, so the clip shows the i-th mapIconWidth-wide
                            // frame of the mapImages[7] strip.
                            for (int k = 0; k < i; k++) {
                                shift += mapIconWidth;
                            }
                            graphics.drawImage(mapImages[7], (ix - (mapIconWidth >> 1)) - shift, rowY - (mapIconHeight >> 1), Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                        }
                        ix += (widthA >> 1);
                    }
                    if (mapImages[2] != null) {
                        graphics.drawImage(mapImages[2], ix, rowY, Graphics.LEFT | Graphics.VCENTER);
                    }
                    if (mapImages[3] != null && unlockedLevelCount > accum) {
                        int fill = unlockedLevelCount - accum - 1;
                        if (lastLevel == levelCount - 1) {
                            fill = cellsPerPage;
                        }
                        // Cell i covers coins accum to accum + cellsPerPage - 1, and the bar is
                        // clipped to fill/cellsPerPage of widthB. With cellsPerPage 10 and
                        // unlockedLevelCount 25, cell 2 has accum 20, so fill is 4 and 4 * widthB / 10 is
                        // shown. getCellsPerPage must not return 0 here, or the division throws
                        // ArithmeticException.
                        graphics.setClip(ix, rowY - (heightB >> 1), fill * widthB / cellsPerPage, heightB);
                        graphics.drawImage(mapImages[3], ix, rowY, Graphics.LEFT | Graphics.VCENTER);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                    }
                }
                accum += cellsPerPage;
            }
        }
        int fontNum = findLastLoaded(smallFontIndex);
        int pad = fonts[fontNum].stringWidth("0") >> 1;
        int textHeight = fonts[fontNum].getHeight();
        // The top strip is tall enough for the taller of the text and the icon, plus pad above and
        // below, and is drawn with half alpha.
        if (statusIconImages != null && statusIconImages[2] != null && textHeight < statusIconImages[2].getHeight()) {
            textHeight = statusIconImages[2].getHeight();
        }
        int textX = screenWidth - pad;
        int textY = pad + (textHeight >> 1);
        String valueText = "" + coinTotal;
        fillClipRect(graphics, 0, 0, screenWidth, textHeight + (pad << 1), 0xFFFFFF, 128);
        fonts[fontNum].drawString(graphics, valueText, textX, textY, Graphics.RIGHT | Graphics.VCENTER);
        // The icon sits half a pad to the left of the right-aligned value text.
        int iconX = (textX - fonts[fontNum].stringWidth(valueText)) - (pad >> 1);
        if (statusIconImages != null && statusIconImages[2] != null) {
            graphics.drawImage(statusIconImages[2], iconX, textY, Graphics.RIGHT | Graphics.VCENTER);
        }
        // The description panel at the bottom is two font lines high.
        int barH2 = fonts[fontNum].getHeight() << 1;
        int barY = screenHeight - barH2;
        drawFramedPanel(graphics, 0, barY, screenWidth, barH2);
        Assets.drawWrappedText(graphics, fonts[fontNum], textTable[7][focusIndex], 0 + pad, barY, screenWidth - (pad << 1), barH2, true, centerX, barY + (barH2 >> 1), Graphics.HCENTER | Graphics.VCENTER);
        if (isPointerInside(boardOffsetX, boardOffsetY, boardPixelWidth, boardPixelHeight)) {
            panDX = Assets.toFixed(pointerX - pointerPressX);
            panDY = Assets.toFixed(pointerCurrentY - pointerPressY);
            // Clamps the pending pan so panX + panDX stays within [toFixed(screenWidth -
            // mapImageW), 0]. This keeps the map edge from moving inside the screen. The clamp
            // must run before the delta is applied below.
            if (panX + panDX > 0) {
                panDX = -panX;
            }
            if (panX + panDX < Assets.toFixed(screenWidth - mapImageW)) {
                panDX = Assets.toFixed(screenWidth - mapImageW) - panX;
            }
            if (panY + panDY > 0) {
                panDY = -panY;
            }
            if (panY + panDY < Assets.toFixed(screenHeight - mapHeight)) {
                panDY = Assets.toFixed(screenHeight - mapHeight) - panY;
            }
        }
        // The pending delta is folded into the pan position only while dragging, and is then reset
        // so it is not applied twice.
        if (releasedThisFrame) {
            panX += panDX;
            panY += panDY;
            panDX = 0;
            panDY = 0;
        }
        if (isPointerTapped(0, 0, screenWidth, screenHeight)) {
            pendingAction = 53;
            shortVibrationPending = true;
        }
    }


    private static void drawCell(Graphics graphics, int index, int x, int y) {
        // Index 0 is an empty cell and draws nothing.
        if (index == 0) {
            return;
        }
        int halfW = cellWidth >> 1;
        int halfH = cellHeight >> 1;
        if (cellBackgroundImages[index] != null) {
            graphics.drawImage(cellBackgroundImages[index], x + halfW, y + halfH, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            // Without an image, index 1 gets a dark fill and any other index a light fill, each
            // inset one pixel.
            graphics.setColor(index == 1 ? 0x8C431D : 0xFFFFCD);
            graphics.fillRect(x + 1, y + 1, cellWidth - 2, cellHeight - 2);
        }
    }


    public static void drawFade(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0x252A31);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (menuImage != null) {
            // The overlay fades out by 5 alpha steps per frame.
            if (fadeAlpha > 0) {
                // Starting from 255, the fade needs 51 frames to reach 0. The value is clamped at
                // 0 so it cannot go negative.
                fadeAlpha -= 5;
                if (fadeAlpha < 0) {
                    fadeAlpha = 0;
                }
            }
            graphics.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // The blend is skipped at 0 (fully faded) and at 255, so a full-alpha value shows the
            // menu image uncovered.
            if (fadeAlpha > 0 && fadeAlpha < 255) {
                BaseScreen.fadeRect(graphics, 0, 0, screenWidth, screenHeight, 0x252A31, fadeAlpha);
            }
        }
    }



    private static void drawScorePopups(final Graphics g) {
        if (scorePopups == null) {
            return;
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        // Entries are drawn from last to first, so lower indices end up on top. An entry whose
        // value is 0 is not drawn.
        for (int i = scorePopups.length - 1; i >= 0; i--) {
            if (scorePopups[i][popupValueIndex] != 0) {
                if (scorePopups[i][popupMultiplierIndex] > 1 && comboImage != null) {
                    int x = scorePopups[i][popupXIndex];
                    final String s = scorePopups[i][popupMultiplierIndex] + "x";
                    final int iconW = comboImage.getWidth();
                    final int textW = textWidth(s);
                    // The shift applies to the sum, so the gap is half of digitWidth+digitSpacing.
                    // For example, 10 and 4 give 7.
                    final int gap = charWidth + digitSpacing >> 1;
                    final int total = iconW + gap + textW;
                    // keep the popup inside the board horizontally
                    if (x - (total >> 1) < boardOffsetX) {
                        x = boardOffsetX + (total >> 1);
                    }
                    // The right edge is checked after the left, so a popup wider than the board
                    // ends up flush with the board's right edge and spills past its left edge.
                    if (x + (total >> 1) > boardOffsetX + boardPixelWidth) {
                        x = boardOffsetX + boardPixelWidth - (total >> 1);
                    }
                    final int left = x - (total >> 1);
                    // Icon and text both use anchor 6 (LEFT|VCENTER) and the same y: popupY minus
                    // popupShift plus popupOffset.
                    g.drawImage(comboImage, left, scorePopups[i][popupYIndex] - scorePopupLifetime + scorePopups[i][popupTimerIndex], Graphics.LEFT | Graphics.VCENTER);
                    drawDigits(g, s, left + (iconW + gap), scorePopups[i][popupYIndex] - scorePopupLifetime + scorePopups[i][popupTimerIndex], Graphics.VCENTER | Graphics.LEFT);
                } else {
                    String s;
                    // Only positive values need an explicit "+", because negative numbers already
                    // carry their "-" when turned into text.
                    if (scorePopups[i][popupValueIndex] > 0) {
                        s = "+" + scorePopups[i][popupValueIndex];
                    } else {
                        s = "" + scorePopups[i][popupValueIndex];
                    }
                    if (comboDigitStrip != null) {
                        drawDigits(g, s, scorePopups[i][popupXIndex], scorePopups[i][popupYIndex] - scorePopupLifetime + scorePopups[i][popupTimerIndex], Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        fonts[systemFontIndex].drawString(g, s, scorePopups[i][popupXIndex], scorePopups[i][popupYIndex] - scorePopupLifetime + scorePopups[i][popupTimerIndex], Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }
        }
    }


    private static void drawSuggestedMoveMarker(final Graphics g, final boolean variant) {
        if (!GameScreen.firstMoveHintActive) {
            return;
        }
        if (GameScreen.boardSettingUp || GameScreen.hasAnimation || GameScreen.boardMoving) {
            return;
        }
        final int[] cellData = GameScreen.hintMoves[GameScreen.shownHintIndex];
        int mx = cellData[4] + (GameScreen.cellWidth >> 1);
        int my = cellData[5] + (GameScreen.cellHeight >> 1);
        int mw = GameScreen.cellWidth;
        int mh = GameScreen.cellHeight;
        int type;
        // Equal x at cellData[4] and cellData[6] means the two cells share a column. The marker
        // then covers two cells vertically (curImages[8]) and moves along y by hintMarkerOffset.
        // Otherwise it covers two cells horizontally (curImages[7]) and moves along x.
        if (cellData[4] - cellData[6] == 0) {
            type = 8;
            my = cellData[7] + GameScreen.hintMarkerOffset;
            mh += GameScreen.cellHeight;
        } else {
            type = 7;
            mx = cellData[6] + GameScreen.hintMarkerOffset;
            mw += GameScreen.cellWidth;
        }
        // A missing marker image clears firstMoveHintActive. That stops this method from drawing in either
        // mode until firstMoveHintActive is set again.
        if (GameScreen.curImages == null || GameScreen.curImages[type] == null) {
            GameScreen.firstMoveHintActive = false;
            return;
        }
        if (variant) {
            // Alpha rises by 16 per frame from 128 and is clamped to 0..255. hintMarkerOffset 3 gives
            // 176, and 8 or more gives 255. The white highlight starts at the cell's top-left
            // corner, not at the moving marker position.
            int alpha = 128 + GameScreen.hintMarkerOffset * 16;
            if (alpha < 0) {
                alpha = 0;
            }
            if (alpha > 255) {
                alpha = 255;
            }
            fillClipRect(g, cellData[4], cellData[5], mw, mh, 16777215, alpha);
        } else {
            if (GameScreen.curImages != null && GameScreen.curImages[type] != null) {
                g.drawImage(GameScreen.curImages[type], mx, my, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }


    public static void drawHeadBox(final Graphics g, final int headTextX, int headCenterY, final int headAnchor) {
        final TextFont headFont = fonts[findLastLoaded(smallFontIndex)];
        // The default box height is two font lines, and headBoxHeight replaces it when positive.
        int total = headFont.getHeight() << 1;
        if (GameScreen.menuButtonHeight > 0) {
            total = GameScreen.menuButtonHeight;
        }
        // The TOP anchor moves the center down so headCenterY becomes the box's top edge, and BOTTOM
        // moves it up so headCenterY becomes the bottom edge.
        if ((headAnchor & Graphics.TOP) > 0) {
            headCenterY += total >> 1;
        }
        if ((headAnchor & Graphics.BOTTOM) > 0) {
            headCenterY -= total >> 1;
        }
        // Nothing is drawn if the box would start above the screen. The bar always spans the full
        // width centered on the screen, and headTextX only places the text.
        if (headCenterY - (total >> 1) < 0) {
            return;
        }
        drawButton(g, screenWidth >> 1, headCenterY, screenWidth, total, true);
        // The level is shown 1-based after textTable[0][4].
        headFont.drawString(g, textTable[0][4] + " " + (currentLevel + 1), headTextX, headCenterY, Graphics.HCENTER | Graphics.VCENTER);
    }


    public static void fillPanel(final Graphics g, final int x, final int y, final int width, final int baseHeight, final int fillColor) {
        g.setClip(x, y, width, baseHeight);
        g.setColor(fillColor);
        g.fillRect(x, y, width, baseHeight);
        // img is drawn at the screen origin, not at (x, y), and the clip set above limits it to
        // the panel. The clip stays on the panel after return.
        if (bannerImage != null) {
            g.drawImage(bannerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        drawBarImage(g, centerX, 0, Graphics.TOP | Graphics.HCENTER);
    }


    public static void drawBarImage(final Graphics g, final int x, final int y, final int anchor) {
        if (topBarImage != null) {
            g.drawImage(topBarImage, x, y - Assets.toPixels(topBarSlideOffset), anchor);
        }
    }


    public static void drawFramedPanel(final Graphics g, int x, int y, int width, int height) {
        // This is a nine-slice frame. Sprites 40, 42, 45 and 47 are the corners, 41 and 46 the top
        // and bottom edges, 43 and 44 the left and right edges, and 39 the fill. Every piece is
        // assumed to be the size of sprite 40.
        if (cachedImages[6] != null && cachedImages[7] != null) {
            final int cw = frameWidths[40];
            final int ch = frameHeights[40];
            // Height is raised to at least two corner heights so the top and bottom rows never
            // overlap. Width is not adjusted.
            if (height < ch << 1) {
                height = ch << 1;
            }
            g.setClip(x, y, width, height);
            drawFramePart(g, 40, x, y);
            drawFramePart(g, 42, x + width - cw, y);
            drawFramePart(g, 45, x, y + height - ch);
            drawFramePart(g, 47, x + width - cw, y + height - ch);
            // Each loop steps a whole tile, and the clip set before it cuts off the last tile
            // where it would overrun the opposite border.
            g.setClip(x + cw, y, width - (cw << 1), height);
            for (int i = x + cw; i < x + width - cw; i += cw) {
                drawFramePart(g, 41, i, y);
                drawFramePart(g, 46, i, y + height - ch);
            }
            g.setClip(x, y + ch, width, height - (ch << 1));
            for (int j = y + ch; j < y + height - ch; j += ch) {
                drawFramePart(g, 43, x, j);
                drawFramePart(g, 44, x + width - cw, j);
            }
            g.setClip(x + cw, y + ch, width - (cw << 1), height - (ch << 1));
            for (int j = y + ch; j < y + height - ch; j += ch) {
                for (int k = x + cw; k < x + width - cw; k += cw) {
                    drawFramePart(g, 39, k, j);
                }
            }
        } else {
            g.setColor(15705682);
            g.fillRect(x, y, width, height);
        }
        // The clip is reset to the full screen whichever branch ran.
        g.setClip(0, 0, screenWidth, screenHeight);
    }


    private static void drawBlinkingText(final Graphics g) {
        if (listTimer < 0) {
            return;
        }
        final byte font = largeFontIndex;
        final int lineHeight = fonts[font].getHeight();
        final int halfLine = lineHeight >> 1;
        // The height is half a line of padding plus a line and a half per message line. Example: a
        // 12-pixel font and 3 lines give 6 + 3*18 = 60.
        int total = halfLine;
        final int rows = Assets.wrappedText.length;
        for (int i = 0; i < rows; i++) {
            total += lineHeight + halfLine;
        }
        final int startY = (screenHeight >> 1) - (total >> 1);
        fillClipRect(g, 0, startY, screenWidth, total, 0, 192);
        // Only the dark overlay shows until listTimer passes 5, and the text appears after that.
        if (listTimer > 5) {
            int y = startY + (halfLine + (lineHeight >> 1));
            for (int j = 0; j < rows; j++) {
                Assets.fonts[font].drawString(g, Assets.wrappedText[j], screenWidth >> 1, y, Graphics.HCENTER | Graphics.VCENTER);
                y += lineHeight + halfLine;
            }
        }
        // Past 20 the timer goes back to 0, not below it, so this method never hides the list by
        // itself. Only a negative listTimer skips it.
        if (listTimer > 20) {
            listTimer = 0;
        }
    }


    /**
     * Draws a button centered on (cx, cy), where buttonHighlighted picks image 1 over image 0. When the
     * image exists its own size is used and width and height are ignored. Always returns true.
     */
    public static boolean drawButton(final Graphics graphics, final int cx, final int cy, final int width, final int height, final boolean buttonHighlighted) {
        // Integer halves make the fallback rectangle one pixel smaller for odd sizes. Width 5
        // gives x1 = cx-2 and x2 = cx+2, which is 4 pixels.
        final int x1 = cx - width / 2;
        final int x2 = cx + width / 2;
        final int y1 = cy - height / 2;
        final int y2 = cy + height / 2;
        final int backgroundColor = buttonHighlighted ? 15705682 : 13071411;
        final int imageState = buttonHighlighted ? 1 : 0;
        if (menuButtonImages != null && menuButtonImages[imageState] != null) {
            graphics.drawImage(menuButtonImages[imageState], cx, cy, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            graphics.setColor(backgroundColor);
            graphics.fillRect(x1, y1, x2 - x1, y2 - y1);
        }
        return true;
    }


    public static void paintLineBonusTile(final Graphics graphics, final int[] cellData, final int x, final int y) {
        // cellData[0] selects the tile's image set and cellData[18] its frame. A type of 0 or a
        // zero cellData[19] draws nothing.
        if (cellData[19] == 0 || cellData[0] == 0) {
            return;
        }
        if (GameScreen.lineBonusImages != null && GameScreen.lineBonusImages[cellData[0]] != null && GameScreen.lineBonusImages[cellData[0]][cellData[18]] != null) {
            graphics.drawImage(GameScreen.lineBonusImages[cellData[0]][cellData[18]], x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }


    /**
     * Draws each active unit (unit[0] != 0) among the first activeUnitSlots entries as a strip of
     * images along its row or column. A white rectangle is drawn when its image is missing.
     */
    private static void drawRockets(final Graphics g) {
        if (GameScreen.activeUnitCount == 0) {
            return;
        }
        for (int i = 0; i < GameScreen.animSlots; ++i) {
            final int[] unit = GameScreen.activeUnits[i];
            if (unit[0] != 0) {
                final int col = unit[1];
                final int row = unit[2];
                int x = GameScreen.boardOffsetX + col * GameScreen.cellWidth;
                int y = GameScreen.boardOffsetY + row * GameScreen.cellHeight;
                int x2 = x;
                int y2 = y;
                int spanWidth = GameScreen.cellWidth;
                int clip_h = GameScreen.cellHeight;
                // The span reaches back by the smaller of unit[4] and unit[5] cells and forward by
                // the smaller of unit[4] and unit[6]. Example: unit[4]=2, unit[5]=5 and unit[6]=1
                // start two cells before the unit and cover 2+1+1=4 cells.
                final int cellsBefore = (unit[4] < unit[5]) ? unit[4] : unit[5];
                for (int j = 0; j < cellsBefore; ++j) {
                    // unit[3] == 1 grows the span horizontally, and any other value grows it
                    // vertically. unit[3] also indexes rocketImages.
                    if (unit[3] == 1) {
                        x2 -= GameScreen.cellWidth;
                        spanWidth += GameScreen.cellWidth;
                    } else {
                        y2 -= GameScreen.cellHeight;
                        clip_h += GameScreen.cellHeight;
                    }
                }
                final int cellsAfter = (unit[4] < unit[6]) ? unit[4] : unit[6];
                for (int k = 0; k < cellsAfter; ++k) {
                    if (unit[3] == 1) {
                        spanWidth += GameScreen.cellWidth;
                    } else {
                        clip_h += GameScreen.cellHeight;
                    }
                }
                if (GameScreen.rocketImages != null
                        && GameScreen.rocketImages[unit[3]] != null) {
                    final int iw = GameScreen.rocketImages[unit[3]].getWidth();
                    final int ih = GameScreen.rocketImages[unit[3]].getHeight();
                    // The clip is set from the full span before the loop below because the loop
                    // uses spanWidth and clip_h as the length still to draw and counts them down. The
                    // last image is cut off by this clip.
                    g.setClip(x2, y2, spanWidth, clip_h);
                    // Horizontal pieces are drawn LEFT|VCENTER half a cell down, and vertical ones
                    // TOP|HCENTER half a cell across, so each piece stays on the center line of
                    // its row or column.
                    final int anchor = (unit[3] == 1) ? (Graphics.LEFT | Graphics.VCENTER) : (Graphics.TOP | Graphics.HCENTER);
                    int offset_x, offset_y;
				if(unit[3] == 1) {
					offset_x = 0;
					offset_y = GameScreen.cellHeight >> 1;
				} else {
					offset_x = GameScreen.cellWidth >> 1;
					offset_y = 0;
				}
                    // tile the image along the whole horizontal or vertical span
                    while (spanWidth > 0 && clip_h > 0) {
                        g.drawImage(GameScreen.rocketImages[unit[3]], x2 + offset_x, y2 + offset_y, anchor);
                        if (unit[3] == 1) {
                            x2 += iw;
                            spanWidth -= iw;
                        } else {
                            y2 += ih;
                            clip_h -= ih;
                        }
                    }
                    g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                } else {
                    g.setColor(16777215);
                    g.fillRect(x2, y2, spanWidth, clip_h);
                }
            }
        }
    }


	private static void drawResultDialog(final Graphics graphics) {
        if (GameScreen.resultPanelShown && !GameScreen.sendTextOpen) {
            if (isPointerTapped(0, 0, screenWidth, screenHeight)) {
                GameScreen.shortVibrationPending = true;
                // same action as pressing the 5 key
                GameScreen.pendingAction = 53;
            }
            // The subtraction binds before the shift, so x is half the free width: a 240-wide
            // screen with a 200-wide dialog gives x = 20. holdBonus3 serves as the dialog height.
            final int x = GameScreen.screenWidth - GameScreen.dialogWidth >> 1;
            final int y = GameScreen.screenHeight - GameScreen.dialogHeight >> 1;
            graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            drawFramedPanel(graphics, x, y, GameScreen.dialogWidth, GameScreen.dialogHeight);
            // Anchor 33 is BOTTOM|HCENTER, so the title bar sits directly above the dialog's top
            // edge.
            drawHeadBox(graphics, GameScreen.centerX, y, Graphics.BOTTOM | Graphics.HCENTER);
            final int headerY = y + (GameScreen.lineHeight + (GameScreen.lineSpacing >> 1));
            final String text = GameScreen.textTable[3][GameScreen.levelWon ? 0 : 2];
            final int titleY = headerY + getWobbleOffset();
            GameScreen.fonts[GameScreen.systemFontIndex].drawString(graphics, text, GameScreen.centerX, titleY, Graphics.HCENTER | Graphics.VCENTER);
            final int boxesY = headerY + (GameScreen.lineHeight + GameScreen.lineSpacing);
            int rowY = paintBoxes(graphics, x + (GameScreen.dialogWidth >> 1), boxesY);
            final int iconX = x + GameScreen.lineHeight + (GameScreen.maxPictureWidth >> 1);
            final int textX = x + GameScreen.dialogWidth - GameScreen.lineHeight;
            // Mode 5 has no goal row. Each drawn row moves the next one down by HEAD_H + menuButtonHeight.
            if (GameScreen.gameMode != MODE_CLASSIC) {
                if (GameScreen.statusIconImages != null && GameScreen.statusIconImages[2] != null) {
                    graphics.drawImage(GameScreen.statusIconImages[2], iconX, rowY, Graphics.HCENTER | Graphics.VCENTER);
                }
                // Anchor 10 is RIGHT|VCENTER, so values are right-aligned HEAD_H in from the
                // dialog's right edge.
                GameScreen.fonts[GameScreen.systemFontIndex].drawString(graphics, "" + GameScreen.coins, textX, rowY, Graphics.RIGHT | Graphics.VCENTER);
                rowY += GameScreen.lineHeight + GameScreen.lineSpacing;
            }
            final int resultIcon = getGoalIconIndex();
            if (GameScreen.statusIconImages != null && GameScreen.statusIconImages[resultIcon] != null) {
                graphics.drawImage(GameScreen.statusIconImages[resultIcon], iconX, rowY, Graphics.HCENTER | Graphics.VCENTER);
            }
            GameScreen.fonts[GameScreen.systemFontIndex].drawString(graphics, buildStatusTexts(true)[0], textX, rowY, Graphics.RIGHT | Graphics.VCENTER);
            rowY += GameScreen.lineHeight + GameScreen.lineSpacing;
            if (GameScreen.statusIconImages != null && GameScreen.statusIconImages[3] != null) {
                graphics.drawImage(GameScreen.statusIconImages[3], iconX, rowY, Graphics.HCENTER | Graphics.VCENTER);
            }
            GameScreen.fonts[GameScreen.systemFontIndex].drawString(graphics, "" + GameScreen.coinTotal, textX, rowY, Graphics.RIGHT | Graphics.VCENTER);
            rowY += GameScreen.lineHeight + GameScreen.lineSpacing;
            String limitText = null;
            int limitIcon = -1;
            if (GameScreen.timeLimitMillis > 0) {
                // Remaining time is timeLimit minus timeLeftMillis, so both are in the same unit.
                // The time limit wins over the page count when both are set.
                limitText = formatTime(GameScreen.timeLimitMillis - GameScreen.timeLeftMillis);
                limitIcon = 0;
            } else if (GameScreen.moveLimit > 0) {
                limitText = GameScreen.movesMade + "/" + GameScreen.moveLimit;
                limitIcon = 7;
            }
            if (limitIcon >= 0) {
                if (GameScreen.statusIconImages != null && GameScreen.statusIconImages[limitIcon] != null) {
                    graphics.drawImage(GameScreen.statusIconImages[limitIcon], iconX, rowY, Graphics.HCENTER | Graphics.VCENTER);
                }
                GameScreen.fonts[GameScreen.systemFontIndex].drawString(graphics, limitText, textX, rowY, Graphics.RIGHT | Graphics.VCENTER);
            }
        }
    }


    private static void drawScroller(final Graphics g) {
        drawFramedPanel(g, GameScreen.levelGridLeft, GameScreen.levelGridTop, GameScreen.levelGridWidth, GameScreen.levelGridHeight);
        g.setClip(GameScreen.levelGridLeft, GameScreen.levelGridTop, GameScreen.levelGridWidth, GameScreen.levelGridHeight);
        // moveX is this frame's drag length. It stays 0 while a page slide is still running
        // (pageSlideRemaining > 0), and it is cleared at the first and last page so no one can drag past
        // the ends.
        int moveX = 0;
        if (isPointerInside(0, GameScreen.levelGridTop, GameScreen.screenWidth, GameScreen.levelGridHeight)) {
            if (GameScreen.pageSlideRemaining <= 0) {
                moveX = GameScreen.pointerPressX - GameScreen.pointerX;
            }
            if (moveX > 0 && GameScreen.currentLevelPage >= getPageCount() - 1) {
                moveX = 0;
            }
            if (moveX < 0 && GameScreen.currentLevelPage <= 0) {
                moveX = 0;
            }
        }
        // a drag longer than a quarter page switches the page
        if (Assets.abs(moveX) > GameScreen.pageSlideDistance >> 2) {
            // The slide continues from where the drag stopped, because pageSlideRemaining takes the
            // distance still left. Example: with pageSlideDistance 240, a drag of 80 passes the 60-pixel
            // threshold and leaves 160.
            GameScreen.pageSlideRemaining = GameScreen.pageSlideDistance - Assets.abs(moveX);
            if (moveX > 0) {
                // A positive drag moves to the next page. pageSlideDirection gets the opposite sign,
                // so the slide draws the new page coming in from the right.
                GameScreen.pageSlideDirection = -1;
                ++GameScreen.currentLevelPage;
            } else {
                GameScreen.pageSlideDirection = 1;
                --GameScreen.currentLevelPage;
            }
            moveX = 0;
            GameScreen.pointerDown = false;
        }
        int x_off = 0;
        int draw_dir = 0;
        // A drag of no more than a 32nd of the screen width counts as no drag (7 pixels on a
        // 240-wide screen). In that case the running slide is drawn instead.
        if (moveX > (GameScreen.screenWidth >> 5) || moveX < -(GameScreen.screenWidth >> 5)) {
            x_off = Assets.abs(moveX);
            if (moveX > 0) {
                draw_dir = 1;
            } else {
                draw_dir = -1;
            }
        } else {
            x_off = GameScreen.pageSlideRemaining;
            draw_dir = GameScreen.pageSlideDirection;
        }
        if (x_off > 0) {
            // With draw_dir <= 0, the current page is drawn x_off to the right and the previous
            // page one pageSlideDistance to its left. Otherwise the current page shifts left and the
            // next page follows one pageSlideDistance to its right.
            if (draw_dir <= 0) {
                drawLevelPage(g, GameScreen.currentLevelPage, x_off);
                drawLevelPage(g, GameScreen.currentLevelPage - 1, x_off - GameScreen.pageSlideDistance);
            } else {
                drawLevelPage(g, GameScreen.currentLevelPage, -x_off);
                drawLevelPage(g, GameScreen.currentLevelPage + 1, -x_off + GameScreen.pageSlideDistance);
            }
        } else {
            drawLevelPage(g, GameScreen.currentLevelPage, 0);
        }
    }


    private static void drawLevelPage(final Graphics g, final int column, final int offsetX) {
        final int cnt = GameScreen.levelSlotX[column].length;
        // val starts at the index of the column's first cell, which is column times
        // getCellsPerPage(). It then counts up once per cell and is shown 1-based.
        int val = 0;
        for (int i = 0; i < column; ++i) {
            val += getCellsPerPage();
        }
        for (int j = 0; j < cnt; ++j) {
            final int tmpX = GameScreen.levelSlotX[column][j] + offsetX;
            final int tmpY = GameScreen.levelSlotY[column][j] + GameScreen.levelGridTop;
            // A cell is locked when its index is not below unlockedLevelCount, unless allLevelsUnlocked is set.
            // Locked cells show buttonImages[4] instead of a number.
            final boolean b = val >= GameScreen.unlockedLevelCount && !GameScreen.allLevelsUnlocked;
            final boolean b2 = j == GameScreen.selectedLevelSlot;
            final int imageState = b2 ? 3 : 2;
            if (GameScreen.buttonImages != null && GameScreen.buttonImages[imageState] != null) {
                g.drawImage(GameScreen.buttonImages[imageState], tmpX, tmpY, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (b) {
                if (GameScreen.buttonImages != null && GameScreen.buttonImages[4] != null) {
                    g.drawImage(GameScreen.buttonImages[4], tmpX, tmpY, Graphics.HCENTER | Graphics.VCENTER);
                }
            } else {
                GameScreen.fonts[GameScreen.largeFontIndex].drawString(g, (val + 1) + "", tmpX, tmpY, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (b2 && GameScreen.curImages != null && GameScreen.curImages[6] != null) {
                g.drawImage(GameScreen.curImages[6], tmpX, tmpY, Graphics.HCENTER | Graphics.VCENTER);
            }
            // Taps count only while the page is at rest (offsetX == 0), so a cell sliding past the
            // pointer is not picked.
            if (offsetX == 0 && isPointerTapped(tmpX - (GameScreen.levelSlotWidth + GameScreen.levelSlotGap >> 1), tmpY - (GameScreen.levelSlotHeight + GameScreen.levelSlotGap >> 1), GameScreen.levelSlotWidth + GameScreen.levelSlotGap, GameScreen.levelSlotHeight + GameScreen.levelSlotGap)) {
                GameScreen.pendingAction = 53;
                GameScreen.shortVibrationPending = true;
                GameScreen.selectedLevelSlot = j;
            }
            int tmpXS = tmpX - GameScreen.levelStarWidth;
            final int tmpYS = tmpY + (GameScreen.levelSlotHeight >> 1);
            if (GameScreen.levelStarImages != null && GameScreen.levelStarImages[0] != null && GameScreen.levelStarImages[1] != null) {
                // Three star slots are drawn, starting levelStarWidth left of the cell center. The
                // first starRating(val) slots use the filled image levelStarImages[1].
                final int imageCount = starRating(val);
                for (int k = 0; k < 3; ++k, tmpXS += GameScreen.levelStarWidth) {
                    int imageState2 = 0;
                    if (k < imageCount) {
                        imageState2 = 1;
                    }
                    g.drawImage(GameScreen.levelStarImages[imageState2], tmpXS, tmpYS, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            ++val;
        }
    }


    private static void drawPageDots(final Graphics g) {
        if (!GameScreen.showBar) {
            return;
        }
        if (GameScreen.pageDotImages == null || GameScreen.pageDotImages[0] == null || GameScreen.pageDotImages[1] == null) {
            return;
        }
        final int pageCount = getPageCount();
        final int i = GameScreen.pageDotRowTop + (GameScreen.pageDotRowHeight >> 1);
        final int pageDotSpacing = GameScreen.pageDotSpacing;
        // The page dots are centered on centerX. With 5 pages and spacing 10 they run from
        // centerX-20 to centerX+20. With an even count such as 4 they start at centerX-10, so the
        // row sits half a spacing right of center.
        int tmpX = GameScreen.centerX - (pageCount - 1 >> 1) * pageDotSpacing;
        for (int j = 0; j < pageCount; ++j) {
            int imageState = 0;
            if (j == GameScreen.currentLevelPage) {
                imageState = 1;
            }
            g.drawImage(GameScreen.pageDotImages[imageState], tmpX, i, Graphics.HCENTER | Graphics.VCENTER);
            tmpX += pageDotSpacing;
        }
    }


    private static void drawHeader(final Graphics g) {
        int imgH = 0;
        if (GameScreen.statusIconImages != null && GameScreen.statusIconImages[3] != null) {
            GameScreen.statusIconImages[3].getWidth();
            imgH = GameScreen.statusIconImages[3].getHeight();
        }
        // Row height is the font height, or hudDigitHeight when menuImage is loaded, raised to the
        // score icon's height if that is taller.
        int h = GameScreen.fonts[GameScreen.systemFontIndex].getHeight();
        if (GameScreen.hudDigitStrip != null) {
            h = GameScreen.hudDigitHeight;
        }
        if (h < imgH) {
            h = imgH;
        }
        int mh = h;
        if (mh < imgH) {
            mh = imgH;
        }
        if (GameScreen.menuImage == null) {
            g.setColor(15705682);
            g.fillRect(0, 0, GameScreen.screenWidth, mh + (GameScreen.margin << 1));
        }
        int x = GameScreen.margin;
        final int y = GameScreen.margin + (h >> 1);
        if (GameScreen.starStripImage != null) {
            // advance the strip animation every second frame
            ++GameScreen.headerStripTick;
            if (GameScreen.headerStripTick >= 2) {
                GameScreen.headerStripTick = 0;
                if (++GameScreen.headerStripFrame >= GameScreen.starCols) {
                    GameScreen.headerStripFrame = 0;
                }
            }
            // starStripImage is a horizontal strip of starCols frames, each starW wide. The clip
            // shows one frame, and the image is shifted left by headerStripFrame frames, so frame 3 with
            // starW 16 shifts it 48 pixels.
            int offset = 0;
            for (int i = 0; i < GameScreen.headerStripFrame; ++i) {
                offset += GameScreen.starW;
            }
            g.setClip(x, y - (GameScreen.starH >> 1), GameScreen.starW, GameScreen.starH);
            g.drawImage(GameScreen.starStripImage, x - offset, y - (GameScreen.starH >> 1), Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            x += GameScreen.starW;
        } else if (GameScreen.levelStarImages != null && GameScreen.levelStarImages[1] != null) {
            // This raises h after the left side's y was fixed, so only the score and its icon on
            // the right use headerMinHeight.
            if (h < GameScreen.headerMinHeight) {
                h = GameScreen.headerMinHeight;
            }
            g.drawImage(GameScreen.levelStarImages[1], x, y, Graphics.LEFT | Graphics.VCENTER);
            x += GameScreen.levelStarWidth;
        }
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        drawText(g, "" + GameScreen.starTotal, x + GameScreen.margin, y, Graphics.LEFT | Graphics.VCENTER);
        // The score is right-aligned at the right margin, and its icon is placed one margin to the
        // left of the score text.
        x = GameScreen.screenWidth - GameScreen.margin;
        final int y2 = GameScreen.margin + (h >> 1);
        drawText(g, "" + GameScreen.coinTotal, x, y2, Graphics.RIGHT | Graphics.VCENTER);
        x -= measureText("" + GameScreen.coinTotal);
        x -= GameScreen.margin;
        if (GameScreen.statusIconImages != null && GameScreen.statusIconImages[3] != null) {
            g.drawImage(GameScreen.statusIconImages[3], x, y2, Graphics.RIGHT | Graphics.VCENTER);
        }
    }


    private static void drawLevelSelect(final Graphics g) {
        // Layers are painted back to front: background, fade, page scroller, page dots, header,
        // soft keys. Reordering them changes what covers what.
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        g.setColor(5227642);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        drawFade(g);
        drawScroller(g);
        drawPageDots(g);
        drawHeader(g);
        paintSoftKeys(g, 1, 0);
    }


    private static void drawItemCount(final Graphics g, final int softKeySlot, final int cx, final int cy) {
        if (GameScreen.screenState != 2) {
            return;
        }
        if (softKeySlot != 5) {
            return;
        }
        if (GameScreen.itemBoxCount <= 0) {
            return;
        }
        // itemCountStripImage is a strip of badges, each itemCountFrameWidth wide, and count n shows frame n-1. For
        // example, count 3 with width 20 shifts the strip 40 pixels left.
        int dist = 0;
        for (int i = 1; i < GameScreen.itemBoxCount; ++i) {
            dist += GameScreen.itemCountFrameWidth;
        }
        final int x1 = cx - (GameScreen.itemCountFrameWidth >> 1);
        final int y1 = cy - (GameScreen.itemCountFrameHeight >> 1);
        if (GameScreen.itemCountStripImage != null) {
            g.setClip(x1, y1, GameScreen.itemCountFrameWidth, GameScreen.itemCountFrameHeight);
            g.drawImage(GameScreen.itemCountStripImage, x1 - dist, y1, Graphics.TOP | Graphics.LEFT);
        } else if (GameScreen.hudDigitStrip != null) {
            g.setColor(16777215);
            g.fillRect(x1, y1, GameScreen.hudDigitWidth, GameScreen.hudDigitHeight);
            g.setColor(16711680);
            g.fillRect(x1 + 1, y1 + 1, GameScreen.hudDigitWidth - 1, GameScreen.hudDigitHeight - 1);
            drawText(g, GameScreen.itemBoxCount + "", x1, y1, Graphics.TOP | Graphics.LEFT);
        }
    }



    public static void paintSoftKeys(Graphics graphics, int slotA, int slotB) {
        if (skipPaint) {
            return;
        }
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // let the slide-in offsets decay towards zero
        if (softKeySlideY != 0) {
            softKeySlideY -= Assets.divide(softKeySlideY, 2);
            if (softKeySlideY < Assets.fixedOne && softKeySlideY > -Assets.fixedOne) {
                softKeySlideY = 0;
            }
        }
        if (softKeySlideX != 0) {
            softKeySlideX -= Assets.divide(softKeySlideX, 2);
            if (softKeySlideX < Assets.fixedOne && softKeySlideX > -Assets.fixedOne) {
                softKeySlideX = 0;
            }
        }
        // The HUD draws against the full screen. The caller's clip is saved above and must be
        // restored at the end, because later drawing depends on it.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        int hudY = screenHeight - softKeyHeight - softKeyMargin;
        if (slotA >= 0) {
            int flash = 0;
            if (countdowns[0] > 0 && softKeyFlashImage != null) {
                flash = 1;
            }
            // Slot 5 also flashes while cursorMode is 1 and on even, non-zero blink counts.
            if (slotA == 5) {
                if (cursorMode == 1) {
                    flash = 1;
                }
                if (itemGainBlinkTimer > 0 && itemGainBlinkTimer % 2 == 0) {
                    flash = 1;
                }
            }
            int y;
            int endX;
            if (softKeyImage != null) {
                int slotHeight = 0;
                // This adds up to slotA * softKeyHeight, the vertical offset of this slot's row in
                // the badge sheet.
                for (int i = 0; i < slotA; i++) {
                    slotHeight += softKeyHeight;
                }
                int x = softKeyMargin - Assets.toPixels(softKeySlideX) - softKeyBadgeHideOffset;
                y = hudY + Assets.toPixels(softKeySlideY);
                endX = x + softKeyWidth;
                graphics.setClip(x, y, softKeyWidth, softKeyHeight);
                // The badge sheet is a vertical strip with one badge per slot, and the clip shows
                // a single badge. Drawing the sheet slotHeight pixels higher brings row slotA into
                // view: slot 2 with softKeyHeight 20 draws 40 px up.
                graphics.drawImage(flash != 0 ? softKeyFlashImage : softKeyImage, x, y - slotHeight, Graphics.TOP | Graphics.LEFT);
            } else {
                int itemWidth = fonts[systemFontIndex].stringWidth(textTable[14][slotA]) + 10;
                int textHeight = fonts[systemFontIndex].getHeight() + 10;
                int x = softKeyMargin - Assets.toPixels(softKeySlideX);
                y = screenHeight - textHeight + Assets.toPixels(softKeySlideY);
                endX = x + itemWidth;
                graphics.setColor(15705682);
                graphics.fillRect(x, y, itemWidth, textHeight);
                graphics.setColor(0);
                graphics.drawRect(x, y, itemWidth - 1, textHeight - 1);
                fonts[systemFontIndex].drawString(graphics, textTable[14][slotA], itemWidth >> 1, screenHeight - (textHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
            }
            drawItemCount(graphics, slotA, endX, y);
            // The tap area spans twice the half-badge width and reaches one badge height above the
            // HUD row.
            if (isPointerTapped(0, hudY - softKeyHeight, softKeyWidth << 1, softKeyHeight << 1)) {
                pendingAction = -6;
                shortVibrationPending = true;
                refreshScreen();
            }
        }
        if (slotB >= 0) {
            int flash = 0;
            if (countdowns[1] > 0 && softKeyFlashImage != null) {
                flash = 1;
            }
            if (softKeyImage != null) {
                int slotHeight = 0;
                for (int i = 0; i < slotB; i++) {
                    slotHeight += softKeyHeight;
                }
                int x = screenWidth - softKeyWidth - softKeyMargin + Assets.toPixels(softKeySlideX) + softKeyBadgeHideOffset;
                int y = hudY + Assets.toPixels(softKeySlideY);
                graphics.setClip(x, y, softKeyWidth, softKeyHeight);
                graphics.drawImage(flash != 0 ? softKeyFlashImage : softKeyImage, x, y - slotHeight, Graphics.TOP | Graphics.LEFT);
            } else {
                int itemWidth = fonts[systemFontIndex].stringWidth(textTable[14][slotB]) + 10;
                int textHeight = fonts[systemFontIndex].getHeight() + 10;
                graphics.setColor(15705682);
                graphics.fillRect(screenWidth - itemWidth, screenHeight - textHeight, itemWidth, textHeight);
                graphics.setColor(0);
                graphics.drawRect(screenWidth - itemWidth, screenHeight - textHeight, itemWidth - 1, textHeight - 1);
                fonts[systemFontIndex].drawString(graphics, textTable[14][slotB], screenWidth - (itemWidth >> 1), screenHeight - (textHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
            }
            if (isPointerTapped(screenWidth - (softKeyWidth << 1), hudY - softKeyHeight, softKeyWidth << 1, softKeyHeight << 1)) {
                pendingAction = -7;
                shortVibrationPending = true;
                refreshScreen();
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }


    private static void drawFramePart(Graphics graphics, int frame, int x, int y) {
        if (frame == 0) {
            return;
        }
        if (frameImageIndex[frame] < 0) {
            return;
        }
        if (cachedImages[frameImageIndex[frame]] == null) {
            return;
        }
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Frame 0 and a negative image index both mean there is no part to draw, and the checks
        // above return before any clip change.
        int drawX = x + frameDrawOffsetX[frame];
        int drawY = y + frameDrawOffsetY[frame];
        int width = frameWidths[frame];
        int height = frameHeights[frame];
        int partX = drawX;
        int partY = drawY;
        if (drawX < screenWidth && drawY < screenHeight && drawX + width >= 0 && drawY + height >= 0) {
            // intersect the frame rectangle with the current clip
            if (partX < clipX) {
                width -= clipX - partX;
                partX = clipX;
            }
            if (partY < clipY) {
                height -= clipY - partY;
                partY = clipY;
            }
            if (partX + width > clipX + clipWidth) {
                width = clipX + clipWidth - partX;
            }
            if (partY + height > clipY + clipHeight) {
                height = clipY + clipHeight - partY;
            }
            // A frame fully outside the clip ends up with a non-positive width or height and is
            // not drawn.
            if (width > 0 && height > 0) {
                graphics.setClip(partX, partY, width, height);
                // The whole image is shifted back by the frame's source position, so the clip
                // exposes only this frame's region of the image.
                graphics.drawImage(cachedImages[frameImageIndex[frame]], drawX - frameSourceX[frame], drawY - frameSourceY[frame], Graphics.TOP | Graphics.LEFT);
            }
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }


    public static void paintBottomBannerNow() {
        // State 12 is set only for this synchronous repaint and the previous state is restored
        // afterwards, so code reading screenState later never sees 12.
        byte previousState = screenState;
        screenState = 12;
        NET_Lizard.screen.repaintNow();
        screenState = previousState;
    }


    private static void drawBottomBanner(Graphics graphics, String text) {
        int bannerHeight = fonts[systemFontIndex].getHeight() + 6;
        int bannerY = screenHeight - bannerHeight - softKeyHeight - 5;
        fillClipRect(graphics, 0, bannerY, screenWidth, bannerHeight, 15705682, 128);
        // The text sits inside a banner placed above the badge row, with a 5 px gap between them.
        fonts[systemFontIndex].drawString(graphics, text, centerX, bannerY + fonts[systemFontIndex].getHeight() + 3, Graphics.BOTTOM | Graphics.HCENTER);
    }


    private static void drawWrappedTextPanel(Graphics graphics) {
        drawFade(graphics);
        int menuWidth = panelWidth4;
        int entryPadding = Assets.fonts[systemFontIndex].lineSpacing;
        int entryHeight = Assets.fonts[systemFontIndex].getHeight();
        int entryStep = entryHeight + entryPadding;
        // A quarter of the free horizontal space becomes the frame margin on each side of the
        // list.
        int menuGap = (screenWidth - menuWidth) >> 2;
        int menuHeight = 0;
        int lineCount = Assets.wrappedText.length;
        for (int i = 0; i < lineCount; i++) {
            menuHeight += entryStep;
        }
        // The loop adds padding after every line, and this removes the padding after the last one.
        // 4 lines of height 12 with padding 3 give 4*15-3 = 57.
        menuHeight -= entryPadding;

        int menuX = (screenWidth - menuWidth) >> 1;
        int menuY = (screenHeight - softKeyHeight - menuHeight) >> 1;
        drawFramedPanel(graphics, menuX - menuGap, menuY - menuGap, menuWidth + (menuGap << 1), menuHeight + (menuGap << 1));

        // Starts half an entry down, and each line advances by one entry step.
        int drawY = menuY + (entryHeight >> 1);
        for (int i = 0; i < lineCount; i++) {
            Assets.fonts[systemFontIndex].drawString(graphics, Assets.wrappedText[i], menuX, drawY, Graphics.LEFT | Graphics.VCENTER);
            drawY += entryStep;
        }
        // A tap anywhere on the screen queues action 53.
        if (isPointerTapped(0, 0, screenWidth, screenHeight)) {
            pendingAction = 53;
            shortVibrationPending = true;
        }
        paintSoftKeys(graphics, 1, 2);
    }


    public static void fillClipRect(Graphics graphics, int x, int y, int width, int height, int color, int alpha) {
        // Only numberIcons enables alpha blending. Otherwise alpha is ignored and the fill is
        // opaque, clipped to the rectangle, and the previous clip is put back.
        if (alphaBlendSupported) {
            BaseScreen.fadeRect(graphics, x, y, width, height, color, alpha);
        } else {
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            graphics.setColor(color);
            graphics.setClip(x, y, width, height);
            graphics.fillRect(x, y, width, height);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }


    private static void showDemoLimitOverlay() {
        inMainMenu = false;
        inLoop = true;
        OverlayPainter.start();
    }


    private static void openOnlineServicePanel() {
        DialogPainter.openServicePanel(0, screenHeight);
        DialogPainter.setText(null);
        refreshScreen();
        pendingAction = 0;
    }


    private static void openUrl() {
        try {
            // platformRequest can throw. In that case the URL is shown in a dialog, and any
            // failure there is ignored so this method never throws.
            NET_Lizard.midlet.platformRequest(siteUrl);
        } catch (Exception e) {
            try {
                DialogPainter.show(null, DialogPainter.texts[9][0] + siteUrl);
            } catch (Exception openError) {
            }
        }
    }


    private static void openRecordServicePanel() {
        loadMenuImage("");
        cacheImages(6, false);
        DialogPainter.openServicePanel(0, screenHeight);
        DialogPainter.setImage(null);
        menuImage = null;
        cachedImages = null;
        loadMenuImage("");
        refreshScreen();
        pendingAction = 0;
    }


    public final void startThread() {
        // The canvas is made current before the thread starts, so the loop's first frames go to a
        // visible screen.
        Display.getDisplay(NET_Lizard.midlet).setCurrent(this);
        gameThread.start();
    }


    private static int sumAllLevelScores() {
        int total = 0;

        // Sums the first levelCount entries, so coinsTable must be at least that long.
        for (int i = 0; i < levelCount; ++i) {
            total += coinsTable[i];
        }

        return total;
    }


    private static int totalStars() {
        int total = 0;
        for (int i = 0; i < levelCount; i++) {
            total += starRating(i);
        }
        return total;
    }


    private static int countTracks(String prefix) {
        // Counts tracks named prefix0, prefix1, ... in any of the four formats, stopping at the
        // first index with none of them. A gap ends the count, and a missing prefix0 gives 0.
        int index = 0;
        while (true)
            if (Assets.archive.fileSize(prefix + index + ".mid") > 0 || Assets.archive.fileSize(prefix + index + ".amr") > 0 || Assets.archive.fileSize(prefix + index + ".mp3") > 0 || Assets.archive.fileSize(prefix + index + ".wav") > 0) {
                index++;
            } else {
                return index;
            }
    }


    private static int findSolidCell(int column, int row, int width) {
        if (row < 0) {
            return -1;
        }
        int offset = 0;
        boolean hasBounds;
        // search alternately to the right and to the left, widening each round
        do {
            hasBounds = false;
            for (int i = 0; i < 2; i++) {
                if (i == 0) {
                    offset = Assets.abs(offset) + 1;
                } else {
                    offset = -offset;
                }
                if (column + offset >= 0 && column + offset < width) {
                    hasBounds = true;
                    if (cellFlags[row][column + offset] != 0) {
                        return column + offset;
                    }
                }
            }
        } while (hasBounds);
        return -1;
    }


    private static int textWidth(String text) {
        if (text == null) {
            return 0;
        }
        int length = text.length();
        if (length <= 0) {
            return 0;
        }
        // This is fixed-pitch width without trailing spacing: 3 chars, width 6, spacing 1 gives
        // 3*7-1 = 20.
        return length * (charWidth + digitSpacing) - digitSpacing;
    }


    private static int getLineHeight() {
        if (hudDigitStrip == null) {
            return fonts[systemFontIndex].getHeight();
        }
        return hudDigitHeight;
    }


    private static int measureText(String text) {
        if (text == null) {
            return 0;
        }
        int length = text.length();
        if (length <= 0) {
            return 0;
        }
        if (hudDigitStrip == null) {
            return fonts[systemFontIndex].stringWidth(text);
        }
        // With a badge image every character takes hudDigitWidth plus charSpacing, and the final
        // spacing is removed afterwards.
        int width = 0;
        for (int i = 0; i < length; i++) {
            width += hudDigitWidth + charSpacing;
        }
        return width - charSpacing;
    }


    /**
     * Levels are counted from 1, nine per page. currentLevel 9 gives index 10, which lands on page
     * 1. Anything beyond the last page maps to the last page.
     */
    private static int findPageIndex() {
        int index = currentLevel + 1;
        int pages = getPageCount();
        for (int page = 0; page < pages; page++) {
            int perPage = getCellsPerPage();
            if (index <= perPage) {
                return page;
            }
            index -= perPage;
        }
        return pages - 1;
    }


    /**
     * Modes other than the four give -1, which getIconWidth treats as "no icon" through its
     * channel > 0 check.
     */
    private static int getGoalIconIndex() {
        switch (gameMode) {
            case MODE_SCORE_A:
                return 4;
            case MODE_SCORE_B:
                return 8;
            case MODE_CLASSIC:
                return 2;
            case MODE_P_BOMB:
                return 6;
        }
        return -1;
    }


    /**
     * Left gives one string "a/b". Right splits it into ["a/", "b"] so the two parts can be drawn
     * apart. With goalProgress 3 and goalTotal 10: ["3/10"] or ["3/", "10"]. Modes outside the four
     * leave texts[0] null, and measureText treats null as width 0.
     */
    private static String[] buildStatusTexts(boolean left) {
        int index = left ? 0 : 1;
        // Only the right-hand array has a second entry, so index 1 is written only when left is
        // false.
        String[] texts = new String[left ? 1 : 2];
        if (!left) {
            texts[1] = "";
        }
        switch (gameMode) {
            case MODE_SCORE_A:
                texts[0] = goalProgress + "/";
                texts[index] = texts[index] + goalTotal;
                break;
            case MODE_SCORE_B:
                texts[0] = goalProgress + "/";
                texts[index] = texts[index] + goalTotal;
                break;
            case MODE_CLASSIC:
                texts[0] = coins + "/";
                texts[index] = texts[index] + coinGoal;
                break;
            case MODE_P_BOMB:
                texts[0] = goalProgress + "/";
                texts[index] = texts[index] + goalTotal;
                break;
        }
        return texts;
    }


    private static int sumReachedLevelScores() {
        int total = 0;
        for (int i = 0; i < unlockedLevelCount; i++) {
            total += coinsTable[i];
        }
        return total;
    }


    private static int getIconWidth(int slot) {
        int width = 0;
        switch (slot) {
            case 0:
                if (statusIconImages != null && statusIconImages[5] != null) {
                    width = statusIconImages[5].getWidth();
                } else {
                    width = fonts[systemFontIndex].stringWidth("L.");
                }
                break;
            case 1:
                int channel = getGoalIconIndex();
                if (channel > 0 && statusIconImages != null && statusIconImages[channel] != null) {
                    width = statusIconImages[channel].getWidth();
                }
                break;
            case 2:
                if (statusIconImages != null && limitIconIndex >= 0 && statusIconImages[limitIconIndex] != null) {
                    width = statusIconImages[limitIconIndex].getWidth();
                }
                break;
        }
        return width;
    }


    private static int getTextWidthFor(int slot, boolean left) {
        int width = 0;
        switch (slot) {
            case 0:
                String levelText = "" + (currentLevel + 1);
                width = measureText(levelText);
                break;
            case 1:
                // Only the first part is measured, so on the right side this is the width of "a/"
                // alone.
                String[] texts = buildStatusTexts(left);
                width = measureText(texts[0]);
                break;
            case 2:
                // While a timer runs, the width of "00:00" is used. formatTime always yields five
                // characters, so the width stays put as the time changes.
                if (timeLimitMillis > 0) {
                    width = measureText("00:00");
                } else if (moveLimit > 0) {
                    if (left) {
                        width = measureText(movesMade + "/" + moveLimit);
                    } else {
                        width = measureText("/" + moveLimit);
                    }
                }
                break;
        }
        return width;
    }


    private static int starRating(int ratedLevel) {
        if (levelUsage[ratedLevel] == 0 || levelUsage[ratedLevel] > levelUsageLimits[ratedLevel]) {
            return 0;
        }
        // This is the share of the maximum still unused, so a smaller value earns more stars. Max
        // 60000 with 40000 gives 33% and 3 stars, 25% gives 2, 15% gives 1, and 10% or less gives
        // 0. A value of zero or above the maximum always yields 0.
        int percentage = (levelUsageLimits[ratedLevel] - levelUsage[ratedLevel]) * 100 / levelUsageLimits[ratedLevel];
        return percentage > 30 ? 3 : percentage > 20 ? 2 : percentage > 10 ? 1 : 0;
    }


    private static int getPageCount() {
        return mapPageSpots.length;
    }


    private static int getCellsPerPage() {
        return 9;
    }


    private static int clampX(int column) {
        int x = centerX - mapPageSpots[column][0];
        // Without a background image there is no map edge to clamp against, so the raw centred
        // offset is returned.
        if (mapBackgroundImage == null) {
            return x;
        }
        if (x > 0) {
            x = 0;
        }
        // Runs after the x > 0 check, so when the map is narrower than the screen this rule wins
        // and x becomes positive. Otherwise x stays within [screenWidth - mapImageW, 0].
        if (screenWidth - x > mapImageW) {
            x = screenWidth - mapImageW;
        }
        return x;
    }


    private static int clampY(int row) {
        int y = centerY - mapPageSpots[row][1];
        if (mapBackgroundImage == null) {
            return y;
        }
        if (y > 0) {
            y = 0;
        }
        // As in clampX, this check wins over y > 0 when the map is shorter than the screen.
        if (screenHeight - y > mapHeight) {
            y = screenHeight - mapHeight;
        }
        return y;
    }


    private static int totalCellSpan() {
        int columns = getPageCount();
        int total = 0;
        for (int i = 0; i < columns; i++) {
            total += getCellsPerPage();
        }
        return total;
    }


    public static int findLastLoaded(int wantedFont) {
        // Walks down to the nearest loaded font. Index 0 is returned even if it is not loaded.
        while (wantedFont > 0 && fonts[wantedFont].image == null) {
            wantedFont--;
        }
        return wantedFont;
    }


    /**
     * Returns how many non-empty cells lie between (column, row) and the grid edge. Direction 1
     * scans the row, anything else scans the column, and reverse scans toward index 0. The offset
     * starts as the full distance and loses one per empty cell, so in row [1,0,1,X] at column 3
     * reversed the result is 3 - 1 = 2.
     */
    private static int findCellOffset(int column, int row, int direction, boolean reverse) {
        if (direction == 1) {
            if (reverse) {
                int offset = column;
                for (int i = 0; i < column; i++) {
                    if (cellFlags[row][i] == 0) {
                        offset--;
                    }
                }
                return offset;
            } else {
                int offset = boardColumnCount - column - 1;
                for (int i = column + offset; i > column; i--) {
                    if (cellFlags[row][i] == 0) {
                        offset--;
                    }
                }
                return offset;
            }
        } else if (reverse) {
            int offset = row;
            for (int i = 0; i < row; i++) {
                if (cellFlags[i][column] == 0) {
                    offset--;
                }
            }
            return offset;
        } else {
            int offset = rowCount - row - 1;
            for (int i = row + offset; i > row; i--) {
                if (cellFlags[i][column] == 0) {
                    offset--;
                }
            }
            return offset;
        }
    }


    private static int getSelectedLevelIndex() {
        int total = 0;

        int height;
        for (height = 0; height < currentLevelPage; ++height) {
            total += getCellsPerPage();
        }

        // This is a linear index: nine cells for each full column before currentLevelPage, plus the
        // position within it.
        height = total + selectedLevelSlot;
        return height;
    }


    /**
     * Gives mm:ss with the hours dropped: 3725000 ms is 3725 s, which becomes "02:05". It also
     * fills both digit arrays, which must each hold at least two entries.
     */
    private static String formatTime(long milliseconds) {
        int totalSeconds = (int) (milliseconds / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds - seconds) % 3600 / 60;
        timerMinutesDigits[1] = minutes % 10;
        timerMinutesDigits[0] = minutes / 10;
        timerSecondsDigits[1] = seconds % 10;
        timerSecondsDigits[0] = seconds / 10;
        StringBuffer buffer = new StringBuffer();
        buffer.append(timerMinutesDigits[0]);
        buffer.append(timerMinutesDigits[1]);
        buffer.append(":");
        buffer.append(timerSecondsDigits[0]);
        buffer.append(timerSecondsDigits[1]);
        return buffer.toString();
    }


    private static int getWobbleOffset() {
        // Eight-step wave over animCycle: 0, 1, 2, 1, 0, -1, -2, -1.
        int step = animCycle % 8;
        switch (step) {
            case 0:
            case 4:
                return 0;
            case 1:
            case 3:
                return 1;
            case 2:
                return 2;
            case 5:
            case 7:
                return -1;
            case 6:
                return -2;
        }
        return 0;
    }


    public final void hideNotify() {
        screenHidden = true;
        hideCount = 1;
        stopSound();
        // Pauses only during live play, not while loading, and not when the overlay is running.
        // The step timer is reset so the time spent hidden is not counted as one frame.
        if (inLoop && !resultPanelShown) {
            lastCountdownTickTime = 0L;
            if (!OverlayPainter.isRunning()) {
                inPauseMenu = true;
                inLoop = false;
            }
        }
    }


    public static final String getBlank() {
        return "";
    }


    public static final int getBestScore() {
        return bestScore;
    }


    private static void loadLevelDurations() {
        levelUsageLimits = new int[levelCount];
        byte[] data = Assets.archive.readBytes(Assets.decodeString(LEVEL_FILE), -1);
        int index = 0;
        // each record: width and height bytes, a 16-bit fallback value at +4,
        // a 16-bit time in seconds at +6, then a 25-byte header plus width * height cells
        for (int j = 0; index < data.length; j++) {
            int recordWidth = data[index];
            int recordHeight = data[index + 1];
            int fallback = ((data[index + 4] & 255) << 8) + (data[index + 5] & 255);
            int seconds = ((data[index + 6] & 255) << 8) + (data[index + 7] & 255);

            // A zero time keeps the 16-bit fallback value, and non-zero seconds are converted to
            // milliseconds: 90 becomes 90000.
            if (seconds * 1000 > 0) {
                fallback = seconds * 1000;
            }

            levelUsageLimits[j] = fallback;
            index += 25 + recordWidth * recordHeight;
        }
    }


    private static void rebuildGrid() {
        // tileData is cleared before every cell is prepared again, row by row.
        tileData = null;
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < boardColumnCount; col++) {
                prepareTile(col, row);
            }
        }
    }


    private void initLayout() {
        screenWidth = getWidth();
        screenHeight = getHeight();
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        // Assets.init must run before fonts is read, because fonts aliases the array it sets up.
        Assets.init(this, screenWidth, screenHeight);
        fonts = Assets.fonts;
    }


    private static void resetCursor() {
        // The camera defaults to the grid centre, and firstMoveHintActive moves it to the cursor cell
        // instead.
        cursorColumn = boardColumnCount >> 1;
        cursorRow = rowCount >> 1;
        if (firstMoveHintActive) {
            cursorColumn = hintMoves[shownHintIndex][0];
            cursorRow = hintMoves[shownHintIndex][1];
        }
        cursorMode = 0;
        // Runs after cursorMode is reset, so the cursor never rests on an empty cell.
        skipEmptyCursor();
    }


    /**
     * bounds must have at least five entries, and entry 3 is left untouched. Entries 0 and 1 are
     * fixed-point positions inside the span, 2 lies between one and two screen heights, and 4 is
     * below spriteImageCount.
     */
    private static void placeFloatingSprite(int[] bounds, int startX, int startY, int spanX, int spanY) {
        int viewHeight = screenHeight;
        int maxHeight = viewHeight << 1;
        bounds[4] = Assets.randomInt(0, spriteImageCount - 1);
        bounds[0] = Assets.toFixed(Assets.randomInt(startX, (startX + spanX) - 1));
        bounds[1] = Assets.toFixed(Assets.randomInt(startY, (startY + spanY) - 1));
        bounds[2] = Assets.randomInt(viewHeight, maxHeight);
    }


    private static void computeTopPanelHeight() {
        if (statusIconImages != null && statusIconImages[0] != null) {
            topPanelHeight = statusIconImages[0].getHeight();
        } else {
            // Without an icon the button is one text line tall plus a margin above and below.
            topPanelHeight = fonts[smallFontIndex].getHeight();
            topPanelHeight += margin << 1;
        }
        topPanelSlideOffset = topPanelHeight;
    }


    private static void initHudLayout() {
        // softKeyBadgeHideDistance is 1.5 half-badges: a softKeyWidth of 20 gives 30.
        softKeyBadgeHideDistance = softKeyWidth + (softKeyWidth >> 1);
        controlsHideDistance = softKeyHeight;
        softKeyBadgeHideOffset = softKeyBadgeHideDistance;
        softKeyBadgeSlideDirection = -1;
        controlsHideOffset = controlsHideDistance;
        controlsSlideDirection = -1;
        buttonStyle = 0;
        if (!landscapeLayout) {
            buttonStyle = 2;
        }
        // touchControlsOn overrides the non-compact setting, so the resulting controlsWaitTicks is 1, 2 or 0
        // in that order of priority.
        if (touchControlsOn) {
            buttonStyle = 1;
        }
        softKeyBadgeWaitTicks = 0;
        controlsWaitTicks = 0;
    }



    /**
     * 初始化各关卡的时间上限
     */
    private static void initLevelTimeLimits() {
        basePoints = 5;
        levelTimes = new long[levelCount];
        // Level 0 gets 180999 ms. Levels 1 to 4 each add 90000 and later levels add 60000, so [4]
        // = 540999 and [5] = 600999. This needs levelCount to be at least 1.
        levelTimes[0] = 180999L;
        for (int i = 1; i < levelCount; i++) {
            levelTimes[i] = levelTimes[i - 1];
            if (i < 5) {
                levelTimes[i] += 90000L;
            } else {
                levelTimes[i] += 60000L;
            }
        }
    }


	private static void showLevelLoadingProgress(int progressStepCount) {
		loadMenuImage("");
		loadFonts(false, true);
		loadPuImages();
		cacheImages(5, false);
		screenState = 5;
		int y = fonts[systemFontIndex].getHeight();
		int h = screenWidth >> 1;
		// Subtraction binds tighter than the shift, so x is (screenWidth - h) / 2. With width 240
		// the box is 120 wide at x 60.
		Assets.startProgress(progressStepCount, screenWidth - h >> 1, centerY, h, y,
				textTable[0][6]);
	}


	/**
	 * 设置关卡数据
	 * 
	 * @param levelIndex
	 *            关卡索引
	 */
	private static void setupLevel(int levelIndex) {
		parseLevel(levelIndex);
		checkBoardDone(true);
		boardPixelWidth = boardColumnCount * cellWidth;
		boardPixelHeight = rowCount * cellHeight;

		boardOffsetX = (screenWidth - boardPixelWidth) >> 1;
		// The board is centred horizontally and centred vertically in the space between the header
		// and the badge strip. For example, screenWidth 240 with 8 columns of 29 gives boardPixelWidth
		// 232 and boardOffsetX 4.
		boardOffsetY = topPanelHeight + ((screenHeight - boardPixelHeight - topPanelHeight - softKeyHeight) >> 1);
		placeBoardForLandscape();
		animSlots = (boardColumnCount) * rowCount >> 1;
		int cellIndex = 0;
		cellTileIndexes = new int[rowCount][boardColumnCount];
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < boardColumnCount; j++) {
				// Cells are numbered row-major, so cellTileIndexes[i][j] == i * boardColumnCount + j. This
				// is the tileData index used everywhere else.
				cellTileIndexes[i][j] = cellIndex++;
			}
		}
		// One row of 8 ints per slot, with (boardColumnCount - 1) * rowCount * 2 slots. For example, 8
		// columns and 6 rows give 84.
		hintMoves = new int[(boardColumnCount - 1) * rowCount <<  1][8];

	}


	/**
	 * 加载音乐标记
	 */
	private static void loadMusicFlags() {
		musicTrackCount = countTracks("/mm");
		soundFileCount = countTracks("/");
		musicTracksFound = musicTrackCount != 0;

		// audioFilesPresent is false only when all three sources are empty.
		if (Assets.archive.fileSize("/mm.mid") <= 0 && soundFileCount == 0 && musicTrackCount == 0) {
			audioFilesPresent = false;
			return;
		}
		audioFilesPresent = true;
	}


	/**
	 * 开启游戏
	 */
	private static void showLevelResult() {
		resultPanelShown = true;

		coinsTable[currentLevel] = coins;
		// A positive time limit stores the time left minus the elapsed milliseconds. Otherwise the
		// stored value is movesMade.
		levelUsage[currentLevel] = timeLimitMillis > 0 ? (timeLimitMillis - (int) timeLeftMillis)
				: movesMade; // 存储时间
		earnedStarCount = starRating(currentLevel);
		coinTotal = sumAllLevelScores();

		paidHintShown = (false);
		playEffectSound(levelWon ? 2 : 3);

		lineHeight = lineSpacing = fonts[systemFontIndex].getHeight();
		dialogWidth = 0;
		int w;
		starOverlayCountdowns= new int[starSlotCount];
		for (int i = 0; i < starSlotCount; i++) {
			starOverlayCountdowns[i] = -1;
		}
		for (int i = 0; i < textTable[3].length; i++) {
			w = fonts[systemFontIndex].stringWidth(textTable[3][i]);
			// Rows after the title reserve room for a five-digit value.
			if(i>=1)
				w+=fonts[systemFontIndex].stringWidth("00000");
			if (dialogWidth < w) {
				dialogWidth = w;
			}
		}
		// Padding of one line height on each side.
		dialogWidth += lineHeight << 1;
		int rows;
		if (gameMode == MODE_CLASSIC) {
			rows = 4;
		} else {
			rows = 5;
		}
		// Four rows in mode 5, otherwise five, plus one extra line. With lineHeight 12 and five
		// rows this is 132.
		dialogHeight = (lineHeight + lineSpacing) * rows
				+ lineHeight;
		// A star row is added only if the star images loaded. An out-of-memory error nulls
		// resultStarImages to drop it.
		if(resultStarImages!=null){
			dialogHeight+=lineHeight + starImageHeight;
		}
	}


	/**
	 * 初始化方块位置
	 */
	private static void scatterTilesForEntry() {
		// Repeat until settleBlocks reports no more change, so the positions below start from a
		// settled board.
		while (settleBlocks(false))
			/* loop */;

		for (int j = 0; j < rowCount; j++) {
			for (int i = 0; i < boardColumnCount; i++) {
				int cIn = cellTileIndexes[j][i];
				switch (tileData[cIn][0]) {
				case 13:
				case 14:
				case 15:
					break;
				default:
					// Tiles of type 13 to 15 are left in place here and in every pattern below.
					// Every other tile is lifted by a random amount within the board height.
					tileData[cIn][4] -= Assets
							.randomBelow(boardPixelHeight);
				}
			}
		}

		int ddv = 0;
		int nn = 0;
		// Cases 0 to 6 each pick one entry pattern for the refill. Index 6 is a per-tile delay
		// that grows by blockHeight per row or column stepped. Index 3 and index 4 are start
		// offsets.
		switch (Assets.randomInt(0, 6)) {
		case 0:
			for (int j = rowCount - 1; j >= 0; j--) {
				for (int i = 0; i < boardColumnCount; i++) {
					int cIn = cellTileIndexes[j][i];
					switch (tileData[cIn][0]) {
					case 13:
					case 14:
					case 15:
						break;
					default:
						tileData[cIn][6] = ddv;
					}
				}
				ddv += panelWidth;
			}
			break;
		case 1:
			for (int i = 0; i < boardColumnCount; i++) {
				for (int j = rowCount - 1; j >= 0; j--) {
					int cIn = cellTileIndexes[j][i];
					switch (tileData[cIn][0]) {
					case 13:
					case 14:
					case 15:
						break;
					default:
						tileData[cIn][6] = ddv;
					}
				}
				ddv += panelWidth;
			}
			break;
		case 2:
			for (int i = boardColumnCount - 1; i >= 0; i--) {
				for (int j = rowCount - 1; j >= 0; j--) {
					int cIn = cellTileIndexes[j][i];
					switch (tileData[cIn][0]) {
					case 13:
					case 14:
					case 15:
						break;
					default:
						tileData[cIn][6] = ddv;
					}
				}
				ddv += panelWidth;
			}
			break;
		case 3:
			for (int j = rowCount - 1; j >= 0; j--) {
				for (int i = 0; i < boardColumnCount; i++) {
					int cIn = cellTileIndexes[j][i];
					switch (tileData[cIn][0]) {
					case 13:
					case 14:
					case 15:
						break;
					default:
						tileData[cIn][6] = ddv;
						tileData[cIn][3] = -Assets
								.randomBelow(boardPixelWidth);
						tileData[cIn][4] = 0;
					}
				}
				ddv += panelWidth;
			}
			break;
		case 4:
			for (int j = rowCount - 1; j >= 0; j--) {
				for (int i = 0; i < boardColumnCount; i++) {
					int cIn = cellTileIndexes[j][i];
					switch (tileData[cIn][0]) {
					case 13:
					case 14:
					case 15:
						break;
					default:
						tileData[cIn][6] = ddv;
						tileData[cIn][3] = Assets.randomBelow(boardPixelWidth);
						tileData[cIn][4] = 0;
					}
				}
				ddv += panelWidth;
			}
			break;
		case 5: // 行间交替方向
			for (int j = rowCount - 1; j >= 0; j--) {
				// nn flips on every row, starting at 1 on the bottom row. The bottom row therefore
				// enters from the negative side and the rows above alternate.
				if (++nn >= 2)
					nn = 0;

				for (int i = 0; i < boardColumnCount; i++) {
					int cIn = cellTileIndexes[j][i];
					switch (tileData[cIn][0]) {
					case 13:
					case 14:
					case 15:
						break;
					default:
						tileData[cIn][6] = ddv;
						if (nn == 0) {
							tileData[cIn][3] = Assets
									.randomBelow(boardPixelWidth);
						} else {
							tileData[cIn][3] = -Assets
									.randomBelow(boardPixelWidth);
						}
						tileData[cIn][4] = 0;
					}
				}
				ddv += panelWidth;
			}
			break;
		case 6: // 随机位置落入
			// This pattern leaves index 6 as it was and randomises both offsets instead.
			for (int j = rowCount - 1; j >= 0; j--) {
				for (int i = 0; i < boardColumnCount; i++) {
					int cIn = cellTileIndexes[j][i];
					switch (tileData[cIn][0]) {
					case 13:
					case 14:
					case 15:
						break;
					default:
						tileData[cIn][3] = Assets
								.randomBelow(Assets.randomInt(
										-boardPixelWidth, boardPixelWidth));
						tileData[cIn][4] = Assets
								.randomBelow(Assets.randomInt(
										-boardPixelHeight,
										boardPixelHeight));
					}
				}
			}
			break;
		}
	}


	/**
	 * 关卡列表加载
	 * 
	 * @param loadingStage
	 *            关卡序号
	 */
	private static void probeSceneBackground(int loadingStage) {
		if (!firstLaunch) {
			return;
		}

		if (loadingStage < 10) {
			return;
		}

		// Index 10 is the first probe, so it resets the list. Probes before 10, or outside custom
		// mode, do nothing.
		if (loadingStage == 10) {
			foundBackgroundCount = 0;
			foundBackgroundIndexes = new int[10];
		}

		boolean ended = true;
		// Each call probes only index loadingStage - 10, because ended is cleared before the
		// second pass. Indexes 10 to 19 map to probes 0 to 9, which fill the 10-entry list.
		for (int i = loadingStage - 10; i < 10; i++) {
			if (!ended) {
				return;
			}

			boolean seend = false;
			backgroundImage = null;

			try {
				try {				
					backgroundImage = Assets.loadOptionalImage(new StringBuffer().append(Assets.decodeString(BACKGROUND_NAME)).append(i).toString());
				} catch (Exception e) {
				}
			} catch (OutOfMemoryError e) {

			}

			if (backgroundImage != null) {
				seend = true;
			}

			if (seend) {// 读到
				foundBackgroundIndexes[foundBackgroundCount] = i;
				foundBackgroundCount++;
			}

			// 每次调用只尝试一张
			ended = false;
		}
	}


	/**
	 * 可选
	 * 
	 * @return 可选
	 */
	private static boolean hasPendingSwap() {
		// True only when the last swap's two cells differ, i.e. (lastSwapCells[0],
		// lastSwapCells[1]) != (lastSwapCells[2], lastSwapCells[3]), and the board is not moving.
		if (!boardMoving && lastSwapCells != null) {
			if (lastSwapCells[0] != lastSwapCells[2]
					|| lastSwapCells[1] != lastSwapCells[3]) {
				return true; // 可选
			}
		}
		return false;
	}


	/**
	 * 边框线
	 * 
	 * @param colume
	 *            列
	 * @param row
	 *            行
	 * @return 0为无边,1为有边
	 */
	private static int edgeFlag(int colume, int row) {
		int type = tileData[cellTileIndexes[row][colume]][0];
		boolean result = false;
		switch (type) {
		case 13:
		case 14:
		case 15:
			if (row > 0) {
				switch (tileData[cellTileIndexes[row - 1][colume]][0]) {
				case 13:
				case 14:
				case 15:
					break;
				default:// 有边
					result = true;
					break;
				}
			} else if (row == 0) { // 有边
				result = true;
			}
		default:
		}
		return result ? 1 : 0;
	}


	public static boolean hasDisplayImages() {
		// All of these must hold: display enabled, display mode 0, and a first image loaded.
		if (Assets.displayEnabled && Assets.displayMode == 0 && mapImages != null
				&& mapImages[0] != null) {
			return true;
		}
		return false;
	}


	/**
	 * 关卡合法性验证
	 * 
	 * @param level
	 *            关卡
	 * @return 是否合法
	 */
	private static boolean isTileTenPartnerType(int level) {
		// Levels 1 to 7 are accepted.
		if (level >= 1 && level <= 6) {
			return true;
		}
		switch (level) {
		case 7:
				return true;
		}
		return false;
	}


	/**
	 * 按键处理事件
	 */
	private static void processCommand() {
		keyConsumed = true;

		// Most handled paths clear pendingAction. Paths that return early while the start dialog
		// or help is shown keep it, so the key is seen again on a later call.
		switch (pendingAction) {		
		case -7:
		case 35:
			if (!isKeyAllowed(pendingAction)) {
				pendingAction = 0;
				return;
			}
			if (noMovesDialogPending) {
				return;
			}
			if (resultPanelShown) {
				pendingAction = 0;
				return;
			}
			lastCountdownTickTime = 0L;
			inPauseMenu = true;
			inLoop = false;
			pendingAction = 0;
			return;
		case -6:
		case 42:
			if (!resultPanelShown) {
				toggleItemMode();
				pendingAction = 0;
				return;
			}
			// 显示对话框时与确认键相同
		case -5:
		case 53:
			if (!isKeyAllowed(pendingAction)) {
				pendingAction = 0;
				return;
			}
			if (resultPanelShown) {
				checkRecord();
				resultPanelShown = false;
				if (levelWon) {
					runMapLoop();
				}
				startLevel(); // 开始对应关卡
				pendingAction = 0;
				return;
			}
			paidHintShown = (false);
			handleBoardFireKey();
			pendingAction = 0;
			break;
		case -4:
		case 54:
			if (noMovesDialogPending) {
				return;
			}
			if (resultPanelShown) {
				return;
			}
			if (stepCursor(1, 0)) { // 可以向右移动
				swapSelectedTile(1, 0);
			}
			pendingAction = 0;
			return;
		case -3:
		case 52:
			if (noMovesDialogPending) {
				return;
			}
			if (resultPanelShown) {
				return;
			}
			if (stepCursor(-1, 0)) { // 可以向左移动
				swapSelectedTile(-1, 0);
			}
			pendingAction = 0;
			return;
		case -2:
		case 56:
			if (noMovesDialogPending) {
				return;
			}
			if (resultPanelShown) {
				return;
			}
			if (stepCursor(0, 1)) { // 可以向下移动
				swapSelectedTile(0, 1);
			}
			pendingAction = 0;
			return;
		case -1:
		case 50:
			if (noMovesDialogPending) {
				return;
			}
			if (resultPanelShown) {
				return;
			}
			if (stepCursor(0, -1)) { // 可以向上移动
				swapSelectedTile(0, -1);
			}
			pendingAction = 0;
			return;
		case 48:
			if (!paidHintShown && foundMoveCount > 0) {
				showHintCostMessage(true);
				if (coins >= coinCost) { // 金币使用
					coins -= coinCost;
					// The cursor lands on a random index below foundMoveCount. It only runs when foundMoveCount
					// > 0 and the coins cover coinCost.
					shownHintIndex = (Assets.randomInt(0, foundMoveCount - 1));
				 	spawnScorePopup(1, -coinCost);
					paidHintShown = (true);
				} else {
					shortVibrationPending = true;
				}
			}
			pendingAction = 0;
			return;
		case 49:
			if (levelKeysUnlocked) {
				noMovesDialogPending = true;
			}
			pendingAction = 0;
			return;
		case 51:
			if (levelKeysUnlocked) {
				showLevelResult(); // 开始对应游戏
			}
			pendingAction = 0;
			return;
		case 55: // 上一关
			if (levelKeysUnlocked && currentLevel > 0) {
				currentLevel--;
				startLevel(); // 开始对应关卡
			}
			pendingAction = 0;
			return;
		case 57: // 下一关
			// Level stepping is bounded to 0 .. levelCount - 1.
			if (levelKeysUnlocked && currentLevel < (levelCount - 1)) {
				currentLevel++;
				startLevel(); // 开始对应关卡
			}
			pendingAction = 0;
			return;
		}
	}


	/**
	 * 按键按下
	 */
	public final void keyPressed(int keyCode) {
		try {
			// If translation throws, the raw key code is kept.
			keyCode = BaseScreen.translateKey(keyCode);
		} catch (Exception e) {

		}
		resumeSoundAfterHide();

		// Menu and popup layers get the key first. A consumed key never reaches pendingAction.
		if (MenuLayer.consumesKey(keyCode)) {
			return;
		}
		if (PopupLayer.consumesKey(keyCode)) {
			return;
		}

		switch (screenState) {
		case 10:
			long operationTime = System.currentTimeMillis();
			if (operationTime - Assets.lastKeyTime > 1000L) {
				// The history shifts left and takes the new key only when more than 1000 ms have
				// passed since Assets.lastKeyTime.
				for (int i = 0; i < keyHistory.length - 1; i++) {
					keyHistory[i] = keyHistory[i + 1];
				}
				keyHistory[keyHistory.length - 1] = keyCode;
			}
			Assets.cheatStep = 0;
			for (int value3 = 0; value3 < keyHistory.length; value3++) {
				switch (value3) {
				case 0:
					if (keyHistory[value3] == 35) {
						Assets.cheatStep = 1;
					}
					break;
				case 1:
				case 2:
				case 3:
					if (Assets.cheatStep == 1) {
						switch (keyHistory[value3]) {
						case 50:
							Assets.cheatStep = 10;
							break;
						case 55:
							Assets.cheatStep = 11;
							break;
						case 56:
							Assets.cheatStep = 12;
							break;
						case 57:
							Assets.cheatStep = 13;
							break;
						default:
							Assets.cheatStep = 0;
						}
					}
					break;
				// The final step tests the current key, not the history. It needs keyHistory to
				// hold at least five entries.
				case 4:
					if (Assets.cheatStep >= 10) {
						if (keyCode == 53) {
							Assets.cheatFound[Assets.cheatStep - 10] = true;
							Assets.cheatStep = 0;
						}
					}
					break;
				}
			}
		}
		// processCommand sets keyConsumed back to true once it has acted. keyReleased uses that
		// flag to tell whether to drop the action.
		pendingAction = keyCode;
		keyConsumed = false;
	}


	/**
	 * 按键放开
	 */
	public final void keyReleased(int keyCode) {
		if (MenuLayer.isActive()) {
			return;
		}
		if (PopupLayer.isActive()) {
			return;
		}
		// The command already ran, so the release only clears it. Otherwise the release is
		// recorded for later handling.
		if (keyConsumed) {
			pendingAction = 0;
			return;
		}
		keyReleasedFlag = true;
	}


	public static final int getStartLevel() {
		return 1;
	}


    /**
	 * 关卡图片资源
	 * 
	 * @param scaleToCell
	 */
	private static void loadCellBackgroundImages(boolean scaleToCell) {
		// Index 0 is unused. Frames are 1 .. cellBackgroundImageCount, and a frame that failed to load
		// stays null.
		cellBackgroundImages = new Image[cellBackgroundImageCount + 1];

		for (int i = 1; i <= cellBackgroundImageCount; i++) {
			try {
				cellBackgroundImages[i] = Assets.loadImage(new StringBuffer()
						.append("bf").append(i).toString());
			} catch (Exception e) {
			}

			if (scaleToCell && cellBackgroundImages[i] != null) {
				try {
					cellBackgroundImages[i] = scaleImage(cellBackgroundImages[i]); // 图片缩放
				} catch (OutOfMemoryError e) {
				}
			}
		}

		if (cellBackgroundImages[1] != null) {
			cellWidth = cellBackgroundImages[1].getWidth();
			cellHeight = cellBackgroundImages[1].getHeight();
		} else {
			switch (spriteSizeClass) {
			case 0:
				// Without frame 1 the cell size falls back to 29 x 29, giving corners of 9.
				cellWidth = cellHeight = 29;
				break;
			default:
				cellWidth = cellHeight = 29;
			}
		}
		cornerLength = cellWidth / 3;
		cornerSize = cellHeight / 3;
	}


	/**
	 * 块图片资源
	 */
	private static void loadBlockImages() {
		// Index 0 is unused. Only blocks 7 and 10 get a type, and only typed blocks load the "a"
		// variant into slot 1.
		blockImages = new Image[blockTypeCount + 1][2];
		blockFrameCounts = new int[blockTypeCount + 1];
		blockCurrentFrames = new int[blockTypeCount + 1];

		for (int i = 1; i <= blockTypeCount; i++) {
			try {
				blockImages[i][0] = Assets.loadImage(new StringBuffer()
						.append("b").append(i).toString());
			} catch (Exception e) {

			}

			if (blockImages[i][0] != null) {
				int w = blockImages[i][0].getWidth();
				int h = blockImages[i][0].getHeight();
			}

			switch (i) {
			case 7:
				blockFrameCounts[i] = 1;
				break;
			case 10:
				blockFrameCounts[i] = 5;
				break;
			}

			if (blockFrameCounts[i] > 0) {
				try {
					blockImages[i][1] = Assets.loadImage(new StringBuffer()
							.append("b").append(i).append("a").toString());
				} catch (OutOfMemoryError e) {

				}
			}
		}
	}


	/**
	 * 动画精灵表
	 */
	private static void loadLineBonusTileImages() {
		lineBonusImages = new Image[7][2];
		Object temp = null;
		// Slot [i][0] holds the "x" image and [i][1] the "y" image for b1 to b6. Row 0 stays
		// empty.
		for (int i = 1; i <= 6; i++) {
			for (int j = 0; j < 2; j++) {
				String seString = new StringBuffer().append("b").append(i)
						.toString();
				String name = new StringBuffer().append(seString)
						.append(j == 0 ? "x" : "y").toString();
				try {
					lineBonusImages[i][j] = Assets.loadImage(name);
				} catch (Exception e) {

				}
			}
		}
	}


	/**
	 * 星星图片资源
	 */
	private static void loadStarImages() {
		String starFile = "/star";
		resultStarImages = new Image[2];

		for (int i = 0; i < 2; i++) {
			try {
				resultStarImages[i] = Assets.loadImage(new StringBuffer().append(starFile)
						.append(i).append(".png").toString(), new StringBuffer()
						.append(starFile).append(i).append("_a.png")
						.toString());
			} catch (OutOfMemoryError e) {
				resultStarImages = null;
				return;
			}
			if (resultStarImages[i] != null) {
				// starImageWidth and starImageHeight only grow, keeping the largest of the two star images.
				if (starImageWidth < resultStarImages[i].getWidth()) {
					starImageWidth = resultStarImages[i].getWidth();
				}
				if (starImageHeight < resultStarImages[i].getHeight()) {
					starImageHeight = resultStarImages[i].getHeight();
				}
			}
		}
	}


	/**
	 * 道具背景图片
	 */
	private static void loadM0Image() {
		try {
			itemFlightImage = Assets.loadImage("m0");
		} catch (OutOfMemoryError e) {

		}
	}


	/**
	 * 加载连击背景图片
	 */
	private static void loadComboImages() {
		try {
			comboDigitStrip = Assets.loadImage("combo1");
		} catch (OutOfMemoryError e) {

		}

		if (comboDigitStrip != null) {
			// The image is a strip of 13 equal glyphs. A width of 130 gives charWidth 10.
			charWidth = comboDigitStrip.getWidth() / 13;
			comboHeight = comboDigitStrip.getHeight();
		}

		try {
			comboImage = Assets.loadImage("combo");
		} catch (OutOfMemoryError e) {

		}
	}


	/**
	 * 加载倒计时图片
	 */
	private static void loadCufruImage() {
		try {
			hudDigitStrip = Assets.loadImage("cufru");
		} catch (OutOfMemoryError e) {

		}
		if (hudDigitStrip != null) {
			// The strip holds 12 equal cells.
			hudDigitWidth = hudDigitStrip.getWidth() / 12;
			hudDigitHeight = hudDigitStrip.getHeight();
		}
	}


	private static void loadCurImages() {
		curImages = new Image[cursorImageCount];
		for (int i = 0; i < curImages.length; i++) {
			try {
				curImages[i] = Assets.loadImage(new StringBuffer().append("cur")
						.append(i).toString());
			} catch (OutOfMemoryError e) {
			}
		}
	}


	/**
	 * 消除动画图片资源
	 */
	private static void loadExpBigImages() {
		effectImages = new Image[5][];
		int length = 0;

		for (int i = 1; i <= 4; i++) {
			length = 0;
			switch (i) {
			case 3:
				length = 2;
				break;
			}
			if (length > 0) {
				// Only slot 3 gets frames, two of them. The others stay null and are skipped when
				// loading.
				effectImages[3] = new Image[2];
			}
		}

		for (int i = 1; i < effectImages.length; i++) {
			if (effectImages[i] != null) {
				for (int j = 0; j < effectImages[i].length; j++) {
					try {
						switch (i) {
						case 3:
							effectImages[i][j] = Assets.loadImage(new StringBuffer()
									.append("/expbf").append(i).append("_")
									.append(j).append(".png").toString(),
									new StringBuffer().append("/expbf")
											.append(i).append("_").append(j)
											.append("_a.png").toString());
							break;
						default:
							effectImages[i][j] = Assets.loadImage(new StringBuffer()
									.append("expbf").append(i).append("_")
									.append(j).toString());
						}
					} catch (OutOfMemoryError e) {
						// Any out-of-memory error drops the whole effect set, not just the failed
						// frame.
						effectImages = null;
						return;
					}
				}
			}
		}
	}


	/**
	 * 消除动画图片资源
	 */
	private static void loadExpImages() {
		animFrames = new Image[blockTypeCount + 1][];

		int length = 0;
		for (int i = 1; i <= blockTypeCount; i++) {
			length = 0;
			// Blocks 1 to 6 get 4 frames, blocks 8, 9 and 11 get 2, and blocks 12 and 13 get 3.
			// Block 7, block 10 and any above 13 get no animation.
			if (i <= 6) {
				length = 4;
			} else {
				switch (i) {
				case 8:
				case 9:
				case 11:
					length = 2;
					break;
				case 12:
				case 13:
					length = 3;
					break;
				}
			}
			if (length > 0) {
				animFrames[i] = new Image[length];
			}
		}

		for (int i = 1; i < animFrames.length; i++) {
			if (animFrames[i] != null) {
				for (int j = 0; j < animFrames[i].length; j++) {
					try {
						switch (i) {
						case 8:
						case 9:
						case 11:
						case 12:
						case 13:
							// These blocks load a PNG with a separate alpha image. The rest use
							// the plain loader.
							animFrames[i][j] = Assets.loadImage(new StringBuffer()
									.append("/exp").append(i).append("_")
									.append(j).append(".png").toString(),
									new StringBuffer().append("/exp")
											.append(i).append("_").append(j)
											.append("_a.png").toString());
							break;
						default:
							animFrames[i][j] = Assets.loadImage(new StringBuffer()
									.append("exp").append(i).append("_")
									.append(j).toString());
						}
					} catch (OutOfMemoryError e) {
						animFrames = null;
						return;
					}
				}
			}
		}
	}



    /**
     * Loads the scene background and the buffer it is drawn into; falls back to
     * loadCellBackgroundImages(true) when no background is available.
     */
    private static void loadSceneImage() {
        if (foundBackgroundCount == 0) {
            return;
        }
        int sceneIndex;
        // A page index past the last scene uses the last background.
        if ((sceneIndex = findPageIndex()) >= foundBackgroundCount) {
            sceneIndex = foundBackgroundCount - 1;
        }
        String sceneName = Assets.decodeString(BACKGROUND_NAME);
        try {
            try {
                backgroundImage = Assets.loadOptionalImage(
                        new StringBuffer().append(sceneName).append(sceneIndex).toString());
            } catch (Exception e) {
            }
            if (backgroundImage != null) {
                try {
                    backgroundImage = copyImage(backgroundImage);
                } catch (OutOfMemoryError e2) {
                }
            }
        } catch (OutOfMemoryError e3) {
        }
        // The back buffer only exists alongside a background. If it cannot be allocated, the
        // background is dropped too, so the bubble fallback below runs.
        if (backgroundImage != null && boardPixelWidth > 0 && boardPixelHeight > 0) {
            try {
                bufferImage = Image.createImage(boardPixelWidth, boardPixelHeight);
            } catch (OutOfMemoryError e4) {
                backgroundImage = null;
            }
            flushBackBuffer();
        }
        // With no background, bubble images are loaded instead and no buffer is kept.
        if (backgroundImage == null) {
            bufferImage = null;
            loadCellBackgroundImages(true);
        }
    }


    /**
     * Loads the glyph images of the two fonts in use, skipping the system font.
     */
    private static void loadFonts(boolean bigFont, boolean smallFont) {
        // The system font has no glyph image, so it is never loaded.
        if (bigFont && largeFontIndex != systemFontIndex) {
            try {
                fonts[largeFontIndex].image = Assets.loadImage(
                        new StringBuffer().append("fnt").append(largeFontIndex).toString());
            } catch (OutOfMemoryError e) {
            }
        }
        if (smallFont && smallFontIndex != systemFontIndex) {
            try {
                fonts[smallFontIndex].image = Assets.loadImage(
                        new StringBuffer().append("fnt").append(smallFontIndex).toString());
                return;
            } catch (OutOfMemoryError e) {
                return;
            }
        }
    }


    private static void startLevel() {
        if (currentLevel >= levelCount) {
            currentLevel = levelCount - 1;
        }
        // lastLevel keeps the level that was asked for, even when demo mode then replaces
        // currentLevel.
        lastLevel = currentLevel;
        if (demoMode) {
            // demoLevelNumbers holds 1-based level numbers, hence the minus one.
            currentLevel = demoLevelNumbers[Assets.randomInt(0, demoLevelNumbers.length - 1)] - 1;
        } else {
            // unlockedLevelCount is kept above the highest level started outside demo mode.
            if (unlockedLevelCount <= currentLevel) {
                unlockedLevelCount = currentLevel + 1;
            }
        }

        // Settings are saved before anything is released or reset.
        saveSettings((byte) 0);
        // Menu-side images are dropped before the level loads, so their memory is free for the
        // level images.
        releaseImages();
        resetGame();
        cachedImages = null;
        spriteImages = null;
        topBarImage = null;
        softKeyFlashImage = null;
        softKeyImage = null;
        menuImage = null;
        menuButtonImages = null;
        releaseFontImages();
        showLevelLoadingProgress(37);
        // Nine progress steps are reported before any level image loads.
        for (int i = 0; i < 9; i++) {
            Assets.advanceProgress(1);
        }
        menuImage = null;
        releaseFontImages();
        menuButtonImages = null;
        Assets.advanceProgress(1);
        loadBlockImages();
        Assets.advanceProgress(1);
        loadLineBonusTileImages();
        Assets.advanceProgress(1);
        loadCellBackgroundImages(false);
        Assets.advanceProgress(1);
        loadPicImages();
        Assets.advanceProgress(1);
        Assets.advanceProgress(1);
        computeTopPanelHeight();
        Assets.advanceProgress(1);
        setupLevel(currentLevel);
        Assets.advanceProgress(1);
        rebuildGrid();
        Assets.advanceProgress(1);
        scatterTilesForEntry();
        // The HUD layout comes after the grid and its rows are set up.
        initHudLayout();
        Assets.advanceProgress(1);
        loadExpImages();
        Assets.advanceProgress(1);
        loadExpBigImages();
        Assets.advanceProgress(1);
        loadSoftImages(true);
        Assets.advanceProgress(1);
        loadBarTileImages();
        Assets.advanceProgress(1);
        loadCurImages();
        findPossibleMove();
        resetCursor();
        updateCursorFrame();
        Assets.advanceProgress(1);
        loadK0Image();
        Assets.advanceProgress(1);
        loadM0Image();
        Assets.advanceProgress(1);
        loadFonts(true, true);
        Assets.advanceProgress(1);
        // loadSceneImage only builds its buffer when boardPixelWidth and boardPixelHeight are positive.
        loadSceneImage();
        Assets.advanceProgress(1);
        loadPuImages();
        Assets.advanceProgress(1);
        loadCufruImage();
        Assets.advanceProgress(1);
        loadRocketImages();
        Assets.advanceProgress(1);
        loadComboImages();
        Assets.advanceProgress(1);
        loadSymbolImages();
        Assets.advanceProgress(1);
        loadGrassImage();
        Assets.advanceProgress(1);
        cacheImages(2, false);
        Assets.advanceProgress(1);
        loadStarImages();
        Assets.advanceProgress(1);
        loadButtonImages(true);
        // Read after loadButtonImages, at the end of loading.
        oneTimeDialogPending = !oneTimeTextShown;
        Assets.advanceProgress(1);
        Assets.finishProgress();
        stopSound();
        // Redraw flags start at 7 plus a random amount from Assets.randomInt(0, 2).
        playMusic(7 + Assets.randomInt(0, 2));
        screenState = 2;
        long now = System.currentTimeMillis();
        // The game state is set before the 100 ms pause.
        pauseFor(now + 100L, now);
    }


    private static void loadSpriteImages() {
        // Loaded once. spriteMaxW and spriteMaxH only grow and are never reset here.
        if (spriteImages != null) return;
        spriteImages = new Image[spriteImageCount];
        String spr = "bm";
        for (int i = 0; i < spriteImages.length; i++) {
            try {
                spriteImages[i] = Assets.loadImage(
                        new StringBuffer().append(spr).append(i).toString());
            } catch (OutOfMemoryError eMem) {
            }
            if (spriteImages[i] != null) {
                if (spriteMaxW < spriteImages[i].getWidth()) {
                    spriteMaxW = spriteImages[i].getWidth();
                }
                if (spriteMaxH < spriteImages[i].getHeight()) {
                    spriteMaxH = spriteImages[i].getHeight();
                }
            }
        }
    }


    private static void loadGrassImage() {
        try {
            grassImage = Assets.loadImage("grass");
        } catch (OutOfMemoryError e) {
        }
    }


    /**
     * Loads the button images: kn0/kn1 (with separate masks) when round is set,
     * otherwise the remaining plain ones. buttonW/buttonH come from the first button.
     *
     * @param round whether to load the first two buttons, or only the remaining ones
     */
    private static void loadButtonImages(boolean round) {
        // A new array is made on every call, so a round call leaves slots 2 to 5 empty and a plain
        // call leaves slots 0 and 1 empty.
        buttonImages = new Image[6];
        for (int setIdx = 0; setIdx < buttonImages.length; setIdx++) {
            switch (setIdx) {
            case 0:
            case 1:
                if (!round) {
                    continue;
                }
                break;
            default:
                if (round) {
                    continue;
                }
                break;
            }
            try {
                switch (setIdx) {
                case 0:
                case 1:
                    buttonImages[setIdx] = Assets.loadImage(
                            new StringBuffer().append("/kn").append(setIdx).append(".png").toString(),
                            new StringBuffer().append("/kn").append(setIdx).append("_a.png").toString());
                    break;
                default:
                    buttonImages[setIdx] = Assets.loadImage(
                            new StringBuffer().append("kn").append(setIdx).toString());
                    break;
                }
            } catch (OutOfMemoryError e2) {
            }
            if (buttonImages[0] != null) {
                buttonW = buttonImages[0].getWidth();
                // The first button image is a vertical strip of buttonFrames frames; a 90-pixel
                // strip with 3 frames gives buttonH 30.
                buttonH = buttonImages[0].getHeight() / buttonFrameCount;
            }
        }
    }


    /**
     * Reads one level record: a 25-byte header (columns, rows, a skipped byte, mode,
     * three 16-bit values, two skipped bytes, 13 flag bytes) followed by rows * columns cells.
     */
    private static void parseLevel(int levelIndex) {
        // While keepLevelData is set, the arrays and values from the last parse stay as they are,
        // and the timer is not restarted.
        if (keepProgress) {
            return;
        }
        byte[] data = Assets.archive.readBytes(Assets.decodeString(LEVEL_FILE), -1);
        int offset = 0;
        int record = 0;
        // Each record takes 25 header bytes plus columns * rows cell bytes, with columns at
        // data[offset] and rows at data[offset + 1]; an 8 x 9 level takes 25 + 72 = 97 bytes. The
        // loop stops early if the file ends first.
        for (; offset < data.length && record < levelIndex; offset += 25 + data[offset] * data[offset + 1], record++) {
        }
        // An index past the last record falls back to the first level instead of reading past the
        // end.
        if (offset >= data.length) {
            offset = 0;
        }
        boardColumnCount = data[offset++];
        levelRowCount = data[offset++];
        // Only the first maxVisibleRows rows are copied into visibleCells; levelCells always holds
        // every row.
        rowCount = levelRowCount > maxVisibleRows ? maxVisibleRows : levelRowCount;
        offset++;
        gameMode = data[offset++];
        // Big-endian unsigned 16-bit value; bytes 0x01 0x2C give 300.
        moveLimit = ((data[offset] & 0xff) << 8) + (data[offset + 1] & 0xff);
        offset += 2;
        timeLimitMillis = ((data[offset] & 0xff) << 8) + (data[offset + 1] & 0xff);
        // Stored in seconds and kept in milliseconds, so 90 becomes 90000.
        timeLimitMillis *= 1000;
        offset += 2;
        coinGoal = ((data[offset] & 0xff) << 8) + (data[offset + 1] & 0xff);
        offset += 2;
        // These two header bytes are not used.
        offset += 2;
        // Index 0 is never filled, so flag n is read as flagValues[n] for n from 1 to 13.
        flagValues = new int[14];
        for (int i = 1; i <= 13; i++) {
            flagValues[i] = data[offset++] & 0xff;
        }
        cellFlags = new int[rowCount][boardColumnCount];
        levelMap = new int[levelRowCount][boardColumnCount];
        for (int row = 0; row < levelRowCount; row++) {
            for (int col = 0; col < boardColumnCount; col++) {
                // Cells are stored row by row as signed bytes, so values above 127 read back as
                // negative.
                levelMap[row][col] = data[offset];
                if (row < rowCount) {
                    cellFlags[row][col] = data[offset];
                }
                offset++;
            }
        }
        // timeLeftMillis has to be set before the timer starts, so the countdown begins from the full
        // limit.
        timeLeftMillis = timeLimitMillis;
        initLimitIcon();
    }


    private static void loadSymbolImages() {
        // All or nothing: running out of memory on any symbol drops the whole array.
        itemImages = new Image[itemImageCount];
        int i = 0;
        while (i < itemImageCount) {
            try {
                itemImages[i] = Assets.loadImage(
                        new StringBuffer().append("s").append(i).toString());
                i++;
            } catch (OutOfMemoryError e) {
                itemImages = null;
                return;
            }
        }
    }


    private static void loadListImages() {
        bannerImages = new Image[bannerImageCount];
        int i = 0;
        while (i < bannerImageCount) {
            try {
                bannerImages[i] = Assets.loadOptionalImage(
                        new StringBuffer().append("lst").append(i).toString());
                i++;
            } catch (OutOfMemoryError e) {
                // On running out of memory, no list images are kept and the row height falls back
                // to the soft key height, so loadSoftImages must run first.
                bannerImages = null;
                break;
            }
        }
        listH = softKeyHeight;
        // The list row height comes from the second list image, lst1.
        if (bannerImages != null && bannerImages[1] != null) {
            listH = bannerImages[1].getHeight();
        }
    }


    /**
     * Loads the bubble frame and one of its pictures; on failure the bubble size
     * is reset to zero.
     */
    public static void loadBubbleFrames(int imageIndex) {
        // Picture 0 needs Assets.fontReady; without it the bubble is sized zero and nothing loads.
        if (imageIndex == 0 && Assets.fontReady == null) {
            bubbleH = 0;
            bubbleW = 0;
            return;
        }

        try {
            bubbleImage = Assets.loadImage(
                    new StringBuffer().append("/l1").append("0.png").toString(),
                    new StringBuffer().append("/l1").append("0_a.png").toString());
        } catch (OutOfMemoryError e) {
        }
        if (bubbleImage == null) {
            return;
        }
        bubbleW = bubbleImage.getWidth();
        bubbleH = bubbleImage.getHeight();

        bubbleFrames2 = new Image[bubbleCount];
        // Only one frame slot is filled; with 5 frames, picture 7 goes into slot 2 and the others
        // stay null.
        int slot = imageIndex % bubbleCount;
        try {
            bubbleFrames2[slot] = Assets.loadImage(
                    new StringBuffer().append("/l0").append(slot).append(".png").toString(),
                    new StringBuffer().append("/l0").append(slot).append("_a.png").toString());
        } catch (OutOfMemoryError e2) {
            bubbleFrames2 = null;
        }
        // If the frame fails to load, the bubble is cleared and sized zero, so callers can test
        // bubbleW or bubbleH.
        if (bubbleFrames2 == null) {
            bubbleImage = null;
            bubbleH = 0;
            bubbleW = 0;
        }
    }


    /**
     * Loads the map background and its overlay images; image 7 is a strip of
     * mapIconFrames icons.
     */
    private static void loadMapImages() {
        String str = "/map";
        try {
            try {
                mapBackgroundImage = Assets.loadOptionalImage(str);
            } catch (Exception e) {
            }
            if (mapBackgroundImage != null) {
                try {
                    mapBackgroundImage = copyImage(mapBackgroundImage);
                } catch (OutOfMemoryError e2) {
                }
            }
            if (mapBackgroundImage != null) {
                mapImageW = mapBackgroundImage.getWidth();
                mapHeight = mapBackgroundImage.getHeight();
            }
        } catch (OutOfMemoryError e3) {
        }
        mapImages = new Image[mapImageCount];
        for (int i = 0; i < mapImageCount; i++) {
            try {
                // Only image 0 has a separate alpha mask.
                switch (i) {
                    case 0:
                        mapImages[i] = Assets.loadImage(
                                new StringBuffer().append(str).append(i).append(".png").toString(),
                                new StringBuffer().append(str).append(i).append("_a.png").toString());
                        break;
                    default:
                        mapImages[i] = Assets.loadImage(
                                new StringBuffer().append(str).append(i).toString());
                        break;
                }
            } catch (OutOfMemoryError e4) {
            }
            if (mapImages[i] != null && i == 7) {
                // Image 7 is a horizontal strip; 120 pixels with 4 frames gives icons 30 wide.
                mapIconWidth = mapImages[i].getWidth() / mapStripFrameCount;
                mapIconHeight = mapImages[i].getHeight();
            }
        }
    }


    /**
     * Reads the "cm" table: records of three 16-bit big-endian values.
     */
    private static void loadColorGrid() {
        byte[] buf = Assets.archive.readBytes("cm", -1);
        // Each record is 6 bytes; trailing bytes that do not fill a record are ignored. Bytes 0x00
        // 0x10 read as 16.
        int count = buf.length / 6;
        mapPageSpots = new int[count][3];
        int offset = 0;
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < 3; j++) {
                mapPageSpots[i][j] = ((buf[offset] & 0xFF) << 8) + (buf[offset + 1] & 0xFF);
                offset += 2;
            }
        }
    }


    /**
     * Loads the menu background, using "menu" when no name is given.
     */
    private static void loadMenuImage(String str) {
        String path;
        // An empty name selects "menu"; a null name throws.
        if (str.length() > 0) {
            path = str;
        } else {
            path = "menu";
        }
        try {
            try {
                menuImage = Assets.loadOptionalImage(path);
            } catch (Exception e) {
            }
            if (menuImage == null) {
                return;
            }
            // If conversion runs out of memory, the unconverted image stays in menuImage.
            try {
                menuImage = copyImage(menuImage);
            } catch (OutOfMemoryError e2) {
                return;
            }
        } catch (OutOfMemoryError e3) {
        }
    }


    private static void loadTitleImage() {
        // The title is loaded once and kept while titleImage is set.
        if (titleImage == null) {
            try {
                titleImage = Assets.loadImage(Assets.decodeString(TITLE_NAME));
                return;
            } catch (OutOfMemoryError e) {
                return;
            }
        }
    }


    private static void loadBarImage() {
        try {
            topBarImage = Assets.loadImage(Assets.decodeString(BAR_NAME));
        } catch (OutOfMemoryError e2) {
            topBarImage = null;
        }
        // If the bar fails to load, topBarSlideOffset keeps its previous value.
        if (topBarImage != null) {
            topBarSlideOffset = Assets.toFixed(topBarImage.getHeight());
        }
    }


    /**
     * Picks the digit layout from the second column width.
     */
    private static void detectSpriteSizeClass() {
        // The width of the second column picks the layout: 48 gives 3, 40 gives 0, 24 gives 1, and
        // anything else gives 2.
        if (frameWidths[1] == 48) {
            spriteSizeClass = 3;
        } else if (frameWidths[1] == 40) {
            spriteSizeClass = 0;
        } else if (frameWidths[1] == 24) {
            spriteSizeClass = 1;
        } else {
            spriteSizeClass = 2;
        }
        switch (spriteSizeClass) {
            case 0:
                // Negative spacing makes adjacent digits overlap by that many pixels.
                digitSpacing = -2;
                margin = 3;
                break;
            case 1:
                digitSpacing = -2;
                margin = 2;
                break;
            case 2:
                digitSpacing = -2;
                margin = 2;
                break;
            case 3:
                digitSpacing = -4;
                margin = 5;
                break;
        }
        Assets.updateDisplay();
    }


    private static void loadPicImages() {
        statusIconImages = new Image[9];
        for (int i = 0; i < statusIconImages.length; i++) {
            try {
                statusIconImages[i] = Assets.loadImage(
                        new StringBuffer().append("pic_").append(i).toString());
            } catch (OutOfMemoryError e2) {
            }
            if (statusIconImages[i] != null) {
                if (maxPictureWidth < statusIconImages[i].getWidth()) {
                    maxPictureWidth = statusIconImages[i].getWidth();
                }
                if (maxPictureHeight < statusIconImages[i].getHeight()) {
                    maxPictureHeight = statusIconImages[i].getHeight();
                }
            }
        }
    }


    private static void loadPuImages() {
        menuButtonImages = new Image[2];
        String pu = "/pu";
        int i = 0;
        while (i < 2) {
            try {
                menuButtonImages[i] = Assets.loadImage(
                        new StringBuffer().append(pu).append(i).append(".png").toString(),
                        new StringBuffer().append(pu).append(i).append("_a.png").toString());
            } catch (OutOfMemoryError eMem) {
            }
            // Both pu images are required; if either is missing, the array is dropped and menuButtonWidth and
            // menuButtonHeight keep their old values.
            if (menuButtonImages[i] == null) {
                menuButtonImages = null;
                return;
            }
            switch (i) {
                case 0:
                    // The sizes come from image 0 only.
                    menuButtonWidth = menuButtonImages[i].getWidth();
                    menuButtonHeight = menuButtonImages[i].getHeight();
                    break;
            }
            i++;
        }
    }


    private static void loadRocketImages() {
        rocketImages = new Image[2];
        int s = 0;
        while (s < 2) {
            // Slot 0 is the x rocket and slot 1 the y rocket.
            String axis = s == 0 ? "x" : "y";
            try {
                rocketImages[s] = Assets.loadImage(
                        new StringBuffer().append("rocket_").append(axis).toString());
                s++;
            } catch (OutOfMemoryError e) {
                rocketImages = null;
                return;
            }
        }
    }


    /**
     * Computes the 3x3 slot positions of each page; the gaps shrink when the grid
     * does not fit on screen.
     */
    private static void computeSlotLayout() {
        if (buttonImages != null && buttonImages[2] != null) {
            levelSlotWidth = buttonImages[2].getWidth();
            levelSlotHeight = buttonImages[2].getHeight();
        }
        // When cursor image 6 is present, its size replaces the size taken from button 2.
        if (curImages != null && curImages[6] != null) {
            levelSlotWidth = curImages[6].getWidth();
            levelSlotHeight = curImages[6].getHeight();
        }
        int pageCount = getPageCount();
        levelSlotX = new int[pageCount][];
        levelSlotY = new int[pageCount][];
        levelSlotGap = levelSlotWidth >> 1;
        int xGap = levelSlotGap;
        int yGap = levelSlotGap;
        // The grid is three cells plus four gaps. With levelSlotWidth 40 the gap is 20, so gridWidth =
        // 60 * 3 + 20 = 200.
        levelGridWidth = (levelSlotWidth + xGap) * 3 + xGap;
        levelGridHeight = (levelSlotHeight + yGap) * 3 + yGap;
        if (levelGridWidth > screenWidth) {
            // The gaps shrink so the grid exactly fills the screen; on a 176-pixel screen, xGap =
            // (176 - 120) / 4 = 14 and gridWidth becomes 176.
            xGap = (screenWidth - levelSlotWidth * 3) / 4;
            levelGridWidth = (levelSlotWidth + xGap) * 3 + xGap;
        }
        // Vertically the grid must also leave room for the soft keys and the tallest picture.
        if (levelGridHeight > screenHeight - softKeyHeight - maxPictureHeight) {
            yGap = (screenHeight - softKeyHeight - maxPictureHeight - levelSlotHeight * 3) / 4;
            levelGridHeight = (levelSlotHeight + yGap) * 3 + yGap;
        }
        levelGridLeft = screenWidth - levelGridWidth >> 1;
        // layoutPanels overwrites this value afterwards.
        levelGridTop = screenHeight >> 2;
        int h2wS = yGap + (levelSlotHeight >> 1);
        // This is the left edge of the first column, set so the middle column is centred on
        // centerX. With centerX 88, xGap 14 and levelSlotWidth 40, the columns start at 14, 68 and 122,
        // and the middle one spans 68 to 108.
        int w2xInit = centerX - xGap - (levelSlotWidth >> 1) - (levelSlotWidth >> 1);
        for (int pui = 0; pui < pageCount; pui++) {
            int puLimit = getCellsPerPage();
            // Only the first 9 slots of each page are filled, so getCellsPerPage() must return at
            // least 9. Every page gets the same positions.
            levelSlotX[pui] = new int[puLimit];
            levelSlotY[pui] = new int[puLimit];
            int h2w = h2wS;
            int p = 0;
            for (int row = 0; row < 3; row++) {
                int w2x = w2xInit;
                for (int col = 0; col < 3; col++) {
                    levelSlotX[pui][p] = w2x;
                    levelSlotY[pui][p] = h2w;
                    p++;
                    w2x += levelSlotWidth + xGap;
                }
                h2w += levelSlotHeight + yGap;
            }
        }
    }


    private static void loadSelImages() {
        String s = "selp";
        pageDotImages = new Image[2];
        for (int i = 0; i < 2; i++) {
            try {
                pageDotImages[i] = Assets.loadImage(new StringBuffer().append(s).append(i).toString());
            } catch (OutOfMemoryError e) {
            }
            if (pageDotImages[i] != null) {
                if (pageDotSpacing < pageDotImages[i].getWidth()) {
                    pageDotSpacing = pageDotImages[i].getWidth();
                }
                if (pageDotMaxHeight < pageDotImages[i].getHeight()) {
                    pageDotMaxHeight = pageDotImages[i].getHeight();
                }
            }
        }
        pageDotRowHeight = pageDotMaxHeight;
    }


    private static void loadSelStarsImage() {
        String s = "sel_stars";
        try {
            starStripImage = Assets.loadImage(s);
        } catch (OutOfMemoryError e) {
        }
        if (starStripImage != null) {
            // sel_stars is a strip of starCols equal frames.
            starW = starStripImage.getWidth() / starCols;
            starH = starStripImage.getHeight();
        }
    }


    private static void loadSelBoxImages() {
        String s = "sels";
        levelStarImages = new Image[2];
        for (int i = 0; i < 2; i++) {
            try {
                levelStarImages[i] = Assets.loadImage(new StringBuffer().append(s).append(i).toString());
            } catch (OutOfMemoryError e) {
            }
            if (levelStarImages[i] != null) {
                if (levelStarWidth < levelStarImages[i].getWidth()) {
                    levelStarWidth = levelStarImages[i].getWidth();
                }
                if (headerMinHeight < levelStarImages[i].getHeight()) {
                    headerMinHeight = levelStarImages[i].getHeight();
                }
            }
        }
    }


    /**
     * Places the panels: when the space runs short the bar is hidden first, then the
     * right panel; the free space is shared evenly between the visible gaps.
     */
    private static void layoutPanels() {
        showBar = true;
        showRightPanel = true;
        // The slot layout runs first because gridHeight is needed for freeSpace below.
        computeSlotLayout();

        panelH = fonts[largeFontIndex].getAscent() + 4;
        // The panel is at least as tall as the pu icon.
        if (panelH < menuButtonHeight) {
            panelH = menuButtonHeight;
        }
        // selpHeight comes from these images and is subtracted just below.
        loadSelImages();
        // Normally the free space is split across five gaps. With a 320-pixel screen, soft keys of
        // 20, a panel of 20, a grid of 200 and selp of 40, freeSpace is 40 and each gap is 8.
        int freeSpace = screenHeight - softKeyHeight - panelH - levelGridHeight - pageDotRowHeight;

        int visibleBars = 5;
        if (freeSpace < 0) {
            // If space is short, the bar is dropped first and its height is given back.
            freeSpace = screenHeight - softKeyHeight - panelH - levelGridHeight;
            showBar = false;
            visibleBars--;
        }
        if (freeSpace < 0) {
            // If space is still short, the right panel is dropped and a second soft key height is
            // reserved instead.
            freeSpace = screenHeight - softKeyHeight - panelH - levelGridHeight - softKeyHeight;
            showRightPanel = false;
            visibleBars--;
        }

        // If the space is still negative after both steps, gap is negative and the panels overlap.
        levelSelectGap = freeSpace / visibleBars;

        leftPanelY = levelSelectGap;

        if (showRightPanel) {
            rightPanelY = leftPanelY + levelSelectGap;
        } else {
            // Without the right panel, this row starts below a soft key height rather than after
            // the left panel.
            rightPanelY = softKeyHeight + levelSelectGap;
        }
        levelGridTop = rightPanelY + panelH + levelSelectGap;

        pageDotRowTop = screenHeight - softKeyHeight - levelSelectGap - pageDotRowHeight;

        loadSelBoxImages();
        loadSelStarsImage();
    }


    private static void loadK0Image() {
        try {
            itemCountStripImage = Assets.loadImage("k0");
        } catch (OutOfMemoryError oME) {
        }
        if (itemCountStripImage != null) {
            // k0 is a strip of maximumItemCount frames; each one is itemCountFrameWidth wide.
            itemCountFrameWidth = itemCountStripImage.getWidth() / maximumItemCount;
            itemCountFrameHeight = itemCountStripImage.getHeight();
        }
    }


    private static void loadSoftImages(boolean loadExtra) {
        // The soft key image is loaded once and kept while softKeyImage is set.
        if (softKeyImage == null) {
            try {
                softKeyImage = Assets.loadImage("/soft.png", "/soft_a.png");
            } catch (OutOfMemoryError oME) {
            }
        }
        if (softKeyImage != null) {
            softKeyWidth = softKeyImage.getWidth();
            // The soft keys are stacked vertically, softKeyFrames high.
            softKeyHeight = softKeyImage.getHeight() / softKeyFrameCount;
            try {
                // soft2 is only tried when soft loaded.
                softKeyFlashImage = Assets.loadImage("/soft2.png", "/soft2_a.png");
            } catch (OutOfMemoryError oME) {
            }
        }
        if (loadExtra) {
            try {
                thirdSoftKeyImage = Assets.loadImage("/soft3.png");
                return;
            } catch (OutOfMemoryError oME) {
                return;
            }
        }
    }


    private static void loadTextImage(boolean alsoLoadBar) {
        // The banner is loaded once. The bar reloads on every call with alsoLoadBar set.
        if (bannerImage == null) {
            try {
                try {
                    bannerImage = Assets.loadOptionalImage(Assets.decodeString(BANNER_NAME));
                } catch (Exception e) {
                }
                try {
                    bannerImage = copyImage(bannerImage);
                } catch (OutOfMemoryError e2) {
                }
            } catch (OutOfMemoryError oME) {
                bannerImage = null;
            }
        }
        if (alsoLoadBar) {
            loadBarImage();
        }
    }


    /**
     * Loads the images of one spriteIdsByScreen group. Entries before the first negative value
     * form the first set, the ones after it the second; image 6 is converted after loading.
     */
    private static void cacheImages(int outer, boolean reserve) {
        int j;
        int nConverted = 0;
        // A reserve call always starts a fresh 20-slot cache; other calls reuse it and only fill
        // empty slots.
        if (cachedImages == null || reserve) {
            cachedImages = new Image[20];
        }
        int[] rawTable = spriteIdsByScreen[outer];
        // An empty group returns before anything loads, but the cache may already have been
        // reallocated.
        if ((j = rawTable.length) <= 0) {
            return;
        }
        int nDynamic = 0;
        int[] staticTiles = null;
        int[] dynamicTiles = null;
        boolean inStatic = true;
        // A table such as {1, 4, 6, -1, 2, 3} splits into static {1, 4, 6} and dynamic {2, 3}.
        for (int k = 0; k < j; k++) {
            if (rawTable[k] < 0) {
                inStatic = false; // negative marks start of dynamic group
            } else if (inStatic) {
                nConverted++;
            } else {
                nDynamic++;
            }
        }
        if (nConverted > 0) {
            staticTiles = new int[nConverted];
            System.arraycopy(rawTable, 0, staticTiles, 0, nConverted);
        }
        if (nDynamic > 0) {
            dynamicTiles = new int[nDynamic];
            // The copy starts one past the static run to skip the negative separator. This relies
            // on the separator sitting directly after the static entries and on there being just
            // one of it.
            System.arraycopy(rawTable, nConverted + 1, dynamicTiles, 0, nDynamic);
        }
        // A reserve call loads the static entries through loadSprite; any other call loads the
        // dynamic ones through loadGroupSprite.
        int nGroup = reserve ? nConverted : nDynamic;
        int[] pGroup = reserve ? staticTiles : dynamicTiles;
        for (int s = 0; s < nGroup; s++) {
            // Ids of 20 or more have no slot and are skipped.
            if (pGroup[s] < cachedImages.length) {
                if (cachedImages[pGroup[s]] == null) {
                    if (reserve) {
                        loadSprite(pGroup[s]);
                    } else {
                        loadSprite(outer, pGroup[s]);
                    }
                }
                if (pGroup[s] == 6 && cachedImages[pGroup[s]] != null) {
                    try {
                        cachedImages[pGroup[s]] = copyImage(cachedImages[pGroup[s]]);
                    } catch (OutOfMemoryError e) {
                    }
                }
            }
        }
    }



    private static void loadSpriteFrameTable() {
        // seven bytes per sprite record
        byte[] data = Assets.archive.readBytes(Assets.decodeString(TILE_DATA_NAME), -1);
        // Integer division drops any trailing partial record. For example, 71 bytes give 10
        // records and the last byte is ignored.
        frameSourceX = new short[data.length / 7];
        frameSourceY = new short[data.length / 7];
        frameWidths = new short[data.length / 7];
        frameHeights = new short[data.length / 7];
        frameDrawOffsetX = new short[data.length / 7];
        frameDrawOffsetY = new short[data.length / 7];
        frameImageIndex = new byte[data.length / 7];
        int i = 0;
        for (int r = 0; r < data.length / 7; r++) {
            // The first four fields are masked to 0..255. The last three stay signed bytes,
            // -128..127.
            frameSourceX[r] = (short) (data[i++] & 0xFF);
            frameSourceY[r] = (short) (data[i++] & 0xFF);
            frameWidths[r] = (short) (data[i++] & 0xFF);
            frameHeights[r] = (short) (data[i++] & 0xFF);
            frameDrawOffsetX[r] = data[i++];
            frameDrawOffsetY[r] = data[i++];
            frameImageIndex[r] = data[i++];
        }
    }


    private static void loadBarTileImages() {
        barTiles = new Image[barTileRowCount][3];
        for (int j = 0; j < barTiles.length; j++) {
            for (int k = 0; k < barTiles[j].length; k++) {
                try {
                    // Names run tbar00, tbar01, tbar02, tbar10 and so on. A slot left null by low
                    // memory makes updateLimitBarLevel fall back to bar level 1.
                    barTiles[j][k] = Assets.loadImage(new StringBuffer().append("tbar").append(j).append(k).toString());
                } catch (OutOfMemoryError e) {
                    // the image stays null when memory runs short
                }
            }
        }
        // Loading the bar images also refills energy to full.
        limitBarWidth = centerX;
        barLength = limitBarWidth;
    }


    private static void loadTargetText() {
        targetTextTable = Assets.archive.loadTable("t_target");
    }


    private static void loadFigureText() {
        messageTable = Assets.archive.loadTable("t_figure");
    }


    private static void loadStrings() {
        textTable = Assets.archive.loadTable(Assets.decodeString(TEXT_TABLE_NAME));
        // With no text table the error is reported and the width measuring below is skipped.
        if (textTable == null) {
            NET_Lizard.reportError();
            stopRequested = true;
            return;
        }
        for (int i = 1; i <= 2; i++) {
            int maxW = 0;
            String[] strs = textTable[i];
            for (int j = 0; j < strs.length; j++) {
                // menuTextWidth ends up as the widest row-1 string in the current font.
                int width = fonts[systemFontIndex].stringWidth(strs[j]);
                if (width > maxW) {
                    maxW = width;
                }
            }
            switch (i) {
                case 1:
                    menuWidth = maxW;
                    break;
            }
        }
    }


    /**
     * Stages 0 to 9 are fixed setup steps. Any other stage number loads level-list data. Stage 5
     * needs fonts and largeFontIndex already set.
     */
    private static void runStage(int stage) {
        switch (stage) {
            case 0:
                loadSpriteFrameTable();
                return;
            case 1:
                loadColorGrid();
                return;
            case 2:
                detectSpriteSizeClass();
                return;
            case 3:
                levelCount = totalCellSpan();
                coinsTable = new int[levelCount];
                levelUsage = new int[levelCount];
                initLevelTimeLimits();
                loadLevelDurations();
                return;
            case 4:
                // The network client is created only on the first pass through this stage.
                if (NetworkClient.instance == null) {
                    NetworkClient.init(NET_Lizard.midlet);
                }
                loadSettings((byte) 0);
                return;
            case 5:
                int fontH = fonts[systemFontIndex].getHeight();
                timerSecondsDigits = new int[2];
                timerMinutesDigits = new int[2];
                headerMinHeight = screenWidth / 3;
                // Line height is one and a half font heights, for example 12 gives 12 + 6 = 18.
                lineHeight = fontH + (fontH >> 1);
                loadSoftImages(false);
                return;
            case 6:
                loadMusicFlags();
                return;
            case 7:
                loadSettings((byte) 1);
                return;
            case 8:
                setVolume(soundVolume);
                return;
            case 9:
                Assets.releaseCache();
                return;
        }

        probeSceneBackground(stage);
    }


    /**
     * The order matters. While cascading, the tick stops after sortDrawOrder, so dialogs,
     * countdowns and the move check wait until the board settles. Nothing advances, not even
     * tickCount, in the main menu or the pause menu.
     */
    private static void tick() {
        if (inMainMenu || inPauseMenu) {
            return;
        }

        bgDelay++;
        updateTopPanelSlide();
        updateBarHeight();
        // After game over only the message timer, the panel and the floating items keep running.
        if (resultPanelShown) {
            updateFloatingItems();
            return;
        }

        updateObjects();
        updateGrassEdges();
        sortDrawOrder();
        if (boardSettingUp) {
            return;
        }
        showOneTimeNotice();
        updateScorePopupTimers();
        updateCellAnimations();
        // A start dialog shown on this tick skips the rest of the tick.
        if (tryShowNoMovesDialog()) {
            return;
        }
        tickCountdown();
        updateProgressBar();
        showLevelGoalMessage();

        showNextMessage();
        advanceBlink();
        updateCursorFrame();
        checkForNoMoves();
        updateParticles();
        tickItemModeTimer();
        updateHudSlides();
        decrementDelay();

        updateLimitBarLevel();

        advanceAnimCycle();
        updateTimers();
        updateBonusTiles();

        updateActiveUnits();
        advanceTileTenFrame();

        updateShake();
        updateWobble();

        updateTurn();
        flushBackBuffer();

    }


    public static void updateObjects() {
        if (isMoveLocked) {
            return;
        }

        if (hasAnimation) {
            return;
        }

        boardMoving = false;
        // Offsets move toward zero by this step and are clamped so they never cross it. For
        // example, t[3] = 10 with speed 4 goes 6, 2, 0. speedDivisor must not be zero.
        int speed = Assets.toFixed(cellWidth) / panelWidth;
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < boardColumnCount; j++) {
                int[] t = tileData[cellTileIndexes[i][j]];
                // A positive t[6] is a wait counter. The tile does nothing else until it reaches
                // zero.
                if (t[6] > 0) {
                    boardMoving = true;
                    t[6]--;
                    continue;
                }

                // a type 9 tile resting on the bottom or above an empty cell fires
                if (t[0] == 9 && (i == rowCount - 1 || cellFlags[i + 1][j] == 0)) {
                    dropTileOffBoard(t);
                    for (int e = 0; e < t.length; e++) {
                        t[e] = 0;
                    }

                }
                if (t[3] != 0) {
                    boardMoving = true;
                    if (t[3] > 0) {
                        t[3] -= speed;
                        t[3] = t[3] > 0 ? t[3] : 0;
                    } else {
                        t[3] += speed;
                        t[3] = t[3] < 0 ? t[3] : 0;
                    }
                }
                if (t[4] == 0) {
                    continue;
                }
                boardMoving = true;
                if (t[4] > 0) {
                    t[4] -= speed;
                    t[4] = t[4] > 0 ? t[4] : 0;
                    continue;
                }
                t[4] += speed;
                t[4] = t[4] < 0 ? t[4] : 0;
            }

        }

        updateDroppingTiles(speed);
        boolean collected;
        // tryTileTenSwap runs only when wobbleAmplitude() is true. The second processLine runs only when
        // the first finds nothing, so a match on either swapped cell counts as one move.
        if (hasPendingSwap() && !(collected = tryTileTenSwap())) {
            // lastSwapCells holds column, row, column, row: cellTileIndexes is indexed
            // [lastSwapCells[1]][lastSwapCells[0]], so the odd entries are rows.
            if (processLine(lastSwapCells[0], lastSwapCells[1], false) || processLine(lastSwapCells[2], lastSwapCells[3], false)) {
                movesMade++;
            } else {
                // no match: swap the two tiles back
                boardMoving = true;
                swapTileData(cellTileIndexes[lastSwapCells[1]][lastSwapCells[0]], cellTileIndexes[lastSwapCells[3]][lastSwapCells[2]], true);
            }
            // The swap is cleared whether or not it matched, so it is judged only once.
            lastSwapCells[0] = 0;
            lastSwapCells[1] = 0;
            lastSwapCells[2] = 0;
            lastSwapCells[3] = 0;
        }
        // cascading is cleared only on a tick where no tile or effect moved.
        if (!boardMoving) {
            boardSettingUp = false;
        }
        settleBlocks(boardMoving);
    }


    private static void advanceTileTenFrame() {
        if (blockCurrentFrames == null) {
            return;
        }
        blockCurrentFrames[10]++;
        // animFrameCounts needs at least 11 entries. Frame 10 wraps back to 0.
        if (blockCurrentFrames[10] >= blockFrameCounts[10]) {
            blockCurrentFrames[10] = 0;
        }
    }


    private static void updateDroppingTiles(int speed) {
        if (droppedTiles == null) {
            return;
        }
        for (int i = 0; i < droppedTiles.length; i++) {
            // effect[0] above zero marks an active effect. It is cleared on the first tick that
            // starts with effect[4] already at zero.
            if (droppedTiles[i][0] <= 0) {
                continue;
            }
            int[] effect = droppedTiles[i];
            if (effect[4] != 0) {
                boardMoving = true;
                if (effect[4] > 0) {
                    effect[4] -= speed;
                    effect[4] = effect[4] > 0 ? effect[4] : 0;
                } else {
                    effect[4] += speed;
                    effect[4] = effect[4] < 0 ? effect[4] : 0;
                }
            } else {
                effect[0] = 0;
            }
        }

    }


    private static void updateGrassEdges() {
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < boardColumnCount; j++) {
                int[] t = tileData[cellTileIndexes[i][j]];
                // edgeFlag takes column first, then row.
                t[14] = edgeFlag(j, i);
            }

        }

    }


    private static void checkForNoMoves() {
        if (noMovesDialogPending) {
            return;
        }

        if (boardMoving) {
            return;
        }

        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < boardColumnCount; j++) {
                if (cellFlags[i][j] == 0) {
                    continue;
                }
                int index = cellTileIndexes[i][j];
                // Any masked cell that is empty, offset, or has t[6] or t[7] counting keeps the
                // board "busy", and the no-moves test is put off.
                if (tileData[index][0] == 0 || tileData[index][3] != 0 || tileData[index][4] != 0 || tileData[index][6] != 0 || tileData[index][7] != 0) {
                    return;
                }
                if (tileData[index][0] == 10 && hasTileTenPartnerNeighbor(j, i)) {
                    return;
                }
            }

        }

        if (findPossibleMove()) {
            return;
        }
        // Once set, the early return above stops further checks.
        noMovesDialogPending = true;
    }


    /**
     * The particle array is created lazily, so particleCount must be set before the first tick.
     */
    private static void updateParticles() {
        if (itemFlights == null) {
            itemFlights = new int[itemFlightSlots][5];
        }
        for (int i = 0; i < itemFlightSlots; i++) {
            int[] par = itemFlights[i];
            if (par[4] <= 0) {
                continue;
            }
            if (par[2] != 0) {
                par[2] -= Assets.divide(par[2], 2);
                // Values inside ±Assets.fixedOne snap to zero so the halving ends.
                if (par[2] < Assets.fixedOne && par[2] > -Assets.fixedOne) {
                    par[2] = 0;
                }
            }
            if (par[3] != 0) {
                par[3] -= Assets.divide(par[3], 2);
                if (par[3] < Assets.fixedOne && par[3] > -Assets.fixedOne) {
                    par[3] = 0;
                }
            }
            if (par[2] == 0 && par[3] == 0) {
                // Each particle calls collectItem only once, since par[4] = 0 skips it afterward.
                par[4] = 0;
                collectItem();
            }
        }

    }


    private static void updateCursorFrame() {
        switch (cursorMode) {
            case 0:
                cursorFrameTick++;
                if (cursorFrameTick >= 4) {
                    cursorFrameTick = 0;
                }
                // In mode 0 the frame alternates 0 and 1 every fourth tick and holds 0 while
                // dragging. In mode 1, frame 2 means nothing held and 3 means an item held.
                if (cursorFrameTick == 0) {
                    cursorFrame++;
                }
                if (cursorFrame >= 2) {
                    cursorFrame = 0;
                }
                if (tileSelected) {
                    cursorFrame = 0;
                }
                break;

            case 1:
                cursorFrame = itemUseTimer == 0 ? 2 : 3;
                break;
        }
        cursorPixelX = boardOffsetX + cursorColumn * cellWidth;
        cursorPixelY = boardOffsetY + cursorRow * cellHeight;
    }


    public static void updateFloatingSprites() {
        if (spriteImages == null) {
            return;
        }
        boolean initial = false;
        if (spriteData == null) {
            int lastT = 0;
            int count = 0;
            // Smaller screens get more flakes. For example, 240×320 gives 1152000 / 76800 = 15,
            // and 480×800 gives 3, which is raised to the minimum of 5.
            spriteCount = 3600 * 320 / (screenWidth * screenHeight);
            if (spriteCount < 5) {
                spriteCount = 5;
            }
            spriteData = new int[spriteCount][5];
            initial = true;
        }
        for (int i = 0; i < spriteCount; i++) {
            int spr[] = spriteData[i];
            if (initial) {
                placeFloatingSprite(spr, 0, screenHeight + spriteMaxH, screenWidth, centerY);
            }
            // spr[1] is fixed point. A flake more than one flake size above the top is placed
            // again by placeFloatingSprite.
            spr[1] -= spr[2];
            if (Assets.toPixels(spr[1]) < -spriteMaxH) {
                placeFloatingSprite(spr, 0, screenHeight + spriteMaxH, screenWidth, centerY);
            }
        }

    }


    private static void advanceBlink() {
        hintBlinkTick++;
        if (hintBlinkTick >= 3) {
            hintBlinkTick = 0;
            // The blink phase flips every third tick.
            hintBlinkPhase = hintBlinkPhase == 0 ? 1 : 0;
        }
    }


    private static void showHintCostMessage(boolean onlyWhenShort) {
        // With onlyWhenShort the level-limit notice shows whenever levelNumber is below levelLimit.
        // Otherwise the end notice shows once, after the limit is reached and the board is still.
        if (onlyWhenShort) {
            if (coins >= coinCost) {
                return;
            }
        } else {
            if (resultPanelShown) {
                return;
            }
            if (boardMoving) {
                return;
            }
            if (endNoticeShown) {
                return;
            }
            if (coins < coinCost) {
                return;
            }
            endNoticeShown = true;
        }
        noticeDialogOpen = true;
        lastCountdownTickTime = 0L;
        byte savedDrawMode = screenState;
        screenState = 10;
        int minLength = screenWidth < screenHeight ? screenWidth : screenHeight;
        // The shift binds looser than the minus, so this centres a box as wide as the shorter
        // screen side.
        int x = screenWidth - minLength >> 1;
        // For example, boardHeight 300 and cellHeight 30 give h = 270 and y = boardY + 15.
        int h = boardPixelHeight - cellHeight;
        int y = boardOffsetY + (boardPixelHeight - h >> 1);
        String msg;
        if (onlyWhenShort) {
            msg = new StringBuffer().append(textTable[13][0]).append(coinCost).append(textTable[13][1]).toString();
        } else {
            msg = new StringBuffer().append(textTable[13][2]).append("\r\n").append(textTable[13][3]).toString();
            // Row 13 entry 5 is used with a pointer and entry 4 with keys.
            if (touchControlsOn) {
                msg = new StringBuffer().append(msg).append(textTable[13][5]).toString();
            } else {
                msg = new StringBuffer().append(msg).append(textTable[13][4]).toString();
            }
        }
        Assets.showTextBox(msg, x, y, minLength, h, true, true, true,
                256, false, true);
        Assets.repaint();
        // This blocks until input. drawMode is saved and restored around it.
        Assets.runDialog();
        noticeDialogOpen = false;
        screenState = savedDrawMode;
    }


    private static void updateTimers() {
        if (resultPanelShown) return;
        if (timeLimitMillis > 0) {
            if (timeLeftMillis <= lowTimeThreshold) {
                if (statusIconImages[1] != null) {
                    // abs lets a clock that steps backward also trigger a redraw. The redraw
                    // happens at most about once per second.
                    int diff = (int) (timeLeftMillis - lastTimerRedrawMillis);
                    if (Assets.abs(diff) > 1000) {
                        lastTimerRedrawMillis = timeLeftMillis;
                        playEffectSound(1);
                    }
                    timerIconTick++;
                    // The timer icon toggles every fourth tick while time remains.
                    if (timerIconTick >= 4) {
                        timerIconTick = 0;
                        limitIconIndex = limitIconIndex != 0 ? 0 : 1;
                    }
                } else {
                    timerIconTick = 0;
                    limitIconIndex = 0;
                }
            } else {
                timerIconTick = 0;
                limitIconIndex = 0;
            }
        } else if (moveLimit > 0) {
            // Levels limited by moves rather than time show icon 7.
            limitIconIndex = 7;
        }
    }


    public static void updateHudSlides() {
        // For example, a 240-pixel-wide screen slides 3 pixels per tick. The minimum is 1.
        int speed = screenWidth >> 6;
        if (speed < 1) {
            speed = 1;
        }
        if (softKeyBadgeSlideDirection < 0 && softKeyBadgeHideOffset > 0) {
            softKeyBadgeHideOffset -= speed;
            if (softKeyBadgeHideOffset <= 0) {
                softKeyBadgeHideOffset = 0;
                softKeyBadgeSlideDirection = 0;
            }
        }
        if (softKeyBadgeSlideDirection == 0 && boardCoversSoftKeyMargin) {
            softKeyBadgeWaitTicks++;
            // The panel starts opening only after more than 20 ticks of being requested.
            if (softKeyBadgeWaitTicks > 20) {
                softKeyBadgeSlideDirection = 1;
            }
        }
        if (softKeyBadgeSlideDirection > 0 && softKeyBadgeHideOffset < softKeyBadgeHideDistance) {
            softKeyBadgeHideOffset += speed;
            if (softKeyBadgeHideOffset >= softKeyBadgeHideDistance) {
                softKeyBadgeHideOffset = softKeyBadgeHideDistance;
            }
        }
        if (controlsSlideDirection < 0 && controlsHideOffset > 0) {
            controlsHideOffset -= speed;
            if (controlsHideOffset < 0) {
                controlsHideOffset = 0;
                controlsSlideDirection = 0;
            }
        }
        if (controlsSlideDirection == 0 && buttonStyle == 1 && !landscapeLayout) {
            controlsWaitTicks++;
            if (controlsWaitTicks > 20) {
                controlsSlideDirection = 1;
            }
        }
        if (controlsSlideDirection > 0 && controlsHideOffset < controlsHideDistance) {
            controlsHideOffset += speed;
            // The hint reverses on its own at full extent and moves hintState to 2.
            if (controlsHideOffset > controlsHideDistance) {
                controlsHideOffset = controlsHideDistance;
                controlsSlideDirection = -1;
                buttonStyle = 2;
            }
        }
    }


    private static void updateLimitBarLevel() {
        // maxEnergy must not be zero. For example, energy 30 of 150 gives 20, so level 3.
        int ratio = (barLength * 100) / limitBarWidth;
        if (ratio <= 20) {
            // The warning blink starts only when the ratio crosses a threshold downward, not on
            // every tick spent below it.
            if (previousLimitRatio > 20) {
                blinkCounter = warningBlinkDuration;
            }
            limitBarTileRow = 3;
        } else if (ratio <= 40) {
            if (previousLimitRatio > 40) {
                blinkCounter = warningBlinkDuration;
            }
            limitBarTileRow = 2;
        } else {
            limitBarTileRow = 1;
        }
        // Level 3 is indexed directly, so energyBarImages needs at least four rows.
        if (barTiles == null || barTiles[limitBarTileRow] == null || barTiles[limitBarTileRow][0] == null) {
            limitBarTileRow = 1;
        }
        previousLimitRatio = ratio;
        if (blinkCounter > 0) {
            blinkCounter--;
        }
    }


    private static void updateTopPanelSlide() {
        // For example, a shorter side of 240 lowers the timer by 7 per tick.
        int step = (screenWidth < screenHeight ? screenWidth : screenHeight) >> 5;
        if (step < 1) {
            step = 1;
        }
        if (topPanelSlideOffset > 0) {
            topPanelSlideOffset -= step;
            if (topPanelSlideOffset < 0) {
                topPanelSlideOffset = 0;
            }
        }
    }


    private static void showLevelGoalMessage() {
        if (resultPanelShown) {
            return;
        }
        if (boardMoving) {
            return;
        }
        if (hasAnimation) {
            return;
        }
        // The status message is shown once per statusMessageShown reset, and only on a still,
        // unlocked board.
        if (goalMessageShown) {
            return;
        }
        goalMessageShown = true;
        goalMessageOpen = true;
        lastCountdownTickTime = 0L;
        byte savedDrawMode = screenState;
        screenState = 10;
        int minLength = screenWidth < screenHeight ? screenWidth : screenHeight;
        int x = screenWidth - minLength >> 1;
        int h = centerY;
        int y = screenHeight - h >> 1;
        String msg = "";
        switch (gameMode) {
            case MODE_SCORE_A:
                msg = new StringBuffer().append(msg).append(targetTextTable[5][0]).toString();
                break;

            case MODE_SCORE_B:
                msg = new StringBuffer().append(msg).append(targetTextTable[3][0]).toString();
                break;

            case MODE_CLASSIC:
                msg = new StringBuffer().append(msg).append(targetTextTable[6][0]).append(" ").append(coinGoal).append(" ").append(targetTextTable[6][1]).toString();
                break;

            case MODE_P_BOMB:
                msg = new StringBuffer().append(msg).append(targetTextTable[4][0]).append(" ").append(goalTotal).append(" ").append(targetTextTable[4][1]).toString();
                break;

        }
        msg = new StringBuffer().append(msg).append(" ").toString();
        // A move limit takes priority over a time limit. Target types other than 2, 3, 5 and 6 add
        // no target text.
        if (moveLimit > 0) {
            msg = new StringBuffer().append(msg).append(targetTextTable[1][0]).append(" ").append(moveLimit).append(" ").append(targetTextTable[1][1]).toString();
        } else if (timeLimitMillis > 0) {
            msg = new StringBuffer().append(msg).append(targetTextTable[2][0]).append(" ").append(formatTime(timeLimitMillis)).append(" ").append(targetTextTable[2][1]).toString();
        }
        Assets.showTextBox(msg, x, y, minLength, h, true, true, true,
                256, false, true);
        Assets.repaint();
        Assets.runDialog();
        goalMessageOpen = false;
        screenState = savedDrawMode;
    }


    private static void updateBonusTiles() {
        if (itemImages == null) {
            return;
        }
        for (int i = 0; i < tileData.length; i++) {
            // tiles[i][11] is a 1-based index into bonusAnimations and tiles[i][10] its frame.
            // Both clear when the animation ends.
            int icon = tileData[i][11];
            if (icon <= 0) {
                continue;
            }
            tileData[i][10]++;
            if (tileData[i][10] >= itemFrameSequences[icon - 1].length) {
                tileData[i][10] = 0;
                tileData[i][11] = 0;
            }
        }

        bonusCountdown--;
        if (bonusCountdown <= 0) {
            // The next bonus comes a random number of ticks later, between bonusDelayMin and
            // bonusDelayMax.
            bonusCountdown = Assets.randomInt(bonusDelayMinimum, bonusDelayMaximum);
            assignRandomTarget();
        }
    }


    private static void advanceMapPulse() {
        focusPulseFrame += mapMarkerPulseStep;
        // For example, with pulseStep 1, pulse goes 0, 1, 2, reverses, then 1, 0, and reverses
        // again.
        if (focusPulseFrame >= 2 || focusPulseFrame <= 0) {
            mapMarkerPulseStep = -mapMarkerPulseStep;
        }
    }


    private static void handlePointer() {
        if (!touchControlsOn) {
            return;
        }
        // Release clears tileSelected even when an overlay blocks the rest of the pointer handling.
        if (releasedThisFrame) {
            tileSelected = false;
        }
        if (inPauseMenu || oneTimeDialogPending || resultPanelShown || noticeDialogOpen || isShowingMessage || goalMessageOpen) {
            return;
        }

        // These stay 0 unless a cell is hit on this call.
        int prevCol = 0;
        int prevRow = 0;
        int y = boardOffsetY;
        for (int i = 0; i < rowCount; i++) {
            int x = boardOffsetX;
            for (int j = 0; j < boardColumnCount; j++) {
                if (cellFlags[i][j] != 0 && isPointerPressedIn(x, y, cellWidth, cellHeight)) {
                    prevCol = cursorColumn;
                    prevRow = cursorRow;
                    cursorColumn = j;
                    cursorRow = i;

                    switch (cursorMode) {
                        case 0:
                            tileSelected = true;
                            cellTapCount++;
                            break;

                        case 1:
                            useItemAtCursor();
                            break;
                    }
                }
                x += cellWidth;
            }

            y += cellHeight;
        }

        // a drag longer than half a cell becomes a move command
        if (tileSelected && isPointerInside(boardOffsetX, boardOffsetY, boardPixelWidth, boardPixelHeight)) {
            int dsx = pointerX - pointerPressX;
            int dsy = pointerCurrentY - pointerPressY;
            int halfCw = cellWidth >> 1;
            int halfCh = cellHeight >> 1;
            // The larger axis decides. For example, with 24-pixel cells the drag must pass 12
            // pixels.
            if (Assets.abs(dsx) > Assets.abs(dsy)) {
                if (dsx > halfCw) {
                    pendingAction = -4;
                }
                if (dsx < -halfCw) {
                    pendingAction = -3;
                }
            } else {
                if (dsy > halfCh) {
                    pendingAction = -2;
                }
                if (dsy < -halfCh) {
                    pendingAction = -1;
                }
            }
        }
        // a second tap on a neighbouring cell also becomes a move command
        if (cellTapCount >= 2) {
            switch (cursorMode) {
                case 0:
                    if (prevCol - 1 == cursorColumn && prevRow == cursorRow) {
                        pendingAction = -4;
                    }
                    if (prevCol + 1 == cursorColumn && prevRow == cursorRow) {
                        pendingAction = -3;
                    }
                    if (prevCol == cursorColumn && prevRow - 1 == cursorRow) {
                        pendingAction = -2;
                    }
                    if (prevCol == cursorColumn && prevRow + 1 == cursorRow) {
                        pendingAction = -1;
                    }
                    break;
            }

            // Resetting to 1 makes the latest tap the first of the next pair.
            cellTapCount = 1;
        }
    }


    private static void updateShake() {
        if (scrollY > 0) {
            // The offset drops by an eighth of a cell height per tick, for example 4 pixels for
            // 32. updateObjects is skipped until dropping clears.
            scrollY -= cellHeight >> 3;
            if (scrollY < 0) {
                scrollY = 0;
            }
            bufferDirty = true;
            return;
        } else {
            isMoveLocked = false;
            return;
        }
    }


    public static void updateScorePopupTimers() {
        if (scorePopups == null) {
            return;
        }
        for (int i = scorePopups.length - 1; i >= 0; i--) {
            if (scorePopups[i][popupValueIndex] == 0) {
                continue;
            }
            scorePopups[i][popupTimerIndex]--;
            if (scorePopups[i][popupTimerIndex] <= 0) {
                // A repeating countdown restarts once with countdownPeriod. Its repeat field is
                // zeroed, so it ends at the following expiry.
                if (scorePopups[i][popupMultiplierIndex] > 1 && comboImage != null) {
                    scorePopups[i][popupMultiplierIndex] = 0;
                    scorePopups[i][popupTimerIndex] = scorePopupLifetime;
                } else {
                    scorePopups[i][popupTimerIndex] = 0;
                    scorePopups[i][popupValueIndex] = 0;
                }
            }
        }

    }


    private static void updateWobble() {
        if (!firstMoveHintActive) {
            return;
        }
        hintMarkerOffset += hintMarkerStep;
        // The wobble reverses once its size reaches wobbleAmplitude.
        if (Assets.abs(hintMarkerOffset) >= wobbleAmplitude) {
            hintMarkerStep = -hintMarkerStep;
        }
    }


    private static void decrementDelay() {
        if (itemGainBlinkTimer > 0) {
            itemGainBlinkTimer--;
        }
    }



    /**
     * messageQueue is a queue of message indexes holding messageQueueLength entries; the front entry is
     * popped by shifting the rest down. Nothing is shown while help, boardMoving or a cell animation is
     * active.
     */
    private static void showNextMessage() {
        if (resultPanelShown) {
            return;
        }
        if (boardMoving) {
            return;
        }
        if (hasAnimation) {
            return;
        }
        if (messageQueueLength <= 0) {
            return;
        }
        currentMessage = messageQueue[0];
        messageQueueLength--;
        for (int i2 = 0; i2 < messageQueueLength; i2++) {
            messageQueue[i2] = messageQueue[i2 + 1];
        }
        isShowingMessage = true;
        lastCountdownTickTime = 0;
        // The previous screen state is put back once the dialog closes.
        byte storedScreenState = screenState;
        screenState = 10;
        // The box width is the shorter screen side, centred horizontally. Shift binds looser than
        // minus, so this is (screenWidth - scaledWidth) / 2. Example: 240x320 gives width 240 at x
        // 0.
        int scaledWidth = screenWidth < screenHeight ? screenWidth
                : screenHeight;
        int scaledX = screenWidth - scaledWidth >> 1;
        int scaledHeight = centerY;
        int scaledY = screenHeight - scaledHeight >> 1;
        String message = messageTable[currentMessage][0];
        // A second entry is appended below a "---" separator line.
        if (messageTable[currentMessage].length > 1) {
            message = message + "\r\n" + "---" + "\r\n"
                    + messageTable[currentMessage][1];
        }
        Assets.showTextBox(message, scaledX, scaledY, scaledWidth,
                scaledHeight, true, true, true, 256, false,
                true);
        Assets.runDialog();
        Assets.closeDialog();
        isShowingMessage = false;
        screenState = storedScreenState;
    }


    /**
     * Acts only while noMovesDialogPending is set and leaves the game in screenState 2 instead of
     * restoring the old state. The flag is cleared only after restartOrShuffleBoard. While it is set,
     * screenState 10 paints redraw the scene behind the dialog.
     */
    private static boolean tryShowNoMovesDialog() {
        boolean handled = false;
        if (noMovesDialogPending) {
            lastCountdownTickTime = 0L;
            softKeyBadgeSlideDirection = 1;
            screenState = 10;
            int scaledWidth = screenWidth < screenHeight ? screenWidth
                    : screenHeight;
            int scaledX = screenWidth - scaledWidth >> 1;
            int scaledHeight = centerY;
            int scaledY = screenHeight - scaledHeight >> 1;
            Assets.showTextBox(textTable[6][0], scaledX, scaledY, scaledWidth,
                    scaledHeight, true, true, true, 128, false,
                    true);
            Assets.runDialog();
            Assets.closeDialog();
            screenState = 2;
            softKeyBadgeSlideDirection = -1;
            restartOrShuffleBoard();
            noMovesDialogPending = false;
            handled = true;
        }
        return handled;
    }


    /**
     * Each call subtracts Assets.divide(topBarSlideOffset, 2). Once the height drops below Assets.fixedOne it
     * snaps to 0 instead of shrinking in ever smaller steps. Heights of zero or less are left
     * alone.
     */
    public static void updateBarHeight() {
        if (topBarSlideOffset > 0) {
            topBarSlideOffset -= Assets
                    .divide(topBarSlideOffset, 2);
            if (topBarSlideOffset < Assets.fixedOne
                    && -topBarSlideOffset > -Assets.fixedOne) {
                topBarSlideOffset = 0;
            }
        }
    }


    /**
     * animCycle advances on every second call; six calls add three.
     */
    private static void advanceAnimCycle() {
        animCycleSubTick++;
        if (animCycleSubTick >= 2) {
            animCycleSubTick = 0;
            animCycle++;
        }
    }


    /**
     * Counts units whose slot 0 is non-zero and ages each one through unit[4]. A unit is cleared
     * once its age exceeds both unit[5] and unit[6]. activeUnits needs at least animSlots rows;
     * when it is null the count stays zero.
     */
    private static void updateActiveUnits() {
        activeUnitCount = 0;
        if (activeUnits == null) {
            return;
        }
        for (int i2 = 0; i2 < animSlots; i2++) {
            int[] unit;
            if ((unit = activeUnits[i2])[0] != 0) {
                activeUnitCount++;
                unit[4]++;
                if (unit[4] > unit[5]
                        && unit[4] > unit[6]) {
                    unit[0] = 0;
                }
            }
        }
    }


    private static void updateFloatingItems() {
        // floatOffset steps by floatDirection and reverses once its magnitude reaches
        // oscillateLimit. A step that does not divide the limit overshoots it by less than one
        // step.
        floatOffset += floatDirection;
        if (Assets.abs(floatOffset) >= oscillateLimit) {
            floatDirection = -floatDirection;
        }
        if (starOverlayCountdowns != null) {
            for (int i2 = 0; i2 < starSlotCount; i2++) {
                // Each badge counter is reloaded from Assets.randomInt(20, 50) after it drops
                // below zero.
                starOverlayCountdowns[i2]--;
                if (starOverlayCountdowns[i2] < 0) {
                    starOverlayCountdowns[i2] = Assets
                            .randomInt(20, 50);
                }
            }
            return;
        }
    }


    private static void tickItemModeTimer() {
        // cursorMode and cursorFrame are reset only on the transition to 0, not while the counter is
        // already 0.
        if (itemUseTimer > 0) {
            itemUseTimer--;
            if (itemUseTimer == 0) {
                cursorMode = 0;
                cursorFrame = 0;
            }
        }
    }


    public static void updateCountdownFlags() {
        if (softKeyFlashImage == null) {
            return;
        }
        // When one of the two countdowns reaches zero, it fires once: its key is marked pressed
        // and pendingAction becomes -6 for the first or -7 for the second. countdowns and
        // softKeyDelayElapsed need at least two entries. Nothing happens before softKeyFlashImage is loaded.
        for (int i2 = 0; i2 < 2; i2++) {
            if (countdowns[i2] > 0) {
                countdowns[i2]--;
                if (countdowns[i2] == 0) {
                    softKeyDelayElapsed[i2] = true;
                    pendingAction = i2 == 0 ? -6 : -7;
                }
            }
        }
    }


    // Moves tiles that are currently animating towards the end of the draw order
    private static void sortDrawOrder() {
        // Starts from the identity order, then for each animating tile, in grid scan order, runs
        // one pass of adjacent swaps. Once a swap puts the tile at k2 + 1, the next step finds it
        // again, so it bubbles all the way to the last slot. Example: slots 0,1,2,3 with tile 1
        // animating become 0,2,3,1. Tile ids must be below tileDrawOrder.length.
        int length = tileDrawOrder.length;
        for (int i2 = 0; i2 < length; i2++) {
            tileDrawOrder[i2] = i2;
        }
        for (int i2 = 0; i2 < rowCount; i2++) {
            for (int j2 = 0; j2 < boardColumnCount; j2++) {
                int tile = cellTileIndexes[i2][j2];
                if (tileData[tile][7] != 0) {
                    for (int k2 = 0; k2 < length - 1;
                         k2++) {
                        if (tileDrawOrder[k2] == tile) {
                            int tmp =
                                    tileDrawOrder[k2 + 1];
                            tileDrawOrder[k2 + 1] =
                                    tileDrawOrder[k2];
                            tileDrawOrder[k2] = tmp;
                        }
                    }
                }
            }
        }
    }


    /**
     * Runs once per oneTimeDialogPending flag. The box spans the full width, is centerY high, and sits against the
     * bottom edge at screenHeight - centerY. Afterwards bannerImage is dropped and oneTimeTextShown is set.
     */
    private static void showOneTimeNotice() {
        if (oneTimeDialogPending) {
            softKeyBadgeSlideDirection = 1;
            screenState = 10;
            needsDialogRedraw = true;
            int scaledHeight = centerY;
            int scaledWidth = screenWidth;
            int scaledX = screenWidth - scaledWidth
                    >> 1;
            int scaledHeight2 = screenHeight - scaledHeight;
            Assets.showTextBox(Assets.decodeString(ONE_TIME_TEXT_NAME),
                    scaledX, scaledHeight2, scaledWidth,
                    scaledHeight, true, true, true, 128, true,
                    true);
            Assets.runDialog();
            Assets.closeDialog();
            bannerImage = null;
            screenState = 2;
            softKeyBadgeSlideDirection = -1;
            oneTimeTextShown = true;
            oneTimeDialogPending = false;
        }
    }


    /**
     * showLevelResult runs whenever a turn end is pending, even when boardMoving stops the rest. The game-over
     * check runs only when no turn end is pending. levelWon then chooses between finishing the
     * turn and showing the message screen followed by a level restart.
     */
    private static void updateTurn() {
        if (resultPanelShown) {
            return;
        }
        if (hasAnimation && !animationsNearlyDone) {
            return;
        }
        if (isTurnEnding) {
            showLevelResult();
        }
        if (boardMoving) {
            return;
        }
        if (!isTurnEnding && checkGameOver()) {
            if (levelWon) {
                isTurnEnding = true;
                clearWholeBoard();
                return;
            }
            showLevelFailedMessage();
            startLevel();
        }
    }


    private static void tickCountdown() {
        if (resultPanelShown) {
            return;
        }
        long scaledDelta;
        // A zero lastCountdownTickTime means there is no baseline, so this tick only records the time and
        // deducts nothing. Dialogs zero it so the next tick starts fresh instead of charging all
        // the time since the previous tick.
        if (lastCountdownTickTime == 0L) {
            scaledDelta = 0L;
            lastCountdownTickTime =
                    System.currentTimeMillis();
        } else {
            scaledDelta = System.currentTimeMillis() - lastCountdownTickTime;
            // Adding the delta is the same as setting the baseline to the current time.
            lastCountdownTickTime += scaledDelta;
        }
        timeLeftMillis -= scaledDelta;
        if (timeLeftMillis < 0L) {
            timeLeftMillis = 0L;
        }
    }


    private static void updateProgressBar() {
        long num = 0L;
        long denom = 0L;
        // Time mode takes priority over page mode. Example: timeLeftMillis 15000 of timeLimitMillis
        // 30000 on a limitBarWidth of 100 gives 50. With moveLimit 10 and movesMade 4 it gives
        // 60, so the bar shrinks as the count rises. The product is computed in long.
        if (timeLimitMillis > 0) {
            num = timeLeftMillis;
            denom = timeLimitMillis;
        } else if (moveLimit > 0) {
            num = moveLimit - movesMade;
            denom = moveLimit;
        }
        if (denom > 0) {
            barLength = (int) (num * limitBarWidth / denom);
        }
    }


    public static void updateCellAnimations() {
        hasAnimation = false;
        animationsNearlyDone = false;
        int miniCount = 0;
        for (int i2 = 0; i2 < rowCount; i2++) {
            for (int j2 = 0; j2 < boardColumnCount; j2++) {
                int tile = cellTileIndexes[i2][j2];
                int[] cell;
                // cell[7] is a one-based frame number, with 0 meaning idle, and cell[8] is a
                // sub-tick, so a frame advances on every second call. The run ends after the last
                // frame is shown, when cell[7] reaches the frame count plus one, and it also
                // clears cell[13]. Example: with 4 frames, a run shows frames 1 to 4 over 8 calls.
                if ((cell = tileData[tile])[7] > 0) {
                    hasAnimation = true;
                    // miniCount tracks the most frames any animating tile still has to show,
                    // measured before this call advances it. Example: 6 frames at cell[7] = 5
                    // leaves 2.
                    if (animFrames != null
                            && animFrames[cell[9]] != null
                            && miniCount < animFrames[cell[9]].length - (cell[7] - 1)
                            ) {
                        miniCount = animFrames[cell[9]].length - (cell[7] - 1);
                    }
                    if (cell[8] < 1) {
                        cell[8]++;
                    } else {
                        cell[8] = 0;
                        cell[7]++;
                        if (animFrames == null
                                || animFrames[cell[9]] == null
                                || cell[7] >= animFrames[cell[9]].length + 1) {
                            cell[7] = 0;
                            cell[13] = 0;
                        }
                    }
                }
                // The effect layer uses the same two-call timing: cell[15] is the frame, cell[16]
                // the sub-tick, and cell[17] selects the effectImages set.
                if (cell[15] > 0) {
                    hasAnimation = true;
                    if (cell[16] < 1) {
                        cell[16]++;
                    } else {
                        cell[16] = 0;
                        cell[15]++;
                        if (effectImages == null
                                || effectImages[cell[17]] == null
                                || cell[15] >= effectImages[cell[17]].length + 1) {
                            cell[15] = 0;
                        }
                    }
                }
            }
        }
        // While a turn is ending, animationsNearlyDone is raised once no tile has more than one frame
        // left. It is also raised when no frames are loaded at all, because miniCount then stays
        // 0.
        if (isTurnEnding && miniCount <= 1) {
            animationsNearlyDone = true;
        }
    }


    private void loadMainMenuResources() {
        softKeyFlashImage = null;
        softKeyImage = null;
        releaseImages();
        releaseFontImages();
        dirty2 = true;
        screenState = 5;
        // Nine steps, one advanceProgress per stage below. The bar image stage is still counted in
        // compact mode, so the total stays nine. The bar is two pixels high along the bottom edge,
        // and screenState 5 makes paint show it.
        Assets.startProgress(9, 0,
                screenHeight - 2,
                screenWidth, 2, textTable[0][6]);
        Assets.advanceProgress(1);
        loadMenuImage("");
        Assets.advanceProgress(1);
        loadFonts(true, true);
        Assets.advanceProgress(1);
        loadPuImages();
        Assets.advanceProgress(1);
        loadSoftImages(false);
        Assets.advanceProgress(1);
        if (!landscapeLayout) {
            loadBarImage();
        }
        Assets.advanceProgress(1);
        loadSpriteImages();
        Assets.advanceProgress(1);
        loadTitleImage();
        Assets.advanceProgress(1);
        playRandomMusic();
        Assets.advanceProgress(1);
        screenState = 1;
        Assets.finishProgress();
        dirty2 = false;
    }


    /**
     * Phase 0 moves to 1 when itemBoxCount is positive, and cursorMode 1 always falls back to 0 on the
     * next call, so cursorMode 1 lasts exactly one call. Other cursorMode values are left untouched.
     */
    private static void toggleItemMode() {
        switch (cursorMode) {
            case 0:
                if (itemBoxCount > 0) {
                    cursorMode = 1;
                    return;
                }
                break;
            case 1:
                cursorMode = 0;
                break;
        }
    }


    /**
     * Walks from the camera cell in steps of (dx, dy), skipping empty cells unless tileSelected
     * is set. With tileSelected it stops after one step, and an empty cell there is refused
     * below. Leaving the grid refuses the move and the camera stays put. Example: moving right
     * from column 2 over an empty column 3 lands on column 4. cellTapCount is cleared even when the move
     * is locked or refused.
     */
    private static boolean stepCursor(int dx, int dy) {
        cellTapCount = 0;
        if (isMoveLocked) {
            return false;
        }
        int checkX = cursorColumn;
        int checkY = cursorRow;
        do {
            checkX += dx;
            checkY += dy;
            if (checkX < 0 || checkY < 0
                    || checkX >= boardColumnCount
                    || checkY >= rowCount) {
                return false;
            }
        } while (cellFlags[checkY][checkX] == 0
                && !tileSelected);
        if (cellFlags[checkY][checkX] == 0) {
            return false;
        }
        cursorColumn = checkX;
        cursorRow = checkY;
        return true;
    }


    /**
     * Pan is clamped between toUnits(screen size minus map size) and 0, moving opposite to the
     * given delta. The lower clamp is applied last, so when the map is smaller than the screen,
     * that now-positive bound wins. Example: a 240-wide screen and a 400-wide map keep panX
     * between toUnits(-160) and 0.
     */
    private static void scrollView(int dx, int dy) {
        panX -= dx;
        panY -= dy;
        if (panX > 0) {
            panX = 0;
        }
        if (panX < Assets.toFixed(
                screenWidth - mapImageW)) {
            panX = Assets.toFixed(screenWidth - mapImageW);
        }
        if (panY > 0) {
            panY = 0;
        }
        if (panY < Assets.toFixed(
                screenHeight - mapHeight)) {
            panY = Assets
                    .toFixed(screenHeight - mapHeight);
        }
    }


    /**
     * Treats Assets.selectedIndex as a grid of 3 columns and 2 rows holding 0 to 5, wrapping on
     * both axes. selectedIndex must already be in that range. Examples: left from 3 gives 5, right
     * from 5 gives 3, up from 1 gives 4, down from 4 gives 1.
     */
    public static boolean movePauseGridSelection(int dx, int dy) {
        if (!hasRoundButtonImages()) {
            return false;
        }
        if (dx != 0) {
            if (dx < 0) {
                if (Assets.selectedIndex % 3 == 0) {
                    Assets.selectedIndex += 2;
                } else {
                    Assets.selectedIndex--;
                }
            } else {
                Assets.selectedIndex++;
                if (Assets.selectedIndex % 3 == 0) {
                    Assets.selectedIndex -= 3;
                }
            }
        }
        if (dy != 0) {
            if (dy < 0) {
                Assets.selectedIndex -= 3;
                if (Assets.selectedIndex < 0) {
                    Assets.selectedIndex += 6;
                }
            } else {
                Assets.selectedIndex += 3;
                if (Assets.selectedIndex >= 6) {
                    Assets.selectedIndex -= 6;
                }
            }
        }
        return true;
    }


    public static void playRandomMusic() {
        if (!screenHidden && hideCount == 0) {
            // The remainder of nextInt is between -3 and 3, so abs yields 0 to 3.
            playMusic(Math.abs(random.nextInt() % 4));
            return;
        }
    }


    private static Image copyImage(Image image) {
        if (image == null) {
            return null;
        }
        // The copy is a mutable image filled black first, so transparent source pixels come out
        // black.
        Image copy = Image.createImage(image.getWidth(),
                image.getHeight());
        Graphics image2;
        (image2 = copy.getGraphics()).setColor(0);
        image2.fillRect(0, 0, image.getWidth(),
                image.getHeight());
        image2.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
        return copy;
    }


    /**
     * Levels are zero-based, so level 0 is labelled 1.
     */
    public static String levelLabel(int level) {
        return textTable[0][4] + " " + (level + 1);
    }


    public static final void finishPaint() {
        if (releasedThisFrame) {
            pointerTracked = false;
        }
        pressedThisFrame = false;
        releasedThisFrame = false;
        needsRepaint = true;
        if (endPressAfterPaint) {
            pointerDown = false;
        }
    }


    public final void paint(Graphics graphics) {
        if (runNotStarted) {
            return;
        }
        try {
            // A negative renderMode means the mode is not decided yet; it is settled once here.
            // The offscreen buffer is used only when images are supported and the canvas is not
            // double-buffered. The buffer is then drawn at TOP|LEFT.
            if (renderMode < 0) {
                renderMode = 0;
                if (checkAlphaBlending()
                        && !isDoubleBuffered()) {
                    renderMode = 1;
                }
            }
            if (renderMode > 0) {
                if (offscreenImage == null) {
                    offscreenImage = Image
                            .createImage(screenWidth,
                                    screenHeight);
                }
                if (bufferGraphics == null) {
                    bufferGraphics = offscreenImage
                            .getGraphics();
                }
                paintFrame(bufferGraphics);
                graphics.drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                return;
            }
            paintFrame(graphics);
            return;
        } catch (Exception e2) {
            return;
        }
    }


    private void paintFrame(Graphics g) {
        if (runNotStarted) {
            return;
        }
        // The rotation warning, drawn in white, replaces the whole frame.
        if (drawRotateWarning(
                g, 16777215, Assets.fonts[0])) {
            return;
        }
        paintState(g);
        finishPaint();
    }


    private void paintState(Graphics graphics) {
        try {
            // The overlay and dialog painters take precedence and end the frame whenever they
            // paint.
            if (OverlayPainter.paint(graphics)) {
                return;
            }
            if (DialogPainter.paint(graphics)) {
                return;
            }
            switch (screenState) {
                case 1:
                    if (inPauseMenu) {
                        drawScene(graphics);
                    }
                    Assets.drawMenu(graphics);
                    break;
                case 2:
                    drawScene(graphics);
                    break;
                case 3:
                    // At full fade (255) nothing is drawn. Between 1 and 254, a black fade
                    // rectangle is laid over the content.
                    if (fadeAlpha
                            >= 255) {
                        break;
                    }
                    Assets.drawSoundPrompt(graphics);
                    if (fadeAlpha
                            > 0
                            && fadeAlpha
                            < 255) {
                        BaseScreen.fadeRect(graphics, 0, 0, screenWidth, screenHeight,
                                0, fadeAlpha);
                    }
                    break;
                case 4:
                    if (fadeAlpha
                            >= 255) {
                        break;
                    }
                    fillPanel(graphics, 0, 0, screenWidth, screenHeight,
                            0x252A31);
                    if (fadeAlpha
                            > 0
                            && fadeAlpha
                            < 255) {
                        BaseScreen.fadeRect(graphics, 0, 0, screenWidth, screenHeight,
                                0, fadeAlpha);
                    }
                    break;
                case 5:
                    graphics.setClip(0, 0,
                            screenWidth, screenHeight);
                    Assets.drawProgress(graphics);
                    break;
                case 6:
                    drawLevelSelect(graphics);
                    break;
                case 8:
                    fillPanel(graphics, 0, 0, screenWidth, screenHeight,
                            0x252A31);
                    drawBlinkingText(graphics);
                    // A tap anywhere queues action 53 and flags the exit.
                    if (isPointerTapped(0, 0,
                            screenWidth, screenHeight)) {
                        pendingAction = 53;
                        mediumVibrationPending = true;
                    }
                    break;
                case 10:
                    // The scene behind a dialog is repainted only while one of these flags is set;
                    // needsDialogRedraw by itself lasts for one repaint.
                    if (needsDialogRedraw
                            || noMovesDialogPending
                            || noticeDialogOpen || isShowingMessage
                            || goalMessageOpen) {
                        drawScene(graphics);
                        needsDialogRedraw = false;
                    }
                    Assets.drawDialog(graphics);
                    break;
                case 11:
                    drawFade(graphics);
                    // Three lines are centred at one line height above centerY, at centerY, and
                    // one line height below. The box is three line heights plus spacing plus 10
                    // pixels high.
                    int btnHeight = Assets.fonts[smallFontIndex].getHeight() +
                            Assets.fonts[smallFontIndex].lineSpacing;
                    int boxWidth = screenWidth;
                    int boxHeight = btnHeight * 3 +
                            Assets.fonts[smallFontIndex].lineSpacing + 10;
                    int boxX = (screenWidth - boxWidth) >> 1;
                    int boxY = (screenHeight - boxHeight) >> 1;
                    fillClipRect(graphics, boxX, boxY,
                            boxWidth, boxHeight, 0xffffff, 0x90);
                    graphics.setColor(0);
                    graphics.drawRect(boxX, boxY,
                            boxWidth - 1, boxHeight - 1);
                    Assets.fonts[smallFontIndex].drawString(
                            graphics,
                            textTable[1][53],
                            centerX,
                            centerY - btnHeight, Graphics.HCENTER | Graphics.VCENTER);
                    Assets.fonts[smallFontIndex].drawString(
                            graphics,
                            textTable[1][54],
                            centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                    Assets.fonts[smallFontIndex].drawString(
                            graphics,
                            textTable[1][55],
                            centerX,
                            centerY + btnHeight, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                case 12:
                    if (textTable != null) {
                        drawBottomBanner(graphics, textTable[0][8]);
                    }
                    break;
                case 13:
                    graphics.setColor(0);
                    graphics.setClip(0, 0, screenWidth,
                            screenHeight);
                    graphics.fillRect(0, 0, screenWidth,
                            screenHeight);
                    // The bar is skipped unless splashProgress is between 1 and screenWidth - 1,
                    // which also keeps 640 / splashProgress from dividing by zero. The bar is 1.5
                    // times splashProgress wide and centred: with 40 it starts 30 left of centre
                    // and is 60 wide. It is 2 pixels thick on screens taller than 320.
                    if (splashProgress > 0
                            && splashProgress < screenWidth) {
                        if (loadingIcon != null) {
                            graphics.drawImage(loadingIcon,
                                    (screenWidth >> 1) -
                                            (loadingIcon.getWidth() >> 1),
                                    screenHeight - (screenHeight >> 3) -
                                            (loadingIcon.getHeight() >> 1),
                                    Graphics.TOP | Graphics.LEFT);
                        }
                        graphics.setColor(185, 185, 185);
                        graphics.fillRect(
                                (screenWidth >> 1) -
                                        (splashProgress >> 1) -
                                        (splashProgress >> 2),
                                screenHeight - (screenHeight >> 4),
                                splashProgress + (splashProgress >> 1),
                                screenHeight > 320 ? 2 : 1);
                        int splashSpread1 = 640 / splashProgress;
                        int splashSpread2 = 640 / splashProgress;
                        int splashSpread3 = 640 / splashProgress;
                        // All three channels start at 740 and drop by the same 640 /
                        // splashProgress per step, so the glow is grey. It fades from about 740 >>
                        // 2 = 185, the bar's colour, towards 100 >> 2 = 25. With 40 steps of 16,
                        // the first column is 724 >> 2 = 181.
                        int splashAccumulator2 = 740;
                        int splashAccumulator1 = 740;
                        int splashAccumulator0 = 740;
                        // Glow that fades out on both sides of the progress bar
                        for (short glowStep = 0; glowStep < splashProgress;
                             glowStep++) {
                            splashAccumulator2 -= splashSpread1;
                            splashAccumulator1 -= splashSpread2;
                            splashAccumulator0 -= splashSpread3;
                            graphics.setColor(splashAccumulator2 >> 2,
                                    splashAccumulator1 >> 2,
                                    splashAccumulator0 >> 2);
                            // The left column moves outwards from half of splashProgress left of
                            // centre, and the right column mirrors it.
                            graphics.fillRect(
                                    (screenWidth >> 1) -
                                            (splashProgress >> 1) -
                                            glowStep - 1,
                                    screenHeight - (screenHeight >> 4),
                                    1,
                                    screenHeight > 320 ? 2 : 1);
                            graphics.fillRect(
                                    (screenWidth >> 1) +
                                            (splashProgress >> 1) +
                                            glowStep,
                                    screenHeight - (screenHeight >> 4),
                                    1,
                                    screenHeight > 320 ? 2 : 1);
                        }
                    }
                    if (
                            fadeAlpha >= 255) {
                        break;
                    }
                    // Under a partial fade, only the progressImage area is darkened.
                    if (progressImage != null) {
                        graphics.drawImage(progressImage, centerX, centerY,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                    if (fadeAlpha
                            > 0
                            && fadeAlpha
                            < 255) {
                        BaseScreen.fadeRect(graphics, centerX -
                                        (progressWidth >> 1),
                                centerY -
                                        (progressHeight >> 1),
                                progressWidth, progressHeight, 0,
                                fadeAlpha);
                    }
                    break;
                case 15:
                    byte fontIdx = largeFontIndex;
                    fillPanel(graphics, 0, 0, screenWidth, screenHeight,
                            0x252A31);
                    int lineHeight = fonts[fontIdx].getHeight();
                    int imgHeight;
                    if ((imgHeight = borderImages[1].getHeight()) <
                            lineHeight) {
                        imgHeight = lineHeight;
                    }
                    int imgWidth = borderImages[1].getWidth();
                    int dotW = fonts[fontIdx].stringWidth("0");
                    int labelY = centerY;
                    fillClipRect(graphics, 0,
                            labelY - (imgHeight >> 1), screenWidth,
                            imgHeight, 0, 192);
                    fonts[fontIdx].drawString(graphics,
                            textTable[10][0], centerX, labelY, Graphics.HCENTER | Graphics.VCENTER);
                    // Rows start at centerY and step by twice the row height. Row 0 is never
                    // drawn, and row 1 only in touchControlsOn, where it falls through to default;
                    // both still move labelY. The row height is the larger of borderImages[1] and
                    // the font line.
                    for (int j2 = 0; j2 < borderImages.length;
                         j2++) {
                        switch (j2) {
                            case 0:
                                break;
                            case 1:
                                if (!touchControlsOn) {
                                    break;
                                }
                            default:
                                fillClipRect(graphics, 0, labelY - imgHeight,
                                        screenWidth, imgHeight << 1, 0,
                                        192);
                                int textW = Assets.fonts[fontIdx]
                                        .stringWidth(textTable[10][j2 + 1]);
                                int iconX = centerX -
                                        (imgWidth + dotW + textW >> 1);
                                graphics.drawImage(borderImages[j2],
                                        iconX, labelY, Graphics.LEFT | Graphics.VCENTER);
                                Assets.fonts[fontIdx]
                                        .drawString(graphics,
                                                textTable[10][j2 + 1],
                                                iconX + imgWidth + dotW,
                                                labelY, Graphics.LEFT | Graphics.VCENTER);
                                break;
                        }
                        labelY += imgHeight << 1;
                    }
                    if (isPointerTapped(0, 0,
                            screenWidth, screenHeight)) {
                        pendingAction = 53;
                        mediumVibrationPending = true;
                    }
                    break;
                case 16:
                    drawWrappedTextPanel(graphics);
                    break;
                case 17:
                    drawMap(graphics);
                    break;
            }
            // With debugLog on, every painted frame forces a garbage collection and prints memory
            // use. totalMemory is captured only once.
            if (debugLog) {
                graphics.setColor(0);
                graphics.setClip(0, 0, screenWidth,
                        screenHeight);
                graphics.drawString("P: " + renderDuration, 0,
                        0, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("M: " + updateDuration, 0, 20,
                        Graphics.TOP | Graphics.LEFT);
                Runtime.getRuntime().gc();
                freeMemory =
                        Runtime.getRuntime().freeMemory();
                if (!memoryLogged) {
                    totalMemory = Runtime.getRuntime().totalMemory();
                    memoryLogged = true;
                }
                long usedMemory = totalMemory - freeMemory;
                System.out.println("Use: " + usedMemory +
                        " = Total: " + totalMemory);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        finishPaint();
    }


    /**
     * Does nothing while screenHidden is set, hideCount is non-zero, or soundOn is off. Before
     * NetworkClient has the phone's display it first repaints the bottom banner, and a command of 8
     * or more that has no sound file is lowered by 8, e.g. 11 becomes 3. forceDirection then
     * replaces the command with lastDirection.
     */
    private static void playSound(int command, boolean forceDirection) {
        if (!screenHidden && hideCount == 0) {
            if (soundOn) {
                if (NetworkClient.phoneDisplay == null) {
                    paintBottomBannerNow();
                    if (NetworkClient.entries != null &&
                            command >= 8 &&
                            NetworkClient.entries[command] == null) {
                        command -= 8;
                    }
                    NetworkClient
                            .init(NET_Lizard.midlet);
                }
                if (forceDirection) {
                    command = lastDirection;
                }
                NetworkClient.startSound(command);
            }
            return;
        }
    }


    /**
     * Sets up NetworkClient on demand and finds the sound files if they are still null before
     * starting the music.
     */
    private static void playMusic(int action) {
        if (!screenHidden && hideCount == 0) {
            if (!soundOn) {
                return;
            }
            if (NetworkClient.phoneDisplay == null) {
                NetworkClient
                        .init(NET_Lizard.midlet);
                if (NetworkClient.entries == null) {
                    NetworkClient.load();
                }
            }
            NetworkClient.startMusic(action);
            return;
        }
    }


    /**
     * Each pointer event maps to one of the pressed, released and dragged flags of
     * setPointerState.
     */
    public final void pointerDragged(int pX, int pY) {
        dragAt(pX, pY);
    }


    private static void dragAt(int pX, int pY) {
        updatePointer(pX, pY, false, false, true);
    }


    public final void pointerPressed(int pX, int pY) {
        pressAt(pX, pY);
    }


    private static void pressAt(int pX, int pY) {
        updatePointer(pX, pY, true, false, false);
    }


    public final void pointerReleased(int pX, int pY) {
        releaseAt(pX, pY);
    }


    private static void releaseAt(int pX, int pY) {
        updatePointer(pX, pY, false, true, false);
    }


    // Resets the per-level state; counters and timers survive when keepProgress is set
    private static void resetGame() {
        scorePopups = null;
        boardSettingUp = true;
        paidHintShown = false;
        hasAnimation = false;
        if (!keepProgress) {
            coins = 0;
            movesMade = 0;
            // lastCountdownTickTime is zeroed together with the timer, so the next tick starts a fresh
            // baseline.
            timeLeftMillis = 0L;
            lastCountdownTickTime = 0L;
            goalMessageShown = false;
            firstShownLevelRow = 0;
        }
        tileSelected = false;
        autoPlay = false;
        resultPanelShown = false;
        noMovesDialogPending = false;
        limitBarTileRow = 1;
        previousLimitRatio = 0;

        activeUnits = null;

        messageQueueLength = 0;
        scrollY = 0;
        scrolledOffCells = null;
        scrolledOffTiles = null;
        isMoveLocked = false;
        isTurnEnding = false;
        bufferDirty = true;
        cellTapCount = 0;
    }



  /**
   * Does nothing while boardMoving. With firstMoveHintActive set, it acts only when the camera centre sits on one
   * of the two points in hintMoves[firstShownLevelRow], given by entries 0 and 1 or entries 2 and 3.
   */
  private static void handleBoardFireKey()
  {
    if (boardMoving) {
      return;
    }
    if (firstMoveHintActive) {
      int[] cells = hintMoves[shownHintIndex];
      if (((cursorColumn != cells[0]) || (cursorRow != cells[1])) &&
        ((cursorColumn != cells[2]) || (cursorRow != cells[3]))) {
        return;
      }
    }
    switch (cursorMode)
    {
    case 0:
      // Phase 0 toggles tileSelected. A set pass is cleared; otherwise it is set only when the
      // tile under the camera centre has tileData entry 0 nonzero and entries 3, 4 and 7 zero.
      if (tileSelected) {
        tileSelected = false;
      } else {
        // cellTileIndexes is indexed row first, as [y][x].
        int tile = cellTileIndexes[cursorRow][cursorColumn];
        if ((tileData[tile][0] == 0) || (tileData[tile][3] != 0) || (tileData[tile][4] != 0) || (tileData[tile][7] != 0)) {
          break;
        }
        tileSelected = true;
      }
      break;
    case 1:
      useItemAtCursor();
    }
  }


  /**
   * The first press of a soft-key slot is refused and arms countdowns for that slot. The press
   * passes only once softKeyDelayElapsed for the slot is set, and the flag is then consumed. Keys outside
   * the three groups always pass.
   */
  public static boolean isKeyAllowed(int keyCode)
  {
    // With no softKeyFlashImage loaded, every key passes.
    if (softKeyFlashImage == null) {
      return true;
    }
    int softKey = -1;
    // -6 pairs with '*' (42), -5 with '5' (53), and -7 with '#' (35).
    switch (keyCode)
    {
    case -6:
    case 42:
      // On screen state 2 before help is shown, these keys skip the confirmation step.
      if ((screenState == 2) && (!resultPanelShown)) {
        return true;
      }
      softKey = 0;
      break;
    case -5:
    case 53:
      if ((screenState == 2) && (!resultPanelShown)) {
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
    if (!softKeyDelayElapsed[softKey])
    {
      countdowns[softKey] = 3;
      return false;
    }
    softKeyDelayElapsed[softKey] = false;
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
    graphics.drawImage(backgroundImage, -boardOffsetX, -boardOffsetY, Graphics.TOP | Graphics.LEFT);
    drawTiles(graphics, 0, 0);
  }


  /**
   * stats needs at least 20 entries, of which only 12, 18 and 19 are zeroed.
   */
  private static void clearTileOverlayAndBonus(int[] stats)
  {
    stats[12] = 0;
    stats[19] = 0;
    stats[18] = 0;
  }


  private static void resumeSoundAfterHide()
  {
    if (hideCount < 2) {
      return;
    }
    // The counter resets after two hides even when not playing, and errors from refreshMenu are
    // dropped.
    hideCount = 0;
    boolean playing = inMainMenu;
    try {
      if (playing) {
        refreshMenu();
      }
    }
    catch (Exception e)
    {
    }
  }


  private static void restartOrShuffleBoard() {
    rebuildingBoard = true;
    // keepProgress and rebuildingBoard hold only while the turn is rebuilt. With keepProgress set, the
    // current tiles are shuffled instead of reloading the level. Both stay set if an exception
    // escapes.
    keepProgress = noMovesDialogPending;
    paintBottomBannerNow();
    resetGame();
    if (keepProgress) {
      shuffleTiles();
    }
    else {
      setupLevel(currentLevel);
      rebuildGrid(); }
    scatterTilesForEntry();
    resetCursor();
    initHudLayout();
    keepProgress = false;
    rebuildingBoard = false; }


  private static boolean loadSettings(byte section) {
    boolean loaded = false;
    switch (section)
    {
    case 3:
      if (Assets.hasRecord("NLPIRATE_con")) {
        Assets.openRecord("NLPIRATE_con", continueRecordKey);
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
      figureMessageShown = new boolean[10];
      if (!Assets.openRecord("NLPIRATE_opt", optionsRecordKey))
      {
        firstLaunch = true;
        if (musicOn) vibrationOn = true;
        else vibrationOn = false;
        hintOn = false;
        soundVolume = NetworkClient.defaultVolume;
        touchControlsOn = false;
        foundBackgroundIndexes = new int[10];
        saveSettings((byte)0);
      }
      else
      {
        // Reads run in the reverse of the write order in saveSettings, so keep the two lists
        // mirrored.
        figureMessageShown = Assets.readBooleans(10);
        endNoticeShown = Assets.readBoolean();
        unlockedLevelCount = Assets.readInt(1);
        oneTimeTextShown = Assets.readBoolean();
        touchControlsOn = Assets.readBoolean();
        soundVolume = Assets.readInt(1);
        vibrationOn = Assets.readBoolean();
        hintOn = Assets.readBoolean();
        foundBackgroundCount = Assets.readInt(1);
        foundBackgroundIndexes = Assets.readInts(10);
        itemBoxCount = Assets.readInt(1);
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
      Assets.beginRecord(continueRecordKey);
      Assets.write(Assets.encodeInt(currentLevel));
      Assets.storeRecord("NLPIRATE_con");
      Assets.closeRecord();
      break;
    case 1:
      Assets.saveRecordStore("NLPIRATE_rec");
      break;
    case 0:
      Assets.beginRecord(optionsRecordKey);
      // Fields are written in the exact reverse of the order loadSettings reads them back. A new
      // field must go in at mirrored positions in both methods, or every later value shifts.
      Assets.write(Assets.encodeInt(itemBoxCount));
      Assets.write(Assets.encodeInts(foundBackgroundIndexes));
      Assets.write(Assets.encodeInt(foundBackgroundCount));
      Assets.write(Assets.encodeBoolean(hintOn));
      Assets.write(Assets.encodeBoolean(vibrationOn));
      Assets.write(Assets.encodeInt(soundVolume));
      Assets.write(Assets.encodeBoolean(touchControlsOn));
      Assets.write(Assets.encodeBoolean(oneTimeTextShown));
      Assets.write(Assets.encodeInt(unlockedLevelCount));
      Assets.write(Assets.encodeBoolean(endNoticeShown));
      Assets.write(Assets.encodeBooleans(figureMessageShown));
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
      int lineStep = font.getHeight() * 2;
      // Center the text block vertically; the last line counts without its trailing gap
      int y = designH - (lineStep * warningLines.length - (lineStep - (font.getHeight() - font.descent))) >> 1;

      for (int i = 0; i < warningLines.length; i++) {
        int x = designW - font.stringWidth(warningLines[i]) >> 1;
        font.drawString(graphics, warningLines[i], x, y, Graphics.TOP | Graphics.LEFT);
        y += lineStep;
      }
      return true;
    }
    // Returns true whenever the screen is rotated, even when no text could be wrapped.
    return true;
  }


  public final void run()
  {
    runNotStarted = false;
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
      runBlinkingTextLoop();
    }
    if (audioFilesPresent) {
      runSoundPromptLoop();
    }
    // Banners are dropped here, so later main menus lay out without topBarImage.
    bannerImage = null;
    topBarImage = null;
    paintBottomBannerNow();

    inMainMenu = true;

    while (!stopRequested) {
      if (inMainMenu) {
        screenState = 1;
        runMainMenu();
      }
      else if (inPauseMenu) {
        screenState = 1;
        runPauseMenu();
      }
      screenState = 2;
                  
      // Menu choices and commands clear inLoop to hand control back to the outer loop.
      while (inLoop)
      {
        if ((demoMode) && 
          (OverlayPainter.update(inMainMenu)))
        {
          resetInput();
          pendingAction = 0;

          inLoop = false;
          inMainMenu = true;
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

          updateCountdownFlags();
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
            updateEndTime = System.currentTimeMillis();
            // updateDuration holds the update time, renderDuration the render time and frameElapsed the
            // whole frame, all in milliseconds.
            updateDuration = (updateEndTime - loopStart);

            renderFrame();
            renderEnd = System.currentTimeMillis();
            renderDuration = (renderEnd - updateEndTime);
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
    releaseSoundPlayer();
    NET_Lizard.shutdown();
  }


  private static void runPauseMenu()
  {
    inPauseMenu = true;

    // Toggle bytes hold 0 when the flag is set and 1 when it is clear.
    pauseMenuRows[1][2] = (byte)(soundOn ? 0 : 1);
    pauseMenuRows[18][2] = (byte)(touchControlsOn ? 0 : 1);
    if (autoPlay)
      pauseMenuRows[0] = removeEntry(pauseMenuRows[0], 2);
    else {
      pauseMenuRows[0] = insertEntry(pauseMenuRows[0], 2, new int[] { -1 });
    }
    if (!audioFilesPresent) pauseMenuRows[13] = removeEntry(pauseMenuRows[13], 1);
    if (!musicOn) pauseMenuRows[13] = removeEntry(pauseMenuRows[13], 18);
    pauseMenuRows[0] = removeEntry(pauseMenuRows[0], 14);

    int fontHeight = fonts[systemFontIndex].getHeight();
    int itemHeight;
    int itemPadding;
    if ((menuButtonImages == null) || (menuButtonImages[0] == null))
    {
      // Without button images each item is two font heights tall, with a quarter of that as
      // padding: font height 12 gives 24 and 6.
      itemHeight = fontHeight << 1;
      itemPadding = itemHeight >> 2;
    }
    else {
      itemPadding = 0;
      itemHeight = menuButtonHeight;
    }
    if (touchControlsOn) {
      itemPadding = fontHeight;
    }
    // Menu width is clamped between centerX and the screen width.
    int menuW = menuWidth + (menuSidePadding << 1);
    if (menuW > screenWidth)
      menuW = screenWidth;
    else if (menuW < centerX)
      menuW = centerX;
    int menuX = centerX - (menuW >> 1);

    int menuH = centerY + (screenHeight >> 3);
    // Shift binds looser than minus: screenHeight 320, centerY 160 and softKeyHeight 20 give menuH
    // 200 and menuY 50.
    int menuY = screenHeight - menuH - softKeyHeight >> 1;
    Assets.openMenu(pauseMenuRows, textTable[2], menuX, menuY, menuW, menuH, itemHeight, itemPadding, true);

    boolean waiting = true;
    while (waiting) {
      byte choice = Assets.runMenu();
      waiting = false;
      soundOn = pauseMenuRows[1][2] == 0;
      setVolume(soundOn ? soundVolume : 0);
      touchControlsOn = pauseMenuRows[18][2] == 0;
      // Every choice sets inLoop, and run() resumes play only while it is true. Choice 5 also
      // stops the thread loop after saving both records.
      switch (choice)
      {
      case 3:
        inLoop = true;

        restartOrShuffleBoard();
        break;
      case 4:
        paintBottomBannerNow();
        inMainMenu = true;

        inLoop = false;
        saveSettings((byte)3);
        releaseImages();
        break;
      case 15:
        if (!goalMessageOpen) goalMessageShown = false;
        inLoop = true;
        break;
      case 5:
        paintBottomBannerNow();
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
    inPauseMenu = false;
    pendingAction = 0;
  }


  private static void runCodeTextScreen()
  {
    busyFlag = true;
    screenState = 10;
    menuImage = null;
    loadListImages();

    Assets.openTextScreen(Assets.decodeString(ABOUT_TEXT_NAME), 0, 0, screenWidth, screenHeight, 
      true, false, true, 256, true, false);
    Assets.runTextScreen();

    // Each flag is set to true when its text flag is on and is never cleared here.
    if (Assets.codesFound[0]) allLevelsUnlocked = true;
    if (Assets.codesFound[1]) secondCheatCodeFound = true;
    if (Assets.codesFound[2]) { levelKeysUnlocked = true;
    }
    Assets.closeTextScreen();

    loadMenuImage("");
    screenState = 1;
    busyFlag = false;
  }


  private static void showLevelFailedMessage() {
    messageScreenOpen = true;

    // The box is square, sized by the shorter screen side, with one font height of margin around
    // the text.
    int boxSize = screenWidth;
    if (boxSize > screenHeight) boxSize = screenHeight;
    Assets.messageBoxWidth = boxSize;

    int fontHeight = Assets.fonts[systemFontIndex].getHeight();

    Assets.messageTextWidth = (boxSize - (fontHeight << 1));
    Assets.messageVisible = true;

    String text = textTable[5][0];
    // Only one of the time and page lines is added, and time takes precedence.
    if (timeLimitMillis > 0) text = text + textTable[5][1];
    else if (moveLimit > 0) text = text + textTable[5][2];
    text = text + textTable[5][4];

    Assets.wrappedText = Assets.strings.wrap(text, Assets.fonts[systemFontIndex], Assets.messageTextWidth, true);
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
    while (messageScreenOpen)
      try {
        NET_Lizard.screen.renderFrame();
        switch (pendingAction)
        {
        case -6:
        case -5:
        case 53:
          messageScreenOpen = false;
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
    if (!alphaBlendSupported)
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
    inMainMenu = true;
    OverlayPainter.update(inMainMenu);
    pendingAction = 0;
    resetInput();

    if (alphaBlendSupported) fadeAlpha = 255; else fadeAlpha = 0;

    loadMainMenuResources();

    mainMenuRows[8][2] = (byte)(soundOn ? soundVolume / 10 : 0);
    mainMenuRows[9][2] = (byte)(vibrationOn ? 0 : 1);
    mainMenuRows[33][2] = (byte)(hintOn ? 1 : 0);
    mainMenuRows[37][2] = (byte)(touchControlsOn ? 0 : 1);

    if (!audioFilesPresent) mainMenuRows[1] = removeEntry(mainMenuRows[1], 8);
    if (!musicOn) mainMenuRows[1] = removeEntry(mainMenuRows[1], 9);
    if (!musicTracksFound)
    {
      hintOn = false;
      mainMenuRows[1] = removeEntry(mainMenuRows[1], 33);
    }

    if (demoMode)
      mainMenuRows[0] = insertEntry(mainMenuRows[0], 27, new int[] { 18, 43 });
    else
      mainMenuRows[0] = removeEntry(mainMenuRows[0], 27);
    if (siteUrl != null) {
      mainMenuRows[0] = insertEntry(mainMenuRows[0], 28, new int[] { 18, 43, 27 });
    }
    // A saved record or more than one coin offers item 11 instead of item 18, except in demo mode.
    boolean hasSave = (Assets.hasRecord("NLPIRATE_con")) || (unlockedLevelCount > 1);
    if ((hasSave) && (!demoMode)) {
      mainMenuRows[0] = insertEntry(mainMenuRows[0], 11, new int[] { -1 });
      mainMenuRows[1] = insertEntry(mainMenuRows[1], 25, new int[] { 8, 33, 9, 21 });
      mainMenuRows[0] = removeEntry(mainMenuRows[0], 18);
    }
    else {
      mainMenuRows[0] = insertEntry(mainMenuRows[0], 18, new int[] { -1 });
      mainMenuRows[0] = removeEntry(mainMenuRows[0], 11);
    }
    if (extraA) {
      int[] anchors = { 11, 18, 43, 27, 28, 6 };

      if (extraB)
        mainMenuRows[0] = insertEntry(mainMenuRows[0], 29, anchors);
      else {
        mainMenuRows[0] = insertEntry(mainMenuRows[0], 15, anchors);
      }
    }
    int fontHeight = fonts[largeFontIndex].getHeight();
    int itemHeight;
    int itemPadding;
    if ((menuButtonImages == null) || (menuButtonImages[0] == null))
    {
      itemHeight = fontHeight << 1;
      itemPadding = itemHeight >> 2;
    }
    else {
      itemPadding = 0;
      itemHeight = menuButtonHeight;
    }
    if (touchControlsOn) {
      itemPadding = fontHeight;
    }
    // The menu spans the middle two thirds of the width: screenWidth 240 gives menuX 40 and menuW
    // 160.
    int menuX = screenWidth / 3 >> 1;
    int menuW = screenWidth - (menuX << 1);
    int menuH = screenHeight - (softKeyHeight << 1);
    int menuY = screenHeight - menuH - softKeyHeight >> 1;
    if (topBarImage != null) {
      menuH = screenHeight - topBarImage.getHeight() - softKeyHeight;
      menuY = topBarImage.getHeight();
    }
    if (landscapeLayout) {
      menuH = screenHeight;
      menuY = screenHeight - menuH >> 1;
    }
    Assets.openMenu(mainMenuRows, textTable[1], menuX, menuY, menuW, menuH, itemHeight, itemPadding, false);

    while (inMainMenu) {
      byte choice = Assets.runMenu();
      takeOptions();
      switch (choice)
      {
      case 11:
        loadSettings((byte)3);
        int level = currentLevel;
        int columns = getPageCount();
        // Converts the flat saved level into a column and an index within it: 12 cells per column
        // and level 30 give column 2, index 6. If the level lies beyond every column, both stay
        // unchanged.
        for (int col = 0; col < columns; col++) {
          int cells = getCellsPerPage();
          if (level < cells) {
            currentLevelPage = col;
            selectedLevelSlot = level;
            break;
          }
          level -= cells;
        }

        runLevelSelectLoop();

        if (levelSelectCancelled) {
          loadMainMenuResources();
        }
        else {
          inMainMenu = false;
          inLoop = true;

          currentLevel = getSelectedLevelIndex();
          startLevel();
        }
        break;
      case 15:
      case 31:
      case 38:
        openOnlineServicePanel();
        break;
      case 27:
        buyFullVersion();
        break;
      case 18:
        saveFlagB = true;
        if (saveFlagB) {
          inMainMenu = false;
          inLoop = true;
          currentLevel = 0;
          startLevel();
        }
        break;
      case 29:
        openExtraMenu();
        break;
      case 43:
        runLevelSelectLoop();

        if (!levelSelectCancelled) {
          inMainMenu = false;
          inLoop = true;

          startLevel();
        }
        break;
      case 12:
        screenState = 10;
        menuImage = null;

        loadBlockImages();
        loadLineBonusTileImages();
        loadCurImages();
        loadListImages();

        // The help text resource is "h", or "h1" in compact mode. Images loaded for it are dropped
        // afterwards.
        String name = "h";
        if (touchControlsOn) {
          name = name + "1";
        }
        Assets.openTextScreen(name, 0, 0, screenWidth, screenHeight, 
          true, false, true, 256, true, false);
        Assets.runTextScreen();

        Assets.closeTextScreen();

        lineBonusImages = null;
        blockCurrentFrames = null;
        blockFrameCounts = null;
        blockImages = null;
        curImages = null;

        loadMenuImage("");
        screenState = 1;
        break;
      case 13:
        runCodeTextScreen();
        break;
      case 22:
        pauseBriefly();

        mainMenuRows[1] = removeEntry(mainMenuRows[1], 25);
        mainMenuRows[0] = insertEntry(mainMenuRows[0], 18, new int[] { -1 });

        Assets.requestedMenuRow = 1;
        Assets.openRequestedMenuRow();

        eraseSavedProgress();
        break;
      case 28:
        openUrl();
        break;
      default:
        inMainMenu = false; inLoop = false;
        break;
      case 14:
        inMainMenu = false; inLoop = false;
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
      // A failed icon load leaves loadingIcon null, and the bar still runs.
      loadingIcon = Assets.loadImage(Assets.decodeString(loadingIconName));
    }
    catch (Exception e)
    {
    }

    long lastTime = System.currentTimeMillis();

    // Spread the bar over about four seconds
    int stepTime = 4000 / ((screenWidth >> 2) - splashProgress);
    while (splashProgress < screenWidth >> 2) {
      runStage(splashProgress);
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
      lastTime = System.currentTimeMillis();
    }
    // Pushes splashProgress past the last bar step of screenWidth / 4.
    splashProgress = (short)screenWidth;
    loadingIcon = null;
  }


  public final void renderFrame()
  {
    vibrateIfRequested();
    // Recomputed every frame: a landscape screen switches layouts to compact.
    landscapeLayout = (screenWidth > screenHeight);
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



    private void runLevelSelectLoop() {
        boolean result;
        resetGame();
        loadLevelSelectResources();
        result = true;
        boolean running = result;
        this.pendingAction = 0;

        while (running) {
            try {
                // A page scroll counts pageSlideRemaining down by screenWidth / 8 per frame, at least 1.
                // Example: width 240 and pageSlideDistance 240 finish in 8 frames. Movement and select
                // keys are dropped until it ends.
                if (pageSlideRemaining > 0) {
                    int step = screenWidth >> 3;
                    result = step < 1;
                    if (result) {
                        step = 1;
                    }

                    pageSlideRemaining -= step;
                }

                this.renderFrame();
                // Each handled action is reset to 0, so a key acts for one frame only. 35, 42 and
                // 50 to 56 are the MIDP number-pad codes for #, *, 2, 4, 5, 6 and 8.
                switch (pendingAction) {
                    case -7:
                    case 35:
                        levelSelectCancelled = true;
                        running = false;
                        this.pendingAction = 0;
                        break;
                    case -6:
                    case -5:
                    case 42:
                    case 53:
                        if (pageSlideRemaining > 0) {
                            this.pendingAction = 0;
                            break;
                        }

                        int hp = getSelectedLevelIndex();
                        // Select ends the loop with levelSelectCancelled false when allLevelsUnlocked or when
                        // getSelectedLevelIndex() is below unlockedLevelCount. Otherwise it only raises shortVibrationPending.
                        if (hp < unlockedLevelCount || allLevelsUnlocked) {
                            levelSelectCancelled = false;
                            running = false;
                            this.pendingAction = 0;
                            break;
                        } else {
                            shortVibrationPending = true;
                            this.pendingAction = 0;
                            break;
                        }
                    case -4:
                    case 54:
                        if (pageSlideRemaining > 0) {
                            this.pendingAction = 0;
                            break;
                        } else {
                            int maxCol;
                            // selectedLevelSlot is a 3 by 3 grid from 0 to 8. Moving right from the right
                            // column (2, 5, 8) steps to the next column, lands in that row's left
                            // cell and starts a scroll. At the last column it stays put.
                            switch (selectedLevelSlot) {
                                case 2:
                                case 5:
                                case 8:
                                    ++this.currentLevelPage;
                                    maxCol = getPageCount();
                                    if (this.currentLevelPage >= maxCol) {
                                        this.currentLevelPage = maxCol - 1;
                                    } else {
                                        selectedLevelSlot -= 2;
                                        pageSlideRemaining = pageSlideDistance;
                                        pageSlideDirection = -1;
                                    }
                                    break;
                                default:
                                    ++selectedLevelSlot;
                            }

                            this.pendingAction = 0;
                            break;
                        }
                    case -3:
                    case 52:
                        if (pageSlideRemaining > 0) {
                            this.pendingAction = 0;
                            break;
                        } else {
                            // Mirror of the right move. Cells 0, 3 and 6 step one column back and
                            // land in the right cell.
                            switch (selectedLevelSlot) {
                                case 0:
                                case 3:
                                case 6:
                                    --this.currentLevelPage;
                                    if (this.currentLevelPage < 0) {
                                        this.currentLevelPage = 0;
                                    } else {
                                        selectedLevelSlot += 2;
                                        pageSlideRemaining = pageSlideDistance;
                                        pageSlideDirection = 1;
                                    }
                                    break;
                                default:
                                    --selectedLevelSlot;
                            }

                            this.pendingAction = 0;
                            break;
                        }
                    case -2:
                    case 56:
                        if (pageSlideRemaining > 0) {
                            this.pendingAction = 0;
                            break;
                        } else {
                            // Down adds 3 only when a row below exists. Up below removes 3 only
                            // from rows 1 and 2.
                            if (selectedLevelSlot <= 5) {
                                selectedLevelSlot += 3;
                            }

                            this.pendingAction = 0;
                            break;
                        }
                    case -1:
                    case 50:
                        if (pageSlideRemaining > 0) {
                            this.pendingAction = 0;
                            break;
                        } else {
                            if (selectedLevelSlot >= 3) {
                                selectedLevelSlot -= 3;
                            }

                            this.pendingAction = 0;
                            break;
                        }
                }

                // Any exception, including an interrupted sleep, is ignored and the loop
                // continues.
                Thread.sleep(frameDelay);
            } catch (Exception e) {
            }
        }

        releaseLevelSelectImages();
        cachedImages = null;
        screenState = 1;
    }


    private static void loadLevelSelectResources() {
        // Dropping these references first lets the old images be collected before the new set
        // loads.
        topBarImage = null;
        spriteData = null;
        spriteImages = null;
        menuImage = null;
        menuButtonImages = null;
        softKeyFlashImage = null;
        softKeyImage = null;
        releaseFontImages();
        dirty2 = true;
        // State 5 marks loading. startCellClearEffect and propagateTile skip animation set-up while it
        // holds.
        screenState = 5;
        // The step count 11 must match the advanceProgress calls below. Adding a load step means
        // raising it.
        Assets.startProgress(11, 0, screenHeight - 2, screenWidth, 2, textTable[0][6]);
        Assets.advanceProgress(1);
        loadButtonImages(false);
        Assets.advanceProgress(1);
        loadCurImages();
        Assets.advanceProgress(1);
        layoutPanels();
        Assets.advanceProgress(1);
        loadPicImages();
        Assets.advanceProgress(1);
        loadMenuImage("");
        Assets.advanceProgress(1);
        loadFonts(true, true);
        Assets.advanceProgress(1);
        loadSoftImages(false);
        Assets.advanceProgress(1);
        cacheImages(6, false);
        Assets.advanceProgress(1);
        loadExtraImages();
        Assets.advanceProgress(1);
        // One page scroll spans the full screen width.
        pageSlideDistance = screenWidth;
        starTotal = totalStars();
        coinTotal = sumAllLevelScores();
        Assets.advanceProgress(1);
        screenState = 6;
        Assets.finishProgress();
        dirty2 = false;
    }


    private static void showNewRecordBox() {
        byte prevState = screenState;
        sendTextOpen = true;
        screenState = 10;
        int x = fonts[0].stringWidth("0");
        int w = screenWidth - (x << 1);
        int h = screenHeight >> 1;
        // Centres a box half the screen high, with a margin one "0" glyph wide on each side.
        // Example: height 320 gives h 160 and y 80.
        int y = (screenHeight - h) >> 1;
        Assets.showTextBox("tsend", x, y, w, h, false, true, false, 0x80, true, true);
        Assets.runDialog();
        Assets.closeDialog();
        // The earlier state is restored, so this can be shown from any screen.
        screenState = prevState;
        sendTextOpen = false;
    }


    private static void fillTileInfo(int col, int row, int type, int[] info) {
        switch (type) {
            case 7:
                loadSprite(3);
                loadSprite(4);
                break;
            case 8:
                loadSprite(5);
                break;
            case 9:
                loadSprite(6);
                break;
            case 11:
                loadSprite(7);
                break;
            case 12:
                loadSprite(8);
                break;
            case 13:
            case 14:
            case 15:
                loadSprite(2);
                break;
        }
        // Type 11 stores itself in info[12] and shows a random ordinary type from 1 to 6 instead.
        if (type == 11) {
            info[12] = type;
            type = pickTileType(false);
        }
        info[0] = type;
        // Centre of the cell in pixels. Example: offset 0, cellWidth 24 and col 2 give 60.
        info[1] = (boardOffsetX + (cellWidth >> 1)) + (col * cellWidth);
        info[2] = (boardOffsetY + (cellHeight >> 1)) + (row * cellHeight);
    }


    private static void prepareTile(int col, int row) {
        int type;
        int[] arr;
        // Slot storage is allocated lazily, once, with one tileRecordLength record per cell.
        if (tileData == null) {
            tileData = new int[boardColumnCount * rowCount][tileRecordLength];
            droppedTiles = new int[droppedTileSlotCount][tileRecordLength];
        }
        if (tileDrawOrder == null) {
            tileDrawOrder = new int[boardColumnCount * rowCount];
        }
        type = pickTileType(true);
        arr = tileData[cellTileIndexes[row][col]];
        int i = arr.length - 1;
        while (i >= 0) {
            arr[i] = 0;
            i--;
        }
        // Flag 0 leaves the slot zeroed, which means empty. Flags 5 and 6 become 1, so their
        // forced type applies only once.
        switch (cellFlags[row][col]) {
            case 0:
                return;
            case 3:
                loadSprite(9);
                break;
            case 5:
                type = 8;
                cellFlags[row][col] = 1;
                break;
            case 6:
                type = 13 + Assets.randomInt(0, 2);
                cellFlags[row][col] = 1;
                break;
        }
        fillTileInfo(col, row, type, arr);
    }


    private static boolean launchItemParticle(int x, int y) {
        if (itemFlightImage == null) {
            return false;
        }
        if (itemFlights == null) {
            itemFlights = new int[itemFlightSlots][5];
        }
        for (int i = 0; i < itemFlightSlots; i++) {
            int[] arr = itemFlights[i];
            // Claims the first free slot, with field 4 as the in-use mark. It starts at the badge
            // corner and stores the fixed-point distance to (x, y). Returns false when all
            // itemFlightSlots slots are busy. The array is not resized if itemFlightSlots changes later.
            if (arr[4] == 0) {
                arr[4] = 1;
                arr[0] = (softKeyWidth >> 1) + softKeyMargin;
                arr[1] = (screenHeight - (softKeyHeight >> 1)) - softKeyMargin;
                arr[2] = Assets.toFixed(x - arr[0]);
                arr[3] = Assets.toFixed(y - arr[1]);
                return true;
            }
        }
        return false;
    }


    private static void startCellClearEffect(int col, int row, int type) {
        // Nothing changes while loading (state 5) or when rebuildingBoard is set.
        if (screenState != 5 && !rebuildingBoard) {
            switch (type) {
                case 13:
                case 14:
                case 15:
                    type = 13;
                    break;
            }
            // Types without loaded frames fall back to type 5.
            if (animFrames != null && (animFrames[type] == null || animFrames[type][0] == null)) {
                type = 5;
            }
            int i = cellTileIndexes[row][col];
            switch (gameMode) {
                case MODE_SCORE_A:
                    switch (cellFlags[row][col]) {
                        // In mode 2 flag 1 becomes 2 once.
                        case 1:
                            cellFlags[row][col] = 2;
                            tileData[i][17] = 1;
                            tileData[i][15] = 1;
                            bufferDirty = true;
                            break;
                    }
                    break;
                case MODE_SCORE_B:
                    switch (cellFlags[row][col]) {
                        case 3:
                        case 4:
                            tileData[i][17] = 3;
                            tileData[i][15] = 1;
                            // In mode 3 flag 3 becomes 1 and flag 4 becomes 3.
                            cellFlags[row][col] = cellFlags[row][col] == 3 ? 1 : 3;
                            bufferDirty = true;
                            break;
                    }
                    break;
            }
            tileData[i][9] = type;
            tileData[i][7] = 1;
            tileData[i][8] = -1;
            if (Assets.tileKind(tileData[i][0]) == 7) {
                tileData[i][13] = 7;
            }
        }
    }


    private static void chooseLimitIcon() {
        if (timeLimitMillis > 0) {
            limitIconIndex = 0;
        } else if (moveLimit > 0) {
            limitIconIndex = 7;
        }
    }


    // Weighted random choice of a tile type from flagValues.
    private static int pickTileType(boolean includeSpecial) {
        // The array has blockTypeCount + 1 entries, so blockTypeCount must be at least 12 when
        // includeSpecial is set and at least 6 otherwise. Slot 0 is never filled.
        int[] weights = new int[blockTypeCount + 1];
        for (int i = 1; i <= 6; i++) {
            weights[i] = flagValues[i];
        }
        if (includeSpecial) {
            weights[7] = flagValues[7];
            weights[8] = flagValues[8];
            weights[9] = flagValues[9];
            // Type 10 is never chosen.
            weights[10] = 0;
            weights[11] = flagValues[11];
            weights[12] = flagValues[12];
        }
        int total = 0;
        for (int i = weights.length - 1; i >= 0; i--) {
            total += weights[i];
        }
        int rand = Assets.randomInt(0, total - 1);
        int idx = 0;
        int i;
        // Cumulative pick. Example: weights 2 and 1 for types 1 and 2 give total 3, so rand 0 or 1
        // gives type 1 and rand 2 gives type 2.
        for (i = 1; i <= blockTypeCount; i++) {
            idx += weights[i];
            if (rand < idx) {
                break;
            }
        }
        // If no weight range is hit, the result is clamped to blockTypeCount.
        if (i > blockTypeCount) {
            i = blockTypeCount;
        }
        return i;
    }


    public static void setVolume(int index) {
        ScreenManager.playerVolume = index;
        ScreenManager.applyVolume();
    }


    // Pulls the nearest filled tile above down into (col, row), or creates a new one at the top.
    private static void propagateTile(int col, int row, int type) {
        int i = 0;
        int j = col;
        int k = row;
        int k2 = 0;
        boolean done = false;
        while (!done) {
            k--;
            // Reaching the top makes a new tile. k is then -1, so the offset below starts the tile
            // row + 1 cells above its cell.
            if (k < 0) {
                prepareTile(col, row);
                i = cellTileIndexes[row][col];
                done = true;
            } else {
                if (cellFlags[k][j] == 0) {
                    // A negative result from findCellOffset keeps the original column.
                    if ((j = findSolidCell(j, k, boardColumnCount)) < 0) {
                        j = col;
                    }
                }
                i = cellTileIndexes[row][col];
                k2 = cellTileIndexes[k][j];
                if (tileData[k2][0] > 0) {
                    done = true;
                    // The whole record is copied and then moved by the distance travelled. The
                    // source slot is zeroed, so each tile lives in exactly one slot.
                    System.arraycopy(tileData[k2], 0, tileData[i], 0, tileData[i].length);
                    tileData[i][2] += cellHeight * (row - k);
                    tileData[i][1] += cellWidth * (col - j);
                    for (int k3 = tileRecordLength - 1; k3 >= 0; k3--) {
                        tileData[k2][k3] = 0;
                    }
                }
            }
        }
        if (screenState != 5 && !rebuildingBoard) {
            // The fixed-point offsets are reduced by the distance moved, so the tile is drawn from
            // its old place toward the new one. This is skipped while loading (state 5) or when
            // rebuildingBoard is set.
            tileData[i][3] -= Assets.toFixed(cellWidth * (col - j));
            tileData[i][4] -= Assets.toFixed(cellHeight * (row - k));
            tileData[i][6] = type;
        }
    }


    // Scrolls the board by up to two rows, loading new rows from the level map.
    private static void extendMap() {
        int i;
        if (!boardMoving && !hasAnimation && rowCount + firstShownLevelRow < levelRowCount) {
            i = 2;
            if (rowCount + firstShownLevelRow + 2 > levelRowCount) {
                i = levelRowCount - rowCount - firstShownLevelRow;
            }
            // firstShownLevelRow is advanced before the copy so that levelMap[i2 + firstShownLevelRow] reads the
            // rows that are new at the bottom. Example: levelRowCount 20, rowCount 8,
            // firstShownLevelRow 11 leaves one row, so i is 1.
            firstShownLevelRow += i;
            scrolledOffCells = new int[i][boardColumnCount];
            // scrolledOffTiles has only i * boardColumnCount slots but is indexed by cellTileIndexes of the top i
            // rows, so those indices must stay below that count.
            scrolledOffTiles = new int[i * boardColumnCount][tileRecordLength];
            scrollOffset = i * cellHeight;
            scrollY = scrollOffset;
            isMoveLocked = true;
            // Rows are shifted upward in ascending order, so the source row i2 + i is always read
            // before it is overwritten. Reversing this loop would copy rows that were already
            // shifted.
            for (int i2 = 0; i2 < rowCount; i2++) {
                for (int i3 = 0; i3 < boardColumnCount; i3++) {
                    if (i2 + i >= rowCount) {
                        cellFlags[i2][i3] = levelMap[i2 + firstShownLevelRow][i3];
                        prepareTile(i3, i2);
                    } else {
                        if (i2 < i) {
                            scrolledOffCells[i2][i3] = cellFlags[i2][i3];
                            System.arraycopy(tileData[cellTileIndexes[i2][i3]], 0, scrolledOffTiles[cellTileIndexes[i2][i3]], 0, tileRecordLength);
                        }
                        cellFlags[i2][i3] = cellFlags[i2 + i][i3];
                        System.arraycopy(tileData[cellTileIndexes[i2 + i][i3]], 0, tileData[cellTileIndexes[i2][i3]], 0, tileRecordLength);
                        tileData[cellTileIndexes[i2][i3]][2] -= cellHeight * i;
                    }
                }
            }
            // The camera follows its tile up by the rows scrolled, clamped at the top row.
            cursorRow -= i;
            if (cursorRow < 0) {
                cursorRow = 0;
            }
            skipEmptyCursor();
        }
    }


    private static void useItemAtCursor() {
        if (itemBoxCount <= 0) {
            // With no items left, an exit request is raised, and vibrateIfRequested later sends it
            // as 77.
            mediumVibrationPending = true;
            return;
        }
        itemBoxCount--;
        itemUseTimer = itemDropDuration;
        int i = cellTileIndexes[cursorRow][cursorColumn];
        if (tileData[i][0] > 0) {
            // Negating marks the tile removed while keeping its type. An empty or already negated
            // cell gives no energy, but the item is still used up.
            tileData[i][0] = -tileData[i][0];
            updateCell(cursorColumn, cursorRow);
            // Example: basePoints 3 gives 15 energy.
            int energy = basePoints * 5;
            addEnergy(energy);
            spawnEffect(energy, cursorColumn, cursorRow, 0, 0);
        }
    }


    public final void showNotify() {
        this.screenHidden = false;
        // Only the first show after hideCount reaches 1 advances it, to 2.
        if (hideCount == 1) {
            hideCount++;
        }
        try {
            this.renderFrame();
        } catch (Exception e) {
        }
    }


    private static void shuffleTiles() {
        int length = boardColumnCount * rowCount;
        int[] arr = new int[tileRecordLength];
        for (int i2 = 0; i2 < length; i2++) {
            int i3;
            int[] arr2 = tileData[i2];
            if (arr2[0] != 0 && (arr2[0] < 13 || arr2[0] > 15)) {
                i3 = Assets.randomInt(0, length - 1);
                // Walks forward with wrap-around to the next other non-empty tile that is not type
                // 13 to 15. At least two such tiles must exist, or this search does not end.
                while (i3 == i2 || tileData[i3][0] == 0 || (tileData[i3][0] >= 13 && tileData[i3][0] <= 15)) {
                    i3++;
                    if (i3 >= length) {
                        i3 = 0;
                    }
                }
                // Only fields 0, 12, 18 and 19 are swapped. Position and animation fields stay
                // with the slot.
                int[] arr3 = tileData[i3];
                arr[0] = arr2[0];
                arr[12] = arr2[12];
                arr[19] = arr2[19];
                arr[18] = arr2[18];
                arr2[0] = arr3[0];
                arr2[12] = arr3[12];
                arr2[19] = arr3[19];
                arr2[18] = arr3[18];
                arr3[0] = arr[0];
                arr3[12] = arr[12];
                arr3[19] = arr[19];
                arr3[18] = arr[18];
            }
        }
    }


    private static void playSoundIfInRange(int row) {
        // Sounds at or beyond lastDirection are not played.
        if (row >= lastDirection) {
            return;
        }
        playSound(row, false);
    }


    private static void releaseSoundPlayer() {
        ScreenManager.release();
    }


    public static void stopSound() {
        ScreenManager.stopPlayback();
    }


    private static void playEffectSound(int row) {
        if (!hintOn) {
            playSoundIfInRange(row);
        }
    }


    // Probes whether half-transparent drawing really blends, by painting over a white pixel.
    private boolean checkAlphaBlending() {
        if (imageSupportFlag < 0) {
            imageSupportFlag = 0;
            try {
                Image createImage = Image.createImage(1, 1);
                Graphics graphics = createImage.getGraphics();
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 1, 1);
                BaseScreen.fadeRect(graphics, 0, 0, 1, 1, 0, 127);
                int[] iArr = new int[1];
                createImage.getRGB(iArr, 0, 1, 0, 0, 1, 1);
                // Painting alpha 127 black over white should leave the blue channel near 128. Any
                // value from 97 to 159 counts as real blending.
                if ((iArr[0] & 255) > 96 && (iArr[0] & 255) < 160) {
                    imageSupportFlag = 1;
                }
                // Blending must work and the display must report more than two alpha levels. The
                // result is cached, so the probe runs only while the flag is still negative.
                if (imageSupportFlag <= 0 || Display.getDisplay(NET_Lizard.midlet).numAlphaLevels() <= 2) {
                    imageSupportFlag = 0;
                } else {
                    imageSupportFlag = 1;
                }
            } catch (Exception e) {
                imageSupportFlag = 0;
            }
        }
        if (imageSupportFlag > 0) {
            return true;
        }
        return false;
    }


    private boolean checkFlyPhone() {
        if (flyPhoneFlag < 0) {
            flyPhoneFlag = 0;
            // The result is cached in flyPhoneFlag, which must start negative for the test to run.
            if (containsSequence("Nokia_S40.2_240x320_2", "Fly", false)) {
                flyPhoneFlag = 1;
            }
        }
        if (flyPhoneFlag > 0) {
            return true;
        }
        return false;
    }


    public static final boolean isPointerInside(int x, int y, int width, int height) {
        // Tests the current pointer position while pointerDown is set.
        if (pointerDown && pointerX >= x && pointerX < x + width && pointerCurrentY >= y && pointerCurrentY < y + height) {
            return true;
        }
        return false;
    }


    public static final boolean isPointerTapped(int x, int y, int width, int height) {
        // A tap needs both the press point and the current point inside the rectangle, at most 10
        // pixels of travel on each axis, and at most 410 ms between press and release. Right and
        // bottom edges are exclusive.
        if (releasedThisFrame && pointerPressX >= x && pointerPressX < x + width && pointerPressY >= y && pointerPressY < y + height && pointerX >= x && pointerX < x + width && pointerCurrentY >= y && pointerCurrentY < y + height && Math.abs(pointerX - pointerPressX) <= 10 && Math.abs(pointerCurrentY - pointerPressY) <= 10 && releaseTime - pressTime <= 410) {
            return true;
        }
        return false;
    }


    public static final boolean isPointerPressedIn(int x, int y, int width, int height) {
        // Tests only the press position.
        if (pointerDown && pressedThisFrame && pointerPressX >= x && pointerPressX < x + width && pointerPressY >= y && pointerPressY < y + height) {
            return true;
        }
        return false;
    }


    private static final void updatePointer(int px, int py, boolean start, boolean end, boolean move) {
        if (start || move) {
            // The first move after a clear is treated as a press, so pointerPressX and pointerPressY
            // always hold a press point.
            if (!pointerTracked) {
                start = true;
            }
            pointerTracked = true;
            pointerX = px;
            // y is stored with pointerOffset added. The offset grows or shrinks so the stored y
            // stays within 0 to screenHeight - 1, and it carries over to later events. Example: py
            // -5 with offset 0 sets the offset to 5 and y to 0.
            pointerCurrentY = py + pointerYOffset;
            if (pointerCurrentY < 0) {
                pointerYOffset += -pointerCurrentY;
                pointerCurrentY = py + pointerYOffset;
            }
            try {
                int maxY = screenHeight - 1;
                if (maxY > 0 && pointerCurrentY > maxY) {
                    pointerYOffset -= pointerCurrentY - maxY;
                    pointerCurrentY = py + pointerYOffset;
                }
            } catch (Exception e) {
            }
            if (start) {
                pointerDown = true;
                needsRepaint = false;
                endPressAfterPaint = false;
                pressedThisFrame = true;
            }
            if (start) {
                // pointerPressX and pointerPressY keep the press position, while pointerX and
                // pointerCurrentY follow the current position.
                pointerPressX = pointerX;
                pointerPressY = pointerCurrentY;
                pressTime = System.currentTimeMillis();
            }
            resumeSoundAfterHide();
        }
        if (end) {
            releasedThisFrame = true;
            releaseTime = System.currentTimeMillis();
            if (needsRepaint) {
                pointerDown = false;
            } else {
                endPressAfterPaint = true;
            }
        }
    }


    private void vibrateIfRequested() {
        if (checkFlyPhone()) {
            return;
        }
        if (shortVibrationPending || alertFlag || mediumVibrationPending || longVibrationPending) {
            // Priority is 130 for longVibrationPending, then 77 for mediumVibrationPending, then 36.
            int keyCode = 36;
            if (mediumVibrationPending) {
                keyCode = 77;
            }
            if (longVibrationPending) {
                keyCode = 130;
            }
            if (vibrationOn) {
                try {
                    ScreenManager.vibratePhone(keyCode);
                } catch (Exception e) {
                }
            }
            // Flags are cleared even when vibrationOn is off or sending fails, so those events are
            // dropped. When checkFlyPhone is true they are kept.
            longVibrationPending = false;
            mediumVibrationPending = false;
            alertFlag = false;
            shortVibrationPending = false;
        }
    }

  public final void repaintNow() {
    repaint();
    serviceRepaints();
  }

  /** A new screen starts with no pointer or key left over from the one before. */
  private static void resetInputAndRepaint() {
    resetInput();
    refreshScreen();
  }

  private static void refreshScreen() {
    NET_Lizard.screen.repaint();
  }

  /** Forgets the pointer's press, drag and tap and a released key. */
  private static void resetInput() {
    pointerDown = false;
    pressedThisFrame = false;
    releasedThisFrame = false;
    pointerTracked = false;
    keyReleasedFlag = false;
  }

  /** Back from hiding in the main menu: its music, stopped on hide, starts again, and it is repainted. */
  private static void refreshMenu() {
    playRandomMusic();
    Assets.repaint();
  }

  /** Takes the values the main menu's choice rows were set to: volume (0 is sound off), feedback, hints and layout. */
  private static void takeOptions() {
    soundVolume = mainMenuRows[8][2] * 10;
    soundOn = soundVolume > 0;
    setVolume(soundVolume);
    vibrationOn = mainMenuRows[9][2] == 0;
    hintOn = mainMenuRows[33][2] == 1;
    touchControlsOn = mainMenuRows[37][2] == 0;
  }

  /** Shows the menu row that only item 29 leads to. */
  private static void openExtraMenu() {
    Assets.requestedMenuRow = 30;
    Assets.openRequestedMenuRow();
  }

  private static void buyFullVersion() {
    // A completed purchase ends the demo now, as a recorded one does at the next start.
    if (OverlayPainter.buy()) {
      demoMode = false;
      mainMenuRows[0] = removeEntry(mainMenuRows[0], 27);
    } else {
      DialogPainter.show(null, textTable[15][1]);
    }
  }

  /** The limit shown from the first frame: the clock on a timed level, the move counter on one with a move limit. */
  private static void initLimitIcon() {
    chooseLimitIcon();
  }

  /** A cell frame at the cell size the board was laid out with; frame 1 set it. */
  private static Image scaleImage(Image image) {
    int w = image.getWidth();
    int h = image.getHeight();
    if (w == cellWidth && h == cellHeight) {
      return image;
    }
    int[] from = new int[w * h];
    int[] to = new int[cellWidth * cellHeight];
    image.getRGB(from, 0, w, 0, 0, w, h);
    for (int i = 0; i < to.length; i++) {
      to[i] = from[i / cellWidth * h / cellHeight * w + i % cellWidth * w / cellWidth];
    }
    return Image.createRGBImage(to, cellWidth, cellHeight, true);
  }

  /** The map is dragged anywhere on the screen: drawMap takes its drag area from the board's. */
  private static void initBoardView() {
    boardOffsetX = 0;
    boardOffsetY = 0;
    boardPixelWidth = screenWidth;
    boardPixelHeight = screenHeight;
  }

  /** Nothing is left to reset here: startLevel, which follows the map, sets up the board and the cursor again. */
  private static void resetBoardCells() {
  }

  private static void loadExtraImages() {
    loadCufruImage();
  }

  private static boolean hasRoundButtonImages() {
    return buttonImages != null;
  }
}
