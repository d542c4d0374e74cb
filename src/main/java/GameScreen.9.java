import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen
        implements Runnable {

    public static int gameState;
    public static int cellHeight;
    public static int cellWidth;
    public static boolean soundEnabled;
    public static boolean vibrationEnabled;
    public static boolean lightEnabled;
    public static boolean firstRun;
    public static byte languageIndex;
    public static byte difficulty;
    public static byte fontIndex;
    public static int targetCount;
    public static int movesLeft;
    public static int timeLimit;
    public static int targetType;
    public static int[][] cellMask;
    public static int[][] tileGrid;
    public static int[][] targetGrid;
    public static int boardHeight;
    public static int rowCount;
    public static int stageIndex;
    public static int columnCount;
    public static int boardWidth;
    public static int boardX;
    public static int boardY;
    public static byte countdownRepeatIndex;
    public static byte countdownTimerIndex;
    public static byte countdownActiveIndex;
    public static int score;
    public static int dropOffset;
    public static final int[] TILE_DATA_NAME;
    public static final int[] TEXT_TABLE_NAME;
    public static int bonusScore;
    public static int comboCount;
    public static int snowCount;
    public static int warnDuration;
    public static int targetScore;
    public static int levelCount;
    public static int wobbleAmplitude;
    public static int energyBarCount;
    public static boolean animating;
    public static boolean dragging;
    public static boolean hintsEnabled;
    private static boolean textLoadFailed;
    public static boolean endMessageShowing;
    public static boolean statusMessageShowing;
    public static boolean statusMessageShown;
    public static boolean dropping;
    public static boolean wobbleEnabled;
    public static boolean levelWon;
    public static boolean helpShowing;
    public static boolean noMovesLeft;
    public static boolean redrawNeeded;
    public static boolean bonusActive;
    public static boolean shuffleNeeded;
    public static boolean levelFailed;
    public static boolean gameOver;
    public static boolean saveNeeded;
    public static boolean pausedBySystem;
    public static boolean exitRequested;
    public static boolean restartRequested;
    public static boolean menuShowing;
    public static boolean pointerEnabled;
    public static boolean inputLocked;
    public static boolean comboShown;
    public static boolean scoreChanged;
    public static boolean endMessageShown;
    public static boolean levelStarted;
    public static boolean keyRepeat;
    public static boolean[] levelUnlocked;
    public static boolean demoMode;
    public static boolean fullVersion;
    public static int[][] tiles;
    public static Image[] tileImages;
    public static Image[][] tileFrames;
    public static Image[][] effectFrames;
    public static int[][] tileAnimations;
    public static int[] animFrames;
    public static int[] animFrameCounts;
    public static int[] pendingSwap;
    public static int[][] effects;
    public static int speedDivisor;
    public static int cursorFrame;
    public static int tapCount;
    public static int tickCount;
    public static int warnBlink;
    public static int pulse;
    public static int wobbleOffset;
    public static int heldItem;
    public static int timerBlinkTicks;
    public static int delayTicks;
    public static int bonusCountdown;
    public static int lastScore;
    public static int[][] particles;
    public static Image countdownImage;
    public static boolean suspended;
    public static int controlMode;
    public static int cursorCol;
    public static int cursorX;
    public static int cursorRow;
    public static int cursorY;
    public static int cursorTicks;
    public static int wobbleStep;
    public static GameFont[] fonts;
    public static int[][] snowflakes;
    public static Image[] snowImages;
    public static int snowflakeSize;
    public static boolean hintHidden;
    private static int screenHeight;
    private static int boxHeight;
    public static int[] slotTimers;
    public static int levelNumber;
    public static int[] slotStates;
    public static int moveCount;
    public static long currentTime;
    public static int blinkPhase;
    public static int blinkTicks;
    public static int levelLimit;
    public static int maxEnergy;
    public static int energyBarLevel;
    public static int hintState;
    public static int hintTarget;
    public static int panelTarget;
    public static int panelOffset;
    public static int panelDelay;
    public static int panelDirection;
    public static int hintOffset;
    public static int hintDelay;
    public static int hintDirection;
    public static int messageTimer;
    public static int[] timerMinutesDigits;
    public static int[] timerSecondsDigits;
    public static boolean cascading;
    public static int pointerCommand;
    public static int lastEnergyPercent;
    public static long lastSecondTime;
    public static Image[] bonusImages;
    public static int[][] bonusAnimations;
    public static int pulseStep;
    public static int particleCount;
    public static int slotCount;
    public static boolean loading;
    public static int menuTextWidth;
    public static byte countdownPeriod;
    public static int[][] countdowns;
    public static boolean panelRequested;
    public static byte drawMode;
    public static Image[] timerImages;
    public static int timerIcon;
    public static boolean pointerReleased;
    public static int lineHeight;
    public static int panelWidth;
    public static int screenIndex;
    public static short[] rowHeights;
    public static short[] colWidths;
    public static short[] spriteOffsetX;
    public static short[] spriteOffsetY;
    public static byte[] spriteIndex;
    public static short[] spriteX;
    public static short[] spriteY;
    public static String[][] textTable;
    public static String[][] messageTable;
    public static long deadline;
    public static int bonusDelayMax;
    public static int bonusDelayMin;
    public static String[][] targetText;
    public static Image[][] energyBarImages;
    public static int energy;
    private static long idleTime;
    private static int screenWidth;
    private static int initialEnergy;
    public static int pointerX;
    public static int pressX;
    public static int pointerY;
    public static int pressY;

    private static void loadTileData() {
        // seven bytes per sprite record
        byte[] data = Assets.loader.loadBytes(Assets.decodeName(TILE_DATA_NAME), -1);
        // Integer division drops any trailing partial record. For example, 71 bytes give 10
        // records and the last byte is ignored.
        spriteOffsetX = new short[data.length / 7];
        spriteOffsetY = new short[data.length / 7];
        colWidths = new short[data.length / 7];
        rowHeights = new short[data.length / 7];
        spriteX = new short[data.length / 7];
        spriteY = new short[data.length / 7];
        spriteIndex = new byte[data.length / 7];
        int i = 0;
        for (int r = 0; r < data.length / 7; r++) {
            // The first four fields are masked to 0..255. The last three stay signed bytes,
            // -128..127.
            spriteOffsetX[r] = (short) (data[i++] & 0xFF);
            spriteOffsetY[r] = (short) (data[i++] & 0xFF);
            colWidths[r] = (short) (data[i++] & 0xFF);
            rowHeights[r] = (short) (data[i++] & 0xFF);
            spriteX[r] = data[i++];
            spriteY[r] = data[i++];
            spriteIndex[r] = data[i++];
        }
    }

    private static void loadTileImages() {
        energyBarImages = new Image[energyBarCount][3];
        for (int j = 0; j < energyBarImages.length; j++) {
            for (int k = 0; k < energyBarImages[j].length; k++) {
                try {
                    // Names run tbar00, tbar01, tbar02, tbar10 and so on. A slot left null by low
                    // memory makes updateDifficulty fall back to bar level 1.
                    energyBarImages[j][k] = Assets.loadImage(new StringBuffer().append("tbar").append(j).append(k).toString());
                } catch (OutOfMemoryError e) {
                    // the image stays null when memory runs short
                }
            }
        }
        // Loading the bar images also refills energy to full.
        maxEnergy = initialEnergy;
        energy = maxEnergy;
    }

    private static void loadTargetText() {
        targetText = Assets.loader.loadTable("t_target");
    }

    private static void loadFigureText() {
        messageTable = Assets.loader.loadTable("t_figure");
    }

    private static void loadStrings() {
        textTable = Assets.loader.loadTable(Assets.decodeName(TEXT_TABLE_NAME));
        // With no text table the error is reported and the width measuring below is skipped.
        if (textTable == null) {
            NET_Lizard.reportError();
            textLoadFailed = true;
            return;
        }
        for (int i = 1; i <= 2; i++) {
            int maxW = 0;
            String[] strs = textTable[i];
            for (int j = 0; j < strs.length; j++) {
                // menuTextWidth ends up as the widest row-1 string in the current font.
                int width = fonts[fontIndex].stringWidth(strs[j]);
                if (width > maxW) {
                    maxW = width;
                }
            }
            switch (i) {
                case 1:
                    menuTextWidth = maxW;
                    break;
            }
        }
    }

    /**
     * Stages 0 to 9 are fixed setup steps. Any other stage number loads level-list data. Stage 5
     * needs fonts and fontIndex already set.
     */
    private static void runStage(int stage) {
        switch (stage) {
            case 0:
                loadTileData();
                return;
            case 1:
                loadColorGrid();
                return;
            case 2:
                detectColorDepth();
                return;
            case 3:
                slotCount = totalCellSpan();
                slotStates = new int[slotCount];
                slotTimers = new int[slotCount];
                cellWidthBuffer();
                loadTrackLengths();
                return;
            case 4:
                // The network client is created only on the first pass through this stage.
                if (NetworkClient.instance == null) {
                    NetworkClient.init(NET_Lizard.instance);
                }
                loadSettings((byte) 0);
                return;
            case 5:
                int fontH = fonts[fontIndex].getHeight();
                timerSecondsDigits = new int[2];
                timerMinutesDigits = new int[2];
                panelWidth = screenWidth / 3;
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
                setScreenIndex(screenIndex);
                return;
            case 9:
                Assets.releaseCache();
                return;
        }

        loadLevelList(stage);
    }

    /**
     * The order matters. While cascading, the tick stops after sortDrawOrder, so dialogs,
     * countdowns and the move check wait until the board settles. Nothing advances, not even
     * tickCount, while loading or suspended.
     */
    private static void tick() {
        if (loading || suspended) {
            return;
        }

        tickCount++;
        updateMessageTimer();
        updatePanelState();
        // After game over only the message timer, the panel and the floating items keep running.
        if (gameOver) {
            updateFloatingItems();
            return;
        }

        updateObjects();
        updateTileHeat();
        sortDrawOrder();
        if (cascading) {
            return;
        }
        showFinalDialog();
        updateCountdowns();
        updateScreen();
        // A start dialog shown on this tick skips the rest of the tick.
        if (tryShowStartDialog()) {
            return;
        }
        tickCountdown();
        updateProgressBar();
        showStatusMessage();

        showNextMessage();
        advanceBlink();
        updateCursorFrame();
        checkLevelClear();
        updateParticles();
        tickComboTimer();
        updateHealthBar();
        decrementDelay();

        updateDifficulty();

        advanceAnimCycle();
        updateTimers();
        updateBonusTiles();

        updateActiveUnits();
        advanceAnimation10();

        updateShake();
        updateWobble();

        updateTurn();
        flushBackBuffer();

    }

    public static void updateObjects() {
        if (dropping) {
            return;
        }

        if (inputLocked) {
            return;
        }

        animating = false;
        // Offsets move toward zero by this step and are clamped so they never cross it. For
        // example, t[3] = 10 with speed 4 goes 6, 2, 0. speedDivisor must not be zero.
        int speed = Assets.scale(cellWidth) / speedDivisor;
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                int index = tileGrid[i][j];
                int[] t = tiles[index];
                // A positive t[6] is a wait counter. The tile does nothing else until it reaches
                // zero.
                if (t[6] > 0) {
                    animating = true;
                    t[6]--;
                    continue;
                }

                // a type 9 tile resting on the bottom or above an empty cell fires
                if (t[0] == 9 && (i == rowCount - 1 || cellMask[i + 1][j] == 0)) {
                    triggerCell(t);
                    for (int e = 0; e < t.length; e++) {
                        t[e] = 0;
                    }

                }
                if (t[3] != 0) {
                    animating = true;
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
                animating = true;
                if (t[4] > 0) {
                    t[4] -= speed;
                    t[4] = t[4] > 0 ? t[4] : 0;
                    continue;
                }
                t[4] += speed;
                t[4] = t[4] < 0 ? t[4] : 0;
            }

        }

        updateEffects(speed);
        boolean collected;
        // tryCollectMove runs only when hitCount() is true. The second processLine runs only when
        // the first finds nothing, so a match on either swapped cell counts as one move.
        if (hitCount() && !(collected = tryCollectMove())) {
            // pendingSwap holds column, row, column, row: tileGrid is indexed
            // [pendingSwap[1]][pendingSwap[0]], so the odd entries are rows.
            boolean matched = !processLine(pendingSwap[0], pendingSwap[1], false) && !processLine(pendingSwap[2], pendingSwap[3], false) ? false : true;
            if (matched) {
                moveCount++;
            } else {
                // no match: swap the two tiles back
                animating = true;
                swapTileData(tileGrid[pendingSwap[1]][pendingSwap[0]], tileGrid[pendingSwap[3]][pendingSwap[2]], true);
            }
            // The swap is cleared whether or not it matched, so it is judged only once.
            pendingSwap[0] = 0;
            pendingSwap[1] = 0;
            pendingSwap[2] = 0;
            pendingSwap[3] = 0;
        }
        // cascading is cleared only on a tick where no tile or effect moved.
        if (!animating) {
            cascading = false;
        }
        settleBlocks(animating);
    }

    private static void advanceAnimation10() {
        if (animFrames == null) {
            return;
        }
        animFrames[10]++;
        // animFrameCounts needs at least 11 entries. Frame 10 wraps back to 0.
        if (animFrames[10] >= animFrameCounts[10]) {
            animFrames[10] = 0;
        }
    }

    private static void updateEffects(int speed) {
        if (effects == null) {
            return;
        }
        for (int i = 0; i < effects.length; i++) {
            // effect[0] above zero marks an active effect. It is cleared on the first tick that
            // starts with effect[4] already at zero.
            if (effects[i][0] <= 0) {
                continue;
            }
            int[] effect = effects[i];
            if (effect[4] != 0) {
                animating = true;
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

    private static void updateTileHeat() {
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                int index = tileGrid[i][j];
                int[] t = tiles[index];
                // edgeFlag takes column first, then row.
                t[14] = edgeFlag(j, i);
            }

        }

    }

    private static void checkLevelClear() {
        if (noMovesLeft) {
            return;
        }

        if (animating) {
            return;
        }

        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                if (cellMask[i][j] == 0) {
                    continue;
                }
                int index = tileGrid[i][j];
                // Any masked cell that is empty, offset, or has t[6] or t[7] counting keeps the
                // board "busy", and the no-moves test is put off.
                if (tiles[index][0] == 0 || tiles[index][3] != 0 || tiles[index][4] != 0 || tiles[index][6] != 0 || tiles[index][7] != 0) {
                    return;
                }
                if (tiles[index][0] == 10 && hasSpecialNeighbor(j, i)) {
                    return;
                }
            }

        }

        if (findPossibleMove()) {
            return;
        }
        // Once set, the early return above stops further checks.
        noMovesLeft = true;
    }

    /**
     * The particle array is created lazily, so particleCount must be set before the first tick.
     */
    private static void updateParticles() {
        if (particles == null) {
            particles = new int[particleCount][5];
        }
        for (int i = 0; i < particleCount; i++) {
            int[] par = particles[i];
            if (par[4] <= 0) {
                continue;
            }
            if (par[2] != 0) {
                par[2] -= Assets.divide(par[2], 2);
                // Values inside ±Assets.epsilon snap to zero so the halving ends.
                if (par[2] < Assets.epsilon && par[2] > -Assets.epsilon) {
                    par[2] = 0;
                }
            }
            if (par[3] != 0) {
                par[3] -= Assets.divide(par[3], 2);
                if (par[3] < Assets.epsilon && par[3] > -Assets.epsilon) {
                    par[3] = 0;
                }
            }
            if (par[2] == 0 && par[3] == 0) {
                // Each particle calls advanceStage only once, since par[4] = 0 skips it afterward.
                par[4] = 0;
                advanceStage();
            }
        }

    }

    private static void updateCursorFrame() {
        switch (controlMode) {
            case 0:
                cursorTicks++;
                if (cursorTicks >= 4) {
                    cursorTicks = 0;
                }
                // In mode 0 the frame alternates 0 and 1 every fourth tick and holds 0 while
                // dragging. In mode 1, frame 2 means nothing held and 3 means an item held.
                if (cursorTicks == 0) {
                    cursorFrame++;
                }
                if (cursorFrame >= 2) {
                    cursorFrame = 0;
                }
                if (dragging) {
                    cursorFrame = 0;
                }
                break;

            case 1:
                cursorFrame = heldItem == 0 ? 2 : 3;
                break;
        }
        cursorX = boardX + cursorCol * cellWidth;
        cursorY = boardY + cursorRow * cellWidth;
    }

    public static void updateTrail() {
        if (snowImages == null) {
            return;
        }
        boolean initial = false;
        if (snowflakes == null) {
            int lastT = 0;
            int count = 0;
            // Smaller screens get more flakes. For example, 240×320 gives 1152000 / 76800 = 15,
            // and 480×800 gives 3, which is raised to the minimum of 5.
            snowCount = 3600 * 320 / (screenWidth * screenHeight);
            if (snowCount < 5) {
                snowCount = 5;
            }
            snowflakes = new int[snowCount][5];
            initial = true;
        }
        for (int i = 0; i < snowCount; i++) {
            int spr[] = snowflakes[i];
            if (initial) {
                computeBounds(spr, 0, screenHeight + snowflakeSize, screenWidth, boxHeight);
            }
            // spr[1] is fixed point. A flake more than one flake size above the top is placed
            // again by computeBounds.
            spr[1] -= spr[2];
            if (Assets.fromFixed(spr[1]) < -snowflakeSize) {
                computeBounds(spr, 0, screenHeight + snowflakeSize, screenWidth, boxHeight);
            }
        }

    }

    private static void advanceBlink() {
        blinkTicks++;
        if (blinkTicks >= 3) {
            blinkTicks = 0;
            // The blink phase flips every third tick.
            blinkPhase = blinkPhase == 0 ? 1 : 0;
        }
    }

    private static void showEndMessage(boolean beforeLimit) {
        // With beforeLimit the level-limit notice shows whenever levelNumber is below levelLimit.
        // Otherwise the end notice shows once, after the limit is reached and the board is still.
        if (beforeLimit) {
            if (levelNumber >= levelLimit) {
                return;
            }
        } else {
            if (gameOver) {
                return;
            }
            if (animating) {
                return;
            }
            if (endMessageShown) {
                return;
            }
            if (levelNumber < levelLimit) {
                return;
            }
            endMessageShown = true;
        }
        endMessageShowing = true;
        idleTime = 0L;
        byte savedDrawMode = drawMode;
        drawMode = 10;
        int minLength = screenWidth < screenHeight ? screenWidth : screenHeight;
        // The shift binds looser than the minus, so this centres a box as wide as the shorter
        // screen side.
        int x = screenWidth - minLength >> 1;
        // For example, boardHeight 300 and cellHeight 30 give h = 270 and y = boardY + 15.
        int h = boardHeight - cellHeight;
        int y = boardY + (boardHeight - h >> 1);
        String msg;
        if (beforeLimit) {
            msg = new StringBuffer().append(textTable[13][0]).append(levelLimit).append(textTable[13][1]).toString();
        } else {
            msg = new StringBuffer().append(textTable[13][2]).append("\r\n").append(textTable[13][3]).toString();
            // Row 13 entry 5 is used with a pointer and entry 4 with keys.
            if (pointerEnabled) {
                msg = new StringBuffer().append(msg).append(textTable[13][5]).toString();
            } else {
                msg = new StringBuffer().append(msg).append(textTable[13][4]).toString();
            }
        }
        Assets.showText(msg, x, y, minLength, h, true, true, true,
                256, false, true);
        Assets.repaint();
        // This blocks until input. drawMode is saved and restored around it.
        Assets.waitForInput();
        endMessageShowing = false;
        drawMode = savedDrawMode;
    }

    private static void updateTimers() {
        if (gameOver) return;
        if (timeLimit > 0) {
            if (currentTime <= deadline) {
                if (timerImages[1] != null) {
                    // abs lets a clock that steps backward also trigger a redraw. The redraw
                    // happens at most about once per second.
                    int diff = (int) (currentTime - lastSecondTime);
                    if (Assets.abs(diff) > 1000) {
                        lastSecondTime = currentTime;
                        queueRedraw(1);
                    }
                    timerBlinkTicks++;
                    // The timer icon toggles every fourth tick while time remains.
                    if (timerBlinkTicks >= 4) {
                        timerBlinkTicks = 0;
                        timerIcon = timerIcon != 0 ? 0 : 1;
                    }
                } else {
                    timerBlinkTicks = 0;
                    timerIcon = 0;
                }
            } else {
                timerBlinkTicks = 0;
                timerIcon = 0;
            }
        } else if (movesLeft > 0) {
            // Levels limited by moves rather than time show icon 7.
            timerIcon = 7;
        }
    }

    public static void updateHealthBar() {
        // For example, a 240-pixel-wide screen slides 3 pixels per tick. The minimum is 1.
        int speed = screenWidth >> 6;
        if (speed < 1) {
            speed = 1;
        }
        if (panelDirection < 0 && panelOffset > 0) {
            panelOffset -= speed;
            if (panelOffset <= 0) {
                panelOffset = 0;
                panelDirection = 0;
            }
        }
        if (panelDirection == 0 && panelRequested) {
            panelDelay++;
            // The panel starts opening only after more than 20 ticks of being requested.
            if (panelDelay > 20) {
                panelDirection = 1;
            }
        }
        if (panelDirection > 0 && panelOffset < panelTarget) {
            panelOffset += speed;
            if (panelOffset >= panelTarget) {
                panelOffset = panelTarget;
            }
        }
        if (hintDirection < 0 && hintOffset > 0) {
            hintOffset -= speed;
            if (hintOffset < 0) {
                hintOffset = 0;
                hintDirection = 0;
            }
        }
        if (hintDirection == 0 && hintState == 1 && !hintHidden) {
            hintDelay++;
            if (hintDelay > 20) {
                hintDirection = 1;
            }
        }
        if (hintDirection > 0 && hintOffset < hintTarget) {
            hintOffset += speed;
            // The hint reverses on its own at full extent and moves hintState to 2.
            if (hintOffset > hintTarget) {
                hintOffset = hintTarget;
                hintDirection = -1;
                hintState = 2;
            }
        }
    }

    private static void updateDifficulty() {
        // maxEnergy must not be zero. For example, energy 30 of 150 gives 20, so level 3.
        int ratio = (energy * 100) / maxEnergy;
        if (ratio <= 20) {
            // The warning blink starts only when the ratio crosses a threshold downward, not on
            // every tick spent below it.
            if (lastEnergyPercent > 20) {
                warnBlink = warnDuration;
            }
            energyBarLevel = 3;
        } else if (ratio <= 40) {
            if (lastEnergyPercent > 40) {
                warnBlink = warnDuration;
            }
            energyBarLevel = 2;
        } else {
            energyBarLevel = 1;
        }
        // Level 3 is indexed directly, so energyBarImages needs at least four rows.
        if (energyBarImages == null || energyBarImages[energyBarLevel] == null || energyBarImages[energyBarLevel][0] == null) {
            energyBarLevel = 1;
        }
        lastEnergyPercent = ratio;
        if (warnBlink > 0) {
            warnBlink--;
        }
    }

    private static void updateMessageTimer() {
        // For example, a shorter side of 240 lowers the timer by 7 per tick.
        int step = (screenWidth < screenHeight ? screenWidth : screenHeight) >> 5;
        if (step < 1) {
            step = 1;
        }
        if (messageTimer > 0) {
            messageTimer -= step;
            if (messageTimer < 0) {
                messageTimer = 0;
            }
        }
    }

    private static void showStatusMessage() {
        if (gameOver) {
            return;
        }
        if (animating) {
            return;
        }
        if (inputLocked) {
            return;
        }
        // The status message is shown once per statusMessageShown reset, and only on a still,
        // unlocked board.
        if (statusMessageShown) {
            return;
        }
        statusMessageShown = true;
        statusMessageShowing = true;
        idleTime = 0L;
        byte savedDrawMode = drawMode;
        drawMode = 10;
        int minLength = screenWidth < screenHeight ? screenWidth : screenHeight;
        int x = screenWidth - minLength >> 1;
        int h = boxHeight;
        int y = screenHeight - h >> 1;
        String msg = "";
        switch (targetType) {
            case 2:
                msg = new StringBuffer().append(msg).append(targetText[5][0]).toString();
                break;

            case 3:
                msg = new StringBuffer().append(msg).append(targetText[3][0]).toString();
                break;

            case 5:
                msg = new StringBuffer().append(msg).append(targetText[6][0]).append(" ").append(targetCount).append(" ").append(targetText[6][1]).toString();
                break;

            case 6:
                msg = new StringBuffer().append(msg).append(targetText[4][0]).append(" ").append(targetScore).append(" ").append(targetText[4][1]).toString();
                break;

        }
        msg = new StringBuffer().append(msg).append(" ").toString();
        // A move limit takes priority over a time limit. Target types other than 2, 3, 5 and 6 add
        // no target text.
        if (movesLeft > 0) {
            msg = new StringBuffer().append(msg).append(targetText[1][0]).append(" ").append(movesLeft).append(" ").append(targetText[1][1]).toString();
        } else if (timeLimit > 0) {
            msg = new StringBuffer().append(msg).append(targetText[2][0]).append(" ").append(formatTime((long) timeLimit)).append(" ").append(targetText[2][1]).toString();
        }
        Assets.showText(msg, x, y, minLength, h, true, true, true,
                256, false, true);
        Assets.repaint();
        Assets.waitForInput();
        statusMessageShowing = false;
        drawMode = savedDrawMode;
    }

    private static void updateBonusTiles() {
        if (bonusImages == null) {
            return;
        }
        for (int i = 0; i < tiles.length; i++) {
            // tiles[i][11] is a 1-based index into bonusAnimations and tiles[i][10] its frame.
            // Both clear when the animation ends.
            int icon = tiles[i][11];
            if (icon <= 0) {
                continue;
            }
            tiles[i][10]++;
            if (tiles[i][10] >= bonusAnimations[icon - 1].length) {
                tiles[i][10] = 0;
                tiles[i][11] = 0;
            }
        }

        bonusCountdown--;
        if (bonusCountdown <= 0) {
            // The next bonus comes a random number of ticks later, between bonusDelayMin and
            // bonusDelayMax.
            bonusCountdown = Assets.random(bonusDelayMin, bonusDelayMax);
            assignRandomTarget();
        }
    }

    private static void flipDirection() {
        pulse += pulseStep;
        // For example, with pulseStep 1, pulse goes 0, 1, 2, reverses, then 1, 0, and reverses
        // again.
        if (pulse >= 2 || pulse <= 0) {
            pulseStep = -pulseStep;
        }
    }

    private static void handlePointer() {
        if (!pointerEnabled) {
            return;
        }
        // Release clears dragging even when an overlay blocks the rest of the pointer handling.
        if (pointerReleased) {
            dragging = false;
        }
        if (suspended || menuShowing || gameOver || endMessageShowing || helpShowing || statusMessageShowing) {
            return;
        }

        // These stay 0 unless a cell is hit on this call.
        int prevCol = 0;
        int prevRow = 0;
        int y = boardY;
        for (int i = 0; i < rowCount; i++) {
            int x = boardX;
            for (int j = 0; j < columnCount; j++) {
                if (cellMask[i][j] != 0 && isPointerPressedIn(x, y, cellWidth, cellHeight)) {
                    prevCol = cursorCol;
                    prevRow = cursorRow;
                    cursorCol = j;
                    cursorRow = i;

                    switch (controlMode) {
                        case 0:
                            dragging = true;
                            tapCount++;
                            break;

                        case 1:
                            dropItem();
                            break;
                    }
                }
                x += cellWidth;
            }

            y += cellHeight;
        }

        // a drag longer than half a cell becomes a move command
        if (dragging && isPointerInside(boardX, boardY, boardWidth, boardHeight)) {
            int dsx = pointerX - pressX;
            int dsy = pointerY - pressY;
            int halfCw = cellWidth >> 1;
            int halfCh = cellHeight >> 1;
            // The larger axis decides. For example, with 24-pixel cells the drag must pass 12
            // pixels.
            if (Assets.abs(dsx) > Assets.abs(dsy)) {
                if (dsx > halfCw) {
                    pointerCommand = -4;
                }
                if (dsx < -halfCw) {
                    pointerCommand = -3;
                }
            } else {
                if (dsy > halfCh) {
                    pointerCommand = -2;
                }
                if (dsy < -halfCh) {
                    pointerCommand = -1;
                }
            }
        }
        // a second tap on a neighbouring cell also becomes a move command
        if (tapCount >= 2) {
            switch (controlMode) {
                case 0:
                    if (prevCol - 1 == cursorCol && prevRow == cursorRow) {
                        pointerCommand = -4;
                    }
                    if (prevCol + 1 == cursorCol && prevRow == cursorRow) {
                        pointerCommand = -3;
                    }
                    if (prevCol == cursorCol && prevRow - 1 == cursorRow) {
                        pointerCommand = -2;
                    }
                    if (prevCol == cursorCol && prevRow + 1 == cursorRow) {
                        pointerCommand = -1;
                    }
                    break;
            }

            // Resetting to 1 makes the latest tap the first of the next pair.
            tapCount = 1;
        }
    }

    private static void updateShake() {
        if (dropOffset > 0) {
            // The offset drops by an eighth of a cell height per tick, for example 4 pixels for
            // 32. updateObjects is skipped until dropping clears.
            dropOffset -= cellHeight >> 3;
            if (dropOffset < 0) {
                dropOffset = 0;
            }
            redrawNeeded = true;
            return;
        } else {
            dropping = false;
            return;
        }
    }

    public static void updateCountdowns() {
        if (countdowns == null) {
            return;
        }
        for (int i = countdowns.length - 1; i >= 0; i--) {
            if (countdowns[i][countdownActiveIndex] == 0) {
                continue;
            }
            countdowns[i][countdownTimerIndex]--;
            if (countdowns[i][countdownTimerIndex] <= 0) {
                // A repeating countdown restarts once with countdownPeriod. Its repeat field is
                // zeroed, so it ends at the following expiry.
                if (countdowns[i][countdownRepeatIndex] > 1 && countdownImage != null) {
                    countdowns[i][countdownRepeatIndex] = 0;
                    countdowns[i][countdownTimerIndex] = countdownPeriod;
                } else {
                    countdowns[i][countdownTimerIndex] = 0;
                    countdowns[i][countdownActiveIndex] = 0;
                }
            }
        }

    }

    private static void updateWobble() {
        if (!wobbleEnabled) {
            return;
        }
        wobbleOffset += wobbleStep;
        // The wobble reverses once its size reaches wobbleAmplitude.
        if (Assets.abs(wobbleOffset) >= wobbleAmplitude) {
            wobbleStep = -wobbleStep;
        }
    }

    private static void decrementDelay() {
        if (delayTicks > 0) {
            delayTicks--;
        }
    }

}
