package unnamed;

public final class GameScreenRenderer implements AssetHost {
    private static int viewHeight;
    public static int viewOffsetY;
    public static boolean redrawAll;
    private static int frameCount = 0;
    private static int tickCount = 0;
    private static Surface tmpSurface;
    private static SurfaceGraphics tmpGraphics;
    public static int cameraX;
    public static int cameraY;
    private static Surface pitchSurface;
    private static SurfaceGraphics pitchGraphics;
    private static int pitchCacheX;
    private static int pitchCacheY;
    private static Surface pitchCharSurface;
    private static short[] pitchCharMap;
    private static Sprite grassSprite;
    private static byte[] markingOffsets = {32, 0, 32, 16, 32, 32, 32, 48, 48, 48, 48, 16, 0, 48, 0, 16};
    private static int pitchCharRows;
    private static int[] kitColours;
    public static int focusX;
    private static int pitchVariant;
    private static int[] directionOrder = {0, 2, 1, 3};
    private static int scrollStep;
    private static short[] trailPoints;
    private static byte[] trailFlags;
    private static byte[] trailAlpha;
    public static boolean paused;
    private static Surface bounceSpotSurface;
    private static Surface ballSurface;
    public static int screenOffsetX;
    public static int screenWidth;
    public static int screenHeight;
    private static int[] ad05Pixels;
    private static int[] ad06Pixels;
    private static int[] ad07Pixels;
    private static int[] ad08Pixels;
    private static int[] ad09Pixels;
    private static int[] ad10Pixels;
    private static int[] ad11Pixels;
    private static int[] ad12Pixels;
    private static int[] ad13Pixels;
    private static boolean adsLoaded;
    private static Sprite cornerFlagSprite;
    private static int cornerFlagWidth;
    private static int cornerFlagHeight;
    private static int[][] cornerFlagPositions;
    private static Sprite adBoardSprite;
    private static Sprite adBoardStripSprite;
    private static Sprite bottomAdSprite;
    private static int adBoardWidth;
    private static int adBoardSpacing;
    private static int adScroll;
    private static int adIndex;
    private static int[][] goalPostPositions;
    private static Sprite netSprite;
    private static int netWidth;
    private static int netHeight;
    private static int[] ad21Pixels;
    private static int zoomStep;
    private static int zoomMin;
    private static int zoomMax;
    private static int tickRate;
    private static int zoomLevel;
    private static int zoomTarget;
    private static boolean zooming;
    private static int shakeX;
    private static int shakeY;
    private static int shakeTime;
    private static int hitTime;
    private static int hitColour;
    private static int replayFrame;
    private static int replayLength;
    private static int replayStart;
    public static int highlightPlayer;
    private static int[] playerOrder;
    private static int focusWorldX;
    private static int focusWorldY;
    private static boolean showRadar;
    private static boolean showNames;
    private static boolean showArrow;
    public static boolean replayActive;
    private static int radarX;
    private static int radarY;
    private static int radarWidth;
    private static int radarHeight;
    private static int[] ad22Pixels;
    public static int[] projected;
    public static int grassPaletteIndex;
    private static Sprite arrowSprite;
    private static int[] lineBuffer;
    private static Sprite markerSprite;
    private static short[] markerFrames;
    private static boolean[] markerVisible;
    private static int markerCount;
    private static Sprite nameSprite;
    private static int[] tmpPoint;
    private static Sprite iconSprite;
    private static int[] shadowPixels;
    public static TextLabel scoreText;
    private static TextLabel timeText;
    private static TextLabel homeNameText;
    private static TextLabel awayNameText;
    private static TextLabel messageText;
    private static Sprite scoreboardSprite;
    private static Sprite clockSprite;
    private static Sprite badgeSprite;
    private static Sprite digitSprite;
    private static int hudX;
    private static int hudY;
    private static int hudWidth;
    private static int panelBaseY;
    private static int clockX;
    private static int clockY;
    private static Sprite panelSprite;
    private static int panelTop;
    private static int panelX;
    private static int panelY;
    private static int panelWidth;
    private static int leftArrowX;
    private static int rightArrowX;
    private static int centreIconX;
    public static long matchStartTime;
    public static long lastFrameTime;
    public static boolean slowMotion;
    private static Sprite[] ballSprites;
    private static Sprite[][] playerSprites;
    private static Sprite[] legSprites;
    public static int playerWidth;
    public static int playerHeight;
    private static byte[][] kitPalettes;
    public static short[][][] animationFrames;
    private static short[][] playerLookups;
    private static int[] skinColours;
    private static int[] hairColours;
    public static int[][] teamKits;
    public static int activeTeam;
    private static Surface[] overlaySurfaces;
    private static int overlayX;
    private static int overlayY;
    private static int overlayTimer;
    private static int overlayState;
    private static int bannerX;
    private static int bannerY;
    private static int bannerTimer;
    private static int bannerState;
    public static int bannerType;
    private static TextLabel bannerText;
    private static int subtitleX;
    private static int subtitleY;
    private static int subtitleTimer;
    private static int[] subtitleWidths;
    private static int scrollTextX;
    private static int scrollTextWidth;
    private static boolean scrollTextVisible;
    private static int scrollTextSpeed;
    public static int tickerState;
    public static TextLabel tickerText;
    public static boolean tickerVisible;
    private static int tickerTimer;
    private static boolean tickerPaused;
    private static int tickerX;
    private static int tickerY;
    private static int tickerWidth;
    private static int tickerOffset;
    public static int managerMood;
    public static int[] managerFrames;
    private static Sprite managerSprite;
    public static int managerX;
    private static int managerFrame;
    private static int[] managerAnimLengths;
    public static int managerAnim;
    private static int managerTimer;
    private static int managerDelay;
    public static int managerHoldTime;
    private static int[][] spriteQueuePositions;
    private static int[][] spriteQueueData;
    private static int spriteQueueCount;
    private static byte[] scanlineBuffer;
    private static int scanlineBufferSize;
    private static int[] spriteQueueOrder;
    private static int lastSortKey;
    private static int cardHoldTime;
    private static Sprite setPieceSprite;
    private static int[] wallX;
    private static int[] wallY;
    private static int wallSize;
    private static int fadeLevel;
    public static int fadeTarget;
    private static boolean fading;
    private static int fadeStep;
    private static int fadeColour;
    public static int fadeMode;
    protected static int[] bobOffsets;
    protected static int[] jumpOffsets;
    private static int[] celebrationFrames;
    private static int refereeX;
    private static int refereeY;
    private static int refereeFrame;
    private static Sprite refereeSprite;
    private static Sprite refereeCardSprite;
    private static int cardTimer;
    private static int cardType;
    public static boolean shootoutActive;
    private static Sprite shootoutGoalSprite;
    private static Sprite shootoutBallSprite;
    private static Sprite shootoutTakerSprite;
    private static Sprite shootoutKeeperSprite;
    private static Sprite shootoutBoardSprite;
    private static Sprite shootoutLinesSprite;
    private static Sprite keeperShadowSprite;
    private static Sprite playerShadowSprite;
    public static int shootoutRound;
    private static Surface shootoutSurface;
    private static SurfaceGraphics shootoutGraphics;
    private static int shootoutState;
    private static TextLabel shootoutText;
    private static int[] flashColours;
    private static int flashIndex;
    private static int flashTimer;
    private static int flashCount;
    private static Sprite glovesSprite;
    private static Sprite powerBarSprite;
    private static Sprite targetSprite;
    private static Sprite aimSprite;

    static {
        String[] markingSpriteNames = {"/line_goal.spr", "/line_6yd.spr", "/line_18yd.spr", "/line_horiz.spr", "/line_vert.spr",
                "/corner_top.spr", "/corner_bot.spr", "/p_arc.spr", "/c_circle_top.spr", "/c_circle_bot.spr",
                "/c_spot.spr", "/p_spot.spr", "/i_goal_horiz.spr", "/i_6yd_horiz_top.spr", "/i_6yd_horiz_bot.spr",
                "/i_18yd_horiz_top.spr", "/i_18yd_horiz_bot.spr", "/i_vert_horiz.spr"};
        int[] markingTypes = {0, 2, 2, 0, 1, 1, 1, 1, 1, 1, 1, 1, 4, 4, 3, 3};
        // Both goals sit between x 10948 and 13674, one on the line y = 0 and one on y = 32015.
        goalPostPositions = new int[][]{{10948, 0}, {13674, 0}, {10948, 32015}, {13674, 32015}};
        int[] bounceFrames = {1, 2, 3, 2, 1, 0, 1, 1, 1, 2, 3, 2, 1, 0};
        projected = new int[2];
        int[] zoomSteps = {2, 4, 8};
        int[] zoomSizes = {4, 8, 16};
        int[][] shadeSets = {{6710886, 8947848, 11184810, 13421772}, {7900732, 9017944, 10398588, 11910050},
                {9678409, 11058539, 12767896, 14608071}};
        lineBuffer = new int[700];
        tmpPoint = new int[2];
        matchStartTime = 0L;
        lastFrameTime = 0L;
        int[][] menuOffsets = {{0, 32, 62, 96, 120}, {0, 34, 73, 97, 110}, {0, 32, 64, 88}, {0, 26, 59, 91},
                {0, 20, 52, 84, 108}, {0, 32, 64, 88}};
        int[] menuWidths = {148, 125, 116, 119, 136, 116};
        int[] menuIndents = {0, 0, 0, 0, 9, 0};
        skinColours = new int[]{16766881, 9002575, 12884600, 10859450};
        hairColours = new int[]{15061603, 7820353, 3158064, 12679976, 16766881, 9002575, 12884600};
        teamKits = new int[3][5];
        tickerState = 0;
        tickerText = new TextLabel("");
        tickerVisible = false;
        managerAnimLengths = new int[]{12, 6, 3, 8, 6, 6};
        lastSortKey = -99999;
        wallX = new int[9];
        wallY = new int[9];
        wallSize = 0;
        bobOffsets = new int[]{0, 0, 0, 0, 1, 2, 3, 3, 3, 3, 3, 3, 3, 3, 2, 1, 0, 0, 0, 0};
        jumpOffsets = new int[]{0, 0, 0, 0, 1, 2, 3, 3, 3, 3, 2, 1, -1, 1, 2, 3, 3, 3, 3, 3, 3, 2, 1, 0, 0, 0};
        shootoutText = new TextLabel("");
        flashColours = new int[]{16711680, 16711680, 16738304, 16738304, 16738419, 16738419, 16759923, 16759923, 12517230,
                12517230, 16755772};
        flashIndex = 0;
        flashTimer = 0;
        flashCount = 0;
    }

    /** Loads the assets of one loading stage; any failure sets the canvas error code. */
    public static void loadStage(int stageIndex) {
        try {
            int stage = stageIndex;
            // These sizes are reset on every stage, so any stage can run first without leaving
            // them at zero.
            screenWidth = 240;
            screenHeight = 320;
            viewHeight = 320;
            redrawAll = true;
            if (stage == 0) {
                // The scratch surface exists only from stage 0 on. A later stage that needs
                // tmpGraphics relies on stage 0 having run first.
                tmpGraphics = (tmpSurface = Surfaces.create(1, 1)).getGraphics();
            }
            // Runs before the stage's own loads, for every index including those the switch
            // ignores.
            prepareStage(stage);
            switch (stage) {
                case 0:
                    {
                        // Unless the fade-in is skipped, the fade starts fully on, at level 255.
                        if (!MatchSetup.skipFadeIn) {
                            int startOn = 1;
                            fadeLevel = 255;
                            boolean startFlag = true;
                            fading = true;
                            resetFade();
                        }
                        initTeamKits();
                        playerSprites = new Sprite[3][5];
                        legSprites = new Sprite[3];
                        int[] kit;
                        (kit = new int[9])[7] = 0;
                        kit[0] = teamKits[1][0];
                        kit[1] = teamKits[1][1];
                        kit[2] = teamKits[1][2];
                        kit[3] = teamKits[1][3];
                        kit[4] = teamKits[1][4];
                        // Holds up to four palettes of 93 bytes each (31 colours times 3 bytes).
                        // Sprites loaded with page count 2 read the first two slots, and those
                        // with count 4 read slots 0, 93, 186 and 279.
                        byte[] palette = new byte[744];
                        kit[0] = teamKits[0][0];
                        kit[1] = teamKits[0][1];
                        kit[2] = teamKits[0][2];
                        kit[3] = teamKits[0][3];
                        kit[4] = teamKits[0][4];
                        byte[] homeKit = buildKitPalette(kit);
                        kit[0] = teamKits[1][0];
                        kit[1] = teamKits[1][1];
                        kit[2] = teamKits[1][2];
                        kit[3] = teamKits[1][3];
                        kit[4] = teamKits[1][4];
                        byte[] awayKit = buildKitPalette(kit);
                        // The home kit fills the first 93 bytes and the away kit the next 93, so
                        // page-0 sprites see two palettes: home and away.
                        System.arraycopy(homeKit, 0, palette, 0, 93);
                        System.arraycopy(awayKit, 0, palette, 93, 93);
                        playerSprites[2][0] = Sprite.loadWithPalette("/keeper_pg00.spr", palette, 0, 31, 2, false);
                        playerSprites[1][0] = Sprite.loadWithPalette("/outfield_pg00.spr", palette, 0, 31, 2, false);
                        playerSprites[0][0] = Sprite.loadWithPalette("/default_pg00.spr", palette, 0, 31, 2, false);
                        legSprites[0] = Sprite.loadWithPalette("/legs_pg00.spr", palette, 0, 31, 2, false);
                        // Only slot 5 changes here. Slots 0-4 still hold the away kit from the
                        // last copy above, so both skin palettes are built on the away colours.
                        kit[5] = skinColours[0];
                        byte[] skinPaletteA = buildKitPalette(kit);
                        kit[5] = skinColours[1];
                        byte[] skinPaletteB = buildKitPalette(kit);
                        System.arraycopy(skinPaletteA, 0, palette, 0, 93);
                        System.arraycopy(skinPaletteB, 0, palette, 93, 93);
                        playerSprites[2][1] = Sprite.loadWithPalette("/keeper_pg01.spr", palette, 0, 31, 2, false);
                        playerSprites[1][1] = Sprite.loadWithPalette("/outfield_pg01.spr", palette, 0, 31, 2, false);
                        playerSprites[0][1] = Sprite.loadWithPalette("/default_pg01.spr", palette, 0, 31, 2, false);
                        // Slot 5 still holds skinColours[1] from the step before. Both leg
                        // palettes therefore share that skin value and differ only in slot 6.
                        kit[6] = skinColours[0];
                        byte[] legPaletteA = buildKitPalette(kit);
                        kit[6] = skinColours[1];
                        byte[] legPaletteB = buildKitPalette(kit);
                        System.arraycopy(legPaletteA, 0, palette, 0, 93);
                        System.arraycopy(legPaletteB, 0, palette, 93, 93);
                        playerSprites[2][2] = Sprite.loadWithPalette("/keeper_pg02.spr", palette, 0, 31, 2, false);
                        playerSprites[1][2] = Sprite.loadWithPalette("/outfield_pg02.spr", palette, 0, 31, 2, false);
                        playerSprites[0][2] = Sprite.loadWithPalette("/default_pg02.spr", palette, 0, 31, 2, false);
                        legSprites[1] = Sprite.loadWithPalette("/legskin.spr", palette, 0, 31, 2, false);
                        // Four hair palettes fill all four slots, which is why pages 3 and 4 and
                        // the leg sprite after them are loaded with page count 4.
                        kit[8] = hairColours[0];
                        byte[] hairPalette0 = buildKitPalette(kit);
                        kit[8] = hairColours[1];
                        byte[] hairPalette1 = buildKitPalette(kit);
                        kit[8] = hairColours[2];
                        byte[] hairPalette2 = buildKitPalette(kit);
                        kit[8] = hairColours[3];
                        byte[] hairPalette3 = buildKitPalette(kit);
                        System.arraycopy(hairPalette0, 0, palette, 0, 93);
                        System.arraycopy(hairPalette1, 0, palette, 93, 93);
                        System.arraycopy(hairPalette2, 0, palette, 186, 93);
                        System.arraycopy(hairPalette3, 0, palette, 279, 93);
                        playerSprites[2][3] = Sprite.loadWithPalette("/keeper_pg03.spr", palette, 0, 31, 4, false);
                        playerSprites[1][3] = Sprite.loadWithPalette("/outfield_pg03.spr", palette, 0, 31, 4, false);
                        playerSprites[0][3] = Sprite.loadWithPalette("/default_pg03.spr", palette, 0, 31, 4, false);
                        // Hair slot 8 keeps hairColours[3] from the loop above, so all four
                        // variant palettes carry that hair colour.
                        kit[7] = 0;
                        byte[] variantPalette0 = buildKitPalette(kit);
                        kit[7] = 1;
                        byte[] variantPalette1 = buildKitPalette(kit);
                        kit[7] = 2;
                        byte[] variantPalette2 = buildKitPalette(kit);
                        kit[7] = 3;
                        byte[] variantPalette3 = buildKitPalette(kit);
                        System.arraycopy(variantPalette0, 0, palette, 0, 93);
                        System.arraycopy(variantPalette1, 0, palette, 93, 93);
                        System.arraycopy(variantPalette2, 0, palette, 186, 93);
                        System.arraycopy(variantPalette3, 0, palette, 279, 93);
                        playerSprites[2][4] = Sprite.loadWithPalette("/keeper_pg04.spr", palette, 0, 31, 4, false);
                        playerSprites[1][4] = Sprite.loadWithPalette("/outfield_pg04.spr", palette, 0, 31, 4, false);
                        playerSprites[0][4] = Sprite.loadWithPalette("/default_pg04.spr", palette, 0, 31, 4, false);
                        // The leg sprite uses the four variant palettes just copied in.
                        legSprites[2] = Sprite.loadWithPalette("/legs_pg01.spr", palette, 0, 31, 4, false);
                        (playerLookups = new short[3][])[2] = Resources.loadShorts("/keeper_lookup", false);
                        playerLookups[1] = Resources.loadShorts("/outfield_lookup", false);
                        playerLookups[0] = Resources.loadShorts("/default_lookup", false);
                        // Width comes from page 2 and height from page 0 of the keeper sprites,
                        // each taken from frame 0. Both sprites must be loaded by this point.
                        playerWidth = playerSprites[2][2].getFrameWidth(0);
                        playerHeight = playerSprites[2][0].getFrameHeight(0);
                        // Every role and page loaded above must be non-null here. A failed load
                        // ends in the catch below instead.
                        for (int role = 0; role < 3; role++) {
                            for (int page = 0; page < 5; page++) {
                                prepareSprite(playerSprites[role][page]);
                            }
                        }
                        for (int legIndex = 0; legIndex < 3; legIndex++) {
                            prepareSprite(legSprites[legIndex]);
                        }
                        // Frees the temporary palette arrays built above before the sprite queue
                        // and scanline buffers are allocated.
                        System.gc();
                        // The sprite queue holds at most 128 entries. The position, data and order
                        // arrays must stay the same length.
                        spriteQueuePositions = new int[128][2];
                        spriteQueueData = new int[128][4];
                        // Rounds the screen height up to an even number, adds 40 and halves it. In
                        // Java "+" binds tighter than "&", so 320 gives (321 & ~1) = 320, then
                        // (320 + 40) >> 1 = 180 bytes.
                        scanlineBuffer = new byte[scanlineBufferSize = (screenHeight + 1 & ~1) + 40 >> 1];
                        spriteQueueOrder = new int[128];
                        break;
                    }
                case 1:
                    {
                        // Works on a copy, so replacing a clashing colour below leaves
                        // MatchSetup.teamColours unchanged.
                        kitColours = new int[4];
                        for (int colourIndex = 0; colourIndex < 4; colourIndex++) {
                            kitColours[colourIndex] = MatchSetup.teamColours[colourIndex];
                        }
                        // When a team's two colours match, the second becomes dark or light grey for contrast.
                        for (int team = 0; team < 2; team++) {
                            // Team t uses entries 2t and 2t+1.
                            if (kitColours[team << 1] == kitColours[(team << 1) + 1]) {
                                int brightness;
                                // Sums the red, green and blue bytes, giving 0 to 765. Above 384,
                                // about half of the maximum, the first colour counts as light and
                                // the second becomes dark grey; otherwise it becomes light grey.
                                // For example, pure white gives 765 and gets dark grey.
                                if ((brightness = (kitColours[team << 1] & 0xff) + (kitColours[team << 1] >> 8 & 0xff) + (kitColours[team << 1] >> 16 & 0xff))
                                        > 384) {
                                    kitColours[(team << 1) + 1] = 4473924;
                                } else {
                                    kitColours[(team << 1) + 1] = 16250871;
                                }
                            }
                        }
                        Object unusedRef = null;
                        pitchVariant = 0;
                        String charMapPath = "/pitch_char_no_sides.chr";
                        String charImageBase = "/pitch_char_no_sides";
                        byte[] charImageData;
                        Surface charSurface = createRecolouredSurface(charImageData = Resources.loadBytes(new StringBuffer().append(charImageBase).append(".png").toString()),
                                Resources.getEntry(new StringBuffer().append(charImageBase).append(".png").toString()), kitColours, false);
                        short[] charMap;
                        if (Settings.pitchDetail == 2) {
                            // 111 columns by 11 rows give 1221 entries, stored row-major at row *
                            // 111 + column.
                            charMap = new short[1221];
                            for (int column = 0; column < 111; column++) {
                                for (int row = 0; row < 11; row++) {
                                    // The absolute value of a remainder by 4 keeps each random
                                    // tile index in 0 to 3, even when the random value is
                                    // negative.
                                    short tile = (short) MathUtils.abs(MathUtils.nextRandom() % 4);
                                    short tileIndex;
                                    if (row < 12) {
                                        tileIndex = (short) tile;
                                    } else if (row < 13) {
                                        tileIndex = (short) (tile + 4);
                                    } else if (row < 13) {
                                        tileIndex = (short) (tile + 12);
                                    } else {
                                        tileIndex = (short) (tile + 8);
                                    }
                                    charMap[row * 111 + column] = tileIndex;
                                }
                            }
                        } else {
                            charMap = Resources.loadShorts(charMapPath, false);
                        }
                        byte[] grassPalette;
                        // Bytes 4 and 5 of the palette file form a little-endian 16-bit count of
                        // palette bytes. Palette data starts after an 8-byte header, and the
                        // colour count passed below is that byte count divided by 3.
                        int paletteBytes = (grassPalette = Resources.loadBytes("/grasspal.bin"))[4] & 0xff | (grassPalette[5] & 0xff) << 8;
                        int paletteOffset = 8;
                        // Palette index 0 reads the palette block that begins paletteBytes * 2
                        // bytes past the header.
                        if (grassPaletteIndex == 0) {
                            paletteOffset = 8 + (paletteBytes << 1);
                        }
                        Sprite grass = Sprite.loadWithPalette("/grass.png", grassPalette, paletteOffset, paletteBytes / 3, 1, true);
                        setupPitchLayout(false);
                        Sprite grassCopy = grass;
                        short[] charMapCopy = charMap;
                        Surface charSurfaceCopy = charSurface;
                        // The pitch buffer is 256 by 336 pixels, larger than the 240 by 320 screen
                        // set at the top of loadStage.
                        pitchGraphics = (pitchSurface = Surfaces.create(256, 336)).getGraphics();
                        // Both cache coordinates start at Integer.MAX_VALUE, a value no real
                        // cached pitch position is meant to hold.
                        pitchCacheX = Integer.MAX_VALUE;
                        pitchCacheY = Integer.MAX_VALUE;
                        pitchCharSurface = charSurfaceCopy;
                        pitchCharMap = charMapCopy;
                        grassSprite = grassCopy;
                        // The pitch is drawn from 112 rows of character tiles.
                        pitchCharRows = 112;
                        prepareSurface(pitchSurface);
                        prepareSurface(pitchCharSurface);
                        prepareSprite(grassSprite);
                        shootoutBallSprite = Sprite.load("/shootout_ball.spr");
                        shootoutGoalSprite = Sprite.load("/shootout_goal.spr");
                        shootoutBoardSprite = Sprite.load("/ad_boards.spr");
                        shootoutLinesSprite = Sprite.load("/shootout_lines.spr");
                        keeperShadowSprite = Sprite.load("/shootout_gk_shadow.spr");
                        playerShadowSprite = Sprite.load("/shootout_player_shadow.spr");
                        shadowPixels = Sprite.loadPixels("/shadow.png", true);
                        initShadows();
                        break;
                    }
                case 2:
                    prepareSprite(netSprite = Sprite.load("/net_multibox_new_lowheap.spr"));
                    ad21Pixels = Resources.loadInts("/ad21.bin", true);
                    netWidth = netSprite.getFrameWidth(0);
                    netHeight = netSprite.getFrameHeight(0);
                    System.gc();
                    ballSurface = Resources.loadSurface("/sfball.png");
                    bounceSpotSurface = Resources.loadSurface("/bouncespot.png");
                    prepareSurface(ballSurface);
                    prepareSurface(bounceSpotSurface);
                    initBallSprites();
                    resetBall(true);
                    break;
                case 3:
                    {
                        int unusedIndex = 0;
                        String managerPath = "/manager.spr";
                        int managerColourCount = 9;
                        int[] managerColours;
                        (managerColours = new int[2])[0] = kitColours[0];
                        managerColours[1] = kitColours[1];
                        // The 27 bytes copied below are the first 9 colours of three bytes each,
                        // matching the colour count of 9 passed to the loader.
                        byte[] fullPalette = buildColourPalette(managerColours, 9, 4, true);
                        byte[] managerPalette = new byte[27];
                        System.arraycopy(fullPalette, 0, managerPalette, 0, 27);
                        Sprite manager;
                        managerSprite = manager = Sprite.loadWithPalette(managerPath, managerPalette, 0, 9, 1, false);
                        // Hold times are counted in frames. At 12 frames per second they are
                        // halved, so 120 frames become 60 and the on-screen duration stays close
                        // to that at the higher rate.
                        managerHoldTime = 120;
                        if (GameCanvas.frameRate == 12) {
                            managerHoldTime /= 2;
                        }
                        byte[] refereePalette;
                        // Uses the same header layout as the grass palette: a little-endian byte
                        // count in bytes 4-5, colours at byte 8, three bytes per colour.
                        int refereeColours = ((refereePalette = Resources.loadBytes("/refereepal.bin"))[4] & 0xff | (refereePalette[5] & 0xff) << 8) / 3;
                        refereeSprite = Sprite.loadWithPalette("/referee.spr", refereePalette, 8, refereeColours, 1, true);
                        byte[] cardPalette;
                        // Same header layout as the referee palette. The card sprite is loaded
                        // with two palette pages.
                        int cardColours = ((cardPalette = Resources.loadBytes("/ref_cardpal.bin"))[4] & 0xff | (cardPalette[5] & 0xff) << 8) / 3;
                        refereeCardSprite = Sprite.loadWithPalette("/ref_card.spr", cardPalette, 8, cardColours, 2, true);
                        setPieceSprite = Sprite.load("/setpiece.spr");
                        // The ad pixel arrays for boards 05 to 13 are loaded only once. release()
                        // never clears them or adsLoaded, so later matches reuse them.
                        if (!adsLoaded) {
                            ad05Pixels = Resources.loadInts("/ad05.bin", true);
                            ad06Pixels = Resources.loadInts("/ad06.bin", true);
                            ad07Pixels = Resources.loadInts("/ad07.bin", true);
                            ad08Pixels = Resources.loadInts("/ad08.bin", true);
                            ad09Pixels = Resources.loadInts("/ad09.bin", true);
                            ad10Pixels = Resources.loadInts("/ad10.bin", true);
                            ad11Pixels = Resources.loadInts("/ad11.bin", true);
                            ad12Pixels = Resources.loadInts("/ad12.bin", true);
                            ad13Pixels = Resources.loadInts("/ad13.bin", true);
                            adsLoaded = true;
                        }
                        break;
                    }
                case 4:
                    cornerFlagWidth = (cornerFlagSprite = Sprite.load("/corner_flag.spr")).getFrameWidth(0);
                    cornerFlagHeight = cornerFlagSprite.getFrameHeight(0);
                    cornerFlagPositions = new int[4][2];
                    // Stores the screen positions of the four pitch corners. The pitch spans world
                    // x 0 to 24622 and y 0 to 32015, and the same bounds appear in the goal post
                    // table.
                    projectToScreen(0, 0, 0);
                    cornerFlagPositions[0][0] = projected[0];
                    cornerFlagPositions[0][1] = projected[1];
                    projectToScreen(0, 32015, 0);
                    cornerFlagPositions[1][0] = projected[0];
                    cornerFlagPositions[1][1] = projected[1];
                    projectToScreen(24622, 0, 0);
                    cornerFlagPositions[2][0] = projected[0];
                    cornerFlagPositions[2][1] = projected[1];
                    projectToScreen(24622, 32015, 0);
                    cornerFlagPositions[3][0] = projected[0];
                    cornerFlagPositions[3][1] = projected[1];
                    break;
                case 5:
                    // At pitch detail 2 no board sprites are loaded. adBoardSpacing is still set,
                    // so the spacing value never depends on the detail level.
                    if (Settings.pitchDetail != 2) {
                        adBoardSprite = Sprite.load("/adboards.spr");
                        adBoardWidth = (adBoardStripSprite = Sprite.load("/ad_boards.spr")).getFrameWidth(0);
                        bottomAdSprite = Sprite.load("/bot_ads.spr");
                    }
                    adBoardSpacing = 40;
                    break;
                case 6:
                    glovesSprite = Sprite.load("/gloves.png");
                    // Card hold time is in frames: 84, or 42 when the frame rate is 12.
                    cardHoldTime = 84;
                    if (GameCanvas.frameRate == 12) {
                        cardHoldTime /= 2;
                    }
                    if (Settings.pitchDetail == 2) {
                        // Fixes the focus on the pitch centre: 24622 / 2 = 12311, and 32015 / 2
                        // rounded down = 16007.
                        focusWorldX = 12311;
                        focusWorldY = 16007;
                        projectToScreen(focusWorldX, focusWorldY, 0);
                        // Puts the projected point at the centre of the screen. With a 240 by 320
                        // screen, half the width (120) and half the height (160) are subtracted.
                        cameraX = projected[0] - (screenWidth >> 1);
                        cameraY = projected[1] - (screenHeight >> 1);
                    }
                    tickRate = GameCanvas.frameRate;
                    // With a width of 240: 240 * 1000 / 350 = 685, then / 10 = 68. Zoom ranges
                    // from -24 to 24.
                    zoomStep = screenWidth * 1000 / 350 / 10;
                    zoomMin = -(screenWidth / 10);
                    zoomMax = screenWidth / 10;
                    ad22Pixels = Resources.loadInts("/ad22.bin", true);
                    // The 1 by 1 scratch surface created in stage 0 is dropped here. It is
                    // available only while stages 0 to 5 run.
                    tmpGraphics = null;
                    tmpSurface = null;
                    redrawAll = true;
                    break;
                default:
                    break;
            }
            // Runs after every stage, including unknown indices, and the panel layout below is
            // recomputed each time.
            System.gc();
            panelWidth = GameCanvas.panelImage.getWidth();
            GameCanvas.panelImage.getHeight();
            // Centres the panel on a 240-pixel-wide screen: x = 120 minus half the panel width.
            panelX = 120 - panelWidth / 2;
            // The panel is drawn 7 pixels below panelBaseY.
            panelY = (panelY = panelBaseY) + 7;
            // Centres the icon inside the panel.
            centreIconX = panelX + panelWidth / 2 - GameCanvas.iconImage.getWidth() / 2;
            leftArrowX = panelX + MatchSetup.arrowImages[0].getWidth();
            // The right arrow sits one arrow width plus one icon width in from the panel's right
            // edge. The left arrow sits one arrow width in from the left edge.
            rightArrowX = panelX + panelWidth - (MatchSetup.arrowImages[0].getWidth() + GameCanvas.iconImage.getWidth());
            return;
        } catch (Exception loadError) {
            GameCanvas.errorCode = 1;
            return;
        }
    }

    /** Drops the references to all match graphics so they can be collected. */
    public static void release() {
        int keepFlag = !MatchSetup.keepShootoutSprites ? 1 : 0;
        try {
            kitColours = null;
            pitchGraphics = null;
            pitchSurface = null;
            pitchCharSurface = null;
            pitchCharMap = null;
            grassSprite = null;
            trailPoints = null;
            trailFlags = null;
            trailAlpha = null;
            // Each array is cleared only when present, so release() can run before loading or
            // twice without a null dereference.
            if (playerSprites != null) {
                for (int role = 0; role < 3; role++) {
                    for (int page = 0; page < 5; page++) {
                        playerSprites[role][page] = null;
                    }
                }
                playerSprites = null;
            }
            if (legSprites != null) {
                for (int legIndex = 0; legIndex < 3; legIndex++) {
                    legSprites[legIndex] = null;
                }
                legSprites = null;
            }
            if (playerLookups != null) {
                for (int role = 0; role < 3; role++) {
                    if (playerLookups[role] != null) {
                        playerLookups[role] = null;
                    }
                }
                playerLookups = null;
            }
            managerSprite = null;
            refereeSprite = null;
            refereeCardSprite = null;
            spriteQueuePositions = null;
            spriteQueueData = null;
            scanlineBuffer = null;
            spriteQueueOrder = null;
            cornerFlagSprite = null;
            cornerFlagPositions = null;
            ad22Pixels = null;
            arrowSprite = null;
            markerSprite = null;
            nameSprite = null;
            markerFrames = null;
            markerVisible = null;
            scoreText = null;
            timeText = null;
            homeNameText = null;
            awayNameText = null;
            panelSprite = null;
            scoreboardSprite = null;
            clockSprite = null;
            badgeSprite = null;
            digitSprite = null;
            iconSprite = null;
            if (overlaySurfaces != null) {
                for (int surfaceIndex = 0; surfaceIndex < 4; surfaceIndex++) {
                    overlaySurfaces[surfaceIndex] = null;
                }
                overlaySurfaces = null;
            }
            bannerText = null;
            subtitleWidths = null;
            ballSurface = null;
            bounceSpotSurface = null;
            if (ballSprites != null) {
                for (int ballIndex = 0; ballIndex < 3; ballIndex++) {
                    ballSprites[ballIndex] = null;
                }
                ballSprites = null;
            }
            adBoardSprite = null;
            adBoardStripSprite = null;
            bottomAdSprite = null;
            // Clears further graphics through the helper. It runs after the board sprites are
            // dropped and before the shootout sprites.
            releaseGraphics(false);
            setPieceSprite = null;
            shootoutBallSprite = null;
            shootoutGoalSprite = null;
            shootoutBoardSprite = null;
            shootoutLinesSprite = null;
            keeperShadowSprite = null;
            playerShadowSprite = null;
            shootoutSurface = null;
            // Keeper and taker shootout sprites survive when MatchSetup.keepShootoutSprites is
            // set. All other shootout sprites and the shootout surface are always cleared.
            if (!MatchSetup.keepShootoutSprites) {
                shootoutKeeperSprite = null;
                shootoutTakerSprite = null;
            }
            shadowPixels = null;
            shootoutGraphics = null;
            glovesSprite = null;
            // Team kit data is cleared last among the kit state, after every sprite built from it
            // is dropped.
            releaseTeamKits();
            powerBarSprite = null;
            targetSprite = null;
            aimSprite = null;
            managerFrames = null;
            // Requests collection once all references are gone.
            System.gc();
            return;
        } catch (Exception releaseError) {
            GameCanvas.errorCode = 1;
            return;
        }
    }
}
