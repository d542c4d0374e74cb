import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen implements Runnable {

    public static int cellHeight;

    public static int cornerSize;

    public static int cellWidth;

    public static int cornerLength;

    public static boolean activeFlag;

    public static boolean readyFlag;

    public static boolean inputEnabled;

    public static byte levelKind;

    public static byte fontIndex2;

    public static int progress;

    public static int remainingTime;

    public static int gameMode;

    public static int[][] cellStates;

    public static int[][] cellFlags2;

    public static int boardPixelHeight;

    public static int[][] cellMarks;

    public static int rowCount;

    public static int columnCount2;

    public static int areaWidth;

    public static int boardOffsetX;

    public static int boardOffsetY;

    public static byte moveDirection;

    public static byte delta;

    public static boolean hasMusicResource;

    public static boolean hasMusicFile = true;

    public static final int[] levelImagePath;

    public static final int[] presetValues;

    public static int bulletFrameCount;

    public static int bannerHeight;

    private static int musicResource;

    private static int soundResource;

    public static int cameraX;

    public static int scoreValue;

    public static int bestScore;

    public static int moveCount;

    public static int clearCount;

    public static int comboValue;

    public static int bonusValue;

    public static int stageValue;

    public static int animPhase;

    public static int floatItemCount;

    public static int targetValue;

    public static int frameValue;

    public static int tickValue;

    public static int savedCount;

    public static int limitValue;

    public static int countValue;

    public static boolean updatePending;

    public static int cursorCount;

    public static int[] hintCells;

    public static int[] levelIndexList;

    public static boolean dirty;

    public static boolean selecting;

    public static boolean boardVisible;

    public static boolean panelVisible;

    public static boolean isShowingStartDialog;

    public static boolean helpShown;

    public static boolean canFinish;

    public static int[][] tileData;

    public static Image[] bubbleFrames;

    public static Image[][] blockImages;

    public static Image[][] iconImages;

    public static int[] blockSpeeds;

    public static int[] blockTypes;

    public static int[] lastSwapCells;

    public static int blockHeight;

    public static int boardState;

    public static int cursorIndex2;

    public static Image backBufferImage;

    public static int comboHeight;

    public static Image backgroundImage2;

    public static int charWidth;

    public static Image coinIcon;

    public static boolean loading;

    public static int buttonHeight;

    public static Image badgeImage;

    public static int badgeWidth;

    public static int currentLevel;

    public static Image[] curImages;

    public static Image[][] effectImages;

    public static Image[][] animFrames;

    public static boolean customMode;

    public static BitmapFont[] fonts;

    public static Image probeImage;

    private static boolean inLoop;

    private static int screenHeight;

    private static int centerY;

    public static int[] levelTimes;

    public static long[] levelTimeLimits;

    public static int coins;

    public static int[] levelScores;

    public static int currentCount;

    public static long elapsedMillis;

    public static int[][] cellGrid2;

    public static int coinCost;

    public static int headerHeight;

    public static int pendingAction;

    public static int[] keyHistory;

    public static boolean keyConsumed;

    public static boolean keyReleasedFlag;

    public static Image[] displayImages;

    public static int cellTypeCount;

    public static int animSlots;

    public static byte colorDepth;

    public static byte screenState;

    public static int fastLevelCount;

    public static int lineHeight;

    public static int dialogHeight;

    public static int lineSpacing;

    public static int dialogWidth;

    public static int[] badgeIndexes;

    public static int displayValue;

    public static int badgeHeight;

    public static Image[] boxImages;

    public static int labelGap;

    public static int boxWidth;

    public static String[][] textTable;

    private static long frameStartTime;

    public static boolean needRedraw;

    private static int screenWidth;

    /**
     * 初始化各关卡的时间上限
     */
    private static void initLevelTimeLimits() {
        fastLevelCount = 5;
        levelTimeLimits = new long[cellTypeCount];
        // Level 0 gets 180999 ms. Levels 1 to 4 each add 90000 and later levels add 60000, so [4]
        // = 540999 and [5] = 600999. This needs cellTypeCount to be at least 1.
        levelTimeLimits[0] = 180999L;
        for (int i = 1; i < cellTypeCount; i++) {
            levelTimeLimits[i] = levelTimeLimits[i - 1];
            if (i < 5) {
                levelTimeLimits[i] += 90000L;
            } else {
                levelTimeLimits[i] += 60000L;
            }
        }
    }

	private static void showMessage(int resId) {
		loadMenuImage("");
		loadFonts(false, true);
		loadPuImages();
		cacheImages(5, false);
		screenState = 5;
		int y = fonts[fontIndex2].height();
		int h = screenWidth >> 1;
		// Subtraction binds tighter than the shift, so x is (screenWidth - h) / 2. With width 240
		// the box is 120 wide at x 60.
		GameCore.drawMessage(resId, screenWidth - h >> 1, centerY, h, y,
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
		areaWidth = columnCount2 * cellWidth;
		boardPixelHeight = rowCount * cellHeight;

		boardOffsetX = (screenWidth - areaWidth) >> 1;
		// The board is centred horizontally and centred vertically in the space between the header
		// and the badge strip. For example, screenWidth 240 with 8 columns of 29 gives areaWidth
		// 232 and boardOffsetX 4.
		boardOffsetY = headerHeight + ((screenHeight - boardPixelHeight - headerHeight - badgeHeight) >> 1);
		updateTimer();
		animSlots = (columnCount2) * rowCount >> 1;
		int cellIndex = 0;
		cellFlags2 = new int[rowCount][columnCount2];
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < columnCount2; j++) {
				// Cells are numbered row-major, so cellFlags2[i][j] == i * columnCount2 + j. This
				// is the tileData index used everywhere else.
				cellFlags2[i][j] = cellIndex++;
			}
		}
		// One row of 8 ints per slot, with (columnCount2 - 1) * rowCount * 2 slots. For example, 8
		// columns and 6 rows give 84.
		cellGrid2 = new int[(columnCount2 - 1) * rowCount <<  1][8];

	}

	/**
	 * 加载音乐标记
	 */
	private static void loadMusicFlags() {
		musicResource = resourceSize("/mm");
		soundResource = resourceSize("/");
		hasMusicResource = musicResource != 0;

		// hasMusicFile is false only when all three sources are empty.
		if (GameCore.resources.size("/mm.mid") <= 0 && soundResource == 0 && musicResource == 0) {
			hasMusicFile = false;
			return;
		}
		hasMusicFile = true;
	}

	/**
	 * 开启游戏
	 */
	private static void startGame() {
		helpShown = true;

		levelScores[currentLevel] = coins;
		// A positive time limit stores the time left minus the elapsed milliseconds. Otherwise the
		// stored value is currentCount.
		levelTimes[currentLevel] = remainingTime > 0 ? (remainingTime - (int) elapsedMillis)
				: currentCount; // 存储时间
		animPhase = starRating(currentLevel);
		displayValue = totalCachedSize();

		boardVisible = (false);
		queueRedraw(canFinish ? 2 : 3);

		lineHeight = lineSpacing = fonts[fontIndex2].height();
		dialogWidth = 0;
		int w;
		badgeIndexes= new int[floatItemCount];
		for (int i = 0; i < floatItemCount; i++) {
			badgeIndexes[i] = -1;
		}
		for (int i = 0; i < textTable[3].length; i++) {
			w = fonts[fontIndex2].width(textTable[3][i]);
			// Rows after the title reserve room for a five-digit value.
			if(i>=1)
				w+=fonts[fontIndex2].width("00000");
			if (dialogWidth < w) {
				dialogWidth = w;
			}
		}
		// Padding of one line height on each side.
		dialogWidth += lineHeight << 1;
		int rows;
		if (gameMode == 5) {
			rows = 4;
		} else {
			rows = 5;
		}
		// Four rows in mode 5, otherwise five, plus one extra line. With lineHeight 12 and five
		// rows this is 132.
		dialogHeight = (lineHeight + lineSpacing) * rows
				+ lineHeight;
		// A star row is added only if the star images loaded. An out-of-memory error nulls
		// boxImages to drop it.
		if(boxImages!=null){
			dialogHeight+=lineHeight + labelGap;
		}
	}

	/**
	 * 初始化方块位置
	 */
	private static void assignCellRows() {
		// Repeat until settleBlocks reports no more change, so the positions below start from a
		// settled board.
		while (settleBlocks(false))
			/* loop */;

		for (int j = 0; j < rowCount; j++) {
			for (int i = 0; i < columnCount2; i++) {
				int cIn = cellFlags2[j][i];
				switch (tileData[cIn][0]) {
				case 13:
				case 14:
				case 15:
					break;
				default:
					// Tiles of type 13 to 15 are left in place here and in every pattern below.
					// Every other tile is lifted by a random amount within the board height.
					tileData[cIn][4] -= GameCore
							.randomBelow(boardPixelHeight);
				}
			}
		}

		int ddv = 0;
		int nn = 0;
		int index=0;
		// Cases 0 to 6 each pick one entry pattern for the refill. Index 6 is a per-tile delay
		// that grows by blockHeight per row or column stepped. Index 3 and index 4 are start
		// offsets.
		switch (index = GameCore.randomInt(0,6)) {
		case 0:
			for (int j = rowCount - 1; j >= 0; j--) {
				for (int i = 0; i < columnCount2; i++) {
					int cIn = cellFlags2[j][i];
					switch (tileData[cIn][0]) {
					case 13:
					case 14:
					case 15:
						break;
					default:
						tileData[cIn][6] = ddv;
					}
				}
				ddv += blockHeight;
			}
			break;
		case 1:
			for (int i = 0; i < columnCount2; i++) {
				for (int j = rowCount - 1; j >= 0; j--) {
					int cIn = cellFlags2[j][i];
					switch (tileData[cIn][0]) {
					case 13:
					case 14:
					case 15:
						break;
					default:
						tileData[cIn][6] = ddv;
					}
				}
				ddv += blockHeight;
			}
			break;
		case 2:
			for (int i = columnCount2 - 1; i >= 0; i--) {
				for (int j = rowCount - 1; j >= 0; j--) {
					int cIn = cellFlags2[j][i];
					switch (tileData[cIn][0]) {
					case 13:
					case 14:
					case 15:
						break;
					default:
						tileData[cIn][6] = ddv;
					}
				}
				ddv += blockHeight;
			}
			break;
		case 3:
			for (int j = rowCount - 1; j >= 0; j--) {
				for (int i = 0; i < columnCount2; i++) {
					int cIn = cellFlags2[j][i];
					switch (tileData[cIn][0]) {
					case 13:
					case 14:
					case 15:
						break;
					default:
						tileData[cIn][6] = ddv;
						tileData[cIn][3] = -GameCore
								.randomBelow(areaWidth);
						tileData[cIn][4] = 0;
					}
				}
				ddv += blockHeight;
			}
			break;
		case 4:
			for (int j = rowCount - 1; j >= 0; j--) {
				for (int i = 0; i < columnCount2; i++) {
					int cIn = cellFlags2[j][i];
					switch (tileData[cIn][0]) {
					case 13:
					case 14:
					case 15:
						break;
					default:
						tileData[cIn][6] = ddv;
						tileData[cIn][3] = GameCore.randomBelow(areaWidth);
						tileData[cIn][4] = 0;
					}
				}
				ddv += blockHeight;
			}
			break;
		case 5: // 行间交替方向
			for (int j = rowCount - 1; j >= 0; j--) {
				// nn flips on every row, starting at 1 on the bottom row. The bottom row therefore
				// enters from the negative side and the rows above alternate.
				if (++nn >= 2)
					nn = 0;

				for (int i = 0; i < columnCount2; i++) {
					int cIn = cellFlags2[j][i];
					switch (tileData[cIn][0]) {
					case 13:
					case 14:
					case 15:
						break;
					default:
						tileData[cIn][6] = ddv;
						if (nn == 0) {
							tileData[cIn][3] = GameCore
									.randomBelow(areaWidth);
						} else {
							tileData[cIn][3] = -GameCore
									.randomBelow(areaWidth);
						}
						tileData[cIn][4] = 0;
					}
				}
				ddv += blockHeight;
			}
			break;
		case 6: // 随机位置落入
			// This pattern leaves index 6 as it was and randomises both offsets instead.
			for (int j = rowCount - 1; j >= 0; j--) {
				for (int i = 0; i < columnCount2; i++) {
					int cIn = cellFlags2[j][i];
					switch (tileData[cIn][0]) {
					case 13:
					case 14:
					case 15:
						break;
					default:
						tileData[cIn][3] = GameCore
								.randomBelow(GameCore.randomInt(
										-areaWidth, areaWidth));
						tileData[cIn][4] = GameCore
								.randomBelow(GameCore.randomInt(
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
	 * @param startLevelIndex
	 *            关卡序号
	 */
	private static void loadLevelList(int startLevelIndex) {
		if (!customMode) {
			return;
		}

		if (startLevelIndex < 10) {
			return;
		}

		// Index 10 is the first probe, so it resets the list. Probes before 10, or outside custom
		// mode, do nothing.
		if (startLevelIndex == 10) {
			savedCount = 0;
			levelIndexList = new int[10];
		}

		boolean ended = true;
		int range = 1;
		// Each call probes only index startLevelIndex - 10, because ended is cleared before the
		// second pass. Indexes 10 to 19 map to probes 0 to 9, which fill the 10-entry list.
		for (int i = (startLevelIndex - 10) * range; i < 10; i++) {
			if (!ended) {
				return;
			}

			boolean seend = false;

			try {
				try {				
					probeImage = GameCore.loadOptionalImage(new StringBuffer().append(GameCore.toText(levelImagePath)).append(i).toString());
				} catch (Exception e) {
				}
			} catch (OutOfMemoryError e) {

			}

			if (probeImage != null) {
				seend = true;
			}

			if (seend) {// 读到
				levelIndexList[savedCount] = i;
				savedCount++;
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
	private static boolean isSelectionActive() {
		// True only when the last swap's two cells differ, i.e. (lastSwapCells[0],
		// lastSwapCells[1]) != (lastSwapCells[2], lastSwapCells[3]), and the board is not dirty.
		if (!dirty && lastSwapCells != null) {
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
		int type = tileData[cellFlags2[row][colume]][0];
		boolean result = false;
		switch (type) {
		case 13:
		case 14:
		case 15:
			if (row > 0) {
				switch (tileData[cellFlags2[row - 1][colume]][0]) {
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
		if (GameCore.displayEnabled && GameCore.displayMode == 0 && displayImages != null
				&& displayImages[0] != null) {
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
	private static boolean isValidLevel(int level) {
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
			if (isShowingStartDialog) {
				return;
			}
			if (helpShown) {
				pendingAction = 0;
				return;
			}
			frameStartTime = 0L;
			loading = true;
			inLoop = false;
			pendingAction = 0;
			return;
		case -6:
		case 42:
			if (!helpShown) {
				updateComboState();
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
			if (helpShown) {
				checkRecord();
				helpShown = false;
				if (canFinish) {
					runMapLoop();
				}
				startLevel(); // 开始对应关卡
				pendingAction = 0;
				return;
			}
			boardVisible = (false);
			checkBoardState();
			pendingAction = 0;
			break;
		case -4:
		case 54:
			if (isShowingStartDialog) {
				return;
			}
			if (helpShown) {
				return;
			}
			if (canMove(1, 0)) { // 可以向右移动
				handleDrag(1, 0);
			}
			pendingAction = 0;
			return;
		case -3:
		case 52:
			if (isShowingStartDialog) {
				return;
			}
			if (helpShown) {
				return;
			}
			if (canMove(-1, 0)) { // 可以向左移动
				handleDrag(-1, 0);
			}
			pendingAction = 0;
			return;
		case -2:
		case 56:
			if (isShowingStartDialog) {
				return;
			}
			if (helpShown) {
				return;
			}
			if (canMove(0, 1)) { // 可以向下移动
				handleDrag(0, 1);
			}
			pendingAction = 0;
			return;
		case -1:
		case 50:
			if (isShowingStartDialog) {
				return;
			}
			if (helpShown) {
				return;
			}
			if (canMove(0, -1)) { // 可以向上移动
				handleDrag(0, -1);
			}
			pendingAction = 0;
			return;
		case 48:
			if (!boardVisible && cameraX > 0) {
				showEndMessage(true);
				if (coins >= coinCost) { // 金币使用
					coins -= coinCost;
					// The cursor lands on a random index below cameraX. It only runs when cameraX
					// > 0 and the coins cover coinCost.
					cursorIndex2 = (GameCore.randomInt(0, cameraX - 1));
				 	spawnScorePopup(1, -coinCost);
					boardVisible = (true);
				} else {
					needRedraw = true;
				}
			}
			pendingAction = 0;
			return;
		case 49:
			if (inputEnabled) {
				isShowingStartDialog = true;
			}
			pendingAction = 0;
			return;
		case 51:
			if (inputEnabled) {
				startGame(); // 开始对应游戏
			}
			pendingAction = 0;
			return;
		case 55: // 上一关
			if (inputEnabled && currentLevel > 0) {
				currentLevel--;
				startLevel(); // 开始对应关卡
			}
			pendingAction = 0;
			return;
		case 57: // 下一关
			// Level stepping is bounded to 0 .. cellTypeCount - 1.
			if (inputEnabled && currentLevel < (cellTypeCount - 1)) {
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
		autoSaveIfNeeded();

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
			if (operationTime - GameCore.lastKeyTime > 1000L) {
				// The history shifts left and takes the new key only when more than 1000 ms have
				// passed since GameCore.lastKeyTime.
				for (int i = 0; i < keyHistory.length - 1; i++) {
					keyHistory[i] = keyHistory[i + 1];
				}
				keyHistory[keyHistory.length - 1] = keyCode;
			}
			GameCore.cheatStep = 0;
			for (int value3 = 0; value3 < keyHistory.length; value3++) {
				switch (value3) {
				case 0:
					if (keyHistory[value3] == 35) {
						GameCore.cheatStep = 1;
					}
					break;
				case 1:
				case 2:
				case 3:
					if (GameCore.cheatStep == 1) {
						switch (keyHistory[value3]) {
						case 50:
							GameCore.cheatStep = 10;
							break;
						case 55:
							GameCore.cheatStep = 11;
							break;
						case 56:
							GameCore.cheatStep = 12;
							break;
						case 57:
							GameCore.cheatStep = 13;
							break;
						default:
							GameCore.cheatStep = 0;
						}
					}
					break;
				// The final step tests the current key, not the history. It needs keyHistory to
				// hold at least five entries.
				case 4:
					if (GameCore.cheatStep >= 10) {
						if (keyCode == 53) {
							GameCore.cheatFound[GameCore.cheatStep - 10] = true;
							GameCore.cheatStep = 0;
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
	 * @param loadName
	 */
	private static void loadBubbleImages(boolean loadName) {
		// Index 0 is unused. Frames are 1 .. bulletFrameCount, and a frame that failed to load
		// stays null.
		bubbleFrames = new Image[bulletFrameCount + 1];

		for (int i = 1; i <= bulletFrameCount; i++) {
			try {
				bubbleFrames[i] = GameCore.loadImage(new StringBuffer()
						.append("bf").append(i).toString());
			} catch (Exception e) {
			}

			if (loadName && bubbleFrames[i] != null) {
				try {
					Image b = scaleImage(bubbleFrames[i]);
					bubbleFrames[i] = b; // 图片缩放
				} catch (OutOfMemoryError e) {
				}
			}
		}

		if (bubbleFrames[1] != null) {
			cellWidth = bubbleFrames[1].getWidth();
			cellHeight = bubbleFrames[1].getHeight();
		} else {
			switch (colorDepth) {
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
		blockImages = new Image[bannerHeight + 1][2];
		blockTypes = new int[bannerHeight + 1];
		blockSpeeds = new int[bannerHeight + 1];

		for (int i = 1; i <= bannerHeight; i++) {
			try {
				blockImages[i][0] = GameCore.loadImage(new StringBuffer()
						.append("b").append(i).toString());
			} catch (Exception e) {

			}

			if (blockImages[i][0] != null) {
				int w = blockImages[i][0].getWidth();
				int h = blockImages[i][0].getHeight();
			}

			switch (i) {
			case 7:
				blockTypes[i] = 1;
				break;
			case 10:
				blockTypes[i] = 5;
				break;
			}

			if (blockTypes[i] > 0) {
				try {
					blockImages[i][1] = GameCore.loadImage(new StringBuffer()
							.append("b").append(i).append("a").toString());
				} catch (OutOfMemoryError e) {

				}
			}
		}
	}

	/**
	 * 动画精灵表
	 */
	private static void loadSpriteSheets() {
		iconImages = new Image[7][2];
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
					iconImages[i][j] = GameCore.loadImage(name);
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
		boxImages = new Image[2];

		for (int i = 0; i < 2; i++) {
			try {
				boxImages[i] = GameCore.loadAlphaImage(new StringBuffer().append(starFile)
						.append(i).append(".png").toString(), new StringBuffer()
						.append(starFile).append(i).append("_a.png")
						.toString());
			} catch (OutOfMemoryError e) {
				boxImages = null;
				return;
			}
			if (boxImages[i] != null) {
				// boxWidth and labelGap only grow, keeping the largest of the two star images.
				if (boxWidth < boxImages[i].getWidth()) {
					boxWidth = boxImages[i].getWidth();
				}
				if (labelGap < boxImages[i].getHeight()) {
					labelGap = boxImages[i].getHeight();
				}
			}
		}
	}

	/**
	 * 道具背景图片
	 */
	private static void loadM0Image() {
		try {
			backBufferImage = GameCore.loadImage("m0");
		} catch (OutOfMemoryError e) {

		}
	}

	/**
	 * 加载连击背景图片
	 */
	private static void loadComboImages() {
		try {
			backgroundImage2 = GameCore.loadImage("combo1");
		} catch (OutOfMemoryError e) {

		}

		if (backgroundImage2 != null) {
			// The image is a strip of 13 equal glyphs. A width of 130 gives charWidth 10.
			charWidth = backgroundImage2.getWidth() / 13;
			comboHeight = backgroundImage2.getHeight();
		}

		try {
			coinIcon = GameCore.loadImage("combo");
		} catch (OutOfMemoryError e) {

		}
	}

	/**
	 * 加载倒计时图片
	 */
	private static void loadCufruImage() {
		try {
			badgeImage = GameCore.loadImage("cufru");
		} catch (OutOfMemoryError e) {

		}
		if (badgeImage != null) {
			// The strip holds 12 equal cells.
			badgeWidth = badgeImage.getWidth() / 12;
			buttonHeight = badgeImage.getHeight();
		}
	}

	private static void loadCurImages() {
		curImages = new Image[cursorCount];
		for (int i = 0; i < curImages.length; i++) {
			try {
				curImages[i] = GameCore.loadImage(new StringBuffer().append("cur")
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
							effectImages[i][j] = GameCore.loadAlphaImage(new StringBuffer()
									.append("/expbf").append(i).append("_")
									.append(j).append(".png").toString(),
									new StringBuffer().append("/expbf")
											.append(i).append("_").append(j)
											.append("_a.png").toString());
							break;
						default:
							effectImages[i][j] = GameCore.loadImage(new StringBuffer()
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
		animFrames = new Image[bannerHeight + 1][];

		int length = 0;
		for (int i = 1; i <= bannerHeight; i++) {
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
							animFrames[i][j] = GameCore.loadAlphaImage(new StringBuffer()
									.append("/exp").append(i).append("_")
									.append(j).append(".png").toString(),
									new StringBuffer().append("/exp")
											.append(i).append("_").append(j)
											.append("_a.png").toString());
							break;
						default:
							animFrames[i][j] = GameCore.loadImage(new StringBuffer()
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
}
