/*
 * Keeps the menu and game-setup state in static fields and turns one menu input into changes to
 * that state through handleMenuEvent. Each call passes a section, an item, an action code and a
 * key bit mask. Section 1 starts game modes, edits names, stores score records and swaps slot
 * entries. Section 3 handles sound, focus and the flow after a match. Setup values are read as
 * 4-bit fields from compressedData at an offset from readShort. Results go into the shared
 * settings, gameState and arrowFlags arrays and into BattleController and BoardEngine, screens
 * change through enterState or applyState, and some actions call handleMenuEvent again with
 * another action code.
 */
package unnamed;

final class AppState {
    private static int[][] grid;
    private static int[] cellSizes = new int[2];
    /**
     * Table of 20-byte records. Bytes 0–15 hold a name copied from nameBytes and bytes 16–19 a
     * big-endian score. Action 107 writes record barOffset and then stores the whole array under
     * record key 37.
     */
    private static byte[] bufferB;
    /**
     * Index of the bufferB record and of the labelBuffers[0] entry that action 107 writes; record
     * n starts at byte n * 20.
     */
    private static int barOffset;
    /**
     * Same 20-byte layout as bufferB, filled from BattleController.bonusScore by action 120 and
     * stored under record key 38.
     */
    private static byte[] bonusRecords;
    /**
     * Index of the bonusRecords record and of the labelBuffers[0] entry that action 120 writes.
     */
    private static int counter2;
    private static int[] charCodes;
    private static int[] borderPixels;
    /**
     * One row per group. Action 67 zeroes nine rows across 137 columns. Column 10 holds a group's
     * entry count, which action 72 copies into groupSize and cursorCount and action 28 tests
     * against 5.
     */
    public static int[][] cellTable;
    /**
     * Group shown by action 72. It wraps within 0 to gameState[32] - 1, so stepping down from 0
     * moves to the last group.
     */
    private static int currentGroup;
    public static int gameMode;
    /**
     * Shared game record; action 67 zeroes entries 0 to 32. Entry 29 is the chosen bonusTable
     * value, 32 the group count, 30 the current group, and 7 a round kind that actions 64 and 104
     * test against 1 and 3.
     */
    public static int[] gameState;
    public static int leagueId;
    public static int tickCounter;
    public static int colCount;
    public static int dirty;
    public static int mode;
    private static int activeIndex = -1;
    private static byte[] headerBytes;
    private static int dataOffset;
    private static int minSpeed;
    private static int maxSpeed;
    private static int retryCount;
    private static byte[] decodedBuf;
    /**
     * Sprite sheets; the frame height of entry 48 sets groupOffset and the frame size of entry 59
     * sets the scaled image size in action 103.
     */
    public static Sprite2[] sprites;
    private static byte[] digitBuffer;
    public static int anchor = 0;
    /**
     * Seven per-player statistics copied from Board.playerStats by action 18. Action 104 adds
     * entries 0 to 3 into the running totals settings[46] to settings[49].
     */
    private static int[] layoutOffsets = new int[7];
    /**
     * Six pending amounts built by action 18. Action 104 goes ahead only when all six are zero or
     * activeCount is not positive.
     */
    private static int[] pendingLevels = new int[6];
    /**
     * Result of action 104's last all-zero check on pendingLevels.
     */
    private static boolean flagA = false;
    public static int counter;
    public static int scrollOffset;
    public static int[] settings;
    /**
     * Shared menu selection words. Entries 0 to 2 are option values. Entries 2 and 3 also carry
     * packed follow-up targets for action 87. Entry 9 holds the first tapped cell, or 255 when no
     * cell is held. Entry 144 equal to 1 shifts cells by 11, and entries 11 to 21 receive a
     * formation row.
     */
    public static int[] arrowFlags;
    private static int currentIndex;
    private static int cursorCount;
    private static int numBars;
    private static int cursorY;
    public static int subState;
    public static int lastSubState;
    private static int animFrame;
    private static int animCount;
    private static int cursorX;
    public static int focusedItem;
    public static Label[][] labelBuffers;
    private static Label headerText;
    private static Label bottomButton;
    private static int activeCount;
    private static int effectMode;
    /**
     * Record bytes addressed by readShort offsets. Bytes 27 and 28 of a record each pack two 4-bit
     * fields that the setup actions unpack.
     */
    static byte[] compressedData;
    static int scrollOffset2;
    private static int[][] extraTables;
    public static boolean exitRequested;
    public static int layoutType;
    public static int pickFlag;
    private static int counterX;
    /**
     * listMenuId, listFirstItem, listTitleId and listItemCount are set by actions 81 to 84.
     * Actions 83 and 84 change only the menu and title, so the first item and count keep their
     * earlier values.
     */
    private static int listMenuId;
    private static int listFirstItem;
    private static int listTitleId;
    private static int listItemCount;
    /**
     * Per-mode slot numbers. Modes 0, 1, 2 and 3 set modeSlotA to 8, 9, 10 and 11, with modeSlotB
     * four higher and modeSlotC eight higher. Action 104 sends barLevels to modeSlotB.
     */
    public static int modeSlotA;
    public static int modeSlotB;
    public static int modeSlotC;
    public static boolean autoPlay = false;
    /**
     * -1 means no option is pending; action 65 sets it, and actions 11 to 17 branch on it.
     */
    protected static int pendingOption;
    public static int[] barLevels;
    private static int groupSize;
    /**
     * Row-major grid of entry values with bonusColumns per row, read at arrowFlags[0] *
     * bonusColumns + arrowFlags[1]. For example, with 4 columns, row 2 and column 3 read index 11.
     */
    private static int[] bonusTable;
    private static int bonusColumns = 0;
    private static int baseValue = 51;
    private static int auxCounter = 0;
    private static int groupOffset;
    public static boolean autoPlayFlag = false;
    private static int auxState = 0;
    /**
     * Name being edited. Text input edits up to 12 characters, and the first 16 bytes are copied
     * into a 20-byte record.
     */
    private static byte[] nameBytes = new byte[17];
    /**
     * Edit position that MultiTapTextInput reports after a commit. The byte there is checked for
     * the value 45 and, when it matches, replaced with 0 to end the name.
     */
    private static int nameCursor = 0;
    /**
     * Sixteen rows of eight bytes; action 64 copies only column 1 of each row into rounds16.
     */
    static byte[][] bitTable = new byte[16][8];
    /**
     * Byte 0 is copied into settings[200], bytes 1 and 2 take arrowFlags[1] and arrowFlags[2]
     * under layout 3, and byte 29 equal to 1 sends action 104 to state 25.
     */
    static byte[] codeBytes = new byte[46];
    static int[] rounds16 = new int[16];
    /**
     * Two rows of 18 slot positions, reset to 0 through 17 by action 28 before a mode starts.
     */
    public static int[][] slotOrder;
    public static int[] movesUsed;
    /**
     * flagC and flagD are set by action 118 on key bit 2 and key bit 1. Once either is set, action
     * 118 ignores all later input.
     */
    private static boolean flagC;
    private static boolean flagD;

    // Handles one menu event; returns the key mask, cleared where the event consumed it.
    private static int handleMenuEvent(int section, int item, int keys, int action) {
        // The first switch looks at the item, not the action. Item 29 of section 1 therefore
        // checks for the end of a group on any action, before the action switch below also runs.
        switch (section) {
            case 1:
                switch (item) {
                    case 29:
                        System.out.println("Menu01Attributes.M01MENU_M_RESULTS");
                        // A mask of 80 tests key bits 16 and 64 together, the confirm test used
                        // throughout; a mask of 3 tests bits 1 and 2, and 32 tests the back bit.
                        if ((keys & 80) != 0) {
                            System.out.println("CupProgression.checkForEndOfGroup()");
                            BoardEngine.checkForEndOfGroup();
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // The second switch acts on the action code. For section 1, actions 5 to 24 also get the
        // shared slot handling after this switch.
        switch (section) {
            case 1:
                switch (action) {
                    case 2:
                        // Starts mode -1 in layout 2 from the entry at settings[200]. Action 119
                        // does the same setup and also sets autoPlayFlag.
                        if ((keys & 80) != 0) {
                            gameMode = -1;
                            settings[194] = 1;
                            BattleController.mode = 1;
                            layoutType = 2;
                            resetMoveCounters2();
                            int offset = readShort(settings[200]);
                            // The & 15 after the shift keeps the high nibble whatever the byte's
                            // sign. Byte 0xE7 (-25) shifts to -2, and -2 & 15 gives 14. The next
                            // line caps that to 13, and the low nibble 7 goes into settings[7].
                            settings[202] = (compressedData[offset + 27] >> 4) & 15;
                            settings[202] = MathUtil.min(settings[202], 13);
                            settings[203] = 1;
                            settings[5] = compressedData[offset + 28] & 15;
                            settings[6] = (compressedData[offset + 28] >> 4) & 15;
                            settings[7] = compressedData[offset + 27] & 15;
                        }
                        break;
                    case 27:
                        if ((keys & 80) != 0) {
                            gameMode = 0;
                            layoutType = 2;
                            settings[194] = 0;
                            BattleController.mode = 3;
                            initSlotOrder();
                        }
                        break;
                    case 28:
                        // Key bits 1 or 2 move the cursor, bit 32 returns to the state saved in
                        // cursorY, and a confirm starts the chosen entry. More than one of these
                        // can act in the same call.
                        if ((keys & 3) != 0) {
                            moveCursor(1);
                        }
                        if ((keys & 32) != 0) {
                            enterState(cursorY);
                        }
                        if ((keys & 80) != 0) {
                            // The full game setup runs unless the battle is in mode 5 with layout
                            // 2. That case only records the entry and restarts the session in the
                            // else branch.
                            if (BattleController.mode != 5 || layoutType != 2) {
                                // The selected grid cell picks the entry, and its record bytes
                                // fill gameState[2] to gameState[4]. gameState[5] is kept as it is
                                // in mode 3.
                                gameState[29] = bonusTable[(arrowFlags[0] * bonusColumns) + arrowFlags[1]];
                                settings[194] = 2;
                                int offset = readShort(gameState[29]);
                                if (gameMode != 3) {
                                    gameState[5] = (compressedData[offset + 27] >> 4) & 15;
                                }
                                gameState[6] = 1;
                                gameState[2] = compressedData[offset + 28] & 15;
                                gameState[3] = (compressedData[offset + 28] >> 4) & 15;
                                gameState[4] = compressedData[offset + 27] & 15;
                                // Resets the 18 slot positions in gameState[9..26] and both
                                // slotOrder rows to 0 through 17 before the mode-specific calls
                                // below.
                                for (int idx = 0; idx < 18; idx++) {
                                    gameState[idx + 9] = idx;
                                }
                                for (int row = 0; row < 2; row++) {
                                    for (int col = 0; col < 18; col++) {
                                        slotOrder[row][col] = col;
                                    }
                                }
                                switch (gameMode) {
                                    case 0:
                                        BoardEngine.selectMode();
                                        // Deals slots for each of the gameState[32] groups,
                                        // passing group 0's entry count minus one as the bound.
                                        for (int idx = 0; idx < gameState[32]; idx++) {
                                            BoardEngine.assignRandomSlots(cellTable[idx], cellTable[0][10] - 1);
                                        }
                                        // When the current group has exactly 5 entries, it is
                                        // swapped to the front and round 0 is scored right away.
                                        if (cellTable[gameState[30]][10] == 5) {
                                            BoardEngine.swapToFront();
                                            BoardEngine.scoreRound(0);
                                        }
                                        gameState[7] = 0;
                                        gameState[0] = 1;
                                        saveConfig();
                                        break;
                                    case 1:
                                    case 3:
                                        System.out.println("WORLDCUP_TYPE_FINALS");
                                        // Modes 1 and 3 copy all 32 initial slots into slotLayout
                                        // before the game starts.
                                        System.arraycopy(BoardEngine.initialSlots, 0, BoardEngine.slotLayout, 0, 32);
                                        BoardEngine.startGame();
                                        break;
                                    case 2:
                                        BoardEngine.initDeal();
                                        BoardEngine.startGame();
                                        break;
                                }
                                // Mode 3 always opens state 52; the others open the state number
                                // returned by getRowCount.
                                if (gameMode == 3) {
                                    enterState(52);
                                } else {
                                    enterState(getRowCount());
                                }
                            } else {
                                // Battle mode 5 path: the chosen entry becomes settings[200], the
                                // counters 230 and 232 are cleared, and 233 and 234 keep copies of
                                // 200 and 201 before the session resets and state 0 opens.
                                settings[200] = bonusTable[(arrowFlags[0] * bonusColumns) + arrowFlags[1]];
                                settings[230] = 0;
                                settings[232] = 0;
                                settings[201] = 1;
                                settings[233] = settings[200];
                                settings[234] = settings[201];
                                resetState(false, false);
                                initSlotOrder();
                                initPlayers();
                                enterState(0);
                            }
                        }
                        break;
                    case 29:
                        // An else-if chain, so only the first matching key acts. Bits 1 or 2 move
                        // the cursor by 2, bit 32 resets the battle mode, and a confirm only
                        // refreshes settings[202] from the chosen entry.
                        if ((keys & 3) != 0) {
                            moveCursor(2);
                        } else if ((keys & 32) != 0) {
                            BattleController.mode = 0;
                        } else if ((keys & 80) != 0) {
                            int index = bonusTable[(arrowFlags[0] * bonusColumns) + arrowFlags[1]];
                            int offset = readShort(index);
                            settings[202] = (compressedData[offset + 27] >> 4) & 15;
                            settings[202] = MathUtil.min(settings[202], 13);
                        }
                        break;
                    case 33:
                        if ((keys & 3) != 0) {
                            // True when arrowFlags[0] is 0, which turns sound on and requests mode
                            // 0 if sound 0 is loaded, otherwise mode 1. Any other value turns
                            // sound off and resets it.
                            boolean allDone = arrowFlags[0] == 0;
                            GameCore.setSoundEnabled(allDone);
                            if (allDone) {
                                if (GameCore.isSoundLoaded(0)) {
                                    BattleController.requestMode(0);
                                } else {
                                    BattleController.requestMode(1);
                                }
                            } else {
                                GameCore.resetSound();
                            }
                        }
                        break;
                    case 35:
                        if ((keys & 3) != 0) {
                            // Here arrowFlags[1] equal to 0 turns readiness on at level 200.
                            // Section 3 action 4 reads arrowFlags[2] and uses 1 as the enabling
                            // value instead.
                            counterX = arrowFlags[1];
                            GameCore.setSoundReady(counterX == 0);
                            if (counterX == 0) {
                                GameCore.setSoundLevel(200);
                            }
                        }
                        break;
                    case 61:
                        if ((keys & 80) != 0) {
                            // Actions 61, 62, 63 and 71 only preset gameMode, the three mode
                            // slots, layout 1 and pickFlag, then reset the config. Only action 62
                            // (mode 3) uses pickFlag 2.
                            System.out.println("M01DEFINE_OVERRIDE_INTOSEASON");
                            gameMode = 0;
                            modeSlotA = 8;
                            modeSlotB = 12;
                            modeSlotC = 16;
                            layoutType = 1;
                            pickFlag = 1;
                            resetConfig();
                        }
                        break;
                    case 62:
                        if ((keys & 80) != 0) {
                            gameMode = 3;
                            layoutType = 1;
                            pickFlag = 2;
                            modeSlotA = 11;
                            modeSlotB = 15;
                            modeSlotC = 19;
                            resetConfig();
                        }
                        break;
                    case 63:
                        if ((keys & 80) != 0) {
                            gameMode = 2;
                            modeSlotA = 10;
                            modeSlotB = 14;
                            modeSlotC = 18;
                            layoutType = 1;
                            pickFlag = 1;
                            resetConfig();
                        }
                        break;
                    case 64:
                        if ((keys & 32) != 0) {
                            enterState(cursorY);
                        }
                        if ((keys & 80) != 0) {
                            // In battle mode 5, a confirm here runs action 69's restart path with
                            // the same section, item and keys.
                            if (BattleController.mode == 5) {
                                handleMenuEvent(section, item, keys, 69);
                            } else if (settings[194] == 4) {
                                settings[230] = 0;
                                settings[200] = codeBytes[0];
                                packSeed();
                                if (gameMode == 3) {
                                    labelBuffers[0][0] = readString(nameBytes, 0, 12).duplicate();
                                    bottomButton = labelBuffers[0][0].duplicate();
                                    enterState(37);
                                } else {
                                    enterState(35);
                                }
                            } else {
                                initSlotOrder();
                                layoutType = 1;
                                // pickFlag 2 comes only from action 62. It measures the label and
                                // rebuilds the name label and bottomButton from the first 12 name
                                // bytes.
                                if (pickFlag == 2) {
                                    measureText(labelBuffers[0][1], 9, 0);
                                    packSeed();
                                    labelBuffers[0][0] = readString(nameBytes, 0, 12).duplicate();
                                    bottomButton = labelBuffers[0][0].duplicate();
                                }
                                // Round kind 3 copies column 1 of bitTable into rounds16 and moves
                                // to layout 3. Kind 1 prepares choices and the next level. Any
                                // other kind checks for the end of the group.
                                if (gameState[7] == 3) {
                                    for (int idx = 0; idx < 16; idx++) {
                                        rounds16[idx] = bitTable[idx][1];
                                    }
                                    BoardEngine.buildLabelTexts();
                                    layoutType = 3;
                                    settings[200] = codeBytes[0];
                                    if (gameMode == 3) {
                                        enterState(37);
                                    } else {
                                        enterState(35);
                                    }
                                } else if (gameState[7] == 1) {
                                    BoardEngine.prepareChoices();
                                    BoardEngine.setPairsForMode();
                                    setupLevelA();
                                    initPlayers();
                                    enterState(getRowCount());
                                } else {
                                    BoardEngine.checkForEndOfGroup();
                                }
                            }
                        }
                        break;
                    case 65:
                        if ((keys & 80) != 0) {
                            settings[200] = 0;
                            settings[230] = 0;
                            settings[232] = 0;
                            settings[201] = 1;
                            settings[233] = settings[200];
                            settings[234] = settings[201];
                            BattleController.mode = 2;
                            gameMode = -1;
                            layoutType = 2;
                            settings[194] = 0;
                            resetState(false, false);
                            initSlotOrder();
                            initPlayers();
                            pendingOption = -1;
                        }
                        break;
                    case 67:
                        if ((keys & 80) != 0) {
                            if (BattleController.mode == 5) {
                                handleMenuEvent(section, item, keys, 68);
                                BattleController.introStep = 0;
                                sendHeader();
                            } else {
                                // Full reset: clears gameState 0 to 32 and nine cellTable rows of
                                // 137 columns, saves, then opens state 16 for pickFlag 1 or state
                                // 33 otherwise.
                                resetState(true, false);
                                for (int idx = 0; idx < 33; idx++) {
                                    gameState[idx] = 0;
                                }
                                for (int idx = 0; idx < 9; idx++) {
                                    for (int col = 0; col < 137; col++) {
                                        cellTable[idx][col] = 0;
                                    }
                                }
                                gameState[0] = 0;
                                saveConfig();
                                enterState(pickFlag == 1 ? 16 : 33);
                            }
                        }
                        break;
                    case 68:
                        // Case 68 has no break, so a confirm also runs case 69's body with action
                        // still equal to 68. That later sets lapIndex to 0 and opens state 16.
                        if ((keys & 80) != 0) {
                            BattleController.creditsCount = 0;
                            BattleController.introStep = 0;
                            BattleController.resetRound();
                        }
                    case 69:
                        if ((keys & 80) != 0) {
                            // Clears the session counters 230 and 232 and copies settings[200] and
                            // settings[201] into 233 and 234, the same reset that actions 28 and
                            // 65 do.
                            settings[230] = 0;
                            settings[232] = 0;
                            settings[201] = 1;
                            settings[233] = settings[200];
                            settings[234] = settings[201];
                            settings[194] = 0;
                            layoutType = 2;
                            resetState(false, false);
                            initSlotOrder();
                            initPlayers();
                            // The team view opens only when rankPosition differs from
                            // creditsCount. The count then becomes the second team choice.
                            if (BattleController.rankPosition != BattleController.creditsCount) {
                                openTeamView();
                            }
                            Board.teamChoices[1] = BattleController.creditsCount;
                            BattleController.phase = 3;
                            BattleController.mode = 5;
                            BattleController.introStep = 1;
                            if (action == 68) {
                                BattleController.lapIndex = 0;
                                enterState(16);
                            } else if (BattleController.lapIndex < 200) {
                                applyState(mode, 0);
                            } else {
                                BattleController.introStep = 0;
                                sendHeader();
                                enterState(46);
                            }
                        }
                        break;
                    case 71:
                        if ((keys & 80) != 0) {
                            System.out.println("M01DEFINE_OVERRIDE_WORLDCUP_FINALS");
                            gameMode = 1;
                            modeSlotA = 9;
                            modeSlotB = 13;
                            modeSlotC = 17;
                            layoutType = 1;
                            pickFlag = 1;
                            resetConfig();
                        }
                        break;
                    case 72:
                        // With only one group there is nothing to cycle. Bit 1 steps back and bit
                        // 2 forward, both wrapping. With 4 groups, stepping back from 0 gives 3.
                        if ((keys & 3) != 0 && gameState[32] > 1) {
                            if ((keys & 1) != 0) {
                                if (currentGroup == 0) {
                                    currentGroup = gameState[32] - 1;
                                } else {
                                    currentGroup--;
                                }
                            } else if (currentGroup == gameState[32] - 1) {
                                currentGroup = 0;
                            } else {
                                currentGroup++;
                            }
                            currentIndex = 1;
                            cursorCount = cellTable[currentGroup][10];
                            groupSize = cursorCount;
                            cursorCount++;
                            BoardEngine.fillRowSlots(cellTable[currentGroup]);
                            BoardEngine.updateCellStates(cellTable[currentGroup]);
                            BoardEngine.buildCellText(gameState[7], currentGroup, gameState[31], 10);
                            // Shifts the group down by the rows it lacks out of six. With a frame
                            // height of 10 and groupSize 4, groupOffset is 10 * 2 = 20.
                            groupOffset = sprites[48].getFrameHeight(0) * (6 - groupSize);
                        }
                        break;
                    case 78:
                        if ((keys & 80) != 0) {
                            if (gameMode == 3) {
                                enterState(37);
                            } else {
                                enterState(35);
                            }
                        }
                        break;
                    case 79:
                        if ((keys & 80) != 0) {
                            performSwap(0, true);
                        }
                        break;
                    case 81:
                        listMenuId = 81;
                        listFirstItem = 183;
                        listTitleId = 190;
                        // The item count is inclusive of both ends: 189 - 183 + 1 gives 7 items.
                        listItemCount = (189 - listFirstItem) + 1;
                        break;
                    case 82:
                        listMenuId = 82;
                        listFirstItem = 197;
                        listTitleId = 213;
                        listItemCount = 15;
                        break;
                    case 83:
                        listMenuId = 80;
                        listTitleId = 162;
                        break;
                    case 84:
                        listMenuId = 13;
                        listTitleId = 163;
                        break;
                    case 86:
                        // Zeroing both the local mask and GameCore.keyState means the caller gets
                        // 0 back and the press is not handled again.
                        if ((keys & 3) != 0 && listItemCount != 0) {
                            scrollOffset = 0;
                            keys = 0;
                            GameCore.keyState = 0;
                        }
                        break;
                    case 87:
                        // arrowFlags[2] (confirm) and arrowFlags[3] (back) pack a kind in the top
                        // byte and a code in the low 24 bits, with -1 meaning none. For example,
                        // 0x02000045 calls handleMenuEvent again with action 69. Any other nonzero
                        // kind calls applyState with the code, and kind 0 opens a plain state.
                        if ((keys & 80) != 0 && arrowFlags[2] != -1) {
                            if ((arrowFlags[2] >> 24) != 0) {
                                if ((arrowFlags[2] >> 24) == 2) {
                                    handleMenuEvent(mode, subState, keys, arrowFlags[2] & 16777215);
                                } else {
                                    applyState(mode, arrowFlags[2] & 16777215);
                                }
                            } else {
                                enterState(settings[253]);
                            }
                        }
                        if ((keys & 32) != 0 && arrowFlags[3] != -1) {
                            if ((arrowFlags[3] >> 24) != 0) {
                                if ((arrowFlags[3] >> 24) == 2) {
                                    handleMenuEvent(mode, subState, keys, arrowFlags[3] & 16777215);
                                } else {
                                    applyState(mode, arrowFlags[3] & 16777215);
                                }
                            } else {
                                enterState(arrowFlags[3]);
                            }
                        }
                        break;
                    case 99:
                        if ((keys & 80) != 0) {
                            // A confirm starts editing when no edit is running. During an edit,
                            // only bit 64 commits the pending character, advances currentIndex and
                            // shortens the label when the cursor byte is 45.
                            if (MultiTapTextInput.isEditing()) {
                                if ((keys & 64) != 0) {
                                    currentIndex++;
                                    MultiTapTextInput.commitPending();
                                    nameCursor = MultiTapTextInput.getCursor();
                                    if (nameBytes[nameCursor] == 45) {
                                        nameBytes[nameCursor] = 0;
                                        labelBuffers[0][0] = readString(nameBytes, 0, nameCursor).duplicate();
                                    }
                                }
                            } else {
                                // Edits nameBytes from position nameCursor with a limit of 12. The
                                // keys are cleared so the starting press does not also type.
                                MultiTapTextInput.init(0, 12, nameBytes, nameCursor);
                                keys = 0;
                                GameCore.keyState = 0;
                            }
                        } else if ((keys & 32) != 0) {
                            if (MultiTapTextInput.isEditing()) {
                                // During an edit, the back bit commits only when the pointer is
                                // not held down. With no edit running, it leaves for state 11.
                                if (!GameCore.pointerDown) {
                                    currentIndex++;
                                    MultiTapTextInput.commitPending();
                                    nameCursor = MultiTapTextInput.getCursor();
                                    if (nameBytes[nameCursor] == 45) {
                                        nameBytes[nameCursor] = 0;
                                        labelBuffers[0][0] = readString(nameBytes, 0, nameCursor).duplicate();
                                    }
                                }
                            } else {
                                enterState(11);
                            }
                        }
                        // While editing, any mask without bit 64 is returned as 0, so keys meant
                        // for text entry do not reach other handlers.
                        if (MultiTapTextInput.isEditing() && (keys & 64) == 0) {
                            keys = 0;
                        }
                        break;
                    case 102:
                        BoardEngine.updateScroll(keys);
                        break;
                    case 103:
                        if ((keys & 3) != 0) {
                            // Drops the old tables, then rescales source image arrowFlags[3] to
                            // sprite 59's frame size.
                            measureText(labelBuffers[0][1], 35, arrowFlags[3] + 1);
                            extraTables = null;
                            extraTables = Effects.scaleImage(Effects.sourceImages[arrowFlags[3]], 1, sprites[59].getFrameWidth(0), sprites[59].getFrameHeight(0), 0, 0);
                        }
                        break;
                    case 104:
                        boolean allDone = true;
                        // Stays true when activeCount is 0 or every pendingLevels entry is 0. One
                        // nonzero entry blocks the confirm below.
                        if (activeCount > 0) {
                            for (int idx = 0; idx < 6; idx++) {
                                if (pendingLevels[idx] != 0) {
                                    allDone = false;
                                    break;
                                }
                            }
                        }
                        flagA = allDone;
                        if ((keys & 80) != 0 && flagA) {
                            if (gameState[7] == 1) {
                                BoardEngine.prepareChoices();
                                // Packs both teams' entry 6 into one int, team 1 in the upper 16
                                // bits. For example, values 2 and 1 give 2 | (1 << 16) = 65538.
                                BoardEngine.scorePairs(Board.teamStats[0][6] | (Board.teamStats[1][6] << 16));
                            } else if (gameState[7] == 3) {
                                BoardEngine.computeBracketScores(Board.teamStats[0][6] | (Board.teamStats[1][6] << 16));
                                BoardEngine.mergeBrackets();
                            } else {
                                BoardEngine.buildPairings(cellTable[gameState[30]], gameState[1], cellTable[gameState[30]][10]);
                                BoardEngine.scoreRound(Board.teamStats[0][6] | (Board.teamStats[1][6] << 16));
                                saveConfig();
                            }
                            // Adds this match to the running totals: settings[45] counts matches
                            // and 46 to 49 sum the layoutOffsets values.
                            settings[45]++;
                            settings[46] += layoutOffsets[2];
                            settings[47] += layoutOffsets[0];
                            settings[49] += layoutOffsets[3];
                            settings[48] += layoutOffsets[1];
                            loadMenuDefaults();
                            // settings[68] is the integer mean of settings[33] to settings[38]. A
                            // sum of 40 gives 6.
                            int total = 0;
                            for (int col = 0; col < 6; col++) {
                                total += settings[col + 33];
                            }
                            settings[68] = total / 6;
                            sendSlot(mode);
                            for (int col = 0; col < 18; col++) {
                                // All 18 bar levels reset to 25600 and are sent to slot modeSlotB.
                                barLevels[col] = 25600;
                            }
                            sendIntArray(barLevels, 18, modeSlotB, false);
                            // Only round kind 3 skips the group check. It opens state 25 while a
                            // match is unplayed or codeBytes[29] is 1, otherwise state 37.
                            if (gameState[7] != 3) {
                                BoardEngine.checkForEndOfGroup();
                            } else if (BoardEngine.hasUnplayedMatch(codeBytes[0], 0) || codeBytes[29] == 1) {
                                enterState(25);
                            } else {
                                enterState(37);
                            }
                        }
                        break;
                    case 107:
                        if ((keys & 80) != 0) {
                            if (MultiTapTextInput.isEditing()) {
                                // Commits the name, then copies its first 16 bytes into record
                                // barOffset of bufferB, followed by the score.
                                if ((keys & 64) != 0) {
                                    MultiTapTextInput.commitPending();
                                    nameCursor = MultiTapTextInput.getCursor();
                                    if (nameBytes[nameCursor] == 45) {
                                        nameBytes[nameCursor] = 0;
                                        labelBuffers[0][barOffset] = readString(nameBytes, 0, nameCursor).duplicate();
                                    }
                                    for (int idx = 0; idx < 16; idx++) {
                                        bufferB[(barOffset * 20) + idx] = nameBytes[idx];
                                    }
                                    // Writes the score big-endian into bytes 16 to 19. A score of
                                    // 70000 (0x00011170) becomes 0x00, 0x01, 0x11, 0x70.
                                    bufferB[barOffset * 20 + 16] = (byte) (BattleController.getScore() >>> 24);
                                    bufferB[(barOffset * 20) + 16 + 1] = (byte) (BattleController.getScore() >> 16);
                                    bufferB[(barOffset * 20) + 16 + 2] = (byte) (BattleController.getScore() >> 8);
                                    bufferB[(barOffset * 20) + 16 + 3] = (byte) BattleController.getScore();
                                    setDimensions(19, 9);
                                }
                            } else {
                                // A confirm with no edit running stores the whole bufferB table
                                // under key 37 and opens state 43.
                                enterState(43);
                                AppLauncher.storeRecord(37, bufferB);
                            }
                        }
                        break;
                    case 111:
                        if ((keys & 1) != 0) {
                            toggleShirtSprite(0);
                        } else if ((keys & 2) != 0) {
                            toggleShirtSprite(1);
                        } else if ((keys & 80) != 0) {
                            applyState(mode, 0);
                        }
                        break;
                    case 112:
                        // Copies the 11 entries of formation row arrowFlags[1] into
                        // arrowFlags[11..21]. There is no break, so the exit handling of action
                        // 113 also runs.
                        if ((keys & 3) != 0) {
                            for (int idx = 0; idx < 11; idx++) {
                                arrowFlags[idx + 11] = Effects.formations[arrowFlags[1]][idx];
                            }
                        }
                    case 113:
                        // Bit 32 always passes this test. A confirm passes only when autoPlay is
                        // off and the layout is 2.
                        if ((keys & 32) != 0 || ((keys & 80) != 0 && !autoPlay && layoutType == 2)) {
                            if (autoPlay) {
                                drawBattleMenu();
                            } else {
                                cursorY = subState;
                                applyPatches(true);
                                switch (layoutType) {
                                    case 1:
                                        gameState[5] = arrowFlags[1];
                                        gameState[6] = arrowFlags[2];
                                        enterState(19);
                                        break;
                                    case 2:
                                        // In layout 2, the back bit returns to the battle menu
                                        // instead of saving the two choices.
                                        if (!autoPlay && (keys & 32) != 0) {
                                            drawBattleMenu();
                                            break;
                                        }
                                        settings[202] = arrowFlags[1];
                                        settings[203] = arrowFlags[2];
                                        enterState(40);
                                        break;
                                    case 3:
                                        codeBytes[1] = (byte) arrowFlags[1];
                                        codeBytes[2] = (byte) arrowFlags[2];
                                        enterState(35);
                                        break;
                                }
                            }
                        }
                        break;
                    case 116:
                        if ((keys & 32) != 0) {
                            enterState(cursorY);
                        }
                        if ((keys & 80) != 0) {
                            enterState(14);
                        }
                        break;
                    case 117:
                        if ((keys & 80) != 0) {
                            gameMode = 0;
                            BattleController.mode = 5;
                            handleMenuEvent(section, item, keys, 68);
                        }
                        break;
                    case 118:
                        // Input is handled only while neither flag is set; the first press of bit
                        // 1 or bit 2 sets one and ends later handling of this action.
                        if (!flagC && !flagD) {
                            if ((keys & 3) != 0) {
                                if ((keys & 1) != 0) {
                                    flagD = true;
                                } else {
                                    flagC = true;
                                }
                            } else if ((keys & 80) != 0) {
                                cursorY = subState;
                                switch (((int[]) null)[0]) {
                                    case 0:
                                        BattleController.gameOver = true;
                                        BattleController.isLooping = false;
                                        enterState(11);
                                        break;
                                    case 1:
                                        GameCore.setState(8);
                                        break;
                                    case 2:
                                        enterState(10);
                                        break;
                                    case 3:
                                        enterState(7);
                                        break;
                                    case 4:
                                        enterState(6);
                                        break;
                                    case 5:
                                        enterState(24);
                                        break;
                                }
                            }
                        }
                        break;
                    case 119:
                        // Same setup as action 2, with autoPlayFlag set first.
                        if ((keys & 80) != 0) {
                            autoPlayFlag = true;
                            gameMode = -1;
                            settings[194] = 1;
                            BattleController.mode = 1;
                            layoutType = 2;
                            resetMoveCounters2();
                            int offset = readShort(settings[200]);
                            settings[202] = (compressedData[offset + 27] >> 4) & 15;
                            settings[202] = MathUtil.min(settings[202], 13);
                            settings[203] = 1;
                            settings[5] = compressedData[offset + 28] & 15;
                            settings[6] = (compressedData[offset + 28] >> 4) & 15;
                            settings[7] = compressedData[offset + 27] & 15;
                        }
                        break;
                    case 120:
                        if ((keys & 80) != 0) {
                            if (MultiTapTextInput.isEditing()) {
                                if ((keys & 64) != 0) {
                                    // Same steps as action 107, but into bonusRecords at record
                                    // counter2, with bonusScore as the score and 38 as the record
                                    // key.
                                    MultiTapTextInput.commitPending();
                                    nameCursor = MultiTapTextInput.getCursor();
                                    if (nameBytes[nameCursor] == 45) {
                                        nameBytes[nameCursor] = 0;
                                        labelBuffers[0][counter2] = readString(nameBytes, 0, nameCursor).duplicate();
                                    }
                                    for (int idx = 0; idx < 16; idx++) {
                                        bonusRecords[(counter2 * 20) + idx] = nameBytes[idx];
                                    }
                                    bonusRecords[counter2 * 20 + 16] = (byte) (BattleController.bonusScore >>> 24);
                                    bonusRecords[(counter2 * 20) + 16 + 1] = (byte) (BattleController.bonusScore >> 16);
                                    bonusRecords[(counter2 * 20) + 16 + 2] = (byte) (BattleController.bonusScore >> 8);
                                    bonusRecords[(counter2 * 20) + 16 + 3] = (byte) BattleController.bonusScore;
                                    setDimensions(19, 9);
                                }
                            } else {
                                enterState(43);
                                AppLauncher.storeRecord(38, bonusRecords);
                            }
                        }
                        break;
                    case 138:
                    case 139:
                        if ((keys & 80) != 0) {
                            // Action 138 checks settings[208] and 139 checks settings[209]; only
                            // the value 168 moves GameCore to state 8.
                            int index = action == 138 ? 208 : 209;
                            if (settings[index] == 168) {
                                GameCore.setState(8);
                            }
                        }
                        break;
                }
                // Actions 5 to 24 are slot cells, with the cell index equal to action minus 5.
                if (action >= 5 && action <= 24) {
                    if ((keys & 80) != 0) {
                        if (BattleController.mode == 5) {
                            // In battle mode 5, action 5 does nothing. Action 9 sets rank 4; with
                            // arrowFlags[144] equal to 1 the rank becomes 15 and creditsCount
                            // becomes 8.
                            if (action > 5) {
                                BattleController.rankPosition = action - 5;
                                BattleController.creditsCount = BattleController.rankPosition;
                                if (arrowFlags[144] == 1) {
                                    BattleController.rankPosition += 11;
                                    BattleController.creditsCount = 8;
                                    openTeamView();
                                }
                                BattleController.introStep = 1;
                                sendHeader();
                                applyState(1, 0);
                            }
                        } else {
                            int cell = action - 5;
                            if (arrowFlags[144] == 1) {
                                cell += 11;
                            }
                            int previous = arrowFlags[9];
                            int side = BattleController.getCurrentSide();
                            // getCellState returning -1 means the cell takes part in the two-tap
                            // swap. Any other value opens a session for that value.
                            int idx = getCellState(cell, side);
                            if (idx == -1) {
                                // The first tap stores the cell in arrowFlags[9]. The second tap
                                // resets it to 255 and acts on the pair. Tapping the same cell
                                // twice only clears the selection.
                                if (previous == 255) {
                                    arrowFlags[9] = cell;
                                } else {
                                    boolean refresh = true;
                                    arrowFlags[9] = 255;
                                    if (cell != previous) {
                                        // Only when exitRequested is set and the two cells lie on
                                        // opposite sides of index 11 is this a substitution. For
                                        // example, previous 3 and cell 14 send 14 to setSlotSecond
                                        // and 3 to setSlotFirst, whichever was tapped first.
                                        if (exitRequested && ((cell >= 11 || previous >= 11) && (cell < 11 || previous < 11))) {
                                            if (cell > previous) {
                                                setSlotSecond(movesUsed[BattleController.getCurrentSide()], cell, BattleController.getCurrentSide());
                                                setSlotFirst(movesUsed[BattleController.getCurrentSide()], previous, BattleController.getCurrentSide());
                                            } else {
                                                setSlotSecond(movesUsed[BattleController.getCurrentSide()], previous, BattleController.getCurrentSide());
                                                setSlotFirst(movesUsed[BattleController.getCurrentSide()], cell, BattleController.getCurrentSide());
                                            }
                                            switch (layoutType) {
                                                case 1:
                                                    gameState[5] = arrowFlags[1];
                                                    gameState[6] = arrowFlags[2];
                                                    break;
                                                case 2:
                                                    settings[202] = arrowFlags[1];
                                                    settings[203] = arrowFlags[2];
                                                    break;
                                                case 3:
                                                    codeBytes[1] = (byte) arrowFlags[1];
                                                    codeBytes[2] = (byte) arrowFlags[2];
                                                    break;
                                            }
                                            // settings[202] and settings[203] are written whatever
                                            // the layout, so layouts 1 and 3 update both their own
                                            // fields and these.
                                            settings[202] = arrowFlags[1];
                                            settings[203] = arrowFlags[2];
                                            enterState(15);
                                            refresh = false;
                                        } else {
                                            // Two cells on the same side of index 11, or any pair
                                            // when exitRequested is off, are simply swapped, and
                                            // the slot data then reloads.
                                            swapSlots(cell, previous, side);
                                        }
                                    }
                                    if (refresh) {
                                        loadSlotData(false);
                                    }
                                }
                            } else {
                                switch (layoutType) {
                                    case 1:
                                        gameState[5] = arrowFlags[1];
                                        gameState[6] = arrowFlags[2];
                                        break;
                                    case 2:
                                        settings[202] = arrowFlags[1];
                                        settings[203] = arrowFlags[2];
                                        break;
                                    case 3:
                                        codeBytes[1] = (byte) arrowFlags[1];
                                        codeBytes[2] = (byte) arrowFlags[2];
                                        break;
                                }
                                settings[202] = arrowFlags[1];
                                settings[203] = arrowFlags[2];
                                setupSession(231, idx, 19, 9, 0, 0, -1, 0, 230);
                            }
                        }
                    } else if ((keys & 32) != 0) {
                        drawBattleMenu();
                    }
                }
                break;
            case 2:
                switch (action) {
                    case 7:
                        // Bit 64 applies the patches and reopens section 2 at the position held in
                        // settings[0].
                        if ((keys & 64) != 0) {
                            applyPatches(true);
                            applyState(section, settings[0]);
                        }
                        break;
                }
                break;
            case 3:
                switch (action) {
                    case 1:
                        // Bit 64 turns sound on when arrowFlags[0] is 1, then requests mode 1
                        // either way.
                        if ((keys & 64) != 0) {
                            GameCore.setSoundEnabled(arrowFlags[0] == 1);
                            BattleController.requestMode(1);
                        }
                        break;
                    case 4:
                        if ((keys & 64) != 0) {
                            counterX = arrowFlags[2];
                            GameCore.setSoundReady(counterX == 1);
                            if (counterX == 1) {
                                GameCore.setSoundLevel(200);
                            }
                        }
                        break;
                    case 8:
                        // Outside battle mode 5, bits 1 or 2 flip arrowFlags[0] between 0 and 1;
                        // in mode 5, entry 4 is cleared.
                        if (BattleController.mode != 5) {
                            if ((keys & 3) != 0) {
                                arrowFlags[0] = arrowFlags[0] ^ 1;
                            }
                        } else {
                            arrowFlags[4] = 0;
                        }
                        // The level is read before focusMode changes so the checks below use its
                        // current value.
                        boolean wasSix = BattleController.level2 == 6;
                        boolean nearCenter = BattleController.isNearCenter();
                        BattleController.focusMode = arrowFlags[0];
                        // Focus 0 is allowed only near the centre and when level2 is not 6.
                        // Otherwise focus is forced back to 1, the option mirrors it, and dirty is
                        // set.
                        if (BattleController.focusMode == 0 && (!nearCenter || wasSix)) {
                            BattleController.focusMode = 1;
                            arrowFlags[0] = 1;
                            dirty = 1;
                        }
                        if (nearCenter && !wasSix && BattleController.mode != 5) {
                            arrowFlags[4] = 1;
                        } else {
                            arrowFlags[4] = 0;
                        }
                        if (BattleController.focusMode == 1) {
                            arrowFlags[3] = 857;
                        } else {
                            arrowFlags[3] = 861;
                        }
                        // Moves between substates 26 and 27 of level 9 to match the new focus, and
                        // only when the substate belongs to the other focus.
                        if (BattleController.focusMode == 1 && BattleController.level2 == 9 && BattleController.subState == 27) {
                            BattleController.setState(9, 26, -1, -1);
                        } else if (BattleController.focusMode == 0 && BattleController.level2 == 9 && BattleController.subState == 26) {
                            BattleController.setState(9, 27, -1, -1);
                        }
                        break;
                    case 9:
                        if (BattleController.mode == 5) {
                            arrowFlags[4] = 0;
                        } else {
                            arrowFlags[4] = 1;
                        }
                        // Skips entries whose stat 52 is 2, stepping arrowFlags[2] forward modulo
                        // 10.
                        while (Board.playerStats[BattleController.getCurrentSide()][arrowFlags[2] + 1][52] == 2) {
                            arrowFlags[2] = (arrowFlags[2] + 1) % 10;
                        }
                        break;
                    case 10:
                        // With focus 1 on the current side and the target in range, the phase is
                        // fixed at 3 and the option is hidden. Otherwise the phase follows
                        // arrowFlags[1].
                        if (BattleController.focusMode != 1 || (BattleController.activeSide == BattleController.getCurrentSide() && !BattleController.isWithinRange(BattleController.currentTarget()))) {
                            arrowFlags[4] = 1;
                            BattleController.phase = arrowFlags[1];
                        } else {
                            arrowFlags[4] = 0;
                            arrowFlags[1] = 3;
                            BattleController.phase = 3;
                        }
                        break;
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                        // Actions 11 to 17 reset levels 0 to 6. Whether pendingOption was -1 is
                        // read before resetLevel runs, and only a pending option leads to state 8.
                        if ((keys & 80) != 0) {
                            int wasNone = pendingOption == -1 ? 1 : 0;
                            resetLevel(action - 11);
                            if (wasNone == 0) {
                                enterState(8);
                            }
                        } else if ((keys & 32) != 0) {
                            if (pendingOption == -1) {
                                applyState(mode, 1);
                            } else {
                                // Back with no pending option returns to option 1 of the current
                                // mode. With one pending, GameCore is set to state 7 and state 8
                                // opens.
                                if (GameCore.gameState != 7) {
                                    GameCore.gameState = 7;
                                }
                                enterState(8);
                            }
                        }
                        break;
                    case 18:
                        if (BattleController.level2 != 7) {
                            if ((keys & 80) != 0) {
                                if (gameMode == 3) {
                                    enterState(7);
                                } else if (BattleController.difficulty == 3 || autoPlayFlag) {
                                    enterState(2);
                                } else {
                                    enterState(0);
                                }
                            }
                        } else if ((keys & 80) != 0) {
                            // After a match (level2 7), layout 1 with pickFlag 1, or layout 3
                            // outside mode 3, goes to state 17. Mode 3 builds the player's
                            // results, and the other modes either finish or start the next match.
                            if ((layoutType != 1 || pickFlag != 1) && (layoutType != 3 || gameMode == 3)) {
                                if (gameMode == 3) {
                                    int side = BattleController.getCurrentSide();
                                    layoutOffsets[2] = Board.playerStats[side][anchor][69];
                                    layoutOffsets[0] = Board.playerStats[side][anchor][65];
                                    layoutOffsets[4] = Board.playerStats[side][anchor][77];
                                    layoutOffsets[3] = Board.playerStats[side][anchor][67] + Board.playerStats[side][anchor][68];
                                    layoutOffsets[1] = Board.playerStats[side][anchor][70];
                                    layoutOffsets[6] = Board.playerStats[side][anchor][78];
                                    // Uses a share in percent, left at 0 when the team total is 0.
                                    layoutOffsets[5] = Board.teamStats[side][7] == 0 ? 0 : (Board.playerStats[side][anchor][76] * 100) / Board.teamStats[side][7];
                                    // Each level sums the team and player counts, weighted by 3 or
                                    // 5, for one of the six areas.
                                    pendingLevels[0] = (0 + (layoutOffsets[3] * 5) + (Board.teamStats[side][9] * 3)) + (Board.teamStats[side][6] * 5);
                                    pendingLevels[5] = 0 + (Board.teamStats[side][16] * 3) + (layoutOffsets[0] * 5);
                                    // Team share in tenths, times 5. With 30 against 20, 3000 / 50
                                    // = 60, then 6 tenths gives 30. A player value of 9 out of 30
                                    // adds 300 / 30 = 10, then 1 tenth gives 5, for 35.
                                    pendingLevels[4] = 0 + (((Board.teamStats[side][7] * 100) / (Board.teamStats[side][7] + Board.teamStats[1 ^ side][7])) / 10) * 5;
                                    if (Board.teamStats[side][7] > 0) {
                                        int[] iArr = pendingLevels;
                                        iArr[4] = iArr[4] + (((Board.playerStats[side][anchor][76] * 100) / Board.teamStats[side][7]) / 10) * 5;
                                    }
                                    pendingLevels[2] = 0 + (Board.teamStats[side][18] * 5) + (Board.playerStats[side][anchor][77] * 5);
                                    pendingLevels[1] = 0 + (Board.teamStats[side][17] * 3) + (layoutOffsets[1] * 5);
                                    pendingLevels[3] = 0 + (Board.playerStats[side][anchor][78] * 5);
                                    int bonus = 0;
                                    // Win adds 5 and draw 3, and 2 more when the other team's
                                    // entry 6 is 0.
                                    if (Board.teamStats[side][6] > Board.teamStats[1 ^ side][6]) {
                                        bonus = 0 + 5;
                                    } else if (Board.teamStats[side][6] == Board.teamStats[1 ^ side][6]) {
                                        bonus = 0 + 3;
                                    }
                                    if (Board.teamStats[1 ^ side][6] == 0) {
                                        bonus += 2;
                                    }
                                    // The same total, the result bonus plus ten per point of
                                    // layoutOffsets[2], is added to all six levels before state
                                    // 23.
                                    int total = bonus + (layoutOffsets[2] * 10);
                                    for (int idx = 0; idx < 6; idx++) {
                                        pendingLevels[idx] = pendingLevels[idx] + total;
                                    }
                                    enterState(23);
                                } else if (BoardEngine.isFinalRound()) {
                                    MapRenderer.paused = false;
                                    enterState(22);
                                    BattleController.setState(19, -1, -1, -1);
                                    setFadeMode(0);
                                } else {
                                    resetMoveCounters();
                                    BattleController.buildQueueText();
                                    focusedItem = -1;
                                    exitRequested = false;
                                    GameCore.setState(3);
                                    autoPlay = false;
                                }
                            } else {
                                enterState(17);
                            }
                        }
                        break;
                    case 20:
                        // Actions 20 and 21 repeat the end-of-match branch of action 18 without
                        // its mode and layout checks.
                        if ((keys & 80) != 0) {
                            if (BoardEngine.isFinalRound()) {
                                MapRenderer.paused = false;
                                BattleController.setState(19, -1, -1, -1);
                                enterState(22);
                                setFadeMode(0);
                            } else {
                                resetMoveCounters();
                                BattleController.buildQueueText();
                                focusedItem = -1;
                                exitRequested = false;
                                GameCore.setState(3);
                                autoPlay = false;
                            }
                        }
                        break;
                    case 21:
                        if ((keys & 80) != 0) {
                            if (BoardEngine.isFinalRound()) {
                                MapRenderer.paused = false;
                                BattleController.setState(19, -1, -1, -1);
                                enterState(22);
                                setFadeMode(0);
                            } else {
                                resetMoveCounters();
                                BattleController.buildQueueText();
                                focusedItem = -1;
                                exitRequested = false;
                                GameCore.setState(3);
                                autoPlay = false;
                            }
                        }
                        break;
                    case 38:
                        // Turns battle autoplay off and records 22 as the last substate while
                        // opening it.
                        if ((keys & 80) != 0) {
                            BattleController.autoPlay = false;
                            enterState(22);
                            lastSubState = 22;
                        }
                        break;
                }
                break;
        }
        // The mask comes back changed only where actions 86 and 99 or the editing check cleared
        // it; callers get 0 for keys used by text entry.
        return keys;
    }

}
