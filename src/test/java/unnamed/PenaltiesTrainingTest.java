/*
 * Plays the penalty mode to a decided shoot-out and then one training lesson, both starting from
 * the main menu reached once in start. Name-ascending order makes a_ run before b_, and b_ depends
 * on a_'s Continue having returned the game to the front end. The checks read game statics
 * directly, read private fields by reflection, and count light pixels in the last painted frame.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The shoot-out mode to its winner, then a training lesson to its end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PenaltiesTrainingTest {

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

    @Test
    public void a_penaltyShootOut() throws Exception {
        game.play(2);
        game.screen(1, 17);
        // Item 3 is the second side's team item. One step right changes that team before fire
        // starts the match.
        game.select(3);
        game.key(GameHarness.RIGHT);
        game.key(GameHarness.FIRE);
        game.loaded();
        game.expect("the first kick", new GameHarness.Condition() {
            public boolean holds() {
                return BattleController.matchState == 8;
            }
        }, 30000);
        game.ticks(4);
        game.save("penalty");
        // Fire stays pressed across four frames, and zones[3] is read while it is still held.
        game.display().keyPressed(GameHarness.FIRE);
        game.ticks(4);
        // Close to the goal the band's centre is shifted up to just inside the bottom margin of 15.
        assertEquals("the penalty's power band starts at the margin", 15, BattleController.controllers[0].state.zones[3]);
        game.display().keyReleased(GameHarness.FIRE);
        game.playUntil("the other side's kick", new GameHarness.Condition() {
            public boolean holds() {
                // Entry 12 of the active player is its side, so this waits for side 1's taker at
                // sub-phase 12.
                return BattleController.subState == 12 && BattleController.activePlayer[12] == 1;
            }
        }, 60000);
        game.ticks(6);
        game.save("other-kick");
        // Needs more than 20 light pixels in the 40 by 40 box around the spot.
        assertTrue("the other side's ball and taker drawn at the spot", game.lightPixels(100, 280, 140, 320) > 20);
        game.playUntil("the shoot-out decided", new GameHarness.Condition() {
            public boolean holds() {
                return GameCore.gameState == 7 && AppState.mode == 3 && AppState.subState == 2;
            }
        }, 180000);
        game.screen(3, 2);
        game.save("shoot-out-over");
        assertEquals("decided", 15, BattleController.matchState);
        int home = Board.teamStats[0][6], away = Board.teamStats[1][6];
        assertTrue("a winner", home != away);
        // Counts the scored kicks in both sides' result arrays; the two goal totals together can
        // be no fewer.
        int scored = 0;
        for (int s = 0; s < 2; s++) {
            for (boolean b : BattleController.penaltyResults[s]) {
                scored += b ? 1 : 0;
            }
        }
        assertTrue("kicks taken", BattleController.penaltyCount >= 6);
        assertTrue("goals are scored kicks", home + away >= scored);
        game.choose(0);
        // Continue must reach game state 4 within 20 seconds.
        game.gameState(4, 20000);
        assertEquals("Continue leads on to the front end", 1, AppState.mode);
    }

    @Test
    public void b_trainingLesson() throws Exception {
        game.play(3);
        // The lesson list appears as an in-match screen: game state 7, mode 3, screen 19.
        game.expect("the lesson list", new GameHarness.Condition() {
            public boolean holds() {
                return GameCore.gameState == 7 && AppState.mode == 3 && AppState.subState == 19;
            }
        }, 30000);
        game.screen(3, 19);
        assertEquals("training", 2, BattleController.mode);
        game.save("lessons");
        game.choose(0);
        game.gameState(6, 5000);
        game.ticks(10);
        game.save("lesson");
        // Lesson 0: a pass played with the power bar (fire held), then a pass that reaches a mate.
        for (int i = 0; i < 40 && GameCore.gameState == 6; i++) {
            game.display().keyPressed(GameHarness.FIRE);
            game.ticks(16);
            game.display().keyReleased(GameHarness.FIRE);
            game.ticks(30);
        }
        // The timeout is short because the loop above already waited for play to end; lesson must
        // now read -1.
        game.expect("the lesson done", new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return GameCore.gameState == 7 && GameHarness.getInt(AppState.class, "lesson") == -1;
            }
        }, 1000);
        game.screen(3, 19);
        game.save("lesson-done");
    }
}
