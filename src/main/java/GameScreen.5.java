import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All screen state is static, so every instance shares one board, score and set of images.
 */
public final class GameScreen extends BaseScreen implements Runnable 
{
    public static int cellHeight;
    public static int cellWidth;
    public static boolean allUnlocked;
    public static byte fontIndex;
    public static byte cursorSlot;
    public static byte fontIndex2;
    public static int pageCount;
    public static int timeLimit;
    public static int gameMode;
    public static int[][] tileGrid;
    public static int[][] tileStates;
    public static int[][] tileTargets;
    public static int tileCount;
    public static int[][] tileMoves;
    public static int boardWidth;
    public static int boardOffsetX;
    public static int boardOffsetY;
    // column indices inside an entry of effects
    public static byte popupMultiplierIndex;
    public static byte popupOffsetIndex;
    public static byte popupValueIndex;
    public static byte popupXIndex;
    public static byte popupYIndex;
    public static final int[] scoreSteps;
    public static String levelName;
    public static int bonusScore;
    public static int comboCount;
    public static int activeUnitCount;
    public static boolean needsRedraw;
    public static boolean busy;
    public static boolean isFinished;
    public static boolean checkFlag;
    public static boolean helpShown;
    public static boolean showBar;
    public static boolean hardMode;
    public static boolean canFinish;
    public static Image[][] iconImages;
    public static int selectedColumn;
    public static int frameCounter;
    public static int listTimer;
    public static int barHeight;
    public static int animFrame2;
    public static int animTick3;
    public static Image digitImage;
    public static int digitWidth;
    public static int digitSpacing;
    public static Image multiplierImage;
    public static int buttonHeight;
    public static Image menuImage;
    public static int badgeWidth;
    public static int currentLevel;
    public static Image[] curImages;
    public static TextFont[] fonts;
    private static int screenHeight;
    public static int goalValue;
    public static int currentCount;
    public static long elapsedMillis;
    public static int[][] cellGrid2;
    public static int margin;
    public static boolean animating;
    public static int pendingAction;
    public static Image[] buttonImages;
    public static int coinCount;
    public static int activeUnitSlots;
    public static Image headerBackground;
    public static byte popupShift;
    public static int[][] effects;
    public static Image img;
    public static Image blueBarImg;
    public static byte screenState;
    public static Image[] iconImages2;
    public static int iconColumnWidth;
    public static Image[] buttonImages2;
    public static int headBoxHeight;
    public static int[][] activeUnits;
    public static Image[] rocketImages;
    public static int HEAD_H;
    public static int holdBonus3;
    public static int iconSize;
    public static int dialogWidth;
    public static int margin2;
    public static int hitHeight;
    public static int hitWidth;
    public static int[][] columnX;
    public static int[][] columnY;
    public static int currentColumn;
    public static int lineHeightBase;
    public static Image[] cursorImages;
    public static int cursorSpacing;
    public static int bottomY;
    public static int panelHeight;
    public static int panelWidth3;
    public static int leftX;
    public static int footerY;
    public static int starCols;
    public static Image backgroundImage;
    public static int starH;
    public static int starW;
    public static Image[] arrowImages;
    public static int minHeaderHeight;
    public static int arrowSpacing;
    public static int hitIndexB;
    public static int score;
    public static int starCount;
    public static int moveDirection2;
    public static int scrollRange;
    public static int pauseFrames;
    public static int bonusCount3;
    public static int heldHeight;
    public static Image gridImage;
    public static int heldWidth;
    public static short[] rowHeights;
    public static short[] colWidths;
    public static Image[] frameImages;
    public static String[][] textTable;
    public static boolean needRedraw;
    private static int screenWidth;
    private static int centerX;
    public static int pointerX;
    public static int pointerY;

    private static void drawScorePopups(final Graphics g) {
        if (effects == null) {
            return;
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        // Entries are drawn from last to first, so lower indices end up on top. An entry whose
        // value is 0 is not drawn.
        for (int i = effects.length - 1; i >= 0; i--) {
            if (effects[i][popupValueIndex] != 0) {
                if (effects[i][popupMultiplierIndex] > 1 && multiplierImage != null) {
                    int x = effects[i][popupXIndex];
                    final String s = effects[i][popupMultiplierIndex] + "x";
                    final int iconW = multiplierImage.getWidth();
                    final int textW = measureDigits(s);
                    // The shift applies to the sum, so the gap is half of digitWidth+digitSpacing.
                    // For example, 10 and 4 give 7.
                    final int gap = digitWidth + digitSpacing >> 1;
                    final int total = iconW + gap + textW;
                    // keep the popup inside the board horizontally
                    if (x - (total >> 1) < boardOffsetX) {
                        x = boardOffsetX + (total >> 1);
                    }
                    // The right edge is checked after the left, so a popup wider than the board
                    // ends up flush with the board's right edge and spills past its left edge.
                    if (x + (total >> 1) > boardOffsetX + boardWidth) {
                        x = boardOffsetX + boardWidth - (total >> 1);
                    }
                    final int left = x - (total >> 1);
                    // Icon and text both use anchor 6 (LEFT|VCENTER) and the same y: popupY minus
                    // popupShift plus popupOffset.
                    g.drawImage(multiplierImage, left, effects[i][popupYIndex] - popupShift + effects[i][popupOffsetIndex], 6);
                    drawDigits(g, s, left + (iconW + gap), effects[i][popupYIndex] - popupShift + effects[i][popupOffsetIndex], 6);
                } else {
                    String s;
                    // Only positive values need an explicit "+", because negative numbers already
                    // carry their "-" when turned into text.
                    if (effects[i][popupValueIndex] > 0) {
                        s = "+" + effects[i][popupValueIndex];
                    } else {
                        s = "" + effects[i][popupValueIndex];
                    }
                    if (digitImage != null) {
                        drawDigits(g, s, effects[i][popupXIndex], effects[i][popupYIndex] - popupShift + effects[i][popupOffsetIndex], 3);
                    } else {
                        fonts[fontIndex2].drawString(g, s, effects[i][popupXIndex], effects[i][popupYIndex] - popupShift + effects[i][popupOffsetIndex], 3);
                    }
                }
            }
        }
    }

    private static void drawPlayerMarker(final Graphics g, final boolean variant) {
        if (!GameScreen.checkFlag) {
            return;
        }
        if (GameScreen.animating || GameScreen.hardMode || GameScreen.busy) {
            return;
        }
        final int[] cellData = GameScreen.cellGrid2[GameScreen.selectedColumn];
        int mx = cellData[4] + (GameScreen.cellWidth >> 1);
        int my = cellData[5] + (GameScreen.cellHeight >> 1);
        int mw = GameScreen.cellWidth;
        int mh = GameScreen.cellHeight;
        int type;
        // Equal x at cellData[4] and cellData[6] means the two cells share a column. The marker
        // then covers two cells vertically (curImages[8]) and moves along y by frameCounter.
        // Otherwise it covers two cells horizontally (curImages[7]) and moves along x.
        if (cellData[4] - cellData[6] == 0) {
            type = 8;
            my = cellData[7] + GameScreen.frameCounter;
            mh += GameScreen.cellHeight;
        } else {
            type = 7;
            mx = cellData[6] + GameScreen.frameCounter;
            mw += GameScreen.cellWidth;
        }
        // A missing marker image clears checkFlag. That stops this method from drawing in either
        // mode until checkFlag is set again.
        if (GameScreen.curImages == null || GameScreen.curImages[type] == null) {
            GameScreen.checkFlag = false;
            return;
        }
        if (variant) {
            // Alpha rises by 16 per frame from 128 and is clamped to 0..255. frameCounter 3 gives
            // 176, and 8 or more gives 255. The white highlight starts at the cell's top-left
            // corner, not at the moving marker position.
            int alpha = 128 + GameScreen.frameCounter * 16;
            if (alpha < 0) {
                alpha = 0;
            }
            if (alpha > 255) {
                alpha = 255;
            }
            fillClipRect(g, cellData[4], cellData[5], mw, mh, 16777215, alpha);
        } else {
            if (GameScreen.curImages != null && GameScreen.curImages[type] != null) {
                g.drawImage(GameScreen.curImages[type], mx, my, 3);
            }
        }
    }

    public static void drawHeadBox(final Graphics g, final int arg1, int arg2, final int y2) {
        final TextFont local_GameFont = fonts[findLastLoaded(cursorSlot)];
        // The default box height is two font lines, and headBoxHeight replaces it when positive.
        int total = local_GameFont.getHeight() << 1;
        if (GameScreen.headBoxHeight > 0) {
            total = GameScreen.headBoxHeight;
        }
        // Bits 0x10 and 0x20 are the Graphics TOP and BOTTOM anchors. TOP moves the center down so
        // arg2 becomes the box's top edge, and BOTTOM moves it up so arg2 becomes the bottom edge.
        if ((y2 & 0x10) > 0) {
            arg2 += total >> 1;
        }
        if ((y2 & 0x20) > 0) {
            arg2 -= total >> 1;
        }
        // Nothing is drawn if the box would start above the screen. The bar always spans the full
        // width centered on the screen, and arg1 only places the text.
        if (arg2 - (total >> 1) < 0) {
            return;
        }
        drawButton(g, screenWidth >> 1, arg2, screenWidth, total, true);
        // The level is shown 1-based after textTable[0][4].
        final String s = textTable[0][4] + " " + (currentLevel + 1);
        local_GameFont.drawString(g, s, arg1, arg2, 3);
    }

    public static void fillPanel(final Graphics g, final int x, final int y, final int width, final int baseHeight, final int fillColor) {
        g.setClip(x, y, width, baseHeight);
        g.setColor(fillColor);
        g.fillRect(x, y, width, baseHeight);
        // img is drawn at the screen origin, not at (x, y), and the clip set above limits it to
        // the panel. The clip stays on the panel after return.
        if (img != null) {
            g.drawImage(img, 0, 0, 20);
        }
        drawFooter(g, centerX, 0, 17);
    }

    public static void drawFooter(final Graphics g, final int x, final int y, final int anchor) {
        if (blueBarImg != null) {
            g.drawImage(blueBarImg, x, y - Assets.oscillate(barHeight), anchor);
        }
    }

    public static void drawFramedPanel(final Graphics g, int x, int y, int width, int height) {
        // This is a nine-slice frame. Sprites 40, 42, 45 and 47 are the corners, 41 and 46 the top
        // and bottom edges, 43 and 44 the left and right edges, and 39 the fill. Every piece is
        // assumed to be the size of sprite 40.
        if (frameImages[6] != null && frameImages[7] != null) {
            final int cw = colWidths[40];
            final int ch = rowHeights[40];
            // Height is raised to at least two corner heights so the top and bottom rows never
            // overlap. Width is not adjusted.
            if (height < ch << 1) {
                height = ch << 1;
            }
            g.setClip(x, y, width, height);
            drawSprite(g, 40, x, y);
            drawSprite(g, 42, x + width - cw, y);
            drawSprite(g, 45, x, y + height - ch);
            drawSprite(g, 47, x + width - cw, y + height - ch);
            // Each loop steps a whole tile, and the clip set before it cuts off the last tile
            // where it would overrun the opposite border.
            g.setClip(x + cw, y, width - (cw << 1), height);
            for (int i = x + cw; i < x + width - cw; i += cw) {
                drawSprite(g, 41, i, y);
                drawSprite(g, 46, i, y + height - ch);
            }
            g.setClip(x, y + ch, width, height - (ch << 1));
            for (int j = y + ch; j < y + height - ch; j += ch) {
                drawSprite(g, 43, x, j);
                drawSprite(g, 44, x + width - cw, j);
            }
            g.setClip(x + cw, y + ch, width - (cw << 1), height - (ch << 1));
            for (int j = y + ch; j < y + height - ch; j += ch) {
                for (int k = x + cw; k < x + width - cw; k += cw) {
                    drawSprite(g, 39, k, j);
                }
            }
        } else {
            g.setColor(15705682);
            g.fillRect(x, y, width, height);
        }
        // The clip is reset to the full screen whichever branch ran.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private static void drawLevelList(final Graphics g) {
        if (listTimer < 0) {
            return;
        }
        final byte font = fontIndex;
        final int lineHeight = fonts[font].getHeight();
        final int halfLine = lineHeight >> 1;
        // The height is half a line of padding plus a line and a half per message line. Example: a
        // 12-pixel font and 3 lines give 6 + 3*18 = 60.
        int total = halfLine;
        final int rows = Assets.messageLines.length;
        for (int i = 0; i < rows; i++) {
            total += lineHeight + halfLine;
        }
        final int startY = (screenHeight >> 1) - (total >> 1);
        fillClipRect(g, 0, startY, screenWidth, total, 0, 192);
        // Only the dark overlay shows until listTimer passes 5, and the text appears after that.
        if (listTimer > 5) {
            int y = startY + (halfLine + (lineHeight >> 1));
            for (int j = 0; j < rows; j++) {
                Assets.fonts[font].drawString(g, Assets.messageLines[j], screenWidth >> 1, y, 3);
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
     * Draws a button centered on (cx, cy), where forceState picks image 1 over image 0. When the
     * image exists its own size is used and width and height are ignored. Always returns true.
     */
    public static boolean drawButton(final Graphics graphics, final int cx, final int cy, final int width, final int height, final boolean forceState) {
        // Integer halves make the fallback rectangle one pixel smaller for odd sizes. Width 5
        // gives x1 = cx-2 and x2 = cx+2, which is 4 pixels.
        final int x1 = cx - width / 2;
        final int x2 = cx + width / 2;
        final int y1 = cy - height / 2;
        final int y2 = cy + height / 2;
        final int backgroundColor = forceState ? 15705682 : 13071411;
        final int imageState = forceState ? 1 : 0;
        if (buttonImages2 != null && buttonImages2[imageState] != null) {
            graphics.drawImage(buttonImages2[imageState], cx, cy, 3);
        } else {
            graphics.setColor(backgroundColor);
            graphics.fillRect(x1, y1, x2 - x1, y2 - y1);
        }
        return true;
    }

    public static void paintTile(final Graphics graphics, final int[] cellData, final int x, final int y) {
        // cellData[0] selects the tile's image set and cellData[18] its frame. A type of 0 or a
        // zero cellData[19] draws nothing.
        if (cellData[19] == 0 || cellData[0] == 0) {
            return;
        }
        if (GameScreen.iconImages != null && GameScreen.iconImages[cellData[0]] != null && GameScreen.iconImages[cellData[0]][cellData[18]] != null) {
            graphics.drawImage(GameScreen.iconImages[cellData[0]][cellData[18]], x, y, 3);
        }
    }

    /**
     * Draws each active unit (unit[0] != 0) among the first activeUnitSlots entries as a strip of
     * images along its row or column. A white rectangle is drawn when its image is missing.
     */
    private static void drawEntries(final Graphics g) {
        if (GameScreen.activeUnitCount == 0) {
            return;
        }
        for (int i = 0; i < GameScreen.activeUnitSlots; ++i) {
            final int[] unit = GameScreen.activeUnits[i];
            if (unit[0] != 0) {
                final int col = unit[1];
                final int row = unit[2];
                int x = GameScreen.boardOffsetX + col * GameScreen.cellWidth;
                int y = GameScreen.boardOffsetY + row * GameScreen.cellHeight;
                int x2 = x;
                int y2 = y;
                int x3 = GameScreen.cellWidth;
                int clip_h = GameScreen.cellHeight;
                // The span reaches back by the smaller of unit[4] and unit[5] cells and forward by
                // the smaller of unit[4] and unit[6]. Example: unit[4]=2, unit[5]=5 and unit[6]=1
                // start two cells before the unit and cover 2+1+1=4 cells.
                final int x_offset4 = (unit[4] < unit[5]) ? unit[4] : unit[5];
                for (int j = 0; j < x_offset4; ++j) {
                    // unit[3] == 1 grows the span horizontally, and any other value grows it
                    // vertically. unit[3] also indexes rocketImages.
                    if (unit[3] == 1) {
                        x2 -= GameScreen.cellWidth;
                        x3 += GameScreen.cellWidth;
                    } else {
                        y2 -= GameScreen.cellHeight;
                        clip_h += GameScreen.cellHeight;
                    }
                }
                final int x_offset5 = (unit[4] < unit[6]) ? unit[4] : unit[6];
                for (int k = 0; k < x_offset5; ++k) {
                    if (unit[3] == 1) {
                        x3 += GameScreen.cellWidth;
                    } else {
                        clip_h += GameScreen.cellHeight;
                    }
                }
                if (GameScreen.rocketImages != null
                        && GameScreen.rocketImages[unit[3]] != null) {
                    final int iw = GameScreen.rocketImages[unit[3]].getWidth();
                    final int ih = GameScreen.rocketImages[unit[3]].getHeight();
                    // The clip is set from the full span before the loop below because the loop
                    // uses x3 and clip_h as the length still to draw and counts them down. The
                    // last image is cut off by this clip.
                    g.setClip(x2, y2, x3, clip_h);
                    // Horizontal pieces are drawn LEFT|VCENTER half a cell down, and vertical ones
                    // TOP|HCENTER half a cell across, so each piece stays on the center line of
                    // its row or column.
                    final int anchor = (unit[3] == 1) ? (0x4 | 0x2) : (0x10 | 0x1);
                    int offset_x, offset_y;
				if(unit[3] == 1) {
					offset_x = 0;
					offset_y = GameScreen.cellHeight >> 1;
				} else {
					offset_x = GameScreen.cellWidth >> 1;
					offset_y = 0;
				}
                    // tile the image along the whole horizontal or vertical span
                    while (x3 > 0 && clip_h > 0) {
                        g.drawImage(GameScreen.rocketImages[unit[3]], x2 + offset_x, y2 + offset_y, anchor);
                        if (unit[3] == 1) {
                            x2 += iw;
                            x3 -= iw;
                        } else {
                            y2 += ih;
                            clip_h -= ih;
                        }
                    }
                    g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                } else {
                    g.setColor(16777215);
                    g.fillRect(x2, y2, x3, clip_h);
                }
            }
        }
    }

	private static void drawResultDialog(final Graphics graphics) {
        if (GameScreen.helpShown && !GameScreen.isFinished) {
            if (isPointerTapped(0, 0, screenWidth, screenHeight)) {
                GameScreen.needRedraw = true;
                // same action as pressing the 5 key
                GameScreen.pendingAction = 53;
            }
            // The subtraction binds before the shift, so x is half the free width: a 240-wide
            // screen with a 200-wide dialog gives x = 20. holdBonus3 serves as the dialog height.
            final int x = GameScreen.screenWidth - GameScreen.dialogWidth >> 1;
            final int y = GameScreen.screenHeight - GameScreen.holdBonus3 >> 1;
            graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            drawFramedPanel(graphics, x, y, GameScreen.dialogWidth, GameScreen.holdBonus3);
            // Anchor 33 is BOTTOM|HCENTER, so the title bar sits directly above the dialog's top
            // edge.
            drawHeadBox(graphics, GameScreen.centerX, y, 33);
            final int headerY = y + (GameScreen.HEAD_H + (GameScreen.iconSize >> 1));
            final String text = GameScreen.textTable[3][GameScreen.canFinish ? 0 : 2];
            final int titleY = headerY + getWobbleOffset();
            GameScreen.fonts[GameScreen.fontIndex2].drawString(graphics, text, GameScreen.centerX, titleY, 3);
            final int boxesY = headerY + (GameScreen.HEAD_H + GameScreen.iconSize);
            int rowY = paintBoxes(graphics, x + (GameScreen.dialogWidth >> 1), boxesY);
            final int iconX = x + GameScreen.HEAD_H + (GameScreen.iconColumnWidth >> 1);
            final int textX = x + GameScreen.dialogWidth - GameScreen.HEAD_H;
            // Mode 5 has no goal row. Each drawn row moves the next one down by HEAD_H + iconSize.
            if (GameScreen.gameMode != 5) {
                if (GameScreen.iconImages2 != null && GameScreen.iconImages2[2] != null) {
                    graphics.drawImage(GameScreen.iconImages2[2], iconX, rowY, 3);
                }
                // Anchor 10 is RIGHT|VCENTER, so values are right-aligned HEAD_H in from the
                // dialog's right edge.
                GameScreen.fonts[GameScreen.fontIndex2].drawString(graphics, "" + GameScreen.goalValue, textX, rowY, 10);
                rowY += GameScreen.HEAD_H + GameScreen.iconSize;
            }
            final int resultIcon = getResultIconIndex();
            if (GameScreen.iconImages2 != null && GameScreen.iconImages2[resultIcon] != null) {
                graphics.drawImage(GameScreen.iconImages2[resultIcon], iconX, rowY, 3);
            }
            GameScreen.fonts[GameScreen.fontIndex2].drawString(graphics, buildStatusTexts(true)[0], textX, rowY, 10);
            rowY += GameScreen.HEAD_H + GameScreen.iconSize;
            if (GameScreen.iconImages2 != null && GameScreen.iconImages2[3] != null) {
                graphics.drawImage(GameScreen.iconImages2[3], iconX, rowY, 3);
            }
            GameScreen.fonts[GameScreen.fontIndex2].drawString(graphics, "" + GameScreen.score, textX, rowY, 10);
            rowY += GameScreen.HEAD_H + GameScreen.iconSize;
            String limitText = null;
            int limitIcon = -1;
            if (GameScreen.timeLimit > 0) {
                // Remaining time is timeLimit minus elapsedMillis, so both are in the same unit.
                // The time limit wins over the page count when both are set.
                limitText = formatTime(GameScreen.timeLimit - GameScreen.elapsedMillis);
                limitIcon = 0;
            } else if (GameScreen.pageCount > 0) {
                limitText = GameScreen.currentCount + "/" + GameScreen.pageCount;
                limitIcon = 7;
            }
            if (GameScreen.iconImages2 != null && GameScreen.iconImages2[limitIcon] != null) {
                graphics.drawImage(GameScreen.iconImages2[limitIcon], iconX, rowY, 3);
            }
            GameScreen.fonts[GameScreen.fontIndex2].drawString(graphics, limitText, textX, rowY, 10);
        }
    }

    private static void drawScroller(final Graphics g) {
        drawFramedPanel(g, GameScreen.leftX, GameScreen.footerY, GameScreen.panelWidth3, GameScreen.panelHeight);
        g.setClip(GameScreen.leftX, GameScreen.footerY, GameScreen.panelWidth3, GameScreen.panelHeight);
        // moveX is this frame's drag length. It stays 0 while a page slide is still running
        // (pauseFrames > 0), and it is cleared at the first and last page so no one can drag past
        // the ends.
        int moveX = 0;
        if (isPointerInside(0, GameScreen.footerY, GameScreen.screenWidth, GameScreen.panelHeight)) {
            if (GameScreen.pauseFrames <= 0) {
                moveX = GameScreen.pointerY - GameScreen.pointerX;
            }
            if (moveX > 0 && GameScreen.currentColumn >= getColumnCount() - 1) {
                moveX = 0;
            }
            if (moveX < 0 && GameScreen.currentColumn <= 0) {
                moveX = 0;
            }
        }
        // a drag longer than a quarter page switches the page
        if (Assets.abs(moveX) > GameScreen.scrollRange >> 2) {
            // The slide continues from where the drag stopped, because pauseFrames takes the
            // distance still left. Example: with scrollRange 240, a drag of 80 passes the 60-pixel
            // threshold and leaves 160.
            GameScreen.pauseFrames = GameScreen.scrollRange - Assets.abs(moveX);
            if (moveX > 0) {
                // A positive drag moves to the next page. moveDirection2 gets the opposite sign,
                // so the slide draws the new page coming in from the right.
                GameScreen.moveDirection2 = -1;
                ++GameScreen.currentColumn;
            } else {
                GameScreen.moveDirection2 = 1;
                --GameScreen.currentColumn;
            }
            moveX = 0;
            GameScreen.needsRedraw = false;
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
            x_off = GameScreen.pauseFrames;
            draw_dir = GameScreen.moveDirection2;
        }
        if (x_off > 0) {
            // With draw_dir <= 0, the current page is drawn x_off to the right and the previous
            // page one scrollRange to its left. Otherwise the current page shifts left and the
            // next page follows one scrollRange to its right.
            if (draw_dir <= 0) {
                drawColumn(g, GameScreen.currentColumn, x_off);
                drawColumn(g, GameScreen.currentColumn - 1, x_off - GameScreen.scrollRange);
            } else {
                drawColumn(g, GameScreen.currentColumn, -x_off);
                drawColumn(g, GameScreen.currentColumn + 1, -x_off + GameScreen.scrollRange);
            }
        } else {
            drawColumn(g, GameScreen.currentColumn, 0);
        }
    }

    private static void drawColumn(final Graphics g, final int column, final int offsetX) {
        final int cnt = GameScreen.columnX[column].length;
        // val starts at the index of the column's first cell, which is column times
        // getCellsPerPage(). It then counts up once per cell and is shown 1-based.
        int val = 0;
        for (int i = 0; i < column; ++i) {
            val += getCellsPerPage();
        }
        for (int j = 0; j < cnt; ++j) {
            final int tmpX = GameScreen.columnX[GameScreen.currentColumn][j] + offsetX;
            final int tmpY = GameScreen.columnY[GameScreen.currentColumn][j] + GameScreen.footerY;
            // A cell is locked when its index is not below coinCount, unless allUnlocked is set.
            // Locked cells show buttonImages[4] instead of a number.
            final boolean b = val >= GameScreen.coinCount && !GameScreen.allUnlocked;
            final boolean b2 = j == GameScreen.hitIndexB;
            final int imageState = b2 ? 3 : 2;
            if (GameScreen.buttonImages != null && GameScreen.buttonImages[imageState] != null) {
                g.drawImage(GameScreen.buttonImages[imageState], tmpX, tmpY, 3);
            }
            if (b) {
                if (GameScreen.buttonImages != null && GameScreen.buttonImages[4] != null) {
                    g.drawImage(GameScreen.buttonImages[4], tmpX, tmpY, 3);
                }
            } else {
                GameScreen.fonts[GameScreen.fontIndex].drawString(g, (val + 1) + "", tmpX, tmpY, 3);
            }
            if (b2 && GameScreen.curImages != null && GameScreen.curImages[6] != null) {
                g.drawImage(GameScreen.curImages[6], tmpX, tmpY, 3);
            }
            // Taps count only while the page is at rest (offsetX == 0), so a cell sliding past the
            // pointer is not picked.
            if (offsetX == 0 && isPointerTapped(tmpX - (GameScreen.margin2 >> 1), tmpY - (GameScreen.margin2 >> 1), GameScreen.hitWidth + GameScreen.margin2, GameScreen.hitHeight + GameScreen.margin2)) {
                GameScreen.pendingAction = 53;
                GameScreen.needRedraw = true;
                GameScreen.hitIndexB = j;
            }
            int tmpXS = tmpX - GameScreen.arrowSpacing;
            final int tmpYS = tmpY + (GameScreen.hitHeight >> 1);
            if (GameScreen.arrowImages != null && GameScreen.arrowImages[0] != null && GameScreen.arrowImages[1] != null) {
                // Three star slots are drawn, starting arrowSpacing left of the cell center. The
                // first starRating(val) slots use the filled image arrowImages[1].
                final int imageCount = starRating(val);
                for (int k = 0; k < 3; ++k, tmpXS += GameScreen.arrowSpacing) {
                    int imageState2 = 0;
                    if (k < imageCount) {
                        imageState2 = 1;
                    }
                    g.drawImage(GameScreen.arrowImages[imageState2], tmpXS, tmpYS, 3);
                }
            }
            ++val;
        }
    }

    private static void drawCursor2(final Graphics g) {
        if (!GameScreen.showBar) {
            return;
        }
        if (GameScreen.cursorImages == null || GameScreen.cursorImages[0] == null || GameScreen.cursorImages[1] == null) {
            return;
        }
        final int pageCount = getColumnCount();
        final int i = GameScreen.bottomY + (GameScreen.lineHeightBase >> 1);
        final int cursorSpacing = GameScreen.cursorSpacing;
        // The page dots are centered on centerX. With 5 pages and spacing 10 they run from
        // centerX-20 to centerX+20. With an even count such as 4 they start at centerX-10, so the
        // row sits half a spacing right of center.
        int tmpX = GameScreen.centerX - (pageCount - 1 >> 1) * cursorSpacing;
        for (int j = 0; j < pageCount; ++j) {
            int imageState = 0;
            if (j == GameScreen.currentColumn) {
                imageState = 1;
            }
            g.drawImage(GameScreen.cursorImages[imageState], tmpX, i, 3);
            tmpX += cursorSpacing;
        }
    }

    private static void drawHeader(final Graphics g) {
        int imgH = 0;
        if (GameScreen.iconImages2 != null && GameScreen.iconImages2[3] != null) {
            GameScreen.iconImages2[3].getWidth();
            imgH = GameScreen.iconImages2[3].getHeight();
        }
        // Row height is the font height, or buttonHeight when menuImage is loaded, raised to the
        // score icon's height if that is taller.
        int h = GameScreen.fonts[GameScreen.fontIndex2].getHeight();
        if (GameScreen.menuImage != null) {
            h = GameScreen.buttonHeight;
        }
        if (h < imgH) {
            h = imgH;
        }
        int mh = h;
        if (mh < imgH) {
            mh = imgH;
        }
        if (GameScreen.headerBackground == null) {
            g.setColor(15705682);
            g.fillRect(0, 0, GameScreen.screenWidth, mh + (GameScreen.margin << 1));
        }
        int x = GameScreen.margin;
        final int y = GameScreen.margin + (h >> 1);
        final int x_unit = GameScreen.margin;
        if (GameScreen.backgroundImage != null) {
            // advance the strip animation every second frame
            ++GameScreen.animTick3;
            if (GameScreen.animTick3 >= 2) {
                GameScreen.animTick3 = 0;
                if (++GameScreen.animFrame2 >= GameScreen.starCols) {
                    GameScreen.animFrame2 = 0;
                }
            }
            // backgroundImage is a horizontal strip of starCols frames, each starW wide. The clip
            // shows one frame, and the image is shifted left by animFrame2 frames, so frame 3 with
            // starW 16 shifts it 48 pixels.
            int offset = 0;
            for (int i = 0; i < GameScreen.animFrame2; ++i) {
                offset += GameScreen.starW;
            }
            g.setClip(x, y - (GameScreen.starH >> 1), GameScreen.starW, GameScreen.starH);
            g.drawImage(GameScreen.backgroundImage, x - offset, y - (GameScreen.starH >> 1), 20);
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            x += GameScreen.starW;
        } else if (GameScreen.arrowImages != null && GameScreen.arrowImages[1] != null) {
            // This raises h after the left side's y was fixed, so only the score and its icon on
            // the right use minHeaderHeight.
            if (h < GameScreen.minHeaderHeight) {
                h = GameScreen.minHeaderHeight;
            }
            g.drawImage(GameScreen.arrowImages[1], x, y, 6);
            x += GameScreen.arrowSpacing;
        }
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        drawText(g, "" + GameScreen.starCount, x + x_unit, y, 6);
        // The score is right-aligned at the right margin, and its icon is placed one margin to the
        // left of the score text.
        x = GameScreen.screenWidth - GameScreen.margin;
        final int y2 = GameScreen.margin + (h >> 1);
        drawText(g, "" + GameScreen.score, x, y2, 10);
        x -= measureText("" + GameScreen.score);
        x -= x_unit;
        if (GameScreen.iconImages2 != null && GameScreen.iconImages2[3] != null) {
            g.drawImage(GameScreen.iconImages2[3], x, y2, 10);
        }
    }

    private static void drawScreen(final Graphics g) {
        // Layers are painted back to front: background, fade, page scroller, page dots, header,
        // soft keys. Reordering them changes what covers what.
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        g.setColor(5227642);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        drawFade(g);
        drawScroller(g);
        drawCursor2(g);
        drawHeader(g);
        drawSoftKeys(g, 1, 0);
    }

    private static void drawHeldItem(final Graphics g, final int tileId, final int cx, final int cy) {
        if (GameScreen.screenState != 2) {
            return;
        }
        if (tileId != 5) {
            return;
        }
        if (GameScreen.bonusCount3 <= 0) {
            return;
        }
        // gridImage is a strip of badges, each heldWidth wide, and count n shows frame n-1. For
        // example, count 3 with width 20 shifts the strip 40 pixels left.
        int dist = 0;
        for (int i = 1; i < GameScreen.bonusCount3; ++i) {
            dist += GameScreen.heldWidth;
        }
        final int x1 = cx - (GameScreen.heldWidth >> 1);
        final int y1 = cy - (GameScreen.heldHeight >> 1);
        if (GameScreen.gridImage != null) {
            g.setClip(x1, y1, GameScreen.heldWidth, GameScreen.heldHeight);
            g.drawImage(GameScreen.gridImage, x1 - dist, y1, 20);
        } else if (GameScreen.menuImage != null) {
            g.setColor(16777215);
            g.fillRect(x1, y1, GameScreen.badgeWidth, GameScreen.buttonHeight);
            g.setColor(16711680);
            g.fillRect(x1 + 1, y1 + 1, GameScreen.badgeWidth - 1, GameScreen.buttonHeight - 1);
            drawText(g, GameScreen.bonusCount3 + "", x1, y1, 20);
        }
    }
}
