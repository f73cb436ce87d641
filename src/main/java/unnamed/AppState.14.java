/*
 * Holds shared static state and the routines that act on it. checkGoals sets goal flags from
 * entity events, and updateLesson reads them on each call to drive lesson progress. Each side has
 * a slot ordering with a queue of up to three swaps. Other routines derive team averages from
 * packed teamData records, fade a fixed pixel buffer and scroll menu text. Almost all data sits in
 * static arrays that several methods read and write, so the index rules noted below must stay the
 * same everywhere. Swap bookkeeping assumes resetMoveCounters has already filled the queue with -1
 * and zeroed both counters.
 */
package unnamed;

final class AppState {

    private static int[][] cellGrid;
    /**
     * Each entry is 0 or 4; toggleShirt flips it.
     */
    private static int[] shirtVariants = new int[2];
    private static int scrollX;
    private static int scrollY;
    private static int[] workBuffer;
    private static int[] palette;
    public static int[] commandPrompt;
    public static int selectedIndex;
    public static Image[] icons;
    private static Graphics[] bufferList;
    public static int dirty;
    public static int mode;
    private static byte[] fontTable;
    private static int rowCount;
    private static int fontBase;
    private static int currentValue;
    private static byte[] rawData;
    /**
     * Eight rows of four ints each.
     */
    private static int[][] rects = new int[8][4];
    private static int areaWidth;
    private static int[] positions = new int[2];
    private static Graphics backGraphics;
    public static Sprite2[] sprites;
    private static byte[] extraData;
    private static Label title;
    private static boolean loaded = false;
    /**
     * One value per slot, 18 slots. randomizeOffsets keeps each value within -5..5, and the swap
     * routines move values along with their slot.
     */
    public static int[] offsets = new int[18];
    private static int[] fadePixels;
    /**
     * Alpha written into every fadePixels entry by fadeStep. It drops by 50 on each call.
     */
    private static int fadeAlpha = 0;
    private static short[] glyphBuffer;
    public static int counter;
    public static int columns;
    public static int rows;
    public static int[] savedValues;
    /**
     * Shared int scratch array. Fixed positions carry separate meanings: [1] and [2] feed
     * commandPrompt or choiceBytes, [5] and [6] select sprite frames, [9] uses 0xff as a "none"
     * marker, i+33 through i+66 hold per-slot ratings, [144] selects the zoneRating path, and
     * [157] receives the constant that zoneRating picks.
     */
    public static int[] interactIdx;
    private static int originX;
    private static int originY;
    private static boolean visible;
    private static int selection;
    private static int cursorY;
    public static int total;
    private static boolean pending = false;
    private static int limit;
    private static int[][] layout;
    /**
     * Font whose sprite frame was last set. The value -1 means nothing is cached yet, which forces
     * the first setFrame call.
     */
    public static int activeFont = -1;
    private static int activeFrame = -1;
    public static Label[][] menuLabels;
    private static Label header;
    private static Label footer;
    public static int[] slotFlags;
    private static int fadeMode;
    static byte[] teamData;
    private static byte[][] shirtPalettes;
    public static boolean exitRequested;
    private static int[] scores = new int[2];
    public static int layoutType;
    public static int round;
    public static boolean autoPlay = false;
    protected static int lesson;
    protected static int lessonStep;
    public static int lessonTimer;
    public static int lessonState;
    protected static int lessonBase;
    /**
     * Indexed by lessonBase + lessonStep, so that sum must stay below 13.
     */
    public static boolean[] goalFlags = new boolean[13];
    /**
     * Number of steps in each lesson, indexed by lesson 0..5. Lesson 6 never reaches it because
     * updateLesson returns early for it.
     */
    private static final int[] lessonSteps = {
        2, 2, 3, 2, 2, 2
    };
    public static Label[][] playerLabels;
    public static int[] unitLevels;
    private static int lastIndex = -1;
    private static int lastValue;
    private static int stepSize = 8;
    static byte[] choiceBytes = new byte[46];
    /**
     * Per-side permutation that maps a display position to a slot. initSlotOrder sets it to the
     * identity, and swaps exchange its entries.
     */
    public static int[][] slotOrder;
    /**
     * Each side has six entries: pair n stores its first slot at 2n and its second at 2n+1, so at
     * most three swaps can be queued. A value of -1 marks an unused entry.
     */
    public static int[][] swapQueue;
    /**
     * swapsMade counts swaps performed per side. swapsApplied is compared against it by
     * hasMovesPending.
     */
    public static int[] swapsMade;
    public static int[] swapsApplied;
    public static int ticks;

    /**
     * Cases 0-7 first check event j == 2 for goal 0 and then fall through into the case 8 handling
     * of j == 3. In that handling, "break label0" and the inner "break" both end the method.
     * Within j == 3 the branches are exclusive and tested in order: a successful attack, then a
     * successful defence, then a failed attack. Case 9 only reacts to a resolved entity. It sets
     * flags from Board.phaseCode, and when the board is complete it also sets goal 10 and restarts
     * lessonTimer.
     */
    public static void checkGoals(int i, int j, EntityBase entity) {
        label0: switch (i) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                if (j == 2 && entity.formation != null && !entity.retired && (!entity.kindC.isNeutral() || entity.kindC.paramB != 0)) {
                    goalFlags[0] = true;
                }
                // falls through
            case 8:
                switch (j) {
                    case 3:
                        if (entity.attacked && entity.succeeded) {
                            if (entity.kindC.paramB == 2) {
                                if (BattleController.stage == 9) {
                                    if (entity.kindC.getCategory() == 2) {
                                        goalFlags[11] = true;
                                    } else {
                                        // During stage 9, a successful attack of a category other
                                        // than 2 resets the step, yet goal 8 is still set just
                                        // below.
                                        resetStep();
                                    }
                                }
                                goalFlags[8] = true;
                                break label0;
                            }
                            break;
                        }
                        if (entity.defended && entity.succeeded) {
                            if (lesson == 4) {
                                // In lesson 4 only categories 2 and 3 count as a defence goal. Any
                                // other category resets the step instead.
                                if (entity.kindC.getCategory() != 2
                                        && entity.kindC.getCategory() != 3) {
                                    resetStep();
                                    break label0;
                                }
                                goalFlags[9] = true;
                                break label0;
                            }
                            break;
                        }
                        if (entity.attacked && !entity.succeeded) {
                            if (BattleController.amIUserPlayer == 2) {
                                goalFlags[7] = true;
                            }
                            if (BattleController.stage == 9
                                    && BattleController.action == 28
                                    && BattleController.isTargetValid(BattleController.currentTarget())) {
                                goalFlags[11] = true;
                            }
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 9:
                switch (j) {
                    case 3:
                        if (entity.resolved) {
                            // Phase codes 2 and 1 map to goals 5 and 6. Codes 0 and 3 fall to the
                            // category check, which sets goals 12 and 4 together.
                            if (Board.phaseCode != 0 && Board.phaseCode != 3) {
                                if (Board.phaseCode == 2) {
                                    goalFlags[5] = true;
                                } else if (Board.phaseCode == 1) {
                                    goalFlags[6] = true;
                                }
                            } else if (entity.kindC.getCategory() == 2) {
                                goalFlags[12] = true;
                                goalFlags[4] = true;
                            }
                            if (Board.isComplete()) {
                                goalFlags[10] = true;
                                lessonTimer = 4 * GameCore.frameRate;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Lesson 6 is left untouched. Every other lesson has its current step reset when a round
     * finishes.
     */
    public static void finishRound() {
        if (lesson != 6) {
            resetStep();
        }
    }

    /**
     * Records the current time for MapRenderer. In lesson 1 it also resets the step while user
     * player 2 is active and the current goal is not yet met.
     */
    public static void markFrameTime() {
        MapRenderer.millis = System.currentTimeMillis();
        if (BattleController.amIUserPlayer == 2 && lesson == 1 && !isStatusFlagSet()) {
            resetStep();
        }
    }

    /**
     * Reports whether the goal of the current lesson step has been reached. The index is
     * lessonBase + lessonStep.
     */
    public static boolean isStatusFlagSet() {
        return goalFlags[lessonBase + lessonStep];
    }

    /**
     * Runs one tick of the lesson state machine. Observed states are 0, 1, 2, 4 and 5, and most
     * transitions need MapRenderer.boxState == 5. It returns the current goal index only when the
     * goal is newly met (entering state 2) or when a box is opened from state 0. Otherwise it
     * returns -1.
     */
    public static int updateLesson() {
        if (lesson == 6) {
            return -1;
        }
        // The timer drops by one per call. Timers are set as multiples of GameCore.frameRate: 3x
        // after a goal is met, 20x when waiting.
        lessonTimer--;
        // A met goal wins over everything else, except when the machine is in state 0, 2 or 5.
        // Entering state 2 starts a short timer, and the step advances once that timer expires.
        if (isStatusFlagSet() && lessonState != 2 && lessonState != 5 && lessonState != 0 && MapRenderer.boxState == 5) {
            lessonState = 2;
            lessonTimer = 3 * GameCore.frameRate;
            return lessonBase + lessonStep;
        }
        if (lessonState == 0 && MapRenderer.boxState == 5) {
            MapRenderer.openBox();
            lessonState = 1;
            return lessonBase + lessonStep;
        }
        if (lessonTimer <= 0) {
            if (lessonState == 2 && MapRenderer.boxState == 5) {
                // Flags are cleared before the step advances so that a flag left from the finished
                // step cannot satisfy the next one at once.
                clearGoalFlags();
                lessonStep++;
                // Once all steps are done, for example lessonStep reaching 3 in lesson 2 where
                // lessonSteps[2] is 3, the lesson ends with -1 and the game moves to state 7.
                if (lessonStep >= lessonSteps[lesson]) {
                    lesson = -1;
                    GameCore.setState(7);
                } else if (lesson != 3 && lesson != 0) {
                    prepareDialog();
                    lessonState = 4;
                    MapRenderer.setBoxVisible(false);
                } else {
                    lessonState = 0;
                    lessonTimer = GameCore.frameRate * 20;
                }
            } else if (lessonState != 4 && lessonState != 5 && MapRenderer.boxState == 5) {
                if (lesson == 5) {
                    lessonState = 4;
                    MapRenderer.setBoxVisible(false);
                } else {
                    lessonState = 0;
                    lessonTimer = GameCore.frameRate * 20;
                }
            } else if (lessonState == 4) {
                // Choice 1 confirms and shows the box again. Choice 2 abandons and returns to
                // waiting.
                if (MapRenderer.boxChoice == 1) {
                    confirmStep();
                    MapRenderer.setBoxVisible(true);
                }
                if (MapRenderer.boxChoice == 2) {
                    lessonState = 0;
                    lessonTimer = GameCore.frameRate * 20;
                }
            } else if (lessonState == 5) {
                if (MapRenderer.boxChoice == 1) {
                    confirmLesson(lesson);
                    MapRenderer.setBoxVisible(true);
                }
                if (MapRenderer.boxChoice == 2) {
                    lessonState = 0;
                    lessonTimer = GameCore.frameRate * 20;
                }
            }
        }

        return -1;
    }

    private static void clearGoalFlags() {
        for (int i = 0; i < 13; i++) {
            goalFlags[i] = false;
        }
    }

    /**
     * Derives six averages for team i from its teamData block. The block starts at dataOffset(i),
     * and the records begin 30 bytes into it. Each record starts with a byte whose low nibble
     * gives a length n, with 0 meaning 16, and takes n + 1 + 6 bytes in all. The packed stats
     * follow the n + 1 leading bytes. Records 1..10 are used, and record 0 is always skipped.
     */
    private static int[] computeTeamAverages(int i) {
        int j = dataOffset(i);
        // The upper nibble of byte 27 is the layout k that Effects uses to classify each record as
        // outer or inner.
        int k = (teamData[j + 27] >> 4) & 15;
        j += 30;
        int ai[] = new int[12];
        int ai1[] = new int[6];
        int ai2[] = new int[6];
        for (int j1 = 1; j1 < 11; j1++) {
            // skip the variable-length records in front of this one
            int pos = j;
            for (int skip = 0; skip < j1; skip++) {
                int skipLen = teamData[pos] & 0xf;
                if (skipLen == 0) {
                    skipLen = 16;
                }
                pos += skipLen + 1 + 6;
            }
            int len = teamData[pos] & 0xf;
            if (len == 0) {
                len = 16;
            }
            // The packed value holds ten 3-bit fields, consumed from the least significant bit
            // upward.
            int k2 = readPacked(pos + (len + 1));
            int k4 = 0;
            for (int j5 = 0; j5 < 10; j5++) {
                ai[j5] = (k2 >> k4) & 7;
                // For v in 0..7, (v*7+4)/7 is v, so the value becomes (v+3)*10, which lies in
                // 30..100 before the clamps. For example, v=5 gives 80.
                ai[j5] = (ai[j5] * 7 + 4) / 7 + 3;
                ai[j5] *= 10;
                ai[j5] = MathUtil.max(ai[j5], 10);
                ai[j5] = MathUtil.min(ai[j5], 100);
                if (j5 == 5) {
                    // Field 5 is scaled by 2.1 (80 becomes 168), and field 6 by 0.4 (80 becomes
                    // 32).
                    ai[j5] = ai[j5] * 210 / 100;
                } else if (j5 == 6) {
                    ai[j5] = ai[j5] * 40 / 100;
                }
                k4 += 3;
            }

            // Outer records add to average 3 using field 8, and inner records add to average 1
            // using field 1. Averages 0, 2, 4 and 5 take every record, from fields 5, 9, 7 and 2.
            if (Effects.isOuter(k, j1)) {
                ai1[3] += ai[8];
                ai2[3]++;
            } else if (Effects.isInner(k, j1)) {
                ai1[1] += ai[1];
                ai2[1]++;
            }
            ai1[4] += ai[7];
            ai2[4]++;
            ai1[0] += ai[5];
            ai2[0]++;
            ai1[2] += ai[9];
            ai2[2]++;
            ai1[5] += ai[2];
            ai2[5]++;
        }

        for (int i3 = 0; i3 < 6; i3++) {
            ai1[i3] /= ai2[i3];
        }

        // Average 0 is halved after dividing. For example, a mean of 168 becomes 84.
        ai1[0] >>= 1;
        return ai1;
    }

    /**
     * Resets all 39 labels in row 0 to empty ones, then loads text ids into entries 24..38.
     * Entries 26 and 27 get the same id 319, and entries 0..23 stay empty.
     */
    private static void loadMenuLabels() {
        for (int i = 0; i < 39; i++) {
            menuLabels[0][i] = null;
            menuLabels[0][i] = new Label("");
        }

        loadText(menuLabels[0][24], 305, 0);
        loadText(menuLabels[0][25], 306, 0);
        loadText(menuLabels[0][26], 319, 0);
        loadText(menuLabels[0][27], 319, 0);
        loadText(menuLabels[0][28], 320, 0);
        loadText(menuLabels[0][29], 307, 0);
        loadText(menuLabels[0][30], 308, 0);
        loadText(menuLabels[0][31], 309, 0);
        loadText(menuLabels[0][32], 310, 0);
        loadText(menuLabels[0][33], 311, 0);
        loadText(menuLabels[0][34], 312, 0);
        loadText(menuLabels[0][35], 313, 0);
        loadText(menuLabels[0][36], 314, 0);
        loadText(menuLabels[0][37], 315, 0);
        loadText(menuLabels[0][38], 316, 0);
    }

    /**
     * Flips one side's variant between 0 and 4. It recolours through applyColors first, then
     * rebuilds shirt sprites 24 and 25 from the same image, each with its own side's palette.
     */
    private static void toggleShirt(int i) {
        if (shirtVariants[i] != 0) {
            shirtVariants[i] = 0;
        } else {
            shirtVariants[i] = 4;
        }
        applyColors(interactIdx[1], interactIdx[3], true, true, false);
        sprites[24] = null;
        sprites[24] = Sprite2.createSprite("/mshirt.png", shirtPalettes[0], 0, 17, 1, false);
        sprites[25] = null;
        sprites[25] = Sprite2.createSprite("/mshirt.png", shirtPalettes[1], 0, 17, 1, false);
    }

    /**
     * Gives each of the 18 slots a random value of magnitude below 6 with a random sign. In
     * autoPlay the value is shifted by the current side's stat 6 minus the other side's, then
     * clamped to -5..5. For example, 3 plus a difference of 4 gives 7, which is clamped to 5.
     */
    public static void randomizeOffsets() {
        for (int i = 0; i < 18; i++) {
            int j = MathUtil.nextRandom() % 6;
            if ((MathUtil.nextRandom() & 1) == 0) {
                j = -j;
            }
            if (autoPlay) {
                j += Board.playerStats[BattleController.getCurrentSide()][6] - Board.playerStats[BattleController.getOtherSide()][6];
                j = MathUtil.min(j, 5);
                j = MathUtil.max(j, -5);
            }
            offsets[i] = j;
        }

    }

    /**
     * Returns a rating for slot i and records a matching constant in interactIdx[157]. When
     * interactIdx[144] is 0, the zone comes from Effects using layout j. Otherwise the slot's own
     * code at interactIdx[146+i] chooses it. Both paths pair the same rating with the same
     * constant. Ratings use integer averages, for example (70+85)/2 = 77. An unknown code returns
     * 0 and leaves [157] unchanged.
     */
    private static int zoneRating(int i, int j) {
        int k = 0;
        if (interactIdx[144] == 0) {
            if (Effects.isInner(j, i)) {
                k = (interactIdx[i + 33] + interactIdx[i + 44]) / 2;
                interactIdx[157] = 0xec2f36;
            } else if (Effects.isOuter(j, i)) {
                k = (interactIdx[i + 33] + interactIdx[i + 66]) / 2;
                interactIdx[157] = 0x10b34e;
            } else if (Effects.isCentre(j, i)) {
                k = (interactIdx[i + 33] + interactIdx[i + 55]) / 2;
                interactIdx[157] = 0x28a5fa;
            } else {
                k = interactIdx[i + 55];
                interactIdx[157] = 0xbc8715;
            }
        } else {
            switch (interactIdx[i + 146]) {
                case 0 -> {
                    k = interactIdx[i + 55];
                    interactIdx[157] = 0xbc8715;
                }
                case 1, 2, 3, 4, 5 -> {
                    k = (interactIdx[i + 33] + interactIdx[i + 66]) / 2;
                    interactIdx[157] = 0x10b34e;
                }
                case 6, 7, 8, 9, 10, 14 -> {
                    k = (interactIdx[i + 33] + interactIdx[i + 55]) / 2;
                    interactIdx[157] = 0x28a5fa;
                }
                case 11, 12, 13, 15, 16, 17 -> {
                    k = (interactIdx[i + 33] + interactIdx[i + 44]) / 2;
                    interactIdx[157] = 0xec2f36;
                }
                default -> {
                }
            }
        }
        return k;
    }

    /**
     * Rebuilds the two icon images at the size of sprite 26's first frame and binds a Graphics to
     * each in bufferList. Icon 0 is filled for i and icon 1 for j, then sprites 26 and 27 are
     * drawn over them using frames interactIdx[5] and [6].
     */
    private static void refreshSpriteRows(int i, int j) {
        int k = sprites[26].getFrameWidth(0);
        int l = sprites[26].getFrameHeight(0);
        for (int i1 = 0; i1 < 2; i1++) {
            if (icons[i1] != null) {
                icons[i1] = null;
            }

            icons[i1] = AppLauncher.createImage(k, l);
            bufferList[i1] = icons[i1].createGraphics();
            loadFlagSprite(i1, i1 == 0 ? i : j);
            int j1 = interactIdx[i1 + 5];
            sprites[26 + i1].drawImage(bufferList[i1], 0, 0, j1, 0, 20, 0);
        }

    }

    /**
     * Copies field 79 of the current side's 18 records into unitLevels. Both swap routines move
     * unitLevels together with their slots to keep this alignment.
     */
    public static void loadUnitLevels() {
        int i = BattleController.getCurrentSide();
        for (int j = 0; j < 18; j++) {
            unitLevels[j] = Board.playerTable[i][j][79];
        }

    }

    /**
     * Writes fadeAlpha into the top byte of all 96000 pixels and keeps their colour bytes.
     * Starting from 255 it writes 255, 205, 155, 105, 55 and 5. The next drop reaches -45, which
     * ends the fade through setFadeMode(0), so a fade takes six calls.
     */
    private static void fadeStep() {
        for (int i = 0; i < 96000; i++) {
            int j = fadePixels[i] & 0xff;
            int k = (fadePixels[i] >> 8) & 0xff;
            int l = (fadePixels[i] >> 16) & 0xff;
            fadePixels[i] = (fadeAlpha << 24) | (l << 16) | (k << 8) | j;
        }

        fadeAlpha -= 50;
        if (fadeAlpha < 0) {
            setFadeMode(0);
        }
    }

    /**
     * Mode 0 clears the alpha. Modes 1 and 2 start a fade from 255. Other modes keep the current
     * alpha.
     */
    private static void setFadeMode(int i) {
        fadeMode = i;
        switch (i) {
            case 0 -> fadeAlpha = 0;
            case 1, 2 -> fadeAlpha = 255;
            default -> {
            }
        }
    }

    /**
     * The array is a player record: field 12 selects the side and field 11 the label index.
     */
    public static Label getTextForSlot(int ai[]) {
        return playerLabels[ai[12]][ai[11]];
    }

    /**
     * Maps display position i through the side's slotOrder row before looking up the label. Row 0
     * and the current side go together, as do row 1 and the other side.
     */
    private static Label getTextAt(int i, boolean flag) {
        int ai[] = flag ? slotOrder[0] : slotOrder[1];
        int j = flag ? BattleController.getCurrentSide() : BattleController.getOtherSide();
        return playerLabels[j][ai[i]];
    }

    public static Label getTextForSide(int i, boolean flag) {
        int j = !flag ? BattleController.getOtherSide() : BattleController.getCurrentSide();
        return playerLabels[j][i];
    }

    public static Label loadTextById(int i) {
        // Label ids are offset by 35 before loading.
        Label aLabel = AppLauncher.loadLabel(i + 35, (Label) null);
        return aLabel;
    }

    private static void initSlotOrder() {
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 18; j++) {
                slotOrder[i][j] = j;
            }

        }

    }

    /**
     * While a pending menu exists and primaryRow has none of the 0x700000 marker bits, a fixed
     * session is opened. Otherwise patches are applied and the next state is chosen. autoPlay
     * takes priority over user player 5, which takes priority over the layout type.
     */
    private static void drawBattleMenu() {
        if (hasPendingMenu() && (Board.primaryRow[6] & 0x700000) == 0) {
            setupSession(239, 0, 19, 9, 0, 0, -1, 0, 230);
        } else {
            applyPatches(true);
            // In autoPlay, interactIdx[1] and [2] are copied into the structure for the current
            // layout, and stat 4 of the current side is restored from savedValues[202].
            if (autoPlay) {
                switch (layoutType) {
                    case 1 -> {
                        commandPrompt[5] = interactIdx[1];
                        commandPrompt[6] = interactIdx[2];
                    }
                    case 3 -> {
                        choiceBytes[1] = (byte) interactIdx[1];
                        choiceBytes[2] = (byte) interactIdx[2];
                    }
                    default -> {
                    }
                }
                Board.playerStats[BattleController.getCurrentSide()][4] = (short) savedValues[202];
                applyState(mode, 2);
            } else if (BattleController.amIUserPlayer == 5) {
                enterState(16);
            } else if (layoutType == 2) {
                enterState(21);
            } else if (layoutType == 3) {
                enterState(35);
            } else if (layoutType == 1) {
                enterState(19);
            } else {
                enterState(cursorY);
            }
        }
    }

    /**
     * Returns a display code for slot i of side j, or -1 for none. Checks run in order and the
     * first match wins. When exitRequested is set, the 0x700000 marker bits in field 6 come first:
     * 0x400000 gives 2, and the bits that performSwap sets give 3. Slots 0..10 and slots 11 and up
     * then take different checks, and a side that has already made three swaps yields 4.
     */
    private static int getCellState(int i, int j) {
        int ai[] = Board.playerTable[j][i];
        // Bits 0x38 of the slot's flags lead to code 5, and bits 0x1c0 lead to code 0.
        int k = slotFlags[0 + slotOrder[0][i]] & 0x38;
        int l = slotFlags[0 + slotOrder[0][i]] & 0x1c0;
        if (exitRequested) {
            int i1 = ai[6];
            int j1 = ai[61];
            if ((i1 & 0x700000) != 0) {
                if ((i1 & 0x400000) != 0) {
                    return 2;
                }
                return 3;
            }
            if (i < 11) {
                if (interactIdx[9] != 0xff && Board.secondaryRow != null && (Board.secondaryRow[6] & 0x40000) != 0) {
                    return 7;
                }
                // Code 6 applies when interactIdx[9] is 0 and the slot is not slot 0, or when slot
                // 0 differs from a selection below 0xb.
                if ((interactIdx[9] == 0 && i != 0) || (i == 0 && interactIdx[9] != 0xff && interactIdx[9] != i && interactIdx[9] < 0xb)) {
                    return 6;
                }
                if (swapsMade[j] >= 3 && interactIdx[9] != 0xff && interactIdx[9] >= 0xb) {
                    return 4;
                }
                if (j1 == 2) {
                    return 1;
                }
            } else {
                if (k != 0) {
                    return 5;
                }
                if (l != 0 || (i1 & 0x40000) != 0) {
                    return 0;
                }
                if (swapsMade[j] >= 3 && interactIdx[9] != 0xff && interactIdx[9] < 0xb) {
                    return 4;
                }
            }
        } else {
            if (l != 0) {
                return 0;
            }
            if (k != 0) {
                return 5;
            }
        }
        return -1;
    }

    /**
     * Exchanges slots i and j of side k, with i and j put in ascending order first. When
     * exitRequested is set, the board selection moves with the swapped record. Row 0 of slotOrder
     * belongs to the current side and row 1 to the other.
     */
    private static void swapSlots(int i, int j, int k) {
        int x = k != BattleController.getCurrentSide() ? 1 : 0;
        if (i > j) {
            int i1 = i;
            i = j;
            j = i1;
        }
        if (exitRequested) {
            if (Board.getSelected() == Board.playerTable[k][i]) {
                Board.selectPlayer(Board.playerTable[k][j]);
            } else if (Board.getSelected() == Board.playerTable[k][j]) {
                Board.selectPlayer(Board.playerTable[k][i]);
            }
        }
        int j1 = slotOrder[x][i];
        slotOrder[x][i] = slotOrder[x][j];
        slotOrder[x][j] = j1;

        int x2 = offsets[i];
        offsets[i] = offsets[j];
        offsets[j] = x2;

        int y2 = unitLevels[i];
        unitLevels[i] = unitLevels[j];
        unitLevels[j] = y2;

        // Fields 9, 10 and 55 are exchanged and the records are then stored at the index now held
        // in field 9. As a result the records trade table positions while those three fields stay
        // with the position. For example, if field 9 holds 2 and 5, the first record moves to
        // index 5.
        int[] ai = Board.playerTable[k][i];
        int[] ai1 = Board.playerTable[k][j];
        swapField(ai, ai1, 9);
        swapField(ai, ai1, 10);
        swapField(ai, ai1, 55);

        Board.playerTable[k][ai[9]] = ai;
        Board.playerTable[k][ai1[9]] = ai1;
    }

    public static void swapField(int[] ai, int[] ai1, int i) {
        int k = ai[i];
        ai[i] = (ai1[i]);
        ai1[i] = (k);
    }

    public static void resetMoveCounters() {
        for (int i = 0; i < 2; i++) {
            swapsApplied[i] = 0;
            swapsMade[i] = 0;
        }

        for (int i = 0; i < 2; i++) {
            for (int i1 = 0; i1 < 6; i1++) {
                swapQueue[i][i1] = -1;
            }

        }

    }

    /**
     * Reports true when either side has made more or fewer swaps than it has applied.
     */
    public static boolean hasMovesPending() {
        boolean flag = false;
        for (int i = 0; i < 2; i++) {
            if (swapsApplied[i] != swapsMade[i]) {
                flag = true;
            }
        }

        return flag;
    }

    private static boolean hasPendingMenu() {
        if (exitRequested && Board.primaryRow != null) {
            return true;
        }
        return false;
    }

    /**
     * Performs the next queued swap for one side. Side 0 refers to the current side and any other
     * value to the other side. The queue pair at index swapsMade[team] must already be set, which
     * queueSlotSwap ensures.
     */
    private static void performSwap(int side, boolean flag) {
        int x = side == 0 ? 1 : 0;
        int team = x != 0 ? BattleController.getCurrentSide() : BattleController.getOtherSide();

        int i = getSlotSecond(team, swapsMade[team]);
        int j = getSlotFirst(team, swapsMade[team]);
        int ai2[] = Board.playerTable[team][i];
        int ai3[] = Board.playerTable[team][j];
        // Marks the two records with different bits so getCellState can tell them apart. Only
        // field 10 is exchanged, so the records stay at their table positions.
        ai2[6] |= 0x200000;
        ai3[6] |= 0x100000;

        swapField(ai2, ai3, 10);
        int slotId = slotOrder[side][i];
        slotOrder[side][i] = slotOrder[side][j];
        slotOrder[side][j] = slotId;
        // Offsets and unitLevels follow the swap only for the current side. They are indexed by
        // each record's field 11, not by the slot position.
        if (x != 0) {
            int k = offsets[ai2[11]];
            offsets[ai2[11]] = offsets[ai3[11]];
            offsets[ai3[11]] = k;
            int l = unitLevels[ai2[11]];
            unitLevels[ai2[11]] = unitLevels[ai3[11]];
            unitLevels[ai3[11]] = l;
        }

        if (hasPendingMenu()) {
            Board.secondaryRow = null;
        }
        // Counting the swap last moves the next queue write to the following pair, so a side's
        // fourth swap would index past its six entries.
        swapsMade[team]++;
    }

    private static void setSlotSecond(int i, int j, int k) {
        swapQueue[k][(i << 1) + 1] = j;
    }

    private static void setSlotFirst(int i, int j, int k) {
        swapQueue[k][i << 1] = j;
    }

    public static int getSlotSecond(int i, int j) {
        int k;
        return k = swapQueue[i][(j << 1) + 1];
    }

    public static int getSlotFirst(int i, int j) {
        int k;
        return k = swapQueue[i][j << 1];
    }

    /**
     * Stores the pair at the side's current swap count and then performs it. The order matters
     * because performSwap reads the pair at swapsMade and then increments it.
     */
    public static void queueSlotSwap(int i, int j, int k) {
        int l = k == 0 ? BattleController.getCurrentSide() : BattleController.getOtherSide();
        setSlotSecond(swapsMade[l], j, l);
        setSlotFirst(swapsMade[l], i, l);
        performSwap(k, false);
    }

    /**
     * Fills the 9-int scroll state ai: [0] x, [1] y, [2] visible count, [3] first visible item,
     * [4] kind, [5] scroll interval, [6] start delay, [7] done flag, [8] anchor choice. Kind 2
     * lays out lines vertically in a box of width l and height i1. Kind 3 places a single line
     * that starts to the right, or centred when flag1 is set.
     */
    public static void layoutMenuEntry(int[] ai, int i, int j, int k, int l, int i1, Label aLabel, int j1, boolean flag, int k1, int l1, boolean flag1) {
        int i2 = 0;
        ai[8] = ((flag) ? 1 : 0);
        ai[7] = 0;
        ai[4] = i;
        ai[5] = k1;
        ai[6] = l1;
        ai[2] = 0;
        // The font's sprite index is read from fontTable using six bytes per font. The frame is
        // reset only when the font changes.
        if (activeFont != j1) {
            sprites[fontTable[fontBase + (j1 * 6)] & 0xff].setFrame(0);
            activeFrame = 0;
            activeFont = j1;
        }
        switch (i) {
            case 2 -> {
                layoutLines(j1, aLabel, 0, aLabel.length(), l, i1);
                ai[0] = j;
                ai[1] = k;
                ai[3] = 0;
                if (aLabel.length() == 0) {
                    return;
                }

                // Counts visible lines until their height reaches the box height plus 40 or the
                // counter total is hit. For example, with a font height of 10 and i1=30, seven
                // lines fit.
                do {
                    ai[2]++;
                    i2 += getFontHeight(j1);
                } while (i2 < i1 + 40 && ai[2] < counter);
            }
            case 3 -> {
                ai[1] = k;
                if (flag1) {
                    ai[0] = j + 20 + l / 2;
                } else {
                    ai[0] = j + l + 20;
                }
                ai[3] = 0;
                if (aLabel.length() == 0) {
                    return;
                }

                // Counts characters until their advance width reaches the box width plus 40 or the
                // text runs out.
                do {
                    ai[2]++;
                    i2 = AppLauncher.measureAdvance(aLabel, ai[3], ai[2]);
                } while (i2 < l + 40 && ai[2] < aLabel.length());
            }
            case 4 -> {
            }
            default -> {
            }
        }
    }

    /**
     * Draws one scrolling entry inside box (i, j, k, l) and advances its ai state by one step, so
     * it is meant to be called on each redraw. Empty text draws nothing, and the box and dirty
     * flag are left untouched in that case.
     */
    public static void drawMenuEntry(Graphics g, int i, int j, int k, int l, Label aLabel, int font, int i1, int[] ai, int j1, int k1) {
        if (aLabel.length() == 0) {
            return;
        }
        int l1 = ai[8] == 0 ? 20 : 17;
        Sprite2.drawBox(g, i, j, k, l);
        if (activeFont != font) {
            sprites[fontTable[fontBase + (font * 6)] & 0xff].setFrame(i1);
            activeFrame = i1;
            activeFont = font;
        }

        switch (ai[4]) {
            case 2 -> {
                boolean flag = false;
                // Scrolling waits out the start delay in ai[6]. After that it moves only when more
                // lines exist than fit in the box, and only on frames that are multiples of ai[5].
                // In game state 7 it never moves. Text that fits sets the done flag ai[7] instead.
                if (ai[6] <= 0) {
                    if (ai[2] > l / getFontHeight(font) + 1) {
                        if (MapRenderer.frameCounter % ai[5] == 0) {
                            flag = true;
                        }

                        if (GameCore.gameState == 7) {
                            flag = false;
                        }
                    } else {
                        ai[7] = 1;
                    }
                } else {
                    ai[6]--;
                }
                if (flag) {
                    // Once the text has risen 20 pixels past the box top, it drops by one line
                    // height and the first line advances. When no lines remain below, the visible
                    // count shrinks instead.
                    if (ai[1] < j - 20
                            && ai[3] + ai[2] < counter) {
                        ai[1] += getFontHeight(font);
                        ai[3]++;
                    } else if (ai[1] < j - 20) {
                        ai[1] += getFontHeight(font);
                        ai[3]++;
                        ai[2]--;
                    }
                }
                AppLauncher.bindGraphics(g);
                // The earlier check compared only the font, so the frame is checked again here
                // before drawing.
                if (activeFont != font || activeFrame != i1) {
                    sprites[fontTable[fontBase + (font * 6)] & 0xff].setFrame(i1);
                    activeFrame = i1;
                    activeFont = font;
                }
                AppLauncher.drawTextLines(aLabel, glyphBuffer, ai[3] + 1, ai[2], ai[0], ai[1], Sprite2.anchorFor(l1));
                // On scroll frames the text rises one pixel per draw.
                if (flag) {
                    ai[1]--;
                }
            }
            case 3 -> {
                // A count of 0 means the line has scrolled away or was never laid out, so it is
                // laid out again.
                if (ai[2] == 0) {
                    layoutMenuEntry(ai, ai[4], i, j, k, l, aLabel, font, false, j1, k1, false);
                }
                // Works like the vertical case along x: once the text has moved 20 pixels left of
                // the box, the leading character's advance is added back and that character is
                // dropped. The text then moves one pixel left on every draw.
                if (ai[0] < i - 20 && ai[3] + ai[2] < aLabel.length()) {
                    ai[0] += AppLauncher.measureAdvance(aLabel, ai[3], 1);
                    ai[3]++;
                } else if (ai[0] < i - 20) {
                    ai[0] += AppLauncher.measureAdvance(aLabel, ai[3], 1);
                    ai[3]++;
                    ai[2]--;
                }

                drawText(g, ai[0], j, font, aLabel, ai[3], ai[2], i1, 255, 20);
                ai[0]--;
            }
            default -> {
            }
        }
        dirty = 1;
    }
}
