import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen implements Runnable {
    public static int currentScene;
    public static boolean isAnimating;
    public static boolean isWaiting;
    public static boolean keepProgress;
    public static byte fontIndex;
    public static byte smallFontIndex;
    public static byte systemFontIndex;
    public static int bonusCount;
    public static int goalValue;
    public static int levelTimeLimit;
    public static int levelMode;
    public static int[][] visibleCells;
    public static int[][] cellMarks;
    public static int[][] levelCells;
    public static int boardPixelHeight;
    public static int visibleRows;
    public static int rowCount;
    public static int columnCount;
    public static int areaWidth;
    public static int cameraY;
    public static int[] flagValues;
    public static int cellSize;
    public static final int[] BACKGROUND_NAME;
    public static final int[] LEVEL_FILE;
    public static final int[] TITLE_NAME;
    public static final int[] BANNER_NAME;
    public static final int[] BAR_NAME;
    public static final int[] RESOURCE_NAME;
    public static String menuPrefix;
    public static int redrawFrame;
    public static int spriteCount;
    public static int animTick;
    public static int animFrame;
    public static int symbolCount;
    public static int listImageCount;
    public static int mapIconFrames;
    public static int mapImageCount;
    public static int cursorIndex;
    public static int cursorCount;
    public static int floatItemCount;
    public static int gridX;
    public static int gridY;
    public static int colTotalW;
    public static int sceneCount;
    public static int buttonFrames;
    public static int rowTotalH;
    public static int lineHeightT;
    public static boolean nextLevelReady;
    public static int softKeyFrames;
    public static int rowBaseH;
    public static int[][] levelData;
    public static int[] levelOffsets;
    public static int[] flagValues2;
    public static boolean gameStarted;
    public static boolean queueBusy;
    public static boolean isPaused;
    public static boolean isLoading;
    public static boolean isTutorial;
    public static boolean busyFlag;
    public static boolean isFinished;
    public static boolean hasActiveAnim;
    public static boolean hasBonus;
    public static boolean nextCooldown;
    public static boolean keyHeld;
    public static boolean selectionActive;
    public static boolean hasPendingPu;
    public static boolean isDirty;
    public static boolean keepLevelData;
    public static boolean showBar;
    public static boolean showRightPanel;
    public static boolean useDefaultLayout;
    public static int scrollOffset;
    public static int gap2;
    public static int barHeight;
    public static int digitSpacing;
    public static int currentLevel;
    public static Image[] curImages;
    public static boolean demoMode;
    public static int[] levelOrder;
    public static TextFont[] fonts;
    public static Image bufferImage;
    public static Image backgroundImage;
    public static Image[] spriteImages;
    public static int spriteMaxH;
    public static int spriteMaxW;
    public static Image grassImage;
    private static int screenHeight;
    public static long timeLeft;
    public static int margin;
    public static Image[] buttonImages;
    public static int buttonH;
    public static int buttonW;
    public static int lastLevel;
    public static Image bubbleImage;
    public static int bubbleH;
    public static int bubbleW;
    public static Image[] bubbleFrames;
    public static int bubbleFrameCount;
    public static int coinCount;
    public static Image[] symbolImages;
    public static int listRowHeight;
    public static Image[] listImages;
    public static int mapIconH;
    public static int mapIconW;
    public static Image mapImage;
    public static int mapHeight;
    public static int mapImageW;
    public static Image[] mapImages;
    public static int maxVisibleRows;
    public static int[][] gridCells;
    public static int levelCount;
    public static Image menuImage;
    public static Image titleImage;
    public static Image bannerImageA;
    public static Image bannerImageB;
    public static byte colorDepth;
    public static byte screenState;
    public static Image[] picImages;
    public static int picMaxH;
    public static int picMaxW;
    public static Image[] buttonImages2;
    public static int iconSize;
    public static int puW;
    public static Image[] rocketImages;
    public static int slotGap;
    public static int hitHeight;
    public static int hitWidth;
    public static int[][] slotX;
    public static int[][] slotY;
    public static int gap;
    public static int selpHeight;
    public static Image[] selpImages;
    public static int selpMaxH;
    public static int selpMaxW;
    public static int bottomY;
    public static int gridHeight;
    public static int gridWidth;
    public static int leftX;
    public static int footerY;
    public static int starCols;
    public static Image starImage;
    public static int starH;
    public static int starW;
    public static Image[] selsImages;
    public static int selsMaxH;
    public static int selsMaxW;
    public static int panelH;
    public static int rightPanelY;
    public static int leftPanelY;
    public static int k0Cols;
    public static int heldHeight;
    public static Image gridImage;
    public static int heldWidth;
    public static Image boardImage;
    public static Image gameImage;
    public static Image badge;
    public static int softKeyHeight;
    public static int softKeyWidth;
    public static boolean useAltLayout;
    public static short[] colWidths;
    public static Image[] cachedImages;
    private static int screenWidth;
    private static int centerX;

    /**
     * Loads the scene background and the buffer it is drawn into; falls back to
     * loadBubbleImages(true) when no background is available.
     */
    private static void loadSceneImage() {
        if (sceneCount == 0) {
            return;
        }
        int sceneIndex;
        // A page index past the last scene uses the last background.
        if ((sceneIndex = findPageIndex()) >= sceneCount) {
            sceneIndex = sceneCount - 1;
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
                    backgroundImage = convertImage(backgroundImage);
                } catch (OutOfMemoryError e2) {
                }
            }
        } catch (OutOfMemoryError e3) {
        }
        // The back buffer only exists alongside a background. If it cannot be allocated, the
        // background is dropped too, so the bubble fallback below runs.
        if (backgroundImage != null && areaWidth > 0 && boardPixelHeight > 0) {
            try {
                bufferImage = Image.createImage(areaWidth, boardPixelHeight);
            } catch (OutOfMemoryError e4) {
                backgroundImage = null;
            }
            flushBackBuffer();
        }
        // With no background, bubble images are loaded instead and no buffer is kept.
        if (backgroundImage == null) {
            bufferImage = null;
            loadBubbleImages(true);
        }
    }

    /**
     * Loads the glyph images of the two fonts in use, skipping the system font.
     */
    private static void loadFonts(boolean bigFont, boolean smallFont) {
        // The system font has no glyph image, so it is never loaded.
        if (bigFont && fontIndex != systemFontIndex) {
            try {
                fonts[fontIndex].image = Assets.loadImage(
                        new StringBuffer().append("fnt").append((int) fontIndex).toString());
            } catch (OutOfMemoryError e) {
            }
        }
        if (smallFont && smallFontIndex != systemFontIndex) {
            try {
                fonts[smallFontIndex].image = Assets.loadImage(
                        new StringBuffer().append("fnt").append((int) smallFontIndex).toString());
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
            int rnd = Assets.randomInt(0, levelOrder.length - 1);
            // levelOrder holds 1-based level numbers, hence the minus one.
            currentLevel = levelOrder[rnd] - 1;
        } else {
            // coinCount is kept above the highest level started outside demo mode.
            if (coinCount <= currentLevel) {
                coinCount = currentLevel + 1;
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
        bannerImageB = null;
        gameImage = null;
        boardImage = null;
        menuImage = null;
        buttonImages2 = null;
        clearSelection();
        show(37);
        // Nine progress steps are reported before any level image loads.
        for (int i = 0; i < 9; i++) {
            Assets.advanceProgress(1);
        }
        menuImage = null;
        clearSelection();
        buttonImages2 = null;
        Assets.advanceProgress(1);
        loadBlockImages();
        Assets.advanceProgress(1);
        loadSpriteSheets();
        Assets.advanceProgress(1);
        loadBubbleImages(false);
        Assets.advanceProgress(1);
        loadPicImages();
        Assets.advanceProgress(1);
        Assets.advanceProgress(1);
        computeButtonHeight();
        Assets.advanceProgress(1);
        setupLevel(currentLevel);
        Assets.advanceProgress(1);
        rebuildGrid();
        Assets.advanceProgress(1);
        assignCellRows();
        // The HUD layout comes after the grid and its rows are set up.
        initHudLayout();
        Assets.advanceProgress(1);
        loadExpImages();
        Assets.advanceProgress(1);
        loadExpBigImages();
        Assets.advanceProgress(1);
        loadSoftImages(true);
        Assets.advanceProgress(1);
        loadTileImages();
        Assets.advanceProgress(1);
        loadCurImages();
        findPossibleMove();
        resetCamera();
        updateCursorFrame();
        Assets.advanceProgress(1);
        loadK0Image();
        Assets.advanceProgress(1);
        loadM0Image();
        Assets.advanceProgress(1);
        loadFonts(true, true);
        Assets.advanceProgress(1);
        // loadSceneImage only builds its buffer when areaWidth and boardPixelHeight are positive.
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
        useDefaultLayout = !useAltLayout;
        Assets.advanceProgress(1);
        Assets.resetState();
        flushScreen();
        // Redraw flags start at 7 plus a random amount from Assets.randomInt(0, 2).
        setRedrawFlags(7 + Assets.randomInt(0, 2));
        screenState = 2;
        long now = System.currentTimeMillis();
        // The game state is set before the 100 ms pause.
        pauseFor(now + 100L, now);
    }

    private static void loadSpriteImages() {
        // Loaded once. spriteMaxW and spriteMaxH only grow and are never reset here.
        if (spriteImages != null) return;
        spriteImages = new Image[spriteCount];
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
                buttonH = buttonImages[0].getHeight() / buttonFrames;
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
        if (keepLevelData) {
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
        columnCount = data[offset++];
        rowCount = data[offset++];
        // Only the first maxVisibleRows rows are copied into visibleCells; levelCells always holds
        // every row.
        visibleRows = rowCount > maxVisibleRows ? maxVisibleRows : rowCount;
        offset++;
        levelMode = data[offset++];
        // Big-endian unsigned 16-bit value; bytes 0x01 0x2C give 300.
        goalValue = ((data[offset] & 0xff) << 8) + (data[offset + 1] & 0xff);
        offset += 2;
        levelTimeLimit = ((data[offset] & 0xff) << 8) + (data[offset + 1] & 0xff);
        // Stored in seconds and kept in milliseconds, so 90 becomes 90000.
        levelTimeLimit *= 1000;
        offset += 2;
        bonusCount = ((data[offset] & 0xff) << 8) + (data[offset + 1] & 0xff);
        offset += 2;
        // These two header bytes are not used.
        offset += 2;
        // Index 0 is never filled, so flag n is read as flagValues[n] for n from 1 to 13.
        flagValues = new int[14];
        for (int i = 1; i <= 13; i++) {
            flagValues[i] = data[offset++] & 0xff;
        }
        visibleCells = new int[visibleRows][columnCount];
        levelCells = new int[rowCount][columnCount];
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++) {
                // Cells are stored row by row as signed bytes, so values above 127 read back as
                // negative.
                levelCells[row][col] = data[offset];
                if (row < visibleRows) {
                    visibleCells[row][col] = data[offset];
                }
                offset++;
            }
        }
        // timeLeft has to be set before the timer starts, so the countdown begins from the full
        // limit.
        timeLeft = levelTimeLimit;
        startLevelTimer();
    }

    private static void loadSymbolImages() {
        // All or nothing: running out of memory on any symbol drops the whole array.
        symbolImages = new Image[symbolCount];
        int i = 0;
        while (i < symbolCount) {
            try {
                symbolImages[i] = Assets.loadImage(
                        new StringBuffer().append("s").append(i).toString());
                i++;
            } catch (OutOfMemoryError e) {
                symbolImages = null;
                return;
            }
        }
    }

    private static void loadListImages() {
        listImages = new Image[listImageCount];
        int i = 0;
        while (i < listImageCount) {
            try {
                listImages[i] = Assets.loadOptionalImage(
                        new StringBuffer().append("lst").append(i).toString());
                i++;
            } catch (OutOfMemoryError e) {
                // On running out of memory, no list images are kept and the row height falls back
                // to the soft key height, so loadSoftImages must run first.
                listImages = null;
                break;
            }
        }
        listRowHeight = softKeyHeight;
        // The list row height comes from the second list image, lst1.
        if (listImages != null && listImages[1] != null) {
            listRowHeight = listImages[1].getHeight();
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

        bubbleFrames = new Image[bubbleFrameCount];
        // Only one frame slot is filled; with 5 frames, picture 7 goes into slot 2 and the others
        // stay null.
        int slot = imageIndex % bubbleFrameCount;
        try {
            bubbleFrames[slot] = Assets.loadImage(
                    new StringBuffer().append("/l0").append(slot).append(".png").toString(),
                    new StringBuffer().append("/l0").append(slot).append("_a.png").toString());
        } catch (OutOfMemoryError e2) {
            bubbleFrames = null;
        }
        // If the frame fails to load, the bubble is cleared and sized zero, so callers can test
        // bubbleW or bubbleH.
        if (bubbleFrames == null) {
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
                mapImage = Assets.loadOptionalImage(str);
            } catch (Exception e) {
            }
            if (mapImage != null) {
                try {
                    mapImage = convertImage(mapImage);
                } catch (OutOfMemoryError e2) {
                }
            }
            if (mapImage != null) {
                mapImageW = mapImage.getWidth();
                mapHeight = mapImage.getHeight();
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
                mapIconW = mapImages[i].getWidth() / mapIconFrames;
                mapIconH = mapImages[i].getHeight();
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
        gridCells = new int[count][3];
        int offset = 0;
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < 3; j++) {
                gridCells[i][j] = ((buf[offset] & 0xFF) << 8) + (buf[offset + 1] & 0xFF);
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
                menuImage = convertImage(menuImage);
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
            bannerImageB = Assets.loadImage(Assets.decodeString(BAR_NAME));
        } catch (OutOfMemoryError e2) {
            bannerImageB = null;
        }
        // If the bar fails to load, barHeight keeps its previous value.
        if (bannerImageB != null) {
            barHeight = Assets.scaleValue(bannerImageB.getHeight());
        }
    }

    /**
     * Picks the digit layout from the second column width.
     */
    private static void detectColorDepth() {
        // The width of the second column picks the layout: 48 gives 3, 40 gives 0, 24 gives 1, and
        // anything else gives 2.
        if (colWidths[1] == 48) {
            colorDepth = 3;
        } else if (colWidths[1] == 40) {
            colorDepth = 0;
        } else if (colWidths[1] == 24) {
            colorDepth = 1;
        } else {
            colorDepth = 2;
        }
        switch (colorDepth) {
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
        picImages = new Image[9];
        for (int i = 0; i < picImages.length; i++) {
            try {
                picImages[i] = Assets.loadImage(
                        new StringBuffer().append("pic_").append(i).toString());
            } catch (OutOfMemoryError e2) {
            }
            if (picImages[i] != null) {
                if (picMaxW < picImages[i].getWidth()) {
                    picMaxW = picImages[i].getWidth();
                }
                if (picMaxH < picImages[i].getHeight()) {
                    picMaxH = picImages[i].getHeight();
                }
            }
        }
    }

    private static void loadPuImages() {
        buttonImages2 = new Image[2];
        String pu = "/pu";
        int i = 0;
        while (i < 2) {
            try {
                buttonImages2[i] = Assets.loadImage(
                        new StringBuffer().append(pu).append(i).append(".png").toString(),
                        new StringBuffer().append(pu).append(i).append("_a.png").toString());
            } catch (OutOfMemoryError eMem) {
            }
            // Both pu images are required; if either is missing, the array is dropped and puW and
            // iconSize keep their old values.
            if (buttonImages2[i] == null) {
                buttonImages2 = null;
                return;
            }
            switch (i) {
                case 0:
                    // The sizes come from image 0 only.
                    puW = buttonImages2[i].getWidth();
                    iconSize = buttonImages2[i].getHeight();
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
            hitWidth = buttonImages[2].getWidth();
            hitHeight = buttonImages[2].getHeight();
        }
        // When cursor image 6 is present, its size replaces the size taken from button 2.
        if (curImages != null && curImages[6] != null) {
            hitWidth = curImages[6].getWidth();
            hitHeight = curImages[6].getHeight();
        }
        int pageCount = getColumnCount();
        slotX = new int[pageCount][];
        slotY = new int[pageCount][];
        slotGap = hitWidth >> 1;
        int xGap = slotGap;
        int yGap = slotGap;
        // The grid is three cells plus four gaps. With hitWidth 40 the gap is 20, so gridWidth =
        // 60 * 3 + 20 = 200.
        gridWidth = (hitWidth + xGap) * 3 + xGap;
        gridHeight = (hitHeight + yGap) * 3 + yGap;
        if (gridWidth > screenWidth) {
            // The gaps shrink so the grid exactly fills the screen; on a 176-pixel screen, xGap =
            // (176 - 120) / 4 = 14 and gridWidth becomes 176.
            xGap = (screenWidth - hitWidth * 3) / 4;
            gridWidth = (hitWidth + xGap) * 3 + xGap;
        }
        // Vertically the grid must also leave room for the soft keys and the tallest picture.
        if (gridHeight > screenHeight - softKeyHeight - picMaxH) {
            yGap = (screenHeight - softKeyHeight - picMaxH - hitHeight * 3) / 4;
            gridHeight = (hitHeight + yGap) * 3 + yGap;
        }
        leftX = screenWidth - gridWidth >> 1;
        // layoutPanels overwrites this value afterwards.
        footerY = screenHeight >> 2;
        int h2wS = yGap + (hitHeight >> 1);
        // This is the left edge of the first column, set so the middle column is centred on
        // centerX. With centerX 88, xGap 14 and hitWidth 40, the columns start at 14, 68 and 122,
        // and the middle one spans 68 to 108.
        int w2xInit = centerX - xGap - (hitWidth >> 1) - (hitWidth >> 1);
        for (int pui = 0; pui < pageCount; pui++) {
            int puLimit = getCellsPerPage();
            // Only the first 9 slots of each page are filled, so getCellsPerPage() must return at
            // least 9. Every page gets the same positions.
            slotX[pui] = new int[puLimit];
            slotY[pui] = new int[puLimit];
            int h2w = h2wS;
            int p = 0;
            for (int row = 0; row < 3; row++) {
                int w2x = w2xInit;
                for (int col = 0; col < 3; col++) {
                    slotX[pui][p] = w2x;
                    slotY[pui][p] = h2w;
                    p++;
                    w2x += hitWidth + xGap;
                }
                h2w += hitHeight + yGap;
            }
        }
    }

    private static void loadSelImages() {
        String s = "selp";
        selpImages = new Image[2];
        for (int i = 0; i < 2; i++) {
            try {
                selpImages[i] = Assets.loadImage(new StringBuffer().append(s).append(i).toString());
            } catch (OutOfMemoryError e) {
            }
            if (selpImages[i] != null) {
                if (selpMaxW < selpImages[i].getWidth()) {
                    selpMaxW = selpImages[i].getWidth();
                }
                if (selpMaxH < selpImages[i].getHeight()) {
                    selpMaxH = selpImages[i].getHeight();
                }
            }
        }
        selpHeight = selpMaxH;
    }

    private static void loadSelStarsImage() {
        String s = "sel_stars";
        try {
            starImage = Assets.loadImage(s);
        } catch (OutOfMemoryError e) {
        }
        if (starImage != null) {
            // sel_stars is a strip of starCols equal frames.
            starW = starImage.getWidth() / starCols;
            starH = starImage.getHeight();
        }
    }

    private static void loadSelBoxImages() {
        String s = "sels";
        selsImages = new Image[2];
        for (int i = 0; i < 2; i++) {
            try {
                selsImages[i] = Assets.loadImage(new StringBuffer().append(s).append(i).toString());
            } catch (OutOfMemoryError e) {
            }
            if (selsImages[i] != null) {
                if (selsMaxW < selsImages[i].getWidth()) {
                    selsMaxW = selsImages[i].getWidth();
                }
                if (selsMaxH < selsImages[i].getHeight()) {
                    selsMaxH = selsImages[i].getHeight();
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

        panelH = fonts[fontIndex].getAscent() + 4;
        // The panel is at least as tall as the pu icon.
        if (panelH < iconSize) {
            panelH = iconSize;
        }
        // selpHeight comes from these images and is subtracted just below.
        loadSelImages();
        // Normally the free space is split across five gaps. With a 320-pixel screen, soft keys of
        // 20, a panel of 20, a grid of 200 and selp of 40, freeSpace is 40 and each gap is 8.
        int freeSpace = screenHeight - softKeyHeight - panelH - gridHeight - selpHeight;

        int visibleBars = 5;
        if (freeSpace < 0) {
            // If space is short, the bar is dropped first and its height is given back.
            freeSpace = screenHeight - softKeyHeight - panelH - gridHeight;
            showBar = false;
            visibleBars--;
        }
        if (freeSpace < 0) {
            // If space is still short, the right panel is dropped and a second soft key height is
            // reserved instead.
            freeSpace = screenHeight - softKeyHeight - panelH - gridHeight - softKeyHeight;
            showRightPanel = false;
            visibleBars--;
        }

        // If the space is still negative after both steps, gap is negative and the panels overlap.
        gap = freeSpace / visibleBars;

        leftPanelY = gap;

        if (showRightPanel) {
            rightPanelY = leftPanelY + gap;
        } else {
            // Without the right panel, this row starts below a soft key height rather than after
            // the left panel.
            rightPanelY = softKeyHeight + gap;
        }
        footerY = rightPanelY + panelH + gap;

        bottomY = screenHeight - softKeyHeight - gap - selpHeight;

        loadSelBoxImages();
        loadSelStarsImage();
    }

    private static void loadK0Image() {
        try {
            gridImage = Assets.loadImage("k0");
        } catch (OutOfMemoryError oME) {
        }
        if (gridImage != null) {
            // k0 is a strip of k0Cols frames; each one is heldWidth wide.
            heldWidth = gridImage.getWidth() / k0Cols;
            heldHeight = gridImage.getHeight();
        }
    }

    private static void loadSoftImages(boolean loadExtra) {
        // The soft key image is loaded once and kept while boardImage is set.
        if (boardImage == null) {
            try {
                boardImage = Assets.loadImage("/soft.png", "/soft_a.png");
            } catch (OutOfMemoryError oME) {
            }
        }
        if (boardImage != null) {
            softKeyWidth = boardImage.getWidth();
            // The soft keys are stacked vertically, softKeyFrames high.
            softKeyHeight = boardImage.getHeight() / softKeyFrames;
            try {
                // soft2 is only tried when soft loaded.
                gameImage = Assets.loadImage("/soft2.png", "/soft2_a.png");
            } catch (OutOfMemoryError oME) {
            }
        }
        if (loadExtra) {
            try {
                badge = Assets.loadImage("/soft3.png");
                return;
            } catch (OutOfMemoryError oME) {
                return;
            }
        }
    }

    private static void loadTextImage(boolean redraw) {
        // The banner is loaded once. The bar reloads on every call with redraw set.
        if (bannerImageA == null) {
            try {
                try {
                    bannerImageA = Assets.loadOptionalImage(Assets.decodeString(BANNER_NAME));
                } catch (Exception e) {
                }
                try {
                    bannerImageA = convertImage(bannerImageA);
                } catch (OutOfMemoryError e2) {
                }
            } catch (OutOfMemoryError oME) {
                bannerImageA = null;
            }
        }
        if (redraw) {
            loadBarImage();
        }
    }

    /**
     * Loads the images of one levelData group. Entries before the first negative value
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
        int[] rawTable = levelData[outer];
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
                        loadGroupSprite(outer, pGroup[s]);
                    }
                }
                if (pGroup[s] == 6 && cachedImages[pGroup[s]] != null) {
                    try {
                        cachedImages[pGroup[s]] = convertImage(cachedImages[pGroup[s]]);
                    } catch (OutOfMemoryError e) {
                    }
                }
            }
        }
    }
}
