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

final class AppState {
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
    private static int rowCount;
    public static int currentRound;
    public static int[] fixtureIndex;
    public static int homeTeam;
    public static int awayTeam;
    public static int homeScore;
    public static int awayScore;
    public static int matchMinute;
    public static boolean matchOver = false;
    private static PixelImage backImage;
    private static PixelPainter backPainter;
    public static PixelImage[] sideImages;
    private static PixelPainter[] sidePainters;
    public static int language = -1;
    private static int savedLanguage = -1;
    private static int menuIndex = 0;
    public static int menuCount;
    public static int headerPos;
    private static int lastKey = -1;
    private static StringBuffer inputBuffer;
    private static StringBuffer outputBuffer;
    private static byte[] saveData;
    private static int saveLength;
    private static int cursorX;
    private static int cursorY;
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
    private static int[] offsets = new int[2];
    private static PixelPainter screenPainter;
    public static Figure[] figures;
    private static byte[] figureData;
    private static GameText messageText;
    public static int frameCount = 0;
    private static int[] weekValues = new int[7];
    private static int[] formationX = new int[6];
    private static int[] formationY = new int[6];
    private static int[] formationType = new int[6];
    private static boolean paused = false;
    public static int[] squadSlots = new int[18];
    private static int[] pixelBuffer;
    private static int pixelCount = 0;
    private static short[] pathTable;
    public static int pitchX;
    public static int pitchY;
    public static int pitchWidth;
    public static int[] headerValues;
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
    private static int[] workBuffer;
    private static int workCount;
    private static PixelImage labelImage;
    private static int fontHeight;
    private static int[][] groupTable;
    private static int[] roundValues;
    private static int selectedGroup;
    private static int selectedTeam;
    private static int selectedRow;
    public static int selection;
    public static int highlight = -1;
    private static int previousHighlight = -1;
    /**
     * Shared scratch text. buildTeamGroups clears and refills it for every team and every group
     * label, so its contents do not survive a call to that method.
     */
    public static GameText textBuffer = new GameText(500, 0);
    public static GameText[][] teamTexts;
    private static GameText scoreText;
    private static GameText[] padTexts = new GameText[2];
    private static GameText clockText;
    private static GameText[] sideLabels = new GameText[2];
    public static GameText[] sideTitles = new GameText[2];
    private static GameText auxText;
    private static int labelWidth;
    public static int[] byteTable;
    private static int tableOffset;
    public static GameText tempText = new GameText();
    private static GameText spareText = new GameText();
    static byte[] streamData;
    static int streamPos;
    private static int[][] pairTable;
    public static int[] scoreParts;
    private static byte[][] byteRows;
    private static byte[] rowBytes;
    private static int[][] cellTable;
    public static boolean redraw;
    private static byte lastState = -1;
    private static int[] rgb = {0, 0, 0};
    private static int[] anchor = new int[2];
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
    public static GameText[][] squadNames;
    public static boolean squadChanged;
    private static byte[] stepSizes = {2, 3, 5};
    public static int[] squadValues;
    private static int squadCount;
    private static boolean squadLoaded = false;
    static byte[] squadFlags = new byte[10];
    private static int squadPage;
    private static int[] statsPlayed;
    private static int[] statsWon;
    private static int[] statsDrawn;
    private static int[] statsLost;
    private static int[] statsGoalsFor;
    private static int[] statsGoalsAgainst;
    private static int[] statsPoints;
    private static int[] statsRank;
    private static int[] statsHome;
    private static int[] statsAway;
    private static int[] statsForm;
    private static int[] statsBonus;
    private static int[] statsOrder;
    private static int[] statsExtra;
    private static GameText titleText = new GameText();
    private static int[] teamIndex;
    private static GameText[] groupLabels;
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
    static int timer;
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
    private static byte[] nameBytes = new byte[17];
    private static int nameLength = 0;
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
    static GameText[] resultTexts;
    static int[] bracket = new int[16];
    private static int[] bracketScores = new int[16];
    public static int[][] squadStats;
    public static int[][] sideStats;
    public static int[] sideScores;
    public static int[] sideTotals;
    public static int winner;
    private static GameText[] homeNames;
    private static GameText[] awayNames;
    private static int[][] history;
    private static boolean[] historyFlags;
    private static int[] visibleRows;
    private static boolean editing;
    private static boolean confirmed;

    /**
     * Fills teamIndex with team ids sorted by their accent-stripped names and builds one label per
     * group. With shortList, the 32 ids come from GameData.teamOrder and form 4 groups of 8.
     * Otherwise ids 0..37 are used and form 8 groups of 5, where the last group holds only 3.
     * teamIndex must hold at least teamCount entries and groupLabels at least groupCount entries.
     */
    private static void buildTeamGroups(boolean shortList) {
        GameText[] names = new GameText[38];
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
        // short-list mode every GameData.teamOrder value must therefore lie in 0..37.
        for (int index = 0; index < teamCount; index++) {
            if (shortList) {
                int team = GameData.teamOrder[index];
                // The name is stored under the team id rather than the loop position, so the sort
                // and label steps can reach it through names[teamIndex[k]] in both modes.
                names[team] = getTeamName(GameData.teamOrder[index]).copy();
                teamIndex[index] = GameData.teamOrder[index];
            } else {
                names[index] = getTeamName(index).copy();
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
                team = GameData.teamOrder[index];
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
        // order. The ordering itself is whatever GameText.compareTo returns.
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
        // Retries until the label image has been built
        do {
            failed = false;
            // Any exception restarts the whole attempt from loading the text, and the loop exits
            // only after an attempt completes without throwing.
            try {
                if (labelImage == null) {
                    Engine.loadText(language, 5, tempText);
                    fontHeight = getFontHeight(1);
                    int width = textWidth(1, tempText, 0, tempText.length());
                    // Every pixel gets the same fill value before the text is drawn over it.
                    int[] pixels = new int[(width + 2) * (fontHeight + 2)];
                    for (int k = 0; k < pixels.length; k++) {
                        pixels[k] = 8172564;
                    }
                    labelImage = Engine.createImage(pixels, width + 2, fontHeight + 2, 256);
                    PixelPainter painter = labelImage.getPainter();
                    // The clip covers the whole new image, so the text drawn at (1,1) is kept
                    // inside it.
                    painter.setClip(0, 0, width + 2, fontHeight + 2);
                    drawText(painter, 1, 1, 1, tempText, 0, tempText.length(), 0, 255, 4);
                }
            } catch (Exception e) {
                failed = true;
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
    public static void init(GameHost host) {
        inputBuffer = new StringBuffer(32);
        outputBuffer = new StringBuffer(32);
        selection = -1;
        language = -1;
        savedLanguage = -1;
        workBuffer = new int[1024];
        workCount = 0;
        initialized = true;
        try {
            String path = "/hdr";
            // The decoded "/hdr" bytes are handed to Engine.readHeader before parseHeader reads
            // the values into headerValues.
            byte[] header = ResourceLoader.decode(path, null, 0);
            Engine.readHeader(header);
            headerValues = new int[256];
            // Parsing starts at position 2. When parseHeader(1) returns 0, headerValues[2] is
            // taken as the stored language; otherwise -1 means none was stored.
            headerPos = 2;
            int stored;
            if (parseHeader(1) == 0) {
                stored = headerValues[2];
            } else {
                stored = -1;
            }
            // Reset to 2 so that later header parsing starts from the same position again.
            headerPos = 2;
            int lang;
            // A negative result encodes a fallback language the user is asked to confirm
            if ((lang = Engine.findLanguage(stored)) < 0) {
                language = lang = -1 - lang;
                Settings.askLanguage = 1;
            }
            // language and savedLanguage start out equal, so a later difference between them shows
            // that the language has changed since startup.
            language = lang;
            savedLanguage = lang;
            Engine.setLanguage(lang);
            Engine.loadStrings(1);
            Engine.loadText(lang, 6, titleText);
        } catch (Exception e) {}
        // Nine entries per statistics column.
        statsPlayed = new int[9];
        statsWon = new int[9];
        statsDrawn = new int[9];
        statsLost = new int[9];
        statsGoalsFor = new int[9];
        statsGoalsAgainst = new int[9];
        statsPoints = new int[9];
        statsRank = new int[9];
        statsHome = new int[9];
        statsAway = new int[9];
        statsForm = new int[9];
        statsBonus = new int[9];
        statsOrder = new int[9];
        statsExtra = new int[9];
        // The score starts as three zero digits and the clock as six characters, " 00:00". Each
        // pad text is six spaces, one per side.
        scoreText = new GameText(3, 1);
        scoreText.append("000");
        auxText = new GameText();
        for (int side = 0; side < 2; side++) {
            padTexts[side] = new GameText(6, 0);
            for (int k = 0; k < 6; k++) {
                padTexts[side].append(" ");
            }
        }
        clockText = new GameText(6, 1);
        clockText.append(" 00:00");
        // Two sides of 18 squad slots, matching the 18 entries of squadValues and squadStats.
        squadNames = new GameText[2][18];
        // Because labelImage is non-null after this line, buildLabel does nothing until clearLabel
        // is called.
        labelImage = Engine.createBlankImage(240, 20);
        byteTable = new int[256];
        for (int k = 0; k < 256; k++) {
            byteTable[k] = 0;
        }
        squadValues = new int[18];
        for (int k = 0; k < 18; k++) {
            squadValues[k] = 25600;
        }
        scoreParts = new int[4];
        squadStats = new int[2][18];
        // Two rows of 39 texts each, all created empty here.
        teamTexts = new GameText[2][39];
        for (int k = 0; k < 39; k++) {
            teamTexts[0][k] = new GameText();
            teamTexts[1][k] = new GameText();
        }
        pixelBuffer = new int[96000];
        sideTotals = new int[2];
        sideScores = new int[2];
        sideStats = new int[2][6];
        groupTable = new int[32][5];
        roundValues = new int[6];
        initBuffers();
        // The layout size is set before initLayout is called.
        layoutWidth = 55;
        layoutHeight = 45;
        initLayout();
        // Both arrays start with null entries for the two sides.
        sideImages = new PixelImage[2];
        sidePainters = new PixelPainter[2];
    }

    /**
     * Drops every reference init created, and several others, so that the objects can be
     * collected. After this, padTexts, squadNames and teamTexts are null, so nearly every other
     * routine here needs init to run first. sideTitles keeps its array, and only its entries are
     * cleared.
     */
    public static void destroy() {
        inputBuffer = null;
        outputBuffer = null;
        workBuffer = null;
        for (int side = 0; side < 2; side++) {
            padTexts[side] = null;
            sideLabels[side] = null;
            sideTitles[side] = null;
        }
        statsPlayed = null;
        statsWon = null;
        statsDrawn = null;
        statsLost = null;
        statsGoalsFor = null;
        statsGoalsAgainst = null;
        statsPoints = null;
        statsRank = null;
        statsHome = null;
        statsAway = null;
        statsForm = null;
        statsBonus = null;
        statsOrder = null;
        statsExtra = null;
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
        byteTable = null;
        squadValues = null;
        cachedData = null;
        scoreParts = null;
        squadStats = null;
        teamIndex = null;
        for (int k = 0; k < 39; k++) {
            teamTexts[0][k] = null;
            teamTexts[1][k] = null;
        }
        teamTexts = null;
        bracketScores = null;
        tableRows = null;
        fixtureIndex = null;
        pixelBuffer = null;
        groupTable = null;
        roundValues = null;
        visibleRows = null;
        headerValues = null;
        sideTotals = null;
        sideScores = null;
        sideStats = null;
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
}
