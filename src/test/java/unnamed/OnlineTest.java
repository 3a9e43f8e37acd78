/*
 * Starts a leaderboard HTTP server, seeds three scores, and launches the game with online options
 * pointing at the server's URL. The tests run in name order on one game. Test a reads the board, b
 * plays a story game to a loss, enters a name taken from standard input, submits the score and
 * checks the board again, and c stops the server and expects an error text. Navigation goes
 * through choose and pressUntil, which press a key and run frames until a condition holds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import leaderboard.LeaderboardServer;

/** The leaderboard (MainMenu screen 6) and score submission (PlayScreen 19/20). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {

    static HttpServer server;
    static String url;
    static Leaderboard board;

    @BeforeClass
    public static void startGame() throws Exception {
        server = LeaderboardServer.start(0);
        // The URL uses whatever port the started server reports.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/scores";
        // Each body holds a name, a score and a third field, one per line; the scores are 120, 300
        // and 50.
        post("ACE\n120\nann");
        post("ZED\n300\nzoe");
        post("  \n50\nx"); // a blank name passes the game's length check; the server trims it
        // the name typed into the name editor after the game
        System.setIn(new ByteArrayInputStream("BOB\n".getBytes()));
        Emulator.start("featureFlag=true", "featureValue=" + url, "onlineEnabled=true", "onlineUser=tester");
        board = ((GameState) BaseScene.sharedState).leaderboard;
        // Presses F1 until the menu, scene 1, is active.
        assertTrue(pressUntil(-6, () -> scene() == 1));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void a_leaderboardShowsServerEntriesHighestFirst() {
        openLeaderboard();
        // Three rows come back sorted by score, highest first, and the blank name is trimmed to an
        // empty string.
        assertTrue(Emulator.waitFor(() -> board.entryCount == 3, 5000));
        assertEquals("YES", ResultText.reply);
        assertEquals("ZED", board.entries[0].name);
        assertEquals(300, board.entries[0].score);
        assertEquals("ACE", board.entries[1].name);
        assertEquals(120, board.entries[1].score);
        assertEquals("a blank name is a row too", "", board.entries[2].name);
        assertEquals(50, board.entries[2].score);
        // F2 leaves the leaderboard for screen 8, and a second F2 returns to the root.
        Emulator.press(-7);
        assertTrue(Emulator.waitFor(() -> MainMenu.currentScreen == 8, 2000));
        Emulator.press(-7);
        assertTrue(Emulator.waitFor(() -> MainMenu.currentScreen == 0, 2000));
    }

    @Test
    public void b_scoreSubmittedAfterGameIsListed() {
        // Play, then the first entry of screen 7 starts a story game
        choose(0);
        assertTrue(Emulator.waitFor(() -> MainMenu.currentScreen == 7, 2000));
        choose(0);
        assertTrue(Emulator.waitFor(() -> scene() == 2, 5000));
        // fire skips the level intro and hints (states 8, 6, 5) until play runs (state 4)
        assertTrue(Emulator.waitFor(() -> {
            // Presses fire only in states 5, 6 or 8, then runs two frames, and stops once play
            // (state 4) is running.
            if (scene() == 2 && (GameState.state == 5 || GameState.state == 6 || GameState.state == 8))
                Emulator.press(-5);
            Emulator.frames(2);
            return scene() == 2 && GameState.state == 4;
        }, 30000));
        // the player dies: the loss that handleLevelEnd turns into state 9
        GameState.result = 9;
        assertTrue(Emulator.waitFor(() -> GameState.state == 9, 3000));
        // F1 moves on from the loss until state 15 is reached.
        assertTrue(pressUntil(-6, () -> GameState.state == 15));
        ScoreBoard scores = GameState.scoreBoard;
        // Waits for the name from standard input and for the header to have a height, since the
        // tap below aims at it.
        assertTrue(Emulator.waitFor(() -> "BOB".equals(scores.playerName) && scores.headerHeight > 0, 5000));
        // a tap on the header saves the name; with an online user that leads to the prompt
        Emulator.tap(GameState.screenWidth - 10, scores.headerHeight >> 1);
        // State 19 is the submit prompt. F1 sends the score, the reply must begin with the rank
        // text, and the state becomes 20.
        assertTrue(Emulator.waitFor(() -> GameState.state == 19, 2000));
        Emulator.press(-6);
        assertTrue(Emulator.waitFor(() -> ResultText.reply.startsWith("THANK YOU tester! BOB IS RANK"), 5000));
        assertEquals(20, GameState.state);
        // F2 returns to the root menu.
        Emulator.press(-7);
        assertTrue(Emulator.waitFor(() -> scene() == 1 && MainMenu.currentScreen == 0, 3000));

        openLeaderboard();
        // The board now has four rows, one of them the submitted name with the current score, in
        // non-increasing score order.
        assertTrue(Emulator.waitFor(() -> board.entryCount == 4, 5000));
        boolean listed = false;
        for (int i = 0; i < 4; i++) {
            listed |= board.entries[i].name.equals("BOB") && board.entries[i].score == scores.currentScore;
            assertTrue(i == 0 || board.entries[i - 1].score >= board.entries[i].score);
        }
        assertTrue(listed);
        Emulator.press(-7);
        Emulator.press(-7);
        assertTrue(Emulator.waitFor(() -> MainMenu.currentScreen == 0, 2000));
    }

    @Test
    public void c_stoppedServerGivesReplyTextInsteadOfEntries() {
        // With the server stopped, the board shows the reply text and no entries, and F2 still
        // returns to screen 8.
        server.stop(0);
        openLeaderboard();
        assertTrue(Emulator.waitFor(() -> ResultText.reply.equals("CANNOT REACH THE LEADERBOARD SERVER"), 5000));
        assertEquals(0, board.entryCount);
        Emulator.press(-7);
        assertTrue(Emulator.waitFor(() -> MainMenu.currentScreen == 8, 2000));
    }

    /** Root: Scores (last entry) opens screen 8, whose second entry is the leaderboard. */
    static void openLeaderboard() {
        // Clears the reply first, so a wait for a new reply cannot see an old one.
        ResultText.reply = "";
        choose(4);
        assertTrue(Emulator.waitFor(() -> MainMenu.currentScreen == 8, 2000));
        choose(1);
        assertTrue(Emulator.waitFor(() -> MainMenu.currentScreen == 6, 2000));
    }

    /** Moves the highlight down to the entry, then confirms it. */
    static void choose(int entry) {
        assertTrue(pressUntil(-2, () -> SensorGame.selectedMenuItem == entry));
        Emulator.press(-6);
    }

    static int scene() {
        return SensorGame.instance.sceneManager.getActiveScene();
    }

    /**
     * Checks the condition before pressing, so no key is sent once it already holds, and gives up
     * after 30 seconds.
     */
    static boolean pressUntil(int key, java.util.function.BooleanSupplier done) {
        return Emulator.waitFor(() -> {
            if (done.getAsBoolean())
                return true;
            Emulator.press(key);
            Emulator.frames(3);
            return done.getAsBoolean();
        }, 30000);
    }

    static void post(String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput makes HttpURLConnection send a POST; each seed must be answered with 200.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }
}
