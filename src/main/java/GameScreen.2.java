import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen implements Runnable {
  public static int cellHeight;

  public static int cellWidth;

  public static boolean paused;

  public static boolean canContinue;

  public static boolean inputEnabled;

  public static boolean debugLog;

  public static int levelTimeLimit;

  public static int pageCount;

  public static int remainingTime;

  public static int gameMode;

  public static int[][] cellFlags;

  public static int[][] cellFlags2;

  public static int rowCount;

  public static int boardWidthCells;

  public static int columnCount2;

  public static int areaWidth;

  public static int boardOffsetX;

  public static int boardOffsetY;

  public static byte moveDirection;

  public static byte typeCodeB;

  public static byte delta;

  public static byte anchorX;

  public static byte anchorY;

  public static int cursorIndex;

  public static boolean animating;

  public static final int[] buttonX;

  public static final int[] keyTableW;

  public static final int[] hudIds;

  public static final int[] menuExtraIds;

  public static int bannerWidth;

  public static int cameraX;

  public static int levelTime;

  public static int actionPhase;

  public static int lastScene;

  public static int bonusCount;

  public static int redrawFrame;

  public static int[] levelOffsets;

  public static boolean dirty;

  public static boolean allowWallPass;

  public static boolean checkFlag;

  public static boolean cheatFree;

  public static boolean showResult;

  public static boolean canFinish;

  public static int[][] tileData;

  public static int[] lastSwapCells;

  public static int cursorIndex2;

  public static int blinkCounter2;

  public static int scrollTimer;

  public static int animCycle;

  public static Image backgroundImage2;

  public static int charWidth;

  public static int cameraCenterX;

  public static int cameraCenterY;

  public static TextFont[] fonts;

  public static boolean compact;

  public static int coins;

  public static int currentCount;

  public static long elapsedMillis;

  public static int[][] cellGrid2;

  public static boolean hardMode;

  public static int energyMax;

  public static int animSlots;

  public static byte effectColor;

  public static int[][] effects;

  public static boolean timerWarning;

  public static int pendingCell;

  public static byte screenState;

  public static int advanceCount;

  public static int[][] activeUnits;

  public static int bestScore;

  public static boolean[] cellMarked;

  public static int k0Cols;

  public static int bonusCount3;

  public static int halfBadge;

  public static Image[] cachedImages;

  private static int screenWidth;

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
    if (effects == null) {
      effects = new int[50][bonusCount];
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

    // A slot is free when its delta column is 0. If no slot is free, the effect is dropped.
    for (int i = effects.length - 1; i >= 0; i--) {
      if (effects[i][delta] == 0) {
        effects[i][delta] = type;

        effects[i][anchorX] = boardOffsetX + x2;
        effects[i][anchorY] = boardOffsetY + y2;

        effects[i][typeCodeB] = effectColor;
        effects[i][moveDirection] = 0;
        break;
      }
    }
  }

  private static void spawnScorePopup(int type, int value) {
    if (effects == null) {
      effects = new int[10][bonusCount];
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
        tX = cellGrid2[(cursorIndex2)][4];
        tY = cellGrid2[(cursorIndex2)][5];
        break;
    }

    int length = (backgroundImage2 != null) ? (charWidth * text.length()) : fonts[0].stringWidth(text);

    // The text is centred on tX, so tX is clamped to half its width from each screen edge.
    if (tX + (length >> 1) > screenWidth) {
      tX = screenWidth - (length >> 1);
    }
    if (tX - (length >> 1) < 0) {
      tX = (length >> 1);
    }

    for (int i = effects.length - 1; i >= 0; i--) {
      if (effects[i][delta] == 0) {
        // The popup value is stored as the slot marker, so a value of 0 leaves the slot free.
        effects[i][delta] = value;

        effects[i][anchorX] = tX;
        effects[i][anchorY] = tY;

        effects[i][typeCodeB] = effectColor;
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

  private static void advanceStage() {
    if (bonusCount3 >= k0Cols) {
      bonusCount3 = k0Cols;
    } else {
      bonusCount3++;
      // blinkCounter2 is restarted only when the stage actually advances.
      blinkCounter2 = redrawFrame;
    }
  }

  private static void queueCellRedraw(int index) {
    // cellMarked keeps an index from being queued twice. levelOffsets has room for ten entries,
    // and lastScene is the next free one.
    if (cellMarked[index]) {
      return;
    }

    cellMarked[index] = true;

    if (levelOffsets == null) {
      levelOffsets = new int[10];
    }

    levelOffsets[lastScene++] = index;
  }

  private static void clearTileType(int type) {
    for (int i = 0; i < rowCount; i++) {
      for (int j = 0; j < columnCount2; j++) {
        int o = cellFlags2[i][j];
        int[] row = tileData[o];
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

      if (posY < 0 || posY >= cellFlags2.length || posX < 0 || posX >= cellFlags2[posY].length) {
        continue;
      }
      if (tileData[(cellFlags2[(posY)][(posX)])][0] == 12) {

        if (actionFlag) {
          tileData[(cellFlags2[(posY)][(posX)])][0] = -12;

          if (screenState != 5 && !cheatFree) {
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
    if (actionFlag && screenState != 5 && !cheatFree && !needed) {
      int o = cellFlags2[(y - vertical)][(x - horizontal)];
      int t = tileData[o][0];

      int value = computeSpeed((horizontal == 0) ? vertical : horizontal);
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
          o = cellFlags2[(y - n)][(x - i)];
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
      queueRedraw(0);
    }

    final int x2 = horizontal;
    final int y2 = vertical;
    // This negates every positive tile of the run, from the far end up to the cell just before (x,
    // y).
    while (horizontal > 0 || vertical > 0) {
      int o = cellFlags2[(y - vertical)][(x - horizontal)];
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

      if (hardMode || !actionFlag) {
        continue;
      }

      if (Assets.tileKind((t)) == 7) {
        if (!findFreeSlot(tileData[o][1] - (x2 * cellWidth >> 1),
                tileData[o][2] - (y2 * cellHeight >> 1))) {
          advanceStage();
        }
      }

      if (Assets.tileKind((t)) > 6) {
        continue;
      }

      if (x2 == 5 || y2 == 5) { // ряд из пяти: в середине появляется фишка 10

        // This picks the run's middle cell. Example: x=7, x2=5 covers columns 2..6, and cX = 7-2-1
        // = 4. Writing 10 over the negated value keeps that cell on the board.
        final int cX = (x2 == 0) ? x : x - (x2 >> 1) - 1;
        final int cY = (y2 == 0) ? y : y - (y2 >> 1) - 1;

        final int offset = cellFlags2[cY][cX];
        setTileType(cX, cY, Assets.tileKind((tileData[offset][0])));

        clearStats(tileData[offset]);
        tileData[offset][0] = 10;

        queueCellRedraw(0);
        continue;
      }

      if (x2 == 4 || y2 == 4) { // ряд из четырёх: фишка в середине остаётся с бонусом

        // Example: x=6, x2=4 covers columns 2..5, and cX = 6-2-1 = 3. The tile stays positive,
        // gets bonus flag 19, and column 18 is randomly 0 or 1. applyMarkedTiles passes (column 18
        // == 1) on to flagRowOrColumn.
        final int cX = (x2 == 0) ? x : x - (x2 >> 1) - 1;
        final int cY = (y2 == 0) ? y : y - (y2 >> 1) - 1;

        final int offset = cellFlags2[cY][cX];
        setTileType(cX, cY, Assets.tileKind((tileData[offset][0])));
        clearStats(tileData[offset]);

        tileData[offset][19] = 1;
        tileData[offset][18] = Assets.randomInt(0, 1);

        tileData[offset][0] = Assets.tileKind((tileData[offset][0]));
        queueCellRedraw(1);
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

    final int offset = cellFlags2[j][i];
    final int offset2 = cellFlags2[j + moveY][i + moveX];

    // The swap is only a test. The board is swapped back before returning, and a refused swap is
    // refused both times.
    swapTileData(offset, offset2, false);
    boolean exist = processLine(i, j, false);
    exist = processLine(i + moveX, j + moveY, false) ? true : exist;

    // Each hint found is stored in cellGrid2[cameraX], and cameraX counts how many have been
    // stored.
    if (exist) {
      cellGrid2[(cameraX)][0] = i;
      cellGrid2[(cameraX)][1] = j;
      cellGrid2[(cameraX)][2] = i + moveX;
      cellGrid2[(cameraX)][3] = j + moveY;

      cellGrid2[(cameraX)][4] = boardOffsetX + cellGrid2[(cameraX)][0] * cellWidth;
      cellGrid2[(cameraX)][5] = boardOffsetY + cellGrid2[(cameraX)][1] * cellHeight;

      cellGrid2[(cameraX)][6] = boardOffsetX + cellGrid2[(cameraX)][2] * cellWidth;
      cellGrid2[(cameraX)][7] = boardOffsetY + cellGrid2[(cameraX)][3] * cellHeight;

      cameraX++;
    }

    swapTileData(offset, offset2, false);
    return exist;
  }

  private static void handleDrag(int moveX, int moveY) {
    if (dirty) {
      return;
    }

    if (!allowWallPass) {
      return;
    }

    // While a hint is shown, only the hinted pair is accepted, in either order.
    if (checkFlag) {
      int[] xy = cellGrid2[cursorIndex2];
      int px = xy[0];
      int py = xy[1];
      int rx = xy[2];
      int ry = xy[3];

      if ((cameraCenterX != px || cameraCenterY != py || cameraCenterX - moveX != rx || cameraCenterY - moveY
              != ry) && (cameraCenterX != rx || cameraCenterY != ry || cameraCenterX - moveX != px
              || cameraCenterY - moveY != py)) {
        return;
      }
      checkFlag = false;
    }

    advanceCount = 1;

    if (lastSwapCells == null) {
      lastSwapCells = new int[4];
    }
    lastSwapCells[0] = cameraCenterX;
    lastSwapCells[1] = cameraCenterY;
    // The target cell is the cursor minus the move, which is the same cell that offset2 uses
    // below.
    lastSwapCells[2] = cameraCenterX - moveX;
    lastSwapCells[3] = cameraCenterY - moveY;

    allowWallPass = false;

    final int offset = cellFlags2[cameraCenterY][cameraCenterX];
    final int offset2 = cellFlags2[cameraCenterY - moveY][cameraCenterX - moveX];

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
    // Only columns 0, 12, 18 and 19 are swapped, so bannerWidth must be at least 20. Columns 1 and
    // 2 stay with the cell.
    int[] temp = new int[bannerWidth];
    System.arraycopy(tileData[offset], 0, temp, 0, bannerWidth);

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

      tileData[offset][3] -= Assets.scaleOffset(swipeX);
      tileData[offset][4] -= Assets.scaleOffset(swipeY);
      tileData[offset2][3] += Assets.scaleOffset(swipeX);
      tileData[offset2][4] += Assets.scaleOffset(swipeY);
    }
  }

  private static void markAdjacentTiles(int type, int centerX, int centerY) {
    if (hardMode) {
      return;
    }

    if (centerX > 0 && tileData[cellFlags2[centerY][centerX - 1]][0] == type) {
      tileData[cellFlags2[centerY][centerX - 1]][0] = -type;
    }
    if (centerY > 0 && tileData[cellFlags2[centerY - 1][centerX]][0] == type) {
      tileData[cellFlags2[centerY - 1][centerX]][0] = -type;
    }
    if (centerX < columnCount2 - 1 && tileData[cellFlags2[centerY][centerX + 1]][0] == type) {
      tileData[cellFlags2[centerY][centerX + 1]][0] = -type;
    }
    if (centerY < rowCount - 1 && tileData[cellFlags2[centerY + 1][centerX]][0] == type) {
      tileData[cellFlags2[centerY + 1][centerX]][0] = -type;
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
      case 2:
      case 3:
      case 6:
        if (checkBoardDone(false)) {
          canFinish = true;
          return true;
        }
        break;
      case 5:
        if (coins >= levelTimeLimit) {
          canFinish = true;
          return true;
        }
        break;
    }

    // Win conditions are checked first, so a win on the last move or tick still counts.
    // remainingTime > 0 marks a timed level, and pageCount > 0 marks a move limit.
    if (remainingTime > 0 && elapsedMillis <= 0) {
      canFinish = false;
      return true;
    } else if (pageCount > 0 && currentCount >= pageCount) {
      canFinish = false;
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
    for (int i = 0, n = ((columnCount2 > rowCount) ? columnCount2 : rowCount); i < n; i++) {
      found = processLine(i, i, action) || found;
    }

    // Bonus tiles are fired before the removed 12 tiles are flood-revealed.
    if (action) {
      applyMarkedTiles();
      clearMarkedTiles();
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
      if ((k != 0 || j < cellFlags2.length) && (k != 1 || i < cellFlags2[0].length)) {
        int last = -1;
        int horizontalCounter = 0;
        int verticalCounter = 0;

        int currentX = (k == 0) ? 0 : i;
        int currentY = (k == 1) ? 0 : j;

        while (currentX < columnCount2 && currentY < rowCount) {

          int offset = cellFlags2[(currentY)][(currentX)];
          // Pass k=0 scans row j and k=1 scans column i. The guards above skip an index past the
          // board.
          int id = Assets.tileKind((tileData[offset][0]));

          if (tileData[offset][19] > 0) {
            present = true;
          }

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
    // With action set, levelTime records the mode's baseline. Calls without action compare against
    // that stored value, so an action call must come first.
    if (action) {
      levelTime = 0;
    }
    actionPhase = 0;
    int m = 0;

    for (int y = 0; y < rowCount; y++) {
      for (int x = 0; x < columnCount2; x++) {
        if (cellFlags[y][x] != 0) {

          switch (gameMode) {
            case 2:
              if (action) {
                levelTime++;
              }
              // Mode 2 is done when every playable cell carries flag 2.
              if (cellFlags[y][x] == 2) {
                actionPhase++;
              }
              break;
            case 3:
              if (cellFlags[y][x] == 3 || cellFlags[y][x] == 4) {

                if (action) {
                  levelTime++;
                }
                m++;
              }
              break;
            case 6:
            {
              if (action) {
                if (cellFlags[y][x] == 6 && levelTime < rowCount - y) {
                  levelTime = rowCount - y;
                  m = levelTime;
                }
              } else {
                int p = tileData[cellFlags2[y][x]][0];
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

    if (gameMode == 3) {
      // Mode 3 is done when no cell flagged 3 or 4 is left (m == 0).
      actionPhase = levelTime - m;
    }

    if (gameMode == 6) {
      int sX = cursorIndex;

      if (action) {
        levelTime += boardWidthCells - rowCount;
      } else {
        // In mode 6, the map is extended once the deepest tile of type 13 to 15 is at most one row
        // from the bottom.
        if (m <= 1) {
          extendMap();
        }
      }
      actionPhase = levelTime - m - (boardWidthCells - rowCount - sX);
    }

    return (levelTime == actionPhase);
  }

  private static void updateTimer() {
    if (!compact) {
      return;
    }
    if (areaWidth <= 0) {
      return;
    }
    boardOffsetX = screenWidth - areaWidth - halfBadge;

    // If dropping the halfBadge margin is needed to fit a "00:00" timer, timerWarning is set.
    if (boardOffsetX < measureText("00:00")) {
      boardOffsetX = screenWidth - areaWidth;
      timerWarning = true;
    }
  }

  private static boolean tryCollectMove() {
    boolean result = false;

    // Both orders of the last swap are tried: tile 10 at A with a valid tile at B. Only the first
    // match is applied.
    for (int p = 0; p < 4; p += 2) {
      int xA = lastSwapCells[p];
      int yA = lastSwapCells[p + 1];

      int k = (p == 0) ? 2 : 0;
      int xB = lastSwapCells[k];
      int yB = lastSwapCells[k + 1];

      if (tileData[cellFlags2[yA][xA]][0] != 10 || !isValidLevel((tileData[cellFlags2[yB][xB]]
              [0]))) {
        continue;
      }
      result = true;

      tileData[cellFlags2[yA][xA]][0] = -tileData[cellFlags2[yA][xA]][0];

      addEnergy(40);
      spawnEffect(40, xA, yA, 0, 0);
      queueRedraw(5);

      final int type = tileData[cellFlags2[yB][xB]][0];
      // Every tile of B's type on the board is cleared.
      clearTileType(type);
      break;
    }
    return result;
  }

  private static boolean hasSpecialNeighbor(int centerX, int centerY) {
    int[][] neighbors = {{-1, 0}, {0, -1}, {1, 0}, {0, 1}};

    for (int i = 0; i < neighbors.length; i++) {
      int x = centerX + neighbors[i][0];
      int y = centerY + neighbors[i][1];

      if (x < 0 || y < 0 || x >= columnCount2 || y >= rowCount) {
        continue;
      }
      if (isValidLevel((tileData[cellFlags2[y][x]][0]))) {
        return true;
      }
    }
    return false;
  }

  private static void checkRecord() {
    if (!canFinish) {
      return;
    }
    int result = sumDefaultSizes();
    if (bestScore < result) {

      bestScore = result;
      showSendText();

      if (showResult) {
        // resetToTitle is repeated while the dialog state stays 1.
        do {
          resetToTitle();
        } while (DialogPainter.state == 1);
      }
      Assets.saveRecord("NLPIRATE_rec");
    }
  }

  /**
   * обрабатывает снятые фишки с кодом 12
   */
  private static boolean clearMarkedTiles() {
    boolean exist = false;
    // fX walks rows and fY walks columns, so the calls pass (column, row).
    for (int fX = 0; fX < rowCount; fX++) {
      for (int fY = 0; fY < columnCount2; fY++) {
        if (cellFlags[fX][fY] != 0) {
          int offset = cellFlags2[fX][fY];
          if (tileData[offset][0] == -12) {
            floodReveal(fY, fX);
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
  private static boolean applyMarkedTiles() {
    boolean result = false;
    for (int fX = 0; fX < rowCount; fX++) {
      for (int fY = 0; fY < columnCount2; fY++) {
        if (cellFlags[fX][fY] != 0) {
          int offset = cellFlags2[fX][fY];
          // Only bonus tiles that were removed in this pass (now negative) fire their row or
          // column.
          if (tileData[offset][19] > 0 && tileData[offset][0] < 0) {
            flagRowOrColumn(fY, fX, (tileData[offset][18] == 1));
            addAnimation(fY, fX, tileData[offset][18]);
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
    cameraX = 0;
    for (int j = 0; j < rowCount; j++) {
      for (int i = 0; i < columnCount2 - 1; i++) {
        if (trySwapPair(i, j, 1, 0)) {
          return true;
        }
      }
    }
    for (int i = 0; i < columnCount2; i++) {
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
    while (cellFlags[cameraCenterY][cameraCenterX] == 0) {
      cameraCenterX--;
      if (cameraCenterX < 0) {
        cameraCenterX = columnCount2 - 1;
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
   * @param spriteIndex номер спрайта
   */
  private static boolean loadSprite(int unused, int spriteIndex) {
    if (cachedImages == null) {
      cachedImages = new Image[20];
    }

    String prefix = Assets.decodeString(buttonX);
    try {
      switch (spriteIndex) {
        // Sprite 7 is loaded with a separate "_a.png" alpha image.
        case 7:
          cachedImages[spriteIndex] =
                  Assets.loadImageWithAlpha(new StringBuffer().append(prefix).append(spriteIndex).append(".png")
                          .toString(), new StringBuffer().append(prefix).append(spriteIndex)
                          .append("_a.png").toString());
          break;
        default:
          cachedImages[spriteIndex] =
                  Assets.loadImage(new StringBuffer().append(prefix).append(spriteIndex)
                          .append(Assets.decodeString(hudIds)).toString());
          break;
      }

      if (debugLog) {
        System.out.println(new StringBuffer().append("spr_f_").append(spriteIndex).toString());
      }
    } catch (OutOfMemoryError e) {
      return false;
    }

    if (cachedImages[spriteIndex] != null) {
      return true;
    }
    return false;
  }

}
