/*
 * Holds the game's shared static state and the routines that set it up and tear it down. That
 * state covers grids, match and ball fields, league statistics, text buffers and images. init
 * allocates the buffers and reads the "/hdr" resource to choose the language. buildTeamGroups
 * sorts the team names alphabetically, ignoring accents, into teamIndex and gives each block of
 * groupSize sorted teams a short label in groupLabels. buildLabel renders one language text into
 * labelImage only when that image is null, and clearLabel forces the next rebuild. destroy drops
 * the references that init and the other routines filled, so init has to run again before any of
 * this state is used.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;
import unnamed.Label;
import unnamed.Graphics;
import unnamed.GameImage;

class AppState {
    /**
     * Per-pass rows of six hexagon values, turned into radii on a scale where 90 maps to 28.
     *
     * Two rows, one per side, each replaced by whatever computeStatArray returns for that side's
     * selection.
     */
    private static int[][] grid;
    private static int[] pointPair = new int[2];
    private static int[] slotValues = new int[6];
    private static byte[] rawData;
    private static byte[] cachedData;
    private static int dataLength;
    private static byte[] extraData;
    /**
     * Ten marker strings, all the same single letter to begin with.
     */
    private static String[] markers = {"G", "G", "G", "G", "G", "G", "G", "G", "G", "G"};
    private static int markerIndex;
    protected static int[] posX;
    private static int[] posY;
    protected static int[] targetX;
    private static int[] targetY;
    private static int moveCount;
    private static boolean firstRun = true;
    private static byte[] mapData;
    public static int[][] tableRows;
    public static int currentRound;
    public static int[] fixtureIndex;
    public static int homeTeam;
    public static int awayTeam;
    public static int homeScore;
    public static int awayScore;
    public static int matchMinute;
    public static boolean matchOver = false;
    private static GameImage backImage;
    private static Graphics backPainter;
    public static GameImage[] sideImages;
    private static Graphics[] sidePainters;
    public static int language = -1;
    private static int savedLanguage = -1;
    private static int menuIndex = 0;
    public static int menuCount;
    public static int headerPos;
    private static int lastKey = -1;
    private static byte[] saveData;
    private static int saveLength;
    private static int cursorX;
    private static int returnState;
    private static int scrollX;
    private static int scrollY;
    private static int scrollSpeed;
    private static byte[] levelData;
    /**
     * Eight boxes of four ints each; boxCount presumably tells how many are in use, but only the
     * array size is fixed here.
     */
    private static int[][] boxes = new int[8][4];
    private static int boxCount;
    private static Graphics screenPainter;
    public static Figure[] figures;
    private static byte[] figureData;
    static Label messageText;
    /**
     * Holds the last color written into workBuffer, so the 1024-entry refill in kind 5 runs only when a
     * different color arrives.
     */
    public static int lastTileColor = 0;
    private static int[] weekValues = new int[7];
    private static int[] formationX = new int[6];
    private static int[] formationY = new int[6];
    private static int[] formationType = new int[6];
    private static boolean paused = false;
    public static int[] squadSlots = new int[18];
    private static int pixelCount = 0;
    private static short[] pathTable;
    public static int pitchX;
    public static int pitchY;
    public static int pitchWidth;
    public static int[] playerValues;
    private static byte[] packedData;
    private static int packedPos;
    private static int packedBits;
    private static boolean soundOn;
    private static int volume;
    private static int vibration;
    public static int screenWidth;
    public static int screenHeight;
    private static int[] digits = new int[10];
    private static int[] keyStates = new int[8];
    private static boolean initialized = false;
    private static int workCount;
    private static GameImage labelImage;
    private static int fontHeight;
    private static int[] roundValues;
    private static int selectedGroup;
    private static int selectedTeam;
    private static int selectedRow;
    public static int selection;
    public static int highlight = -1;
    private static int previousHighlight = -1;
    private static Label scoreText;
    private static Label[] padTexts = new Label[2];
    private static Label clockText;
    private static Label[] sideLabels = new Label[2];
    public static Label[] sideTitles = new Label[2];
    private static Label auxText;
    private static int labelWidth;
    private static int tableOffset;
    private static Label spareText = new Label();
    static byte[] streamData;
    static int streamPos;
    private static int[][] pairTable;
    public static int[] scoreParts;
    private static byte[][] byteRows;
    private static byte[] rowBytes;
    public static boolean redraw;
    private static byte lastState = -1;
    private static int[] rgb = {0, 0, 0};
    public static int viewX;
    public static int viewY;
    private static int viewZoom;
    public static int ballX;
    public static int ballY;
    public static int ballZ;
    public static int ballSpeedX;
    public static int ballSpeedY;
    public static int ballSpeedZ;
    private static int ballOwner;
    private static int ballTimer;
    private static int passTarget;
    private static int passTimer;
    public static int shotPower;
    public static int shotAngle;
    public static int shotHeight;
    public static boolean replayOn = false;
    protected static int replayPos;
    protected static int replayLength;
    public static int cameraX;
    public static int cameraY;
    protected static int cameraMode;
    public static boolean[] options = new boolean[13];
    private static final int[] stepWidths = {2, 2, 3, 2, 2, 2};
    public static Label[][] squadNames;
    public static boolean squadChanged;
    private static byte[] stepSizes = {2, 3, 5};
    private static int squadCount;
    private static boolean squadLoaded = false;
    static byte[] squadFlags = new byte[10];
    private static int squadPage;
    private static Label titleText = new Label();
    private static int[] teamIndex;
    private static Label[] groupLabels;
    private static int groupCount = 0;
    private static int groupSize = 0;
    /**
     * Number of (accented, plain) pairs in accentMap, and it equals the 51 pairs listed there. The
     * lookup reads accentMap[entry << 1] for every entry below this count, so the count must never
     * exceed accentMap.length / 2.
     */
    private static int accentCount = 51;
    // Pairs of (accented character, plain replacement)
    private static final char[] accentMap = {'\u0154', 'A', '\u00c1', 'A', '\u00c2', 'A', '\u0102', 'A', '\u00c4', 'A',
            '\u00c7', 'C', '\u010c', 'E', '\u00c9', 'E', '\u0118', 'E', '\u00cb', 'E', '\u011a', 'I', '\u00cd', 'I',
            '\u00ce', 'I', '\u010e', 'I', '\u0143', 'N', '\u0147', 'O', '\u00d3', 'O', '\u00d4', 'O', '\u0150', 'O',
            '\u00d6', 'O', '\u016e', 'U', '\u00da', 'U', '\u0170', 'U', '\u00dc', 'U', '\u0155', 'a', '\u00e1', 'a',
            '\u00e2', 'a', '\u0103', 'a', '\u00e4', 'a', '\u013a', 'a', '\u00e7', 'c', '\u010d', 'e', '\u00e9', 'e',
            '\u0119', 'e', '\u00eb', 'e', '\u011b', 'i', '\u00ed', 'i', '\u00ee', 'i', '\u010f', 'i', '\u0148', 'o',
            '\u00f3', 'o', '\u00f4', 'o', '\u0151', 'o', '\u00f6', 'o', '\u016f', 'u', '\u00fa', 'u', '\u0171', 'u',
            '\u00fc', 'u', '\u00fd', 'y', '\u02d9', 'y', '\u0144', 'n'};
    private static int tickCount = 0;
    static int elementTable;
    private static int timerLimit;
    private static int pendingAction = -1;
    private static int speedLevel = 2;
    private static int maxSpeed = 12;
    private static int minSpeed = 8;
    public static boolean demoMode = false;
    private static int demoTimer;
    private static boolean fading = false;
    private static int fadeLevel = 0;
    private static int fadeStep = 0;
    private static int flashTimer = 0;
    private static int flashColor = 0;
    private static int rowHeight = 24;
    private static int focusRow = -1;
    private static int layoutWidth;
    private static int layoutHeight;
    /**
     * Receives the text typed on the multi-tap keyboard: 17 bytes, of which 12 or 16 are turned
     * into a label.
     *
     * Name entry buffer; only the first 12 bytes are packed into settings[18..20], and the 17-byte
     * length bounds the default-text copy.
     *
     * Entered name bytes. Case 33 clears only the first 12, and it is read back as 16 or 12 bytes
     * depending on the screen.
     *
     * Name being edited. Text input edits up to 12 characters, and the first 16 bytes are copied
     * into a 20-byte record.
     *
     * unpackName fills the first 12 bytes from settings[18..20].
     */
    private static byte[] nameBytes = new byte[17];
    private static int nameLength = 0;
    /**
     * Edit position that MultiTapTextInput reports after a commit. The byte there is checked for
     * the value 45 and, when it matches, replaced with 0 to end the name.
     */
    private static int nameCursor;
    private static int[] lightColors = {16766881, 9002575, 12884600, 10859450};
    private static int[] darkColors = {15654246, 7820353, 2236962, 12679976};
    private static Figure[] extraFigures;
    private static int figureCount;
    private static int menuTop = 0;
    private static int menuMargin = 10;
    private static int menuSpacing = 8;
    private static int menuPadding = 4;
    static byte[][] groupResults = new byte[16][8];
    static byte[] matchResults = new byte[46];
    public static int resultCount;
    static Label[] resultTexts;
    static int[] bracket = new int[16];
    private static int[] bracketScores = new int[16];
    public static int winner;
    private static Label[] homeNames;
    private static Label[] awayNames;
    private static int[][] history;
    private static boolean[] historyFlags;
    private static int[] visibleRowBuffer;
    private static boolean editing;
    private static boolean confirmed;

    /**
     * Fills teamIndex with team ids sorted by their accent-stripped names and builds one label per
     * group. With shortList, the 32 ids come from teamOrder and form 4 groups of 8.
     * Otherwise ids 0..37 are used and form 8 groups of 5, where the last group holds only 3.
     * teamIndex must hold at least teamCount entries and groupLabels at least groupCount entries.
     */
    private static void buildTeamGroups(boolean shortList) {
        Label[] names = new Label[38];
        int teamCount;
        if (shortList) {
            teamCount = 32;
            groupCount = 4;
            groupSize = 8;
        } else {
            teamCount = 38;
            groupCount = 8;
            groupSize = 5;
        }
        // names is indexed by team id, while teamIndex is indexed by sorted position. In
        // short-list mode every teamOrder value must therefore lie in 0..37.
        for (int index = 0; index < teamCount; index++) {
            if (shortList) {
                int team = teamOrder[index];
                // The name is stored under the team id rather than the loop position, so the sort
                // and label steps can reach it through names[teamIndex[k]] in both modes.
                names[team] = loadName(teamOrder[index]).copy();
                teamIndex[index] = teamOrder[index];
            } else {
                names[index] = loadName(index).copy();
                teamIndex[index] = index;
            }
        }
        // Replace accented characters by plain ones so that names sort by their base letters
        for (int index = 0; index < teamCount; index++) {
            boolean replaced = false;
            // The buffer is emptied before each team, so no text from the previous name is left
            // behind.
            textBuffer.setLength(0);
            int team;
            if (shortList) {
                team = teamOrder[index];
            } else {
                team = index;
            }
            textBuffer.append(names[team]);
            int length = textBuffer.length();
            for (int pos = 0; pos < length; pos++) {
                char ch;
                if ((ch = textBuffer.charAt(pos)) > '\u0080') {
                    replaced = true;
                    int entry = 0;
                    char plain;
                    while (true) {
                        // A character missing from the table is written back unchanged. replaced
                        // is still set, so the name is recopied even though nothing in it changed.
                        if (entry >= accentCount) {
                            plain = ch;
                            break;
                        }
                        if (ch == accentMap[entry << 1]) {
                            plain = accentMap[(entry << 1) + 1];
                            break;
                        }
                        entry++;
                    }
                    textBuffer.setCharAt(pos, plain);
                }
            }
            if (replaced) {
                // A copy is needed because textBuffer is cleared and reused for the next team.
                names[team] = textBuffer.copy();
            }
        }
        // Bubble sort of the team indices by name
        boolean sorted;
        // Each pass swaps neighbouring out-of-order ids, and passes repeat until one makes no
        // swap. Names that compare equal are never swapped, so they keep their earlier relative
        // order. The ordering itself is whatever Label.compareTo returns.
        do {
            sorted = true;
            for (int k = 1; k < teamCount; k++) {
                if (names[teamIndex[k - 1]].compareTo(names[teamIndex[k]]) > 0) {
                    sorted = false;
                    int swap = teamIndex[k - 1];
                    teamIndex[k - 1] = teamIndex[k];
                    teamIndex[k] = swap;
                }
            }
        } while (!sorted);
        // Each group label shows the first two letters of its first and last team, e.g. "AB - CD"
        for (int group = 0; group < groupCount; group++) {
            textBuffer.setLength(0);
            // The first two characters of the group's first sorted name, so every name must be at
            // least two characters long.
            textBuffer.append(names[teamIndex[group * groupSize]].substring(0, 2));
            textBuffer.append(" - ");
            int last;
            // The end index is tested against teamIndex.length, not teamCount. If teamIndex has 38
            // entries and groups hold 5, group 7 would end at 39, so last becomes 35 + 38 % 5 - 1
            // = 37, the final team.
            if ((group + 1) * groupSize - 1 < teamIndex.length) {
                last = (group + 1) * groupSize - 1;
            } else {
                last = group * groupSize + teamIndex.length % groupSize - 1;
            }
            textBuffer.append(names[teamIndex[last]].substring(0, 2));
            groupLabels[group] = textBuffer.copy();
        }
        for (int k = 0; k < 38; k++) {
            if (names[k] != null) {
                names[k] = null;
            }
        }
    }

    /**
     * Renders language text 5 in font 1 into labelImage, with a one-pixel border on every side.
     * For example, a text 100 pixels wide in a 12-pixel font gives a 102 by 14 image. Nothing is
     * rebuilt while labelImage is non-null, and init sets it to a blank image. A fresh render
     * therefore happens only after clearLabel.
     */
    public static void buildLabel() {
        boolean failed;
        // One attempt: a failure leaves no label image rather than retrying for ever
        do {
            failed = false;
            // An exception drops the half-built image and ends the attempt, so the next call after
            // clearLabel starts again from loading the text.
            try {
                if (labelImage == null) {
                    AppLauncher.loadText(language, 5, tempText);
                    fontHeight = getFontHeight(1);
                    int width = setFontAndMeasure(1, tempText, 0, tempText.length());
                    // Every pixel gets the same fill value before the text is drawn over it.
                    int[] pixels = new int[(width + 2) * (fontHeight + 2)];
                    for (int k = 0; k < pixels.length; k++) {
                        pixels[k] = 8172564;
                    }
                    labelImage = GameImage.createImage(pixels, width + 2, fontHeight + 2, 256);
                    Graphics painter = labelImage.createGraphics();
                    // The clip covers the whole new image, so the text drawn at (1,1) is kept
                    // inside it.
                    painter.setClip(0, 0, width + 2, fontHeight + 2);
                    drawText(painter, 1, 1, 1, tempText, 0, tempText.length(), 0, 255, 4);
                }
            } catch (Exception e) {
                labelImage = null;
            }
        } while (failed);
    }

    /**
     * Makes the next buildLabel call render the label again, for example after the language or
     * text has changed.
     */
    public static void clearLabel() {
        labelImage = null;
    }

    /**
     * Allocates the text, statistics, image and buffer state and picks the language from the
     * stored header. Any exception during the header and language step is swallowed, so the
     * allocations after the try block always run. In that case language can stay -1 and titleText
     * stays unfilled.
     */
    public static void init(MainCanvas host) {
        resourcePath = new StringBuffer(32);
        detailText = new StringBuffer(32);
        selection = -1;
        language = -1;
        savedLanguage = -1;
        workBuffer = new int[1024];
        workCount = 0;
        initialized = true;
        try {
            String path = "/hdr";
            // The decoded "/hdr" bytes are handed to AppLauncher.readHeader before parseHeader reads
            // the values into settings.
            byte[] header = ResourceLoader.decode(path, null, 0);
            AppLauncher.readHeader(header);
            settings = new int[256];
            // Parsing starts at position 2. When parseHeader(1) returns 0, settings[2] is
            // taken as the stored language; otherwise -1 means none was stored.
            headerPos = 2;
            int stored;
            if (parseHeader(1) == 0) {
                stored = settings[2];
            } else {
                stored = -1;
            }
            // Reset to 2 so that later header parsing starts from the same position again.
            headerPos = 2;
            int lang;
            // A negative result encodes a fallback language the user is asked to confirm
            if ((lang = AppLauncher.findLanguage(stored)) < 0) {
                language = lang = -1 - lang;
                Settings.askLanguage = 1;
            }
            // language and savedLanguage start out equal, so a later difference between them shows
            // that the language has changed since startup.
            language = lang;
            savedLanguage = lang;
            AppLauncher.setLanguage(lang);
            AppLauncher.loadStrings(1);
            AppLauncher.loadText(lang, 6, titleText);
        } catch (Exception e) {}
        // The layout state (nine ints) of each text that can wrap in kind 7.
        wrapLayout349 = new int[9];
        wrapLayout73 = new int[9];
        wrapLayout168 = new int[9];
        wrapLayout74 = new int[9];
        wrapLayout75 = new int[9];
        wrapLayout10 = new int[9];
        wrapLayout76 = new int[9];
        wrapLayout16 = new int[9];
        wrapLayout331 = new int[9];
        wrapLayout98 = new int[9];
        wrapLayout15 = new int[9];
        wrapLayout65 = new int[9];
        wrapLayout86 = new int[9];
        wrapLayout85 = new int[9];
        // The score starts as three zero digits and the clock as six characters, " 00:00". Each
        // pad text is six spaces, one per side.
        scoreText = new Label(3, 1);
        scoreText.append("000");
        auxText = new Label();
        // destroy drops the array itself, so a restarted game makes it again.
        padTexts = new Label[2];
        for (int side = 0; side < 2; side++) {
            padTexts[side] = new Label(6, 0);
            for (int k = 0; k < 6; k++) {
                padTexts[side].append(" ");
            }
        }
        clockText = new Label(6, 1);
        clockText.append(" 00:00");
        // Two sides of 18 squad slots, matching the 18 entries of barLevels and slotOrder.
        squadNames = new Label[2][18];
        // Because labelImage is non-null after this line, buildLabel does nothing until clearLabel
        // is called.
        labelImage = GameImage.createImage(240, 20);
        slotFlags = new int[256];
        for (int k = 0; k < 256; k++) {
            slotFlags[k] = 0;
        }
        barLevels = new int[18];
        for (int k = 0; k < 18; k++) {
            barLevels[k] = 25600;
        }
        scoreParts = new int[4];
        slotOrder = new int[2][18];
        // Two rows of 39 texts each, all created empty here.
        labelBuffers = new Label[2][39];
        for (int k = 0; k < 39; k++) {
            labelBuffers[0][k] = new Label();
            labelBuffers[1][k] = new Label();
        }
        touchPoints = new int[96000];
        swapsApplied = new int[2];
        swapsMade = new int[2];
        swapQueue = new int[2][6];
        cupTable = new int[32][5];
        roundValues = new int[6];
        initBuffers();
        // The layout size is set before initBackgroundPattern is called.
        layoutWidth = 55;
        layoutHeight = 45;
        initBackgroundPattern();
        // Both arrays start with null entries for the two sides.
        sideImages = new GameImage[2];
        sidePainters = new Graphics[2];
    }

    /**
     * Drops every reference init created, and several others, so that the objects can be
     * collected. After this, padTexts, squadNames and labelBuffers are null, so nearly every other
     * routine here needs init to run first. sideTitles keeps its array, and only its entries are
     * cleared.
     */
    public static void destroy() {
        resourcePath = null;
        detailText = null;
        workBuffer = null;
        for (int side = 0; side < 2; side++) {
            padTexts[side] = null;
            sideLabels[side] = null;
            sideTitles[side] = null;
        }
        wrapLayout349 = null;
        wrapLayout73 = null;
        wrapLayout168 = null;
        wrapLayout74 = null;
        wrapLayout75 = null;
        wrapLayout10 = null;
        wrapLayout76 = null;
        wrapLayout16 = null;
        wrapLayout331 = null;
        wrapLayout98 = null;
        wrapLayout15 = null;
        wrapLayout65 = null;
        wrapLayout86 = null;
        wrapLayout85 = null;
        scoreText = null;
        auxText = null;
        clockText = null;
        // squadNames must still be non-null here, as init left it.
        for (int side = 0; side < 2; side++) {
            for (int k = 0; k < 18; k++) {
                squadNames[side][k] = null;
            }
        }
        squadNames = null;
        labelImage = null;
        slotFlags = null;
        barLevels = null;
        cachedData = null;
        scoreParts = null;
        slotOrder = null;
        teamIndex = null;
        for (int k = 0; k < 39; k++) {
            labelBuffers[0][k] = null;
            labelBuffers[1][k] = null;
        }
        labelBuffers = null;
        bracketScores = null;
        tableRows = null;
        fixtureIndex = null;
        touchPoints = null;
        cupTable = null;
        roundValues = null;
        visibleRowBuffer = null;
        settings = null;
        swapsApplied = null;
        swapsMade = null;
        swapQueue = null;
        groupLabels = null;
        for (int side = 0; side < 2; side++) {
            padTexts[side] = null;
        }
        padTexts = null;
        // Guarded because sideImages can already be null.
        if (sideImages != null) {
            for (int side = 0; side < 2; side++) {
                sideImages[side] = null;
            }
            sideImages = null;
        }
        if (sidePainters != null) {
            for (int side = 0; side < 2; side++) {
                sidePainters[side] = null;
            }
        }
        // Cleared whether or not the array existed.
        sidePainters = null;
    }

    /*
     * Holds the shared static state for the menu-style screens and drives their lifecycle: loading a
     * screen, releasing it, handling input each tick, and drawing it. `setupScreen` is called once per
     * phase, 0 through 6, in that order. Phase 0 sets `mode`. Phase 2 loads `menuScript`, which phase
     * 5 needs. Phase 6 creates the off-screen `canvas` that `render` draws into for modes 1 and 2.
     * `handleInput` turns raw button bits into state changes and sets `dirty`, and `render` redraws
     * while `dirty` stays positive. `unloadScreen` saves mode-specific settings and drops the
     * references the setup phases created.
     */
    private static byte[] defaultRatingBoard;
    /**
     * Table of 20-byte records. Bytes 0–15 hold a name copied from nameBytes and bytes 16–19 a
     * big-endian score. Action 107 writes record leaderboardEntry and then stores the whole array under
     * record key 37.
     */
    private static byte[] leaderboardRecords;
    /**
     * Index of the leaderboardRecords record and of the labelBuffers[0] entry that action 107 writes; record
     * n starts at byte n * 20.
     */
    private static int leaderboardEntry;
    private static byte[] ratingBoardRecords;
    /**
     * Ten placeholder labels, all starting with the same text.
     */
    private static String[] markLabels = {"G", "G", "G", "G", "G", "G", "G", "G", "G", "G"};
    /**
     * Index of the bonusRecords record and of the labelBuffers[0] entry that action 120 writes.
     */
    private static int ratingBoardEntry;
    protected static int[] codeOffsets;
    private static int[] charCodes;
    protected static int[] bottomBorder;
    private static int[] borderPixels;
    /**
     * Cleared to zero at the start of every `render` call.
     *
     * Counts tag 47 draws; compared against tickLimit.
     */
    private static int idleTicks;
    private static byte[] defaultLeaderboard;
    /**
     * One row per group. Action 67 zeroes nine rows across 137 columns. Column 10 holds a group's
     * entry count, which action 72 copies into groupSize and cursorCount and action 28 tests
     * against 5.
     *
     * Nine rows of 137 ints; resetConfig zeroes it, and saveConfig writes it out whenever
     * gameState[7] is not 3.
     *
     * Indexed by gameState[30] to get the int row handed to every BoardEngine call in initPlayers.
     */
    public static int[][] cellTable;
    /**
     * Shared game record; action 67 zeroes entries 0 to 32. Entry 29 is the chosen bonusTable
     * value, 32 the group count, 30 the current group, and 7 a round kind that actions 64 and 104
     * test against 1 and 3.
     *
     * Thirty-three ints, restored by verifyConfig and written first by saveConfig as big-endian
     * ints; index 29 is compared with team numbers and index 7 selects the storage format.
     */
    public static int[] gameState;
    public static int menuResult;
    public static int menuCursor;
    private static Graphics canvasGraphics;
    /**
     * Keeps `settings[0]` when a mode 1 screen is unloaded.
     */
    private static int savedSetting = 0;
    /**
     * Redraw counter: `render` draws a record while this is positive and decrements it each time,
     * so setting it to 10 gives ten redraws.
     */
    public static int dirty;
    /**
     * drawElement reads mode and subState together. mode 1 with subState 47 to 50 cycles the grade
     * label, and mode 3 with subState 20 or mode 1 with subState 38 keeps the caller's width for
     * kind 16.
     */
    public static int mode;
    /**
     * Starts at -1, which is a sentinel value.
     */
    static int pendingSelection = -1;
    private static StringBuffer resourcePath;
    private static StringBuffer detailText;
    /**
     * Header data is read little-endian through two separate cursors: readPos for the
     * fixed-width readers and dataOffset for zero-terminated strings. fontTable indexes 6-byte
     * records whose first byte is a sprite index for each cell type.
     *
     * Script bytes; box values, subroutine offsets and variable values are read from here
     * little-endian, low byte first.
     */
    private static byte[] menuScript;
    /**
     * Read cursor into `menuScript` for `readStringByte`; `setupScreen` phase 2 seeds it from the
     * header, and `render` repositions it at `screenEntry`.
     *
     * Read position in menuScript, used directly for the four box values and moved for subroutine
     * calls and variable sync.
     */
    private static int dataOffset;
    static int rowOffset;
    /**
     * Op records read by measureWidth and measureHeight: byte 0 is the opcode and the operands
     * start at byte 2.
     *
     * elementBytes holds all element records; digitBuffer is scratch space for long numbers and
     * needs room for digitCount digits plus a sign.
     *
     * Working copy of menuScript from elementTable up to fontTable. Its start is read as a table of
     * 16-bit little-endian entries, two bytes per element index, and patchScript writes into
     * it; restoreScript puts the unpatched bytes back.
     */
    private static byte[] elementBytes;
    private static int waitCounter;
    private static Graphics backBuffer;
    /**
     * Indexed by an unsigned record byte, so valid indices run from 0 to 255. Kinds 1 and 3 return
     * on a null entry, but kind 6 expects a non-null one.
     *
     * Sprite sheets; the frame height of entry 48 sets groupOffset and the frame size of entry 59
     * sets the scaled image size in action 103.
     */
    public static Sprite[] sprites;
    /**
     * elementBytes holds all element records; digitBuffer is scratch space for long numbers and
     * needs room for digitCount digits plus a sign.
     */
    private static byte[] digitBuffer;
    /**
     * Per-index counts still waiting to be applied by the mode 1 sub-state 38 animation, one step
     * per `handleInput` call.
     *
     * Six pending amounts built by action 18. Action 104 goes ahead only when all six are zero or
     * playerRating is not positive.
     */
    private static int[] ratingPoints = new int[6];
    /**
     * Progress toward the next level for each of the six indices; it is pinned at 10 once the
     * matching setting reaches 100.
     *
     * Six values that updateProgress copies into settings[39..44] when the matching settings[33..38]
     * entry is not 100.
     */
    private static int[] levelProgress = new int[6];
    /**
     * How many level-ups each index has gained, shown as "+n" labels.
     */
    private static int[] levelBonus = new int[6];
    /**
     * 240x400 ARGB pixels (96000 ints), drawn over the frame whenever `effectMode` is non-zero.
     */
    private static int[] fadePixels;
    private static int animStep = 0;
    /**
     * Filled by layoutLines through AppLauncher.breakLines; entry 0 holds the line count that is
     * copied into lineCount.
     */
    private static short[] frameTable;
    public static int displayState;
    /**
     * Indexed configuration values: 194 picks the match type, 200 and 201 hold the two team
     * numbers, and 202 and 203 hold the values handed to setupSide.
     */
    public static int[] settings;
    /**
     * layoutLines sets entries 253 and 254 to 1 when text lies above or below the visible lines,
     * and drawSoftKeys draws an arrow sprite for each.
     *
     * Shared menu selection words. Entries 0 to 2 are option values. Entries 2 and 3 also carry
     * packed follow-up targets for action 87. Entry 9 holds the first tapped cell, or 255 when no
     * cell is held. Entry 144 equal to 1 shifts cells by 11, and entries 11 to 21 receive a
     * formation row.
     *
     * Shared int store: updateFlagBits writes indices 251 to 254, buildStatusText writes 100 to
     * 109, loadFlagSprite writes 5 and 6, and index 144 is toggled around loadSlotData calls.
     *
     * Serves two purposes: indices 0-9 hold ranking scores, and indices 144, 145, 253 and 254 act
     * as flags that handlePointer reads.
     */
    public static int[] menuVars;
    private static byte[] menuVarLimits;
    private static int frameDelay;
    public static int subState;
    private static int lineOffset;
    /**
     * Pointer positions stored as x,y pairs: slot n uses entries 2n and 2n+1, and -1 in both marks
     * the slot as released.
     */
    private static int[] touchPoints;
    private static int touchIndex;
    public static int focusedItem;
    /**
     * Both index fields are reset to -1 in phase 0 of every screen setup.
     *
     * Cell type and frame last selected on a font sprite; -1 means nothing is cached, so the next
     * drawTextLine or drawScrollText always calls setFrame.
     */
    public static int lastCellType = -1;
    private static int lastIndex = -1;
    /**
     * Shared scratch text. buildTeamGroups clears and refills it for every team and every group
     * label, so its contents do not survive a call to that method.
     *
     * Shared scratch buffer: numbers are written into it, and a snapshot goes into labelBuffers[1][0]
     * right before drawing, so each draw overwrites the last one.
     *
     * Shared scratch text. Every user calls `setLength(0)` before appending, so nothing from one
     * screen carries over into the next.
     *
     * Shared scratch label returned by readString, so each result is overwritten by the next call
     * unless copied.
     */
    public static Label textBuffer = new Label(500, 0);
    public static Label[][] labelBuffers;
    /**
     * 0 lets `handleInput` apply buttons normally, and 2 runs `fadeStep` each tick instead;
     * `unloadScreen` resets it to 0.
     */
    private static int effectMode;
    /**
     * Overwritten by every kind 7 and kind 8 element, so its contents are only valid until the
     * next text element is drawn.
     *
     * Shared label returned by both loadName and loadValue, which is why every caller stores a
     * copy().
     */
    public static Label tempText = new Label();
    private static Label nameBuffer = new Label();
    /**
     * Record bytes addressed by teamRecordOffset offsets. Bytes 27 and 28 of a record each pack two 4-bit
     * fields that the setup actions unpack.
     *
     * Resource bytes holding little-endian 16-bit offset tables followed by team records; byte 0
     * also sets where the colour table starts.
     *
     * Source of every record; multi-byte values are little-endian and record offsets come from the
     * teamRecordOffset table.
     */
    static byte[] teamRecords;
    /**
     * Five RGB colours per side; computeColors fills it, and applyState copies it into entries 5
     * to 9 of the setupSide array.
     */
    private static int[][] sideColors;
    /**
     * Two RGB byte buffers, one per side, passed as the palette when the "/mshirt.png" sprites are
     * created.
     */
    private static byte[][] sidePalettes;
    /**
     * Single RGB buffer built from side 0's colours for the "/teamselshirt.png" sprite.
     */
    private static byte[] teamSelectPalette;
    /**
     * Rows 1 to 10 give the tag 41 markers their offsets back from the bottom-right corner and a
     * base frame number.
     */
    private static int[][] pitchMarkers;
    public static boolean exitRequested;
    /**
     * Starts at -1, so `setSoundReady` receives false until a settings value sets it to 1.
     */
    private static byte soundReadyState = -1;
    public static int pendingState;
    /**
     * Row-major grid of entry values with groupSize per row, read at menuVars[0] *
     * groupSize + menuVars[1]. For example, with 4 columns, row 2 and column 3 read index 11.
     */
    private static int[] bonusTable;
    private static Label[] nameSources;
    /**
     * Index into the 28-key on-screen keyboard while a key is held, or -1 when none is.
     */
    private static int selectedKey = -1;
    private static int keyWidth;
    private static int keyHeight;
    private static Object firstFrame;
    private static int[] skinColors = {16766881, 9002575, 12884600, 10859450};
    private static int[] hairColors = {15654246, 7820353, 2236962, 12679976};
    private static Sprite[] frameArray;
    /**
     * Row count for `frameArray[4]`; it must not exceed the four 93-byte palettes copied into the
     * 372-byte buffer.
     */
    private static int colorVariantCount = 4;
    static Label[] lineArray;
    private static Label[] runningLineTexts;
    private static Label[] latestMessageTexts;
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
                    lastCellType = -1;
                    lastIndex = -1;
                    mode = newMode;
                    break;
                case 1:
                    // Phase 0 has normally already set `mode`, so this is the mode being entered.
                    int oldMode = mode;
                    if (AppLauncher.isFlagSet(4)) {
                        AppLauncher.clearFlag(4);
                    }
                    if (AppLauncher.isFlagSet(3)) {
                        AppLauncher.clearFlag(3);
                    }
                    if (AppLauncher.isFlagSet(2)) {
                        AppLauncher.clearFlag(2);
                    }
                    // After all three flags are cleared, at most one is set again: mode 1 sets
                    // flag 2, mode 2 sets flag 3, mode 3 sets flag 4, and any other mode leaves
                    // all three clear.
                    if (oldMode == 1) {
                        AppLauncher.setFlag(2);
                    } else if (oldMode == 2) {
                        AppLauncher.setFlag(3);
                    }
                    if (oldMode == 3) {
                        AppLauncher.setFlag(4);
                    }
                    break;
                case 2:
                    digitBuffer = new byte[128];
                    frameTable = glyphBuffer = new short[150];
                    menuVars = menuValues = interactIdx = new int[256];
                    menuVarLimits = flags = new byte[256];
                    resourcePath.setLength(0);
                    // Fills the two zeros with the two decimal digits of `mode`, so mode 7 opens
                    // "/menu07.bin" and mode 12 opens "/menu12.bin"; modes above 99 would not
                    // produce two digits.
                    resourcePath.insert(0, "/menu00.bin");
                    resourcePath.setCharAt(5, (char) (48 + mode / 10));
                    resourcePath.setCharAt(6, (char) (48 + mode % 10));
                    menuScript = ResourceLoader.readBytes(resourcePath.toString());
                    // Little-endian 16-bit offset from header bytes 12 and 13, for example 0x34,
                    // 0x12 gives 0x1234, where the sprite list begins.
                    dataOffset = (menuScript[12] & 0xFF) | ((menuScript[13] & 0xFF) << 8);
                    int count = readStringByte();
                    sprites = new Sprite[count];
                    // Each entry holds three strings: a sprite name, an optional data file, and a
                    // third string that is read only to move past it. An empty name leaves that
                    // slot null.
                    for (int i = 0; i < count; i++) {
                        readString(resourcePath);
                        readString(detailText);
                        if (resourcePath.length() > 0) {
                            if (detailText.length() > 0) {
                                byte[] sprData = ResourceLoader.readBytes(detailText.toString());
                                // The data file has an 8-byte header whose bytes 4 and 5 give the
                                // size of each record. A 194-byte file with 93-byte records gives
                                // (194 - 8) / 93 = 2 rows, each with 93 / 3 = 31 entries.
                                int recordSize = (sprData[4] & 0xFF) | ((sprData[5] & 0xFF) << 8);
                                int rowCount = (sprData.length - 8) / recordSize;
                                sprites[i] = Sprite.load(resourcePath.toString(), sprData, 8, recordSize / 3, rowCount, true);
                            } else {
                                sprites[i] = Sprite.load(resourcePath.toString());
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
                    codeOffsets = frameTopPixels = panelTop = Sprite.loadPixels("/highlight_top.png", false);
                    charCodes = frameSidePixels = panelSide = Sprite.loadPixels("/highlight_side.png", false);
                    bottomBorder = frameBottomPixels = panelBottom = Sprite.loadPixels("/highlight_bottom.png", false);
                    borderPixels = overlayPixels = Sprite.loadPixels("/flag_overlay.png", false);
                    if (newMode == 1) {
                        teamRecords = teamData = ResourceLoader.readBytes("/tdata.bin");
                        nameBuffer = resolveString(nameBuffer, 349, 0);
                        cellTable = new int[9][137];
                        gameState = careerData = commandPrompt = new int[33];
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
                        defaultLeaderboard = ResourceLoader.readBytes("/ad36.bin");
                        int slotA = 20;
                        // If slot 20 is not stored yet, it is seeded with the first 200 bytes of
                        // "/ad36.bin" and saved at once, so later loads find it.
                        leaderboardRecords = AppLauncher.loadRecord(slotA);
                        if (leaderboardRecords == null) {
                            leaderboardRecords = new byte[200];
                            for (int k = 0; k < 200; k++) {
                                leaderboardRecords[k] = defaultLeaderboard[k];
                            }
                            AppLauncher.saveBytes(slotA, leaderboardRecords);
                        }
                        grid = new int[2][6];
                        nameSources = groupLabels = new Label[8];
                        bonusTable = teamIndex = new int[38];
                        BoardEngine.initTables();
                        teamOrder = BoardEngine.initialSlots;
                        defaultLeaderboard = ResourceLoader.readBytes("/ad36.bin");
                        int slotB = 37;
                        // `leaderboardRecords` is replaced here by slot 37, seeded the same way, so after
                        // this phase it holds slot 37. For slot 20 only its default contents were
                        // persisted.
                        leaderboardRecords = AppLauncher.loadRecord(slotB);
                        if (leaderboardRecords == null) {
                            leaderboardRecords = new byte[200];
                            for (int k = 0; k < 200; k++) {
                                leaderboardRecords[k] = defaultLeaderboard[k];
                            }
                            AppLauncher.saveBytes(slotB, leaderboardRecords);
                        }
                        defaultRatingBoard = ResourceLoader.readBytes("/ad37.bin");
                        int slotC = 38;
                        // Slot 38 is seeded from "/ad37.bin". `defaultRatingBoard` keeps the whole file, and
                        // `ratingBoardRecords` keeps the stored copy.
                        ratingBoardRecords = AppLauncher.loadRecord(slotC);
                        if (ratingBoardRecords == null) {
                            ratingBoardRecords = new byte[200];
                            for (int k = 0; k < 200; k++) {
                                ratingBoardRecords[k] = defaultRatingBoard[k];
                            }
                            AppLauncher.saveBytes(slotC, ratingBoardRecords);
                        }
                        // The two boards are also read and written under their other names.
                        leaderboardNames = rankingData = leaderboardRecords;
                        bonusRecords = ratingBoardNames = scaledRankingData = ratingBoardRecords;
                        GameScreenRenderer.loadAnimFile();
                        frameArray = new Sprite[5];
                        animLayers = frameArray;
                        // The base colour set is mutated step by step, and each change carries
                        // into every later palette. For example, `colors[5]` stays `skinColors[2]`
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
                        System.arraycopy(palette1 = GameScreenRenderer.buildPalette(colors), 0, sprData, 0, 93);
                        // Only the first 93 bytes have been written so far. The second row of this
                        // two-row sprite therefore reads the zero bytes of the new array.
                        frameArray[0] = Sprite.load(basePath + "_pg00.spr", sprData, 0, 31, 2, false);
                        colors[5] = skinColors[0];
                        byte[] palette2 = GameScreenRenderer.buildPalette(colors);
                        colors[5] = skinColors[1];
                        byte[] palette3 = GameScreenRenderer.buildPalette(colors);
                        colors[5] = skinColors[2];
                        byte[] palette4 = GameScreenRenderer.buildPalette(colors);
                        // The three copies fill disjoint ranges, so their order does not matter:
                        // the layout is `palette2`, `palette3`, `palette4` at offsets 0, 93 and
                        // 186.
                        System.arraycopy(palette4, 0, sprData, 186, 93);
                        System.arraycopy(palette2, 0, sprData, 0, 93);
                        System.arraycopy(palette3, 0, sprData, 93, 93);
                        frameArray[1] = Sprite.load(basePath + "_pg01.spr", sprData, 0, 31, 3, false);
                        colors[6] = skinColors[0];
                        byte[] palette5 = GameScreenRenderer.buildPalette(colors);
                        colors[6] = skinColors[1];
                        byte[] palette6 = GameScreenRenderer.buildPalette(colors);
                        colors[6] = skinColors[2];
                        byte[] palette7 = GameScreenRenderer.buildPalette(colors);
                        System.arraycopy(palette5, 0, sprData, 0, 93);
                        System.arraycopy(palette6, 0, sprData, 93, 93);
                        System.arraycopy(palette7, 0, sprData, 186, 93);
                        // Three palettes vary `colors[6]` across the first three `skinColors` values.
                        frameArray[2] = Sprite.load(basePath + "_pg02.spr", sprData, 0, 31, 3, false);
                        colors[8] = hairColors[0];
                        byte[] palette8 = GameScreenRenderer.buildPalette(colors);
                        colors[8] = hairColors[1];
                        byte[] palette9 = GameScreenRenderer.buildPalette(colors);
                        colors[8] = hairColors[2];
                        byte[] palette10 = GameScreenRenderer.buildPalette(colors);
                        colors[8] = hairColors[3];
                        byte[] palette11 = GameScreenRenderer.buildPalette(colors);
                        System.arraycopy(palette8, 0, sprData, 0, 93);
                        System.arraycopy(palette9, 0, sprData, 93, 93);
                        System.arraycopy(palette10, 0, sprData, 186, 93);
                        System.arraycopy(palette11, 0, sprData, 279, 93);
                        // Four palettes vary `colors[8]` across `hairColors`, filling all 372 bytes.
                        frameArray[3] = Sprite.load(basePath + "_pg03.spr", sprData, 0, 31, 4, false);
                        frameArray[0].setFrame(0);
                        // Taken after frame 0 is selected, so it records that sprite's first
                        // frame.
                        firstFrame = frameArray[0].getFrame(0);
                        colors[7] = 0;
                        byte[] palette12 = GameScreenRenderer.buildPalette(colors);
                        // `colors[7]` runs from 0 to 3, giving one palette row per variant, up to
                        // `colorVariantCount`.
                        colors[7] = 1;
                        byte[] palette13 = GameScreenRenderer.buildPalette(colors);
                        colors[7] = 2;
                        byte[] palette14 = GameScreenRenderer.buildPalette(colors);
                        colors[7] = 3;
                        byte[] palette15 = GameScreenRenderer.buildPalette(colors);
                        System.arraycopy(palette12, 0, sprData, 0, 93);
                        System.arraycopy(palette13, 0, sprData, 93, 93);
                        System.arraycopy(palette14, 0, sprData, 186, 93);
                        System.arraycopy(palette15, 0, sprData, 279, 93);
                        frameArray[4] = Sprite.load(basePath + "_pg04.spr", sprData, 0, 31, colorVariantCount, false);
                        loadMenuLabels();
                        // Sixteen reusable labels, released only by the mode 1 branch of
                        // `unloadScreen`.
                        lineArray = cupTeamNames = new Label[16];
                        for (int i = 0; i < 16; i++) {
                            lineArray[i] = new Label();
                        }
					}
                    // Each match starts with empty commentary lines; they survive a visit to the squad screen.
                    if (newMode == 3 && runningLineTexts == null) {
                        initMessages();
                    }
                    if (newMode == 1 || newMode == 2) {
                        // One int per pixel of the 240x400 screen that `render` overlays.
                        fadePixels = new int[96000];
                        effectMode = 0;
                    }
                    break;
                case 5:
                    // The buffer size is the header word at bytes 8-9 minus the word at bytes 6-7;
                    // for example, 0x0200 - 0x0100 gives 256 bytes. Phase 2 must already have
                    // loaded `menuScript`.
                    elementBytes = new byte[((menuScript[8] & 0xFF) | ((menuScript[9] & 0xFF) << 8))
                            - ((menuScript[6] & 0xFF) | ((menuScript[7] & 0xFF) << 8))];
                    int state;
                    // A negative result from `handleState` falls back to the initial state stored
                    // in header byte 16.
                    if ((state = handleState(mode, arg)) < 0) {
                        state = menuScript[16] & 0xFF;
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
                        canvas = GameImage.createImage(240, 400);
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
            if (menuScript != null) {
                int curMode;
                switch (curMode = mode) {
                    case 1:
                        if (settings != null) {
                            // In mode 1 a zero in `settings[0]` turns sound on.
                            GameCore.setSoundEnabled(settings[0] == 0);
                            savedSetting = settings[0];
                            // Only the values 0 and 1 change `soundReadyState`; any other value keeps the
                            // previous value, which starts as -1 and reads as not ready.
                            if (settings[1] == 0) {
                                soundReadyState = 1;
                            } else if (settings[1] == 1) {
                                soundReadyState = 0;
                            }
                            GameCore.setSoundReady(soundReadyState == 1);
                        }
                        // Slot 1 is not sent while `GameCore.gameState` is 3.
                        if (settings != null && GameCore.gameState != 3) {
                            saveSettings(1);
                        }
                        for (int i = 0; i < 16; i++) {
                            lineArray[i] = null;
                        }
                        lineArray = null;
                        defaultRatingBoard = null;
                        ratingBoardRecords = null;
                        teamRecords = null;
                        cellTable = null;
                        gameState = null;
                        defaultLeaderboard = null;
                        leaderboardRecords = null;
                        grid = null;
                        bonusTable = null;
                        for (int i = 0; i < 8; i++) {
                            nameSources[i] = null;
                        }
                        nameSources = null;
                        if (sideColors != null) {
                            sideColors[0] = null;
                            sideColors[1] = null;
                        }
                        sideColors = null;
                        sidePalettes = null;
                        teamSelectPalette = null;
                        pitchMarkers = null;
                        BoardEngine.releaseTables();
                        break;
                    case 3:
                        if (settings != null) {
                            saveSettings(3);
                            // In mode 3 the test is reversed: sound is on when `settings[0]` is 1.
                            // `soundReadyState` comes from `settings[16]`.
                            GameCore.setSoundEnabled(settings[0] == 1);
                            soundReadyState = (byte) settings[16];
                            GameCore.setSoundReady(soundReadyState == 1);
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
            menuScript = null;
            elementBytes = null;
            digitBuffer = null;
            frameTable = null;
            menuVars = null;
            menuVarLimits = null;
            lastTileColor = 0;
            codeOffsets = null;
            charCodes = null;
            bottomBorder = null;
            borderPixels = null;
            if (mode == 1 || mode == 2) {
                canvas = null;
            }
            // The mode 3 label arrays and caches are kept when an exit has been requested.
            if (mode == 3 && !exitRequested) {
                if (runningLineTexts != null) {
                    for (int i = 0; i < 2; i++) {
                        runningLineTexts[i] = null;
                    }
                    runningLineTexts = null;
                }
                cacheSlots = null;
                dirtyFlags = null;
                if (latestMessageTexts != null) {
                    for (int i = 0; i < 2; i++) {
                        latestMessageTexts[i] = null;
                    }
                    latestMessageTexts = null;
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
            fadePixels = null;
            effectMode = 0;
            GameScreenRenderer.unloadAnims();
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
		// 6 with matchState 13), and also in mode 3 sub-states 0, 3 and 10 to 13.
		if ((flags & 16) != 0 && (!MultiTapTextInput.isEditing()
				&& (GameCore.gameState != 6 || BattleController.matchState != 13) || mode == 3 && subState == 3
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
				if (playerRating > 0) {
					for (int idx = 0; idx < 6; idx++) {
						if (ratingPoints[idx] != 0) {
							playerRating--;
							levelProgress[idx]++;
							ratingPoints[idx]--;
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

		handleKeyboardTouch();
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
				// characters in the slots named by `leaderboardEntry` and `ratingBoardEntry`.
				case 33:
					MultiTapTextInput.copyBuffer(nameBytes, 0);
					Label[] labels = labelBuffers[0];
					Label prev = labelBuffers[0][0];
					Label built = readString(nameBytes, 0, 12);
					Label prevCopy = prev;
					labels[0] = built.copy();
					Label[] labels2 = labelBuffers[0];
					Label prevLast = labelBuffers[0][15];
					Label builtLast = readString(nameBytes, 0, 12);
					Label prevLastCopy = prevLast;
					labels2[15] = builtLast.copy();
					dirty = 1;
					break;
				case 47:
					MultiTapTextInput.copyBuffer(nameBytes, 0);
					labels = labelBuffers[0];
					int slotA = leaderboardEntry;
					prev = labelBuffers[0][leaderboardEntry];
					built = readString(nameBytes, 0, 16);
					prevCopy = prev;
					labels[slotA] = built.copy();
					labels2 = labelBuffers[0];
					prevLast = labelBuffers[0][15];
					builtLast = readString(nameBytes, 0, 16);
					prevLastCopy = prevLast;
					labels2[15] = builtLast.copy();
					dirty = 1;
					break;
				case 49:
					MultiTapTextInput.copyBuffer(nameBytes, 0);
					labels = labelBuffers[0];
					int slotB = ratingBoardEntry;
					prev = labelBuffers[0][ratingBoardEntry];
					built = readString(nameBytes, 0, 16);
					prevCopy = prev;
					labels[slotB] = built.copy();
					labels2 = labelBuffers[0];
					prevLast = labelBuffers[0][15];
					builtLast = readString(nameBytes, 0, 16);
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
			touchPoints[(touchIndex << 1) + 1] = returnState;
		} else {
			touchPoints[touchIndex << 1] = -1;
			touchPoints[(touchIndex << 1) + 1] = -1;
		}

		// -1 means no pointer action this tick; otherwise the turn bits are added, and in game
		// state 6 the pointer bits are added too.
		if ((extraFlags = handlePointer()) != -1) {
			flags |= nextTurn();
			if (GameCore.gameState == 6) {
				flags |= extraFlags;
				switch (BattleController.matchState) {
				case 13:
					// At matchState 13, bit 64 sets `leftKeyInReplay` only when `replayFrames` is above 2. At
					// matchState 16, bit 64 sets `leftSoftKey`, and bit 32 otherwise sets `rightSoftKey`.
					if ((flags & 64) != 0 && GameCore.replayFrames > 2) {
						BattleController.controllers[BattleController.getCurrentSide()].leftKeyInReplay = true;
					}
					break;
				case 16:
					if ((flags & 64) != 0) {
						BattleController.controllers[BattleController.getCurrentSide()].leftSoftKey = true;
					} else if ((flags & 32) != 0) {
						BattleController.controllers[BattleController.getCurrentSide()].rightSoftKey = true;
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
				computeSlotStates();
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
        AppLauncher.setGraphics(backBuffer);
        graphics = backBuffer;
        Graphics gc;
        int index;
        int dataA;
        int dataB;
        int dataD;
        int dataC;
        int extraA;
        int extraB;
        int extraC;
        // Mode 3 draws every frame whatever `dirty` holds, but in sub-state 22 only when matchState is
        // 13. During game state 6, drawing waits until `GameScreenRenderer.boxState` is 5.
        if ((dirty > 0 || mode == 3)
                && (mode != 3 || subState != 22 || BattleController.matchState == 13)
                && (GameScreenRenderer.boxState == 5 || GameCore.gameState != 6)) {
            dirty--;
            // Record layout: nine single bytes, of which four are kept for page numbers. Then a
            // length byte and that many bytes plus two more, then two further length-prefixed
            // blocks, after which `copyBuffer` runs.
            if (screenEntry >= 0) {
                dataOffset = screenEntry;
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
                restoreScript();
                // This early return in mode 3 sub-state 0 also skips the page numbers and effect
                // overlay below.
                if (mode == 3 && subState == 0 && GameCore.gameState != 7) {
                    return;
                }
                runNode(0, 0, 0, 0);
                if (MultiTapTextInput.isEditing()) {
                    // Blanks the top 380 rows behind the on-screen keyboard.
                    backBuffer.setClip(0, 0, 240, 400);
                    backBuffer.setColor(0);
                    backBuffer.fillRect(0, 0, 240, 380);
                }
                if (mode != 3) {
                    drawSoftKeys(dataA, dataB, dataC, dataD);
                }
            }
        }
        if (mode == 3) {
            // Mode 3 always draws page numbers with fixed arguments instead of the record's
            // values.
            drawSoftKeys(0, 1, 255, 2);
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
            target.drawImage(canvas, 0, 0, Sprite.anchor(20));
        }
        // The effect layer is drawn last so it covers the whole 240x400 frame, with alpha
        // processing on.
        if (fadePixels != null && effectMode != 0) {
            target.drawRgb(fadePixels, 0, 240, 0, 0, 240, 400, true);
        }
    }

    /*
     * Draws text and tiled frames from shared static state. A header byte table picks the font sprite
     * for each cell type, and a second byte buffer holds nested drawing ops. Callers pass a Graphics
     * through drawText or drawScrollText, which store it or pass it on to AppLauncher, which draws the
     * cells. layoutLines must run before scrolled drawing: it fills frameTable and sets lineCount,
     * cursorOffset and the arrow flags that drawScrollText and drawSoftKeys then read. lastCellType
     * and lastFrame cache the font sprite and frame last selected, and measuring calls reset lastCellType
     * so the next draw selects again.
     */
    /**
     * Per-side offset added to a team record's base before computeColors reads the colour index
     * bytes at 19 to 22.
     */
    private static int[] kitVariants = new int[2];
    private static int stateCode;
    /**
     * Used as a byte offset into menuScript: enterState and applyButtons set it, then advance it
     * as they read, so every read depends on the reads before it.
     */
    private static int readPos;
    private static int fontTable;
    // softKeyIds[0] = left label, softKeyIds[1] = right label
    /**
     * Codes read by hitTestLeft (index 0) and hitTestRight (index 1) to decide whether each bottom
     * corner area responds to a tap.
     */
    private static int[] softKeyIds = new int[2];
    private static Graphics graphics;
    /**
     * Result of action 104's last all-zero check on ratingPoints.
     */
    private static boolean levelsAllZero = false;
    public static int lineCount;
    /**
     * Passed to drawScrollText for kind 8 text blocks; the wrapped path of kind 7 passes 0
     * instead.
     */
    public static int scrollOffset;
    public static int cursorOffset;
    /**
     * Shared scratch for runNode: slots 0-3 hold the current node's x, y and two size values,
     * and slots 4-7 hold the box of the last container node, which the tag layouts measure
     * against.
     *
     * Scratch registers for collectItemBoxes; every recursion level shares this array, so each call
     * copies what it still needs into locals before recursing.
     */
    private static int[] nodeBox = new int[8];
    private static int animFrame;
    private static int lastFrame = -1;

    /**
     * Draws the two labels whose ids are in softKeyIds, plus scroll arrows; nothing is drawn when
     * both ids are 0.
     */
    private static void drawSoftKeys(int cellType, int unusedY, int arrowStyle, int margins) {
        if (softKeyIds[0] == 0 && softKeyIds[1] == 0) {
            return;
        }
        if (GameCore.gameState != 3 && GameCore.gameState != 5) {
            // Skipped when both ids are 9 and the timer has expired or the state is 6, except that
            // in state 6 it still draws in match phase 1 at step 11 or 1 (the kick-off).
            if (softKeyIds[0] != 9 || softKeyIds[1] != 9 || !GameCore.isTimerExpired() && GameCore.gameState != 6
                    || GameCore.gameState == 6 && BattleController.matchState == 1 && (BattleController.subState == 11 || BattleController.subState == 1)) {

                graphics.setClip(0, 0, 240, 400);
                if (arrowStyle != 255) {
                    Graphics g = graphics;
                    if (mode == 1) {
                        // Arrows are drawn only in mode 1 when arrowStyle is not 255, following
                        // the flags that layoutLines set.
                        if (menuVars[253] == 1) {
                            sprites[38].draw(g, 100, 390, 2, 0, 3, 0);
                        }
                        if (menuVars[254] == 1) {
                            sprites[38].draw(g, 140, 390, 3, 0, 3, 0);
                        }
                    }
                }

                // In game state 4 with subState 38 the labels are skipped unless levelsAllZero is set,
                // though the arrows above were already drawn.
                if (GameCore.gameState == 4 && subState == 38 && !levelsAllZero) return;
                graphics.setClip(0, 0, 240, 400);
                int length = measureText(tempText, softKeyIds[0], 0);
                if (Sprite.rotation != 0) {
                    // With rotation the left label is given x 56, y 0, which drawTextLine turns
                    // into the screen position (0, 344).
                    drawTextLine(56, 0, cellType, tempText, 0, length, 0, 17);
                } else {
                    // margins packs two values: the low four bits are the side inset and the
                    // higher bits the distance up from 400. For margins 0x35 the left label goes
                    // to (5, 397) and the right one to (235, 397).
                    drawTextLine(margins & 15, 400 - (margins >> 4), cellType, tempText, 0, length, 0, 36);
                }

                length = measureText(tempText, softKeyIds[1], 0);
                if (Sprite.rotation != 0) {
                    drawTextLine(56, 222, cellType, tempText, 0, length, 0, 17);
                } else {
                    drawTextLine(240 - (margins & 15), 400 - (margins >> 4), cellType, tempText, 0, length, 0, 40);
                }
            }
        } else if (GameCore.isTimerExpired()) {
            return;
        }
    }

    /**
     * Reads bytes from dataOffset up to a zero byte, each byte becoming one char, and leaves
     * dataOffset just past the terminator. The buffer is cleared first, so its old contents never
     * reach the result.
     */
    private static String readString(StringBuffer buffer) {
        buffer.setLength(0);
        int pos = 0;

        char ch;
        while ((ch = (char)readStringByte()) != 0) {
            buffer.insert(pos, ch);
            ++pos;
        }

        return buffer.toString();
    }

    private static int readUnsignedByte() {
        int value = menuScript[readPos] & 255;
        ++readPos;
        return value;
    }

    private static int readUnsignedShort() {
        // Little-endian: the bytes 0x34 then 0x12 give 0x1234. The & 255 stops Java's signed bytes
        // from sign-extending into the result.
        int value = menuScript[readPos] & 255 | (menuScript[readPos + 1] & 255) << 8;
        readPos += 2;
        return value;
    }

    private static int readInt() {
        // Same byte order over four bytes; a top byte of 0x80 or more gives a negative int.
        int value = menuScript[readPos] & 255 | (menuScript[readPos + 1] & 255) << 8
                | (menuScript[readPos + 2] & 255) << 16 | (menuScript[readPos + 3] & 255) << 24;
        readPos += 4;
        return value;
    }

    private static int readStringByte() {
        int value = menuScript[dataOffset] & 255;
        ++dataOffset;
        return value;
    }

    /**
     * Loads the text for id + index into the caller's Label, overwriting it, and returns its
     * length in Label units, not pixels.
     */
    public static int measureText(Label text, int id, int index) {
        AppLauncher.loadText(id + index, text);
        return text.length();
    }

    // With the high bit set the id selects a label buffer to copy from; otherwise the text is loaded by id.
    public static Label resolveString(Label text, int id, int index) {
        Label result;
        if ((id & '\u8000') != 0) {
            int idx = id & '\u7FFF';
            int length = labelBuffers[idx][index].length();
            result = labelBuffers[idx][index].substring(0, length);
        } else {
            AppLauncher.loadText(id + index, text);
            Label joined;
            // The Label returned is the one joinParts produces from the loaded text and
            // labelBuffers[0].
            result = joined = text.joinParts(labelBuffers[0]);
        }

        return result;
    }

    /**
     * Selects frame 0 on the cell type's font sprite and asks AppLauncher how much of the text
     * fits in width. lastCellType is reset because this frame change goes around the draw cache.
     */
    private static int setFontAndMeasure(int cellType, Label text, int unusedIndex, int width) {
        sprites[menuScript[fontTable + cellType * 6] & 0xFF].setFrame(0);
        lastCellType = -1;
        return AppLauncher.measureAdvance(text, 0, width);
    }

    /**
     * Keeps g for later drawSoftKeys calls and hands it to AppLauncher before drawing.
     */
    public static void drawText(Graphics g, int x, int y, int cellType, Label text, int startIndex, int count, int frame, int unusedFlag, int colorIndex) {
        graphics = g;
        AppLauncher.setGraphics(g);
        drawTextLine(x, y, cellType, text, startIndex, count, frame, colorIndex);
    }

    public static void drawTextLine(int x, int y, int cellType, Label text, int startIndex, int count, int frame, int colorIndex) {
        int dx, dy;
        // When Sprite.rotation is nonzero the coordinates turn a quarter, so x 56, y 222 lands at
        // (222, 344).
        if (Sprite.rotation != 0) {
            dx = y;
            dy = 400 - x;
        } else {
            dx = x;
            dy = y;
        }

        // setFrame is called only when the cell type or frame has changed since the last draw.
        if (lastCellType != cellType || lastFrame != frame) {
            sprites[menuScript[fontTable + cellType * 6] & 0xFF].setFrame(frame);
            lastFrame = frame;
            lastCellType = cellType;
        }

        // Mode 1 with cell type 3 lays the glyphs along a slanted line, using
        // MathUtil.cos(71) and sin(71) shifted down by 16. Glyphs are placed one at a
        // time while x stays below 90, and the rest are then drawn as one run.
        if (mode == 1 && cellType == 3) {
            int baseX = dx;
            int baseY = dy;
            int accum = 0;
            int curX = baseX;

            for (int idx = 0; idx < count; ++idx) {
                if (curX < 90) {
                    // accum is the distance travelled along the line so far; projecting it onto
                    // each axis gives this glyph's position.
                    curX = baseX + (MathUtil.cos(71) * accum >> 16);
                    int y2 = baseY + (MathUtil.sin(71) * accum >> 16);
                    AppLauncher.drawTextChars(text, idx, 1, curX, y2, Sprite.anchor(colorIndex));

                    // measure one glyph to advance along the slanted line
                    sprites[menuScript[fontTable + cellType * 6] & 0xFF].setFrame(0);
                    lastCellType = -1;
                    // The advance is the glyph's length plus 1; the frame is selected again for
                    // the next glyph, and since lastCellType is now -1 the run draw below selects it too.
                    int len = AppLauncher.measureAdvance(text, idx, 1) + 1;
                    sprites[menuScript[fontTable + cellType * 6] & 0xFF].setFrame(frame);

                    int stepX = MathUtil.cos(71) * len >> 16;
                    int stepY = MathUtil.sin(71) * len >> 16;
                    // The step's length along the line is rebuilt with sqrt, so accum stays a
                    // distance along the slant rather than an x offset.
                    accum += MathUtil.sqrt(stepX * stepX + stepY * stepY);
                    continue;
                }
                int x2 = baseX + (MathUtil.cos(71) * accum >> 16);
                int y2 = baseY + (MathUtil.sin(71) * accum >> 16);
                // draw the remaining glyphs from idx in one run
                sprites[menuScript[fontTable + cellType * 6] & 0xFF].setFrame(frame);
                lastFrame = frame;
                lastCellType = cellType;
                // The run is drawn 2 pixels below the per-glyph positions.
                y2 += 2;
                AppLauncher.drawTextChars(text, idx, (count - idx), x2, y2, Sprite.anchor(colorIndex));
                break;
            }
        } else {
            AppLauncher.drawTextChars(text, startIndex, count, dx, dy, Sprite.anchor(colorIndex));
        }
    }

    /**
     * Breaks the text to width into frameTable, works out how many lines fit in span, updates the
     * arrow flags from scrollOffset and returns the height of the whole text.
     */
    private static int layoutLines(int cellType, Label text, int unusedIndex, int width, int start, int span) {
        sprites[menuScript[fontTable + cellType * 6] & 0xFF].setFrame(0);
        lastCellType = -1;
        AppLauncher.breakLines(text, 0, width, frameTable, start, (short) 92);
        int charHeight = AppLauncher.getCharHeight();
        // Visible line count: a span of 100 with 12-pixel lines gives 8.
        cursorOffset = span / charHeight;
        lineCount = frameTable[0];

        if (scrollOffset <= 0) {
            menuVars[253] = 0;
        } else {
            menuVars[253] = 1;
        }

        // The down arrow stays on while lines remain past the visible window: lineCount 10,
        // scrollOffset 2 and 8 visible give 10 >= 10, so it turns off.
        if (scrollOffset + cursorOffset >= lineCount) {
            menuVars[254] = 0;
        } else {
            menuVars[254] = 1;
        }

        return lineCount * charHeight;
    }

    public static int getFontHeight(int cellType) {
        sprites[menuScript[fontTable + cellType * 6] & 0xFF].setFrame(0);
        lastCellType = -1;
        return AppLauncher.getCharHeight();
    }

    /**
     * Always measures with the font of cell type 1, the record at fontTable + 6.
     */
    public static int getStringWidth(Label text, int unusedIndex) {
        sprites[menuScript[fontTable + 6] & 0xFF].setFrame(0);
        lastCellType = -1;
        return AppLauncher.measureLength(text);
    }

    public static void drawScrollText(Graphics g, int startIndex, int x, int y, int cellType, Label text, int frame, int colorIndex) {
        AppLauncher.setGraphics(g);
        if (lastCellType != cellType || lastFrame != frame) {
            sprites[menuScript[fontTable + cellType * 6] & 0xFF].setFrame(frame);
            lastFrame = frame;
            lastCellType = cellType;
        }

        // At most cursorOffset lines are drawn, fewer near the end of the text.
        int count = cursorOffset;
        if (lineCount - startIndex <= count) {
            count = lineCount - startIndex;
        }

        if (startIndex < 1) {
            startIndex = 1;
        }

        // With lineCount 10, cursorOffset 8 and startIndex 3, count becomes 7 and startIndex 4. A
        // startIndex of 0 is raised to 1 and stays 1.
        if (startIndex != 1) {
            startIndex++;
        }

        if (startIndex > lineCount) {
            startIndex = 1;
            count = lineCount;
        }

        AppLauncher.drawTextLines(text, frameTable, startIndex, count, x, y, Sprite.anchor(colorIndex));
    }

    /**
     * Fills a rectangle from up to a 3x3 grid of op cells that begins two bytes past offset.
     * Corner cells are drawn once, while the middle row and middle column repeat to stretch across
     * the height and width.
     */
    private static void drawTiledText(int offset, int left, int top, int width, int height, int cols, int rows) {
        int span = 0;
        int[] colWidths = {0, 0, 0};
        int[] rowHeights = {0, 0, 0};
        offset += 2;
        int startOffset = offset;

        // Measure column widths and row heights.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (row == 0) {
                    colWidths[col] = measureWidth(offset);
                }
                if (col == 0) {
                    rowHeights[row] = measureHeight(offset);
                }
                offset += opLength(offset);
            }
        }

        // Reset the offset to the start.
        int cellOffset = startOffset;
        int curY = top;

        // Draw each cell.
        for (int r = 0; r < rows; r++) {
            int repeat = 1;
            if (r == 1) {
                // Middle row repeats are (height minus top and bottom heights) / middle height +
                // 1; height 50 with row heights 10, 8, 10 gives 30/8+1 = 4.
                repeat = (height - (rowHeights[0] + rowHeights[2])) / rowHeights[1] + 1;
            }
            int rowOff = cellOffset;

            for (; repeat > 0; repeat--) {
                int curX = left;
                cellOffset = rowOff;
                for (int c = 0; c < cols; c++) {
                    int colRepeat = 1;
                    if (c == 1) {
                        colRepeat = (width - (colWidths[0] + colWidths[2])) / colWidths[1] + 1;
                    }
                    int cw = colWidths[c];
                    // A middle row that would run into the bottom row is cut short, and every span
                    // is also capped at nodeBox[7].
                    if (r == 1 && curY + rowHeights[r] > top + height - rowHeights[2]) {
                        span = MathUtil.min(top + height - rowHeights[2] - curY, nodeBox[7]);
                    } else {
                        span = MathUtil.min(rowHeights[r], nodeBox[7]);
                    }

                    for (; colRepeat > 0; colRepeat--) {
                        // Middle tiles are cut at the right column: width 100 with column widths
                        // 10, 20, 10 gives 5 tiles at x 10 to 90, where the tile at 70 keeps 20
                        // and the one at 90 gets 0.
                        if (c == 1 && curX + colWidths[c] >= left + width - colWidths[2]) {
                            cw = left + width - colWidths[2] - curX;
                        }
                        drawElement(cellOffset, false, curX, curY, cw, span, 0);
                        curX += colWidths[c];
                    }
                    // Snapping to this point makes the right column always start at left + width
                    // minus its own width.
                    if (c == 1) {
                        curX = left + width - colWidths[2];
                    }
                    cellOffset += opLength(cellOffset);
                }
                curY += span;
            }

            // After the stretched rows, the bottom row starts exactly rowHeights[2] above the
            // bottom edge.
            if (r == 1) {
                curY = top + height - rowHeights[2];
            }
        }
    }

    /**
     * Width of one op, taken directly from operand bytes or from sprite frame widths. Ops 4 and 10
     * add the widths of their first three children, op 11 uses its first child, and unknown
     * opcodes give 0.
     */
    private static int measureWidth(int offset) {
        int width = 0;

        switch (elementBytes[offset] & 255) {
            case 1:
                width = sprites[elementBytes[offset + 2] & 255].frameWidth(elementBytes[offset + 3] & 255);
                break;
            case 3:
                width = sprites[elementBytes[offset + 2] & 255].frameWidth(0);
                break;
            case 4:
            case 10:
                offset += 2;
                for (int k = 0; k < 3; k++) {
                    width += measureWidth(offset);
                    offset += opLength(offset);
                }
                break;
            case 5:
                width = elementBytes[offset + 2] & 255;
                break;
            case 6:
                // Op 6 repeats one frame, so its width is the frame width times the count byte.
                width = sprites[elementBytes[offset + 2] & 255].frameWidth(0) * (elementBytes[offset + 3] & 255);
                break;
            case 7:
            case 8:
            case 12:
                width = elementBytes[offset + 2] & 255;
                break;
            case 11:
                offset += 2;
                width += measureWidth(offset);
                break;
            case 16:
                width = elementBytes[offset + 3] & 255;
                break;
            default:
                break;
        }
        return width;
    }

    /**
     * Mirrors measureWidth along the other axis: op 4 adds the heights of children 0, 3 and 6, one
     * per row of its 3x3 group. Op 11 adds three children, op 10 uses only its first, and op 16
     * reads byte 5.
     */
    private static int measureHeight(int offset) {
        int height = 0;

        switch (elementBytes[offset] & 255) {
            case 1:
                height = sprites[elementBytes[offset + 2] & 255].frameHeight(elementBytes[offset + 3] & 255);
                break;
            case 3:
                height = sprites[elementBytes[offset + 2] & 255].frameHeight(0);
                break;
            case 4:
                offset += 2;
                for (int k = 0; k < 3; k++) {
                    height += measureHeight(offset);
                    for (int m = 0; m < 3; m++) {
                        offset += opLength(offset);
                    }
                }
                break;
            case 5:
                height = elementBytes[offset + 3] & 255;
                break;
            case 6:
                height = sprites[elementBytes[offset + 2] & 255].frameHeight(0);
                break;
            case 7:
            case 8:
            case 12:
                height = elementBytes[offset + 3] & 255;
                break;
            case 10:
                offset += 2;
                height += measureHeight(offset);
                break;
            case 11:
                offset += 2;
                for (int k = 0; k < 3; k++) {
                    height += measureHeight(offset);
                    offset += opLength(offset);
                }
                break;
            case 16:
                height = elementBytes[offset + 5] & 255;
                break;
            default:
                break;
        }
        return height;
    }

	/*
	 * Draws one layout element whose description is a byte record in elementBytes, starting at the
	 * offset passed as type. The record's first byte picks the kind of element and its second byte is
	 * a show flag. Later bytes hold sprite indices, frames, string ids, font numbers, colors and
	 * big-endian 32-bit numbers, which are unpacked inline and passed to sprite, text and rectangle
	 * helpers that all draw into the shared backBuffer. Static fields carry state between calls: the
	 * grade cursor gradeIndex, the cached tile color in lastTileColor, one layout table per wrapped string,
	 * and tempText, which each text element overwrites. mode and subState are read to pick special
	 * cases, so they must be current before drawing.
	 */
	private static int animCount;
	/**
	 * When set, kind 3 elements whose sprite index is even and between 0 and 22 get frame 1 of the
	 * next sprite drawn on top.
	 *
	 * Set while a selected marked sub-script runs; it switches elements to their alternate index
	 * and lets patchScript write inside the nested call.
	 */
	private static boolean bonusActive;
	/**
	 * Starts false; for kind 5 boxes it chooses between the tiled fill from workBuffer and
	 * drawBackdrop.
	 */
	private static boolean isOnline = false;
	/**
	 * One table per string sum that can wrap in kind 7, named by the sum. layoutMenuEntry is rerun
	 * only when index 1 differs from the current y, so each table needs at least two entries.
	 */
	private static int[] wrapLayout349, wrapLayout73, wrapLayout168, wrapLayout74;
	private static int[] wrapLayout75, wrapLayout10, wrapLayout76, wrapLayout16;
	private static int[] wrapLayout331, wrapLayout98, wrapLayout15, wrapLayout65;
	private static int[] wrapLayout86,wrapLayout85;
	/**
	 * Used as a 32 by 32 pixel tile, so it needs at least 1024 entries; every entry holds the same
	 * color.
	 */
	private static int[] workBuffer;
	/**
	 * Kind 3 compares these labels with Master, Gold, Silver and Bronze, and kind 7 shows them,
	 * always indexed by gradeIndex.
	 */
	private static String[] gradeLabels = new String[10]; 
	/** Current grade: the index into gradeLabels. */
	private static int gradeIndex = 0;
	
	static {
		
		// Fills all ten slots so gradeLabels[gradeIndex] is never null while gradeIndex stays in 0 to 9.
		for(int i = 0; i < gradeLabels.length; i++) {
			gradeLabels[i] = "G";
		} 
		
		
	}
	/**
	 * The anchor shifts x before any drawing: 1 moves it to the right edge with renderMode 8, 2 to
	 * the center with renderMode 1, anything else keeps the left edge with renderMode 4. For x 10,
	 * w 100, anchor 2, x becomes 60. fillScreen only matters for kind 5, where it replaces the
	 * record's box size with w and h.
	 */
	private static void drawElement(int type, boolean fillScreen, int x, int y, int w, int h, int anchor) {
		// Resets the clip to the whole 240 by 400 area, so a clipRect left by an earlier element
		// cannot cut this one.
		backBuffer.setClip(0, 0, 240, 400);
		int renderMode = 0;
		switch (anchor) {
			case 1:
				x += w;
				renderMode = 8;
				break;
			case 2:
				x += w / 2;
				renderMode = 1;
				break;
			default:
				renderMode = 4;
			}
		int dataOffset = type;
		// Masking with 0xFF reads record bytes as 0 to 255; the same pattern is used for every
		// field below.
		int elementType = elementBytes[dataOffset] & 0xFF;
		switch (elementType) {
		// Sprite cut to the element box: byte 2 is the sprite index, and bytes 3 and 4 are passed
		// to draw. The clip is set before the show flag is tested, so a hidden element still
		// leaves the clip at its box.
		case 1:
			// When Sprite.offsetMode is nonzero, kinds 1, 3, 7, 8 and 12 move 80 right and 80 up;
			// kind 5 handles it differently.
			if(Sprite.offsetMode != 0) {
				x += 80;
				y -= 80;
			}
			Sprite.clipRect(backBuffer, x, y, w, h);
			if (elementBytes[dataOffset + 1] == 0) {
				return;
			}
			if (sprites[elementBytes[dataOffset + 2] & 0xFF] == null) {
				return;
			}
			sprites[elementBytes[dataOffset + 2] & 0xFF].draw(backBuffer, x, y, elementBytes[dataOffset + 3] & 0xFF, elementBytes[dataOffset + 4] & 0xFF, renderMode, 0);
			break;

		// Byte 2 replaces the width except in the two mode and subState pairs, where the caller's
		// w is kept.
		case 16:
			if (elementBytes[dataOffset + 1] == 0) {
				break;
			}
			if ((mode != 3 || subState != 20) && (mode != 1 || subState != 38)) {
				w = elementBytes[dataOffset + 2] & 0xFF;
			}
			int subType = elementBytes[dataOffset + 3] & 0xFF;
			int entryType = elementBytes[dataOffset + 4] & 0xFF;
			// The first byte is shifted without a mask, so it keeps its sign: bytes 00 00 01 2C
			// give 300, and FF FF FF FF give -1.
			int x1 = elementBytes[dataOffset + 5] << 24 | (elementBytes[dataOffset + 6] & 0xFF) << 16
					| (elementBytes[dataOffset + 7] & 0xFF) << 8 | elementBytes[dataOffset + 8] & 0xFF;
			int x2 = elementBytes[dataOffset + 9] << 24 | (elementBytes[dataOffset + 10] & 0xFF) << 16
					| (elementBytes[dataOffset + 11] & 0xFF) << 8 | elementBytes[dataOffset + 12] & 0xFF;

			drawElement(entryType, x, y, w, subType, x1, x2);
			break;
		// Single sprite frame: byte 2 is the index and byte 3 is passed as the fourth draw
		// argument.
		case 3:
			if(Sprite.offsetMode != 0) {
				x += 80;
				y -= 80;
			}
			if (elementBytes[dataOffset + 1] == 0) {
				return;
			}
			if (sprites[elementBytes[dataOffset + 2] & 0xFF] == null) {
				return;
			}
			// Index 62 is replaced by a grade sprite, frame 1: Master 55, Gold 62, Silver 53,
			// Bronze 54. Any other label draws nothing for this element.
			if((elementBytes[dataOffset + 2] & 0xFF) == 62) {
				if(gradeLabels[gradeIndex].equals("Master")) {
					sprites[55].draw(backBuffer, x, y, 1, 0, 2, 0);
				}else if(gradeLabels[gradeIndex].equals("Gold")) {
					sprites[62].draw(backBuffer, x, y, 1, 0, 2, 0);
				}else if(gradeLabels[gradeIndex].equals("Silver")) {
					sprites[53].draw(backBuffer, x, y, 1, 0, 2, 0);
				}else if(gradeLabels[gradeIndex].equals("Bronze")) {
					sprites[54].draw(backBuffer, x, y, 1, 0, 2, 0);
				}
			}else {
				sprites[elementBytes[dataOffset + 2] & 0xFF].draw(backBuffer, x, y, 0, elementBytes[dataOffset + 3] & 0xFF, renderMode, 0);
			}
			// Each overlay uses sprite index plus one, for example index 4 draws sprites[5], and
			// then returns at once.
			if(bonusActive) {
				if((elementBytes[dataOffset + 2] & 0xFF) == 0) {
					sprites[1].draw(backBuffer, x, y, 1, 0, 2, 0);
					return;
				}
				else if((elementBytes[dataOffset + 2] & 0xFF) == 2) {
					sprites[3].draw(backBuffer, x, y, 1, 0, 2, 0);
					return;
				}
				else if((elementBytes[dataOffset + 2] & 0xFF) == 4) {
					sprites[5].draw(backBuffer, x, y, 1, 0, 2, 0);
					return;
				}
				else if((elementBytes[dataOffset + 2] & 0xFF) == 6) {
					sprites[7].draw(backBuffer, x, y, 1, 0, 2, 0);
					return;
				}
				else if((elementBytes[dataOffset + 2] & 0xFF) == 8) {
					sprites[9].draw(backBuffer, x, y, 1, 0, 2, 0);
					return;
				}
				else if((elementBytes[dataOffset + 2] & 0xFF) == 10) {
					sprites[11].draw(backBuffer, x, y, 1, 0, 2, 0);
					return;
				}
				else if((elementBytes[dataOffset + 2] & 0xFF) == 12) {
					sprites[13].draw(backBuffer, x, y, 1, 0, 2, 0);
					return;
				}
				else if((elementBytes[dataOffset + 2] & 0xFF) == 14) {
					sprites[15].draw(backBuffer, x, y, 1, 0, 2, 0);
					return;
				}
				else if((elementBytes[dataOffset + 2] & 0xFF) == 18) {
					sprites[19].draw(backBuffer, x, y, 1, 0, 2, 0);
					return;
				}
				else if((elementBytes[dataOffset + 2] & 0xFF) == 16) {
					sprites[17].draw(backBuffer, x, y, 1, 0, 2, 0);
					return;
				}
				else if((elementBytes[dataOffset + 2] & 0xFF) == 20) {
					sprites[21].draw(backBuffer, x, y, 1, 0, 2, 0);
					return;
				}
				else if((elementBytes[dataOffset + 2] & 0xFF) == 22) {
					sprites[23].draw(backBuffer, x, y, 1, 0, 2, 0);
					return;
				}
			}
			break;

		// Kinds 10, 4 and 11 all go through drawTiledText and differ only in the last two
		// arguments (3,1 here; 3,3 and 1,3 below).
		case 10:
			if (elementBytes[dataOffset + 1] == 0) {
				break;
			}
			
			drawTiledText(dataOffset, x, y, w, h, 3, 1);
			break;
		// Text element. Bytes 4 and 5 form a 16-bit string id, byte 6 is its argument, byte 7 is
		// the font and byte 8 is passed after the text.
		case 7:
			if(Sprite.offsetMode != 0) {
				x += 80;
				y -= 80;
			}
			if (elementBytes[dataOffset + 1] == 0) {
				break;
			}
			int stringId = (elementBytes[dataOffset + 4] & 0xFF) << 8 | elementBytes[dataOffset + 5] & 0xFF;
			int stringArg = elementBytes[dataOffset + 6] & 0xFF;
		    tempText = resolveString(tempText, stringId, stringArg);
			
			// In mode 1, subStates 47 to 50, string 346 is replaced by the current grade label,
			// and gradeIndex moves on with every draw. From 9 it shows label 9 and wraps to 0, so
			// repeated draws step through all ten labels.
			if(mode == 1 && (subState == 48 || subState == 47 
						|| subState == 50 || subState == 49) 
					&& (((elementBytes[dataOffset + 4] & 0xFF) << 8 | elementBytes[dataOffset + 5] & 0xFF) == 346)) {
				
					if(gradeIndex < 9) {
						tempText = new Label(gradeLabels[gradeIndex]);
						gradeIndex++;
					}else if(gradeIndex == 9) {
						tempText = new Label(gradeLabels[gradeIndex]);
						gradeIndex = 0;
					}
				
				
			}
			
			// Wrapping is tried only in mode 1, when the text measured in font byte 7 is wider
			// than w, and when string id plus argument matches a listed value. Id 340 with
			// argument 9 sums to 349 and matches, just as id 349 with argument 0 does.
			if (mode == 1 && setFontAndMeasure(elementBytes[dataOffset + 7] & 0xFF, tempText, 0, tempText.length()) > w
					&& ( (( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 349 
					|| (( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 15
					|| (( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 86	
					|| (( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 15
					|| (( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 65
					|| (( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 85
					|| (( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 76
					|| (( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 74
					|| (( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 75	
					|| (( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == -6
					|| (( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 10
					|| (( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 73
					|| (( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 168
					|| (( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 16
					|| (( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 331	
					|| (( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 98
					)){
							
					// Measures against a width of 70 and a limit of 60. Text that fits in 60 is
					// drawn through drawScrollText with offset 0 and flags 2 | renderMode, then
					// the method returns.
					int wrappedHeight = layoutLines(elementBytes[dataOffset + 7] & 0xFF, tempText, 0, tempText.length(), 70, 60);
					
					if(wrappedHeight <= 60) {
						drawScrollText(backBuffer, 0, x, y, elementBytes[dataOffset + 7] & 0xFF, tempText, elementBytes[dataOffset + 8] & 0xFF, 2 | renderMode);
						return;
					}
					
					// font 3 draws nothing once the text needs more than one block
					if((elementBytes[dataOffset + 7] & 0xFF) != 3) {
						// Undoes the centering shift, so the layout and draw calls below receive
						// the left edge.
						if(renderMode == 1) {
							x = x - w/2;
						}
						
						// Each matched sum has its own table, so layouts for different strings do
						// not overwrite one another. Layout is redone only when the element's y
						// has changed.
						if((( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 15) {
							if(wrapLayout15[1] != y) {
								layoutMenuEntry(wrapLayout15, 3, x, y, w, h, tempText, 
										elementBytes[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, elementBytes[dataOffset + 7] & 0xFF, 
									elementBytes[dataOffset + 8] & 0xFF, wrapLayout15,  1, 2);
						}
						if((( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 349) {
							if(wrapLayout349[1] != y) {
								layoutMenuEntry(wrapLayout349, 3, x, y, w, h, tempText, 
										elementBytes[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, elementBytes[dataOffset + 7] & 0xFF, 
									elementBytes[dataOffset + 8] & 0xFF, wrapLayout349,  1, 2);
						}
						if((( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 73) {
							if(wrapLayout73[1] != y) {
								layoutMenuEntry(wrapLayout73, 3, x, y, w, h, tempText, 
										elementBytes[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, elementBytes[dataOffset + 7] & 0xFF, 
									elementBytes[dataOffset + 8] & 0xFF, wrapLayout73, 1, 2);
						}
						if((( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 168) {
							if(wrapLayout168[1] != y) {
								layoutMenuEntry(wrapLayout168, 3, x, y, w, h, tempText, 
										elementBytes[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, elementBytes[dataOffset + 7] & 0xFF, 
									elementBytes[dataOffset + 8] & 0xFF, wrapLayout168, 1, 2);
						}
						if((( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 74) {
							if(wrapLayout74[1] != y) {
								layoutMenuEntry(wrapLayout74, 3, x, y, w, h, tempText, 
										elementBytes[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, elementBytes[dataOffset + 7] & 0xFF, 
									elementBytes[dataOffset + 8] & 0xFF, wrapLayout74, 1, 2);
						}
						if((( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 75) {
							if(wrapLayout75[1] != y) {
								layoutMenuEntry(wrapLayout75, 3, x, y, w, h, tempText, 
										elementBytes[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, elementBytes[dataOffset + 7] & 0xFF, 
									elementBytes[dataOffset + 8] & 0xFF, wrapLayout75, 1, 2);
						}
						if((( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 10) {
							if(wrapLayout10[1] != y) {
								layoutMenuEntry(wrapLayout10, 3, x, y, w, h, tempText, 
										elementBytes[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, elementBytes[dataOffset + 7] & 0xFF, 
									elementBytes[dataOffset + 8] & 0xFF, wrapLayout10, 1, 2);
						}
						if((( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 76) {
							if(wrapLayout76[1] != y) {
								layoutMenuEntry(wrapLayout76, 3, x, y, w, h, tempText, 
										elementBytes[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, elementBytes[dataOffset + 7] & 0xFF, 
									elementBytes[dataOffset + 8] & 0xFF, wrapLayout76, 1, 2);
						}
						if((( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 16) {
							if(wrapLayout16[1] != y) {
								layoutMenuEntry(wrapLayout16, 3, x, y, w, h, tempText, 
										elementBytes[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, elementBytes[dataOffset + 7] & 0xFF, 
									elementBytes[dataOffset + 8] & 0xFF, wrapLayout16, 1, 2);
						}
						if((( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 86) {
							if(wrapLayout86[1] != y) {
								layoutMenuEntry(wrapLayout86, 3, x, y, w, h, tempText, 
										elementBytes[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, elementBytes[dataOffset + 7] & 0xFF, 
									elementBytes[dataOffset + 8] & 0xFF, wrapLayout86, 1, 2);
						}
						if((( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 65) {
							if(wrapLayout65[1] != y) {
								layoutMenuEntry(wrapLayout65, 3, x, y, w, h, tempText, 
										elementBytes[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, elementBytes[dataOffset + 7] & 0xFF, 
									elementBytes[dataOffset + 8] & 0xFF, wrapLayout65, 1, 2);
						}
						if((( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 85) {
							if(wrapLayout85[1] != y) {
								layoutMenuEntry(wrapLayout85, 3, x, y, w, h, tempText, 
										elementBytes[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, elementBytes[dataOffset + 7] & 0xFF, 
									elementBytes[dataOffset + 8] & 0xFF, wrapLayout85, 1, 2);
						}
						if((( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 331) {
							if(wrapLayout331[1] != y) {
								layoutMenuEntry(wrapLayout331, 3, x, y, w, h, tempText, 
										elementBytes[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, elementBytes[dataOffset + 7] & 0xFF, 
									elementBytes[dataOffset + 8] & 0xFF, wrapLayout331, 1, 2);
						}
						if((( (elementBytes[dataOffset + 4] & 0xFF ) << 8 | elementBytes[dataOffset + 5] & 0xFF ) + (elementBytes[dataOffset + 6] & 0xFF )) == 98) {
							if(wrapLayout98[1] != y) {
								layoutMenuEntry(wrapLayout98, 3, x, y, w, h, tempText, 
										elementBytes[dataOffset + 7] & 0xFF, false, 1, 30, true);
							}
							drawMenuEntry(backBuffer, x, y, w, h, tempText, elementBytes[dataOffset + 7] & 0xFF, 
									elementBytes[dataOffset + 8] & 0xFF, wrapLayout98,  1, 2);
						}
					
					}
					// Returns even when no table matched the sum, so the wrapped path never falls
					// through to the single-line draw below.
					return;
			}
			// Plain single line in font byte 7, with byte 8 passed through and flags 16 |
			// renderMode.
			drawTextLine(x, y, elementBytes[dataOffset + 7] & 0xFF, tempText, 0, tempText.length(), elementBytes[dataOffset + 8] & 0xFF,
					16 | renderMode);
			
			break;
		// Same as kind 10, but passes 3 and 3 to drawTiledText.
		case 4:
			if (elementBytes[dataOffset + 1] == 0) {
				break;
			}
			drawTiledText(dataOffset, x, y, w, h, 3, 3);
			break;
		// Box. Under offsetMode a full-width box of 240 is widened to 400 instead of being
		// shifted.
		case 5:
			if(Sprite.offsetMode != 0) {
				if(w == 240) {
					w = 400;
				}else {
					x += 80;
					y -= 80;
				}
			}
			if (elementBytes[dataOffset + 1] == 0) {
				break;
			}
			int boxW;
			int boxH; 
			// Without fillScreen the size comes from bytes 2 and 3, so each side is at most 255.
			if (!fillScreen) {
				boxW = elementBytes[dataOffset + 2] & 0xFF;
				boxH = elementBytes[dataOffset + 3] & 0xFF;
			} else {
				boxH = h;
				boxW = w;
			}

			backBuffer.setClip(0, 0, 240, 400);
			// A negative byte 13 (high bit set) draws a shadow one pixel right and down, in the
			// RGB color from bytes 10 to 12, under the box.
			if (elementBytes[dataOffset + 13] < 0) {
				int shadowColor = (elementBytes[dataOffset + 10] & 0xFF) << 16
						| (elementBytes[dataOffset + 11] & 0xFF) << 8 | elementBytes[dataOffset + 12] & 0xFF;
				backBuffer.setColor(shadowColor);
				Sprite.fillRect(backBuffer, x + 1, y + 1, boxW, boxH);
			}

			// Byte 14 other than 255 selects a textured fill: tiles built from workBuffer when isOnline
			// is set, drawBackdrop otherwise. Only byte 14 equal to 255 reaches the plain fill and
			// outline below.
			if (isOnline && (elementBytes[dataOffset + 14] & 0xFF) != 255) {
				// Byte 14 fills the top 8 bits, and bytes 4 to 6 fill the rest.
				int tileColor = (elementBytes[dataOffset + 14] & 0xFF) << 24 | (elementBytes[dataOffset + 4] & 0xFF) << 16
						| (elementBytes[dataOffset + 5] & 0xFF) << 8 | elementBytes[dataOffset + 6] & 0xFF;
				// refill the 32x32 tile only when its color changes
				if (lastTileColor != tileColor) {
					for (int i = 0; i < 1024; i++) {
						workBuffer[i] = tileColor;
					}

					lastTileColor = tileColor;
				}

				Sprite.clipRect(backBuffer, x, y, boxW, boxH);

				// Steps in 32-pixel tiles and lets the clip trim the overhang: a 70-wide box gets
				// columns at x, x+32 and x+64.
				for (int tileX = x; tileX < x + boxW; tileX += 32) {
					for (int tileY = y; tileY < y + boxH; tileY += 32) {
						Sprite.drawRgb(backBuffer, workBuffer, tileX, tileY, 32, 32, true);
					}
				}

				return;
			}

			if (!isOnline && (elementBytes[dataOffset + 14] & 0xFF) != 255) {
				fillBackground(backBuffer, x, y, boxW, boxH);
				return;
			}
			// Plain box: fill color from bytes 4 to 6, outline color from bytes 7 to 9.
			backBuffer.setColor((elementBytes[dataOffset + 4] & 0xFF) << 16 | (elementBytes[dataOffset + 5] & 0xFF) << 8
					| elementBytes[dataOffset + 6] & 0xFF);
			Sprite.fillRect(backBuffer, x, y, boxW, boxH);
			backBuffer.setColor((elementBytes[dataOffset + 7] & 0xFF) << 16 | (elementBytes[dataOffset + 8] & 0xFF) << 8
					| elementBytes[dataOffset + 9] & 0xFF);
			// Drawing with size minus one keeps the outline's right and bottom edges inside the
			// box.
			Sprite.drawRect(backBuffer, x, y, boxW - 1, boxH - 1);
			break;
		// Bar. Bytes 5 to 8 hold a value and signed byte 4 holds a maximum. When the value is
		// below the maximum, the width is scaled: w 120, maximum 10, value 4 gives 48. The sprite
		// from byte 2 is then repeated byte 3 times, each step advancing by the width of frame 0,
		// and the clip trims the row to the scaled width.
		case 6:
			if (elementBytes[dataOffset + 1] == 0) {
				break;
			}
			int progress;
			if ((progress = (elementBytes[dataOffset + 5] & 0xFF) << 24 | (elementBytes[dataOffset + 6] & 0xFF) << 16
					| (elementBytes[dataOffset + 7] & 0xFF) << 8 | elementBytes[dataOffset + 8] & 0xFF) < elementBytes[dataOffset + 4]) {
				w = progress * w / elementBytes[dataOffset + 4];
			}

			Sprite.clipRect(backBuffer, x, y, w, h);
			int repeat = elementBytes[dataOffset + 3] & 0xFF;

			while (repeat > 0) {
				sprites[elementBytes[dataOffset + 2] & 0xFF].draw(backBuffer, x, y, 0, elementBytes[dataOffset + 9] & 0xFF, renderMode, 0);
				x += sprites[elementBytes[dataOffset + 2] & 0xFF].frameWidth(0);
				--repeat;
			}
			break;
		// Wrapped text block using the same string fields as kind 7, with byte 9 zero asking for a
		// background.
		case 8:
			if(Sprite.offsetMode != 0) {
				x += 80;
				y -= 80;
			}
			if (elementBytes[dataOffset + 1] == 0) {
				break;
			}
			stringId = (elementBytes[dataOffset + 4] & 0xFF) << 8 | elementBytes[dataOffset + 5] & 0xFF;
			stringArg = elementBytes[dataOffset + 6] & 0xFF;
			tempText = resolveString(tempText, stringId, stringArg);
			int textHeight = layoutLines(elementBytes[dataOffset + 7] & 0xFF, tempText, 0, tempText.length(), w, h);
			if (elementBytes[dataOffset + 9] == 0) {
				// Centers shorter text vertically and shrinks the background to fit: h 60 and text
				// height 20 give y + 20 and h 20.
				if (textHeight < h) {
					y += (h - textHeight) / 2;
					h = textHeight;
				}

				backBuffer.setClip(0, 0, 240, 400);
				backBuffer.setColor(
						(elementBytes[dataOffset + 10] & 0xFF) << 16 | (elementBytes[dataOffset + 11] & 0xFF) << 8
								| elementBytes[dataOffset + 12] & 0xFF);
				// The fill is skipped for the one color value 16777214; the text is still drawn.
				if (((elementBytes[dataOffset + 10] & 0xFF) << 16 | (elementBytes[dataOffset + 11] & 0xFF) << 8
								| elementBytes[dataOffset + 12] & 0xFF) != 16777214) {
					// The fill reaches one pixel left of x and three pixels past w.
					Sprite.fillRect(backBuffer, x - 1, y, w + 4, h);
				}
			}

			drawScrollText(backBuffer, scrollOffset, x, y, elementBytes[dataOffset + 7] & 0xFF, tempText, elementBytes[dataOffset + 8] & 0xFF,
					16 | renderMode);
			break;
		// Number element. Bytes 6 to 9 hold a signed value, byte 4 is the font and byte 5 is
		// passed after the text.
		case 12:
			if(Sprite.offsetMode != 0) {
				x += 80;
				y -= 80;
			}
			if (elementBytes[dataOffset + 1] == 0) {
				break;
			}
			int num;
			int digitsWritten;
			// Values from -999 to 999 are written straight into numberText: -42
			// becomes "-42" with length 3.
			if ((num = (elementBytes[dataOffset + 6] & 0xFF) << 24 | (elementBytes[dataOffset + 7] & 0xFF) << 16
					| (elementBytes[dataOffset + 8] & 0xFF) << 8 | elementBytes[dataOffset + 9] & 0xFF) < 1000 && num > -1000) {
				int len = 0;
				if (num < 0) {
					len = 1;
					numberText.setCharAt(0, '-');
					num = -num;
				}

				if (num < 10) {
					numberText.setCharAt(len, (char) (num + 48));
					++len;
				} else if (num < 100) {
					numberText.setCharAt(len, (char) (num / 10 + 48));
					numberText.setCharAt(len + 1, (char) (num % 10 + 48));
					len += 2;
				} else {
					int lastTwo = num % 100;
					numberText.setCharAt(len, (char) (num / 100 + 48));
					numberText.setCharAt(len + 1, (char) (lastTwo / 10 + 48));
					numberText.setCharAt(len + 2, (char) (num % 10 + 48));
					len += 3;
				}

				drawTextLine(x, y, elementBytes[dataOffset + 4] & 0xFF, numberText, 0, len,
						elementBytes[dataOffset + 5] & 0xFF, 16 | renderMode);
			} else {
				// Larger values, and -1000 or less, use a fixed digit count from byte 2. A nonzero byte 3 keeps
				// leading zeros; otherwise a zero is printed only after the first nonzero digit or
				// in the last place.
				byte[] digitChars = digitBuffer;
				int digitCount = elementBytes[dataOffset + 2];
				int leadingZeros = elementBytes[dataOffset + 3];
				int pos = digitCount;
				boolean keepZeros = leadingZeros != 0;
				digitsWritten = 0;
				if (num < 0) {
					digitsWritten = 1;
					digitChars[0] = 45;
					num = -num;
				}

				// The divisor starts at 10 to the power digitCount - 1: for 5 digits it is 10000.
				pos -= 1;
				int divisor = 1;

				while (pos > 0) {
					divisor *= 10;
					--pos;
				}

				// Tracing digitCount 5 and value 1234: the first digit 0 is skipped, giving
				// "1234", or "01234" when zeros are kept. digitsWritten counts the bytes written so
				// far.
				for (pos = digitCount; pos > 0; --pos) {
					int digit;
					if ((digit = (num / divisor) % 10) != 0 || keepZeros || pos == 1) {
						digitChars[digitsWritten + 0] = (byte) (digit + 48);
						++digitsWritten;
						keepZeros = true;
					}

					divisor /= 10;
				}

				// Builds a Text from the first digitsWritten bytes and keeps a copy in longNumberText,
				// which is then drawn.
				Label digitsText = readString(digitChars, 0, digitsWritten);
				longNumberText = digitsText.copy();
				drawTextLine(x, y, elementBytes[dataOffset + 4] & 0xFF, longNumberText, 0, digitsWritten,
						elementBytes[dataOffset + 5] & 0xFF, 16 | renderMode);
			}
			break;
		// Same as kind 10, but passes 1 and 3 to drawTiledText.
		case 11:
			if (elementBytes[dataOffset + 1] == 0) {
				break;
			}
			drawTiledText(dataOffset, x, y, w, h, 1, 3);
		}

	}

    /*
     * Interprets a byte-coded layout script held in menuScript and draws its elements through
     * backBuffer, keeping all interpreter state in static fields. runNode reads one node at
     * dataOffset and places its box relative to the parent's origin. The current mode and the node's
     * tag can then adjust or replace the drawing, and the method recurses into the node's children.
     * Sub-script nodes jump through a table at subroutineTable and run against elementBytes after patchScript
     * has written values into it. restoreScript must run before each patch pass so a sub-script starts from
     * unpatched bytes. syncVariables moves values between menuVars and settings through a record
     * table, and setSoftKeys stores the cursor cell.
     */
    // ---------------------------------------------------------------------
    //  Procedural bytecode renderer
    // ---------------------------------------------------------------------
    /**
     * Cursor row on the current screen, kept between 0 and cursorCount - 1 by the wrap rules in
     * applyButtons.
     */
    static int currentIndex;
    /**
     * Stack of boxes saved by nodes that have an end element, so that element can still be drawn
     * after the children have overwritten nodeBox; at most eight levels, counted by cellGridDepth.
     */
    private  static  int[][]  cellGrid = new int[8][4];
    private static int   cellGridDepth;
    /**
     * Start in menuScript of the subroutine table: entry n is the 16-bit little-endian start
     * offset at subroutineTable + 2n.
     */
    private static int   subroutineTable;
    public static int    lineLimit;
    /**
     * Offset of the current screen's key-action script in menuScript; applyButtons and
     * isSelectionPending act only when it is above zero, and enterState resets it to -1.
     */
    private static int   keyScript;
    /**
     * Zero lets every marked sub-script set bonusActive; otherwise only the one whose running
     * marker count equals currentIndex does.
     */
    private static int   markerFilter;
    /**
     * Only slots 1, 6, 7 and 8 are read here: the x and y shifts for clipped nodes, a positive
     * switch for the vertical range test, and that range's exclusive upper bound.
     *
     * Two groups of five ints at bases 0 and 5: position, the 16-bit value read at that position,
     * maximum (-1 when the group is absent), a short read from the header, and the offset of the
     * 16-bit value table.
     *
     * collectItemBoxes subtracts indices 1 and 6 as offsets and uses 7 and 8 as a visible range;
     * updateFlagBits compares indices 0 to 2 and 5 to 7 for arrow states.
     *
     * handlePointer uses index 5 as the first item it hit-tests and subtracts index 7 (when
     * positive) from the item count.
     */
    private static int[] scrollCounters            = new int[10];
    private static int[] sizeScratch = new int[6];
    /**
     * Last flag-sprite group loaded per slot, so loadFlagSprite reloads only when the group
     * changes.
     */
    private static int[] loadedFlagGroups = new int[2];

    private static boolean     drawEnabled = true;
    /**
     * Extra x shift added to elements while slideTarget is positive; runNode grows it by one per
     * drawn element until it reaches slideTarget.
     */
    private static int                         slideOffset;
    static int                          stateFlag;
    /**
     * Number of tag 47 draws allowed before drawEnabled is cleared and the element is hidden.
     */
    private static int                             tickLimit;
    /**
     * Subtracted from the height of every end element when it is drawn.
     */
    private static int                            heightTrim;
    /**
     * First currentIndex whose hexagon values come from menuVars; those lookups subtract 2 from
     * currentIndex, which matches this initial value.
     */
    private static int                            firstCustomIndex        = 2;
    private static int                          slideTarget;
    private static int                        phase       = 0;
    /**
     * Two colours per hexagon pass: index 2n is the usual colour of pass n and 2n+1 its alternate.
     *
     * Two colours per side at side*2 and side*2+1: the primary colour and the secondary colour
     * from record byte 21.
     */
    public static int[] colorCache;

    /**
     * Mode in which enterState last ran; exit work for the old sub-state runs only while this
     * still equals mode.
     */
    private static int activeIndex = -1;

    public static int currentTeam = -1;

    /**
     * Returns the byte length of the op whose code is at elementBytes[offset]. Simple codes have
     * fixed lengths. For 0x04 and 0x0A/0x0B the length is two header bytes plus recursive
     * measurements at offset + 2. Unknown codes give 0. For example, 0x0A whose byte at offset + 2
     * is 0x01 measures 2 + 3 * 5 = 17.
     */
    private static int opLength(int offset)
    {
        int size = 0;
        // The mask reads the code as an unsigned byte.
        switch (elementBytes[offset] & 0xff) {
            case 0x01:
                size = 5;
                break;
            case 0x03:
                size = 4;
                break;
            case 0x05:
                size = 15;
                break;
            case 0x06:
                size = 10;
                break;
            case 0x07:
                size = 9;
                break;
            case 0x08:
                size = 13;
                break;
            case 0x10:
                size = 21;
                break;
            case 0x04:
                size += 2; // skip slot
                offset += 2;
                for (int i = 0; i < 9; i++)
                    size += opLength(offset);
                break;
            case 0x0A:
            case 0x0B:
                size += 2; // skip
                offset += 2;
                for (int i = 0; i < 3; i++)
                    size += opLength(offset);
                break;

        }

        return size;
    }


    /**
     * Restores elementBytes from menuScript[elementTable, fontTable), undoing every byte patchScript
     * wrote; the copy length is fontTable - elementTable, so fontTable must not be below elementTable.
     */
    private static void restoreScript()
    {
        System.arraycopy(menuScript, elementTable, elementBytes, 0, fontTable - elementTable);
    }

    /**
     * Reads a patch list: a count, then per entry an element index, a skip, a control byte, an
     * optional index byte, and literal bytes when neither flag bit is set. Each patch writes
     * (control & 7) bytes, starting at the element's 16-bit table entry plus skip plus one. The
     * same reads run when doWrite is false, so the stream is consumed exactly as it would be when
     * writing.
     */
    private static void patchScript(boolean doWrite)
    {
        int i = 0;
        int condIdx;
        int operand3;

        int totalEntries = ReadByte();

        while (i < totalEntries) {
            int targetIndex = ReadByte();
            int skipData = ReadByte();
            // Example: targetIndex 3 reads the entry at bytes 6 and 7; an entry of 0x0120 with
            // skip 4 writes from offset 0x125.
            int targetOffset = (targetIndex << 1);
            int targetByteOffset = elementBytes[targetOffset] & 0xff | (elementBytes[targetOffset + 1] & 0xff) << 8;
            int target = targetByteOffset + skipData + 1;
            int conditionCount = ReadByte();
            condIdx = 0;
            int indexBase = 0;
            // Bits 0x40 and 0x80 both take values from state rather than the stream, and both
            // require the extra index byte, though only 0x80 reads it.
            if ((conditionCount & 0xC0) != 0) {

                indexBase = ReadByte();
            }

            // Only the low three bits count bytes, so at most seven are written per entry; with
            // 0x80 and a count of 2 the shift is 8 and then 0, giving the flag's second byte and
            // then its low byte.
            while (condIdx < (conditionCount & 0x7)) {

                if ((conditionCount & 0x40) != 0) {
                    // Writes 1 or 0 and consumes nothing from the stream.
                    operand3 = 0;
                    if (scrollCounters[7] > 0 || lineCount > lineLimit) {
                        operand3 = 1;
                    }
                } else if ((conditionCount & 0x80) != 0) {
                    // bytes of the flag word, most significant first
                    operand3 = menuVars[indexBase] >> ((conditionCount & 7) - 1 - condIdx << 3) & 0xff;
                } else {
                    operand3 = ReadByte();
                }

                if (doWrite) {

                    elementBytes[target] =  ((byte) operand3);
                }

                condIdx++;
                target++;
            }
            i++;


        }

    }


    /**
     * Runs one node at dataOffset and then its children, returning the marker count so siblings
     * keep numbering markers in order. offsetX and offsetY are the parent's child origin. A
     * clipMode of 1 asks for the scroll shift and range test, and 2 suppresses drawing for this
     * node and, through the value passed down, its children.
     */
    private static int runNode(int markerCount, int clipMode, int offsetX, int offsetY)
    {
        // 255 means none, both here and for element indices.
        int endElement = 255;

        // p aliases the shared nodeBox, so child calls overwrite it; anything needed after the
        // children is copied out first.
        int[] p = nodeBox;
        int op = ReadByte();
        // Four 16-bit little-endian values: x, y and the two sizes of the node's box.
        for (int i = 0; i < 4; ++i) {
            int value = menuScript[dataOffset] & 0xff | (menuScript[dataOffset + 1] & 0xff) << 8;
            dataOffset += 2;
            p[i] = value;
        }

        // The clip request is consumed here. It clears to 0, or becomes 2 when the shifted y falls
        // outside [0, scrollCounters[8]) while scrollCounters[7] is positive; with scrollCounters[6] = 50, a y of 40
        // becomes -10 and is hidden.
        if ((clipMode & 1) != 0) {
            clipMode = 0;
            p[0] -= scrollCounters[1];
            p[1] -= scrollCounters[6];
            if (scrollCounters[7] > 0) {
                if (p[1] < 0 || p[1] >= scrollCounters[8]) {
                    clipMode = 2;
                }
            }
        }

        // childX and childY are taken after the parent offset, so children are placed relative to
        // this node's final position.
        p[0] += offsetX;
        p[1] += offsetY;
        int childX = p[0];
        int childY = p[1];
        int element;
        int childCount;
        int drawMode;

        // Container node: reads a child count, then an element, an alternate element, a clip byte
        // and an end element, each present only when its op bit is set, in this order.
        if ((op & 3) < 2) { // 0x00 0x01
            int altElement = 255;
            element = 255;
            childCount = ReadByte();
            if ((op & 0x80) != 0) {
                element = ReadByte();
            }
            if ((op & 0x40) != 0) {
                altElement = ReadByte();
            }

            if (bonusActive && altElement != 255) {
                element = altElement;
            }

            // The byte is skipped and the children inherit clipMode 1, so each of them gets the
            // scroll shift and range test.
            if ((op & 0x20) != 0) {
                ReadByte();
                clipMode = 1;
            }

            // Only the children's origin moves; this node's own x is unchanged.
            if ((op & 0x10) != 0)
                childX -= scrollCounters[1];

            if ((op & 8) != 0)
                endElement = ReadByte();

            // Keeps this container's box in p[4..7] for children whose tags lay themselves out
            // inside it.
            System.arraycopy(p,0,p,4,4);
            drawMode = 0;
        } else if ((op & 3) == 3) {
            // call into a sub-script
            int subroutine = ReadByte();
            // Fresh bytes are copied in, and the patch list that follows the subroutine number is
            // always applied.
            restoreScript();
            patchScript(true);
            // A marked call becomes active when markerFilter is 0 or its number equals
            // currentIndex; four bytes and a length-prefixed block follow and are skipped, and the
            // marker number advances.
            if ((op & 0x80) != 0) {
                if (markerFilter == 0 || currentIndex == markerCount) {
                    bonusActive = true;
                    keyScript = dataOffset;
                }

                dataOffset += 4;
                int skip = ReadByte();
                dataOffset += skip;
                markerCount++;
            }


            // The caller's position is saved and restored around the sub-script, so the stream
            // resumes right after this node; the sub-script's own patches are written only while
            // bonusActive is set.
            int savedOffset = dataOffset;
            dataOffset = menuScript[subroutineTable + (subroutine << 1)] & 0xff | (menuScript[subroutineTable + (subroutine << 1) + 1] & 0xff) << 8;
            ReadByte();
            patchScript(bonusActive);
            runNode(markerCount, clipMode, childX, childY);
            // Clearing the flag and copying the bytes back leaves no patch or alternate element
            // active for later siblings.
            bonusActive = false;
            restoreScript();
            dataOffset = savedOffset;

            // A call node draws nothing itself and has no children of its own.
            return markerCount;
        } else {
            // Leaf node: element and draw-mode bytes, no children; p[4..7] still hold whatever box
            // the last container stored.
            element = ReadByte();
            drawMode = ReadByte();
            childCount = 0;
        }

        // A clipMode of 2 hides this node's element and end element, but its children still run.
        if ((clipMode & 2) != 0) {
            element = 255;
            endElement = 255;
        }

        if (element != 255 && (clipMode & 2) == 0) {
            // Looks up the element index in elementBytes's 16-bit little-endian table, two bytes per
            // index; this entry is what drawElement receives.
            int elementOffset = elementBytes[element << 1] & 0xff | (elementBytes[(element << 1) + 1] & 0xff) << 8;
            // The draw mode's upper bits select a tag; its low two bits go to drawElement.
            int tag = drawMode >> 2;
            int nodeX = p[0];
            int nodeY = p[1];
            int nodeWidth = p[2];
            int nodeHeight = p[3];
            boolean visible = true;
            // While drawEnabled is clear, mode 1 with subState 23 hides the element.
            if (mode == 1 && subState == 23 && !drawEnabled) {
                visible = false;
            }

            switch (mode) {
                // In mode 1 a tag can change renderer state, draw extra graphics, or move p[0] and
                // p[1] before the element is drawn.
                case 1:
                    if (tag == 35) {
                        if (bonusActive) {
                            slideTarget = 15;
                        }
                    } else if (tag == 36) {
                        slideTarget = 0;
                    } else if (tag == 40) {
                        BoardEngine.paintBracket(backBuffer);
                    } else if (tag == 41) {
                        // Ten markers are drawn back from the box's bottom-right corner; a marker
                        // uses the odd frame of its pair when the current slot value equals entry
                        // j of its group.
                        backBuffer.setClip(nodeX, nodeY, nodeWidth, nodeHeight);
                        sprites[59].draw(backBuffer, nodeX, nodeY, 0, 0, 20, 0);
                        int bottom = nodeY + nodeHeight;
                        int right = nodeX + nodeWidth;

                        for (int j = 1; j < 11; ++j) {
                            int highlight = 0;
                            if (Effects.careerRoles[menuVars[3]] == Effects.formations[Effects.careerFormations[menuVars[3]]][j]) {
                                highlight = 1;
                            }

                            sprites[60].draw(backBuffer, right - pitchMarkers[j][0], bottom - pitchMarkers[j][1], (pitchMarkers[j][2] << 1) + highlight, 0, 3, 0);
                        }
                    } else if (tag == 47) {
                        // Each tag 47 draw counts one tick; once tickLimit is exceeded, the
                        // element is hidden.
                        ++idleTicks;
                        drawEnabled = true;
                        if (idleTicks > tickLimit) {
                            drawEnabled = false;
                            visible = false;
                        }
                    } else if (tag == 48) {
                        drawEnabled = true;
                    } else if (tag == 44 || tag == 45) // hexagon chart
                    {
                        int[] hexPoints = new int[12];
                        // Centre of the box, one less than the exact middle: a box at x 10 with
                        // width 40 gives 29.
                        int hexCentreX = nodeX + (nodeWidth >> 1) - 1;
                        int hexCentreY = nodeY + (nodeHeight >> 1) - 1;
                        // Maps loop order to vertex slot, so pair t fills two opposite vertices: t
                        // = 0 fills slots 3 and 0, t = 1 fills 4 and 1, and t = 2 fills 5 and 2.
                        int[] hexSlots = {3, 0, 4, 1, 5, 2};
                        backBuffer.setClip(0, 0, 240, 400);
                        sprites[51].draw(backBuffer, nodeX, nodeY, 0, 0, 20, 0);
                        // The frame is currentTeam + 1, except that team 5 shares frame 5 with
                        // team 4.
                        int frame = (currentTeam + 1);
                        if (currentTeam == 5) {
                            --frame;
                        }
                        sprites[51].draw(backBuffer, nodeX, nodeY, frame, 0, 20, 0);
                        if (tag == 44) {
                            backBuffer.setColor(0xFFCC33);
                            int idx2 = 0;
                            for (int t = 0; t < 3; ++t) {
                                for (int gg = 0; gg < 2; ++gg) {
                                    int z = hexSlots[idx2];
                                    // Clamps the value to 55..100 and maps it linearly to a radius
                                    // of 0..28: 100 gives 28, and 77 gives 28 * 22 / 45 = 13.
                                    int clampedValue = MathUtil.min(settings[z + 33], 100);
                                    int hexRadius = MathUtil.max(clampedValue, 55);
                                    hexRadius = 28 * (hexRadius - 55) / 45;
                                    int idx = (gg == 0) ? 1 : -1;
                                    // The cos and sin products are shifted right 16 bits, so those
                                    // results act as fixed-point factors with 16 fraction bits.
                                    hexPoints[z << 1] = hexCentreX + (idx * ((hexRadius * MathUtil.cos(t * 42)) >> 16));
                                    hexPoints[(z << 1) + 1] = hexCentreY + (idx * ((hexRadius * MathUtil.sin(t * 42)) >> 16));
                                    ++idx2;
                                }
                            }
                            // Joins the six vertices in slot order, with slot 5 closing back to
                            // slot 0.
                            for (int t = 0; t < 6; ++t) {
                                int fromX = hexPoints[t << 1];
                                int fromY = hexPoints[(t << 1) + 1];
                                int toX;
                                int toY;
                                if (t == 5) {
                                    toX = hexPoints[0];
                                    toY = hexPoints[1];
                                } else {
                                    toX = hexPoints[(t + 1) << 1];
                                    toY = hexPoints[((t + 1) << 1) + 1];
                                }
                                backBuffer.drawLine(fromX, fromY, toX, toY);
                            }
                        }

                        else {
                            int passes;
                            // Two outlines are drawn only for subStates 17, 18 and 40.
                            if ((subState != 17) && (subState != 18) && (subState != 40)) {
                                passes = 1;
                            } else {
                                passes = 2;
                            }

                            int[] hexValues = grid[0];

                            // For subState 0 or 1 with a custom index, the six values come from
                            // four menuVars blocks offset by currentIndex - 2.
                            if ((subState == 0 || subState == 1) && currentIndex >= firstCustomIndex) {
                                sizeScratch[0] = menuVars[33 + (currentIndex - 2)];
                                sizeScratch[1] = menuVars[44 + (currentIndex - 2)];
                                sizeScratch[2] = menuVars[55 + (currentIndex - 2)];
                                sizeScratch[3] = menuVars[66 + (currentIndex - 2)];
                                sizeScratch[4] = menuVars[55 + (currentIndex - 2)];
                                sizeScratch[5] = menuVars[55 + (currentIndex - 2)];
                                hexValues = sizeScratch;
                            }

                            for (int oo = 0; oo < passes; ++oo) {

                                // This reloads grid[oo] unless subState is 0 with a custom index,
                                // so subState 1 ends up using grid values.
                                if (subState != 0 || currentIndex < firstCustomIndex) {
                                    hexValues = grid[oo];
                                }
                                // The alternate colour is used when the low byte exceeds value >>
                                // 16 and the middle byte exceeds the low byte.
                                if ((colorCache[oo << 1] & 0xFF) > colorCache[oo << 1] >> 16 && (colorCache[oo << 1] >> 8 & 0xFF) > (colorCache[oo << 1] & 0xFF)) {
                                    backBuffer.setColor(colorCache[(oo << 1) + 1]);
                                } else {
                                    backBuffer.setColor(colorCache[oo << 1]);
                                }
                                int idx3 = 0;
                                for (int t = 0; t < 3; ++t) {
                                    for (int idx2 = 0; idx2 < 2; ++idx2) {
                                        int z = hexSlots[idx3];
                                        // The radius scales the value by 28/90: 90 gives 28, and
                                        // 45 gives 14.
                                        int hexRadius = hexValues[idx3] * 28 / 90;
                                        int sign = idx2 == 0 ? 1 : -1;
                                        hexPoints[z << 1] = hexCentreX + (sign * ((hexRadius * MathUtil.cos(t * 42)) >> 16));
                                        hexPoints[(z << 1) + 1] = hexCentreY + (sign * ((hexRadius * MathUtil.sin(t * 42)) >> 16));
                                        ++idx3;
                                    }
                                }
                                for (int t = 0; t < 6; ++t) {
                                    int fromX = hexPoints[t << 1];
                                    int fromY = hexPoints[(t << 1) + 1];
                                    int toX;
                                    int toY;
                                    if (t == 5) {
                                        toX = hexPoints[0];
                                        toY = hexPoints[1];
                                    } else {
                                        toX = hexPoints[(t + 1) << 1];
                                        toY = hexPoints[((t + 1) << 1) + 1];
                                    }
                                    int fromDx = (MathUtil.cos(t * 42)) >> 16;
                                    int fromDy = (MathUtil.sin(t * 42)) >> 16;
                                    int toDx;
                                    int toDy;

                                    if (t == 5) {
                                        toDx = (MathUtil.cos(0)) >> 16;
                                        toDy = (MathUtil.sin(0)) >> 16;
                                    } else {
                                        toDx = (MathUtil.cos((t + 1) * 42)) >> 16;
                                        toDy = (MathUtil.sin((t + 1) * 42)) >> 16;
                                    }

                                    backBuffer.drawLine(fromX, fromY, toX, toY);
                                    // Each edge is drawn a second time, moved by the shifted-down
                                    // cos and sin values.
                                    backBuffer.drawLine(fromX + fromDx, fromY + fromDy, toX + toDx, toY + toDy);
                                }
                            }


                        }
                    }

                    // Tag 1 keeps the container's x and centres the element vertically: a
                    // container at y 100 with height 40 and an element of height 10 gives y 115.
                    if (tag == 1)
                    {
                        p[0] = (short) p[4];
                        p[1] = (short) (p[5] + p[7] / 2 - p[3] / 2);
                    }
                    // Tags 2..11 become positions 1..10, spread over the columns of
                    // Effects.groupCounts[menuVars[1]], whose entry 0 is the column count and
                    // whose later entries are rows per column. Position 5 with columns of 4 and 6
                    // rows lands in the second column, first row: x two thirds across and y one
                    // seventh down the container.
                    if (tag >= 2 && tag <= 11) {
                        int slotRow = 0;
                        int slotRowCount = 0;
                        int slotColumnCount = Effects.groupCounts[menuVars[1]][0];
                        int slotColumn = 0;
                        --tag;

                        for (int columnNo = 0; columnNo < slotColumnCount; ++columnNo) {
                            if (tag <= Effects.groupCounts[menuVars[1]][columnNo + 1]) {
                                slotRow = tag;
                                slotRowCount = Effects.groupCounts[menuVars[1]][columnNo + 1];
                                break;
                            }
                            tag -= Effects.groupCounts[menuVars[1]][columnNo + 1];
                            ++slotColumn;
                        }
                        // Multiplying by 32015 and 24622 before dividing keeps the fractions from
                        // truncating to zero; the same factors are divided out after scaling by
                        // the container size.
                        p[0] = ((short) (p[4] + 32015 * (slotColumn + 1) / (slotColumnCount + 1) * p[6] / 32015));
                        p[1] = ((short) (p[5] + slotRow * 24622 / (slotRowCount + 1) * p[7] / 24622));
                        backBuffer.setClip(0, 0, 240, 320);
                        backBuffer.setColor(0xff0000);
                        // A 1 by 1 red mark is drawn at the point, then y is raised so the
                        // element's middle sits on it.
                        backBuffer.drawRect(p[0], p[1], 1, 1);
                        p[1] -= p[3] / 2 - 1;
                    }
                    // Tags 30 to 32 place the element in the space the container leaves around it:
                    // 30 centred at a quarter height, 31 at three quarters, and 32 three quarters
                    // across and centred vertically, with shifts for menuVars[1] values 1, 3 and
                    // 4.
                    if (tag == 30) {
                        p[0] = (short) (p[4] + (p[6] - p[2]) / 2);
                        p[1] = (short) (p[5] + (p[7] - p[3]) / 4);

                        if (menuVars[1] == 4)
                            p[1] -= (short) ((p[7] - p[3]) / 6);
                        if (menuVars[1] == 3)
                            p[1] -= (short) ((p[7] - p[3]) / 8);

                    } else if (tag == 31) {

                        p[0] = (short) (p[4] + (p[6] - p[2]) / 2);
                        p[1] = (short) (p[5] + (p[7] - p[3]) * 3 / 4);

                        if (menuVars[1] == 4)
                            p[1] += (short) ((p[7] - p[3]) / 4);
                        if (menuVars[1] == 3)
                            p[1] += (short) ((p[7] - p[3]) / 8);

                    } else if (tag == 32) {
                        p[0] = (short) (p[4] + (p[6] - p[2]) * 3 / 4);
                        p[1] = (short) (p[5] + (p[7] - p[3]) / 2);
                        if (menuVars[1] == 3)
                            p[0] -= (short) ((p[6] - p[2]) / 8);
                    }

                    if (menuVars[1] == 1) {
                        if (tag >= 30) {
                            if (tag <= 32) {
                                p[0] -= (short) ((p[6] - p[2]) / 8);
                            }
                        }
                    }

                    break;
                case 3:
                    if (tag == 35) {
                        if (bonusActive) {
                            slideTarget = 10;
                        }
                    } else if (tag == 36) {
                        slideTarget = 0;
                    } else if (tag == 10) {
                        // Packs the look value: the low five bits of stats[53] pass through, its
                        // bits 5 and 6 move to bits 9 and 10, and the side goes into bit 8;
                        // stats[53] = 0x2B on side 1 gives 0x30B.
                        int[] stats = Board.players[BattleController.getCurrentSide()][anchor];
                        int look = (stats[53] >> 5 & 3) << 9 | BattleController.getCurrentSide() << 8 | (stats[53] >> 3 & 3) << 3
                                | (stats[53] >> 1 & 3) << 1 | stats[53] & 1;

                        CharacterRenderer.drawCharacter(backBuffer,  nodeX - CharacterRenderer.figureShiftX + nodeWidth / 2,  nodeY, 131, look, false);
                    }
                    break;
                default:
                    break;
            }

            // While a slide target is set, elements are pushed right by the current offset; the
            // offset grows by one per drawn element, with dirty set to 3, until it arrives.
            if (slideTarget > 0) {
                p[0] += slideOffset;
            }

            if (slideOffset < slideTarget) {
                ++slideOffset;
                dirty = 3;
            }

            if (visible) {
                // A drawMode of 2 passes false as the second argument.
                drawElement(elementOffset, drawMode != 2, p[0], p[1], p[2], p[3], drawMode & 3);
            }
        }

        // When the stack is full, the end element is dropped rather than saved.
        if (endElement != 255 && cellGridDepth < 8) {
            System.arraycopy(p, 0, cellGrid[cellGridDepth++], 0, 4);
        } else {
            endElement = 255;
        }

        // Children run from this node's origin and pass the marker count along.
        for (int idx2 = 0; idx2 < childCount; ++idx2) {

            markerCount = runNode(markerCount, clipMode, childX, childY);
        }

        if (endElement != 255) {
            // Uses the box saved before the children ran, since they overwrote nodeBox; its height
            // is reduced by heightTrim.
            int[] saved = cellGrid[--cellGridDepth];

            drawElement(elementBytes[endElement << 1] & 0xff | (elementBytes[(endElement << 1) + 1] & 0xff) << 8, drawMode != 2, saved[0], saved[1], saved[2], saved[3] - heightTrim, drawMode & 3);
        }
        return markerCount;
    }

    /**
     * Walks six-byte records after a length byte at screenEntry + 9: a slot, a kind, then a
     * 32-bit little-endian value. Each slot is marked in menuVarLimits with the kind's low six bits plus
     * 0x80. Kind bit 0x40 makes the value a settings index, copied in the direction set by store;
     * otherwise a load writes the value itself and a store leaves it alone. A length byte of 12
     * means two records.
     */
    private static void syncVariables(boolean store)
    {
        if (screenEntry >= 0) {
            int savedOffset = dataOffset;
            dataOffset = screenEntry + 9;
            int count = ReadByte() / 6;
            for (int i = 0; i < count; i++) {
                int slot = ReadByte();
                int kind = ReadByte();
                menuVarLimits[slot] = (byte) (kind & 0x3f | 0x80);
                int value = menuScript[dataOffset] & 0xff | (menuScript[dataOffset + 1] & 0xff) << 8 | (menuScript[dataOffset + 2] & 0xff) << 16
                        | (menuScript[dataOffset + 3] & 0xff) << 24;
                dataOffset += 4;
                if ((kind & 0x40) != 0) {
                    // value is an index into the saved settings
                    if (store) {
                        settings[value] = menuVars[slot];
                    } else {
                        menuVars[slot] = settings[value];
                    }
                } else if (!store) {
                    menuVars[slot] = value;
                }
            }
            // Restores the read position so the caller's stream is undisturbed.
            dataOffset = savedOffset;
        }
    }

    /**
     * Stores the text ids of the left and right soft-key labels in softKeyIds; with keypadType 6,
     * a zero id is stored as 9.
     */
    public static void setSoftKeys(int left, int right)
    {
        if (Config.keypadType == 6) {
            if (left == 0) {
                left = 9;
            }
            if (right == 0) {
                right = 9;
            }
        }
        if (Config.keypadType == 6 && BattleController.matchState == 1 && (BattleController.subState == 11 || BattleController.subState == 1) && left == 9 && right == 9) {
            softKeyIds[1] = 9;
            softKeyIds[0] = 9;
            return;
        }
        softKeyIds[0] = left;
        softKeyIds[1] = right;
    }

    /*
     * Static menu and screen state, with the logic that moves between screens using a byte-coded table
     * in menuScript. enterState first runs exit work for the sub-state being left (copying slots,
     * persisting arrays, team presets). It then finds the new sub-state's entry in the table and sets
     * the soft keys, cursorCount and two scroll counters in scrollCounters. applyButtons takes a key bit mask,
     * runs the key-action script at offset keyScript, then moves the cursor and counters;
     * updateCounter and isSelectionPending read the same structures. readPos is the shared byte
     * offset into menuScript, so the order of reads matters everywhere, and loadInts restores
     * persisted int arrays.
     */
    /**
     * Group shown by action 72. It wraps within 0 to gameState[32] - 1, so stepping down from 0
     * moves to the last group.
     */
    private static int currentGroup;
    public static int gameMode;
    public static int tickCounter;
    public static int colCount;
    private static GameImage canvas;
    /**
     * Holds settings[2] across slot reloads so the team value survives them; -1 means nothing is
     * held.
     */
    private static int heldTeam = -1;
    private static int frameTick = 0;
    /**
     * Offset in menuScript of the current screen record, or -1 when the screen has none; render
     * draws it, syncVariables reads its variable table and handlePointer hit-tests its items.
     */
    private static int screenEntry;
    public static int[] extraCodes = new int[18];
    /**
     * Alpha written into every fadePixels entry by fadeStep. It drops by 50 on each call.
     */
    private static int fadeAlpha = 0;
    private static int cursorCount;
    public static int nextScreen;
    private static GameImage cursorSprite;
    private static Label bottomButton;
    /**
     * Packed per-unit counters: entry index holds a 3-bit count and a 3-bit level, and entry index
     * + 20 holds two 8-bit tallies.
     */
    public static int[] slotFlags;
    public static int layoutType;
    public static int pickFlag;
    private static int soundChoice;
    public static int teamOption;
    public static boolean autoPlay = false;
    public static int[] barLevels;
    private static Label introText = new Label();
    private static int viewCounter = 0;
    private static int enterTicks;
    private static int skipIndex = -1;
    private static int firstToggleIndex = 2;
    private static int toggleIndex = 12;
    private static int lockIndex = 8;
    private static int blinkTicks;
    private static int auxIndex = 0;
    /**
     * Byte 0 is copied into settings[200], bytes 1 and 2 take menuVars[1] and menuVars[2]
     * under layout 3, and byte 29 equal to 1 sends action 104 to state 25.
     *
     * Byte 0 is compared with team numbers, bytes 1 and 2 are copied into settings[202] and
     * settings[203], and byte 29 feeds teamsLeft.
     */
    static byte[] codeBytes = new byte[46];
    /**
     * Two rows of 18 slot positions, reset to 0 through 17 by action 28 before a mode starts.
     *
     * Per-side permutation that maps a display position to a slot. initSlotOrder sets it to the
     * identity, and swaps exchange its entries.
     */
    public static int[][] slotOrder;

    public static void enterState(int n) {
        // In mode 1, while gameState[7] is 1, a request for sub-state 19 is redirected to 34.
        if (mode == 1 && gameState[7] == 1 && n == 19) {
            n = 34;
        }
        enterTicks = 0;
        if (canvas != null) {
            // Copies a 240x400 block of the current canvas into fadePixels before the switch, so
            // fade mode 2 has the outgoing frame to work from.
            canvas.getRgb(fadePixels, 0, 240, 0, 0, 240, 400);
            setFadeMode(2);
        }
        setCursor(-1, -1);
        // Exit handlers run only when this mode was also the one last entered; the locals copy
        // mode and subState because enterState can be re-entered through applyState and the fields
        // change below.
        if (activeIndex == mode) {
            final int mode = AppState.mode;
            final int subState = AppState.subState;
            if (mode == 1 || mode == 3 && MatchScreen.phase == 5) {
                lineCount = 0;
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
                            // Persists slotFlags (256 ints), barLevels (18) and, when pickFlag is 1,
                            // extraCodes (18) under their record ids, except in autoplay.
                            if ((layoutType == 1 || layoutType == 3) && !autoPlay) {
                                saveInts(slotFlags, 256, flagsRecord, false);
                                saveInts(barLevels, 18, levelsRecord, false);
                                if (pickFlag == 1) saveInts(extraCodes, 18, codesRecord, false);
                            }
                            break;
                        }
                        case 10: {
                            // Title, text and animation tables reload only when settings[2] names
                            // a different team than currentTeam, and the first 9 entries of all
                            // fourteen tables are cleared; each table must hold at least 9 ints.
                            if (currentTeam != settings[2]) {
                                AppLauncher.selectBank(AppLauncher.getBankName(currentTeam = settings[2]));
                                AppLauncher.loadText(currentTeam, 6, introText);
                                loadMenuLabels();
                                cursorSprite = null;
                                nameBuffer = resolveString(nameBuffer, 349, 0);
                                for (int n5 = 0; n5 < 9; ++n5) {
                                    AppState.wrapLayout349[n5] = 0;
                                    AppState.wrapLayout73[n5] = 0;
                                    AppState.wrapLayout168[n5] = 0;
                                    AppState.wrapLayout74[n5] = 0;
                                    AppState.wrapLayout75[n5] = 0;
                                    AppState.wrapLayout10[n5] = 0;
                                    AppState.wrapLayout76[n5] = 0;
                                    AppState.wrapLayout16[n5] = 0;
                                    AppState.wrapLayout331[n5] = 0;
                                    AppState.wrapLayout98[n5] = 0;
                                    AppState.wrapLayout15[n5] = 0;
                                    AppState.wrapLayout65[n5] = 0;
                                    AppState.wrapLayout86[n5] = 0;
                                    AppState.wrapLayout85[n5] = 0;
                                }
                            }
                            teamOption = settings[10];
                            saveSettings(1);
                            break;
                        }
                        case 11: {
                            returnState = 11;
                            break;
                        }
                        case 12: {
                            System.out.println("M01MENU_M_WORLDCUPMODES");
                            returnState = 12;
                            break;
                        }
                        case 14: {
                            if (BattleController.mode != 5 && gameMode != 3) {
                                returnState = 12;
                            } else {
                                returnState = 11;
                            }
                            break;
                        }
                        case 15: {
                            returnState = 0;
                            break;
                        }
                        case 17:
                        case 18: {
                            // Each pair of menuVars is a row and column into bonusTable, stored
                            // row-major with groupSize per row; for example row 2, column 3
                            // with 4 columns reads entry 11. The looked-up value replaces the
                            // column flag and is copied to two settings.
                            menuVars[1] = settings[233] = (settings[200] = bonusTable[menuVars[0] * groupSize + menuVars[1]]);
                            menuVars[3] = settings[234] = (settings[201] = bonusTable[menuVars[2] * groupSize + menuVars[3]]);
                            // Rows are reset to 0 after the lookup, so leaving this screen twice
                            // without a new pick reads row 0 with the stored value as column.
                            menuVars[0] = (settings[230] = 0);
                            menuVars[2] = (settings[232] = 0);
                            // Takes a value modulo 12 into settings[196] before the match is
                            // prepared.
                            settings[196] = MathUtil.random() % 12;
                            resetState(false, false);
                            prepareMatch();
                            initPlayers();
                            // For gameType 3 the layout is forced to 2 and the mode restarts at
                            // sub-state 0, which re-enters enterState through applyState.
                            if (BattleController.mode == 3) {
                                layoutType = 2;
                                applyState(AppState.mode, 0);
                            }
                            break;
                        }
                        case 21: {
                            saveSettings(1);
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
                                for (int n8 = measureText(tempText, 511, 0), n9 = 0; n9 < n8 && n9 < nameBytes.length; ++n9) {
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
                            final int group = Effects.careerFormations[menuVars[3]];
                            final int team = Effects.careerRoles[menuVars[3]];
                            int j = 0;
                            // Searches the 11 slots of the selected team's group; settings[22]
                            // gets the matching slot or stays -1 if the team is not listed.
                            while (j < 11) {
                                if (team == Effects.formations[group][j]) {
                                    settings[22] = j;
                                    break;
                                } else {
                                    settings[22] = -1;
                                    ++j;
                                    continue;
                                }
                            }
                            gameState[5] = Effects.careerFormations[menuVars[3]];
                            for (int k = 0; k < 6; ++k) {
                                settings[k + 39] = 0;
                            }
                            // Tiers 1 to 3 give fixed presets for settings[33..38]; any other tier
                            // leaves those entries as they were.
                            switch (Effects.roleOf(Effects.careerRoles[menuVars[3]])) {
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
                            saveSettings(AppState.mode);
                            break;
                        }
                        case 38: {
                            updateProgress();
                            break;
                        }
                        case 39: {
                            gameState[0] = 0;
                            saveConfig();
                            break;
                        }
                        case 41: {
                            returnState = 41;
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    switch (subState) {
                        case 1: {
                            // loadSettings(1) may overwrite settings[2], so the team is saved in
                            // heldTeam first and written back afterwards.
                            heldTeam = currentTeam = settings[2];
                            saveSettings(2);
                            loadSettings(1);
                            currentTeam = settings[2] = heldTeam;
                            AppLauncher.loadStage = 2;
                            AppLauncher.selectBank(AppLauncher.getBankName(currentTeam));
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
                            // otherwise. Mode is restored before loadSettings(3) reloads the mode 3
                            // data.
                            setSoftKeys(9, 9);
                            saveSettings(3);
                            final int n13 = settings[16];
                            final int savedMode = AppState.mode;
                            AppState.mode = 1;
                            loadSettings(1);
                            if (n13 == 0) {
                                settings[1] = 1;
                            } else {
                                settings[1] = 0;
                            }
                            saveSettings(1);
                            AppState.mode = savedMode;
                            loadSettings(3);
                            break;
                        }
                        case 18: {
                            // Board.playerChoice[1] is 1-based (menuVars[2] + 1); teamChanged is recorded
                            // before the assignment so it compares against the old slot.
                            BattleController.teamChanged = (Board.playerChoice[1] != menuVars[2] + 1);
                            Board.playerChoice[1] = menuVars[2] + 1;
                            // When the team changed while screen 9/26, 9/27 or 6/17 is showing,
                            // the state is saved and the screen steps back to 9/25 or 6/16; a
                            // pendingTeam equal to the new team is cleared first.
                            if (BattleController.teamChanged && BattleController.matchState == 9 && (BattleController.subState == 26 || BattleController.subState == 27)) {
                                BattleController.saveState();
                                if (BattleController.pendingTeam == Board.playerChoice[1]) {
                                    BattleController.pendingTeam = -1;
                                }
                                BattleController.setState(9, 25, -1, -1);
                            } else if (BattleController.teamChanged && BattleController.matchState == 6 && BattleController.subState == 17) {
                                BattleController.saveState();
                                if (BattleController.pendingTeam == Board.playerChoice[1]) {
                                    BattleController.pendingTeam = -1;
                                }
                                BattleController.setState(6, 16, -1, -1);
                            }
                            break;
                        }
                        default: {
                            setSoftKeys(9, 9);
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
            if (AppLauncher.session.isActive()) {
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
        keyScript = -1;
        subState = n;
        dirty = 1;
        // Header words at bytes 2-9 are 16-bit little-endian, for example bytes 0x34 0x12 give
        // 0x1234; bytes 2-3 give the offset of the sub-state table.
        subroutineTable = (menuScript[4] & 0xFF) | ((menuScript[5] & 0xFF) << 8);
        elementTable = (menuScript[6] & 0xFF) | ((menuScript[7] & 0xFF) << 8);
        fontTable = (menuScript[8] & 0xFF) | ((menuScript[9] & 0xFF) << 8);
        readPos = (menuScript[2] & 0xFF) | ((menuScript[3] & 0xFF) << 8);
        // Locate this sub-state's entry in the header table.
        if (subState < (menuScript[readPos] & 0xFF)) {
            ++readPos;
            final int entryOffset = (menuScript[readPos + (subState << 1)] & 0xFF) | ((menuScript[readPos + (subState << 1) + 1] & 0xFF) << 8);
            screenEntry = entryOffset;
            readPos = entryOffset;
            readPos += 8;
            // Skipping 8 entry bytes reaches cursorCount, then a length-prefixed block is skipped
            // along with 2 further bytes before the two scroll groups.
            cursorCount = readUnsignedByte();
            // Only the item at the cursor is the selected one on a screen with items.
            markerFilter = cursorCount;
            final int blockLength = readUnsignedByte();
            readPos += blockLength;
            readPos += 2;
            // The two soft-key text ids at entry bytes 2-5 are big-endian, unlike the other header words.
            final int n18 = (menuScript[screenEntry + 2] & 0xFF) << 8 | (menuScript[screenEntry + 3] & 0xFF);
            final int n19 = (menuScript[screenEntry + 4] & 0xFF) << 8 | (menuScript[screenEntry + 5] & 0xFF);
            setSoftKeys(n18, n19);
            for (int n23 = 0, base = 0; n23 < 2; ++n23, base += 5) {
                scrollCounters[base] = 0;
                scrollCounters[base + 1] = 0;
                scrollCounters[base + 2] = -1;
                // A group's length byte counts its max byte, its short and its value table; length
                // 7, for example, leaves 7 - 3 = 4 bytes, two 16-bit entries, whose offset is kept
                // in scrollCounters[base + 4].
                final int length = readUnsignedByte();
                if (length > 0) {
                    scrollCounters[base + 2] = readUnsignedByte();
                    scrollCounters[base + 3] = readUnsignedShort();
                    scrollCounters[base + 4] = readPos;
                    readPos += length - 3;
                }
            }
        }
        else {
            screenEntry = -1;
        }
        // Clears all 256 flags and limits, so menuVars and menuVarLimits must hold at least 256
        // entries.
        for (int n24 = 0; n24 < 256; ++n24) {
            menuVars[n24] = 0;
            menuVarLimits[n24] = 0;
        }
        syncVariables(false);
        // Restores the team held across a mode 2 reload once mode 1 is entered, then clears the
        // held value.
        if (heldTeam >= 0 && AppState.mode == 1) {
            currentTeam = (settings[2] = heldTeam);
            heldTeam = -1;
        }
        enterMenu(AppState.mode, AppState.subState);
        dirty = 1;
    }

    /**
     * Handles one frame of input: keys is a key bit mask, and the returned mask holds only the
     * keys that no script action used.
     */
    private static int applyButtons(int keys) {
        if (AppState.mode == 3 && AppState.subState == 16) {
            // In mode 3 sub-state 16 the 4 and 8 keys are removed (-5 is ~4, -9 is ~8); when key
            // 0x40 is set, key 0x20 is dropped.
            keys &= -5;
            keys &= -9;
        }
        if ((keys & 0x40) != 0x0) {
            keys &= -33;
        }
        if (keyScript > 0) {
            readPos = keyScript;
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
                    // In a conditional action, a zero in menuVars[condIndex] makes its alternate
                    // byte the value.
                    if (menuVars[condIndex] == 0) {
                        value = extra;
                    }
                }
                // The low nibble is the action kind and bits 4-6 give the key bit number that
                // triggers it.
                final int actionKind = op & 0xF;
                final int keyBit = op >> 4 & 0x7;
                if (actionKind == 7 || actionKind == 9 || actionKind == 8) {
                    extra = readUnsignedByte();
                    --i;
                }
                if ((keys & 1 << keyBit) != 0x0) {
                    switch (actionKind) {
                        // Kind 0 applies patches and then falls through to kind 1; kind 2 likewise
                        // falls through to kind 3.
                        case 0: {
                            syncVariables(true);
                        }
                        case 1: {
                            // Kind 1 saves the current sub-state in returnState as the return point
                            // and enters the sub-state named by value; kind 3 enters the saved
                            // returnState.
                            returnState = AppState.subState;
                            enterTarget = value;
                            BoardEngine.onNavigate();
                            break;
                        }
                        case 2: {
                            syncVariables(true);
                        }
                        case 3: {
                            enterTarget = returnState;
                            BoardEngine.onNavigate();
                            break;
                        }
                        case 4: {
                            // Increments flag value up to the limit in the low 7 bits of menuVarLimits;
                            // if the high bit is set it wraps by subtraction (limit 5: 4 becomes
                            // 0), otherwise it clamps at limit - 1.
                            ++menuVars[value];
                            if (menuVars[value] >= (menuVarLimits[value] & 0x7F)) {
                                if ((menuVarLimits[value] & 0x80) == 0x0) {
                                    menuVars[value] = (menuVarLimits[value] & 0x7F) - 1;
                                    break;
                                }
                                menuVars[value] -= (menuVarLimits[value] & 0x7F);
                                break;
                            }
                            break;
                        }
                        case 5: {
                            // Decrements the flag; below zero it wraps to limit - 1 when the
                            // menuVarLimits high bit is set, otherwise it stays at 0.
                            --menuVars[value];
                            if (menuVars[value] < 0) {
                                if ((menuVarLimits[value] & 0x80) == 0x0) {
                                    menuVars[value] = 0;
                                    break;
                                }
                                menuVars[value] = (menuVarLimits[value] & 0x7F) - 1;
                                break;
                            }
                            break;
                        }
                        case 6: {
                            // Kind 6 records a jump to sub-state value, which runs after the loop
                            // and ends the call early.
                            jump = true;
                            jumpTarget = value;
                            syncVariables(true);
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
                    handled |= 1 << keyBit;
                }
            }
            if (menuEvent != 255) {
                keys = handleMenuEvent(AppState.mode, AppState.subState, keys, menuEvent);
            }
            keys &= ~handled;
            // A pending enterState runs before any jump; a jump returns at once, with no cursor or
            // counter movement.
            if (enterTarget >= 0) {
                enterState(enterTarget);
            }
            if (jump) {
                applyState(AppState.mode, jumpTarget);
                return keys;
            }
            final int previous = currentIndex;
            if (cursorCount != 0) {
                if ((keys & 0x1) != 0x0) {
                    // Keys 0x1 and 0x2 add the signed fields of the header to the cursor, for
                    // example field bits 111111 add -1; these steps are not clamped here.
                    currentIndex += header << 14 >> 26;
                }
                if ((keys & 0x2) != 0x0) {
                    currentIndex += header << 8 >> 26;
                }
                if ((keys & 0x4) != 0x0) {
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
                if ((keys & 0x8) != 0x0) {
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
                            // In mode 1 sub-state 0, menuVars[143..145] switch focus between the
                            // rows before firstToggleIndex and the toggle rows; moving past
                            // toggleIndex, firstToggleIndex or lockIndex flips them and redirects
                            // the selection.
                            case 0: {
                                if ((keys & 0x4) != 0x0) {
                                    if (previous == 0) {
                                        selected = 0;
                                        menuVars[143] = 0;
                                    }
                                    else if (previous == firstToggleIndex + 1 && BattleController.mode == 5) {
                                        if (menuVars[144] == 1) {
                                            menuVars[144] = 0;
                                            selected = toggleIndex;
                                            menuVars[145] = 1;
                                            loadSlotData(false);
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
                                if ((keys & 0x8) != 0x0 && menuVars[144] == 0) {
                                    if (previous == toggleIndex) {
                                        menuVars[143] = 1;
                                        menuVars[144] = 1;
                                        menuVars[145] = 0;
                                        if (BattleController.mode == 5) {
                                            selected = firstToggleIndex + 1;
                                        }
                                        else {
                                            selected = firstToggleIndex;
                                        }
                                        loadSlotData(false);
                                    }
                                    if (selected == skipIndex) {
                                        ++selected;
                                    }
                                }
                                if ((keys & 0x4) != 0x0 && menuVars[144] == 1 && previous == firstToggleIndex) {
                                    menuVars[145] = 1;
                                    menuVars[143] = 1;
                                    menuVars[144] = 0;
                                    selected = toggleIndex;
                                    loadSlotData(false);
                                }
                                if ((keys & 0x8) != 0x0 && menuVars[144] == 1 && previous == lockIndex) {
                                    menuVars[143] = 1;
                                    selected = lockIndex;
                                }
                                if (selected == skipIndex) {
                                    if (BattleController.mode == 5) {
                                        selected = firstToggleIndex + 1;
                                    }
                                    else {
                                        selected = firstToggleIndex;
                                    }
                                    if (menuVars[144] == 1) {
                                        menuVars[144] = 0;
                                        menuVars[145] = 1;
                                    }
                                    else {
                                        menuVars[144] = 1;
                                        menuVars[145] = 0;
                                    }
                                    currentIndex = selected;
                                    loadSlotData(false);
                                    computeSlotStates();
                                }
                                // Rows from firstToggleIndex on use dimensions 7x8; earlier rows
                                // use 19x8 in non-autoplay layout 2 and 9x8 otherwise.
                                if (selected >= firstToggleIndex) {
                                    setSoftKeys(7, 8);
                                    menuVars[143] = 1;
                                    break;
                                }
                                if (!autoPlay && layoutType == 2) {
                                    setSoftKeys(19, 8);
                                }
                                else {
                                    setSoftKeys(9, 8);
                                }
                                menuVars[143] = 0;
                                break;
                            }
                            case 23: {
                                if ((keys & 0x4) != 0x0) {
                                    // Moving up from row 1 holds the cursor and, while rowOffset
                                    // is above zero, scrolls the list back one item and rebuilds
                                    // the current group's cells.
                                    if (previous == 1) {
                                        selected = 1;
                                    }
                                    if (previous == 1 && rowOffset != 0) {
                                        --rowOffset;
                                        ListView.reset(cellTable[currentGroup]);
                                        ListView.rebuild(cellTable[currentGroup]);
                                    }
                                    break;
                                }
                                // Moving down at the last item or at row 6 holds the cursor; the
                                // list scrolls forward only while more items remain past previous
                                // + rowOffset.
                                if ((keys & 0x8) != 0x0 && (groupSize == previous + rowOffset || previous == 6)) {
                                    selected = previous;
                                    if (groupSize != previous + rowOffset) {
                                        ++rowOffset;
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
                                    setSoftKeys(84, 8);
                                    break;
                                }
                                if (MultiTapTextInput.isEditing()) {
                                    setSoftKeys(19, 9);
                                    break;
                                }
                                setSoftKeys(83, 8);
                                break;
                            }
                        }
                        break;
                    }
                }
                currentIndex = selected;
                // When the second scroll group is present, the visible window, starting at
                // scrollCounters[6] and scrollCounters[8] wide, moves one table entry at a time until the
                // selected row's table value lies inside it.
                if (scrollCounters[7] > 0) {
                    int n10 = (menuScript[scrollCounters[9] + (currentIndex << 1)] & 0xFF) | ((menuScript[scrollCounters[9] + (currentIndex << 1) + 1] & 0xFF) << 8);
                    while (n10 < scrollCounters[6] && scrollCounters[5] > 0) {
                        --scrollCounters[5];
                        scrollCounters[6] = (menuScript[scrollCounters[9] + (scrollCounters[5] << 1)] & 0xFF) | ((menuScript[scrollCounters[9] + (scrollCounters[5] << 1) + 1] & 0xFF) << 8);
                    }
                    while (n10 > scrollCounters[6] + scrollCounters[8] && scrollCounters[5] < scrollCounters[7]) {
                        ++scrollCounters[5];
                        scrollCounters[6] = (menuScript[scrollCounters[9] + (scrollCounters[5] << 1)] & 0xFF) | ((menuScript[scrollCounters[9] + (scrollCounters[5] << 1) + 1] & 0xFF) << 8);
                    }
                }
            }
        }
        else if (AppState.mode == 1 && AppState.subState == 29) {
            keys = handleMenuEvent(AppState.mode, AppState.subState, keys, -1);
        }
        // With no second scroll group, keys 0x4 and 0x8 scroll scrollOffset by cursorOffset, never
        // below 0 and only while a full step stays under lineCount.
        if (scrollCounters[7] < 0) {
            if ((keys & 0x4) != 0x0) {
                if (scrollOffset > 0) {
                    scrollOffset -= cursorOffset;
                    idleTicks = 0;
                }
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
            }
            if ((keys & 0x8) != 0x0 && scrollOffset + cursorOffset < lineCount) {
                scrollOffset += cursorOffset;
                idleTicks = 0;
            }
        }
        // Keys 1 and 2 step counter group 0; keys 4 and 8 step group 5 only when the screen has no
        // cursor rows, so the cursor does not take those keys too.
        updateCounter(keys, 1, 0);
        if (cursorCount == 0) {
            updateCounter(keys, 4, 5);
        }
        updateFlagBits();
        return keys;
    }

    /**
     * Walks the current script with the same byte layout as applyButtons and returns true only
     * when the first action bound to key bit 0x1 is an increment or decrement (kind 4 or 5).
     */
    private static boolean isSelectionPending() {
        if (keyScript > 0) {
            readPos = keyScript;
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
     * The bit downBit decrements and the bit 2*downBit increments the group at base, clamped to
     * 0..max, and the group's value is then reread from its little-endian table; nothing happens
     * while max is 0 or below.
     */
    private static void updateCounter(final int keys, final int downBit, final int base) {
        if (scrollCounters[base + 2] > 0) {
            if ((keys & downBit) != 0x0) {
                --scrollCounters[base];
                if (scrollCounters[base] < 0) {
                    scrollCounters[base] = 0;
                }
            }
            if ((keys & downBit + downBit) != 0x0) {
                ++scrollCounters[base];
                if (scrollCounters[base] > scrollCounters[base + 2]) {
                    scrollCounters[base] = scrollCounters[base + 2];
                }
            }
            scrollCounters[base + 1] = ((menuScript[scrollCounters[base + 4] + (scrollCounters[base] << 1)] & 0xFF) | ((menuScript[scrollCounters[base + 4] + (scrollCounters[base] << 1) + 1] & 0xFF) << 8));
        }
    }

    /**
     * Fills values with count big-endian ints from record and returns 0, or returns 1 when the
     * record is missing or reading fails; entries already written before a failure stay in values.
     */
    public static int loadInts(final int[] values, final int count, final int record, final boolean withHeader) {
        int pos = 0;
        int result = 0;
        try {
            final byte[] bytes;
            if ((bytes = AppLauncher.loadRecord(record)) != null) {
                int i = 0;
                // With withHeader set and outside mode 3, the record starts with two bytes that
                // become currentTeam and frameTick before the ints.
                if (withHeader && mode != 3) {
                    currentTeam = bytes[pos++];
                    frameTick = bytes[pos++];
                }
                while (i < count) {
                    values[i] = ((bytes[pos] & 0xFF) << 24 | (bytes[pos + 1] & 0xFF) << 16 | (bytes[pos + 2] & 0xFF) << 8 | (bytes[pos + 3] & 0xFF));
                    ++i;
                    pos += 4;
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

	/*
	 * Moves game data between saved records and memory as big-endian bytes and draws the splash
	 * screen. The loaders choose a record from gameMode, decode bytes or four-byte ints into the
	 * caller's array or the shared bitTable, and return 1 when the record is absent or any exception
	 * occurs, else 0. The shared settings array is handed to loadInts by loadSettings and written back
	 * by saveSettings, both at record slot+21. handleState state 1 parses the MIDlet version, allocates
	 * tables and rewrites settings between that receive and send.
	 */

	/**
	 * Sent as the second header byte by saveInts.
	 */
	private static int frame = 0;
	private static GameImage promptImage;
	private static GameImage backdrop;
	private static int slotIndex;
	private static int slotCount;
	/**
	 * Starts at -1, so handleState's checks for 1 and 0 leave settings untouched until it is set.
	 */
	private static byte toggleState = -1;
	// Major, minor and micro parts of the MIDlet version
	private static int[] dateParts = {0, 0, 0};
	/**
	 * Filled by loadKeys from the 128 bytes after the 46 key bytes.
	 *
	 * Sixteen rows of eight bytes; action 64 copies only column 1 of each row into bracketTeams.
	 *
	 * Sixteen rows of eight bytes, packed after the 46 code bytes when saveConfig uses the code
	 * format.
	 */
	static byte[][] bitTable = new byte[16][8];
	public static int divisionId;
	private static int[] offsetTable;

	/**
	 * Modes 0 to 3 map to records 0 to 3; any other mode falls back to record 0. The record needs
	 * 9*137*4 = 4932 bytes; a shorter one throws inside the try and yields 1, with rows filled so
	 * far kept.
	 */
	private static int loadGrid(int[][] grid, int rows, int cols) {
		int slotStart = 0;
		switch(gameMode) {
		case 0: slotStart = 0; break;
		case 1: slotStart = 1; break;
		case 2: slotStart = 2; break;
		case 3: slotStart = 3; break;
		}
		int err = 0;
		try {

			byte[] data;
			if ((data = AppLauncher.loadRecord(slotStart)) != null) {
				int off = 0;
				for (int i = 0; i < 9; i++) {
					for (int j = 0; j < 137; j++) {
						// The & 0xFF masks stop sign extension, so a byte 0x80 adds 0x80 rather
						// than 0xFFFFFF80.
						grid[i][j] = ((data[off] & 0xFF) << 24) | ((data[off+1] & 0xFF) << 16) | ((data[off+2] & 0xFF) << 8) | (data[off+3] & 0xFF);
						off += 4;
					}
				}
			} else {
				err = 1;
			}
		} catch (Exception e) {
			err = 1;
		}
		return err;
	}

	/**
	 * Reads the same record as loadGrid, needing 46 + 16*8 = 174 bytes.
	 */
	private static int loadKeys(byte[] keys, int count) {
		int slotStart = 0;
		switch(gameMode) {
		case 0: slotStart = 0; break;
		case 1: slotStart = 1; break;
		case 2: slotStart = 2; break;
		case 3: slotStart = 3; break;
		}
		int err = 0;
		try {

			byte[] data;
			if ((data = AppLauncher.loadRecord(slotStart)) != null) {
				for (int i = 0; i < 46; i++) keys[i] = data[i];
				int off = 46;
				for (int i = 0; i < 16; i++) {
					for (int j = 0; j < 8; j++) {
						bitTable[i][j] = data[off + j];
					}
					off += 8;
				}
			} else {
				err = 1;
			}
		} catch (Exception e) {
			err = 1;
		}
		return err;
	}

	/**
	 * Uses records 4 to 7, mode 0 giving 4; 33 ints need 132 bytes.
	 */
	private static int loadOffsets(int[] offsets, int count, boolean flag) {
		int slotStart = 0;
		switch(gameMode) {
		case 0: slotStart = 4; break;
		case 1: slotStart = 5; break;
		case 2: slotStart = 6; break;
		case 3: slotStart = 7; break;
		}
		int err = 0;
		try {

			byte[] data;
			if ((data = AppLauncher.loadRecord(slotStart)) != null) {
				int off = 0;
				for (int i = 0; i < 33; i++) {
					offsets[i] = ((data[off] & 0xFF) << 24) | ((data[off+1] & 0xFF) << 16) | ((data[off+2] & 0xFF) << 8) | (data[off+3] & 0xFF);
					off += 4;
				}
			} else {
				err = 1;
			}
		} catch (Exception e) {
			err = 1;
		}
		return err;
	}

	private static int saveSettings(int slot) {
		// Slot 1 writes record 22; saveInts returns 0 in every case.
		return saveInts(settings, 256, slot + 21, true);
	}

	private static int loadSettings(int slot) {
		return loadInts(settings, 256, slot + 21, true);
	}

	/**
	 * Packs six ints big-endian into record 25: introStep, settings[200], lapIndex, runPlayerRow,
	 * runPlayerSlot, continueCount, in that order.
	 */
	private static int saveHeader() {
		byte[] data = new byte[24];
		data[0] = (byte) (BattleController.introStep >>> 24);
		data[1] = (byte) (BattleController.introStep >> 16);
		data[2] = (byte) (BattleController.introStep >> 8);
		data[3] = (byte) BattleController.introStep;
		data[4] = (byte) (settings[200] >>> 24);
		data[5] = (byte) (settings[200] >> 16);
		data[6] = (byte) (settings[200] >> 8);
		data[7] = (byte) settings[200];
		data[8] = (byte) (BattleController.lapIndex >>> 24);
		data[9] = (byte) (BattleController.lapIndex >> 16);
		data[10] = (byte) (BattleController.lapIndex >> 8);
		data[11] = (byte) BattleController.lapIndex;
		data[12] = (byte) (BattleController.runPlayerRow >>> 24);
		data[13] = (byte) (BattleController.runPlayerRow >> 16);
		data[14] = (byte) (BattleController.runPlayerRow >> 8);
		data[15] = (byte) BattleController.runPlayerRow;
		data[16] = (byte) (BattleController.runPlayerSlot >>> 24);
		data[17] = (byte) (BattleController.runPlayerSlot >> 16);
		data[18] = (byte) (BattleController.runPlayerSlot >> 8);
		data[19] = (byte) BattleController.runPlayerSlot;
		data[20] = (byte) (BattleController.continueCount >>> 24);
		data[21] = (byte) (BattleController.continueCount >> 16);
		data[22] = (byte) (BattleController.continueCount >> 8);
		data[23] = (byte) BattleController.continueCount;
		AppLauncher.saveBytes(25, data);
		return 0;
	}

	public static int saveInts(int[] data, int length, int slot, boolean withHeader) {
		int off = 0;
		// 256 ints give 1024 bytes, or 1026 with the header.
		int len = withHeader ? (length << 2) + 2 : length << 2;
		byte[] bytes = new byte[len];
		// Two-byte header with team and frame, skipped in mode 3
		if (withHeader && mode != 3) {
			bytes[off++] = (byte) currentTeam;
			bytes[off++] = (byte) frame;
		}
		for (int i = 0; i < length; i++) {
			bytes[off++] = (byte) (data[i] >>> 24);
			bytes[off++] = (byte) (data[i] >> 16);
			bytes[off++] = (byte) (data[i] >> 8);
			bytes[off++] = (byte) data[i];
		}
		AppLauncher.saveBytes(slot, bytes);
		return 0;
	}

	public static void drawSplash(Graphics g) {
		g.setColor(0xFFEE9C);
		g.setClip(0, 0, 240, 400);
		if (GameCore.mascotBigImage != null) {
			g.drawImage(GameCore.mascotBigImage, 120, 180, Sprite.anchor(3));
		} else {
			g.drawImage(GameCore.bgGreenImage, 0, 0, 0);
			// Used as an x offset: a 200-pixel-wide title lands at x = 20, centred on 120.
			int titleX = 120 - GameCore.headerImage.getWidth() / 2;
			g.drawImage(GameCore.headerImage, titleX, 0, 0);
			int logoY = 200 - GameCore.logoImage.getHeight() / 2;
			int logoX = 120 - GameCore.logoImage.getWidth() / 2;
			g.drawImage(GameCore.logoImage, logoX, logoY, 20);
		}

		if (GameCore.gameState == 3 || GameCore.gameState == 5) {
			if (GameCore.gameState == 5) {
				handleState(9, 9);
			}
			g.setClip(0, 0, 240, 400);
			if (promptImage != null) {
				// Places the prompt 5 pixels below the logo, whose centre sits at y = 200.
				int pulseY = 200 + GameCore.logoImage.getHeight() / 2 + 5;
				g.drawImage(promptImage, 120, pulseY, Sprite.anchor(17));
			}
		}
	}

	/**
	 * Always returns id; any exception or error instead sets GameCore.stateFlag to 1.
	 */
	private static int handleState(int state, int id) {
		try {
			switch(state) {
			case 1: try {
					String version;
					if ((version = SDKMIDlet.getProperty("MIDlet-Version")) != null) {
						// For "2.1.5" the first dot is at 1, giving 2; the next at 3, giving 1;
						// the rest gives 5. Fewer than two dots throws, and the inner catch keeps
						// the parts already stored.
						int dotIdx = version.indexOf('.', 0);
						dateParts[0] = Integer.parseInt(version.substring(0, dotIdx));
						int dotIdx2 = version.indexOf('.', ++dotIdx);
						dateParts[1] = Integer.parseInt(version.substring(dotIdx, dotIdx2));
						++dotIdx2;
						dateParts[2] = Integer.parseInt(version.substring(dotIdx2, version.length()));
					}
				} catch (Exception e) {}
			try {
				sideColors = kitColors = new int[2][10];
				sidePalettes = shirtPalettes = new byte[2][51];
				teamSelectPalette = shirtPalette = new byte[39];
				pitchMarkers = new int[11][2];
			} catch (Exception ex) {}
			for (int i = 0; i < 2; i++) {
				loadedFlagGroups[i] = -1;
			}
			// These defaults stand only where loadSettings(1) does not replace them.
			settings[0] = 0;
			settings[1] = 0;
			settings[3] = 1;
			settings[195] = 2;
			settings[4] = 1;
			settings[2] = currentTeam;
			settings[10] = 1;
			loadSettings(1);
			// Recomputed after loading so the stored value cannot override it: active gives 0,
			// inactive 1.
			if (GameCore.isSoundEnabled()) settings[0] = 0;
			else settings[0] = 1;
			if (toggleState == 1) settings[1] = 0;
			else if (toggleState == 0) settings[1] = 1;
			// Writes the merged settings back to record 22.
			saveSettings(1);
			break;
			case 2: loadSettings(1);
			break;
			// Unlike state 1, writes the flags into settings without sending them back.
			case 3: loadSettings(3);
			if (GameCore.isSoundEnabled()) settings[0] = 1;
			else settings[0] = 0;
			if (toggleState == 1) settings[16] = 1;
			else settings[16] = 0;
			break;
			}
		} catch (Exception e) {
			GameCore.stateFlag = 1;
		} catch (OutOfMemoryError e) {
			GameCore.stateFlag = 1;
		} catch (Error e) {
			GameCore.stateFlag = 1;
		}
		return id;
	}

    /**
     * Only modes 1 and 3 are handled in drawElement; any other value makes it draw nothing.
     */
    private static int[][] intTable;
    private static int[] pair = new int[2];
    private static int scratchValue;
    protected static int[] frameTopPixels;
    private static int[] frameSidePixels;
    protected static int[] frameBottomPixels;
    private static int[] overlayPixels;
    public static int primaryIndex;
    public static int secondaryIndex;
    private static int stateTimer;
    /**
     * Eight boxes stored as x, y, width, height; selectedRect picks the one that gets the
     * selection frame.
     */
    private static int[][] cellRects = new int[8][4];
    private static int selectedRect;
    private static int[] bonusValues = new int[6];
    public static int totalCount;
    private static GameImage backgroundImage;
    private static int progress;
    private static boolean highlighted = false;
    /**
     * Ranked slots of a standings row (BoardEngine.sortByRank writes the slot of rank r at r);
     * element type 13 flags the team in slot indexMap[variant + rowOffset] of the shown group.
     */
    public static byte[] indexMap = new byte[10];
    private static int rowBase = 2;
    public static boolean compactList = false;
    private static int animHeight;
    /**
     * Five layers drawn on top of each other in index order for the animated figure, all using the
     * same animFrame.
     */
    private static Sprite[] animLayers;
    /**
     * Low 32 bits of the platform clock at the last frame change; only the difference from the
     * current value is used, so the truncation does not matter.
     */
    private static int lastFrameTime = 0;
    /**
     * With frameRate 10 the figure advances at most once every 100 ms (1000 / 10) and wraps after
     * frameTotal frames.
     */
    private static int frameRate = 10;
    private static int frameTotal = 8;
    /**
     * Sixteen entries of eight codes each; entryIndices maps a variant to an entry, and only
     * column 1 is read here.
     */
    static byte[][] entryCodes = bitTable;
    private static int[] entryIndices = new int[16];
    private static Label[] primaryLabels;
    private static Label[] secondaryLabels;
    private static int[][] labelStates;
    /**
     * One flag per label slot; while it is set, the next mode-3 draw lays that label out again
     * before drawing it.
     */
    private static boolean[] labelsDirty;

    /** Draws one screen element of the given type into the given box. */
    private static void drawElement(int type, int x, int y, int width, int height, int variant, int row) {
        // These screens read the career record as config, the menu value table as gameState,
        // the selected row as cursor and the standings as codeTable.
        int[] config = AppState.gameState;
        int[] gameState = menuVars;
        int cursor = currentIndex;
        int[][] codeTable = cellTable;
        int centerX = x + width / 2;
        // gameState[144] selects a block of 11 entries in the per-row tables; for example, block 1
        // and row 3 read index 14.
        int rowOffset = gameState[144] * 11;
        // When the screen is shifted, the box moves 80 right and 80 up; centerX is taken before
        // this step.
        if (Sprite.offsetMode != 0) {
            x += 80;
            y -= 80;
        }
        switch (mode) {
            case 1:
                switch (type) {
                    case 1:
                        switch (variant) {
                            case 0: {
                                // Variant 0 prints the row's computed stat centered at the top of
                                // the box, in the color stored for that row in gameState.
                                int stat = zoneRating(row, gameState[1]);
                                int color = gameState[row + 88];
                                textBuffer.setLength(0);
                                textBuffer.appendNumber(stat);
                                labelBuffers[1][0] = textBuffer.copy();
                                drawTextLine(centerX, y - 1, 1, labelBuffers[1][0], 0, textBuffer.length(), color, 17);
                                return;
                            }
                            case 1: {
                                // Variant 1 centers the bar frame in the box, then fills its
                                // inside, inset 2 pixels on each side.
                                int barX = x + (width - sprites[34].frameWidth(0)) / 2;
                                int barY = y + (height - sprites[34].frameHeight(0)) / 2;
                                sprites[34].draw(graphics, barX, barY, 0, 0, 20, 0);
                                barY += 2;
                                barX += 2;
                                // gauge values are scaled by 25600 for a full bar
                                int fill = barLevels[row + rowOffset] * (sprites[34].frameWidth(0) - 4) / 25600;
                                int barHeight = sprites[34].frameHeight(0) - 4;
                                graphics.setColor(4109637);
                                graphics.fillRect(barX, barY, fill, barHeight);
                                return;
                            }
                            case 2: {
                                int change = extraCodes[row + rowOffset];
                                int frameW = sprites[33].frameWidth(0);
                                int boxX = x + (width - sprites[33].frameWidth(0)) / 2;
                                int boxY = y + (height - sprites[33].frameHeight(0)) / 2;
                                sprites[33].draw(graphics, boxX, boxY, 0, 0, 20, 0);
                                int startX;
                                int fillColor;
                                int shadeColor;
                                // Positive changes grow right from just past the middle. For
                                // example, with a 60-wide frame and change 2, startX is 32 and the
                                // segments cover 10 pixels.
                                if (change > 0) {
                                    startX = frameW / 2 + 3 - 1;
                                    fillColor = 4109637;
                                    shadeColor = 2054690;
                                } else {
                                    // Negative changes start 5 pixels per point further left, so
                                    // they end just short of the middle. For example, a 60-wide
                                    // frame and change -3 give startX 13, and the segments run up
                                    // to 28.
                                    startX = frameW / 2 - 3 + 1 - 5 * MathUtil.abs(change);
                                    fillColor = 14492455;
                                    shadeColor = 7213331;
                                }
                                // one segment per point, shaded on the side facing the center
                                int offset = 0;
                                // Each point takes 5 pixels: 4 of fill plus 1 of shade. A change
                                // of 0 draws only the empty frame.
                                for (int n = 0; n < MathUtil.abs(change); n++) {
                                    if (change > 0) {
                                        graphics.setColor(shadeColor);
                                        graphics.fillRect(boxX + startX + offset, boxY + 2, 1, 8);
                                        offset++;
                                    }
                                    graphics.setColor(fillColor);
                                    graphics.fillRect(boxX + startX + offset, boxY + 2, 4, 8);
                                    offset += 4;
                                    if (change < 0) {
                                        graphics.setColor(shadeColor);
                                        graphics.fillRect(boxX + startX + offset, boxY + 2, 1, 8);
                                        offset++;
                                    }
                                }
                                return;
                            }
                            case 3: {
                                // The width left after four icon frames is split into three equal
                                // gaps between the four icons.
                                int gap = (width - sprites[32].frameWidth(0) - sprites[32].frameWidth(1)
                                        - sprites[32].frameWidth(2) - sprites[32].frameWidth(7)) / 3;
                                int color = gameState[row + 88];
                                int secondFrame;
                                int secondValue;
                                // Each of the three counters shows a value frame and its number
                                // when it is nonzero; otherwise it shows an empty frame, which
                                // switches to a highlighted frame when this row is under the
                                // cursor.
                                if (gameState[row + 121] == 0) {
                                    if (row == cursor - rowBase) {
                                        secondFrame = 5;
                                    } else {
                                        secondFrame = 3;
                                    }
                                    secondValue = 0;
                                } else {
                                    secondValue = gameState[row + 121];
                                    secondFrame = 0;
                                }
                                int thirdFrame;
                                int thirdValue;
                                if (gameState[row + 132] == 0) {
                                    if (row == cursor - rowBase) {
                                        thirdFrame = 5;
                                    } else {
                                        thirdFrame = 3;
                                    }
                                    thirdValue = 0;
                                } else {
                                    thirdValue = gameState[row + 132];
                                    thirdFrame = 1;
                                }
                                int firstFrame;
                                int firstValue;
                                if (gameState[row + 110] == 0) {
                                    if (row == cursor - rowBase) {
                                        firstFrame = 9;
                                    } else {
                                        firstFrame = 8;
                                    }
                                    firstValue = 0;
                                } else {
                                    firstValue = gameState[row + 110];
                                    firstFrame = 7;
                                }
                                int itemFrame;
                                // Bits 6 to 8 of the item's flags choose the filled item frame;
                                // with none set, the empty or highlighted frame is used instead.
                                if ((slotFlags[slotOrder[0][row + rowOffset]] & 0x1c0) == 0) {
                                    if (row == cursor - rowBase) {
                                        itemFrame = 6;
                                    } else {
                                        itemFrame = 4;
                                    }
                                } else {
                                    itemFrame = 2;
                                }
                                int iconY = y + (height - sprites[32].frameHeight(0)) / 2;
                                sprites[32].draw(graphics, x, iconY, firstFrame, 0, 20, 0);
                                if (firstValue != 0) {
                                    textBuffer.setLength(0);
                                    textBuffer.appendNumber(firstValue);
                                    labelBuffers[1][0] = textBuffer.copy();
                                    drawTextLine(x + sprites[32].frameWidth(firstFrame) + 2, iconY, 1, labelBuffers[1][0], 0,
                                            textBuffer.length(), color, 20);
                                }
                                // The x positions after the first icon step by fixed frame widths
                                // (frame 0, then frame 1), not by the width of the frame actually
                                // drawn.
                                int secondX = sprites[32].frameWidth(firstFrame) + gap;
                                sprites[32].draw(graphics, x + secondX, iconY, secondFrame, 0, 20, 0);
                                if (secondValue != 0) {
                                    textBuffer.setLength(0);
                                    textBuffer.appendNumber(secondValue);
                                    labelBuffers[1][0] = textBuffer.copy();
                                    drawTextLine(x + secondX + sprites[32].frameWidth(0) + 2, iconY, 1, labelBuffers[1][0], 0,
                                            textBuffer.length(), color, 20);
                                }
                                int thirdX = secondX + (sprites[32].frameWidth(0) + gap);
                                sprites[32].draw(graphics, x + thirdX, iconY, thirdFrame, 0, 20, 0);
                                if (thirdValue != 0) {
                                    textBuffer.setLength(0);
                                    textBuffer.appendNumber(thirdValue);
                                    labelBuffers[1][0] = textBuffer.copy();
                                    drawTextLine(x + thirdX + sprites[32].frameWidth(0) + 2, iconY, 1, labelBuffers[1][0], 0,
                                            textBuffer.length(), color, 20);
                                }
                                int itemX = thirdX + (sprites[32].frameWidth(1) + gap);
                                sprites[32].draw(graphics, x + itemX, iconY, itemFrame, 0, 20, 0);
                                return;
                            }
                            default:
                                return;
                        }
                    case 2: {
                        int lineH = getFontHeight(1) + 4;
                        // Cursor values below 2 show the current icon with the overlay pixels
                        // drawn 13 pixels up and left of it, and nothing else.
                        if (cursor < 2) {
                            y += 8;
                            int iconX = x + (width - sprites[26].frameWidth(0)) / 2;
                            int iconY = y + (height - sprites[26].frameWidth(0) - (lineH << 1) - 4) / 2;
                            int icon = currentIcon();
                            Sprite.drawImage(graphics, teamBadges[icon], iconX, iconY);
                            Sprite.drawRgb(graphics, overlayPixels, iconX - 13, iconY - 13, 50, 41, true);
                            return;
                        }
                        int badgeX = x + (width - sprites[35].frameWidth(0)) / 2;
                        int badgeY = y + (height - sprites[35].frameHeight(0) - (lineH << 1) - 4) / 2;
                        sprites[35].draw(graphics, badgeX, badgeY, 0, 0, 20, 0);
                        // Otherwise the selected row's level is drawn on a badge, with its stat
                        // and two text lines below.
                        int index = cursor - rowBase;
                        int level = gameState[index + 77];
                        int digitStyle = highlighted ? 1 : 0;
                        int digitY = badgeY + sprites[35].frameHeight(0) / 2;
                        // Levels 0 to 9 draw a single digit centered on the badge; larger levels
                        // are split into two digits.
                        if (level < 10) {
                            sprites[36].draw(graphics, badgeX + sprites[35].frameWidth(0) / 2, digitY, level, digitStyle, 3, 0);
                        } else {
                            // For example, level 23 draws frames 2 and 3, shifted right by half of
                            // the badge width left over after both digit widths.
                            int spare = sprites[35].frameWidth(0)
                                    - (sprites[36].frameWidth(level / 10) + sprites[36].frameWidth(level % 10));
                            sprites[36].draw(graphics, badgeX + spare / 2 - 1, digitY, level / 10, digitStyle, 6, 0);
                            sprites[36].draw(graphics, badgeX + sprites[36].frameWidth(level / 10) + spare / 2, digitY,
                                    level % 10, digitStyle, 6, 0);
                        }
                        int stat = zoneRating(index, gameState[1]);
                        int barColor = gameState[157];
                        textBuffer.setLength(0);
                        // Prints as current/base, where current is the stat plus this row's change
                        // value; for example, stat 40 and change -3 give 37/40.
                        textBuffer.appendNumber(stat + extraCodes[index + rowOffset]);
                        textBuffer.append("/");
                        textBuffer.appendNumber(stat);
                        labelBuffers[1][0] = textBuffer.copy();
                        int lineY = y + height - lineH;
                        // The line box is widened by one pixel to the left before its background
                        // and borders are drawn.
                        x--;
                        width++;
                        graphics.setColor(barColor);
                        // The colored bar from gameState[157] covers a tenth of the line width.
                        graphics.fillRect(x, lineY, width / 10, lineH);
                        graphics.setColor(8684674);
                        graphics.fillRect(x, lineY, width, 1);
                        // The marker in labelBuffers[1][1] is replaced with the row's value from
                        // gameState before that label is centered on the lower line.
                        replaceMarker(labelBuffers[1][1], 35, gameState[index + 146]);
                        drawTextLine(x + width / 2, lineY + 2, 1, labelBuffers[1][1], 0, labelBuffers[1][1].length(), 0, 17);
                        graphics.fillRect(x, lineY + lineH, width, 1);
                        // The stat text goes one line height plus 4 pixels above the lower line.
                        int upperY = lineY - (lineH + 4);
                        graphics.setColor(13750496);
                        drawTextLine(x + width / 2, upperY + 2, 1, labelBuffers[1][0], 0, labelBuffers[1][0].length(), 0, 17);
                        return;
                    }
                    case 3:
                        // The message is laid out only while messageState[4] is 0 and is drawn on
                        // every call, so the layout state in messageState carries across frames.
                        if (messageState[4] == 0) {
                            layoutMenuEntry(messageState, 3, x, y, width, height, messageText, 1, false, 1, 0,
                                    false);
                        }
                        drawMenuEntry(graphics, x, y, width, height, messageText, 1, 0, messageState, 1, 0);
                        return;
                    case 4: {
                        // Fill scales a 0-to-10 sum to 56 pixels and is capped there; for example,
                        // a code of 7 plus a bonus of 1 gives 8 * 56 / 10 = 44.
                        int fill = (settings[variant + 39] + bonusValues[variant]) * 56 / 10;
                        if (fill > 56) {
                            fill = 56;
                        }
                        // The clip is reset to a fixed full-screen area before the gauge frame is
                        // drawn.
                        graphics.setClip(0, 0, 240, 400);
                        sprites[61].draw(graphics, x, y, 2, 0, 20, 0);
                        tileRow(graphics, sprites[61], 3, x + 5, y + 3, fill);
                        return;
                    }
                    case 5: {
                        // The panel is drawn first, then edge tiles in 16-pixel steps along the
                        // top, bottom and sides; the last tile on each edge may run past the box.
                        drawPanel(x, y, width, height);
                        for (int tileX = x; tileX < x + width; tileX += 16) {
                            Sprite.drawRgb(graphics, frameTopPixels, tileX, y, 16, 8, true);
                            Sprite.drawRgb(graphics, frameBottomPixels, tileX, y + height - 3, 16, 3, true);
                        }
                        for (int tileY = y + 3; tileY < y + height; tileY += 16) {
                            Sprite.drawRgb(graphics, frameSidePixels, x, tileY, 3, 16, true);
                            Sprite.drawRgb(graphics, frameSidePixels, x + width - 3, tileY, 3, 16, true);
                        }
                        // pack the layer variants of the animated figure
                        int look = (gameState[2] & 3) << 9 | (gameState[0] & 3) << 3 | (gameState[1] & 3) << 1;
                        // The 48-pixel figure is centered in the box, offset downward by half of
                        // animHeight.
                        int figureY = y + (height >> 1) + (animHeight >> 1) - 48;
                        int figureX = x + (width >> 1) - 24;
                        int topVariant = look >> 9 & 3;
                        int baseVariant = look >> 8 & 1;
                        int middleVariant = look >> 3 & 3;
                        int bodyVariant = look >> 1 & 3;
                        animLayers[0].draw(graphics, figureX, figureY, animFrame, baseVariant, 20, 0);
                        animLayers[1].draw(graphics, figureX, figureY, animFrame, bodyVariant, 20, 0);
                        animLayers[2].draw(graphics, figureX, figureY, animFrame, bodyVariant, 20, 0);
                        animLayers[3].draw(graphics, figureX, figureY, animFrame, middleVariant, 20, 0);
                        animLayers[4].draw(graphics, figureX, figureY, animFrame, topVariant, 20, 0);
                        int now;
                        // The frame advances only when more than 1000/frameRate ms have passed
                        // since the last advance, so the animation rate does not depend on how
                        // often this runs.
                        if ((now = (int) MathUtil.currentTimeMillis()) - lastFrameTime > 1000 / frameRate) {
                            if (++animFrame == frameTotal) {
                                animFrame = 0;
                            }
                            lastFrameTime = now;
                        }
                        // Setting dirty keeps the screen redrawing so the animation keeps moving.
                        dirty = 1;
                        return;
                    }
                    case 6: {
                        graphics.setClip(x, y, width, height);
                        sprites[57].draw(graphics, x, y, 0, 0, 20, 0);
                        // Scatter gives x, y and a kind for each entry; 5 or 11 entries are read,
                        // depending on compactList, so it must return at least that many.
                        int[][] positions = Layout.scatter(gameState[1], gameState[2], width, height, 10, 1);
                        int frame = 0;
                        int count;
                        if (compactList) {
                            count = 5;
                        } else {
                            count = 11;
                        }
                        for (int n = 0; n < count; n++) {
                            // Kinds 0 to 3 map to frames 8, 10, 12 and 14; any other kind keeps
                            // the frame of the entry before it.
                            switch (positions[n][2]) {
                                case 0:
                                    frame = 8;
                                    break;
                                case 1:
                                    frame = 10;
                                    break;
                                case 2:
                                    frame = 12;
                                    break;
                                case 3:
                                    frame = 14;
                                    break;
                                default:
                                    break;
                            }
                            // The frame after the base one is the highlight; it is used only when
                            // block 0 is shown and this entry is the cursor row.
                            if (cursor >= rowBase && gameState[144] == 0 && n == cursor - rowBase) {
                                frame++;
                            }
                            // Entries in the upper half of the box are drawn one pixel higher.
                            if (positions[n][1] <= height / 2) {
                                positions[n][1]--;
                            }
                            sprites[60].draw(graphics, x + positions[n][0], y + positions[n][1], frame, 0, 3, 0);
                        }
                        return;
                    }
                    case 7: {
                        graphics.setClip(x, y, width, height);
                        int emptyX = x;
                        // Five empty tiles are drawn first; then the clip is narrowed to the
                        // filled width and five full tiles are drawn over them.
                        for (int n = 0; n < 5; n++) {
                            sprites[37].draw(graphics, emptyX, y, 1, 0, 20, 0);
                            emptyX += sprites[37].frameWidth(0);
                        }
                        // For example, a width of 120 at 25 percent gives 30 pixels; at least one
                        // tile width is always shown filled.
                        int filled = MathUtil.max(width * progressPercent(row) / 100, sprites[37].frameWidth(0));
                        graphics.setClip(x, y, filled, height);
                        int fullX = x;
                        for (int n = 0; n < 5; n++) {
                            sprites[37].draw(graphics, fullX, y, 0, 0, 20, 0);
                            fullX += sprites[37].frameWidth(0);
                        }
                        return;
                    }
                    case 8: {
                        graphics.setClip(x, y, width, height);
                        int emptyX = x;
                        for (int n = 0; n < 5; n++) {
                            sprites[37].draw(graphics, emptyX, y, 1, 0, 20, 0);
                            emptyX += sprites[37].frameWidth(0);
                        }
                        // The code value is mapped from the range 50 to 90 onto the width; for
                        // example, 70 fills half. At 50 or below, one tile stays filled.
                        int filled = MathUtil.max(width * (settings[68] - 50) / 40, sprites[37].frameWidth(0));
                        graphics.setClip(x, y, filled, height);
                        int fullX = x;
                        for (int n = 0; n < 5; n++) {
                            sprites[37].draw(graphics, fullX, y, 0, 0, 20, 0);
                            fullX += sprites[37].frameWidth(0);
                        }
                        return;
                    }
                    case 9: {
                        // The box passed in is ignored; the frame goes around the selected cell
                        // rectangle, with the same screen shift applied to it.
                        int rectX = cellRects[selectedRect][0];
                        int rectY = cellRects[selectedRect][1];
                        int rectW = cellRects[selectedRect][2];
                        int rectH = cellRects[selectedRect][3];
                        if (Sprite.offsetMode != 0) {
                            rectX += 80;
                            rectY -= 80;
                        }
                        drawPanel(rectX, rectY, rectW, rectH);
                        return;
                    }
                    case 10: {
                        // Progress as a percentage is scaled to a 173-pixel gauge; for example, 50
                        // gives 86.
                        int fill = progress * 173 / 100;
                        sprites[61].draw(graphics, x, y, 0, 0, 20, 0);
                        tileRow(graphics, sprites[61], 1, x + 5, y + 3, fill);
                        return;
                    }
                    case 11: {
                        // Dividing by the larger of the value and the limit keeps fill at or below
                        // 173; for example, 30 of 60 gives 86.
                        int max = MathUtil.max(gameState[6], energyLimit());
                        int fill = gameState[6] * 173 / max;
                        sprites[61].draw(graphics, x, y, 0, 0, 20, 0);
                        tileRow(graphics, sprites[61], 1, x + 5, y + 3, fill);
                        return;
                    }
                    case 12:
                        Sprite.drawRgb(graphics, overlayPixels, x, y, width, height, true);
                        return;
                    case 13:
                        // The team is taken from indexMap at variant plus rowOffset, then drawn
                        // with the frame in gameState[5] as it stands after loadFlagSprite.
                        loadFlagSprite(0, codeTable[currentGroup][indexMap[variant + rowOffset]]);
                        sprites[26].draw(graphics, x, y, gameState[5], 0, 20, 0);
                        return;
                    case 14:
                        return;
                    case 15:
                        loadFlagSprite(0, config[29]);
                        sprites[26].draw(graphics, x, y, gameState[5], 0, 20, 0);
                        return;
                    case 16: {
                        int code;
                        // When config[7] is 1 a fixed code is used; otherwise the code comes from
                        // the codeTable row chosen by config[30]. Column 0 serves type 16 and
                        // column 1 serves type 17.
                        if (config[7] == 1) {
                            code = BoardEngine.pendingPairs[variant][0];
                        } else {
                            code = codeTable[config[30]][BoardEngine.pairTable[variant][0]];
                        }
                        loadFlagSprite(0, code);
                        sprites[26].draw(graphics, x, y, gameState[5], 0, 20, 0);
                        return;
                    }
                    case 17: {
                        int code;
                        if (config[7] == 1) {
                            code = BoardEngine.pendingPairs[variant][1];
                        } else {
                            code = codeTable[config[30]][BoardEngine.pairTable[variant][1]];
                        }
                        loadFlagSprite(0, code);
                        sprites[26].draw(graphics, x, y, gameState[5], 0, 20, 0);
                        return;
                    }
                    case 18:
                    case 19: {
                        // Types 18 and 19 both use column 1 of the entry that variant maps to in
                        // entryIndices.
                        int entry = entryIndices[variant];
                        loadFlagSprite(0, entryCodes[entry][1]);
                        sprites[26].draw(graphics, x, y, gameState[5], 0, 20, 0);
                        return;
                    }
                    default:
                        return;
                }
            case 3:
                switch (type) {
                    case 1:
                        Sprite.drawImage(graphics, teamBadges[variant], x, y);
                        return;
                    case 2:
                        // A label is laid out again only while its flag is set. Clearing the flag
                        // and zeroing field 2 of its state means later draws reuse the same
                        // layout.
                        if (labelsDirty[variant]) {
                            if (labelSet == 0) {
                                layoutMenuEntry(labelStates[variant], 3, x, y, width, height, primaryLabels[variant], 1, false,
                                        1, 0, false);
                                labelsDirty[variant] = false;
                                labelStates[variant][2] = 0;
                            } else {
                                layoutMenuEntry(labelStates[variant], 3, x, y, width, height, secondaryLabels[variant], 1,
                                        false, 1, 0, false);
                                labelsDirty[variant] = false;
                                labelStates[variant][2] = 0;
                            }
                        }
                        // labelSet chooses between the primary and secondary label text
                        // both when laying out and when drawing, so the two must agree.
                        if (labelSet == 0) {
                            drawMenuEntry(graphics, x, y, width, height, primaryLabels[variant], 1, 1, labelStates[variant],
                                    1, 0);
                            return;
                        }
                        drawMenuEntry(graphics, x, y, width, height, secondaryLabels[variant], 1, 1, labelStates[variant], 1,
                                0);
                        return;
                    case 3: {
                        // This uses the same 173-pixel scaling as the mode-1 progress gauge, drawn
                        // with a different sprite.
                        int fill = progress * 173 / 100;
                        sprites[8].draw(graphics, x, y, 0, 0, 20, 0);
                        tileRow(graphics, sprites[8], 1, x + 5, y + 3, fill);
                        return;
                    }
                    case 4: {
                        int rectX = cellRects[selectedRect][0];
                        int rectY = cellRects[selectedRect][1];
                        int rectW = cellRects[selectedRect][2];
                        int rectH = cellRects[selectedRect][3];
                        if (Sprite.offsetMode != 0) {
                            rectX += 80;
                            rectY -= 80;
                        }
                        drawPanel(rectX, rectY, rectW, rectH);
                        return;
                    }
                    case 5:
                        Sprite.drawRgb(graphics, overlayPixels, x, y, width, height, true);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /*
     * Prepares the state behind each menu screen of a match, league and cup game, and holds it in
     * static fields that every screen shares. The entry point `enterMenu` calls `resetMenuState` first
     * and then branches on a group and an item number. Each branch fills the shared `menuValues`
     * slots, the `labelBuffers` text grid, sprites and kit palettes. It takes the data from `settings`,
     * `careerData`, `cupState` and the `Board`, `BoardEngine` and `BattleController` statics. Some
     * branches also advance league, playoff or cup results, save the configuration, or insert a score
     * into a ten-row board. Three small helpers read the current side's roster and player stats, and
     * the match screens use them to label players.
     */
    private static int[][] teamPalettes;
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
     *
     * One title per ranking row; loadRanking and loadScaledRanking overwrite all ten entries.
     */
    private static String[] rankTitles = gradeLabels;
    private static int ratingRank;
    private static int[] scratch;
    /**
     * Career slots used here: [0] is cleared before saves, [1] is the round, [7] picks the
     * competition kind (1, 2 or 3 is tested), [29] is a team id, and [30] and [31] pick the league
     * and its tier text.
     */
    public static int[] careerData;
    public static int leagueId;
    public static int menuValue;
    public static boolean resultsChanged = false;
    private static Entity[] entities;
    private static int menuCounter = 0;
    public static int rowIndex;
    public static int columnIndex;
    private static int scrollTarget;
    private static byte[] textBytes;
    private static short[] shortTable;
    public static int activeMenu;
    public static int[] menuValues;
    private static byte[] flags;
    private static int selectionStart;
    private static int pendingScreen;
    /**
     * Only entry 7 is changed here. Results screens lower it by an amount that depends on how far
     * the competition still has to run.
     */
    private static int[] clubValues = new int[10];
    private static boolean flagged = false;
    private static int layoutMode;
    public static Label[] teamNames = new Label[2];
    public static Label[] scoreTexts = new Label[2];
    private static int playerRating;
    static int stage;
    private static int[][] kitColors;
    private static byte[][] shirtPalettes;
    private static byte[] shirtPalette;
    /**
     * Three numbers that case 1/7 joins with dots. For example, {1, 2, 3} shows as "1.2.3".
     */
    private static int[] version = dateParts;
    private static int layoutX;
    private static int savedFirst;
    private static int savedSecond;
    private static int savedThird;
    private static int savedFlags;
    private static boolean lightKit = false;
    private static int[] indices;
    private static int kitPage = 0;
    private static int tablePadding;
    /**
     * With match mode 5, case 1/0 starts the selection one past this value, so 3.
     */
    private static int defaultSelection = 2;
    public static boolean autoPlayFlag = false;
    private static int animTick = 0;
    private static int animLength = 24;
    private static int animValue;
    private static int inputStartTime = 0;
    private static int inputLimit = 8;
    /**
     * Sixteen cup teams with eight bytes each. Byte `3 + cupState[25]` holds a team's value for
     * the current cup round.
     */
    static byte[][] cupTeams = bitTable;
    /**
     * Cup progress bytes. [0] bit 0 marks the cup as decided, [25] is the round index, and [29] is
     * the number of teams still in the round.
     */
    static byte[] cupState = codeBytes;
    static Label[] cupTeamNames;
    /**
     * Cup round pairs: pair p stores its home team at 2p and its away team at 2p+1, so 8 pairs
     * fill all 16 slots.
     */
    private static int[] cupPairings = entryIndices;
    public static int highlightSide;

    /**
     * Sets up one screen, picked by `group` (1, 2 or 3) and `item`. `resetMenuState` always runs
     * first. Group 1 branches mostly fill data and then break. Group 3 branches usually end in
     * the soft-key call and return directly. Unknown groups or items leave only the reset in effect.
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
                        if (autoPlay) {
                            menuValues[1] = settings[202];
                            menuValues[2] = settings[203];
                            if (BattleController.getCurrentSide() == 1) {
                                menuValues[4] = settings[201];
                            }
                            loadFlagSprite(0, settings[200]);
                            menuValues[3] = 109;
                            menuValues[9] = 255;
                            computeColors(menuValues[4], -1, false, true, true);
                            // The old shirt sprite reference is dropped before the new one is
                            // loaded, so the two images are not both held by this slot.
                            sprites[35] = null;
                            sprites[35] = Sprite.load("/teamselshirt.png", shirtPalette, 0, 13, 1, false);
                        } else {
                            updateTrainingMode();
                            int team = isHome ? settings[200] : settings[201];
                            menuValues[4] = team;
                            loadFlagSprite(0, settings[200]);
                            menuValues[3] = 101;
                            menuValues[9] = 255;
                            if (BattleController.mode == 5) {
                                currentIndex = defaultSelection + 1;
                            }
                            kitVariants[1] = 0;
                            kitVariants[0] = 0;
                            computeColors(menuValues[4], -1, false, true, true);
                            sprites[35] = null;
                            sprites[35] = Sprite.load("/teamselshirt.png", shirtPalette, 0, 13, 1, false);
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
                        loadUnitLevels();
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
                        labelBuffers[0][0] = copyText(labelBuffers[0][0], textBuffer);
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
                        pickFlag = 0;
                        menuValues[1] = 0;
                        break;
                    case 13:
                    case 14:
                        // Masking with 0xffff before `% 3` keeps the result in 0..2 even when
                        // `random()` returns a negative number.
                        menuValues[2] = (MathUtil.random() & 0xffff) % 3;
                        if (BattleController.mode == 5) {
                            resolveString(labelBuffers[0][0], 331, 0);
                            resolveString(labelBuffers[0][1], 331, 0);
                            break;
                        }
                        // Match mode 5 has already picked its labels and left the case above. Here
                        // the layout and friendly mode choose the two text ids. Layout 2 and any
                        // others leave the labels unchanged.
                        switch (layoutType) {
                            case 1:
                                if (pickFlag == 1) {
                                    resolveString(labelBuffers[0][0], 17, 0);
                                    resolveString(labelBuffers[0][1], 104, 0);
                                    break;
                                }
                                resolveString(labelBuffers[0][0], 65, 0);
                                resolveString(labelBuffers[0][1], 65, 0);
                                break;
                            case 3:
                                resolveString(labelBuffers[0][0], 9, 0);
                                resolveString(labelBuffers[0][1], 105, 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 15:
                        menuValues[2] = (MathUtil.random() & 0xffff) % 3;
                        // Both labels show players of the current side, picked from that side's
                        // featured player by the first and second highlight helpers.
                        labelBuffers[0][0] = copyText(labelBuffers[0][0], getTextAt(getSlotFirst(
                                BattleController.getCurrentSide(), swapsMade[BattleController.getCurrentSide()]), true));
                        labelBuffers[0][1] = copyText(labelBuffers[0][1], getTextAt(getSlotSecond(
                                BattleController.getCurrentSide(), swapsMade[BattleController.getCurrentSide()]), true));
                        break;
                    case 16:
                    case 17:
                    case 18: {
                        // The true setting of `buildTeamGroups` is used only for layout 1 in game mode
                        // 1 or 3.
                        if (layoutType == 1 && (gameMode == 1 || gameMode == 3)) {
                            buildTeamGroups(true);
                        } else {
                            buildTeamGroups(false);
                        }
                        // `groupCount` and `groupSize` start at 0, so `buildTeamGroups` must make them
                        // positive, or the `%` throws ArithmeticException. For example, with 3
                        // columns and 7 options, picks 2 and 1 give index 7, which is too large,
                        // so the row becomes 0 and the index becomes 6.
                        menuValues[0] = MathUtil.abs(MathUtil.random() & 0xff) % groupCount;
                        menuValues[1] = MathUtil.abs(MathUtil.random() & 0xff) % groupSize;
                        int firstKit = menuValues[0] * groupCount + menuValues[1];
                        if (bonusTable != null && bonusTable.length <= firstKit) {
                            menuValues[1] = 0;
                        }
                        menuValues[2] = MathUtil.abs(MathUtil.random() & 0xff) % groupCount;
                        menuValues[3] = MathUtil.abs(MathUtil.random() & 0xff) % groupSize;
                        int secondKit = menuValues[2] * groupCount + menuValues[3];
                        if (bonusTable != null && bonusTable.length <= secondKit) {
                            menuValues[3] = 0;
                        }
                        // All 18 roster entries get the same starting value before the match setup
                        // reads them.
                        for (int entry = 0; entry < 18; entry++) {
                            barLevels[entry] = 25600;
                        }
                        try {
                            // Under auto play, item 18 selects the true setting of
                            // `loadShirts`, otherwise item 17 does, so item 16 always passes
                            // false. Kits and picks chosen above stay in place even if setup
                            // throws.
                            if (autoPlayFlag) {
                                loadShirts(item == 18);
                            } else {
                                loadShirts(item == 17);
                            }
                        } catch (Exception e) {
                            // a failed setup leaves the menu as it is
                        }
                        break;
                    }
                    case 19:
                        System.out.println("M01MENU_M_SEASON");
                        labelBuffers[0][5] = makeText(labelBuffers[0][5], "***");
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
                        // `computeSeasonStats` fills `slotFlags[61..72]`. The even-offset
                        // entries are copied straight in. Entries 62, 64, 68 and 72 are first
                        // resolved through `BoardEngine.teamAt` against the same league.
                        BoardEngine.computeSeasonStats(cellTable[careerData[30]]);
                        menuValues[0] = slotFlags[61];
                        menuValues[2] = slotFlags[63];
                        menuValues[4] = slotFlags[65];
                        menuValues[5] = slotFlags[66];
                        menuValues[6] = slotFlags[67];
                        menuValues[8] = slotFlags[69];
                        menuValues[9] = slotFlags[70];
                        menuValues[10] = slotFlags[71];
                        menuValues[11] = BoardEngine.teamAt(cellTable[careerData[30]], slotFlags[72]);
                        menuValues[7] = BoardEngine.teamAt(cellTable[careerData[30]], slotFlags[68]);
                        menuValues[3] = BoardEngine.teamAt(cellTable[careerData[30]], slotFlags[64]);
                        menuValues[1] = BoardEngine.teamAt(cellTable[careerData[30]], slotFlags[62]);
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
                        // row 1 of `groupSize + 1` rows.
                        selectTablePage(0);
                        rowOffset = 0;
                        BoardEngine.sortByRank(cellTable[careerData[30]]);
                        BoardEngine.fillRowSlots(cellTable[careerData[30]]);
                        BoardEngine.updateCellStates(cellTable[careerData[30]]);
                        currentGroup = careerData[30];
                        groupSize = cellTable[currentGroup][10];
                        cursorCount = groupSize + 1;
                        currentIndex = 1;
                        BoardEngine.buildCellText(careerData[7], currentGroup, careerData[31], 10);
                        // Short tables are padded to six rows. For example, 4 teams with a row
                        // frame 20 pixels high gives 2 * 20 = 40 pixels of padding. With six or
                        // more teams, `tablePadding` is not written here.
                        if (groupSize < 6) {
                            tablePadding = sprites[48].frameHeight(0) * (6 - groupSize);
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
                        labelBuffers[0][0] = copyText(labelBuffers[0][0], readString(nameBytes, 0, 16));
                        menuValues[5] = careerData[29];
                        // Slot 0 shows whether bit 0 of cup byte 0 is set.
                        if (BoardEngine.isKnockedOut(cupState[0], 0)) {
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
                                        resolveString(labelBuffers[0][0], 358, 0);
                                        break;
                                    }
                                    resolveString(labelBuffers[0][0], 360, 0);
                                    break;
                                case 2:
                                    resolveString(labelBuffers[0][0], 357, 0);
                                    break;
                                case 3:
                                case 4:
                                    resolveString(labelBuffers[0][0], 359, 0);
                                    break;
                                case 5:
                                    resolveString(labelBuffers[0][0], 360, 0);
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
                            BoardEngine.prepareChoices();
                            BoardEngine.setPairsForMode();
                            BoardEngine.labelPendingPairs();
                            // The two scores are packed into one int with side 1 in the high 16
                            // bits. For example, 3 and 1 give 3 | (1 << 16) = 65539. This holds
                            // only while each score fits in 0..65535.
                            BoardEngine.scorePairs(Board.teamStats[0][6] | Board.teamStats[1][6] << 16);
                            // For example, playoff round 2 lowers `clubValues[7]` by 3.
                            clubValues[7] -= 5 - BoardEngine.pairCount;
                            resultsChanged = true;
                        } else {
                            BoardEngine.buildPairings(cellTable[careerData[30]], careerData[1], cellTable[careerData[30]][10]);
                            // Integer halving: 6 teams lower it by 2, and 7 teams by 1.
                            clubValues[7] -= (10 - cellTable[careerData[30]][10]) / 2;
                            resultsChanged = true;
                            BoardEngine.updateCellStates(cellTable[careerData[30]]);
                            BoardEngine.scoreRound(Board.teamStats[0][6] | Board.teamStats[1][6] << 16);
                            saveConfig();
                            // The round is applied again with the previous round index, after the
                            // save, so the saved configuration was written before this second
                            // call.
                            BoardEngine.buildPairings(cellTable[careerData[30]], careerData[1] - 1, cellTable[careerData[30]][10]);
                            BoardEngine.labelPairings(cellTable[careerData[30]]);
                            menuValues[0] = 0;
                            // The last-round test uses the active league's team count: with 10
                            // teams, round 9 or later sets the flag.
                            if (careerData[1] >= cellTable[careerData[30]][10] - 1) {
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
                        BoardEngine.computeBracketScores(Board.teamStats[0][6] | Board.teamStats[1][6] << 16);
                        BoardEngine.prepareCupRound();
                        for (int slot = 0; slot < 16; slot++) {
                            cupPairings[slot] = 0;
                        }
                        int pair;
                        for (pair = 0; pair < cupState[29] >> 1; pair++) {
                            int home = BoardEngine.nextActiveIndex(position);
                            int away = BoardEngine.nextActiveIndex(home + 1);
                            position = away + 1;
                            cupPairings[pair << 1] = home;
                            cupPairings[(pair << 1) + 1] = away;
                            System.out.println(copyText(labelBuffers[0][pair], cupTeamNames[home]));
                            labelBuffers[0][pair] = copyText(labelBuffers[0][pair], cupTeamNames[home]);
                            labelBuffers[1][pair] = copyText(labelBuffers[1][pair], cupTeamNames[away]);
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
                        BoardEngine.mergeBrackets();
                        // The cup ends when bit 0 of cup byte 0 is set or one team is left. Only
                        // then is career slot 0 cleared and saved.
                        if (BoardEngine.isKnockedOut(cupState[0], 0) || cupState[29] == 1) {
                            menuValues[0] = 1;
                            careerData[0] = 0;
                            saveConfig();
                        }
                        break;
                    }
                    case 33:
                        // Starts name entry. Length and the first 12 bytes are cleared, and the
                        // start time is recorded. The pitch markers are rebuilt for the career position in
                        // `menuValues[3]`, at the size of sprite 59.
                        nameLength = 0;
                        for (int index = 0; index < 12; index++) {
                            nameBytes[index] = 0;
                        }
                        labelBuffers[0][0] = makeText(labelBuffers[0][0], "");
                        inputStartTime = (int) MathUtil.currentTimeMillis();
                        resolveString(labelBuffers[0][1], 35, menuValues[3] + 1);
                        pitchMarkers = null;
                        pitchMarkers = Utils.scaleDiagram(Utils.positionDiagrams[menuValues[3]], 1, sprites[59].frameWidth(0),
                                sprites[59].frameHeight(0), 0, 0);
                        break;
                    case 34:
                        System.out.println("M01MENU_M_PLAYOFF");
                        layoutType = 1;
                        startSeason();
                        updateTrainingMode();
                        break;
                    case 35:
                        System.out.println("M01MENU_M_CUP");
                        prepareKnockOutMatch();
                        break;
                    case 36:
                        // Both cup counters are set back to 0 before `initCup(0)`, so the cup is
                        // set up from its first stage and match.
                        BoardEngine.bracketColumn = 0;
                        BoardEngine.bracketRow = 0;
                        BoardEngine.updateScroll(0);
                        break;
                    case 37: {
                        // Kind 3 resumes the cup after preparing its round. All other kinds
                        // restart the season.
                        if (careerData[7] == 3) {
                            BoardEngine.prepareCupRound();
                            prepareKnockOutMatch();
                        } else {
                            startSeason();
                        }
                        menuValues[0] = 0;
                        menuValues[1] = settings[233];
                        menuValues[2] = 0;
                        menuValues[3] = settings[234];
                        setNameLabel(0, 20, careerData[1] + 1);
                        setNameLabel(0, 16, careerData[1] + 1);
                        settings[200] = menuValues[1];
                        settings[230] = menuValues[0];
                        settings[201] = menuValues[3];
                        settings[232] = menuValues[2];
                        for (int side = 0; side < 2; side++) {
                            // Side 0 gets `labelBuffers[1][14]` from team slot 1 and side 1 gets
                            // `labelBuffers[0][15]` from team slot 3. The name-sized labels are swapped
                            // across rows.
                            labelBuffers[1 - side][side + 14] = loadName(menuValues[(side << 1) + 1]).copy();
                            loadFlagSprite(side, settings[side + 200]);
                        }
                        // The old name is copied into `labelBuffers[1][0]` before `careerName` is
                        // replaced by the entered name, so this order keeps both.
                        labelBuffers[1][0] = careerName.copy();
                        labelBuffers[0][1] = loadName(careerData[29]).copy();
                        labelBuffers[0][0] = readString(nameBytes, 0, 12).copy();
                        careerName = copyText(careerName, labelBuffers[0][0]);
                        labelBuffers[0][15] = copyText(labelBuffers[0][15], loadName(menuValues[3]));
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
                            setNameLabel(0, 19, cupState[25] + 1);
                            labelBuffers[0][16] = resolveString(labelBuffers[0][16], 66, roundText);
                            labelBuffers[0][17] = resolveString(labelBuffers[0][17], 259, 0);
                        } else {
                            BoardEngine.buildCellText(careerData[7], careerData[30], careerData[31], 16);
                            labelBuffers[0][17] = resolveString(labelBuffers[0][17], 165, 0);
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
                        switch (Utils.positionGroup(Board.players[BattleController.getCurrentSide()][anchor][55])) {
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
                        labelBuffers[0][18] = loadName(menuValues[1]).copy();
                        labelBuffers[0][19] = loadName(menuValues[3]).copy();
                        loadFlagSprite(0, settings[233]);
                        loadFlagSprite(1, settings[234]);
                        setNameLabel(0, 20, careerData[1] + 1);
                        labelBuffers[0][17] = resolveString(labelBuffers[0][17], 165, 0);
                        // For each of the six skills: its level comes from settings 39 to 44,
                        // `labelBuffers[1][0..5]` get text 9, numbers 6 to 11 show settings 33 to 38,
                        // and the bonus is cleared.
                        for (int skill = 0; skill < 6; skill++) {
                            levelProgress[skill] = settings[skill + 39];
                            resolveString(labelBuffers[1][skill + 0], 9, 0);
                            setNameLabel(1, skill + 6, settings[skill + 33]);
                            levelBonus[skill] = 0;
                        }
                        break;
                    }
                    case 39:
                        resolveString(labelBuffers[0][16], 9, 0);
                        resolveString(labelBuffers[0][17], 9, 0);
                        // Career slot 0 is cleared before `saveConfig` here too.
                        careerData[0] = 0;
                        saveConfig();
                        break;
                    case 40: {
                        // Tries the variant pairs (0,0), then (0,4), then (4,0). If all three
                        // clash, it settles on (0,4) without testing again.
                        int[] kits = {0, 0};
                        int[] variants = {0, 0};
                        kits[0] = teamRecordOffset(settings[200]);
                        kits[1] = teamRecordOffset(settings[201]);
                        if (isSameType(kits[0], kits[1], variants[0], variants[1])) {
                            variants[1] = 4;
                            if (isSameType(kits[0], kits[1], variants[0], variants[1])) {
                                variants[0] = 4;
                                variants[1] = 0;
                                if (isSameType(kits[0], kits[1], variants[0], variants[1])) {
                                    variants[1] = 4;
                                    variants[0] = 0;
                                }
                            }
                        }
                        kitVariants[0] = variants[0];
                        kitVariants[1] = variants[1];
                        computeColors(settings[200], settings[201], true, true, false);
                        menuValues[20] = settings[196];
                        resolveString(labelBuffers[1][30], 487, settings[196]);
                        // The header text depends on the layout: 15 or 16 for layout 2 depending
                        // on auto play, league text for layout 1, and round text for layout 3.
                        if (layoutType == 2) {
                            if (autoPlayFlag) {
                                resolveString(labelBuffers[0][16], 16, 0);
                            } else {
                                resolveString(labelBuffers[0][16], 15, 0);
                            }
                            resolveString(labelBuffers[0][17], 9, 0);
                        } else if (layoutType == 1) {
                            BoardEngine.buildCellText(careerData[7], careerData[30], careerData[31], 16);
                            setNameLabel(0, 20, careerData[1] + 1);
                            labelBuffers[0][17] = resolveString(labelBuffers[0][17], 165, 0);
                        } else if (layoutType == 3) {
                            resolveString(labelBuffers[0][16], 9, 0);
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
                            setNameLabel(0, 19, cupState[25] + 1);
                            labelBuffers[0][17] = resolveString(labelBuffers[0][17], 66, roundText);
                        }
                        for (int side = 0; side < 2; side++) {
                            loadFlagSprite(side, settings[side + 200]);
                            labelBuffers[1 - side][side + 14] = loadName(menuValues[(side << 1) + 1]).copy();
                        }
                        if (layoutType == 1 && careerData[7] != 2) {
                            resolveString(labelBuffers[1][31], 499, settings[196]);
                        } else {
                            resolveString(labelBuffers[1][31], 499, settings[196]);
                        }
                        // Both sides' shirts load from the same image, each with its own palette.
                        sprites[24] = null;
                        sprites[24] = Sprite.load("/mshirt.png", shirtPalettes[0], 0, 17, 1, false);
                        sprites[25] = null;
                        sprites[25] = Sprite.load("/mshirt.png", shirtPalettes[1], 0, 17, 1, false);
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
                        loadRanking();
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
                            loadRanking();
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
                            MultiTapTextInput.init(0, 16, nameBytes, 0);
                            menuValues[177 + leaderboardRank] = 5;
                        }
                        break;
                    case 48:
                        loadRanking();
                        break;
                    case 49:
                        loadScaledRanking();
                        // The rating total is compared in tenths. For example, 80000 becomes 8000,
                        // which is Gold here because these thresholds are inclusive.
                        if ((ratingRank = findRatingSlot(BattleController.ratingTotal / 10)) > -1) {
                            // move the lower entries down one place, 20 bytes each
                            for (int row = 9; row > ratingRank; row--) {
                                for (int offset = 0; offset < 20; offset++) {
                                    ratingBoardNames[row * 20 + offset] = ratingBoardNames[(row - 1) * 20 + offset];
                                }
                            }
                            loadScaledRanking();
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
                            MultiTapTextInput.init(0, 8, nameBytes, 0);
                            setSoftKeys(84, 9);
                        }
                        break;
                    case 50:
                        loadScaledRanking();
                        break;
                    case 51: {
                        labelBuffers[0][0] = careerName.copy();
                        labelBuffers[0][1] = loadName(careerData[29]).copy();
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
                        labelBuffers[1][0] = resolveString(labelBuffers[1][0], 442, comment);
                        break;
                    }
                    case 52:
                        // Shows the stored header and career team name, and fills slots 0 to 3
                        // with two fixed text pairs.
                        labelBuffers[0][0] = careerName.copy();
                        labelBuffers[0][1] = loadName(careerData[29]).copy();
                        labelBuffers[1][1] = makeText(labelBuffers[1][1], "1 JUNE 2014");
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
                // Item 1 starts the language choice from the language in use.
                switch (item) {
                    case 0:
                        menuValues[2] = (MathUtil.random() & 0xffff) % 3;
                        break;
                    case 1:
                        settings[2] = language;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (item) {
                    // Negative item numbers share their branch with positive ones. Most branches
                    // here return straight after the soft-key call, skipping the break after the switch.
                    case -25:
                    case 20:
                        setSoftKeys(9, 9);
                        labelBuffers[0][10] = copyText(labelBuffers[0][10], scoreTexts[0]);
                        labelBuffers[0][11] = copyText(labelBuffers[0][11], scoreTexts[1]);
                        menuValues[0] = Board.teamStats[0][6];
                        menuValues[1] = Board.teamStats[1][6];
                        showMatchResult();
                        return;
                    case -24:
                    case -23:
                    case 5:
                        nextTurn();
                        if (BattleController.screenMode == 7) {
                            setSoftKeys(19, 9);
                            return;
                        }
                        setSoftKeys(19, 9);
                        return;
                    case 0:
                    case 1:
                    case 2:
                    case 7:
                        Controls.keyRepeat = 0;
                        setSoftKeys(7, 9);
                        return;
                    case 3:
                        setSoftKeys(21, 22);
                        return;
                    case 6:
                        nextTurn();
                        if (BattleController.screenMode == 7) {
                            setSoftKeys(19, 9);
                            return;
                        }
                        setSoftKeys(19, 9);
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
                        setSoftKeys(9, 9);
                        return;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        setSoftKeys(19, 9);
                        return;
                    case 15:
                        // Only phase 5 moves on to phase 6 and starts the match screen. In any
                        // other phase nothing happens.
                        if (MatchScreen.phase == 5) {
                            MatchScreen.setPhase(6);
                            GameScreenRenderer.showMessage(0, MatchScreen.messageTime, 3, settings[2], settings[3], 1, 1, false);
                            return;
                        }
                        break;
                    case 16:
                        updateTeamLabels();
                        return;
                    case 17: {
                        // Finds the active player's roster slot, as `rosterPosition` does. The
                        // number and name are appended only when the player was found.
                        int position = -1;
                        for (int slot = 0; slot < 18; slot++) {
                            if (slotOrder[0][slot] == Board.activePlayerId) {
                                position = slot;
                                break;
                            }
                        }
                        textBuffer.setLength(0);
                        if (position != -1) {
                            textBuffer.append(new StringBuffer().append(shirtNumber(position, true)).append(". ").toString());
                            textBuffer.append(getTextAt(position, true));
                        }
                        labelBuffers[0][0] = copyText(labelBuffers[0][0], textBuffer);
                        Board.refreshSelection();
                        setSoftKeys(19, 9);
                        return;
                    }
                    case 18:
                        // Match mode 5 forces choice 1, so the scan starts at index 0.
                        if (BattleController.mode == 5) {
                            Board.playerChoice[1] = 1;
                        }
                        menuValues[0] = BattleController.menuFocusMode;
                        menuValues[1] = BattleController.lineupIndex;
                        menuValues[2] = Board.playerChoice[1] - 1;
                        // skip players marked with state 2
                        while (Board.players[BattleController.getCurrentSide()][menuValues[2] + 1][52] == 2) {
                            menuValues[2] = (menuValues[2] + 1) % 10;
                        }
                        // The text code in slot 3 depends on whether the lineup type is 1.
                        if (BattleController.menuFocusMode == 1) {
                            menuValues[3] = 857;
                        } else {
                            menuValues[3] = 861;
                        }
                        for (int player = 0; player < 10; player++) {
                            int[] stats = Board.players[BattleController.getCurrentSide()][player + 1];
                            labelBuffers[1][player] = copyText(labelBuffers[1][player], getTextForSlot(stats));
                        }
                        setSoftKeys(7, 9);
                        return;
                    case 19:
                        if (lesson != -1) {
                            // Maps `lesson` 0..5 to selections 1..6 and 6 to 0, so it must stay
                            // within 0..6. A value of -1 skips the mapping and falls through to
                            // the break.
                            int[] order = new int[]{1, 2, 3, 4, 5, 6, 0};
                            currentIndex = order[lesson];
                            return;
                        }
                        break;
                    case 21:
                        setSoftKeys(9, 9);
                        // Game mode 3 uses text 65 in both layouts 1 and 3. Otherwise layout 1
                        // shows league text, layout 2 shows the auto-play text, and layout 3 shows
                        // the round text.
                        switch (layoutType) {
                            case 1:
                                if (gameMode == 3) {
                                    resolveString(labelBuffers[0][0], 65, 0);
                                    break;
                                }
                                BoardEngine.buildCellText(leagueId, divisionId, tickCounter, 0);
                                break;
                            case 2: {
                                int textId = autoPlayFlag ? 16 : 15;
                                resolveString(labelBuffers[0][0], textId, 0);
                                break;
                            }
                            case 3: {
                                if (gameMode == 3) {
                                    resolveString(labelBuffers[0][0], 65, 0);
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
                                setNameLabel(0, 19, cupState[25] + 1);
                                labelBuffers[0][0] = resolveString(labelBuffers[0][0], 66, roundText);
                                labelBuffers[0][0] = resolveString(labelBuffers[0][0], 66, roundText);
                                break;
                            }
                            default:
                                break;
                        }
                        labelBuffers[0][1] = copyText(labelBuffers[0][1], scoreTexts[0]);
                        labelBuffers[0][2] = copyText(labelBuffers[0][2], scoreTexts[1]);
                        break;
                    case 23: {
                        labelBuffers[0][0] = copyText(labelBuffers[0][0], careerName);
                        int[] stats = Board.players[BattleController.getCurrentSide()][anchor];
                        int percent = 0;
                        menuValues[0] = stats[69];
                        menuValues[1] = stats[68] + stats[67];
                        menuValues[2] = stats[65];
                        menuValues[3] = stats[70];
                        // The share of team field 7 is taken only when that field is positive,
                        // which avoids division by zero. Otherwise it stays 0.
                        if (Board.teamStats[BattleController.getCurrentSide()][7] > 0) {
                            percent = Board.players[BattleController.getCurrentSide()][anchor][76] * 100
                                    / Board.teamStats[BattleController.getCurrentSide()][7];
                        }
                        labelBuffers[1][0] = makeText(labelBuffers[1][0], new StringBuffer().append(percent).append("%").toString());
                        int sharePercent = 0;
                        int side = BattleController.getCurrentSide();
                        int[] playerStats = Board.players[BattleController.getCurrentSide()][anchor];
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
                            sharePercent = Board.players[BattleController.getCurrentSide()][anchor][76] * 100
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
                        labelBuffers[1][1] = makeText(labelBuffers[1][1],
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
     * in `Board.playerOff` and `Board.playerOn`. `isHome` picks the current or other side for
     * every lookup, and the chosen side is stored in `menuValues[0]`.
     */
    public static void updateTeamLabels() {
        boolean isHome = highlightSide == BattleController.getCurrentSide();
        int currentSide = isHome ? BattleController.getCurrentSide() : BattleController.getOtherSide();
        labelBuffers[0][0] = teamNames[currentSide].copy();
        // Each shirt number label is paired with the other entry's name: the number from
        // `Board.playerOff` goes in slot 1, and the name from `Board.playerOn` goes in slot 2.
        setNameLabel(0, 1, shirtNumber(Board.playerOff[10], isHome));
        labelBuffers[0][2] = getTextAt(Board.playerOn[10], isHome).copy();
        setNameLabel(0, 3, shirtNumber(Board.playerOn[10], isHome));
        labelBuffers[0][4] = getTextAt(Board.playerOff[10], isHome).copy();
        menuValues[0] = currentSide;
    }

    /**
     * Returns stats field 13 of the given player on the current side or the other side. `player`
     * must be a valid index into that side's stats.
     */
    public static int shirtNumber(int player, boolean ownSide) {
        int side = ownSide ? BattleController.getCurrentSide() : BattleController.getOtherSide();
        int value = Board.players[side][player][13];
        return value;
    }

    /**
     * Searches the first 18 entries of `slotOrder[0]` and returns the first slot holding `id`.
     * With duplicates the earliest slot wins, and an absent id returns -1, so callers must check
     * for -1 before indexing with the result.
     */
    private static int rosterPosition(int id) {
        int[] order = slotOrder[0];
        for (int slot = 0; slot < 18; slot++) {
            if (order[slot] == id) {
                return slot;
            }
        }
        return -1;
    }

    /*
     * Keeps the menu and game-setup state in static fields and turns one menu input into changes to
     * that state through handleMenuEvent. Each call passes a section, an item, an action code and a
     * key bit mask. Section 1 starts game modes, edits names, stores score records and swaps slot
     * entries. Section 3 handles sound, focus and the flow after a match. Setup values are read as
     * 4-bit fields from teamRecords at an offset from teamRecordOffset. Results go into the shared
     * settings, gameState and menuVars arrays and into BattleController and BoardEngine, screens
     * change through enterState or applyState, and some actions call handleMenuEvent again with
     * another action code.
     */
    /**
     * Same 20-byte layout as leaderboardRecords, filled from BattleController.bonusScore by action 120 and
     * stored under record key 38.
     */
    private static byte[] bonusRecords;
    public static int anchor = 0;
    /**
     * Seven per-player statistics copied from Board.players by action 18. Action 104 adds
     * entries 0 to 3 into the running totals settings[46] to settings[49].
     */
    private static int[] playerMatchStats = new int[7];
    private static int numBars;
    /**
     * Reused for kind 12 numbers below 1000, where up to four characters are written (a minus sign
     * plus three digits), so it must hold at least four.
     */
    private static Label numberText;
    /** The name entered for the career, shown on the career screens. */
    private static Label careerName;
    static int roundMatchCount;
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
     * Per-mode slot numbers. Modes 0, 1, 2 and 3 set flagsRecord to 8, 9, 10 and 11, with levelsRecord
     * four higher and codesRecord eight higher. Action 104 sends barLevels to levelsRecord.
     */
    public static int flagsRecord;
    public static int levelsRecord;
    public static int codesRecord;
    private static int baseValue = 51;
    private static int auxCounter = 0;
    private static int groupOffset;
    private static int auxState = 0;
    static int[] bracketTeams = new int[16];
    /**
     * downLatched and upLatched are set by action 118 on key bit 2 and key bit 1. Once either is set, action
     * 118 ignores all later input until the next screen (resetMenuState) clears them.
     */
    private static boolean downLatched;
    private static boolean upLatched;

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
                            BoardEngine.processTurn();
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
                            resetMoveCounters();
                            int offset = teamRecordOffset(settings[200]);
                            // The & 15 after the shift keeps the high nibble whatever the byte's
                            // sign. Byte 0xE7 (-25) shifts to -2, and -2 & 15 gives 14. The next
                            // line caps that to 13, and the low nibble 7 goes into settings[7].
                            settings[202] = (teamRecords[offset + 27] >> 4) & 15;
                            settings[202] = MathUtil.min(settings[202], 13);
                            settings[203] = 1;
                            settings[5] = teamRecords[offset + 28] & 15;
                            settings[6] = (teamRecords[offset + 28] >> 4) & 15;
                            settings[7] = teamRecords[offset + 27] & 15;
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
                        // returnState, and a confirm starts the chosen entry. More than one of these
                        // can act in the same call.
                        if ((keys & 3) != 0) {
                            moveCursor(1);
                        }
                        if ((keys & 32) != 0) {
                            enterState(returnState);
                        }
                        if ((keys & 80) != 0) {
                            // The full game setup runs unless the battle is in mode 5 with layout
                            // 2. That case only records the entry and restarts the session in the
                            // else branch.
                            if (BattleController.mode != 5 || layoutType != 2) {
                                // The selected grid cell picks the entry, and its record bytes
                                // fill gameState[2] to gameState[4]. gameState[5] is kept as it is
                                // in mode 3.
                                gameState[29] = bonusTable[(menuVars[0] * groupSize) + menuVars[1]];
                                settings[194] = 2;
                                int offset = teamRecordOffset(gameState[29]);
                                if (gameMode != 3) {
                                    gameState[5] = (teamRecords[offset + 27] >> 4) & 15;
                                }
                                gameState[6] = 1;
                                gameState[2] = teamRecords[offset + 28] & 15;
                                gameState[3] = (teamRecords[offset + 28] >> 4) & 15;
                                gameState[4] = teamRecords[offset + 27] & 15;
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
                                        BoardEngine.startGroupStage();
                                        break;
                                    case 2:
                                        BoardEngine.initDeal();
                                        BoardEngine.startGroupStage();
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
                                settings[200] = bonusTable[(menuVars[0] * groupSize) + menuVars[1]];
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
                            int index = bonusTable[(menuVars[0] * groupSize) + menuVars[1]];
                            int offset = teamRecordOffset(index);
                            settings[202] = (teamRecords[offset + 27] >> 4) & 15;
                            settings[202] = MathUtil.min(settings[202], 13);
                        }
                        break;
                    case 33:
                        if ((keys & 3) != 0) {
                            // True when menuVars[0] is 0, which turns sound on and requests mode
                            // 0 if sound 0 is loaded, otherwise mode 1. Any other value turns
                            // sound off and resets it.
                            boolean allDone = menuVars[0] == 0;
                            GameCore.setSoundEnabled(allDone);
                            if (allDone) {
                                if (GameCore.isSoundLoaded(0)) {
                                    BattleController.setMenuMusic(0);
                                } else {
                                    BattleController.setMenuMusic(1);
                                }
                            } else {
                                GameCore.resetSound();
                            }
                        }
                        break;
                    case 35:
                        if ((keys & 3) != 0) {
                            // Here menuVars[1] equal to 0 turns readiness on at level 200.
                            // Section 3 action 4 reads menuVars[2] and uses 1 as the enabling
                            // value instead.
                            soundChoice = menuVars[1];
                            GameCore.setSoundReady(soundChoice == 0);
                            if (soundChoice == 0) {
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
                            flagsRecord = 8;
                            levelsRecord = 12;
                            codesRecord = 16;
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
                            flagsRecord = 11;
                            levelsRecord = 15;
                            codesRecord = 19;
                            resetConfig();
                        }
                        break;
                    case 63:
                        if ((keys & 80) != 0) {
                            gameMode = 2;
                            flagsRecord = 10;
                            levelsRecord = 14;
                            codesRecord = 18;
                            layoutType = 1;
                            pickFlag = 1;
                            resetConfig();
                        }
                        break;
                    case 64:
                        if ((keys & 32) != 0) {
                            enterState(returnState);
                        }
                        if ((keys & 80) != 0) {
                            // In battle mode 5, a confirm here runs action 69's restart path with
                            // the same section, item and keys.
                            if (BattleController.mode == 5) {
                                handleMenuEvent(section, item, keys, 69);
                            } else if (settings[194] == 4) {
                                settings[230] = 0;
                                settings[200] = codeBytes[0];
                                unpackName();
                                if (gameMode == 3) {
                                    labelBuffers[0][0] = readString(nameBytes, 0, 12).copy();
                                    bottomButton = labelBuffers[0][0].copy();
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
                                    unpackName();
                                    labelBuffers[0][0] = readString(nameBytes, 0, 12).copy();
                                    bottomButton = labelBuffers[0][0].copy();
                                }
                                // Round kind 3 copies column 1 of bitTable into bracketTeams and moves
                                // to layout 3. Kind 1 prepares choices and the next level. Any
                                // other kind checks for the end of the group.
                                if (gameState[7] == 3) {
                                    for (int idx = 0; idx < 16; idx++) {
                                        bracketTeams[idx] = bitTable[idx][1];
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
                                    prepareLeagueMatch();
                                    initPlayers();
                                    enterState(getRowCount());
                                } else {
                                    BoardEngine.processTurn();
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
                            lesson = -1;
                        }
                        break;
                    case 67:
                        if ((keys & 80) != 0) {
                            if (BattleController.mode == 5) {
                                handleMenuEvent(section, item, keys, 68);
                                BattleController.introStep = 0;
                                saveHeader();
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
                            BattleController.runPlayerRow = 0;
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
                            // The team view opens only when runPlayerSlot differs from
                            // runPlayerRow. The count then becomes the second team choice.
                            if (BattleController.runPlayerSlot != BattleController.runPlayerRow) {
                                openTeamView();
                            }
                            Board.teamChoices[1] = BattleController.runPlayerRow;
                            BattleController.lineupIndex = 3;
                            BattleController.mode = 5;
                            BattleController.introStep = 1;
                            if (action == 68) {
                                BattleController.lapIndex = 0;
                                enterState(16);
                            } else if (BattleController.lapIndex < 200) {
                                applyState(mode, 0);
                            } else {
                                BattleController.introStep = 0;
                                saveHeader();
                                enterState(46);
                            }
                        }
                        break;
                    case 71:
                        if ((keys & 80) != 0) {
                            System.out.println("M01DEFINE_OVERRIDE_WORLDCUP_FINALS");
                            gameMode = 1;
                            flagsRecord = 9;
                            levelsRecord = 13;
                            codesRecord = 17;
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
                            groupOffset = sprites[48].frameHeight(0) * (6 - groupSize);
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
                        // menuVars[2] (confirm) and menuVars[3] (back) pack a kind in the top
                        // byte and a code in the low 24 bits, with -1 meaning none. For example,
                        // 0x02000045 calls handleMenuEvent again with action 69. Any other nonzero
                        // kind calls applyState with the code, and kind 0 opens a plain state.
                        if ((keys & 80) != 0 && menuVars[2] != -1) {
                            if ((menuVars[2] >> 24) != 0) {
                                if ((menuVars[2] >> 24) == 2) {
                                    handleMenuEvent(mode, subState, keys, menuVars[2] & 16777215);
                                } else {
                                    applyState(mode, menuVars[2] & 16777215);
                                }
                            } else {
                                enterState(settings[253]);
                            }
                        }
                        if ((keys & 32) != 0 && menuVars[3] != -1) {
                            if ((menuVars[3] >> 24) != 0) {
                                if ((menuVars[3] >> 24) == 2) {
                                    handleMenuEvent(mode, subState, keys, menuVars[3] & 16777215);
                                } else {
                                    applyState(mode, menuVars[3] & 16777215);
                                }
                            } else {
                                enterState(menuVars[3]);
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
                                        labelBuffers[0][0] = readString(nameBytes, 0, nameCursor).copy();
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
                                        labelBuffers[0][0] = readString(nameBytes, 0, nameCursor).copy();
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
                            // Drops the old tables, then rescales source image menuVars[3] to
                            // sprite 59's frame size.
                            measureText(labelBuffers[0][1], 35, menuVars[3] + 1);
                            pitchMarkers = null;
                            pitchMarkers = Effects.scaleTable(Effects.careerDiagrams[menuVars[3]], 1, sprites[59].frameWidth(0), sprites[59].frameHeight(0), 0, 0);
                        }
                        break;
                    case 104:
                        boolean allDone = true;
                        // Stays true when playerRating is 0 or every ratingPoints entry is 0. One
                        // nonzero entry blocks the confirm below.
                        if (playerRating > 0) {
                            for (int idx = 0; idx < 6; idx++) {
                                if (ratingPoints[idx] != 0) {
                                    allDone = false;
                                    break;
                                }
                            }
                        }
                        levelsAllZero = allDone;
                        if ((keys & 80) != 0 && levelsAllZero) {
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
                            // and 46 to 49 sum the playerMatchStats values.
                            settings[45]++;
                            settings[46] += playerMatchStats[2];
                            settings[47] += playerMatchStats[0];
                            settings[49] += playerMatchStats[3];
                            settings[48] += playerMatchStats[1];
                            updateProgress();
                            // settings[68] is the integer mean of settings[33] to settings[38]. A
                            // sum of 40 gives 6.
                            int total = 0;
                            for (int col = 0; col < 6; col++) {
                                total += settings[col + 33];
                            }
                            settings[68] = total / 6;
                            saveSettings(mode);
                            for (int col = 0; col < 18; col++) {
                                // All 18 bar levels reset to 25600 and are sent to slot levelsRecord.
                                barLevels[col] = 25600;
                            }
                            saveInts(barLevels, 18, levelsRecord, false);
                            // Only round kind 3 skips the group check. It opens state 25 while a
                            // match is unplayed or codeBytes[29] is 1, otherwise state 37.
                            if (gameState[7] != 3) {
                                BoardEngine.processTurn();
                            } else if (BoardEngine.isKnockedOut(codeBytes[0], 0) || codeBytes[29] == 1) {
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
                                // leaderboardEntry of leaderboardRecords, followed by the score.
                                if ((keys & 64) != 0) {
                                    MultiTapTextInput.commitPending();
                                    nameCursor = MultiTapTextInput.getCursor();
                                    if (nameBytes[nameCursor] == 45) {
                                        nameBytes[nameCursor] = 0;
                                        labelBuffers[0][leaderboardEntry] = readString(nameBytes, 0, nameCursor).copy();
                                    }
                                    for (int idx = 0; idx < 16; idx++) {
                                        leaderboardRecords[(leaderboardEntry * 20) + idx] = nameBytes[idx];
                                    }
                                    // Writes the score big-endian into bytes 16 to 19. A score of
                                    // 70000 (0x00011170) becomes 0x00, 0x01, 0x11, 0x70.
                                    leaderboardRecords[leaderboardEntry * 20 + 16] = (byte) (BattleController.getScore() >>> 24);
                                    leaderboardRecords[(leaderboardEntry * 20) + 16 + 1] = (byte) (BattleController.getScore() >> 16);
                                    leaderboardRecords[(leaderboardEntry * 20) + 16 + 2] = (byte) (BattleController.getScore() >> 8);
                                    leaderboardRecords[(leaderboardEntry * 20) + 16 + 3] = (byte) BattleController.getScore();
                                    setSoftKeys(19, 9);
                                }
                            } else {
                                // A confirm with no edit running stores the whole leaderboardRecords table
                                // under key 37 and opens state 43.
                                enterState(43);
                                AppLauncher.saveBytes(37, leaderboardRecords);
                            }
                        }
                        break;
                    case 111:
                        if ((keys & 1) != 0) {
                            toggleShirt(0);
                        } else if ((keys & 2) != 0) {
                            toggleShirt(1);
                        } else if ((keys & 80) != 0) {
                            applyState(mode, 0);
                        }
                        break;
                    case 112:
                        // Copies the 11 entries of formation row menuVars[1] into
                        // menuVars[11..21]. There is no break, so the exit handling of action
                        // 113 also runs.
                        if ((keys & 3) != 0) {
                            for (int idx = 0; idx < 11; idx++) {
                                menuVars[idx + 11] = Effects.formations[menuVars[1]][idx];
                            }
                        }
                    case 113:
                        // Bit 32 always passes this test. A confirm passes only when autoPlay is
                        // off and the layout is 2.
                        if ((keys & 32) != 0 || ((keys & 80) != 0 && !autoPlay && layoutType == 2)) {
                            if (autoPlay) {
                                leaveSquadScreen();
                            } else {
                                returnState = subState;
                                syncVariables(true);
                                switch (layoutType) {
                                    case 1:
                                        gameState[5] = menuVars[1];
                                        gameState[6] = menuVars[2];
                                        enterState(19);
                                        break;
                                    case 2:
                                        // In layout 2, the back bit returns to the battle menu
                                        // instead of saving the two choices.
                                        if (!autoPlay && (keys & 32) != 0) {
                                            leaveSquadScreen();
                                            break;
                                        }
                                        settings[202] = menuVars[1];
                                        settings[203] = menuVars[2];
                                        enterState(40);
                                        break;
                                    case 3:
                                        codeBytes[1] = (byte) menuVars[1];
                                        codeBytes[2] = (byte) menuVars[2];
                                        enterState(35);
                                        break;
                                }
                            }
                        }
                        break;
                    case 116:
                        if ((keys & 32) != 0) {
                            enterState(returnState);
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
                        if (!downLatched && !upLatched) {
                            if ((keys & 3) != 0) {
                                if ((keys & 1) != 0) {
                                    upLatched = true;
                                } else {
                                    downLatched = true;
                                }
                            } else if ((keys & 80) != 0) {
                                returnState = subState;
                                switch (currentIndex) {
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
                            resetMoveCounters();
                            int offset = teamRecordOffset(settings[200]);
                            settings[202] = (teamRecords[offset + 27] >> 4) & 15;
                            settings[202] = MathUtil.min(settings[202], 13);
                            settings[203] = 1;
                            settings[5] = teamRecords[offset + 28] & 15;
                            settings[6] = (teamRecords[offset + 28] >> 4) & 15;
                            settings[7] = teamRecords[offset + 27] & 15;
                        }
                        break;
                    case 120:
                        if ((keys & 80) != 0) {
                            if (MultiTapTextInput.isEditing()) {
                                if ((keys & 64) != 0) {
                                    // Same steps as action 107, but into bonusRecords at record
                                    // ratingBoardEntry, with bonusScore as the score and 38 as the record
                                    // key.
                                    MultiTapTextInput.commitPending();
                                    nameCursor = MultiTapTextInput.getCursor();
                                    if (nameBytes[nameCursor] == 45) {
                                        nameBytes[nameCursor] = 0;
                                        labelBuffers[0][ratingBoardEntry] = readString(nameBytes, 0, nameCursor).copy();
                                    }
                                    for (int idx = 0; idx < 16; idx++) {
                                        bonusRecords[(ratingBoardEntry * 20) + idx] = nameBytes[idx];
                                    }
                                    bonusRecords[ratingBoardEntry * 20 + 16] = (byte) (BattleController.bonusScore >>> 24);
                                    bonusRecords[(ratingBoardEntry * 20) + 16 + 1] = (byte) (BattleController.bonusScore >> 16);
                                    bonusRecords[(ratingBoardEntry * 20) + 16 + 2] = (byte) (BattleController.bonusScore >> 8);
                                    bonusRecords[(ratingBoardEntry * 20) + 16 + 3] = (byte) BattleController.bonusScore;
                                    setSoftKeys(19, 9);
                                }
                            } else {
                                enterState(43);
                                AppLauncher.saveBytes(38, bonusRecords);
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
                            // menuVars[144] equal to 1 the rank becomes 15 and runPlayerRow
                            // becomes 8.
                            if (action > 5) {
                                BattleController.runPlayerSlot = action - 5;
                                BattleController.runPlayerRow = BattleController.runPlayerSlot;
                                if (menuVars[144] == 1) {
                                    BattleController.runPlayerSlot += 11;
                                    BattleController.runPlayerRow = 8;
                                    openTeamView();
                                }
                                BattleController.introStep = 1;
                                saveHeader();
                                applyState(1, 0);
                            }
                        } else {
                            int cell = action - 5;
                            if (menuVars[144] == 1) {
                                cell += 11;
                            }
                            int previous = menuVars[9];
                            int side = BattleController.getCurrentSide();
                            // getCellState returning -1 means the cell takes part in the two-tap
                            // swap. Any other value opens a session for that value.
                            int idx = getCellState(cell, side);
                            if (idx == -1) {
                                // The first tap stores the cell in menuVars[9]. The second tap
                                // resets it to 255 and acts on the pair. Tapping the same cell
                                // twice only clears the selection.
                                if (previous == 255) {
                                    menuVars[9] = cell;
                                } else {
                                    boolean refresh = true;
                                    menuVars[9] = 255;
                                    if (cell != previous) {
                                        // Only when exitRequested is set and the two cells lie on
                                        // opposite sides of index 11 is this a substitution. For
                                        // example, previous 3 and cell 14 send 14 to setSlotSecond
                                        // and 3 to setSlotFirst, whichever was tapped first.
                                        if (exitRequested && ((cell >= 11 || previous >= 11) && (cell < 11 || previous < 11))) {
                                            if (cell > previous) {
                                                setSlotSecond(swapsMade[BattleController.getCurrentSide()], cell, BattleController.getCurrentSide());
                                                setSlotFirst(swapsMade[BattleController.getCurrentSide()], previous, BattleController.getCurrentSide());
                                            } else {
                                                setSlotSecond(swapsMade[BattleController.getCurrentSide()], previous, BattleController.getCurrentSide());
                                                setSlotFirst(swapsMade[BattleController.getCurrentSide()], cell, BattleController.getCurrentSide());
                                            }
                                            switch (layoutType) {
                                                case 1:
                                                    gameState[5] = menuVars[1];
                                                    gameState[6] = menuVars[2];
                                                    break;
                                                case 2:
                                                    settings[202] = menuVars[1];
                                                    settings[203] = menuVars[2];
                                                    break;
                                                case 3:
                                                    codeBytes[1] = (byte) menuVars[1];
                                                    codeBytes[2] = (byte) menuVars[2];
                                                    break;
                                            }
                                            // settings[202] and settings[203] are written whatever
                                            // the layout, so layouts 1 and 3 update both their own
                                            // fields and these.
                                            settings[202] = menuVars[1];
                                            settings[203] = menuVars[2];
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
                                        gameState[5] = menuVars[1];
                                        gameState[6] = menuVars[2];
                                        break;
                                    case 2:
                                        settings[202] = menuVars[1];
                                        settings[203] = menuVars[2];
                                        break;
                                    case 3:
                                        codeBytes[1] = (byte) menuVars[1];
                                        codeBytes[2] = (byte) menuVars[2];
                                        break;
                                }
                                settings[202] = menuVars[1];
                                settings[203] = menuVars[2];
                                setupSession(231, idx, 19, 9, 0, 0, -1, 0, 230);
                            }
                        }
                    } else if ((keys & 32) != 0) {
                        leaveSquadScreen();
                    }
                }
                break;
            case 2:
                switch (action) {
                    case 7:
                        // Bit 64 applies the patches and reopens section 2 at the position held in
                        // settings[0].
                        if ((keys & 64) != 0) {
                            syncVariables(true);
                            applyState(section, settings[0]);
                        }
                        break;
                }
                break;
            case 3:
                switch (action) {
                    case 1:
                        // Bit 64 turns sound on when menuVars[0] is 1, then requests mode 1
                        // either way.
                        if ((keys & 64) != 0) {
                            GameCore.setSoundEnabled(menuVars[0] == 1);
                            BattleController.setMenuMusic(1);
                        }
                        break;
                    case 4:
                        if ((keys & 64) != 0) {
                            soundChoice = menuVars[2];
                            GameCore.setSoundReady(soundChoice == 1);
                            if (soundChoice == 1) {
                                GameCore.setSoundLevel(200);
                            }
                        }
                        break;
                    case 8:
                        // Outside battle mode 5, bits 1 or 2 flip menuVars[0] between 0 and 1;
                        // in mode 5, entry 4 is cleared.
                        if (BattleController.mode != 5) {
                            if ((keys & 3) != 0) {
                                menuVars[0] = menuVars[0] ^ 1;
                            }
                        } else {
                            menuVars[4] = 0;
                        }
                        // The level is read before focusMode changes so the checks below use its
                        // current value.
                        boolean wasSix = BattleController.matchState == 6;
                        boolean nearCenter = BattleController.isNearCenter();
                        BattleController.focusMode = menuVars[0];
                        // Focus 0 is allowed only near the centre and when matchState is not 6.
                        // Otherwise focus is forced back to 1, the option mirrors it, and dirty is
                        // set.
                        if (BattleController.focusMode == 0 && (!nearCenter || wasSix)) {
                            BattleController.focusMode = 1;
                            menuVars[0] = 1;
                            dirty = 1;
                        }
                        if (nearCenter && !wasSix && BattleController.mode != 5) {
                            menuVars[4] = 1;
                        } else {
                            menuVars[4] = 0;
                        }
                        if (BattleController.focusMode == 1) {
                            menuVars[3] = 857;
                        } else {
                            menuVars[3] = 861;
                        }
                        // Moves between substates 26 and 27 of level 9 to match the new focus, and
                        // only when the substate belongs to the other focus.
                        if (BattleController.focusMode == 1 && BattleController.matchState == 9 && BattleController.subState == 27) {
                            BattleController.setState(9, 26, -1, -1);
                        } else if (BattleController.focusMode == 0 && BattleController.matchState == 9 && BattleController.subState == 26) {
                            BattleController.setState(9, 27, -1, -1);
                        }
                        break;
                    case 9:
                        if (BattleController.mode == 5) {
                            menuVars[4] = 0;
                        } else {
                            menuVars[4] = 1;
                        }
                        // Skips entries whose stat 52 is 2, stepping menuVars[2] forward modulo
                        // 10.
                        while (Board.players[BattleController.getCurrentSide()][menuVars[2] + 1][52] == 2) {
                            menuVars[2] = (menuVars[2] + 1) % 10;
                        }
                        break;
                    case 10:
                        // With focus 1 on the current side and the target in range, the phase is
                        // fixed at 3 and the option is hidden. Otherwise the phase follows
                        // menuVars[1].
                        if (BattleController.focusMode != 1 || (BattleController.activeSide == BattleController.getCurrentSide() && !BattleController.isWithinRange(BattleController.currentTarget()))) {
                            menuVars[4] = 1;
                            BattleController.lineupIndex = menuVars[1];
                        } else {
                            menuVars[4] = 0;
                            menuVars[1] = 3;
                            BattleController.lineupIndex = 3;
                        }
                        break;
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                        // Actions 11 to 17 reset levels 0 to 6. Whether lesson was -1 is
                        // read before resetLevel runs, and only a pending option leads to state 8.
                        if ((keys & 80) != 0) {
                            int wasNone = lesson == -1 ? 1 : 0;
                            resetLevel(action - 11);
                            if (wasNone == 0) {
                                enterState(8);
                            }
                        } else if ((keys & 32) != 0) {
                            if (lesson == -1) {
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
                        if (BattleController.matchState != 7) {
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
                            // After a match (matchState 7), layout 1 with pickFlag 1, or layout 3
                            // outside mode 3, goes to state 17. Mode 3 builds the player's
                            // results, and the other modes either finish or start the next match.
                            if ((layoutType != 1 || pickFlag != 1) && (layoutType != 3 || gameMode == 3)) {
                                if (gameMode == 3) {
                                    int side = BattleController.getCurrentSide();
                                    playerMatchStats[2] = Board.players[side][anchor][69];
                                    playerMatchStats[0] = Board.players[side][anchor][65];
                                    playerMatchStats[4] = Board.players[side][anchor][77];
                                    playerMatchStats[3] = Board.players[side][anchor][67] + Board.players[side][anchor][68];
                                    playerMatchStats[1] = Board.players[side][anchor][70];
                                    playerMatchStats[6] = Board.players[side][anchor][78];
                                    // Uses a share in percent, left at 0 when the team total is 0.
                                    playerMatchStats[5] = Board.teamStats[side][7] == 0 ? 0 : (Board.players[side][anchor][76] * 100) / Board.teamStats[side][7];
                                    // Each level sums the team and player counts, weighted by 3 or
                                    // 5, for one of the six areas.
                                    ratingPoints[0] = (0 + (playerMatchStats[3] * 5) + (Board.teamStats[side][9] * 3)) + (Board.teamStats[side][6] * 5);
                                    ratingPoints[5] = 0 + (Board.teamStats[side][16] * 3) + (playerMatchStats[0] * 5);
                                    // Team share in tenths, times 5. With 30 against 20, 3000 / 50
                                    // = 60, then 6 tenths gives 30. A player value of 9 out of 30
                                    // adds 300 / 30 = 10, then 1 tenth gives 5, for 35.
                                    // A match in which neither side had the ball gives 0.
                                    ratingPoints[4] = Board.teamStats[side][7] == 0 ? 0 : (((Board.teamStats[side][7] * 100) / (Board.teamStats[side][7] + Board.teamStats[1 ^ side][7])) / 10) * 5;
                                    if (Board.teamStats[side][7] > 0) {
                                        int[] iArr = ratingPoints;
                                        iArr[4] = iArr[4] + (((Board.players[side][anchor][76] * 100) / Board.teamStats[side][7]) / 10) * 5;
                                    }
                                    ratingPoints[2] = 0 + (Board.teamStats[side][18] * 5) + (Board.players[side][anchor][77] * 5);
                                    ratingPoints[1] = 0 + (Board.teamStats[side][17] * 3) + (playerMatchStats[1] * 5);
                                    ratingPoints[3] = 0 + (Board.players[side][anchor][78] * 5);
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
                                    // playerMatchStats[2], is added to all six levels before state
                                    // 23.
                                    int total = bonus + (playerMatchStats[2] * 10);
                                    for (int idx = 0; idx < 6; idx++) {
                                        ratingPoints[idx] = ratingPoints[idx] + total;
                                    }
                                    enterState(23);
                                } else if (BoardEngine.isFinalWon()) {
                                    GameScreenRenderer.paused = false;
                                    enterState(22);
                                    BattleController.setState(19, -1, -1, -1);
                                    setFadeMode(0);
                                } else {
                                    resetMoveCounters();
                                    BattleController.buildScorerTexts();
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
                            if (BoardEngine.isFinalWon()) {
                                GameScreenRenderer.paused = false;
                                BattleController.setState(19, -1, -1, -1);
                                enterState(22);
                                setFadeMode(0);
                            } else {
                                resetMoveCounters();
                                BattleController.buildScorerTexts();
                                focusedItem = -1;
                                exitRequested = false;
                                GameCore.setState(3);
                                autoPlay = false;
                            }
                        }
                        break;
                    case 21:
                        if ((keys & 80) != 0) {
                            if (BoardEngine.isFinalWon()) {
                                GameScreenRenderer.paused = false;
                                BattleController.setState(19, -1, -1, -1);
                                enterState(22);
                                setFadeMode(0);
                            } else {
                                resetMoveCounters();
                                BattleController.buildScorerTexts();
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
                            nextScreen = 22;
                        }
                        break;
                }
                break;
        }
        // The mask comes back changed only where actions 86 and 99 or the editing check cleared
        // it; callers get 0 for keys used by text entry.
        return keys;
    }

    /*
     * Keeps the program's shared static state and moves it between screens: applyState sets up a match
     * by reading team records out of teamRecords through two levels of little-endian offset tables,
     * then fills labels, colours and per-player fields before handing each side to
     * BattleController.setupSide. resetConfig and verifyConfig load stored progress, and saveConfig
     * writes gameState plus either codeBytes with bitTable or cellTable into storage slots chosen by
     * gameMode. On the team-select screen, loadShirts and moveCursor turn menuVars into bonusTable
     * entries. computeColors then turns those teams' palette indices into RGB byte buffers that
     * Sprite.load uses for the shirt images. Every array here must be allocated before these
     * methods run.
     */
    public static boolean hasBonus = false;
    /**
     * Holds a copy of the Text built from digitBuffer for kind 12 numbers of 1000 or more.
     */
    private static Label longNumberText;
    /**
     * Same layout as teamNames, filled from loadValue.
     */
    public static Label[] teamShortNames = new Label[2];
    public static int invertedDifficulty;
    public static int kickOffTeamOption;
    public static boolean isHome;
    /**
     * Indexed by settings[3], so that setting must lie in 0 to 2; for example 1 gives a timer
     * value of 3.
     */
    private static byte[] halfLengths = {2, 3, 5};
    public static int teamsLeft;

    private static void openTeamView() {
        swapSlots(BattleController.runPlayerRow, BattleController.runPlayerSlot, 0);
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
                            GameScreenRenderer.statusFlag = 0;
                            kickOffTeamOption = settings[10];
                            resetMoveCounters();
                            exitRequested = false;
                            // Match type 4 or league 1 always starts in phase 3; otherwise the
                            // phase comes from settings[9].
                            if (settings[194] == 4 || leagueId == 1)
                                BattleController.startPhase = 3;
                            else
                                BattleController.startPhase = settings[9];
                            if (layoutType == 3) {
                                teamsLeft = codeBytes[29];
                            }
                            // Clears fields 52 and 61 for all eleven players on both sides before
                            // a new match.
                            for (int side = 0; side < 2; side++)
                                for (int idx = 0; idx < 11; idx++) {
                                    Board.players[side][idx][52] = 0;
                                    Board.players[side][idx][61] = 0;
                                }
                            BattleController.ghostPositions = null;
                            BattleController.init();
                            // In layout 2, settings[195] picks the mode unless it is 2, which
                            // falls through to the random choice; nextRandom() & 1 yields 0 or 1.
                            // Any other layout keeps the current mode.
                            switch (layoutType) {
                                case 2:
                                    if (settings[195] != 2) {
                                        GameScreenRenderer.gameMode = settings[195];
                                        break;
                                    }
                                case 1:
                                case 3:
                                case 4:
                                    GameScreenRenderer.gameMode = MathUtil.nextRandom() & 1;
                                    break;
                                default:
                                    break;
                            }
                            int gameModeValue = GameScreenRenderer.gameMode;
                            BattleController.baseY = 245;
                            buildFlagIcons(settings[200], settings[201]);
                            BattleController.applyScale(24, true);
                            int homeTeam = settings[200];
                            int homeX = settings[230];
                            int awayTeam = settings[201];
                            int awayX = settings[232];
                            // Holds a pair per slot: slot<<1 reads the team number and the next
                            // entry reads the value used to pick the row table. For example, slot
                            // 1 reads teams[2] and teams[3].
                            int[] teams = {homeTeam, homeX, awayTeam, awayX};
                            // For example, settings[4] = 1 gives invertedDifficulty 2.
                            invertedDifficulty = 3 - settings[4];
                            Board.rebuildBoard();
                            if (gameMode == 3)
                                anchor = settings[22];
                            if (layoutType == 2)
                                BattleController.setCurrentSide(0);
                            for (int slot = 0; slot < 2; slot++) {
                                short[] slotState = Board.teamStats[slot];
                                int baseTeam = teams[slot << 1];
                                int baseX = teams[(slot << 1) + 1];
                                int cellX = baseTeam;
                                // two little-endian offsets: first the row table, then the team's record
                                int cellRow = ((teamRecords[1 + (baseX << 1)]) & 0xff) |
                                        (((teamRecords[1 + (baseX << 1) + 1]) & 0xff) << 8);
                                int cellOffset;
                                // For example, with baseX 2 the row offset comes from bytes 5 and
                                // 6; if those are 0x34 and 0x01 it is 308, and team 3 then reads
                                // its record offset from bytes 315 and 316.
                                int cellBase = cellOffset = ((teamRecords[cellRow + 1 + (cellX << 1)]) & 0xff) |
                                        (((teamRecords[cellRow + 1 + (cellX << 1) + 1]) & 0xff) << 8);
                                slotState[14] = (short) ((teamRecords[cellBase + 29]) & 0xff);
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
                                Board.players[slot][0][50] = 0;
                                int playerRow = 1;
                                for (int group = 1; group < Effects.groupCounts[slotState[4]][0] + 1; group++) {
                                    for (int member = 0; member < Effects.groupCounts[slotState[4]][group]; member++) {
                                        Board.players[slot][playerRow++][50] = group;
                                    }
                                }
                                // Only for the current side in game mode 3, players 11 to 17 take
                                // their groups from menuVars[146] to menuVars[152] through
                                // Effects.roleOf.
                                if (slot == BattleController.getCurrentSide() && gameMode == 3) {
                                    menuVars[144] = 1;
                                    loadSlotData(false);
                                    int pos = 11;
                                    int bit = 0;
                                    while (pos < 18) {
                                        Board.players[slot][pos][50] = Effects.roleOf(menuVars[bit + 146]);
                                        pos++;
                                        bit++;
                                    }
                                }
                            }
                            isHome = BattleController.getCurrentSide() == 0;
                            int homeSlot = settings[200];
                            int awaySlot = settings[201];
                            int[] offsets = new int[12];
                            // With twoSides true and useColors false, this fills sideColors for
                            // both sides, which the setupSide arrays below read. It also writes
                            // both sidePalettes buffers.
                            computeColors(homeSlot, awaySlot, true, false, false);
                            int homeBase = teamRecordOffset(homeSlot);
                            // The high nibble of record byte 27; for example, 0x5A gives 5. The &
                            // 0xf also removes the sign extension of the byte.
                            int homeRank = (teamRecords[homeBase + 27] >> 4) & 0xf;
                            Label[] altHome = teamNames;
                            Label homeLabelOld = teamNames[0];
                            Label homeNameLabel = loadName(homeSlot);
                            Label homeLabelCopy = homeLabelOld;
                            altHome[0] = homeNameLabel.copy();
                            Label[] cellHome = teamShortNames;
                            Label homeCellOld = teamShortNames[0];
                            Label homeValueLabel = loadValue(homeSlot);
                            Label homeCellCopy = homeCellOld;
                            cellHome[0] = homeValueLabel.copy();
                            // setupSide array layout: [0] is 1 for home and 0 for away, [1] and
                            // [2] come from settings or the record, [3] and [4] are the side
                            // flags, [5] to [9] are the side's colours, [10] comes from teamRating,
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
                                    offsets[1] = (teamRecords[homeBase + 27] >> 4) & 0xf;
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
                                offsets[col + 5] = sideColors[0][col];
                            }
                            offsets[10] = teamRating(homeSlot);
                            BattleController.setupSide(0, offsets);
                            // Moves past the first 30 bytes of the record, from which bytes 19 to
                            // 22, 27 and 29 are read here, to the part passed to applyTeamRecord.
                            homeBase += 30;
                            loadPageLabels(0, homeBase, isHome, true);
                            int awayBase = teamRecordOffset(awaySlot);
                            int awayRank = (teamRecords[awayBase + 27] >> 4) & 0xf;
                            offsets[0] = 0;
                            if (settings[194] == 2) {
                                if (awaySlot == gameState[29]) {
                                    offsets[1] = (byte) settings[202];
                                    offsets[2] = (byte) settings[203];
                                } else {
                                    offsets[1] = (teamRecords[awayBase + 27] >> 4) & 0xf;
                                    offsets[2] = 1;
                                }
                            } else if (isHome) {
                                offsets[1] = awayRank;
                                offsets[2] = (byte) settings[203];
                            } else {
                                offsets[1] = (byte) settings[202];
                                offsets[2] = (byte) settings[203];
                            }
                            Label[] cellAway = teamShortNames;
                            Label awayCellOld = teamShortNames[1];
                            Label awayValueLabel = loadValue(awaySlot);
                            Label awayCellCopy = awayCellOld;
                            cellAway[1] = awayValueLabel.copy();
                            Label[] altAway = teamNames;
                            Label awayAltOld = teamNames[1];
                            Label awayNameLabel = loadName(awaySlot);
                            Label awayAltCopy = awayAltOld;
                            altAway[1] = awayNameLabel.copy();
                            offsets[3] = 1;
                            offsets[4] = 0;
                            for (int col = 0; col < 5; col++) {
                                offsets[col + 5] = sideColors[1][col];
                            }
                            offsets[10] = teamRating(awaySlot);
                            BattleController.setupSide(1, offsets);
                            awayBase += 30;
                            loadPageLabels(1, awayBase, !isHome, true);
                            // When the user's team played away in match type 2 or 4,
                            // settings[200], [202] and [203] are rewritten to that team and its
                            // stored values.
                            if (settings[194] == 2 && awayTeam == gameState[29]) {
                                settings[200] = awayTeam;
                                settings[202] = gameState[5];
                                settings[203] = gameState[6];
                            } else if (settings[194] == 4 && awayTeam == codeBytes[0]) {
                                settings[200] = awayTeam;
                                settings[202] = codeBytes[1];
                                settings[203] = codeBytes[2];
                            }
                            // Values of settings[196] not listed here, such as 12 or above, leave
                            // GameScreenRenderer.mode unchanged; match type 0 always uses mode 0.
                            if (settings[194] != 0) {
                                switch (settings[196]) {
                                    case 0:
                                    case 8:
                                    case 10:
                                        GameScreenRenderer.mode = 1;
                                        break;
                                    case 1:
                                    case 2:
                                        GameScreenRenderer.mode = 2;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 9:
                                    case 11:
                                        GameScreenRenderer.mode = 0;
                                        break;
                                    default:
                                        break;
                                }
                            } else
                                GameScreenRenderer.mode = 0;
                            // The match renderer reads these competition values.
                            matchType = layoutType;
                            variant = leagueId;
                            kind = teamsLeft;
                            flag = height;
                            leftPoints = leftScore;
                            rightPoints = rightScore;
                            leftTablePosition = leftPosition;
                            rightTablePosition = rightPosition;
                            BattleController.setHalfLength(halfLengths[settings[3]]);
                            break;
                        case 1:
                            // Sub 1 stores slot 1 only when settings exists, then ends the
                            // application.
                            if (settings != null)
                                saveSettings(1);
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
                                saveSettings(1);
                            return;
                        default:
                            return;
                    }
                    // Shared tail for sub 0 and sub 2. The slot bytes store settings[5] to
                    // settings[7] plus one, so a setting of 0 is saved as 1.
                    soundChoice = settings[1];
                    GameCore.setState(5);
                    autoPlay = false;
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
                            restartMatchClock();
                            GameCore.keyState = 0;
                            GameCore.keysDown = 0;
                            break;
                        case 1: {
                            exitRequested = false;
                            // Reloads 256 flags and 18 bar levels from the indices flagsRecord and
                            // levelsRecord before returning to state 3.
                            loadInts(slotFlags, 256, flagsRecord, false);
                            loadInts(barLevels, 18, levelsRecord, false);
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
                            restartMatchClock();
                            GameCore.keyState = 0;
                            GameCore.keysDown = 0;
                            GameCore.replayFrames = 0;
                            BattleController.setState(13, 33, BattleController.matchState, BattleController.subState);
                            break;
                        default:
                            break;
                    }
                    // After any sub case, the dimensions depend on the current screen: paused
                    // gives 528 by 9 and clears all four renderer flags. Level 1 with sub-state 1
                    // or 11 gives 9 by 9, level 6 with sub-state 18 gives 9 by 8, and everything
                    // else gives 9 by 9.
                    if (GameScreenRenderer.paused) {
                        setSoftKeys(528, 9);
                        GameScreenRenderer.flagA = false;
                        GameScreenRenderer.flagB = false;
                        GameScreenRenderer.leftKeyPressed = false;
                        GameScreenRenderer.sideKeyPressed = false;
                        return;
                    }
                    if (BattleController.matchState == 1 && (BattleController.subState == 11 || BattleController.subState == 1)) {
                        setSoftKeys(9, 9);
                        return;
                    }
                    if (BattleController.matchState == 6 && BattleController.subState == 18) {
                        setSoftKeys(9, 8);
                        return;
                    }
                    setSoftKeys(9, 9);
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
        autoPlay = true;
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
        textBuffer.appendNumber(value);
        Label[] rowLabels = labelBuffers[slot];
        Label oldLabel = labelBuffers[slot][row];
        Label newBuf = textBuffer;
        Label oldCopy = oldLabel;
        rowLabels[row] = newBuf.copy();
    }

    /**
     * flag means a second side is shown. bonusTable is read as rows of groupSize entries, so the
     * index is row*groupSize + column; for example, groupSize 8, row 2 and column 3 give entry 19.
     */
    private static void loadShirts(boolean flag) {
        int first = menuVars[1];
        // The high bit is set on both counts stored in menuVarLimits.
        menuVarLimits[0] = menuVarLimits[2] = (byte) (groupCount | 0x80);
        for (int i = 0; i < groupCount; i++) {
            Label[] group1 = labelBuffers[1];
            Label oldGroup = labelBuffers[1][i];
            Label source = nameSources[i];
            Label oldSource = oldGroup;
            group1[i] = source.copy();
        }
        Label[] group0 = labelBuffers[0];
        Label oldGroup0 = labelBuffers[0][0];
        Label fromBonus = loadValue(bonusTable[menuVars[0] * groupSize + first]);
        Label oldFromBonus = oldGroup0;
        group0[0] = fromBonus.copy();
        menuVarLimits[1] = (byte) (groupSize | 0x80);
        if (flag) {
            int second = menuVars[3];
            Label[] group0b = labelBuffers[0];
            Label oldGroup0b = labelBuffers[0][1];
            Label fromBonus2 = loadValue(bonusTable[menuVars[2] * groupSize + second]);
            Label oldFromBonus2 = oldGroup0b;
            group0b[1] = fromBonus2.copy();
            menuVarLimits[3] = (byte) (groupSize | 0x80);
        }
        menuVars[100] = bonusTable[menuVars[0] * groupSize + menuVars[1]];
        menuVars[101] = bonusTable[menuVars[2] * groupSize + menuVars[3]];
        // The first call fills sidePalettes, for both sides when flag is set, and the second fills
        // teamSelectPalette from side 0. With useColors true, the fixed colours of BattleController mode
        // 2 never apply.
        computeColors(menuVars[100], menuVars[101], flag, true, false);
        computeColors(menuVars[100], menuVars[101], flag, true, true);
        loadFlagSprite(0, bonusTable[menuVars[0] * groupSize + menuVars[1]]);
        if (flag)
            loadFlagSprite(1, bonusTable[menuVars[2] * groupSize + menuVars[3]]);
        // grid is rebuilt from the column values menuVars[1] and menuVars[3].
        for (int i = 0; i < 2; i++) {
            grid[i] = null;
            grid[i] = computeTeamAverages(menuVars[(i << 1) + 1]);
        }
        sprites[24] = null;
        sprites[35] = null;
        // The shirt sprites must be recreated after computeColors so that they pick up the new
        // palette bytes.
        sprites[24] = Sprite.load("/mshirt.png", sidePalettes[0], 0, 17, 1, false);
        sprites[35] = Sprite.load("/teamselshirt.png", teamSelectPalette, 0, 13, 1, false);
        if (flag) {
            sprites[25] = null;
            sprites[25] = Sprite.load("/mshirt.png", sidePalettes[1], 0, 17, 1, false);
        }
    }

    /**
     * currentIndex selects a row/column pair: pos is its odd index, so indices 0 and 1 give 1, and
     * 2 and 3 give 3. An even currentIndex also resets the column to 0. dir is the number of
     * sides, and 2 refreshes both.
     */
    private static void moveCursor(int dir) {
        int pos = (currentIndex / 2 << 1) + 1;
        byte[] iBytes = teamRecords;
        int zero = 0;
        // The column limit is the byte of teamRecords at the position readInt(1) returns.
        byte limit = iBytes[readInt(1)];
        if ((currentIndex & 1) == 0)
            menuVars[pos] = 0;
        // Wraps the column into 0 to limit-1: -1 becomes limit-1, and limit becomes 0.
        if (menuVars[pos] < 0)
            menuVars[pos] = limit - 1;
        if (menuVars[pos] >= limit)
            menuVars[pos] = 0;
        // keep the selected entry inside the bonus table
        int wrapped;
        // An index exactly at the table length resets the column to 0, and one past it is pulled
        // back. For example, length 20 with groupSize 8 and row 2, column 5 gives 21, and rem = 20 %
        // 8 - 1 = 3 gives index 19, the last entry.
        if ((wrapped = menuVars[pos - 1] * groupSize + menuVars[pos]) == bonusTable.length)
            menuVars[pos] = 0;
        else if (wrapped > bonusTable.length) {
            int rem = bonusTable.length % groupSize - 1;
            menuVars[pos] = rem;
        }
        // The label is looked up with the column as the wraps above left it.
        Label[] group = labelBuffers[0];
        int half = currentIndex / 2;
        Label oldHalf = labelBuffers[0][currentIndex / 2];
        Label fromTable = loadValue(bonusTable[menuVars[pos - 1] * groupSize + menuVars[pos]]);
        Label oldTable = oldHalf;
        group[half] = fromTable.copy();
        menuVars[100] = bonusTable[menuVars[0] * groupSize + menuVars[1]];
        menuVars[101] = bonusTable[menuVars[2] * groupSize + menuVars[3]];
        computeColors(menuVars[100], menuVars[101], dir == 2, true, false);
        computeColors(menuVars[100], menuVars[101], dir == 2, true, true);
        sprites[24] = null;
        sprites[24] = Sprite.load("/mshirt.png", sidePalettes[0], 0, 17, 1, false);
        sprites[35] = null;
        sprites[35] = Sprite.load("/teamselshirt.png", teamSelectPalette, 0, 13, 1, false);
        loadFlagSprite(0, bonusTable[menuVars[0] * groupSize + menuVars[1]]);
        if (dir == 2) {
            loadFlagSprite(1, bonusTable[menuVars[2] * groupSize + menuVars[3]]);
        }
        if (dir == 2) {
            sprites[25] = null;
            sprites[25] = Sprite.load("/mshirt.png", sidePalettes[1], 0, 17, 1, false);
        }
        // Unlike loadShirts, this rebuilds grid from the selected bonusTable entries stored at
        // menuVars[100] and menuVars[101].
        for (int i = 0; i < dir; i++) {
            grid[i] = null;
            grid[i] = computeTeamAverages(menuVars[i + 100]);
        }
    }

    /**
     * Each colour is a 4-byte entry at stride + index*4, where index is the low 6 bits of a record
     * byte; the result is masked to 24-bit RGB. For example, teamRecords[0] = 10 gives stride
     * 41, and index 5 reads the entry at 61.
     */
    private static void computeColors(int homeSlot, int awaySlot, boolean twoSides, boolean useColors, boolean alt) {
        int[] bases = {0, 0};
        int[] offsets = {0, 0};
        bases[0] = teamRecordOffset(homeSlot);
        if (twoSides)
            bases[1] = teamRecordOffset(awaySlot);
        int stride = (teamRecords[0] << 2) + 1;   // stride comes from resource byte
        for (int side = 0; side < 2; side++) {
            offsets[side] = kitVariants[side];
            // In BattleController mode 2, without useColors, fixed colours replace the team
            // colours and colorCache is not updated.
            if (!useColors && BattleController.mode == 2) {
                if (side == 0) {
                    sideColors[side][0] = 15369786;
                    sideColors[side][1] = 15369786;
                    sideColors[side][3] = 15856373;
                    sideColors[side][2] = 15856373;
                    sideColors[side][4] = 15856373;
                } else {
                    sideColors[side][0] = 12971621;
                    sideColors[side][1] = 12971621;
                    sideColors[side][3] = 2631720;
                    sideColors[side][2] = 2631720;
                    sideColors[side][4] = 2631720;
                }
            } else {
                // Entries 0, 1 and 3 come from byte 20, entry 4 from byte 22 and entry 2 from byte
                // 19. The top two bits of byte 20 choose the shade: 2 moves entry 3 to the
                // secondary colour, 1 moves entries 3 and 1, and any other value keeps the primary
                // colour.
                int shade = (teamRecords[bases[side] + 20 + offsets[side]] >> 6) & 3;
                sideColors[side][0] = (readInt(stride + (((teamRecords[bases[side] + 20 + offsets[side]]) & 0x3f) << 2))) & 0x00FFFFFF;
                sideColors[side][3] = (readInt(stride + (((teamRecords[bases[side] + 20 + offsets[side]]) & 0x3f) << 2))) & 0x00FFFFFF;
                sideColors[side][1] = (readInt(stride + (((teamRecords[bases[side] + 20 + offsets[side]]) & 0x3f) << 2))) & 0x00FFFFFF;
                sideColors[side][4] = (readInt(stride + (((teamRecords[bases[side] + 22 + offsets[side]]) & 0x3f) << 2))) & 0x00FFFFFF;
                sideColors[side][2] = (readInt(stride + (((teamRecords[bases[side] + 19 + offsets[side]]) & 0x3f) << 2))) & 0x00FFFFFF;
                colorCache[side << 1] = sideColors[side][0];
                colorCache[(side << 1) + 1] = (readInt(stride + (((teamRecords[bases[side] + 21 + offsets[side]]) & 0x3f) << 2))) & 0x00FFFFFF;
                if (shade == 2)
                    sideColors[side][3] = colorCache[(side << 1) + 1];
                else if (shade == 1) {
                    sideColors[side][3] = colorCache[(side << 1) + 1];
                    sideColors[side][1] = colorCache[(side << 1) + 1];
                }
            }
        }
        int rows;
        int passes;
        // The alt mode makes one pass of 3 bands into teamSelectPalette using side 0's colours. Otherwise
        // it makes two passes of 4 bands, with pass p writing side p into sidePalettes[p].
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
                outBytes = teamSelectPalette;
            } else {
                outBytes = sidePalettes[pass];
            }
            int ob;
            // The first three bytes are zero and colour data starts at byte 3. Buffers need 39
            // bytes in alt mode (3 + 4*3*3) and 51 otherwise (3 + 4*4*3); sideColors entry 4 is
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
                        outBytes[ob] = (byte) (sideColors[pass][col] >> (-(ch - 2) << 3));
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

    /*
     * Decodes team and player records from the packed byte array teamRecords into static tables:
     * the menuVars slot ranges, slotFlags, Board.players rows and Label names. initPlayers drives
     * a match setup. It picks the two team ids from settings or from the cell table, reads each team's
     * record header through teamRecordOffset and teamRating, passes a 12-int info array to
     * BattleController.setupSide, and then has loadPageLabels fill the 18 names and object rows per
     * side. loadSlotData and computeSlotStates fill parallel menuVars ranges for whichever side
     * menuVars[144] selects. resetState clears slotFlags and barLevels before a new setup.
     */
    private static Graphics[] bufferList;
    public static int leftPosition;
    public static int rightPosition;
    public static int leftScore;
    public static int rightScore;
    /**
     * Subtracted from currentIndex to turn it into a slot number in computeSlotStates.
     */
    private static int slotBase = 2;
    private static int defaultCount = 10;

    /**
     * Writes per-slot display values for one side: menuVars[144] of 0 means 11 slots starting at
     * 0, otherwise 7 slots. Values go to 22+i (copied from 157), 99+i (state codes 4..11) and 88+i
     * (markers 0, 1, 5 or 6).
     */
    private static void computeSlotStates() {
        int rowLimit;

        if (autoPlayFlag) {
            rowLimit = 5;
        } else {
            rowLimit = 11;
        }

        int srcSlot = menuVars[1];

        int slotCount;
        boolean firstSide;
        if (menuVars[144] == 0) {
            slotCount = 11;
            firstSide = true;
        } else {
            slotCount = 7;
            firstSide = false;
        }

        for (int i = 0; i < slotCount; i++) {
            zoneRating(i, srcSlot);
            // Clears every marker first, so only the passes below can set 1, 5 or 6.
            menuVars[i + 22] = menuVars[157];
            menuVars[i + 88] = 0;
        }

        for (int i = 0; i < rowLimit; i++) {
            int state;
            // The checks run in priority order: a locked slot reads 7 even if it is also active.
            if (Lookup.isKeeper(srcSlot, i)) {
                state = 7;
            } else if (Lookup.isDefender(srcSlot, i)) {
                state = 5;
            } else if (Lookup.isMidfielder(srcSlot, i)) {
                state = 6;
            } else {
                state = 4;
            }

            // The selected slot is raised by 4 on the first side only; with currentIndex 5 and
            // slotBase 2, slot 3 moves from 4 to 8.
            if (currentIndex - slotBase == i && menuVars[144] == 0) {
                state += 4;
            }

            menuVars[i + 99] = state;
        }

        for (int i = 0; i < 18; i++) {
            int result = getCellState(i, BattleController.getCurrentSide());
            // In BattleController mode 5, cells 0 and 11 always count as occupied.
            if (BattleController.mode == 5
                && (i == 0 || i == 11)) {
                result = 6;
            }
            // Any cell state other than -1 sets marker 6. On the second side the cell number is
            // shifted down by 11 (the bench starts at cell 11 whatever rowLimit), so cell 13 marks 88+2.
            if (result != -1) {
                if (firstSide) {
                    if (i < rowLimit) {
                        menuVars[i + 88] = 6;
                    }
                } else {
                    if (i >= 11) {
                        menuVars[88 + (i - 11)] = 6;
                    }
                }
            }
        }

        int mapped = menuVars[9];
        int currentSlot = currentIndex - slotBase;
        boolean mapsToListed = false;
        // menuVars[9] holds a cell number, with 0xff meaning none, and counts only when it falls
        // on the side being shown. On the second side it is rebased by 11, the first bench cell:
        // cell 13 becomes slot 2.
        if ((((mapped >= 11) && (menuVars[144] == 1))
            || ((mapped < rowLimit) && (menuVars[144] == 0)))
            && mapped != 0xff) {
            mapsToListed = true;

            if (menuVars[144] == 1) {
                mapped -= 11;
            }
        }

        // A negative slot means currentIndex is below slotBase, and then no selection marker is
        // written. Otherwise the mapped slot gets 5, and the current slot gets 1 unless it already
        // carries 6.
        if (currentSlot >= 0) {
            if (mapped == currentSlot && mapsToListed) {
                menuVars[currentSlot + 88] = 5;
            } else {
                if (menuVars[currentSlot + 88] != 6) {
                    menuVars[currentSlot + 88] = 1;
                }
                if ((mapped != 0xff)
                    && mapsToListed) {
                    menuVars[mapped + 88] = 5;
                }
            }
        }
    }

    /**
     * Assembles four bytes low-first: bytes 01 02 00 00 give 0x0201, that is 513.
     */
    private static int readInt(int srcOffset) {
        return (teamRecords[srcOffset] & 0xFF) | ((teamRecords[srcOffset + 1] & 0xFF) << 8) | ((teamRecords[srcOffset + 2] & 0xFF) << 16) | ((teamRecords[srcOffset + 3] & 0xFF) << 24);
    }

    /**
     * Takes the byte at offset 29 of the team's record, subtracts 50 and multiplies by 3, capped
     * at 100. A byte of 80 gives 90, and 90 gives 100. There is no lower bound, so small or
     * sign-extended bytes give negative results.
     */
    static int teamRating(int srcOffset) {
        int y = teamRecordOffset(srcOffset);
        int z;
        z = (teamRecords[y + 29] - 50) * 3;
        return MathUtil.min(z, 100);
    }

    /**
     * Looks up entry srcOffset in a table of 16-bit little-endian offsets whose base is readInt(1)
     * + 1. If readInt(1) is 100, entry 3 is read from bytes 107 and 108.
     */
    public static int teamRecordOffset(int srcOffset) {
        int offset = (srcOffset << 1) + readInt(1) + 1;
        return (teamRecords[offset]) & 0xFF | ((teamRecords[offset + 1]) & 0xFF) << 8;
    }

    static Label loadName(int ptr) {
        measureText(tempText, 402, ptr);
        return tempText;
    }

    static Label loadValue(int ptr) {
        measureText(tempText, 362, ptr);
        return tempText;
    }

    /**
     * Picks the settings[200] team when isLeft matches isHome, otherwise settings[201]. The +30
     * skips the record header to the first player entry.
     */
    private static int getPageOffset(boolean isLeft) {
        int x = isLeft == isHome ? 1 : 0;
        x = (x != 0) ? settings[200] : settings[201];
        return teamRecordOffset(x) + 30;
    }

    /**
     * The z argument is not read. The slot range follows menuVars[144]: 11 slots from 0, or 7
     * slots from 11.
     */
    static void loadSlotData(boolean z) {
        int[] abilStats = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        int s;
        int b;
        if (menuVars[144] == 0) {
            s = 11;
            b = 0;
        } else {
            s = 7;
            b = 11;
        }

        for (int i = 0; i < s; i++) {
            int j = i;
            if (autoPlay) {
                // In autoPlay a slot whose cell state is 3 reads from the row at indexOfTeam
                // instead of its own row.
                if (getCellState(b + i, BattleController.getCurrentSide()) == 3) {
                    j = indexOfTeam(b + i) - b;
                }

                menuVars[i + 110] = Board.players[BattleController.getCurrentSide()][b + j][69];
                menuVars[i + 121] = Board.players[BattleController.getCurrentSide()][b + j][61];

                if (menuVars[i + 121] == 2) {
                    menuVars[i + 132] = 1;
                } else {
                    menuVars[i + 132] = 0;
                }
            } else {
                // Otherwise one slotFlags word carries three packed bytes: 0x030201 gives 1, 2 and 3
                // at offsets 110, 121 and 132.
                menuVars[i + 110] = slotFlags[20 + slotOrder[0][i + b]] & 0xFF;
                menuVars[i + 121] = (slotFlags[20 + slotOrder[0][i + b]] >> 8) & 0xFF;
                menuVars[i + 132] = (slotFlags[20 + slotOrder[0][i + b]] >> 16) & 0xFF;
            }
        }
        int pageOffset = getPageOffset(true);
        // Either 0 or 11; it is used as the base column into slotOrder[0].
        int player = menuVars[144] * 11;
        int se;
        if (menuVars[144] == 0) {
            se = 11;
        } else {
            se = 7;
        }
        for (int i = 0; i < se; i++) {
            int p = pageOffset;
            // Skip the entries that precede this slot
            for (int j = 0; j < slotOrder[0][i + 0 + player]; j++) {
                // Each entry is one header byte whose low nibble is the name length (0 meaning
                // 16), then the name, then 6 more bytes. A nibble of 5 advances by 12.
                int skipLength = teamRecords[p] & 0xF;
                if (skipLength == 0) {
                    skipLength = 16;
                }
                p += skipLength + 1 + 6;
            }

            // The high nibble of the header goes to 146+i; a zero there becomes 8 for every slot
            // except the first.
            menuVars[i + 146] = (byte) ((teamRecords[p] >> 4) & 0xF);
            if (menuVars[i + 146] == 0 && i != 0) {
                menuVars[i + 146] = 8;
            }

            int u = teamRecords[p++] & 0xF;

            if (u == 0) {
                u = 16;
            }

            // In gameMode 3 the slot equal to settings[22] takes its name from the first 12 bytes
            // of nameBytes instead.
            if (gameMode != 3 || i != settings[22]) {
                // Decode the name, folding multi-byte sequences into single chars
                int length = u;
                int base = p;
                char[] chars = new char[length];
                for (int c = 0; c < length; c++) {
                    // The count of leading one bits in a lead byte gives the sequence length, and
                    // each continuation byte adds 6 bits. Bytes C3 A9 give bits 2, code 0x03 and
                    // then 0xE9. base and length move so that later characters skip the consumed
                    // bytes.
                    if ((teamRecords[c + base] & 0x80) != 0) {
                        int bits;
                        for (bits = 1; (teamRecords[c + base] & 1 << 7 - bits) != 0 && bits < 7; bits++) {
                        }
                        int code = teamRecords[c + base] & (1 << 7 - bits) - 1;
                        while (bits > 1) {
                            code = code << 6 | teamRecords[c + base + 1] & 0x3f;
                            length--;
                            bits--;
                            base++;
                        }
                        chars[c] = (char) code;
                    } else {
                        chars[c] = (char) teamRecords[c + base];
                    }
                    // A zero byte truncates the name at this index; the test runs after the
                    // character was stored.
                    if (teamRecords[c + base] == 0) {
                        length = c;
                        break;
                    }
                }
                labelBuffers[0][i] = new Label(chars, 0, length).copy();
            } else {
                labelBuffers[0][i] = readString(nameBytes, 0, 12).copy();
            }

            // Advances by the undecoded byte count u, not by the shortened length, to reach the
            // packed stat word.
            p += u;

            int cB = readInt(p);

            int _T = 0;
            // Ten 3-bit fields, lowest bits first. (x*7+4)/7 equals x for 0..7, so each stat
            // becomes (x+3)*10, in the range 30..100; a field of 2 gives 50.
            for (int j = 0; j < 10; ++j) {
                abilStats[j] = (cB >> _T) & 0x7;
                abilStats[j] = (abilStats[j] * 7 + 4) / 7 + 3;
                abilStats[j] *= 10;
                abilStats[j] = MathUtil.max(abilStats[j], 10);
                abilStats[j] = MathUtil.min(abilStats[j], 100);
                _T += 3;
            }

            p += 4;

            menuVars[i + 33] = abilStats[5];
            menuVars[i + 44] = abilStats[0];
            menuVars[i + 55] = abilStats[7];
            menuVars[i + 66] = abilStats[8];

            // The byte after the stat word keeps only its low 7 bits.
            menuVars[i + 77] = (byte) (teamRecords[p] & 0x7F);
        }

        // The first side copies formation row settings[202] into menuVars 11..21; the second
        // side fills the same range with 18.
        if (player == 0) {
            int si = 11;
            int formation = settings[202];
            for (int i = 0; i < 11; ++i) {
                menuVars[si] = Lookup.formationSlots[formation][i];
                si++;
            }
        } else {
            int si = 11;
            for (int i = 0; i < 11; ++i) {
                menuVars[si++] = 18;
            }
        }
    }

    /**
     * Fills squadNames[pageIndex] and, unless skip is set, the Board.players row of each of the
     * 18 players. recordPos must point at the first entry header, because names are read by walking recordPos
     * forward while co is located again from getPageOffset for every player.
     */
    private static void loadPageLabels(int pageIndex, int recordPos,
                                       boolean sideIsPlayer, boolean skip) {
        char[] name = new char[17];

        for (int i = 0; i < 18; i++) {
            // For the player's side, the object row comes from indexOfTeam(i), but the name is
            // still stored under i.
            int p = sideIsPlayer ? indexOfTeam(i) : i;
            int[] obj = Board.players[pageIndex][p];

            int[] e = new int[12];
            int co = getPageOffset(sideIsPlayer);

            // Skip the entries that precede this slot
            for (int j2 = 0; j2 < i; ++j2) {
                int skipLength = teamRecords[co] & 0xf;
                if (skipLength == 0) {
                    skipLength = 16;
                }
                co += skipLength + 1 + 6;
            }

            int entryLength = teamRecords[co] & 0xf;
            if (entryLength == 0) {
                entryLength = 16;
            }

            int di = co + (entryLength + 1);
            int n2 = readInt(di);

            di += 4;

            int k2 = 0;
            for (int j2 = 0; j2 < 10; ++j2) {
                e[j2] = (n2 >> k2) & 0x7;
                e[j2] = (e[j2] * 7 + 4) / 7 + 3;
                e[j2] *= 10;
                e[j2] = MathUtil.max(e[j2], 10);
                e[j2] = MathUtil.min(e[j2], 100);
                // Field 5 is scaled to 210 percent and field 6 to 40 percent: 50 becomes 105 and
                // 20.
                if (j2 == 5) {
                    e[j2] = e[j2] * 210 / 100;
                } else if (j2 == 6) {
                    e[j2] = e[j2] * 40 / 100;
                }
                k2 += 3;
            }

            // After ten fields k2 is 30, so the top two bits of the word give t4. The next byte's
            // low 7 bits give t5, and the byte after it gives g (bits 0-2), c (bit 4) and u (bits
            // 6-7).
            byte t4 = (byte) ((n2 >> k2) & 3);
            byte t5 = (byte) (teamRecords[di++] & 0x7f);
            byte g = (byte) (teamRecords[di] & 0x7);
            byte c = (byte) ((teamRecords[di] >> 4) & 0x1);
            byte u = (byte) ((teamRecords[di] >> 6) & 0x3);

            // e[10] packs three 2-bit values at bits 5, 3 and 1 plus c at bit 0. With u=1, g=2,
            // t4=3 and c=1 this is 55. The gameMode 3 override takes settings 14, 12 and 13 and
            // leaves bit 0 clear.
            if (sideIsPlayer && gameMode == 3 && i == settings[22]) {
                e[10] = ((settings[14]) & 0x3) << 5 | ((settings[12]) & 0x3) << 3
                        | (settings[13] & 0x3) << 1;
            } else {
                e[10] = (u & 0x3) << 5 | (g & 0x3) << 3 | (t4 & 0x3) << 1
                        | c & 0x1;
            }

            e[11] = t5;

            int nameLength = teamRecords[recordPos++] & 0xF;
            if (nameLength == 0) {
                nameLength = 16;
            }

            // This override compares p rather than i, and it always uses 12 bytes. recordPos still skips
            // the encoded name so the walk stays aligned.
            if (sideIsPlayer && gameMode == 3 && p == settings[22]) {
                int j2;
                for (j2 = 0; j2 < 12; ++j2) {
                    name[j2] = (char) (nameBytes[j2] & 0xFF);
                }

                recordPos += nameLength;
                nameLength = j2;
            } else {
                for (int j2 = 0; j2 < nameLength; ++j2) {
                    name[j2] = (char) (teamRecords[recordPos++] & 0xFF);
                }
            }

            int length = nameLength;
            int ni = 0;

            if (length == -1) {
                for (int te = 0; name[te] != 0; ++te) {
                    length = te + 1;
                }
            }

            // Decode the name, folding multi-byte sequences into single chars
            char[] name1 = new char[length];
            for (int j2 = 0; j2 < length; ++j2) {
                // Same multi-byte folding as in loadSlotData, with ni counting consumed
                // continuation bytes.
                if ((name[j2 + ni] & 0x80) != 0) {
                    int bits;
                    for (bits = 1; (name[j2 + ni] & 1 << 7 - bits) != 0 && bits < 7; bits++) {
                    }

                    int code = name[j2 + ni] & (1 << 7 - bits) - 1;

                    while (bits > 1) {
                        code = code << 6 | name[j2 + ni + 1] & 0x3f;
                        --length;
                        --bits;
                        ++ni;
                    }

                    name1[j2] = (char) code;
                } else {
                    name1[j2] = name[j2 + ni];
                }

                if (name[j2 + ni] == 0) {
                    length = j2;
                    break;
                }
            }
            squadNames[pageIndex][i] = new Label(name1, 0, length).copy();

            if (!skip) {
                // slotFlags[73] holds the 1..10 value drawn in resetState; the matching entry gets a
                // flag bit and +10 on four stats.
                boolean isPlayer = sideIsPlayer && slotFlags[73] == i;

                obj[9] = p;
                obj[10] = p;
                obj[11] = i;
                obj[12] = pageIndex;
                obj[13] = e[11];
                obj[52] = 0;
                obj[61] = 0;

                obj[14] = (Board.attackDirection(pageIndex) == 1) ? 128 : 0;

                obj[7] = 217;
                obj[8] = 486;

                obj[32] = -1;
                obj[33] = -1;

                obj[38] = e[0];
                obj[39] = e[1];
                obj[40] = e[2];
                obj[42] = e[3];
                obj[43] = e[4];
                // The multiply happens before the shift: e[5] of 105 gives 10500 >> 8 = 41, so
                // 191.
                obj[49] = 150 + (e[5] * 100 >> 8);
                obj[44] = e[6];
                obj[45] = e[7];
                obj[46] = e[8];
                obj[47] = e[9];
                obj[53] = e[10];
                // Copied before the bonus is applied, so it keeps the unboosted value.
                obj[54] = obj[38];

                if (isPlayer) {
                    obj[6] |= 0x80000;
                    obj[46] += 10;
                    obj[38] += 10;
                    obj[45] += 10;
                    obj[39] += 10;
                }

                obj[46] = MathUtil.min(obj[46], 255);
                obj[51] = obj[42];
                obj[41] = obj[40];

                // Stored bar levels apply only on the current side in layout 1 or 3; every other
                // case uses 25600, the same default resetState writes.
                obj[79] = (BattleController.getCurrentSide() == pageIndex
                           && (layoutType == 3 || layoutType == 1)) ? barLevels[p]
                          : 25600;
            }

            // Skips the 6 trailing bytes, matching the +6 in the skip loops.
            recordPos += 6;
        }
    }

    /**
     * With markFlagged false only resetPlayerStats runs. Otherwise any of bits 6-8 in slotFlags[slot] sets
     * 0x40000, and a nonzero slotFlags[40+slot] sets 0x80000, on the current side's rows.
     */
    public static void applyFlags(boolean markFlagged) {
        resetPlayerStats();

        if (markFlagged) {
            for (int i = 0; i < 18; ++i) {
                if ((slotFlags[slotOrder[0][i]] & 0x1c0) != 0) {
                    Board.players[BattleController.getCurrentSide()][i][6] |= 0x40000;
                }
                if (slotFlags[40 + slotOrder[0][i]] != 0) {
                    Board.players[BattleController.getCurrentSide()][i][6] |= 0x80000;
                }
            }
        }
    }

    /**
     * The lookup table starts at teamRecords[0]*4 + 4. The top two bits of each record byte
     * choose offset 20 or 21, and the low 6 bits of the byte there select a 4-byte table entry.
     * Type 8 counts as 1, and 9 also matches 2 or 9.
     */
    private static boolean isSameType(int ia, int ib, int ai, int bi) {
        int ga = teamRecords[0];
        int de = ga << 2;
        de += 1;
        de += 3;
        int s2 = de;
        byte[] types = new byte[2];
        int ju = teamRecords[ia + 20 + ai] >> 6;
        int gju = teamRecords[ib + 20 + bi] >> 6;
        int ka = 20;
        if ((ju & 3) == 1) {
            ++ka;
        }
        int kb = 20;
        if ((gju & 3) == 1) {
            ++kb;
        }
        types[0] = teamRecords[s2 + ((teamRecords[ia + ka + ai] & 0x3f) << 2)];
        types[1] = teamRecords[s2 + ((teamRecords[ib + kb + bi] & 0x3f) << 2)];

        int i;
        for (i = 0; i < 2; i++) {
            if (types[i] == 8) {
                types[i] = 1;
            }
        }
        if (types[0] == types[1]) {
            return true;
        } else {
            for (i = 0; i < 2; i++) {
                if (types[i] == 9
                    && (types[i ^ 1] == 2
                        || types[i ^ 1] == 9)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stops at the first zero byte, so "AB" followed by zero with length 12 gives length 2. Each
     * byte maps to one char without multi-byte decoding.
     */
    private static Label readString(byte[] buf, int offset, int length) {
        Label result = textBuffer;

        for (int i = 0; i < length; i++) {
            if (buf[i + offset] == 0) {
                length = i;
                break;
            }
        }

        result.setLength(length);
        for (int i = 0; i < length; i++) {
            result.setCharAt(i, (char) (buf[i + offset] & 0xFF));
        }
        return result;
    }

    static void initPlayers() {
        // isHome starts true and is cleared below when the local team is found on the right.
        isHome = true;
        Board.prepareBattle();

        int leftLink = settings[230];
        int rightLink = settings[232];

        int a = settings[200];
        int b = settings[201];

        // Layout 3 takes the pair from settings 233 and 234, and isHome is cleared when the left
        // id differs from codeBytes[0].
        if (layoutType == 3) {
            a = settings[233];
            b = settings[234];

            if (a != codeBytes[0]) {
                isHome = false;
            }
        }

        if (settings[194] == 2) {
            layoutType = 1;
            // When gameState[7] is 0 or 2, positions and scores are read from
            // cellTable[gameState[30]]. They are reported from gameState[29]'s viewpoint, so left
            // and right swap when that id is b.
            if (gameState[7] != 0 && gameState[7] != 2) {
                if (gameState[7] == 1) {
                    BoardEngine.setPlayoffMatch();
                    if (settings[200] == gameState[29]) {
                        isHome = true;
                    } else {
                        isHome = false;
                    }
                }
            } else {
                BoardEngine.updateHighlight(cellTable[gameState[30]]);

                a = settings[233];
                b = settings[234];

                int leftCell = BoardEngine.indexOfValue(cellTable[gameState[30]], a);
                int rightCell = BoardEngine.indexOfValue(cellTable[gameState[30]], b);

                BoardEngine.updateCellStates(cellTable[gameState[30]]);

                if (gameState[29] == a) {
                    leftPosition = BoardEngine.findSortedPosition(cellTable[gameState[30]], a);
                    rightPosition = BoardEngine.findSortedPosition(cellTable[gameState[30]], b);
                    leftScore = BoardEngine.getCellScore(leftCell, cellTable[gameState[30]]);
                    rightScore = BoardEngine.getCellScore(rightCell, cellTable[gameState[30]]);
                    // Packs the opponent's team id in the low bits and its link value shifted by
                    // 8: b=5 with link 2 gives 517.
                    slotFlags[60] = b | rightLink << 8;
                } else {
                    isHome = false;
                    leftPosition = BoardEngine.findSortedPosition(cellTable[gameState[30]], b);
                    rightPosition = BoardEngine.findSortedPosition(cellTable[gameState[30]], a);
                    leftScore = BoardEngine.getCellScore(rightCell, cellTable[gameState[30]]);
                    rightScore = BoardEngine.getCellScore(leftCell, cellTable[gameState[30]]);
                    slotFlags[60] = a | leftLink << 8;
                }
            }
        }

        // One array is reused for both sides. Index 0 is 1 for left and 0 for right, index 3 is
        // the side number, and index 11 stays 0.
        int[] info = new int[12];
        computeColors(a, b, true, false, false);

        int leftOffset = teamRecordOffset(a);
        // loadName and loadValue share tempText, so each result is copied before the next call
        // overwrites it.
        teamNames[0] = loadName(a).copy();
        teamShortNames[0] = loadValue(a).copy();
        info[0] = 1;
        if (settings[194] == 2 && a != gameState[29]) {
            info[1] = teamRecords[leftOffset + 27] >> 4 & 0xf;
            info[2] = 1;
        } else {
            info[1] = (byte) settings[202];
            info[2] = (byte) settings[203];
        }
        info[3] = 0;
        info[4] = 0;
        for (int i = 0; i < 5; i++) {
            info[i + 5] = sideColors[0][i];
        }
        info[10] = teamRating(a);
        BattleController.setupSide(0, info);
        // The +30 moves past the record header to the first player entry, where loadPageLabels
        // starts reading names.
        leftOffset += 30;
        loadPageLabels(0, leftOffset, isHome, false);

        int rightOffset = teamRecordOffset(b);
        teamShortNames[1] = loadValue(b).copy();
        teamNames[1] = loadName(b).copy();
        info[0] = 0;
        if (settings[194] == 2 && b != gameState[29]) {
            info[1] = teamRecords[rightOffset + 27] >> 4 & 0xf;
            info[2] = 1;
        } else {
            info[1] = (byte) settings[202];
            info[2] = (byte) settings[203];
        }
        info[3] = 1;
        info[4] = 0;
        for (int i = 0; i < 5; i++) {
            info[i + 5] = sideColors[1][i];
        }
        info[10] = teamRating(b);
        BattleController.setupSide(1, info);
        rightOffset += 30;
        // The right page treats a side as the player's only when the left one was not.
        loadPageLabels(1, rightOffset, !isHome, false);

        // Team id and link id of each side, in pairs
        int[] sides = {settings[200], settings[230], settings[201], settings[232]};
        // Layout 2 always controls side 0. Otherwise the side whose team id matches gameState[29]
        // (mode 2) or codeBytes[0] (mode 4) is chosen, and none is set if neither matches.
        if (layoutType == 2) {
            BattleController.setCurrentSide(0);
        } else {
            for (int i = 0; i < 2; i++) {
                if (settings[194] == 2) {
                    if (sides[i << 1] == gameState[29]) {
                        BattleController.setCurrentSide(i);
                    }
                } else if (settings[194] == 4 && sides[i << 1] == codeBytes[0]) {
                    BattleController.setCurrentSide(i);
                }
            }
        }
        updateMatchup(settings[200], settings[201]);
    }

    public static void reloadFlags() {
        // Clears with keepLinks but sends only slotFlags, not barLevels or extraCodes.
        resetState(false, true);
        saveInts(slotFlags, 256, flagsRecord, false);
    }

    /**
     * slotFlags must hold at least 256 ints. keepLinks saves bits 3-5 of slotFlags[0..17] and the low
     * byte of slotFlags[20..37] across the wipe: a value of 0x7F in slotFlags[2] comes back as 0x38.
     */
    public static void resetState(boolean sync, boolean keepLinks) {
        resetPlayerStats();

        if (keepLinks) {
            int[] links = new int[18];
            int[] prices = new int[18];

            for (int i = 0; i < 18; ++i) {
                links[i] = (slotFlags[i + 0] & 0x38) >> 3;
                prices[i] = slotFlags[i + 20] & 0xFF;
            }

            for (int i = 0; i < 256; ++i) {
                slotFlags[i] = 0;
            }

            for (int i = 0; i < 18; ++i) {
                slotFlags[i + 0] |= links[i] << 3;
                slotFlags[i + 20] |= prices[i];
            }
        } else {
            for (int i = 0; i < 256; ++i) {
                slotFlags[i] = 0;
            }
        }

        for (int i = 0; i < 18; ++i) {
            barLevels[i] = 25600;
        }

        slotFlags[61] = 0;
        slotFlags[63] = 0;
        slotFlags[65] = -101;
        slotFlags[69] = -101;

        if (gameMode == 3 && !keepLinks) {
            settings[45] = 0;
            settings[46] = 0;
            settings[47] = 0;
            settings[49] = 0;
            settings[48] = 0;
        }

        // The low byte mod 10 plus 1 gives a value from 1 to 10, later matched against page
        // indices in loadPageLabels.
        int seed = (MathUtil.nextRandom() & 0xFF) % 10 + 1;

        slotFlags[73] = seed;

        randomizeOffsets();

        if (sync) {
            saveInts(slotFlags, 256, flagsRecord, false);
            saveInts(barLevels, 18, levelsRecord, false);

            // extraCodes is never sent in gameMode 3.
            if (gameMode != 3) {
                saveInts(extraCodes, 18, codesRecord, false);
            }
        }

        // Passing false limits this to a second resetPlayerStats call, with no flag bits applied.
        applyFlags(false);
    }

    /*
     * Keeps the game's shared static state in one class, along with the routines that read and rewrite
     * it between screens and matches. updateFlagBits derives four arrow indicators in menuVars from
     * scroll and cursor fields. setCursor and handleKeyboardTouch turn pointer positions into on-screen
     * keyboard presses, and collectItemBoxes parses a node tree into cupTable. prepareLeagueMatch and prepareKnockOutMatch
     * copy a lineup from gameState or codeBytes into slotOrder, swap flagged starters with bench
     * slots, then push settings and save. resetLevel selects a stage, clears unit fields and calls
     * applyStageSetup to place units and the ball; markCompleted records a stageResult of 5 that
     * resetLevel later checks.
     */
    public static int height;
    /**
     * Up to 32 rows of five ints filled by collectItemBoxes: the running readPos followed by the
     * node's four values.
     *
     * One row per menu item: [id, x, y, width, height], taken as a half-open rectangle for
     * hit-testing.
     */
    private static int[][] cupTable;
    /**
     * -1 means there is no pending pointer event; handlePointer resets both coordinates after most
     * paths so an event is not handled twice.
     */
    private static int pointerX;
    private static int pointerY;
    /**
     * Cycles 0, 1, 2 through nextTurn.
     */
    private static int turnPhase;
    private static Label[] leftPanels = new Label[2];

    /**
     * Sets the arrow indicators menuVars[253]/[254] and [251]/[252] to 0 or 1. Later blocks
     * overwrite earlier ones, so the mode-1 special cases at the end win. With cursorCount 0 the
     * pair follows scrollCounters[5..7]: a negative scrollCounters[7] hides both, a zero scrollCounters[6] shows only
     * 254, scrollCounters[5] >= scrollCounters[7] shows only 253, otherwise both. 251/252 follow the same
     * pattern on scrollCounters[0..2].
     */
    private static void updateFlagBits() {
        if (cursorCount == 0) {
            if (scrollCounters[7] < 0) {
                menuVars[253] = 0;
                menuVars[254] = 0;
            } else if (scrollCounters[6] == 0) {
                menuVars[253] = 0;
                menuVars[254] = 1;
            } else if (scrollCounters[5] >= scrollCounters[7]) {
                menuVars[253] = 1;
                menuVars[254] = 0;
            } else {
                menuVars[253] = 1;
                menuVars[254] = 1;
            }

            if (mode == 1 && (subState == 29 || subState == 30)) {
                if (!hasBonus || scrollCounters[7] <= 0) {
                    menuVars[253] = 0;
                    menuVars[254] = 0;
                }
            }
        } else if (cursorCount == 1) {
            // List scrolling: 253 shows while scrolled down from the top and 254 while rows remain
            // below the window; e.g. scrollOffset 0, cursorOffset 5, lineCount 8 gives 253=0, 254=1.
            if (scrollOffset <= 0) {
                menuVars[253] = 0;
            } else {
                menuVars[253] = 1;
            }

            if (scrollOffset + cursorOffset >= lineCount) {
                menuVars[254] = 0;
            } else {
                menuVars[254] = 1;
            }
        } else if (MultiTapTextInput.isEditing()) {
            // Active text entry hides both vertical arrows; any other cursorCount shows both.
            menuVars[253] = 0;
            menuVars[254] = 0;
        } else {
            menuVars[253] = 1;
            menuVars[254] = 1;
        }

        // On sub-state 23 the side arrows depend on gameState[32] exceeding 1, and the down or up
        // arrow is removed at the ends of the row list; without rowOffset the test compares
        // currentIndex with cursorCount instead.
        if (mode == 1 && subState == 23) {
            if (gameState[32] > 1) {
                menuVars[251] = 1;
                menuVars[252] = 1;
            } else {
                menuVars[251] = 0;
                menuVars[252] = 0;
            }

            if (rowOffset > 0) {
                if (groupSize == currentIndex + rowOffset) {
                    menuVars[254] = 0;
                }
            } else if (currentIndex >= cursorCount - 1) {
                menuVars[254] = 0;
            } else if (currentIndex <= 1) {
                menuVars[253] = 0;
            }
        } else if (scrollCounters[2] < 0) {
            menuVars[251] = 0;
            menuVars[252] = 0;
        } else if (scrollCounters[1] == 0) {
            menuVars[251] = 0;
            menuVars[252] = 1;
        } else if (scrollCounters[0] >= scrollCounters[2]) {
            menuVars[251] = 1;
            menuVars[252] = 0;
        } else {
            menuVars[251] = 1;
            menuVars[252] = 1;
        }

        if (mode == 1 && (subState == 47 || subState == 48)) {
            menuVars[253] = 0;
            menuVars[254] = 0;
        }

        // Sub-state 0 shows exactly one vertical arrow, chosen by menuVars[144].
        if (mode == 1 && subState == 0) {
            if (menuVars[144] == 0) {
                menuVars[253] = 0;
                menuVars[254] = 1;
            } else {
                menuVars[253] = 1;
                menuVars[254] = 0;
            }
        }
    }

    /**
     * Fills labelBuffers[0] with the two sides' match figures: copies of the teamNames captions,
     * ten value labels via setNameLabel, a combined caption line in slot 1 and percentage strings
     * in slots 10 and 11. Each label is stored as a copy because textBuffer is cleared and reused
     * for the next one.
     */
    private static void buildStatusText() {
        Label[] labels = labelBuffers[0];
        Label first = labelBuffers[0][0];
        Label source = teamNames[0];
        Label target = first;
        labels[0] = source.copy();
        Label[] labelsb = labelBuffers[0];
        Label secondSlot = labelBuffers[0][1];
        Label sourceB = teamNames[1];
        Label targetB = secondSlot;
        labelsb[1] = sourceB.copy();
        // Side 0's share of stat 7 as a whole percentage, e.g. 3 and 1 give 3*100/4 = 75. When
        // side 0 has none the share is 0, which also keeps the division off a zero total. Side 1
        // gets 100 minus it, so the two always add to 100 even after truncation (2 and 1 give 66
        // and 34).
        if (Board.teamStats[0][7] > 0) {
            menuVars[100] = Board.teamStats[0][7] * 100 / (Board.teamStats[0][7] + Board.teamStats[1][7]);
        } else {
            menuVars[100] = 0;
        }

        menuVars[101] = 100 - menuVars[100];
        menuVars[102] = Board.teamStats[0][6];
        menuVars[103] = Board.teamStats[1][6];
        menuVars[104] = Board.teamStats[0][8];
        menuVars[105] = Board.teamStats[1][8];
        menuVars[106] = Board.teamStats[0][9];
        menuVars[107] = Board.teamStats[1][9];
        menuVars[108] = Board.teamStats[0][10];
        menuVars[109] = Board.teamStats[1][10];
        // flagIndex walks menuVars[100..109] in order, so label slot k (2 to 11) is passed
        // menuVars[98 + k].
        int flagIndex = 100;

        int i2;
        for (i2 = 0; i2 < 10; ++i2) {
            setNameLabel(0, i2 + 2, menuVars[flagIndex++]);
        }

        // Slot 1 is overwritten with both captions joined around tempText after
        // measureText(tempText, 57, 0).
        textBuffer.setLength(0);
        textBuffer.append(teamNames[0]);
        textBuffer.append(" ");
        measureText(tempText, 57, 0);
        textBuffer.append(tempText);
        textBuffer.append(" ");
        textBuffer.append(teamNames[1]);
        Label[] labelsc = labelBuffers[0];
        Label secondC = labelBuffers[0][1];
        Label bufferC = textBuffer;
        Label targetC = secondC;
        labelsc[1] = bufferC.copy();

        // Runs after the loop above, so slots 10 and 11 end up holding the two percentages with a
        // % sign, e.g. "75%" and "25%".
        for (i2 = 0; i2 < 2; ++i2) {
            textBuffer.setLength(0);
            textBuffer.appendNumber(menuVars[i2 + 100]);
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
                Board.players[i1][i2][6] = 0;
                Board.players[i1][i2][52] = 0;
                Board.players[i1][i2][61] = 0;
                Board.players[i1][i2][79] = 25600;
            }
        }

        BattleController.ghostPositions = null;
    }

    /**
     * Reads a 16-bit little-endian table offset from menuScript[8..9] (bytes 0x10 and 0x02 give
     * 0x0210 = 528). It builds five frames from the sprites whose indices are stored at that
     * offset and six bytes after it. The & 255 masks read the bytes as 0 to 255 rather than as
     * negative values. Entries 0 and 3 are the same frame.
     */
    public static Object[] getSpriteSet() {
        fontTable = menuScript[8] & 255 | (menuScript[9] & 255) << 8;
        Object[] frames;
        (frames = new Object[5])[0] = sprites[menuScript[fontTable] & 255].getFrame(3);
        frames[1] = sprites[menuScript[fontTable + 6] & 255].getFrame(8);
        frames[2] = sprites[menuScript[fontTable + 6] & 255].getFrame(4);
        frames[3] = sprites[menuScript[fontTable] & 255].getFrame(3);
        frames[4] = sprites[menuScript[fontTable] & 255].getFrame(5);
        return frames;
    }

    /**
     * Stores valueA and valueB in settings[206] and [207], clears settings[253], enters state 31
     * and sets menuVars[3] and [4] before setSoftKeys(19, 9).
     */
    private static void setupSession(int valueA, int valueB, int valueC, int valueD, int valueE, int valueF, int valueG, int valueH, int valueI) {
        settings[206] = valueA;
        settings[207] = valueB;
        settings[253] = 0;
        enterState(31);
        menuVars[4] = 230;
        menuVars[3] = -1;
        setSoftKeys(19, 9);
    }

    /**
     * Stores the pointer position that handleKeyboardTouch tests against the on-screen keys.
     */
    public static void setCursor(int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    /**
     * Fills all six roundValues entries with -1.
     */
    private static void resetSlots() {
        for (int i1 = 0; i1 < 6; ++i1) {
            roundValues[i1] = -1;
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
     * Returns true when softKeyIds[0] holds one of the listed codes and the point lies in the 80x25
     * area at (0, 375). The code chosen per case only matters for whether it is -1.
     */
    private static boolean hitTestLeft(int x, int y) {
        int i3;

        if (softKeyIds[0] != 7
                && softKeyIds[0] != 19
                && softKeyIds[0] != 18
                && softKeyIds[0] != 83
                && softKeyIds[0] != 84
                && softKeyIds[0] != 848
                && softKeyIds[0] != 528) {
            if (softKeyIds[0] == 21) {
                i3 = 1;
            } else if (softKeyIds[0] == 14) {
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
     * Returns true when softKeyIds[1] is 8, 527 or 22, or when mode 1 is on sub-state 44, and the
     * point lies in the 80x48 area at (160, 375).
     */
    private static boolean hitTestRight(int x, int y) {
        int i3;

        if (softKeyIds[1] != 8 && softKeyIds[1] != 527) {
            if (softKeyIds[1] == 22) {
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
    private static void handleKeyboardTouch() {
        if (MultiTapTextInput.isEditing()) {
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
                        MultiTapTextInput.backspace();
                    } else {
                        MultiTapTextInput.appendChar(key, true);
                        MultiTapTextInput.appendChar('-', false);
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
    private static int collectItemBoxes(int index, int flagsIn, int offsetX, int offsetY) {
        // regs aliases the shared nodeBox, so nested calls overwrite it; the position is copied
        // into i5 and i6 before children are walked.
        int[] regs = nodeBox;
        int header = readUnsignedByte();

        int i5;
        for (i5 = 0; i5 < 4; ++i5) {
            regs[i5] = readUnsignedShort();
        }

        // Bit 1 from the parent makes this node scroll, so scrollCounters[1] and scrollCounters[6] are
        // subtracted. When scrollCounters[7] is positive, a y outside 0 to scrollCounters[8]-1 sets bit 2, which
        // blocks recording and is passed on to the children.
        if ((flagsIn & 1) != 0) {
            flagsIn = 0;
            regs[0] -= scrollCounters[1];
            regs[1] -= scrollCounters[6];
            if (scrollCounters[7] > 0
                    && (regs[1] < 0 || regs[1] >= scrollCounters[8])) {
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
        // entries, 2 has neither. Each set flag bit adds to readPos, a running count that a
        // recorded leaf stores as its first value.
        if ((header & 3) < 2) {
            childCount = readUnsignedByte();
            if ((header & 128) != 0) {
                ++readPos;
            }

            if ((header & 64) != 0) {
                ++readPos;
            }

            // Bit 32 makes every child of this node scroll-adjusted.
            if ((header & 32) != 0) {
                ++readPos;
                flagsIn = 1;
            }

            // Bit 16 moves the children's origin left by scrollCounters[1].
            if ((header & 16) != 0) {
                i5 -= scrollCounters[1];
            }

            if ((header & 8) != 0) {
                ++readPos;
            }

            // Keeps a copy of the node's four values in nodeBox[4..7].
            System.arraycopy(regs, 0, regs, 4, 4);
        } else {
            if ((header & 3) == 3) {
                ++readPos;
                int entryCount = readUnsignedByte();
                // Each entry adds 2, plus 1 when its top bit is set or its low three bits
                // otherwise; e.g. entry 5 adds 7.
                for (int i7 = 0; i7 < entryCount; ++i7) {
                    readPos += 2;
                    int entry;
                    if (((entry = readUnsignedByte()) & 128) != 0) {
                        ++readPos;
                    } else if ((entry & 128) == 0) {
                        readPos += entry & 7;
                    }
                }

                // Only leaves with header bit 128 take a table index. The index advances even when
                // the row is not written, so rows keep their tree-order position, and nodes past
                // the 32nd are counted but dropped.
                if ((header & 128) != 0) {
                    if ((flagsIn & 2) == 0 && index < 32) {
                        cupTable[index][0] = readPos;
                        cupTable[index][1] = regs[0];
                        cupTable[index][2] = regs[1];
                        cupTable[index][3] = regs[2];
                        cupTable[index][4] = regs[3];
                    }

                    readPos += 4;
                    int length = readUnsignedByte();
                    readPos += length;
                    ++index;
                }

                return index;
            }

            readPos += 2;
            childCount = 0;
        }

        // Each child receives and returns the next free cupTable index, so the count threads
        // through the whole tree.
        for (int i7 = 0; i7 < childCount; ++i7) {
            index = collectItemBoxes(index, flagsIn, i5, i6);
        }

        return index;
    }

    /**
     * Resets the match clock and tick count, deactivates both team controllers and finishes any
     * controller state that reports done.
     */
    private static void restartMatchClock() {
        GameScreenRenderer.startTime = System.currentTimeMillis();
        TeamController first = BattleController.controllers[0];
        BattleController.controllers[1].active = false;
        first.active = false;
        GameCore.tickCount = 0;

        for (int i1 = 0; i1 < 2; ++i1) {
            if (BattleController.controllers[i1].state.isActive()) {
                BattleController.controllers[i1].state.finish();
            }
        }

        // A pending settings[1] raises the difficulty by one and is cleared, so it applies once.
        if (settings[1] > 0) {
            BattleController.applyDifficulty(++BattleController.difficulty);
            settings[1] = 0;
        }

        if (BattleController.mode == 5) {
            BattleController.cooldownTimer = (int) MainCanvas.nowMillis();
        }

        Effects.applyFormation(BattleController.getCurrentSide(), Board.teamStats[BattleController.getCurrentSide()][4]);
        GameCore.setState(6);
        // Returns to the saved sub-state, or to 22 when none was saved (negative).
        if (nextScreen >= 0) {
            enterState(nextScreen);
        } else {
            enterState(22);
        }

        dirty = 0;
    }

    /**
     * Packs settings[18], [19] and [20] into nameBytes[0..11] as big-endian ints; 0x01020304
     * becomes 1, 2, 3, 4.
     */
    private static void unpackName() {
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
     * first 11 slots whose slotFlags entry has a bit of mask 504 set is swapped with a bench slot
     * that passes, if any.
     * Swaps are written back to gameState so both stay in step, then settings and results are
     * refreshed and saveConfig runs last.
     */
    static void prepareLeagueMatch() {
        isHome = true;
        settings[200] = gameState[29];
        settings[194] = 2;
        gameState[0] = 1;
        // extraCodes is loaded only when pickFlag is 1; both branches load slotFlags and barLevels.
        if (pickFlag == 1) {
            loadInts(slotFlags, 256, flagsRecord, false);
            loadInts(barLevels, 18, levelsRecord, false);
            loadInts(extraCodes, 18, codesRecord, false);
        } else {
            loadInts(slotFlags, 256, flagsRecord, false);
            loadInts(barLevels, 18, levelsRecord, false);
        }

        for (int i1 = 0; i1 < 18; ++i1) {
            slotOrder[0][i1] = gameState[i1 + 9];
        }

        for (int i1 = 0; i1 < 18; ++i1) {
            if (i1 < 11 && (slotFlags[slotOrder[0][i1]] & 504) > 0) {
                menuVars[144] = 0;
                // The starter's role is read with menuVars[144] at 0; bench roles in the search
                // below are read from menuVars[146..152] after this reload with it at 1.
                loadSlotData(false);
                int role = Effects.roleOf(menuVars[i1 + 11]);
                menuVars[144] = 1;
                loadSlotData(false);

                // Look for a bench slot (11-17) to swap with, loosening the match level up to twice
                int i2 = 11;
                int i3 = 0;
                // Level i3 starts at 0 and is passed to isValidTarget; after all seven bench slots
                // fail, i2 wraps to 11 and i3 rises, up to 2. A candidate fails if a starter's
                // entry equals i2, its own slotFlags entry has a 504 bit, or its role does not pass
                // at this level.
                while (true) {
                    int i4 = 0;
                    for (int i5 = 0; i5 < 11; ++i5) {
                        if (slotOrder[0][i5] == i2 || (slotFlags[slotOrder[0][i2]] & 504) > 0
                                || !isAllowed(role, Effects.roleOf(menuVars[146 + (i2 - 11)]), i3)) {
                            i4 = 1;
                            ++i2;
                            break;
                        }
                    }

                    if (i2 == 18 && i3 != 2) {
                        i2 = 11;
                        ++i3;
                    }

                    // Swaps on the first passing candidate. Once i2 has passed 17 at the last
                    // level no bench slot passed, and the starter stays.
                    if (i2 >= 18) {
                        break;
                    }
                    if (i4 == 0) {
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
        // gameState[7] chooses between BoardEngine.setPlayoffMatch and highlighting the cellTable row
        // picked by gameState[30].
        if (gameState[7] == 1) {
            BoardEngine.setPlayoffMatch();
        } else {
            BoardEngine.updateHighlight(cellTable[gameState[30]]);
        }

        saveConfig();
    }

    /**
     * Runs the same lineup repair as prepareLeagueMatch, but the lineup comes from codeBytes[4..21] and
     * settings from codeBytes[0..2] and [26..28]. Swapped entries are cast back to bytes. It also
     * sets codeBytes[24] and calls updateResultLabels and initPlayers before saveConfig.
     */
    private static void prepareKnockOutMatch() {
        settings[194] = 4;
        settings[230] = 0;
        settings[200] = codeBytes[0];
        isHome = true;
        codeBytes[24] = 1;
        loadInts(slotFlags, 256, flagsRecord, false);
        loadInts(barLevels, 18, levelsRecord, false);
        if (pickFlag == 1) {
            loadInts(extraCodes, 18, codesRecord, false);
        }

        for (int i1 = 0; i1 < 18; ++i1) {
            slotOrder[0][i1] = codeBytes[i1 + 4];
        }

        for (int i1 = 0; i1 < 18; ++i1) {
            if (i1 < 11 && (slotFlags[slotOrder[0][i1]] & 504) > 0) {
                menuVars[144] = 0;
                loadSlotData(false);
                int role = Effects.roleOf(menuVars[i1 + 11]);
                menuVars[144] = 1;
                loadSlotData(false);

                // Look for a bench slot (11-17) to swap with, loosening the match level up to twice
                int i2 = 11;
                int i3 = 0;
                while (true) {
                    int i4 = 0;
                    for (int i5 = 0; i5 < 11; ++i5) {
                        if (slotOrder[0][i5] == i2 || (slotFlags[slotOrder[0][i2]] & 504) > 0
                                || !isAllowed(role, Effects.roleOf(menuVars[146 + (i2 - 11)]), i3)) {
                            i4 = 1;
                            ++i2;
                            break;
                        }
                    }

                    if (i2 == 18 && i3 != 2) {
                        i2 = 11;
                        ++i3;
                    }

                    if (i2 >= 18) {
                        break;
                    }
                    if (i4 == 0) {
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
     * Splits value into a group of 26 and a position within it, stored in menuVars[slot + 5];
     * value 30 gives group 1, position 4 and path "/flags02.spr". sprites[slot + 26] is loaded
     * only when the group differs from loadedFlagGroups[slot].
     */
    private static void loadFlagSprite(int slot, int value) {
        int group = value / 26;
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("/flags0");
        buffer.append(new StringBuffer().append("").append(group + 1).toString());
        buffer.append(".spr");
        String path = buffer.toString();
        menuVars[slot + 5] = value - group * 26;
        if (loadedFlagGroups[slot] != group) {
            loadedFlagGroups[slot] = group;
            // The old sprite reference is dropped before the load.
            sprites[slot + 26] = null;
            sprites[slot + 26] = Sprite.load(path);
        }
    }

    /**
     * Enters a stage: resets the controller, HUD and counters and gives every unit of both squads
     * field 52 = 2 and field 28 = 0. It stops the ball, then sets field 52 back to 0 and zero
     * motion only for the units the stage uses.
     */
    private static void resetLevel(int level) {
        // Read before lesson is overwritten; true only on the first entry, while lesson is
        // still -1.
        boolean playerDefined = lesson == -1;
        BattleController.controllers[0].target = null;
        BattleController.controllers[0].reset();
        BattleController.activeSide = 0;
        BattleController.stepCount = 0;
        BattleController.moveCount = 0;
        GameScreenRenderer.reset();
        GameScreenRenderer.hudTimer = 0;

        for (int i2 = 0; i2 < 2; ++i2) {
            for (int i3 = 0; i3 < 18; ++i3) {
                Board.players[i2][i3][52] = 2;
                Board.players[i2][i3][28] = 0;
            }
        }

        clearGoalFlags();
        if (BallPhysics.isRunning()) {
            BallPhysics.stopTrajectory(Board.ball, 0);
        }

        Board.clearMotion(Board.ball);
        Board.ball[6] = 0;
        switch (level) {
            case 0:
            case 4:
                for (int i2 = 0; i2 < 18; ++i2) {
                    Board.setMotion(Board.players[0][i2], 0, 0, 0);
                    Board.players[0][i2][52] = 0;
                }
                break;
            case 1:
                Board.players[0][2][52] = 0;
                Board.players[0][3][52] = 0;
                Board.players[1][9][52] = 0;
                break;
            case 2:
                Board.players[0][9][52] = 0;
                break;
            case 3:
                // Case 3 uses squad 0 units 1 to 11, not 0 to 10.
                for (int i2 = 0; i2 < 11; ++i2) {
                    Board.setMotion(Board.players[0][i2 + 1], 0, 0, 0);
                    Board.players[0][i2 + 1][52] = 0;
                }
                break;
            case 5:
                for (int i2 = 0; i2 < 11; ++i2) {
                    Board.players[0][i2][52] = 0;
                    Board.setMotion(Board.players[0][i2], 0, 0, 0);
                }

                Board.players[1][0][52] = 0;
                Board.setMotion(Board.players[1][0], 0, 0, 0);
                break;
            case 6:
                for (int i2 = 0; i2 < 18; ++i2) {
                    Board.setMotion(Board.players[0][i2], 0, 0, 0);
                    Board.players[0][i2][52] = 0;
                }

                Board.players[1][0][52] = 0;
        }

        lesson = level;
        // lessonStep survives only a restart after markCompleted, which sets lessonState to 5.
        if (lessonState != 5) {
            lessonStep = 0;
        }

        lessonState = 0;
        // Twenty times the frame rate, e.g. frameRate 20 gives 400.
        lessonTimer = GameCore.frameRate * 20;
        BattleController.setState(2, -1, -1, -1);
        // Must follow the lesson assignment, since applyStageSetup switches on it.
        applyStageSetup();
        GameScreenRenderer.setFadeDirection(true);
        if (playerDefined) {
            GameCore.setState(6);
            enterState(22);
        }
    }

    /**
     * Places units and ball for the current lesson. Squad 0's first 11 units return to the
     * coordinates in their fields 25 and 26 and the ball is cleared. Each case then sets its own
     * positions, owners, motion and lessonBase.
     */
    private static void applyStageSetup() {
        BattleController.controllers[0].target = null;
        BattleController.controllers[0].reset();
        Board.selected = null;

        for (int i1 = 0; i1 < 11; ++i1) {
            int[] unit;
            Board.setPosition(unit = Board.players[0][i1], unit[25], unit[26], 0);
            unit[28] = 0;
        }

        Board.clearMotion(Board.ball);
        Board.ball[6] = 0;
        Board.ball[2] = 0;
        switch (lesson) {
            case 0:
                Effects.reset();
                Board.setOwner(Board.players[0][7], 0);
                lessonBase = 0;
                break;
            case 1:
                Board.setPosition(Board.players[0][3], 14359, 8003, 0);
                Board.setPosition(Board.players[0][2], 14359, 16007, 0);
                Board.setMotion(Board.players[0][2], 0, 0, 13);
                Board.setPosition(Board.players[1][9], 12311, 21127, 0);
                Board.setOwner(Board.players[1][9], 1);
                Board.setMotion(Board.players[1][9], 0, 0, 9);
                lessonBase = 2;
                lessonState = 0;
                GameScreenRenderer.reset();
                break;
            case 2:
                BattleController.setState(2, -1, -1, -1);
                Board.setPosition(Board.players[0][9], 12311, 27126, 0);
                Board.ball[11] = 0;
                Board.players[0][9][22] = 0;
                Board.setMotion(Board.players[0][9], 0, 0, 13);
                Board.setOwner(Board.players[0][9], 0);
                Board.players[0][9][22] = 0;
                Board.setPosition(Board.players[1][0], 12311, 31247, 0);
                Board.players[0][9][32] = -1;
                Board.players[0][9][33] = -1;
                lessonBase = 4;
                break;
            case 3:
                Effects.clear();
                Effects.reset();
                BattleController.setState(2, -1, -1, -1);
                Board.setPosition(Board.players[0][2], 12311, 7193, 0);
                Board.ball[11] = 0;
                Board.setMotion(Board.players[0][2], 0, 0, 13);
                Board.setOwner(Board.players[0][2], 0);
                Board.players[0][2][22] = 0;
                lessonBase = 7;
                break;
            case 4:
                Board.setPosition(Board.players[0][7], 6155, 24012, 0);
                Board.setMotion(Board.players[0][7], 0, 0, 13);
                Board.setOwner(Board.players[0][7], 0);
                lessonBase = 9;
                break;
            case 5:
                lessonBase = 11;
                Board.setPosition(Board.players[1][0], 12311, 32015, 0);
                Board.setMotion(Board.players[1][0], 0, 0, 0);
                BattleController.activeSide = 0;
                Board.matchPhase[1] = 5;
                BattleController.aimingPlayer = Board.players[0][5];
                BattleController.boardSide = 0;
                BattleController.ghostPositions = Board.players[0][5];
                BattleController.activeUnit = Board.players[1][5];
                // Variant 0 or 1 picks the ball spot, and the target fields get the same
                // coordinates as the ball.
                switch (lessonStep) {
                    case 0:
                        Board.setPosition(Board.players[0][5], 12311, 6723, 0);
                        Board.ball[0] = 12311;
                        BattleController.kickTargetX = 12311;
                        Board.ball[1] = 8003;
                        BattleController.kickTargetY = 8003;
                        break;
                    case 1:
                        Board.setPosition(Board.players[0][5], 12311, 22732, 0);
                        Board.ball[0] = 12311;
                        BattleController.kickTargetX = 12311;
                        Board.ball[1] = 24012;
                        BattleController.kickTargetY = 24012;

                        // Variant 1 also gives squad 0 units 7 and 8 field 52 = 2.
                        for (int i1 = 2; i1 < 4; ++i1) {
                            Board.players[0][i1 + 5][52] = 2;
                        }
                }

                BattleController.setState(9, 25, -1, -1);
                break;
            case 6:
                Board.setPosition(Board.players[0][9], 14359, 16007, 0);
                Board.setOwner(Board.players[0][9], 0);
        }
    }

    /**
     * Ends the stage as completed; lessonState 5 lets the next resetLevel keep lessonStep.
     */
    public static void markCompleted() {
        lessonTimer = 0;
        lessonState = 5;
        GameScreenRenderer.boxState = 3;
        GameScreenRenderer.setFadeDirection(false);
    }

    /**
     * Zeroes the stage timer and moves the HUD box from state 2 to 3; other box states are left as
     * they are.
     */
    public static void resetSkipFlag() {
        lessonTimer = 0;
        if (GameScreenRenderer.boxState == 2) {
            GameScreenRenderer.boxState = 3;
        }
    }

    /*
     * Holds shared static state and the routines that act on it. checkGoals sets goal flags from
     * entity events, and updateLesson reads them on each call to drive lesson progress. Each side has
     * a slot ordering with a queue of up to three swaps. Other routines derive team averages from
     * packed teamData records, fade a fixed pixel buffer and scroll menu text. Almost all data sits in
     * static arrays that several methods read and write, so the index rules noted below must stay the
     * same everywhere. Swap bookkeeping assumes resetMoveCounters has already filled the queue with -1
     * and zeroed both counters.
     */
    private static int[] palette;
    public static int[] commandPrompt;
    private static int currentValue;
    /**
     * Eight rows of four ints each.
     */
    private static int[][] rects = new int[8][4];
    private static int areaWidth;
    private static int[] positions = new int[2];
    private static Graphics backGraphics;
    private static Label title;
    private static boolean loaded = false;
    /**
     * One value per slot, 18 slots. randomizeOffsets keeps each value within -5..5, and the swap
     * routines move values along with their slot.
     */
    public static int[] offsets = new int[18];
    private static short[] glyphBuffer;
    public static int columns;
    public static int rows;
    /**
     * Shared int scratch array. Fixed positions carry separate meanings: [1] and [2] feed
     * commandPrompt or codeBytes, [5] and [6] select sprite frames, [9] uses 0xff as a "none"
     * marker, i+33 through i+66 hold per-slot ratings, [144] selects the zoneRating path, and
     * [157] receives the constant that zoneRating picks.
     */
    public static int[] interactIdx;
    private static int originX;
    private static int originY;
    private static boolean visible;
    public static int total;
    private static boolean pending = false;
    private static int limit;
    private static int[][] layout;
    private static Label header;
    private static Label footer;
    static byte[] teamData;
    private static int[] scores = new int[2];
    public static int round;
    /**
     * Training lesson being played (0 to 6). It is -1 when training starts (action 65) and once a
     * lesson has run all its steps; resetLevel then enters play, and GameCore reopens the lesson
     * list.
     */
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
    private static int lastValue;
    private static int stepSize = 8;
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
                if (j == 2 && entity.formation != null && !entity.retired && (!entity.lastAction.isNeutral() || entity.lastAction.force != 0)) {
                    goalFlags[0] = true;
                }
                // falls through
            case 8:
                switch (j) {
                    case 3:
                        if (entity.attacked && entity.succeeded) {
                            if (entity.lastAction.force == 2) {
                                if (BattleController.matchState == 9) {
                                    if (entity.lastAction.getCategory() == 2) {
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
                                if (entity.lastAction.getCategory() != 2
                                        && entity.lastAction.getCategory() != 3) {
                                    resetStep();
                                    break label0;
                                }
                                goalFlags[9] = true;
                                break label0;
                            }
                            break;
                        }
                        if (entity.attacked && !entity.succeeded) {
                            if (BattleController.gameMode == 2) {
                                goalFlags[7] = true;
                            }
                            if (BattleController.matchState == 9
                                    && BattleController.subState == 28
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
                            } else if (entity.lastAction.getCategory() == 2) {
                                goalFlags[12] = true;
                                goalFlags[4] = true;
                            }
                            if (Board.isBallInGoal()) {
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
     * Records the current time for GameScreenRenderer. In lesson 1 it also resets the step while user
     * player 2 is active and the current goal is not yet met.
     */
    public static void markFrameTime() {
        GameScreenRenderer.millis = System.currentTimeMillis();
        if (BattleController.gameMode == 2 && lesson == 1 && !isGoalReached()) {
            resetStep();
        }
    }

    /**
     * Reports whether the goal of the current lesson step has been reached. The index is
     * lessonBase + lessonStep.
     */
    public static boolean isGoalReached() {
        return goalFlags[lessonBase + lessonStep];
    }

    /**
     * Runs one tick of the lesson state machine. Observed states are 0, 1, 2, 4 and 5, and most
     * transitions need GameScreenRenderer.boxState == 5. It returns the current goal index only when the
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
        if (isGoalReached() && lessonState != 2 && lessonState != 5 && lessonState != 0 && GameScreenRenderer.boxState == 5) {
            lessonState = 2;
            lessonTimer = 3 * GameCore.frameRate;
            return lessonBase + lessonStep;
        }
        if (lessonState == 0 && GameScreenRenderer.boxState == 5) {
            GameScreenRenderer.openBox();
            lessonState = 1;
            return lessonBase + lessonStep;
        }
        if (lessonTimer <= 0) {
            if (lessonState == 2 && GameScreenRenderer.boxState == 5) {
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
                    GameScreenRenderer.setBoxVisible(false);
                } else {
                    lessonState = 0;
                    lessonTimer = GameCore.frameRate * 20;
                }
            } else if (lessonState != 4 && lessonState != 5 && GameScreenRenderer.boxState == 5) {
                if (lesson == 5) {
                    lessonState = 4;
                    GameScreenRenderer.setBoxVisible(false);
                } else {
                    lessonState = 0;
                    lessonTimer = GameCore.frameRate * 20;
                }
            } else if (lessonState == 4) {
                // Choice 1 confirms and shows the box again. Choice 2 abandons and returns to
                // waiting.
                if (GameScreenRenderer.boxChoice == 1) {
                    confirmStep();
                    GameScreenRenderer.setBoxVisible(true);
                }
                if (GameScreenRenderer.boxChoice == 2) {
                    lessonState = 0;
                    lessonTimer = GameCore.frameRate * 20;
                }
            } else if (lessonState == 5) {
                if (GameScreenRenderer.boxChoice == 1) {
                    resetLevel(lesson);
                    GameScreenRenderer.setBoxVisible(true);
                }
                if (GameScreenRenderer.boxChoice == 2) {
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
     * Derives six averages for team i from its teamData block. The block starts at teamRecordOffset(i),
     * and the records begin 30 bytes into it. Each record starts with a byte whose low nibble
     * gives a length n, with 0 meaning 16, and takes n + 1 + 6 bytes in all. The packed stats
     * follow the n + 1 leading bytes. Records 1..10 are used, and record 0 is always skipped.
     */
    private static int[] computeTeamAverages(int i) {
        int j = teamRecordOffset(i);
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
            int k2 = readInt(pos + (len + 1));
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
            if (Effects.isDefender(k, j1)) {
                ai1[3] += ai[8];
                ai2[3]++;
            } else if (Effects.isForward(k, j1)) {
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
            labelBuffers[0][i] = null;
            labelBuffers[0][i] = new Label("");
        }

        measureText(labelBuffers[0][24], 305, 0);
        measureText(labelBuffers[0][25], 306, 0);
        measureText(labelBuffers[0][26], 319, 0);
        measureText(labelBuffers[0][27], 319, 0);
        measureText(labelBuffers[0][28], 320, 0);
        measureText(labelBuffers[0][29], 307, 0);
        measureText(labelBuffers[0][30], 308, 0);
        measureText(labelBuffers[0][31], 309, 0);
        measureText(labelBuffers[0][32], 310, 0);
        measureText(labelBuffers[0][33], 311, 0);
        measureText(labelBuffers[0][34], 312, 0);
        measureText(labelBuffers[0][35], 313, 0);
        measureText(labelBuffers[0][36], 314, 0);
        measureText(labelBuffers[0][37], 315, 0);
        measureText(labelBuffers[0][38], 316, 0);
    }

    /**
     * Flips one side's variant between 0 and 4. It recolours through applyColors first, then
     * rebuilds shirt sprites 24 and 25 from the same image, each with its own side's palette.
     */
    private static void toggleShirt(int i) {
        if (kitVariants[i] != 0) {
            kitVariants[i] = 0;
        } else {
            kitVariants[i] = 4;
        }
        computeColors(interactIdx[1], interactIdx[3], true, true, false);
        sprites[24] = null;
        sprites[24] = Sprite.load("/mshirt.png", shirtPalettes[0], 0, 17, 1, false);
        sprites[25] = null;
        sprites[25] = Sprite.load("/mshirt.png", shirtPalettes[1], 0, 17, 1, false);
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
                j += Board.teamStats[BattleController.getCurrentSide()][6] - Board.teamStats[BattleController.getOtherSide()][6];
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
            if (Effects.isForward(j, i)) {
                k = (interactIdx[i + 33] + interactIdx[i + 44]) / 2;
                interactIdx[157] = 0xec2f36;
            } else if (Effects.isDefender(j, i)) {
                k = (interactIdx[i + 33] + interactIdx[i + 66]) / 2;
                interactIdx[157] = 0x10b34e;
            } else if (Effects.isMidfielder(j, i)) {
                k = (interactIdx[i + 33] + interactIdx[i + 55]) / 2;
                interactIdx[157] = 0x28a5fa;
            } else {
                k = interactIdx[i + 55];
                interactIdx[157] = 0xbc8715;
            }
        } else {
            switch (interactIdx[i + 146]) {
                case 0: {
                    k = interactIdx[i + 55];
                    interactIdx[157] = 0xbc8715;
                    break;
                }
                case 1: case 2: case 3: case 4: case 5: {
                    k = (interactIdx[i + 33] + interactIdx[i + 66]) / 2;
                    interactIdx[157] = 0x10b34e;
                    break;
                }
                case 6: case 7: case 8: case 9: case 10: case 14: {
                    k = (interactIdx[i + 33] + interactIdx[i + 55]) / 2;
                    interactIdx[157] = 0x28a5fa;
                    break;
                }
                case 11: case 12: case 13: case 15: case 16: case 17: {
                    k = (interactIdx[i + 33] + interactIdx[i + 44]) / 2;
                    interactIdx[157] = 0xec2f36;
                    break;
                }
                default: {
                    break;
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
    private static void buildFlagIcons(int i, int j) {
        int k = sprites[26].frameWidth(0);
        int l = sprites[26].frameHeight(0);
        for (int i1 = 0; i1 < 2; i1++) {
            if (teamBadges[i1] != null) {
                teamBadges[i1] = null;
            }

            teamBadges[i1] = GameImage.createImage(k, l);
            bufferList[i1] = teamBadges[i1].createGraphics();
            loadFlagSprite(i1, i1 == 0 ? i : j);
            int j1 = interactIdx[i1 + 5];
            sprites[26 + i1].draw(bufferList[i1], 0, 0, j1, 0, 20, 0);
        }

    }

    /**
     * Copies field 79 of the current side's 18 records into barLevels. Both swap routines move
     * barLevels together with their slots to keep this alignment.
     */
    public static void loadUnitLevels() {
        int i = BattleController.getCurrentSide();
        for (int j = 0; j < 18; j++) {
            barLevels[j] = Board.players[i][j][79];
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
        effectMode = i;
        switch (i) {
            case 0: fadeAlpha = 0; break;
            case 1: case 2: fadeAlpha = 255; break;
            default: {
                break;
            }
        }
    }

    /**
     * The array is a player record: field 12 selects the side and field 11 the label index.
     */
    public static Label getTextForSlot(int ai[]) {
        return squadNames[ai[12]][ai[11]];
    }

    /**
     * Maps display position i through the side's slotOrder row before looking up the label. Row 0
     * and the current side go together, as do row 1 and the other side.
     */
    private static Label getTextAt(int i, boolean flag) {
        int ai[] = flag ? slotOrder[0] : slotOrder[1];
        int j = flag ? BattleController.getCurrentSide() : BattleController.getOtherSide();
        return squadNames[j][ai[i]];
    }

    public static Label getTextForSide(int i, boolean flag) {
        int j = !flag ? BattleController.getOtherSide() : BattleController.getCurrentSide();
        return squadNames[j][i];
    }

    public static Label loadTextById(int i) {
        // Label ids are offset by 35 before loading.
        Label aLabel = AppLauncher.loadLabel(i + 35, null);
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
    private static void leaveSquadScreen() {
        if (hasPendingMenu() && (Board.primaryRow[6] & 0x700000) == 0) {
            setupSession(239, 0, 19, 9, 0, 0, -1, 0, 230);
        } else {
            syncVariables(true);
            // In autoPlay, interactIdx[1] and [2] are copied into the structure for the current
            // layout, and stat 4 of the current side is restored from settings[202].
            if (autoPlay) {
                switch (layoutType) {
                    case 1: {
                        commandPrompt[5] = interactIdx[1];
                        commandPrompt[6] = interactIdx[2];
                        break;
                    }
                    case 3: {
                        codeBytes[1] = (byte) interactIdx[1];
                        codeBytes[2] = (byte) interactIdx[2];
                        break;
                    }
                    default: {
                        break;
                    }
                }
                Board.teamStats[BattleController.getCurrentSide()][4] = (short) settings[202];
                applyState(mode, 2);
            } else if (BattleController.mode == 5) {
                enterState(16);
            } else if (layoutType == 2) {
                enterState(21);
            } else if (layoutType == 3) {
                enterState(35);
            } else if (layoutType == 1) {
                enterState(19);
            } else {
                enterState(returnState);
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
        int ai[] = Board.players[j][i];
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
            if (Board.getSelected() == Board.players[k][i]) {
                Board.selectPlayer(Board.players[k][j]);
            } else if (Board.getSelected() == Board.players[k][j]) {
                Board.selectPlayer(Board.players[k][i]);
            }
        }
        int j1 = slotOrder[x][i];
        slotOrder[x][i] = slotOrder[x][j];
        slotOrder[x][j] = j1;

        // Offsets and barLevels belong to the current side, so they follow its swaps only.
        if (x == 0) {
            int x2 = offsets[i];
            offsets[i] = offsets[j];
            offsets[j] = x2;

            int y2 = barLevels[i];
            barLevels[i] = barLevels[j];
            barLevels[j] = y2;
        }

        // Fields 9, 10 and 55 are exchanged and the records are then stored at the index now held
        // in field 9. As a result the records trade table positions while those three fields stay
        // with the position. For example, if field 9 holds 2 and 5, the first record moves to
        // index 5.
        int[] ai = Board.players[k][i];
        int[] ai1 = Board.players[k][j];
        swapField(ai, ai1, 9);
        swapField(ai, ai1, 10);
        swapField(ai, ai1, 55);

        Board.players[k][ai[9]] = ai;
        Board.players[k][ai1[9]] = ai1;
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
        int ai2[] = Board.players[team][i];
        int ai3[] = Board.players[team][j];
        // Marks the two records with different bits so getCellState can tell them apart. Only
        // field 10 is exchanged, so the records stay at their table positions.
        ai2[6] |= 0x200000;
        ai3[6] |= 0x100000;

        swapField(ai2, ai3, 10);
        int slotId = slotOrder[side][i];
        slotOrder[side][i] = slotOrder[side][j];
        slotOrder[side][j] = slotId;
        // Offsets and barLevels follow the swap only for the current side. They are indexed by
        // each record's field 11, not by the slot position.
        if (x != 0) {
            int k = offsets[ai2[11]];
            offsets[ai2[11]] = offsets[ai3[11]];
            offsets[ai3[11]] = k;
            int l = barLevels[ai2[11]];
            barLevels[ai2[11]] = barLevels[ai3[11]];
            barLevels[ai3[11]] = l;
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
     * Fills the 9-int scroll state: [0] x, [1] y, [2] visible count, [3] first visible item,
     * [4] kind, [5] scroll interval, [6] start delay, [7] done flag, [8] anchor choice. Kind 2
     * lays out lines vertically in a box of width and height. Kind 3 places a single line
     * that starts to the right, or centred when middle is set.
     */
    public static void layoutMenuEntry(int[] state, int kind, int x, int y, int width, int height, Label text, int font, boolean centre, int step, int delay, boolean middle) {
        int extent = 0;
        state[8] = ((centre) ? 1 : 0);
        state[7] = 0;
        state[4] = kind;
        state[5] = step;
        state[6] = delay;
        state[2] = 0;
        // The font's sprite index is read from menuScript using six bytes per font. The frame is
        // reset only when the font changes.
        if (lastCellType != font) {
            sprites[menuScript[fontTable + (font * 6)] & 0xff].setFrame(0);
            lastFrame = 0;
            lastCellType = font;
        }
        switch (kind) {
            case 2: {
                layoutLines(font, text, 0, text.length(), width, height);
                state[0] = x;
                state[1] = y;
                state[3] = 0;
                if (text.length() == 0) {
                    return;
                }

                // Counts visible lines until their height reaches the box height plus 40 or the
                // line count is hit. For example, with a font height of 10 and height 30, seven
                // lines fit.
                do {
                    state[2]++;
                    extent += getFontHeight(font);
                } while (extent < height + 40 && state[2] < lineCount);
                break;
            }
            case 3: {
                state[1] = y;
                if (middle) {
                    state[0] = x + 20 + width / 2;
                } else {
                    state[0] = x + width + 20;
                }
                state[3] = 0;
                if (text.length() == 0) {
                    return;
                }

                // Counts characters until their advance width reaches the box width plus 40 or the
                // text runs out.
                do {
                    state[2]++;
                    extent = AppLauncher.measureAdvance(text, state[3], state[2]);
                } while (extent < width + 40 && state[2] < text.length());
                break;
            }
            case 4: {
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Draws one scrolling entry inside box (x, y, width, height) and advances its state by one step, so
     * it is meant to be called on each redraw. Empty text draws nothing, and the box and dirty
     * flag are left untouched in that case.
     */
    public static void drawMenuEntry(Graphics g, int x, int y, int width, int height, Label text, int font, int frame, int[] state, int step, int delay) {
        if (text.length() == 0) {
            return;
        }
        int anchor = state[8] == 0 ? 20 : 17;
        Sprite.clipRect(g, x, y, width, height);
        if (lastCellType != font) {
            sprites[menuScript[fontTable + (font * 6)] & 0xff].setFrame(frame);
            lastFrame = frame;
            lastCellType = font;
        }

        switch (state[4]) {
            case 2: {
                boolean scrolling = false;
                // Scrolling waits out the start delay in state[6]. After that it moves only when more
                // lines exist than fit in the box, and only on frames that are multiples of state[5].
                // In game state 7 it never moves. Text that fits sets the done flag state[7] instead.
                if (state[6] <= 0) {
                    if (state[2] > height / getFontHeight(font) + 1) {
                        if (GameScreenRenderer.frameCounter % state[5] == 0) {
                            scrolling = true;
                        }

                        if (GameCore.gameState == 7) {
                            scrolling = false;
                        }
                    } else {
                        state[7] = 1;
                    }
                } else {
                    state[6]--;
                }
                if (scrolling) {
                    // Once the text has risen 20 pixels past the box top, it drops by one line
                    // height and the first line advances. When no lines remain below, the visible
                    // count shrinks instead.
                    if (state[1] < y - 20
                            && state[3] + state[2] < lineCount) {
                        state[1] += getFontHeight(font);
                        state[3]++;
                    } else if (state[1] < y - 20) {
                        state[1] += getFontHeight(font);
                        state[3]++;
                        state[2]--;
                    }
                }
                AppLauncher.setGraphics(g);
                // The earlier check compared only the font, so the frame is checked again here
                // before drawing.
                if (lastCellType != font || lastFrame != frame) {
                    sprites[menuScript[fontTable + (font * 6)] & 0xff].setFrame(frame);
                    lastFrame = frame;
                    lastCellType = font;
                }
                AppLauncher.drawTextLines(text, glyphBuffer, state[3] + 1, state[2], state[0], state[1], Sprite.anchor(anchor));
                // On scroll frames the text rises one pixel per draw.
                if (scrolling) {
                    state[1]--;
                }
                break;
            }
            case 3: {
                // A count of 0 means the line has scrolled away or was never laid out, so it is
                // laid out again.
                if (state[2] == 0) {
                    layoutMenuEntry(state, state[4], x, y, width, height, text, font, false, step, delay, false);
                }
                // Works like the vertical case along x: once the text has moved 20 pixels left of
                // the box, the leading character's advance is added back and that character is
                // dropped. The text then moves one pixel left on every draw.
                if (state[0] < x - 20 && state[3] + state[2] < text.length()) {
                    state[0] += AppLauncher.measureAdvance(text, state[3], 1);
                    state[3]++;
                } else if (state[0] < x - 20) {
                    state[0] += AppLauncher.measureAdvance(text, state[3], 1);
                    state[3]++;
                    state[2]--;
                }

                drawText(g, state[0], y, font, text, state[3], state[2], frame, 255, 20);
                state[0]--;
                break;
            }
            default: {
                break;
            }
        }
        dirty = 1;
    }

    /*
     * Keeps the program's shared static state and works on it in four areas. The drawing helpers tile
     * sprite frames or RGB arrays inside clip rectangles set through Sprite. Two per-side message
     * buffers are built from Combat.lastScorer and GameScreenRenderer.matchClockText. Ranking records are parsed
     * into labelBuffers, menuVars and rankTitles, and slotFlags holds packed bit counters. handlePointer
     * turns the stored pointer position into pressKey calls, using the cupTable hit boxes and the menu
     * data found through cursor. initMessages must run before appendUnitMessage, and
     * initBackgroundPattern before fillBackground.
     */
    /**
     * Two counters that clearCounters sets back to zero together.
     */
    static int[] counters = new int[2];
    private static byte[] rankingData;
    private static byte[] scaledRankingData;
    /**
     * RGB strips drawn by drawPanel: the top strip is 16x8, the bottom strip 16x3 and each side
     * strip 3x16 pixels.
     */
    protected static int[] panelTop;
    private static int[] panelSide;
    protected static int[] panelBottom;
    public static int status;
    public static int selected;
    private static int[] extraValues = new int[7];
    private static int selectedId;
    private static int savedValue;
    public static int subScreen;
    private static int pointerState;
    private static Label[] titleLabels = new Label[2];
    /**
     * Scratch label that loadText fills; it is shared, so its contents last only until the next
     * fill.
     */
    public static Label tempLabel = new Label();
    private static byte[][] dataBlocks;
    /**
     * On mode 1 screen 23, items past this index are not hit-tested.
     */
    private static int lastVisibleIndex;
    private static int pendingIndex = -1;
    /**
     * On the slot menu, rows below this index are ordinary entries and rows from it onward are
     * slots.
     */
    private static int firstSlot = 2;
    /**
     * When menuVars[144] is 1, the slot menu's item count becomes maxSlots + 1, which is 9 with
     * the default.
     */
    private static int maxSlots = 8;
    /**
     * Drag tracking for mode 1 screen 36: the deltas add up movement between samples until one
     * passes dragThreshold pixels.
     */
    private static boolean dragging = false;
    private static int dragDeltaX = 0;
    private static int dragDeltaY = 0;
    private static int lastDragX = 0;
    private static int lastDragY = 0;
    private static int dragThreshold = 24;
    /**
     * Index 0 and 1 are the two sides: messageLines keeps adding entries, while latestMessages
     * holds only the newest one.
     */
    private static Label[] messageLines;
    private static Label[] latestMessages;
    private static int[][] messageData;
    private static boolean[] messageDirty;
    /**
     * One 64x48 block (3072 pixels) that fillBackground tiles.
     */
    private static int[] backgroundPattern;

    // Repeats one sprite frame horizontally across the given width.
    public static void tileRow(Graphics g, Sprite sprite, int frame, int x, int y, int width) {
        int step = sprite.frameWidth(frame);
        sprite.frameHeight(frame);
        int clipY = g.getClipY();
        // The clip runs from the current clip top down to y = 400 and spans only the given width,
        // so the last tile, which can overrun x + width, is trimmed.
        Sprite.setClip(g, x, clipY, width, 400 - clipY);
        for(int tileX = x; tileX < x + width; tileX += step) {
            sprite.draw(g, tileX, y, frame, 0, 20, 0);
        }
    }

    // Draws a box from nine sprite frames: corners stay fixed, edges and centre are repeated.
    public static void drawNinePatch(Graphics g, Sprite sprite, int x, int y, int width, int height, int option, int variant) {
        int i;
        int[] widths = new int[]{0, 0, 0};
        int[] heights = new int[]{0, 0, 0};
        // Cells in row-major order: the eight border and edge cells use frames 0-7, and the centre
        // cell passes -1.
        int[] frames = new int[]{0, 1, 2, 3, -1, 4, 5, 6, 7};
        int rowHeight = 0;
        // Current clip top; cells that start above it get a clip that begins at this line instead.
        int clipTop = Sprite.getClipTop(g);
        for(i = 0; i < 3; ++i) {
            widths[i] = sprite.frameWidth(i);
        }
        for(i = 0; i < 3; ++i) {
            heights[i] = sprite.frameHeight(frames[i * 3]);
        }
        int drawY = y;
        for(int row = 0; row < 3; ++row) {
            // Only the middle row repeats, enough times to cover the space between the top and
            // bottom rows. With height 50 and row heights 10, 8 and 10 that is (50-20)/8+1 = 4
            // passes, and the last pass is cut to 6 pixels by the rowHeight rule below.
            int rowRepeats = (row != 1 ? 1 : (height - (heights[0] + heights[2])) / heights[1] + 1);
            while(rowRepeats > 0) {
                int drawX = x;
                for(int column = 0; column < 3; ++column) {
                    // Same count for the middle column across the width; the final repeat is
                    // narrowed so it stops where the right column begins.
                    int columnRepeats = (column != 1 ? 1 : (width - (widths[0] + widths[2])) / widths[1] + 1);
                    int cellWidth = widths[column];
                    // A middle-row pass that would reach into the bottom row is shortened to the
                    // space left; in the example above the fourth pass starts at y+34 and gets
                    // 40-34 = 6 pixels.
                    rowHeight = (row != 1 || drawY + heights[row] <= y + height - heights[2] ? heights[row] : y + height - heights[2] - drawY);
                    while(columnRepeats > 0) {
                        int clipY;
                        int clipHeight = rowHeight;
                        if(column == 1 && drawX + widths[column] >= x + width - widths[2]) {
                            cellWidth = x + width - widths[2] - drawX;
                        }
                        // A cell that starts above the clip top is clipped from the clip top, and
                        // its clip height shrinks by the part cut off.
                        if(drawY < clipTop) {
                            clipHeight -= clipTop - drawY;
                            clipY = clipTop;
                        }
                        else {
                            clipY = drawY;
                        }
                        Sprite.setClip(g, drawX, clipY, cellWidth, clipHeight);
                        sprite.draw(g, drawX, drawY, frames[row * 3 + column], 0, 20, 0);
                        drawX += widths[column];
                        --columnRepeats;
                    }
                    if(column == 1) {
                        // Puts the right column exactly at the right edge, whatever width the
                        // middle repeats left.
                        drawX = x + width - widths[2];
                    }
                }
                drawY += rowHeight;
                --rowRepeats;
            }
            if(row == 1) {
                // Puts the bottom row flush with y + height, in the same way as the right column.
                drawY = y + height - heights[2];
            }
        }
    }

    public static void drawPanel(int x, int y, int width, int height) {
        // Draws on the shared graphics, so that field and the panel arrays must be set first; the
        // clip keeps the 16-pixel tiles inside the box.
        Sprite.setClip(AppState.graphics, x, y, width, height);
        for(int tileX = x; tileX < x + width; tileX += 16) {
            Sprite.drawRgb(AppState.graphics, AppState.panelTop, tileX, y, 16, 8, true);
            Sprite.drawRgb(AppState.graphics, AppState.panelBottom, tileX, y + height - 3, 16, 3, true);
        }
        // The side strips start 3 pixels down and are drawn 3 pixels in from each edge.
        for(int tileY = y + 3; tileY < y + height; tileY += 16) {
            Sprite.drawRgb(AppState.graphics, AppState.panelSide, x, tileY, 3, 16, true);
            Sprite.drawRgb(AppState.graphics, AppState.panelSide, x + width - 3, tileY, 3, 16, true);
        }
    }

    public static void clearCounters() {
        AppState.counters[0] = 0;
        AppState.counters[1] = 0;
    }

    private static void initMessages() {
        // Each side gets an empty running line and an empty latest-message line, and its dirty
        // flag is cleared.
        AppState.messageLines = new Label[2];
        AppState.latestMessages = new Label[2];
        AppState.messageData = new int[2][9];
        AppState.messageDirty = new boolean[2];
        for(int side = 0; side < 2; ++side) {
            AppState.messageLines[side] = new Label(1024, 0);
            AppState.messageLines[side].setLength(0);
            AppState.messageDirty[side] = false;
            AppState.latestMessages[side] = new Label(1024, 0);
            AppState.latestMessages[side].setLength(0);
        }
        // The message boxes of the match screens read the same buffers under their other names.
        runningLineTexts = primaryLabels = scoreTexts = messageLines;
        latestMessageTexts = secondaryLabels = latestMessages;
        cacheSlots = labelStates = messageData;
        dirtyFlags = labelsDirty = messageDirty;
    }

    public static void appendUnitMessage() {
        if(Combat.lastScorer != null) {
            // Side comes from unit[12]; in goal type 9 it is flipped, so unit side 0 writes to
            // side 1. The result must be 0 or 1 to index the two buffers.
            int side = Combat.lastScorer[12];
            if(BattleController.goalType == 9) {
                side ^= 0x1;
            }
            // Separates entries in the running line; the first entry gets no separator.
            if(AppState.messageLines[side].length() > 0) {
                AppState.messageLines[side].append(",  ");
            }
            AppState.messageLines[side].append(getTextForSlot(Combat.lastScorer));
            // Both latest labels are replaced on every call, so the side that did not act is left
            // empty and the acting side holds only this entry.
            for(int i = 0; i < 2; ++i) {
                AppState.latestMessages[i] = new Label(500, 0);
                AppState.latestMessages[i].setLength(0);
                if(i == side) {
                    AppState.latestMessages[i].append(getTextForSlot(Combat.lastScorer));
                }
            }
            // Goal type 9 adds a parenthesised text from measureText(tempLabel, 530, 15) to both
            // labels; tempLabel is filled again before each use.
            if(BattleController.goalType == 9) {
                AppState.messageLines[side].append(" (");
                measureText(AppState.tempLabel, 530, 15);
                AppState.messageLines[side].append(AppState.tempLabel);
                AppState.messageLines[side].append(")");
                AppState.latestMessages[side].append(" (");
                measureText(AppState.tempLabel, 530, 15);
                AppState.latestMessages[side].append(AppState.tempLabel);
                AppState.latestMessages[side].append(")");
            }
            // Both labels end with the unit name, a space and the current status text, in that
            // order.
            AppState.messageLines[side].append(" ");
            AppState.messageLines[side].append(GameScreenRenderer.matchClockText);
            AppState.latestMessages[side].append(" ");
            AppState.latestMessages[side].append(GameScreenRenderer.matchClockText);
        }
    }

    private static void markMessagesDirty() {
        for(int side = 0; side < 2; ++side) {
            AppState.messageDirty[side] = true;
        }
    }

    /**
     * rule 2 allows everything, and rule 0 allows only an exact match or kind 0. Under rule 1,
     * kind 0 always passes, kinds 1 and 3 pass when target equals kind or is 2, and kind 2 passes
     * when target is not 0. Example: (2,1,1) is true, (1,3,1) is false, and any other kind fails.
     */
    public static boolean isAllowed(int kind, int target, int rule) {
        if(rule == 2) {
            return true;
        }
        if(rule == 0 && kind == target) {
            return true;
        }
        switch(kind) {
            case 0: {
                return true;
            }
            case 1: {
                if(rule == 1 && (kind == target || target == 2)) {
                    return true;
                }
                break;
            }
            case 2: {
                if(rule == 1 && target != 0) {
                    return true;
                }
                break;
            }
            case 3: {
                if(rule == 1 && (kind == target || target == 2)) {
                    return true;
                }
                break;
            }
            default: {
                break;
            }
        }
        return false;
    }

    private static void updateProgress() {
        // For each of six entries, a value of 100 at settings[33+i] sets settings[39+i] to 10; any other
        // value copies levelProgress[i] instead.
        for(int i = 0; i < 6; ++i) {
            if(AppState.settings[i + 33] == 100) {
                AppState.settings[i + 33] = 100;
                AppState.settings[i + 39] = 10;
            }
            else {
                AppState.settings[i + 39] = AppState.levelProgress[i];
            }
        }
    }

    // Packs per-unit counters into slotFlags: bits 0-2 and 3-5 of the entry, bits 8-15 and 16-23 of entry + 20.
    public static void recordAction(int[] unit) {
        // unit[11] selects the slotFlags entry (and entry + 20), so slotFlags must be longer than index
        // + 20; unit[61] counts every call, whatever the side.
        int index = unit[11];
        ++unit[61];
        // Only units on the side whose turn it is change slotFlags.
        if(unit[12] == BattleController.getCurrentSide()) {
            int count = AppState.slotFlags[index] & 0x7;
            ++count;
            AppState.slotFlags[index] &= ~0x7;
            // When the count reaches 2 it goes back to 0 and the level goes up, with level 0
            // treated as 1. Example: count 1, level 0 becomes count 0, level 2, so the entry is 2
            // << 3 = 16.
            if(count >= 2) {
                int level = (AppState.slotFlags[index] & 0x38) >> 3;
                AppState.slotFlags[index] &= ~0x38;
                if(level == 0) {
                    ++level;
                }
                AppState.slotFlags[index] |= level + 1 << 3;
                count = 0;
            }
            AppState.slotFlags[index] |= count;
            // Bits 8-15 of entry + 20 count how many actions were recorded for the current side.
            int actions = AppState.slotFlags[index + 20] >> 8 & 0xFF;
            ++actions;
            AppState.slotFlags[index + 20] &= ~0xFF00;
            AppState.slotFlags[index + 20] |= actions << 8;
            // The unit's second recorded call raises the level once more and adds one to bits
            // 16-23 of entry + 20.
            if(unit[61] == 2) {
                int level = (AppState.slotFlags[index] & 0x38) >> 3;
                AppState.slotFlags[index] &= ~0x38;
                if(level == 0) {
                    ++level;
                }
                AppState.slotFlags[index] |= level + 1 << 3;
                int doubles = AppState.slotFlags[index + 20] >> 16 & 0xFF;
                ++doubles;
                AppState.slotFlags[index + 20] &= ~0xFF0000;
                AppState.slotFlags[index + 20] |= doubles << 16;
            }
        }
    }

    private static void initBackgroundPattern() {
        // Every pixel gets the same value, so the 64x48 block is a flat fill.
        AppState.backgroundPattern = new int[3072];
        for(int i = 0; i < 3072; ++i) {
            AppState.backgroundPattern[i] = 1711298858;
        }
    }

    public static void fillBackground(Graphics g, int x, int y, int width, int height) {
        Sprite.setClip(g, x, y, width, height);
        // The loops run to width + 64 and height + 48 inclusive, so edges that are only partly
        // covered still get a tile; the clip trims the excess.
        for(int offsetX = 0; offsetX <= width + 64; offsetX += 64) {
            for(int offsetY = 0; offsetY <= height + 48; offsetY += 48) {
                Sprite.drawRgb(g, AppState.backgroundPattern, x + offsetX, y + offsetY, 64, 48, true);
            }
        }
    }

    // Each ranking record is 20 bytes: a 16-byte name followed by a big-endian int score.
    private static void loadRanking() {
        // Needs at least 200 bytes: ten 20-byte records.
        for(int i = 0; i < 10; ++i) {
            AppState.labelBuffers[0][i] = readString(AppState.rankingData, i * 20, 16).copy();
            // The four bytes form a big-endian int, and & 0xFF stops sign extension. Example: 00
            // 00 75 30 is 30000, which is not above 30000, so the title is Silver.
            AppState.menuVars[i] = (AppState.rankingData[i * 20 + 16] & 0xFF) << 24 | (AppState.rankingData[i * 20 + 16 + 1] & 0xFF) << 16 | (AppState.rankingData[i * 20 + 16 + 2] & 0xFF) << 8 | (AppState.rankingData[i * 20 + 16 + 3] & 0xFF);
            // Thresholds are strict, so a score equal to a bound gets the lower title.
            if(AppState.menuVars[i] > 40000) {
                AppState.rankTitles[i] = "Master";
            }
            else if(AppState.menuVars[i] > 30000) {
                AppState.rankTitles[i] = "Gold";
            }
            else if(AppState.menuVars[i] > 20000) {
                AppState.rankTitles[i] = "Silver";
            }
            else if(AppState.menuVars[i] > 10000) {
                AppState.rankTitles[i] = "Bronze";
            }
            else {
                AppState.rankTitles[i] = "-";
            }
        }
    }

    private static void loadScaledRanking() {
        for(int i = 0; i < 10; ++i) {
            AppState.labelBuffers[0][i] = readString(AppState.scaledRankingData, i * 20, 16).copy();
            AppState.menuVars[i] = (AppState.scaledRankingData[i * 20 + 16] & 0xFF) << 24 | (AppState.scaledRankingData[i * 20 + 16 + 1] & 0xFF) << 16 | (AppState.scaledRankingData[i * 20 + 16 + 2] & 0xFF) << 8 | (AppState.scaledRankingData[i * 20 + 16 + 3] & 0xFF);
            // Stored scores are divided by 10 and anything under 1000 becomes 0. Example: raw
            // 65000 becomes 6500, which is Bronze; raw 9990 becomes 999, then 0, which is "-".
            AppState.menuVars[i] = AppState.menuVars[i] / 10;
            if(AppState.menuVars[i] < 1000) {
                AppState.menuVars[i] = 0;
            }
            // Unlike loadRanking, these bounds are inclusive: 10000 gets Master and 8000 gets
            // Gold.
            if(AppState.menuVars[i] >= 10000) {
                AppState.rankTitles[i] = "Master";
            }
            else if(AppState.menuVars[i] >= 8000) {
                AppState.rankTitles[i] = "Gold";
            }
            else if(AppState.menuVars[i] >= 7000) {
                AppState.rankTitles[i] = "Silver";
            }
            else if(AppState.menuVars[i] >= 6000) {
                AppState.rankTitles[i] = "Bronze";
            }
            else {
                AppState.rankTitles[i] = "-";
            }
        }
    }

    private static int findRank(int score) {
        // Returns the first row whose stored score is strictly below the given score, so a tie
        // places after the existing entry. With stored scores 900, 500, 300, a score of 500
        // returns 2; -1 means it beats none of the ten rows.
        for(int rank = 0; rank < 10; ++rank) {
            if(score > AppState.menuVars[rank]) {
                return rank;
            }
        }
        return -1;
    }

    private static int findScaledRank(int score) {
        // Compares against whatever values the last loader left in menuVars[0..9].
        for(int rank = 0; rank < 10; ++rank) {
            if(score > AppState.menuVars[rank]) {
                return rank;
            }
        }
        return -1;
    }

    public static Label makeText(Label from, String message) {
        // Always builds a new Label from the message.
        return new Label(message);
    }

    public static Label copyText(Label to, Label from) {
        // The result is a new copy of from; callers must use the return value.
        return from.copy();
    }

    // Turns the last pointer position into a key press; returns that key, or -1 when it was already handled.
    private static int handlePointer() {
        boolean handled = false;
        boolean slotMenu = false;
        boolean hit = false;
        int arrow = -1;
        int key = 0;
        // While multi-tap text input is active, only the confirm and cancel areas are checked (see
        // the else branch).
        if(!MultiTapTextInput.isEditing()) {
            if(AppState.mode == 1 && AppState.subState == 36) {
                // A long enough drag counts as a direction key.
                int dragKey = -1;
                // While the pointer is down, movement since the last sample adds to the deltas;
                // the first sample starts a drag with zero deltas. Releasing ends the drag but
                // leaves the deltas as they are.
                if(GameCore.pointerDown) {
                    if(AppState.dragging) {
                        AppState.dragDeltaX += AppState.pointerX - AppState.lastDragX;
                        AppState.dragDeltaY += AppState.pointerY - AppState.lastDragY;
                        AppState.lastDragX = AppState.pointerX;
                        AppState.lastDragY = AppState.pointerY;
                    }
                    else {
                        AppState.dragging = true;
                        AppState.dragDeltaX = 0;
                        AppState.dragDeltaY = 0;
                        AppState.lastDragX = AppState.pointerX;
                        AppState.lastDragY = AppState.pointerY;
                    }
                }
                else {
                    AppState.dragging = false;
                }
                // Positive X gives key 1, negative X key 2, positive Y key 4 and negative Y key 8.
                // A later match overrides an earlier one: with dx = 30 and dy = -30 both deltas
                // reset but only key 8 is pressed.
                if(AppState.dragDeltaX > AppState.dragThreshold) {
                    dragKey = 1;
                    AppState.dragDeltaX = 0;
                }
                if(AppState.dragDeltaX < -AppState.dragThreshold) {
                    dragKey = 2;
                    AppState.dragDeltaX = 0;
                }
                if(AppState.dragDeltaY > AppState.dragThreshold) {
                    dragKey = 4;
                    AppState.dragDeltaY = 0;
                }
                if(AppState.dragDeltaY < -AppState.dragThreshold) {
                    dragKey = 8;
                    AppState.dragDeltaY = 0;
                }
                if(dragKey != -1) {
                    pressKey(dragKey);
                }
            }
            // Items are hit-tested only when the pointer is released, there is a valid X and menu
            // data exists.
            if(AppState.screenEntry >= 0 && AppState.pointerX > 0 && !GameCore.pointerDown) {
                // In mode 3 phase 19, any release marks both players finished and ends the event.
                if(AppState.mode == 3 && BattleController.matchState == 19) {
                    BattleController.controllers[0].finished = true;
                    BattleController.controllers[1].finished = true;
                    AppState.pointerX = -1;
                    AppState.pointerY = -1;
                    return -1;
                }
                // Skip the menu header to reach the item table.
                AppState.readPos = AppState.screenEntry;
                readUnsignedByte();
                AppState.readPos += 8;
                int skip = readUnsignedByte();
                AppState.readPos += skip + 2;
                skip = readUnsignedByte();
                AppState.readPos += skip;
                skip = readUnsignedByte();
                AppState.readPos += skip;
                int itemCount = collectItemBoxes(0, 0, 0, 0);
                // Mode 1 screen 0 is the slot menu; with menuVars[144] set, its count is fixed
                // at maxSlots + 1.
                if(AppState.mode == 1 && AppState.subState == 0) {
                    slotMenu = true;
                    if(AppState.menuVars[144] == 1) {
                        itemCount = AppState.maxSlots + 1;
                    }
                }
                int first;
                int last;
                // Other lists scroll: testing starts at scrollCounters[5]. Example: scrollCounters[5] = 3, 6
                // items and scrollCounters[7] = 2 test items 3 to 6.
                if(AppState.mode == 1 && AppState.subState == 0) {
                    first = 0;
                    last = itemCount;
                }
                else {
                    first = AppState.scrollCounters[5];
                    last = first + (itemCount - MathUtil.max(AppState.scrollCounters[7], 0));
                }
                for(int item = first; item < last; ++item) {
                    if(AppState.mode == 1 && AppState.subState == 23 && item > AppState.lastVisibleIndex) {
                        break;
                    }
                    if(AppState.pointerX >= AppState.cupTable[item][1] && AppState.pointerX < AppState.cupTable[item][1] + AppState.cupTable[item][3] && AppState.pointerY >= AppState.cupTable[item][2] && AppState.pointerY < AppState.cupTable[item][2] + AppState.cupTable[item][4]) {
                        // On screen 23, item 0 is a left/right selector split at its horizontal
                        // midpoint. With x = 40 and width 100, pointer 89 presses key 1 and
                        // pointer 90 presses key 2.
                        if(AppState.mode == 1 && AppState.subState == 23 && item == 0) {
                            if(AppState.pointerX < AppState.cupTable[item][1] + (AppState.cupTable[item][3] >> 1)) {
                                pressKey(1);
                            }
                            else {
                                pressKey(2);
                            }
                            AppState.pointerX = -1;
                            AppState.pointerY = -1;
                            return -1;
                        }
                        // A tap on the item that is already selected, while a selection is
                        // pending, confirms a slot row with 64 and sends any other row to the left
                        // or right key by half.
                        if(item == AppState.currentIndex && !GameCore.pointerDown && isSelectionPending()) {
                            if(AppState.subState == 0 && item >= AppState.firstSlot) {
                                pressKey(64);
                                computeSlotStates();
                            }
                            else if(AppState.pointerX < AppState.cupTable[item][1] + (AppState.cupTable[item][3] >> 1)) {
                                pressKey(1);
                            }
                            else {
                                pressKey(2);
                            }
                            handled = true;
                            break;
                        }
                        // Here the method returns before the pointer is reset, so the coordinates
                        // stay set.
                        if(BattleController.inputMode == 5 && !GameCore.pointerDown && slotMenu && item < 2) {
                            return -1;
                        }
                        // The selection follows the pointer even while it is held, and it can be
                        // tapped again later.
                        int previous = AppState.currentIndex;
                        AppState.currentIndex = item;
                        AppState.selected = 1;
                        AppState.selectedId = AppState.cupTable[item][0];
                        hit = true;
                        if(!GameCore.pointerDown) {
                            // On mode 1 screen 40, taps within 30 pixels of either edge act as
                            // left (1) or right (2).
                            if(AppState.mode == 1 && AppState.subState == 40) {
                                if(AppState.pointerX < 30) {
                                    pressKey(1);
                                    break;
                                }
                                if(AppState.pointerX > 210) {
                                    pressKey(2);
                                    break;
                                }
                            }
                            // An ordinary row needs two taps: the first only selects, the second
                            // presses 64 (key 1 on mode 3 screen 18).
                            if((!slotMenu || AppState.currentIndex < AppState.firstSlot) && !isSelectionPending()) {
                                if(AppState.currentIndex == previous) {
                                    if(AppState.mode == 3 && AppState.subState == 18) {
                                        pressKey(1);
                                    }
                                    else {
                                        pressKey(64);
                                        key = 64;
                                    }
                                }
                                // pressKey does nothing in game state 6 (the Loading screen), so
                                // there the key is returned, as the soft keys return theirs.
                                handled = GameCore.gameState != 6;
                                break;
                            }
                            if(slotMenu) {
                                computeSlotStates();
                            }
                        }
                    }
                }
            }
            // While the pointer is down, two 40x16 buttons at y 384 and the top and lower bands
            // act as arrow areas, each turned on by menuVars[253] or [254] and left out on some
            // screens.
            if(GameCore.pointerDown) {
                int x = AppState.pointerX;
                int y = AppState.pointerY;
                int area;
                if(AppState.mode != 3) {
                    if(AppState.menuVars[253] == 1 && MathUtil.inRect(x, y, 80, 384, 40, 16)) {
                        area = 1;
                    }
                    else if(AppState.menuVars[254] == 1 && MathUtil.inRect(x, y, 120, 384, 40, 16)) {
                        area = 2;
                    }
                    else if(AppState.menuVars[253] == 1 && AppState.subState != 10 && MathUtil.inRect(x, y, 0, 0, 240, 66)) {
                        area = 1;
                    }
                    else if(AppState.menuVars[254] == 1 && AppState.subState != 10 && AppState.subState != 3 && AppState.subState != 11 && AppState.subState != 17 && AppState.subState != 33 && MathUtil.inRect(x, y, 0, 326, 240, 49)) {
                        area = 2;
                    }
                    else {
                        area = -1;
                    }
                }
                else {
                    area = -1;
                }
                arrow = area;
            }
            // Runs when a release hit no item, or when an arrow area is being pressed.
            if(!hit && !GameCore.pointerDown || arrow != -1) {
                // Confirm and cancel clear handled, so key 64 or 32 becomes the return value.
                if(hitTestLeft(AppState.pointerX, AppState.pointerY)) {
                    pressKey(64);
                    key = 64;
                    if(slotMenu && AppState.currentIndex >= AppState.firstSlot) {
                        computeSlotStates();
                    }
                    handled = false;
                }
                else if(hitTestRight(AppState.pointerX, AppState.pointerY)) {
                    pressKey(32);
                    key = 32;
                    if(slotMenu && AppState.currentIndex >= AppState.firstSlot) {
                        computeSlotStates();
                    }
                    handled = false;
                }
                else if(arrow >= 0) {
                    handled = true;
                    switch(arrow) {
                        // On the slot menu the arrow swaps pages between the menuVars 144 and
                        // 145 flags, moves the selection to firstSlot and reloads the slots;
                        // elsewhere it presses key 4 or 8.
                        case 1: {
                            if(slotMenu) {
                                if(AppState.menuVars[144] == 1) {
                                    AppState.menuVars[144] = 0;
                                    AppState.menuVars[145] = 1;
                                    AppState.currentIndex = AppState.firstSlot;
                                    loadSlotData(false);
                                    computeSlotStates();
                                }
                                break;
                            }
                            pressKey(4);
                            break;
                        }
                        case 2: {
                            if(slotMenu) {
                                if(AppState.menuVars[144] != 1) {
                                    AppState.menuVars[144] = 1;
                                    AppState.menuVars[145] = 0;
                                    AppState.currentIndex = AppState.firstSlot;
                                    loadSlotData(false);
                                    computeSlotStates();
                                }
                                break;
                            }
                            pressKey(8);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    if(slotMenu) {
                        computeSlotStates();
                    }
                }
                else if(slotMenu && AppState.pointerY < 200) {
                    if(AppState.pointerX < 15) {
                        pressKey(1);
                    }
                    else if(AppState.pointerX > 225) {
                        pressKey(2);
                    }
                }
            }
            // Resets the pointer so the next call does not handle the same event again.
            AppState.pointerX = -1;
            AppState.pointerY = -1;
        }
        else {
            // During text input, confirm fires only on release, while cancel fires whether the
            // pointer is pressed or released.
            if(hitTestLeft(AppState.pointerX, AppState.pointerY)) {
                if(!GameCore.pointerDown) {
                    pressKey(64);
                    handled = false;
                    key = 64;
                }
            }
            else if(hitTestRight(AppState.pointerX, AppState.pointerY)) {
                pressKey(32);
                handled = false;
                key = 32;
            }
            AppState.pointerX = -1;
            AppState.pointerY = -1;
        }
        // key stays 0 unless confirm or cancel fired, or an item in game state 6. A release that
        // hits nothing returns 0, and a path that set handled returns -1.
        if(!handled) {
            return key;
        }
        return -1;
    }

    /*
     * State and entry points that GameCore, the match renderer and BoardEngine use, and small
     * helpers of the menu screens.
     */
    /**
     * Team ids of the 32 finalists in their default draw order, which the short team list sorts;
     * setupScreen points it at BoardEngine.initialSlots.
     */
    static int[] teamOrder;
    /** Which message line the match screens show: 0 the running line, 1 the latest message. */
    static int labelSet;
    /** Scroll state of the message box of the match screens (layoutMenuEntry's nine ints). */
    static int[] messageState;
    /** True while a menu screen other than the in-play overlay is up over the match. */
    public static boolean menuActive;
    /**
     * Set when a match starts (GameCore state 6); prepare clears it once that match has been
     * played to the end, so startLoading runs on the front-end visits with no match in progress.
     */
    public static boolean ready;
    /** The match renderer's name for the two flag pictures of the match (buildFlagIcons). */
    public static GameImage[] teamBadges;
    /** Scratch text of the match renderer's player-name bar. */
    public static Label text;
    /**
     * The competition values of the match as the match renderer reads them, set at kick-off:
     * matchType = layoutType, variant = leagueId (the stage), kind = teamsLeft (teams left in the
     * cup), flag = height (the playoff tie), leftPoints/rightPoints and leftTablePosition/
     * rightTablePosition = the points and table positions of the two teams.
     */
    public static int matchType;
    public static int variant;
    public static int kind;
    public static int flag;
    public static int leftPoints;
    public static int rightPoints;
    public static int leftTablePosition;
    public static int rightTablePosition;
    /**
     * Match renderer display choices: pointerMode 3 marks the player picked on the menu, the
     * table layout draws the full score table, the two highlight settings both 1 show the booked
     * marker, badgeMode 3 hides the card icon and highlightIndex is the player a lesson points at.
     */
    public static int pointerMode;
    public static boolean tableLayout;
    public static int highlightOption;
    public static int highlightSetting;
    public static int badgeMode;
    public static int highlightIndex = -1;

    /**
     * Allocates the shared buffers that init does not.
     */
    private static void initBuffers() {
        if (settings == null) {
            settings = new int[256];
        }
        teamBadges = new GameImage[2];
        bufferList = new Graphics[2];
        colorCache = new int[4];
        numberText = new Label(16, 0);
        careerName = new Label(16, 0);
        messageText = new Label();
        messageState = new int[9];
        teamPalettes = new int[2][];
        focusedItem = -1;
        setCursor(-1, -1);
    }

    /**
     * Reads the settings stored in record slot + 21 into settings, with the language of the
     * record's header; 0 when it was read, 1 when there is none.
     */
    private static int parseHeader(int slot) {
        return loadInts(settings, 256, slot + 21, true);
    }

    /**
     * Ends a fade and forgets the pointer and keyboard state before GameCore starts loading
     * another set of screens.
     */
    public static void resetScreen() {
        setFadeMode(0);
        setCursor(-1, -1);
        selectedKey = -1;
    }

    /**
     * The front end comes up. After a competition match that was played to the end it opens on
     * the round's results (29 in a group or playoff stage, 30 in the knock-outs; 51, the coach's
     * comment, in the career), which record the result and lead on to the competition; after a
     * mode-5 run on its end (46), which leads to the score and rating boards. A pointer
     * event meant for the screen before (More games) must not be taken as a tap here.
     */
    public static void prepare() {
        setCursor(-1, -1);
        selectedKey = -1;
        keyWidth = 50;
        keyHeight = 40;
        if (ready && BattleController.matchState == 7) {
            if (gameMode == 3 && (settings[194] == 2 || settings[194] == 4)) {
                enterState(51);
            } else if (settings[194] == 2) {
                enterState(29);
            } else if (settings[194] == 4) {
                enterState(30);
            } else if (BattleController.mode == 5) {
                enterState(46);
            }
            ready = false;
        }
    }

    /** No match is in progress, so there is no in-match screen to go back to. */
    public static void startLoading() {
        nextScreen = -1;
    }

    /** One tick of a menu state that is not drawn. */
    public static void advance() {
        handleInput(GameCore.keyState);
    }

    static int ReadByte() {
        return readStringByte();
    }

    /**
     * A key made by the pointer acts on the screen at once. In play (GameCore state 6)
     * handlePointer's result is added to the keys instead.
     */
    private static void pressKey(int key) {
        if (GameCore.gameState != 6) {
            applyButtons(key);
            dirty = 1;
        }
    }

    /** Fills the squad screen's values and markers for the page menuVars[144] shows. */
    private static void populateFixtures(boolean store) {
        loadSlotData(store);
        computeSlotStates();
    }

    /**
     * The full-time screen holds the scene still behind it; the trophy celebration (actions 18, 20
     * and 21) sets it going again.
     */
    private static void showMatchResult() {
        GameScreenRenderer.pause();
    }

    /** The rank a new score takes on the score board; leaderboardEntry is the row its name goes to. */
    private static int findLeaderboardSlot(int score) {
        leaderboardEntry = findRank(score);
        return leaderboardEntry;
    }

    /** The same for the rating board, whose name row is ratingBoardEntry. */
    private static int findRatingSlot(int score) {
        ratingBoardEntry = findScaledRank(score);
        return ratingBoardEntry;
    }

    /** Record row of the player at display position slot of the user's side. */
    private static int indexOfTeam(int slot) {
        return slotOrder[0][slot];
    }

    /** A suspended match is in progress (the squad screen was opened from it). */
    private static boolean getGameState() {
        return exitRequested;
    }

    /** The energy of a rested player, the scale of every energy bar. */
    static int energyLimit() {
        return 25600;
    }

    /** The flag picture of the selected row: rows 0 and 1 are the two sides. */
    static int currentIcon() {
        return currentIndex;
    }

    /** Progress of skill row towards its next level, in percent. */
    private static int progressPercent(int row) {
        return levelProgress[row] * 10;
    }

    /** Replaces the first marker character of text with value in decimal. */
    private static void replaceMarker(Label text, int marker, int value) {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == marker) {
                Label tail = text.substring(i + 1, text.length());
                text.setLength(i);
                text.appendNumber(value);
                text.append(tail);
                return;
            }
        }
    }

    /**
     * Runs first on every screen: the slide of the entries starts over, the main menu takes keys
     * again, and menuActive tells the match whether a menu covers it.
     */
    private static void resetMenuState() {
        slideOffset = 0;
        slideTarget = 0;
        drawEnabled = true;
        downLatched = false;
        upLatched = false;
        menuActive = mode == 3 && subState != 22;
    }

    /** Shows the horizontal page of the screen's first scroll group. */
    private static void selectTablePage(int page) {
        scrollCounters[0] = page;
        updateCounter(0, 0, 0);
    }

    /** The stopped match takes over again, which ends it (BattleController.exitState). */
    private static void closeMenu() {
        applyState(mode, 0);
    }

    /**
     * A friendly starts from the two picked teams with no earlier session and the squads in
     * their own order.
     */
    private static void prepareMatch() {
        settings[230] = 0;
        settings[232] = 0;
        settings[233] = settings[200];
        settings[234] = settings[201];
        initSlotOrder();
    }

    /** The user's side is the home side unless the competition's own team plays away. */
    private static void updateTrainingMode() {
        switch (layoutType) {
            case 1:
                isHome = settings[200] == gameState[29];
                break;
            case 3:
                isHome = settings[200] == codeBytes[0];
                break;
            default:
                isHome = true;
        }
    }

    /** The two flags of the coming match. */
    private static void updateMatchup(int home, int away) {
        loadFlagSprite(0, home);
        loadFlagSprite(1, away);
    }

    /** Next match of a league, group or playoff stage: line-ups, settings and both squads. */
    private static void startSeason() {
        prepareLeagueMatch();
        initPlayers();
    }

    /** The five kit colours of a team, from its record as computeColors reads them. */
    private static int[] teamPalette(int team) {
        int base = teamRecordOffset(team);
        int stride = (teamRecords[0] << 2) + 1;
        int[] colors = new int[5];
        colors[0] = readInt(stride + ((teamRecords[base + 20] & 0x3f) << 2)) & 0x00FFFFFF;
        colors[1] = colors[0];
        colors[3] = colors[0];
        colors[2] = readInt(stride + ((teamRecords[base + 19] & 0x3f) << 2)) & 0x00FFFFFF;
        colors[4] = readInt(stride + ((teamRecords[base + 22] & 0x3f) << 2)) & 0x00FFFFFF;
        return colors;
    }

    /** Renders the title label again in the language just chosen. */
    private static void prepareBackground() {
        clearLabel();
        buildLabel();
    }

    /** A lesson step starts again: players and ball go back to their places. */
    private static void resetStep() {
        BattleController.setState(2, -1, -1, -1);
        applyStageSetup();
    }

    /** The question box of a lesson step opens with no answer yet. */
    private static void prepareDialog() {
        GameScreenRenderer.boxChoice = 0;
        GameScreenRenderer.openBox();
    }

    /** The user goes on: the next step of the lesson is set up and explained. */
    private static void confirmStep() {
        resetStep();
        lessonState = 0;
        lessonTimer = GameCore.frameRate * 20;
    }

    /**
     * The player's line-up moves on to the knock-out stage: its bar levels and changes are read
     * back and its order is taken from the saved line-up in gameState[9..26].
     */
    static void prepareCup() {
        loadInts(barLevels, 18, levelsRecord, false);
        if (pickFlag == 1) {
            loadInts(extraCodes, 18, codesRecord, false);
        }
        for (int i = 0; i < 18; i++) {
            slotOrder[0][i] = gameState[i + 9];
        }
    }
}
