/*
 * Keeps the program's shared static state and moves it between screens: applyState sets up a match
 * by reading team records out of compressedData through two levels of little-endian offset tables,
 * then fills labels, colours and per-player fields before handing each side to
 * BattleController.loadPlayer. resetConfig and verifyConfig load stored progress, and saveConfig
 * writes gameState plus either codeBytes with bitTable or cellTable into storage slots chosen by
 * gameMode. On the team-select screen, loadShirts and moveCursor turn arrowFlags into bonusTable
 * entries. computeColors then turns those teams' palette indices into RGB byte buffers that
 * Sprite2.createSprite uses for the shirt images. Every array here must be allocated before these
 * methods run.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

final class AppState {
    /**
     * Two rows, one per side, each replaced by whatever computeStatArray returns for that side's
     * selection.
     */
    private static int[][] grid;
    /**
     * Per-side offset added to a team record's base before computeColors reads the colour index
     * bytes at 19 to 22.
     */
    private static int[] cellSizes = new int[2];
    private static int counter2;
    private static int[] charCodes;
    private static int[] borderPixels;
    private static int idleTicks;
    /**
     * Nine rows of 137 ints; resetConfig zeroes it, and saveConfig writes it out whenever
     * gameState[7] is not 3.
     */
    public static int[][] cellTable;
    private static int currentGroup;
    public static int gameMode;
    /**
     * Thirty-three ints, restored by verifyConfig and written first by saveConfig as big-endian
     * ints; index 29 is compared with team numbers and index 7 selects the storage format.
     */
    public static int[] gameState;
    public static int leagueId;
    public static int tickCounter;
    public static int colCount;
    public static boolean hasBonus = false;
    private static RenderBuffer bufferA;
    private static int frameTick = 0;
    public static int mode;
    private static int timer;
    public static Sprite2[] sprites;
    private static Label currentFont;
    public static int anchor = 0;
    public static int scrollOffset;
    /**
     * Indexed configuration values: 194 picks the match type, 200 and 201 hold the two team
     * numbers, and 202 and 203 hold the values handed to loadPlayer.
     */
    public static int[] settings;
    public static int[] arrowFlags;
    private static byte[] flags2;
    private static int currentIndex;
    private static int countdown;
    public static Label textBuffer = new Label(500, 0);
    public static Label[][] labelBuffers;
    /**
     * Index 0 holds the home side and index 1 the away side, refilled from loadName on every match
     * setup.
     */
    private static Label[] altRowText = new Label[2];
    /**
     * Same layout as altRowText, filled from loadValue.
     */
    public static Label[] cellText = new Label[2];
    public static int[] flags3;
    /**
     * Resource bytes holding little-endian 16-bit offset tables followed by team records; byte 0
     * also sets where the colour table starts.
     */
    static byte[] compressedData;
    /**
     * Five RGB colours per side; computeColors fills it, and applyState copies it into entries 5
     * to 9 of the loadPlayer array.
     */
    private static int[][] blockGrid;
    /**
     * Two colours per side at side*2 and side*2+1: the primary colour and the secondary colour
     * from record byte 21.
     */
    public static int[] colorCache;
    /**
     * Two RGB byte buffers, one per side, passed as the palette when the "/mshirt.png" sprites are
     * created.
     */
    private static byte[][] byteTables;
    /**
     * Single RGB buffer built from side 0's colours for the "/teamselshirt.png" sprite.
     */
    private static byte[] extraBytes;
    public static boolean exitRequested;
    public static int layoutType;
    public static int pickFlag;
    private static int counterX;
    public static int acIndex;
    public static int adIndex;
    public static int aiIndex;
    public static int ajIndex;
    public static int akIndex;
    public static boolean autoPlay = false;
    public static int anValue;
    public static int aoValue;
    protected static int apValue;
    public static boolean isHome;
    /**
     * Indexed by settings[3], so that setting must lie in 0 to 2; for example 1 gives a timer
     * value of 3.
     */
    private static byte[] primes = {2, 3, 5};
    public static int[] barLevels;
    private static int aqValue;
    private static int[] bonusTable;
    private static Label[] nameSources;
    private static int activeCount2 = 0;
    private static int atValue = 0;
    private static int aDValue = 0;
    private static int aOValue = 0;
    /**
     * Sixteen rows of eight bytes, packed after the 46 code bytes when saveConfig uses the code
     * format.
     */
    static byte[][] bitTable = new byte[16][8];
    /**
     * Byte 0 is compared with team numbers, bytes 1 and 2 are copied into settings[202] and
     * settings[203], and byte 29 feeds aSValue.
     */
    static byte[] codeBytes = new byte[46];
    public static int aSValue;

    private static void openTeamView() {
        swapSlots(BattleController.creditsCount, BattleController.rankPosition, 0);
    }

    /**
     * Dispatches on state and sub. The loop repeats only through the continue in state 1, sub 4,
     * which rewrites sub to 2 and runs again; every other path returns or breaks out after a
     * single pass.
     */
    private static void applyState(int state, int sub) {
        while (true) {
            switch (state) {
                case 1:
                    switch (sub) {
                        case 0:
                            MapRenderer.statusFlag = 0;
                            adIndex = settings[10];
                            resetMoveCounters();
                            exitRequested = false;
                            // Match type 4 or league 1 always starts in phase 3; otherwise the
                            // phase comes from settings[9].
                            if (settings[194] == 4 || leagueId == 1)
                                BattleController.startPhase = 3;
                            else
                                BattleController.startPhase = settings[9];
                            if (layoutType == 3) {
                                aSValue = codeBytes[29];
                            }
                            // Clears fields 52 and 61 for all eleven players on both sides before
                            // a new match.
                            for (int side = 0; side < 2; side++)
                                for (int idx = 0; idx < 11; idx++) {
                                    Board.playerData[side][idx][52] = 0;
                                    Board.playerData[side][idx][61] = 0;
                                }
                            BattleController.ghostPositions = null;
                            BattleController.init();
                            // In layout 2, settings[195] picks the mode unless it is 2, which
                            // falls through to the random choice; randomBits() & 1 yields 0 or 1.
                            // Any other layout keeps the current mode.
                            switch (layoutType) {
                                case 2:
                                    if (settings[195] != 2) {
                                        MapRenderer.gameMode = settings[195];
                                        break;
                                    }
                                case 1:
                                case 3:
                                case 4:
                                    MapRenderer.gameMode = MathUtil.randomBits() & 1;
                                    break;
                                default:
                                    break;
                            }
                            int gameModeValue = MapRenderer.gameMode;
                            BattleController.baseY = 245;
                            refreshSpriteRows(settings[200], settings[201]);
                            BattleController.applyScale(24, true);
                            int homeTeam = settings[200];
                            int homeX = settings[230];
                            int awayTeam = settings[201];
                            int awayX = settings[232];
                            int countA = 0;
                            int countB = 2;
                            int awayXCopy = awayX;
                            int awayTeamCopy = awayTeam;
                            // Holds a pair per slot: slot<<1 reads the team number and the next
                            // entry reads the value used to pick the row table. For example, slot
                            // 1 reads teams[2] and teams[3].
                            int[] teams = {homeTeam, homeX, awayTeamCopy, awayXCopy};
                            // For example, settings[4] = 1 gives acIndex 2.
                            acIndex = 3 - settings[4];
                            Board.rebuildBoard();
                            if (gameMode == 3)
                                anchor = settings[22];
                            if (layoutType == 2)
                                BattleController.setCurrentSide(0);
                            for (int slot = 0; slot < 2; slot++) {
                                short[] slotState = Board.playerRows[slot];
                                int baseTeam = teams[slot << 1];
                                int baseX = teams[(slot << 1) + 1];
                                int cellX = baseTeam;
                                // two little-endian offsets: first the row table, then the team's record
                                int cellRow = ((compressedData[1 + (baseX << 1)]) & 0xff) |
                                        (((compressedData[1 + (baseX << 1) + 1]) & 0xff) << 8);
                                int cellOffset;
                                // For example, with baseX 2 the row offset comes from bytes 5 and
                                // 6; if those are 0x34 and 0x01 it is 308, and team 3 then reads
                                // its record offset from bytes 315 and 316.
                                int cellBase = cellOffset = ((compressedData[cellRow + 1 + (cellX << 1)]) & 0xff) |
                                        (((compressedData[cellRow + 1 + (cellX << 1) + 1]) & 0xff) << 8);
                                slotState[14] = (short) ((compressedData[cellBase + 29]) & 0xff);
                                // Per-side counters are reset for the new match; slotState[4] is
                                // left as it is, and the grouping loop below relies on it.
                                slotState[2] = 3;
                                slotState[1] = 0;
                                slotState[10] = 0;
                                slotState[7] = 0;
                                slotState[11] = 0;
                                slotState[9] = 0;
                                slotState[16] = 0;
                                slotState[17] = 0;
                                slotState[8] = 0;
                                slotState[12] = 0;
                                slotState[6] = 0;
                                // In match type 2 the slot whose team equals gameState[29] gets
                                // bit 2 and becomes the current side. Type 4 compares against
                                // codeBytes[0] instead, and any other type gives the bit to slot
                                // 0.
                                if (settings[194] == 2) {
                                    if (teams[slot << 1] == gameState[29]) {
                                        slotState[0] |= 2;
                                        BattleController.setCurrentSide(slot);
                                    } else {
                                        slotState[0] = (short) (slotState[0]);
                                    }
                                } else if (settings[194] == 4) {
                                    if (teams[slot << 1] == codeBytes[0]) {
                                        slotState[0] |= 2;
                                        BattleController.setCurrentSide(slot);
                                    } else {
                                        slotState[0] = (short) (slotState[0]);
                                    }
                                } else
                                    slotState[0] |= (short) (slot == 0 ? 2 : 0);
                                // Player 0 is in group 0, and groupCounts[row][g] consecutive
                                // players get group g. For example, counts {3, 4, 4, 2} put
                                // players 1 to 4 in group 1, players 5 to 8 in group 2 and players
                                // 9 to 10 in group 3.
                                Board.playerData[slot][0][50] = 0;
                                int playerRow = 1;
                                for (int group = 1; group < Effects.groupCounts[slotState[4]][0] + 1; group++) {
                                    for (int member = 0; member < Effects.groupCounts[slotState[4]][group]; member++) {
                                        Board.playerData[slot][playerRow++][50] = group;
                                    }
                                }
                                // Only for the current side in game mode 3, players 11 to 17 take
                                // their groups from arrowFlags[146] to arrowFlags[152] through
                                // lookupValue.
                                if (slot == BattleController.getCurrentSide() && gameMode == 3) {
                                    arrowFlags[144] = 1;
                                    refreshSideState(false);
                                    int pos = 11;
                                    int bit = 0;
                                    while (pos < 18) {
                                        Board.playerData[slot][pos][50] = Effects.lookupValue(arrowFlags[bit + 146]);
                                        pos++;
                                        bit++;
                                    }
                                }
                            }
                            isHome = BattleController.getCurrentSide() == 0;
                            int homeSlot = settings[200];
                            int awaySlot = settings[201];
                            int[] offsets = new int[12];
                            // With twoSides true and useColors false, this fills blockGrid for
                            // both sides, which the loadPlayer arrays below read. It also writes
                            // both byteTables buffers.
                            computeColors(homeSlot, awaySlot, true, false, false);
                            int homeBase = readShort(homeSlot);
                            // The high nibble of record byte 27; for example, 0x5A gives 5. The &
                            // 0xf also removes the sign extension of the byte.
                            int homeRank = (compressedData[homeBase + 27] >> 4) & 0xf;
                            Label[] altHome = altRowText;
                            Label homeLabelOld = altRowText[0];
                            Label homeNameLabel = loadName(homeSlot);
                            Label homeLabelCopy = homeLabelOld;
                            altHome[0] = homeNameLabel.copy();
                            Label[] cellHome = cellText;
                            Label homeCellOld = cellText[0];
                            Label homeValueLabel = loadValue(homeSlot);
                            Label homeCellCopy = homeCellOld;
                            cellHome[0] = homeValueLabel.copy();
                            // loadPlayer array layout: [0] is 1 for home and 0 for away, [1] and
                            // [2] come from settings or the record, [3] and [4] are the side
                            // flags, [5] to [9] are the side's colours, [10] comes from readRatio,
                            // and [11] stays 0. The same array is refilled for the away side, so
                            // every used entry is rewritten.
                            offsets[0] = 1;
                            // In match type 2 the user's team, meaning the one equal to
                            // gameState[29], takes settings[202] and settings[203], while the
                            // other takes its record nibble and 1. Otherwise the side the user
                            // controls takes the settings, and the opponent takes its record
                            // nibble with settings[203].
                            if (settings[194] == 2) {
                                if (homeSlot == gameState[29]) {
                                    offsets[1] = (byte) settings[202];
                                    offsets[2] = (byte) settings[203];
                                } else {
                                    offsets[1] = (compressedData[homeBase + 27] >> 4) & 0xf;
                                    offsets[2] = 1;
                                }
                            } else if (isHome) {
                                offsets[1] = (byte) settings[202];
                                offsets[2] = (byte) settings[203];
                            } else {
                                offsets[1] = homeRank;
                                offsets[2] = (byte) settings[203];
                            }
                            offsets[3] = 0;
                            offsets[4] = 0;
                            for (int col = 0; col < 5; col++) {
                                offsets[col + 5] = blockGrid[0][col];
                            }
                            offsets[10] = readRatio(homeSlot);
                            BattleController.loadPlayer(0, offsets);
                            // Moves past the first 30 bytes of the record, from which bytes 19 to
                            // 22, 27 and 29 are read here, to the part passed to applyTeamRecord.
                            homeBase += 30;
                            applyTeamRecord(0, homeBase, isHome, true);
                            int awayBase = readShort(awaySlot);
                            int awayRank = (compressedData[awayBase + 27] >> 4) & 0xf;
                            offsets[0] = 0;
                            if (settings[194] == 2) {
                                if (awaySlot == gameState[29]) {
                                    offsets[1] = (byte) settings[202];
                                    offsets[2] = (byte) settings[203];
                                } else {
                                    offsets[1] = (compressedData[awayBase + 27] >> 4) & 0xf;
                                    offsets[2] = 1;
                                }
                            } else if (isHome) {
                                offsets[1] = awayRank;
                                offsets[2] = (byte) settings[203];
                            } else {
                                offsets[1] = (byte) settings[202];
                                offsets[2] = (byte) settings[203];
                            }
                            Label[] cellAway = cellText;
                            Label awayCellOld = cellText[1];
                            Label awayValueLabel = loadValue(awaySlot);
                            Label awayCellCopy = awayCellOld;
                            cellAway[1] = awayValueLabel.copy();
                            Label[] altAway = altRowText;
                            Label awayAltOld = altRowText[1];
                            Label awayNameLabel = loadName(awaySlot);
                            Label awayAltCopy = awayAltOld;
                            altAway[1] = awayNameLabel.copy();
                            offsets[3] = 1;
                            offsets[4] = 0;
                            for (int col = 0; col < 5; col++) {
                                offsets[col + 5] = blockGrid[1][col];
                            }
                            offsets[10] = readRatio(awaySlot);
                            BattleController.loadPlayer(1, offsets);
                            awayBase += 30;
                            applyTeamRecord(1, awayBase, !isHome, true);
                            // When the user's team played away in match type 2 or 4,
                            // settings[200], [202] and [203] are rewritten to that team and its
                            // stored values.
                            if (settings[194] == 2 && awayTeamCopy == gameState[29]) {
                                settings[200] = awayTeamCopy;
                                settings[202] = gameState[5];
                                settings[203] = gameState[6];
                            } else if (settings[194] == 4 && awayTeamCopy == codeBytes[0]) {
                                settings[200] = awayTeamCopy;
                                settings[202] = codeBytes[1];
                                settings[203] = codeBytes[2];
                            }
                            // Values of settings[196] not listed here, such as 12 or above, leave
                            // MapRenderer.mode unchanged; match type 0 always uses mode 0.
                            if (settings[194] != 0) {
                                switch (settings[196]) {
                                    case 0:
                                    case 8:
                                    case 10:
                                        MapRenderer.mode = 1;
                                        break;
                                    case 1:
                                    case 2:
                                        MapRenderer.mode = 2;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 9:
                                    case 11:
                                        MapRenderer.mode = 0;
                                        break;
                                    default:
                                        break;
                                }
                            } else
                                MapRenderer.mode = 0;
                            BattleController.startLevelTimer(primes[settings[3]]);
                            break;
                        case 1:
                            // Sub 1 stores slot 1 only when settings exists, then ends the
                            // application.
                            if (settings != null)
                                loadSlotData(1);
                            SDKMIDlet.exit();
                            return;
                        case 2:
                            break;
                        case 3:
                            exitRequested = false;
                            GameCore.pendingAction = 2;
                            GameCore.setState(3);
                            autoPlay = false;
                            enterState(2);
                            return;
                        case 4:
                            // When exitRequested is set, sub 4 loops round as sub 2 and ends
                            // through the shared tail below; otherwise it goes straight to state
                            // 2.
                            if (exitRequested) sub = 2;
                            else {
                                enterState(2);
                                return;
                            }
                            continue;
                        case 5:
                            if (settings != null)
                                loadSlotData(1);
                            return;
                        default:
                            return;
                    }
                    // Shared tail for sub 0 and sub 2. The slot bytes store settings[5] to
                    // settings[7] plus one, so a setting of 0 is saved as 1.
                    counterX = settings[1];
                    GameCore.setState(5);
                    Board.slotBytes[0] = (byte) (settings[5] + 1);
                    Board.slotBytes[1] = (byte) (settings[6] + 1);
                    Board.slotBytes[2] = (byte) (settings[7] + 1);
                    break;
                case 2:
                    GameCore.pendingAction = -1;
                    // Sound is on only for sub 0, and frameTick keeps the sub value.
                    GameCore.setSoundEnabled(sub == 0);
                    frameTick = sub;
                    prepareBackground();
                    GameCore.setState(2);
                    return;
                case 3:
                    switch (sub) {
                        case 0:
                            BattleController.allocateArrays();
                            beginFrame();
                            GameCore.keyState = 0;
                            GameCore.keysDown = 0;
                            break;
                        case 1: {
                            exitRequested = false;
                            // Reloads 256 flags and 18 bar levels from the indices aiIndex and
                            // ajIndex before returning to state 3.
                            loadInts(flags3, 256, aiIndex, false);
                            loadInts(barLevels, 18, ajIndex, false);
                            GameCore.pendingAction = -1;
                            GameCore.setState(3);
                            autoPlay = false;
                            break;
                        }
                        case 2:
                            enterMode(0);
                            break;
                        case 3:
                            enterMode(5);
                            break;
                        case 4:
                            beginFrame();
                            GameCore.keyState = 0;
                            GameCore.keysDown = 0;
                            GameCore.comboCountA = 0;
                            GameCore.comboCountB = 0;
                            BattleController.setState(13, 33, BattleController.level2, BattleController.subState);
                            break;
                        default:
                            break;
                    }
                    // After any sub case, the dimensions depend on the current screen: paused
                    // gives 528 by 9 and clears all four renderer flags. Level 1 with sub-state 1
                    // or 11 gives 9 by 9, level 6 with sub-state 18 gives 9 by 8, and everything
                    // else gives 9 by 9.
                    if (MapRenderer.paused) {
                        setDimensions(528, 9);
                        MapRenderer.flagA = false;
                        MapRenderer.flagB = false;
                        MapRenderer.flagC = false;
                        MapRenderer.flagD = false;
                        return;
                    }
                    if (BattleController.level2 == 1 && (BattleController.subState == 11 || BattleController.subState == 1)) {
                        setDimensions(9, 9);
                        return;
                    }
                    if (BattleController.level2 == 6 && BattleController.subState == 18) {
                        setDimensions(9, 8);
                        return;
                    }
                    setDimensions(9, 9);
                    break;
                default:
                    break;
            }
            return;
        }
    }

    /**
     * Stores unit levels and records the pending action. Setting exitRequested makes a later state
     * 1, sub 4 call take the exit path.
     */
    public static void enterMode(int pending) {
        loadUnitLevels();
        GameCore.pendingAction = pending;
        exitRequested = true;
        GameCore.setState(3);
    }

    /**
     * Forces BattleController mode 1 and match type 2. If stored data loads and gameState[0] is
     * non-zero it resumes at state 13; otherwise it zeroes the table and the 33 state ints and
     * resets. It then goes to state 16 when pickFlag is 1, or to state 33.
     */
    private static void resetConfig() {
        BattleController.mode = 1;
        settings[194] = 2;
        if (verifyConfig() && gameState[0] != 0) {
            enterState(13);
            return;
        }
        for (int row = 0; row < 9; row++)
            for (int col = 0; col < 137; col++)
                cellTable[row][col] = 0;
        for (int idx = 0; idx < 33; idx++)
            gameState[idx] = 0;
        resetState(true, false);
        if (pickFlag == 1) {
            enterState(16);
            return;
        }
        enterState(33);
    }

    /**
     * gameState is loaded first, so index 7 reflects stored data when it selects the code format
     * (3) or the 9 by 137 table. Success means the loader returned 0.
     */
    private static boolean verifyConfig() {
        loadOffsets(gameState, 33, false);
        int check;
        if (gameState[7] == 3)
            check = loadKeys(codeBytes, 46);
        else
            check = loadGrid(cellTable, 9, 137);
        if (check == 0)
            return true;
        return false;
    }

    static int getRowCount() {
        // Game mode 3 uses 37 rows and every other mode 19.
        if (gameMode == 3)
            return 37;
        return 19;
    }

    /**
     * Storage slots depend on gameMode: state goes to slots 4 to 7 for modes 0 to 3, and codes or
     * table go to slots 0 to 3. Any other mode leaves every slot variable at 0, so both writes go
     * to slot 0.
     */
    public static void saveConfig() {
        int[] srcCopy = gameState;
        int countLimit = 33;
        int[] gsArr = srcCopy;
        int pos = 0;
        int mode = 0;
        switch (gameMode) {
            case 0:
                mode = 4;
                break;
            case 1:
                mode = 5;
                break;
            case 2:
                mode = 6;
                break;
            case 3:
                mode = 7;
                break;
        }
        byte[] stateBytes = new byte[264];
        int w = 0;
        while (w < 33) {
            // Big-endian order; for example, 0x01020304 becomes bytes 01, 02, 03, 04. The byte
            // cast drops the high bits, so >>> and >> give the same result here.
            stateBytes[pos] = (byte) (gsArr[w] >>> 24);
            stateBytes[pos + 1] = (byte) (gsArr[w] >> 16);
            stateBytes[pos + 2] = (byte) (gsArr[w] >> 8);
            stateBytes[pos + 3] = (byte) (gsArr[w]);
            w++;
            pos += 4;
        }
        byte[] sBytes = stateBytes;
        int slot = mode;
        AppLauncher.saveBytes(slot, sBytes);

        // The code format writes 174 bytes to the slot for the game mode; otherwise the table is
        // written to that same slot. Only one of the two formats occupies it at a time.
        if (gameState[7] == 3) {
            byte[] codes = codeBytes;
            int countLimit2 = 46;
            byte[] srcCodes = codes;
            int i = 0;
            switch (gameMode) {
                case 0:
                    i = 0;
                    break;
                case 1:
                    i = 1;
                    break;
                case 2:
                    i = 2;
                    break;
                case 3:
                    i = 3;
                    break;
            }
            byte[] packed = new byte[174];   // 46 + (16 rows * 8 cols)
            for (int c = 0; c < 46; c++)
                packed[c] = srcCodes[c];
            // pack bitTable[16][8] after the codes
            int pk = 46;
            // Row r of bitTable lands at bytes 46 + r*8 to 53 + r*8; for example, row 15 fills
            // bytes 166 to 173.
            int bitRow = 0;
            while (bitRow < 16) {
                for (int bc = 0; bc < 8; bc++)
                    packed[pk + bc] = bitTable[bitRow][bc];
                bitRow++;
                pk += 8;
            }
            byte[] outBuf = packed;
            int codeSlot = i;
            AppLauncher.saveBytes(codeSlot, outBuf);

        } else {
            // Normal-mode state is serialized as big-endian ints into one 4932-byte slot.
            int[][] tableCopy = cellTable;
            int tableRows = 137;
            int tableCols = 9;
            int[][] tArr = tableCopy;
            int bytePos = 0;
            int cellSlot = 0;
            switch (gameMode) {
                case 0:
                    cellSlot = 0;
                    break;
                case 1:
                    cellSlot = 1;
                    break;
                case 2:
                    cellSlot = 2;
                    break;
                case 3:
                    cellSlot = 3;
                    break;
            }
            byte[] tableBytes = new byte[4932];   // 9 rows * 137 cols * 4 bytes
            // Row-major with four bytes per cell, so cell (row, col) starts at (row*137 + col)*4;
            // for example, row 1, column 2 starts at 556.
            for (int row = 0; row < 9; row++) {
                for (int col = 0; col < 137; col++) {
                    tableBytes[bytePos]     = (byte) (tArr[row][col] >>> 24);
                    tableBytes[bytePos + 1] = (byte) (tArr[row][col] >> 16);
                    tableBytes[bytePos + 2] = (byte) (tArr[row][col] >> 8);
                    tableBytes[bytePos + 3] = (byte) (tArr[row][col]);
                    bytePos += 4;
                }
            }
            byte[] cellBuf = tableBytes;
            int cellBufSlot = cellSlot;
            AppLauncher.saveBytes(cellBufSlot, cellBuf);
        }
    }

    /**
     * Formats value as decimal text in the shared textBuffer and stores the result of copy()
     * rather than textBuffer itself. This lets the scratch label be reused on the next call.
     */
    public static void setNameLabel(int slot, int row, int value) {
        textBuffer.setLength(0);
        textBuffer.appendInt(value);
        Label[] rowLabels = labelBuffers[slot];
        Label oldLabel = labelBuffers[slot][row];
        Label newBuf = textBuffer;
        Label oldCopy = oldLabel;
        rowLabels[row] = newBuf.copy();
    }

    /**
     * flag means a second side is shown. bonusTable is read as rows of atValue entries, so the
     * index is row*atValue + column; for example, atValue 8, row 2 and column 3 give entry 19.
     */
    private static void loadShirts(boolean flag) {
        int first = arrowFlags[1];
        // The high bit is set on both counts stored in flags2.
        flags2[0] = flags2[2] = (byte) (activeCount2 | 0x80);
        for (int i = 0; i < activeCount2; i++) {
            Label[] group1 = labelBuffers[1];
            Label oldGroup = labelBuffers[1][i];
            Label source = nameSources[i];
            Label oldSource = oldGroup;
            group1[i] = source.copy();
        }
        Label[] group0 = labelBuffers[0];
        Label oldGroup0 = labelBuffers[0][0];
        Label fromBonus = loadValue(bonusTable[arrowFlags[0] * atValue + first]);
        Label oldFromBonus = oldGroup0;
        group0[0] = fromBonus.copy();
        flags2[1] = (byte) (atValue | 0x80);
        if (flag) {
            int second = arrowFlags[3];
            Label[] group0b = labelBuffers[0];
            Label oldGroup0b = labelBuffers[0][1];
            Label fromBonus2 = loadValue(bonusTable[arrowFlags[2] * atValue + second]);
            Label oldFromBonus2 = oldGroup0b;
            group0b[1] = fromBonus2.copy();
            flags2[3] = (byte) (atValue | 0x80);
        }
        arrowFlags[100] = bonusTable[arrowFlags[0] * atValue + arrowFlags[1]];
        arrowFlags[101] = bonusTable[arrowFlags[2] * atValue + arrowFlags[3]];
        // The first call fills byteTables, for both sides when flag is set, and the second fills
        // extraBytes from side 0. With useColors true, the fixed colours of BattleController mode
        // 2 never apply.
        computeColors(arrowFlags[100], arrowFlags[101], flag, true, false);
        computeColors(arrowFlags[100], arrowFlags[101], flag, true, true);
        loadFlagSprite(0, bonusTable[arrowFlags[0] * atValue + arrowFlags[1]]);
        if (flag)
            loadFlagSprite(1, bonusTable[arrowFlags[2] * atValue + arrowFlags[3]]);
        // grid is rebuilt from the column values arrowFlags[1] and arrowFlags[3].
        for (int i = 0; i < 2; i++) {
            grid[i] = null;
            grid[i] = computeStatArray(arrowFlags[(i << 1) + 1]);
        }
        sprites[24] = null;
        sprites[35] = null;
        // The shirt sprites must be recreated after computeColors so that they pick up the new
        // palette bytes.
        sprites[24] = Sprite2.createSprite("/mshirt.png", byteTables[0], 0, 17, 1, false);
        sprites[35] = Sprite2.createSprite("/teamselshirt.png", extraBytes, 0, 13, 1, false);
        if (flag) {
            sprites[25] = null;
            sprites[25] = Sprite2.createSprite("/mshirt.png", byteTables[1], 0, 17, 1, false);
        }
    }

    /**
     * currentIndex selects a row/column pair: pos is its odd index, so indices 0 and 1 give 1, and
     * 2 and 3 give 3. An even currentIndex also resets the column to 0. dir is the number of
     * sides, and 2 refreshes both.
     */
    private static void moveCursor(int dir) {
        int pos = (currentIndex / 2 << 1) + 1;
        byte[] iBytes = compressedData;
        int zero = 0;
        // The column limit is the byte of compressedData at the position readInt(1) returns.
        byte limit = iBytes[readInt(1)];
        if ((currentIndex & 1) == 0)
            arrowFlags[pos] = 0;
        // keep the selected entry inside the bonus table
        int wrapped;
        // An index exactly at the table length resets the column to 0, and one past it is pulled
        // back. For example, length 20 with atValue 8 and row 2, column 5 gives 21, and rem = 20 %
        // 8 - 1 = 3 gives index 19, the last entry.
        if ((wrapped = arrowFlags[pos - 1] * atValue + arrowFlags[pos]) == bonusTable.length)
            arrowFlags[pos] = 0;
        else if (wrapped > bonusTable.length) {
            int rem = bonusTable.length % atValue - 1;
            arrowFlags[pos] = rem;
        }
        // The label is looked up with the column as it stands before the wrap below.
        Label[] group = labelBuffers[0];
        int half = currentIndex / 2;
        Label oldHalf = labelBuffers[0][currentIndex / 2];
        Label fromTable = loadValue(bonusTable[arrowFlags[pos - 1] * atValue + arrowFlags[pos]]);
        Label oldTable = oldHalf;
        group[half] = fromTable.copy();
        // Wraps the column into 0 to limit-1: -1 becomes limit-1, and limit becomes 0.
        if (arrowFlags[pos] < 0)
            arrowFlags[pos] = limit - 1;
        if (arrowFlags[pos] >= limit)
            arrowFlags[pos] = 0;
        arrowFlags[100] = bonusTable[arrowFlags[0] * atValue + arrowFlags[1]];
        arrowFlags[101] = bonusTable[arrowFlags[2] * atValue + arrowFlags[3]];
        computeColors(arrowFlags[100], arrowFlags[101], dir == 2, true, false);
        computeColors(arrowFlags[100], arrowFlags[101], dir == 2, true, true);
        sprites[24] = null;
        sprites[24] = Sprite2.createSprite("/mshirt.png", byteTables[0], 0, 17, 1, false);
        sprites[35] = null;
        sprites[35] = Sprite2.createSprite("/teamselshirt.png", extraBytes, 0, 13, 1, false);
        loadFlagSprite(0, bonusTable[arrowFlags[0] * atValue + arrowFlags[1]]);
        if (dir == 2) {
            loadFlagSprite(1, bonusTable[arrowFlags[2] * atValue + arrowFlags[3]]);
        }
        if (dir == 2) {
            sprites[25] = null;
            sprites[25] = Sprite2.createSprite("/mshirt.png", byteTables[1], 0, 17, 1, false);
        }
        // Unlike loadShirts, this rebuilds grid from the selected bonusTable entries stored at
        // arrowFlags[100] and arrowFlags[101].
        for (int i = 0; i < dir; i++) {
            grid[i] = null;
            grid[i] = computeStatArray(arrowFlags[i + 100]);
        }
    }

    /**
     * Each colour is a 4-byte entry at stride + index*4, where index is the low 6 bits of a record
     * byte; the result is masked to 24-bit RGB. For example, compressedData[0] = 10 gives stride
     * 41, and index 5 reads the entry at 61.
     */
    private static void computeColors(int homeSlot, int awaySlot, boolean twoSides, boolean useColors, boolean alt) {
        int[] bases = {0, 0};
        int[] offsets = {0, 0};
        bases[0] = readShort(homeSlot);
        if (twoSides)
            bases[1] = readShort(awaySlot);
        int stride = (compressedData[0] << 2) + 1;   // stride comes from resource byte
        for (int side = 0; side < 2; side++) {
            offsets[side] = cellSizes[side];
            // In BattleController mode 2, without useColors, fixed colours replace the team
            // colours and colorCache is not updated.
            if (!useColors && BattleController.mode == 2) {
                if (side == 0) {
                    blockGrid[side][0] = 15369786;
                    blockGrid[side][1] = 15369786;
                    blockGrid[side][3] = 15856373;
                    blockGrid[side][2] = 15856373;
                    blockGrid[side][4] = 15856373;
                } else {
                    blockGrid[side][0] = 12971621;
                    blockGrid[side][1] = 12971621;
                    blockGrid[side][3] = 2631720;
                    blockGrid[side][2] = 2631720;
                    blockGrid[side][4] = 2631720;
                }
            } else {
                // Entries 0, 1 and 3 come from byte 20, entry 4 from byte 22 and entry 2 from byte
                // 19. The top two bits of byte 20 choose the shade: 2 moves entry 3 to the
                // secondary colour, 1 moves entries 3 and 1, and any other value keeps the primary
                // colour.
                int shade = (compressedData[bases[side] + 20 + offsets[side]] >> 6) & 3;
                blockGrid[side][0] = (readInt(stride + (((compressedData[bases[side] + 20 + offsets[side]]) & 0x3f) << 2))) & 0x00FFFFFF;
                blockGrid[side][3] = (readInt(stride + (((compressedData[bases[side] + 20 + offsets[side]]) & 0x3f) << 2))) & 0x00FFFFFF;
                blockGrid[side][1] = (readInt(stride + (((compressedData[bases[side] + 20 + offsets[side]]) & 0x3f) << 2))) & 0x00FFFFFF;
                blockGrid[side][4] = (readInt(stride + (((compressedData[bases[side] + 22 + offsets[side]]) & 0x3f) << 2))) & 0x00FFFFFF;
                blockGrid[side][2] = (readInt(stride + (((compressedData[bases[side] + 19 + offsets[side]]) & 0x3f) << 2))) & 0x00FFFFFF;
                colorCache[side << 1] = blockGrid[side][0];
                colorCache[(side << 1) + 1] = (readInt(stride + (((compressedData[bases[side] + 21 + offsets[side]]) & 0x3f) << 2))) & 0x00FFFFFF;
                if (shade == 2)
                    blockGrid[side][3] = colorCache[(side << 1) + 1];
                else if (shade == 1) {
                    blockGrid[side][3] = colorCache[(side << 1) + 1];
                    blockGrid[side][1] = colorCache[(side << 1) + 1];
                }
            }
        }
        int rows;
        int passes;
        // The alt mode makes one pass of 3 bands into extraBytes using side 0's colours. Otherwise
        // it makes two passes of 4 bands, with pass p writing side p into byteTables[p].
        if (alt) {
            rows = 3;
            passes = 1;
        } else {
            rows = 4;
            passes = 2;
        }
        for (int pass = 0; pass < passes; pass++) {
            byte[] outBytes;
            if (alt) {
                outBytes = extraBytes;
            } else {
                outBytes = byteTables[pass];
            }
            int ob;
            // The first three bytes are zero and colour data starts at byte 3. Buffers need 39
            // bytes in alt mode (3 + 4*3*3) and 51 otherwise (3 + 4*4*3); blockGrid entry 4 is
            // never written.
            for (ob = 0; ob < 3; ob++) {
                outBytes[ob] = 0;
            }
            // write each color as RGB bytes, darker for every further band
            for (int col = 0; col < 4; col++) {
                for (int band = 0; band < rows; band++) {
                    for (int ch = 0; ch < 3; ch++) {
                        // Shifts by (2-ch)*8, so channel 0 takes red (bits 16 to 23), 1 takes
                        // green and 2 takes blue.
                        outBytes[ob] = (byte) (blockGrid[pass][col] >> (-(ch - 2) << 3));
                        // Band b darkens by (50 - 5b)*b, which is 0, 45, 80 and 105 for bands 0 to
                        // 3, and clamps at 0. For example, a channel of 100 in band 2 becomes 20,
                        // and 60 becomes 0.
                        if ((outBytes[ob] & 0xff) - (50 - band * 5) * band < 0)
                            outBytes[ob] = 0;
                        else
                            outBytes[ob] -= (50 - band * 5) * band;
                        ob++;
                    }
                }
            }
        }
    }
}
