/*
 * Loads the match graphics in numbered stages, keeps them in static fields, and draws the match
 * each frame from them. updateScene runs once per tick: it picks a camera mode from the match
 * state, eases or drags cameraX and cameraY toward the projected aim, projects players, ball,
 * flags and markers into spritePos and spriteDepth, and sorts the visible ones into depth buckets
 * in scanlineBuffer. renderScene then draws the cached pitch, stands and ad boards, the sorted
 * sprites in a far pass and a near pass, and the HUD, pointers, power bar, message box and fades
 * on top. projectToScreen is the shared pitch-to-screen mapping, and each call overwrites
 * screenPos. clearCaches drops what the stages loaded.
 */
package unnamed;

import java.util.Random;

public class GameScreenRenderer implements AssetHost {
    /**
     * Height of the match view in pixels; loadStage sets it to 320. The camera centres on it,
     * clamps cameraY to 512 minus it, and most clips and culling tests use it as the view's bottom
     * edge.
     */
    private static int viewHeight;
    public static int viewOffsetY;
    public static boolean redrawAll;
    private static int frameCount = 0;
    private static int tickCount = 0;
    /**
     * A 1 by 1 image made in stage 0. Its graphics, tmpGraphics, is where prepareSurface and
     * prepareSprite draw each loaded image once. Stage 6 sets both to null, so those helpers can
     * only run in the stages in between.
     */
    private static GameImage tmpSurface;
    private static Graphics tmpGraphics;
    // X position of camera in the game world
    public static int cameraX;
    // Y position of camera in the game world
    public static int cameraY;
    /**
     * Ring buffer of 16 by 21 pitch cells of 16 pixels each, 256 by 336 in all. drawPitch redraws
     * only the cells the camera has newly uncovered, then blits the buffer four times at a wrapped
     * offset to fill the view.
     */
    private static GameImage pitchSurface;
    private static Graphics pitchGraphics;
    private static int pitchCacheX;
    private static int pitchCacheY;
    /**
     * The line-marking character sheet, recoloured from kitColours in stage 1. drawPitch copies 16
     * by 16 regions of it over the grass wherever pitchCharMap has an entry.
     */
    private static GameImage pitchCharSurface;
    /**
     * One 16-bit entry per 16-pixel cell, 111 entries per row and 1221 in all. The top two bits
     * pick the orientation through directionOrder, and the low 14 bits pick the region of
     * pitchCharSurface.
     */
    private static short[] pitchCharMap;
    /**
     * The grass image that drawCell copies from at the offsets in markingOffsets, so the mowing
     * stripes line up from one cell to the next.
     */
    private static Sprite grassSprite;
    /**
     * Eight (x, y) offset pairs into the grass image. drawCell uses pairs 4 to 7 (indexes 8 to 15)
     * for cells with no slope and pairs 0 to 3 for sloped cells, choosing the pair from the stripe
     * parity bits of grassMask.
     */
    private static byte[] markingOffsets = {32, 0, 32, 16, 32, 32, 32, 48, 48, 48, 48, 16, 0, 48, 0, 16};
    /**
     * The four stand colours of the match. Index team × 2 is a side's first colour and team × 2 +
     * 1 its second. Stage 1 copies them from MatchSetup.teamColours and may replace a second
     * colour that equals the first.
     */
    private static int[] kitColours;
    public static int focusX;
    private static int pitchVariant;
    /**
     * Maps the two orientation bits of a pitchCharMap entry to the transform argument of
     * drawRegion.
     */
    private static int[] directionOrder = {0, 2, 1, 3};
    private static int scrollStep;
    private static short[] trailPoints;
    private static byte[] trailFlags;
    private static byte[] trailAlpha;
    public static boolean paused;
    private static GameImage bounceSpotSurface;
    private static GameImage ballSurface;
    public static int screenOffsetX;
    // game screen width
    public static int screenWidth;
    // game screen height
    public static int screenHeight;
    /**
     * Set once the nine ad point tables have been read. clearCaches leaves this flag and the
     * tables alone, so stage 3 of a later match reuses them.
     */
    private static boolean adsLoaded;
    private static Sprite cornerFlagSprite;
    private static int cornerFlagWidth;
    private static int cornerFlagHeight;
    private static int[][] cornerFlagPositions;
    /**
     * Width of frame 0 of the top ad-board sprite. renderScene uses it to cull the boards of the
     * top wall.
     */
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
    public static int gameMode;
    private static Sprite arrowSprite;
    private static Sprite markerSprite;
    private static short[] markerFrames;
    private static boolean[] markerVisible;
    private static int markerCount;
    private static Sprite nameSprite;
    private static Sprite iconSprite;
    private static int[] shadowPixels;
    public static Label scoreText;
    private static Label timeText;
    private static Label homeNameText;
    private static Label awayNameText;
    private static Label messageText;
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
    // ball sprites
    private static Sprite[] ballSprites;
    /**
     * Player body sprites by [sprite set][page]: set 0 from the default files, 1 outfield, 2
     * keeper. Pages 0 to 4 are the pg00 to pg04 layers that drawPlayer draws in order, each loaded
     * with its own palette rows.
     */
    private static Sprite[][] playerSprites;
    /**
     * The three leg layers: one coloured by kit, one by skin, and one coloured like page 4.
     * drawPlayer draws them only for body frames whose lookup entry is in range.
     */
    private static Sprite[] legSprites;
    /**
     * Width of frame 0 of keeper page 2, and below it the height of frame 0 of keeper page 0.
     * updateScene uses both as the off-screen margins when culling players.
     */
    public static int playerWidth;
    public static int playerHeight;
    private static byte[][] kitPalettes;
    public static short[][][] animationFrames;
    /**
     * For each sprite set, the leg frame to draw for each body frame. drawPlayer skips the legs
     * when the value is not less than the table's length.
     */
    private static short[][] playerLookups;
    /**
     * Colours written into kit entries 5 and 6 when the skin palettes are built; stage 0 reads the
     * first two.
     */
    private static int[] skinColours;
    /**
     * Colours written into kit entry 8 for the four hair palettes of page 3; stage 0 reads the
     * first four.
     */
    private static int[] hairColours;
    /**
     * Five kit colours per side, in rows 0 and 1. initTeamKits copies them from
     * BattleController.sideInfo before stage 0 builds the palettes from them.
     */
    public static int[][] teamKits;
    public static int activeTeam;
    private static GameImage[] overlaySurfaces;
    private static int overlayX;
    private static int overlayY;
    private static int overlayTimer;
    private static int overlayState;
    private static int bannerX;
    private static int bannerY;
    private static int bannerTimer;
    private static int bannerState;
    public static int bannerType;
    private static Label bannerText;
    private static int subtitleX;
    private static int subtitleY;
    private static int subtitleTimer;
    private static int[] subtitleWidths;
    private static int scrollTextX;
    private static int scrollTextWidth;
    private static boolean scrollTextVisible;
    private static int scrollTextSpeed;
    public static int tickerState;
    public static Label tickerText;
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
    /**
     * How many ticks each manager frame lasts, indexed by managerPose. updateScene wraps tickAccum
     * at twice this value, so the pose's two frames take turns.
     */
    private static int[] managerAnimLengths;
    public static int managerAnim;
    private static int managerTimer;
    private static int managerDelay;
    public static int managerHoldTime;
    /**
     * One row per visible sprite this tick: {kind, first detail, second detail, spritePos slot}.
     * updateScene fills rows 0 to drawCount - 1, and drawEntities reads them through
     * scanlineBuffer.
     */
    private static int[][] spriteQueueData;
    private static int spriteQueueCount;
    /**
     * Depth buckets two screen rows tall. Each holds a row index of spriteQueueData, or -1 when
     * empty. drawEntities walks the buckets in order, so lower buckets draw first.
     */
    private static byte[] scanlineBuffer;
    /**
     * Count of buckets: screenHeight rounded up to even, plus 40, then halved. At height 320 that
     * gives 180 buckets, covering depths 0 to 359, so the pointer entries forced to depths 356 to
     * 359 fit in the last two.
     */
    private static int scanlineBufferSize;
    private static int lastSortKey;
    private static int cardHoldTime;
    private static Sprite setPieceSprite;
    private static int[] wallX;
    private static int[] wallY;
    private static int wallSize;
    /**
     * Opacity of the fade overlay, from 0 (clear) to 255 (opaque). updateFade moves it by fadeStep
     * toward fadeTarget while fading is true.
     */
    private static int fadeLevel;
    public static int fadeTarget;
    private static boolean fading;
    /**
     * Amount fadeLevel changes per tick; resetFade sets it to 510 / frame rate.
     */
    private static int fadeStep;
    private static int fadeColour;
    /**
     * Non-zero puts the fade over the HUD and message box; zero puts it under them. See drawFade.
     */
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
    private static GameImage shootoutSurface;
    private static Graphics shootoutGraphics;
    private static int shootoutState;
    private static Label shootoutText;
    private static int[] flashColours;
    /**
     * Next entry of flashColours for the ring round a highlighted penalty. It moves on once per
     * ring drawn and wraps after reaching 10.
     */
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
        goalPostPositions = new int[][]{{BattleController.POST_LEFT, 0}, {BattleController.POST_RIGHT, 0}, {BattleController.POST_LEFT, BattleController.LENGTH}, {BattleController.POST_RIGHT, BattleController.LENGTH}};
        int[] bounceFrames = {1, 2, 3, 2, 1, 0, 1, 1, 1, 2, 3, 2, 1, 0};
        // Output of projectToScreen: {x, y} in world pixels, before the camera is subtracted.
        // Every call overwrites it.
        screenPos = new int[2];
        int[] zoomSteps = {2, 4, 8};
        int[] zoomSizes = {4, 8, 16};
        int[][] shadeSets = {{6710886, 8947848, 11184810, 13421772}, {7900732, 9017944, 10398588, 11910050},
                {9678409, 11058539, 12767896, 14608071}};
        // The power bar is shaded in this 70 by 10 pixel buffer.
        powerBarPixels = new int[700];
        // The pointer being placed in renderScene, in screen pixels.
        pointerPos = new int[2];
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
        tickerText = new Label("");
        tickerVisible = false;
        managerAnimLengths = new int[]{12, 6, 3, 8, 6, 6};
        lastSortKey = -99999;
        wallX = new int[9];
        wallY = new int[9];
        wallSize = 0;
        bobOffsets = new int[]{0, 0, 0, 0, 1, 2, 3, 3, 3, 3, 3, 3, 3, 3, 2, 1, 0, 0, 0, 0};
        jumpOffsets = new int[]{0, 0, 0, 0, 1, 2, 3, 3, 3, 3, 2, 1, -1, 1, 2, 3, 3, 3, 3, 3, 3, 2, 1, 0, 0, 0};
        shootoutText = new Label("");
        // Eleven ring colours for a highlighted penalty, matching the wrap check that lets
        // flashIndex reach 10.
        flashColours = new int[]{16711680, 16711680, 16738304, 16738304, 16738419, 16738419, 16759923, 16759923, 12517230,
                12517230, 16755772};
        flashIndex = 0;
        flashTimer = 0;
        flashCount = 0;
        // Sprite slots that nothing fills hold -999 and are skipped; the four replay markers start there.
        offscreenMarker = -999;
        replayMarker = new int[][]{{-999, -999}, {-999, -999}, {-999, -999}, {-999, -999}};
        // Blink periods in ticks, chosen by blinkIndex. updateScene restarts blinkCounter once the
        // counter reaches twice the period.
        blinkPeriods = new int[]{6, 12};
        // Aim points of the pan before kick-off, camera modes 5, 6 and 7: the y for user side 1, the
        // y for user side 0, then the x; the last entry is the y of mode 8 (the view of the stands).
        cameraPath = new int[]{28015, 4000, 12311, 24015, 8000, 4000, 16007, 16007, 20622, 0, 16007};
    }

    /** Loads the assets of one loading stage; a failure sets GameCore.stateFlag, which restarts the loading. */
    public static void loadStage(int stage) {
        try {
            // The match view is fixed at 240 by 320 and set again on every stage, before
            // loadHudStage, whose layout reads screenHeight.
            screenWidth = 240;
            screenHeight = 320;
            viewHeight = 320;
            redrawAll = true;
            if (stage == 0) {
                // The scratch surface is made in stage 0 only and dropped in stage 6. The prepare
                // calls of stages 0 to 2 draw onto it.
                tmpGraphics = (tmpSurface = GameImage.createImage(1, 1)).createGraphics();
            }
            // HUD assets of the same stage load first. loadHudStage catches its own exceptions, so
            // a HUD failure does not set stateFlag.
            loadHudStage(stage);
            switch (stage) {
                case 0:
                    {
                        // Unless skipped, the match opens fully covered (fadeLevel 255) and then
                        // clears through resetFade and the per-tick updateFade.
                        if (!MatchSetup.skipFadeIn) {
                            fadeLevel = 255;
                            fading = true;
                            resetFade();
                        }
                        // Fills teamKits and points MatchSetup.teamColours at the stand colours.
                        // Stage 1 reads those colours, so stage 0 must run before it.
                        initTeamKits();
                        playerSprites = new Sprite[3][5];
                        legSprites = new Sprite[3];
                        // A kit is nine palette entries: 0 to 4 the side's colours, 5 and 6 skin,
                        // 7 an index into AssetHost.PRESET_COLOURS, 8 hair. Each palette step
                        // below changes one entry and rebuilds the 93-byte palette from the whole
                        // kit.
                        int[] kit;
                        (kit = new int[9])[7] = 0;
                        kit[0] = teamKits[1][0];
                        kit[1] = teamKits[1][1];
                        kit[2] = teamKits[1][2];
                        kit[3] = teamKits[1][3];
                        kit[4] = teamKits[1][4];
                        // Room for eight 93-byte palettes. Each load below copies in two or four
                        // of them and passes the matching count, with 31 colours per palette.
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
                        // Page 0 gets the home kit in the first palette slot and the away kit in
                        // the second, so drawPlayer's side bit selects the team colours.
                        System.arraycopy(homeKit, 0, palette, 0, 93);
                        System.arraycopy(awayKit, 0, palette, 93, 93);
                        playerSprites[2][0] = Sprite.load("/keeper_pg00.spr", palette, 0, 31, 2, false);
                        playerSprites[1][0] = Sprite.load("/outfield_pg00.spr", palette, 0, 31, 2, false);
                        playerSprites[0][0] = Sprite.load("/default_pg00.spr", palette, 0, 31, 2, false);
                        legSprites[0] = Sprite.load("/legs_pg00.spr", palette, 0, 31, 2, false);
                        // The skin palettes are built on top of the away kit still held in entries
                        // 0 to 4; only entry 5 differs between the two.
                        kit[5] = skinColours[0];
                        byte[] skinPaletteA = buildKitPalette(kit);
                        kit[5] = skinColours[1];
                        byte[] skinPaletteB = buildKitPalette(kit);
                        System.arraycopy(skinPaletteA, 0, palette, 0, 93);
                        System.arraycopy(skinPaletteB, 0, palette, 93, 93);
                        playerSprites[2][1] = Sprite.load("/keeper_pg01.spr", palette, 0, 31, 2, false);
                        playerSprites[1][1] = Sprite.load("/outfield_pg01.spr", palette, 0, 31, 2, false);
                        playerSprites[0][1] = Sprite.load("/default_pg01.spr", palette, 0, 31, 2, false);
                        // Entry 5 stays at the second skin colour here. Entry 6 now carries the
                        // skin choice for page 2 and for the skin leg layer.
                        kit[6] = skinColours[0];
                        byte[] legPaletteA = buildKitPalette(kit);
                        kit[6] = skinColours[1];
                        byte[] legPaletteB = buildKitPalette(kit);
                        System.arraycopy(legPaletteA, 0, palette, 0, 93);
                        System.arraycopy(legPaletteB, 0, palette, 93, 93);
                        playerSprites[2][2] = Sprite.load("/keeper_pg02.spr", palette, 0, 31, 2, false);
                        playerSprites[1][2] = Sprite.load("/outfield_pg02.spr", palette, 0, 31, 2, false);
                        playerSprites[0][2] = Sprite.load("/default_pg02.spr", palette, 0, 31, 2, false);
                        legSprites[1] = Sprite.load("/legskin.spr", palette, 0, 31, 2, false);
                        // Four hair palettes, so page 3 is loaded with a count of 4 and
                        // drawPlayer's 2-bit back value picks one of them.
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
                        playerSprites[2][3] = Sprite.load("/keeper_pg03.spr", palette, 0, 31, 4, false);
                        playerSprites[1][3] = Sprite.load("/outfield_pg03.spr", palette, 0, 31, 4, false);
                        playerSprites[0][3] = Sprite.load("/default_pg03.spr", palette, 0, 31, 4, false);
                        // Entry 7 indexes nine bytes of AssetHost.PRESET_COLOURS per value, so
                        // values 0 to 3 give four preset colourings for page 4 and the last leg
                        // layer.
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
                        playerSprites[2][4] = Sprite.load("/keeper_pg04.spr", palette, 0, 31, 4, false);
                        playerSprites[1][4] = Sprite.load("/outfield_pg04.spr", palette, 0, 31, 4, false);
                        playerSprites[0][4] = Sprite.load("/default_pg04.spr", palette, 0, 31, 4, false);
                        legSprites[2] = Sprite.load("/legs_pg01.spr", palette, 0, 31, 4, false);
                        (playerLookups = new short[3][])[2] = ResourceLoader.loadShorts("/keeper_lookup", false);
                        playerLookups[1] = ResourceLoader.loadShorts("/outfield_lookup", false);
                        playerLookups[0] = ResourceLoader.loadShorts("/default_lookup", false);
                        // The animation table gives each player's frame; the front end's copy is dropped when a
                        // loading state starts.
                        loadAnimFile();
                        playerWidth = playerSprites[2][2].frameWidth(0);
                        playerHeight = playerSprites[2][0].frameHeight(0);
                        // Draws every frame once onto the scratch surface. This needs tmpGraphics,
                        // which exists from stage 0 until stage 6 drops it.
                        for (int role = 0; role < 3; role++) {
                            for (int page = 0; page < 5; page++) {
                                prepareSprite(playerSprites[role][page]);
                            }
                        }
                        for (int legIndex = 0; legIndex < 3; legIndex++) {
                            prepareSprite(legSprites[legIndex]);
                        }
                        System.gc();
                        // There are 128 drawable slots. Every x starts at offscreenMarker (-999),
                        // which updateScene treats as empty: such slots skip the camera shift, and
                        // the pointer slots 46 to 49 stay out of the queue.
                        spritePos = new int[128][2];
                        spriteQueueData = new int[128][4];
                        // Java's + binds tighter than & and >>, so this reads ((screenHeight + 1)
                        // & ~1) + 40, then halved.
                        scanlineBuffer = new byte[scanlineBufferSize = (screenHeight + 1 & ~1) + 40 >> 1];
                        spriteDepth = new int[128];
                        for (int slot = 0; slot < 128; slot++) {
                            spritePos[slot][0] = offscreenMarker;
                        }
                        break;
                    }
                case 1:
                    {
                        // The stand colours of this match are copied here, so the contrast fix
                        // below does not write into MatchSetup.teamColours.
                        kitColours = new int[4];
                        for (int colourIndex = 0; colourIndex < 4; colourIndex++) {
                            kitColours[colourIndex] = MatchSetup.teamColours[colourIndex];
                        }
                        // When a team's two colours match, the second becomes dark or light grey for contrast.
                        for (int team = 0; team < 2; team++) {
                            // Brightness is the sum of the three channels, 0 to 765. Above 384 a
                            // clashing second colour gets the dark replacement, otherwise the
                            // light one. Example: a side whose two colours both have channels 200,
                            // 200, 200 sums 600 and gets the dark one.
                            if (kitColours[team << 1] == kitColours[(team << 1) + 1]) {
                                int brightness;
                                if ((brightness = (kitColours[team << 1] & 0xff) + (kitColours[team << 1] >> 8 & 0xff) + (kitColours[team << 1] >> 16 & 0xff))
                                        > 384) {
                                    kitColours[(team << 1) + 1] = 4473924;
                                } else {
                                    kitColours[(team << 1) + 1] = 16250871;
                                }
                            }
                        }
                        pitchVariant = 0;
                        String charMapPath = "/pitch_char_no_sides.chr";
                        String charImageBase = "/pitch_char_no_sides";
                        byte[] charImageData;
                        // The character sheet's image bytes get the four stand colours, four
                        // shades each, written in before the image is created. The resource length
                        // is passed as the data length.
                        GameImage charSurface = createRecolouredSurface(charImageData = ResourceLoader.readBytes(new StringBuffer().append(charImageBase).append(".png").toString()),
                                ResourceLoader.resourceLength(new StringBuffer().append(charImageBase).append(".png").toString()), kitColours, false);
                        short[] charMap;
                        // At pitch detail 2 the map is made here: 111 columns by 11 rows, each
                        // entry a random value 0 to 3 from MathUtil.nextRandom, with the
                        // orientation bits clear.
                        if (Settings.pitchDetail == 2) {
                            charMap = new short[1221];
                            for (int column = 0; column < 111; column++) {
                                for (int row = 0; row < 11; row++) {
                                    short tile = (short) MathUtil.abs(MathUtil.nextRandom() % 4);
                                    short tileIndex;
                                    if (row < 12) {
                                        tileIndex = tile;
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
                            charMap = ResourceLoader.loadShorts(charMapPath, false);
                        }
                        byte[] grassPalette;
                        // Bytes 4 and 5 of /grasspal.bin hold the palette length in bytes,
                        // little-endian, and dividing by 3 gives the colour count. Palettes start
                        // after an 8-byte header, and game mode 0 starts two palette lengths
                        // further on. Example: a length of 48 gives 16 colours and, in mode 0, an
                        // offset of 104.
                        int paletteBytes = (grassPalette = ResourceLoader.readBytes("/grasspal.bin"))[4] & 0xff | (grassPalette[5] & 0xff) << 8;
                        int paletteOffset = 8;
                        if (gameMode == 0) {
                            paletteOffset = 8 + (paletteBytes << 1);
                        }
                        Sprite grass = Sprite.load("/grass.png", grassPalette, paletteOffset, paletteBytes / 3, 1, true);
                        // Builds cellEdgeX, cellSlopes and grassMask for the full pitch before the
                        // first drawPitch needs them.
                        buildPitchTables(false);
                        pitchGraphics = (pitchSurface = GameImage.createImage(256, 336)).createGraphics();
                        // MAX_VALUE makes the first drawPitch see a jump of more than 8 cells, so
                        // it redraws 16 full columns, the whole 256-pixel-wide buffer.
                        pitchCacheX = Integer.MAX_VALUE;
                        pitchCacheY = Integer.MAX_VALUE;
                        lastCameraX = pitchCacheX;
                        lastCameraY = pitchCacheY;
                        pitchCharSurface = charSurface;
                        pitchCharMap = charMap;
                        grassSprite = grass;
                        // Row width of the cell tables built by buildPitchTables: 112 cells of 16
                        // pixels, 1792 pixels. drawPitch and drawCell index with it.
                        mapStride = 112;
                        prepareSurface(pitchSurface);
                        prepareSurface(pitchCharSurface);
                        prepareSprite(grassSprite);
                        shootoutBallSprite = Sprite.load("/shootout_ball.spr");
                        shootoutGoalSprite = Sprite.load("/shootout_goal.spr");
                        shootoutBoardSprite = Sprite.load("/ad_boards.spr");
                        shootoutLinesSprite = Sprite.load("/shootout_lines.spr");
                        keeperShadowSprite = Sprite.load("/shootout_gk_shadow.spr");
                        playerShadowSprite = Sprite.load("/shootout_player_shadow.spr");
                        // The shadow image's pixels, which initShadows turns into half-opacity
                        // black right after.
                        shadowPixels = Sprite.loadPixels("/shadow.png", true);
                        initShadows();
                        break;
                    }
                case 2:
                    prepareSprite(netSprite = Sprite.load("/net_multibox_new_lowheap.spr"));
                    ad21Pixels = ResourceLoader.loadInts("/ad21.bin", true);
                    netWidth = netSprite.frameWidth(0);
                    netHeight = netSprite.frameHeight(0);
                    System.gc();
                    ballSurface = ResourceLoader.loadImage("/sfball.png");
                    bounceSpotSurface = ResourceLoader.loadImage("/bouncespot.png");
                    prepareSurface(ballSurface);
                    prepareSurface(bounceSpotSurface);
                    // Loads the three ball sprites. reset(true) then clears activeSprite but keeps
                    // ad21Table.
                    loadBallSprites();
                    reset(true);
                    break;
                case 3:
                    {
                        int[] managerColours;
                        (managerColours = new int[2])[0] = kitColours[0];
                        managerColours[1] = kitColours[1];
                        // The 4-argument buildPalette writes two colours in four shades from byte
                        // 3, ending at byte 27. So the first 27 bytes hold the 9 colours the
                        // manager sprite is loaded with.
                        byte[] fullPalette = buildPalette(managerColours, 9, 4, true);
                        byte[] managerPalette = new byte[27];
                        System.arraycopy(fullPalette, 0, managerPalette, 0, 27);
                        managerSprite = Sprite.load("/manager.spr", managerPalette, 0, 9, 1, false);
                        // The hold time is in ticks and is halved at 12 frames a second, so it
                        // lasts the same time at either rate.
                        managerHoldTime = 120;
                        if (GameCore.frameRate == 12) {
                            managerHoldTime /= 2;
                        }
                        byte[] refereePalette;
                        // Same layout as /grasspal.bin: the byte length at bytes 4 and 5, colours
                        // from byte 8. The count passed is length / 3.
                        int refereeColours = ((refereePalette = ResourceLoader.readBytes("/refereepal.bin"))[4] & 0xff | (refereePalette[5] & 0xff) << 8) / 3;
                        refereeSprite = Sprite.load("/referee.spr", refereePalette, 8, refereeColours, 1, true);
                        byte[] cardPalette;
                        int cardColours = ((cardPalette = ResourceLoader.readBytes("/ref_cardpal.bin"))[4] & 0xff | (cardPalette[5] & 0xff) << 8) / 3;
                        refereeCardSprite = Sprite.load("/ref_card.spr", cardPalette, 8, cardColours, 2, true);
                        setPieceSprite = Sprite.load("/setpiece.spr");
                        // The nine point tables for the stand and ad outlines that renderScene
                        // draws. They are read once per run (see adsLoaded).
                        if (!adsLoaded) {
                            adTable05 = ResourceLoader.loadInts("/ad05.bin", true);
                            adTable06 = ResourceLoader.loadInts("/ad06.bin", true);
                            adTable07 = ResourceLoader.loadInts("/ad07.bin", true);
                            adTable08 = ResourceLoader.loadInts("/ad08.bin", true);
                            adTable09 = ResourceLoader.loadInts("/ad09.bin", true);
                            adTable10 = ResourceLoader.loadInts("/ad10.bin", true);
                            adTable11 = ResourceLoader.loadInts("/ad11.bin", true);
                            adTable12 = ResourceLoader.loadInts("/ad12.bin", true);
                            adTable13 = ResourceLoader.loadInts("/ad13.bin", true);
                            adsLoaded = true;
                        }
                        break;
                    }
                case 4:
                    cornerFlagWidth = (cornerFlagSprite = Sprite.load("/corner_flag.spr")).frameWidth(0);
                    cornerFlagHeight = cornerFlagSprite.frameHeight(0);
                    cornerFlagPositions = new int[4][2];
                    // The four pitch corners in pitch coordinates. updateScene projects them every
                    // tick into slots 50 to 53 for the corner flags.
                    cornerPoints = new int[][]{{0, 0}, {0, BattleController.LENGTH}, {BattleController.WIDTH, 0}, {BattleController.WIDTH, BattleController.LENGTH}};
                    projectToScreen(0, 0, 0);
                    cornerFlagPositions[0][0] = screenPos[0];
                    cornerFlagPositions[0][1] = screenPos[1];
                    projectToScreen(0, BattleController.LENGTH, 0);
                    cornerFlagPositions[1][0] = screenPos[0];
                    cornerFlagPositions[1][1] = screenPos[1];
                    projectToScreen(BattleController.WIDTH, 0, 0);
                    cornerFlagPositions[2][0] = screenPos[0];
                    cornerFlagPositions[2][1] = screenPos[1];
                    projectToScreen(BattleController.WIDTH, BattleController.LENGTH, 0);
                    cornerFlagPositions[3][0] = screenPos[0];
                    cornerFlagPositions[3][1] = screenPos[1];
                    break;
                case 5:
                    // At pitch detail 2 the three ad-board sprites are not loaded here.
                    if (Settings.pitchDetail != 2) {
                        adBoardsSprite = Sprite.load("/adboards.spr");
                        adBoardWidth = (adBoardsTopSprite = Sprite.load("/ad_boards.spr")).frameWidth(0);
                        botAdsSprite = Sprite.load("/bot_ads.spr");
                    }
                    adBoardSpacing = 40;
                    break;
                case 6:
                    glovesSprite = Sprite.load("/gloves.png");
                    cardHoldTime = 84;
                    if (GameCore.frameRate == 12) {
                        cardHoldTime /= 2;
                    }
                    if (Settings.pitchDetail == 2) {
                        focusWorldX = 12311;
                        focusWorldY = 16007;
                        projectToScreen(focusWorldX, focusWorldY, 0);
                        cameraX = screenPos[0] - (screenWidth >> 1);
                        cameraY = screenPos[1] - (screenHeight >> 1);
                    }
                    // The easing ramp lasts one second's worth of ticks. After updateStreak sees a
                    // new state, the camera's pan grows from zero to full over streakLimit ticks.
                    streakLimit = GameCore.frameRate;
                    // With a width of 240: 240 * 1000 / 350 = 685, then / 10 = 68. The camera leads
                    // the ball owner by 68 pixels ahead and 24 behind.
                    cameraLead = screenWidth * 1000 / 350 / 10;
                    // rightLimit, 24 at width 240, is the lead used when the controlling side has
                    // control type 0. leftLimit is its negative and is applied when the owner
                    // faces back.
                    leftLimit = -(screenWidth / 10);
                    rightLimit = screenWidth / 10;
                    ad22Pixels = ResourceLoader.loadInts("/ad22.bin", true);
                    // The scratch surface ends here, so no prepare call may follow stage 6.
                    tmpGraphics = null;
                    tmpSurface = null;
                    redrawAll = true;
                    break;
                default:
                    break;
            }
            System.gc();
            // Lays out the possession bar centred on x 120, using images GameCore holds. Example:
            // a 200-pixel bar, 10-pixel arrows and a 16-pixel ball give panelX 20, centreIconX
            // 112, leftArrowX 30 and rightArrowX 194.
            panelWidth = GameCore.possessionBarImage.getWidth();
            GameCore.possessionBarImage.getHeight();
            panelX = 120 - panelWidth / 2;
            panelY = panelBaseY + 7;
            centreIconX = panelX + panelWidth / 2 - GameCore.goldenBallImage.getWidth() / 2;
            leftArrowX = panelX + MatchSetup.arrowImages[0].getWidth();
            rightArrowX = panelX + panelWidth - (MatchSetup.arrowImages[0].getWidth() + GameCore.goldenBallImage.getWidth());
            // The possession bar: the ball marker starts in the middle and slides between the arrows.
            possessionMarkerX = centreIconX;
            return;
        } catch (Exception loadError) {
            // Fields set by the stage before the failure keep their values; the stage is not
            // rolled back.
            GameCore.stateFlag = 1;
            return;
        }
    }

    /** Drops the references to all match graphics so they can be collected. */
    public static void clearCaches() {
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
            spriteQueueData = null;
            scanlineBuffer = null;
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
            // Also clears ad21Table, which reset(true) in stage 2 kept.
            reset(false);
            setPieceSprite = null;
            shootoutBallSprite = null;
            shootoutGoalSprite = null;
            shootoutBoardSprite = null;
            shootoutLinesSprite = null;
            keeperShadowSprite = null;
            playerShadowSprite = null;
            shootoutSurface = null;
            // With keepShootoutSprites set, the taker and keeper sprites outlive the match.
            if (!MatchSetup.keepShootoutSprites) {
                shootoutKeeperSprite = null;
                shootoutTakerSprite = null;
            }
            shadowPixels = null;
            shootoutGraphics = null;
            glovesSprite = null;
            // Clears MatchSetup.teamColours. The next stage 0 points it at AppState.colorCache
            // again through initTeamKits.
            releaseTeamKits();
            powerBarSprite = null;
            targetSprite = null;
            aimSprite = null;
            // The ad-board sprites are dropped, but adTable05 to adTable13 and adsLoaded stay for
            // the next match.
            adBoardsSprite = null;
            adBoardsTopSprite = null;
            botAdsSprite = null;
            pointersSprite = null;
            offsideSprite = null;
            mcardsSprite = null;
            playerBarIcon = null;
            scoreIcon = null;
            hudBackground = null;
            stopwatchIcon = null;
            penScoresSprite = null;
            boxIcons = null;
            spritePos = null;
            spriteDepth = null;
            managerFrames = null;
            System.gc();
            return;
        } catch (Exception releaseError) {
            GameCore.stateFlag = 1;
            return;
        }
    }

    /**
     * Counts renderScene frames. Pointer blinking, the booking-card blink, the bonus text and
     * state 8's camera steps read it.
     */
    public static int animTick;
    /**
     * Set by updateScene once camera mode 9 reaches its target.
     */
    public static boolean levelDone;
    private static Sprite centerMarker;
    /**
     * For each pitch cell, where the mowing line crosses the cell's top row, in 1/128 pixel (0 to
     * 2047). 2048 means the whole cell lies to one side of a line, and 32767 marks a cell that no
     * line reaches.
     */
    private static short[] cellEdgeX;
    // grass rendering mask (parity, edge, offset)
    private static byte[] grassMask; private static byte[] crowdMask;
    /**
     * Point lists for the stand and ad outlines: x, y pairs in world pixels for drawLines.
     * adTable11 to adTable13 hold the sizes, centres and angle pairs of ten ads.
     */
    private static int[] adTable05; private static int[] adTable06; private static int[] adTable07;
    private static int[] adTable08; private static int[] adTable09; private static int[] adTable10;
    private static int[] adTable11; private static int[] adTable12; private static int[] adTable13;
    private static Sprite adBoardsSprite; private static Sprite adBoardsTopSprite; private static Sprite botAdsSprite;
    /**
     * frameCounter runs from 0 down to -14 while the stand boards move, and animFrame (0 to 8)
     * picks their frames; updateScene steps both.
     */
    static int frameCounter; private static int animFrame;
    private static boolean snapY;
    public static int[] screenPos;
    public static int highlightColor;
    // power bar pixels (70 columns wide)
    private static int[] powerBarPixels;
    private static Sprite pointersSprite;
    /**
     * pointerSlots holds the screen x, y of the four pointer entries, filled by the far pass of
     * drawEntities and -999 when unused. pointerBlink keeps each pointer's blink phase.
     */
    private static short[] pointerSlots; private static boolean[] pointerBlink;
    /**
     * Frame row of pointer 3 in lesson 3, set in updateScene.
     */
    private static int lookDir;
    private static Sprite offsideSprite;
    private static int[] pointerPos;
    private static Sprite penScoresSprite;
    private static Label scoreDigits;
    private static Sprite scoreIcon; private static Sprite hudBackground;
    private static int lineHeight; private static int rowHeight;
    private static Sprite stopwatchIcon;
    /**
     * x of the golden ball on the possession bar. It starts at centreIconX and moves one pixel per
     * step toward the side in possession.
     */
    private static int possessionMarkerX;
    public static long frameTimeA;
    public static short[][][] frameData;
    private static GameImage[] boxIcons;
    /**
     * Message box: boxIcon is the icon shown, messageBoxX and messageBoxY the box's top-left
     * corner, and iconScale the icon's width in percent while it turns.
     */
    private static int boxIcon; private static int messageBoxX; private static int messageBoxY; private static int iconScale;
    /**
     * loadState 2 scrolls the box text; other values lay it out as a menu entry. textY is passed
     * on to those calls.
     */
    private static int loadState; private static int textY;
    /**
     * Nine layout results filled by AppState.layoutMenuEntry. updateScene reads entry 7 to leave
     * the hold state.
     */
    private static int[] boxValues;
    /**
     * Which of the manager's poses shows, 0 to 5. It indexes managerAnimLengths, and doubled it
     * gives the first of the pose's two frames.
     */
    public static int managerPose;
    /**
     * Counts from 0 up to twice the current pose's frame length, then wraps.
     */
    private static int tickAccum;
    private static int[][] positions; private static int[][] eventSlots;
    public static int fadeState;
    protected static int[] arcOffsets;
    protected static int[] arcOffsetsLeft;
    private static Sprite podiumSprite;

    /**
     * Draws one frame. The world layers go back to front: pitch, stand outlines and ads, far
     * sprites, boxes, trajectory, near sprites, ball marker and boards. Then come the fade,
     * penalty board, power bar, pointers, timer, score, banner text, message box, final fade and
     * touch panel. It reads what updateScene left in spritePos, spriteDepth and scanlineBuffer, so
     * updateScene must run first each frame.
     */
    public static void renderScene(Graphics canvas) {
        Graphics g = canvas;
        int i, j, k, l, a1, b1, a5, b5, c5, x1, y1, x2, y2, e, f, h;
        canvas.setClip(0, 0, 240, 320);

        //pitch view
        if (!BattleController.isCloseUp()) {
            // In the close-up, drawScene draws the whole world layer instead of the pitch, stands
            // and sprites.
            drawPitch(g);
            g.setClip(0, 0, 240, viewHeight);
            g.setClip(0, 0, 240, 320);

            //Draw advertising section (firstly the top line of sidings)
            g.setColor(0xBAE896);
            // drawLines takes a count of ints: 14 joins seven points with six segments, and 8
            // joins four points with three.
            drawLines(g, adTable10, 0, 14);
            int color = highlightColor;

            //Next the big main sidings
            g.setColor(0xBAE896);
            drawLines(g, adTable05, 0, 14);
            drawLines(g, adTable06, 0, 8);
            drawLines(g, adTable07, 0, 8);
            drawLines(g, adTable08, 0, 8);
            drawLines(g, adTable09, 0, 8);

            // Ten ads from three tables: adTable12 holds the centres, adTable11 the widths and
            // heights, and adTable13 the two angles passed on. The first seven are drawn as
            // outlined arcs, the last three as filled sectors.
            g.setColor(0xBAE896);
            //Next, the ads along the wall
            for (i = 0; i < 10; i++) {
                if (i == 2) {
                    g.setColor(0xBAE896);
                }
                //determine top-left co-ordinates of this ad and its width/height.
                x1 = adTable12[i * 2] - (adTable11[i * 2] >> 1); //left
                y1 = adTable12[i * 2 + 1] - (adTable11[i * 2 + 1] >> 1); //top
                a1 = adTable11[i * 2]; //width
                b1 = adTable11[i * 2 + 1]; //height
                x2 = adTable13[i * 2];
                y2 = adTable13[i * 2 + 1];

                //disregard ads which aren't on-screen
                if ((x1 + a1 < cameraX) || (x1 > cameraX + screenWidth)
                        || (y1 + b1 < cameraY) || (y1 > cameraY + viewHeight)) {
                    continue;
                }

                if (i < 7) {
                    Sprite.outlineArc(g, x1 - cameraX, y1 - cameraY, a1, b1, x2, y2);
                } else {
                    Sprite.fillSector(g, x1 - cameraX, y1 - cameraY, a1, b1, x2, y2);
                }
            }

            //Render the top advertising wall
            if (BattleController.gameMode != 2 && (j = -132 - cameraY) + 12 >= 0 && j <= screenHeight) {
                // The top wall sits at world y -132 and is 12 pixels tall; it is drawn when that
                // strip reaches the view. Boards repeat every 144 pixels from x 376 and x 1016
                // with frames 1 to 3, plus one board at x 840 with frame 0.
                g.setClip(0, 0, 240, 320);

                for (i = 0; i < 3; i++) {
                    k = 376 + i * 144 - cameraX; //left side of coliseum
                    l = 1016 + i * 144 - cameraX; //right side of coliseum
                    if (k + adBoardWidth >= 0 && k <= screenWidth) {
                        adBoardsTopSprite.draw(g, k, j, (1 + i) % 9, 0, 20, 0);
                    }
                    if (l + adBoardWidth >= 0 && l <= screenWidth) {
                        adBoardsTopSprite.draw(g, l, j, (1 + i) % 9, 0, 20, 0);
                    }
                }

                if (840 - cameraX + adBoardWidth >= 0 && 840 - cameraX <= screenWidth) {
                    adBoardsTopSprite.draw(g, 840 - cameraX, j, 0, 0, 20, 0);
                }
            }

            // Far pass: sprites standing beyond the far line, drawn before the stands and boxes so
            // those can cover them. This pass also refills pointerSlots.
            drawEntities(g, true);

            // The manager is drawn at world (0, 0) when a 32 by 48 box there overlaps the view. i
            // is 0 or 1 because updateScene wraps tickAccum at twice the frame length: for pose 0,
            // with 12 ticks, tickAccum 0 to 11 gives 0 and 12 to 23 gives 1.
            if ((0 - cameraX + 32) >= 0 && (0 - cameraX <= screenWidth) && (0
                    - cameraY + 48 >= 0) && (0 - cameraY <= screenHeight)) {
                // The frame index is the tick count divided by the step length for managerPose,
                // plus 2 per managerPose, so each kind owns its own pair of frames.
                i = tickAccum / managerAnimLengths[managerPose];
                managerSprite.draw(g, 0 - cameraX, 0 - cameraY,
                        AssetHost.MANAGER_FRAMES[(i) + (managerPose << 1)], 0, 20, 0);
            }

            //Start and end markers
            if (BattleController.matchState == 19) {
                int arrowX;
                // The active team decides whose name and badges show.
                i = BattleController.activeTeam();

                g.setClip(0, 0, 240, 320);

                // projectToScreen is called only for its side effect: it writes the projected screen
                // point into screenPos, which is read on the next lines. Each call overwrites that
                // result, so read screenPos before calling it again.
                projectToScreen(2077, 16007, 0);
                // The start marker is centred on the projected pitch point (2077, 16007) and the
                // end marker on (4877, 16007); both are drawn from their top edge.
                int startPX = screenPos[0] - cameraX;
                arrowX = screenPos[1] - cameraY;
                startPX -= (aimSprite.frameWidth(0) >> 1);
                aimSprite.draw(g, startPX, arrowX, 0, 0, 20, 0);

                projectToScreen(4877, 16007, 0);
                int endPX = screenPos[0] - cameraX;
                int arrowY = screenPos[1] - cameraY;
                endPX -= (targetSprite.frameWidth(0) >> 1);
                targetSprite.draw(g, endPX, arrowY, 0, 0, 20, 0);

                // The badges and name sit 1.5 badge heights above the bottom. Example: 20-pixel
                // badges give j = 30, so they are drawn at y 290, with the badges an eighth of the
                // width in from each side.
                j = AppState.teamBadges[i].getHeight() + (AppState.teamBadges[i].getHeight() >> 1);

                // ballRaised is set further down this method, when the glove frame reaches 2, so
                // the name and badges appear from the next frame on.
                if (BattleController.ballRaised) {
                    //Team name and badges
                    AppState.drawText(g, (screenWidth >> 1), (screenHeight - j), 0,
                            AppState.teamNames[i], 0, AppState.teamNames[i].length(), 5, 0, 17);

                    Sprite.drawImage(g, AppState.teamBadges[i],
                            (screenWidth >> 3), screenHeight - j);
                    Sprite.drawImage(g, AppState.teamBadges[i],
                            (screenWidth - (screenWidth >> 3) - AppState.teamBadges[i].getWidth()), screenHeight - j);
                }
            }

            //Box seat section
            if (BattleController.gameMode != 2 && cameraY < 0) {
                // In states 13, 16 and 7 the boards stand still, at offset 0 and frame 0.
                if (BattleController.matchState == 13 || BattleController.matchState == 16 || BattleController.matchState == 7) {
                    f = e = 0;
                } else {
                    f = frameCounter;
                    e = animFrame;
                }

                g.setClip(0, 0, 240, 320);

                //Rear ad boards
                j = -12 - cameraY + MathUtil.max(f, -12);
                // x2, the strip's top, is -12 - cameraY whatever f is. j moves the boards up by f,
                // at most 12 pixels, inside the 12-pixel clip. While f is negative, a second row
                // 12 pixels lower and one frame ahead follows them into the strip.
                x2 = j - MathUtil.max(f, -12);
                if (x2 + 12 >= 0 && x2 <= screenHeight) {
                    g.setClip(0, x2, 240, 12);
                    for (i = 0; i < 5; i++) {
                        k = 366 + i * 96 - cameraX; //left side
                        l = 930 + i * 96 - cameraX; //right side
                        if (f < 0) {
                            if (k + adBoardsTopSprite.frameWidth(0) >= 0 && k <= screenWidth) {
                                adBoardsTopSprite.draw(g, k,
                                        j + 12, (1 + i + e) % 9, 0, 20, 0);
                            }
                            if (l + adBoardsTopSprite.frameWidth(0) >= 0 && l <= screenWidth) {
                                adBoardsTopSprite.draw(g, l,
                                        j + 12, (1 + i + e) % 9, 0, 20, 0);
                            }
                        }

                        if (k + adBoardsTopSprite.frameWidth(0) >= 0 && k <= screenWidth) {
                            adBoardsTopSprite.draw(g, k,
                                    j, (i + e) % 9, 0, 20, 0);
                        }
                        if (l + adBoardsTopSprite.frameWidth(0) >= 0 && l <= screenWidth) {
                            adBoardsTopSprite.draw(g, l,
                                    j, (i + e) % 9, 0, 20, 0);
                        }
                    }
                }
            }

            //Front of the box seats
            if (BattleController.gameMode != 2 && (cameraX <= 327 || cameraX + screenWidth >= 1449)) {
                if (BattleController.matchState == 13 || BattleController.matchState == 16 || BattleController.matchState == 7) {
                    f = e = 0;
                } else {
                    f = frameCounter;
                    e = animFrame;
                }

                // The side boxes show when the view reaches x 327 on the left or x 1449 on the
                // right. Rows are 45 pixels apart from y 17, each row 25 pixels further out on
                // both sides, and i cycles 0 to 8. Left boxes use frames 0 to 4, right boxes 5 to
                // 9, and each box is culled as 26 pixels wide.
                int k2 = 301; //top left of coliseum
                int l2 = 1449; //top right of coliseum
                g.setClip(0, 0, 240, 320);
                for (i = 0, y2 = 17; y2 < 512; y2 += 45, k2 -= 25, l2 += 25, i = (i + 1) % 9) { //y2 = row
                    // While f is negative, a copy 14 pixels lower and one frame ahead is drawn
                    // first, so the boxes slide between frames.
                    if (f < 0) {
                        if (y2 - cameraY + f + 14 + adBoardsSprite.frameHeight(0) >= 0
                                && (y2 - cameraY + f + 14) <= screenHeight) {

                            if (k2 - cameraX + 26 >= 0 && k2 - cameraX <= screenWidth) {
                                //Left side box
                                adBoardsSprite.draw(g, k2 - cameraX,
                                        (y2 - cameraY + f + 14), (9 - i + e) % 5, 0, 20, 0);
                            }

                            if (l2 - cameraX + 26 >= 0 && l2 - cameraX <= screenWidth) {
                                //Right side box
                                adBoardsSprite.draw(g, l2 - cameraX,
                                        (y2 - cameraY + f + 14), (i + 1 + e) % 5 + 5, 0, 20, 0);
                            }
                        }
                    }

                    if (y2 - cameraY + f + adBoardsSprite.frameHeight(0) >= 0
                            && (y2 - cameraY + f) <= screenHeight) {
                        if (k2 - cameraX + 26 >= 0 && k2 - cameraX <= screenWidth) {
                            // left side
                            adBoardsSprite.draw(g, (k2 - cameraX),
                                    y2 - cameraY + f, (9 - i - 1 + e) % 5, 0, 20, 0);
                        }

                        if (l2 - cameraX + 26 >= 0 && l2 - cameraX <= screenWidth) {
                            //right side
                            adBoardsSprite.draw(g, (l2 - cameraX),
                                    y2 - cameraY + f, (i + e) % 5 + 5, 0, 20, 0);
                        }
                    }
                }
            }

            // Trajectory dots beyond the far line. After the boxes, the near pass draws every
            // sprite whose ground point is at or below the far line, then the landing spot.
            drawTrajectory(g, true);

            //Draw the bottom advertising banners
            drawEntities(g, false);
            drawBallMarkers(g);
            // Bottom boards at world y 470: frame 0 caps at x 103 and 953, frame 2 at x 1064 and
            // 1914, and 30 tiles of frame 1 from x 104 and 954, each tile one frame-1 width
            // further on.
            if (BattleController.gameMode != 2 && (y2 = 470 - cameraY) + botAdsSprite.frameHeight(0) >= 0
                    && y2 <= screenHeight) {
                g.setClip(0, 0, 240, 320);

                i = 103 - cameraX;
                j = 953 - cameraX;
                if (i + botAdsSprite.frameWidth(0) >= 0 && i <= screenWidth) {
                    botAdsSprite.draw(g, i, y2, 0, 0, 20, 0);
                }
                if (j + botAdsSprite.frameWidth(0) >= 0 && j <= screenWidth) {
                    botAdsSprite.draw(g, j, y2, 0, 0, 20, 0);
                }

                i = 1064 - cameraX;
                j = 1914 - cameraX;
                if (i + botAdsSprite.frameWidth(2) >= 0 && i <= screenWidth) {
                    botAdsSprite.draw(g, i, y2, 2, 0, 20, 0);
                }
                if (j + botAdsSprite.frameWidth(2) >= 0 && j <= screenWidth) {
                    botAdsSprite.draw(g, j, y2, 2, 0, 20, 0);
                }

                for (i = 0; i < 30; ++i) {
                    k = (104 + i * botAdsSprite.frameWidth(1) - cameraX); //left
                    l = (954 + i * botAdsSprite.frameWidth(1) - cameraX); //right
                    if (k + botAdsSprite.frameWidth(1) >= 0
                            && k <= screenWidth) {
                        botAdsSprite.draw(g, k, y2, 1,
                                0, 20, 0);
                    }
                    if (l + botAdsSprite.frameWidth(1) >= 0
                            && l <= screenWidth) {
                        botAdsSprite.draw(g, l, y2, 1,
                                0, 20, 0);
                    }
                }
            }

            drawTrajectory(g, false);

            // The glove frame comes from the keeper's animation timer: timer / duration of
            // animation 93, clamped to 0 to 2, with its own offset per frame. Example: at 24
            // frames a second with a duration byte of 3, a timer of 13 gives 13 / 6 = 2.
            if (BattleController.matchState == 19) {
                int nZ;
                i = BattleController.activeTeam();

                projectToScreen(Board.players[i][0][0], Board.players[i][0][1], 0);
                int ballX = screenPos[0] - cameraX;
                int ballY = screenPos[1] - cameraY;

                //height frame, clamped to 0..2
                if ((nZ = (Board.players[i][0][62] / getFrameDuration(93))) > 2) {
                    nZ = 2;
                }
                if (nZ < 0) {
                    nZ = 0;
                }

                switch (nZ) {
                    case 0:
                        ballX -= 3;
                        ballY -= 20;
                        break;
                    case 1:
                        ballX -= 2;
                        ballY -= 31;
                        break;
                    case 2:
                        ballX -= 2;
                        ballY -= 38;
                        BattleController.ballRaised = true;
                        break;
                }

                glovesSprite.draw(g, ballX, ballY, nZ, 0, 20, 0);
            }

            // In period 6, challengeText scrolls from the right edge to the left at 2 pixels a
            // frame. Offset 0 draws at x 240 and offset 120 at x 0; the next frame starts again at
            // 240.
            if (BattleController.matchPeriod == 6 && (GameCore.gameState != 7)) {
                Label as = challengeText;

                if (tickerOffset > screenWidth / 2)
                    tickerOffset = 0;

                AppState.drawTextLine(screenWidth - (2 * tickerOffset++), 2, 1, as, 0, as.length(), 1, 0);
            }
        } else {
            drawScene(g);
        }

        // First fade call. It draws only when fadeMode is 0, under the HUD.
        drawFade(g, false);
        // The penalty board shows only outside gameState 7, states 7, 16 and 19, and game mode 2.
        if (GameCore.gameState != 7 && BattleController.matchState != 7 && BattleController.matchState != 16
                && BattleController.matchState != 19 && BattleController.gameMode != 2) {
            // Two penalty boards at x 4 and x 84, five kicks each. f >> 1 is the number of kicks
            // shown. Example: penaltyCount 3 gives home (k 0) f = 4, two kicks, and away f = 3,
            // one kick, so home's mark appears first. In state 15 with a count of 10, all five
            // show.
            if (BattleController.gameMode == 3 || (BattleController.matchPeriod == 4)) {
                g.setClip(0, 0, 240, viewHeight);

                for (k = 0; k < 2; k++) {
                    e = (k == 0) ? 4 : 84;
                    //Draw the penalty scoreboard
                    penScoresSprite.draw(g, e, 24, 0, 0, 20, 0);
                    for (i = 0; i < 5; i++) {
                        f = (1 - k) + (BattleController.penaltyCount % 10);
                        if (((i) < ((f >> 1)))) {
                            j = 1;
                        } else {
                            j = 0;
                        }
                        if ((BattleController.matchState == 15) && (BattleController.penaltyCount == 10)) {
                            j = 1;
                        }
                        if (j != 0) {
                            // Scored kicks use frame 1 and missed ones frame 2, each 3 pixels
                            // apart. A highlighted home kick gets a 12-pixel ring in the next
                            // flash colour, with a 6-pixel dot in its middle.
                            if (BattleController.penaltyResults[k][i]) {
                                penScoresSprite.draw(g,
                                        4 + e + (i * (penScoresSprite.frameWidth(1) + 3)), 27, 1, 0, 20, 0);
                                if (BattleController.penaltyHighlights[i] && k == 0) {
                                    // flashIndex is reset only once it passes 10, so it reaches 10
                                    // before wrapping. flashColours must hold at least 11 entries.
                                    if (flashIndex > 10) {
                                        flashIndex = 0;
                                    }
                                    g.setColor(flashColours[flashIndex++]);
                                    g.fillArc(
                                            4 + e + (i * (penScoresSprite.frameWidth(1) + 3)) - 1, 26, 12, 12, 0, 360);

                                    g.setColor(0x455644);
                                    g.fillArc(
                                            4 + e + (i * (penScoresSprite.frameWidth(1) + 3)) + 2, 29, 6, 6, 0, 360);
                                }
                            } else {
                                penScoresSprite.draw(g,
                                        4 + e + (i * (penScoresSprite.frameWidth(1) + 3)), 27, 2, 0, 20, 0);
                            }
                        }
                    }
                }
            }
        }

        //Draw the power bar
        if (BattleController.controllers[BattleController.activeTeam()].shotMeter.isCharging()
                && BattleController.controllers[BattleController.activeTeam()].shotMeter.inputType != 4
                && BattleController.controllers[BattleController.activeTeam()].player != null) {
            // The bar shows while the active side's meter is charging, its input type is not 4,
            // and the side controls a player.
            int pBarX, pBarY;
            // In the close-up the bar sits at a fixed place. Otherwise it starts 35 pixels left of
            // the player's projected point, at his height.
            if (BattleController.isCloseUp()) {
                pBarX = 37;
                pBarY = 199;
            } else {
                projectToScreen(BattleController.controllers[BattleController.activeTeam()].player[0],
                        BattleController.controllers[BattleController.activeTeam()].player[1],
                        BattleController.controllers[BattleController.activeTeam()].player[2]);
                // screenPos is changed in place here to turn the player's projected point into the
                // bar's top-left corner. Later code that reads screenPos must call projectToScreen
                // again first.
                screenPos[0] -= cameraX;
                screenPos[0] -= 35;
                screenPos[1] -= cameraY;
                pBarX = screenPos[0];
                pBarY = screenPos[1];
            }

            // The drawn bar is 58 columns by 10 rows, 6 pixels right of pBarX and 35 above it.
            // powerBarPixels has a 70-column stride.
            x1 = pBarX + 6;
            y1 = pBarY - 35;
            a1 = 58;
            b1 = 10;
            g.setClip(0, 0, 240, viewHeight);

            powerBarSprite.draw(g, pBarX, y1, 0, 0, 0, 0);

            //Fill each segment of the bar, rows shaded from edge to centre
            int c1, c2, c3, c4;
            // Each segment is {start, end, colour type}. Positions scale by 58 × 10 / 1000, so a
            // value of 50 gives column 29 and a value of 100 gives column 58. Colour types 0, 2
            // and 3 have their own four shades; any other type takes the default set.
            for (j = 0; j < BattleController.controllers[BattleController.activeTeam()].shotMeter.segmentCount; ++j) {
                k = BattleController.controllers[BattleController.activeTeam()].shotMeter.segments[j * 3];
                l = BattleController.controllers[BattleController.activeTeam()].shotMeter.segments[j * 3 + 1];
                i = BattleController.controllers[BattleController.activeTeam()].shotMeter.segments[j * 3 + 2];

                k = (k * a1 * b1) / 1000;
                l = 1 + (l * a1 * b1) / 1000;
                // The end column is capped at 70, the row stride of powerBarPixels, so a row never
                // spills into the next one.
                l = MathUtil.min(l, a1 + 12);
                switch (i) {
                    default: {
                        c1 = 0x315000;
                        c2 = 0x6AB100;
                        c3 = 0x84D100;
                        c4 = 0x9DFC00;
                        break;
                    }
                    case 0: {
                        c1 = 0x980000;
                        c2 = 0xDC0000;
                        c3 = 0xE20000;
                        c4 = 0xFD0000;
                        break;
                    }
                    case 2: {
                        c1 = 0x792800;
                        c2 = 0xCF6A00;
                        c3 = 0xF58F00;
                        c4 = 0xFFAD01;
                        break;
                    }
                    case 3: {
                        c1 = 0x989A00;
                        c2 = 0xDCDF03;
                        c3 = 0xE2E501;
                        c4 = 0xFDFF49;
                        break;
                    }
                }
                // Rows 0 and 9 take c1, rows 1 and 8 c2, rows 2 and 7 c3, and rows 3 to 6 c4, so
                // every band is shaded symmetrically about its middle. Every pixel is written
                // fully opaque.
                for (int col = k; col < l; ++col) {
                    for (int row = 0; row < b1; ++row) {
                        int nA = -16777216;
                        if (row == 0 || row == b1 - 1) {
                            nA |= c1;
                        } else if (row == 1 || row == b1 - 2) {
                            nA |= c2;
                        } else if (row == 2 || row == b1 - 3) {
                            nA |= c3;
                        } else {
                            nA |= c4;
                        }
                        powerBarPixels[col + row * 70] = nA;
                    }
                }
            }

            int c6, c7, c8, c9, markerOffset;
            for (j = 0; j < BattleController.controllers[BattleController.activeTeam()].shotMeter.segmentCount - 1; ++j) {
                y2 = BattleController.controllers[BattleController.activeTeam()].shotMeter.segments[j * 3 + 1];
                y2 = (y2 * a1 * b1) / 1000;
                // The boundary is raised to at least 5, so f = y2 - 5 never goes negative when
                // indexing powerBarPixels.
                y2 = MathUtil.max(y2, 5);
                f = y2 - 5;
                e = y2 + 5;
                for (i = 0; i < b1; ++i) {
                    //Blend in with next colour
                    c6 = barPixelAt(MathUtil.max(f - 1, 0), i);
                    c7 = (c6 >> 16) & 0xFF;
                    c8 = (c6 >> 8) & 0xFF;
                    c9 = c6 & 0xFF;
                    c6 = barPixelAt(e + 1, i);
                    a5 = (c6 >> 16) & 0xFF;
                    b5 = (c6 >> 8) & 0xFF;
                    c5 = c6 & 0xFF;
                    x2 = 0;
                    for (k = f + 1; k < e - 1; ++k) {
                        c6 = (-16777216)
                                | (((((100 - x2) * c7 + x2 * a5) / 100) & 0xFF) << 16) //red
                                | (((((100 - x2) * c8 + x2 * b5) / 100) & 0xFF) << 8) //green
                                | (((((100 - x2) * c9 + x2 * c5) / 100) & 0xFF)); //blue
                        powerBarPixels[k + (i * 70)] = c6;
                        x2 += 10;
                    }
                }
            }

            Sprite.shadeRect(g, x1, (y1 + 3), 58, 4);
            Sprite.drawRgb(g, powerBarPixels, x1, y1, 70, b1, false);

            g.setClip(0, 0, 240, viewHeight);

            if (BattleController.controllers[BattleController.activeTeam()].shotMeter.showSweetSpot != 0) {
                markerOffset = -1;
                ShotMeter shot = BattleController.controllers[BattleController.activeTeam()].shotMeter;
                for (j = 0; j < shot.segmentCount; ++j) {
                    if (shot.segments[j * 3 + 2] == 2) {
                        markerOffset = shot.segments[j * 3] + (shot.segments[j * 3 + 1] - shot.segments[j * 3]) / 2;
                        break;
                    }
                }
                markerOffset = ((markerOffset * a1 * b1) / 1000);
                powerBarSprite.draw(g, pBarX + markerOffset + 6, y1, 1, 0, 0, 0);
            }

            markerOffset = BattleController.controllers[BattleController.activeTeam()].shotMeter.power;
            markerOffset = ((markerOffset * a1 * b1) / 1000);
            powerBarSprite.draw(g, pBarX + markerOffset + 6, y1, 1, 0, 0, 0);
        }

        if (!(BattleController.matchState == 1
                && (BattleController.subState == 11 || BattleController.subState == 1 || BattleController.subState == 55 || BattleController.subState == 54
                || BattleController.subState == 2 || BattleController.subState == 4 || BattleController.subState == 3))) {
            g.setClip(0, 0, 240, viewHeight);

            int bubbles = 3;
            if (AppState.pointerMode == 3)
                bubbles = 4;

            for (l = 0; l < bubbles; l++) {
                // A pair of -999 in pointerSlots marks an unused pointer slot, which is skipped.
                if ((pointerSlots[l << 1] != -999
                        || pointerSlots[(l << 1) + 1] != -999) && ((GameCore.gameState != 7))) {
                    i = l;
                    pointerPos[0] = pointerSlots[i << 1];
                    pointerPos[1] = pointerSlots[(i << 1) + 1];

                    b1 = 0;
                    switch (i) {
                        case 0:
                            if (BattleController.controllers[BattleController.activeTeam()].shotMeter.isCharging()
                                    || (BattleController.matchState == 17 && BattleController.subState == 40)) {
                                continue;
                            }
                            if (BattleController.controllers[BattleController.activeTeam()].player != null) {
                                if (AppState.pointerMode == 3 && BattleController.controllers[BattleController.activeTeam()].player[9] == AppState.currentIndex) {
                                    i = 3;
                                } else if (BattleController.possessionTeam == BattleController.controllers[BattleController.activeTeam()].player[12]) {
                                    b1 = 6;
                                }
                            }
                            break;
                        case 1:
                            if (Board.getControlType(BattleController.possessionTeam) != 0 && BattleController.possessionTeam == BattleController.activeTeam()
                                    && (Board.passTarget(BattleController.controllers[BattleController.possessionTeam].player) != null
                                    || Board.passTarget(BattleController.lastPlayer) != null)) {
                                if (AppState.pointerMode == 3
                                        && BattleController.controllers[BattleController.activeTeam()].player != null
                                        && BattleController.controllers[BattleController.activeTeam()].player[32] == AppState.currentIndex) {
                                    i = 3;
                                }
                                b1 = 3;
                                break;
                            } else {
                                continue;
                            }
                        case 2:
                            if (AppState.pointerMode == 3 && BattleController.controllers[BattleController.activeTeam()].player
                                    != null && BattleController.controllers[BattleController.activeTeam()].player[33] == AppState.currentIndex) {
                                i = 3;
                            }
                            b1 = 2;
                            break;

                        case 3:
                            if (!BattleController.controllers[BattleController.activeTeam()].shotMeter.isCharging()) {
                                b1 = lookDir;
                            } else {
                                continue;
                            }
                            break;
                    }

                    b5 = 0;
                    if ((BattleController.gameMode == 3)
                            || (BattleController.gameMode == 1 && BattleController.matchPeriod == 4)
                            || (BattleController.matchState == 1
                            && ((BattleController.subState == 10) || (BattleController.subState == 12)
                            || (BattleController.subState == 13) || (BattleController.subState == 14)
                            || (BattleController.subState == 15) || (BattleController.subState == 8)))) {
                        continue;
                    }

                    if (Board.getControlType(BattleController.possessionTeam) == 2
                            && BattleController.possessionTeam == BattleController.activeTeam()) {
                        if ((Board.ball[6] & 4) != 0) {
                            continue;
                        }
                        if (BattleController.isHumanSide(Board.attackDirection(BattleController.possessionTeam)) && (i == 1 || i == 2)) {
                            b5 = 1;
                        }
                        if (BattleController.matchState != 17) {
                            if (BattleController.controllers[BattleController.possessionTeam].lastPassTarget != null
                                    && BattleController.controllers[BattleController.possessionTeam].lastPassTarget == Board.passTarget(BattleController.controllers[BattleController.possessionTeam].player)
                                    && i == 1) {
                                b5 = 1;
                            }
                            if (BattleController.controllers[BattleController.possessionTeam].lastAltTarget != null
                                    && BattleController.controllers[BattleController.possessionTeam].lastAltTarget == Board.altTarget(BattleController.controllers[BattleController.possessionTeam].player)
                                    && i == 2) {
                                b5 = 1;
                            }
                        }
                    }

                    //blink the pointer every other frame
                    if (b5 != 0 && ((animTick & 1) != 0)) {
                        if (pointerBlink[i]) {
                            b1 = 1;
                            pointerBlink[i] = false;
                        } else {
                            b1 = 4;
                            pointerBlink[i] = true;
                        }
                    }

                    if ((i == 1 || i == 2 || i == 3) && BattleController.possessionTeam == BattleController.activeTeam()) {
                        int[] p;
                        if (i == 3) {
                            p = Board.players[BattleController.activeTeam()][AppState.currentIndex];
                        } else if (i == 1) {
                            if ((p = Board.passTarget(BattleController.controllers[BattleController.activeTeam()].player)) == null
                                    && BattleController.matchState != 2 && BattleController.lastPlayer != null
                                    && (p = Board.passTarget(BattleController.lastPlayer)) != null) {
                                b1 = BattleController.isHumanPlayer(BattleController.currentPlayer()) ? 3 : 2;
                                projectToScreen(p[0], p[1], p[2]);
                                pointerPos[0] = screenPos[0] - cameraX;
                                pointerPos[1] = screenPos[1] - cameraY;
                            }
                        } else {
                            p = Board.altTarget(BattleController.controllers[BattleController.possessionTeam].player);
                        }

                        if (p == null) {
                            continue;
                        }

                        if ((Board.attackDirection(BattleController.activeTeam()) == 1
                                && p[1] < BattleController.offsideLine[BattleController.otherTeam()]
                                || Board.attackDirection(BattleController.activeTeam()) == 0
                                && p[1] > BattleController.offsideLine[BattleController.otherTeam()])
                                && !BattleController.isOffsideExempt(p[12], p)
                                && BattleController.gameMode != 2 && BattleController.matchState != 5) {
                            b1 = 7;
                        }
                    }

                    pointerPos[0] -= 10;
                    pointerPos[1] -= 43;

                    int pW = ((i == 3) ? pointersSprite.frameWidth(i) : pointersSprite.frameWidth(0));
                    int pH = ((i == 3) ? pointersSprite.frameHeight(i) : pointersSprite.frameHeight(0));
                    int kA;

                    //keep the pointer on screen and pick the frame facing its target
                    if (i != 3) {
                        if (pointerPos[0] < 0) {
                            pointerPos[0] = 0;
                            if (pointerPos[1] < 0) {
                                pointerPos[1] = 0;
                                kA = 0;
                            } else if (pointerPos[1] > screenHeight - pW) {
                                pointerPos[1] = screenHeight - pW;
                                kA = 2;
                            } else {
                                kA = 1;
                            }
                        } else if (pointerPos[0] > screenWidth - pH) {
                            pointerPos[0] = screenWidth - pH;
                            if (pointerPos[1] < 0) {
                                pointerPos[1] = 0;
                                kA = 0;
                            } else if (pointerPos[1] > screenHeight - pW) {
                                pointerPos[1] = screenHeight - pW;
                                kA = 2;
                            } else {
                                kA = 3;
                            }
                        } else if (pointerPos[1] < 0) {
                            kA = 2;
                            pointerPos[1] = 0;
                        } else if (pointerPos[1] > screenHeight - pH) {
                            kA = 0;
                            pointerPos[1] = (screenHeight - pH) - pH;
                        } else {
                            kA = 0;
                        }
                    } else {
                        kA = 5;
                        if (pointerPos[0] < 0) {
                            pointerPos[0] = -5;
                        } else if (pointerPos[0] > screenWidth - 5) {
                            pointerPos[0] = (screenWidth - pW) - 5;
                        }

                        if (pointerPos[1] < 0) {
                            pointerPos[1] = 0;
                        } else if (pointerPos[1] > screenHeight - pH) {
                            pointerPos[1] = screenHeight - pH;
                        }
                    }

                    int[] p = null;
                    switch (i) {
                        case 0:
                            p = BattleController.controllers[BattleController.activeTeam()].player;
                            break;
                        case 1:
                            p = Board.passTarget(BattleController.controllers[BattleController.activeTeam()].player);
                            break;
                        case 2:
                            p = Board.altTarget(BattleController.controllers[BattleController.activeTeam()].player);
                            break;
                        case 3:
                            p = Board.players[BattleController.activeTeam()][AppState.currentIndex];
                            break;
                    }

                    if (p != null
                            || ((BattleController.matchState == 9)
                            && (BattleController.kickerSide == 1
                            && ((p = BattleController.currentPlayer()) != null)))) {
                        if (((p[6]) & 0x80000) != 0) {
                            if (AppState.highlightOption == 1 && AppState.highlightSetting == 1) {
                                kA = 4;
                            }
                        }

                        if (b1 == 7) {
                            // For an offside target, offsideSprite is drawn in place of the pointer
                            // sprite.
                            offsideSprite.draw(g, pointerPos[0], pointerPos[1], 0, 0, 0, 0);
                        } else {
                            if (kA == 5) {
                                pointerPos[1] -= pointersSprite.frameHeight(kA);
                            }

                            Label as = new Label(new StringBuffer().append(" ").append(BattleController.statusCode)
                                    .append(":").append(BattleController.statusDetail).toString());
                            if (kA == 0) {
                                if (BattleController.statusCode <= 5 && BattleController.statusCode >= 0) {
                                    if (AppState.tableLayout) {
                                        AppLauncher.drawSmallText(as, 0, as.length(), pointerPos[0] + 10, pointerPos[1], Sprite.anchor(20));
                                    }
                                }
                            }

                            pointersSprite.draw(g, pointerPos[0], pointerPos[1], kA,
                                    b1, 0, 0);
                        }
                    }
                }
            }
        }

        if (BattleController.gameMode == 5) {
            j = MathUtil.max((BattleController.timeLimit() * 1000) - BattleController.elapsedMillis, 0);
            k = (j / 1000); //secs
            l = ((j % 1000) / 10); //hundredths

            secondsText.setLength(0);
            secondsText.append(":");
            secondsText.appendNumber(k / 10);
            secondsText.appendNumber(k % 10);

            hundredthsText.setLength(0);
            hundredthsText.appendNumber(l / 10);
            hundredthsText.appendNumber(l % 10);

            AppState.textBuffer = AppState.copyText(AppState.textBuffer, secondsText);

            x2 = screenWidth - 100; //X
            y2 = 14;
            stopwatchIcon.draw(g, x2, y2,
                    0, 0, 20, 0);

            AppState.drawText(g, x2 + 20, y2 + 9, 4, AppState.textBuffer, 0, AppState.textBuffer.length(), 0, 0, 20);
            AppState.textBuffer = AppState.copyText(AppState.textBuffer, hundredthsText);

            AppState.drawText(g, x2 + 55, y2 + 14, 3, AppState.textBuffer, 0, AppState.textBuffer.length(), 0, 0, 20);

            x2 = -50; //X
            hudBackground.draw(g, x2, y2,
                    0, 0, 0, 0);

            Label as = AppLauncher.loadLabel(72, (Label) null); //score
            AppState.drawText(g, x2 + 51, y2 + 1, 1, as, 0, as.length(), 1, 0, 20);

            scoreText.setLength(0);
            scoreText.append(String.valueOf(BattleController.score));
            AppState.textBuffer = AppState.copyText(AppState.textBuffer, scoreText);
            AppState.drawText(g, x2 + 103, y2 + 1, 1, AppState.textBuffer, 0, AppState.textBuffer.length(), 1, 0, 20);

            if (fadeState != 0) {
                if (BattleController.bonusActive && (animTick % 8 != 0)) {
                    secondsText.setLength(0);
                    secondsText.append("+");
                    secondsText.append(String.valueOf(BattleController.bonusPoints(BattleController.streak + 1)));
                    AppState.textBuffer = AppState.copyText(AppState.textBuffer, secondsText);
                    AppState.drawText(g, screenWidth - (stopwatchIcon.frameWidth(0) / 2) - (stopwatchIcon.frameWidth(0) >> 3),
                            y2 + stopwatchIcon.frameHeight(0) + (stopwatchIcon.frameHeight(0) / 20), 1, AppState.textBuffer, 0,
                            AppState.textBuffer.length(), 1, 0, 17);
                }
            }
        }

        if ((GameCore.gameState != 7) && BattleController.matchState != 7 && BattleController.matchState != 16 && BattleController.matchState != 15
                && BattleController.matchState != 19 && BattleController.matchState != 4) {
            if (BattleController.gameMode != 2 && BattleController.gameMode != 5
                    && (BattleController.matchState != 1 || BattleController.subState != 8
                    || BattleController.activeTeam() != (Board.ball[10] & 1))) {
                if (!AppState.tableLayout) {
                    if (!(BattleController.matchState == 1 && (BattleController.subState == 11 || BattleController.subState == 1
                            || BattleController.subState == 55 || BattleController.subState == 54 || BattleController.subState == 2))) {
                        g.setClip(0, 0, 240, 320);
                        scoreIcon.draw(g, 9, rowHeight, 0, 0, 0, 0);

                        AppState.drawText(g, 9 + 7, lineHeight, 1, AppState.teamShortNames[0], 0, AppState.teamShortNames[0].length(), 1, 0, 20);
                        AppState.drawText(g, 91 + 7, lineHeight, 1, AppState.teamShortNames[1], 0, AppState.teamShortNames[1].length(), 1, 0, 20);

                        i = Board.teamStats[0][6];

                        if (i >= 10) {
                            scoreDigits.setCharAt(0, (char) ((i / 10) + 48));
                            scoreDigits.setCharAt(1, (char) ((i % 10) + 48));
                        } else {
                            scoreDigits.setCharAt(0, (char) 32);
                            scoreDigits.setCharAt(1, (char) (i + 48));
                        }

                        AppState.drawText(g, 28 + 9, lineHeight, 1, scoreDigits, 0, 2, 1, 0, 20);

                        i = Board.teamStats[1][6];

                        if (i >= 10) {
                            scoreDigits.setCharAt(0, (char) ((i / 10) + 48));
                            scoreDigits.setCharAt(1, (char) ((i % 10) + 48));
                        } else {
                            scoreDigits.setCharAt(0, (char) 32);
                            scoreDigits.setCharAt(1, (char) (i + 48));
                        }

                        AppState.drawText(g, 110 + 9, lineHeight, 1, scoreDigits, 0, 2, 1, 0, 20);
                    }
                } else {
                    if (!(BattleController.matchState == 1 && (BattleController.subState == 11 || BattleController.subState == 1
                            || BattleController.subState == 55 || BattleController.subState == 54 || BattleController.subState == 2))) {
                        g.drawImage(GameCore.possessionBarImage, panelX, panelY - 1, 0);

                        x2 = panelX + 5;
                        y2 = panelY;
                        Sprite.drawImage(g, AppState.teamBadges[0], x2, y2);
                        Sprite.drawImage(g, AppState.teamBadges[1], panelX + panelWidth - AppState.teamBadges[1].getWidth() - 5, y2);

                        if (System.currentTimeMillis() - frameTimeA < 2000) {
                        }

                        g.drawImage(GameCore.goldenBallImage, possessionMarkerX, panelY - 10, 0);

                        //slide the score marker towards the side in possession
                        if (BattleController.matchState != 5 && BattleController.subState != 45 && BattleController.matchState != 3
                                && BattleController.subState != 31 && BattleController.subState != 32 && BattleController.subState != 56
                                && BattleController.subState != 3 && BattleController.subState != 4 && BattleController.matchState != 6
                                && BattleController.subState != 18 && BattleController.matchState != 9 && BattleController.subState != 28
                                && BattleController.stateTicks % 10 == 0) {
                            if (BattleController.possessionTeam == 0) {
                                if (possessionMarkerX >= leftArrowX) {
                                    possessionMarkerX--;
                                } else {
                                    BattleController.postEvent(15, -1, -1, -1);
                                }
                            } else {
                                if (possessionMarkerX < rightArrowX) {
                                    possessionMarkerX++;
                                } else {
                                    BattleController.postEvent(15, -1, -1, -1);
                                }
                            }
                        }
                    }
                }

                if ((!(BattleController.matchState == 1
                        && ((BattleController.subState == 11) || (BattleController.subState == 1)
                        || (BattleController.subState == 55) || (BattleController.subState == 54)
                        || (BattleController.subState == 2))) && (BattleController.gameMode != 3)) && (BattleController.matchPeriod != 4)) {
                    i = BattleController.periodStart[BattleController.matchPeriod] + BattleController.minutes;
                    if (BattleController.minutes - BattleController.periodLength[BattleController.matchPeriod] > 0) {
                        matchClockText.setCharAt(0, (char) 32);
                        matchClockText.setCharAt(1, (char) 32);
                        matchClockText.setCharAt(2, (char) 43);
                        matchClockText.setCharAt(3, (char) (BattleController.addedMinutes + 48));
                        matchClockText.setCharAt(4, (char) 32);
                        matchClockText.setCharAt(5, (char) 32);
                    } else {
                        if (i >= 100) {
                            matchClockText.setCharAt(0, (char) ((i / 100) + 48));
                            matchClockText.setCharAt(1, (char) (((i - 100) / 10) + 48));
                        } else {
                            matchClockText.setCharAt(1, (char) ((i / 10) + 48));
                        }
                        matchClockText.setCharAt(2, (char) ((i % 10) + 48));
                        matchClockText.setCharAt(3, (char) 58);

                        matchClockText.setCharAt(4, (char) ((BattleController.seconds / 10) + 48));
                        matchClockText.setCharAt(5, (char) ((BattleController.seconds % 10) + 48));
                    }
                    if (AppState.tableLayout) {
                        AppState.drawText(g, (240 - AppState.getStringWidth(matchClockText, 1)) / 2, ((panelY - 10) - (AppState.getFontHeight(1) / 2)) - 1, 1, matchClockText, 0, 6, 1, 0, 20);
                    } else {
                        AppState.drawText(g, 40 + 15, lineHeight, 1, matchClockText, 0, 6, 1, 0, 20);
                    }
                }
            }

            drawHud(g);
        }

        if ((GameCore.gameState != 7)) {
            if ((BattleController.gameMode == 2 && AppState.lesson == 6) || (BattleController.gameMode == 2 && AppState.lesson != 6
                    && BattleController.matchState == 3 && BattleController.eventPhase == 31)
                    || BattleController.gameMode != 2 && BattleController.gameMode != 5) {
                k = -1;
                h = 0;
                if (BattleController.matchState == 3) {
                    switch (BattleController.eventType) {
                        case 1:
                            if (BattleController.gameMode == 2) {
                                if (BattleController.eventPhase == 31) {
                                    k = 21;
                                }
                            }
                            break;

                        case 5:
                            k = 0;
                            break;

                        case 6:
                            k = 1;
                            break;

                        case 17:
                            k = 2;
                            break;

                        case 9:
                            if ((BattleController.eventDetail == 6) || (BattleController.eventDetail == 8)) {
                                k = 19;
                            } else {
                                k = 3;
                            }
                            break;
                    }
                } else if (BattleController.matchState == 1) {
                    if ((BattleController.subState == 4)) {
                        h = -screenHeight / 4;

                        switch (BattleController.matchPeriod) {
                            case 0:
                                if (BattleController.minutes < 1) {
                                    k = 4;
                                }
                                break;
                            case 1:
                                if (BattleController.minutes < 1) {
                                    k = 5;
                                }
                                break;
                            case 2:
                            case 3:
                                if (BattleController.minutes < 1) {
                                    k = 6;
                                }
                                break;
                        }
                    } else if ((BattleController.subState == 8)) {
                        k = 16;
                    } else if ((BattleController.subState == 9)) {
                        k = 15;
                    }
                } else if (BattleController.matchState == 4) {
                    switch (BattleController.matchPeriod) {
                        case 0:
                            k = 8;
                            break;
                        case 2:
                            k = 18;
                            break;
                        case 1:
                        case 3:
                            k = 20;
                            break;
                    }
                } else if (BattleController.matchState == 15) {
                    if (AppState.tableLayout) {
                        int r1, r2;

                        r1 = Board.teamStats[0][7];
                        r2 = (r1 * 100)
                                / (r1 + Board.teamStats[1][7]);
                        if (r2 > (k = 100 - r2)) {
                            k = 9;
                        } else if (k == r2) {
                            k = 10;
                        } else {
                            k = 11;
                        }
                    } else {
                        int r1, r2;

                        r1 = Board.teamStats[BattleController.activeTeam()][6];
                        r2 = Board.teamStats[BattleController.otherTeam()][6];
                        if (r1 > r2) {
                            k = 9;
                        } else if (r1 == r2) {
                            k = 10;
                        } else {
                            k = 11;
                        }
                    }
                } else if ((BattleController.subState == 12)
                        && (BattleController.matchPeriod != 4)) {
                    if (AppState.tableLayout) {
                        k = 3;
                    } else {
                        k = 17;
                    }
                }

                if (k >= 0) {
                    g.setClip(0, 0, 240, 320);
                    i = AppState.measureText(AppState.textBuffer, 530, k);
                    AppState.drawText(g, screenWidth >> 1, (screenHeight >> 1) + h, 2, AppState.textBuffer, 0, i, 0, 0, 1);
                }
            }
        }

        AppState.render(g);
        if (GameCore.gameState != 7) {
            if (boxState != 5) {
                AppState.fillBackground(canvas, messageBoxX, messageBoxY, screenWidth - messageBoxX, 48);
                Sprite.shadeRect(canvas, messageBoxX, messageBoxY, screenWidth - messageBoxX, 48);
                if (loadState == 2) {
                    AppState.drawScrollText(g, 0, (screenWidth + 24) / 2, messageBoxY, loadState, boxText, textY, 17);
                } else {
                    AppState.drawMenuEntry(g, messageBoxX, messageBoxY, screenWidth - messageBoxX, 48, boxText, loadState, textY,
                            boxValues, 2, 48);
                }

                canvas.setClip(0, 0, screenWidth, screenHeight);
                Sprite.shadeRect(canvas, 0, 0, screenWidth, screenHeight);
                if (iconScale < 100) {
                    // While iconScale is under 100, the icon is scaled to width * iconScale / 100, with a
                    // minimum of 1 px. For example, a 24 px icon at iconScale 50 draws at 12 px.
                    drawScaledImage(canvas, boxIcons[boxIcon], messageBoxX - 24, messageBoxY, MathUtil.max((boxIcons[boxIcon].getWidth() * 1000 * (MathUtil.max(iconScale, 1))) / (100 * 1000), 1));
                } else {
                    g.setClip(0, 0, 240, 320);
                    Sprite.drawImage(g, boxIcons[boxIcon], messageBoxX - 24, messageBoxY);
                }
            }
        }

        g.setClip(0, 0, 240, 320);
        if (fadeState != 2) {
        }
        drawFade(g, true);
        if (GameCore.display.hasPointerEvents()) {
            drawTouchPanel(g);
        }
        animTick++;
    }

    // Camera
    private static int lastCameraX;
    private static int lastCameraY;
    //PITCH INITIALISATION
    private static short[] cellSlopes;		     // per-cell perspective slope
    private static int stepCount;
    // PITCH
    public static boolean alternateLayout;
    private static int mapStride;
    // CAMERA
    private static int streakLimit;
    private static int streakTicks;
    private static int lastState;
    private static boolean dragMode;
    private static int duration;
    private static int elapsed;
    public static int cameraMode;
    private static int cameraAimY;
    private static boolean flipped;
    private static int divisor;
    //TEXTS
    private static int hudCursorX;
    private static int badgeY;
    //SPRITES
    private static Sprite mcardsSprite;
    //ICONS
    private static Sprite playerBarIcon;
    private static int[]   ad21Table;
    private static int[][] gridData;
    private static int viewOffset;
    private static Sprite activeSprite;

    private static void prepareSurface(GameImage image) {
        if (image != null) {
            tmpGraphics.drawImage(image, 0, 0, Sprite.anchor(20));
        }
    }


    private static void prepareSprite(Sprite sprite) {
        if (sprite != null) {
            for (int r = 0; r < sprite.rows; r++) {
                for (int c = 0; c < sprite.cols; c++) {
                    if (sprite.frames[r][c] != null) {
                        tmpGraphics.drawImage(sprite.frames[r][c], 0, 0, Sprite.anchor(20));
                    }
                }
            }
        }
    }


    public static void buildPitchTables(boolean halfPitch) {
        int step = halfPitch ? 85 : 31;
        int spread = halfPitch ? 550 : 57;
        int half = halfPitch ? 12 : 60;
        int c = 888;
        stepCount = 28;
        alternateLayout = halfPitch;
        if (halfPitch) {
            BattleController.setFade(12, false);
        }
        int[] stamps = new int[stepCount + 1];
        int[] startEdges = new int[half];
        int[] endEdges = new int[half];
        if (halfPitch) {
            stamps[0] = 0;
            stamps[1] = 10;
            stamps[2] = 22;
            stamps[3] = 40;
            stamps[4] = 58;
            stamps[5] = 84;
            stamps[6] = 120;
            stamps[7] = 168;
            stamps[8] = 261;
            stamps[9] = 297;
            stamps[10] = 270;
            stamps[11] = 270;
            stamps[12] = 270;
            stamps[13] = 327;
            stamps[14] = 358;
            stamps[15] = 391;
            stamps[16] = 427;
            stamps[17] = 463;
            stamps[18] = 502;
            stamps[19] = 541;
            stamps[20] = 583;
            stamps[21] = 627;
            stamps[22] = 672;
            stamps[23] = 718;
            stamps[24] = 766;
            stamps[25] = 816;
            stamps[26] = 867;
            stamps[27] = 925;
        } else {
            stamps[0] = 0;
            stamps[1] = 14;
            stamps[2] = 31;
            stamps[3] = 47;
            stamps[4] = 64;
            stamps[5] = 82;
            stamps[6] = 100;
            stamps[7] = 118;
            stamps[8] = 137;
            stamps[9] = 156;
            stamps[10] = 177;
            stamps[11] = 198;
            stamps[12] = 219;
            stamps[13] = 244;
            stamps[14] = 267;
            stamps[15] = 292;
            stamps[16] = 319;
            stamps[17] = 346;
            stamps[18] = 375;
            stamps[19] = 404;
            stamps[20] = 435;
            stamps[21] = 468;
            stamps[22] = 501;
            stamps[23] = 536;
            stamps[24] = 572;
            stamps[25] = 609;
            stamps[26] = 647;
            stamps[27] = 691;
            stamps[28] = 731;
        }

        if (cellEdgeX == null) cellEdgeX = new short[0x1730];
        if (cellSlopes == null) cellSlopes = new short[0x1730];
        if (grassMask == null) grassMask = new byte[0x1730];
        if (halfPitch) {
            c = 1192;
        }
        for (int i = 0; i < half / 2; i++) {
            startEdges[i] = (c - i * step) - step / 2;
            endEdges[i] = (c - i * spread) - spread / 2;
        }
        for (int i = 0; i < half / 2; i++) {
            startEdges[i + half / 2] = c + (c - startEdges[i]);
            endEdges[i + half / 2] = c + (c - endEdges[i]);
        }
        for (int i = 0; i < 5936; i++) {
            cellEdgeX[i] = 32767;
        }
        int y0;
        int dx;
        for (int i = 0; i < half; i++) {
            y0 = i & 1;
            dx = (endEdges[i] - startEdges[i] << 16) / 53;
            int startX = startEdges[i] << 16;
            for (int j = 0; j < 54; j++) {
                int side;
                if (i < half / 2) {
                    side = y0;
                } else {
                    side = y0 ^ 1;
                }
                if (startX >= 0 && startX >> 16 < 1792) {
                    int index;
                    index = j * 112 + (startX >> 16) / 16;
                    if (j < 53) {
                        cellEdgeX[index] = (short) ((startX % 1048576) >> 9);
                        cellSlopes[index] = (short) (((endEdges[i] - startEdges[i]) << 7) / 848);
                        grassMask[index] = (byte) ((side + (edgeBit(j, stamps) << 1)) << 6 | edgeOffset(j, stamps));
                    }
                    if (j > 0 && cellEdgeX[index - 112] == 32767) {
                        cellEdgeX[index - 112] = (short) ((startX % 1048576) >> 9);
                        cellSlopes[index - 112] = (short) (((endEdges[i] - startEdges[i]) << 7) / 848);
                        cellEdgeX[index - 112] -= (short) (cellSlopes[index - 112] << 4);
                        grassMask[index - 112] = (byte) ((side + (edgeBit(j - 1, stamps) << 1)) << 6 | edgeOffset(j - 1, stamps));
                    }
                }
                startX += dx;
            }
        }
        for (int row = 0; row < 53; row++) {
            if (cellEdgeX[row * 112] == 32767 && cellEdgeX[row * 112 + 1] != 32767) {
                cellEdgeX[row * 112] = 2048;
                cellSlopes[row * 112] = 0;
                if (cellSlopes[row * 112 + 1] == 0) {
                    grassMask[row * 112] = (byte) (grassMask[row * 112 + 1] ^ 0x40);
                } else {
                    grassMask[row * 112] = grassMask[row * 112 + 1];
                }
            }
            for (dx = 1; dx < 112; dx++) {
                if (cellEdgeX[row * 112 + dx] == 32767 && cellEdgeX[row * 112 + dx - 1] != 32767) {
                    cellEdgeX[row * 112 + dx] = 2048;
                    cellSlopes[row * 112 + dx] = 0;
                    if (cellSlopes[row * 112 + dx - 1] == 0) {
                        grassMask[row * 112 + dx] = grassMask[row * 112 + dx - 1];
                    } else {
                        grassMask[row * 112 + dx] = (byte) (grassMask[row * 112 + dx - 1] ^ 0x40);
                    }
                }
            }
        }
    }

    private static int edgeBit(int py, int[] stamps) {
        int ticks = py << 4;
        for (int j = stepCount; j > 0; j--) {
            if (ticks >= stamps[j - 1]) {
                return j & 1;
            }
        }
        return 0;
    }

    private static int edgeOffset(int py, int[] stamps) {
        int ticks = py << 4;
        for (int j = stepCount; j > 0; j--) {
            if (stamps[j - 1] - ticks > 0 && stamps[j - 1] - ticks < 16) {
                return stamps[j - 1] - ticks;
            }
        }
        return 16;
    }

    /**
     * Renders the full perspective pitch background onto {@code canvas}.
     * Scrolls horizontally and vertically based on {@code cameraX}/{@code cameraY},
     * redrawing only the newly-exposed cells when the camera has moved by at most
     * 8 cells on each axis; larger jumps redraw 16 full columns.
     * When the auto camera is active a fixed camera position is used instead.
     *
     * @param canvas the canvas to paint onto
     */
    private static void drawPitch(Graphics canvas) {
        int xIn;
        int yIn;
        if (BattleController.isCloseUp()) {
            xIn = 1072;
            yIn = -97;
        } else {
            xIn = cameraX;
            yIn = cameraY;
        }
        yIn += 176;
        int sx = xIn % 256;
        int sy = yIn % 336;
        int dCellX = (xIn >> 4) - (lastCameraX >> 4);
        int dCellY = (yIn >> 4) - (lastCameraY >> 4);
        if (dCellX < 0) {
            dCellX = -dCellX;
        }
        if (dCellY < 0) {
            dCellY = -dCellY;
        }
        if (dCellX > 8 || dCellY > 8) {
            dCellX = 16;
            dCellY = 0;
        }
        pitchGraphics.setClip(0, 0, pitchSurface.getWidth(), pitchSurface.getHeight());
        int rowBase;
        if (dCellX > 0) {
            int j = sx >> 4 << 4;
            int ey = sy & ~0xf;
            int stripStart = (yIn >> 4) * 111 + (xIn >> 4);
            int adTableStart = (yIn >> 4) * mapStride + (xIn >> 4);
            if (xIn > lastCameraX) {
                j += 240 - (dCellX - 1 << 4);
                if (j >= 256) {
                    j -= 256;
                }
                stripStart += 15 - (dCellX - 1);
                adTableStart += 15 - (dCellX - 1);
            }
            int i = 0;
            rowBase = stripStart;
            int adRow = adTableStart - 12 * mapStride;
            int k;
            while (i < dCellX) {
                int rowOff = rowBase;
                int adOff = adRow;
                k = 21;
                while (k > 0) {
                    drawCell(pitchGraphics, j, ey, adOff += mapStride);
                    if (rowOff < 1221) {
                        int idx = pitchCharMap[rowOff] & 0xffff;
                        int orient = (idx & 0xc000) >> 14;
                        int region = (idx & 0x3fff) << 4;
                        int anchor = directionOrder[orient];
                        pitchGraphics.setClip(j, ey, 16, 16);
                        pitchGraphics.drawRegion(pitchCharSurface, (region & 0xff00) >> 4, region & 0xff, 16, 16, anchor, j, ey, Sprite.anchor(20));
                    }
                    rowOff += 111;
                    ey += 16;
                    if (ey >= 336) {
                        ey = 0;
                    }
                    k--;
                }
                j += 16;
                if (j >= 256) {
                    j = 0;
                }
                i++;
                rowBase++;
                adRow++;
            }
        }
        if (dCellY > 0) {
            int j = sx >> 4 << 4;
            int ey = sy & ~0xf;
            int stripStart = (yIn >> 4) * 111 + (xIn >> 4);
            int adTableStart = (yIn >> 4) * mapStride + (xIn >> 4);
            if (yIn > lastCameraY) {
                ey += 320 - (dCellY - 1 << 4);
                if (ey >= 336) {
                    ey -= 336;
                }
                stripStart += (20 - (dCellY - 1)) * 111;
                adTableStart += (20 - (dCellY - 1)) * mapStride;
            }
            int i = 0;
            rowBase = stripStart;
            int adRow = adTableStart;
            int k;
            while (i < dCellY) {
                int rowOff = rowBase;
                k = adRow - 11 * mapStride;
                k--;
                for (int m = 16; m > 0; m--) {
                    drawCell(pitchGraphics, j, ey, ++k);
                    if (rowOff < 1221) {
                        int idx = pitchCharMap[rowOff] & 0xffff;
                        int orient = (idx & 0xc000) >> 14;
                        int region = (idx & 0x3fff) << 4;
                        int anchor = directionOrder[orient];
                        pitchGraphics.setClip(j, ey, 16, 16);
                        pitchGraphics.drawRegion(pitchCharSurface, (region & 0xff00) >> 4, region & 0xff, 16, 16, anchor, j, ey, Sprite.anchor(20));
                    }
                    rowOff++;
                    j += 16;
                    if (j >= 256) {
                        j = 0;
                    }
                }
                ey += 16;
                if (ey >= 336) {
                    ey = 0;
                }
                i++;
                rowBase += 111;
                adRow += mapStride;
            }
        }
        canvas.drawImage(pitchSurface, -sx, -sy, Sprite.anchor(20));
        canvas.drawImage(pitchSurface, -sx + 256, -sy, Sprite.anchor(20));
        canvas.drawImage(pitchSurface, -sx, -sy + 336, Sprite.anchor(20));
        canvas.drawImage(pitchSurface, -sx + 256, -sy + 336, Sprite.anchor(20));
        lastCameraX = xIn;
        lastCameraY = yIn;
    }

    /**
     * Renders a single 16×16 perspective cell at screen position ({@code sx}, {@code sy}).
     * If {@code cellIdx} is out of range a solid magenta fill is drawn; if
     * {@code cellEdgeX[cellIdx]} is the sentinel 32767 a solid green fill is drawn.
     * Otherwise the ground sprite is drawn either whole or in 2-pixel strips
     * shifted by the cell's slope.
     *
     * @param canvas  the canvas to draw on
     * @param sx      left screen X of the cell
     * @param sy      top screen Y of the cell
     * @param cellIdx index into {@code cellEdgeX}/{@code cellSlopes}/{@code grassMask}
     */
    private static void drawCell(Graphics canvas, int sx, int sy, int cellIdx) {
        if (cellIdx >= 0 && cellIdx < mapStride << 5) {
            GameImage ground = grassSprite.frames[0][0];
            int h = cellEdgeX[cellIdx];
            short shade = cellSlopes[cellIdx];
            int packed;
            // The top two bits of the mask, shifted, select one of four offset pairs, stepping by
            // 2 bytes through markingOffsets. The low six bits give the row within the cell where
            // the stripe changes.
            int flip = (packed = (grassMask[cellIdx] & 0x7f) + (grassMask[cellIdx] & 0x80)) >> 5 & 6;
            int slot = packed & 0x3f;
            if (h == 32767) {
                canvas.setColor(65280);
                canvas.fillRect(sx, sy, 16, 16);
                return;
            }
            if (shade == 0) {
                canvas.setClip(sx, sy, 16, 16);
                canvas.drawImage(ground, sx - markingOffsets[flip + 8], sy - (markingOffsets[flip + 8 + 1] - slot), Sprite.anchor(20));
                return;
            }
            for (int stripY = 0; stripY < 16; stripY += 2) {
                if (stripY == slot || (stripY + 1) == slot) {
                    flip ^= 4;
                }
                canvas.setClip(sx, sy + stripY, 16, 2);
                canvas.drawImage(ground, sx - (markingOffsets[flip] - (h >> 7)), sy - markingOffsets[flip + 1], Sprite.anchor(20));
                h += shade << 1;
            }

            return;
        }
        canvas.setColor(16711935);
        canvas.fillRect(sx, sy, 16, 16);
    }


    /**
     * Draws a single player figure as five overlapping sprite parts at a ground position,
     * followed by three further parts if the frame table entry is within range.
     * Direction bits for each part are decoded from the packed {@code bits} integer.
     * A bar is drawn first when {@code BattleController.matchState == 1 && BattleController.subState == 1}.
     * If {@code showBall} is true the ball sprite of the set is also drawn.
     *
     * @param canvas   the canvas to draw on
     * @param x        screen X of the player anchor point
     * @param y        screen Y of the player anchor point
     * @param frame    current animation frame index for this player
     * @param bits     packed directions for the parts and the sprite set
     * @param showBall true to also draw the ball sprite
     */
    public static void drawPlayer(Graphics canvas, int x, int y, int frame, int bits, boolean showBall) {
        int front = (bits >> 9) & 3;
        int flipA = (bits >> 8) & 1;
        int set = (bits >> 6) & 3;
        int back = (bits >> 3) & 3;
        int sideFrame = ((bits >> 1) & 3);
        if (sideFrame == 2) sideFrame = 1;
        int sideFlip = sideFrame;
        if (BattleController.matchState == 1 && BattleController.subState == 1) {
            Sprite.drawBar(canvas, 857 - cameraX, -72 - cameraY + viewOffset, 60, 320 - (-72 - cameraY + viewOffset));

        }

        // Draw 5 layers
        playerSprites[set][0].draw(canvas, x, y, frame, flipA, 0, 0);
        playerSprites[set][1].draw(canvas, x, y, frame, sideFlip, 0, 0);
        playerSprites[set][2].draw(canvas, x, y, frame, sideFrame, 0, 0);
        playerSprites[set][3].draw(canvas, x, y, frame, back, 0, 0);
        playerSprites[set][4].draw(canvas, x, y, frame, front, 0, 0);

        if (playerLookups[set][frame] < playerLookups[set].length) {
            legSprites[0].draw(canvas, x - 17, y - 40, playerLookups[set][frame], flipA, 0, 0);
            legSprites[1].draw(canvas, x - 17, y - 40, playerLookups[set][frame], sideFrame, 0, 0);
            legSprites[2].draw(canvas, x - 17, y - 40, playerLookups[set][frame], front, 0, 0);
        }

        if (showBall) {
            ballSprites[set].draw(canvas, x, y, frame, 0, 0, 0);
        }
    }

    private static void drawLines(Graphics canvas, int[] pts, int reserved, int length) {
        int yIndex = 0 + length;
        for (int j = 0; j < yIndex - 2; j += 2) {
            int x1 = pts[j] - cameraX;
            int y1 = pts[j + 1] - cameraY;
            int x2 = pts[j + 2] - cameraX;
            int y2 = pts[j + 2 + 1] - cameraY;
            // Skips a segment only when both ends lie on the same outside side of the 240-wide
            // view or the viewHeight-tall view.
            if ((x1 >= 0 || x2 >= 0) && (x1 <= 240 || x2 <= 240) && (y1 >= 0 || y2 >= 0) && (y1 <= viewHeight || y2 <= viewHeight)) {
                canvas.drawLine(x1, y1, x2, y2);
            }
        }
    }

    /**
     * Builds an RGB byte palette of {@code colours} entries.
     * Starting at the second entry, each of the first two colours of {@code src}
     * is written as four shades, each further shade darkened a little more.
     *
     * @param src source packed-RGB colours
     * @return newly-allocated palette array of length {@code colours * 3}
     */
    private static byte[] buildPalette(int[] src, int colours, int extra, boolean dim) {
        int srcIndex = 0;
        int bank = 0;
        int outIndex = 3;
        byte[] pal = new byte[colours * 3];

        for (int b = 0; b < 2; b++) {
            for (int i = 0; i < 4; i++) {
                for (int ch = 0; ch < 3; ch++) {
                    int raw = (src[srcIndex] >> ((2 - ch) << 3)) & 0xFF;
                    int adjusted = raw - (45 - i * 3) * i * 1000 / 1200;
                    if (adjusted < 0) adjusted = 0;
                    pal[outIndex + ch] = (byte) adjusted;
                }
                outIndex += 3;
            }
            srcIndex++;
        }
        return pal;
    }

    /**
     * Clears the cached {@code activeSprite} and, unless {@code keepAds} is set,
     * the {@code ad21Table}.
     *
     * @param keepAds if {@code false} also sets {@code ad21Table = null}
     */
    private static void reset(boolean keepAds) {
        activeSprite = null;
        if (!keepAds) {
            ad21Table = null;
        }
    }

    /**
     * Maintains the {@code streakTicks} counter: it increments toward {@code streakLimit}
     * while the same state repeats; a state change resets it to zero;
     * state 6 immediately jumps to {@code streakLimit}.
     *
     * @param state the current state
     */
    private static void updateStreak(int state) {
        if (state == 6) {
            streakTicks = streakLimit;
            lastState = state;
            return;
        }
        if (streakTicks < streakLimit) {
            streakTicks++;
        }
        if (state != lastState) {
            streakTicks = 0;
            lastState = state;
        }
    }

    public static boolean isAtTarget() {
        if (!dragMode) {
            projectToScreen(cameraAimX, cameraAimY, 0);
            int targetY;
            if (!flipped) {
                targetY = screenPos[1] - (screenHeight >> 1);
            } else {
                targetY = cameraAimX - (screenHeight >> 1);
            }
            int targetX = screenPos[0] - (screenWidth >> 1);
            if (cameraX >= targetX - divisor && cameraX <= targetX + divisor && cameraY >= targetY - divisor && cameraY <= targetY + divisor) {
                return true;
            }
            return false;
        }
        if (elapsed >= duration) {
            return true;
        }
        return false;
    }

    /**
     * Advances {@code cameraAimY}.  The increment depends on {@code cameraMode}:
     * 128 for mode 5, 1024 for modes 6 and 7, and 0 for all other modes.
     * The sign of the increment is given by {@code BattleController.getCurrentSide()}.
     */
    private static void adjustCameraAimY() {
        int step = 0;
        switch (cameraMode) {
            case 5:
                step = 128;
                break;
            case 6:
            case 7:
                step = 1024;
                break;
        }
        if (BattleController.getCurrentSide() == 0) {
            cameraAimY += step;
        } else {
            cameraAimY -= step;
        }
    }

    /**
     * Projects a pitch position to a 2D screen position, storing the result in
     * {@code screenPos[0]} (x) and {@code screenPos[1]} (y).
     *
     * While the auto camera is active a separate projection (224768/5670) is used;
     * otherwise the 164736/16007 projection is used and scaled by 1125/1000.
     * {@code lift} moves the screen Y up in both cases.
     *
     * @param yaw  first pitch coordinate
     * @param tilt second pitch coordinate
     * @param lift height above ground
     */
    public static void projectToScreen(int yaw, int tilt, int lift) {
        int yawScaled;
        if (!BattleController.isCloseUp()) {
            int inv = BattleController.LENGTH - tilt;
            yawScaled = (yaw * 1038) >> 8;
            int scaledA = (1024 - ((99840 - yawScaled) << 10) / (99840 + 195141)) * yawScaled >> 10;
            int scaledB = (164736 - (((99840 - scaledA) * 129) >> 8)) >> 4;
            int posX = ((16007 - inv) * scaledB / 16007 << 4) + 164736;
            screenPos[0] = (posX >> 8) + 147;
            screenPos[1] = (scaledA >> 8) + 16;
            screenPos[0] = screenPos[0] * 1125 / 1000;
            screenPos[1] = screenPos[1] * 1125 / 1000;
            screenPos[1] += (-3780 * lift) >> 16;
            return;
        }
        yaw -= 6641;
        if (tilt > 16007) {
            tilt = BattleController.LENGTH - tilt;
            yaw = 11340 - yaw;
        }
        yawScaled = (tilt * 2150) >> 8;
        int scaledA = (1024 - ((38912 - yawScaled) << 10) / (38912 + 22698)) * yawScaled >> 10;
        int scaledB = (224768 - (((38912 - scaledA) * 767) >> 8)) >> 4;
        int posX = ((5670 - yaw) * scaledB / 5670 << 4) + 224768;
        screenPos[0] = (posX >> 8) - 758;
        screenPos[1] = (scaledA >> 8) + 126;
        screenPos[1] += (-4726 * lift) >> 16;
    }

    /**
     * Returns the power bar pixel at column {@code x}, row {@code z}.
     * The bar is 70 columns wide; its pixels are stored as
     * {@code x + z * 70}.
     *
     * @param x column index
     * @param z row index
     * @return colour of that pixel
     */
    private static int barPixelAt(int x, int z) {
        return powerBarPixels[x + z * 70];
    }

    /**
     * Draws the in-game HUD panel: the lineup name and team name, status icons,
     * and a gauge bar.
     * The HUD is drawn only while {@code boxState} is 5 and is suppressed in
     * several modes.
     *
     * @param canvas the canvas to paint the HUD onto
     */
    private static void drawHud(Graphics canvas) {
        if (boxState != 5 || BattleController.matchState == 4 || BattleController.matchState == 15 || BattleController.matchState == 18) {
            return;
        }
        if (BattleController.matchState == 1) {
            if (BattleController.subState == 11 || BattleController.subState == 1 || BattleController.subState == 55 || BattleController.subState == 54 || BattleController.subState == 2 || BattleController.subState == 3 || BattleController.subState == 4) {
                return;
            }
        }
        canvas.setClip(0, 0, 240, 320);
        hudBackground.draw(canvas, 9, hudY, 0, 0, 0, 0);
        int[] ki = null;
        int side = BattleController.getCurrentSide();
        if (BattleController.replayState == 3 || (BattleController.matchState == 8)) {
            // The second assignment repeats the first; ki ends up as setPieceTaker either way, even
            // when it is null.
            if ((ki = BattleController.setPieceTaker) != null) {
                ki = BattleController.setPieceTaker;
            }
        } else if (BattleController.controllers[side].player != null) {
            ki = BattleController.controllers[side].player;
        } else if (BattleController.setPieceTaker != null && BattleController.teamIndex == BattleController.getCurrentSide()) {
            ki = BattleController.setPieceTaker;
        }
        if ((BattleController.matchState == 5 && BattleController.subState == 45) || (BattleController.matchState == 6 && BattleController.subState == 17) || (BattleController.matchState == 9 && BattleController.subState == 26)) {
            if (BattleController.teamIndex == BattleController.getCurrentSide()) {
                ki = Board.opponentKeeper(BattleController.setPieceTaker);
            }
        }
        int noLineup = 0;
        if (ki == null) {
            if (BattleController.matchState == 10 || BattleController.matchState == 11 || BattleController.matchState == 14 || BattleController.matchState == 17 || (BattleController.matchState == 1 && BattleController.subState == 6)) {
                if (Board.getControlType(BattleController.teamIndex) == 2) {
                    ki = Board.players[BattleController.getCurrentSide()][0];
                } else {
                    noLineup = 1;
                }
            } else {
                noLineup = 1;
            }
        }
        if (BattleController.matchState == 12 || (BattleController.matchState == 1 && BattleController.subState == 5)) {
            ki = BattleController.bookedPlayer;
            noLineup = 0;
        }
        if (Board.isShootout() || (BattleController.matchState == 1 && (BattleController.subState == 20 || BattleController.subState == 8 || BattleController.subState == 9))) {
            if (BattleController.activeKeeper != null && BattleController.getCurrentSide() == BattleController.activeKeeper[12]) {
                ki = BattleController.activeKeeper;
            } else {
                ki = BattleController.currentPlayer();
            }
            noLineup = 0;
        }
        if (BattleController.matchState != 4 && BattleController.matchState != 15 && (ki != null || Board.getControlType(BattleController.teamIndex) == 2 && BattleController.subState == 17 || BattleController.replayState == 3 || BattleController.matchState == 8)) {
            if (BattleController.matchState != 1 || (BattleController.subState != 11 && BattleController.subState != 1 && BattleController.subState != 2)) {
                if (noLineup == 0) {
                    AppState.text = AppState.copyText(AppState.text, AppState.getTextForSlot(ki));
                    AppState.drawText(canvas, 32, hudY, 1, AppState.text, 0, AppState.text.length(), 1, 0, 20);
                    int kit = Effects.formations[Board.teamStats[BattleController.getCurrentSide()][4]][ki[9]];
                    AppState.text = null;
                    AppState.text = AppState.loadName(kit);
                    AppState.drawText(canvas, 19, hudY, 1, AppState.text, 0, AppState.text.length(), 1, 0, 1);
                    canvas.setClip(0, 0, 240, 320);
                    hudCursorX = 3;
                    int iconBaseX = hudBackground.frameWidth(0);
                    if (ki[52] == 1 && BattleController.replayState != 5) {
                        mcardsSprite.draw(canvas, iconBaseX + 9 - hudCursorX, hudY + 3, 1, 0, 24, 0);
                    }
                    hudCursorX += mcardsSprite.frameWidth(1) + 2;
                    if (BattleController.matchState == 1 && BattleController.subState == 5 && animTick % 12 < 6 && BattleController.replayState != 5) {
                        mcardsSprite.draw(canvas, iconBaseX + 9 - hudCursorX, hudY + 3, 1, 0, 24, 0);
                    }
                    hudCursorX += mcardsSprite.frameWidth(1) + 2;
                    if (BattleController.subState != 3 && BattleController.subState != 4 && (ki[6] & 0x80000) != 0 && AppState.badgeMode != 3) {
                        mcardsSprite.draw(canvas, iconBaseX + 9 - hudCursorX, hudY + 3, 6, 0, 24, 0);
                    }
                }
            }
        }
        int gauge;
        if (noLineup != 0) {
            gauge = 0;
        } else {
            gauge = (ki[79] << 6) / 25600 + 1;
        }
        Sprite.drawBar(canvas, 10, badgeY, gauge, 2);
        playerBarIcon.draw(canvas, 10, badgeY, 0, 0, 20, 0);
    }

    /**
     * Loads the three ball sprites and draws each of their frames once
     * onto {@code tmpGraphics}.
     */
    private static void loadBallSprites() {
        ballSprites = new Sprite[3];
        ballSprites[2] = Sprite.load("/ball_goalkeeper.spr");
        ballSprites[0] = Sprite.load("/ball_common.spr");
        ballSprites[1] = Sprite.load("/ball_outfield.spr");
        for (int i = 0; i < 3; i++) {
            prepareSprite(ballSprites[i]);
        }
    }


    private static byte[][] animHeaders;

    public static short[][][] animFrameLists;

    private static int nextBoxIcon;

    private static int fadeDir;

    private static int textLength;

    private static int lastBox;

    private static int lastSub;

    private static boolean cameraFlag;

    public static int hudTimer;

    public static int hudState;

    public static Label challengeText;

    public static void loadAnimFile() {
        String s = Config.screenMode == 3 ? "/menuplayer.anim" : "/playergfx.anim";
        int frameCount = 0;
        int extraCount = 0;
        int k = 0;
        ResourceLoader.prepare(s);
        int l;
        byte[] data = (l = ResourceLoader.indexOf(s)) == -1 ? null : ResourceLoader.decompress(l);
        k++;
        k++;
        k++;
        k++;
        // format flags (version 2 and later): bit 0 = one byte per frame,
        // bit 1 = extra data per direction, bit 2 = frame count stored per animation
        int byteFrames = 0;
        int hasExtra = 1;
        int countPerAnim = 0;
        if ((data[3] & 0xff) >= 2) {
            k++;
            int flags = data[4] & 0xff;
            if ((flags & 1) != 0) {
                byteFrames = 1;
            }
            if ((flags & 2) == 0) {
                hasExtra = 0;
            }
            if ((flags & 4) != 0) {
                countPerAnim = 1;
            }
        }
        int j1 = data[k++] & 0xff;
        int i6;
        int i1 = (i6 = data[k++] & 0xff) << 8 | j1;
        animHeaders = new byte[i1][7];
        animFrameLists = new short[i1][8][];
        k++;
        k++;
        for (int l1 = 0; l1 < i1; l1++) {
            k += 2;
        }
        k++;
        k++;
        for (int i2 = 0; i2 < i1; i2++) {
            for (int k2 = 0; k2 < 7; k2++) {
                if (k2 != 6) {
                    animHeaders[i2][k2] = data[k++];
                }
            }

            if (countPerAnim != 0) {
                j1 = data[k++] & 0xff;
                i6 = data[k++] & 0xff;
                frameCount = i6 << 8 | j1;
                animHeaders[i2][6] = (byte) frameCount;
            }
            int m2 = 0;
            do {
                // one entry per bit set in the direction mask
                int bits = animHeaders[i2][0] & 0xff;
                int dirCount = 0;
                while (bits != 0) {
                    bits &= bits - 1;
                    dirCount++;
                }
                if (m2 >= dirCount) {
                    break;
                }
                // Direction index 0..7; it picks the slot in animFrameLists, so directions not listed
                // stay null.
                int i3 = data[k++] & 0xff;
                if (countPerAnim == 0) {
                    j1 = data[k++] & 0xff;
                    i6 = data[k++] & 0xff;
                    frameCount = i6 << 8 | j1;
                    if (m2 == 0) {
                        animHeaders[i2][6] = (byte) frameCount;
                    }
                }
                if (hasExtra != 0) {
                    j1 = data[k++] & 0xff;
                    i6 = data[k++] & 0xff;
                    extraCount = i6 << 8 | j1;
                }
                animFrameLists[i2][i3] = new short[frameCount];
                for (int l5 = 0; l5 < frameCount; l5++) {
                    int i7 = data[k++] & 0xff;
                    int l3;
                    if (byteFrames != 0) {
                        l3 = 0;
                    } else {
                        l3 = data[k++] & 0xff;
                    }
                    animFrameLists[i2][i3][l5] = (short) (l3 << 8 | i7);
                }

                if (hasExtra != 0) {
                    for (int j7 = 0; j7 < extraCount; j7++) {
                        k++;
                    }

                }
                m2++;
            } while (true);
        }

        for (int j2 = 0; j2 < i1; j2++) {
            if (animHeaders[j2][3] > 0) {
                animHeaders[j2][3] = (byte) (animHeaders[j2][4] - animHeaders[j2][3]);
            }
        }

    }

    public static void unloadAnims() {
        animHeaders = null;
        animFrameLists = null;
    }

    private static int findFrame(int[] i) {
        int j = i[63];
        int k = (i[22] + 16 & 0xff) >> 5;
        if (i[62] < 0) {
            i[62] = 0;
        }
        int l = i[62] / getFrameDuration(i[63]);
        short word0 = -1;
        int i1 = 0;
        do {
            try {
                if (animFrameLists[j][k + i1 & 7] != null) {
                    if (l > animFrameLists[j][k + i1 & 7].length) {
                        new StringBuffer()
                                .append("ERROR   animation:")
                                .append(j)
                                .append(" tried to use frame")
                                .append(l)
                                .append(" but only ")
                                .append(animFrameLists[j][k + i1 & 7].length)
                                .append(" frames exist").toString();
                    }
                    word0 = animFrameLists[j][k + i1 & 7][l];
                } else if (animFrameLists[j][k - i1 & 7] != null) {
                    word0 = animFrameLists[j][k - i1 & 7][l];
                } else {
                    i1++;
                }
            } catch (Exception _ex) {
                return word0;
            }
        } while (word0 == -1);
        return word0;
    }

    public static void advanceFrame(int[] is) {
        int j = is[63];
        int i;
        if ((i = ++is[62] / getFrameDuration(j)) >= getFrameCount(j)) {
            if (animHeaders[j][2] == 1) {
                is[62] = 0;
                return;
            }
            is[62] = getFrameCount(j) * getFrameDuration(j) - 1;
        }
    }

    public static int getFrameSpan(int i) {
        return getFrameRight(i) - getFrameLeft(i);
    }

    public static int getFrameLeft(int i) {
        return animHeaders[i][3] * (GameCore.frameRate / 12);
    }

    public static int getFrameDuration(int i) {
        return animHeaders[i][5] * (GameCore.frameRate / 12);
    }

    public static int getFrameCount(int i) {
        return animHeaders[i][6];
    }

    public static int getFrameRight(int i) {
        return animHeaders[i][4] * (GameCore.frameRate / 12);
    }

    public static byte[] buildPalette(int[] ai) {

        byte[] data = new byte[93];
        int i = 0;
        int k = 3;
        for (int i1 = 0; i1 < 9; i1++) {

            int l = 3;
            if (i1 == 6) {
                l = 6;
            }
            for (int j1 = 0; j1 < l; j1++) {

                for (int k1 = 0; k1 < 3; k1++) {

                    int l1;
                    if (i1 != 7) {

                        int i2;
                        l1 = ai[i] >> (2 - k1 << 3) & 0xff;
                        if (i1 == 6) {
                            if (l1 > 80) {
                                i2 = l1 - j1 * 25;
                            } else {
                                i2 = l1 - j1 * 15;
                            }
                        } else {
                            i2 = l1 - (50 - j1 * 10) * j1;
                        }
                        if ((l1 = i2) < 0) {
                            l1 = 0;
                        }
                    } else {
                        l1 = AssetHost.PRESET_COLOURS[ai[i] * 9 + j1 * 3 + k1] & 0xff;
                    }
                    if (k < 93) {
                        data[k + k1] = (byte) l1;
                    }
                }

                k += 3;
            }

            i++;
        }

        return data;
    }

    private static GameImage createRecolouredSurface(byte[] data, int trans, int[] ai, boolean lowColors) {
        int i = 0;
        int j = 0;
        int k = lowColors ? 2 : 4;
        for (int l = 0; l < k; l++) {
            for (int i1 = 0; i1 < 4; i1++) {
                for (int j1 = 0; j1 < 3; j1++) {
                    int k1;
                    data[41 + j1 + j] = (byte) ((k1 = (k1 = ai[i] >> (2 - j1 << 3) & 0xff)
                            - (45 - i1 * 3) * i1 * 1000 / 1200) >= 0 ? k1 : 0);
                }

                j += 3;
            }

            i++;
        }

        Sprite.updateChecksum(data, 41);
        return GameImage.createImage(data, 0, trans);
    }

    public static void openBox() {
        lastBox = -1;
        lastSub = -1;
    }
    
    public static void showMessage(int i, int j, int k, int box, int l, int load, int textYValue, boolean camera) {
        // The same box and sub-index shown again is ignored; openBox clears this guard.
        if (lastBox == box && lastSub == l) {
            return;
        }
        lastBox = box;
        lastSub = l;
        cameraFlag = camera;
        if (boxState == 5 && i == 0) {
            boxState = i;
            int width = screenWidth;
            int boxHeight = 48;
            int height = screenHeight;
            int offset = 12;
            messageBoxX = width + 24;
            messageBoxY = height - boxHeight - offset;
            nextBoxIcon = k;
            boxIcon = 0;
            iconScale = 100;
            fadeDir = -1;
        }
        if (box > 0) {
            loadState = load;
            textY = textYValue;
            textLength = (boxText = AppState.resolveString(boxText, box, l)).length();
            if (BattleController.matchState == 6) {
                if (box == 877) {
                    Random random;
                    hudState = (random = new Random()).nextInt(5) + 1;
                    BattleController.challenge1Done = false;
                    BattleController.challenge2Done = false;
                    BattleController.challenge3Done = false;
                    BattleController.challenge4Done = false;
                    BattleController.challenge5Done = false;
                    switch (hudState) {
                        case 1:
                            challengeText = AppState.resolveString(challengeText, 887, l);
                            break;
                        case 2:
                            challengeText = AppState.resolveString(challengeText, 888, l);
                            break;
                        case 3:
                            challengeText = AppState.resolveString(challengeText, 889, l);
                            break;
                        case 4:
                            challengeText = AppState.resolveString(challengeText, 890, l);
                            break;
                        case 5:
                            challengeText = AppState.resolveString(challengeText, 891, l);
                            break;
                        default:
                            challengeText = AppState.resolveString(challengeText, 887, l);
                            break;
                    }
                    boxText = new Label(new StringBuffer().append(boxText).append(" ").append(challengeText).toString());
                } else {
                    if (box == 878) {
                        if ((BattleController.challenge1Done) | BattleController.challenge2Done | BattleController.challenge3Done
                                | BattleController.challenge4Done | BattleController.challenge5Done) {
                            challengeText = AppState.resolveString(challengeText, 892, l);
                            boxText = boxText.append(" ").append(challengeText).append(" ")
                                    .appendNumber(BattleController.bonusPoints).append(" points");
                        }
                    }
                }
            }
            if (BattleController.matchState == 4 && box == 55) {
                challengeText = AppState.resolveString(challengeText, 892, l);
                boxText = boxText.append(" ").append(challengeText).append(" points");
            }
            textLength = boxText.length();
            // Clears the nine layout results before AppState.layout fills them.
            for (int idx = 0; idx < 9; idx++) {
                boxValues[idx] = 0;
            }
            int startX;
            if (camera) {
                startX = (screenWidth >> 1) + 24;
            } else {
                startX = 48;
            }
            AppState.layoutMenuEntry(boxValues, 2, startX, messageBoxY, screenWidth - 48, 48, boxText, loadState, camera, 2, 48, false);
        }
        hudTimer = j;
    }

    private static void drawScaledImage(Graphics g, GameImage g1, int i, int j, int k) {
        int l = (g1.getWidth() >> 1) - (k >> 1);
        int i1 = g1.getWidth() * 1000 / k;
        g.setClip(0, 0, 240, 320);
        for (int j1 = 0; j1 < k; j1++) {
            int k1 = i1 * j1 / 1000;
            Sprite.drawRegion(g, g1, i + j1 + l, j, 1, g1.getHeight(), k1, 0, 0);
        }

    }

    public static void resetState() {
        GameScreenRenderer.boxState = 5;
    }

    /** The match clock as the HUD shows it: the time after a scorer's name. */
    public static Label matchClockText;
    private static Label secondsText;
    private static Label hundredthsText;
    private static int lineHeightBase;
    private static int boxWidth;
    private static int boxCount;
    private static Label boxText;
    private static int messageHoldTime;
    private static boolean active;
    private static int messageLine;
    private static int messageGroup;
    private static int animTimer;
    static int mode;
    public static int eventMessageTime;
    public static int lastChoice;
    private static int cardMessageGroup;
    private static int cardMessageLine;

    /**
     * Updates the banner text lines for newMode and, when isActive, chooses a message group and a
     * random line of it in messageLine. managerPose is changed only by modes 10 to 13.
     */
    public static void announceEvent(boolean isActive, int newMode) {
        short scoreA = Board.teamStats[0][6];
        short scoreB = Board.teamStats[1][6];
        int scoreGap = 0;
        if (BattleController.gameMode != 3) {
            scoreGap = Board.teamStats[BattleController.homeIndex()][6] - Board.teamStats[BattleController.awayIndex()][6];
        }
        int pointDiff = 0;
        if (AppState.matchType == 1) {
            pointDiff = AppState.leftPoints - AppState.rightPoints;
        }
        int baseFrame = -1;
        int frameCount = -1;
        // The message timer restarts from messageHoldTime on every call. messageHoldTime is 120, or 60 when the
        // frame rate is 12.
        messageTimer = messageHoldTime;
        mode = newMode;
        int nearGoal = 0;
        // Remap modes 10/11 depending on ball position or a pending event
        if (mode == 11 || mode == 10) {
            int ballDist = BattleController.ballPositions[BattleController.ballIndex] + BattleController.ballOffset;
            if (scoreA + scoreB == 1 && (ballDist < 10 || ballDist > 80)) {
                if (mode == 10) {
                    mode = 12;
                } else {
                    mode = 13;
                }
                if (ballDist < 10) {
                    nearGoal = 1;
                }
            } else if (BattleController.pendingEvent > 0) {
                switch (BattleController.pendingEvent) {
                    case 1:
                        mode = 19;
                        break;
                    case 2:
                        mode = 20;
                        break;
                    case 3:
                        mode = 18;
                        break;
                    case 4:
                        mode = 23;
                        break;
                    case 5:
                        mode = 21;
                        break;
                    case 6:
                        mode = 28;
                        break;
                    case 7:
                        mode = 24;
                        break;
                    case 8:
                        mode = 22;
                        break;
                    case 9:
                        mode = 26;
                        break;
                    case 10:
                        mode = 27;
                        break;
                }
                BattleController.pendingEvent = 0;
            }
        }
        messageGroup = -1;
        if (BattleController.gameMode != 4 && BattleController.gameMode != 2) {
            active = isActive;
            switch (mode) {
                case 0:
                    if (AppState.matchType == 3) {
                        AppState.labelBuffers[0][2] = AppState.copyText(AppState.labelBuffers[0][2], AppState.teamNames[BattleController.homeIndex()]);
                        AppState.labelBuffers[0][3] = AppState.copyText(AppState.labelBuffers[0][3], AppState.teamNames[BattleController.awayIndex()]);
                    } else if (AppState.matchType == 1) {
                        Controls.setFocus(AppState.variant, AppState.leftTablePosition, AppState.rightTablePosition, 0);
                        AppState.labelBuffers[0][1] = AppState.makeText(AppState.labelBuffers[0][1], Board.teamStats[BattleController.homeIndex()][6] + "-" + Board.teamStats[BattleController.awayIndex()][6]);
                        AppState.labelBuffers[0][2] = AppState.copyText(AppState.labelBuffers[0][2], AppState.teamNames[BattleController.homeIndex()]);
                        AppState.labelBuffers[0][3] = AppState.copyText(AppState.labelBuffers[0][3], AppState.teamNames[BattleController.awayIndex()]);
                    } else {
                        AppState.labelBuffers[0][0] = AppState.copyText(AppState.labelBuffers[0][0], AppState.teamNames[BattleController.homeIndex()]);
                        AppState.labelBuffers[0][2] = AppState.copyText(AppState.labelBuffers[0][2], AppState.teamNames[BattleController.awayIndex()]);
                        AppState.setNameLabel(0, 1, MathUtil.abs(pointDiff));
                    }
                    break;
                case 1:
                    AppState.labelBuffers[0][0] = AppState.copyText(AppState.labelBuffers[0][0], AppState.teamNames[BattleController.homeIndex()]);
                    AppState.labelBuffers[0][1] = AppState.copyText(AppState.labelBuffers[0][1], AppState.teamNames[BattleController.awayIndex()]);
                    AppState.labelBuffers[0][2] = AppState.makeText(AppState.labelBuffers[0][2], "" + Board.teamStats[BattleController.homeIndex()][6]);
                    AppState.labelBuffers[0][3] = AppState.makeText(AppState.labelBuffers[0][3], "" + Board.teamStats[BattleController.awayIndex()][6]);
                    break;
                case 2:
                    AppState.labelBuffers[0][0] = AppState.copyText(AppState.labelBuffers[0][0], AppState.teamNames[BattleController.homeIndex()]);
                    AppState.labelBuffers[0][1] = AppState.copyText(AppState.labelBuffers[0][1], AppState.teamNames[BattleController.awayIndex()]);
                    AppState.labelBuffers[0][5] = AppState.makeText(AppState.labelBuffers[0][5], "" + MathUtil.abs(scoreGap));
                    break;
                case 3:
                    if (AppState.matchType == 3) {
                        AppState.labelBuffers[0][0] = AppState.copyText(AppState.labelBuffers[0][0], AppState.teamNames[BattleController.homeIndex()]);
                        AppState.labelBuffers[0][1] = AppState.makeText(AppState.labelBuffers[0][1], Board.teamStats[BattleController.homeIndex()][6] + "-" + Board.teamStats[BattleController.awayIndex()][6]);
                        AppState.labelBuffers[0][2] = AppState.copyText(AppState.labelBuffers[0][2], AppState.teamNames[BattleController.homeIndex()]);
                        AppState.labelBuffers[0][3] = AppState.copyText(AppState.labelBuffers[0][3], AppState.teamNames[BattleController.awayIndex()]);
                    } else {
                        AppState.labelBuffers[0][0] = AppState.copyText(AppState.labelBuffers[0][0], AppState.teamNames[BattleController.homeIndex()]);
                        AppState.labelBuffers[0][1] = AppState.makeText(AppState.labelBuffers[0][1], Board.teamStats[BattleController.homeIndex()][6] + "-" + Board.teamStats[BattleController.awayIndex()][6]);
                        AppState.labelBuffers[0][2] = AppState.copyText(AppState.labelBuffers[0][2], AppState.teamNames[BattleController.homeIndex()]);
                        AppState.labelBuffers[0][3] = AppState.copyText(AppState.labelBuffers[0][3], AppState.teamNames[BattleController.awayIndex()]);
                        AppState.labelBuffers[0][5] = AppState.makeText(AppState.labelBuffers[0][5], "" + MathUtil.abs(scoreGap));
                    }
                    break;
                case 5:
                    AppState.labelBuffers[0][0] = AppState.copyText(AppState.labelBuffers[0][0], AppState.getTextForSlot(BattleController.messageTable));
                    break;
                case 8:
                    AppState.labelBuffers[0][0] = AppState.copyText(AppState.labelBuffers[0][0], AppState.teamNames[BattleController.homeIndex()]);
                    AppState.labelBuffers[0][1] = AppState.copyText(AppState.labelBuffers[0][1], AppState.teamNames[BattleController.awayIndex()]);
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                    int[] palette;
                    if ((palette = Board.palette) == null || mode == 11 || mode == 13) {
                        palette = Board.lastToucher();
                    }
                    AppState.labelBuffers[0][0] = AppState.copyText(AppState.labelBuffers[0][0], AppState.getTextForSlot(palette));
                    AppState.labelBuffers[0][1] = AppState.makeText(AppState.labelBuffers[0][1], Board.teamStats[BattleController.homeIndex()][6] + "-" + Board.teamStats[BattleController.awayIndex()][6]);
                    AppState.labelBuffers[0][2] = AppState.copyText(AppState.labelBuffers[0][2], AppState.teamNames[BattleController.homeIndex()]);
                    AppState.labelBuffers[0][3] = AppState.copyText(AppState.labelBuffers[0][3], AppState.teamNames[BattleController.awayIndex()]);
                    AppState.labelBuffers[0][4] = AppState.makeText(AppState.labelBuffers[0][4], "" + MathUtil.abs(scoreGap));
                    break;
            }
            // The text lines above are filled even when inactive. Only the clip pick is skipped,
            // and messageLine ends as -1.
            if (!active) {
                messageLine = -1;
                return;
            }
            messageLine = -1;
            if (mode >= 0) {
                switch (mode) {
                    case 0:
                        messageGroup = 574;
                        switch (AppState.matchType) {
                            case 1:
                                switch (AppState.variant) {
                                    case 0:
                                        messageGroup = 759;
                                        baseFrame = 0;
                                        frameCount = 2;
                                        if (pointDiff < -3) {
                                            baseFrame = 2;
                                            frameCount = 1;
                                        } else if (pointDiff > 3) {
                                            baseFrame = 3;
                                            frameCount = 1;
                                        }
                                        break;
                                    case 1:
                                        messageGroup = 802;
                                        baseFrame = 0;
                                        frameCount = 1;
                                        break;
                                    case 2:
                                        messageGroup = 763;
                                        if (Controls.isHeld()) {
                                            baseFrame = 0;
                                            frameCount = 2;
                                        } else {
                                            baseFrame = 2;
                                            frameCount = 6;
                                            if (pointDiff < -3) {
                                                baseFrame = 9;
                                                frameCount = 1;
                                            } else if (pointDiff > 3) {
                                                baseFrame = 8;
                                                frameCount = 1;
                                            }
                                        }
                                        break;
                                }
                                break;
                            case 2:
                                baseFrame = 0;
                                frameCount = 2;
                                break;
                            case 3:
                                messageGroup = 763;
                                switch (AppState.kind) {
                                    case 2:
                                        baseFrame = 15;
                                        frameCount = 3;
                                        break;
                                    case 4:
                                        baseFrame = 13;
                                        frameCount = 2;
                                        break;
                                    case 8:
                                        baseFrame = 12;
                                        frameCount = 1;
                                        break;
                                    case 16:
                                        baseFrame = 10;
                                        frameCount = 2;
                                        break;
                                }
                                break;
                        }
                        messageLine = baseFrame + (MathUtil.nextRandom() & 255) % frameCount;
                        // Clearing baseFrame stops the shared pick after the switch from running a
                        // second time and overwriting messageLine.
                        baseFrame = -1;
                        break;
                    case 1:
                        messageGroup = 587;
                        frameCount = 1;
                        int roll = MathUtil.nextRandom() & 255;
                        messageLine = 0 + 0;
                        baseFrame = -1;
                        break;
                    case 2:
                        messageGroup = 588;
                        if (scoreGap <= -2) {
                            baseFrame = 5;
                            frameCount = 4;
                        } else if (scoreGap == -1) {
                            baseFrame = 0;
                            frameCount = 5;
                        } else if (scoreGap == 1) {
                            baseFrame = 14;
                            frameCount = 6;
                        } else if (scoreGap >= 2) {
                            baseFrame = 9;
                            frameCount = 5;
                        } else if (scoreGap == 0) {
                            if (Board.teamStats[0][6] <= 1) {
                                baseFrame = 20;
                                frameCount = 5;
                            } else {
                                baseFrame = 25;
                                frameCount = 4;
                            }
                        }
                        break;
                    case 3:
                        if (AppState.matchType == 3) {
                            messageGroup = 789;
                            if (scoreGap < 0) {
                                switch (AppState.kind) {
                                    case 2:
                                        baseFrame = 11;
                                        frameCount = 2;
                                        break;
                                    case 4:
                                    case 8:
                                    case 16:
                                        baseFrame = 7;
                                        frameCount = 4;
                                        break;
                                }
                            } else if (scoreGap > 0) {
                                switch (AppState.kind) {
                                    case 2:
                                        baseFrame = 5;
                                        frameCount = 2;
                                        break;
                                    case 4:
                                        baseFrame = 4;
                                        frameCount = 1;
                                        break;
                                    case 8:
                                        baseFrame = 2;
                                        frameCount = 2;
                                        break;
                                    case 16:
                                        baseFrame = 0;
                                        frameCount = 2;
                                        break;
                                }
                            }
                        } else if (AppState.matchType == 1) {
                            switch (AppState.variant) {
                                case 0:
                                case 2:
                                    messageGroup = 781;
                                    if (scoreGap < 0) {
                                        if (scoreGap < -2) {
                                            baseFrame = 7;
                                            frameCount = 1;
                                            break;
                                        }
                                        baseFrame = 6;
                                        frameCount = 1;
                                        break;
                                    } else if (scoreGap == 0) {
                                        if (Board.teamStats[0][6] == 0) {
                                            baseFrame = 3;
                                            frameCount = 2;
                                            break;
                                        }
                                        baseFrame = 5;
                                        frameCount = 1;
                                        break;
                                    } else if (scoreGap >= 2) {
                                        baseFrame = 0;
                                        frameCount = 2;
                                        break;
                                    } else {
                                        baseFrame = 2;
                                        frameCount = 1;
                                        break;
                                    }
                                case 1:
                                    if (scoreGap < 0) {
                                        messageGroup = 803;
                                    } else if (scoreGap == 0) {
                                        messageGroup = 642;
                                    } else if (AppState.flag == 1) {
                                        messageGroup = 805;
                                    } else {
                                        messageGroup = 804;
                                    }
                                    baseFrame = 0;
                                    frameCount = 1;
                                    break;
                            }
                        } else {
                            messageGroup = 619;
                            if (scoreGap < -2) {
                                baseFrame = 21;
                                frameCount = 2;
                            } else if (scoreGap == -2) {
                                baseFrame = 20;
                                frameCount = 1;
                            } else if (scoreGap == -1) {
                                baseFrame = 19;
                                frameCount = 1;
                            } else if (scoreGap == 1) {
                                baseFrame = 0;
                                frameCount = 4;
                            } else if (scoreGap == 2) {
                                baseFrame = 4;
                                frameCount = 3;
                            } else if (scoreGap > 2) {
                                baseFrame = 7;
                                frameCount = 3;
                            } else if (scoreGap == 0) {
                                if (Board.teamStats[0][6] == 0) {
                                    baseFrame = 10;
                                    frameCount = 4;
                                } else if (Board.teamStats[0][6] == 1) {
                                    baseFrame = 14;
                                    frameCount = 3;
                                } else {
                                    baseFrame = 17;
                                    frameCount = 2;
                                }
                            }
                        }
                        break;
                    case 4:
                        messageGroup = 642;
                        baseFrame = 0;
                        frameCount = 1;
                        break;
                    case 5:
                        messageGroup = 648;
                        frameCount = 2;
                        messageLine = 0 + (MathUtil.nextRandom() & 255) % 2;
                        baseFrame = -1;
                        break;
                    case 6:
                        messageGroup = 643;
                        baseFrame = 0;
                        frameCount = 1;
                        break;
                    case 7:
                        messageGroup = 646;
                        baseFrame = 0;
                        frameCount = 2;
                        break;
                    case 8:
                        messageGroup = 644;
                        if (Board.teamStats[BattleController.homeIndex()][15] < Board.teamStats[BattleController.awayIndex()][15]) {
                            baseFrame = 1;
                            frameCount = 1;
                            break;
                        }
                        baseFrame = 0;
                        frameCount = 1;
                        break;
                    case 10:
                        messageGroup = 702;
                        if (scoreGap < -2) {
                            managerPose = 5;
                            baseFrame = 20;
                            frameCount = 2;
                            break;
                        } else if (scoreGap == -2) {
                            managerPose = 5;
                            baseFrame = 20;
                            frameCount = 2;
                            break;
                        } else if (scoreGap == -1) {
                            managerPose = 4;
                            baseFrame = 10;
                            frameCount = 1;
                            break;
                        } else if (scoreGap == 0) {
                            managerPose = 3;
                            baseFrame = 0;
                            frameCount = 4;
                            break;
                        } else if (scoreGap == 1) {
                            managerPose = 2;
                            baseFrame = 6;
                            frameCount = 2;
                            break;
                        } else if (scoreGap == 2) {
                            managerPose = 2;
                            baseFrame = 15;
                            frameCount = 1;
                            break;
                        } else if (scoreGap > 2) {
                            managerPose = 2;
                            baseFrame = 17;
                            frameCount = 2;
                            break;
                        }
                        break;
                    case 11:
                        messageGroup = 702;
                        // Every gap value chooses animation 650, frame 50. Only managerPose
                        // depends on the gap.
                        if (scoreGap < -2) {
                            managerPose = 5;
                            messageGroup = 650;
                            baseFrame = 50;
                            frameCount = 1;
                            break;
                        } else if (scoreGap == -2) {
                            managerPose = 5;
                            messageGroup = 650;
                            baseFrame = 50;
                            frameCount = 1;
                            break;
                        } else if (scoreGap == -1) {
                            managerPose = 4;
                            messageGroup = 650;
                            baseFrame = 50;
                            frameCount = 1;
                            break;
                        } else if (scoreGap == 0) {
                            managerPose = 3;
                            messageGroup = 650;
                            baseFrame = 50;
                            frameCount = 1;
                            break;
                        } else if (scoreGap == 1) {
                            managerPose = 2;
                            messageGroup = 650;
                            baseFrame = 50;
                            frameCount = 1;
                            break;
                        } else if (scoreGap == 2) {
                            managerPose = 2;
                            messageGroup = 650;
                            baseFrame = 50;
                            frameCount = 1;
                            break;
                        } else if (scoreGap > 2) {
                            managerPose = 2;
                            messageGroup = 650;
                            baseFrame = 50;
                            frameCount = 1;
                            break;
                        }
                        break;
                    case 12:
                        messageGroup = 725;
                        managerPose = 2;
                        if (nearGoal != 0) {
                            baseFrame = 0;
                            frameCount = 1;
                            break;
                        } else if (scoreGap < 0) {
                            baseFrame = 5;
                            frameCount = 2;
                            break;
                        } else if (scoreGap == 0) {
                            baseFrame = 7;
                            frameCount = 2;
                            break;
                        } else {
                            baseFrame = 3;
                            frameCount = 2;
                            break;
                        }
                    case 13:
                        messageGroup = 725;
                        managerPose = 3;
                        if (nearGoal != 0) {
                            baseFrame = 1;
                            frameCount = 2;
                            break;
                        }
                        baseFrame = 9;
                        frameCount = 1;
                        break;
                    case 16:
                        messageGroup = 650;
                        baseFrame = 8;
                        frameCount = 3;
                        break;
                    case 17:
                        messageGroup = 650;
                        baseFrame = 20;
                        frameCount = 4;
                        break;
                    case 18:
                        messageGroup = 650;
                        baseFrame = 12;
                        frameCount = 3;
                        break;
                    case 19:
                        messageGroup = 650;
                        baseFrame = 41;
                        frameCount = 3;
                        break;
                    case 20:
                        messageGroup = 650;
                        baseFrame = 44;
                        frameCount = 2;
                        break;
                    case 24:
                        messageGroup = 650;
                        baseFrame = 32;
                        frameCount = 3;
                        break;
                    case 25:
                        messageGroup = 650;
                        baseFrame = 46;
                        frameCount = 2;
                        break;
                    case 26:
                        messageGroup = 650;
                        baseFrame = 35;
                        frameCount = 6;
                        break;
                    case 27:
                        messageGroup = 650;
                        baseFrame = 0;
                        frameCount = 5;
                        break;
                    case 28:
                        messageGroup = 650;
                        baseFrame = 15;
                        frameCount = 4;
                        break;
                    case 29:
                        messageGroup = 650;
                        baseFrame = 11;
                        frameCount = 1;
                        break;
                }
                // A negative baseFrame means a case already set messageLine, or no case matched;
                // either way no further clip is drawn here.
                if (baseFrame >= 0) {
                    // Worked example: baseFrame 14 with frameCount 6 gives messageLine in 14..19.
                    // The mask keeps the modulo non-negative.
                    messageLine = baseFrame + (MathUtil.nextRandom() & 255) % frameCount;
                }
            }
        } else {
            active = false;
        }
    }

    /**
     * Loads one stage of HUD assets, as chosen by stage. Stages 0 and 1 depend on screen size and
     * the frame rate already being set. Any other stage value does nothing.
     */
    private static void loadHudStage(int stage) {
        try {
            switch (stage) {
                case 0:
                    // The arrows at both ends of the possession bar; loadStage lays the bar out from them.
                    if (MatchSetup.arrowImages == null) {
                        MatchSetup.arrowImages = new GameImage[]{ResourceLoader.loadImage("/arrow_left.png"), ResourceLoader.loadImage("/arrow_right.png")};
                    }
                    byte[] data = ResourceLoader.readBytes("/pointers_newpal.bin");
                    int recordSize = (data[4] & 255) | ((data[5] & 255) << 8);
                    int recordCount = (data.length - 8) / recordSize;
                    pointersSprite = Sprite.load("/pointers_new.spr", data, 8, recordSize / 3, recordCount, true);
                    offsideSprite = Sprite.load("/offside.png");
                    pointerSlots = new short[8];
                    pointerBlink = new boolean[4];
                    rowHeight = 12;
                    lineHeight = 12 - 3;
                    lineHeightBase = lineHeight + 1;
                    // The possession bar sits one row below the top edge.
                    panelBaseY = rowHeight;
                    matchClockText = new Label(6, 1);
                    matchClockText.setText(" 00:00");
                    scoreDigits = new Label(2, 1);
                    scoreDigits.setText("00");
                    secondsText = new Label(3, 1);
                    secondsText.setText("00:");
                    hundredthsText = new Label(2, 1);
                    hundredthsText.setText("00");
                    scoreText = new Label(8, 1);
                    mcardsSprite = Sprite.load("/mcards.spr");
                    playerBarIcon = Sprite.load("/plr_bar.png");
                    scoreIcon = Sprite.load("/score.png");
                    hudBackground = Sprite.load("/plrname.png");
                    // hudY and badgeY are derived from screenHeight and the HUD background
                    // width. Example: height 240 and width 100 give 127, with the badge at 139.
                    hudY = (screenHeight - hudBackground.frameWidth(0)) - 13;
                    badgeY = hudY + 12;
                    if (BattleController.gameMode == 5) {
                        stopwatchIcon = Sprite.load("/stopwatch.png");
                    }
                    messageHoldTime = 120;
                    if (GameCore.frameRate == 12) {
                        messageHoldTime = 120 / 2;
                    }
                    eventMessageTime = 48;
                    if (GameCore.frameRate == 12) {
                        eventMessageTime = 48 / 2;
                    }
                    break;
                case 1:
                    penScoresSprite = Sprite.load("/penscores.spr");
                    boxIcons = new GameImage[4];
                    for (int idx = 0; idx < 4; idx++) {
                        boxIcons[idx] = ResourceLoader.loadImage("/box_icon" + idx + ".png");
                    }
                    boxText = new Label();
                    challengeText = new Label();
                    boxValues = new int[9];
                    // The box slides boxWidth pixels and fades boxCount percent a frame: at 24 frames a
                    // second 10 and 24. A frame rate below 3 gives width 0, and the divide
                    // then throws.
                    boxWidth = (GameCore.frameRate * 10) / 24;
                    boxCount = screenWidth / boxWidth;
                    boxState = 5;
                    lastBox = -1;
                    break;
                case 2:
                    Sprite.load("/skill_bar.spr");
                    powerBarSprite = Sprite.load("/shootbar.spr");
                    // Start and end markers drawn in match state 19.
                    aimSprite = Sprite.load("/start_marker.png");
                    targetSprite = Sprite.load("/end_marker.png");
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets the pointer for actions 5 to 9. Only actions 8 and 9 reuse lastChoice to show a
     * message, and only when lastChoice is non-negative. Action 9 lasts 30 ticks and the others
     * 120, halved when the frame rate is 12.
     */
    public static void showCard(int action) {
        int choice = -1;
        AppState.labelBuffers[0][0] = AppState.copyText(AppState.labelBuffers[0][0], AppState.teamNames[BattleController.homeIndex()]);
        int index = Board.ball[10];
        int[] row = Board.players[index & 1][index >> 1];
        if (action != 5) {
            AppState.labelBuffers[0][1] = AppState.copyText(AppState.labelBuffers[0][1], AppState.getTextForSlot(row));
        }
        int duration = 120;
        switch (action) {
            case 5:
                managerPose = 2;
                break;
            case 6:
                managerPose = 0;
                break;
            case 7:
                managerPose = 1;
                break;
            case 8:
                managerPose = 0;
                choice = lastChoice;
                break;
            case 9:
                managerPose = 2;
                choice = lastChoice;
                duration = 30;
                break;
        }
        if (choice >= 0) {
            if (action == 8) {
                cardMessageGroup = 808;
            } else {
                cardMessageGroup = 824;
            }
            cardMessageLine = choice;
            if (GameCore.frameRate == 12) {
                duration /= 2;
            }
            showMessage(0, duration, 3, cardMessageGroup, cardMessageLine, 1, 1, false);
        }
    }

    private static byte[] byteTable;
    public static boolean enabled;
    private static int[] lookupTable;
    private static int markerMarginX;
    private static int markerMarginY;
    private static int[][] replayMarker;
    private static int frameTimer;
    private static int[][] cornerPoints;
    private static int[] frameTable;
    private static int cameraLead;
    private static int leftLimit;
    private static int rightLimit;
    private static int anchorX;
    private static int anchorY;
    private static int stepX;
    private static int stepY;
    private static int lastMode;
    private static int speedLimit;
    private static int[] cameraTargetPlayer;
    private static int cameraAimX;
    private static boolean clampView;
    public static boolean skipMove;
    private static int prevCamX;
    private static int prevCamY;
    private static int cameraHoldTimer;
    private static int[] cameraPath;
    private static Sprite spriteSheet;
    private static GameImage imageStore;
    public static int boxState;
    private static int messageTimer;
    public static int blinkIndex;
    private static int blinkCounter;
    private static int[] blinkPeriods;
    // Screen position {x, y} of every drawable slot
    private static int[][] spritePos;
    private static int drawCount;
    private static int[] spriteDepth;
    private static int offscreenMarker;
    private static int tickCycle;
    private static int stepSkipped;
    public static int stepDelay;
    private static int[] stepTable;
    private static int stepIndex;
    private static int stepLimit;
    private static int pointerX;
    private static int pointerY;
    public static boolean finished;

    /**
     * Per-frame camera tracking, sprite projection and draw ordering for the match view.
     */
    public static void updateScene() {
        if (GameCore.gameState == 7) {
            return;
        }

        // The manager shows his two frames in turn, each for managerAnimLengths[mood] ticks.
        if (++tickAccum >= managerAnimLengths[managerPose] << 1) {
            tickAccum = 0;
        }
        // A lesson's question is answered with fire or the left soft key (1) or the right one (2).
        if (!boxVisible && boxChoice == 0) {
            if ((GameCore.keyState & 80) != 0) {
                boxChoice = 1;
            } else if ((GameCore.keyState & 32) != 0) {
                boxChoice = 2;
            }
        }

        Board.ball[9] = 0;
        cameraHoldTimer--;
        flipped = false;
        snapY = false;
        speedLimit = 7;
        dragMode = false;

        // Choose the camera mode from the current game phase
        switch (BattleController.matchState) {
            case 1:
                switch (BattleController.subState) {
                    case 1:
                    case 55:
                        cameraMode = 3;
                        cameraAimX = Board.players[0][0][0] - 6400;
                        cameraAimY = Board.players[0][0][1];
                        break;

                    case 2:
                        if (AppState.demoMode) {
                            BattleController.resetTeams();
                            BattleController.controllers[1].actionTimer = 0;
                            BattleController.controllers[0].actionTimer = 0;
                            BattleController.controllers[1].busy = false;
                            BattleController.controllers[0].busy = false;
                        } else if (BattleController.restartState == 0) {
                            cameraMode = 3;
                            cameraAimX = 12311;
                            if (Board.players[0][5][0] < 12311) {
                                cameraMode = 2;
                                cameraTargetPlayer = Board.players[0][5];
                                skipMove = false;
                            } else {
                                cameraMode = 3;
                                cameraAimX = 12311;
                            }
                        } else {
                            cameraMode = 0;
                        }
                        break;

                    case 3:
                    case 4:
                        cameraMode = 0;
                        break;

                    case 5:
                        if (BattleController.restartPlayer != null) {
                            cameraMode = 2;
                            cameraTargetPlayer = BattleController.restartPlayer;
                            skipMove = false;
                        }
                        break;

                    case 8:
                        if (cameraMode == 12) {
                            break;
                        }
                        cameraMode = 12;
                        cameraTargetPlayer = Board.players[BattleController.focusTeam][BattleController.focusIndex];
                        clampView = false;
                        break;

                    case 11:
                        if (cameraMode != 5 && cameraMode != 6 && cameraMode != 7 && cameraMode != 8 && cameraMode != 9) {
                            cameraAimX = cameraPath[2];
                            if (BattleController.getCurrentSide() == 0) {
                                cameraAimY = cameraPath[1];
                            } else {
                                cameraAimY = cameraPath[0];
                            }
                            flipped = false;
                            snapY = false;
                            speedLimit = 4;
                            cameraMode = 5;
                            skipMove = true;
                            clampView = false;
                        }

                        adjustCameraAimY();
                        break;

                    case 20:
                        cameraMode = 0;
                        clampView = false;
                        break;

                    case 31:
                        if (BattleController.secondPlayer != null) {
                            cameraMode = 2;
                            cameraTargetPlayer = BattleController.secondPlayer;
                            skipMove = false;
                        }
                        break;

                    case 54:
                        cameraMode = 3;
                        cameraAimX = Board.players[1][0][0] - 6400;
                        cameraAimY = Board.players[1][0][1];
                        break;

                    default:
                        break;
                }
                break;

            case 2:
                if (BattleController.playMode != 2) {
                    if (!BattleController.isHalted() && !Board.isBallLoose() && !Board.isBallInAir()) {
                        if ((cameraTargetPlayer = Board.findFocusPlayer()) != null
                                && MathUtil.distance(cameraTargetPlayer, Board.ball) >> 8 < 512) {
                            cameraMode = 2;
                        } else {
                            cameraMode = 0;
                        }
                    } else if (BattleController.isHalted()) {
                        cameraMode = 0;
                        clampView = true;
                    } else {
                        cameraMode = 1;
                        clampView = true;
                    }
                } else if (BattleController.isHalted() || Board.isBallLoose() || Board.isBallInAir()) {
                    cameraMode = 0;
                    clampView = true;
                } else if ((cameraTargetPlayer = Board.findFocusPlayer()) == null) {
                    cameraMode = 0;
                }
                break;

            case 5:
                if (BattleController.activePlayer != null && BattleController.activePlayer[28] == 11) {
                    cameraMode = 2;
                    cameraTargetPlayer = BattleController.activePlayer;
                } else if (Board.getControlType(BattleController.controlSide) == 2
                        && !BattleController.controllers[BattleController.controlSide].autoControlled) {
                    cameraMode = 2;
                    if ((cameraTargetPlayer = Board.findPassTarget(BattleController.activePlayer)) == null) {
                        cameraMode = 0;
                    }
                } else {
                    cameraMode = 0;
                }
                break;

            case 6:
            case 9:
                if (Board.getControlType(BattleController.controlSide) == 2) {
                    if (BattleController.subState == 27 && cameraHoldTimer <= 0) {
                        if (BattleController.controllers[BattleController.controlSide].aimState != 0) {
                            cameraMode = 13;
                        } else if (BattleController.targetPoint != null) {
                            cameraMode = 10;
                        }
                    } else if (BattleController.subState == 25) {
                        cameraMode = 0;
                        skipMove = true;
                        cameraHoldTimer = 24;
                    } else if (BattleController.subState == 28 || BattleController.subState == 18 || BattleController.subState == 19) {
                        cameraMode = 2;
                        cameraTargetPlayer = BattleController.activePlayer;
                    } else if (BattleController.subState == 26 || BattleController.subState == 17) {
                        if (BattleController.controllers[BattleController.controlSide].aimState != 0) {
                            cameraMode = 13;
                        } else {
                            cameraMode = 2;
                            if ((cameraTargetPlayer = Board.findPassTarget(BattleController.activePlayer)) == null) {
                                cameraMode = 0;
                            }
                        }
                    } else {
                        cameraMode = 0;
                    }
                }
                break;

            case 7:
            case 16:
                if (cameraMode != 11) {
                    cameraMode = 11;
                }
                break;

            case 8:
                if (animTick == 1) {
                    cameraMode = 3;
                    skipMove = true;
                    cameraAimX = 12311;
                    cameraAimY = 16007;
                } else if (animTick > 22) {
                    if (BattleController.activePlayer == null || (BattleController.subState != 12 && BattleController.subState != 13)) {
                        cameraMode = 0;
                    } else if (BattleController.activePlayer[28] == 12) {
                        if (BattleController.targetPoint != null) {
                            if (BattleController.controllers[BattleController.controlSide].aimState != 0) {
                                cameraMode = 13;
                            } else {
                                cameraMode = 10;
                            }
                        }
                    } else if (BattleController.passCounter == 0 && BattleController.targetPoint != null) {
                        cameraMode = 2;
                        cameraTargetPlayer = BattleController.activePlayer;
                    }
                }
                break;

            case 18:
                cameraMode = 3;
                skipMove = true;
                switch (BattleController.subState) {
                    case 48:
                        cameraMode = 2;
                        cameraTargetPlayer = BattleController.secondPlayer;
                        break;

                    case 49:
                        break;

                    case 53:
                        cameraMode = 0;
                        break;

                    default:
                        cameraAimX = 0;
                        cameraAimY = 16007;
                        clampView = false;
                }
                break;

            case 19: {
                int side = BattleController.getCurrentSide();
                cameraMode = 3;
                cameraAimX = Board.players[side][0][0] - 1792;
                cameraAimY = 16007;
                clampView = false;
                Board.ball[6] &= 0xFFFFFFDF;
                break;
            }

            default:
                cameraMode = 0;
        }

        // Work out the point the camera should aim at for the chosen mode
        switch (cameraMode) {
            case 0:
                if (Board.ball[1] > -768 && Board.ball[1] < 32783) {
                    cameraAimX = Board.ball[0];
                    cameraAimY = Board.ball[1] + (Board.ball[2] * -3780 >> 16);
                }
                break;

            case 1:
                if (Board.hasBallOwner() && Board.ballOwner != null
                        && BattleController.controllers[BattleController.controlSide].player != null
                        && Board.ballOwner == BattleController.controllers[BattleController.controlSide].player) {
                    cameraAimX = BattleController.controllers[BattleController.controlSide].player[0];
                    cameraAimY = BattleController.controllers[BattleController.controlSide].player[1] + (Board.ball[2] * -3780 >> 16);
                    break;
                }

                if (Board.ballOwner != null && Board.hasBallOwner()) {
                    cameraAimX = Board.ballOwner[0];
                    cameraAimY = Board.ballOwner[1] + (Board.ball[2] * -3780 >> 16);
                } else if (Board.ball[1] > -768 && Board.ball[1] < 32783) {
                    cameraAimX = Board.ball[0];
                    cameraAimY = Board.ball[1] + (Board.ball[2] * -3780 >> 16);
                }
                break;

            case 2:
                cameraAimX = cameraTargetPlayer[0];
                cameraAimY = cameraTargetPlayer[1];
                flipped = false;
                snapY = false;
                break;

            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                if (skipMove) {
                    break;
                }

                switch (cameraMode) {
                    case 6:
                        cameraAimX = cameraPath[5];
                        if (BattleController.getCurrentSide() == 0) {
                            cameraAimY = cameraPath[4];
                        } else {
                            cameraAimY = cameraPath[3];
                        }
                        adjustCameraAimY();
                        speedLimit = 4;
                        break;

                    case 7:
                        cameraAimX = cameraPath[8];
                        if (BattleController.getCurrentSide() == 0) {
                            cameraAimY = cameraPath[7];
                        } else {
                            cameraAimY = cameraPath[6];
                        }
                        adjustCameraAimY();
                        speedLimit = 4;
                        break;

                    case 8:
                        cameraAimX = -176;
                        flipped = true;
                        cameraAimY = cameraPath[10];
                        speedLimit = 5;
                        break;

                    default:
                        break;
                }

                dragMode = true;
                if (isAtTarget()) {
                    if (cameraMode == 9) {
                        levelDone = true;
                        break;
                    }

                    cameraMode++;
                }
                break;

            case 10:
                cameraAimX = BattleController.targetPoint[0];
                cameraAimY = BattleController.targetPoint[1];
                break;

            case 12:
                cameraAimX = cameraTargetPlayer[0] - 768;
                cameraAimY = cameraTargetPlayer[1];
                flipped = false;
                snapY = false;
                break;

            case 13:
                cameraAimX = BattleController.controllers[BattleController.controlSide].aimX;
                cameraAimY = BattleController.controllers[BattleController.controlSide].aimY;
                break;

            default:
                break;
        }

        if (clampView) {
            if (cameraAimX < 1536) {
                cameraAimX = 1536;
            }

            if (cameraAimX > 21806) {
                cameraAimX = 21806;
            }

            if (cameraAimY < 0) {
                cameraAimY = 0;
            }

            if (cameraAimY > BattleController.LENGTH) {
                cameraAimY = BattleController.LENGTH;
            }
        }

        projectToScreen(cameraAimX, cameraAimY, 0);

        // Lead the camera in the direction the ball owner is facing
        if ((cameraMode == 1 || cameraMode == 2)
                && (Board.ball[6] & 0x20) != 0
                && Board.ballOwner != null
                && Board.getControlType(BattleController.controlSide) == 2) {
            boolean shiftLeft = false;
            boolean shiftRight = false;
            int tempAngle = Board.ballOwner[22];

            if (tempAngle > 192 || tempAngle < 64) {
                shiftRight = true;
            } else if (tempAngle < 192 && tempAngle > 64) {
                shiftLeft = true;
            }

            if (Board.attackDirection(BattleController.controlSide) == 1) {
                if (shiftLeft) {
                    updateStreak(0);
                    screenPos[0] -= cameraLead;
                } else if (shiftRight) {
                    updateStreak(1);
                    screenPos[0] -= leftLimit;
                } else {
                    updateStreak(4);
                }
            } else if (shiftLeft) {
                updateStreak(1);
                screenPos[0] += leftLimit;
            } else if (shiftRight) {
                updateStreak(0);
                screenPos[0] += cameraLead;
            } else {
                updateStreak(4);
            }

        } else if ((Board.ball[6] & 0x20) != 0 && Board.getControlType(BattleController.controlSide) == 0
                && Board.ballOwner != null) {
            int tempAngle2;
            if ((tempAngle2 = Board.ballOwner[22]) > 192 || tempAngle2 < 64) {
                updateStreak(2);
                screenPos[0] += rightLimit;
            } else if (tempAngle2 < 192 && tempAngle2 > 64) {
                updateStreak(3);
                screenPos[0] -= rightLimit;
            } else {
                updateStreak(5);
            }

        } else {
            updateStreak(6);
        }

        cameraX = screenPos[0] - (screenWidth >> 1);
        if (!flipped) {
            cameraY = screenPos[1] - (viewHeight >> 1);
        } else {
            cameraY = cameraAimX - (viewHeight >> 1);
        }

        if (!skipMove) {
            int panX = cameraX - prevCamX;
            int panY = cameraY - prevCamY;

            if (!dragMode) {
                // Ease towards the target in 8.8 fixed point, capped per frame
                panX <<= 8;
                panY <<= 8;
                if ((Board.ball[6] & 4) != 0 && (Board.ball[6] & 256) == 0
                        || ((((Board.ball[6] & 16) | (Board.ball[6] & 8)) != 0 ? 1 : 0)) != 0) {
                    divisor = 4;
                } else if (BattleController.matchState == 9 && BattleController.subState == 27 && BattleController.previousSubState == 25) {
                    divisor = 20;
                } else {
                    divisor = 6;
                }

                // At 12 frames a second the divisor is halved, so the camera closes the gap twice
                // as fast per frame.
                if (GameCore.frameRate == 12) {
                    divisor /= 2;
                }

                panX /= divisor;
                panY /= divisor;
                // Inside streakLimit the pan is scaled by streakTicks/streakLimit in 8.8 form; streakTicks 64 with
                // streakLimit 256 gives a factor of 64, so the pan shrinks to a quarter.
                if (streakTicks < streakLimit) {
                    panX = panX * ((streakTicks << 8) / streakLimit) >> 8;
                    panY = panY * ((streakTicks << 8) / streakLimit) >> 8;
                }

                speedLimit <<= 4;
                if (BattleController.matchState == 1 && (BattleController.subState == 54 || BattleController.subState == 55)) {
                    speedLimit = 4;
                }

                if (panX > speedLimit << 8) {
                    panX = speedLimit << 8;
                }

                if (panY > speedLimit << 8) {
                    panY = speedLimit << 8;
                }

                if (panX < -speedLimit << 8) {
                    panX = -speedLimit << 8;
                }

                if (panY < -speedLimit << 8) {
                    panY = -speedLimit << 8;
                }

                cameraX = prevCamX + (panX >> 8);
                cameraY = prevCamY + (panY >> 8);
            } else {
                // Linear move at constant speed, recomputed whenever the mode changes
                if (lastMode != cameraMode) {
                    int tValue;
                    if ((tValue = MathUtil.sqrt(panX * panX + panY * panY)) > speedLimit) {
                        panX /= tValue / speedLimit;
                        panY /= tValue / speedLimit;
                    }

                    stepX = panX;
                    stepY = panY;
                    anchorX = prevCamX;
                    anchorY = prevCamY;
                    elapsed = 0;
                    duration = tValue / speedLimit;
                    lastMode = cameraMode;
                }

                cameraX = anchorX + stepX * elapsed;
                cameraY = anchorY + stepY * elapsed;
                elapsed++;
            }

            prevCamX = cameraX;
            prevCamY = cameraY;
        } else {
            skipMove = false;
            prevCamX = cameraX;
            prevCamY = cameraY;
        }

        if (cameraX < 0) {
            cameraX = 0;
        }

        if (cameraX > 1776 - screenWidth) {
            cameraX = 1776 - screenWidth;
        }

        if (cameraY < -176) {
            cameraY = -176;
        }

        if (cameraY > 512 - viewHeight) {
            cameraY = 512 - viewHeight;
        }

        if (BattleController.matchState != 1 || BattleController.subState != 11) {
            spritePos[46][0] = offscreenMarker;
            spritePos[47][0] = offscreenMarker;
            spritePos[48][0] = offscreenMarker;
            spritePos[49][0] = offscreenMarker;

            for (int row2 = 0; row2 < 2; row2++) {
                for (int col2 = 0; col2 < 11; col2++) {
                    if (col2 > 4 && AppState.demoMode) {
                        Board.players[row2][col2][52] = 2;
                        Board.players[row2][col2][28] = 0;
                    }

                    int[] player;
                    if ((player = Board.players[row2][col2])[52] != 2 || player[28] == 75) {
                        projectToScreen(player[0], player[1], player[2]);
                        spritePos[row2 * 11 + col2][0] = screenPos[0];
                        spritePos[row2 * 11 + col2][1] = screenPos[1];
                        projectToScreen(player[0], player[1], 0);
                        spriteDepth[row2 * 11 + col2] = screenPos[1];
                        if (row2 == BattleController.getCurrentSide()) {
                            if (player == BattleController.controllers[BattleController.getCurrentSide()].player
                                    || (BattleController.matchState == 17 || BattleController.matchState == 10) && col2 == 0
                                    || player == BattleController.activePlayer && BattleController.matchState == 9) {
                                projectToScreen(player[0], player[1], player[2]);
                                spritePos[46][0] = screenPos[0];
                                spritePos[46][1] = screenPos[1];
                                spriteDepth[46] = screenPos[1];
                            } else if (BattleController.controllers[BattleController.getCurrentSide()].player != null) {
                                if (player[9] == BattleController.controllers[BattleController.getCurrentSide()].player[32]) {
                                    projectToScreen(player[0], player[1], player[2]);
                                    spritePos[47][0] = screenPos[0];
                                    spritePos[47][1] = screenPos[1];
                                    spriteDepth[47] = screenPos[1];
                                } else if (player[9] == BattleController.controllers[BattleController.getCurrentSide()].player[33]) {
                                    projectToScreen(player[0], player[1], player[2]);
                                    spritePos[48][0] = screenPos[0];
                                    spritePos[48][1] = screenPos[1];
                                    spriteDepth[48] = screenPos[1];
                                }
                            }

                            if (AppState.lesson == 3
                                    && BattleController.controllers[BattleController.getCurrentSide()].player != null
                                    && col2 == AppState.highlightIndex
                                    && AppState.highlightIndex != BattleController.controllers[BattleController.getCurrentSide()].player[32]
                                    && AppState.highlightIndex != BattleController.controllers[BattleController.getCurrentSide()].player[33]) {
                                projectToScreen(player[0], player[1], player[2]);
                                spritePos[49][0] = screenPos[0];
                                spritePos[49][1] = screenPos[1];
                                spriteDepth[49] = screenPos[1];
                                if (col2 == BattleController.controllers[BattleController.getCurrentSide()].player[33]) {
                                    lookDir = 2;
                                } else if (col2 == BattleController.controllers[BattleController.getCurrentSide()].player[32]) {
                                    lookDir = 3;
                                } else if (col2 == BattleController.controllers[BattleController.getCurrentSide()].player[9]) {
                                    lookDir = 0;
                                } else {
                                    lookDir = 5;
                                }
                            }
                        }
                    }
                }
            }

            projectToScreen(Board.ball[0], Board.ball[1], 0);
            spritePos[44][0] = screenPos[0];
            spritePos[44][1] = screenPos[1];
            spriteDepth[44] = screenPos[1];
            int tempValue;
            if (-(tempValue = Board.ball[2] * -3780 >> 16) > 36) {
                spriteDepth[44] += screenHeight;
            }

            projectToScreen(Board.ball[0], Board.ball[1], Board.ball[2]);
            spritePos[45][0] = screenPos[0];
            spritePos[45][1] = screenPos[1];
            projectToScreen(Board.ball[0], Board.ball[1], 0);
            spriteDepth[45] = screenPos[1];
        }

        for (int i = 0; i < 4; i++) {
            projectToScreen(cornerPoints[i][0], cornerPoints[i][1], 0);
            spritePos[i + 50][0] = screenPos[0];
            spritePos[i + 50][1] = screenPos[1];
            spriteDepth[i + 50] = screenPos[1];
        }

        if (Board.markedPlayer != null && Board.markedPlayer[28] != 0) {
            projectToScreen(Board.markedPlayer[0], Board.markedPlayer[1], Board.markedPlayer[2]);
            spritePos[54][0] = screenPos[0];
            spritePos[54][1] = screenPos[1];
            spriteDepth[54] = screenPos[1];
        }

        for (int marker = 0; marker < 4; marker++) {
            spritePos[marker + 55][0] = replayMarker[marker][0];
            spritePos[marker + 55][1] = replayMarker[marker][1];
            spriteDepth[marker + 55] = replayMarker[marker][1];
        }

        if (BattleController.playMode != 2) {
            projectToScreen(pointerX, pointerY, 0);
            spritePos[75][0] = screenPos[0];
            spritePos[75][1] = screenPos[1];
            spriteDepth[75] = screenPos[1];
        }

        // Convert world-projected positions into view-relative ones
        for (int i = 0; i < 128; i++) {
            if (spritePos[i][0] != offscreenMarker) {
                spritePos[i][0] -= cameraX;
                spritePos[i][1] -= cameraY;
                spriteDepth[i] -= cameraY;
            }
        }

        drawCount = 0;

        // Collect the slots that are visible this frame
        for (int i = 0; i < 128; i++) {
            if ((i < 22 || i == 54) && spritePos[i][0] > -playerWidth && spritePos[i][0] < screenWidth + playerWidth
                    && spritePos[i][1] > -playerHeight && spritePos[i][1] < viewHeight + playerHeight
                    || i >= 50 && i < 54 && spritePos[i][0] > -cornerFlagWidth << 1
                    && spritePos[i][0] < screenWidth + cornerFlagWidth << 1 && spritePos[i][1] > -cornerFlagHeight << 1
                    && spritePos[i][1] < viewHeight + cornerFlagHeight << 1
                    || i >= 55 && i < 59 && spritePos[i][0] > -markerMarginX && spritePos[i][0] < screenWidth + markerMarginX
                    && spritePos[i][1] > -markerMarginY && spritePos[i][1] < viewHeight + markerMarginY
                    || i >= 59 && i < 75 && spritePos[i][0] > 0 && spritePos[i][0] < screenWidth && spritePos[i][1] > 0
                    && spritePos[i][1] < viewHeight
                    || i >= 76 && i < 128 && spritePos[i][0] > 0 && spritePos[i][0] < screenWidth && spritePos[i][1] > 0
                    && spritePos[i][1] < viewHeight
                    || i == 75 && BattleController.matchState == 1 && BattleController.subState == 5
                    || i >= 44 && i < 46
                    || i >= 46 && i < 50 && spritePos[i][0] != offscreenMarker) {
                if (i < 22) {
                    spriteQueueData[drawCount][0] = 0;
                    spriteQueueData[drawCount][1] = i / 11;
                    spriteQueueData[drawCount][2] = (i - i / 11 * 11) % 11;
                    advanceFrame(Board.players[spriteQueueData[drawCount][1]][spriteQueueData[drawCount][2]]);
                } else if (i == 44) {
                    spriteQueueData[drawCount][0] = 2;
                } else if (i == 45) {
                    spriteQueueData[drawCount][0] = 3;
                } else if (i == 46) {
                    spriteQueueData[drawCount][0] = 4;
                } else if (i == 47) {
                    spriteQueueData[drawCount][0] = 5;
                } else if (i == 48) {
                    spriteQueueData[drawCount][0] = 6;
                } else if (i == 49) {
                    spriteQueueData[drawCount][0] = 7;
                } else if (i < 54) {
                    spriteQueueData[drawCount][0] = i - 50 + 8;
                } else if (i == 54) {
                    if (Board.markedPlayer != null && Board.markedPlayer[28] != 0) {
                        spriteQueueData[drawCount][0] = 13;
                        spriteQueueData[drawCount][1] = Board.markedPlayer[12];
                        spriteQueueData[drawCount][2] = Board.markedPlayer[9];
                    }
                } else if (i < 59) {
                    spriteQueueData[drawCount][0] = i - 55 + 14;
                } else if (i < 75) {
                    spriteQueueData[drawCount][0] = 18;
                    spriteQueueData[drawCount][1] = i - 59;
                } else if (i == 75) {
                    spriteQueueData[drawCount][0] = 19;
                } else if (i >= 76 && i < 128) {
                    spriteQueueData[drawCount][0] = 20;
                    spriteQueueData[drawCount][1] = i - 76;
                }

                spriteQueueData[drawCount][3] = i;
                drawCount++;
            }
        }

        for (int slot = 0; slot < scanlineBufferSize; slot++) {
            scanlineBuffer[slot] = -1;
        }

        // Bucket the visible entries by screen depth, probing for a free slot
        for (byte entry = 0; entry < drawCount; entry++) {
            int depth;
            if ((depth = spriteDepth[spriteQueueData[entry][3]]) > screenHeight) {
                depth = screenHeight;
            }

            if (spriteQueueData[entry][0] == 4) {
                depth = screenHeight + 39;
            } else if (spriteQueueData[entry][0] == 5) {
                depth = screenHeight + 38;
            } else if (spriteQueueData[entry][0] == 6) {
                depth = screenHeight + 37;
            } else if (spriteQueueData[entry][0] == 7) {
                depth = screenHeight + 36;
            }

            int slot;
            if ((slot = depth >> 1) < 0) {
                slot = 0;
            }

            // An entry whose bucket index is at or past scanlineBufferSize is never placed in
            // scanlineBuffer, so it is not drawn in depth order this frame.
            if (slot < scanlineBufferSize) {
                while (scanlineBuffer[slot] >= 0) {
                    if (depth < screenHeight >> 2) {
                        slot++;
                    } else {
                        slot--;
                    }
                }

                scanlineBuffer[slot] = entry;
            }
        }

        if (BattleController.playMode != 2) {
            if (--frameTimer < 0 && animTick % 2 == 0) {
                if (--frameCounter < -14) {
                    frameCounter = 0;
                    animFrame = ++animFrame % 9;
                    frameTimer = 240;
                }
            }
        }

        if (active) {
            int shownMessage = -1;
            if (mode != 9) {
                shownMessage = messageLine;
            }

            if (GameCore.gameState != 7 && shownMessage >= 0) {
                showMessage(0, eventMessageTime, 1, messageGroup, messageLine, 1, 1, false);
                messageLine = -1;
            }
        }

        if (active && --messageTimer == 0) {
            announceEvent(false, -1);
        }

        int blinkPhase;
        if ((blinkPhase = ++blinkCounter / blinkPeriods[blinkIndex]) >= 2) {
            blinkCounter = 0;
        }

        if (!finished && --animTimer == 0) {
            animTimer = stepDelay;
            if (++stepIndex == stepLimit) {
                finished = true;
                stepIndex--;
            }

            if (stepTable[stepIndex] == -1) {
                stepIndex++;
                stepSkipped = 1;
            }
        }

        // Banner: slide in, fade, hold, fade, slide out
        if (boxState != 5) {
            switch (boxState) {
                case 0:
                    if ((messageBoxX -= boxWidth) < 24) {
                        messageBoxX = 24;
                        boxState = 1;
                    }
                    break;

                case 1:
                    if ((iconScale += boxCount * fadeDir) >= 100) {
                        fadeDir = -1;
                        boxState = 2;
                    } else if (iconScale <= 0) {
                        boxIcon = nextBoxIcon;
                        fadeDir = 1;
                    }
                    break;

                case 2:
                    if (--hudTimer < 0) {
                        if (boxValues[7] == 1 && loadState != 2 || loadState == 2) {
                            boxState = 3;
                        } else if (loadState == 0) {
                        }
                    }
                    break;

                case 3:
                    if ((iconScale += boxCount * fadeDir) >= 100) {
                        boxState = 4;
                    } else if (iconScale <= 0) {
                        boxIcon = 0;
                        fadeDir = 1;
                    }
                    break;

                case 4:
                    if ((messageBoxX += boxWidth) > screenWidth + 24) {
                        boxState = 5;
                    }
                    break;

                default:
                    break;
            }
        }

        if (BattleController.matchState == 19) {
            int side = BattleController.getCurrentSide();
            if (Board.players[side][0][30] > 0) {
                Board.players[side][0][62] = 0;
                Board.players[side][0][30]--;
            }
        }

        if (++tickCycle > 12) {
            tickCycle = 0;
        }

        updateFade();
    }

    /** The lesson dialog's answer: 0 none yet, 1 go on, 2 give up. */
    public static int boxChoice;
    /** False while a lesson asks its question in place of the message box. */
    private static boolean boxVisible = true;
    public static int statusFlag;
    /** Time of the last resume (GameCore) and of the last lesson frame (AppState). */
    public static long lastTime;
    public static long millis;
    /** Start of the current lesson stage. */
    public static long startTime;
    /** Pressed states of the touch soft keys: leftKeyPressed the left one, sideKeyPressed the side one. */
    public static boolean flagA;
    public static boolean flagB;
    public static boolean leftKeyPressed;
    public static boolean sideKeyPressed;
    /** /shadow.png is this many pixels wide; its height follows from the pixel count. */
    private static final int SHADOW_WIDTH = 16;
    private static int shadowHeight;
    private static int[] fadeRow;
    private static int[] flightPoint = new int[3];
    /**
     * Touch buttons below the 320-pixel match view, as x, y, width, height: north, south, west,
     * east, right, side, left (the order of Config's hit tests).
     */
    private static final int[] TOUCH_AREAS = {
            0, 360, 120, 40, 120, 360, 120, 40, 48, 320, 48, 40, 144, 320, 48, 40,
            96, 320, 48, 40, 192, 320, 48, 40, 0, 320, 48, 40};

    /** The 31-colour player palette of a kit (buildPalette). */
    private static byte[] buildKitPalette(int[] kit) {
        return buildPalette(kit);
    }

    /**
     * Takes the kit colours of the match: the five of each side that the match set-up keeps
     * (BattleController.setupSide, entries 5 to 9) for the players, and each side's first and
     * second colour (AppState.colorCache) for the stands.
     */
    private static void initTeamKits() {
        for (int side = 0; side < 2; side++) {
            for (int k = 0; k < 5; k++) {
                teamKits[side][k] = BattleController.sideInfo[side][5 + k];
            }
        }
        MatchSetup.teamColours = AppState.colorCache;
    }

    private static void releaseTeamKits() {
        MatchSetup.teamColours = null;
    }

    /**
     * Makes the shadow picture a see-through black: each pixel keeps half its opacity and loses
     * its colour.
     */
    private static void initShadows() {
        shadowHeight = shadowPixels.length / SHADOW_WIDTH;
        for (int i = 0; i < shadowPixels.length; i++) {
            shadowPixels[i] = shadowPixels[i] >>> 25 << 24;
        }
    }

    /** Fades from the current fadeLevel to clear in half a second. */
    private static void resetFade() {
        fadeTarget = 0;
        fadeColour = 0;
        fadeStep = 510 / GameCore.frameRate;
    }

    /** Moves fadeLevel one step towards fadeTarget; the fade stops there. */
    private static void updateFade() {
        if (!fading) {
            return;
        }
        if (fadeLevel < fadeTarget) {
            if ((fadeLevel += fadeStep) >= fadeTarget) {
                fadeLevel = fadeTarget;
                fading = false;
            }
        } else if ((fadeLevel -= fadeStep) <= fadeTarget) {
            fadeLevel = fadeTarget;
            fading = false;
        }
    }

    /**
     * Lays fadeColour over the match view, fadeLevel (0 to 255) opaque. With fadeMode 0 the fade
     * lies under the HUD (first call), otherwise over everything (last call).
     */
    private static void drawFade(Graphics g, boolean overHud) {
        if (fadeLevel <= 0 || (fadeMode != 0) != overHud) {
            return;
        }
        int argb = fadeLevel << 24 | fadeColour;
        if (fadeRow == null) {
            fadeRow = new int[240 * 16];
        }
        if (fadeRow[0] != argb) {
            for (int i = fadeRow.length - 1; i >= 0; i--) {
                fadeRow[i] = argb;
            }
        }
        g.setClip(0, 0, 240, 320);
        for (int y = 0; y < 320; y += 16) {
            Sprite.drawRgb(g, fadeRow, 0, y, 240, 16, true);
        }
    }

    /** Whether the ball sits at its owner's feet; he then carries it in his own frames. */
    private static boolean ballAtFeet() {
        return Board.ballOwner != null && (Board.ball[6] & 0x20) != 0;
    }

    /**
     * Draws the sprites updateScene sorted by depth, back to front. The first pass draws what
     * stands beyond the far touchline, which the stands and boards drawn next may cover, the
     * second pass the rest. The four pointer slots are not drawn here: their positions go to
     * pointerSlots, from which the HUD draws the pointers.
     */
    private static void drawEntities(Graphics g, boolean farSide) {
        if (farSide) {
            for (int i = 0; i < 8; i++) {
                pointerSlots[i] = -999;
            }
        }
        projectToScreen(0, 16007, 0);
        int farLine = screenPos[1] - cameraY;
        g.setClip(0, 0, 240, viewHeight);
        for (int slot = 0; slot < scanlineBufferSize; slot++) {
            int entry = scanlineBuffer[slot];
            if (entry < 0) {
                continue;
            }
            int[] e = spriteQueueData[entry];
            int x = spritePos[e[3]][0];
            int y = spritePos[e[3]][1];
            int ground = spriteDepth[e[3]];
            if (e[0] >= 4 && e[0] <= 7) {
                if (farSide) {
                    pointerSlots[e[0] - 4 << 1] = (short) x;
                    pointerSlots[(e[0] - 4 << 1) + 1] = (short) y;
                }
                continue;
            }
            if (ground < farLine != farSide) {
                continue;
            }
            switch (e[0]) {
                case 0:
                    drawFigure(g, Board.players[e[1]][e[2]], x, y, ground);
                    break;
                case 13:
                    drawFigure(g, Board.markedPlayer, x, y, ground);
                    break;
                case 2:
                    // The ball's shadow on the ground.
                    if (!ballAtFeet()) {
                        g.setColor(0x1e461e);
                        g.fillArc(x - 3, y - 1, 7, 3, 0, 360);
                    }
                    break;
                case 3:
                    if (!ballAtFeet()) {
                        g.drawImage(ballSurface, x, y, Sprite.anchor(33));
                    }
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                    cornerFlagSprite.draw(g, x - (cornerFlagWidth >> 1), y - cornerFlagHeight, 0, 0, 0, 0);
                    break;
            }
        }
    }

    /**
     * Draws one player on his shadow. The frame id of his animation holds the frame in its low
     * byte and the sprite set (0 common, 1 outfield, 2 goalkeeper) in the next two bits; his side
     * picks the kit row and his look bits (field 53) the skin, hair and boot rows.
     */
    private static void drawFigure(Graphics g, int[] p, int x, int y, int ground) {
        int frame = findFrame(p);
        if (frame < 0) {
            return;
        }
        Sprite.drawRgb(g, shadowPixels, x - (SHADOW_WIDTH >> 1), ground - (shadowHeight >> 1), SHADOW_WIDTH, shadowHeight, true);
        int look = p[53];
        int bits = (look >> 5 & 3) << 9 | (p[12] & 1) << 8 | (frame >> 8 & 3) << 6 | (look >> 3 & 3) << 3 | (look >> 1 & 3) << 1;
        drawPlayer(g, x, y, frame & 0xff, bits, p == Board.ballOwner && ballAtFeet());
    }

    /**
     * While the ball flies, dots the rest of its flight every fourth frame; dots beyond the far
     * touchline belong to the first pass, the others to the second.
     */
    private static void drawTrajectory(Graphics g, boolean farSide) {
        if (!BallPhysics.isRunning()) {
            return;
        }
        int[] flight = BallPhysics.trajectories[0];
        projectToScreen(0, 16007, 0);
        int farLine = screenPos[1] - cameraY;
        g.setClip(0, 0, 240, viewHeight);
        g.setColor(0xffffff);
        for (int t = flight[7] + 4; t < flight[8]; t += 4) {
            BallPhysics.computePosition(flightPoint, 0, t);
            projectToScreen(flightPoint[0], flightPoint[1], 0);
            if (screenPos[1] - cameraY < farLine != farSide) {
                continue;
            }
            projectToScreen(flightPoint[0], flightPoint[1], flightPoint[2]);
            g.fillRect(screenPos[0] - cameraX - 1, screenPos[1] - cameraY - 1, 2, 2);
        }
    }

    /** While the ball flies, marks the spot where it comes down. */
    private static void drawBallMarkers(Graphics g) {
        if (!BallPhysics.isRunning()) {
            return;
        }
        projectToScreen(BallPhysics.getBallX(0), BallPhysics.getBallY(0), 0);
        g.setClip(0, 0, 240, viewHeight);
        g.drawImage(bounceSpotSurface, screenPos[0] - cameraX, screenPos[1] - cameraY, Sprite.anchor(3));
    }

    /**
     * The close-up of a penalty kick, seen from behind the taker: boards, goal and lines, then the
     * keeper, the ball and the taker, each on its shadow. A pitch point is placed by its offset
     * from the middle of the goal the taker aims at and its distance from that goal line; the
     * penalty spot is 3350 units out.
     */
    private static void drawScene(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x2f7d32);
        g.fillRect(0, 0, 240, 320);
        int boardHeight = shootoutBoardSprite.frameHeight(0);
        for (int x = 0, f = 0; x < 240; x += shootoutBoardSprite.frameWidth(f), f = (f + 1) % 9) {
            shootoutBoardSprite.draw(g, x, 0, f, 0, 20, 0);
        }
        shootoutLinesSprite.draw(g, 0, boardHeight, 0, 0, 20, 0);
        shootoutGoalSprite.draw(g, 120 - (shootoutGoalSprite.frameWidth(0) >> 1), boardHeight, 0, 0, 20, 0);
        int[] taker = BattleController.currentPlayer();
        if (taker == null) {
            return;
        }
        int goalLine = boardHeight + shootoutGoalSprite.frameHeight(0);
        int goalY = BattleController.matchPeriod == 4 || BattleController.gameMode == 3 || Board.attackDirection(taker[12]) == 0 ? BattleController.LENGTH : 0;
        int[] keeper = Board.players[1 - taker[12]][0];
        int kx = 120 + (keeper[0] - 12311) * 120 / 2726;
        int ky = goalLine + MathUtil.abs(keeper[1] - goalY) * (260 - goalLine) / 3350;
        keeperShadowSprite.draw(g, kx - (keeperShadowSprite.frameWidth(0) >> 1), ky - (keeperShadowSprite.frameHeight(0) >> 1), 0, 0, 20, 0);
        drawScenePlayer(g, keeper, kx, ky - keeper[2] * 120 / 2726);
        int bx = 120 + (Board.ball[0] - 12311) * 120 / 2726;
        int by = goalLine + MathUtil.abs(Board.ball[1] - goalY) * (260 - goalLine) / 3350;
        shootoutBallSprite.draw(g, bx - (shootoutBallSprite.frameWidth(0) >> 1), by - Board.ball[2] * 120 / 2726 - shootoutBallSprite.frameHeight(0), 0, 0, 20, 0);
        int tx = 120 + (taker[0] - 12311) * 120 / 2726;
        int ty = goalLine + MathUtil.abs(taker[1] - goalY) * (260 - goalLine) / 3350;
        playerShadowSprite.draw(g, tx - (playerShadowSprite.frameWidth(0) >> 1), ty - (playerShadowSprite.frameHeight(0) >> 1), 0, 0, 20, 0);
        drawScenePlayer(g, taker, tx, ty);
    }

    private static void drawScenePlayer(Graphics g, int[] p, int x, int y) {
        int frame = findFrame(p);
        if (frame >= 0) {
            int look = p[53];
            drawPlayer(g, x, y, frame & 0xff, (look >> 5 & 3) << 9 | (p[12] & 1) << 8 | (frame >> 8 & 3) << 6 | (look >> 3 & 3) << 3 | (look >> 1 & 3) << 1, false);
        }
    }

    /** The match is interrupted; the menus clear paused again when play goes on. */
    public static void pause() {
        paused = true;
    }

    /** Takes the message box back to idle, ready to show any text again. */
    public static void reset() {
        resetState();
        openBox();
    }

    /** true: the box icon turns to the new icon; false: it turns back before the box leaves. */
    public static void setFadeDirection(boolean in) {
        fadeDir = in ? 1 : -1;
    }

    /**
     * Hides the lesson's box while its question is up (false), or shows it again (true). Either
     * way the answer starts unset; updateScene takes it from the keys.
     */
    public static void setBoxVisible(boolean visible) {
        boxVisible = visible;
        boxChoice = 0;
    }

    private static boolean inArea(int area, int x, int y) {
        int i = area << 2;
        return x >= TOUCH_AREAS[i] && x < TOUCH_AREAS[i] + TOUCH_AREAS[i + 2] && y >= TOUCH_AREAS[i + 1]
                && y < TOUCH_AREAS[i + 1] + TOUCH_AREAS[i + 3];
    }

    public static boolean hitTestNorth(int x, int y) {
        return inArea(0, x, y);
    }

    public static boolean hitTestSouth(int x, int y) {
        return inArea(1, x, y);
    }

    public static boolean hitTestWest(int x, int y) {
        return inArea(2, x, y);
    }

    public static boolean hitTestEast(int x, int y) {
        return inArea(3, x, y);
    }

    public static boolean hitTestRight(int x, int y) {
        return inArea(4, x, y);
    }

    public static boolean hitTestSide(int x, int y) {
        return inArea(5, x, y);
    }

    public static boolean hitTestLeft(int x, int y) {
        return inArea(6, x, y);
    }

    /** The lowest centre of the touch stick: its 58-pixel reach stays inside the match view. */
    public static int getMaxCursorY() {
        return screenHeight - 58;
    }

    /** Moves the touch stick's centre to (x, y), kept on the match view. */
    public static void clampCursor(int x, int y) {
        Config.originX = MathUtil.max(0, MathUtil.min(x, screenWidth));
        Config.originY = MathUtil.max(0, MathUtil.min(y, getMaxCursorY()));
    }

    /**
     * On touch screens: the buttons below the match view, the pressed one filled, and the stick
     * while it is held.
     */
    private static void drawTouchPanel(Graphics g) {
        g.setClip(0, 0, 240, 400);
        g.setColor(0x203020);
        g.fillRect(0, screenHeight, 240, 400 - screenHeight);
        int[] phases = {2, 3, 4, 5, 7, 8, 9};
        for (int area = 0; area < 7; area++) {
            int i = area << 2;
            g.setColor(Config.phase == phases[area] && Config.pressed != 0 || area == 5 && sideKeyPressed || area == 6 && leftKeyPressed ? 0x90c090 : 0x608060);
            g.drawRect(TOUCH_AREAS[i] + 2, TOUCH_AREAS[i + 1] + 2, TOUCH_AREAS[i + 2] - 5, TOUCH_AREAS[i + 3] - 5);
            if (Config.phase == phases[area] && Config.pressed != 0) {
                g.fillRect(TOUCH_AREAS[i] + 4, TOUCH_AREAS[i + 1] + 4, TOUCH_AREAS[i + 2] - 8, TOUCH_AREAS[i + 3] - 8);
            }
        }
        if (Config.phase == 1 || Config.phase == 6) {
            g.setColor(0xffffff);
            g.setClip(0, 0, 240, screenHeight);
            Sprite.outlineArc(g, Config.originX - 58, Config.originY - 58, 116, 116, 0, 360);
        }
    }
}

