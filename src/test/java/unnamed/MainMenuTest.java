/*
 * Starts the game with an extra-menu URL, goes from the title to the root menu, and drives
 * MainMenu's screens with key presses. It reads screen numbers, label ids and the highlighted
 * entry from MainMenu and its renderer. The MicroEmulator behind MIDletBridge is replaced by a
 * dynamic proxy: destroy calls bump a counter and do nothing, platform requests are recorded, and
 * every other call goes to the real emulator. Before each test, root resets level, cheat and
 * extra-menu state and shows a fresh root screen under the game's monitor. Test x shuts the game
 * down twice and restores its context each time, and test y ends inside a running game in scene 2.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;

import main.GameMIDlet;

/**
 * Main menu: MainMenu's screens as SceneManager drives them, by keys. The emulator behind
 * MIDletBridge is wrapped, so a destroyed MIDlet and a platform request are seen, not carried out.
 * The tests run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

    /**
     * F1 and F2 are the two soft keys; UP and DOWN are the directional key codes.
     */
    static final int F1 = -6, F2 = -7, UP = -1, DOWN = -2;
    static SensorGame game;
    static MainMenu menu;
    /**
     * Filled from the proxy, which can run on another thread than the test, so the list is
     * copy-on-write and the counter is volatile.
     */
    static final List<String> requests = new CopyOnWriteArrayList<>();
    static volatile int destroyed;

    @BeforeClass
    public static void start() throws Exception {
        game = Emulator.start("extraMenuUrl=http://localhost/more");
        assertTrue(Emulator.waitFor(() -> TitleScreen.phase == 3, 10000));
        Emulator.press(F1);
        assertTrue(Emulator.waitFor(() -> game.sceneManager.getActiveScene() == 1, 5000));
        menu = (MainMenu) Emulator.scene(1);
        MicroEmulator real = MIDletBridge.getMicroEmulator();
        // The proxy implements only the MicroEmulator interface. notifyDestroyed only counts,
        // destroyMIDletContext does nothing, and platformRequest records the URL and returns
        // false.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "notifyDestroyed": destroyed++; return null;
                        case "destroyMIDletContext": return null;
                        case "platformRequest": requests.add((String) a[0]); return false;
                        default: return m.invoke(real, a);
                    }
                }));
    }

    /** Each test starts on a fresh root screen, at level 1, with no cheat typed. */
    @Before
    public void root() {
        synchronized (game) {
            GameMIDlet.extraMenu = false;
            GameState.level = 1;
            menu.cheatBuffer = null;
            MainMenu.cheatActive = false;
            // After this call the tests expect screen 0 with the first entry highlighted.
            menu.setScreen(-1, true);
        }
    }

    /**
     * Presses each code in order, then runs one frame so the menu shows the result before the
     * asserts.
     */
    static void keys(int... codes) {
        for (int c : codes) {
            Emulator.press(c);
        }
        Emulator.frames(1);
    }

    /**
     * Reads the action id of each renderer entry, one per menu button row, so the array length
     * equals the number of button rows.
     */
    static int[] labels() {
        int[] ids = new int[SensorGame.menuButtonY.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = menu.menuRenderer.entries[i].action;
        }
        return ids;
    }

    /**
     * Also checks that the renderer's selection for the current screen matches
     * SensorGame.selectedMenuItem.
     */
    static int selected() {
        int s = menu.menuRenderer.items[MainMenu.currentScreen].selected;
        assertEquals("keys and touch share the selection", s, SensorGame.selectedMenuItem);
        return s;
    }

    @Test
    public void a_rootListsEntriesAndUpDownMoveTheHighlight() {
        assertArrayEquals(new int[] {18, 19, 20, 21, 22}, labels());
        assertEquals(0, selected());
        keys(DOWN);
        assertEquals(1, selected());
        // '8' moves down like DOWN, and '2' moves up like UP.
        keys('8');
        assertEquals(2, selected());
        keys('2', UP);
        assertEquals(0, selected());
        // UP from entry 0 wraps to entry 4, the last of the five.
        keys(UP);
        assertEquals("wraps to the last entry", 4, selected());
    }

    @Test
    public void b_confirmOpensTheHighlightedScreenAndBackReturns() {
        // Entry i opens screen targets[i]. Each is confirmed with F1, except entry 2, which uses
        // '5' to show that key confirms too.
        int[] targets = {7, 1, 2, 3, 5};
        for (int i = 0; i < targets.length; i++) {
            for (int k = 0; k < i; k++) {
                keys(DOWN);
            }
            keys(i == 2 ? '5' : F1);
            assertEquals(targets[i], MainMenu.currentScreen);
            keys(F2);
            assertEquals(0, MainMenu.currentScreen);
            // Going back lands on the root with entry i still highlighted; root() then resets for
            // the next round.
            assertEquals("coming back keeps the selection", i, selected());
            root();
        }
        // a tap on the third row opens Help
        Emulator.tap(120, SensorGame.menuButtonY[2] + SensorGame.menuButtonHeight / 2);
        assertTrue(Emulator.waitFor(() -> MainMenu.currentScreen == 2, 3000));
    }

    @Test
    public void c_eachScreenGoesBackToItsBackScreen() {
        // Each pair is a screen and the screen F2 leads back to: most return to 0, screen 9
        // returns to 1, and screen 10 returns to 7.
        int[][] backs = {{1, 0}, {2, 0}, {3, 0}, {4, 0}, {5, 0}, {7, 0}, {8, 0}, {9, 1}, {10, 7}, {12, 0}};
        for (int[] b : backs) {
            synchronized (game) {
                menu.setScreen(b[0], true);
            }
            keys(F2);
            assertEquals("back from " + b[0], b[1], MainMenu.currentScreen);
        }
    }

    @Test
    public void d_optionsFlipSoundAndMusic() {
        // The second root entry opens the options, screen 1.
        keys(DOWN, F1);
        assertEquals(1, MainMenu.currentScreen);
        boolean sound = SensorGame.soundEnabled, music = SensorGame.musicEnabled;
        int soundLabel = labels()[0], musicLabel = labels()[1];
        // Two rounds turn sound off and on again. Its label must read 10 while sound is on and 11
        // while it is off.
        for (int round = 0; round < 2; round++) {
            keys(F1);
            assertEquals(round == 0 ? !sound : sound, SensorGame.soundEnabled);
            assertEquals(SensorGame.soundEnabled ? 10 : 11, labels()[0]);
            if (SensorGame.soundEnabled) {
                // Turning sound on must also set the current track to 4.
                assertEquals("turning sound on asks for sound 4", 4, game.currentTrack);
            }
        }
        assertEquals(soundLabel, labels()[0]);
        // The second option flips music and toggles its label between 12 and 13, staying on screen
        // 1 with entry 1 highlighted.
        keys(DOWN, F1);
        assertEquals(1, MainMenu.currentScreen);
        assertEquals(!music, SensorGame.musicEnabled);
        assertEquals(musicLabel == 12 ? 13 : 12, labels()[1]);
        assertEquals(1, selected());
    }

    @Test
    public void e_clearScoresPromptOnlyWithSavedScoresAndEmptiesTheTables() throws Exception {
        ScoreBoard board = GameState.scoreBoard;
        synchronized (game) {
            // With all tables empty, the third option (DOWN, F1, DOWN, DOWN, F1) leaves screen 1
            // without a prompt.
            board.clearScores();
        }
        keys(DOWN, F1, DOWN, DOWN, F1);
        assertEquals("no saved scores: no prompt", 1, MainMenu.currentScreen);

        // The tables are private, so reflection puts a score of 50 in the first row of each one;
        // saveScores then makes hasSavedScores true.
        Field f = ScoreBoard.class.getDeclaredField("entries");
        f.setAccessible(true);
        ScoreEntry[][] tables = (ScoreEntry[][]) f.get(board);
        synchronized (game) {
            for (ScoreEntry[] t : tables) {
                t[0] = new ScoreEntry();
                t[0].name = "ann";
                t[0].score = 50;
            }
            board.saveScores();
        }
        // With saved scores, the same option now opens prompt screen 9.
        keys(F1);
        assertEquals(9, MainMenu.currentScreen);
        keys('5');
        assertEquals("5 does not confirm a prompt", 9, MainMenu.currentScreen);
        // F1 confirms the prompt, returns to the options and clears the tables. Reloading
        // afterwards still finds none, which shows the store was cleared too.
        keys(F1);
        assertEquals(1, MainMenu.currentScreen);
        assertFalse(board.hasSavedScores());
        synchronized (game) {
            board.loadSavedScores();
        }
        assertFalse("the store was emptied too", board.hasSavedScores());
    }

    /**
     * Reads the HUD's private text block and the lines Stage laid out for it, and returns the line
     * vector's string form.
     */
    static String hudText() throws Exception {
        Field tb = ScrollPanel.class.getDeclaredField("textBlock");
        Field lines = Stage.class.getDeclaredField("lines");
        tb.setAccessible(true);
        lines.setAccessible(true);
        return lines.get(tb.get(game.hud)).toString();
    }

    @Test
    public void f_helpAndAboutShowTheirTextsAndScroll() throws Exception {
        // The third root entry opens the help, screen 2, whose text needs more than one line.
        keys(DOWN, DOWN, F1);
        assertEquals(2, MainMenu.currentScreen);
        assertTrue(game.hud.lineCount > 1);
        // On the help screen, DOWN scrolls the text up and makes the offset negative; '2' scrolls
        // back and raises it, while the highlight stays on 0.
        keys(DOWN, DOWN);
        int offset = game.hud.scrollOffset;
        assertTrue("down scrolls the long help text", offset < 0);
        keys('2');
        assertTrue(game.hud.scrollOffset > offset);
        assertEquals("the highlight stays", 0, menu.menuRenderer.items[2].selected);

        // F2 returns to the root, keeping Help highlighted; DOWN and F1 then open screen 3, whose
        // HUD text must contain the expected string.
        keys(F2, DOWN, F1);
        assertEquals(3, MainMenu.currentScreen);
        assertTrue(hudText().contains("1.0.8"));
    }

    @Test
    public void g_playOffersStoryAndEndlessAndContinuePastLevelOne() {
        // The first root entry opens screen 7 with labels 25 and 26; its second entry opens screen
        // 10 with labels 67 and 69.
        keys(F1);
        assertEquals(7, MainMenu.currentScreen);
        assertArrayEquals(new int[] {25, 26}, labels());
        keys(DOWN, F1);
        assertEquals(10, MainMenu.currentScreen);
        assertArrayEquals(new int[] {67, 69}, labels());
        // Two F2 presses return to the root. With level set to 3, F1 twice leads to screen 11
        // instead of starting a game.
        keys(F2, F2);
        synchronized (game) {
            GameState.level = 3;
        }
        keys(F1, F1);
        assertEquals("past level 1 the story entry asks to continue", 11, MainMenu.currentScreen);
    }

    @Test
    public void h_extraEntrySitsSecondAndItsPromptMakesAPlatformRequest() {
        synchronized (game) {
            // With extraMenu set and the root rebuilt, entry 23 is inserted second, making six
            // entries.
            GameMIDlet.extraMenu = true;
            menu.setScreen(0, true);
        }
        assertArrayEquals(new int[] {18, 23, 19, 20, 21, 22}, labels());
        // The second entry opens prompt screen 12. '5' does not confirm it; F1 does, and that
        // makes a platform request for the URL passed at start.
        keys(DOWN, F1);
        assertEquals(12, MainMenu.currentScreen);
        keys('5');
        assertTrue(requests.isEmpty());
        keys(F1);
        assertTrue(Emulator.waitFor(() -> requests.contains("http://localhost/more"), 3000));
    }

    /**
     * One key per character, with a frame after each.
     */
    static void typeCheat(String code) {
        for (char c : code.toCharArray()) {
            keys(c);
        }
    }

    @Test
    public void i_wrongCheatShowsNothing() {
        keys(F1);
        // A wrong code on screen 7 shows nothing, and the correct code typed right after it still
        // fails on the same screen.
        typeCheat("*1111#");
        assertFalse(MainMenu.cheatShown || MainMenu.cheatActive);
        typeCheat(ScreenLayout.cheatCode);
        assertFalse("a spoilt buffer needs leaving the screen", MainMenu.cheatActive);
    }

    /**
     * Sends a key that shuts the game down. MIDletBridge drops the MIDlet's context on the event
     * thread, maybe before the release is sent, so the display is taken first; once it is
     * dropped, the context is put back for the next keys.
     */
    static void exitKey(int code) {
        MIDletContext ctx = MIDletBridge.getMIDletContext(GameMIDlet.getInstance());
        DisplayAccess d = ctx.getMIDletAccess().getDisplayAccess();
        d.keyPressed(code);
        d.keyReleased(code);
        // The bridge holds no context for the MIDlet once the destroy has run.
        assertTrue(Emulator.waitFor(() -> MIDletBridge.getMIDletContext(GameMIDlet.getInstance()) == null, 3000));
        MIDletBridge.registerMIDletContext(ctx);
    }

    @Test
    public void x_backOnRootAndConfirmingTheExitPromptDestroy() {
        // F2 on the root destroys the game. On exit prompt screen 4, '5' does nothing and F1
        // destroys again.
        exitKey(F2);
        assertEquals(1, destroyed);
        synchronized (game) {
            menu.setScreen(4, true);
        }
        keys('5');
        assertEquals(1, destroyed);
        exitKey(F1);
        assertEquals(2, destroyed);
    }

    @Test
    public void y_cheatShowsBannerCyclesLevelTogglesHealthAndStartsThere() {
        // On screen 7, the correct code sets the cheat flags and the text "TRUE"; after 25 frames
        // the banner is hidden.
        keys(F1);
        typeCheat(ScreenLayout.cheatCode);
        assertTrue(MainMenu.cheatActive && MainMenu.cheatShown);
        assertEquals("TRUE", MainMenu.cheatText);
        Emulator.frames(25);
        assertFalse("the banner hides after about 20 frames", MainMenu.cheatShown);

        int level = GameState.cheatLevel;
        // '*' steps cheatLevel through 1..12 as level % 12 + 1, so from 12, three presses give 1,
        // 2 and then 3.
        keys('*');
        assertEquals(level % 12 + 1, GameState.cheatLevel);
        assertEquals("LEVEL", MainMenu.cheatText);
        synchronized (game) {
            GameState.cheatLevel = 12;
        }
        keys('*', '*', '*');
        assertEquals(3, GameState.cheatLevel);
        boolean health = MainMenu.healthCheat;
        // Each '#' toggles the health cheat.
        keys('#');
        assertEquals(!health, MainMenu.healthCheat);
        keys('#');
        assertEquals(health, MainMenu.healthCheat);

        // F1 now starts the game in scene 2 at the picked cheat level 3.
        keys(F1);
        assertEquals("the game starts at the picked level", 3, GameState.level);
        assertEquals(2, game.sceneManager.getActiveScene());
    }
}
