/*
 * Keeps the game's shared static state in one class, along with the routines that read and rewrite
 * it between screens and matches. updateFlagBits derives four arrow indicators in arrowFlags from
 * scroll and cursor fields. setCursor and handleInput turn pointer positions into on-screen
 * keyboard presses, and walkSprites parses a node tree into cupTable. setupLevelA and setupLevelB
 * copy a lineup from gameState or codeBytes into slotOrder, swap flagged starters with bench
 * slots, then push settings and save. resetLevel selects a stage, clears unit fields and calls
 * applyStageSetup to place units and the ball; markCompleted records a stageResult of 5 that
 * resetLevel later checks.
 */
package unnamed;

final class AppState {
    private static int[][] grid;
    private static int[] cellSizes = new int[2];
    private static byte[] bufferB;
    private static int counter2;
    private static int[] charCodes;
    private static int[] borderPixels;
    public static int[][] cellTable;
    public static int[] gameState;
    public static int height;
    public static int colCount;
    public static boolean hasBonus = false;
    private static int frameTick = 0;
    public static int dirty;
    public static int mode;
    private static StringBuffer resourcePath;
    private static StringBuffer detailText;
    private static byte[] headerBytes;
    private static int retryCount;
    private static int delay;
    private static int timer;
    private static int tableBase;
    private static int combo;
    private static int cursor;
    /**
     * Codes read by hitTestLeft (index 0) and hitTestRight (index 1) to decide whether each bottom
     * corner area responds to a tap.
     */
    private static int[] cursorPos = new int[2];
    public static Sprite2[] sprites;
    public static int[] extraCodes = new int[18];
    public static int counter;
    public static int scrollOffset;
    public static int cursorOffset;
    public static int[] settings;
    /**
     * Shared int store: updateFlagBits writes indices 251 to 254, buildStatusText writes 100 to
     * 109, loadFlagSprite writes 5 and 6, and index 144 is toggled around loadSlotData calls.
     */
    public static int[] arrowFlags;
    private static int currentIndex;
    private static int cursorCount;
    public static int subState;
    public static int lastSubState;
    /**
     * walkSprites subtracts indices 1 and 6 as offsets and uses 7 and 8 as a visible range;
     * updateFlagBits compares indices 0 to 2 and 5 to 7 for arrow states.
     */
    private static int[] cells10 = new int[10];
    /**
     * Scratch registers for walkSprites; every recursion level shares this array, so each call
     * copies what it still needs into locals before recursing.
     */
    private static int[] cells8 = new int[8];
    /**
     * Up to 32 rows of five ints filled by walkSprites: the running retryCount followed by the
     * node's four values.
     */
    private static int[][] cupTable;
    private static int[] buffer6;
    private static int pointerX;
    private static int pointerY;
    /**
     * Cycles 0, 1, 2 through nextTurn.
     */
    private static int turnPhase;
    public static Label textBuffer = new Label(500, 0);
    public static Label[][] labelBuffers;
    private static Label[] leftPanels = new Label[2];
    private static Label[] altRowText = new Label[2];
    public static int[] flags3;
    public static Label tempText = new Label();
    /**
     * Last flag-sprite group loaded per slot, so loadFlagSprite reloads only when the group
     * changes.
     */
    private static int[] cache = new int[2];
    public static int pickFlag;
    public static int dataOffset;
    public static int flagsOffset;
    public static int levelsOffset;
    public static int extraOffset;
    /**
     * Holds -1 before any stage has been entered; resetLevel uses that to switch into the play
     * state.
     */
    protected static int stageIndex;
    protected static int stageVariant;
    public static int stageTimer;
    public static int stageResult;
    protected static int stageStep;
    public static boolean isHome;
    public static int[] barLevels;
    private static int rowCount;
    static int visibleRows;
    /**
     * Index into the 28-key on-screen keyboard while a key is held, or -1 when none is.
     */
    private static int selectedKey = -1;
    private static int keyWidth;
    private static int keyHeight;
    /**
     * packSeed fills the first 12 bytes from settings[18..20].
     */
    private static byte[] nameBytes = new byte[17];
    static byte[] codeBytes = new byte[46];
    public static int[][] slotOrder;

    /**
     * Sets the arrow indicators arrowFlags[253]/[254] and [251]/[252] to 0 or 1. Later blocks
     * overwrite earlier ones, so the mode-1 special cases at the end win. With cursorCount 0 the
     * pair follows cells10[5..7]: a negative cells10[7] hides both, a zero cells10[6] shows only
     * 254, cells10[5] >= cells10[7] shows only 253, otherwise both. 251/252 follow the same
     * pattern on cells10[0..2].
     */
    private static void updateFlagBits() {
        if (cursorCount == 0) {
            if (cells10[7] < 0) {
                arrowFlags[253] = 0;
                arrowFlags[254] = 0;
            } else if (cells10[6] == 0) {
                arrowFlags[253] = 0;
                arrowFlags[254] = 1;
            } else if (cells10[5] >= cells10[7]) {
                arrowFlags[253] = 1;
                arrowFlags[254] = 0;
            } else {
                arrowFlags[253] = 1;
                arrowFlags[254] = 1;
            }

            if (mode == 1 && (subState == 29 || subState == 30)) {
                if (!hasBonus || cells10[7] <= 0) {
                    arrowFlags[253] = 0;
                    arrowFlags[254] = 0;
                }
            }
        } else if (cursorCount == 1) {
            // List scrolling: 253 shows while scrolled down from the top and 254 while rows remain
            // below the window; e.g. scrollOffset 0, cursorOffset 5, counter 8 gives 253=0, 254=1.
            if (scrollOffset <= 0) {
                arrowFlags[253] = 0;
            } else {
                arrowFlags[253] = 1;
            }

            if (scrollOffset + cursorOffset >= counter) {
                arrowFlags[254] = 0;
            } else {
                arrowFlags[254] = 1;
            }
        } else if (MultiTapTextInput.isActive()) {
            // Active text entry hides both vertical arrows; any other cursorCount shows both.
            arrowFlags[253] = 0;
            arrowFlags[254] = 0;
        } else {
            arrowFlags[253] = 1;
            arrowFlags[254] = 1;
        }

        // On sub-state 23 the side arrows depend on gameState[32] exceeding 1, and the down or up
        // arrow is removed at the ends of the row list; without visibleRows the test compares
        // currentIndex with cursorCount instead.
        if (mode == 1 && subState == 23) {
            if (gameState[32] > 1) {
                arrowFlags[251] = 1;
                arrowFlags[252] = 1;
            } else {
                arrowFlags[251] = 0;
                arrowFlags[252] = 0;
            }

            if (visibleRows > 0) {
                if (rowCount == currentIndex + visibleRows) {
                    arrowFlags[254] = 0;
                }
            } else if (currentIndex >= cursorCount - 1) {
                arrowFlags[254] = 0;
            } else if (currentIndex <= 1) {
                arrowFlags[253] = 0;
            }
        } else if (cells10[2] < 0) {
            arrowFlags[251] = 0;
            arrowFlags[252] = 0;
        } else if (cells10[1] == 0) {
            arrowFlags[251] = 0;
            arrowFlags[252] = 1;
        } else if (cells10[0] >= cells10[2]) {
            arrowFlags[251] = 1;
            arrowFlags[252] = 0;
        } else {
            arrowFlags[251] = 1;
            arrowFlags[252] = 1;
        }

        if (mode == 1 && (subState == 47 || subState == 48)) {
            arrowFlags[253] = 0;
            arrowFlags[254] = 0;
        }

        // Sub-state 0 shows exactly one vertical arrow, chosen by arrowFlags[144].
        if (mode == 1 && subState == 0) {
            if (arrowFlags[144] == 0) {
                arrowFlags[253] = 0;
                arrowFlags[254] = 1;
            } else {
                arrowFlags[253] = 1;
                arrowFlags[254] = 0;
            }
        }
    }

    /**
     * Fills labelBuffers[0] with the two sides' match figures: copies of the altRowText captions,
     * ten value labels via setNameLabel, a combined caption line in slot 1 and percentage strings
     * in slots 10 and 11. Each label is stored as a copy because textBuffer is cleared and reused
     * for the next one.
     */
    private static void buildStatusText() {
        Label[] labels = labelBuffers[0];
        Label first = labelBuffers[0][0];
        Label source = altRowText[0];
        Label target = first;
        labels[0] = source.copy();
        Label[] labelsb = labelBuffers[0];
        Label secondSlot = labelBuffers[0][1];
        Label sourceB = altRowText[1];
        Label targetB = secondSlot;
        labelsb[1] = sourceB.copy();
        // Side 0's share of stat 7 as a whole percentage, e.g. 3 and 1 give 3*100/4 = 75. When
        // side 0 has none the share is 0, which also keeps the division off a zero total. Side 1
        // gets 100 minus it, so the two always add to 100 even after truncation (2 and 1 give 66
        // and 34).
        if (Players.matchStats[0][7] > 0) {
            arrowFlags[100] = Players.matchStats[0][7] * 100 / (Players.matchStats[0][7] + Players.matchStats[1][7]);
        } else {
            arrowFlags[100] = 0;
        }

        arrowFlags[101] = 100 - arrowFlags[100];
        arrowFlags[102] = Players.matchStats[0][6];
        arrowFlags[103] = Players.matchStats[1][6];
        arrowFlags[104] = Players.matchStats[0][8];
        arrowFlags[105] = Players.matchStats[1][8];
        arrowFlags[106] = Players.matchStats[0][9];
        arrowFlags[107] = Players.matchStats[1][9];
        arrowFlags[108] = Players.matchStats[0][10];
        arrowFlags[109] = Players.matchStats[1][10];
        // flagIndex walks arrowFlags[100..109] in order, so label slot k (2 to 11) is passed
        // arrowFlags[98 + k].
        int flagIndex = 100;

        int i2;
        for (i2 = 0; i2 < 10; ++i2) {
            setNameLabel(0, i2 + 2, arrowFlags[flagIndex++]);
        }

        // Slot 1 is overwritten with both captions joined around tempText after
        // measureText(tempText, 57, 0).
        textBuffer.setLength(0);
        textBuffer.append(altRowText[0]);
        textBuffer.append(" ");
        measureText(tempText, 57, 0);
        textBuffer.append(tempText);
        textBuffer.append(" ");
        textBuffer.append(altRowText[1]);
        Label[] labelsc = labelBuffers[0];
        Label secondC = labelBuffers[0][1];
        Label bufferC = textBuffer;
        Label targetC = secondC;
        labelsc[1] = bufferC.copy();

        // Runs after the loop above, so slots 10 and 11 end up holding the two percentages with a
        // % sign, e.g. "75%" and "25%".
        for (i2 = 0; i2 < 2; ++i2) {
            textBuffer.setLength(0);
            textBuffer.appendInt(arrowFlags[i2 + 100]);
            textBuffer.append("%");
            Label[] labelsd = labelBuffers[0];
            Label slotD = labelBuffers[0][i2 + 10];
            Label bufferD = textBuffer;
            Label targetD = slotD;
            labelsd[i2 + 10] = bufferD.copy();
        }
    }

    /**
     * Gives all 18 units of both squads the same starting values in fields 6, 52, 61 and 79, and
     * clears BattleController.ghostPositions.
     */
    private static void resetPlayerStats() {
        for (int i1 = 0; i1 < 2; ++i1) {
            for (int i2 = 0; i2 < 18; ++i2) {
                Players.squads[i1][i2][6] = 0;
                Players.squads[i1][i2][52] = 0;
                Players.squads[i1][i2][61] = 0;
                Players.squads[i1][i2][79] = 25600;
            }
        }

        BattleController.ghostPositions = null;
    }

    /**
     * Reads a 16-bit little-endian table offset from headerBytes[8..9] (bytes 0x10 and 0x02 give
     * 0x0210 = 528). It builds five frames from the sprites whose indices are stored at that
     * offset and six bytes after it. The & 255 masks read the bytes as 0 to 255 rather than as
     * negative values. Entries 0 and 3 are the same frame.
     */
    public static Object[] getSpriteSet() {
        tableBase = headerBytes[8] & 255 | (headerBytes[9] & 255) << 8;
        Object[] frames;
        (frames = new Object[5])[0] = sprites[headerBytes[tableBase] & 255].getFrame(3);
        frames[1] = sprites[headerBytes[tableBase + 6] & 255].getFrame(8);
        frames[2] = sprites[headerBytes[tableBase + 6] & 255].getFrame(4);
        frames[3] = sprites[headerBytes[tableBase] & 255].getFrame(3);
        frames[4] = sprites[headerBytes[tableBase] & 255].getFrame(5);
        return frames;
    }

    /**
     * Stores valueA and valueB in settings[206] and [207], clears settings[253], enters state 31
     * and sets arrowFlags[3] and [4] before setDimensions(19, 9).
     */
    private static void setupSession(int valueA, int valueB, int valueC, int valueD, int valueE, int valueF, int valueG, int valueH, int valueI) {
        settings[206] = valueA;
        settings[207] = valueB;
        settings[253] = 0;
        enterState(31);
        arrowFlags[4] = 230;
        arrowFlags[3] = -1;
        setDimensions(19, 9);
    }

    /**
     * Stores the pointer position that handleInput tests against the on-screen keys.
     */
    public static void setCursor(int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    /**
     * Fills all six buffer6 entries with -1.
     */
    private static void resetSlots() {
        for (int i1 = 0; i1 < 6; ++i1) {
            buffer6[i1] = -1;
        }
    }

    /**
     * Advances turnPhase around 0, 1, 2 and raises dirty; the return value is always 0.
     */
    public static int nextTurn() {
        dirty = 1;
        turnPhase = (turnPhase + 1) % 3;
        return 0;
    }

    /**
     * Returns true when cursorPos[0] holds one of the listed codes and the point lies in the 80x25
     * area at (0, 375). The code chosen per case only matters for whether it is -1.
     */
    private static boolean hitTestLeft(int x, int y) {
        int i3;

        if (cursorPos[0] != 7
                && cursorPos[0] != 19
                && cursorPos[0] != 18
                && cursorPos[0] != 83
                && cursorPos[0] != 84
                && cursorPos[0] != 848
                && cursorPos[0] != 528) {
            if (cursorPos[0] == 21) {
                i3 = 1;
            } else if (cursorPos[0] == 14) {
                i3 = 4;
            } else {
                i3 = -1;
            }
        } else {
            i3 = 3;
        }

        if (i3 != -1 && MathUtil.inRect(x, y, 0, 375, 80, 25)) {
            return true;
        }

        return false;
    }

    /**
     * Returns true when cursorPos[1] is 8, 527 or 22, or when mode 1 is on sub-state 44, and the
     * point lies in the 80x48 area at (160, 375).
     */
    private static boolean hitTestRight(int x, int y) {
        int i3;

        if (cursorPos[1] != 8 && cursorPos[1] != 527) {
            if (cursorPos[1] == 22) {
                i3 = 2;
            } else if (mode == 1 && subState == 44) {
                i3 = 4;
            } else {
                i3 = -1;
            }
        } else {
            i3 = 0;
        }

        return i3 != -1 && MathUtil.inRect(x, y, 160, 375, 80, 48);
    }

    /**
     * Drives the on-screen keyboard while multi-tap text entry is active. Its 4 columns by 7 rows
     * map onto the 28 characters of the key string, key index row*4 + col. Holding the pointer
     * over a key only selects it.
     */
    private static void handleInput() {
        if (MultiTapTextInput.isActive()) {
            int col = -1;
            int row = -1;

            for (int i3 = 0; i3 < 4; ++i3) {
                int colX = getColumnX(i3);
                if (pointerX >= colX && pointerX < colX + keyWidth) {
                    col = i3;
                    break;
                }
            }

            // getRowY is called with 1 to 7, so the last row ends at y 375; row stores the
            // zero-based index.
            for (int i3 = 1; i3 < 8; ++i3) {
                int rowY = getRowY(i3);
                if (pointerY >= rowY && pointerY < rowY + keyHeight) {
                    row = i3 - 1;
                    break;
                }
            }

            if (GameCore.pointerDown && row >= 0 && col >= 0) {
                // E.g. row 6, column 3 gives 27, the '$' key.
                selectedKey = (row << 2) + col;
            } else {
                // The key is typed when the pointer is released; '$' deletes
                if (selectedKey != -1) {
                    // Also reached while the pointer is still down but outside the grid, so
                    // sliding off a selected key enters it; 36 is the char code of '$'.
                    char key;
                    if ((key = "ABCDEFGHIJKLMNOPQRSTUVWXYZ $".charAt(selectedKey)) == 36) {
                        MultiTapTextInput.deleteChar();
                    } else {
                        MultiTapTextInput.insertChar(key, true);
                        MultiTapTextInput.insertChar('-', false);
                    }

                    // Cleared so each selection is entered only once.
                    selectedKey = -1;
                }
            }
        }
    }

    /**
     * Left edge of a column, centring four keyWidth-wide columns in 240 pixels; keyWidth 50 puts
     * them at 20, 70, 120 and 170.
     */
    private static final int getColumnX(int index) {
        return keyWidth * index + (240 - (keyWidth << 2)) / 2;
    }

    /**
     * Top of a row, counted up from y 375: index 7 starts one keyHeight above it, index 1 seven
     * above.
     */
    private static final int getRowY(int index) {
        return 375 - keyHeight * (8 - index);
    }

    // Walks a node tree read from the data stream and records up to 32 leaf entries in cupTable
    private static int walkSprites(int index, int flagsIn, int offsetX, int offsetY) {
        // regs aliases the shared cells8, so nested calls overwrite it; the position is copied
        // into i5 and i6 before children are walked.
        int[] regs = cells8;
        int header = readUnsignedByte();

        int i5;
        for (i5 = 0; i5 < 4; ++i5) {
            regs[i5] = readUnsignedShort();
        }

        // Bit 1 from the parent makes this node scroll, so cells10[1] and cells10[6] are
        // subtracted. When cells10[7] is positive, a y outside 0 to cells10[8]-1 sets bit 2, which
        // blocks recording and is passed on to the children.
        if ((flagsIn & 1) != 0) {
            flagsIn = 0;
            regs[0] -= cells10[1];
            regs[1] -= cells10[6];
            if (cells10[7] > 0
                    && (regs[1] < 0 || regs[1] >= cells10[8])) {
                flagsIn = 2;
            }
        }

        // Coordinates become absolute by adding the parent's position.
        regs[0] += offsetX;
        regs[1] += offsetY;
        i5 = regs[0];
        int i6 = regs[1];
        int childCount;
        // The low two header bits pick the node kind: 0 or 1 has children, 3 is a leaf with
        // entries, 2 has neither. Each set flag bit adds to retryCount, a running count that a
        // recorded leaf stores as its first value.
        if ((header & 3) < 2) {
            childCount = readUnsignedByte();
            if ((header & 128) != 0) {
                ++retryCount;
            }

            if ((header & 64) != 0) {
                ++retryCount;
            }

            // Bit 32 makes every child of this node scroll-adjusted.
            if ((header & 32) != 0) {
                ++retryCount;
                flagsIn = 1;
            }

            // Bit 16 moves the children's origin left by cells10[1].
            if ((header & 16) != 0) {
                i5 -= cells10[1];
            }

            if ((header & 8) != 0) {
                ++retryCount;
            }

            // Keeps a copy of the node's four values in cells8[4..7].
            System.arraycopy(regs, 0, regs, 4, 4);
        } else {
            if ((header & 3) == 3) {
                ++retryCount;
                int entryCount = readUnsignedByte();
                // Each entry adds 2, plus 1 when its top bit is set or its low three bits
                // otherwise; e.g. entry 5 adds 7.
                for (int i7 = 0; i7 < entryCount; ++i7) {
                    retryCount += 2;
                    int entry;
                    if (((entry = readUnsignedByte()) & 128) != 0) {
                        ++retryCount;
                    } else if ((entry & 128) == 0) {
                        retryCount += entry & 7;
                    }
                }

                // Only leaves with header bit 128 take a table index. The index advances even when
                // the row is not written, so rows keep their tree-order position, and nodes past
                // the 32nd are counted but dropped.
                if ((header & 128) != 0) {
                    if ((flagsIn & 2) == 0 && index < 32) {
                        cupTable[index][0] = retryCount;
                        cupTable[index][1] = regs[0];
                        cupTable[index][2] = regs[1];
                        cupTable[index][3] = regs[2];
                        cupTable[index][4] = regs[3];
                    }

                    retryCount += 4;
                    int length = readUnsignedByte();
                    retryCount += length;
                    ++index;
                }

                return index;
            }

            retryCount += 2;
            childCount = 0;
        }

        // Each child receives and returns the next free cupTable index, so the count threads
        // through the whole tree.
        for (int i7 = 0; i7 < childCount; ++i7) {
            index = walkSprites(index, flagsIn, i5, i6);
        }

        return index;
    }

    /**
     * Resets the match clock and tick count, deactivates both team controllers and finishes any
     * controller state that reports done.
     */
    private static void beginFrame() {
        MatchHud.startTime = System.currentTimeMillis();
        TeamController first = BattleController.players[0];
        BattleController.players[1].active = false;
        first.active = false;
        GameCore.tickCount = 0;

        for (int i1 = 0; i1 < 2; ++i1) {
            if (BattleController.players[i1].state.isDone()) {
                BattleController.players[i1].state.finish();
            }
        }

        // A pending settings[1] raises the difficulty by one and is cleared, so it applies once.
        if (settings[1] > 0) {
            BattleController.applyDifficulty(++BattleController.difficulty);
            settings[1] = 0;
        }

        if (BattleController.mode == 5) {
            BattleController.cooldownTimer = (int) GameCanvas.nowMillis();
        }

        Effects.showStat(BattleController.getCurrentSide(), Players.matchStats[BattleController.getCurrentSide()][4]);
        GameCore.setState(6);
        // Returns to the saved sub-state, or to 22 when none was saved (negative).
        if (lastSubState >= 0) {
            enterState(lastSubState);
        } else {
            enterState(22);
        }

        dirty = 0;
    }

    /**
     * Packs settings[18], [19] and [20] into nameBytes[0..11] as big-endian ints; 0x01020304
     * becomes 1, 2, 3, 4.
     */
    private static void packSeed() {
        int i1 = 0;

        for (int i2 = 0; i2 < 12; i2 += 4) {
            nameBytes[i2] = (byte) (settings[i1 + 18] >>> 24);
            nameBytes[i2 + 1] = (byte) (settings[i1 + 18] >> 16);
            nameBytes[i2 + 2] = (byte) (settings[i1 + 18] >> 8);
            nameBytes[i2 + 3] = (byte) settings[i1 + 18];
            ++i1;
        }
    }

    /**
     * Builds the lineup from gameState: the slot order comes from gameState[9..26]. Any of the
     * first 11 slots whose flags3 entry has a bit of mask 504 set is swapped with a bench slot.
     * Swaps are written back to gameState so both stay in step, then settings and results are
     * refreshed and saveConfig runs last.
     */
    static void setupLevelA() {
        isHome = true;
        settings[200] = gameState[29];
        settings[194] = 2;
        gameState[0] = 1;
        // extraCodes is loaded only when pickFlag is 1; both branches load flags3 and barLevels.
        if (pickFlag == 1) {
            loadInts(flags3, 256, flagsOffset, false);
            loadInts(barLevels, 18, levelsOffset, false);
            loadInts(extraCodes, 18, extraOffset, false);
        } else {
            loadInts(flags3, 256, flagsOffset, false);
            loadInts(barLevels, 18, levelsOffset, false);
        }

        for (int i1 = 0; i1 < 18; ++i1) {
            slotOrder[0][i1] = gameState[i1 + 9];
        }

        for (int i1 = 0; i1 < 18; ++i1) {
            if (i1 < 11 && (flags3[slotOrder[0][i1]] & 504) > 0) {
                arrowFlags[144] = 0;
                // The starter's role is read with arrowFlags[144] at 0; bench roles in the search
                // below are read from arrowFlags[146..152] after this reload with it at 1.
                loadSlotData(false);
                int role = Effects.roleOf(arrowFlags[i1 + 11]);
                arrowFlags[144] = 1;
                loadSlotData(false);

                // Look for a bench slot (11-17) to swap with, loosening the match level up to twice
                int i2 = 11;
                int i3 = 0;
                // Level i3 starts at 0 and is passed to isValidTarget; after all seven bench slots
                // fail, i2 wraps to 11 and i3 rises, up to 2. A candidate fails if a starter's
                // entry equals i2, its own flags3 entry has a 504 bit, or its role does not pass
                // at this level.
                while (true) {
                    int i4 = 0;
                    for (int i5 = 0; i5 < 11; ++i5) {
                        if (slotOrder[0][i5] == i2 || (flags3[slotOrder[0][i2]] & 504) > 0
                                || !isValidTarget(role, Effects.roleOf(arrowFlags[146 + (i2 - 11)]), i3)) {
                            i4 = 1;
                            ++i2;
                            break;
                        }
                    }

                    if (i2 == 18 && i3 != 2) {
                        i2 = 11;
                        ++i3;
                    }

                    // Swaps on the first passing candidate, or once i2 has passed 17 at the last
                    // level.
                    if (i4 == 0 || i2 >= 18) {
                        int i5 = slotOrder[0][i1];
                        slotOrder[0][i1] = slotOrder[0][i2];
                        slotOrder[0][i2] = i5;
                        gameState[i1 + 9] = slotOrder[0][i1];
                        gameState[i2 + 9] = slotOrder[0][i2];
                        break;
                    }
                }
            }
        }

        applyFlags(true);
        settings[202] = gameState[5];
        settings[203] = gameState[6];
        settings[5] = gameState[2];
        settings[6] = gameState[3];
        settings[7] = gameState[4];
        // gameState[7] chooses between BoardEngine.markResults and highlighting the cellTable row
        // picked by gameState[30].
        if (gameState[7] == 1) {
            BoardEngine.markResults();
        } else {
            BoardEngine.updateHighlight(cellTable[gameState[30]]);
        }

        saveConfig();
    }

    /**
     * Runs the same lineup repair as setupLevelA, but the lineup comes from codeBytes[4..21] and
     * settings from codeBytes[0..2] and [26..28]. Swapped entries are cast back to bytes. It also
     * sets codeBytes[24] and calls updateResultLabels and initPlayers before saveConfig.
     */
    private static void setupLevelB() {
        settings[194] = 4;
        settings[230] = 0;
        settings[200] = codeBytes[0];
        isHome = true;
        codeBytes[24] = 1;
        loadInts(flags3, 256, flagsOffset, false);
        loadInts(barLevels, 18, levelsOffset, false);
        if (pickFlag == 1) {
            loadInts(extraCodes, 18, extraOffset, false);
        }

        for (int i1 = 0; i1 < 18; ++i1) {
            slotOrder[0][i1] = codeBytes[i1 + 4];
        }

        for (int i1 = 0; i1 < 18; ++i1) {
            if (i1 < 11 && (flags3[slotOrder[0][i1]] & 504) > 0) {
                arrowFlags[144] = 0;
                loadSlotData(false);
                int role = Effects.roleOf(arrowFlags[i1 + 11]);
                arrowFlags[144] = 1;
                loadSlotData(false);

                // Look for a bench slot (11-17) to swap with, loosening the match level up to twice
                int i2 = 11;
                int i3 = 0;
                while (true) {
                    int i4 = 0;
                    for (int i5 = 0; i5 < 11; ++i5) {
                        if (slotOrder[0][i5] == i2 || (flags3[slotOrder[0][i2]] & 504) > 0
                                || !isValidTarget(role, Effects.roleOf(arrowFlags[146 + (i2 - 11)]), i3)) {
                            i4 = 1;
                            ++i2;
                            break;
                        }
                    }

                    if (i2 == 18 && i3 != 2) {
                        i2 = 11;
                        ++i3;
                    }

                    if (i4 == 0 || i2 >= 18) {
                        int i5 = slotOrder[0][i1];
                        slotOrder[0][i1] = slotOrder[0][i2];
                        slotOrder[0][i2] = i5;
                        codeBytes[i1 + 4] = (byte) slotOrder[0][i1];
                        codeBytes[i2 + 4] = (byte) slotOrder[0][i2];
                        break;
                    }
                }
            }
        }

        applyFlags(true);
        settings[202] = codeBytes[1];
        settings[203] = codeBytes[2];
        settings[5] = codeBytes[26];
        settings[6] = codeBytes[27];
        settings[7] = codeBytes[28];
        BoardEngine.updateResultLabels();
        initPlayers();
        saveConfig();
    }

    /**
     * Splits value into a group of 26 and a position within it, stored in arrowFlags[slot + 5];
     * value 30 gives group 1, position 4 and path "/flags02.spr". sprites[slot + 26] is loaded
     * only when the group differs from cache[slot].
     */
    private static void loadFlagSprite(int slot, int value) {
        int group = value / 26;
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("/flags0");
        buffer.append(new StringBuffer().append("").append(group + 1).toString());
        buffer.append(".spr");
        String path = buffer.toString();
        arrowFlags[slot + 5] = value - group * 26;
        if (cache[slot] != group) {
            cache[slot] = group;
            // The old sprite reference is dropped before the load.
            sprites[slot + 26] = null;
            sprites[slot + 26] = Sprite2.load(path);
        }
    }

    /**
     * Enters a stage: resets the controller, HUD and counters and gives every unit of both squads
     * field 52 = 2 and field 28 = 0. It stops the ball, then sets field 52 back to 0 and zero
     * motion only for the units the stage uses.
     */
    private static void resetLevel(int level) {
        // Read before stageIndex is overwritten; true only on the first entry, while stageIndex is
        // still -1.
        boolean playerDefined = stageIndex == -1;
        BattleController.players[0].target = null;
        BattleController.players[0].reset();
        BattleController.activeSide = 0;
        BattleController.stepCount = 0;
        BattleController.moveCount = 0;
        MatchHud.reset();
        MatchHud.hudTimer = 0;

        for (int i2 = 0; i2 < 2; ++i2) {
            for (int i3 = 0; i3 < 18; ++i3) {
                Players.squads[i2][i3][52] = 2;
                Players.squads[i2][i3][28] = 0;
            }
        }

        clearStatusFlags();
        if (BallPhysics.isRunning()) {
            BallPhysics.stop(Players.ball, 0);
        }

        Players.clearMotion(Players.ball);
        Players.ball[6] = 0;
        switch (level) {
            case 0:
            case 4:
                for (int i2 = 0; i2 < 18; ++i2) {
                    Players.setMotion(Players.squads[0][i2], 0, 0, 0);
                    Players.squads[0][i2][52] = 0;
                }
                break;
            case 1:
                Players.squads[0][2][52] = 0;
                Players.squads[0][3][52] = 0;
                Players.squads[1][9][52] = 0;
                break;
            case 2:
                Players.squads[0][9][52] = 0;
                break;
            case 3:
                // Case 3 uses squad 0 units 1 to 11, not 0 to 10.
                for (int i2 = 0; i2 < 11; ++i2) {
                    Players.setMotion(Players.squads[0][i2 + 1], 0, 0, 0);
                    Players.squads[0][i2 + 1][52] = 0;
                }
                break;
            case 5:
                for (int i2 = 0; i2 < 11; ++i2) {
                    Players.squads[0][i2][52] = 0;
                    Players.setMotion(Players.squads[0][i2], 0, 0, 0);
                }

                Players.squads[1][0][52] = 0;
                Players.setMotion(Players.squads[1][0], 0, 0, 0);
                break;
            case 6:
                for (int i2 = 0; i2 < 18; ++i2) {
                    Players.setMotion(Players.squads[0][i2], 0, 0, 0);
                    Players.squads[0][i2][52] = 0;
                }

                Players.squads[1][0][52] = 0;
        }

        stageIndex = level;
        // stageVariant survives only a restart after markCompleted, which sets stageResult to 5.
        if (stageResult != 5) {
            stageVariant = 0;
        }

        stageResult = 0;
        // Twenty times the frame rate, e.g. frameRate 20 gives 400.
        stageTimer = GameCore.frameRate * 20;
        BattleController.setState(2, -1, -1, -1);
        // Must follow the stageIndex assignment, since applyStageSetup switches on it.
        applyStageSetup();
        MatchHud.setFadeDirection(true);
        if (playerDefined) {
            GameCore.setState(6);
            enterState(22);
        }
    }

    /**
     * Places units and ball for the current stageIndex. Squad 0's first 11 units return to the
     * coordinates in their fields 25 and 26 and the ball is cleared. Each case then sets its own
     * positions, owners, motion and stageStep.
     */
    private static void applyStageSetup() {
        BattleController.players[0].target = null;
        BattleController.players[0].reset();
        Players.selectedUnit = null;

        for (int i1 = 0; i1 < 11; ++i1) {
            int[] unit;
            Players.setPosition(unit = Players.squads[0][i1], unit[25], unit[26], 0);
            unit[28] = 0;
        }

        Players.clearMotion(Players.ball);
        Players.ball[6] = 0;
        Players.ball[2] = 0;
        switch (stageIndex) {
            case 0:
                Effects.reset();
                Players.setOwner(Players.squads[0][7], 0);
                stageStep = 0;
                break;
            case 1:
                Players.setPosition(Players.squads[0][3], 14359, 8003, 0);
                Players.setPosition(Players.squads[0][2], 14359, 16007, 0);
                Players.setMotion(Players.squads[0][2], 0, 0, 13);
                Players.setPosition(Players.squads[1][9], 12311, 21127, 0);
                Players.setOwner(Players.squads[1][9], 1);
                Players.setMotion(Players.squads[1][9], 0, 0, 9);
                stageStep = 2;
                stageResult = 0;
                MatchHud.reset();
                break;
            case 2:
                BattleController.setState(2, -1, -1, -1);
                Players.setPosition(Players.squads[0][9], 12311, 27126, 0);
                Players.ball[11] = 0;
                Players.squads[0][9][22] = 0;
                Players.setMotion(Players.squads[0][9], 0, 0, 13);
                Players.setOwner(Players.squads[0][9], 0);
                Players.squads[0][9][22] = 0;
                Players.setPosition(Players.squads[1][0], 12311, 31247, 0);
                Players.squads[0][9][32] = -1;
                Players.squads[0][9][33] = -1;
                stageStep = 4;
                break;
            case 3:
                Effects.clear();
                Effects.reset();
                BattleController.setState(2, -1, -1, -1);
                Players.setPosition(Players.squads[0][2], 12311, 7193, 0);
                Players.ball[11] = 0;
                Players.setMotion(Players.squads[0][2], 0, 0, 13);
                Players.setOwner(Players.squads[0][2], 0);
                Players.squads[0][2][22] = 0;
                stageStep = 7;
                break;
            case 4:
                Players.setPosition(Players.squads[0][7], 6155, 24012, 0);
                Players.setMotion(Players.squads[0][7], 0, 0, 13);
                Players.setOwner(Players.squads[0][7], 0);
                stageStep = 9;
                break;
            case 5:
                stageStep = 11;
                Players.setPosition(Players.squads[1][0], 12311, 32015, 0);
                Players.setMotion(Players.squads[1][0], 0, 0, 0);
                BattleController.activeSide = 0;
                Players.matchPhase[1] = 5;
                BattleController.activeUnit2 = Players.squads[0][5];
                BattleController.boardSide = 0;
                BattleController.ghostPositions = Players.squads[0][5];
                BattleController.activeUnit = Players.squads[1][5];
                // Variant 0 or 1 picks the ball spot, and the target fields get the same
                // coordinates as the ball.
                switch (stageVariant) {
                    case 0:
                        Players.setPosition(Players.squads[0][5], 12311, 6723, 0);
                        Players.ball[0] = 12311;
                        BattleController.targetX2 = 12311;
                        Players.ball[1] = 8003;
                        BattleController.targetY2 = 8003;
                        break;
                    case 1:
                        Players.setPosition(Players.squads[0][5], 12311, 22732, 0);
                        Players.ball[0] = 12311;
                        BattleController.targetX2 = 12311;
                        Players.ball[1] = 24012;
                        BattleController.targetY2 = 24012;

                        // Variant 1 also gives squad 0 units 7 and 8 field 52 = 2.
                        for (int i1 = 2; i1 < 4; ++i1) {
                            Players.squads[0][i1 + 5][52] = 2;
                        }
                }

                BattleController.setState(9, 25, -1, -1);
                break;
            case 6:
                Players.setPosition(Players.squads[0][9], 14359, 16007, 0);
                Players.setOwner(Players.squads[0][9], 0);
        }
    }

    /**
     * Ends the stage as completed; stageResult 5 lets the next resetLevel keep stageVariant.
     */
    public static void markCompleted() {
        stageTimer = 0;
        stageResult = 5;
        MatchHud.boxState = 3;
        MatchHud.setFadeDirection(false);
    }

    /**
     * Zeroes the stage timer and moves the HUD box from state 2 to 3; other box states are left as
     * they are.
     */
    public static void resetSkipFlag() {
        stageTimer = 0;
        if (MatchHud.boxState == 2) {
            MatchHud.boxState = 3;
        }
    }

}
