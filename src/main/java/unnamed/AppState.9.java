/*
 * Prepares the state behind each menu screen of a match, league and cup game, and holds it in
 * static fields that every screen shares. The entry point `enterMenu` calls `resetMenuState` first
 * and then branches on a group and an item number. Each branch fills the shared `menuValues`
 * slots, the `labels` text grid, sprites and kit palettes. It takes the data from `settings`,
 * `careerData`, `cupState` and the `Board`, `BoardEngine` and `BattleController` statics. Some
 * branches also advance league, playoff or cup results, save the configuration, or insert a score
 * into a ten-row board. Three small helpers read the current side's roster and player stats, and
 * the match screens use them to label players.
 */
package unnamed;

final class AppState {
    private static int[][] teamPalettes;
    /**
     * Kit variant for each of the two sides, either 0 or 4. Case 40 sets it from its clash test,
     * and case 1/0 sets both sides back to 0 on a fresh entry.
     */
    private static int[] kitVariants = new int[2];
    private static byte[] dataBuffer;
    /**
     * Ten rows of 20 bytes each. Case 47 moves rows down by 20-byte blocks when a new score is
     * inserted.
     */
    private static byte[] leaderboardNames;
    private static int leaderboardRank;
    private static byte[] ratingBoardNames;
    /**
     * One title per board row, ten rows. Cases 47 and 49 overwrite only the entry at the rank
     * where a new score was inserted.
     */
    private static String[] rankTitles = {"G", "G", "G", "G", "G", "G", "G", "G", "G", "G"};
    private static int ratingRank;
    private static int[] scratch;
    /**
     * Indexed by `careerData[30]` to pick the active league. Entry 10 of each league array is read
     * as that league's team count.
     */
    public static int[][] leagues;
    private static int currentLeague;
    public static int gameMode;
    /**
     * Career slots used here: [0] is cleared before saves, [1] is the round, [7] picks the
     * competition kind (1, 2 or 3 is tested), [29] is a team id, and [30] and [31] pick the league
     * and its tier text.
     */
    public static int[] careerData;
    public static int leagueId;
    public static int divisionId;
    public static int tickCounter;
    public static int menuValue;
    public static boolean resultsChanged = false;
    private static Entity[] entities;
    public static int pendingChoice = -1;
    private static int menuCounter = 0;
    public static int rowIndex;
    public static int columnIndex;
    private static int scrollOffset;
    private static int scrollTarget;
    public static Sprite2[] sprites;
    private static byte[] textBytes;
    private static Text titleText;
    public static int selectedPlayer = 0;
    /**
     * Six slots that case 38 fills by sharing out `playerRating`. Slot k pairs with `settings[33 +
     * k]`.
     */
    private static int[] ratingPoints = new int[6];
    private static int[] skillLevels = new int[6];
    private static int[] skillBonus = new int[6];
    private static short[] shortTable;
    public static int activeMenu;
    public static int[] settings;
    public static int[] menuValues;
    private static byte[] flags;
    private static int selection;
    private static int selectionCount;
    private static int selectionStart;
    private static int pendingScreen;
    /**
     * Only entry 7 is changed here. Results screens lower it by an amount that depends on how far
     * the competition still has to run.
     */
    private static int[] clubValues = new int[10];
    private static boolean flagged = false;
    private static int timer;
    private static int[][] grid;
    private static int layoutWidth;
    private static int layoutHeight;
    private static int layoutMode;
    /**
     * Shared scratch text. Every user calls `setLength(0)` before appending, so nothing from one
     * screen carries over into the next.
     */
    public static Text textBuffer = new Text(500, 0);
    public static Text[][] labels;
    private static Text[] teamNames = new Text[2];
    public static Text[] scoreTexts = new Text[2];
    private static Text headerText;
    private static int playerRating;
    public static int[] seasonStats;
    static int stage;
    private static int[][] kitColors;
    private static byte[][] shirtPalettes;
    private static byte[] shirtPalette;
    private static int[][] gradient;
    /**
     * Three numbers that case 1/7 joins with dots. For example, {1, 2, 3} shows as "1.2.3".
     */
    private static int[] version = {0, 0, 0};
    public static int layoutType;
    public static int friendlyMode;
    private static int layoutX;
    private static int savedFirst;
    private static int savedSecond;
    private static int savedThird;
    private static int savedFlags;
    public static boolean resumeMatch = false;
    protected static int alValue;
    public static boolean homeSide;
    public static int[] rosterValues;
    private static boolean lightKit = false;
    private static int teamCount;
    private static int[] indices;
    private static int[] kitOptions;
    private static int kitColumns = 0;
    private static int kitRows = 0;
    private static int kitPage = 0;
    static int tableScroll;
    private static int tablePadding;
    /**
     * With match mode 5, case 1/0 starts the selection one past this value, so 3.
     */
    private static int defaultSelection = 2;
    public static boolean autoPlayFlag = false;
    private static int animFrame = 0;
    private static int animTick = 0;
    private static int animLength = 24;
    private static int animValue;
    /**
     * Entered name bytes. Case 33 clears only the first 12, and it is read back as 16 or 12 bytes
     * depending on the screen.
     */
    private static byte[] nameBuffer = new byte[17];
    private static int nameLength = 0;
    private static int inputStartTime = 0;
    private static int inputLimit = 8;
    /**
     * Sixteen cup teams with eight bytes each. Byte `3 + cupState[25]` holds a team's value for
     * the current cup round.
     */
    static byte[][] cupTeams = new byte[16][8];
    /**
     * Cup progress bytes. [0] bit 0 marks the cup as decided, [25] is the round index, and [29] is
     * the number of teams still in the round.
     */
    static byte[] cupState = new byte[46];
    static Text[] cupTeamNames;
    /**
     * Cup round pairs: pair p stores its home team at 2p and its away team at 2p+1, so 8 pairs
     * fill all 16 slots.
     */
    private static int[] cupPairings = new int[16];
    /**
     * `rosterOrder[0]` holds 18 player ids in roster order. Both `rosterPosition` and group 3 case
     * 17 search it linearly.
     */
    public static int[][] rosterOrder;
    public static int[] featuredPlayers;
    public static int highlightSide;

    /**
     * Sets up one screen, picked by `group` (1, 2 or 3) and `item`. `resetMenuState` always runs
     * first. Group 1 branches mostly fill data and then break. Group 3 branches usually end in
     * `setLayout` and return directly. Unknown groups or items leave only the reset in effect.
     */
    private static void enterMenu(int group, int item) {
        resetMenuState();
        switch (group) {
            case 1:
                switch (item) {
                    case 0: {
                        // The two team ids come from a different source for each layout: career
                        // data for 1, settings for 2, cup state for 3. Any other layout leaves
                        // slots 1 and 2 as the reset left them.
                        switch (layoutType) {
                            case 1:
                                menuValues[1] = careerData[5];
                                menuValues[2] = careerData[6];
                                break;
                            case 2:
                                menuValues[1] = settings[202];
                                menuValues[2] = settings[203];
                                break;
                            case 3:
                                menuValues[1] = cupState[1];
                                menuValues[2] = cupState[2];
                                break;
                            default:
                                break;
                        }
                        // Resuming a match reloads the saved teams and keeps the current kit
                        // variants. A fresh entry first runs `updateTrainingMode`, picks the team
                        // for the chosen side, and sets both kit variants to 0. The two paths also
                        // store different codes in `menuValues[3]`.
                        if (resumeMatch) {
                            menuValues[1] = settings[202];
                            menuValues[2] = settings[203];
                            if (BattleController.getCurrentSide() == 1) {
                                menuValues[4] = settings[201];
                            }
                            loadTeamKit(0, settings[200]);
                            menuValues[3] = 109;
                            loadKitGraphics(menuValues[4], -1, false, true, true);
                            // The old shirt sprite reference is dropped before the new one is
                            // loaded, so the two images are not both held by this slot.
                            sprites[35] = null;
                            sprites[35] = Sprite2.load("/teamselshirt.png", shirtPalette, 0, 13, 1, false);
                        } else {
                            updateTrainingMode();
                            int team = homeSide ? settings[200] : settings[201];
                            menuValues[4] = team;
                            loadTeamKit(0, settings[200]);
                            menuValues[3] = 101;
                            menuValues[9] = 255;
                            if (BattleController.matchMode == 5) {
                                selection = defaultSelection + 1;
                            }
                            kitVariants[1] = 0;
                            kitVariants[0] = 0;
                            loadKitGraphics(menuValues[4], -1, false, true, true);
                            sprites[35] = null;
                            sprites[35] = Sprite2.load("/teamselshirt.png", shirtPalette, 0, 13, 1, false);
                        }
                        // For example, white 0xFFFFFF scores (255*255)>>8 = 254, so it is light.
                        // Pure green scores (255*183)>>8 = 182, so it is dark. Pure red scores
                        // only 53.
                        int red = kitColors[0][0] >> 16 & 0xff;
                        int green = kitColors[0][0] >> 8 & 0xff;
                        int blue = kitColors[0][0] & 0xff;
                        // weighted brightness of the first kit colour
                        if (red * 54 + green * 183 + blue * 18 >> 8 >= 190) {
                            lightKit = true;
                        } else {
                            lightKit = false;
                        }
                        menuValues[10] = 0;
                        menuValues[158] = 0;
                        menuValues[159] = 1;
                        menuValues[145] = 1;
                        menuValues[143] = 0;
                        getTitleVersion();
                        populateFixtures(false);
                        // When a saved menu exists and `getGameState` is true, slot 9 comes from
                        // the saved menu and slot 10 becomes 3 instead of 0.
                        if (getGameState() && Board.savedMenu != null) {
                            menuValues[9] = Board.savedMenu[9];
                            menuValues[10] = 3;
                        }
                        break;
                    }
                    case 2:
                    case 3:
                    case 4:
                    case 10:
                        break;
                    case 7:
                        textBuffer.setLength(0);
                        textBuffer.append(new StringBuffer().append(version[0]).append(".").append(version[1]).append(".")
                                .append(version[2]).toString());
                        labels[0][0] = assignText(labels[0][0], textBuffer);
                        break;
                    case 8:
                        menuValues[0] = savedFirst;
                        menuValues[1] = savedSecond;
                        menuValues[2] = 0;
                        // Sets the top bit on the saved flags. Because the result is stored in a
                        // byte, savedFlags 5 becomes 0x85, which reads back as -123.
                        flags[2] = (byte) (savedFlags | 0x80);
                        menuValues[3] = savedThird;
                        break;
                    case 9:
                        menuValues[0] = savedFirst;
                        menuValues[3] = savedThird;
                        savedFlags = 0;
                        break;
                    case 11:
                        autoPlayFlag = false;
                        friendlyMode = 0;
                        menuValues[1] = 0;
                        break;
                    case 13:
                    case 14:
                        // Masking with 0xffff before `% 3` keeps the result in 0..2 even when
                        // `random()` returns a negative number.
                        menuValues[2] = (MathUtil.random() & 0xffff) % 3;
                        if (BattleController.matchMode == 5) {
                            loadString(labels[0][0], 331, 0);
                            loadString(labels[0][1], 331, 0);
                            break;
                        }
                        // Match mode 5 has already picked its labels and left the case above. Here
                        // the layout and friendly mode choose the two text ids. Layout 2 and any
                        // others leave the labels unchanged.
                        switch (layoutType) {
                            case 1:
                                if (friendlyMode == 1) {
                                    loadString(labels[0][0], 17, 0);
                                    loadString(labels[0][1], 104, 0);
                                    break;
                                }
                                loadString(labels[0][0], 65, 0);
                                loadString(labels[0][1], 65, 0);
                                break;
                            case 3:
                                loadString(labels[0][0], 9, 0);
                                loadString(labels[0][1], 105, 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 15:
                        menuValues[2] = (MathUtil.random() & 0xffff) % 3;
                        // Both labels show players of the current side, picked from that side's
                        // featured player by the first and second highlight helpers.
                        labels[0][0] = assignText(labels[0][0], playerName(firstHighlightPlayer(
                                BattleController.getCurrentSide(), featuredPlayers[BattleController.getCurrentSide()]), true));
                        labels[0][1] = assignText(labels[0][1], playerName(secondHighlightPlayer(
                                BattleController.getCurrentSide(), featuredPlayers[BattleController.getCurrentSide()]), true));
                        break;
                    case 16:
                    case 17:
                    case 18: {
                        // The true setting of `prepareKits` is used only for layout 1 in game mode
                        // 1 or 3.
                        if (layoutType == 1 && (gameMode == 1 || gameMode == 3)) {
                            prepareKits(true);
                        } else {
                            prepareKits(false);
                        }
                        // `kitColumns` and `kitRows` start at 0, so `prepareKits` must make them
                        // positive, or the `%` throws ArithmeticException. For example, with 3
                        // columns and 7 options, picks 2 and 1 give index 7, which is too large,
                        // so the row becomes 0 and the index becomes 6.
                        menuValues[0] = MathUtil.abs(MathUtil.random() & 0xff) % kitColumns;
                        menuValues[1] = MathUtil.abs(MathUtil.random() & 0xff) % kitRows;
                        int firstKit = menuValues[0] * kitColumns + menuValues[1];
                        if (kitOptions != null && kitOptions.length <= firstKit) {
                            menuValues[1] = 0;
                        }
                        menuValues[2] = MathUtil.abs(MathUtil.random() & 0xff) % kitColumns;
                        menuValues[3] = MathUtil.abs(MathUtil.random() & 0xff) % kitRows;
                        int secondKit = menuValues[2] * kitColumns + menuValues[3];
                        if (kitOptions != null && kitOptions.length <= secondKit) {
                            menuValues[3] = 0;
                        }
                        // All 18 roster entries get the same starting value before the match setup
                        // reads them.
                        for (int entry = 0; entry < 18; entry++) {
                            rosterValues[entry] = 25600;
                        }
                        try {
                            // Under auto play, item 18 selects the true setting of
                            // `loadMatchSetup`, otherwise item 17 does, so item 16 always passes
                            // false. Kits and picks chosen above stay in place even if setup
                            // throws.
                            if (autoPlayFlag) {
                                loadMatchSetup(item == 18);
                            } else {
                                loadMatchSetup(item == 17);
                            }
                        } catch (Exception e) {
                            // a failed setup leaves the menu as it is
                        }
                        break;
                    }
                    case 19:
                        System.out.println("M01MENU_M_SEASON");
                        labels[0][5] = assignString(labels[0][5], "***");
                        // The season layout is set before `startSeason` and `updateTrainingMode`
                        // run, so both see layout 1.
                        layoutType = 1;
                        startSeason();
                        updateTrainingMode();
                        break;
                    case 20:
                        System.out.println("Menu01Attributes.M01MENU_M_SEASONSTATS::::");
                        menuValues[5] = 0;
                        menuValues[6] = 1;
                        // `computeSeasonStats` fills `seasonStats[61..72]`. The even-offset
                        // entries are copied straight in. Entries 62, 64, 68 and 72 are first
                        // resolved through `lookupStat` against the same league.
                        BoardEngine.computeSeasonStats(leagues[careerData[30]]);
                        menuValues[0] = seasonStats[61];
                        menuValues[2] = seasonStats[63];
                        menuValues[4] = seasonStats[65];
                        menuValues[5] = seasonStats[66];
                        menuValues[6] = seasonStats[67];
                        menuValues[8] = seasonStats[69];
                        menuValues[9] = seasonStats[70];
                        menuValues[10] = seasonStats[71];
                        menuValues[11] = BoardEngine.lookupStat(leagues[careerData[30]], seasonStats[72]);
                        menuValues[7] = BoardEngine.lookupStat(leagues[careerData[30]], seasonStats[68]);
                        menuValues[3] = BoardEngine.lookupStat(leagues[careerData[30]], seasonStats[64]);
                        menuValues[1] = BoardEngine.lookupStat(leagues[careerData[30]], seasonStats[62]);
                        // The flag slots 12 to 15 turn on when slot 0 or slot 2 is above 0, or
                        // when slot 4 or slot 8 is -100 or more. For example, -100 gives 1 and
                        // -101 gives 0.
                        if (menuValues[2] <= 0) {
                            menuValues[13] = 0;
                        } else {
                            menuValues[13] = 1;
                        }
                        if (menuValues[0] <= 0) {
                            menuValues[12] = 0;
                        } else {
                            menuValues[12] = 1;
                        }
                        if (menuValues[4] < -100) {
                            menuValues[14] = 0;
                        } else {
                            menuValues[14] = 1;
                        }
                        if (menuValues[8] < -100) {
                            menuValues[15] = 0;
                        } else {
                            menuValues[15] = 1;
                        }
                        break;
                    case 23:
                        System.out.println("M01MENU_M_LEAGUETABLE");
                        // The league is sorted before its table is built. The selection starts at
                        // row 1 of `teamCount + 1` rows.
                        selectTablePage(0);
                        tableScroll = 0;
                        BoardEngine.sortLeague(leagues[careerData[30]]);
                        BoardEngine.buildTable(leagues[careerData[30]]);
                        currentLeague = careerData[30];
                        teamCount = leagues[currentLeague][10];
                        selectionCount = teamCount + 1;
                        selection = 1;
                        BoardEngine.loadLeagueText(careerData[7], currentLeague, careerData[31], 10);
                        // Short tables are padded to six rows. For example, 4 teams with a row
                        // frame 20 pixels high gives 2 * 20 = 40 pixels of padding. With six or
                        // more teams, `tablePadding` is not written here.
                        if (teamCount < 6) {
                            tablePadding = sprites[48].getFrameHeight(0) * (6 - teamCount);
                        }
                        break;
                    case 25:
                        System.out.println("M01MENU_M_ENDOFCUP");
                        System.out.println("KONIEC");
                        menuValues[2] = (MathUtil.random() & 0xffff) % 3;
                        // Career slot 0 is cleared before `saveConfig`, so the stored
                        // configuration already has it cleared.
                        careerData[0] = 0;
                        saveConfig();
                        labels[0][0] = assignText(labels[0][0], textFromBytes(nameBuffer, 0, 16));
                        menuValues[5] = careerData[29];
                        // Slot 0 shows whether bit 0 of cup byte 0 is set.
                        if (BoardEngine.hasFlag(cupState[0], 0)) {
                            menuValues[0] = 1;
                        } else {
                            menuValues[0] = 0;
                        }
                        break;
                    case 26:
                        menuValues[2] = (MathUtil.random() & 0xffff) % 3;
                        // `menuValues[0]` is 1 only when the competition kind is 2.
                        if (careerData[7] == 2) {
                            menuValues[0] = 1;
                        } else {
                            menuValues[0] = 0;
                        }
                        careerData[0] = 0;
                        saveConfig();
                        break;
                    case 27:
                        System.out.println("M01MENU_M_PLAYERQUALIFIEDFORFINALS");
                        menuValues[2] = (MathUtil.random() & 0xffff) % 3;
                        if (careerData[7] == 1) {
                            menuValues[0] = 1;
                            // The tier picks the text: tier 2 uses 357, tiers 3 and 4 use 359,
                            // tier 5 uses 360. Tier 1 uses 358 only when career slot 8 is 1 and
                            // 360 otherwise.
                            switch (careerData[31]) {
                                case 1:
                                    if (careerData[8] == 1) {
                                        loadString(labels[0][0], 358, 0);
                                        break;
                                    }
                                    loadString(labels[0][0], 360, 0);
                                    break;
                                case 2:
                                    loadString(labels[0][0], 357, 0);
                                    break;
                                case 3:
                                case 4:
                                    loadString(labels[0][0], 359, 0);
                                    break;
                                case 5:
                                    loadString(labels[0][0], 360, 0);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            menuValues[0] = 0;
                        }
                        break;
                    case 28:
                        // This case has no break, so after printing it runs the random pick shared
                        // with cases 31 and 46.
                        System.out.println("M01MENU_M_PLAYERQUALIFIEDFORKNOCKOUTS");
                    case 31:
                    case 46:
                        menuValues[2] = (MathUtil.random() & 0xffff) % 3;
                        break;
                    case 29:
                        menuValues[5] = 0;
                        menuValues[6] = 1;
                        // Kind 1 runs the playoff steps in their fixed order. Every other kind
                        // applies the round to the active league, updates the table and saves.
                        if (careerData[7] == 1) {
                            BoardEngine.processPlayoffResults();
                            BoardEngine.updatePlayoffBracket();
                            BoardEngine.advancePlayoff();
                            // The two scores are packed into one int with side 1 in the high 16
                            // bits. For example, 3 and 1 give 3 | (1 << 16) = 65539. This holds
                            // only while each score fits in 0..65535.
                            BoardEngine.recordPlayoffScore(Board.teamStats[0][6] | Board.teamStats[1][6] << 16);
                            // For example, playoff round 2 lowers `clubValues[7]` by 3.
                            clubValues[7] -= 5 - BoardEngine.playoffRound;
                            resultsChanged = true;
                        } else {
                            BoardEngine.applyRound(leagues[careerData[30]], careerData[1], leagues[careerData[30]][10]);
                            // Integer halving: 6 teams lower it by 2, and 7 teams by 1.
                            clubValues[7] -= (10 - leagues[careerData[30]][10]) / 2;
                            resultsChanged = true;
                            BoardEngine.updateLeagueTable(leagues[careerData[30]]);
                            BoardEngine.recordLeagueScore(Board.teamStats[0][6] | Board.teamStats[1][6] << 16);
                            saveConfig();
                            // The round is applied again with the previous round index, after the
                            // save, so the saved configuration was written before this second
                            // call.
                            BoardEngine.applyRound(leagues[careerData[30]], careerData[1] - 1, leagues[careerData[30]][10]);
                            menuValues[0] = 0;
                            // The last-round test uses league 0's team count: with 10 teams, round
                            // 9 or later sets the flag.
                            if (careerData[1] >= leagues[0][10] - 1) {
                                menuValues[0] = 1;
                            }
                        }
                        break;
                    case 30: {
                        System.out.println("M01MENU_M_CUPRESULTS");
                        // Each pair's home team is the next team found from `position`, and its
                        // away team is the next one after the home team. Scanning then resumes
                        // past the away team, so no team is paired twice. With 8 teams left, 4
                        // pairs fill `cupPairings[0..7]`.
                        int position = 0;
                        BoardEngine.recordCupScore(Board.teamStats[0][6] | Board.teamStats[1][6] << 16);
                        BoardEngine.prepareCupRound();
                        for (int slot = 0; slot < 16; slot++) {
                            cupPairings[slot] = 0;
                        }
                        int pair;
                        for (pair = 0; pair < cupState[29] >> 1; pair++) {
                            int home = BoardEngine.nextCupTeam(position);
                            int away = BoardEngine.nextCupTeam(home + 1);
                            position = away + 1;
                            cupPairings[pair << 1] = home;
                            cupPairings[(pair << 1) + 1] = away;
                            System.out.println(assignText(labels[0][pair], cupTeamNames[home]));
                            labels[0][pair] = assignText(labels[0][pair], cupTeamNames[home]);
                            labels[1][pair] = assignText(labels[1][pair], cupTeamNames[away]);
                            // Each pair uses four slots starting at 12, and the two teams' bytes
                            // for the current round go in the first two. Pair 1 uses slots 16 and
                            // 17.
                            menuValues[(pair << 2) + 12] = cupTeams[home][3 + cupState[25]];
                            menuValues[(pair << 2) + 13] = cupTeams[away][3 + cupState[25]];
                            menuValues[pair + 74] = 1;
                        }
                        // Slots 74 to 81 mark which of the eight pair rows are in use. Rows past
                        // the last pair are set to 0.
                        for (; pair < 8; pair++) {
                            menuValues[pair + 74] = 0;
                        }
                        // This uses the team count from before `finishCupRound`. For example, 8
                        // teams lower `clubValues[7]` by (16 - 8) / 2 = 4.
                        clubValues[7] -= (16 - cupState[29]) / 2;
                        resultsChanged = true;
                        BoardEngine.finishCupRound();
                        // The cup ends when bit 0 of cup byte 0 is set or one team is left. Only
                        // then is career slot 0 cleared and saved.
                        if (BoardEngine.hasFlag(cupState[0], 0) || cupState[29] == 1) {
                            menuValues[0] = 1;
                            careerData[0] = 0;
                            saveConfig();
                        }
                        break;
                    }
                    case 33:
                        // Starts name entry. Length and the first 12 bytes are cleared, and the
                        // start time is recorded. The gradient is rebuilt for the colour index in
                        // `menuValues[3]`, at the size of sprite 59.
                        nameLength = 0;
                        for (int index = 0; index < 12; index++) {
                            nameBuffer[index] = 0;
                        }
                        labels[0][0] = assignString(labels[0][0], "");
                        inputStartTime = (int) GameClock.millis();
                        loadString(labels[0][1], 35, menuValues[3] + 1);
                        gradient = null;
                        gradient = Utils.createGradient(Utils.gradientColors[menuValues[3]], 1, sprites[59].getFrameWidth(0),
                                sprites[59].getFrameHeight(0), 0, 0);
                        break;
                    case 34:
                        System.out.println("M01MENU_M_PLAYOFF");
                        layoutType = 1;
                        startSeason();
                        updateTrainingMode();
                        break;
                    case 35:
                        System.out.println("M01MENU_M_CUP");
                        startCup();
                        break;
                    case 36:
                        // Both cup counters are set back to 0 before `initCup(0)`, so the cup is
                        // set up from its first stage and match.
                        BoardEngine.cupStage = 0;
                        BoardEngine.cupMatch = 0;
                        BoardEngine.initCup(0);
                        break;
                    case 37: {
                        // Kind 3 resumes the cup after preparing its round. All other kinds
                        // restart the season.
                        if (careerData[7] == 3) {
                            BoardEngine.prepareCupRound();
                            startCup();
                        } else {
                            startSeason();
                        }
                        menuValues[0] = 0;
                        menuValues[1] = settings[233];
                        menuValues[2] = 0;
                        menuValues[3] = settings[234];
                        setNumber(0, 20, careerData[1] + 1);
                        setNumber(0, 16, careerData[1] + 1);
                        settings[200] = menuValues[1];
                        settings[230] = menuValues[0];
                        settings[201] = menuValues[3];
                        settings[232] = menuValues[2];
                        for (int side = 0; side < 2; side++) {
                            // Side 0 gets `labels[1][14]` from team slot 1 and side 1 gets
                            // `labels[0][15]` from team slot 3. The name-sized labels are swapped
                            // across rows.
                            labels[1 - side][side + 14] = teamName(menuValues[(side << 1) + 1]).copy();
                            loadTeamKit(side, settings[side + 200]);
                        }
                        // The old header is copied into `labels[1][0]` before `headerText` is
                        // replaced by the entered name, so this order keeps both.
                        labels[1][0] = headerText.copy();
                        labels[0][1] = teamName(careerData[29]).copy();
                        labels[0][0] = textFromBytes(nameBuffer, 0, 12).copy();
                        headerText = assignText(headerText, labels[0][0]);
                        labels[0][15] = assignText(labels[0][15], teamName(menuValues[3]));
                        if (careerData[7] == 3) {
                            // Cup round size picks the round text: 8 teams give 1, 4 give 2, 2
                            // give 3. Sizes above 8, or any other size, give 0.
                            int roundText = 0;
                            if (cupState[29] > 8) {
                                roundText = 0;
                            } else {
                                switch (cupState[29]) {
                                    case 2:
                                        roundText = 3;
                                        break;
                                    case 4:
                                        roundText = 2;
                                        break;
                                    case 8:
                                        roundText = 1;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            setNumber(0, 19, cupState[25] + 1);
                            labels[0][16] = loadFormatted(labels[0][16], 66, roundText);
                            labels[0][17] = loadFormatted(labels[0][17], 259, 0);
                        } else {
                            BoardEngine.loadLeagueText(careerData[7], careerData[30], careerData[31], 16);
                            labels[0][17] = loadFormatted(labels[0][17], 165, 0);
                        }
                        updateTrainingMode();
                        // Settings 45 to 49 are copied in order, except that 48 and 49 trade
                        // places in slots 20 and 19.
                        menuValues[16] = settings[45];
                        menuValues[17] = settings[46];
                        menuValues[18] = settings[47];
                        menuValues[19] = settings[49];
                        menuValues[20] = settings[48];
                        break;
                    }
                    case 38: {
                        // Each position group shares the rating in tenths as 3, 2, 2, 1, 1, 1 and
                        // adds the remainder to the largest share, so the slots always add back up
                        // to the rating. For example, 57 in group 1 gives slot 1 15+7 = 22, slots
                        // 5 and 3 get 10 each, and slots 0, 2 and 4 get 5 each.
                        int rating = playerRating;
                        switch (Utils.positionGroup(Board.playerStats[BattleController.getCurrentSide()][selectedPlayer][55])) {
                            case 1:
                                // When the setting paired with the group's main slot equals 100,
                                // that slot gets 0 and its weight moves to the others. The shares
                                // are then 3, 3, 2, 1, 1, which still total 10 tenths. Groups
                                // other than 1 to 3 leave `ratingPoints` unchanged.
                                if (settings[34] != 100) {
                                    ratingPoints[1] = rating / 10 * 3;
                                    ratingPoints[5] = rating / 10 << 1;
                                    ratingPoints[3] = rating / 10 << 1;
                                    ratingPoints[0] = rating / 10;
                                    ratingPoints[2] = rating / 10;
                                    ratingPoints[4] = rating / 10;
                                    ratingPoints[1] += rating % 10;
                                } else {
                                    ratingPoints[1] = 0;
                                    ratingPoints[5] = rating / 10 * 3;
                                    ratingPoints[3] = rating / 10 * 3;
                                    ratingPoints[0] = rating / 10 << 1;
                                    ratingPoints[2] = rating / 10;
                                    ratingPoints[4] = rating / 10;
                                    ratingPoints[5] += rating % 10;
                                }
                                break;
                            case 2:
                                if (settings[38] != 100) {
                                    ratingPoints[5] = rating / 10 * 3;
                                    ratingPoints[3] = rating / 10 << 1;
                                    ratingPoints[0] = rating / 10 << 1;
                                    ratingPoints[2] = rating / 10;
                                    ratingPoints[1] = rating / 10;
                                    ratingPoints[4] = rating / 10;
                                    ratingPoints[5] += rating % 10;
                                } else {
                                    ratingPoints[5] = 0;
                                    ratingPoints[3] = rating / 10 * 3;
                                    ratingPoints[0] = rating / 10 * 3;
                                    ratingPoints[2] = rating / 10 << 1;
                                    ratingPoints[1] = rating / 10;
                                    ratingPoints[4] = rating / 10;
                                    ratingPoints[0] += rating % 10;
                                }
                                break;
                            case 3:
                                if (settings[33] != 100) {
                                    ratingPoints[0] = rating / 10 * 3;
                                    ratingPoints[3] = rating / 10 << 1;
                                    ratingPoints[2] = rating / 10 << 1;
                                    ratingPoints[5] = rating / 10;
                                    ratingPoints[1] = rating / 10;
                                    ratingPoints[4] = rating / 10;
                                    ratingPoints[0] += rating % 10;
                                } else {
                                    ratingPoints[0] = 0;
                                    ratingPoints[3] = rating / 10 * 3;
                                    ratingPoints[2] = rating / 10 * 3;
                                    ratingPoints[5] = rating / 10 << 1;
                                    ratingPoints[1] = rating / 10;
                                    ratingPoints[4] = rating / 10;
                                    ratingPoints[3] += rating % 10;
                                }
                                break;
                            default:
                                break;
                        }
                        // The final score of each side goes into slots 200 and 201.
                        menuValues[200] = Board.teamStats[0][6];
                        menuValues[201] = Board.teamStats[1][6];
                        menuValues[0] = settings[230];
                        menuValues[1] = settings[233];
                        menuValues[2] = settings[232];
                        menuValues[3] = settings[234];
                        labels[0][18] = teamName(menuValues[1]).copy();
                        labels[0][19] = teamName(menuValues[3]).copy();
                        loadTeamKit(0, settings[233]);
                        loadTeamKit(1, settings[234]);
                        setNumber(0, 20, careerData[1] + 1);
                        labels[0][17] = loadFormatted(labels[0][17], 165, 0);
                        // For each of the six skills: its level comes from settings 39 to 44,
                        // `labels[1][0..5]` get text 9, numbers 6 to 11 show settings 33 to 38,
                        // and the bonus is cleared.
                        for (int skill = 0; skill < 6; skill++) {
                            skillLevels[skill] = settings[skill + 39];
                            loadString(labels[1][skill + 0], 9, 0);
                            setNumber(1, skill + 6, settings[skill + 33]);
                            skillBonus[skill] = 0;
                        }
                        break;
                    }
                    case 39:
                        loadFormatted(labels[0][16], 9, 0);
                        loadFormatted(labels[0][17], 9, 0);
                        // Career slot 0 is cleared before `saveConfig` here too.
                        careerData[0] = 0;
                        saveConfig();
                        break;
                    case 40: {
                        // Tries the variant pairs (0,0), then (0,4), then (4,0). If all three
                        // clash, it settles on (0,4) without testing again.
                        int[] kits = {0, 0};
                        int[] variants = {0, 0};
                        kits[0] = kitIndexOf(settings[200]);
                        kits[1] = kitIndexOf(settings[201]);
                        if (kitsClash(kits[0], kits[1], variants[0], variants[1])) {
                            variants[1] = 4;
                            if (kitsClash(kits[0], kits[1], variants[0], variants[1])) {
                                variants[0] = 4;
                                variants[1] = 0;
                                if (kitsClash(kits[0], kits[1], variants[0], variants[1])) {
                                    variants[1] = 4;
                                    variants[0] = 0;
                                }
                            }
                        }
                        kitVariants[0] = variants[0];
                        kitVariants[1] = variants[1];
                        loadKitGraphics(settings[200], settings[201], true, true, false);
                        menuValues[20] = settings[196];
                        loadString(labels[1][30], 487, settings[196]);
                        // The header text depends on the layout: 15 or 16 for layout 2 depending
                        // on auto play, league text for layout 1, and round text for layout 3.
                        if (layoutType == 2) {
                            if (autoPlayFlag) {
                                loadString(labels[0][16], 16, 0);
                            } else {
                                loadString(labels[0][16], 15, 0);
                            }
                            loadString(labels[0][17], 9, 0);
                        } else if (layoutType == 1) {
                            BoardEngine.loadLeagueText(careerData[7], careerData[30], careerData[31], 16);
                            setNumber(0, 20, careerData[1] + 1);
                            labels[0][17] = loadFormatted(labels[0][17], 165, 0);
                        } else if (layoutType == 3) {
                            loadString(labels[0][16], 9, 0);
                            int roundText = 0;
                            if (cupState[29] > 8) {
                                roundText = 0;
                            } else {
                                switch (cupState[29]) {
                                    case 2:
                                        roundText = 3;
                                        break;
                                    case 4:
                                        roundText = 2;
                                        break;
                                    case 8:
                                        roundText = 1;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            setNumber(0, 19, cupState[25] + 1);
                            labels[0][17] = loadFormatted(labels[0][17], 66, roundText);
                        }
                        for (int side = 0; side < 2; side++) {
                            loadTeamKit(side, settings[side + 200]);
                            labels[1 - side][side + 14] = teamName(menuValues[(side << 1) + 1]).copy();
                        }
                        if (layoutType == 1 && careerData[7] != 2) {
                            loadString(labels[1][31], 499, settings[196]);
                        } else {
                            loadString(labels[1][31], 499, settings[196]);
                        }
                        // Both sides' shirts load from the same image, each with its own palette.
                        sprites[24] = null;
                        sprites[24] = Sprite2.load("/mshirt.png", shirtPalettes[0], 0, 17, 1, false);
                        sprites[25] = null;
                        sprites[25] = Sprite2.load("/mshirt.png", shirtPalettes[1], 0, 17, 1, false);
                        // Each side's palette is rebuilt from the team id in slot 1 or slot 3.
                        for (int side = 0; side < 2; side++) {
                            teamPalettes[side] = null;
                            teamPalettes[side] = teamPalette(menuValues[(side << 1) + 1]);
                        }
                        break;
                    }
                    case 44:
                        // The match stops before the exit state is set and the menu closes.
                        BattleController.stopMatch();
                        BattleController.exitState = 1;
                        closeMenu();
                        break;
                    case 47:
                        loadLeaderboard();
                        // A new score is inserted only when `findLeaderboardSlot` returns a rank
                        // of 0 or more. Rows below that rank move down one place, and row 9 is
                        // overwritten. For example, rank 3 copies row 8 to 9, and so on down to 3
                        // to 4.
                        if ((leaderboardRank = findLeaderboardSlot(BattleController.getScore())) > -1) {
                            // move the lower entries down one place, 20 bytes each
                            for (int row = 9; row > leaderboardRank; row--) {
                                for (int offset = 0; offset < 20; offset++) {
                                    leaderboardNames[row * 20 + offset] = leaderboardNames[(row - 1) * 20 + offset];
                                }
                            }
                            loadLeaderboard();
                            // The thresholds are strict: exactly 40000 points is Gold, and 40001
                            // is Master.
                            if (BattleController.totalPoints > 40000) {
                                rankTitles[leaderboardRank] = "Master";
                            } else if (BattleController.totalPoints > 30000) {
                                rankTitles[leaderboardRank] = "Gold";
                            } else if (BattleController.totalPoints > 20000) {
                                rankTitles[leaderboardRank] = "Silver";
                            } else if (BattleController.totalPoints > 10000) {
                                rankTitles[leaderboardRank] = "Bronze";
                            } else {
                                rankTitles[leaderboardRank] = "-";
                            }
                            menuValues[leaderboardRank] = BattleController.getScore();
                            // The board stores 16 name bytes, while the rating board below stores
                            // 8.
                            Storage.write(0, 16, nameBuffer, 0);
                            menuValues[177 + leaderboardRank] = 5;
                        }
                        break;
                    case 48:
                        loadLeaderboard();
                        break;
                    case 49:
                        loadRatingBoard();
                        // The rating total is compared in tenths. For example, 80000 becomes 8000,
                        // which is Gold here because these thresholds are inclusive.
                        if ((ratingRank = findRatingSlot(BattleController.ratingTotal / 10)) > -1) {
                            // move the lower entries down one place, 20 bytes each
                            for (int row = 9; row > ratingRank; row--) {
                                for (int offset = 0; offset < 20; offset++) {
                                    ratingBoardNames[row * 20 + offset] = ratingBoardNames[(row - 1) * 20 + offset];
                                }
                            }
                            loadRatingBoard();
                            if (BattleController.ratingTotal / 10 >= 10000) {
                                rankTitles[ratingRank] = "Master";
                            } else if (BattleController.ratingTotal / 10 >= 8000) {
                                rankTitles[ratingRank] = "Gold";
                            } else if (BattleController.ratingTotal / 10 >= 7000) {
                                rankTitles[ratingRank] = "Silver";
                            } else if (BattleController.ratingTotal / 10 >= 6000) {
                                rankTitles[ratingRank] = "Bronze";
                            } else {
                                rankTitles[ratingRank] = "-";
                            }
                            menuValues[ratingRank] = BattleController.ratingTotal / 10;
                            Storage.write(0, 8, nameBuffer, 0);
                            setLayout(84, 9);
                        }
                        break;
                    case 50:
                        loadRatingBoard();
                        break;
                    case 51: {
                        labels[0][0] = headerText.copy();
                        labels[0][1] = teamName(careerData[29]).copy();
                        int firstComment;
                        int commentCount;
                        // The current side's result (win, draw or loss) and the rating band (above
                        // 70, above 50, or lower) choose a run of comment ids. The nine runs
                        // together cover 0 to 31 with no gaps.
                        if (Board.teamStats[BattleController.getCurrentSide()][6] > Board.teamStats[BattleController.getCurrentSide() ^ 1][6]) {
                            if (playerRating > 70) {
                                firstComment = 0;
                                commentCount = 5;
                            } else if (playerRating > 50) {
                                firstComment = 5;
                                commentCount = 4;
                            } else {
                                firstComment = 9;
                                commentCount = 3;
                            }
                        } else if (Board.teamStats[BattleController.getCurrentSide()][6] == Board.teamStats[BattleController.getCurrentSide() ^ 1][6]) {
                            if (playerRating > 70) {
                                firstComment = 12;
                                commentCount = 3;
                            } else if (playerRating > 50) {
                                firstComment = 15;
                                commentCount = 4;
                            } else {
                                firstComment = 19;
                                commentCount = 3;
                            }
                        } else if (playerRating > 70) {
                            firstComment = 22;
                            commentCount = 4;
                        } else if (playerRating > 50) {
                            firstComment = 26;
                            commentCount = 3;
                        } else {
                            firstComment = 29;
                            commentCount = 3;
                        }
                        // For example, a win with rating 60 starts at 5 with 4 choices, giving
                        // comment 5, 6, 7 or 8.
                        int comment = firstComment + (MathUtil.random() & 0xff) % commentCount;
                        labels[1][0] = loadFormatted(labels[1][0], 442, comment);
                        break;
                    }
                    case 52:
                        // Shows the stored header and career team name, and fills slots 0 to 3
                        // with two fixed text pairs.
                        labels[0][0] = headerText.copy();
                        labels[0][1] = teamName(careerData[29]).copy();
                        labels[1][1] = assignString(labels[1][1], "1 JUNE 2014");
                        menuValues[0] = 442;
                        menuValues[1] = 32;
                        menuValues[2] = 442;
                        menuValues[3] = 33;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                // Item 1 stores `pendingChoice` in `settings[2]`. That value is -1 unless
                // something set it first.
                switch (item) {
                    case 0:
                        menuValues[2] = (MathUtil.random() & 0xffff) % 3;
                        break;
                    case 1:
                        settings[2] = pendingChoice;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (item) {
                    // Negative item numbers share their branch with positive ones. Most branches
                    // here return straight after `setLayout`, skipping the break after the switch.
                    case -25:
                    case 20:
                        setLayout(9, 9);
                        labels[0][10] = assignText(labels[0][10], scoreTexts[0]);
                        labels[0][11] = assignText(labels[0][11], scoreTexts[1]);
                        menuValues[0] = Board.teamStats[0][6];
                        menuValues[1] = Board.teamStats[1][6];
                        showMatchResult();
                        return;
                    case -24:
                    case -23:
                    case 5:
                        cycleNumberInput();
                        if (BattleController.screenMode == 7) {
                            setLayout(19, 9);
                            return;
                        }
                        setLayout(19, 9);
                        return;
                    case 0:
                    case 1:
                    case 2:
                    case 7:
                        Controls.keyRepeat = 0;
                        setLayout(7, 9);
                        return;
                    case 3:
                        setLayout(21, 22);
                        return;
                    case 6:
                        cycleNumberInput();
                        if (BattleController.screenMode == 7) {
                            setLayout(19, 9);
                            return;
                        }
                        setLayout(19, 9);
                        return;
                    case 8:
                        pendingScreen = 22;
                        return;
                    case 9:
                    case 14:
                        menuValues[0] = 561;
                        // Draws from 0..5 until the result is not 1, so `menuValues[1]` ends as 0,
                        // 2, 3, 4 or 5.
                        do {
                            menuValues[1] = (MathUtil.random() & 0xffff) % 6;
                        } while (menuValues[1] == 1);
                        menuValues[2] = (MathUtil.random() & 0xffff) % 3;
                        setLayout(9, 9);
                        return;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        setLayout(19, 9);
                        return;
                    case 15:
                        // Only phase 5 moves on to phase 6 and starts the match screen. In any
                        // other phase nothing happens.
                        if (MatchScreen.phase == 5) {
                            MatchScreen.setPhase(6);
                            MatchScreen.begin(0, MatchScreen.currentTeam, 3, settings[2], settings[3], 1, 1, false);
                            return;
                        }
                        break;
                    case 16:
                        updateTeamLabels();
                        return;
                    case 17: {
                        // Finds the active player's roster slot, as `rosterPosition` does. The
                        // name is appended only when the player was found.
                        int position = -1;
                        for (int slot = 0; slot < 18; slot++) {
                            if (rosterOrder[0][slot] == Board.activePlayerId) {
                                position = slot;
                                break;
                            }
                        }
                        textBuffer.setLength(0);
                        textBuffer.append(new StringBuffer().append(shirtNumber(position, true)).append(". ").toString());
                        if (position != -1) {
                            textBuffer.appendText(playerName(position, true));
                        }
                        labels[0][0] = assignText(labels[0][0], textBuffer);
                        Board.refreshSelection();
                        setLayout(19, 9);
                        return;
                    }
                    case 18:
                        // Match mode 5 forces choice 1, so the scan starts at index 0.
                        if (BattleController.matchMode == 5) {
                            Board.playerChoice[1] = 1;
                        }
                        menuValues[0] = BattleController.lineupType;
                        menuValues[1] = BattleController.lineupIndex;
                        menuValues[2] = Board.playerChoice[1] - 1;
                        // skip players marked with state 2
                        while (Board.playerStats[BattleController.getCurrentSide()][menuValues[2] + 1][52] == 2) {
                            menuValues[2] = (menuValues[2] + 1) % 10;
                        }
                        // The text code in slot 3 depends on whether the lineup type is 1.
                        if (BattleController.lineupType == 1) {
                            menuValues[3] = 857;
                        } else {
                            menuValues[3] = 861;
                        }
                        for (int player = 0; player < 10; player++) {
                            int[] stats = Board.playerStats[BattleController.getCurrentSide()][player + 1];
                            labels[1][player] = assignText(labels[1][player], playerLabel(stats));
                        }
                        setLayout(7, 9);
                        return;
                    case 19:
                        if (alValue != -1) {
                            // Maps `alValue` 0..5 to selections 1..6 and 6 to 0, so it must stay
                            // within 0..6. A value of -1 skips the mapping and falls through to
                            // the break.
                            int[] order = new int[]{1, 2, 3, 4, 5, 6, 0};
                            selection = order[alValue];
                            return;
                        }
                        break;
                    case 21:
                        setLayout(9, 9);
                        // Game mode 3 uses text 65 in both layouts 1 and 3. Otherwise layout 1
                        // shows league text, layout 2 shows the auto-play text, and layout 3 shows
                        // the round text.
                        switch (layoutType) {
                            case 1:
                                if (gameMode == 3) {
                                    loadString(labels[0][0], 65, 0);
                                    break;
                                }
                                BoardEngine.loadLeagueText(leagueId, divisionId, tickCounter, 0);
                                break;
                            case 2: {
                                int textId = autoPlayFlag ? 16 : 15;
                                loadString(labels[0][0], textId, 0);
                                break;
                            }
                            case 3: {
                                if (gameMode == 3) {
                                    loadString(labels[0][0], 65, 0);
                                    break;
                                }
                                int roundText = 0;
                                if (cupState[29] > 8) {
                                    roundText = 0;
                                } else {
                                    switch (cupState[29]) {
                                        case 2:
                                            roundText = 3;
                                            break;
                                        case 4:
                                            roundText = 2;
                                            break;
                                        case 8:
                                            roundText = 1;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                setNumber(0, 19, cupState[25] + 1);
                                labels[0][0] = loadFormatted(labels[0][0], 66, roundText);
                                labels[0][0] = loadFormatted(labels[0][0], 66, roundText);
                                break;
                            }
                            default:
                                break;
                        }
                        labels[0][1] = assignText(labels[0][1], scoreTexts[0]);
                        labels[0][2] = assignText(labels[0][2], scoreTexts[1]);
                        break;
                    case 23: {
                        labels[0][0] = assignText(labels[0][0], headerText);
                        int[] stats = Board.playerStats[BattleController.getCurrentSide()][selectedPlayer];
                        int percent = 0;
                        menuValues[0] = stats[69];
                        menuValues[1] = stats[68] + stats[67];
                        menuValues[2] = stats[65];
                        menuValues[3] = stats[70];
                        // The share of team field 7 is taken only when that field is positive,
                        // which avoids division by zero. Otherwise it stays 0.
                        if (Board.teamStats[BattleController.getCurrentSide()][7] > 0) {
                            percent = Board.playerStats[BattleController.getCurrentSide()][selectedPlayer][76] * 100
                                    / Board.teamStats[BattleController.getCurrentSide()][7];
                        }
                        labels[1][0] = assignString(labels[1][0], new StringBuffer().append(percent).append("%").toString());
                        int sharePercent = 0;
                        int side = BattleController.getCurrentSide();
                        int[] playerStats = Board.playerStats[BattleController.getCurrentSide()][selectedPlayer];
                        int positionGroup = Utils.positionGroup(playerStats[55]);
                        int combined = playerStats[68] + playerStats[67];
                        // `positionGroup` must be 1 to 3, or the weight lookup goes past the 18
                        // entries.
                        int weightBase = (positionGroup - 1) * 6;
                        // six weights per position group
                        int[] weights = {10, 3, 5, 15, 3, -20, 10, 3, 7, 10, 4, -20, 15, 6, 5, 6, 2, -20};
                        // For example, group 1 uses weights 10, 3, 5, 15. With stats 69=1,
                        // combined=2, 65=3 and 70=0, the partial score is 10+6+15+0 = 31.
                        int score = 0 + playerStats[69] * weights[weightBase + 0] + combined * weights[weightBase + 1]
                                + playerStats[65] * weights[weightBase + 2] + playerStats[70] * weights[weightBase + 3];
                        if (Board.teamStats[BattleController.getCurrentSide()][7] > 0) {
                            sharePercent = Board.playerStats[BattleController.getCurrentSide()][selectedPlayer][76] * 100
                                    / Board.teamStats[BattleController.getCurrentSide()][7];
                        }
                        // Continuing the example: a 10% share times 3 adds 30, and stat 73 of 1
                        // times -20 subtracts 20, giving 41.
                        score = score + sharePercent * weights[weightBase + 4] + playerStats[73] * weights[weightBase + 5];
                        // A win adds 15 and a draw adds 8. In the example, a 1-0 win raises 41 to
                        // 56. A keeper-group player whose opponent scored 0 gets another 10.
                        if (Board.teamStats[side][6] > Board.teamStats[side ^ 1][6]) {
                            score += 15;
                        } else if (Board.teamStats[side][6] == Board.teamStats[side ^ 1][6]) {
                            score += 8;
                        }
                        if (Board.teamStats[side ^ 1][6] == 0 && positionGroup == 1) {
                            score += 10;
                        }
                        // The score is clamped to 0..100 and shown in tenths, so 56 shows as "5.6"
                        // and 100 as "10.0".
                        playerRating = MathUtil.min(MathUtil.max(score, 0), 100);
                        labels[1][1] = assignString(labels[1][1],
                                new StringBuffer().append(playerRating / 10).append(".").append(playerRating % 10).toString());
                        return;
                    }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Labels the highlighted side with its team name and the shirt numbers and names of entry 10
     * in `primaryPlayers` and `secondaryPlayers`. `isHome` picks the current or other side for
     * every lookup, and the chosen side is stored in `menuValues[0]`.
     */
    public static void updateTeamLabels() {
        boolean isHome = highlightSide == BattleController.getCurrentSide();
        int currentSide = isHome ? BattleController.getCurrentSide() : BattleController.getOtherSide();
        labels[0][0] = teamNames[currentSide].copy();
        // Each shirt number label is paired with the other entry's name: the number from
        // `primaryPlayers` goes in slot 1, and the name from `secondaryPlayers` goes in slot 2.
        setNumber(0, 1, shirtNumber(Board.primaryPlayers[10], isHome));
        labels[0][2] = playerName(Board.secondaryPlayers[10], isHome).copy();
        setNumber(0, 3, shirtNumber(Board.secondaryPlayers[10], isHome));
        labels[0][4] = playerName(Board.primaryPlayers[10], isHome).copy();
        menuValues[0] = currentSide;
    }

    /**
     * Returns stats field 13 of the given player on the current side or the other side. `player`
     * must be a valid index into that side's stats.
     */
    public static int shirtNumber(int player, boolean ownSide) {
        int side = ownSide ? BattleController.getCurrentSide() : BattleController.getOtherSide();
        int value = Board.playerStats[side][player][13];
        return value;
    }

    /**
     * Searches the first 18 entries of `rosterOrder[0]` and returns the first slot holding `id`.
     * With duplicates the earliest slot wins, and an absent id returns -1, so callers must check
     * for -1 before indexing with the result.
     */
    private static int rosterPosition(int id) {
        int[] order = rosterOrder[0];
        for (int slot = 0; slot < 18; slot++) {
            if (order[slot] == id) {
                return slot;
            }
        }
        return -1;
    }
}
