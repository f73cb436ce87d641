/*
 * Plays one friendly match through the harness, the tests running in name order a, b, c, cs, d, e,
 * each starting where the last one stopped. The static fields formation, movedIn and movedOut
 * carry values from one test to a later one. The helpers read the side the user plays from
 * BattleController and look up that side's player records in Board.players, where field 11 is the
 * name index. The match clock is compared in seconds, and the pauses use the MIDlet's own pause
 * and resume. Full time is reached by the clock before the result screen leads back to the front
 * end.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.ea.sdk.SDKMIDlet;

/**
 * One friendly match, as a player plays it: teams, squad swap and formation, kick-off, pauses,
 * a substitution, full time with the score play made, and back to the menus.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FriendlyMatchTest {

    /**
     * Started once for the whole class, so the match begun in b is the one the later tests pause,
     * change and finish.
     */
    static GameHarness game = new GameHarness();
    /**
     * formation is set in b and checked on the pitch; movedOut and movedIn are the name indices of
     * the players taken off and put on in d.
     */
    static int formation, movedIn, movedOut;

    @BeforeClass
    public static void start() throws Exception {
        game.start();
        game.toMainMenu(0, 1);
    }

    @AfterClass
    public static void stop() {
        game.destroy();
    }

    static int side() {
        // The side the user plays, 0 or 1, used to index Board.players and teamStats.
        return BattleController.getCurrentSide();
    }

    /** Name index (record field 11) of the player in line-up row r of the user's side. */
    static int nameAt(int r) {
        return Board.players[side()][r][11];
    }

    static int clock() {
        // Seconds of match time, e.g. 3 minutes 20 seconds gives 200; used only to compare before
        // and after.
        return BattleController.minutes * 60 + BattleController.seconds;
    }

    static int[] recordNamed(int name) {
        // Looks a player up by name index rather than by row, since a substitution moves records
        // between rows; returns null when no record of the user's side has that name.
        for (int[] p : Board.players[side()]) {
            if (p[11] == name) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void a_teamsChosen() throws Exception {
        game.play(0);
        game.screen(1, 17);
        game.select(3);
        game.key(GameHarness.RIGHT);
        // The away choice as the menu holds it after RIGHT on row 3; settings[201] must carry it
        // once the choice is confirmed.
        int away = AppState.menuVars[101];
        game.save("team-choice");
        game.key(GameHarness.FIRE);
        game.screen(1, 21);
        assertEquals("away team as chosen", away, AppState.settings[201]);
        assertTrue("two different teams", AppState.settings[200] != AppState.settings[201]);
        assertEquals("a friendly", 1, AppState.settings[194]);
    }

    @Test
    public void b_squadSwapAndFormationKept() throws Exception {
        game.choose(1);
        game.screen(1, 0);
        // Name indices of rows 1 and 2 before items 3 and 4 swap them.
        int first = nameAt(1), second = nameAt(2);
        game.choose(3);
        game.choose(4);
        assertEquals("rows 1 and 2 swapped", second, nameAt(1));
        assertEquals(first, nameAt(2));
        game.select(0);
        game.key(GameHarness.RIGHT);
        // RIGHT on row 0 changes the formation; menuVars[1] holds the new value, which
        // settings[202] must keep after FIRE.
        formation = AppState.menuVars[1];
        game.save("squad");
        game.key(GameHarness.FIRE);
        game.screen(1, 40);
        assertEquals("formation kept for the match", formation, AppState.settings[202]);
        game.save("preview");
        // Label 14 of group 1 and label 15 of group 0 on the preview must spell the two chosen
        // teams' names.
        assertEquals("the home team previewed", AppState.loadName(AppState.settings[200]).toString(), GameHarness.label(1, 14));
        assertEquals("the away team previewed", AppState.loadName(AppState.settings[201]).toString(), GameHarness.label(0, 15));
        game.key(GameHarness.FIRE);
        game.gameState(6, 30000);
        // subState 9 is the Loading screen; the 48 ticks spent on it must change neither the clock
        // nor stateTicks.
        assertEquals("the Loading screen", 9, AppState.subState);
        final int clock = clock(), frames = BattleController.stateTicks;
        game.ticks(48);
        assertEquals("the clock waits behind the Loading screen", clock, clock());
        assertEquals("so does the kick-off", frames, BattleController.stateTicks);
        game.kickOff();
        // The clock has to pass the value held at Loading, which shows the match started only
        // after Continue.
        game.playUntil("the clock runs after Continue", new GameHarness.Condition() {
            public boolean holds() {
                return clock() > clock;
            }
        }, 60000);
        game.save("kick-off");
        // Column 4 of the team stats holds the formation on the pitch.
        assertEquals("formation on the pitch", formation, Board.teamStats[side()][4]);
        assertEquals("swapped line-up on the pitch", second, nameAt(1));
        assertEquals(first, nameAt(2));
    }

    /** The phone's pause stops the match on a pause menu; the user goes on from it. */
    static void systemPause() throws Exception {
        SDKMIDlet.instance.pauseGame();
        Thread.sleep(500);
        // The resume must end in gameState 7 within 3 seconds, and the test then takes whatever
        // pause screen subState names.
        SDKMIDlet.instance.resumeGame();
        game.gameState(7, 3000);
        game.screen(3, AppState.subState);
    }

    /** The phone pauses the game, then the user does with the right soft key; both go on from the menu. */
    @Test
    public void c_pauseAndResume() throws Exception {
        // Waits for gameState 6 with matchState 2, so the pause comes in open play.
        game.playUntil("open play", new GameHarness.Condition() {
            public boolean holds() {
                return GameCore.gameState == 6 && BattleController.matchState == 2;
            }
        }, 60000);
        systemPause();
        game.save("pause-menu");
        int clock = clock();
        // 24 ticks with the game paused must leave the clock as it was.
        game.ticks(24);
        assertEquals("the clock stands while paused", clock, clock());
        game.choose(0);
        game.gameState(6, 3000);
        game.playUntil("open play", new GameHarness.Condition() {
            public boolean holds() {
                return GameCore.gameState == 6 && BattleController.matchState == 2;
            }
        }, 60000);
        // The soft key must pause within a second while matchState stays 2; the menu shown is then
        // subState 0, 1, 2 or 7.
        game.key(GameHarness.SOFT_RIGHT);
        game.expect("stopped in open play by the soft key", new GameHarness.Condition() {
            public boolean holds() {
                return GameCore.gameState == 7 && BattleController.matchState == 2;
            }
        }, 1000);
        game.screen(3, AppState.subState);
        assertTrue("a pause menu", AppState.subState <= 2 || AppState.subState == 7);
        game.choose(0);
        game.gameState(6, 3000);
    }

    /** Pause, Squad, then back: the same match goes on, its score and clock as they were. */
    @Test
    public void cs_squadAndBackToTheMatch() throws Exception {
        systemPause();
        final int clock = clock();
        // Clock and both scores taken at the pause, to compare after coming back from the squad.
        final int home = Board.teamStats[0][6], away = Board.teamStats[1][6];
        game.choose(1);
        game.screen(1, 0);
        game.frozen(new Runnable() {
            public void run() {
                // With offsets 1 and 2 set, swapSlots is called twice by reflection on the other
                // side's rows 1 and 2; each call must leave the user's offsets and barLevels equal
                // to the copies.
                AppState.offsets[1] = 1;
                AppState.offsets[2] = 2;
                int[] offsets = AppState.offsets.clone(), levels = AppState.barLevels.clone();
                try {
                    for (int i = 0; i < 2; i++) {
                        GameHarness.call(AppState.class, "swapSlots", new Class<?>[] { int.class, int.class, int.class },
                                1, 2, side() ^ 1);
                        assertArrayEquals("a swap of the other side's slots leaves the user's offsets", offsets, AppState.offsets);
                        assertArrayEquals("and levels", levels, AppState.barLevels);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        game.key(GameHarness.SOFT_RIGHT);
        game.expect("back in the match", new GameHarness.Condition() {
            public boolean holds() {
                // Either gameState 6 or 7 counts as back, as long as mode is 3.
                return (GameCore.gameState == 6 || GameCore.gameState == 7) && AppState.mode == 3;
            }
        }, 20000);
        assertEquals("the clock as it was", clock, clock());
        assertEquals("home score kept", home, Board.teamStats[0][6]);
        assertEquals("away score kept", away, Board.teamStats[1][6]);
        game.save("squad-back-to-match");
    }

    /** From the pause menu to the squad, a defender off for the first man on the bench. */
    @Test
    public void d_substitution() throws Exception {
        game.playUntil("open play", new GameHarness.Condition() {
            public boolean holds() {
                return GameCore.gameState == 6 && BattleController.matchState == 2;
            }
        }, 60000);
        systemPause();
        game.choose(1);
        game.screen(1, 0);
        // The name index in row 1 before the change, the player to be taken off.
        movedOut = nameAt(1);
        game.choose(3);
        // At most 15 DOWN presses to reach the bench page, where menuVars[144] is 1.
        for (int i = 0; i < 15 && AppState.menuVars[144] != 1; i++) {
            game.key(GameHarness.DOWN);
        }
        assertEquals("bench page", 1, AppState.menuVars[144]);
        game.frozen(new Runnable() {
            public void run() {
                // five a side with the keeper picked: the starters' markers stay off the bench page's numbers
                int[] f = AppState.menuVars;
                // computeSlotStates runs with autoPlayFlag set and f[9] cleared, and must leave
                // the shirt numbers in menuVars[77] to menuVars[87] alone; both values are then
                // put back and the states computed again, so the screen shows the real choice.
                int picked = f[9];
                int[] numbers = java.util.Arrays.copyOfRange(f, 77, 88);
                AppState.autoPlayFlag = true;
                f[9] = 0;
                slotStates();
                assertArrayEquals("shirt numbers kept", numbers, java.util.Arrays.copyOfRange(f, 77, 88));
                AppState.autoPlayFlag = false;
                f[9] = picked;
                slotStates();
            }
        });
        game.select(2);
        // Row 11, the first bench row, read after selecting row 2 on the bench page.
        movedIn = nameAt(11);
        game.save("substitution");
        game.key(GameHarness.FIRE);
        game.screen(1, 15);
        game.choose(0);
        game.playUntil("the substitute on the pitch", new GameHarness.Condition() {
            public boolean holds() {
                // The change is done once field 52 is 2 for the player taken off and not 2 for the
                // one put on; recordNamed returning null for either would end the wait with an
                // exception.
                int[] off = recordNamed(movedOut), on = recordNamed(movedIn);
                return GameCore.gameState == 6 && off[52] == 2 && on[52] != 2;
            }
        }, 60000);
        game.save("after-substitution");
    }

    static void slotStates() {
        // Called by reflection; any exception is rethrown unchecked so the frozen runnable can
        // carry it.
        try {
            GameHarness.call(AppState.class, "computeSlotStates", new Class<?>[0]);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void e_resultShownAndBackToMenus() throws Exception {
        game.playToFullTime();
        game.save("full-time");
        // matchState 7 is full time; matchPeriod 1 shows the second half was reached.
        assertEquals("full time reached by the clock", 7, BattleController.matchState);
        // The result screen shows the home and away goals in menuVars[0] and menuVars[1], matching
        // column 6 of the team stats.
        assertEquals("home score shown", Board.teamStats[0][6], AppState.menuVars[0]);
        assertEquals("away score shown", Board.teamStats[1][6], AppState.menuVars[1]);
        assertEquals("both halves played", 1, BattleController.matchPeriod);
        game.key(GameHarness.FIRE);
        // gameState 4 with mode 1 means the game is back in the front end.
        game.gameState(4, 20000);
        game.screen(1, AppState.subState);
        assertEquals("back in the front end", 1, AppState.mode);
    }
}
