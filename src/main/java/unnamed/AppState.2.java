/*
 * Holds the shared static state for the menu-style screens and drives their lifecycle: loading a
 * screen, releasing it, handling input each tick, and drawing it. `setupScreen` is called once per
 * phase, 0 through 6, in that order. Phase 0 sets `mode`. Phase 2 loads `headerBytes`, which phase
 * 5 needs. Phase 6 creates the off-screen `canvas` that `render` draws into for modes 1 and 2.
 * `handleInput` turns raw button bits into state changes and sets `dirty`, and `render` redraws
 * while `dirty` stays positive. `unloadScreen` saves mode-specific settings and drops the
 * references the setup phases created.
 */
package unnamed;

final class AppState {
    private static int[][] grid;
    private static byte[] fontData;
    private static byte[] bufferB;
    private static int barOffset;
    private static byte[] ad38Bytes;
    /**
     * Ten placeholder labels, all starting with the same text.
     */
    private static String[] markLabels = {"G", "G", "G", "G", "G", "G", "G", "G", "G", "G"};
    private static int counter2;
    protected static int[] codeOffsets;
    private static int[] charCodes;
    protected static int[] bottomBorder;
    private static int[] borderPixels;
    /**
     * Cleared to zero at the start of every `render` call.
     */
    private static int idleTicks;
    private static byte[] ad36Data;
    public static int[][] cellTable;
    public static int[] gameState;
    public static int menuResult;
    public static int menuCursor;
    private static Bitmap canvas;
    private static Graphics canvasGraphics;
    /**
     * Keeps `settings[0]` when a mode 1 screen is unloaded.
     */
    private static int activeIndex = 0;
    /**
     * Redraw counter: `render` draws a record while this is positive and decrements it each time,
     * so setting it to 10 gives ten redraws.
     */
    public static int dirty;
    public static int mode;
    /**
     * Starts at -1, which is a sentinel value.
     */
    private static int pendingSelection = -1;
    private static StringBuffer resourcePath;
    private static StringBuffer detailText;
    private static byte[] headerBytes;
    /**
     * Read cursor into `headerBytes` for `readStringByte`; `setupScreen` phase 2 seeds it from the
     * header, and `render` repositions it at `recordStart`.
     */
    private static int dataOffset;
    private static int rowOffset;
    /**
     * When this is non-negative, `render` decodes and draws the record that starts at this offset.
     */
    private static int recordStart;
    private static byte[] decodedBuf;
    private static int waitCounter;
    private static Graphics backBuffer;
    public static Sprite2[] sprites;
    private static byte[] digitBuffer;
    private static int[] slotValues = new int[7];
    /**
     * Per-index counts still waiting to be applied by the mode 1 sub-state 38 animation, one step
     * per `handleInput` call.
     */
    private static int[] pendingLevels = new int[6];
    /**
     * Progress toward the next level for each of the six indices; it is pinned at 10 once the
     * matching setting reaches 100.
     */
    private static int[] levelProgress = new int[6];
    /**
     * How many level-ups each index has gained, shown as "+n" labels.
     */
    private static int[] levelBonus = new int[6];
    /**
     * 240x400 ARGB pixels (96000 ints), drawn over the frame whenever `effectMode` is non-zero.
     */
    private static int[] backBuffer2;
    private static int animStep = 0;
    private static short[] frameTable;
    public static int displayState;
    public static int[] settings;
    public static int[] arrowFlags;
    private static byte[] flags2;
    private static int frameDelay;
    public static int subState;
    private static int frameCount;
    private static int lineOffset;
    /**
     * Pointer positions stored as x,y pairs: slot n uses entries 2n and 2n+1, and -1 in both marks
     * the slot as released.
     */
    private static int[] touchPoints;
    private static int cursorX;
    private static int cursorY;
    private static int touchIndex;
    public static int focusedItem;
    /**
     * Both index fields are reset to -1 in phase 0 of every screen setup.
     */
    public static int bestIndex = -1;
    private static int lastIndex = -1;
    public static Label textBuffer = new Label(500, 0);
    public static Label[][] labelBuffers;
    private static int activeCount;
    /**
     * 0 lets `handleInput` apply buttons normally, and 2 runs `fadeStep` each tick instead;
     * `unloadScreen` resets it to 0.
     */
    private static int effectMode;
    public static Label tempText = new Label();
    private static Label nameBuffer = new Label();
    static byte[] compressedData;
    private static int[][] blockGrid;
    private static byte[][] byteTables;
    private static byte[] extraBytes;
    private static int[][] extraTables;
    public static boolean exitRequested;
    /**
     * Starts at -1, so `setSoundReady` receives false until a settings value sets it to 1.
     */
    private static byte saveFlag = -1;
    public static int pendingState;
    private static int[] bonusTable;
    private static Label[] nameSources;
    private static int selectedKey = -1;
    private static int keyWidth;
    private static int keyHeight;
    /**
     * Receives the text typed on the multi-tap keyboard: 17 bytes, of which 12 or 16 are turned
     * into a label.
     */
    private static byte[] nameBytes = new byte[17];
    private static int firstFrame;
    private static int[] colorsA = {16766881, 9002575, 12884600, 10859450};
    private static int[] colorsB = {15654246, 7820353, 2236962, 12679976};
    private static Sprite2[] frameArray;
    /**
     * Row count for `frameArray[4]`; it must not exceed the four 93-byte palettes copied into the
     * 372-byte buffer.
     */
    private static int colorVariantCount = 4;
    static Label[] lineArray;
    private static Label[] labelsA;
    private static Label[] labelsB;
    private static int[][] cacheSlots;
    private static boolean[] dirtyFlags;

	/**
	 * Builds one screen step by step; `phase` picks the step, `newMode` is only used in phases 0,
	 * 4, 5 and 7, and `arg` is only passed to `handleState`.
	 */
	public static void setupScreen(int newMode, int phase, int arg) {
        try {
            switch (phase) {
                case 0:
                    // Every new screen starts with no best or last index.
                    bestIndex = -1;
                    lastIndex = -1;
                    mode = newMode;
                    break;
                case 1:
                    // Phase 0 has normally already set `mode`, so this is the mode being entered.
                    int oldMode = mode;
                    if (Config.isFlagSet(4)) {
                        Config.clearFlag(4);
                    }
                    if (Config.isFlagSet(3)) {
                        Config.clearFlag(3);
                    }
                    if (Config.isFlagSet(2)) {
                        Config.clearFlag(2);
                    }
                    // After all three flags are cleared, at most one is set again: mode 1 sets
                    // flag 2, mode 2 sets flag 3, mode 3 sets flag 4, and any other mode leaves
                    // all three clear.
                    if (oldMode == 1) {
                        Config.setFlag(2);
                    } else if (oldMode == 2) {
                        Config.setFlag(3);
                    }
                    if (oldMode == 3) {
                        Config.setFlag(4);
                    }
                    break;
                case 2:
                    digitBuffer = new byte[128];
                    frameTable = new short[150];
                    arrowFlags = new int[256];
                    flags2 = new byte[256];
                    resourcePath.setLength(0);
                    // Fills the two zeros with the two decimal digits of `mode`, so mode 7 opens
                    // "/menu07.bin" and mode 12 opens "/menu12.bin"; modes above 99 would not
                    // produce two digits.
                    resourcePath.insert(0, "/menu00.bin");
                    resourcePath.setCharAt(5, (char) (48 + mode / 10));
                    resourcePath.setCharAt(6, (char) (48 + mode % 10));
                    headerBytes = ResourceLoader.readFile(resourcePath.toString());
                    // Little-endian 16-bit offset from header bytes 12 and 13, for example 0x34,
                    // 0x12 gives 0x1234, where the sprite list begins.
                    dataOffset = (headerBytes[12] & 0xFF) | ((headerBytes[13] & 0xFF) << 8);
                    int count = readStringByte();
                    sprites = new Sprite2[count];
                    // Each entry holds three strings: a sprite name, an optional data file, and a
                    // third string that is read only to move past it. An empty name leaves that
                    // slot null.
                    for (int i = 0; i < count; i++) {
                        readString(resourcePath);
                        readString(detailText);
                        if (resourcePath.length() > 0) {
                            if (detailText.length() > 0) {
                                byte[] sprData = ResourceLoader.readFile(detailText.toString());
                                // The data file has an 8-byte header whose bytes 4 and 5 give the
                                // size of each record. A 194-byte file with 93-byte records gives
                                // (194 - 8) / 93 = 2 rows, each with 93 / 3 = 31 entries.
                                int recordSize = (sprData[4] & 0xFF) | ((sprData[5] & 0xFF) << 8);
                                int rowCount = (sprData.length - 8) / recordSize;
                                sprites[i] = Sprite2.createFromBytes(resourcePath.toString(), sprData, 8, recordSize / 3, rowCount, true);
                            } else {
                                sprites[i] = Sprite2.create(resourcePath.toString());
                            }
                        }
                        // Overwrites the sprite name, which has already been used for this entry.
                        readString(resourcePath);
                    }
                    return;
                case 3:
                    if (mode == 1) {
                        GameCore.initMoreGames();
                    }
                    return;
                case 4:
                    // The four pixel arrays are kept until `unloadScreen` sets them to null.
                    codeOffsets = Sprite2.loadImage("/highlight_top.png", false);
                    charCodes = Sprite2.loadImage("/highlight_side.png", false);
                    bottomBorder = Sprite2.loadImage("/highlight_bottom.png", false);
                    borderPixels = Sprite2.loadImage("/flag_overlay.png", false);
                    if (newMode == 1) {
                        compressedData = ResourceLoader.readFile("/tdata.bin");
                        nameBuffer = resolveString(nameBuffer, 349, 0);
                        cellTable = new int[9][137];
                        gameState = new int[33];
                        // When `verifyConfig` fails, both freshly allocated tables are left all
                        // zero.
                        if (!verifyConfig()) {
                            int row;
                            for (row = 0; row < 9; row++) {
                                for (int col = 0; col < 137; col++) {
                                    cellTable[row][col] = 0;
                                }
                            }
                            for (int idx = 0; idx < 33; idx++) {
                                gameState[idx] = 0;
                            }
                        }
                        ad36Data = ResourceLoader.readFile("/ad36.bin");
                        int slotA = 20;
                        // If slot 20 is not stored yet, it is seeded with the first 200 bytes of
                        // "/ad36.bin" and saved at once, so later loads find it.
                        bufferB = Config.loadSlot(slotA);
                        if (bufferB == null) {
                            bufferB = new byte[200];
                            for (int k = 0; k < 200; k++) {
                                bufferB[k] = ad36Data[k];
                            }
                            byte[] copy = bufferB;
                            int length = 200;
                            byte[] bs = copy;
                            int slotNo = slotA;
                            Config.saveSlot(slotNo, bs);
                        }
                        grid = new int[2][6];
                        nameSources = new Label[8];
                        bonusTable = new int[38];
                        BoardEngine.initTables();
                        ad36Data = ResourceLoader.readFile("/ad36.bin");
                        int slotB = 37;
                        // `bufferB` is replaced here by slot 37, seeded the same way, so after
                        // this phase it holds slot 37. For slot 20 only its default contents were
                        // persisted.
                        bufferB = Config.loadSlot(slotB);
                        if (bufferB == null) {
                            bufferB = new byte[200];
                            for (int k = 0; k < 200; k++) {
                                bufferB[k] = ad36Data[k];
                            }
                            byte[] copy = bufferB;
                            int length = 200;
                            byte[] bs = copy;
                            int slotNo = slotB;
                            Config.saveSlot(slotNo, bs);
                        }
                        fontData = ResourceLoader.readFile("/ad37.bin");
                        int slotC = 38;
                        // Slot 38 is seeded from "/ad37.bin". `fontData` keeps the whole file, and
                        // `ad38Bytes` keeps the stored copy.
                        ad38Bytes = Config.loadSlot(slotC);
                        if (ad38Bytes == null) {
                            ad38Bytes = new byte[200];
                            for (int k = 0; k < 200; k++) {
                                ad38Bytes[k] = fontData[k];
                            }
                            byte[] copy = ad38Bytes;
                            int length = 200;
                            byte[] bs = copy;
                            int slotNo = slotC;
                            Config.saveSlot(slotNo, bs);
                        }
                        MapRenderer.loadAnimFile();
                        frameArray = new Sprite2[5];
                        // The base colour set is mutated step by step, and each change carries
                        // into every later palette. For example, `colors[5]` stays `colorsA[2]`
                        // for frames 2, 3 and 4.
                        int[] colors = new int[9];
                        colors[7] = 0;
                        colors[0] = 14428714;
                        colors[1] = 14428714;
                        colors[2] = 2631720;
                        colors[3] = 14428714;
                        colors[4] = 15856373;
                        String basePath = "/menuplayer";
                        // Room for four 93-byte palettes (4 × 93 = 372), each holding the 31
                        // three-byte entries passed as 31.
                        byte[] sprData = new byte[372];
                        byte[] palette1;
                        System.arraycopy(palette1 = MapRenderer.buildPalette(colors), 0, sprData, 0, 93);
                        // Only the first 93 bytes have been written so far. The second row of this
                        // two-row sprite therefore reads the zero bytes of the new array.
                        frameArray[0] = Sprite2.createFromBytes(basePath + "_pg00.spr", sprData, 0, 31, 2, false);
                        colors[5] = colorsA[0];
                        byte[] palette2 = MapRenderer.buildPalette(colors);
                        colors[5] = colorsA[1];
                        byte[] palette3 = MapRenderer.buildPalette(colors);
                        colors[5] = colorsA[2];
                        byte[] palette4 = MapRenderer.buildPalette(colors);
                        // The three copies fill disjoint ranges, so their order does not matter:
                        // the layout is `palette2`, `palette3`, `palette4` at offsets 0, 93 and
                        // 186.
                        System.arraycopy(palette4, 0, sprData, 186, 93);
                        System.arraycopy(palette2, 0, sprData, 0, 93);
                        System.arraycopy(palette3, 0, sprData, 93, 93);
                        frameArray[1] = Sprite2.createFromBytes(basePath + "_pg01.spr", sprData, 0, 31, 3, false);
                        colors[6] = colorsA[0];
                        byte[] palette5 = MapRenderer.buildPalette(colors);
                        colors[6] = colorsA[1];
                        byte[] palette6 = MapRenderer.buildPalette(colors);
                        colors[6] = colorsA[2];
                        byte[] palette7 = MapRenderer.buildPalette(colors);
                        System.arraycopy(palette5, 0, sprData, 0, 93);
                        System.arraycopy(palette6, 0, sprData, 93, 93);
                        System.arraycopy(palette7, 0, sprData, 186, 93);
                        // Three palettes vary `colors[6]` across the first three `colorsA` values.
                        frameArray[2] = Sprite2.createFromBytes(basePath + "_pg02.spr", sprData, 0, 31, 3, false);
                        colors[8] = colorsB[0];
                        byte[] palette8 = MapRenderer.buildPalette(colors);
                        colors[8] = colorsB[1];
                        byte[] palette9 = MapRenderer.buildPalette(colors);
                        colors[8] = colorsB[2];
                        byte[] palette10 = MapRenderer.buildPalette(colors);
                        colors[8] = colorsB[3];
                        byte[] palette11 = MapRenderer.buildPalette(colors);
                        System.arraycopy(palette8, 0, sprData, 0, 93);
                        System.arraycopy(palette9, 0, sprData, 93, 93);
                        System.arraycopy(palette10, 0, sprData, 186, 93);
                        System.arraycopy(palette11, 0, sprData, 279, 93);
                        // Four palettes vary `colors[8]` across `colorsB`, filling all 372 bytes.
                        frameArray[3] = Sprite2.createFromBytes(basePath + "_pg03.spr", sprData, 0, 31, 4, false);
                        frameArray[0].setFrame(0);
                        // Taken after frame 0 is selected, so it records that sprite's first
                        // frame.
                        firstFrame = frameArray[0].getFrame(0);
                        colors[7] = 0;
                        byte[] palette12 = MapRenderer.buildPalette(colors);
                        // `colors[7]` runs from 0 to 3, giving one palette row per variant, up to
                        // `colorVariantCount`.
                        colors[7] = 1;
                        byte[] palette13 = MapRenderer.buildPalette(colors);
                        colors[7] = 2;
                        byte[] palette14 = MapRenderer.buildPalette(colors);
                        colors[7] = 3;
                        byte[] palette15 = MapRenderer.buildPalette(colors);
                        System.arraycopy(palette12, 0, sprData, 0, 93);
                        System.arraycopy(palette13, 0, sprData, 93, 93);
                        System.arraycopy(palette14, 0, sprData, 186, 93);
                        System.arraycopy(palette15, 0, sprData, 279, 93);
                        frameArray[4] = Sprite2.createFromBytes(basePath + "_pg04.spr", sprData, 0, 31, colorVariantCount, false);
                        initTextRows();
                        // Sixteen reusable labels, released only by the mode 1 branch of
                        // `unloadScreen`.
                        lineArray = new Label[16];
                        for (int i = 0; i < 16; i++) {
                            lineArray[i] = new Label();
                        }
					}
                    if (newMode == 1 || newMode == 2) {
                        // One int per pixel of the 240x400 screen that `render` overlays.
                        backBuffer2 = new int[96000];
                        effectMode = 0;
                    }
                    break;
                case 5:
                    // The buffer size is the header word at bytes 8-9 minus the word at bytes 6-7;
                    // for example, 0x0200 - 0x0100 gives 256 bytes. Phase 2 must already have
                    // loaded `headerBytes`.
                    decodedBuf = new byte[((headerBytes[8] & 0xFF) | ((headerBytes[9] & 0xFF) << 8))
                            - ((headerBytes[6] & 0xFF) | ((headerBytes[7] & 0xFF) << 8))];
                    int state;
                    // A negative result from `handleState` falls back to the initial state stored
                    // in header byte 16.
                    if ((state = handleState(mode, arg)) < 0) {
                        state = headerBytes[16] & 0xFF;
                    }
                    if (focusedItem >= 0) {
                        // A pending `focusedItem` overrides both sources. It is consumed by
                        // resetting it to -1, so it applies to one screen only.
                        state = focusedItem;
                        focusedItem = -1;
                    }
                    enterState(state);
                    // Forces redraws on the next ten `render` calls so the new state appears.
                    dirty = 10;
                    if (newMode == 3) {
                        computeSlotStates();
                    }
                    return;
                case 6:
                    if (mode == 1 || mode == 2) {
                        // Modes 1 and 2 draw off-screen, and `render` copies the image to the real
                        // target.
                        canvas = Config.createImage(240, 400);
                        canvasGraphics = canvas.createGraphics();
                    }
                    return;
                default:
            }
        } catch (Exception ex) {
            GameCore.stateFlag = 1;
        }
    }

    /**
     * Saves mode-specific settings and drops everything the setup phases created. A failure
     * partway only sets `GameCore.stateFlag` and leaves the remaining fields as they were.
     */
    public static void unloadScreen() {
        try {
            GameCore.introDone = false;
            // Mode-specific saving runs only when phase 2 loaded a header.
            if (headerBytes != null) {
                int curMode;
                switch (curMode = mode) {
                    case 1:
                        if (settings != null) {
                            // In mode 1 a zero in `settings[0]` turns sound on.
                            GameCore.setSoundEnabled(settings[0] == 0);
                            activeIndex = settings[0];
                            // Only the values 0 and 1 change `saveFlag`; any other value keeps the
                            // previous value, which starts as -1 and reads as not ready.
                            if (settings[1] == 0) {
                                saveFlag = 1;
                            } else if (settings[1] == 1) {
                                saveFlag = 0;
                            }
                            GameCore.setSoundReady(saveFlag == 1);
                        }
                        // Slot 1 is not sent while `GameCore.gameState` is 3.
                        if (settings != null && GameCore.gameState != 3) {
                            sendSlot(1);
                        }
                        for (int i = 0; i < 16; i++) {
                            lineArray[i] = null;
                        }
                        lineArray = null;
                        fontData = null;
                        ad38Bytes = null;
                        compressedData = null;
                        cellTable = null;
                        gameState = null;
                        ad36Data = null;
                        bufferB = null;
                        grid = null;
                        bonusTable = null;
                        for (int i = 0; i < 8; i++) {
                            nameSources[i] = null;
                        }
                        nameSources = null;
                        if (blockGrid != null) {
                            blockGrid[0] = null;
                            blockGrid[1] = null;
                        }
                        blockGrid = null;
                        byteTables = null;
                        extraBytes = null;
                        extraTables = null;
                        BoardEngine.releaseTables();
                        break;
                    case 3:
                        if (settings != null) {
                            sendSlot(3);
                            // In mode 3 the test is reversed: sound is on when `settings[0]` is 1.
                            // `saveFlag` comes from `settings[16]`.
                            GameCore.setSoundEnabled(settings[0] == 1);
                            saveFlag = (byte) settings[16];
                            GameCore.setSoundReady(saveFlag == 1);
                        }
                        break;
                    default:
                }
            }
            // Each sprite is released before its reference is dropped.
            if (sprites != null) {
                for (int i = 0; i < sprites.length; i++) {
                    if (sprites[i] != null) {
                        sprites[i].release();
                        sprites[i] = null;
                    }
                }
            }
            sprites = null;
            headerBytes = null;
            decodedBuf = null;
            digitBuffer = null;
            frameTable = null;
            arrowFlags = null;
            flags2 = null;
            frameCount = 0;
            codeOffsets = null;
            charCodes = null;
            bottomBorder = null;
            borderPixels = null;
            if (mode == 1 || mode == 2) {
                canvas = null;
            }
            // The mode 3 label arrays and caches are kept when an exit has been requested.
            if (mode == 3 && !exitRequested) {
                if (labelsA != null) {
                    for (int i = 0; i < 2; i++) {
                        labelsA[i] = null;
                    }
                    labelsA = null;
                }
                cacheSlots = null;
                dirtyFlags = null;
                if (labelsB != null) {
                    for (int i = 0; i < 2; i++) {
                        labelsB[i] = null;
                    }
                    labelsB = null;
                }
            }
            if (frameArray != null) {
                for (int i = 0; i < 5; i++) {
                    frameArray[i] = null;
                }
                frameArray = null;
            }
            // Dropping the overlay and resetting `effectMode` stops `render` from drawing the
            // effect layer.
            backBuffer2 = null;
            effectMode = 0;
            MapRenderer.unloadAnims();
        } catch (Exception ex) {
            GameCore.stateFlag = 1;
        }
    }

	/**
	 * Processes one tick of input. `flags` holds button bits. Bits 512 and 16 are first remapped
	 * to 32 or 64 according to mode and sub-state, then pointer input adds more bits before
	 * `applyButtons` consumes them.
	 */
	public static void handleInput(int flags) {
		int extraFlags;
		// Auto-play is switched off on every call made in sub-states 2 to 4.
		if (subState == 2 || subState == 3 || subState == 4) {
			BattleController.autoPlay = false;
		}

		// Bit 512 is ignored while text is being edited. In mode 1 it jumps to state 24 from
		// sub-states 2 to 4 and otherwise becomes bit 32; in mode 3 its meaning depends on the
		// game state.
		if ((flags & 512) != 0 && !MultiTapTextInput.isEditing()) {
			if (mode == 1) {
				if (subState == 2 || subState == 3 || subState == 4) {
					enterState(24);
				} else {
					flags |= 32;
				}
			} else if (mode == 3) {
				if (GameCore.gameState == 6) {
					if (subState == 4) {
						flags |= 32;
					} else {
						flags |= 64;
					}
				} else if (GameCore.gameState == 7) {
					if (subState == 0 || subState == 7 || subState == 2 || subState == 1 || subState == 8) {
						applyState(3, 0);
					} else {
						flags |= 32;
					}
				}
			}
		}

		// Because && binds tighter than ||, bit 16 becomes 64 when not editing and not (game state
		// 6 with level2 13), and also in mode 3 sub-states 0, 3 and 10 to 13.
		if ((flags & 16) != 0 && (!MultiTapTextInput.isEditing()
				&& (GameCore.gameState != 6 || BattleController.level2 != 13) || mode == 3 && subState == 3
				|| mode == 3 && subState == 0 || mode == 3 && (subState == 10 || subState == 11)
				|| mode == 3 && (subState == 12 || subState == 13))) {
			flags |= 64;
		}

		int state = subState;
		switch (mode) {
		case 1:
			switch (state) {
			// Advances at most one pending step per call: the first index with pending work gains
			// one progress point, then the loop breaks, so the count-up is spread over several
			// ticks.
			case 38:
				if (activeCount > 0) {
					for (int idx = 0; idx < 6; idx++) {
						if (pendingLevels[idx] != 0) {
							activeCount--;
							levelProgress[idx]++;
							pendingLevels[idx]--;
							int bonus = settings[idx + 39];
							if (settings[idx + 33] != 100) {
								// `settings[idx + 39]` is a bonus added to the progress. With
								// progress 8 raised to 9 and a bonus of 1, the sum reaches 10:
								// `settings[idx + 33]` rises by one, capped at 100, progress
								// resets, and the bonus is cleared.
								if (levelProgress[idx] + bonus >= 10) {
									settings[idx + 33] = MathUtil.min(settings[idx + 33] + 1, 100);
									levelProgress[idx] = 0;
									if (settings[idx + 33] == 100) {
										levelProgress[idx] = 10;
									}
									settings[idx + 39] = 0;
									levelBonus[idx]++;
									labelBuffers[1][idx] = makeText(labelBuffers[1][idx],
											new StringBuffer().append("+").append(levelBonus[idx]).toString());
								}
							} else {
								settings[idx + 33] = 100;
								levelProgress[idx] = 10;
							}
							dirty = 1;
							break;
						}
					}
				}
				break;
			}
			break;
		}

		pollInput();
		MultiTapTextInput.onTimer();
		// While editing, the typed bytes are rebuilt into the label for the edited slot and into
		// label 15, which `render` shows as the keyboard's text field.
		if (MultiTapTextInput.isEditing()) {
			int curMode = mode;
			int curSub = subState;
			int modeCopy = curMode;
			switch (curMode) {
			case 1:
				switch (curSub) {
				// Sub-state 33 keeps 12 characters in slot 0. Sub-states 47 and 49 keep 16
				// characters in the slots named by `barOffset` and `counter2`.
				case 33:
					MultiTapTextInput.copyBuffer(nameBytes, 0);
					Label[] labels = labelBuffers[0];
					Label prev = labelBuffers[0][0];
					Label built = textFromBytes(nameBytes, 0, 12);
					Label prevCopy = prev;
					labels[0] = built.copy();
					Label[] labels2 = labelBuffers[0];
					Label prevLast = labelBuffers[0][15];
					Label builtLast = textFromBytes(nameBytes, 0, 12);
					Label prevLastCopy = prevLast;
					labels2[15] = builtLast.copy();
					dirty = 1;
					break;
				case 47:
					MultiTapTextInput.copyBuffer(nameBytes, 0);
					labels = labelBuffers[0];
					int slotA = barOffset;
					prev = labelBuffers[0][barOffset];
					built = textFromBytes(nameBytes, 0, 16);
					prevCopy = prev;
					labels[slotA] = built.copy();
					labels2 = labelBuffers[0];
					prevLast = labelBuffers[0][15];
					builtLast = textFromBytes(nameBytes, 0, 16);
					prevLastCopy = prevLast;
					labels2[15] = builtLast.copy();
					dirty = 1;
					break;
				case 49:
					MultiTapTextInput.copyBuffer(nameBytes, 0);
					labels = labelBuffers[0];
					int slotB = counter2;
					prev = labelBuffers[0][counter2];
					built = textFromBytes(nameBytes, 0, 16);
					prevCopy = prev;
					labels[slotB] = built.copy();
					labels2 = labelBuffers[0];
					prevLast = labelBuffers[0][15];
					builtLast = textFromBytes(nameBytes, 0, 16);
					prevLastCopy = prevLast;
					labels2[15] = builtLast.copy();
					// This case sets three redraws instead of one.
					dirty = 3;
					break;
				}
				break;
			}
		}

		// Record the current touch position, or mark the slot as released
		if (GameCore.pointerDown) {
			// With `touchIndex` 2, x goes to entry 4 and y to entry 5.
			touchPoints[touchIndex << 1] = cursorX;
			touchPoints[(touchIndex << 1) + 1] = cursorY;
		} else {
			touchPoints[touchIndex << 1] = -1;
			touchPoints[(touchIndex << 1) + 1] = -1;
		}

		// -1 means no pointer action this tick; otherwise the turn bits are added, and in game
		// state 6 the pointer bits are added too.
		if ((extraFlags = processPointerInput()) != -1) {
			flags |= nextTurn();
			if (GameCore.gameState == 6) {
				flags |= extraFlags;
				switch (BattleController.level2) {
				case 13:
					// At level2 13, bit 64 sets `flagA` only when `comboCountA` is above 2. At
					// level2 16, bit 64 sets `flagB`, and bit 32 otherwise sets `flagC`.
					if ((flags & 64) != 0 && GameCore.comboCountA > 2) {
						BattleController.players[BattleController.getCurrentSide()].flagA = true;
					}
					break;
				case 16:
					if ((flags & 64) != 0) {
						BattleController.players[BattleController.getCurrentSide()].flagB = true;
					} else if ((flags & 32) != 0) {
						BattleController.players[BattleController.getCurrentSide()].flagC = true;
					}
					break;
				}
			}
		}

		// Buttons are applied only when no effect is running; while `effectMode` is 2, the fade
		// advances and the screen is redrawn every tick.
		if (effectMode == 0) {
			applyButtons(flags);
		}

		if (effectMode == 2) {
			fadeStep();
			dirty = 1;
		}

		// Any remaining bit forces a redraw, and the mode 1 root menu is refreshed as well.
		if (flags != 0) {
			dirty = 1;
			if (mode == 1 && subState == 0) {
				refreshMenu();
			}
		}
	}

    /**
     * Draws one frame. Modes 1 and 2 draw into the off-screen canvas and copy it to `target` at
     * the end; other modes draw straight onto `target`.
     */
    public static void render(Graphics target) {
        idleTicks = 0;
        if (mode == 1 || mode == 2) {
            backBuffer = canvasGraphics;
        } else {
            backBuffer = target;
        }
        Config.setTarget(backBuffer);
        Graphics gc;
        int index;
        int dataA;
        int dataB;
        int dataD;
        int dataC;
        int extraA;
        int extraB;
        int extraC;
        // Mode 3 draws every frame whatever `dirty` holds, but in sub-state 22 only when level2 is
        // 13. During game state 6, drawing waits until `MapRenderer.boxState` is 5.
        if ((dirty > 0 || mode == 3)
                && (mode != 3 || subState != 22 || BattleController.level2 == 13)
                && (MapRenderer.boxState == 5 || GameCore.gameState != 6)) {
            dirty--;
            // Record layout: nine single bytes, of which four are kept for page numbers. Then a
            // length byte and that many bytes plus two more, then two further length-prefixed
            // blocks, after which `copyBuffer` runs.
            if (recordStart >= 0) {
                dataOffset = recordStart;
                dataA = readStringByte();
                dataB = readStringByte();
                readStringByte();
                readStringByte();
                readStringByte();
                readStringByte();
                dataC = readStringByte();
                dataD = readStringByte();
                readStringByte();
                extraA = readStringByte();
                // Skips the first variable block and the two fixed bytes after it. For example, an
                // `extraA` of 4 advances the cursor by 6.
                dataOffset += extraA;
                dataOffset += 2;
                extraB = readStringByte();
                dataOffset += extraB;
                extraC = readStringByte();
                dataOffset += extraC;
                copyBuffer();
                // This early return in mode 3 sub-state 0 also skips the page numbers and effect
                // overlay below.
                if (mode == 3 && subState == 0 && GameCore.gameState != 7) {
                    return;
                }
                drawRecord(0, 0, 0, 0);
                if (MultiTapTextInput.isEditing()) {
                    // Blanks the top 380 rows behind the on-screen keyboard.
                    backBuffer.setClip(0, 0, 240, 400);
                    backBuffer.setColor(0);
                    backBuffer.fillRect(0, 0, 240, 380);
                }
                if (mode != 3) {
                    drawPageNumbers(dataA, dataB, dataC, dataD);
                }
            }
        }
        if (mode == 3) {
            // Mode 3 always draws page numbers with fixed arguments instead of the record's
            // values.
            drawPageNumbers(0, 1, 255, 2);
        } else if (mode == 1 && MultiTapTextInput.isEditing()) {
            // On-screen keyboard: text field on top, then a 4-column grid of letters
            gc = backBuffer;
            gc.setClip(0, 0, 240, 400);
            int x0 = getColumnX(0);
            int y0 = getRowY(0);
            // The text is centred vertically in each key using the font height.
            int textY = y0 + (keyHeight - getFontHeight(0)) / 2;
            gc.setColor(0);
            // The text field spans four key widths, the full width of the grid.
            gc.fillRect(x0, y0, keyWidth << 2, keyHeight);
            gc.setColor(3947339);
            gc.drawRect(x0, y0, keyWidth << 2, keyHeight);
            drawTextLine(120, textY, 0, labelBuffers[0][15], 0,
                    labelBuffers[0][15].length(), 5, 17);
            index = 0;
            // Seven rows of four keys cover the 28 characters of the key string. The index runs
            // row by row, so row 3, cell 2 is index 10, 'K'.
            for (int col = 1; col < 8; col++) {
                int rowY;
                int textYRow = (rowY = getRowY(col))
                        + (keyHeight - getFontHeight(0)) / 2;
                for (int cell = 0; cell < 4; cell++) {
                    // The selected key gets a different fill colour and text style 3 instead of 5.
                    int selected = index == selectedKey ? 1 : 0;
                    int cellX = getColumnX(cell);
                    gc.setColor(selected != 0 ? 16777215 : 0);
                    gc.fillRect(cellX, rowY, keyWidth, keyHeight);
                    gc.setColor(3947339);
                    gc.drawRect(cellX, rowY, keyWidth, keyHeight);
                    char ch;
                    // The '$' key shows the string resolved from id 512 instead of a single
                    // character.
                    if ((ch = "ABCDEFGHIJKLMNOPQRSTUVWXYZ $".charAt(index)) == '$') {
                        tempText = resolveString(tempText, 512, 0);
                        drawTextLine(cellX + keyWidth / 2, textYRow, 0,
                                tempText, 0, tempText.length(),
                                selected != 0 ? 3 : 5, 17);
                    } else {
                        textBuffer.setLength(1);
                        textBuffer.setCharAt(0, ch);
                        drawTextLine(cellX + keyWidth / 2, textYRow, 0,
                                textBuffer, 0, 1,
                                selected != 0 ? 3 : 5, 17);
                    }
                    index++;
                }
            }
        }
        if (mode == 1 || mode == 2) {
            // Copies the finished off-screen frame to the real target.
            target.drawImage(canvas, 0, 0, Sprite2.getAnchor(20));
        }
        // The effect layer is drawn last so it covers the whole 240x400 frame, with alpha
        // processing on.
        if (backBuffer2 != null && effectMode != 0) {
            target.drawRgb(backBuffer2, 0, 240, 0, 0, 240, 400, true);
        }
    }
}
