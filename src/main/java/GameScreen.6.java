import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen implements Runnable {
    private static final int MODE_SCORE_A = 2;
    private static final int MODE_SCORE_B = 3;
    private static final int MODE_CLASSIC = 5;
    private static final int MODE_P_BOMB = 6;

    public static int frameCount;
    public static boolean started;
    public static byte fontIndex1;
    public static byte cursorSlot;
    public static byte fontIndex2;
    public static int levelTimeLimit;
    public static int pageCount;
    public static int remainingTime;
    public static int gameMode;
    public static int[][] cells;
    public static int[][] cellStates;
    public static int rowCount;
    public static int columnCount2;
    public static boolean gridReady;
    public static final int[] ENCODED_TEXT_1;
    public static final int[] ENCODED_TEXT_2;
    public static final int[] LEVEL_TABLE_NAME;
    public static final int[] ENCODED_TEXT_3;
    public static final int[] ENCODED_TEXT_4;
    public static final int[] ENCODED_TEXT_5;
    public static final int[] ENCODED_TEXT_6;
    public static final int[] ENCODED_TEXT_7;
    public static final int[] ENCODED_TEXT_8;
    public static final int[] ENCODED_TEXT_9;
    public static String siteUrl;
    public static int levelParam1;
    public static int levelParam2;
    public static int levelParam3;
    public static int levelParam4;
    public static int mapPixelWidth;
    public static int levelParam5;
    public static int levelParam6;
    public static int levelParam7;
    public static int levelParam8;
    public static int levelParam9;
    public static int levelTime;
    public static int actionPhase;
    public static boolean checkFlag;
    public static boolean loading;
    public static boolean compactMode;
    public static boolean numberIcons;
    public static boolean dirty3;
    public static int[][] tileData;
    public static int cursorIndex2;
    public static int blinkCounter;
    public static int animCycle;
    public static int[] countdowns;
    public static int charWidth;
    public static int digitSpacing;
    public static boolean pausedByHide;
    public static int charSpacing;
    public static int buttonHeight;
    public static Image badgeImage;
    public static int badgeWidth;
    public static int currentLevel;
    public static int phase;
    public static int cameraCenterX;
    public static int cameraCenterY;
    public static GameFont[] fonts;
    private static boolean isPlaying;
    public static boolean compact;
    private static int screenHeight;
    private static int centerY;
    public static int[] hitPoints;
    public static int collectedCount;
    public static int[] coinsTable;
    public static int currentCount;
    public static int[][] cellGrid2;
    public static int buttonHeight2;
    public static int margin;
    public static int touchMode;
    public static int hudBottom;
    public static int hudTop;
    public static int hudCenter;
    public static int hudOffset;
    public static int dialogState;
    public static int hudState;
    public static int hudIndex;
    public static int touchIndex;
    public static int baselineOffset;
    public static int[] timerMinutesDigits;
    public static int[] timerSecondsDigits;
    public static int pendingAction;
    public static int coinCount;
    public static int[] maxHitPoints;
    public static Image backgroundImage3;
    public static int mapHeight;
    public static int mapImageW;
    public static int[][] gridCells;
    public static int cellTypeCount;
    public static boolean pausePending;
    public static Image requestImages;
    public static boolean pressedKey;
    public static byte screenState;
    public static Image[] iconImages2;
    public static int iconIndex;
    public static int bestScore;
    public static int currentColumn;
    public static int hitIndexB;
    public static Image skipPaint;
    public static Image skipPaintPressed;
    public static int badgeHeight;
    public static int badgeMargin;
    public static int halfBadge;
    public static int hudOffsetX;
    public static int hudOffsetY;
    public static int heldKeys;
    public static short[] frameHeights;
    public static short[] frameWidths;
    public static short[] frameSrcX;
    public static short[] frameSrcY;
    public static Image[] frameImages;
    public static byte[] frameImageIndex;
    public static short[] frameOffsetX;
    public static short[] frameOffsetY;
    public static String[][] textTable;
    public static Thread gameThread;
    private static long stepTimer;
    public static boolean needRedraw;
    public static int panelWidth4;
    private static int screenWidth;
    private static int centerX;

    public static void paintHud(Graphics graphics, int slotA, int slotB) {
        if (dirty3) {
            return;
        }
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // let the slide-in offsets decay towards zero
        if (hudOffsetY != 0) {
            hudOffsetY -= Assets.fixedDiv(hudOffsetY, 2);
            if (hudOffsetY < Assets.fixedOne && hudOffsetY > -Assets.fixedOne) {
                hudOffsetY = 0;
            }
        }
        if (hudOffsetX != 0) {
            hudOffsetX -= Assets.fixedDiv(hudOffsetX, 2);
            if (hudOffsetX < Assets.fixedOne && hudOffsetX > -Assets.fixedOne) {
                hudOffsetX = 0;
            }
        }
        // The HUD draws against the full screen. The caller's clip is saved above and must be
        // restored at the end, because later drawing depends on it.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        int hudY = screenHeight - badgeHeight - badgeMargin;
        if (slotA >= 0) {
            int flash = 0;
            if (countdowns[0] > 0 && skipPaintPressed != null) {
                flash = 1;
            }
            // Slot 5 also flashes during phase 1 and on even, non-zero blink counts.
            if (slotA == 5) {
                if (phase == 1) {
                    flash = 1;
                }
                if (blinkCounter > 0 && blinkCounter % 2 == 0) {
                    flash = 1;
                }
            }
            int y;
            int endX;
            if (skipPaint != null) {
                int slotHeight = 0;
                // This adds up to slotA * badgeHeight, the vertical offset of this slot's row in
                // the badge sheet.
                for (int i = 0; i < slotA; i++) {
                    slotHeight += badgeHeight;
                }
                int x = badgeMargin - Assets.fixedToInt(hudOffsetX) - hudCenter;
                y = hudY + Assets.fixedToInt(hudOffsetY);
                endX = x + halfBadge;
                graphics.setClip(x, y, halfBadge, badgeHeight);
                // The badge sheet is a vertical strip with one badge per slot, and the clip shows
                // a single badge. Drawing the sheet slotHeight pixels higher brings row slotA into
                // view: slot 2 with badgeHeight 20 draws 40 px up. Anchor 20 is TOP|LEFT.
                graphics.drawImage(flash != 0 ? skipPaintPressed : skipPaint, x, y - slotHeight, 20);
            } else {
                int itemWidth = fonts[fontIndex2].stringWidth(textTable[14][slotA]) + 10;
                int textHeight = fonts[fontIndex2].getHeight() + 10;
                int x = badgeMargin - Assets.fixedToInt(hudOffsetX);
                y = screenHeight - textHeight + Assets.fixedToInt(hudOffsetY);
                endX = x + itemWidth;
                graphics.setColor(15705682);
                graphics.fillRect(x, y, itemWidth, textHeight);
                graphics.setColor(0);
                graphics.drawRect(x, y, itemWidth - 1, textHeight - 1);
                fonts[fontIndex2].drawString(graphics, textTable[14][slotA], itemWidth >> 1, screenHeight - (textHeight >> 1), 3);
            }
            drawHeldItem(graphics, slotA, endX, y);
            // The tap area spans twice the half-badge width and reaches one badge height above the
            // HUD row.
            if (isPointerTapped(0, hudY - badgeHeight, halfBadge << 1, badgeHeight << 1)) {
                pendingAction = -6;
                needRedraw = true;
                refreshScreen();
            }
        }
        if (slotB >= 0) {
            int flash = 0;
            if (countdowns[1] > 0 && skipPaintPressed != null) {
                flash = 1;
            }
            if (skipPaint != null) {
                int slotHeight = 0;
                for (int i = 0; i < slotB; i++) {
                    slotHeight += badgeHeight;
                }
                int x = screenWidth - halfBadge - badgeMargin + Assets.fixedToInt(hudOffsetX) + hudCenter;
                int y = hudY + Assets.fixedToInt(hudOffsetY);
                graphics.setClip(x, y, halfBadge, badgeHeight);
                graphics.drawImage(flash != 0 ? skipPaintPressed : skipPaint, x, y - slotHeight, 20);
            } else {
                int itemWidth = fonts[fontIndex2].stringWidth(textTable[14][slotB]) + 10;
                int textHeight = fonts[fontIndex2].getHeight() + 10;
                graphics.setColor(15705682);
                graphics.fillRect(screenWidth - itemWidth, screenHeight - textHeight, itemWidth, textHeight);
                graphics.setColor(0);
                graphics.drawRect(screenWidth - itemWidth, screenHeight - textHeight, itemWidth - 1, textHeight - 1);
                fonts[fontIndex2].drawString(graphics, textTable[14][slotB], screenWidth - (itemWidth >> 1), screenHeight - (textHeight >> 1), 3);
            }
            if (isPointerTapped(screenWidth - (halfBadge << 1), hudY - badgeHeight, halfBadge << 1, badgeHeight << 1)) {
                pendingAction = -7;
                needRedraw = true;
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
        if (frameImages[frameImageIndex[frame]] == null) {
            return;
        }
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Frame 0 and a negative image index both mean there is no part to draw, and the checks
        // above return before any clip change.
        int drawX = x + frameOffsetX[frame];
        int drawY = y + frameOffsetY[frame];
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
                // exposes only this frame's region of the image. Anchor 20 is TOP|LEFT.
                graphics.drawImage(frameImages[frameImageIndex[frame]], drawX - frameSrcX[frame], drawY - frameSrcY[frame], 20);
            }
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public static void exitToMenu() {
        // State 12 is set only for this synchronous repaint and the previous state is restored
        // afterwards, so code reading screenState later never sees 12.
        byte previousState = screenState;
        screenState = 12;
        NET_Lizard.screen.repaintNow();
        screenState = previousState;
    }

    private static void drawBottomBanner(Graphics graphics, String text) {
        int bannerHeight = fonts[fontIndex2].getHeight() + 6;
        int bannerY = screenHeight - bannerHeight - badgeHeight - 5;
        fillClipRect(graphics, 0, bannerY, screenWidth, bannerHeight, 15705682, 128);
        // The text sits inside a banner placed above the badge row, with a 5 px gap between them.
        fonts[fontIndex2].drawString(graphics, text, centerX, bannerY + fonts[fontIndex2].getHeight() + 3, 33);
    }

    private static void drawLevelList2(Graphics graphics) {
        drawFade(graphics);
        int menuWidth = panelWidth4;
        int entryPadding = Assets.fonts[fontIndex2].lineSpacing;
        int entryHeight = Assets.fonts[fontIndex2].getHeight();
        int entryStep = entryHeight + entryPadding;
        // A quarter of the free horizontal space becomes the frame margin on each side of the
        // list.
        int menuGap = (screenWidth - menuWidth) >> 2;
        int menuHeight = 0;
        int lineCount = Assets.infoLines.length;
        for (int i = 0; i < lineCount; i++) {
            menuHeight += entryStep;
        }
        // The loop adds padding after every line, and this removes the padding after the last one.
        // 4 lines of height 12 with padding 3 give 4*15-3 = 57.
        menuHeight -= entryPadding;

        int menuX = (screenWidth - menuWidth) >> 1;
        int menuY = (screenHeight - badgeHeight - menuHeight) >> 1;
        drawFramedPanel(graphics, menuX - menuGap, menuY - menuGap, menuWidth + (menuGap << 1), menuHeight + (menuGap << 1));

        // Starts half an entry down, and each line advances by one entry step.
        int drawY = menuY + (entryHeight >> 1);
        for (int i = 0; i < lineCount; i++) {
            Assets.fonts[fontIndex2].drawString(graphics, Assets.infoLines[i], menuX, drawY, 6);
            drawY += entryStep;
        }
        // A tap anywhere on the screen queues action 53.
        if (isPointerTapped(0, 0, screenWidth, screenHeight)) {
            pendingAction = 53;
            needRedraw = true;
        }
        paintHud(graphics, 1, 2);
    }

    public static void fillClipRect(Graphics graphics, int x, int y, int width, int height, int color, int alpha) {
        // Only numberIcons enables alpha blending. Otherwise alpha is ignored and the fill is
        // opaque, clipped to the rectangle, and the previous clip is put back.
        if (numberIcons) {
            BaseScreen.fillAlphaRect(graphics, x, y, width, height, color, alpha);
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

    private static void restartGame() {
        pausePending = false;
        isPlaying = true;
        OverlayPainter.start();
    }

    private static void showMainMenu() {
        DialogPainter.reset(0, screenHeight);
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

    private static void resetToTitle() {
        loadMenuImage("");
        cacheImages(6, false);
        DialogPainter.reset(0, screenHeight);
        DialogPainter.setImage((Image) null);
        requestImages = null;
        frameImages = null;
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

    private static int totalCachedSize() {
        int total = 0;

        // Sums the first cellTypeCount entries, so coinsTable must be at least that long.
        for (int i = 0; i < cellTypeCount; ++i) {
            total += coinsTable[i];
        }

        return total;
    }

    private static int totalStars() {
        int total = 0;
        for (int i = 0; i < cellTypeCount; i++) {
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
                    if (cells[row][column + offset] != 0) {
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
        if (badgeImage == null) {
            return fonts[fontIndex2].getHeight();
        }
        return buttonHeight;
    }

    private static int measureText(String text) {
        if (text == null) {
            return 0;
        }
        int length = text.length();
        if (length <= 0) {
            return 0;
        }
        if (badgeImage == null) {
            return fonts[fontIndex2].stringWidth(text);
        }
        // With a badge image every character takes badgeWidth plus charSpacing, and the final
        // spacing is removed afterwards.
        int width = 0;
        for (int i = 0; i < length; i++) {
            width += badgeWidth + charSpacing;
        }
        return width - charSpacing;
    }

    /**
     * Levels are counted from 1, nine per page. currentLevel 9 gives index 10, which lands on page
     * 1. Anything beyond the last page maps to the last page.
     */
    private static int findPageIndex() {
        int index = currentLevel + 1;
        int pages = getColumnCount();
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
    private static int getTrackChannel() {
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
     * apart. With actionPhase 3 and levelTime 10: ["3/10"] or ["3/", "10"]. Modes outside the four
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
                texts[0] = actionPhase + "/";
                texts[index] = texts[index] + levelTime;
                break;
            case MODE_SCORE_B:
                texts[0] = actionPhase + "/";
                texts[index] = texts[index] + levelTime;
                break;
            case MODE_CLASSIC:
                texts[0] = collectedCount + "/";
                texts[index] = texts[index] + levelTimeLimit;
                break;
            case MODE_P_BOMB:
                texts[0] = actionPhase + "/";
                texts[index] = texts[index] + levelTime;
                break;
        }
        return texts;
    }

    private static int sumDefaultSizes() {
        int total = 0;
        for (int i = 0; i < coinCount; i++) {
            total += coinsTable[i];
        }
        return total;
    }

    private static int getIconWidth(int slot) {
        int width = 0;
        switch (slot) {
            case 0:
                if (iconImages2 != null && iconImages2[5] != null) {
                    width = iconImages2[5].getWidth();
                } else {
                    width = fonts[fontIndex2].stringWidth("L.");
                }
                break;
            case 1:
                int channel = getTrackChannel();
                if (channel > 0 && iconImages2 != null && iconImages2[channel] != null) {
                    width = iconImages2[channel].getWidth();
                }
                break;
            case 2:
                if (iconImages2 != null && iconIndex >= 0 && iconImages2[iconIndex] != null) {
                    width = iconImages2[iconIndex].getWidth();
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
                if (remainingTime > 0) {
                    width = measureText("00:00");
                } else if (pageCount > 0) {
                    if (left) {
                        width = measureText(currentCount + "/" + pageCount);
                    } else {
                        width = measureText("/" + pageCount);
                    }
                }
                break;
        }
        return width;
    }

    private static int starRating(int typeIndex) {
        if (hitPoints[typeIndex] == 0 || hitPoints[typeIndex] > maxHitPoints[typeIndex]) {
            return 0;
        }
        // This is the share of the maximum still unused, so a smaller value earns more stars. Max
        // 60000 with 40000 gives 33% and 3 stars, 25% gives 2, 15% gives 1, and 10% or less gives
        // 0. A value of zero or above the maximum always yields 0.
        int percentage = (maxHitPoints[typeIndex] - hitPoints[typeIndex]) * 100 / maxHitPoints[typeIndex];
        return percentage > 30 ? 3 : percentage > 20 ? 2 : percentage > 10 ? 1 : 0;
    }

    private static int getColumnCount() {
        return gridCells.length;
    }

    private static int getCellsPerPage() {
        return 9;
    }

    private static int clampX(int column) {
        int x = centerX - gridCells[column][0];
        // Without a background image there is no map edge to clamp against, so the raw centred
        // offset is returned.
        if (backgroundImage3 == null) {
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
        int y = centerY - gridCells[row][1];
        if (backgroundImage3 == null) {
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
        int columns = getColumnCount();
        int total = 0;
        for (int i = 0; i < columns; i++) {
            total += getCellsPerPage();
        }
        return total;
    }

    public static int findLastLoaded(int cacheIndex) {
        // Walks down to the nearest loaded font. Index 0 is returned even if it is not loaded.
        while (cacheIndex > 0 && fonts[cacheIndex].image == null) {
            cacheIndex--;
        }
        return cacheIndex;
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
                    if (cells[row][i] == 0) {
                        offset--;
                    }
                }
                return offset;
            } else {
                int offset = columnCount2 - column - 1;
                for (int i = column + offset; i > column; i--) {
                    if (cells[row][i] == 0) {
                        offset--;
                    }
                }
                return offset;
            }
        } else if (reverse) {
            int offset = row;
            for (int i = 0; i < row; i++) {
                if (cells[i][column] == 0) {
                    offset--;
                }
            }
            return offset;
        } else {
            int offset = rowCount - row - 1;
            for (int i = row + offset; i > row; i--) {
                if (cells[i][column] == 0) {
                    offset--;
                }
            }
            return offset;
        }
    }

    private static int totalHeight() {
        int total = 0;

        int height;
        for (height = 0; height < currentColumn; ++height) {
            total += getCellsPerPage();
        }

        // This is a linear index: nine cells for each full column before currentColumn, plus the
        // position within it.
        height = total + hitIndexB;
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
        pressedKey = true;
        heldKeys = 1;
        flushScreen();
        // Pauses only during live play, not while loading, and not when the overlay is running.
        // The step timer is reset so the time spent hidden is not counted as one frame.
        if (isPlaying && !loading) {
            stepTimer = 0L;
            if (!OverlayPainter.isRunning()) {
                pausedByHide = true;
                isPlaying = false;
            }
        }
    }

    public static final String getBlank() {
        return "";
    }

    public static final int getCurrentLevel() {
        return bestScore;
    }

    private static void loadLevelDurations() {
        maxHitPoints = new int[cellTypeCount];
        byte[] data = Assets.archive.readFile(Assets.decodeString(LEVEL_TABLE_NAME), -1);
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

            maxHitPoints[j] = fallback;
            index += 25 + recordWidth * recordHeight;
        }
    }

    private static void rebuildGrid() {
        // tileData is cleared before every cell is prepared again, row by row.
        tileData = null;
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount2; col++) {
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

    private static void resetCamera() {
        // The camera defaults to the grid centre, and checkFlag moves it to the cursor cell
        // instead.
        cameraCenterX = columnCount2 >> 1;
        cameraCenterY = rowCount >> 1;
        if (checkFlag) {
            cameraCenterX = cellGrid2[cursorIndex2][0];
            cameraCenterY = cellGrid2[cursorIndex2][1];
        }
        phase = 0;
        // Runs after phase is reset, so the cursor never rests on an empty cell.
        skipEmptyCursor();
    }

    /**
     * bounds must have at least five entries, and entry 3 is left untouched. Entries 0 and 1 are
     * fixed-point positions inside the span, 2 lies between one and two screen heights, and 4 is
     * below mapPixelWidth.
     */
    private static void computeBounds(int[] bounds, int startX, int startY, int spanX, int spanY) {
        int viewHeight = screenHeight;
        int maxHeight = viewHeight << 1;
        bounds[4] = Assets.random(0, mapPixelWidth - 1);
        bounds[0] = Assets.intToFixed(Assets.random(startX, (startX + spanX) - 1));
        bounds[1] = Assets.intToFixed(Assets.random(startY, (startY + spanY) - 1));
        bounds[2] = Assets.random(viewHeight, maxHeight);
    }

    private static void computeButtonHeight() {
        if (iconImages2 != null && iconImages2[0] != null) {
            buttonHeight2 = iconImages2[0].getHeight();
        } else {
            // Without an icon the button is one text line tall plus a margin above and below.
            buttonHeight2 = fonts[cursorSlot].getHeight();
            buttonHeight2 += margin << 1;
        }
        baselineOffset = buttonHeight2;
    }

    private static void initHudLayout() {
        // hudTop is 1.5 half-badges: a halfBadge of 20 gives 30.
        hudTop = halfBadge + (halfBadge >> 1);
        hudBottom = badgeHeight;
        hudCenter = hudTop;
        dialogState = -1;
        hudState = hudBottom;
        touchIndex = -1;
        touchMode = 0;
        if (!compact) {
            touchMode = 2;
        }
        // compactMode overrides the non-compact setting, so the resulting touchMode is 1, 2 or 0
        // in that order of priority.
        if (compactMode) {
            touchMode = 1;
        }
        hudOffset = 0;
        hudIndex = 0;
    }

}
