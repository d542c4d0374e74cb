import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen implements Runnable {
    public static int fadeAlpha;
    public static int cellHeight;
    public static int cornerSize;
    public static int cellWidth;
    public static int cornerLength;
    public static boolean soundEnabled;
    public static boolean vibrationEnabled;
    public static boolean musicEnabled;
    public static boolean lightEnabled;
    public static byte fontStyle;
    public static byte cursorSlot;
    public static byte fontIndex2;
    public static int levelTimeLimit;
    public static int pageCount;
    public static int timeLimit;
    public static int phase;
    public static int[][] cellFlags;
    public static int boardPixelHeight;
    public static int[][] hitMap;
    public static int rowCount;
    public static int columnCount2;
    public static int areaWidth;
    public static int boardOffsetX;
    public static int boardOffsetY;
    public static int scrollOffset;
    public static int scrollY;
    public static final int[] buttonX;
    public static final int[] buttonY;
    public static final int[] buttonWidth;
    public static int phaseTimer;
    public static int cellCount;
    public static int itemCount;
    public static boolean boardVisible;
    public static boolean isSkipping;
    public static boolean isShowingMessage;
    public static boolean isAnimating;
    public static boolean busy;
    public static boolean helpShown;
    public static boolean levelComplete;
    public static boolean gameOver;
    public static Image[] bubbleFrames;
    public static int cursorFrame;
    public static int cursorIndex2;
    public static int blinkCounter;
    public static int hoverIndex;
    public static int activeBonus;
    public static int[] countdowns;
    private static byte[][] frameOffsets;
    public static boolean menuOpen;
    public static int currentLevel;
    public static int focusIndex;
    public static Image[] curImages;
    public static int cursorMode;
    public static int boxX;
    public static int boxY2;
    public static TextFont[] fonts;
    public static Image bufferImage;
    public static Image backgroundImage;
    public static int[][] spriteData;
    public static Image[] spriteImages;
    public static boolean compact;
    private static int screenHeight;
    private static int centerY;
    public static int displayActor;
    public static long elapsedMillis;
    public static int[][] cellGrid2;
    public static int pressState;
    public static int panelWidth2;
    public static int panelIndex;
    public static int buttonHeight2;
    public static int margin;
    public static int buttonStyle;
    public static int headerOffsetX;
    public static int baselineOffset;
    public static boolean loading;
    public static int pendingAction;
    public static Image[] buttonImages;
    public static int buttonH;
    public static int buttonW;
    public static int lastLevel;
    public static int coinCount;
    public static Image[] bannerImages;
    public static int barHeight2;
    public static int barWidth;
    public static Image backgroundImage3;
    public static int mapHeight;
    public static int mapImageW;
    public static Image[] mapImages;
    public static int panX;
    public static int panDX;
    public static int panY;
    public static int panDY;
    public static int[][] gridCells;
    public static int cellTypeCount;
    public static Image menuImage;
    public static byte screenState;
    public static Image[] iconImages2;
    public static int picH;
    public static int iconIndex;
    public static boolean dragging;
    public static int displayValue;
    public static Image badge;
    public static int badgeHeight;
    public static int halfBadge;
    public static String[][] textTable;
    public static Image[][] barTiles;
    public static int barLength;
    public static boolean needRedraw;
    private static int screenWidth;
    private static int centerX;
    public static int pointerX;
    public static int pointerY;
    public static int pointerPrevX;
    public static int pointerPrevY;

    private static void drawFrame(Graphics graphics) {
        if (loading) {
            return;
        }
        // The cursor is hidden while any overlay, animation or busy state is active.
        if (menuOpen || levelComplete || helpShown || isShowingMessage || busy || isAnimating) {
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
            graphics.drawImage(curImages[frame], boxX + (cellWidth >> 1), boxY2 + (cellHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
            if (cursorMode == 1) {
                int extra;
                // In cursor mode 1, overlay frame 5 is used while a bonus is active, otherwise
                // frame 4.
                if (activeBonus > 0) {
                    extra = 5;
                } else {
                    extra = 4;
                }
                if (curImages[extra] != null) {
                    graphics.drawImage(curImages[extra], boxX + (cellWidth >> 1), boxY2 + (cellHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            return;
        }
        // Fallback: four corner brackets drawn with plain rectangles.
        graphics.setColor(0xFFDE00);
        graphics.fillRect(boxX + arm, boxY2 + arm, cornerLength, 2);
        graphics.fillRect(boxX + arm, boxY2 + arm, 2, cornerSize);
        graphics.fillRect(boxX + cellWidth - cornerLength - arm, boxY2 + arm, cornerLength, 2);
        graphics.fillRect(boxX + cellWidth - 2 - arm, boxY2 + arm, 2, cornerSize);
        graphics.fillRect(boxX + arm, boxY2 + cellHeight - 2 - arm, cornerLength, 2);
        graphics.fillRect(boxX + arm, boxY2 + cellHeight - cornerSize - arm, 2, cornerSize);
        graphics.fillRect(boxX + cellWidth - cornerLength - arm, boxY2 + cellHeight - 2 - arm, cornerLength, 2);
        graphics.fillRect(boxX + cellWidth - 2 - arm, boxY2 + cellHeight - cornerSize - arm, 2, cornerSize);
        // Each yellow 2-pixel bracket gets a 1-pixel black inner line, drawn after the yellow so
        // it stays on top.
        graphics.setColor(0);
        graphics.fillRect(boxX + arm + 1, boxY2 + arm + 1, cornerLength - 1, 1);
        graphics.fillRect(boxX + arm + 1, boxY2 + arm + 1, 1, cornerSize - 1);
        graphics.fillRect(boxX + cellWidth - cornerLength - arm, boxY2 + arm + 1, cornerLength - 1, 1);
        graphics.fillRect(boxX + cellWidth - 2 - arm, boxY2 + arm + 1, 1, cornerSize - 1);
        graphics.fillRect(boxX + arm + 1, boxY2 + cellHeight - 2 - arm, cornerLength - 1, 1);
        graphics.fillRect(boxX + arm + 1, boxY2 + cellHeight - cornerSize - arm, 1, cornerSize - 1);
        graphics.fillRect(boxX + cellWidth - cornerLength - arm, boxY2 + cellHeight - 2 - arm, cornerLength - 1, 1);
        graphics.fillRect(boxX + cellWidth - 2 - arm, boxY2 + cellHeight - cornerSize - arm, 1, cornerSize - 1);
    }

    // Repaints once in screen state 11, restores the previous state and waits a second.
    private static void pauseBriefly() {
        // State 11 is set only for the synchronous repaint and is restored before the sleep, so
        // any later paint uses the previous state. The calling thread blocks for one second, and
        // an interruption just ends the wait early.
        byte savedState = screenState;
        screenState = 11;
        NET_Lizard.canvas.repaintNow();
        screenState = savedState;
        try {
            Thread.sleep(1000L);
        } catch (Exception ignored) {
        }
    }

    private static void drawMenuOverlay(Graphics graphics) {
        if (isSkipping) {
            // A tap anywhere on screen while skipping requests action 53.
            if (isPointerTapped(0, 0, screenWidth, screenHeight)) {
                needRedraw = true;
                pendingAction = 53;
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
            drawFramedPanel(graphics, Util.dialogX, Util.dialogY, Util.dialogWidth, Util.dialogHeight);
            // Despite its name this is the running y position. Each line is centred within its own
            // line height.
            int offsetX = Util.dialogTextY;
            int length = Util.dialogLines.length;
            for (int i = 0; i < length; i++) {
                Util.fonts[fontIndex2].drawString(graphics, Util.dialogLines[i], Util.dialogTextX, offsetX + (Util.dialogLineHeights[i] >> 1), 6);
                offsetX += Util.dialogLineHeights[i];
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
        drawPlayerMarker(graphics, true);
        drawCursor(graphics);
        paintItems(graphics);
        paintEffects(graphics);
        drawEntries(graphics);
        drawPanels(graphics);
        drawControls(graphics);
        paintMarkers(graphics);
        drawFrame(graphics);
        drawPlayerMarker(graphics, false);
        if (helpShown || isSkipping) {
            paintHud(graphics, 1, -1);
        } else {
            paintHud(graphics, 5, 4);
        }
        drawFloatingTexts(graphics);
        drawResultDialog(graphics);
        // Drawn last, so the dialog sits above the HUD and all board layers.
        drawMenuOverlay(graphics);
    }

    public static void drawSprites(Graphics graphics) {
        if (spriteImages == null) {
            return;
        }
        // Only the first cellCount entries of spriteData are drawn. Entry 4 selects the image, and
        // entries 0 and 1 give the position.
        for (int i = 0; i < cellCount; i++) {
            final int[] sprite = spriteData[i];
            int spriteX = Util.toScreen(sprite[0]);
            int spriteY = Util.toScreen(sprite[1]);
            int imageIndex = sprite[4];
            if (spriteImages[imageIndex] != null) {
                graphics.drawImage(spriteImages[imageIndex], spriteX, spriteY, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    private static void drawCursor(Graphics graphics) {
        if (!boardVisible) {
            return;
        }
        if (pressState == 0) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0x00FF00);
            int[] cell = cellGrid2[cursorIndex2];
            graphics.fillRect(cell[4], cell[5], cellWidth, cellHeight);
            graphics.fillRect(cell[6], cell[7], cellWidth, cellHeight);
        }
    }

    private static void drawControls(Graphics graphics) {
        int cx = centerX;
        int cy = screenHeight - 1;
        if (compact) {
            cy = centerY;
            cx = screenWidth + headerOffsetX;
        } else {
            cy += headerOffsetX;
        }
        switch (buttonStyle) {
            case 2:
                drawRowBand(graphics, cy, false);
                // The band is drawn twice: first unhighlighted as the base, then highlighted on
                // top. The top layer shows when blinkCounter is 0 or not a multiple of 3, so the
                // highlight blinks off one tick in three.
                drawRowBand(graphics, cy, blinkCounter == 0 || blinkCounter % 3 > 0);
                break;
            case 1:
                if (badge != null) {
                    if (compact) {
                        graphics.drawImage(badge, cx, cy, Graphics.VCENTER | Graphics.RIGHT);
                    } else {
                        graphics.drawImage(badge, cx, cy, Graphics.BOTTOM | Graphics.HCENTER);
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
        if (!compact) {
            bh = badgeHeight;
            // Non-compact tap area is a bottom strip, four halfBadge narrower than the screen and
            // centred. With screenWidth 240 and halfBadge 20, bw is 160 and bx is 40. In compact
            // mode it is a right-edge strip halfBadge wide and half the screen high.
            bw = screenWidth - (halfBadge << 1) - (halfBadge << 1);
            bx = (screenWidth - bw) >> 1;
            by = screenHeight - bh;
        } else {
            bh = (screenHeight >> 1);
            bw = halfBadge;
            bx = screenWidth - bw;
            by = (screenHeight - bh) >> 1;
        }
        if (isPointerTapped(bx, by, bw, bh)) {
            pendingAction = 48;
            needRedraw = true;
        }
    }

    private static void drawLabelAt(Graphics graphics, int x, int y, int gap, boolean horizontal) {
        // The level shown to the player is one-based.
        String label = "" + (currentLevel + 1);
        final int iconWidth = getIconWidth(0);
        if (iconImages2 != null && iconImages2[5] != null) {
            graphics.drawImage(iconImages2[5], x, y, Graphics.VCENTER | Graphics.LEFT);
            if (!horizontal) {
                // Shift binds looser than +, so y advances by (iconHeight + lineHeight) / 2.
                y += iconImages2[5].getHeight() + getLineHeight() >> 1;
            }
        } else {
            fonts[fontIndex2].drawString(graphics, "L.", x, y, 6);
            if (!horizontal) {
                y += fonts[fontIndex2].getHeight() + getLineHeight() >> 1;
            }
        }
        if (horizontal) {
            x += iconWidth + gap;
        }
        drawText(graphics, label, x, y, 6);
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
        if (timeLimit > 0) {
            ss[0] = formatTime(elapsedMillis);
        } else if (pageCount > 0) {
            ss[0] = displayActor + "/";
            ss[horizontal ? 0 : 1] += pageCount;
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
            graphics.drawImage(iconImages2[iconIndex], x, y, Graphics.VCENTER | Graphics.LEFT);
            if (horizontal) {
                x += iconWidth + gap;
            } else {
                y += iconImages2[iconIndex].getHeight() + getLineHeight() >> 1;
            }
        }
        for (int line = 0; line < ss.length; line++) {
            // With iconIndex 1 only the icon is drawn, not the text.
            if (iconIndex != 1) {
                drawText(graphics, ss[line], x, y, 6);
                y += getLineHeight();
            }
        }
    }

    private static void drawIconLine(Graphics graphics, int x, int y, int gap, boolean horizontal) {
        String[] ss = buildStatusTexts(horizontal);
        final int trackIcon = getTrackChannel();
        getTextWidthFor(1, horizontal);
        final int iconWidth = getIconWidth(1);
        if (trackIcon > 0 && iconImages2 != null && iconImages2[trackIcon] != null) {
            graphics.drawImage(iconImages2[trackIcon], x, y, Graphics.VCENTER | Graphics.LEFT);
            if (horizontal) {
                x += iconWidth + gap;
            } else {
                y += iconImages2[trackIcon].getHeight() + getLineHeight() >> 1;
            }
        }
        for (int line = 0; line < ss.length; line++) {
            drawText(graphics, ss[line], x, y, 6);
            y += getLineHeight();
        }
    }

    private static void drawRowBand(Graphics graphics, int y, boolean highlight) {
        int width0 = panelWidth2;
        int length0 = barLength;
        int left = screenWidth - width0 >> 1;
        int centerY2 = y;
        int textHeight = fonts[fontIndex2].getHeight();
        int index = 0;
        if (barTiles != null) {
            if (highlight) {
                index = panelIndex;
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
        if (backgroundImage == null && !compact) {
            graphics.setColor(0xEFA652);
            graphics.fillRect(0, 0, screenWidth, buttonHeight2);
        }
        int halfHeight = buttonHeight2 >> 1;
        int rowY = halfHeight - baselineOffset;
        boolean horizontal = true;
        // The compact layout stacks the items vertically when the screen is narrower than
        // screenHeight + centerY.
        if (compact && screenWidth < screenHeight + centerY) {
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
        if (compact) {
            drawLabelAt(graphics, margin, rowY, x1, horizontal);
            int rowY2 = rowY + picH;
            if (!horizontal) {
                rowY2 += getLineHeight() << 1;
            }
            drawIconLine(graphics, margin, rowY2, x1, horizontal);
            int rowY3 = rowY2 + picH;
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

    private static void drawTile(Graphics graphics, int index, int x, int y, boolean flag) {
        if (buttonImages == null) {
            return;
        }
        switch (index) {
            // Cases 3, 4 and 5 select a different strip row than their own number, so changing
            // these shifts which frame each index shows.
            case 3:
                index += frameOffsets[1][2];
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
        for (int i = 0; i < itemCount; i++) {
            if (bannerImages[i] != null) {
                graphics.drawImage(bannerImages[i], 0, bannerY, Graphics.TOP | Graphics.LEFT);
                bannerY += bannerImages[i].getHeight();
            }
        }
    }

    private static void drawTiles(Graphics graphics, int x, int y) {
        graphics.setClip(x, y, areaWidth, boardPixelHeight);
        int rowPy = y;
        for (int row = 0; row < rowCount; row++) {
            int colPx = x;
            for (int col = 0; col < columnCount2; col++) {
                // The hitMap layer is drawn scrollOffset pixels above the cellFlags layer. It is
                // drawn only for rows it actually has, and only while scrollY is positive. The
                // board clip hides anything scrolled outside the area.
                if (scrollY > 0 && hitMap != null && row < hitMap.length) {
                    drawCell(graphics, hitMap[row][col], colPx, rowPy + (scrollY - scrollOffset));
                }
                drawCell(graphics, cellFlags[row][col], colPx, rowPy + scrollY);
                colPx += cellWidth;
            }
            rowPy += cellHeight;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private static void drawMeter(Graphics graphics) {
        int meterX = Util.toScreen(panX + panDX);
        int meterY = Util.toScreen(panY + panDY);
        if (backgroundImage3 != null) {
            graphics.drawImage(backgroundImage3, meterX, meterY, Graphics.TOP | Graphics.LEFT);
        }
        int bgStep = 0;
        int widthA = 0;
        int widthB = 0;
        int heightB = 0;
        if (backgroundImage3 != null) {
            bgStep = backgroundImage3.getHeight() >> 3;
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
            for (int i = 0; i < gridCells.length; i++) {
                int cellsPerPage = getCellsPerPage();
                int cellX = gridCells[i][0];
                int cellY = gridCells[i][1];
                int px = meterX + cellX;
                int py = meterY + cellY;
                // accum grows by cellsPerPage per grid cell, so cell i counts as reached only once
                // coinCount exceeds i * cellsPerPage. Cells not yet reached get the plain
                // mapImages[0] marker.
                if (coinCount <= accum) {
                    if (mapImages[0] != null) {
                        graphics.drawImage(mapImages[0], px, py, Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else {
                    int rowY = py + bgStep;
                    if (focusIndex == i && mapImages[4 + hoverIndex] != null) {
                        graphics.drawImage(mapImages[4 + hoverIndex], px, rowY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    int ix = px - (pairWidth >> 1);
                    if (mapImages[1] != null) {
                        graphics.drawImage(mapImages[1], ix, rowY, Graphics.LEFT | Graphics.VCENTER);
                        ix += (widthA >> 1);
                        if (mapImages[7] != null) {
                            graphics.setClip(ix - (barWidth >> 1), rowY - (barHeight2 >> 1), barWidth, barHeight2);
                            int shift = 0;
                            // shift ends as i * barWidth, so the clip shows the i-th barWidth-wide
                            // frame of the mapImages[7] strip.
                            for (int k = 0; k < i; k++) {
                                shift += barWidth;
                            }
                            graphics.drawImage(mapImages[7], (ix - (barWidth >> 1)) - shift, rowY - (barHeight2 >> 1), Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                        }
                        ix += (widthA >> 1);
                    }
                    if (mapImages[2] != null) {
                        graphics.drawImage(mapImages[2], ix, rowY, Graphics.LEFT | Graphics.VCENTER);
                    }
                    if (mapImages[3] != null && coinCount > accum) {
                        int fill = coinCount - accum - 1;
                        if (lastLevel == cellTypeCount - 1) {
                            fill = cellsPerPage;
                        }
                        // Cell i covers coins accum to accum + cellsPerPage - 1, and the bar is
                        // clipped to fill/cellsPerPage of widthB. With cellsPerPage 10 and
                        // coinCount 25, cell 2 has accum 20, so fill is 4 and 4 * widthB / 10 is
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
        int fontNum = findLastLoaded((int) cursorSlot);
        int pad = fonts[fontNum].stringWidth("0") >> 1;
        int textHeight = fonts[fontNum].getHeight();
        // The top strip is tall enough for the taller of the text and the icon, plus pad above and
        // below, and is drawn with half alpha.
        if (iconImages2 != null && iconImages2[2] != null && textHeight < iconImages2[2].getHeight()) {
            textHeight = iconImages2[2].getHeight();
        }
        int textX = screenWidth - pad;
        int textY = pad + (textHeight >> 1);
        String valueText = "" + displayValue;
        fillClipRect(graphics, 0, 0, screenWidth, textHeight + (pad << 1), 0xFFFFFF, 128);
        fonts[fontNum].drawString(graphics, valueText, textX, textY, Graphics.RIGHT | Graphics.VCENTER);
        // The icon sits half a pad to the left of the right-aligned value text.
        int iconX = (textX - fonts[fontNum].stringWidth(valueText)) - (pad >> 1);
        if (iconImages2 != null && iconImages2[2] != null) {
            graphics.drawImage(iconImages2[2], iconX, textY, Graphics.RIGHT | Graphics.VCENTER);
        }
        // The description panel at the bottom is two font lines high.
        int barH2 = fonts[fontNum].getHeight() << 1;
        int barY = screenHeight - barH2;
        drawFramedPanel(graphics, 0, barY, screenWidth, barH2);
        Util.drawWrappedText(graphics, fonts[fontNum], textTable[7][focusIndex], 0 + pad, barY, screenWidth - (pad << 1), barH2, true, centerX, barY + (barH2 >> 1), Graphics.HCENTER | Graphics.VCENTER);
        if (isPointerInside(boardOffsetX, boardOffsetY, areaWidth, boardPixelHeight)) {
            panDX = Util.toFixed(pointerX - pointerY);
            panDY = Util.toFixed(pointerPrevX - pointerPrevY);
            // Clamps the pending pan so panX + panDX stays within [toFixed(screenWidth -
            // mapImageW), 0]. This keeps the map edge from moving inside the screen. The clamp
            // must run before the delta is applied below.
            if (panX + panDX > 0) {
                panDX = -panX;
            }
            if (panX + panDX < Util.toFixed(screenWidth - mapImageW)) {
                panDX = Util.toFixed(screenWidth - mapImageW) - panX;
            }
            if (panY + panDY > 0) {
                panDY = -panY;
            }
            if (panY + panDY < Util.toFixed(screenHeight - mapHeight)) {
                panDY = Util.toFixed(screenHeight - mapHeight) - panY;
            }
        }
        // The pending delta is folded into the pan position only while dragging, and is then reset
        // so it is not applied twice.
        if (dragging) {
            panX += panDX;
            panY += panDY;
            panDX = 0;
            panDY = 0;
        }
        if (isPointerTapped(0, 0, screenWidth, screenHeight)) {
            pendingAction = 53;
            needRedraw = true;
        }
    }

    private static void drawCell(Graphics graphics, int index, int x, int y) {
        // Index 0 is an empty cell and draws nothing.
        if (index == 0) {
            return;
        }
        int halfW = cellWidth >> 1;
        int halfH = cellHeight >> 1;
        if (bubbleFrames[index] != null) {
            graphics.drawImage(bubbleFrames[index], x + halfW, y + halfH, Graphics.HCENTER | Graphics.VCENTER);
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
                BaseScreen.blendRect(graphics, 0, 0, screenWidth, screenHeight, 0x252A31, fadeAlpha);
            }
        }
    }
}
