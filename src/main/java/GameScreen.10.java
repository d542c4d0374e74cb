import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Almost all game state is static, so only one game exists at a time. screenState picks what
 * paintState draws, for example 1 menu, 2 scene, 5 load progress, 10 dialog and 13 splash.
 */
public final class GameScreen extends BaseScreen implements Runnable {
    public static boolean[] keyPressed;
    public static byte screenState;
    public static int fadeAlpha;
    private static Random random;
    private static int centerX, centerY, screenWidth, screenHeight;
    private static int progressWidth, progressHeight;
    private static Image progressImage;
    public static boolean paused, isSkipping, skipPaint, debugLog,
            needsRedraw, dirty, isUpdating, allowWallPass, boardVisible,
            isTurnEnding, canContinue, autoPlay, gameOver2, hasActiveAnim,
            isAnimating, hasBonus, dirty2, isMoveLocked, isShowingMessage,
            isShowingStartDialog, bufferDirty, needsDialogRedraw,
            keepProgress, helpShown, busy, compactMode, hasAnimation,
            canFinish, memoryLogged, dirty3, loading, compact, hardMode,
            hidden2, needsRepaint, needsClear, isDirty, dragging,
            isRefreshing, flagR, flagU, isPendingExit;
    public static byte cursorSlot, fontIndex, fontIndex2;
    public static int currentLevel, pageCount, remainingTime,
            levelTimeLimit, rowCount, gridWidth, columnCount2, gridHeight,
            cursorIndex, optionIndex, scrollY, goalColumn, lastScene,
            activeUnitCount, floatItemCount, oscillateLimit, goalRow,
            hitCounter, bgIndex, boxY, scrollOffset, gameMode, floatOffset,
            bonusCount2, barHeight, animCycle, animTick2, phase,
            cameraCenterX, cameraCenterY, floatDirection, coins,
            currentCount, panelWidth2, panelIndex, dialogState,
            pendingAction, lastDirection, turnIndex, mapHeight, mapImageW,
            panX, panY, animSlots, currentMessage, bonusCount3, hideCount,
            barLength;
    public static final int[] flagValues;
    public static final int[] buttonWidth;
    public static int[] levelData, badgeIndexes, activeSlots, countdowns,
            levelOffsets, blockSpeeds, blockTypes, lastSwapCells;
    public static int[][] cellFlags, cellFlags2, hitMap, tileData,
            overlayMap, cellOffsets, gridSizes, effects, activeUnits;
    public static Image boardImage, gameImage, bannerImageA;
    public static Image[] borderImages, bubbleFrames;
    public static Image[][] blockImages, iconImages, effectImages, animFrames;
    public static String[][] textTable, messageTable;
    public static BitmapFont[] fonts;
    private static long memoryUsage;
    private static long pointCount;
    private static long frameStartTime;
    public static long freeMemory;
    public static long totalMemory;
    public static long elapsedMillis;
    /**
     * -1 keeps the splash bar hidden.
     */
    public short splashProgress = -1;
    public boolean isDestroyed;
    public Graphics bufferGraphics;
    public Image dialogIcon;
    public Image offscreenImage;
    public int renderMode;

    /**
     * levelOffsets is a queue of message indexes holding lastScene entries; the front entry is
     * popped by shifting the rest down. Nothing is shown while help, dirty or a cell animation is
     * active.
     */
    private static void showNextMessage() {
        if (helpShown) {
            return;
        }
        if (dirty) {
            return;
        }
        if (hasAnimation) {
            return;
        }
        if (lastScene <= 0) {
            return;
        }
        currentMessage = levelOffsets[0];
        lastScene--;
        for (int i2 = 0; i2 < lastScene; i2++) {
            levelOffsets[i2] = levelOffsets[i2 + 1];
        }
        isShowingMessage = true;
        frameStartTime = 0;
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
     * Acts only while isShowingStartDialog is set and leaves the game in screenState 2 instead of
     * restoring the old state. The flag is cleared only after runTurn. While it is set,
     * screenState 10 paints redraw the scene behind the dialog.
     */
    private static boolean tryShowStartDialog() {
        boolean handled = false;
        if (isShowingStartDialog) {
            frameStartTime = 0L;
            dialogState = 1;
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
            dialogState = -1;
            runTurn();
            isShowingStartDialog = false;
            handled = true;
        }
        return handled;
    }

    /**
     * Each call subtracts Assets.divide(barHeight, 2). Once the height drops below Assets.unit it
     * snaps to 0 instead of shrinking in ever smaller steps. Heights of zero or less are left
     * alone.
     */
    public static void updateBarHeight() {
        if (barHeight > 0) {
            barHeight -= Assets
                    .divide(barHeight, 2);
            if (barHeight < Assets.unit
                    && -barHeight > -Assets.unit) {
                barHeight = 0;
            }
        }
    }

    /**
     * animCycle advances on every second call; six calls add three.
     */
    private static void advanceAnimCycle() {
        animTick2++;
        if (animTick2 >= 2) {
            animTick2 = 0;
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
        if (badgeIndexes != null) {
            for (int i2 = 0; i2 < floatItemCount; i2++) {
                // Each badge counter is reloaded from Assets.randomRange(20, 50) after it drops
                // below zero.
                badgeIndexes[i2]--;
                if (badgeIndexes[i2] < 0) {
                    badgeIndexes[i2] = Assets
                            .randomRange(20, 50);
                }
            }
            return;
        }
    }

    private static void tickComboTimer() {
        // phase and bgIndex are reset only on the transition to 0, not while the counter is
        // already 0.
        if (bonusCount2 > 0) {
            bonusCount2--;
            if (bonusCount2 == 0) {
                phase = 0;
                bgIndex = 0;
            }
        }
    }

    public static void updateCountdownFlags() {
        if (gameImage == null) {
            return;
        }
        // When one of the two countdowns reaches zero, it fires once: its key is marked pressed
        // and pendingAction becomes -6 for the first or -7 for the second. countdowns and
        // keyPressed need at least two entries. Nothing happens before gameImage is loaded.
        for (int i2 = 0; i2 < 2; i2++) {
            if (countdowns[i2] > 0) {
                countdowns[i2]--;
                if (countdowns[i2] == 0) {
                    keyPressed[i2] = true;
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
        // animating become 0,2,3,1. Tile ids must be below activeSlots.length.
        int length = activeSlots.length;
        for (int i2 = 0; i2 < length; i2++) {
            activeSlots[i2] = i2;
        }
        for (int i2 = 0; i2 < rowCount; i2++) {
            for (int j2 = 0; j2 < columnCount2; j2++) {
                int tile = cellFlags2[i2][j2];
                if (tileData[tile][7] != 0) {
                    for (int k2 = 0; k2 < length - 1;
                         k2++) {
                        if (activeSlots[k2] == tile) {
                            int tmp =
                                    activeSlots[k2 + 1];
                            activeSlots[k2 + 1] =
                                    activeSlots[k2];
                            activeSlots[k2] = tmp;
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs once per busy flag. The box spans the full width, is centerY high, and sits against the
     * bottom edge at screenHeight - centerY. Afterwards bannerImageA is dropped and flagU is set.
     */
    private static void showFinalDialog() {
        if (busy) {
            dialogState = 1;
            screenState = 10;
            needsDialogRedraw = true;
            int scaledHeight = centerY;
            int scaledWidth = screenWidth;
            int scaledX = screenWidth - scaledWidth
                    >> 1;
            int scaledHeight2 = screenHeight - scaledHeight;
            Assets.showTextBox(Assets.pickText(buttonWidth),
                    scaledX, scaledHeight2, scaledWidth,
                    scaledHeight, true, true, true, 128, true,
                    true);
            Assets.runDialog();
            Assets.closeDialog();
            bannerImageA = null;
            screenState = 2;
            dialogState = -1;
            flagU = true;
            busy = false;
        }
    }

    /**
     * startGame runs whenever a turn end is pending, even when dirty stops the rest. The game-over
     * check runs only when no turn end is pending. canFinish then chooses between finishing the
     * turn and showing the message screen followed by a level restart.
     */
    private static void updateTurn() {
        if (helpShown) {
            return;
        }
        if (hasAnimation && !hasActiveAnim) {
            return;
        }
        if (isTurnEnding) {
            startGame();
        }
        if (dirty) {
            return;
        }
        if (!isTurnEnding && checkGameOver()) {
            if (canFinish) {
                isTurnEnding = true;
                finishTurn();
                return;
            }
            showMessageScreen();
            startLevel();
        }
    }

    private static void tickCountdown() {
        if (helpShown) {
            return;
        }
        long scaledDelta;
        // A zero frameStartTime means there is no baseline, so this tick only records the time and
        // deducts nothing. Dialogs zero it so the next tick starts fresh instead of charging all
        // the time since the previous tick.
        if (frameStartTime == 0L) {
            scaledDelta = 0L;
            frameStartTime =
                    System.currentTimeMillis();
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            scaledDelta = currentTimeMillis - frameStartTime;
            // Adding the delta is the same as setting the baseline to the current time.
            frameStartTime += scaledDelta;
        }
        elapsedMillis -= scaledDelta;
        if (elapsedMillis < 0L) {
            elapsedMillis = 0L;
        }
    }

    private static void updateProgressBar() {
        long num = 0L;
        long denom = 0L;
        // Time mode takes priority over page mode. Example: elapsedMillis 15000 of remainingTime
        // 30000 on a panelWidth2 of 100 gives 50. With pageCount 10 and currentCount 4 it gives
        // 60, so the bar shrinks as the count rises. The product is computed in long.
        if (remainingTime > 0) {
            num = elapsedMillis;
            denom = remainingTime;
        } else if (pageCount > 0) {
            num = pageCount - currentCount;
            denom = pageCount;
        }
        barLength = (int) (num * panelWidth2 / denom);
    }

    public static void updateCellAnimations() {
        hasAnimation = false;
        hasActiveAnim = false;
        int miniCount = 0;
        for (int i2 = 0; i2 < rowCount; i2++) {
            for (int j2 = 0; j2 < columnCount2; j2++) {
                int tile = cellFlags2[i2][j2];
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
        // While a turn is ending, hasActiveAnim is raised once no tile has more than one frame
        // left. It is also raised when no frames are loaded at all, because miniCount then stays
        // 0.
        if (isTurnEnding && miniCount <= 1) {
            hasActiveAnim = true;
        }
    }

    private void loadLevel() {
        gameImage = null;
        boardImage = null;
        releaseImages();
        clearSelection();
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
        if (!compact) {
            loadBarImage();
        }
        Assets.advanceProgress(1);
        loadSpriteImages();
        Assets.advanceProgress(1);
        loadTitleImage();
        Assets.advanceProgress(1);
        sendRandomMove();
        Assets.advanceProgress(1);
        screenState = 1;
        Assets.finishProgress();
        dirty2 = false;
    }

    /**
     * Phase 0 moves to 1 when bonusCount3 is positive, and phase 1 always falls back to 0 on the
     * next call, so phase 1 lasts exactly one call. Other phase values are left untouched.
     */
    private static void updateComboState() {
        switch (phase) {
            case 0:
                if (bonusCount3 > 0) {
                    phase = 1;
                    return;
                }
                break;
            case 1:
                phase = 0;
                break;
        }
    }

    /**
     * Walks from the camera cell in steps of (dx, dy), skipping empty cells unless allowWallPass
     * is set. With allowWallPass it stops after one step, and an empty cell there is refused
     * below. Leaving the grid refuses the move and the camera stays put. Example: moving right
     * from column 2 over an empty column 3 lands on column 4. boxY is cleared even when the move
     * is locked or refused.
     */
    private static boolean stepCursor(int dx, int dy) {
        boxY = 0;
        if (isMoveLocked) {
            return false;
        }
        int checkX = cameraCenterX;
        int checkY = cameraCenterY;
        do {
            checkX += dx;
            checkY += dy;
            if (checkX < 0 || checkY < 0
                    || checkX >= columnCount2
                    || checkY >= rowCount) {
                return false;
            }
        } while (cellFlags[checkY][checkX] == 0
                && !allowWallPass);
        if (cellFlags[checkY][checkX] == 0) {
            return false;
        }
        cameraCenterX = checkX;
        cameraCenterY = checkY;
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
        if (panX < Assets.toUnits(
                screenWidth - mapImageW)) {
            panX = Assets.toUnits(screenWidth - mapImageW);
        }
        if (panY > 0) {
            panY = 0;
        }
        if (panY < Assets.toUnits(
                screenHeight - mapHeight)) {
            panY = Assets
                    .toUnits(screenHeight - mapHeight);
        }
    }

    /**
     * Treats Assets.selectedIndex as a grid of 3 columns and 2 rows holding 0 to 5, wrapping on
     * both axes. selectedIndex must already be in that range. Examples: left from 3 gives 5, right
     * from 5 gives 3, up from 1 gives 4, down from 4 gives 1.
     */
    public static boolean stepAnimation(int dx, int dy) {
        if (!canShowStars()) {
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

    public static void sendRandomMove() {
        if (!hidden2 && hideCount == 0) {
            // The remainder of nextInt is between -3 and 3, so abs yields 0 to 3.
            sendAction(Math.abs(random.nextInt() % 4));
            return;
        }
    }

    private static Image copyImage(Image image) {
        if (image == null) {
            return null;
        }
        // The copy is a mutable image filled black first, so transparent source pixels come out
        // black. Anchor 20 is TOP|LEFT.
        Image copy = Image.createImage(image.getWidth(),
                image.getHeight());
        Graphics image2;
        (image2 = copy.getGraphics()).setColor(0);
        image2.fillRect(0, 0, image.getWidth(),
                image.getHeight());
        image2.drawImage(image, 0, 0, 20);
        return copy;
    }

    /**
     * Levels are zero-based, so level 0 is labelled 1.
     */
    public static String levelLabel(int level) {
        return textTable[0][4] + " " + (level + 1);
    }

    public static final void finishPaint() {
        if (dragging) {
            needsClear = false;
        }
        isDirty = false;
        dragging = false;
        needsRepaint = true;
        if (isRefreshing) {
            needsRedraw = false;
        }
    }

    public final void paint(Graphics graphics) {
        if (isDestroyed) {
            return;
        }
        try {
            // A negative renderMode means the mode is not decided yet; it is settled once here.
            // The offscreen buffer is used only when images are supported and the canvas is not
            // double-buffered. The buffer is then drawn at TOP|LEFT.
            if (renderMode < 0) {
                renderMode = 0;
                if (checkImageSupport()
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
                graphics.drawImage(offscreenImage, 0, 0, 20);
                return;
            }
            paintFrame(graphics);
            return;
        } catch (Exception e2) {
            return;
        }
    }

    private void paintFrame(Graphics g) {
        if (isDestroyed) {
            return;
        }
        // The rotation warning, drawn in white, replaces the whole frame.
        if (drawRotateWarning(
                g, 16777215, Assets.fontList[0])) {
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
                    if (loading) {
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
                    Assets.drawTitle(graphics);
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
                    drawScreen(graphics);
                    break;
                case 8:
                    fillPanel(graphics, 0, 0, screenWidth, screenHeight,
                            0x252A31);
                    drawLevelList(graphics);
                    // A tap anywhere queues action 53 and flags the exit.
                    if (isPointerTapped(0, 0,
                            screenWidth, screenHeight)) {
                        pendingAction = 53;
                        isPendingExit = true;
                    }
                    break;
                case 10:
                    // The scene behind a dialog is repainted only while one of these flags is set;
                    // needsDialogRedraw by itself lasts for one repaint.
                    if (needsDialogRedraw
                            || isShowingStartDialog
                            || gameOver2 || isShowingMessage
                            || isAnimating) {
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
                    int btnHeight = Assets.fontList[cursorSlot].getHeight() +
                            Assets.fontList[cursorSlot].lineSpacing;
                    int boxWidth = screenWidth;
                    int boxHeight = btnHeight * 3 +
                            Assets.fontList[cursorSlot].lineSpacing + 10;
                    int boxX = (screenWidth - boxWidth) >> 1;
                    int boxY = (screenHeight - boxHeight) >> 1;
                    fillClipRect(graphics, boxX, boxY,
                            boxWidth, boxHeight, 0xffffff, 0x90);
                    graphics.setColor(0);
                    graphics.drawRect(boxX, boxY,
                            boxWidth - 1, boxHeight - 1);
                    Assets.fontList[cursorSlot].drawString(
                            graphics,
                            textTable[1][53],
                            centerX,
                            centerY - btnHeight, 3);
                    Assets.fontList[cursorSlot].drawString(
                            graphics,
                            textTable[1][54],
                            centerX, centerY, 3);
                    Assets.fontList[cursorSlot].drawString(
                            graphics,
                            textTable[1][55],
                            centerX,
                            centerY + btnHeight, 3);
                    break;
                case 12:
                    if (textTable != null) {
                        drawMessageScreen(graphics, textTable[0][8]);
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
                        if (dialogIcon != null) {
                            graphics.drawImage(dialogIcon,
                                    (screenWidth >> 1) -
                                            (dialogIcon.getWidth() >> 1),
                                    screenHeight - (screenHeight >> 3) -
                                            (dialogIcon.getHeight() >> 1),
                                    20);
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
                                3);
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
                    byte fontIdx = fontIndex;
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
                            textTable[10][0], centerX, labelY, 3);
                    // Rows start at centerY and step by twice the row height. Row 0 is never
                    // drawn, and row 1 only in compactMode, where it falls through to default;
                    // both still move labelY. The row height is the larger of borderImages[1] and
                    // the font line. Anchor 6 is VCENTER|LEFT.
                    for (int j2 = 0; j2 < borderImages.length;
                         j2++) {
                        switch (j2) {
                            case 0:
                                break;
                            case 1:
                                if (!compactMode) {
                                    break;
                                }
                            default:
                                fillClipRect(graphics, 0, labelY - imgHeight,
                                        screenWidth, imgHeight << 1, 0,
                                        192);
                                int textW = Assets.fontList[fontIdx]
                                        .stringWidth(textTable[10][j2 + 1]);
                                int iconX = centerX -
                                        (imgWidth + dotW + textW >> 1);
                                graphics.drawImage(borderImages[j2],
                                        iconX, labelY, 6);
                                Assets.fontList[fontIdx]
                                        .drawString(graphics,
                                                textTable[10][j2 + 1],
                                                iconX + imgWidth + dotW,
                                                labelY, 6);
                                break;
                        }
                        labelY += imgHeight << 1;
                    }
                    if (isPointerTapped(0, 0,
                            screenWidth, screenHeight)) {
                        pendingAction = 53;
                        isPendingExit = true;
                    }
                    break;
                case 16:
                    drawLevelList2(graphics);
                    break;
                case 17:
                    drawMeter(graphics);
                    break;
            }
            // With debugLog on, every painted frame forces a garbage collection and prints memory
            // use. totalMemory is captured only once.
            if (debugLog) {
                graphics.setColor(0);
                graphics.setClip(0, 0, screenWidth,
                        screenHeight);
                graphics.drawString("P: " + pointCount, 0,
                        0, 20);
                graphics.drawString("M: " + memoryUsage, 0, 20,
                        20);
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
     * Does nothing while hidden2 is set, hideCount is non-zero, or flagR is off. Without a session
     * it first exits to the menu, and a command of 8 or more that has no entry is lowered by 8,
     * e.g. 11 becomes 3. forceDirection then replaces the command with lastDirection.
     */
    private static void sendCommand(int command, boolean forceDirection) {
        if (!hidden2 && hideCount == 0) {
            if (flagR) {
                if (NetworkClient.session == null) {
                    exitToMenu();
                    if (NetworkClient.entries != null &&
                            command >= 8 &&
                            NetworkClient.entries[command] == null) {
                        command -= 8;
                    }
                    NetworkClient
                            .init(NET_Lizard.instance);
                }
                if (forceDirection) {
                    command = lastDirection;
                }
                NetworkClient.send(command);
            }
            return;
        }
    }

    /**
     * Opens a session on demand and loads entries if they are still null before posting.
     */
    private static void sendAction(int action) {
        if (!hidden2 && hideCount == 0) {
            if (!flagR) {
                return;
            }
            if (NetworkClient.session == null) {
                NetworkClient
                        .init(NET_Lizard.instance);
                if (NetworkClient.entries == null) {
                    NetworkClient.load();
                }
            }
            NetworkClient.post(action);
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
        setPointerState(pX, pY, false, false, true);
    }

    public final void pointerPressed(int pX, int pY) {
        pressAt(pX, pY);
    }

    private static void pressAt(int pX, int pY) {
        setPointerState(pX, pY, true, false, false);
    }

    public final void pointerReleased(int pX, int pY) {
        releaseAt(pX, pY);
    }

    private static void releaseAt(int pX, int pY) {
        setPointerState(pX, pY, false, true, false);
    }

    // Resets the per-level state; counters and timers survive when keepProgress is set
    private static void resetGame() {
        effects = null;
        hardMode = true;
        boardVisible = false;
        hasAnimation = false;
        if (!keepProgress) {
            coins = 0;
            currentCount = 0;
            // frameStartTime is zeroed together with the timer, so the next tick starts a fresh
            // baseline.
            elapsedMillis = 0L;
            frameStartTime = 0L;
            hasBonus = false;
            cursorIndex = 0;
        }
        allowWallPass = false;
        autoPlay = false;
        helpShown = false;
        isShowingStartDialog = false;
        panelIndex = 1;
        turnIndex = 0;

        activeUnits = null;

        lastScene = 0;
        scrollY = 0;
        hitMap = null;
        overlayMap = null;
        isMoveLocked = false;
        isTurnEnding = false;
        bufferDirty = true;
        boxY = 0;
    }
}
