/*
 * Runs a tournament flow: qualifying tables chosen by mode gameState[31], playoff ties, a draw
 * into eight groups of four, group rounds and a sixteen-entrant knockout bracket with a scrolling
 * view. gameState[7] holds the stage: 0 for qualifying tables, 1 for playoff ties, 2 for groups of
 * four and 3 for the bracket. All state lives in static fields here and in AppState arrays,
 * chiefly cellTable (one standings row per group), codeBytes and bitTable for the bracket, and
 * labelBuffers and menuVars for display. A round is played by scoreRound or scorePairs with the
 * player's packed result, simulateMatch produces every other match, and processTurn then reads the
 * sorted standings to decide what comes next. initTables must run before anything else, and
 * sortByRank writes the shared AppState.indexMap, so each reader must use it before the next sort.
 */
package unnamed;

public class BoardEngine {
    /**
     * Slot-index pairs for the current round, written by buildPairings; only the first
     * AppState.roundMatchCount rows are valid.
     */
    public static byte[][] pairTable;
    /**
     * Team-id pairs for playoff ties; pairCount rows are in use, and scorePairs writes the winner
     * of row j to playoffWinners[j].
     */
    public static int[][] pendingPairs;
    /**
     * Bracket view column in 0..2*lastRound of updateScroll; values above lastRound address the
     * mirrored right half.
     */
    public static int bracketColumn;
    /**
     * Box row within the current bracket column, clamped by updateScroll to the boxes that column
     * holds.
     */
    public static int bracketRow;
    /**
     * Default 32 team ids that buildLayout copies into slotLayout before it places the qualified
     * teams.
     */
    public static int[] initialSlots;
    /**
     * 32 team ids that startGroupStage reads as eight consecutive groups of four; during initDeal -1
     * marks an empty entry.
     */
    public static int[] slotLayout;
    /**
     * Rows of pendingPairs in use; set by setPairsForMode, or to 1 by processTurn for a second
     * tie.
     */
    public static int pairCount;

    /**
     * Order into which processTurn puts the sixteen group qualifiers; its first sixteen entries
     * must be indices 0..15.
     */
    private static int[] permutation;
    /**
     * Teams per group that loadGroups copies from its source array; set before each loadGroups
     * call.
     */
    private static int groupSize;
    /**
     * The bracket view's scroll target in x and y; paintBracket adds the current scroll,
     * bracketScrollX and bracketScrollY, to its x and y coordinates.
     */
    private static int targetScrollX;
    private static int targetScrollY;
    /**
     * The current values trail their targets by 8 pixels per updateScroll call.
     */
    private static int bracketScrollX;
    private static int bracketScrollY;
    /**
     * Team pools per qualifying zone (gameState[31]): zone0Teams, zone1Teams and zone3Teams are one
     * group of six, zone4Teams is one of four, zone2Teams is four groups of four and zone5Teams is
     * empty. detectMode tests them in zone order.
     */
    private static int[] zone3Teams;
    private static int[] zone4Teams;
    private static int[] zone5Teams;
    private static int[] zone0Teams;
    private static int[] zone1Teams;
    private static int[] zone2Teams;
    /**
     * Venue tables loaded by initTables whose entries become settings[196]; groupVenues is indexed by
     * group*6 + round*2 + match, knockoutVenues by a knockout round offset plus the match.
     */
    private static byte[] groupVenues;
    private static byte[] knockoutVenues;
    /**
     * Positions in slotLayout taken by each mode's qualified teams; buildLayout and initDeal share
     * these lists, so a change here moves both.
     */
    private static int[] zone0Slots = {1, 2, 3, 4, 0};
    private static int[] zone1Slots = {6, 7, 8, 9};
    private static int[] zone2Slots = {12, 13, 14, 15, 16, 17, 18, 19};
    private static int[] zone4Slots = {28, 29, 30, 31};
    private static int[] zone3Slots = {20, 21, 22, 23};
    private static int[] zone2WinnerSlots = {24, 25, 26, 27};
    /**
     * Winner of each pending pair, either written by scorePairs or drawn at random in processTurn;
     * processTurn looks for the player's id here.
     */
    private static int[] playoffWinners;
    /**
     * Teams taken from final standings by prepareChoices, which buildLayout then places into
     * slotLayout.
     */
    private static int[] qualifiedTeams;
    /**
     * Group index that setPairsForMode skips when it pairs runners-up; set from findWeakestRunnerUpGroup in
     * processTurn.
     */
    private static int excludedIndex;

    /**
     * Copies six ranked rows, starting at rank AppState.rowOffset, into menuVars in blocks of
     * seven. A standings row holds team ids at 0..9, the team count at 10, round seeds from 11,
     * matches played at 21+slot, a seven-int block per slot at 31+slot*7 (points, wins, draws,
     * losses, goals for, goals against, goal difference) and head-to-head points at 101+6*a+b,
     * which makes 137 ints.
     */
    public static void updateCellStates(int[] cellData) {
        sortByRank(cellData);
        // The sort above runs whatever pickFlag holds, so indexMap is refreshed even when nothing
        // is copied.
        if(AppState.pickFlag == 1) {
            for(int i = 0; i < 6; ++i) {
                // Row i shows rank rowOffset+i, and its block starts at menuVars[9+7*i] with the
                // slot number second. Example: i=2 fills menuVars[23..29].
                byte slot = AppState.indexMap[i + AppState.rowOffset];
                // menuVars[74+i] is 1 while row i holds a team of the group, as in the result rows.
                AppState.menuVars[74 + i] = i + AppState.rowOffset < cellData[10] ? 1 : 0;
                AppState.menuVars[10 + i * 7] = slot;
                AppState.menuVars[9 + i * 7] = cellData[21 + slot];
                AppState.menuVars[11 + i * 7] = cellData[31 + slot * 7];
                AppState.menuVars[12 + i * 7] = cellData[32 + slot * 7];
                AppState.menuVars[13 + i * 7] = cellData[33 + slot * 7];
                AppState.menuVars[14 + i * 7] = cellData[34 + slot * 7];
                AppState.menuVars[15 + i * 7] = cellData[37 + slot * 7];
                // menuVars[177+i] is 5 for the player's row and 0 otherwise, the same 5 that
                // marks the player elsewhere.
                AppState.menuVars[i + 177] = 0;
                if(cellData[slot] == AppState.gameState[29]) {
                    AppState.menuVars[i + 177] = 5;
                }
            }
        }
    }

    /**
     * Advances the tournament after a round. Stage 1 checks the playoff winners. In other stages,
     * once the round counter gameState[1] reaches the number of rounds, the player's rank chooses
     * between elimination (state 26), the bracket (state 28), a new draw or playoffs (state 27).
     * Before that it returns to the competition hub.
     */
    public static void processTurn() {
        int i2;
        // Stage 1 is the playoff: the player must be among playoffWinners, the winners that
        // scorePairs wrote.
        if(AppState.gameState[7] == 1) {
            boolean found = false;
            for(i2 = 0; i2 < pairCount; ++i2) {
                if(playoffWinners[i2] == AppState.gameState[29]) {
                    found = true;
                    break;
                }
            }

            // Eliminated: menuVars[0] is cleared before the state change.
            if(!found) {
                AppState.menuVars[0] = 0;
                AppState.enterState(26);
                return;
            }

            // gameState[8] of 1 means a second tie follows. The player meets team 35 and
            // gameState[8] becomes 2, so the next pass here takes the else branch and starts the
            // group draw.
            if(AppState.gameState[8] == 1) {
                pairCount = 1;
                pendingPairs[0][0] = AppState.gameState[29];
                pendingPairs[0][1] = 35;
                AppState.gameState[8] = 2;
                labelPendingPairs();
                setPlayoffMatch();
                AppState.enterState(27);
            } else {
                // Every tie is won: build the 32-team layout from qualifiedTeams and playoffWinners,
                // then draw the groups and switch to stage 2 through startGroupStage.
                buildLayout();
                startGroupStage();
                AppState.loadInts(AppState.slotFlags, 256, AppState.flagsRecord, false);
                AppState.resetState(true, true);
                AppState.enterState(27);
            }

            AppState.saveConfig();
        } else {
            // Rounds per group: a team count n gives n-1 rounds, but stage 0 with mode 1 gives n,
            // matching the extra seed assignRandomSlots draws for mode 1. Example: six teams play
            // 5 or 6 rounds.
            if(AppState.gameState[7] == 0 && AppState.gameState[31] == 1) {
                i2 = AppState.cellTable[0][10];
            } else {
                i2 = AppState.cellTable[0][10] - 1;
            }

            // All rounds are played; updateCellStates also refreshes the shown table for the
            // player's group.
            if(AppState.gameState[1] >= i2) {
                updateCellStates(AppState.cellTable[AppState.gameState[30]]);
                if(AppState.gameState[7] == 2) {
                    // Group stage: a player ranked in the top two of its group goes on to the
                    // bracket; findSortedPosition returns a 1-based rank.
                    if(findSortedPosition(AppState.cellTable[AppState.gameState[30]], AppState.gameState[29]) <= 2) {
                        AppState.loadInts(AppState.slotFlags, 256, AppState.flagsRecord, false);
                        AppState.prepareCup();
                        AppState.layoutType = 3;
                        AppState.gameState[7] = 3;
                        // Fill the bracket record in codeBytes: [0] the player's team, [1], [2]
                        // and [26..28] from gameState, [3] an entrant count of 16 and [24] set to
                        // 1.
                        AppState.codeBytes[0] = (byte)AppState.gameState[29];
                        AppState.codeBytes[1] = (byte)AppState.gameState[5];
                        AppState.codeBytes[2] = (byte)AppState.gameState[6];
                        AppState.codeBytes[26] = (byte)AppState.gameState[2];
                        AppState.codeBytes[27] = (byte)AppState.gameState[3];
                        AppState.codeBytes[28] = (byte)AppState.gameState[4];
                        AppState.settings[194] = 4;
                        AppState.settings[230] = 0;
                        AppState.settings[200] = AppState.codeBytes[0];
                        AppState.isHome = true;
                        AppState.codeBytes[24] = 1;
                        AppState.codeBytes[3] = 16;

                        int slot;
                        // Eighteen line-up entries, gameState[9..26], go to codeBytes[4..21]; the
                        // reordering loop below keeps these copies in step with slotOrder[0].
                        for(slot = 0; slot < Board.SQUAD; ++slot) {
                            AppState.codeBytes[slot + 4] = (byte)AppState.gameState[slot + 9];
                        }

                        slot = 0;
                        int[] ordered = new int[16];

                        int round;
                        // Winner then runner-up of each of the eight groups, read right after each
                        // sort because the next sort overwrites indexMap; ordered[2g] is group g's
                        // winner.
                        for(round = 0; round < 8; ++round) {
                            sortByRank(AppState.cellTable[round]);
                            ordered[slot++] = AppState.cellTable[round][0 + AppState.indexMap[0]];
                            ordered[slot++] = AppState.cellTable[round][0 + AppState.indexMap[1]];
                        }

                        // bracketTeams[r] = ordered[permutation[r]], so the permutation alone decides
                        // who meets whom: entrants 2k and 2k+1 are paired by computeBracketScores
                        // and mergeBrackets.
                        for(round = 0; round < 16; ++round) {
                            AppState.bracketTeams[round] = ordered[permutation[round]];
                        }

                        buildLabelTexts();
                        // codeBytes[29] counts the entrants still in and starts equal to
                        // codeBytes[3]; codeBytes[25] is the current knockout round, starting at
                        // 0.
                        int[] seeds = AppState.bracketTeams;
                        int entrants = AppState.codeBytes[3];
                        AppState.settings[200] = AppState.codeBytes[0];
                        AppState.codeBytes[24] = 1;
                        AppState.codeBytes[25] = 0;
                        AppState.codeBytes[29] = (byte)entrants;
                        AppState.codeBytes[3] = (byte)entrants;

                        // Entrant r keeps the high byte of its value in bitTable[r][0], the low
                        // byte in [1] (the team id the bracket code compares with codeBytes[0])
                        // and an active flag of 1 in [2].
                        for(round = 0; round < entrants; ++round) {
                            byte high = (byte)(seeds[round] >> 8);
                            byte low = (byte)seeds[round];
                            AppState.bitTable[round][0] = high;
                            AppState.bitTable[round][1] = low;
                            AppState.bitTable[round][2] = 1;
                        }

                        AppState.saveConfig();

                        // Move blocked line-up entries to a compatible reserve slot
                        for(round = 0; round < Board.SQUAD; ++round) {
                            // Only the first eleven entries are checked; an entry is moved when
                            // its slotFlags value has any bit of mask 504 set.
                            if(round < 11 && (AppState.slotFlags[AppState.slotOrder[0][round]] & 504) > 0) {
                                AppState.menuVars[144] = 0;
                                // Effects.roleOf is read after loadSlotData with menuVars[144] at
                                // 0; then menuVars[144] is set to 1 and data loaded again before
                                // the candidates are read from menuVars[146..152].
                                AppState.loadSlotData(false);
                                int effect = Effects.roleOf(AppState.menuVars[11 + round]);
                                AppState.menuVars[144] = 1;
                                AppState.loadSlotData(false);
                                int pos = 11;
                                int child = 0;
                                int blocked;

                                // Candidate positions run from 11 to 17. A candidate is rejected
                                // when one of the first eleven entries equals pos, when the
                                // candidate is flagged itself, or when isValidTarget refuses it
                                // with child as third argument; each rejection advances pos.
                                do {
                                    blocked = 0;

                                    for(int idx = 0; idx < 11; ++idx) {
                                        if(AppState.slotOrder[0][idx] == pos || (AppState.slotFlags[AppState.slotOrder[0][pos]] & 504) > 0 || !AppState.isAllowed(effect, Effects.roleOf(AppState.menuVars[146 + (pos - 11)]), child)) {
                                            blocked = 1;
                                            ++pos;
                                            break;
                                        }
                                    }

                                    // After the last candidate fails, the search restarts at 11
                                    // with child one higher, up to 2. The loop ends on the first
                                    // accepted pos, or when pos reaches 18 with child at 2.
                                    if(pos == Board.SQUAD && child != 2) {
                                        pos = 11;
                                        ++child;
                                    }
                                } while(blocked != 0 && pos < Board.SQUAD);

                                // Swap the flagged entry with the chosen one and mirror both
                                // positions into codeBytes, which stores position r at r+4.
                                int temp = AppState.slotOrder[0][round];
                                AppState.slotOrder[0][round] = AppState.slotOrder[0][pos];
                                AppState.slotOrder[0][pos] = temp;
                                AppState.codeBytes[round + 4] = (byte)AppState.slotOrder[0][round];
                                AppState.codeBytes[pos + 4] = (byte)AppState.slotOrder[0][pos];
                            }
                        }

                        // The bracket header goes back into settings before initPlayers;
                        // updateResultLabels then expects the player still active in bitTable.
                        AppState.applyFlags(true);
                        AppState.settings[202] = AppState.codeBytes[1];
                        AppState.settings[203] = AppState.codeBytes[2];
                        AppState.settings[5] = AppState.codeBytes[26];
                        AppState.settings[6] = AppState.codeBytes[27];
                        AppState.settings[7] = AppState.codeBytes[28];
                        AppState.initPlayers();
                        updateResultLabels();
                        AppState.saveConfig();
                        AppState.enterState(28);
                    } else {
                        AppState.enterState(26);
                    }

                } else {
                    boolean failed;
                    int i3;

                    // Stage 0: the rank limit depends on mode gameState[31]. Within the limit the
                    // exact rank sets gameState[8]: 0 qualifies outright, 1 or 2 leads to
                    // playoffs. Example, mode 1: rank 1 or 2 gives 0, rank 3 gives 1, rank 4 or
                    // worse fails.
                    switch(AppState.gameState[31]) {
                    case 0:
                        if(findSortedPosition(AppState.cellTable[AppState.gameState[30]], AppState.gameState[29]) <= 1) {
                            AppState.gameState[8] = 0;
                            failed = false;
                        } else {
                            failed = true;
                        }
                        break;
                    case 1:
                        if(findSortedPosition(AppState.cellTable[AppState.gameState[30]], AppState.gameState[29]) <= 3) {
                            if(findSortedPosition(AppState.cellTable[AppState.gameState[30]], AppState.gameState[29]) == 3) {
                                AppState.gameState[8] = 1;
                            } else {
                                AppState.gameState[8] = 0;
                            }

                            failed = false;
                        } else {
                            failed = true;
                        }
                        break;
                    case 2:
                        if(findSortedPosition(AppState.cellTable[AppState.gameState[30]], AppState.gameState[29]) <= 2) {
                            if(findSortedPosition(AppState.cellTable[AppState.gameState[30]], AppState.gameState[29]) == 2) {
                                // Rank 2 in mode 2: runners-up are compared across groups and the
                                // weakest one's group is excluded; if that is the player's own
                                // group the player is out.
                                excludedIndex = findWeakestRunnerUpGroup();
                                if(excludedIndex == AppState.gameState[30]) {
                                    failed = true;
                                    break;
                                }

                                AppState.gameState[8] = 2;
                            } else {
                                // A group winner still needs excludedIndex, because
                                // setPairsForMode skips that group when it pairs runners-up.
                                excludedIndex = findWeakestRunnerUpGroup();
                                AppState.gameState[8] = 0;
                            }

                            failed = false;
                        } else {
                            failed = true;
                        }
                        break;
                    case 3:
                        if(findSortedPosition(AppState.cellTable[AppState.gameState[30]], AppState.gameState[29]) <= 5) {
                            if(findSortedPosition(AppState.cellTable[AppState.gameState[30]], AppState.gameState[29]) == 5) {
                                AppState.gameState[8] = 2;
                            } else {
                                AppState.gameState[8] = 0;
                            }

                            failed = false;
                        } else {
                            failed = true;
                        }
                        break;
                    case 4:
                        if(findSortedPosition(AppState.cellTable[AppState.gameState[30]], AppState.gameState[29]) <= 4) {
                            if(findSortedPosition(AppState.cellTable[AppState.gameState[30]], AppState.gameState[29]) == 4) {
                                AppState.gameState[8] = 2;
                            } else {
                                AppState.gameState[8] = 0;
                            }

                            failed = false;
                        } else {
                            failed = true;
                        }
                        break;
                    case 5:
                        // In mode 5 rank 1 sets gameState[8] to 2, so the player always goes to
                        // playoffs.
                        if(findSortedPosition(AppState.cellTable[AppState.gameState[30]], AppState.gameState[29]) <= 1) {
                            if(findSortedPosition(AppState.cellTable[AppState.gameState[30]], AppState.gameState[29]) == 1) {
                                AppState.gameState[8] = 2;
                            }

                            failed = false;
                        } else {
                            failed = true;
                        }
                        break;
                    default:
                        failed = true;
                    }

                    if(failed) {
                        AppState.enterState(26);
                    } else {
                        System.out.println("2322");
                        // gameState[8] of 0: the player qualified directly.
                        if(AppState.gameState[8] == 0) {
                            System.out.println("MFI end of qualification");
                            // The playoffs are settled without the player:
                            // prepareChoices and setPairsForMode read the final standings, then
                            // each pair's winner is a coin flip of (nextRandom & 255) % 2.
                            prepareChoices();
                            setPairsForMode();
                            // Mode 1 first replaces pendingPairs[0][0] by a random member of its
                            // pair, sets the other side to 35, then draws the winner from this new
                            // pair. Example: a first pick of 1 makes the pair (pendingPairs[0][1],
                            // 35).
                            if(AppState.gameState[31] == 1) {
                                i3 = 255 & MathUtil.nextRandom();
                                i3 %= 2;
                                pendingPairs[0][0] = pendingPairs[0][i3];
                                pendingPairs[0][1] = 35;
                                i3 = 255 & MathUtil.nextRandom();
                                i3 %= 2;
                                playoffWinners[0] = pendingPairs[0][i3];
                            } else {
                                for(i3 = 0; i3 < pairCount; ++i3) {
                                    int pick = 255 & MathUtil.nextRandom();
                                    pick %= 2;
                                    playoffWinners[i3] = pendingPairs[i3][pick];
                                }
                            }

                            buildLayout();
                            startGroupStage();
                            AppState.resetState(true, true);
                        } else {
                            // The player enters playoffs: stage 1 makes the next call check
                            // playoffWinners after scorePairs has run.
                            prepareChoices();
                            setPairsForMode();
                            AppState.gameState[7] = 1;
                            AppState.prepareLeagueMatch();
                            AppState.initPlayers();
                        }

                        AppState.enterState(27);
                    }
                }
            } else {
                // The round counter is still below the number of rounds, so more group rounds
                // remain.
                AppState.enterState(AppState.getRowCount());
            }
        }
    }

    /**
     * Plays round gameState[1] in every group. The player's match uses playerResult, packed as
     * away goals << 16 | home goals like simulateMatch's result, and every other match is
     * simulated without tie-break. The standings rows are updated, and the round counter rises
     * once at the end.
     */
    public static void scoreRound(int playerResult) {
        int i = AppState.gameState[1];

        int home;
        for(int group = 0; group < AppState.gameState[32]; ++group) {
            buildPairings(AppState.cellTable[group], i, AppState.cellTable[group][10]);

            for(int match = 0; match < AppState.roundMatchCount; ++match) {
                int awayGoals;
                int homeGoals;
                int away;
                // Only the player's group writes display flags: menuVars[12+4*match] and
                // [13+4*match] hold the score, and [90+match] or [102+match] gets 5 on the
                // player's side.
                if(group == AppState.gameState[30]) {
                    int result;
                    if(AppState.cellTable[group][0 + pairTable[match][0]] != AppState.gameState[29] && AppState.cellTable[group][0 + pairTable[match][1]] != AppState.gameState[29]) {
                        result = simulateMatch(AppState.cellTable[group][0 + pairTable[match][0]], AppState.cellTable[group][0 + pairTable[match][1]], false);
                        AppState.menuVars[90 + match] = 0;
                        AppState.menuVars[102 + match] = 0;
                    } else if(AppState.cellTable[group][0 + pairTable[match][0]] == AppState.gameState[29]) {
                        result = playerResult;
                        AppState.menuVars[90 + match] = 5;
                        AppState.menuVars[102 + match] = 0;
                    } else {
                        result = playerResult;
                        AppState.menuVars[90 + match] = 0;
                        AppState.menuVars[102 + match] = 5;
                    }

                    home = pairTable[match][0];
                    away = pairTable[match][1];
                    // Decode: the low byte is the home goals, bits 16 and up the away goals.
                    // Example: 65538 decodes to 2 and 1.
                    homeGoals = result & 0xFF;
                    awayGoals = result >> 16;
                    AppState.menuVars[12 + (match << 2)] = homeGoals;
                    AppState.menuVars[13 + (match << 2)] = awayGoals;
                } else {
                    homeGoals = simulateMatch(AppState.cellTable[group][0 + pairTable[match][0]], AppState.cellTable[group][0 + pairTable[match][1]], false);
                    home = pairTable[match][0];
                    away = pairTable[match][1];
                    awayGoals = homeGoals >> 16;
                    homeGoals &= 255;
                }

                // Matches played, at 21+slot, rise for both teams.
                ++AppState.cellTable[group][21 + home];
                ++AppState.cellTable[group][21 + away];
                // Multiplying by seven turns a slot number into its block offset, so 31+home is
                // the home team's points.
                home *= 7;
                away *= 7;
                // A draw gives one point and one draw to each; a win gives three points and a win
                // to the winner and a loss to the other.
                if(homeGoals == awayGoals) {
                    ++AppState.cellTable[group][31 + home];
                    ++AppState.cellTable[group][31 + away];
                    ++AppState.cellTable[group][33 + home];
                    ++AppState.cellTable[group][33 + away];
                    // Head-to-head points at 101+6*a+b are kept only in stage 0 with mode 2;
                    // findWeakestRunnerUpGroup subtracts them.
                    if(AppState.gameState[7] == 0 && AppState.gameState[31] == 2) {
                        ++AppState.cellTable[group][101 + (6 * pairTable[match][0] + pairTable[match][1])];
                        ++AppState.cellTable[group][101 + (6 * pairTable[match][1] + pairTable[match][0])];
                    }
                } else if(homeGoals > awayGoals) {
                    AppState.cellTable[group][31 + home] += 3;
                    ++AppState.cellTable[group][32 + home];
                    ++AppState.cellTable[group][34 + away];
                    if(AppState.gameState[7] == 0 && AppState.gameState[31] == 2) {
                        AppState.cellTable[group][101 + (6 * pairTable[match][0] + pairTable[match][1])] += 3;
                    }
                } else {
                    AppState.cellTable[group][31 + away] += 3;
                    ++AppState.cellTable[group][34 + home];
                    ++AppState.cellTable[group][32 + away];
                    if(AppState.gameState[7] == 0 && AppState.gameState[31] == 2) {
                        AppState.cellTable[group][101 + (6 * pairTable[match][1] + pairTable[match][0])] += 3;
                    }
                }

                // Goals for, goals against and difference for both sides. Example: a 2-1 home win
                // adds 2, 1 and +1 to the home block and 1, 2 and -1 to the away block.
                AppState.cellTable[group][35 + home] += homeGoals;
                AppState.cellTable[group][35 + away] += awayGoals;
                AppState.cellTable[group][36 + home] += awayGoals;
                AppState.cellTable[group][36 + away] += homeGoals;
                AppState.cellTable[group][37 + home] += homeGoals - awayGoals;
                AppState.cellTable[group][37 + away] += awayGoals - homeGoals;
            }
        }

        // Raised once after all groups, so every group plays the same round index.
        ++AppState.gameState[1];
    }

    /**
     * Sets the match settings for the playoff pair holding the player: settings[200] and [233] the
     * home team, [201] and [234] the away team, and settings[196] 11 when teamRating of the home
     * team exceeds 80, else 10. If several pairs hold the player, the last one wins.
     */
    public static void setPlayoffMatch() {
        for(int i = 0; i < pairCount; ++i) {
            if(pendingPairs[i][0] == AppState.gameState[29] || pendingPairs[i][1] == AppState.gameState[29]) {
                AppState.settings[200] = AppState.settings[233] = pendingPairs[i][0];
                AppState.settings[201] = AppState.settings[234] = pendingPairs[i][1];
                if(AppState.teamRating(AppState.settings[200]) > 80) {
                    AppState.settings[196] = 11;
                } else {
                    AppState.settings[196] = 10;
                }
            }
        }

        // leagueId 1 here matches stage 1, the value updateHighlight would copy from gameState[7].
        AppState.leagueId = 1;
        AppState.height = AppState.gameState[8];
    }

    /**
     * Plays all pending playoff ties. The player's tie uses playerResult, the others simulateMatch
     * with tie-break so they cannot end level. Scores go to menuVars[12+4j] and [13+4j], and
     * each row's winner to playoffWinners[j].
     */
    public static void scorePairs(int playerResult) {
        for(int j = 0; j < pairCount; ++j) {
            int result;
            if(pendingPairs[j][0] == AppState.gameState[29] || pendingPairs[j][1] == AppState.gameState[29]) {
                if(pendingPairs[j][0] == AppState.gameState[29]) {
                    AppState.menuVars[90 + j] = 5;
                    AppState.menuVars[102 + j] = 0;
                    result = playerResult;
                } else {
                    AppState.menuVars[90 + j] = 0;
                    AppState.menuVars[102 + j] = 5;
                    result = playerResult;
                }
            } else {
                result = simulateMatch(pendingPairs[j][0], pendingPairs[j][1], true);
                AppState.menuVars[90 + j] = 0;
                AppState.menuVars[102 + j] = 0;
            }

            int homeGoals = result & 0xFF;
            int awayGoals = result >> 16;
            AppState.menuVars[12 + (j << 2)] = homeGoals;
            AppState.menuVars[13 + (j << 2)] = awayGoals;
            // Only strictly more home goals sends the home side through, so a level playerResult
            // counts as an away win.
            if(homeGoals > awayGoals) {
                playoffWinners[j] = pendingPairs[j][0];
            } else {
                playoffWinners[j] = pendingPairs[j][1];
            }
        }

    }

    // Returns the away goals in the upper 16 bits and the home goals in the lower ones
    private static int simulateMatch(int teamA, int teamB, boolean tieBreak) {
        // Simulates one match between two team ids. Each team gets five zone strengths from the
        // rating byte at offset 29 of its teamRecordOffset record plus noise. Then each side in turn gets
        // a run of duels in which the ball moves zone by zone, and a run that reaches zone 5 ends
        // in a shot.
        int[] goals = new int[2];
        int[][] strength = new int[2][5];
        goals[0] = 0;
        goals[1] = 0;
        int baseA = AppState.teamRecordOffset(teamA);
        int baseB = AppState.teamRecordOffset(teamB);

        // Noise is -6..9 for teamA and -7..8 for teamB, one point of edge for teamA on average.
        for(int k = 0; k < 5; ++k) {
            strength[0][k] = AppState.teamRecords[baseA + 29] + ((MathUtil.nextRandom() & 15) - 6);
            strength[1][k] = AppState.teamRecords[baseB + 29] + ((MathUtil.nextRandom() & 15) - 7);
        }

        // 7..14 duels per run, the same count for both runs.
        int attacks = 7 + (MathUtil.nextRandom() & 7);

        // Both runs start at zone 2 with side attacking; goals scored during run side are added to
        // goals[side].
        for(int side = 0; side < 2; ++side) {
            int attacker = side;
            int zone = 2;

            for(int step = 0; step < attacks; ++step) {
                // The attacker wins a duel when its zone strength + 2 + 0..7 reaches the
                // defender's strength at the mirrored zone 4-zone plus 0..7. Example: zone 3 meets
                // the defender's zone 1.
                if(strength[attacker][zone] + (MathUtil.nextRandom() >> 7 & 7) + 2 >= strength[attacker ^ 1][4 - zone] + (MathUtil.nextRandom() & 7)) {
                    if(++zone == 5) {
                        // At zone 5 a shot scores when a byte of nextRandom exceeds 64, which 191
                        // of 256 values do. The ball then changes hands, restarting at zone 2
                        // after a goal or 1 after a miss.
                        if((255 & MathUtil.nextRandom() >> 9) > 64) {
                            ++goals[side];
                            zone = 2;
                        } else {
                            zone = 1;
                        }

                        attacker ^= 1;
                    }
                } else {
                    // A lost duel hands the ball over at the mirrored zone, never below 1: zone 2
                    // stays 2, 3 becomes 1, and 4 becomes 0, raised to 1.
                    attacker ^= 1;
                    if((zone = 4 - zone) <= 0) {
                        zone = 1;
                    }
                }
            }
        }

        // With tieBreak a draw gets one more goal, to goals[0] in 191 of 256 cases.
        if(tieBreak && goals[1] == goals[0]) {
            if((255 & MathUtil.nextRandom() >> 9) > 64) {
                ++goals[0];
            } else {
                ++goals[1];
            }
        }

        // Packs away goals (goals[1]) from bit 16 up and home goals below; callers decode with &
        // 0xFF and >> 16.
        return goals[1] << 16 | goals[0];
    }

    /**
     * Finds the player's match in the current round of this group and publishes it: settings[200]
     * and [233] home, [201] and [234] away, plus leagueId, divisionId, tickCounter and colCount.
     * settings[196] comes from groupVenues in stage 2 and otherwise from teamRating, as in setPlayoffMatch.
     */
    public static void updateHighlight(int[] cellData) {
        buildPairings(cellData, AppState.gameState[1], cellData[10]);

        for(int match = 0; match < AppState.roundMatchCount; ++match) {
            if(cellData[0 + pairTable[match][0]] == AppState.gameState[29] || cellData[0 + pairTable[match][1]] == AppState.gameState[29]) {
                AppState.settings[200] = AppState.settings[233] = cellData[0 + pairTable[match][0]];
                AppState.settings[201] = AppState.settings[234] = cellData[0 + pairTable[match][1]];
                int tableIdx;
                // Stage 2 index: group*6 + round*2 + match, two matches per round. Example: group
                // 3, round 1, match 0 gives groupVenues[20].
                if(AppState.gameState[7] == 2) {
                    tableIdx = AppState.gameState[1] << 1;
                    tableIdx = AppState.gameState[30] * 6 + tableIdx + match;
                    AppState.settings[196] = groupVenues[tableIdx];
                } else {
                    if(AppState.teamRating(AppState.settings[200]) > 80) {
                        AppState.settings[196] = 11;
                    } else {
                        AppState.settings[196] = 10;
                    }
                }

                AppState.leagueId = AppState.gameState[7];
                AppState.divisionId = AppState.gameState[30];
                AppState.tickCounter = AppState.gameState[31];
                // colCount takes the matches played of slot 0; isRoundOver reports true when it is
                // 0.
                AppState.colCount = AppState.cellTable[AppState.gameState[30]][21];
            }
        }

    }

    /**
     * Writes this round's pairings as slot indices into pairTable and their count into
     * AppState.roundMatchCount. Stage 2 uses a fixed three-round schedule for four teams; other
     * stages use a rotating circle schedule picked by the seed at cellData[11+roundIdx].
     */
    public static void buildPairings(int[] cellData, int roundIdx, int circleSize) {
        int teamCount = circleSize;
        // Only rounds 0..2 are defined; any other roundIdx leaves pairTable as it was while the
        // count is still 2.
        if(AppState.gameState[7] == 2) {
            AppState.roundMatchCount = 2;
            switch(roundIdx) {
            case 0:
                pairTable[0][0] = 0;
                pairTable[0][1] = 1;
                pairTable[1][0] = 2;
                pairTable[1][1] = 3;
                break;
            case 1:
                pairTable[0][0] = 0;
                pairTable[0][1] = 2;
                pairTable[1][0] = 3;
                pairTable[1][1] = 1;
                break;
            case 2:
                pairTable[0][0] = 1;
                pairTable[0][1] = 2;
                pairTable[1][0] = 3;
                pairTable[1][1] = 0;
            }
        } else {
            // An odd team count gains an extra slot equal to teamCount, and whoever meets it sits
            // the round out.
            if((circleSize & 1) != 0) {
                ++circleSize;
            }

            // A negative seed swaps home and away sides
            int seed = cellData[roundIdx + 11];
            int rotation;
            if(seed < 0) {
                rotation = -seed - 1;
            } else {
                rotation = seed;
            }

            // The seed picks a rotation: slot rotateLen stays fixed while 0..rotateLen-1 rotate.
            // Example with four teams: rotation 0 starts at 0 and yields (0,3),(1,2); rotation 1
            // starts at 2 and yields (3,2),(0,1).
            int rotateLen = circleSize - 1;
            AppState.roundMatchCount = 0;
            int start;
            if((rotation & 1) == 0) {
                start = rotation / 2;
            } else {
                start = rotateLen / 2 + rotation / 2 + 1;
            }

            for(int k = 0; k < circleSize / 2; ++k) {
                int first = (start + k) % rotateLen;
                int second;
                // The first pairing always holds the fixed slot rotateLen, whose home or away side
                // follows the rotation's parity.
                if(k == 0) {
                    if((rotation & 1) != 0) {
                        second = first;
                        first = rotateLen;
                    } else {
                        second = rotateLen;
                    }
                } else {
                    second = (rotateLen - k + start) % rotateLen;
                }

                // Any index at or past teamCount is the extra slot; such a pairing is written but
                // not counted, so the next one overwrites it.
                if(second >= teamCount) {
                    second = -1;
                }

                if(first >= teamCount) {
                    first = -1;
                }

                if(seed < 0) {
                    pairTable[AppState.roundMatchCount][0] = (byte)second;
                    pairTable[AppState.roundMatchCount][1] = (byte)first;
                } else {
                    pairTable[AppState.roundMatchCount][0] = (byte)first;
                    pairTable[AppState.roundMatchCount][1] = (byte)second;
                }

                if(first != -1 && second != -1) {
                    ++AppState.roundMatchCount;
                }
            }

        }
    }

    // Ranks the runners-up of all groups and returns the group of the weakest one
    private static int findWeakestRunnerUpGroup() {
        // Builds a synthetic row of nine entries, one per group, each holding the group's
        // runner-up with its points, goal difference and goals scored in that entry's block.
        // Sorting it ranks the runners-up, and indexMap[8] is the last of them.
        int[] runnersUp = new int[137];
        for(int group = 0; group < 8; ++group) {
            sortByRank(AppState.cellTable[group]);
            byte second = AppState.indexMap[1];
            byte last = AppState.indexMap[5];
            int team = AppState.cellTable[group][second + 0];
            // The points leave out those the runner-up took from the team indexMap[5] names, read
            // from the head-to-head cells at 101+6*a+b.
            int points = AppState.cellTable[group][31 + second * 7] - AppState.cellTable[group][101 + (second * 6 + last)];
            runnersUp[group + 0] = team;
            runnersUp[31 + group * 7] = points;
            runnersUp[37 + group * 7] = AppState.cellTable[group][37 + second * 7];
            runnersUp[35 + group * 7] = AppState.cellTable[group][35 + second * 7];
        }

        // Group 8's runner-up fills entry 8, whose block starts at 31+8*7 = 87, with goal
        // difference at 93 and goals scored at 91.
        sortByRank(AppState.cellTable[8]);
        byte second = AppState.indexMap[1];
        runnersUp[8] = AppState.cellTable[8][second + 0];
        runnersUp[87] = AppState.cellTable[8][31 + second * 7];
        runnersUp[93] = AppState.cellTable[8][37 + second * 7];
        runnersUp[91] = AppState.cellTable[8][35 + second * 7];
        // A count of 9 makes sortByRank consider entries 0..8.
        runnersUp[10] = 9;
        sortByRank(runnersUp);
        return AppState.indexMap[8];
    }

    /**
     * Sorts the row, then returns the 1-based rank of playerId among the cellData[10] teams, or -1
     * when it is absent; indexMap stays sorted for this row.
     */
    public static int findSortedPosition(int[] cellData, int playerId) {
        sortByRank(cellData);

        for(int i = 0; i < cellData[10]; ++i) {
            if(cellData[0 + AppState.indexMap[i]] == playerId) {
                return i + 1;
            }
        }

        return -1;
    }

    /**
     * Fills qualifiedTeams from final standings: mode 0 the winner, mode 1 the top two, mode 2 the
     * winner of each of four groups at position g, mode 3 the top four and mode 4 the top three;
     * mode 5 adds nothing.
     */
    public static void prepareChoices() {
        switch(AppState.gameState[31]) {
        case 0:
            for(int idx = 0; idx < 1; ++idx) {
                fillChoices(AppState.cellTable[0], 1, 0);
                // A winner with id 5 is replaced by the runner-up.
                if(qualifiedTeams[0] == 5) {
                    qualifiedTeams[0] = AppState.cellTable[0][0 + AppState.indexMap[1]];
                }
            }
            break;
        case 1:
            for(int idx = 0; idx < 1; ++idx) {
                fillChoices(AppState.cellTable[0], 2, 0);
            }
            break;
        case 2:
            for(int idx = 0; idx < 4; ++idx) {
                fillChoices(AppState.cellTable[idx], 1, idx);
            }
            break;
        case 3:
            fillChoices(AppState.cellTable[0], 4, 0);
            break;
        case 4:
            fillChoices(AppState.cellTable[0], 3, 0);
            break;
        }

    }

    /**
     * Writes the top count teams of the row, by rank, to qualifiedTeams from offset on.
     */
    private static void fillChoices(int[] cellData, int count, int offset) {
        sortByRank(cellData);

        for(int i = 0; i < count; ++i) {
            qualifiedTeams[i + offset] = cellData[0 + AppState.indexMap[i]];
        }

    }

    /**
     * Resets slotLayout to initialSlots, then overwrites the mode's positions with qualifiedTeams
     * and playoffWinners, giving the 32 teams that startGroupStage splits into groups of four.
     */
    private static void buildLayout() {
        System.arraycopy(initialSlots, 0, slotLayout, 0, 32);

        int idx;
        switch(AppState.gameState[31]) {
        case 0:
            for(idx = 0; idx < 5; ++idx) {
                slotLayout[zone0Slots[idx]] = qualifiedTeams[idx];
            }
            break;
        case 1:
            for(idx = 0; idx < 4; ++idx) {
                slotLayout[zone1Slots[idx]] = qualifiedTeams[idx];
            }

            slotLayout[22] = playoffWinners[0];
            break;
        case 2:
            for(idx = 0; idx < 4; ++idx) {
                slotLayout[zone2Slots[idx]] = qualifiedTeams[idx];
            }

            // One winner per pending pair, at the positions in zone2WinnerSlots.
            for(idx = 0; idx < pairCount; ++idx) {
                slotLayout[zone2WinnerSlots[idx]] = playoffWinners[idx];
            }
            break;
        case 3:
            for(idx = 0; idx < 4; ++idx) {
                slotLayout[zone3Slots[idx]] = qualifiedTeams[idx];
            }

            slotLayout[2] = playoffWinners[0];
            break;
        case 4:
            for(idx = 0; idx < 3; ++idx) {
                slotLayout[zone4Slots[idx]] = qualifiedTeams[idx];
            }

            slotLayout[2] = playoffWinners[0];
            break;
        case 5:
            slotLayout[22] = playoffWinners[0];
        }

    }

    /**
     * Builds a random slotLayout. All 32 entries start at -1 so isPlaced sees no earlier
     * teams, the pools are sampled without repeats, and the player is put at its mode's first
     * position if no draw placed it.
     */
    public static void initDeal() {
        int pick;
        for(pick = 0; pick < 32; ++pick) {
            slotLayout[pick] = -1;
        }

        // zone2Teams serves two calls; isPlaced keeps the four drawn second apart from the eight
        // drawn first.
        fillUniqueSlots(5, 6, zone0Teams, zone0Slots);
        fillUniqueSlots(4, 6, zone1Teams, zone1Slots);
        fillUniqueSlots(8, 16, zone2Teams, zone2Slots);
        fillUniqueSlots(4, 16, zone2Teams, zone2WinnerSlots);
        fillUniqueSlots(4, 4, zone4Teams, zone4Slots);
        pick = 255 & MathUtil.nextRandom();
        if(zone5Teams.length > 0) {
            pick %= zone5Teams.length;
            slotLayout[22] = zone5Teams[pick];
        }
        pick = 255 & MathUtil.nextRandom();
        pick %= 6;
        slotLayout[2] = zone3Teams[pick];
        fillUniqueSlots(4, 6, zone3Teams, zone3Slots);
        // Places 5, 10 and 11 are in no list; they take three of zone2Teams' four teams left.
        for(pick = 0; pick < 32; ++pick) {
            if(slotLayout[pick] == -1) {
                fillUniqueSlots(1, 16, zone2Teams, new int[]{pick});
            }
        }

        // detectMode sets gameState[31] from the player's pool, which picks the list that receives
        // the player.
        if(!isPlaced(AppState.gameState[29])) {
            detectMode();
            switch(AppState.gameState[31]) {
            case 0:
                slotLayout[zone0Slots[0]] = AppState.gameState[29];
                break;
            case 1:
                slotLayout[zone1Slots[0]] = AppState.gameState[29];
                break;
            case 2:
                slotLayout[zone2Slots[0]] = AppState.gameState[29];
                break;
            case 3:
                slotLayout[zone3Slots[0]] = AppState.gameState[29];
                break;
            case 4:
                slotLayout[zone4Slots[0]] = AppState.gameState[29];
                break;
            case 5:
                slotLayout[22] = AppState.gameState[29];
            }
        }

    }

    /**
     * Places count distinct teams, each drawn as pool[(nextRandom & 255) % range], at
     * targets[0..count-1]. A team already in slotLayout is drawn again, so pool[0..range-1] must
     * hold at least count unused ids or the loop never ends.
     */
    private static void fillUniqueSlots(int count, int range, int[] pool, int[] targets) {
        for(int k = 0; k < count; ++k) {
            boolean placed = false;

            while(!placed) {
                int drawnTeam = 255 & MathUtil.nextRandom();
                drawnTeam = pool[drawnTeam % range];
                if(!isPlaced(drawnTeam)) {
                    slotLayout[targets[k]] = drawnTeam;
                    placed = true;
                }
            }
        }

    }

    /**
     * Sets pendingPairs and pairCount for the mode's playoff. Mode 1 pairs the third-placed teams
     * of groups 0 and 1 while gameState[8] is 0 or 1, else the player against team 35. Modes 3, 4
     * and 5 pair rank 5, 4 and 1 of group 0 with the fixed ids 29, 18 and 6.
     */
    public static void setPairsForMode() {
        switch(AppState.gameState[31]) {
        case 0:
        default:
            break;
        case 1:
            pairCount = 1;
            if(AppState.gameState[8] != 1 && AppState.gameState[8] != 0) {
                pendingPairs[0][0] = AppState.gameState[29];
                pendingPairs[0][1] = 35;
            } else {
                sortByRank(AppState.cellTable[0]);
                pendingPairs[0][0] = AppState.cellTable[0][0 + AppState.indexMap[2]];
                sortByRank(AppState.cellTable[1]);
                pendingPairs[0][1] = AppState.cellTable[1][0 + AppState.indexMap[2]];
            }
            break;
        case 2:
            // Mode 2 pairs the runners-up of consecutive groups and skips excludedIndex. Example:
            // excludedIndex 2 gives groups (0,1), (3,4), (5,6) and (7,8).
            pairCount = 4;
            int group = 0;

            for(int pair = 0; pair < pairCount; ++pair) {
                if(group == excludedIndex) {
                    ++group;
                }

                sortByRank(AppState.cellTable[group]);
                pendingPairs[pair][0] = AppState.cellTable[group][0 + AppState.indexMap[1]];
                ++group;
                if(group == excludedIndex) {
                    ++group;
                }

                sortByRank(AppState.cellTable[group]);
                pendingPairs[pair][1] = AppState.cellTable[group][0 + AppState.indexMap[1]];
                ++group;
            }
            break;
        case 3:
            pairCount = 1;
            sortByRank(AppState.cellTable[0]);
            pendingPairs[0][0] = AppState.cellTable[0][0 + AppState.indexMap[4]];
            pendingPairs[0][1] = 29;
            break;
        case 4:
            pairCount = 1;
            sortByRank(AppState.cellTable[0]);
            pendingPairs[0][0] = AppState.cellTable[0][0 + AppState.indexMap[3]];
            pendingPairs[0][1] = 18;
            break;
        case 5:
            pairCount = 1;
            sortByRank(AppState.cellTable[0]);
            pendingPairs[0][0] = AppState.cellTable[0][0 + AppState.indexMap[0]];
            pendingPairs[0][1] = 6;
        }

    }

    /**
     * Linear scan of all 32 slotLayout entries, where -1 marks an empty one.
     */
    private static boolean isPlaced(int drawnTeam) {
        for(int i = 0; i < 32; ++i) {
            if(slotLayout[i] == drawnTeam) {
                return true;
            }
        }

        return false;
    }

    /**
     * Looks for the first round 0..4 in which the player's slot has no match and swaps that
     * round's seed into round 0, so the bye comes first. If round 0 is already a bye nothing
     * changes; if no round is a bye, swapIdx stays 0 and the swap changes nothing.
     */
    public static void swapToFront() {
        int swapIdx = 0;
        int playerIdx = indexOfValue(AppState.cellTable[AppState.gameState[30]], AppState.gameState[29]);

        int round;
        for(round = 0; round < 5; ++round) {
            boolean involved = false;
            buildPairings(AppState.cellTable[AppState.gameState[30]], round, AppState.cellTable[AppState.gameState[30]][10]);

            for(int match = 0; match < AppState.roundMatchCount; ++match) {
                if(pairTable[match][0] == playerIdx || pairTable[match][1] == playerIdx) {
                    involved = true;
                    break;
                }
            }

            if(!involved) {
                if(round == 0) {
                    return;
                }

                swapIdx = round;
                break;
            }
        }

        int temp = AppState.cellTable[AppState.gameState[30]][11];
        AppState.cellTable[AppState.gameState[30]][11] = AppState.cellTable[AppState.gameState[30]][swapIdx + 11];
        AppState.cellTable[AppState.gameState[30]][swapIdx + 11] = temp;
    }

    // Orders indexMap by points, goal difference and goals scored; ties put the player first
    public static void sortByRank(int[] cellData) {
        // Bubble sort of slot indices into AppState.indexMap, repeated until a pass swaps nothing.
        // Only indexMap[0..count-1] is written and the row itself is not reordered, so readers map
        // rank r to slot indexMap[r].
        int count = cellData[10];

        int j;
        for(j = 0; j < count; ++j) {
            AppState.indexMap[j] = (byte)j;
        }

        boolean swapped;
        do {
            swapped = false;

            for(j = 0; j < count - 1; ++j) {
                byte first = AppState.indexMap[j];
                byte second = AppState.indexMap[j + 1];
                boolean shouldSwap;
                if(cellData[31 + first * 7] < cellData[31 + second * 7]) {
                    shouldSwap = true;
                } else if(cellData[31 + first * 7] == cellData[31 + second * 7]) {
                    if(cellData[37 + first * 7] < cellData[37 + second * 7]) {
                        shouldSwap = true;
                    } else if(cellData[37 + first * 7] == cellData[37 + second * 7]) {
                        if(cellData[35 + first * 7] < cellData[35 + second * 7]) {
                            shouldSwap = true;
                        } else if(cellData[35 + first * 7] == cellData[35 + second * 7] && cellData[second] == AppState.gameState[29]) {
                            shouldSwap = true;
                        } else {
                            shouldSwap = false;
                        }
                    } else {
                        shouldSwap = false;
                    }
                } else {
                    shouldSwap = false;
                }

                if(shouldSwap) {
                    AppState.indexMap[j] = second;
                    AppState.indexMap[j + 1] = first;
                    swapped = true;
                }
            }
        } while(swapped);

    }

    /**
     * Writes the names of the teams in pairTable, two labels per match, into labelBuffers[0], and
     * sets menuVars[74+i] to 1 for each used row and 0 for the rest up to five.
     */
    public static void labelPairings(int[] cellData) {
        int i = 0;

        int pair;
        for(pair = 0; pair < AppState.roundMatchCount; ++pair) {
            AppState.labelBuffers[0][i] = AppState.copyText(AppState.labelBuffers[0][i], AppState.loadValue(cellData[0 + pairTable[pair][0]]));
            AppState.labelBuffers[0][i + 1] = AppState.copyText(AppState.labelBuffers[0][i + 1], AppState.loadValue(cellData[0 + pairTable[pair][1]]));
            i += 2;
            AppState.menuVars[74 + pair] = 1;
        }

        for(; pair < 5; ++pair) {
            AppState.menuVars[74 + pair] = 0;
        }

    }

    /**
     * Allocates every table; must run before any other method here.
     */
    public static void initTables() {
        pairTable = new byte[5][2];
        pendingPairs = new int[5][2];
        // permutation, groupVenues and knockoutVenues come from resources, and their contents are
        // not checked here.
        permutation = ResourceLoader.loadInts("/ad32.bin", true);
        zone0Teams = new int[]{0, 6, 7, 16, 23, 29};
        zone1Teams = new int[]{2, 21, 24, 25, 26, 28};
        zone2Teams = new int[]{3, 4, 11, 13, 14, 15, 17, 18, 20, 22, 30, 31, 32, 33, 34, 35};
        initialSlots = new int[]{0, 1, 2, 3, 4, 5, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 21, 22, 23, 24, 26, 27, 29, 30, 31, 32, 34, 36, 37};
        zone3Teams = new int[]{1, 5, 8, 9, 12, 37};
        zone4Teams = new int[]{10, 19, 27, 36};
        zone5Teams = new int[0];
        slotLayout = new int[32];
        groupVenues = ResourceLoader.readBytes("/ad33.bin");
        knockoutVenues = ResourceLoader.readBytes("/ad34.bin");
        playoffWinners = new int[4];
        qualifiedTeams = new int[9];
    }

    /**
     * Drops every table; initTables must run again before further use.
     */
    public static void releaseTables() {
        pairTable = null;
        pendingPairs = null;
        permutation = null;
        zone0Teams = null;
        zone1Teams = null;
        zone2Teams = null;
        zone3Teams = null;
        zone4Teams = null;
        zone5Teams = null;
        initialSlots = null;
        slotLayout = null;
        groupVenues = null;
        knockoutVenues = null;
        playoffWinners = null;
        qualifiedTeams = null;
    }

    /**
     * True when colCount, which updateHighlight sets from the matches played of slot 0, is 0.
     */
    public static boolean isRoundOver() {
        if(AppState.colCount == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Labels follow slot order cellData[i], not rank; the sort only refreshes indexMap.
     */
    public static void labelGroupTeams(int[] cellData) {
        sortByRank(cellData);

        for(int i = 0; i < cellData[10]; ++i) {
            AppState.labelBuffers[0][i] = AppState.copyText(AppState.labelBuffers[0][i], AppState.loadValue(cellData[i + 0]));
        }

    }

    /**
     * Writes the names of up to six ranked teams, starting at rank rowOffset, into
     * labelBuffers[0][0..5]; the rows past the group's teams are left empty.
     */
    public static void fillRowSlots(int[] cellData) {
        sortByRank(cellData);

        int i;
        for(i = 0; i < 6 && i + AppState.rowOffset < cellData[10]; ++i) {
            AppState.labelBuffers[0][i] = AppState.copyText(AppState.labelBuffers[0][i], AppState.loadName(cellData[0 + AppState.indexMap[i + AppState.rowOffset]]));
        }

        for(; i < 6; ++i) {
            AppState.labelBuffers[0][i] = null;
            AppState.labelBuffers[0][i] = new Label();
        }

    }

    /**
     * Same label and menuVars[74..78] layout as labelPairings, but for the team ids in
     * pendingPairs.
     */
    public static void labelPendingPairs() {
        int i = 0;

        int pair;
        for(pair = 0; pair < pairCount; ++pair) {
            AppState.labelBuffers[0][i] = AppState.copyText(AppState.labelBuffers[0][i], AppState.loadValue(pendingPairs[pair][0]));
            AppState.labelBuffers[0][i + 1] = AppState.copyText(AppState.labelBuffers[0][i + 1], AppState.loadValue(pendingPairs[pair][1]));
            i += 2;
            AppState.menuVars[74 + pair] = 1;
        }

        for(; pair < 5; ++pair) {
            AppState.menuVars[74 + pair] = 0;
        }

    }

    /**
     * Starts the group stage from slotLayout with eight groups of four, the player's group found
     * in it, stage 2 and round 0. A new 9x137 cellTable replaces the old one, and row 8 stays zero
     * because only gameState[32] rows are loaded.
     */
    public static void startGroupStage() {
        AppState.gameState[30] = findGroupIndex(slotLayout, 8, 4);
        AppState.gameState[32] = 8;
        groupSize = 4;
        AppState.cellTable = null;
        AppState.cellTable = new int[9][137];
        loadGroups(slotLayout);
        AppState.gameState[7] = 2;
        AppState.gameState[0] = 1;
        AppState.gameState[1] = 0;

        for(int group = 0; group < AppState.gameState[32]; ++group) {
            // Each group gets a random order of cellTable[0][10]-1 round seeds, 3 for groups of
            // four.
            assignRandomSlots(AppState.cellTable[group], AppState.cellTable[0][10] - 1);
        }

        // Publishes the player's first-round match before saving.
        updateHighlight(AppState.cellTable[AppState.gameState[30]]);
        AppState.saveConfig();
    }

    /**
     * Loads the qualifying tables for the player's pool. A player id of 5 goes straight to mode 3
     * in group 0; otherwise detectMode picks the mode, and each mode sets the group count and
     * groupSize before loadGroups copies the pool.
     */
    public static void selectMode() {
        if(AppState.gameState[29] == 5) {
            AppState.gameState[31] = 3;
            AppState.gameState[30] = 0;
            AppState.gameState[32] = 1;
            groupSize = 6;
            loadGroups(zone3Teams);
        } else {
            detectMode();
            switch(AppState.gameState[31]) {
            case 0:
                AppState.gameState[32] = 1;
                groupSize = 6;
                loadGroups(zone0Teams);
                break;
            case 1:
                AppState.gameState[32] = 1;
                groupSize = 6;
                loadGroups(zone1Teams);
                break;
            case 2:
                AppState.gameState[32] = 4;
                groupSize = 4;
                loadGroups(zone2Teams);
                break;
            case 3:
                AppState.gameState[32] = 1;
                groupSize = 6;
                loadGroups(zone3Teams);
                break;
            case 4:
                AppState.gameState[32] = 1;
                groupSize = 4;
                loadGroups(zone4Teams);
                break;
            case 5:
                AppState.gameState[32] = 1;
                groupSize = 0;
                loadGroups(zone5Teams);
            }
        }

    }

    /**
     * Returns the index of the block of groupLen consecutive ids in teams[0..max*groupLen-1] that
     * holds the player, or -1.
     */
    private static int findGroupIndex(int[] teams, int max, int groupLen) {
        for(int i = 0; i < max; ++i) {
            int base = i * groupLen;

            for(int k = 0; k < groupLen; ++k) {
                if(teams[0 + (base + k)] == AppState.gameState[29]) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Clears each of the gameState[32] rows and copies groupSize consecutive ids from data, group
     * g starting at g*groupSize; each missing id lowers the count at index 10. Example: zone5Teams
     * with groupSize 0 gives a count of 0. Exceptions are printed and swallowed.
     */
    private static void loadGroups(int[] data) {
        try {
            for(int group = 0; group < AppState.gameState[32]; ++group) {
                for(int k = 0; k < 137; ++k) {
                    AppState.cellTable[group][k] = 0;
                }

                int start = group * groupSize;
                AppState.cellTable[group][10] = groupSize;

                for(int k = 0; k < groupSize; ++k) {
                    if(start + k < data.length) {
                        AppState.cellTable[group][k + 0] = data[start + k];
                    } else {
                        --AppState.cellTable[group][10];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Tests the player's id against the pools in a fixed order and sets gameState[30] (group) and
     * gameState[31] (mode) from the first pool that holds it. If none does, gameState[30] ends as
     * -1 and gameState[31] keeps its earlier value.
     */
    private static void detectMode() {
        try {
            AppState.gameState[30] = findGroupIndex(zone0Teams, 1, 6);
            if(AppState.gameState[30] != -1) {
                AppState.gameState[31] = 0;
                return;
            }

            AppState.gameState[30] = findGroupIndex(zone1Teams, 1, 6);
            if(AppState.gameState[30] != -1) {
                AppState.gameState[31] = 1;
                return;
            }

            AppState.gameState[30] = findGroupIndex(zone2Teams, 4, 4);
            if(AppState.gameState[30] != -1) {
                AppState.gameState[31] = 2;
                return;
            }

            AppState.gameState[30] = findGroupIndex(zone3Teams, 1, 6);
            if(AppState.gameState[30] != -1) {
                AppState.gameState[31] = 3;
                return;
            }

            AppState.gameState[30] = findGroupIndex(zone4Teams, 1, 4);
            if(AppState.gameState[30] != -1) {
                AppState.gameState[31] = 4;
                return;
            }

            // With the empty pool and a groupLen of 0, findGroupIndex returns -1.
            AppState.gameState[30] = findGroupIndex(zone5Teams, 1, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if(AppState.gameState[30] != -1) {
            AppState.gameState[31] = 5;
            return;
        }
    }

    /**
     * Points of the slot, read from its block at 31+index*7.
     */
    public static int getCellScore(int index, int[] cellData) {
        return cellData[31 + index * 7];
    }

    /**
     * Slot of value among the first cellData[10] ids of the row, or -1.
     */
    public static int indexOfValue(int[] cellData, int value) {
        for(int i = 0; i < cellData[10]; ++i) {
            if(cellData[i + 0] == value) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Fills cellData[11..11+count-1] with a random permutation of 0..count-1, drawing again on
     * duplicates; buildPairings reads entry 11+round as that round's seed. Only non-negative seeds
     * come from here.
     */
    public static void assignRandomSlots(int[] cellData, int count) {
        // When gameState[31] is 1 one more seed is drawn; processTurn counts that extra round only
        // in stage 0.
        if(AppState.gameState[31] == 1) {
            ++count;
        }

        for(int slot = 0; slot < count; ++slot) {
            boolean duplicate;
            do {
                cellData[slot + 11] = (65535 & MathUtil.nextRandom()) % count;
                duplicate = false;

                for(int prev = 0; prev < slot; ++prev) {
                    if(cellData[prev + 11] == cellData[slot + 11]) {
                        duplicate = true;
                        break;
                    }
                }
            } while(duplicate);
        }

    }

    /**
     * Rebuilds label slot of labelBuffers[0] with a suffix chosen by kind and subKind: the letter
     * 'A'+index, the number index+1, or the fixed text " 1" or " 2". Example: index 2 gives "C" or
     * "3".
     */
    public static void buildCellText(int kind, int index, int subKind, int slot) {
        String suffix = null;
        AppState.textBuffer.setLength(0);
        switch(kind) {
        case 0:
            switch(subKind) {
            case 0: {
                AppState.measureText(AppState.labelBuffers[0][slot], 71, 0);
                char letter = (char)(65 + index);
                suffix = "" + letter;
                break;
            }
            case 1:
            case 2: {
                AppState.measureText(AppState.labelBuffers[0][slot], 71, 0);
                suffix = "" + (index + 1);
                break;
            }
            case 3:
            case 4:
            case 5: {
                AppState.measureText(AppState.labelBuffers[0][slot], 70, 0);
                suffix = " 1";
                break;
            }
            default:
                break;
            }
            break;
        case 1: {
            AppState.measureText(AppState.labelBuffers[0][slot], 70, 0);
            suffix = " 2";
            break;
        }
        case 2: {
            AppState.measureText(AppState.labelBuffers[0][slot], 71, 0);
            char letter = (char)(65 + index);
            suffix = "" + letter;
            break;
        }
        default:
            break;
        }

        AppState.textBuffer.append(AppState.labelBuffers[0][slot]);
        // A space separates label and suffix unless the label already ends in one; the label must
        // not be empty, since its last character is read.
        if(AppState.textBuffer.charAt(AppState.textBuffer.length() - 1) != ' ') {
            AppState.textBuffer.append(" ");
        }

        AppState.textBuffer.append(suffix);
        AppState.labelBuffers[0][slot] = AppState.copyText(AppState.labelBuffers[0][slot], AppState.textBuffer);
    }

    /**
     * First entrant at or after start whose active flag bitTable[i][2] is 1, or -1; the scan stops
     * at codeBytes[3].
     */
    public static int nextActiveIndex(int start) {
        for(int i = start; i < AppState.codeBytes[3]; ++i) {
            if(AppState.bitTable[i][2] == 1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Ends a knockout round: active entrants are paired in order, and the one with the lower score
     * in column 3+codeBytes[25] becomes inactive, the first of a level pair included. Then the
     * active count codeBytes[29] halves and the round advances. Example: 16 active entrants give 8
     * matches and leave 8.
     */
    public static void mergeBrackets() {
        int pos = 0;

        for(int m = 0; m < (AppState.codeBytes[29] >> 1); ++m) {
            int first = nextActiveIndex(pos);
            pos = first + 1;
            int second = nextActiveIndex(pos);
            pos = second + 1;
            if(AppState.bitTable[first][3 + AppState.codeBytes[25]] > AppState.bitTable[second][3 + AppState.codeBytes[25]]) {
                AppState.bitTable[second][2] = 0;
            } else {
                AppState.bitTable[first][2] = 0;
            }
        }

        AppState.codeBytes[29] = (byte)(AppState.codeBytes[29] >> 1);
        AppState.codeBytes[25] = (byte)(AppState.codeBytes[25] + 1);
        AppState.saveConfig();
    }

    /**
     * Scores every match of the current knockout round. Column 3+codeBytes[25] is first set to -1
     * for all entrants, which paintBracket reads as not played. The player's match takes playerResult,
     * packed as away << 16 | home; other matches repeat simulateMatch's steps inline with the
     * tie-break always applied.
     */
    public static void computeBracketScores(int playerResult) {
        int pos = 0;

        int pair;
        for(pair = 0; pair < AppState.codeBytes[3]; ++pair) {
            AppState.bitTable[pair][3 + AppState.codeBytes[25]] = -1;
        }

        for(pair = 0; pair < (AppState.codeBytes[29] >> 1); ++pair) {
            int first = nextActiveIndex(pos);
            pos = first + 1;
            int second = nextActiveIndex(pos);
            pos = second + 1;
            int result;
            // bitTable[i][1] is compared with codeBytes[0], the player's team.
            if(AppState.bitTable[first][1] != AppState.codeBytes[0] && AppState.bitTable[second][1] != AppState.codeBytes[0]) {
                byte teamA = AppState.bitTable[first][1];
                byte teamB = AppState.bitTable[second][1];
                int[] goals = new int[2];
                int[][] strength = new int[2][5];
                goals[0] = 0;
                goals[1] = 0;
                int baseA = AppState.teamRecordOffset(teamA);
                int baseB = AppState.teamRecordOffset(teamB);

                int side;
                for(side = 0; side < 5; ++side) {
                    strength[0][side] = AppState.teamRecords[baseA + 29] + ((MathUtil.nextRandom() & 15) - 6);
                    strength[1][side] = AppState.teamRecords[baseB + 29] + ((MathUtil.nextRandom() & 15) - 7);
                }

                int attacks = 7 + (MathUtil.nextRandom() & 7);

                for(side = 0; side < 2; ++side) {
                    int attacker = side;
                    int zone = 2;

                    for(int step = 0; step < attacks; ++step) {
                        if(strength[attacker][zone] + (MathUtil.nextRandom() >> 7 & 7) + 2 >= strength[attacker ^ 1][4 - zone] + (MathUtil.nextRandom() & 7)) {
                            if(++zone == 5) {
                                if((255 & MathUtil.nextRandom() >> 9) > 64) {
                                    ++goals[side];
                                    zone = 2;
                                } else {
                                    zone = 1;
                                }

                                attacker ^= 1;
                            }
                        } else {
                            attacker ^= 1;
                            if((zone = 4 - zone) <= 0) {
                                zone = 1;
                            }
                        }
                    }
                }

                if(goals[1] == goals[0]) {
                    if((255 & MathUtil.nextRandom() >> 9) > 64) {
                        ++goals[0];
                    } else {
                        ++goals[1];
                    }
                }

                result = goals[1] << 16 | goals[0];
                AppState.menuVars[90 + pair] = 0;
                AppState.menuVars[105 + pair] = 0;
            } else if(AppState.bitTable[first][1] == AppState.codeBytes[0]) {
                result = playerResult;
                AppState.menuVars[90 + pair] = 5;
                AppState.menuVars[105 + pair] = 0;
            } else {
                result = playerResult;
                AppState.menuVars[90 + pair] = 0;
                AppState.menuVars[105 + pair] = 5;
            }

            // Scores are stored as bytes, the first entrant of the pair getting the low half.
            AppState.bitTable[first][3 + AppState.codeBytes[25]] = (byte)result;
            AppState.bitTable[second][3 + AppState.codeBytes[25]] = (byte)(result >> 16);
        }

    }

    /**
     * Handles key input for the bracket view and moves the scroll toward its target by 8 pixels
     * per call, setting AppState.dirty while it moves. Keys are read only once the view is at
     * rest.
     */
    public static void updateScroll(int keyMask) {
        // Height of a match box: two entries, each as tall as the sprite's frameWidth(0).
        int matchBoxHeight = AppState.sprites[48].frameWidth(0) << 1;
        int roundCount;
        countRounds: {
            int half;
            // roundCount is the smallest bit with 1<<bit >= entrants/2, so 16 entrants give 3; no
            // entrants give -1.
            if((half = AppState.codeBytes[3] >> 1) != 0) {
                for(int bit = 0; bit < 32; ++bit) {
                    if(1 << bit >= half) {
                        roundCount = bit;
                        break countRounds;
                    }
                }
            }

            roundCount = -1;
        }

        int lastRound = roundCount;
        // Vertical position that centres one box on the 400-pixel-high area.
        int centerY = 400 - matchBoxHeight >> 1;
        if(bracketScrollX == targetScrollX && bracketScrollY == targetScrollY) {
            if((keyMask & 1) != 0) {
                --bracketColumn;
                // Left and right change bracketColumn. On the right half, above lastRound, moving left
                // reaches a later round with half the boxes, so bracketRow halves; on the left
                // half it doubles, and the reverse holds for moving right.
                if(bracketColumn > lastRound) {
                    bracketRow >>= 1;
                } else {
                    bracketRow <<= 1;
                }
            } else if((keyMask & 2) != 0) {
                ++bracketColumn;
                if(bracketColumn > lastRound) {
                    bracketRow <<= 1;
                } else {
                    bracketRow >>= 1;
                }
            } else if((keyMask & 4) != 0) {
                // Up and down step the box row.
                --bracketRow;
            } else if((keyMask & 8) != 0) {
                ++bracketRow;
            }
        }

        bracketColumn = MathUtil.max(bracketColumn, 0);
        bracketColumn = MathUtil.min(bracketColumn, lastRound << 1);
        // Both halves map to a column: bracketColumn 5 with lastRound 3 is column |6-5| = 1.
        int column = bracketColumn > lastRound ? MathUtil.abs((lastRound << 1) - bracketColumn) : bracketColumn;
        // Boxes per side in that column: (entrants >> (column+1)) >> 1. With 16 entrants columns
        // 0..2 hold 4, 2 and 1, and column 3 holds 0, the final in the centre, which then uses
        // column 2's position and row 0.
        int pages = AppState.codeBytes[3] >> column + 1 >> 1;
        bracketRow = MathUtil.max(bracketRow, 0);
        bracketRow = MathUtil.min(bracketRow, pages - 1);
        if(pages == 0) {
            --column;
            bracketRow = 0;
        }

        // Each column is 210 pixels wide, and the view starts 60 pixels in.
        targetScrollX = 60 + -bracketColumn * 210;
        int offsetY = 0;
        int rowY = 0;
        int gap = 40;
        // Height of the first column: entrants/4 boxes with 40-pixel gaps. Example with 16
        // entrants and box height h: 3*(h+40)+h.
        int totalHeight = ((AppState.codeBytes[3] >> 2) - 1) * (matchBoxHeight + 40) + matchBoxHeight;
        if(column > 0) {
            // Repeats paintBracket's spacing: each later column starts half a box-plus-gap lower
            // and spreads its boxes over the first column's height.
            for(int c = 0; c < column; ++c) {
                int base;
                if(c == 0) {
                    base = 0;
                    gap = 40;
                } else {
                    base = rowY;
                }

                int matches = AppState.codeBytes[3] >> 2 >> c + 1;
                rowY = base + (matchBoxHeight + gap >> 1);
                if(matches - 2 >= 0 && c != column) {
                    gap = (totalHeight - (rowY + matchBoxHeight << 1) - (matches - 2) * matchBoxHeight) / (matches - 1);
                }

                offsetY = rowY;
            }
        }

        // targetScrollY scrolls the chosen box row to the centre.
        targetScrollY = centerY - (offsetY + (matchBoxHeight + gap) * bracketRow);
        if(bracketScrollX != targetScrollX || bracketScrollY != targetScrollY) {
            if(bracketScrollX != targetScrollX) {
                if(bracketScrollX > targetScrollX) {
                    bracketScrollX = bracketScrollX - 8;
                } else {
                    bracketScrollX = bracketScrollX + 8;
                }
            }

            if(bracketScrollY != targetScrollY) {
                if(bracketScrollY > targetScrollY) {
                    bracketScrollY = bracketScrollY - 8;
                } else {
                    bracketScrollY = bracketScrollY + 8;
                }
            }

            // Snap once within one step, so the motion ends exactly on target.
            if(MathUtil.abs(bracketScrollY - targetScrollY) < 8) {
                bracketScrollY = targetScrollY;
            }

            if(MathUtil.abs(bracketScrollX - targetScrollX) < 8) {
                bracketScrollX = targetScrollX;
            }

            AppState.dirty = 1;
        }

    }

    /**
     * Draws the bracket as a left half and a mirrored right half that meet at the final in the
     * centre, offset by bracketScrollX horizontally and bracketScrollY vertically. Columns are drawn from the
     * first round inward; each lists the entrants' lines and, for finished rounds, their scores.
     */
    public static void paintBracket(Graphics g) {
        int round = 0;
        int firstColumnHeight = 0;
        int depth = 0;
        int labelY = 0;
        Label scoreLabel = new Label();
        // yAdd centres a line of font 1 in one half of a box; matchBoxHeight is the box height.
        int yAdd = (AppState.sprites[48].frameWidth(0) - AppState.getFontHeight(1)) >> 1;
        int matchBoxHeight = AppState.sprites[48].frameWidth(0) << 1;
        int columnLeft = 0;
        int boxTop = 0;

        g.setClip(0, 0, 240, 400);
        int gap = 40;

        // depth counts halvings from entrants/2 down to 1, so 16 entrants give 3. The right half
        // starts at (depth-1)*2*210 + 420, 1260 pixels for 16.
        for(int teams = AppState.codeBytes[3] >> 1; teams > 1; teams >>= 1) {
            ++depth;
        }

        int teams = AppState.codeBytes[3] >> 1;

        // teams halves each round; while matches = teams/2 is positive a column is drawn per side,
        // and teams of 1 draws the final box.
        while(teams > 0) {
            int matches;
            if((matches = teams >> 1) > 0) {
                int columnTop = boxTop;
                int entrantIdx = 0;

                for(int m = 0; m < matches; ++m) {
                    g.setColor(0);

                    for(int side = 0; side < 2; ++side) {
                        // Per round columnLeft adds 210 while sideX loses 420, so the right-hand
                        // column moves 210 pixels left.
                        int sideX = side * ((depth - 1 << 1) * 210 + 120 + 120 + 180);
                        AppState.tileRow(g, AppState.sprites[48], 0, bracketScrollX + sideX + columnLeft, bracketScrollY + boxTop, 120);
                        AppState.tileRow(g, AppState.sprites[48], 0, bracketScrollX + sideX + columnLeft, bracketScrollY + boxTop + (matchBoxHeight >> 1), 120);
                        AppState.drawNinePatch(g, AppState.sprites[31], bracketScrollX + sideX + columnLeft - 1, bracketScrollY + boxTop - 1, 122, matchBoxHeight + 2, 3, 3);
                        g.setClip(0, 0, 240, 400);
                        // Connectors: with more than one match only even boxes draw an elbow
                        // reaching the box below; the last column before the final draws a
                        // straight line toward the centre.
                        if(side == 0) {
                            if(matches > 1) {
                                if((m & 1) == 0) {
                                    drawBracketLine(g, bracketScrollX + columnLeft + 120, bracketScrollY + boxTop + (matchBoxHeight >> 1), bracketScrollX + columnLeft + 120 + 90 + 60, bracketScrollX + columnLeft + 120, bracketScrollY + boxTop + (matchBoxHeight >> 1) + matchBoxHeight + gap);
                                }
                            } else {
                                drawBracketLine(g, bracketScrollX + columnLeft + 120, bracketScrollY + boxTop + (matchBoxHeight >> 1), bracketScrollX + columnLeft + 120 + 90 + 60, bracketScrollX + columnLeft + 120 + 90 + 60, bracketScrollY + boxTop + (matchBoxHeight >> 1));
                            }
                        } else if(matches > 1) {
                            if((m & 1) == 0) {
                                drawBracketLine(g, bracketScrollX + sideX + columnLeft, bracketScrollY + boxTop + (matchBoxHeight >> 1), bracketScrollX + sideX + columnLeft - 90 - 60, bracketScrollX + sideX + columnLeft, bracketScrollY + boxTop + (matchBoxHeight >> 1) + matchBoxHeight + gap);
                            }
                        } else {
                            drawBracketLine(g, bracketScrollX + sideX + columnLeft - 90 - 60, bracketScrollY + boxTop + (matchBoxHeight >> 1), bracketScrollX + sideX + columnLeft - 2, bracketScrollX + sideX + columnLeft - 2, bracketScrollY + boxTop + (matchBoxHeight >> 1));
                        }
                    }

                    // boxTop steps one box plus gap per match.
                    boxTop += matchBoxHeight + gap;
                }

                // Text for both halves: m below matches is the left half, the rest the right half,
                // each restarting at columnTop.
                for(int m = 0; m < (matches << 1); ++m) {
                    int columnX;
                    if(m >= matches) {
                        columnX = (depth - 1 << 1) * 210 + 120 + 120 + 180;
                    } else {
                        columnX = 0;
                    }

                    if(m == 0 || m == matches) {
                        labelY = columnTop;
                    }

                    // Rounds after the current one, codeBytes[25], get no text.
                    if(round <= AppState.codeBytes[25]) {
                        // Round 0 walks the entrants in order, two per match, adding the round-0
                        // score once that round has been scored and merged.
                        if(round == 0) {
                            for(int k = 0; k < 2; ++k) {
                                int yPos = k * (matchBoxHeight - AppState.getFontHeight(1) - (yAdd << 1)) + yAdd;
                                int textColor = 0;
                                if(AppState.bitTable[entrantIdx][1] == AppState.codeBytes[0]) {
                                    textColor = 5;
                                }

                                AppState.drawTextLine(bracketScrollX + columnX + columnLeft + 5, bracketScrollY + yPos + labelY, 1, AppState.lineArray[entrantIdx], 0, AppState.lineArray[entrantIdx].length(), textColor, 20);
                                if(round < AppState.codeBytes[25]) {
                                    AppState.textBuffer.setLength(0);
                                    AppState.textBuffer.appendNumber(AppState.bitTable[entrantIdx][round + 3]);
                                    scoreLabel = AppState.copyText(scoreLabel, AppState.textBuffer);
                                    AppState.drawTextLine(bracketScrollX + 120 - 10 + columnX + columnLeft - 5, bracketScrollY + yPos + labelY, 1, scoreLabel, 0, scoreLabel.length(), textColor, 20);
                                }

                                ++entrantIdx;
                            }
                        } else if(round == AppState.codeBytes[25]) {
                            for(int k = 0; k < 2; ++k) {
                                int yPos = k * (matchBoxHeight - AppState.getFontHeight(1) - (yAdd << 1)) + yAdd;
                                entrantIdx = nextActiveIndex(entrantIdx);
                                int textColor = 0;
                                if(AppState.bitTable[entrantIdx][1] == AppState.codeBytes[0]) {
                                    textColor = 5;
                                }

                                AppState.drawTextLine(bracketScrollX + columnX + columnLeft + 5, bracketScrollY + yPos + labelY, 1, AppState.lineArray[entrantIdx], 0, AppState.lineArray[entrantIdx].length(), textColor, 20);
                                ++entrantIdx;
                            }
                        } else {
                            // Earlier finished rounds list the entrants whose score in that
                            // round's column is not -1, with the score.
                            for(int k = 0; k < 2; ++k) {
                                int yPos = k * (matchBoxHeight - AppState.getFontHeight(1) - (yAdd << 1)) + yAdd;
                                int next = entrantIdx;
                                int found;
                                while(true) {
                                    if(next >= AppState.codeBytes[3]) {
                                        found = -1;
                                        break;
                                    }

                                    if(AppState.bitTable[next][round + 3] != -1) {
                                        found = next;
                                        break;
                                    }

                                    ++next;
                                }

                                entrantIdx = found;
                                int textColor = 0;
                                if(AppState.bitTable[entrantIdx][1] == AppState.codeBytes[0]) {
                                    textColor = 5;
                                }

                                AppState.drawTextLine(bracketScrollX + columnX + columnLeft + 5, bracketScrollY + yPos + labelY, 1, AppState.lineArray[entrantIdx], 0, AppState.lineArray[entrantIdx].length(), textColor, 20);
                                AppState.textBuffer.setLength(0);
                                AppState.textBuffer.appendNumber(AppState.bitTable[entrantIdx][round + 3]);
                                scoreLabel = AppState.copyText(scoreLabel, AppState.textBuffer);
                                AppState.drawTextLine(bracketScrollX + 120 - 10 + columnX + columnLeft - 5, bracketScrollY + yPos + labelY, 1, scoreLabel, 0, scoreLabel.length(), textColor, 20);
                                ++entrantIdx;
                            }
                        }
                    }

                    labelY += matchBoxHeight + gap;
                }

                // columnLeft moves one 210-pixel column inward; the first column's height is kept
                // in firstColumnHeight to space later columns.
                columnLeft += 210;
                int columnHeight = boxTop - gap;
                if(round == 0) {
                    firstColumnHeight = columnHeight;
                }

                // The next column starts half a box-plus-gap lower.
                boxTop = columnTop + (matchBoxHeight + gap >> 1);
                int nextMatches;
                // With n = nextMatches of at least 2, gap = (firstColumnHeight - 2*(start + h) - (n-2)*h) /
                // (n-1) spreads the n boxes over the first column's height.
                if((nextMatches = matches >> 1) - 2 >= 0) {
                    gap = (firstColumnHeight - ((boxTop + matchBoxHeight) << 1) - (nextMatches - 2) * matchBoxHeight) / (nextMatches - 1);
                }
            } else {
                // The final box is centred on the first column's height; its two finalists are
                // written only once two entrants remain.
                int finalTop = bracketScrollY + (firstColumnHeight - matchBoxHeight >> 1);
                AppState.tileRow(g, AppState.sprites[48], 0, bracketScrollX + columnLeft - 1, finalTop, 121);
                AppState.tileRow(g, AppState.sprites[48], 0, bracketScrollX + columnLeft - 1, finalTop + (matchBoxHeight >> 1), 121);
                AppState.drawNinePatch(g, AppState.sprites[31], bracketScrollX + columnLeft - 1 - 1, finalTop - 1, 122, matchBoxHeight + 2, 3, 3);
                g.setClip(0, 0, 240, 400);
                if(AppState.codeBytes[29] == 2) {
                    int finalistIdx = 0;

                    for(int k = 0; k < 2; ++k) {
                        finalistIdx = nextActiveIndex(finalistIdx);
                        int textColor = 0;
                        if(AppState.bitTable[finalistIdx][1] == AppState.codeBytes[0]) {
                            textColor = 5;
                        }

                        int yPos = k * (matchBoxHeight - AppState.getFontHeight(1) - (yAdd << 1)) + yAdd;
                        AppState.drawTextLine(bracketScrollX + columnLeft + 60, finalTop + yPos, 1, AppState.lineArray[finalistIdx], 0, AppState.lineArray[finalistIdx].length(), textColor, 17);
                        ++finalistIdx;
                    }
                }
            }

            --depth;
            teams >>= 1;
            ++round;
        }

        // The header sprite is drawn last, over the scrolled bracket, centred horizontally.
        AppState.sprites[29].draw(g, (240 - AppState.sprites[29].frameHeight(0)) / 2, 0, 0, 0, 17, 0);
    }

    /**
     * Finds the player's current knockout match and copies both entrants' high bytes and team ids
     * into settings, their lines into labelBuffers[1], and settings[196] from knockoutVenues. Callers must
     * use it only while the player is active, since the scan runs until the player is found.
     */
    public static void updateResultLabels() {
        int pos = 0;
        boolean found = false;
        int matchIdx = 0;
        int tableOffset = 0;

        do {
            int first = nextActiveIndex(pos);
            int second = nextActiveIndex(first + 1);
            pos = second + 1;
            if(AppState.bitTable[first][1] == AppState.codeBytes[0] || AppState.bitTable[second][1] == AppState.codeBytes[0]) {
                found = true;
                AppState.settings[230] = AppState.bitTable[first][0];
                AppState.settings[200] = AppState.settings[233] = AppState.bitTable[first][1];
                AppState.settings[232] = AppState.bitTable[second][0];
                AppState.settings[201] = AppState.settings[234] = AppState.bitTable[second][1];
                AppState.labelBuffers[1][0] = AppState.copyText(AppState.labelBuffers[1][0], AppState.lineArray[first]);
                AppState.labelBuffers[1][1] = AppState.copyText(AppState.labelBuffers[1][1], AppState.lineArray[second]);
                // The knockoutVenues offsets are the match counts of earlier rounds: 0, 8, 12 and 14 for
                // rounds 0..3. Example: round 2, second match gives knockoutVenues[13].
                switch(AppState.codeBytes[25]) {
                case 0:
                    tableOffset = 0;
                    break;
                case 1:
                    tableOffset = 8;
                    break;
                case 2:
                    tableOffset = 12;
                    break;
                case 3:
                    tableOffset = 14;
                    break;
                default:
                    break;
                }

                AppState.settings[196] = knockoutVenues[tableOffset + matchIdx];
            }

            ++matchIdx;
        } while(!found);

        AppState.leagueId = AppState.gameState[7];
    }

    /**
     * Returns false exactly when an active entrant has team id teamId and high byte 0.
     * nextActiveIndex yields only active entrants, so the inner active check always holds, and
     * every other outcome returns true.
     */
    public static boolean isKnockedOut(int teamId, int reserved) {
        int pos = 0;
        int idx;

        do {
            idx = nextActiveIndex(pos);
            pos = idx + 1;
            if(idx == -1) {
                return true;
            }

            if(AppState.bitTable[idx][1] == teamId && AppState.bitTable[idx][0] == 0) {
                if(AppState.bitTable[idx][2] == 1) {
                    return false;
                }

                return true;
            }
        } while(idx != -1);

        return true;
    }

    /**
     * True only when the current side's Board.teamStats[...][6] exceeds the other side's, leagueId is
     * 3 and two entrants remain.
     */
    public static boolean isFinalWon() {
        if(Board.teamStats[BattleController.getCurrentSide()][6] > Board.teamStats[BattleController.getOtherSide()][6] && AppState.leagueId == 3 && AppState.codeBytes[29] == 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * lineArray[i] gets the text for bracketTeams[i]; bracket entrants use the same index.
     */
    public static void buildLabelTexts() {
        for(int i = 0; i < 16; ++i) {
            AppState.lineArray[i] = AppState.copyText(AppState.lineArray[i], AppState.loadValue(AppState.bracketTeams[i]));
        }

    }

    /**
     * Draws a two-pixel-thick elbow: horizontal from startX to cornerX at lineY, then, when endY
     * differs, down to endY and across to endX.
     */
    private static void drawBracketLine(Graphics g, int startX, int lineY, int cornerX, int endX, int endY) {
        g.setColor(15776041);
        g.drawLine(startX, lineY, cornerX, lineY);
        g.drawLine(startX, lineY - 1, cornerX + 1, lineY - 1);
        if(lineY != endY) {
            g.drawLine(cornerX, lineY, cornerX, endY);
            g.drawLine(cornerX, endY, endX, endY);
            g.drawLine(cornerX + 1, lineY - 1, cornerX + 1, endY + 1);
            g.drawLine(cornerX + 1, endY + 1, endX, endY + 1);
        }

    }

    /**
     * Team id of slot in a standings row (the rows keep the ids of their teams at 0..9).
     */
    public static int teamAt(int[] cellData, int slot) {
        return cellData[slot];
    }

    /**
     * Fills the season statistics of the player's group into AppState.slotFlags[61..72]: the
     * best attack (goals, slot), the most wins (wins, slot), the best and the worst goal difference
     * (difference, goals for, goals against, slot). resetState leaves -101 in 65 and 69, meaning
     * none; the screen shows each entry only when it holds something.
     */
    public static void computeSeasonStats(int[] cellData) {
        int[] stats = AppState.slotFlags;
        stats[61] = 0;
        stats[63] = 0;
        stats[65] = -101;
        stats[69] = -101;
        for (int slot = 0; slot < cellData[10]; ++slot) {
            int block = 31 + slot * 7;
            if (cellData[block + 4] > stats[61]) {
                stats[61] = cellData[block + 4];
                stats[62] = slot;
            }
            if (cellData[block + 1] > stats[63]) {
                stats[63] = cellData[block + 1];
                stats[64] = slot;
            }
            if (stats[65] == -101 || cellData[block + 6] > stats[65]) {
                stats[65] = cellData[block + 6];
                stats[66] = cellData[block + 4];
                stats[67] = cellData[block + 5];
                stats[68] = slot;
            }
            if (stats[69] == -101 || cellData[block + 6] < stats[69]) {
                stats[69] = cellData[block + 6];
                stats[70] = cellData[block + 4];
                stats[71] = cellData[block + 5];
                stats[72] = slot;
            }
        }
    }

    /**
     * Rebuilds the knock-out entrants and their name lines from the bracket record, as the
     * continue action does after a saved cup is loaded.
     */
    public static void prepareCupRound() {
        for (int i = 0; i < 16; ++i) {
            AppState.bracketTeams[i] = AppState.bitTable[i][1];
        }
        buildLabelTexts();
    }

    /**
     * The screen changes: shown standings start at the top rank again, so the next table and
     * the rows refreshed by processTurn are not read from a scrolled position.
     */
    public static void onNavigate() {
        AppState.rowOffset = 0;
    }
}
