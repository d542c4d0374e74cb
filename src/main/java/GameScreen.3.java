import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen
        implements Runnable {
    public static int cellWidth;
    public static boolean paused;
    public static boolean debugLog;
    public static byte fontIndex;
    public static byte cursorSlot;
    public static byte fontIndex2;
    public static int[][] cellFlags;
    public static int[][] cellFlags2;
    public static int[][] cellState;
    public static int boardPixelHeight;
    public static int[][] hitMap;
    public static int rowCount;
    public static int columnCount2;
    public static int areaWidth;
    public static int boardOffsetX;
    public static int boardOffsetY;
    public static boolean hasMusicFile = true;
    public static boolean gameOver;
    public static boolean musicOn = true;
    public static int[] flagValues;
    public static int scrollOffset;
    public static int scrollY;
    public static final int bonusTable[];
    public static final int[] cellScores;
    public static final int[] buttonX;
    public static final int[] hudIds;
    public static int animPhase;
    public static int floatItemCount;
    public static boolean dirty;
    public static boolean boardVisible;
    public static boolean keepProgress;
    public static boolean busy;
    public static boolean pendingAdvance;
    public static int[][] tileData;
    public static Image[] bubbleFrames;
    public static Image[][] blockImages;
    public static Image[][] iconImages;
    public static int[][] overlayMap;
    public static int[] blockSpeeds;
    public static int[] blockTypes;
    public static int[] lastSwapCells;
    public static int[][] cellOffsets;
    public static int panelWidth;
    public static int floatOffset;
    public static int[][] gridSizes;
    public static Image backBufferImage;
    public static int comboHeight;
    public static Image backgroundImage2;
    public static int charWidth;
    public static int digitSpacing;
    public static Image coinIcon;
    public static int charSpacing;
    public static int buttonHeight;
    public static Image badgeImage;
    public static int badgeWidth;
    public static Image[] curImages;
    public static Image[][] effectImages;
    public static Image[][] animFrames;
    public static TextFont[] fonts;
    public static Image bufferImage;
    public static Image backgroundImage;
    public static Image grassImage;
    private static int screenHeight;
    private static int centerY;
    public static int[] hitPoints;
    public static int[] coinsTable;
    public static boolean hardMode;
    public static int pendingAction;
    public static Image[] buttonImages;
    public static int buttonH;
    public static int buttonW;
    public static int coinCount;
    public static Image[] itemImages;
    public static int[][] itemIndex;
    public static Image backgroundImage3;
    public static Image[] mapImages;
    public static int markerCount;
    private static byte[][] layoutBytesB;
    public static int[][] effects;
    public static Image[] iconImages2;
    public static int advanceCount;
    public static Image[] rocketImages;
    public static int bestScore;
    public static int lineHeight;
    public static int[] badgeIndexes;
    public static Image[] cursorImages;
    public static Image menuImage2;
    public static Image[] arrowImages;
    public static Image gridImage;
    public static Image badge;
    public static int[] activeSlots;
    public static boolean sessionFlag;
    public static Image[] cachedImages;
    public static Image[] boxImages;
    public static int labelGap;
    public static int boxWidth;
    public static Image[][] barTiles;
    public static boolean isPendingExit;
    private static int screenWidth;
    private static int centerX;

    private static void loadSprite(int id) {
        if (cachedImages == null) {
            // Ids must lie in 0 to 19.
            cachedImages = new Image[20];
        }
        String base = Assets.decodeString(buttonX);
        try {
            switch (id) {
                case 7:
                    // Id 7 is loaded as an image plus a separate "_a" image. Other ids use the
                    // suffix decoded from hudIds.
                    cachedImages[id] =
                            Assets.loadImagePair(new StringBuffer()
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
                                    .append(Assets.decodeString(hudIds))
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
            refreshAll();
            if (pendingAdvance) {
                pendingAdvance = false;
                advanceCount++;
            }
        }
        int[] counts = new int[columnCount2];
        // Columns are visited from the centre outward, alternating right then left. With 6 columns
        // the order is 3, 4, 2, 5, 1, 0; the right-hand column at step 3 is out of range and
        // skipped. With 5 columns it is 2, 3, 1, 4, 0.
        for (int step = 0; step < (columnCount2 >> 1) + 1;
             step++) {
            for (int side = 0; side < 2; side++) {
                // Step 0 yields the centre column for both sides, so the second side is skipped to
                // avoid settling that column twice.
                if (step == 0 && side > 0)
                    continue;
                int col = (columnCount2 >> 1)
                        + (side == 0 ? step : -step);
                if (col < 0 || col >= columnCount2)
                    continue;
                int stackDepth = 0;
                for (int row = rowCount - 1; row >= 0;
                     row--) {
                    if (cellFlags[row][col] == 0)
                        continue;
                    int cellIdx = cellFlags2[row][col];
                    // A cell counts as empty only when its type is 0 and its t[7] animation
                    // counter is not running.
                    if (tileData[cellIdx][0] != 0
                            || tileData[cellIdx][7] > 0)
                        continue;
                    counts[col]++;
                    changed = true;
                    dirty = true;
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
        int limit = vertical ? columnCount2 : rowCount;
        for (int k = 0; k < limit; k++) {
            int ci = vertical ? k : col;
            int ri = vertical ? row : k;
            if (cellFlags[ri][ci] == 0)
                continue;
            int idx = cellFlags2[ri][ci];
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
            queueRedraw(4);
        }
    }

    private static void refreshAll() {
        // Moving cells hides the board. Every marked cell is then resolved through updateCell.
        boolean moved = processAllCells(true);
        if (moved)
            boardVisible = false;
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < columnCount2; c++) {
                updateCell(c, r);
            }
        }
    }

    private static void floodReveal(int col, int row) {
        for (int dy = row - 1; dy <= row + 1; dy++) {
            for (int dx = col - 1; dx <= col + 1; dx++) {
                if (dx < 0 || dy < 0 || dx >= columnCount2
                        || dy >= rowCount)
                    continue;
                if (dx == col && dy == row)
                    continue;
                if (cellFlags[dy][dx] == 0)
                    continue;
                int idx = cellFlags2[dy][dx];
                if (tileData[idx][0] <= 0)
                    continue;
                // In hard mode types 13 to 15 are left untouched, and no revealed neighbour earns
                // energy.
                if (hardMode && tileData[idx][0] >= 13
                        && tileData[idx][0] <= 15)
                    continue;
                // The neighbour is negated before recursing. Later visits then see a non-positive
                // type and skip it, which is what stops the cascade of type 12 cells from looping
                // forever.
                tileData[idx][0] = -tileData[idx][0];
                // A revealed type 12 spreads to its own eight neighbours and earns no energy
                // itself.
                if (tileData[idx][0] == -12) {
                    floodReveal(dx, dy);
                } else if (!hardMode) {
                    addEnergy(5);
                    spawnEffect(5, dx, dy, 0, 0);
                }
            }
        }
    }

    private static void resetState() {
        bestScore = 0;
        int len = coinsTable.length;
        // hitPoints must be at least as long as coinsTable.
        for (int i = 0; i < len; i++) {
            coinsTable[i] = 0;
            hitPoints[i] = 0;
        }
        coinCount = 1;
        sessionFlag = false;
    }

    private static void startNewGame() {
        // Both record stores are deleted before memory is reset, so the saved state and the
        // in-memory state start over together.
        Assets.deleteStore("NLPIRATE_con");
        Assets.deleteStore("NLPIRATE_rec");
        resetState();
        DialogPainter.reset();
        layoutBytesB[0] = removeEntry(layoutBytesB[0], 11);
        // coinCount is set to 1 again right before saving, so the saved settings hold 1.
        coinCount = 1;
        saveSettings((byte) 0);
    }

    private static void updateCell(int col, int row) {
        int idx = cellFlags2[row][col];
        if (tileData[idx][0] < 0) {
            int type = Assets.abs(tileData[idx][0]);
            // A pending cell carrying overlay 11 does not clear. Its type goes positive again, the
            // overlay is dropped and the cell becomes type 11 instead.
            if (tileData[idx][12] == 11) {
                tileData[idx][12] = 0;
                tileData[idx][0] = -tileData[idx][0];
                setTileType(col, row, 11);
                return;
            }
            // Otherwise the stored absolute type is applied and the cell is emptied (type 0),
            // ready for settleBlocks.
            setTileType(col, row, type);
            tileData[idx][0] = 0;
        }
    }

    private static void clearSelection() {
        // The shared font at fontIndex2 keeps its image, because drawText falls back to it.
        if (fontIndex != fontIndex2)
            fonts[fontIndex].image = null;
        if (cursorSlot != fontIndex2)
            fonts[cursorSlot].image = null;
    }

    private static void releaseImages() {
        // Drops all level data and images so they can be reclaimed; everything must be loaded
        // again before the board is painted.
        busy = false;
        effects = null;
        cellFlags2 = null;
        cellFlags = null;
        cellState = null;
        tileData = null;
        blockImages = null;
        iconImages = null;
        cellOffsets = null;
        activeSlots = null;
        lastSwapCells = null;
        backgroundImage2 = null;
        coinIcon = null;
        backgroundImage = null;
        barTiles = null;
        animFrames = null;
        effectImages = null;
        curImages = null;
        itemImages = null;
        grassImage = null;
        rocketImages = null;
        buttonImages = null;
        iconImages2 = null;
        bubbleFrames = null;
        backBufferImage = null;
        badgeImage = null;
        gridImage = null;
        hitMap = null;
        overlayMap = null;
        boxImages = null;
        badge = null;
        bufferImage = null;
    }

    private static void releaseMenuImages() {
        backgroundImage3 = null;
        mapImages = null;
        iconImages2 = null;
    }

    private static void releaseLevelImages() {
        cursorImages = null;
        arrowImages = null;
        menuImage2 = null;
        curImages = null;
        buttonImages = null;
        iconImages2 = null;
        badgeImage = null;
    }

    private static void toggleAllTiles() {
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < columnCount2; c++) {
                if (cellFlags[r][c] == 0)
                    continue;
                int idx = cellFlags2[r][c];
                int[] tile = tileData[idx];
                if (tile[0] > 0) {
                    tile[0] = -tile[0];
                    updateCell(c, r);
                }
            }
        }
    }

    private static void paintItems(Graphics g) {
        if (activeSlots == null)
            return;
        int count = activeSlots.length;
        g.setClip(boardOffsetX, boardOffsetY, areaWidth,
                boardPixelHeight);
        for (int i = 0; i < count; i++) {
            int idx = activeSlots[i];
            int[] t = tileData[idx];
            int px = t[1] + Assets.toPixels(t[3]);
            int py = t[2] + Assets.toPixels(t[4]) + scrollY;
            paintCell(g, t, px, py);
        }
        // The overlay layer is drawn only while scrolled down and sits scrollOffset pixels above
        // the items.
        if (overlayMap != null && scrollY > 0) {
            int count2 = overlayMap.length;
            for (int i = 0; i < count2; i++) {
                int px = overlayMap[i][1]
                        + Assets.toPixels(overlayMap[i][3]);
                int py = overlayMap[i][2]
                        + Assets.toPixels(overlayMap[i][4])
                        + scrollY - scrollOffset;
                paintCell(g, overlayMap[i], px, py);
            }
        }
        // The full-screen clip is restored because later painting assumes it.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private static void paintEffects(Graphics g) {
        if (cellOffsets == null)
            return;
        g.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < cellOffsets.length; i++) {
            if (cellOffsets[i][0] == 0)
                continue;
            int[] t = cellOffsets[i];
            int px = t[1] + Assets.toPixels(t[3]);
            int py = t[2] + Assets.toPixels(t[4]) + scrollY;
            paintCell(g, t, px, py);
        }
    }

    private static void paintTile(Graphics g, int mode,
                                  int[] t, int style, int px,
                                  int py) {
        if (mode == 0 || blockImages == null)
            return;
        paintSprite(g, mode, style, px, py);
        if (t[11] > 0 && itemImages != null) {
            int idx = itemIndex[t[11] - 1][t[10]];
            if (itemImages[idx] != null)
                g.drawImage(itemImages[idx], px, py, 3);
        }
        if (t[12] > 0 && blockImages[t[12]] != null
                && blockImages[t[12]][0] != null)
            g.drawImage(blockImages[t[12]][0], px, py, 3);
        if (t[14] > 0 && grassImage != null)
            g.drawImage(grassImage, px, py, 3);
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
                || blockTypes[mode] == 0) {
            g.drawImage(blockImages[mode][0], px, py, 3);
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
                            py - (ih >> 1), 20);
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
                        py, 3);
        }
        // Types 1 to 6 with t[19] set go through drawTile; everything else is painted as a block
        // sprite.
        if (t[19] > 0 && t[0] > 0 && t[0] <= 6) {
            drawTile(g, t, px, py);
        } else {
            int mode = t[0];
            paintTile(g, mode, t, blockSpeeds[mode], px, py);
        }
        // The t[13] overlay always uses strip frame 0 (style 1). It is drawn after the effect and
        // before the t[7] animation, which ends on top.
        if (t[13] > 0)
            paintTile(g, t[13], t, 1, px, py);
        if (t[7] > 0) {
            int set = t[9];
            int idx = t[7] - 1;
            if (animFrames != null
                    && animFrames[set] != null
                    && animFrames[set][idx] != null)
                g.drawImage(animFrames[set][idx], px, py, 3);
        }
    }

    private static int paintBoxes(Graphics g, int px,
                                  int py) {
        if (boxImages == null || boxImages[0] == null
                || boxImages[1] == null)
            return py;
        int gap = boxWidth >> 2;
        // Total width is n*boxWidth + (n-1)*gap. With boxWidth 40 and 3 boxes, gap is 10 and
        // totalW is 140. With no boxes nothing is drawn, but py still advances.
        int totalW = -gap;
        for (int i = 0; i < floatItemCount; i++)
            totalW += boxWidth + gap;
        int sx = px - (totalW >> 1);
        int cx = sx + (boxWidth >> 1);
        for (int i = 0; i < floatItemCount; i++) {
            // Boxes before animPhase use the first image, the rest the second.
            int img = i < animPhase ? 0 : 1;
            g.drawImage(boxImages[img], cx,
                    py + floatOffset, 3);
            if (badgeIndexes != null && badgeIndexes[i] >= 0
                    && badgeIndexes[i] < itemIndex[0].length) {
                int iid = itemIndex[0][badgeIndexes[i]];
                if (itemImages != null && itemImages[iid] != null)
                    g.drawImage(itemImages[iid], cx,
                            py + floatOffset, 3);
            }
            cx += boxWidth + gap;
        }
        py += lineHeight + labelGap;
        return py;
    }

    private static void paintMarkers(Graphics g) {
        if (backBufferImage == null)
            return;
        if (gridSizes == null)
            return;
        for (int i = 0; i < markerCount; i++) {
            int[] m = gridSizes[i];
            int px = m[0] + Assets.toPixels(m[2]);
            int py = m[1] + Assets.toPixels(m[3]);
            if (m[4] > 0)
                g.drawImage(backBufferImage, px, py, 3);
        }
    }

    private static void drawDigits(Graphics g, String text,
                                   int px, int py, int align) {
        if (backgroundImage2 == null)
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
        // Align bits follow Graphics anchors: 1 HCENTER, 8 RIGHT, 2 VCENTER, 32 BOTTOM.
        if ((align & 1) > 0)
            px -= totalW >> 1;
        if ((align & 8) > 0)
            px -= totalW;
        if ((align & 2) > 0)
            py -= totalH >> 1;
        if ((align & 32) > 0)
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
            g.drawImage(backgroundImage2, px - offset, py,
                    20);
            px += charWidth + digitSpacing;
            // A '+' advances one pixel less than other glyphs.
            if (ch == 43)
                px--;
        }
        g.setClip(prevX, prevY, prevW, prevH);
    }

    public static void paintMenu(Graphics g) {
        if (buttonImages == null)
            return;
        int fontId = findLastLoaded(cursorSlot);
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
                panelY + halfH + (titleH >> 1), 3);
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
                drawMenuIcon(g, idx, mx, my, sel);
                if (sel)
                    g.drawImage(curImages[6], mx, my, 3);
                // Each hit area covers the button plus half the gap on each side, so neighbouring
                // areas touch.
                if (isPointerTapped(mx - ((buttonW + halfW)
                                >> 1), my
                                - ((buttonH + halfH) >> 1),
                        buttonW + halfW, buttonH + halfH)) {
                    Assets.selectedIndex = (byte) idx;
                    pendingAction = 53;
                    isPendingExit = true;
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
        if (badgeImage == null) {
            fonts[fontIndex2].drawString(g, text, px, py, align);
        } else {
            int prevX = g.getClipX();
            int prevY = g.getClipY();
            int prevW = g.getClipWidth();
            int prevH = g.getClipHeight();
            int len = text.length();
            int totalW = measureText(text);
            int totalH = buttonHeight;
            if ((align & 1) > 0)
                px -= totalW >> 1;
            if ((align & 8) > 0)
                px -= totalW;
            if ((align & 2) > 0)
                py -= totalH >> 1;
            if ((align & 32) > 0)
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
                    offset += badgeWidth;
                g.setClip(px, py, badgeWidth, buttonHeight);
                g.drawImage(badgeImage, px - offset, py, 20);
                px += badgeWidth + charSpacing;
            }
            g.setClip(prevX, prevY, prevW, prevH);
        }
    }
}
