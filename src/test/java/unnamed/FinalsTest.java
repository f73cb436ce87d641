/*
 * Takes one run of the game through the finals of a tournament. Test a forces a saved group stage,
 * reloads it and plays the last group round into the knock-out bracket. Test b then scores three
 * bracket rounds directly, plays the final and checks the bracket table against the final's score.
 * Both tests share one harness and the static team field, and JUnit's name-ascending order runs a
 * before b, which needs the bracket that a leaves. The helpers entrant and userFirstOfPair read
 * the bracket rows to find the user's team, and flaggedStarterStays puts a temporary flags record
 * around a line-up set-up method and then restores it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The finals: a group of four to the knock-out bracket, and the bracket to the trophy. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FinalsTest {

    /**
     * Started once in start and destroyed in stop, so every test goes on from the screen and saved
     * data the previous one left.
     */
    static GameHarness game = new GameHarness();

    @BeforeClass
    public static void start() throws Exception {
        game.start();
        game.toMainMenu(0, 1);
    }

    @AfterClass
    public static void stop() {
        game.destroy();
    }

    /**
     * The user's team code, read in test a once the team choice is confirmed; the forced group
     * tables use it to tell the user's team from the rest.
     */
    static int team;

    /** Where the user's team stands in the bracket, or -1 once it is out. */
    static int entrant() {
        // Scans the 16 bracket rows: a row matches when column 1 holds codeBytes[0], which test a
        // checks equals the user's team, and column 2 is 1; the first match is returned.
        for (int i = 0; i < 16; i++) {
            if (AppState.bitTable[i][1] == AppState.codeBytes[0] && AppState.bitTable[i][2] == 1) {
                return i;
            }
        }
        return -1;
    }

    /** The user's match of this knock-out round is the k-th pair of active entrants. */
    static boolean userFirstOfPair() {
        int pos = 0;
        // codeBytes[29] is the number of entrants in the round, so half of it is the number of
        // pairs: 16 entrants give 8 pairs.
        for (int m = 0; m < AppState.codeBytes[29] >> 1; m++) {
            // Pairs are consecutive active rows: if rows 0, 3, 4 and 7 are active, the pairs are
            // (0,3) and (4,7), with pos moving past b each time.
            int a = BoardEngine.nextActiveIndex(pos), b = BoardEngine.nextActiveIndex(a + 1);
            pos = b + 1;
            if (a == entrant()) {
                return true;
            }
            if (b == entrant()) {
                return false;
            }
        }
        // Also reached when entrant() is -1, because no row then equals it.
        throw new AssertionError("the user is not in this round");
    }

    /** The first starter and the whole bench may not play (slotFlags bit 8): the line-up set-up keeps the starter in. */
    static void flaggedStarterStays(final Object lineup, final int at, final String setup) throws Exception {
        game.frozen(new Runnable() {
            public void run() {
                // flags starts all zero and gets 8 only for the players who may not play; old
                // keeps the stored record so it can be put back.
                int[] flags = new int[256], old = new int[256];
                AppState.loadInts(old, 256, AppState.flagsRecord, false);
                // Slot 0 is the first starter and slots 11 to 17 the bench; the low byte of each
                // slot value is the player index used into flags.
                for (int s = 0; s < 18; s++) {
                    if (s == 0 || s >= 11) {
                        flags[Array.getInt(lineup, at + s) & 255] = 8;
                    }
                }
                // Taken before the set-up runs so the assertion can see whether it replaced the
                // starter.
                int first = Array.getInt(lineup, at);
                // Written to the flags record before the set-up is called by name through
                // reflection, so the set-up reads these flags.
                AppState.saveInts(flags, 256, AppState.flagsRecord, false);
                try {
                    GameHarness.call(AppState.class, setup, new Class<?>[0]);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    // Restores both the record and the in-memory slotFlags even if the call fails,
                    // so the matches played afterwards use the original flags.
                    AppState.saveInts(old, 256, AppState.flagsRecord, false);
                    System.arraycopy(old, 0, AppState.slotFlags, 0, 256);
                }
                assertEquals(setup + ": no one may come in, so the starter stays", first, Array.getInt(lineup, at));
            }
        });
    }

    /**
     * Goes from the given hub screen through the match preview (screen 40), kicks off and plays to
     * full time, leaving the harness at the final whistle.
     */
    static void playRound(int hub) throws Exception {
        game.screen(1, hub);
        game.choose(0);
        game.screen(1, 40);
        game.key(GameHarness.FIRE);
        game.kickOff();
        game.playToFullTime();
    }

    /** Two group rounds as a saved game holds them (the user won both, the rest drew), continued, the third played. */
    @Test
    public void a_groupWinnerGoesToTheBracket() throws Exception {
        game.play(1);
        game.screen(1, 12);
        game.choose(1);
        game.screen(1, 16);
        game.key(GameHarness.FIRE);
        game.screen(1, 19);
        team = AppState.gameState[29];
        assertEquals("group stage", 2, AppState.gameState[7]);
        assertEquals("eight groups", 8, AppState.gameState[32]);
        game.frozen(new Runnable() {
            public void run() {
                // Every slot of every group gets 2 in columns 21 to 24, and at column 31 + 7*s
                // (31, 38, 45, 52) the user's team gets 6 and every other team 1.
                for (int g = 0; g < 8; g++) {
                    int[] t = AppState.cellTable[g];
                    for (int s = 0; s < 4; s++) {
                        t[21 + s] = 2;
                        t[31 + 7 * s] = t[s] == team ? 6 : 1;
                    }
                }
                // Two rounds played, stored by saveConfig so the reload below resumes at the third
                // group round.
                AppState.gameState[1] = 2;
                AppState.saveConfig();
            }
        });
        flaggedStarterStays(AppState.gameState, 9, "prepareLeagueMatch");
        // Leaving to the main menu and coming back in through screens 12 and 13 resumes the saved
        // game, so the round value of 2 is read back from what was saved.
        game.choose(4);
        game.mainMenu();
        game.play(1);
        game.screen(1, 12);
        game.choose(1);
        game.screen(1, 13);
        game.choose(0);
        assertEquals("the saved round", 2, AppState.gameState[1]);
        playRound(19);
        game.leaveMatch();
        // Screen 29 comes first after the last group match; FIRE leads to screen 28, where the
        // bracket stage must be set with 16 entrants.
        game.screen(1, 29);
        game.key(GameHarness.FIRE);
        game.screen(1, 28);
        game.save("to-bracket");
        assertEquals("bracket stage", 3, AppState.gameState[7]);
        assertEquals("sixteen in", 16, AppState.codeBytes[29]);
        assertEquals(team, AppState.codeBytes[0]);
        assertTrue("the user is in", entrant() >= 0);
    }

    /** Three knock-out rounds won as a saved game holds them, the final played to its end. */
    @Test
    public void b_bracketToTheTrophy() throws Exception {
        // The bracket keeps its line-up in codeBytes from index 4, unlike the group line-up in
        // gameState from index 9.
        flaggedStarterStays(AppState.codeBytes, 4, "prepareKnockOutMatch");
        game.frozen(new Runnable() {
            public void run() {
                for (int r = 0; r < 3; r++) {
                    // The value 2 goes in the low 16 bits when the user is first of its pair and
                    // in the high 16 bits when second; after each scoring, mergeBrackets moves on
                    // to the next round: 16, then 8, then 4, then the 2 asserted below.
                    BoardEngine.computeBracketScores(userFirstOfPair() ? 2 : 2 << 16);
                    BoardEngine.mergeBrackets();
                }
            }
        });
        game.key(GameHarness.FIRE);
        game.screen(1, 35);
        assertEquals("the final is next", 2, AppState.codeBytes[29]);
        // round is read before the final so its goals are found at column 3 + round; other ends as
        // the last active row that is not the user's, the other finalist.
        int round = AppState.codeBytes[25], mine = entrant(), other = -1;
        for (int i = 0; i < 16; i++) {
            other = i != mine && AppState.bitTable[i][2] == 1 ? i : other;
        }
        playRound(35);
        game.save("final-whistle");
        int me = BattleController.getCurrentSide();
        // The goals of each side are in teamStats column 6; me ^ 1 is the other side.
        int scored = Board.teamStats[me][6], conceded = Board.teamStats[me ^ 1][6];
        boolean won = scored > conceded;
        // Only a win brings matchState 19, so the trophy is waited for only then, with 12 more
        // ticks before the capture.
        if (won) {
            game.playUntil("the trophy", new GameHarness.Condition() {
                public boolean holds() {
                    return BattleController.matchState == 19;
                }
            }, 30000);
            game.ticks(12);
            game.save("trophy");
        }
        game.leaveMatch();
        game.save("after-final");
        game.expect("the end of the cup", new GameHarness.Condition() {
            public boolean holds() {
                return AppState.subState == 30 || AppState.subState == 25;
            }
        }, 5000);
        // Screen 30 may come before screen 25 and needs FIRE to move on.
        if (AppState.subState == 30) {
            game.screen(1, 30);
            game.key(GameHarness.FIRE);
        }
        game.screen(1, 25);
        assertEquals("the user's goals in the bracket", scored, AppState.bitTable[mine][3 + round]);
        assertEquals("the other finalist's goals", conceded, AppState.bitTable[other][3 + round]);
        assertEquals("the user's team goes on only when it won", won ? 1 : 0, AppState.bitTable[mine][2]);
    }
}
