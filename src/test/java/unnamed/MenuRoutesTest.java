package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menu scripts: the ways back out of screens whose children come back to them; team names. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuRoutesTest {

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

    /** The back key once for each screen, each of them the next one up. */
    static void back(int... screens) throws Exception {
        for (int screen : screens) {
            game.key(GameHarness.SOFT_RIGHT);
            game.screen(1, screen);
        }
    }

    static void qualifyingTeamChoice() throws Exception {
        game.play(1);
        game.screen(1, 12);
        game.choose(0);
        game.screen(1, 16);
    }

    /** Help, Play, World Cup and a tournament hub, each left by the back key after a child came back to it. */
    @Test
    public void a_backRoutesAfterChildren() throws Exception {
        game.choose(4);
        game.screen(1, 6);
        game.choose(0);
        game.screen(1, 1);
        game.key(GameHarness.FIRE);
        game.screen(1, 6);
        back(3);
        game.play(0);
        game.screen(1, 17);
        back(11, 3);
        qualifyingTeamChoice();
        back(12, 11, 3);
        qualifyingTeamChoice();
        game.key(GameHarness.FIRE);
        game.screen(1, 19);
        game.choose(2);
        game.screen(1, 23);
        back(19, 3);
    }

    /** The pixels of the name on the right of team row r (0 home, 1 away) of the friendly's team choice. */
    static int[] teamRow(int r) {
        return game.frame().getRGB(120, 103 + 76 * r, 94, 22, null, 0, 94);
    }

    /** Pixels of text (red channel high: white or yellow) among px. */
    static int text(int[] px) {
        int n = 0;
        for (int c : px) {
            n += (c >> 16 & 255) > 0xB0 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void b_teamNamesShownOnTheirRows() throws Exception {
        game.play(0);
        game.screen(1, 17);
        int[] home = teamRow(0);
        assertTrue("the home team named on opening", text(home) > 20);
        assertTrue("the away team named on opening", text(teamRow(1)) > 20);
        game.pickTeam(1, AppState.arrowFlags[100]);
        game.select(2);
        assertTrue("the same team: the same name on both rows", Arrays.equals(teamRow(0), teamRow(1)));
        game.select(3);
        game.key(GameHarness.RIGHT);
        game.select(2);
        assertFalse("another away team", Arrays.equals(teamRow(0), teamRow(1)));
        assertTrue("the home row kept its name", Arrays.equals(home, teamRow(0)));
    }
}
