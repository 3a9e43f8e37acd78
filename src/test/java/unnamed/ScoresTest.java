/*
 * Drives the emulated game to check the score flow: losing a game leads to name entry, names typed
 * into a pipe wired to System.in reach the board's text editor, and a tap saves them into
 * ScoreBoard's per-mode tables. Those tables are read back by reflection on the private entries
 * array. The pipe, game, play scene and board are set once in start() and shared, and each test
 * goes on from the screen and tables the one before left. drawnTable briefly swaps the game's
 * TileMap for a recording subclass to see which strings the score table paints. Tests f and g
 * build a second ScoreBoard over the same store to check what was persisted, then point board back
 * at the game's own.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Scores: name entry, saving and the score tables, through ScoreBoard as PlayScreen and MainMenu
 * reach it. Names are typed on standard input, as the TextEditor stand-in reads them. The tests
 * run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoresTest {

    /**
     * Key codes handed to Emulator.press: F1 confirms and F2 backs out (as menu uses them), DOWN
     * moves the selected row and LEFT switches the score table.
     */
    static final int F1 = -6, F2 = -7, DOWN = -2, LEFT = -3;
    static SensorGame game;
    static ScoreBoard board;
    static PlayScreen play;
    static PipedOutputStream stdin;

    @BeforeClass
    public static void start() throws Exception {
        // The pipe replaces System.in before the game starts, so every read of standard input sees
        // only what type writes.
        PipedInputStream in = new PipedInputStream();
        stdin = new PipedOutputStream(in);
        System.setIn(in);
        game = Emulator.start();
        // At title phase 3, F1 opens the menu, which is scene 1.
        until(() -> TitleScreen.phase == 3);
        key(F1);
        until(() -> game.sceneManager.getActiveScene() == 1);
        play = (PlayScreen) Emulator.scene(2);
        // Captured once here; f, g and restart reassign it, and f and g restore it in finally
        // blocks.
        board = GameState.scoreBoard;
    }

    static void key(int... codes) {
        // Two frames after each press let the game handle one key before the next arrives.
        for (int c : codes) {
            Emulator.press(c);
            Emulator.frames(2);
        }
    }

    static void until(BooleanSupplier c) {
        // Fails the test if the condition has not held within the emulator's wait limit.
        assertTrue(Emulator.waitFor(c, 20000));
    }

    static void type(String line) throws Exception {
        // The newline ends the line for the reader; flush pushes it through the pipe at once.
        stdin.write((line + "\n").getBytes());
        stdin.flush();
        // Waits until the editor holds exactly this text, so after typing "A", typing "Alice" must
        // leave "Alice" and not "AAlice".
        until(() -> board.textEditor != null && board.textEditor.getContent().equals(line));
        Emulator.frames(2); // the name entry takes the content as it paints
    }

    /** Taps the right half of the name-entry header, where a tap saves. */
    static void tapSave() {
        // x = 200 is in the header's right half; y is half the header height, e.g. 40 >> 1 = 20.
        Emulator.tap(200, board.headerHeight >> 1);
        Emulator.frames(3);
    }

    /** Taps the middle of the score table's arrow stored in this slot. */
    static void tapArrow(int slot) {
        // Slot origin plus half the icon size; for a 20 by 20 icon that is 10 right and 10 down.
        Emulator.tap(SensorGame.slotX[slot] + (board.leftActiveIcon.getWidth() >> 1),
                SensorGame.slotY[slot] + (board.leftActiveIcon.getHeight() >> 1));
    }

    static ScoreEntry[] table(int mode) throws Exception {
        Field f = ScoreBoard.class.getDeclaredField("entries");
        f.setAccessible(true);
        // Indexed by mode, then rank; the returned array is the board's own, so test e's writes
        // change the board.
        return ((ScoreEntry[][]) f.get(board))[mode];
    }

    static String[] rows(int mode) throws Exception {
        ScoreEntry[] t = table(mode);
        String[] s = new String[t.length];
        for (int i = 0; i < t.length; i++) {
            // Formats a slot as "name score", with null for an empty slot, so whole tables
            // including gaps compare with assertArrayEquals.
            s[i] = t[i] == null ? null : t[i].name + " " + t[i].score;
        }
        return s;
    }

    /** Confirms the entries at these rows, from the root screen on. */
    static void menu(int... rows) {
        // At most nine F2 presses back to the root screen 0; the bound stops a screen that never
        // reaches the root from looping forever.
        for (int n = 0; n < 9 && MainMenu.currentScreen != 0; n++) {
            key(F2);
        }
        for (int row : rows) {
            // If the row is not reached within nine DOWN presses, F1 still confirms whatever row
            // is selected.
            for (int n = 0; n < 9 && SensorGame.selectedMenuItem != row; n++) {
                key(DOWN);
            }
            key(F1);
        }
    }

    /** A game started from the play screen's entry at these rows, played until all health is lost. */
    static void loseGame(int... rows) {
        menu(rows);
        // Waits for the play scene with state no longer 16 before driving the game.
        until(() -> game.sceneManager.getActiveScene() == 2 && GameState.state != 16);
        // At most 90 rounds; a story game ends on the result state 9, an endless one goes straight
        // to name entry, state 15.
        for (int n = 0; n < 90 && GameState.state != 9 && GameState.state != 15; n++) {
            if (GameState.state == 4) {
                Emulator.frames(10); // the first shooter's hint comes first
                if (GameState.state == 4) {
                    // Zero health makes the running game end on its next update.
                    play.player.health = 0;
                }
            } else {
                key(F1); // intros and hints
            }
        }
    }

    /** The strings the score table draws over a few frames. */
    static List<String> drawnTable() {
        // A concurrent list, so adds from the painting code and the read by the caller do not
        // interfere.
        List<String> drawn = new CopyOnWriteArrayList<>();
        TileMap real = game.tileMap;
        TileMap rec = new TileMap() {
            public void drawString(Graphics g, String s, int x, int y, int anchor) {
                drawn.add(s);
                super.drawString(g, s, x, y, anchor);
            }
        };
        // Gives the recorder the font sprites so its calls to super still draw text.
        rec.useSpriteSet(SensorGame.fontSprites);
        game.tileMap = rec;
        Emulator.frames(3);
        // Restoring the real map stops recording; otherwise later drawing would keep going to this
        // one.
        game.tileMap = real;
        return drawn;
    }

    @Test
    public void a_gameOverConfirmsIntoNameEntryAndSavesTypedName() throws Exception {
        // Mode 0 is the story table; loseGame(0, 0) picks Play, then a new story game.
        GameState.gameMode = 0;
        loseGame(0, 0);
        assertEquals(9, GameState.state);
        // Up to 40 F1 presses while the result screen is showing.
        for (int n = 0; n < 40 && GameState.state == 9; n++) {
            key(F1); // the result screen takes input after some frames
        }
        assertEquals(15, GameState.state);
        assertEquals(GameState.score, board.currentScore);
        until(() -> board.textEditor != null);
        type("A");
        tapSave();
        // Saving with "A" leaves state 15 and table 0 still empty.
        assertEquals("a name of one character is not saved", 15, GameState.state);
        assertNull(table(0)[0]);
        type("Alice");
        // The caret sits after all five characters.
        assertEquals(5, board.textEditor.getCaretPosition());
        tapSave();
        until(() -> game.sceneManager.getActiveScene() == 1);
        // Saving returns to the menu scene on screen 5, the score table.
        assertEquals(5, MainMenu.currentScreen);
        assertEquals("Alice " + GameState.score, rows(0)[0]);
        assertNull(board.textEditor);
    }

    @Test
    public void b_endlessEndShowsNameEntryAtOnceAndSavesIntoItsTable() throws Exception {
        // Row 1 on the play screen starts an endless game, mode 1, which skips the result screen.
        loseGame(0, 1, 0);
        assertEquals(1, GameState.gameMode);
        assertEquals(15, GameState.state);
        type("Bob");
        tapSave();
        until(() -> game.sceneManager.getActiveScene() == 1);
        assertEquals(5, MainMenu.currentScreen);
        assertEquals("Bob " + board.currentScore, rows(1)[0]);
        // The name is drawn as its own string, apart from the score.
        assertTrue(drawnTable().contains("Bob"));
    }

    @Test
    public void c_tableSwitchesByKeysArrowTapsAndSwipes() throws Exception {
        // Starts on the score screen that test b left.
        int mode = GameState.gameMode;
        key(LEFT);
        assertEquals(1 - mode, GameState.gameMode);
        Emulator.frames(6);
        // Six frames later the left arrow is no longer shown pressed.
        assertFalse("the pressed arrow shows for a few frames", MainMenu.leftArrowPressed);
        tapArrow(SensorGame.SLOT_RIGHT);
        until(() -> GameState.gameMode == mode);
        assertTrue(MainMenu.rightArrowPressed);
        tapArrow(SensorGame.SLOT_LEFT);
        until(() -> GameState.gameMode == 1 - mode);
        // A 90-pixel horizontal drag is a swipe that switches the table.
        Emulator.drag(120, 160, 210, 160);
        until(() -> GameState.gameMode == mode);
    }

    @Test
    public void d_qualifyingScoresSortedHighestFirstAtMostEight() throws Exception {
        // Starts from empty tables; mode 1 is set for the drawing at the end.
        board.clearScores();
        GameState.gameMode = 1;
        assertTrue("an empty slot takes any score", board.canAddScore(0, 1));
        for (int s = 10; s <= 80; s += 10) {
            board.addScore("p" + s, s, 1);
        }
        assertArrayEquals(new String[] {"p80 80", "p70 70", "p60 60", "p50 50", "p40 40", "p30 30", "p20 20",
                "p10 10"}, rows(1));
        // With eight entries, 10 ties the lowest and is refused; 11 would enter.
        assertFalse("equal to the lowest of a full table", board.canAddScore(10, 1));
        assertTrue(board.canAddScore(11, 1));
        // A score of 5 is below the full table, so p10 stays last.
        board.addScore("low", 5, 1);
        assertEquals("p10 10", rows(1)[7]);
        // 45 goes between 50 and 40, and p10 drops off the end.
        board.addScore("mid", 45, 1);
        assertArrayEquals(new String[] {"p80 80", "p70 70", "p60 60", "p50 50", "mid 45", "p40 40", "p30 30",
                "p20 20"}, rows(1));
        List<String> drawn = drawnTable();
        // Painting follows the table order, top score first.
        assertTrue(drawn.indexOf("p80") < drawn.indexOf("mid") && drawn.indexOf("mid") < drawn.indexOf("p20"));
    }

    @Test
    public void e_sortLeavesEmptySlotsInPlace() throws Exception {
        // Writes into the live table 0 through the reflected array.
        ScoreEntry[] t = table(0);
        for (int i = 0; i < t.length; i++) {
            t[i] = null;
        }
        t[0] = new ScoreEntry();
        t[0].score = 1;
        t[2] = new ScoreEntry();
        t[2].score = 3;
        // Expected order 3, empty, 1: entries swap while the empty slot keeps its place.
        board.sortEntries(false, 0);
        assertEquals(3, t[0].score);
        assertNull(t[1]);
        assertEquals(1, t[2].score);
        // Empties table 0 again so the drawn table has nothing to show.
        t[0] = t[2] = null;
        GameState.gameMode = 0;
        List<String> drawn = drawnTable();
        assertTrue("an empty table shows string 48", drawn.contains(SensorGame.dataBundle.getString(48)));
    }

    @Test
    public void f_recordRoundTripKeepsTablesLevelAndScore() throws Exception {
        // Table 0 gains Zoe; mode is still 0 from test e.
        board.addScore("Zoe", 70, 0);
        GameState.level = 3;
        GameState.score = 1234;
        board.saveScores();
        // A second save in endless mode with other level and score values.
        GameState.gameMode = 1;
        GameState.level = 5;
        GameState.score = 99;
        board.saveScores();
        // Zeroed so the values asserted below can only come from the new board's load.
        GameState.savedLevel = 0;
        GameState.savedScore = 0;
        String[] rows0 = rows(0), rows1 = rows(1);
        // A second board loading from the same store as the game's own.
        board = new ScoreBoard(game, game.gameState);
        try {
            assertEquals("endless saving keeps the saved level", 3, GameState.savedLevel);
            assertEquals(1234, GameState.savedScore);
            assertArrayEquals(rows0, rows(0));
            assertArrayEquals(rows1, rows(1));
            assertNull("empty slots load as empty", table(0)[1]);
        } finally {
            board = GameState.scoreBoard;
        }
    }

    @Test
    public void g_optionsClearScoresEmptiesMemoryAndStore() throws Exception {
        // Options, then row 2, opens the clear-scores prompt on screen 9; F1 confirms it.
        menu(1, 2);
        assertEquals(9, MainMenu.currentScreen);
        key(F1);
        assertFalse(board.hasSavedScores());
        assertArrayEquals(new String[8], rows(0));
        assertArrayEquals(new String[8], rows(1));
        // A fresh load shows the store itself was emptied, not just memory.
        board = new ScoreBoard(game, game.gameState);
        try {
            assertFalse(board.hasSavedScores());
        } finally {
            board = GameState.scoreBoard;
        }
        // Confirming row 2 again now stays on the Options screen 1.
        menu(1, 2);
        assertEquals("with nothing saved the prompt does not open", 1, MainMenu.currentScreen);
    }

    @Test
    public void h_restartOffersToContinueAtTheSavedLevel() throws Exception {
        GameState.gameMode = 0;
        GameState.level = 2;
        // Saves story level 2 for the reload to find.
        board.saveScores();
        restart();
        menu(0, 0);
        assertEquals("the continue prompt", 11, MainMenu.currentScreen);
        // F1 on the continue prompt starts play at the saved level.
        key(F1);
        until(() -> game.sceneManager.getActiveScene() == 2);
        assertEquals(2, GameState.level);
    }

    /** Loading again over the same store (scores, then the scenes), then the title to the menu. */
    static void restart() {
        // Reloads state over the same store, which replaces GameState.scoreBoard, so board is read
        // again.
        game.gameState.initState();
        board = GameState.scoreBoard;
        GameState.level = 1; // as a new PlayScreen leaves it
        // Forces the title scene, then F1 goes on to the menu as in start().
        game.sceneManager.setScene(0, true);
        until(() -> game.sceneManager.getActiveScene() == 0);
        key(F1);
        until(() -> game.sceneManager.getActiveScene() == 1);
    }
}
