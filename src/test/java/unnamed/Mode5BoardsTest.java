/*
 * Drives one mode-5 run from start to finish. Both score-board records are first filled with
 * lowest-score rows. The menus are then walked, the continue code is keyed in, and two fouls are
 * forced through the game's private foul method while the loop is paused. The run is played out
 * until the score board takes a typed name. One condition object, runOver, both ends the run and,
 * while the match phase is 6, records the nearest distance between the hero and the other side, so
 * the distance check covers the whole run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A mode-5 run: team and player picked, laps played (with the continue code; a foul on the user's
 * side does not end one), Continue after the run opens its end, the run's score entered on the
 * score board under a name typed on the keypad.
 */
public class Mode5BoardsTest {

    static GameHarness game = new GameHarness();

    @BeforeClass
    public static void start() throws Exception {
        game.start();
    }

    @AfterClass
    public static void stop() {
        game.destroy();
    }

    /**
     * A board whose ten rows hold the lowest score there is, so that any run goes on top (record
     * layout: 16 name bytes, a big-endian int).
     */
    static void emptyBoard(int record) {
        // Each of the ten rows is 20 bytes. Byte 16 set to 0x80, with bytes 17 to 19 left zero,
        // reads back big-endian as 0x80000000, which is Integer.MIN_VALUE.
        byte[] b = new byte[200];
        for (int r = 0; r < 10; r++) {
            b[r * 20] = '-';
            b[r * 20 + 16] = (byte) 0x80;
        }
        AppLauncher.saveBytes(record, b);
    }

    @Test
    public void runScoredAndNameEntered() throws Exception {
        game.gameState(1, 30000);
        // Both boards are written at game state 1, before any menu is walked.
        emptyBoard(37);
        emptyBoard(38);
        game.toMainMenu(0, 1);
        game.play(4);
        game.screen(1, 16);
        game.key(GameHarness.FIRE);
        game.screen(1, 0);
        assertEquals(5, BattleController.mode);
        // This is a one-element array so the anonymous condition can lower it. Integer.MAX_VALUE
        // means no distance was ever taken.
        final int[] nearest = {Integer.MAX_VALUE};
        GameHarness.Condition runOver = new GameHarness.Condition() {
            public boolean holds() {
                int[] hero = BattleController.activePlayer;
                for (int row = 0; row < 11 && BattleController.matchState == 6; row++) {
                    int[] p = Board.players[hero[12] ^ 1][row];
                    // Opposing players whose entry 52 equals 2 are left out of the minimum.
                    nearest[0] = p[52] == 2 ? nearest[0] : Math.min(nearest[0], MathUtil.distance(p, hero));
                }
                return GameCore.gameState == 7 && !BattleController.isLooping && BattleController.gameOver;
            }
        };
        // Item 11 on screen 0 picks the player; the assertion below ties it to row 9 of the user's
        // side.
        game.choose(11);
        game.kickOff();
        assertSame("the lap's hero is the player picked (item 11, row 9)",
                Board.players[BattleController.getCurrentSide()][9], BattleController.activePlayer);
        // Takes the kick-off distances before any key moves the hero.
        runOver.holds();
        // The eight-key sequence is entered four times as the continue code, and continueCount
        // must then be above zero.
        for (int i = 0; i < 4; i++) {
            game.keys(GameHarness.UP, GameHarness.UP, GameHarness.DOWN, GameHarness.DOWN, GameHarness.LEFT,
                    GameHarness.RIGHT, GameHarness.LEFT, GameHarness.RIGHT);
        }
        final int continues = BattleController.continueCount;
        assertTrue("continues from the code", continues > 0);
        game.save("run");
        // A foul on the user's side, then one by it, each made in play.
        final int[] lap = {-1, -1, -1, -1};
        for (final int fouled : new int[] {0, 1}) {
            while (lap[fouled * 2] < 0) {
                game.playUntil("a lap in play", new GameHarness.Condition() {
                    public boolean holds() {
                        return BattleController.matchState == 2;
                    }
                }, 60000);
                game.frozen(new Runnable() {
                    public void run() {
                        int side = BattleController.getCurrentSide();
                        int[] ours = Board.players[side][10], theirs = Board.players[side ^ 1][5];
                        if (BattleController.matchState != 2) {
                            return;
                        }
                        lap[fouled * 2] = BattleController.lapIndex;
                        try {
                            // With fouled 0, the other side's row 5 fouls the user's row 10; with
                            // fouled 1 the two arguments swap.
                            GameHarness.call(BattleController.class, "foul", new Class<?>[] {int[].class, int[].class},
                                    fouled == 0 ? theirs : ours, fouled == 0 ? ours : theirs);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        lap[fouled * 2 + 1] = BattleController.lapIndex;
                    }
                });
            }
        }
        assertEquals("a foul on the hero's side: the lap goes on", lap[0], lap[1]);
        assertEquals("a foul by it: the next lap", lap[2] + 1, lap[3]);
        game.playUntil("the run over", runOver, 240000);
        int score = BattleController.getScore();
        assertTrue("a lap for each continue used", BattleController.lapIndex >= continues + 1);
        // The lower bound must hold over every sample taken, and the upper bound proves at least
        // one sample was taken.
        assertTrue("every lap starts clear of the other side", nearest[0] >= 1800 && nearest[0] < Integer.MAX_VALUE);
        game.screen(3, 2);
        game.choose(0);
        game.expect("the score board", new GameHarness.Condition() {
            public boolean holds() {
                return GameCore.gameState == 4 && (AppState.subState == 46 || AppState.subState == 47);
            }
        }, 20000);
        // Screen 46 may come before the name entry, and fire moves past it.
        if (AppState.subState == 46) {
            game.screen(1, 46);
            game.key(GameHarness.FIRE);
        }
        game.screen(1, 47);
        assertTrue("name entry open", MultiTapTextInput.isEditing());
        // On multi-tap, two presses of 2 give B and one press of 3 gives D, which the record's
        // first two bytes must show.
        game.keys('2', '2', '3');
        game.key(GameHarness.SOFT_LEFT);
        game.save("board-name");
        game.key(GameHarness.FIRE);
        game.screen(1, 43);
        byte[] board = AppLauncher.loadRecord(37);
        assertEquals("name typed on the keypad", "BD", new String(board, 0, 2, "ISO-8859-1"));
        // Rebuilds the top row's big-endian score from bytes 16 to 19, the same layout emptyBoard
        // writes.
        int stored = (board[16] & 255) << 24 | (board[17] & 255) << 16 | (board[18] & 255) << 8 | board[19] & 255;
        assertEquals("the run's score on top", score, stored);
    }
}
