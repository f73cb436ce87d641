/*
 * Walks the front end of one game session, tests running in name order from a to z on one shared
 * harness, each starting from the main menu the last one returned to. Settings are checked both in
 * AppState.settings and in record 22 as stored, which savedSetting decodes, and test c restarts
 * the game to read them back. Pixel checks read the harness's captured frame at fixed coordinates,
 * and touch checks tap positions worked out from the item layout. Test z ends the MIDlet, so it
 * must run last, as its name makes sure.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.ea.sdk.SDKMIDlet;

/**
 * The front end as a player meets it, in one run of the game: start-up prompts, main menu, About,
 * Options kept over a restart, More games, pointer taps, pause and resume, the ways back out of
 * screens whose children come back to them, team names, exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontEndTest {

    /**
     * Started without going to the main menu, since test a itself walks the start-up prompts.
     */
    static GameHarness game = new GameHarness();

    @BeforeClass
    public static void start() {
        game.start();
    }

    @AfterClass
    public static void stop() {
        game.destroy();
    }

    /** Record 22 (front-end settings): 2-byte header (language, frame), then 256 big-endian ints. */
    static int savedSetting(int n) {
        byte[] r = AppLauncher.loadRecord(22);
        assertNotNull("settings record 22 saved", r);
        // Setting n starts at byte 2 + 4n: setting 3 is bytes 14 to 17, and the bytes 00 00 00 02
        // read as 2.
        int o = 2 + 4 * n;
        return (r[o] & 255) << 24 | (r[o + 1] & 255) << 16 | (r[o + 2] & 255) << 8 | r[o + 3] & 255;
    }

    @Test
    public void a_startupPromptsSavedAndMainMenuReached() throws Exception {
        // Screens 1 and 0 of mode 2 are the start-up prompts; item 1 on each gives settings[2] and
        // settings[0] the value 1.
        game.gameState(1, 30000);
        game.screen(2, 1);
        game.save("startup-language");
        game.choose(1);
        game.screen(2, 0);
        game.save("startup-sound");
        game.choose(1);
        assertEquals("language chosen", 1, AppState.settings[2]);
        assertEquals("sound off chosen", 1, AppState.settings[0]);
        game.gameState(2, 5000);
        game.ticks(3);
        game.save("logo");
        // The pixel at (5,5) is white while the logo shows; hurryLogos then cuts the logo wait
        // short.
        assertEquals("logo drawn centred on white", 0xFFFFFF, game.frame().getRGB(5, 5) & 0xFFFFFF);
        assertTrue("a logo is up", GameCore.logoImage != null);
        game.hurryLogos();
        game.mainMenu();
        game.save("main-menu");
        assertEquals("language kept in the front end", 1, AppState.currentTeam);
        assertEquals("language saved", 1, savedSetting(2));
        assertEquals("sound choice saved", 1, savedSetting(0));
        // Byte 0 of record 22 is the header's language byte.
        assertEquals("language in the record header", 1, AppLauncher.loadRecord(22)[0]);
        // More than 30 light pixels in the box from (24,136) to (216,158).
        assertTrue("the label of an item stands out from its dark box", game.lightPixels(24, 136, 216, 158) > 30);
    }

    @Test
    public void b_aboutShowsMidletVersion() throws Exception {
        Properties jad = new Properties();
        // Read from the JAD file on disk, so the About screen is checked against the version
        // packaged with the game.
        jad.load(new FileInputStream("src/main/jad/game.jad"));
        game.choose(3);
        game.screen(1, 7);
        game.save("about");
        assertEquals(jad.getProperty("MIDlet-Version"), GameHarness.label(0, 0));
        game.key(GameHarness.SOFT_RIGHT);
        game.mainMenu();
    }

    @Test
    public void c_optionsChangedAndKeptAfterRestart() throws Exception {
        game.choose(2);
        game.screen(1, 10);
        // menuVars[3] is the match length and menuVars[4] the difficulty; rows 3 and 4 of the
        // Options screen change them.
        int length = AppState.menuVars[3], level = AppState.menuVars[4];
        assertEquals("match length shown", AppState.settings[3], length);
        game.select(3);
        game.key(GameHarness.RIGHT);
        game.select(4);
        game.key(length == 2 ? GameHarness.LEFT : GameHarness.RIGHT);
        int newLength = AppState.menuVars[3], newLevel = AppState.menuVars[4];
        assertTrue("match length changed", newLength != length);
        assertTrue("difficulty changed", newLevel != level);
        game.save("options");
        game.select(0);
        // RIGHT on row 0 turns sound on; the menu music is found by reflection in Media's
        // currentData and must be a started Player, and a second RIGHT turns sound off for the
        // rest of the run.
        game.key(GameHarness.RIGHT);
        assertEquals("sound on", 0, AppState.menuVars[0]);
        assertTrue(Media.getInstance().isEnabled());
        Object music = GameHarness.getField(Media.getInstance(), "currentData");
        assertTrue("the menu music plays", music instanceof javax.microedition.media.Player
                && ((javax.microedition.media.Player) music).getState() == javax.microedition.media.Player.STARTED);
        game.key(GameHarness.RIGHT);
        assertTrue("sound off again", !Media.getInstance().isEnabled());
        game.key(GameHarness.SOFT_RIGHT);
        game.mainMenu();
        assertEquals(newLength, AppState.settings[3]);
        assertEquals(newLevel, AppState.settings[4]);
        assertEquals("match length saved", newLength, savedSetting(3));

        // After the restart the new length and difficulty can only come from the saved record.
        game.restart();
        game.toMainMenu(1, 1);
        assertEquals("match length after a restart", newLength, AppState.settings[3]);
        assertEquals("difficulty after a restart", newLevel, AppState.settings[4]);
        game.choose(2);
        game.screen(1, 10);
        assertEquals("options screen shows the kept length", newLength, AppState.menuVars[3]);
        game.key(GameHarness.SOFT_RIGHT);
        game.mainMenu();
    }

    @Test
    public void d_moreGamesOpensAndCloses() throws Exception {
        game.choose(1);
        // More games runs as gameState 8; the page reads black at (5,200), and SOFT_RIGHT returns
        // to gameState 4.
        game.gameState(8, 5000);
        game.ticks(3);
        game.save("more-games");
        assertTrue(GameCore.moreGamesScreen.isActive());
        assertEquals("the stand-in's black page", 0, game.frame().getRGB(5, 200) & 0xFFFFFF);
        game.key(GameHarness.SOFT_RIGHT);
        game.gameState(4, 5000);
        game.mainMenu();
    }

    /** Touch: the first tap on an item selects it, the second confirms; the cancel corner goes back. */
    @Test
    public void e_pointerSelectsAndConfirms() throws Exception {
        // Items are 36 pixels apart from y = 60, and 15 is about half an item: item 3 (About) is
        // tapped at y = 183.
        int y = 60 + 36 * 3 + 15;
        game.tap(120, y);
        assertEquals("first tap selects About", 3, game.cursor());
        assertEquals(3, AppState.subState);
        game.tap(120, y);
        game.screen(1, 7);
        // The tap at (200,390) is the cancel corner and goes back from About.
        game.tap(200, 390);
        game.mainMenu();
    }

    /** The phone hides the game and shows it again: the loop stops and takes up where it was. */
    @Test
    public void f_pauseAndResumeBySystem() throws Exception {
        final SDKMIDlet m = SDKMIDlet.instance;
        m.pauseGame();
        // Frame count before a one-second sleep; at most 2 more frames are allowed while paused.
        long before = game.frameCount();
        Thread.sleep(1000);
        assertTrue("paused: nothing painted", game.frameCount() - before <= 2);
        m.resumeGame();
        assertTrue("painting again", game.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return !m.paused;
            }
        }, 3000));
        game.ticks(5);
        // At least 900 ms of the 1000 slept must be counted as paused time.
        assertTrue("pause time kept out of the game clock", m.pausedDuration >= 900);
        game.mainMenu();
        game.key(GameHarness.DOWN);
        assertEquals("keys work after the resume", 1, game.cursor());
    }

    /** The key scripts: the cursor wraps, option values and team columns wrap round, back returns. */
    @Test
    public void g_menuScriptBranches() throws Exception {
        game.select(0);
        game.key(GameHarness.UP);
        // UP from item 0 lands on item 5, the last of six.
        assertEquals("up from the first item wraps to the last", 5, game.cursor());
        game.choose(2);
        game.screen(1, 10);
        int length = AppState.menuVars[3];
        game.select(3);
        game.keys(GameHarness.RIGHT, GameHarness.RIGHT, GameHarness.RIGHT);
        // Three RIGHT presses over three lengths come back to the start; then length + 1 LEFT
        // presses wrap to 2, e.g. length 1 goes 1, 0, 2.
        assertEquals("three lengths: round to the same", length, AppState.menuVars[3]);
        for (int i = 0; i <= length; i++) {
            game.key(GameHarness.LEFT);
        }
        assertEquals("left from the first wraps to the last", 2, AppState.menuVars[3]);
        // 2 - length more LEFT presses bring the value back to where it began, so the saved length
        // is unchanged: from 2 with length 0, 2 goes to 1, then 0.
        for (int i = length; i < 2; i++) {
            game.key(GameHarness.LEFT);
        }
        game.key(GameHarness.SOFT_RIGHT);
        game.mainMenu();
        assertEquals(length, AppState.settings[3]);
        game.play(0);
        game.screen(1, 17);
        game.select(1);
        int column = AppState.menuVars[1], team = AppState.menuVars[100], presses = 0;
        // RIGHT until menuVars[1] comes back to where it began, at most 40 presses; more than one
        // press means the column has several teams.
        do {
            game.key(GameHarness.RIGHT);
            presses++;
        } while (AppState.menuVars[1] != column && presses < 40);
        assertTrue("several teams in the group", presses > 1);
        assertEquals("the team column wraps round", column, AppState.menuVars[1]);
        assertEquals(team, AppState.menuVars[100]);
        game.key(GameHarness.SOFT_RIGHT);
        game.screen(1, 11);
        game.choose(5);
        game.mainMenu();
    }

    /** The back key once for each screen, each of them the next one up. */
    static void back(int... screens) throws Exception {
        // Each press of SOFT_RIGHT must land on the next screen given, in order.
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
    public void ga_backRoutesAfterChildren() throws Exception {
        // Help (6) comes back from its child screen 1 on FIRE and is left for 3; the friendly's
        // team choice goes 17, 11, 3; the qualifying choice goes 16, 12, 11, 3; the tournament hub
        // 19, back from screen 23, goes to 19 and then 3.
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
        // A 94 by 22 pixel block from (120, 103 + 76r), so the rows are 76 pixels apart.
        return game.frame().getRGB(120, 103 + 76 * r, 94, 22, null, 0, 94);
    }

    /** Pixels of text (red channel high: white or yellow) among px. */
    static int text(int[] px) {
        int n = 0;
        for (int c : px) {
            // A pixel counts as text when its red channel is above 0xB0.
            n += (c >> 16 & 255) > 0xB0 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void gb_teamNamesShownOnTheirRows() throws Exception {
        game.play(0);
        game.screen(1, 17);
        int[] home = teamRow(0);
        assertTrue("the home team named on opening", text(home) > 20);
        assertTrue("the away team named on opening", text(teamRow(1)) > 20);
        // Setting the away row to the home team must give both rows the same pixels; RIGHT on row
        // 3 then changes only the away row.
        game.pickTeam(1, AppState.menuVars[100]);
        game.select(2);
        assertTrue("the same team: the same name on both rows", Arrays.equals(teamRow(0), teamRow(1)));
        game.select(3);
        game.key(GameHarness.RIGHT);
        game.select(2);
        assertFalse("another away team", Arrays.equals(teamRow(0), teamRow(1)));
        assertTrue("the home row kept its name", Arrays.equals(home, teamRow(0)));
        back(11, 3);
    }

    /** With a soft-key bar the lower part of the canvas is a 3x3 keypad: its down key moves the menu. */
    @Test
    public void h_softKeyGrid() throws Exception {
        // The soft-key height reserves the bottom 120 pixels, scanned as y 280 to 399 for the
        // grid's grey 0xAAAAAA keys.
        GameCore.display.setSoftkeyHeight(120);
        try {
            game.ticks(3);
            game.save("soft-key-grid");
            int grey = 0;
            for (int y = 280; y < 400; y++) {
                grey += (game.frame().getRGB(40, y) & 0xFFFFFF) == 0xAAAAAA ? 1 : 0;
            }
            assertTrue("the keys of the grid drawn", grey > 20);
            // The tap at (120,380) acts as the down key and moves the cursor to 1; a second moves
            // it to 2, and the tap at (40,300) then opens screen 10, the Options screen of test c.
            game.tap(120, 380);
            assertEquals("the down key of the grid", 1, game.cursor());
            game.tap(120, 380);
            game.tap(40, 300);
            game.screen(1, 10);
        } finally {
            // Put back to 0 even if a check fails, so later tests use the whole canvas.
            GameCore.display.setSoftkeyHeight(0);
        }
        game.key(GameHarness.SOFT_RIGHT);
        game.mainMenu();
    }

    @Test
    public void z_exitDestroysMidlet() throws Exception {
        // Item 5 leads to screen 24, where item 0 exits; the test then waits for the MIDlet to end
        // and for MathUtil.sinTable to be cleared.
        game.choose(5);
        game.screen(1, 24);
        game.choose(0);
        game.expect("the MIDlet ended", new GameHarness.Condition() {
            public boolean holds() {
                return !SDKMIDlet.isActive();
            }
        }, 10000);
        game.expect("the game freed its tables", new GameHarness.Condition() {
            public boolean holds() {
                return MathUtil.sinTable == null;
            }
        }, 5000);
        // The language chosen in test a must still be in record 22 after the exit.
        assertEquals("settings saved on exit", 1, savedSetting(2));
    }
}
