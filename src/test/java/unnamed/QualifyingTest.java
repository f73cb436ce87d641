/*
 * Drives one qualifying campaign through GameHarness. The tests run in name order because each one
 * continues from the game state the previous one left. Test a starts a campaign and plays a round,
 * b restarts the game and continues the saved campaign, c rewrites the standings so the last round
 * sends the user to the playoffs, and d plays the playoff tie. Test e starts a new campaign and
 * uses the same rewrite to qualify directly. The helpers read the current group row through
 * AppState.gameState[30], and the goals of both sides through Board.teamStats.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A qualifying campaign: started, a round played into the table, saved and continued after a
 * restart, the last round deciding the playoffs, and a playoff tie.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QualifyingTest {

    /**
     * One harness is shared by every test: start creates it once and stop destroys it, so game
     * state carries from test to test.
     */
    static GameHarness game = new GameHarness();
    /** Team 2 qualifies in a group of six (zone 1: first two through, third to the playoffs). */
    static final int TEAM = 2;

    @BeforeClass
    public static void start() throws Exception {
        game.start();
        game.toMainMenu(0, 1);
    }

    @AfterClass
    public static void stop() {
        game.destroy();
    }

    static int[] table() {
        // gameState[30] selects the current row of cellTable. The tests read [10] as the team
        // count, [21+s] as matches played by slot s, and a seven-int block from 31+7*s with points
        // first, goals for at +4 and goals against at +5.
        return AppState.cellTable[AppState.gameState[30]];
    }

    static int userSlot() {
        int[] t = table();
        // Searches only the first t[10] slots and gives -1 when TEAM is not in the group.
        for (int s = 0; s < t[10]; s++) {
            if (t[s] == TEAM) {
                return s;
            }
        }
        return -1;
    }

    static void openQualifying() throws Exception {
        game.play(1);
        game.screen(1, 12);
        game.choose(0);
    }

    /** Plays the next match from the competition hub to the front end after it. */
    static void playRound(int hub) throws Exception {
        // Waits for the hub, takes its first option, then confirms screen 40 with fire before
        // kick-off; after full time the harness leaves the match for the front end.
        game.screen(1, hub);
        game.choose(0);
        game.screen(1, 40);
        game.key(GameHarness.FIRE);
        game.kickOff();
        game.playToFullTime();
        game.leaveMatch();
    }

    static int userGoals() {
        // getCurrentSide is 0 or 1, and XOR with 1 gives the other side, so these two helpers
        // always read opposite rows.
        return Board.teamStats[BattleController.getCurrentSide()][6];
    }

    static int otherGoals() {
        return Board.teamStats[BattleController.getCurrentSide() ^ 1][6];
    }

    @Test
    public void a_campaignStartedAndRoundPlayedIntoTable() throws Exception {
        openQualifying();
        game.screen(1, 16);
        game.pickTeam(0, TEAM);
        game.key(GameHarness.FIRE);
        game.screen(1, 19);
        assertEquals("qualifying stage", 0, AppState.gameState[7]);
        assertEquals("the user's team", TEAM, AppState.gameState[29]);
        assertEquals("zone of team 2", 1, AppState.gameState[31]);
        assertEquals("a group of six", 6, table()[10]);
        assertNotNull("campaign saved", AppLauncher.loadRecord(4));
        game.save("hub");

        playRound(19);
        game.screen(1, 29);
        game.save("round-results");
        int[] t = table();
        int u = userSlot(), won = userGoals(), lost = otherGoals();
        assertEquals("round counted", 1, AppState.gameState[1]);
        assertEquals("the user played once", 1, t[21 + u]);
        assertEquals("goals for from the match", won, t[35 + 7 * u]);
        assertEquals("goals against", lost, t[36 + 7 * u]);
        // A 2-1 win expects 3 points, 1-1 expects 1 and 0-2 expects 0.
        assertEquals("points for the result", won > lost ? 3 : won == lost ? 1 : 0, t[31 + 7 * u]);
        game.key(GameHarness.FIRE);
        game.screen(1, 19);
    }

    @Test
    public void b_savedCampaignContinuedAfterRestart() throws Exception {
        // The points are read before the restart so the comparison at the end checks what was
        // saved rather than what was still in memory.
        int points = table()[31 + 7 * userSlot()];
        game.restart();
        game.toMainMenu(0, 1);
        openQualifying();
        game.screen(1, 13);
        game.save("continue-or-restart");
        game.choose(0);
        game.screen(1, 19);
        assertEquals("round kept", 1, AppState.gameState[1]);
        assertEquals("team kept", TEAM, AppState.gameState[29]);
        assertEquals("points kept", points, table()[31 + 7 * userSlot()]);
    }

    /**
     * Four more rounds as a saved game would hold them: two teams far ahead, the user on points,
     * the rest far behind; the last round is played and the group decided.
     */
    static void playLastRound(final int points) throws Exception {
        game.frozen(new Runnable() {
            public void run() {
                // Clears all seven columns of each of the six slots and marks five matches played.
                // The user gets the points passed in, the first two other slots get 15 and the
                // rest 0. For example, with the user in slot 1, slots 0 and 2 get 15 and slots 3
                // to 5 get 0.
                int[] t = table();
                int u = userSlot(), ahead = 0;
                for (int s = 0; s < 6; s++) {
                    for (int k = 0; k < 7; k++) {
                        t[31 + 7 * s + k] = 0;
                    }
                    t[21 + s] = 5;
                    t[31 + 7 * s] = s == u ? points : ahead++ < 2 ? 15 : 0;
                }
                // Round 5 is stored and saveConfig writes it out, so reopening the campaign
                // continues from the rewritten table.
                AppState.gameState[1] = 5;
                AppState.saveConfig();
            }
        });
        game.choose(4);
        openQualifying();
        game.screen(1, 13);
        // Option 0 on screen 13 continues the saved campaign, as in test b.
        game.choose(0);
        playRound(19);
        game.screen(1, 29);
        game.key(GameHarness.FIRE);
        game.screen(1, 27);
    }

    @Test
    public void c_lastRoundSendsThirdToPlayoffs() throws Exception {
        // With 9 points the user stays third whatever the last round gives: at most 12 is below
        // the 15s, and the teams on 0 reach at most 3.
        playLastRound(9);
        game.save("to-playoffs");
        assertEquals("playoff stage", 1, AppState.gameState[7]);
        assertEquals("third in zone 1: one tie first", 1, AppState.gameState[8]);
    }

    @Test
    public void d_playoffTieDecided() throws Exception {
        game.key(GameHarness.FIRE);
        game.screen(1, 34);
        playRound(34);
        game.screen(1, 29);
        boolean home = AppState.settings[200] == TEAM;
        int h = Board.teamStats[0][6], a = Board.teamStats[1][6];
        // A home user needs more goals; an away user also goes through on a level score, the same
        // rule RulesTest checks.
        boolean through = home ? h > a : a >= h;
        game.key(GameHarness.FIRE);
        // Screen 27 follows going through, 26 being knocked out.
        game.screen(1, through ? 27 : 26);
        game.save("after-playoff");
        if (through) {
            assertEquals("a second tie, against team 35", 2, AppState.gameState[8]);
            assertEquals(35, BoardEngine.pendingPairs[0][1]);
        }
    }

    @Test
    public void e_groupWinnerGoesToFinals() throws Exception {
        game.restart();
        game.toMainMenu(0, 1);
        openQualifying();
        game.expect("a new campaign", new GameHarness.Condition() {
            public boolean holds() {
                return AppState.subState == 13 || AppState.subState == 16;
            }
        }, 20000);
        // A saved campaign first offers screen 13; option 1 there starts a new one.
        if (AppState.subState == 13) {
            game.screen(1, 13);
            game.choose(1);
        }
        game.screen(1, 16);
        game.pickTeam(0, TEAM);
        game.key(GameHarness.FIRE);
        game.screen(1, 19);
        // 30 points is out of reach of the 15-point teams, who can make at most 18, so the user
        // wins the group.
        playLastRound(30);
        game.save("to-finals");
        assertEquals("qualified directly", 0, AppState.gameState[8]);
        assertEquals("the finals' groups", 2, AppState.gameState[7]);
    }
}
