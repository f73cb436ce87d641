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
 * The player career: a career started with no name takes the default one; restarted over the
 * saved one with a typed name; a match played into the player's rating, skills and totals.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerTest {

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

    static String savedName() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            int c = AppState.settings[18 + i / 4] >>> (24 - 8 * (i % 4)) & 255;
            if (c != 0) {
                b.append((char) c);
            }
        }
        return b.toString();
    }

    static void openCareer() throws Exception {
        game.play(1);
        game.screen(1, 12);
        game.choose(3);
    }

    /** Leaves the name screen without typing: the default name of the text bank is used. */
    @Test
    public void a_emptyNameTakesTheDefault() throws Exception {
        openCareer();
        game.screen(1, 33);
        game.save("career-name");
        game.choose(2);
        game.screen(1, 16);
        Label def = new Label();
        AppState.measureText(def, 511, 0);
        assertTrue("a default name exists", def.length() > 0);
        assertEquals(def.toString().substring(0, Math.min(12, def.length())), savedName());
        game.key(GameHarness.FIRE);
        game.screen(1, 52);
        assertEquals("career", 3, AppState.gameMode);
        assertNotNull("career saved", AppLauncher.loadRecord(7));
        game.key(GameHarness.SOFT_LEFT);
        game.screen(1, 37);
        game.choose(2);
        game.mainMenu();
    }

    /** The saved career is there: start a new one over it, with a name typed on the keypad. */
    @Test
    public void b_restartedWithATypedName() throws Exception {
        openCareer();
        game.screen(1, 13);
        game.choose(1);
        game.screen(1, 33);
        assertEquals("progress wiped", 0, AppState.gameState[1]);
        game.select(0);
        game.key(GameHarness.FIRE);
        assertTrue("editing the name", MultiTapTextInput.isEditing());
        game.keys('5', '5', '5', '6', '6', '6');
        game.key(GameHarness.SOFT_LEFT);
        game.choose(2);
        game.screen(1, 16);
        assertEquals("LO", savedName());
        game.key(GameHarness.FIRE);
        game.screen(1, 52);
        game.key(GameHarness.SOFT_LEFT);
        game.screen(1, 37);
    }

    /** Touch on the hub: the first tap on Main menu selects it, the second opens it. */
    @Test
    public void c_tapsOpenAHubItem() throws Exception {
        game.tap(120, 100 + 2 * 36 + 15);
        assertEquals("the first tap selects Main menu", 2, game.cursor());
        game.tap(120, 100 + 2 * 36 + 15);
        game.mainMenu();
        openCareer();
        game.screen(1, 13);
        game.choose(0);
        game.screen(1, 37);
    }

    @Test
    public void d_matchRaisesRatingSkillsAndTotals() throws Exception {
        int played = AppState.settings[45];
        int skills = 0;
        for (int i = 33; i < 39; i++) {
            skills += AppState.settings[i];
        }
        game.choose(0);
        game.screen(1, 40);
        game.key(GameHarness.FIRE);
        game.kickOff();
        game.playToFullTime();
        game.key(GameHarness.FIRE);
        game.screen(3, 23);
        game.save("player-rating");
        game.leaveMatch();
        game.screen(1, 51);
        game.save("coach");
        game.key(GameHarness.FIRE);
        game.screen(1, 38);
        game.expect("the skill points counted up", new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return GameHarness.getInt(AppState.class, "playerRating") == 0;
            }
        }, 30000);
        game.save("skills");
        game.key(GameHarness.FIRE);
        game.screen(1, 37);
        assertEquals("one more match in the totals", played + 1, AppState.settings[45]);
        int after = 0;
        for (int i = 33; i < 39; i++) {
            after += AppState.settings[i];
        }
        assertTrue("skills gained", after > skills);
        byte[] r = AppLauncher.loadRecord(22);
        assertEquals("totals saved", played + 1, (r[2 + 4 * 45] & 255) << 24 | (r[3 + 4 * 45] & 255) << 16
                | (r[4 + 4 * 45] & 255) << 8 | r[5 + 4 * 45] & 255);
    }

    /**
     * Kick off and Continue by taps on the one item of the preview and of the Loading screen, then
     * a match in which neither side had the ball (team stat 7 zero for both): the player's results
     * still come.
     */
    @Test
    public void e_resultsOfAMatchWithoutTheBall() throws Exception {
        game.choose(0);
        game.screen(1, 40);
        game.tap(120, 315);
        game.loaded(true);
        game.fastClock();
        game.playToFullTime();
        game.frozen(new Runnable() {
            public void run() {
                Board.teamStats[0][7] = 0;
                Board.teamStats[1][7] = 0;
            }
        });
        game.key(GameHarness.FIRE);
        game.screen(3, 23);
    }
}
