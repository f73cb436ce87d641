/*
 * Static menu and screen state, with the logic that moves between screens using a byte-coded table
 * in headerBytes. enterState first runs exit work for the sub-state being left (copying slots,
 * persisting arrays, team presets). It then finds the new sub-state's entry in the table and sets
 * dimensions, cursorCount and two scroll counters in cells10. applyButtons takes a key bit mask,
 * runs the key-action script at offset countdown, then moves the cursor and counters;
 * updateCounter and isSelectionPending read the same structures. retryCount is the shared byte
 * offset into headerBytes, so the order of reads matters everywhere, and loadInts restores
 * persisted int arrays.
 */
package unnamed;

final class AppState {
    private static int[][] grid;
    private static int[] cellSizes = new int[2];
    private static byte[] fontData;
    private static byte[] bufferB;
    private static int counter2;
    protected static int[] codeOffsets;
    private static int[] charCodes;
    private static int[] borderPixels;
    private static boolean drawEnabled = true;
    public static int[][] cellTable;
    private static int currentGroup;
    public static int gameMode;
    public static int[] gameState;
    public static int tickCounter;
    public static int colCount;
    private static GameImage canvas;
    public static int currentTeam = -1;
    /**
     * Holds settings[2] across slot reloads so the team value survives them; -1 means nothing is
     * held.
     */
    private static int pageIndexCopy = -1;
    private static int frameTick = 0;
    public static int dirty;
    public static int mode;
    /**
     * Mode in which enterState last ran; exit work for the old sub-state runs only while this
     * still equals mode.
     */
    private static int activeIndex = -1;
    private static byte[] headerBytes;
    /**
     * Used as a byte offset into headerBytes: enterState and applyButtons set it, then advance it
     * as they read, so every read depends on the reads before it.
     */
    private static int retryCount;
    private static int delay;
    private static int timer;
    private static int tableBase;
    private static int combo;
    private static int cursor;
    private static byte[] digitBuffer;
    public static int[] extraCodes = new int[18];
    private static int[] backBuffer2;
    private static int fadeAlpha = 0;
    public static int counter;
    public static int scrollOffset;
    public static int cursorOffset;
    public static int[] settings;
    public static int[] arrowFlags;
    private static byte[] flags2;
    /**
     * Cursor row on the current screen, kept between 0 and cursorCount - 1 by the wrap rules in
     * applyButtons.
     */
    private static int currentIndex;
    private static int cursorCount;
    private static boolean bonusActive;
    /**
     * Offset of the current screen's key-action script in headerBytes; applyButtons and
     * isSelectionPending act only when it is above zero, and enterState resets it to -1.
     */
    private static int countdown;
    private static int cursorY;
    public static int subState;
    public static int lastSubState;
    /**
     * Two groups of five ints at bases 0 and 5: position, the 16-bit value read at that position,
     * maximum (-1 when the group is absent), a short read from the header, and the offset of the
     * 16-bit value table.
     */
    private static int[] cells10 = new int[10];
    private static GameImage cursorSprite;
    private static int animFrame;
    private static Label bottomButton;
    public static int[] flags3;
    public static Label tempText = new Label();
    private static Label nameBuffer = new Label();
    public static boolean exitRequested;
    public static int layoutType;
    public static int pickFlag;
    private static int counterX;
    public static int teamOption;
    public static int flagsRecordId;
    public static int barsRecordId;
    public static int extraRecordId;
    public static boolean autoPlay = false;
    public static int[] barLevels;
    private static int listLength;
    private static int[] animTableA;
    private static int[] animTableB;
    private static int[] animTableC;
    private static int[] animTableD;
    private static int[] animTableE;
    private static int[] animTableF;
    private static int[] animTableG;
    private static int[] animTableH;
    private static int[] animTableI;
    private static int[] animTableJ;
    private static int[] animTableK;
    private static int[] animTableL;
    private static int[] animTableM;
    private static int[] animTableN;
    private static Label introText = new Label();
    private static int[] bonusTable;
    private static int bonusColumns = 0;
    private static int viewCounter = 0;
    static int listScroll;
    private static int enterTicks;
    private static int skipIndex = -1;
    private static int firstToggleIndex = 2;
    private static int toggleIndex = 12;
    private static int lockIndex = 8;
    private static int blinkTicks;
    private static int auxIndex = 0;
    /**
     * Name entry buffer; only the first 12 bytes are packed into settings[18..20], and the 17-byte
     * length bounds the default-text copy.
     */
    private static byte[] nameBytes = new byte[17];
    static byte[] codeBytes = new byte[46];
    public static int[][] slotOrder;

    public static void enterState(int n) {
        // In mode 1, while gameState[7] is 1, a request for sub-state 19 is redirected to 34.
        if (mode == 1 && gameState[7] == 1 && n == 19) {
            n = 34;
        }
        enterTicks = 0;
        if (canvas != null) {
            // Copies a 240x400 block of the current canvas into backBuffer2 before the switch, so
            // fade mode 2 has the outgoing frame to work from.
            canvas.getRgb(backBuffer2, 0, 240, 0, 0, 240, 400);
            setFadeMode(2);
        }
        setCursor(-1, -1);
        // Exit handlers run only when this mode was also the one last entered; the locals copy
        // mode and subState because enterState can be re-entered through applyState and the fields
        // change below.
        if (activeIndex == mode) {
            final int mode = AppState.mode;
            final int subState = AppState.subState;
            if (mode == 1 || mode == 3 && GameScreen.phase == 5) {
                counter = 0;
            }
            scrollOffset = 0;
            switch (mode) {
                case 1: {
                    switch (subState) {
                        case 0: {
                            // settings[194] selects the target of the 18-entry slotOrder copy: 2
                            // writes gameState[9..26] plus gameState[5..6], 4 writes
                            // codeBytes[4..21] plus codeBytes[1..2]; exitRequested blocks both.
                            if (settings[194] == 2 && !exitRequested) {
                                for (int n3 = 0; n3 < 18; ++n3) {
                                    gameState[n3 + 9] = slotOrder[0][n3];
                                }
                                gameState[5] = settings[202];
                                gameState[6] = settings[203];
                            } else if (settings[194] == 4 && !exitRequested) {
                                for (int n4 = 0; n4 < 18; ++n4) {
                                    codeBytes[n4 + 4] = (byte) slotOrder[0][n4];
                                }
                                codeBytes[1] = (byte) settings[202];
                                codeBytes[2] = (byte) settings[203];
                            }
                            // Persists flags3 (256 ints), barLevels (18) and, when pickFlag is 1,
                            // extraCodes (18) under their record ids, except in autoplay.
                            if ((layoutType == 1 || layoutType == 3) && !autoPlay) {
                                sendIntArray(flags3, 256, flagsRecordId, false);
                                sendIntArray(barLevels, 18, barsRecordId, false);
                                if (pickFlag == 1) sendIntArray(extraCodes, 18, extraRecordId, false);
                            }
                            break;
                        }
                        case 10: {
                            // Title, text and animation tables reload only when settings[2] names
                            // a different team than currentTeam, and the first 9 entries of all
                            // fourteen tables are cleared; each table must hold at least 9 ints.
                            if (currentTeam != settings[2]) {
                                AppLauncher.setTitle(AppLauncher.teamTitle(currentTeam = settings[2]));
                                AppLauncher.loadTeamText(currentTeam, 6, introText);
                                initTextRows();
                                cursorSprite = null;
                                nameBuffer = resolveString(nameBuffer, 349, 0);
                                for (int n5 = 0; n5 < 9; ++n5) {
                                    AppState.animTableA[n5] = 0;
                                    AppState.animTableB[n5] = 0;
                                    AppState.animTableC[n5] = 0;
                                    AppState.animTableD[n5] = 0;
                                    AppState.animTableE[n5] = 0;
                                    AppState.animTableF[n5] = 0;
                                    AppState.animTableG[n5] = 0;
                                    AppState.animTableH[n5] = 0;
                                    AppState.animTableI[n5] = 0;
                                    AppState.animTableJ[n5] = 0;
                                    AppState.animTableK[n5] = 0;
                                    AppState.animTableL[n5] = 0;
                                    AppState.animTableM[n5] = 0;
                                    AppState.animTableN[n5] = 0;
                                }
                            }
                            teamOption = settings[10];
                            sendSlot(1);
                            break;
                        }
                        case 11: {
                            cursorY = 11;
                            break;
                        }
                        case 12: {
                            System.out.println("M01MENU_M_WORLDCUPMODES");
                            cursorY = 12;
                            break;
                        }
                        case 14: {
                            if (Sprite2Holder.gameType != 5 && gameMode != 3) {
                                cursorY = 12;
                            }
                            cursorY = 11;
                            break;
                        }
                        case 15: {
                            cursorY = 0;
                            break;
                        }
                        case 17:
                        case 18: {
                            // Each pair of arrowFlags is a row and column into bonusTable, stored
                            // row-major with bonusColumns per row; for example row 2, column 3
                            // with 4 columns reads entry 11. The looked-up value replaces the
                            // column flag and is copied to two settings.
                            arrowFlags[1] = settings[233] = (settings[200] = bonusTable[arrowFlags[0] * bonusColumns + arrowFlags[1]]);
                            arrowFlags[3] = settings[234] = (settings[201] = bonusTable[arrowFlags[2] * bonusColumns + arrowFlags[3]]);
                            // Rows are reset to 0 after the lookup, so leaving this screen twice
                            // without a new pick reads row 0 with the stored value as column.
                            arrowFlags[0] = (settings[230] = 0);
                            arrowFlags[2] = (settings[232] = 0);
                            // Takes a value modulo 12 into settings[196] before the match is
                            // prepared.
                            settings[196] = MathUtil.random() % 12;
                            resetState(false, false);
                            prepareMatch();
                            initPlayers();
                            // For gameType 3 the layout is forced to 2 and the mode restarts at
                            // sub-state 0, which re-enters enterState through applyState.
                            if (Sprite2Holder.gameType == 3) {
                                layoutType = 2;
                                applyState(AppState.mode, 0);
                            }
                            break;
                        }
                        case 21: {
                            sendSlot(1);
                            break;
                        }
                        case 33: {
                            int n6 = 0;
                            // Scans the first 12 name bytes; if every one is zero, the default
                            // text from fillText(tempText, 511, 0) is copied in, stopping at its
                            // returned length or 17 bytes.
                            for (int n7 = 0; n7 < 12; ++n7) {
                                if (nameBytes[n7] != 0) {
                                    n6 = 1;
                                    break;
                                }
                            }
                            if (n6 == 0) {
                                for (int n8 = fillText(tempText, 511, 0), n9 = 0; n9 < n8 && n9 < nameBytes.length; ++n9) {
                                    nameBytes[n9] = (byte) tempText.charAt(n9);
                                }
                            }
                            final Label enteredName = readString(nameBytes, 0, 12);
                            bottomButton = enteredName.copy();
                            // Pack the 12 name bytes into three big-endian ints.
                            for (int n10 = 0, n11 = 0; n10 < 12; n10 += 4, ++n11) {
                                // Big-endian packing, for example bytes 0x41 0x42 0x43 0x44 give
                                // 0x41424344, so settings[18], [19] and [20] hold name bytes 0-3,
                                // 4-7 and 8-11.
                                settings[n11 + 18] = ((nameBytes[n10] & 0xFF) << 24 | (nameBytes[n10 + 1] & 0xFF) << 16 | (nameBytes[n10 + 2] & 0xFF) << 8 | (nameBytes[n10 + 3] & 0xFF));
                            }
                            final int group = Effects.teamGroups[arrowFlags[3]];
                            final int team = Effects.teamIds[arrowFlags[3]];
                            int j = 0;
                            // Searches the 11 slots of the selected team's group; settings[22]
                            // gets the matching slot or stays -1 if the team is not listed.
                            while (j < 11) {
                                if (team == Effects.groupTeams[group][j]) {
                                    settings[22] = j;
                                    break;
                                } else {
                                    settings[22] = -1;
                                    ++j;
                                    continue;
                                }
                            }
                            gameState[5] = Effects.teamGroups[arrowFlags[3]];
                            for (int k = 0; k < 6; ++k) {
                                settings[k + 39] = 0;
                            }
                            // Tiers 1 to 3 give fixed presets for settings[33..38]; any other tier
                            // leaves those entries as they were.
                            switch (Effects.teamTier(Effects.teamIds[arrowFlags[3]])) {
                                case 1: {
                                    settings[33] = 62;
                                    settings[34] = 80;
                                    settings[38] = 79;
                                    settings[37] = 80;
                                    settings[36] = 79;
                                    settings[35] = 75;
                                    break;
                                }
                                case 2: {
                                    settings[33] = 74;
                                    settings[34] = 70;
                                    settings[38] = 79;
                                    settings[37] = 78;
                                    settings[36] = 79;
                                    settings[35] = 75;
                                    break;
                                }
                                case 3: {
                                    settings[33] = 83;
                                    settings[34] = 60;
                                    settings[38] = 78;
                                    settings[37] = 75;
                                    settings[36] = 84;
                                    settings[35] = 75;
                                    break;
                                }
                            }
                            sendSlot(AppState.mode);
                            break;
                        }
                        case 38: {
                            loadMenuDefaults();
                            break;
                        }
                        case 39: {
                            gameState[0] = 0;
                            saveConfig();
                            break;
                        }
                        case 41: {
                            cursorY = 41;
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    switch (subState) {
                        case 1: {
                            // receiveSlot(1) may overwrite settings[2], so the team is saved in
                            // pageIndexCopy first and written back afterwards.
                            pageIndexCopy = currentTeam = settings[2];
                            sendSlot(2);
                            receiveSlot(1);
                            currentTeam = settings[2] = pageIndexCopy;
                            Engine.loadStage = 2;
                            AppLauncher.setTitle(AppLauncher.teamTitle(currentTeam));
                            break;
                        }
                    }
                    break;
                }
                case 3: {
                    switch (subState) {
                        case 0:
                        case 1:
                        case 2:
                        case 7:
                        case 8: {
                            // Writes slot 3, then switches mode to 1 for the slot 1 read and
                            // write, where settings[1] becomes 1 when settings[16] is 0 and 0
                            // otherwise. Mode is restored before receiveSlot(3) reloads the mode 3
                            // data.
                            setDimensions(9, 9);
                            sendSlot(3);
                            final int n13 = settings[16];
                            final int mode2 = AppState.mode;
                            AppState.mode = 1;
                            receiveSlot(1);
                            if (n13 == 0) {
                                settings[1] = 1;
                            } else {
                                settings[1] = 0;
                            }
                            sendSlot(1);
                            AppState.mode = mode2;
                            receiveSlot(3);
                            break;
                        }
                        case 18: {
                            // teamSlots[1] is 1-based (arrowFlags[2] + 1); teamChanged is recorded
                            // before the assignment so it compares against the old slot.
                            Sprite2Holder.teamChanged = (Players.teamSlots[1] != arrowFlags[2] + 1);
                            Players.teamSlots[1] = arrowFlags[2] + 1;
                            // When the team changed while screen 9/26, 9/27 or 6/17 is showing,
                            // the state is saved and the screen steps back to 9/25 or 6/16; a
                            // pendingTeam equal to the new team is cleared first.
                            if (Sprite2Holder.teamChanged && Sprite2Holder.screenGroup == 9 && (Sprite2Holder.screenId == 26 || Sprite2Holder.screenId == 27)) {
                                Sprite2Holder.saveState();
                                if (Sprite2Holder.pendingTeam == Players.teamSlots[1]) {
                                    Sprite2Holder.pendingTeam = -1;
                                }
                                Sprite2Holder.setState(9, 25, -1, -1);
                            } else if (Sprite2Holder.teamChanged && Sprite2Holder.screenGroup == 6 && Sprite2Holder.screenId == 17) {
                                Sprite2Holder.saveState();
                                if (Sprite2Holder.pendingTeam == Players.teamSlots[1]) {
                                    Sprite2Holder.pendingTeam = -1;
                                }
                                Sprite2Holder.setState(6, 16, -1, -1);
                            }
                            break;
                        }
                        default: {
                            setDimensions(9, 9);
                            break;
                        }
                    }
                    break;
                }
            }
        }
        activeIndex = mode;
        int firstCmd = 0;
        // In mode 1, a request for sub-state 2 becomes 3 when the engine session is active, which
        // also sets settings[208] and settings[198].
        if (mode == 1 && n == 2) {
            firstCmd = 5;
            if (Engine.session.isActive()) {
                settings[208] = 168;
                ++firstCmd;
                settings[198] = 1;
            }
        }
        switch (firstCmd) {
            case 6:
                n = 3;
                break;
            case 7:
                n = 4;
                break;
            default:
                break;
        }
        scrollOffset = 0;
        if (AppState.mode == 1) {
            cursorOffset = 0;
        }
        currentIndex = 0;
        bonusActive = false;
        countdown = -1;
        subState = n;
        dirty = 1;
        // Header words at bytes 2-9 are 16-bit little-endian, for example bytes 0x34 0x12 give
        // 0x1234; bytes 2-3 give the offset of the sub-state table.
        delay = (headerBytes[4] & 0xFF) | ((headerBytes[5] & 0xFF) << 8);
        timer = (headerBytes[6] & 0xFF) | ((headerBytes[7] & 0xFF) << 8);
        tableBase = (headerBytes[8] & 0xFF) | ((headerBytes[9] & 0xFF) << 8);
        retryCount = (headerBytes[2] & 0xFF) | ((headerBytes[3] & 0xFF) << 8);
        // Locate this sub-state's entry in the header table.
        if (subState < (headerBytes[retryCount] & 0xFF)) {
            ++retryCount;
            final int n16 = (headerBytes[retryCount + (subState << 1)] & 0xFF) | ((headerBytes[retryCount + (subState << 1) + 1] & 0xFF) << 8);
            combo = n16;
            retryCount = n16;
            retryCount += 8;
            // Skipping 8 entry bytes reaches cursorCount, then a length-prefixed block is skipped
            // along with 2 further bytes before the two scroll groups.
            cursorCount = readUnsignedByte();
            final int n17 = readUnsignedByte();
            retryCount += n17;
            retryCount += 2;
            // The two dimensions at entry bytes 2-5 are big-endian, unlike the other header words.
            final int n18 = (headerBytes[combo + 2] & 0xFF) << 8 | (headerBytes[combo + 3] & 0xFF);
            final int n19 = (headerBytes[combo + 4] & 0xFF) << 8 | (headerBytes[combo + 5] & 0xFF);
            setDimensions(n18, n19);
            for (int n23 = 0, base = 0; n23 < 2; ++n23, base += 5) {
                cells10[base] = 0;
                cells10[base + 1] = 0;
                cells10[base + 2] = -1;
                // A group's length byte counts its max byte, its short and its value table; length
                // 7, for example, leaves 7 - 3 = 4 bytes, two 16-bit entries, whose offset is kept
                // in cells10[base + 4].
                final int length = readUnsignedByte();
                if (length > 0) {
                    cells10[base + 2] = readUnsignedByte();
                    cells10[base + 3] = readUnsignedShort();
                    cells10[base + 4] = retryCount;
                    retryCount += length - 3;
                }
            }
        }
        else {
            combo = -1;
        }
        // Clears all 256 flags and limits, so arrowFlags and flags2 must hold at least 256
        // entries.
        for (int n24 = 0; n24 < 256; ++n24) {
            arrowFlags[n24] = 0;
            flags2[n24] = 0;
        }
        applyPatches(false);
        // Restores the team held across a mode 2 reload once mode 1 is entered, then clears the
        // held value.
        if (pageIndexCopy >= 0 && AppState.mode == 1) {
            currentTeam = (settings[2] = pageIndexCopy);
            pageIndexCopy = -1;
        }
        handleMenuEvent(AppState.mode, AppState.subState);
        dirty = 1;
    }

    /**
     * Handles one frame of input: mode is a key bit mask, and the returned mask holds only the
     * keys that no script action used.
     */
    private static int applyButtons(int mode) {
        if (AppState.mode == 3 && AppState.subState == 16) {
            // In mode 3 sub-state 16 the 4 and 8 keys are removed (-5 is ~4, -9 is ~8); when key
            // 0x40 is set, key 0x20 is dropped.
            mode &= -5;
            mode &= -9;
        }
        if ((mode & 0x40) != 0x0) {
            mode &= -33;
        }
        if (countdown > 0) {
            retryCount = countdown;
            boolean jump = false;
            int jumpTarget = 0;
            int enterTarget = -1;
            int handled = 0;
            final int header = readInt();
            // The script's leading int carries a menu event in its top byte (255 means none) and
            // two signed 6-bit cursor steps in bits 12-17 and 18-23.
            final int menuEvent = header >>> 24;
            // Run the key actions of the current screen.
            for (int i = readUnsignedByte(); i > 0; i -= 2) {
                final int op = readUnsignedByte();
                int value = readUnsignedByte();
                int extra = 0;
                if ((op & 0x80) != 0x0) {
                    final int condIndex = readUnsignedByte();
                    extra = readUnsignedByte();
                    i -= 2;
                    // In a conditional action, a zero in arrowFlags[condIndex] makes its alternate
                    // byte the value.
                    if (arrowFlags[condIndex] == 0) {
                        value = extra;
                    }
                }
                // The low nibble is the action kind and bits 4-6 give the key bit number that
                // triggers it.
                final int n = op & 0xF;
                final int n2 = op >> 4 & 0x7;
                if (n == 7 || n == 9 || n == 8) {
                    extra = readUnsignedByte();
                    --i;
                }
                if ((mode & 1 << n2) != 0x0) {
                    switch (n) {
                        // Kind 0 applies patches and then falls through to kind 1; kind 2 likewise
                        // falls through to kind 3.
                        case 0: {
                            applyPatches(true);
                        }
                        case 1: {
                            // Kind 1 saves the current sub-state in cursorY as the return point
                            // and enters the sub-state named by value; kind 3 enters the saved
                            // cursorY.
                            cursorY = AppState.subState;
                            enterTarget = value;
                            BoardEngine.onNavigate();
                            break;
                        }
                        case 2: {
                            applyPatches(true);
                        }
                        case 3: {
                            enterTarget = cursorY;
                            BoardEngine.onNavigate();
                            break;
                        }
                        case 4: {
                            final int[] array = arrowFlags;
                            final int n3 = value;
                            // Increments flag value up to the limit in the low 7 bits of flags2;
                            // if the high bit is set it wraps by subtraction (limit 5: 4 becomes
                            // 0), otherwise it clamps at limit - 1.
                            ++array[n3];
                            final int n4 = value;
                            if (arrowFlags[n4] >= (flags2[n4] & 0x7F)) {
                                if ((flags2[n4] & 0x80) == 0x0) {
                                    arrowFlags[n4] = (flags2[n4] & 0x7F) - 1;
                                    break;
                                }
                                final int[] array2 = arrowFlags;
                                final int n5 = n4;
                                array2[n5] -= (flags2[n4] & 0x7F);
                                break;
                            }
                            break;
                        }
                        case 5: {
                            final int[] array3 = arrowFlags;
                            final int n6 = value;
                            // Decrements the flag; below zero it wraps to limit - 1 when the
                            // flags2 high bit is set, otherwise it stays at 0.
                            --array3[n6];
                            final int n7 = value;
                            if (arrowFlags[n7] < 0) {
                                if ((flags2[n7] & 0x80) == 0x0) {
                                    arrowFlags[n7] = 0;
                                    break;
                                }
                                arrowFlags[n7] = (flags2[n7] & 0x7F) - 1;
                                break;
                            }
                            break;
                        }
                        case 6: {
                            // Kind 6 records a jump to sub-state value, which runs after the loop
                            // and ends the call early.
                            jump = true;
                            jumpTarget = value;
                            applyPatches(true);
                            break;
                        }
                        case 9:
                        case 7:
                        case 8: {
                            // Kinds 7-9 store value straight into settings at the index given by
                            // the extra byte.
                            settings[extra] = value;
                            break;
                        }
                    }
                    // Marks this key as used even when the action kind is unknown, so it is
                    // removed from the returned mask.
                    handled |= 1 << n2;
                }
            }
            if (menuEvent != 255) {
                mode = filterMenuKeys(AppState.mode, AppState.subState, mode, menuEvent);
            }
            mode &= ~handled;
            // A pending enterState runs before any jump; a jump returns at once, with no cursor or
            // counter movement.
            if (enterTarget >= 0) {
                enterState(enterTarget);
            }
            if (jump) {
                applyState(AppState.mode, jumpTarget);
                return mode;
            }
            final int previous = currentIndex;
            if (cursorCount != 0) {
                if ((mode & 0x1) != 0x0) {
                    // Keys 0x1 and 0x2 add the signed fields of the header to the cursor, for
                    // example field bits 111111 add -1; these steps are not clamped here.
                    currentIndex += header << 14 >> 26;
                }
                if ((mode & 0x2) != 0x0) {
                    currentIndex += header << 8 >> 26;
                }
                if ((mode & 0x4) != 0x0) {
                    // Key 0x4 moves up and wraps from row 0 to the last row; key 0x8 moves down
                    // and wraps to row 0; both reset blinkTicks.
                    if (currentIndex > 0) {
                        --currentIndex;
                    }
                    else {
                        currentIndex = cursorCount - 1;
                    }
                    blinkTicks = 0;
                }
                if ((mode & 0x8) != 0x0) {
                    if (currentIndex < cursorCount - 1) {
                        ++currentIndex;
                    }
                    else {
                        currentIndex = 0;
                    }
                    blinkTicks = 0;
                }
                int selected = currentIndex;
                switch (AppState.mode) {
                    case 1: {
                        switch (AppState.subState) {
                            // In mode 1 sub-state 0, arrowFlags[143..145] switch focus between the
                            // rows before firstToggleIndex and the toggle rows; moving past
                            // toggleIndex, firstToggleIndex or lockIndex flips them and redirects
                            // the selection.
                            case 0: {
                                if ((mode & 0x4) != 0x0) {
                                    if (previous == 0) {
                                        selected = 0;
                                        arrowFlags[143] = 0;
                                    }
                                    else if (previous == firstToggleIndex + 1 && Sprite2Holder.gameType == 5) {
                                        if (arrowFlags[144] == 1) {
                                            arrowFlags[144] = 0;
                                            selected = toggleIndex;
                                            arrowFlags[145] = 1;
                                            refreshToggle(false);
                                        }
                                        else {
                                            selected = firstToggleIndex + 1;
                                        }
                                    }
                                    // A selection landing on skipIndex is stepped past in the
                                    // direction of travel; if it still lands there, it is
                                    // redirected into the toggle rows and flags 144/145 swap.
                                    if (selected == skipIndex) {
                                        --selected;
                                    }
                                }
                                if ((mode & 0x8) != 0x0 && arrowFlags[144] == 0) {
                                    if (previous == toggleIndex) {
                                        arrowFlags[143] = 1;
                                        arrowFlags[144] = 1;
                                        arrowFlags[145] = 0;
                                        if (Sprite2Holder.gameType == 5) {
                                            selected = firstToggleIndex + 1;
                                        }
                                        else {
                                            selected = firstToggleIndex;
                                        }
                                        refreshToggle(false);
                                    }
                                    if (selected == skipIndex) {
                                        ++selected;
                                    }
                                }
                                if ((mode & 0x4) != 0x0 && arrowFlags[144] == 1 && previous == firstToggleIndex) {
                                    arrowFlags[145] = 1;
                                    arrowFlags[143] = 1;
                                    arrowFlags[144] = 0;
                                    selected = toggleIndex;
                                    refreshToggle(false);
                                }
                                if ((mode & 0x8) != 0x0 && arrowFlags[144] == 1 && previous == lockIndex) {
                                    arrowFlags[143] = 1;
                                    selected = lockIndex;
                                }
                                if (selected == skipIndex) {
                                    if (Sprite2Holder.gameType == 5) {
                                        selected = firstToggleIndex + 1;
                                    }
                                    else {
                                        selected = firstToggleIndex;
                                    }
                                    if (arrowFlags[144] == 1) {
                                        arrowFlags[144] = 0;
                                        arrowFlags[145] = 1;
                                    }
                                    else {
                                        arrowFlags[144] = 1;
                                        arrowFlags[145] = 0;
                                    }
                                    currentIndex = selected;
                                    refreshToggle(false);
                                    refreshMenu();
                                }
                                // Rows from firstToggleIndex on use dimensions 7x8; earlier rows
                                // use 19x8 in non-autoplay layout 2 and 9x8 otherwise.
                                if (selected >= firstToggleIndex) {
                                    setDimensions(7, 8);
                                    arrowFlags[143] = 1;
                                    break;
                                }
                                if (!autoPlay && layoutType == 2) {
                                    setDimensions(19, 8);
                                }
                                else {
                                    setDimensions(9, 8);
                                }
                                arrowFlags[143] = 0;
                                break;
                            }
                            case 23: {
                                if ((mode & 0x4) != 0x0) {
                                    // Moving up from row 1 holds the cursor and, while listScroll
                                    // is above zero, scrolls the list back one item and rebuilds
                                    // the current group's cells.
                                    if (previous == 1) {
                                        selected = 1;
                                    }
                                    if (previous == 1 && listScroll != 0) {
                                        --listScroll;
                                        ListView.reset(cellTable[currentGroup]);
                                        ListView.rebuild(cellTable[currentGroup]);
                                    }
                                    break;
                                }
                                // Moving down at the last item or at row 6 holds the cursor; the
                                // list scrolls forward only while more items remain past previous
                                // + listScroll.
                                if ((mode & 0x8) != 0x0 && (listLength == previous + listScroll || previous == 6)) {
                                    selected = previous;
                                    if (listLength != previous + listScroll) {
                                        ++listScroll;
                                        ListView.reset(cellTable[currentGroup]);
                                        ListView.rebuild(cellTable[currentGroup]);
                                    }
                                }
                                break;
                            }
                            case 33: {
                                // Dimensions depend on the row: row 0 gives 19x9 when the board
                                // engine is ready and 83x8 otherwise; other rows give 84x8.
                                if (selected != 0) {
                                    setDimensions(84, 8);
                                    break;
                                }
                                if (BoardEngine.isReady()) {
                                    setDimensions(19, 9);
                                    break;
                                }
                                setDimensions(83, 8);
                                break;
                            }
                        }
                        break;
                    }
                }
                currentIndex = selected;
                // When the second scroll group is present, the visible window, starting at
                // cells10[6] and cells10[8] wide, moves one table entry at a time until the
                // selected row's table value lies inside it.
                if (cells10[7] > 0) {
                    int n10 = (headerBytes[cells10[9] + (currentIndex << 1)] & 0xFF) | ((headerBytes[cells10[9] + (currentIndex << 1) + 1] & 0xFF) << 8);
                    while (n10 < cells10[6] && cells10[5] > 0) {
                        --cells10[5];
                        cells10[6] = (headerBytes[cells10[9] + (cells10[5] << 1)] & 0xFF) | ((headerBytes[cells10[9] + (cells10[5] << 1) + 1] & 0xFF) << 8);
                    }
                    while (n10 > cells10[6] + cells10[8] && cells10[5] < cells10[7]) {
                        ++cells10[5];
                        cells10[6] = (headerBytes[cells10[9] + (cells10[5] << 1)] & 0xFF) | ((headerBytes[cells10[9] + (cells10[5] << 1) + 1] & 0xFF) << 8);
                    }
                }
            }
        }
        else if (AppState.mode == 1 && AppState.subState == 29) {
            mode = filterMenuKeys(AppState.mode, AppState.subState, mode, -1);
        }
        // With no second scroll group, keys 0x4 and 0x8 scroll scrollOffset by cursorOffset, never
        // below 0 and only while a full step stays under counter.
        if (cells10[7] < 0) {
            if ((mode & 0x4) != 0x0) {
                if (scrollOffset > 0) {
                    scrollOffset -= cursorOffset;
                    Engine.idleTicks = 0;
                }
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
            }
            if ((mode & 0x8) != 0x0 && scrollOffset + cursorOffset < counter) {
                scrollOffset += cursorOffset;
                Engine.idleTicks = 0;
            }
        }
        // Keys 1 and 2 step counter group 0; keys 4 and 8 step group 5 only when the screen has no
        // cursor rows, so the cursor does not take those keys too.
        updateCounter(mode, 1, 0);
        if (cursorCount == 0) {
            updateCounter(mode, 4, 5);
        }
        updateFlagBits();
        return mode;
    }

    /**
     * Walks the current script with the same byte layout as applyButtons and returns true only
     * when the first action bound to key bit 0x1 is an increment or decrement (kind 4 or 5).
     */
    private static boolean isSelectionPending() {
        if (countdown > 0) {
            retryCount = countdown;
            readInt();
            for (int i = readUnsignedByte(); i > 0; i -= 2) {
                final int op = readUnsignedByte();
                readUnsignedByte();
                if ((op & 0x80) != 0x0) {
                    readUnsignedByte();
                    readUnsignedByte();
                    i -= 2;
                }
                final int n = op & 0xF;
                final int n2 = op >> 4 & 0x7;
                if (n == 7 || n == 9 || n == 8) {
                    readUnsignedByte();
                    --i;
                }
                if ((0x1 & 1 << n2) != 0x0) {
                    switch (n) {
                        case 4:
                        case 5:
                            return true;
                        default:
                            return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The bit n2 decrements and the bit 2*n2 increments the group at base n3, clamped to 0..max,
     * and the group's value is then reread from its little-endian table; nothing happens while max
     * is 0 or below.
     */
    private static void updateCounter(final int n, final int n2, final int n3) {
        if (cells10[n3 + 2] > 0) {
            if ((n & n2) != 0x0) {
                final int[] array = cells10;
                final int n4 = n3;
                --array[n4];
                if (cells10[n3] < 0) {
                    cells10[n3] = 0;
                }
            }
            if ((n & n2 + n2) != 0x0) {
                final int[] array2 = cells10;
                final int n5 = n3;
                ++array2[n5];
                if (cells10[n3] > cells10[n3 + 2]) {
                    cells10[n3] = cells10[n3 + 2];
                }
            }
            cells10[n3 + 1] = ((headerBytes[cells10[n3 + 4] + (cells10[n3] << 1)] & 0xFF) | ((headerBytes[cells10[n3 + 4] + (cells10[n3] << 1) + 1] & 0xFF) << 8));
        }
    }

    /**
     * Fills array with n big-endian ints from record n2 and returns 0, or returns 1 when the
     * record is missing or reading fails; entries already written before a failure stay in array.
     */
    public static int loadInts(final int[] array, final int n, final int n2, final boolean b) {
        int n4 = 0;
        int result = 0;
        try {
            final byte[] c;
            if ((c = AppLauncher.loadRecord(n2)) != null) {
                int n5 = 0;
                // With b set and outside mode 3, the record starts with two bytes that become
                // currentTeam and frameTick before the ints.
                if (b && mode != 3) {
                    currentTeam = c[n4++];
                    frameTick = c[n4++];
                }
                while (n5 < n) {
                    array[n5] = ((c[n4] & 0xFF) << 24 | (c[n4 + 1] & 0xFF) << 16 | (c[n4 + 2] & 0xFF) << 8 | (c[n4 + 3] & 0xFF));
                    ++n5;
                    n4 += 4;
                }
            }
            else {
                result = 1;
            }
        }
        catch (Exception e2) {
            result = 1;
        }
        return result;
    }
}
