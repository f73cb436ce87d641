/*
 * Calls the game's rule code directly, one rule per test, after start has brought the game to its
 * front end and paused it. The rules covered are standings, round scoring, the round-robin
 * schedule, playoff and bracket results, ball flight, pitch slopes, multi-tap text entry, the
 * power bar, key mapping and the event queue, sound, records, menu texts and missing resources.
 * The test order is not fixed, so each test first sets the static AppState, BoardEngine, GameCore
 * or MainCanvas fields it reads. Private members are reached through GameHarness helpers or
 * java.lang.reflect. Where a test changes a field other code depends on, it puts the old value
 * back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ea.sdk.SDKMIDlet;

/**
 * The rules the jobs rest on, called directly in a game that has loaded its front end and is then
 * paused (its loop idle, so nothing else touches the state).
 */
public class RulesTest {

    static GameHarness game = new GameHarness();

    @BeforeClass
    public static void start() throws Exception {
        game.start();
        game.toMainMenu(0, 1);
        // The sleep gives the paused loop time to stop before the tests start writing the shared
        // statics.
        SDKMIDlet.instance.pauseGame();
        Thread.sleep(600);
    }

    @AfterClass
    public static void stop() {
        game.destroy();
    }

    // ---- standings, sorting, pairings, bracket (BoardEngine) ----

    /** A standings row of n teams (ids 10..) with the points, goal difference and goals given. */
    static int[] row(int[][] pgf) {
        // 137 ints cover a row's columns. For four teams the highest index written is 37+7*3 = 58.
        int[] r = new int[137];
        r[10] = pgf.length;
        for (int s = 0; s < pgf.length; s++) {
            r[s] = 10 + s;
            r[31 + 7 * s] = pgf[s][0];
            r[37 + 7 * s] = pgf[s][1];
            r[35 + 7 * s] = pgf[s][2];
        }
        return r;
    }

    @Test
    public void standingsSortByPointsThenGoalDifferenceThenGoals() {
        // 99 matches none of the ids 10 to 13, so the user's tie-break plays no part in the first
        // sort.
        AppState.gameState[29] = 99;
        // The slots have points 3, 6, 3, 3, differences 0, 1, 2, 2 and goals 2, 3, 4, 5. Slot 1
        // leads on points. Slots 3 and 2 are level on points and difference, and 5 goals put slot
        // 3 ahead. Slot 0 is last, giving indexMap 1, 3, 2, 0.
        BoardEngine.sortByRank(row(new int[][] { { 3, 0, 2 }, { 6, 1, 3 }, { 3, 2, 4 }, { 3, 2, 5 } }));
        assertArrayEquals(new byte[] { 1, 3, 2, 0 }, java.util.Arrays.copyOf(AppState.indexMap, 4));
        AppState.gameState[29] = 12;
        // Team 12 sits in slot 2 of three identical rows. The call is expected to give 1, so only
        // the user's id separates the teams.
        assertEquals("a full tie puts the user's team first", 1,
                BoardEngine.findSortedPosition(row(new int[][] { { 4, 1, 1 }, { 4, 1, 1 }, { 4, 1, 1 } }), 12));
    }

    @Test
    public void roundScoredIntoTheTable() {
        int[] r = new int[137];
        // Slots 0 to 3 hold team ids 0, 6, 7 and 16, so the user team 7 (gameState[29]) is slot 2.
        // The pair table holds slot numbers, which is why user is 2 below.
        r[0] = 0;
        r[1] = 6;
        r[2] = 7;
        r[3] = 16;
        r[10] = 4;
        AppState.cellTable[0] = r;
        AppState.gameState[7] = 0;
        AppState.gameState[31] = 4;
        AppState.gameState[32] = 1;
        AppState.gameState[30] = 0;
        AppState.gameState[29] = 7;
        AppState.gameState[1] = 0;
        // Fills pairTable and roundMatchCount for round 0 of four teams. The loop then finds the
        // user's match and which side the user is on.
        BoardEngine.buildPairings(r, 0, 4);
        int user = 2, home = -1, away = -1;
        for (int m = 0; m < AppState.roundMatchCount; m++) {
            if (BoardEngine.pairTable[m][0] == user || BoardEngine.pairTable[m][1] == user) {
                home = BoardEngine.pairTable[m][0];
                away = BoardEngine.pairTable[m][1];
            }
        }
        assertTrue("the user plays in round 1", home >= 0);
        // The result is packed with home goals in the low 16 bits and away goals above them, so
        // this is 3-1. Traced: the home slot gets 3 points, one win, 3 goals for and +2; the away
        // slot gets one loss, 3 against and -2.
        BoardEngine.scoreRound(3 | 1 << 16);
        assertEquals("round counter", 1, AppState.gameState[1]);
        assertEquals("home win: 3 points", 3, r[31 + 7 * home]);
        assertEquals(0, r[31 + 7 * away]);
        assertEquals(1, r[32 + 7 * home]);
        assertEquals(1, r[34 + 7 * away]);
        assertEquals("goals for", 3, r[35 + 7 * home]);
        assertEquals("goals against", 3, r[36 + 7 * away]);
        assertEquals("difference", 2, r[37 + 7 * home]);
        assertEquals(-2, r[37 + 7 * away]);
        // The sums check the whole round. Each of the four slots played once, so played is 4. The
        // user's match gives 3 points and the other match 2 or 3, so points are 4 to 6. Every goal
        // counts once for and once against, so differences sum to 0.
        int played = 0, points = 0, diff = 0;
        for (int s = 0; s < 4; s++) {
            played += r[21 + s];
            points += r[31 + 7 * s];
            diff += r[37 + 7 * s];
        }
        assertEquals("everyone played once", 4, played);
        assertTrue("2 or 3 points a match", points >= 4 && points <= 6);
        assertEquals(0, diff);
    }

    /** Over n-1 rounds of the circle schedule (n rounds with a bye when n is odd) each pair meets once. */
    @Test
    public void pairingsMeetEveryOpponentOnce() {
        AppState.gameState[7] = 0;
        for (int n = 4; n <= 6; n++) {
            // Even n needs n-1 rounds: 4 teams give 3 rounds and 6 give 5. Odd n needs n rounds
            // with one team idle each round, so 5 teams give 5.
            int rounds = (n & 1) == 0 ? n - 1 : n;
            int[] r = new int[137];
            for (int k = 0; k < rounds; k++) {
                // Columns 11+k are given k for even rounds and -1-k for odd ones before the rounds
                // are built.
                r[11 + k] = (k & 1) == 0 ? k : -1 - k;
            }
            Set<String> met = new HashSet<String>();
            for (int k = 0; k < rounds; k++) {
                BoardEngine.buildPairings(r, k, n);
                Set<Integer> busy = new HashSet<Integer>();
                for (int m = 0; m < AppState.roundMatchCount; m++) {
                    int a = BoardEngine.pairTable[m][0], b = BoardEngine.pairTable[m][1];
                    // HashSet.add gives false for a repeat, so a team listed twice in a round
                    // fails. The && stops at the first repeat.
                    assertTrue("plays once a round", busy.add(a) && busy.add(b));
                    assertTrue("a new pair", met.add(Math.min(a, b) + "-" + Math.max(a, b)));
                }
            }
            // n(n-1)/2 pairs, that is 6, 10 and 15 for n of 4, 5 and 6. Since every pair also had
            // to be new, each pair met exactly once.
            assertEquals("every pair of " + n, n * (n - 1) / 2, met.size());
        }
    }

    @Test
    public void playoffTieLevelGoesToTheAwaySide() {
        // One pending tie: user team 7 at home against 21, scored 1-1 in the same packing as
        // scoreRound. With stage 1 and gameState[8] at 2, processTurn ends the tie. A level score
        // goes to the away side, so the user lands on the knocked-out screen 26.
        BoardEngine.pairCount = 1;
        BoardEngine.pendingPairs[0][0] = 7;
        BoardEngine.pendingPairs[0][1] = 21;
        AppState.gameState[29] = 7;
        BoardEngine.scorePairs(1 | 1 << 16);
        AppState.gameState[7] = 1;
        AppState.gameState[8] = 2;
        AppState.gameState[0] = 1;
        BoardEngine.processTurn();
        assertEquals("the user is out", 26, AppState.subState);
    }

    /** The random draw deals 32 distinct teams, one in every place; the qualifiers and playoff winners of zones 2 and 4 take their places. */
    @Test
    public void randomDrawAndQualifiersPlaced() throws Exception {
        AppState.gameState[29] = 10;
        // Deals for user team 10. Every one of the 32 places must hold a non-negative team that
        // appears only once.
        BoardEngine.initDeal();
        Set<Integer> seen = new HashSet<Integer>();
        for (int i = 0; i < 32; i++) {
            int t = BoardEngine.slotLayout[i];
            assertTrue("place " + i + " holds team " + t + ", dealt once", t >= 0 && seen.add(t));
        }
        assertTrue("the user's team is in", seen.contains(10));
        int[] choices = (int[]) GameHarness.get(BoardEngine.class, "qualifiedTeams");
        int[] winners = (int[]) GameHarness.get(BoardEngine.class, "playoffWinners");
        for (int k = 0; k < 4; k++) {
            // The markers 100+k and 200+k cannot come from the deal, so any place holding one was
            // filled from these private arrays.
            choices[k] = 100 + k;
            winners[k] = 200 + k;
        }
        AppState.gameState[31] = 2;
        BoardEngine.pairCount = 4;
        // In zone 2 with four ties, buildLayout puts the qualified teams in places 12 to 15 and
        // the playoff winners in 24 to 27. In zone 4 it puts three qualified teams in 28 to 30.
        GameHarness.call(BoardEngine.class, "buildLayout", new Class<?>[0]);
        assertArrayEquals("group winners", new int[] { 100, 101, 102, 103 }, java.util.Arrays.copyOfRange(BoardEngine.slotLayout, 12, 16));
        assertArrayEquals("playoff winners", new int[] { 200, 201, 202, 203 }, java.util.Arrays.copyOfRange(BoardEngine.slotLayout, 24, 28));
        AppState.gameState[31] = 4;
        GameHarness.call(BoardEngine.class, "buildLayout", new Class<?>[0]);
        assertArrayEquals("zone 4's three", new int[] { 100, 101, 102 }, java.util.Arrays.copyOfRange(BoardEngine.slotLayout, 28, 31));
    }

    @Test
    public void bracketRoundHalvesTheFieldAndTheUserResultDecides() {
        // Sixteen entries are set up, each with id at [1] and still in (1 at [2]). Entry 3 holds
        // team 5, the value also put in codeBytes[0]. codeBytes[29] is the field of 16, and [25]
        // the bracket round, 0 at the start.
        AppState.codeBytes[0] = 5;
        AppState.codeBytes[3] = 16;
        AppState.codeBytes[25] = 0;
        AppState.codeBytes[29] = 16;
        for (int i = 0; i < 16; i++) {
            AppState.bitTable[i][0] = 0;
            AppState.bitTable[i][1] = (byte) (i == 3 ? 5 : 20 + i);
            AppState.bitTable[i][2] = 1;
        }
        int gameMode = AppState.gameMode;
        // gameMode is set to 1 only for these two calls and restored at once, because other code
        // reads it.
        AppState.gameMode = 1;
        // 0 | 2 << 16 packs 0 for the first side of the pair and 2 for the second. The user is
        // entry 3, the second side of the pair made of entries 2 and 3, so the user wins 2-0 and
        // entry 2 goes out.
        BoardEngine.computeBracketScores(0 | 2 << 16);
        BoardEngine.mergeBrackets();
        AppState.gameMode = gameMode;
        assertEquals(8, AppState.codeBytes[29]);
        assertEquals("next round", 1, AppState.codeBytes[25]);
        assertEquals("user (second of pair 2) won 2-0", 1, AppState.bitTable[3][2]);
        assertEquals(0, AppState.bitTable[2][2]);
        int in = 0;
        for (int p = 0; p < 8; p++) {
            byte[] a = AppState.bitTable[2 * p], b = AppState.bitTable[2 * p + 1];
            // [2] is the still-in flag and [3] the score. The loop checks every one of the eight
            // pairs, the user's included.
            assertTrue("one of each pair goes on", a[2] + b[2] == 1);
            assertTrue("no draw in a knock-out", a[3] != b[3]);
            assertEquals("the winner scored more", a[3] > b[3] ? 1 : 0, a[2]);
            in += a[2] + b[2];
        }
        // Eight teams stay in, matching the halved field in codeBytes[29].
        assertEquals(8, in);
    }

    // ---- ball flight (BallPhysics) ----

    @Test
    public void ballFliesInAnArcAndLandsOnTheTarget() {
        int[] ball = new int[16];
        // The ball starts at (1000, 2000, 0) and targets (5000, 10000, 0) over 24 updates. The
        // ball array holds x, y and height at [0] to [2] and the value cleared on landing at [3].
        BallPhysics.setTrajectory(ball, 1, 24, 1000, 2000, 0, 5000, 10000, 0, 0, 0);
        assertTrue(BallPhysics.isInFlight(ball));
        int top = 0;
        for (int t = 1; t <= 24; t++) {
            BallPhysics.updateTrajectory(ball, 1);
            if (t < 24) {
                assertTrue("in the air", ball[2] > 0);
                top = Math.max(top, ball[2]);
            }
            if (t == 12) {
                // After 12 of 24 updates the ball is halfway: x is 1000 + 4000/2 = 3000 and y is
                // 2000 + 8000/2 = 6000, within 20 either way.
                assertEquals("half way across", 3000, ball[0], 20);
                assertEquals(6000, ball[1], 20);
                assertEquals("highest in the middle", top, ball[2]);
            }
        }
        assertFalse("landed", BallPhysics.isInFlight(ball));
        assertEquals(5000, ball[0]);
        assertEquals(10000, ball[1]);
        assertEquals(0, ball[2]);
        assertEquals("stopped on landing", 0, ball[3]);
        // half of g t^2 / 8 with g = 3278 per second squared and a one-second flight
        assertEquals(3278 / 8, top, 10);
    }

    @Test
    public void curlBendsTheFlightButNotItsEnd() {
        int[] ball = new int[16];
        // The ball goes straight from the origin to (0, 10000) over 10 updates, with 2000 as the
        // ninth argument, which the test name calls curl.
        BallPhysics.setTrajectory(ball, 0, 10, 0, 0, 0, 0, 10000, 0, 2000, 0);
        BallPhysics.updateTrajectory(ball, 0);
        for (int t = 2; t <= 5; t++) {
            BallPhysics.updateTrajectory(ball, 0);
        }
        // After 5 of the 10 updates x is below 0, so the path has left the straight line.
        assertTrue("bent to the side before the end", ball[0] < 0);
        for (int t = 6; t <= 10; t++) {
            BallPhysics.updateTrajectory(ball, 0);
        }
        // After all 10 updates the ball is exactly on its target, so the bend does not change the
        // landing point.
        assertEquals(0, ball[0]);
        assertEquals(10000, ball[1]);
    }

    // ---- the pitch tables (GameScreenRenderer) ----

    @Test
    public void halfPitchLinesLeftOfTheCentreLeanLeft() throws Exception {
        GameScreenRenderer.buildPitchTables(true);
        Object slope = GameHarness.get(GameScreenRenderer.class, "cellSlopes");
        // 1192/16 is 74 cells, the remainder dropped. Array.getInt reads any byte, short, char or
        // int array, so the check holds whichever of these cellSlopes is.
        for (int cell = 0; cell < 1192 / 16; cell++) {
            assertTrue("slope of top cell " + cell, java.lang.reflect.Array.getInt(slope, cell) <= 0);
        }
    }

    // ---- keypad text entry (MultiTapTextInput) ----

    static String typed() {
        // 17 bytes are copied, and only the first getCursor() of them become the string.
        byte[] b = new byte[17];
        MultiTapTextInput.copyBuffer(b, 0);
        return new String(b, 0, MultiTapTextInput.getCursor());
    }

    @Test
    public void multiTapCyclesLettersAndCommits() throws Exception {
        MultiTapTextInput.init(0, 5, null, 0);
        assertTrue(MultiTapTextInput.isEditing());
        // The masks match the key table below: 0x200 is the 2 key, 0x20000 star, 0x800000 the -8
        // clear key; 0x400 is the key the test calls three.
        int two = 0x200, three = 0x400, star = 0x20000, clear = 0x800000;
        assertEquals("a digit is taken by the entry", 0, MultiTapTextInput.handleKey(two));
        MultiTapTextInput.handleKey(two);
        MultiTapTextInput.handleKey(two);
        MultiTapTextInput.handleKey(three);
        // Traced: three taps of 2 step through A, B, C. The 3 key commits C and leaves D pending.
        assertEquals("third tap of 2 is C, upper case, committed by another key", "C", typed());
        MultiTapTextInput.handleKey(star);
        assertEquals("star types a dash over the pending D", "C-", typed());
        MultiTapTextInput.handleKey(clear);
        assertEquals("clear deletes", "C", typed());
        // After the clear nothing is pending. Alternating 2 and 3 commits A, D, A, D behind C,
        // which reaches the 5-character limit set by init. Later taps and the final commitPending
        // add nothing, giving CADAD.
        for (int i = 0; i < 4; i++) {
            MultiTapTextInput.handleKey(two);
            MultiTapTextInput.handleKey(three);
        }
        MultiTapTextInput.commitPending();
        assertFalse(MultiTapTextInput.isEditing());
        assertEquals("five characters at most", 5, MultiTapTextInput.getCursor());
        assertEquals("CADAD", typed());
    }

    @Test
    public void multiTapLetterCommittedAfterOneSecond() throws Exception {
        // The entry starts as AB with the cursor at 2. Two taps of 0x4000 leave a second letter
        // pending, and a timer tick right away does not commit it.
        MultiTapTextInput.init(0, 12, "AB".getBytes(), 2);
        MultiTapTextInput.handleKey(0x4000);
        MultiTapTextInput.handleKey(0x4000);
        MultiTapTextInput.onTimer();
        assertEquals("still pending", 2, MultiTapTextInput.getCursor());
        long resumed = SDKMIDlet.instance.pausedDuration;
        // Lowering pausedDuration by 1100 ms makes the pending letter look older than a second to
        // onTimer, which commits Q. The old value is put back at once so later timing is
        // unaffected.
        SDKMIDlet.instance.pausedDuration = resumed - 1100;
        MultiTapTextInput.onTimer();
        SDKMIDlet.instance.pausedDuration = resumed;
        assertEquals("ABQ", typed());
        // Mask 16 is fire (the -5 row of the key table), and handleKey answers it with 32.
        assertEquals("the fire key leaves as OK", 32, MultiTapTextInput.handleKey(16));
        MultiTapTextInput.commitPending();
    }

    // ---- the power bar (AiState) ----

    @Test
    public void powerBarRisesToTheTopAndScoresItsZone() {
        AiState bar = new AiState();
        // The zones are triples of from, to and result: 0 to 39 gives 1, 40 to 70 gives 2, 71 to
        // 100 gives 3.
        int[] zones = { 0, 39, 1, 40, 70, 2, 71, 100, 3 };
        System.arraycopy(zones, 0, bar.zones, 0, 9);
        // Mode 1 with step 5 rises from 0: eight advances reach 40, and from 40 each advance adds
        // 10, so the ninth reaches 50. resetState lets go at 50, in the middle zone.
        bar.start(null, 3, 1800, 1, 5);
        assertEquals(0, bar.position);
        assertTrue(bar.isRunning());
        for (int i = 0; i < 8; i++) {
            bar.advance();
        }
        assertEquals("5 a frame at 24 fps", 40, bar.position);
        bar.advance();
        assertEquals("twice as fast from 40", 50, bar.position);
        bar.resetState();
        assertEquals("let go in the middle zone", 2, bar.getResult());
        bar.start(null, 3, 1800, 1, 5);
        // Traced: 40 after eight advances, then 10 a frame reaches 100 on the fourteenth. The bar
        // holds there in state 2, and getResult gives 1 although 100 lies in the top zone.
        for (int i = 0; i < 15; i++) {
            bar.advance();
        }
        assertEquals("stops at the top", 100, bar.position);
        assertEquals(2, bar.state);
        assertEquals("a full bar that was not let go", 1, bar.getResult());
    }

    @Test
    public void powerBarBouncesInModeZero() {
        AiState bar = new AiState();
        int[] zones = { 0, 30, 0, 31, 60, 1, 61, 100, 2 };
        System.arraycopy(zones, 0, bar.zones, 0, 9);
        bar.zoneCount = 3;
        // Mode 0 never leaves 0 to 100 over 60 frames and stays in state 1. Letting go at 45 gives
        // 2 and 80 gives 3, one above the zone values 1 and 2 in this table.
        bar.start(null, 3, 1800, 0, 5);
        for (int i = 0; i < 60; i++) {
            bar.advance();
            assertTrue(bar.position >= 0 && bar.position <= 100);
        }
        assertEquals("keeps running", 1, bar.state);
        bar.position = 45;
        bar.resetState();
        assertEquals(2, bar.getResult());
        bar.position = 80;
        assertEquals(3, bar.getResult());
    }

    // ---- keys (MainCanvas, GameCore.mapKeys) ----

    static int mask(int code) throws Exception {
        // Both helpers call private static methods by reflection and unbox the int result.
        return (Integer) GameHarness.call(MainCanvas.class, "keyToMask", new Class<?>[] { int.class }, code);
    }

    static int map(int keys) throws Exception {
        return (Integer) GameHarness.call(GameCore.class, "mapKeys", new Class<?>[] { int.class }, keys);
    }

    @Test
    public void phoneKeysBecomeMaskBitsAndActions() throws Exception {
        // Each row is key code, expected mask, expected action. For example, -1 becomes mask 1 and
        // action 4; '#' has a mask but action 0; 'x' maps to nothing.
        int[][] table = { { -1, 1, 4 }, { -2, 2, 8 }, { -3, 4, 1 }, { -4, 8, 2 }, { -5, 16, 16 }, { -6, 32, 64 },
                { -7, 64, 32 }, { -8, 8388608, 1024 }, { -11, 524288, 512 }, { '0', 128, 128 }, { '2', 512, 4 },
                { '4', 2048, 1 }, { '5', 4096, 16 }, { '6', 8192, 2 }, { '8', 32768, 8 }, { '*', 131072, 256 },
                { '#', 262144, 0 }, { 'x', 0, 0 } };
        int state = GameCore.gameState;
        try {
            // mapKeys is tested with gameState 4 and then 6. The old state is restored in finally
            // even when an assertion fails, because the game reads this field.
            GameCore.gameState = 4;
            for (int[] k : table) {
                assertEquals("mask of " + k[0], k[1], mask(k[0]));
                assertEquals("action of " + k[0], k[2], map(k[1]));
            }
            assertEquals("grid codes pass through", -1003, mask(-1003));
            // Mask 256 (star) maps to nothing in state 4 but to 5 in state 6; 1024, 16384 and
            // 65536 have actions there too.
            assertEquals("diagonal 1 only in play", 0, map(256));
            GameCore.gameState = 6;
            assertEquals(5, map(256));
            assertEquals(6, map(1024));
            assertEquals(9, map(16384));
            assertEquals(10, map(65536));
        } finally {
            GameCore.gameState = state;
        }
    }

    @Test
    public void eventQueueKeepsTheNewest511() throws Exception {
        MainCanvas c = MainCanvas.getInstance();
        Method q = MainCanvas.class.getDeclaredMethod("queueEvent", int.class, int.class, long.class);
        q.setAccessible(true);
        MainCanvas.resetInput(0);
        // 600 events go into a ring of 512 slots. One slot stays free, so at most 511 are held:
        // events 0 to 88 are dropped and 89, that is 600 - 511, is the oldest kept.
        for (int i = 0; i < 600; i++) {
            q.invoke(c, 1, i, 0L);
        }
        java.lang.reflect.Field head = MainCanvas.class.getDeclaredField("queueHead");
        java.lang.reflect.Field tail = MainCanvas.class.getDeclaredField("queueTail");
        java.lang.reflect.Field data = MainCanvas.class.getDeclaredField("eventData");
        head.setAccessible(true);
        tail.setAccessible(true);
        data.setAccessible(true);
        int h = head.getInt(c), t = tail.getInt(c);
        // Adding 512 before % keeps the count non-negative when the tail has wrapped below the
        // head.
        assertEquals("511 held", 511, (t - h + 512) % 512);
        assertEquals("the oldest dropped", 89, ((int[]) data.get(c))[h]);
        MainCanvas.resetInput(0);
        assertEquals("reset drops them", head.getInt(c), tail.getInt(c));
    }

    @Test
    public void tapShorterThanAFrameStillCounts() throws Exception {
        MainCanvas c = MainCanvas.getInstance();
        MainCanvas.resetInput(0);
        Method press = MainCanvas.class.getDeclaredMethod("keyPressed", int.class);
        Method release = MainCanvas.class.getDeclaredMethod("keyReleased", int.class);
        press.setAccessible(true);
        release.setAccessible(true);
        // Press and release both come before any dispatch, as for a tap shorter than a frame. The
        // first dispatch still shows mask 2 (key -2) held, and the second clears it.
        press.invoke(c, -2);
        release.invoke(c, -2);
        int state = GameCore.gameState;
        GameCore.gameState = 4;
        try {
            c.dispatchEvents();
            assertEquals("held for this frame", 2, GameHarness.getInt(MainCanvas.class, "heldKeys") & 2);
            c.dispatchEvents();
            assertEquals("gone the next", 0, GameHarness.getInt(MainCanvas.class, "heldKeys") & 2);
        } finally {
            // The finally block restores gameState and empties both the queue and keysDown, so no
            // held key leaks into other tests.
            GameCore.gameState = state;
            MainCanvas.resetInput(0);
            GameCore.keysDown = 0;
        }
    }

    // ---- sound ----

    /** A sound made ready again is not decoded twice, and the current clip can be released. */
    @Test
    public void soundReadiedOnceAndReleased() throws Exception {
        Media media = Media.getInstance();
        // Releasing first means the first prepare really loads the clip. == then checks that the
        // second prepare kept the same object rather than making an equal one.
        media.releaseCurrent();
        media.prepare(1);
        Object clip = GameHarness.getField(media, "currentData");
        media.prepare(1);
        assertTrue("the same clip", clip == GameHarness.getField(media, "currentData"));
        media.releaseCurrent();
        assertNull("released", GameHarness.getField(media, "currentData"));
    }

    // ---- records ----

    @Test
    public void recordsSaveAndLoad() {
        assertNull("never written", AppLauncher.loadRecord(60));
        // Writing record 62 makes records below it exist without data, so 61 reads as null like
        // the never-written 60.
        AppLauncher.saveBytes(62, new byte[] { 1, 2, 3 });
        assertArrayEquals(new byte[] { 1, 2, 3 }, AppLauncher.loadRecord(62));
        assertNull("the records below exist but are empty", AppLauncher.loadRecord(61));
        // -1 and 0x12345678 check that the sign and all four bytes survive. loadInts returns 0 on
        // success and 1 for the missing record 64.
        int[] values = { 7, -1, 65536, 0x12345678 };
        AppState.saveInts(values, 4, 63, false);
        int[] back = new int[4];
        assertEquals(0, AppState.loadInts(back, 4, 63, false));
        assertArrayEquals(values, back);
        assertEquals("a missing record is reported", 1, AppState.loadInts(back, 4, 64, false));
    }

    // ---- menu screens and their texts ----

    @Test
    public void menuScreensAndTexts() throws Exception {
        // the title label with no language loaded: one failed attempt, no endless retry
        Thread label = new Thread(new Runnable() {
            public void run() {
                AppState.clearLabel();
                AppState.buildLabel();
            }
        });
        int language = AppState.language;
        // Language -1 is set only while the thread starts, and the old language is restored before
        // the assertion can fail.
        AppState.language = -1;
        label.setDaemon(true);
        label.start();
        label.join(3000);
        AppState.language = language;
        assertFalse("buildLabel returns when the text cannot be loaded", label.isAlive());
        // leaving screen 14 in a friendly's game type: back to screen 12
        int subState = AppState.subState, battleMode = BattleController.mode;
        // With subState at 14 and BattleController.mode 1, entering the saved state counts as
        // leaving screen 14, and its return point is expected to be 12.
        AppState.subState = 14;
        BattleController.mode = 1;
        GameHarness.set(AppState.class, "gameMode", 0);
        AppState.enterState(subState);
        BattleController.mode = battleMode;
        assertEquals("return point of screen 14", 12, GameHarness.getInt(AppState.class, "returnState"));
        // screen 17 of the match menus while the active player is on no roster row: no number shown
        int active = Board.activePlayerId;
        // Player 99 is on no roster row. After enterMenu the first label buffer must be empty, and
        // the real active player is restored first.
        Board.activePlayerId = 99;
        GameHarness.call(AppState.class, "enterMenu", new Class<?>[] { int.class, int.class }, 3, 17);
        Board.activePlayerId = active;
        assertEquals("", AppState.labelBuffers[0][0].toString());
        // slanted text of cell type 3 in frame 2 (yellow): every glyph in that frame, none in white
        GameImage image = GameImage.createImage(240, 60);
        Graphics g = image.createGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 60);
        Label text = new Label();
        text.append("MMMMMMMMMMMM");
        // Twelve M glyphs of cell type 3 are drawn in frame 2 on a black 240 by 60 image, and
        // every pixel is read back.
        AppState.drawText(g, 4, 10, 3, text, 0, text.length(), 2, 255, 0);
        int[] px = (int[]) image.getRgb(new int[240 * 60], 0, 240, 0, 0, 240, 60);
        int yellow = 0, white = 0;
        for (int c : px) {
            yellow += (c & 0xFFFFFF) == 0xFFE680 ? 1 : 0;
            // Only the low byte (blue) is tested for white. The yellow 0xFFE680 has blue 0x80,
            // below 0xC0, so yellow pixels never count as white.
            white += (c & 255) > 0xC0 ? 1 : 0;
        }
        assertTrue("drawn in frame 2", yellow > 0);
        assertEquals("no glyph in frame 0", 0, white);
    }

    // ---- error paths the code handles ----

    @Test
    public void missingOptionalResources() {
        // An absent picture gives null rather than an exception.
        assertNull("no such picture: nothing to draw", ResourceLoader.loadImage("/logo9.png"));
        GameCore core = ((GameHost) MainCanvas.getInstance().game).game;
        assertNull("the jar has no WAV of sound 1", ResourceLoader.readBytes("/snd1.wav"));
        // There is no WAV of sound 1, so loadSound(1) must return the same bytes as the MIDI file
        // read directly.
        assertArrayEquals("so its MIDI form is taken", ResourceLoader.readBytes("/snd1.mid"), core.loadSound(1));
    }
}
