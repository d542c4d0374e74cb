import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen implements Runnable {
    public static int cellHeight;
    public static int cellWidth;
    public static boolean paused;
    public static boolean canContinue;
    public static boolean debugLog;
    public static int levelTimeLimit;
    public static int pageCount;
    public static int remainingTime;
    public static int gameMode;
    public static int[][] cellFlags;
    public static int[][] cellFlags2;
    public static int[][] levelMap;
    public static int[][] cellState;
    public static int rowCount;
    public static int boardWidthCells;
    public static int columnCount2;
    public static int boardOffsetX;
    public static int boardOffsetY;
    public static int cursorIndex;
    public static boolean animating;
    public static int[] flagValues;
    public static int scrollOffset;
    public static int scrollY;
    public static final int[] bonusTable;
    public static final int[] lineCosts;
    public static final int[] menuColorIds;
    public static String siteUrl;
    public static int columnCount;
    public static int bannerWidth;
    public static int bannerHeight;
    public static int animTick;
    public static int animFrame;
    public static int savedCount;
    public static boolean needsRedraw;
    public static boolean dirty;
    public static boolean isTurnEnding;
    public static boolean isFinished;
    public static boolean dirty2;
    public static boolean isMoveLocked;
    public static boolean hintOn;
    public static boolean bufferDirty;
    public static boolean cheatFree;
    public static boolean hasMore;
    public static boolean hasAnimation;
    public static int[][] tileData;
    public static int[][] overlayMap;
    public static int[][] cellOffsets;
    public static int cursorIndex2;
    public static int offsetB;
    public static int blinkCounter2;
    public static int scrollTimer;
    public static int barHeight;
    public static int animCycle;
    public static int animTick2;
    public static int animFrame2;
    public static int animFrame3;
    public static int animTick3;
    public static int[] countdowns;
    public static int[][] gridSizes;
    public static Image backBufferImage;
    public static int cameraCenterX;
    public static int cameraCenterY;
    public static Image[][] animFrames;
    public static TextFont[] fonts;
    public static int[][] spriteData;
    public static Image[] spriteImages;
    private static int screenHeight;
    public static int pendingAction;
    public static int lastDirection;
    public static int coinCount;
    public static int markerCount;
    public static Image menuImage;
    public static boolean hidden2;
    public static boolean needsRepaint;
    public static Image bannerImageB;
    public static byte screenState;
    public static int iconIndex;
    public static boolean needsClear;
    public static boolean isDirty;
    public static boolean dragging;
    public static int initialSpeed;
    public static Image[] buttonImages2;
    public static boolean isRefreshing;
    public static int currentColumn;
    public static int hitIndexB;
    public static int displayValue;
    public static int scoreValue;
    public static int moveDirection2;
    public static int scrollRange;
    public static int pauseFrames;
    public static int bonusCount3;
    private static long frameDelay;
    public static int pointerOffset;
    public static Image boardImage;
    public static Image gameImage;
    public static int badgeHeight;
    public static int bannerX;
    public static int halfBadge;
    public static int[] activeSlots;
    public static int hideCount;
    public static Image[] cachedImages;
    public static String[][] textTable;
    public static long pressTime;
    public static long releaseTime;
    public int flyPhoneFlag;
    public int imageSupportFlag;
    public static boolean isPendingExit;
    public static boolean alertFlag;
    public static boolean needRedraw;
    public static boolean bigAlertFlag;
    public static boolean flagC;
    private static int screenWidth;
    public static int pointerX;
    public static int pointerY;
    public static int pointerPrevX;
    public static int pointerPrevY;

    private void gameLoop() {
        boolean result;
        resetGame();
        initGame();
        result = true;
        boolean running = result;
        this.pendingAction = 0;

        while (running) {
            try {
                // A page scroll counts pauseFrames down by screenWidth / 8 per frame, at least 1.
                // Example: width 240 and scrollRange 240 finish in 8 frames. Movement and select
                // keys are dropped until it ends.
                if (pauseFrames > 0) {
                    int step = screenWidth >> 3;
                    result = step < 1;
                    if (result) {
                        step = 1;
                    }

                    pauseFrames -= step;
                }

                this.renderFrame();
                // Each handled action is reset to 0, so a key acts for one frame only. 35, 42 and
                // 50 to 56 are the MIDP number-pad codes for #, *, 2, 4, 5, 6 and 8.
                int action = this.pendingAction;
                switch (action) {
                    case -7:
                    case 35:
                        hasMore = true;
                        running = false;
                        this.pendingAction = 0;
                        break;
                    case -6:
                    case -5:
                    case 42:
                    case 53:
                        if (pauseFrames > 0) {
                            this.pendingAction = 0;
                            break;
                        }

                        int hp = totalHeight();
                        // Select ends the loop with hasMore false when paused or when
                        // totalHeight() is below coinCount. Otherwise it only raises needRedraw.
                        if (hp < coinCount || paused) {
                            hasMore = false;
                            running = false;
                            this.pendingAction = 0;
                            break;
                        } else {
                            needRedraw = true;
                            this.pendingAction = 0;
                            break;
                        }
                    case -4:
                    case 54:
                        if (pauseFrames > 0) {
                            this.pendingAction = 0;
                            break;
                        } else {
                            int maxCol;
                            // hitIndexB is a 3 by 3 grid from 0 to 8. Moving right from the right
                            // column (2, 5, 8) steps to the next column, lands in that row's left
                            // cell and starts a scroll. At the last column it stays put.
                            switch (hitIndexB) {
                                case 2:
                                case 5:
                                case 8:
                                    ++this.currentColumn;
                                    maxCol = getColumnCount();
                                    if (this.currentColumn >= maxCol) {
                                        this.currentColumn = maxCol - 1;
                                    } else {
                                        hitIndexB -= 2;
                                        pauseFrames = scrollRange;
                                        moveDirection2 = -1;
                                    }
                                    break;
                                default:
                                    ++hitIndexB;
                            }

                            this.pendingAction = 0;
                            break;
                        }
                    case -3:
                    case 52:
                        if (pauseFrames > 0) {
                            this.pendingAction = 0;
                            break;
                        } else {
                            // Mirror of the right move. Cells 0, 3 and 6 step one column back and
                            // land in the right cell.
                            switch (hitIndexB) {
                                case 0:
                                case 3:
                                case 6:
                                    --this.currentColumn;
                                    if (this.currentColumn < 0) {
                                        this.currentColumn = 0;
                                    } else {
                                        hitIndexB += 2;
                                        pauseFrames = scrollRange;
                                        moveDirection2 = 1;
                                    }
                                    break;
                                default:
                                    --hitIndexB;
                            }

                            this.pendingAction = 0;
                            break;
                        }
                    case -2:
                    case 56:
                        if (pauseFrames > 0) {
                            this.pendingAction = 0;
                            break;
                        } else {
                            // Down adds 3 only when a row below exists. Up below removes 3 only
                            // from rows 1 and 2.
                            if (hitIndexB <= 5) {
                                hitIndexB += 3;
                            }

                            this.pendingAction = 0;
                            break;
                        }
                    case -1:
                    case 50:
                        if (pauseFrames > 0) {
                            this.pendingAction = 0;
                            break;
                        } else {
                            if (hitIndexB >= 3) {
                                hitIndexB -= 3;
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

        releaseLevelImages();
        cachedImages = null;
        screenState = 1;
    }

    private static void initGame() {
        // Dropping these references first lets the old images be collected before the new set
        // loads.
        bannerImageB = null;
        spriteData = null;
        spriteImages = null;
        menuImage = null;
        buttonImages2 = null;
        gameImage = null;
        boardImage = null;
        clearSelection();
        dirty2 = true;
        // State 5 marks loading. setTileType and propagateTile skip animation set-up while it
        // holds.
        screenState = 5;
        // The step count 11 must match the advanceProgress calls below. Adding a load step means
        // raising it.
        GameUtil.startProgress(11, 0, screenHeight - 2, screenWidth, 2, textTable[0][6]);
        GameUtil.advanceProgress(1);
        loadButtonImages(false);
        GameUtil.advanceProgress(1);
        loadCurImages();
        GameUtil.advanceProgress(1);
        layoutPanels();
        GameUtil.advanceProgress(1);
        loadPicImages();
        GameUtil.advanceProgress(1);
        loadMenuImage("");
        GameUtil.advanceProgress(1);
        loadFonts(true, true);
        GameUtil.advanceProgress(1);
        loadSoftImages(false);
        GameUtil.advanceProgress(1);
        cacheImages(6, false);
        GameUtil.advanceProgress(1);
        loadExtraImages();
        GameUtil.advanceProgress(1);
        // One page scroll spans the full screen width.
        scrollRange = screenWidth;
        scoreValue = totalStars();
        displayValue = totalCachedSize();
        GameUtil.advanceProgress(1);
        screenState = 6;
        GameUtil.finishProgress();
        dirty2 = false;
    }

    private static void showSendText() {
        byte prevState = screenState;
        isFinished = true;
        screenState = 10;
        int x = fonts[0].stringWidth("0");
        int w = screenWidth - (x << 1);
        int h = screenHeight >> 1;
        // Centres a box half the screen high, with a margin one "0" glyph wide on each side.
        // Example: height 320 gives h 160 and y 80.
        int y = (screenHeight - h) >> 1;
        GameUtil.showTextBox("tsend", x, y, w, h, false, true, false, 0x80, true, true);
        GameUtil.runTextBox();
        GameUtil.closeTextBox();
        // The earlier state is restored, so this can be shown from any screen.
        screenState = prevState;
        isFinished = false;
    }

    private static void fillTileInfo(int col, int row, int type, int[] info) {
        switch (type) {
            case 7:
                loadTileImages(3);
                loadTileImages(4);
                break;
            case 8:
                loadTileImages(5);
                break;
            case 9:
                loadTileImages(6);
                break;
            case 11:
                loadTileImages(7);
                break;
            case 12:
                loadTileImages(8);
                break;
            case 13:
            case 14:
            case 15:
                loadTileImages(2);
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
        info[2] = (boardOffsetY + (cellHeight >> 1)) + (row * cellWidth);
    }

    private static void prepareTile(int col, int row) {
        int type;
        int[] arr;
        // Slot storage is allocated lazily, once, with one bannerWidth record per cell.
        if (tileData == null) {
            tileData = new int[columnCount2 * rowCount][bannerWidth];
            cellOffsets = new int[columnCount][bannerWidth];
        }
        if (activeSlots == null) {
            activeSlots = new int[columnCount2 * rowCount];
        }
        type = pickTileType(true);
        arr = tileData[cellFlags2[row][col]];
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
                loadTileImages(9);
                break;
            case 5:
                type = 8;
                cellFlags[row][col] = 1;
                break;
            case 6:
                type = 13 + GameUtil.randomInt(0, 2);
                cellFlags[row][col] = 1;
                break;
        }
        fillTileInfo(col, row, type, arr);
    }

    private static boolean findFreeSlot(int x, int y) {
        if (backBufferImage == null) {
            return false;
        }
        if (gridSizes == null) {
            gridSizes = new int[markerCount][5];
        }
        for (int i = 0; i < markerCount; i++) {
            int[] arr = gridSizes[i];
            // Claims the first free slot, with field 4 as the in-use mark. It starts at the badge
            // corner and stores the fixed-point distance to (x, y). Returns false when all
            // markerCount slots are busy. The array is not resized if markerCount changes later.
            if (arr[4] == 0) {
                arr[4] = 1;
                arr[0] = (halfBadge >> 1) + bannerX;
                arr[1] = (screenHeight - (badgeHeight >> 1)) - bannerX;
                arr[2] = GameUtil.toFixed(x - arr[0]);
                arr[3] = GameUtil.toFixed(y - arr[1]);
                return true;
            }
        }
        return false;
    }

    private static void setTileType(int col, int row, int type) {
        // Nothing changes while loading (state 5) or when cheatFree is set.
        if (screenState != 5 && !cheatFree) {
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
            int i = cellFlags2[row][col];
            switch (gameMode) {
                case 2:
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
                case 3:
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
            if (GameUtil.tileCategory(tileData[i][0]) == 7) {
                tileData[i][13] = 7;
            }
        }
    }

    private static void updateEffectTimer() {
        if (remainingTime > 0) {
            iconIndex = 0;
        } else if (pageCount > 0) {
            iconIndex = 7;
        }
    }

    // Weighted random choice of a tile type from flagValues.
    private static int pickTileType(boolean includeSpecial) {
        // The array has bannerHeight + 1 entries, so bannerHeight must be at least 12 when
        // includeSpecial is set and at least 6 otherwise. Slot 0 is never filled.
        int[] weights = new int[bannerHeight + 1];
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
        int rand = GameUtil.randomInt(0, total - 1);
        int idx = 0;
        int i;
        // Cumulative pick. Example: weights 2 and 1 for types 1 and 2 give total 3, so rand 0 or 1
        // gives type 1 and rand 2 gives type 2.
        for (i = 1; i <= bannerHeight; i++) {
            idx += weights[i];
            if (rand < idx) {
                break;
            }
        }
        // If no weight range is hit, the result is clamped to bannerHeight.
        if (i > bannerHeight) {
            i = bannerHeight;
        }
        return i;
    }

    public static void setScreenIndex(int index) {
        ScreenManager.screenIndex = index;
        ScreenManager.showScreen();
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
                i = cellFlags2[row][col];
                done = true;
            } else {
                if (cellFlags[k][j] == 0) {
                    // A negative result from findCellOffset keeps the original column.
                    if ((j = findCellOffset(j, k, columnCount2)) < 0) {
                        j = col;
                    }
                }
                i = cellFlags2[row][col];
                k2 = cellFlags2[k][j];
                if (tileData[k2][0] > 0) {
                    done = true;
                    // The whole record is copied and then moved by the distance travelled. The
                    // source slot is zeroed, so each tile lives in exactly one slot.
                    System.arraycopy(tileData[k2], 0, tileData[i], 0, tileData[i].length);
                    tileData[i][2] += cellHeight * (row - k);
                    tileData[i][1] += cellWidth * (col - j);
                    for (int k3 = bannerWidth - 1; k3 >= 0; k3--) {
                        tileData[k2][k3] = 0;
                    }
                }
            }
        }
        if (screenState != 5 && !cheatFree) {
            // The fixed-point offsets are reduced by the distance moved, so the tile is drawn from
            // its old place toward the new one. This is skipped while loading (state 5) or when
            // cheatFree is set.
            tileData[i][3] -= GameUtil.toFixed(cellWidth * (col - j));
            tileData[i][4] -= GameUtil.toFixed(cellHeight * (row - k));
            tileData[i][6] = type;
        }
    }

    // Scrolls the board by up to two rows, loading new rows from the level map.
    private static void extendMap() {
        int i;
        if (!dirty && !hasAnimation && rowCount + cursorIndex < boardWidthCells) {
            i = 2;
            if (rowCount + cursorIndex + 2 > boardWidthCells) {
                i = boardWidthCells - rowCount - cursorIndex;
            }
            // cursorIndex is advanced before the copy so that levelMap[i2 + cursorIndex] reads the
            // rows that are new at the bottom. Example: boardWidthCells 20, rowCount 8,
            // cursorIndex 11 leaves one row, so i is 1.
            cursorIndex += i;
            cellState = new int[i][columnCount2];
            // overlayMap has only i * columnCount2 slots but is indexed by cellFlags2 of the top i
            // rows, so those indices must stay below that count.
            overlayMap = new int[i * columnCount2][bannerWidth];
            scrollOffset = i * cellHeight;
            scrollY = scrollOffset;
            isMoveLocked = true;
            // Rows are shifted upward in ascending order, so the source row i2 + i is always read
            // before it is overwritten. Reversing this loop would copy rows that were already
            // shifted.
            for (int i2 = 0; i2 < rowCount; i2++) {
                for (int i3 = 0; i3 < columnCount2; i3++) {
                    if (i2 + i >= rowCount) {
                        cellFlags[i2][i3] = levelMap[i2 + cursorIndex][i3];
                        prepareTile(i3, i2);
                    } else {
                        if (i2 < i) {
                            cellState[i2][i3] = cellFlags[i2][i3];
                            System.arraycopy(tileData[cellFlags2[i2][i3]], 0, overlayMap[cellFlags2[i2][i3]], 0, bannerWidth);
                        }
                        cellFlags[i2][i3] = cellFlags[i2 + i][i3];
                        System.arraycopy(tileData[cellFlags2[i2 + i][i3]], 0, tileData[cellFlags2[i2][i3]], 0, bannerWidth);
                        tileData[cellFlags2[i2][i3]][2] -= cellHeight * i;
                    }
                }
            }
            // The camera follows its tile up by the rows scrolled, clamped at the top row.
            cameraCenterY -= i;
            if (cameraCenterY < 0) {
                cameraCenterY = 0;
            }
            skipEmptyCursor();
        }
    }

    private static void dropItem() {
        if (bonusCount3 <= 0) {
            // With no items left, an exit request is raised, and flushPendingKeys later sends it
            // as 77.
            isPendingExit = true;
            return;
        }
        bonusCount3--;
        offsetB = animTick;
        int i = cellFlags2[cameraCenterY][cameraCenterX];
        if (tileData[i][0] > 0) {
            // Negating marks the tile removed while keeping its type. An empty or already negated
            // cell gives no energy, but the item is still used up.
            tileData[i][0] = -tileData[i][0];
            updateCell(cameraCenterX, cameraCenterY);
            // Example: initialSpeed 3 gives 15 energy.
            int energy = initialSpeed * 5;
            addEnergy(energy);
            spawnEffect(energy, cameraCenterX, cameraCenterY, 0, 0);
        }
    }

    public final void showNotify() {
        this.hidden2 = false;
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
        int length = columnCount2 * rowCount;
        int[] arr = new int[bannerWidth];
        for (int i2 = 0; i2 < length; i2++) {
            int i3;
            int[] arr2 = tileData[i2];
            if (arr2[0] != 0 && (arr2[0] < 13 || arr2[0] > 15)) {
                i3 = GameUtil.randomInt(0, length - 1);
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

    private static void redrawLine(int row) {
        // Rows at or beyond lastDirection are not drawn.
        if (row >= lastDirection) {
            return;
        }
        renderRow(row, false);
    }

    private static void releaseScreen() {
        ScreenManager.release();
    }

    public static void flushScreen() {
        ScreenManager.flush();
    }

    private static void queueRedraw(int row) {
        if (!hintOn) {
            redrawLine(row);
        }
    }

    // Probes whether half-transparent drawing really blends, by painting over a white pixel.
    private boolean checkImageSupport() {
        if (imageSupportFlag < 0) {
            imageSupportFlag = 0;
            try {
                Image createImage = Image.createImage(1, 1);
                Graphics graphics = createImage.getGraphics();
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 1, 1);
                BaseScreen.fillAlphaRect(graphics, 0, 0, 1, 1, 0, 127);
                int[] iArr = new int[1];
                createImage.getRGB(iArr, 0, 1, 0, 0, 1, 1);
                // Painting alpha 127 black over white should leave the blue channel near 128. Any
                // value from 97 to 159 counts as real blending.
                if ((iArr[0] & 255) > 96 && (iArr[0] & 255) < 160) {
                    imageSupportFlag = 1;
                }
                // Blending must work and the display must report more than two alpha levels. The
                // result is cached, so the probe runs only while the flag is still negative.
                if (imageSupportFlag <= 0 || Display.getDisplay(NET_Lizard.instance).numAlphaLevels() <= 2) {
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
        // Tests the current pointer position while needsRedraw is set.
        if (needsRedraw && pointerX >= x && pointerX < x + width && pointerPrevX >= y && pointerPrevX < y + height) {
            return true;
        }
        return false;
    }

    public static final boolean isPointerTapped(int x, int y, int width, int height) {
        // A tap needs both the press point and the current point inside the rectangle, at most 10
        // pixels of travel on each axis, and at most 410 ms between press and release. Right and
        // bottom edges are exclusive.
        if (dragging && pointerY >= x && pointerY < x + width && pointerPrevY >= y && pointerPrevY < y + height && pointerX >= x && pointerX < x + width && pointerPrevX >= y && pointerPrevX < y + height && Math.abs(pointerX - pointerY) <= 10 && Math.abs(pointerPrevX - pointerPrevY) <= 10 && releaseTime - pressTime <= 410) {
            return true;
        }
        return false;
    }

    public static final boolean isPointerPressedIn(int x, int y, int width, int height) {
        // Tests only the press position.
        if (needsRedraw && isDirty && pointerY >= x && pointerY < x + width && pointerPrevY >= y && pointerPrevY < y + height) {
            return true;
        }
        return false;
    }

    private static final void updatePointer(int px, int py, boolean start, boolean end, boolean move) {
        if (start || move) {
            // The first move after a clear is treated as a press, so pointerY and pointerPrevY
            // always hold a press point.
            if (!needsClear) {
                start = true;
            }
            needsClear = true;
            pointerX = px;
            // y is stored with pointerOffset added. The offset grows or shrinks so the stored y
            // stays within 0 to screenHeight - 1, and it carries over to later events. Example: py
            // -5 with offset 0 sets the offset to 5 and y to 0.
            pointerPrevX = py + pointerOffset;
            if (pointerPrevX < 0) {
                pointerOffset += -pointerPrevX;
                pointerPrevX = py + pointerOffset;
            }
            try {
                int maxY = screenHeight - 1;
                if (maxY > 0 && pointerPrevX > maxY) {
                    pointerOffset -= pointerPrevX - maxY;
                    pointerPrevX = py + pointerOffset;
                }
            } catch (Exception e) {
            }
            if (start) {
                needsRedraw = true;
                needsRepaint = false;
                isRefreshing = false;
                isDirty = true;
            }
            if (start) {
                // pointerY and pointerPrevY keep the press position, while pointerX and
                // pointerPrevX follow the current position.
                pointerY = pointerX;
                pointerPrevY = pointerPrevX;
                pressTime = System.currentTimeMillis();
            }
            autoSaveIfNeeded();
        }
        if (end) {
            dragging = true;
            releaseTime = System.currentTimeMillis();
            if (needsRepaint) {
                needsRedraw = false;
            } else {
                isRefreshing = true;
            }
        }
    }

    private void flushPendingKeys() {
        if (checkFlyPhone()) {
            return;
        }
        if (needRedraw || alertFlag || isPendingExit || bigAlertFlag) {
            // Priority is 130 for bigAlertFlag, then 77 for isPendingExit, then 36.
            int keyCode = 36;
            if (isPendingExit) {
                keyCode = 77;
            }
            if (bigAlertFlag) {
                keyCode = 130;
            }
            if (flagC) {
                try {
                    ScreenManager.sendEvent(keyCode);
                } catch (Exception e) {
                }
            }
            // Flags are cleared even when flagC is off or sending fails, so those events are
            // dropped. When checkFlyPhone is true they are kept.
            bigAlertFlag = false;
            isPendingExit = false;
            alertFlag = false;
            needRedraw = false;
        }
    }
}
