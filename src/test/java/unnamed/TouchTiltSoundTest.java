/*
 * Checks touch, tilt and sound against the running game, started with cheatMode=true. Taps and
 * drags go through Emulator, tilt readings come from a temp file named in the accel.file property
 * or from dataReceived called directly, and swipes from direct updateSwipe calls. The tests walk
 * the menus (About, Help, Scores, Play, Options), then start a story game to check the HUD
 * buttons, tilt, drags and the level-clear and game-over sounds, each continuing where the
 * previous left off. Private state is read by reflection: the scene array of SceneManager and the
 * sound manager, whose channel 0 slot asked reports.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Touch, tilt and sound through the running game: taps, drags and the tilt stand-in (fed a file
 * of "x y" lines) reach the scenes through SensorGame, and the scenes ask SoundManager for their
 * slots.
 * The tests run in name order, each going on from where the one before left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TouchTiltSoundTest {
    static SensorGame game;
    static File tilt;

    @BeforeClass
    public static void start() throws IOException {
        // Temporary tilt file, removed when the JVM exits.
        tilt = File.createTempFile("tilt", ".txt");
        tilt.deleteOnExit();
        // Two readings, y = 0 then 4, which h relies on.
        write("0 0\n0 4\n");
        // Set before the game starts so its tilt reader finds the file.
        System.setProperty("accel.file", tilt.getPath());
        game = Emulator.start("cheatMode=true");
        assertTrue(Emulator.waitFor(() -> TitleScreen.phase == 3, 5000));
        Emulator.frames(2);
    }

    static void write(String s) throws IOException {
        // Without append, FileWriter replaces the whole file on each write.
        try (FileWriter w = new FileWriter(tilt)) {
            w.write(s);
        }
    }

    static void tap(int x, int y) {
        Emulator.tap(x, y);
        // Four frames let the game handle the tap before the test asserts.
        Emulator.frames(4);
    }

    static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static PlayScreen play() throws Exception {
        // Scene index 2 holds the PlayScreen.
        return (PlayScreen) ((Object[]) field(game.sceneManager, SceneManager.class, "scenes"))[2];
    }

    /** The slot last asked for on channel 0, -1 when stopped. */
    static int asked() throws Exception {
        SoundManager m = (SoundManager) field(game, SensorGame.class, "soundManager");
        // A missing sound manager also reports -1.
        return m == null ? -1 : m.channelSlot[0];
    }

    /** Puts the player halfway between its top and bottom limits and returns its y. */
    static int middle(PlayScreen p) {
        // Lowest allowed y: groundY minus twice the player's height minus the icon height, e.g.
        // 250 - 40 - 30 = 180; with topLimit 40 the middle is 110.
        int low = ScreenLayout.groundY - (p.player.bounds.height << 1) - PlayScreen.iconHeight;
        // The assignment both moves the player and gives the value returned.
        return p.player.bounds.y = (ScreenLayout.topLimit + low) / 2;
    }

    /** Taps the right soft key, labelled Back: at the bottom, right of the left one. */
    static void back() {
        tap(215, 260);
    }

    /**
     * 25 pixels below a row's top lands inside that menu button.
     */
    static int row(int i) {
        return SensorGame.menuButtonY[i] + 25;
    }

    @Test
    public void a_rowsAndSoftKeysAreTapped() {
        tap(SensorGame.slotX[SensorGame.SLOT_LEFT_SOFT] + 20, SensorGame.slotY[SensorGame.SLOT_LEFT_SOFT] + 20);
        assertEquals("the title's soft key opens the menu", 1, game.sceneManager.getActiveScene());
        // Opening the menu leaves no left soft-key label.
        assertEquals(-1, GameState.softLeftKey);
        // The root shows no left label, so its soft-key area is dead and the row under it counts.
        tap(SensorGame.slotX[SensorGame.SLOT_LEFT_SOFT] + 20, row(3));
        assertEquals("About", 3, MainMenu.currentScreen);
        back();
        assertEquals(0, MainMenu.currentScreen);
        // Edges count: y = top + height of row 0 is also the top of row 1, and row 0 wins.
        tap(120, SensorGame.menuButtonY[0] + SensorGame.menuButtonHeight);
        assertEquals("Play", 7, MainMenu.currentScreen);
        back();
    }

    @Test
    public void b_dragScrollsHelp() {
        tap(120, row(2));
        assertEquals("Help", 2, MainMenu.currentScreen);
        Emulator.drag(120, 120, 120, 200);
        // The drag's events arrive one per frame, so eight frames let it finish.
        Emulator.frames(8); // one pointer event a frame
        int down = game.hud.scrollOffset;
        // Dragging down makes the offset negative.
        assertTrue("a drag down scrolls on", down < 0);
        Emulator.drag(120, 200, 120, 120);
        Emulator.frames(8); // one pointer event a frame
        assertTrue("a drag up scrolls back", game.hud.scrollOffset > down);
        back();
    }

    @Test
    public void c_swipeNeedsFivePixels() {
        // First call sets where the swipe is measured from.
        game.updateSwipe(0, 100, 100);
        int before = game.swipeDirection;
        // A 4-pixel move leaves the direction unchanged.
        game.updateSwipe(0, 104, 100);
        assertEquals(before, game.swipeDirection);
        // At 5 pixels to the right the direction becomes 6, and a move back left gives 1.
        game.updateSwipe(0, 105, 100);
        assertEquals(6, game.swipeDirection);
        game.updateSwipe(0, 95, 100);
        assertEquals(1, game.swipeDirection);
    }

    @Test
    public void d_scoreArrowsSwitchTables() {
        tap(120, row(4));
        assertEquals("Scores", 5, MainMenu.currentScreen);
        int mode = GameState.gameMode;
        // Taps 10 pixels inside the right arrow's slot; the left arrow then switches back.
        tap(SensorGame.slotX[SensorGame.SLOT_RIGHT] + 10, SensorGame.slotY[SensorGame.SLOT_RIGHT] + 10);
        assertEquals(1 - mode, GameState.gameMode);
        tap(SensorGame.slotX[SensorGame.SLOT_LEFT] + 10, SensorGame.slotY[SensorGame.SLOT_LEFT] + 10);
        assertEquals(mode, GameState.gameMode);
        back();
        assertEquals(0, MainMenu.currentScreen);
    }

    @Test
    public void e_cornersAreStarAndPound() {
        tap(120, row(0));
        assertEquals(7, MainMenu.currentScreen);
        // Tapping the two top corners brackets the digit presses.
        tap(60, 50);
        for (char c : "7931".toCharArray()) {
            Emulator.press(c);
        }
        tap(200, 50);
        assertTrue("* 7931 # turns the cheat on", MainMenu.cheatActive);
        back();
    }

    @Test
    public void f_soundSlotsInMenus() throws Exception {
        tap(120, row(1));
        assertEquals("Options", 1, MainMenu.currentScreen);
        // Sound starts off, so the first toggle turns it on.
        assertFalse(SensorGame.soundEnabled);
        tap(120, row(0));
        assertTrue(SensorGame.soundEnabled);
        assertEquals("the toggle's sound", 4, asked());
        back();
        assertEquals("the root menu's music", 0, asked());
        tap(120, row(1));
        assertEquals("leaving the root stops it", -1, asked());
        tap(120, row(0));
        assertFalse(SensorGame.soundEnabled);
        assertEquals("sound off stops it", -1, asked());
        tap(120, row(0));
        assertEquals("sound on again", 4, asked());
        // Event 1 hides the game and event 2 shows it again, which opens a pause screen that a tap
        // leaves.
        game.onEvent(1);
        assertEquals("hiding the game stops it", -1, asked());
        game.onEvent(2);
        tap(120, 160); // the tap that leaves the pause screen
        back();
        int frames = GameBase.frames;
        Emulator.frames(3);
        // Frames keep advancing with no audio device present.
        assertTrue("no audio device stops nothing", GameBase.frames > frames);
    }

    @Test
    public void g_tapsConfirmAndHudButtonsAct() throws Exception {
        tap(120, row(0));
        tap(120, row(0)); // a new story game
        // Up to 40 taps through intros and hints until play, state 4.
        for (int i = 0; i < 40 && GameState.state != 4; i++) {
            tap(120, 160); // intro and hints wait for a tap
        }
        assertEquals(4, GameState.state);
        PlayScreen p = play();
        Emulator.frames(20);
        // The idle animation, noted after 20 frames, is what fire must return to.
        int idle = p.player.anim;
        Emulator.tap(PlayScreen.hudX[4] + 20, PlayScreen.hudY[4] + 20);
        assertTrue("fire", Emulator.waitFor(() -> p.player.anim == 5, 2000));
        assertTrue(Emulator.waitFor(() -> p.player.anim == idle, 5000));
        // A full, rising power bar lets the special button start animation 3.
        p.powerBar = PlayScreen.maxPower;
        p.powerRising = true;
        Emulator.tap(PlayScreen.hudX[5] + 20, PlayScreen.hudY[5] + 20);
        assertTrue("special", Emulator.waitFor(() -> p.player.anim == 3, 2000));
        tap(PlayScreen.hudX[6] + 20, PlayScreen.hudY[6] + 20);
        // The pause button opens state 2; row 0 resumes play.
        assertEquals("pause opens the game menu", 2, GameState.state);
        tap(120, row(0));
        assertEquals(4, GameState.state);
    }

    @Test
    public void h_tiltCalibratesThenMoves() throws Exception {
        // Waits for the file readings to have set a base.
        assertTrue(Emulator.waitFor(() -> game.tiltCalibrated, 2000));
        PlayScreen p = play();
        int y = middle(p);
        Emulator.frames(10);
        // Readings alternate 0 and 4: a base of 4 sees 0 as up, a base of 0 sees 4 as down.
        if (game.tiltBaseY == 4) {
            assertTrue(p.player.bounds.y < y);
        } else {
            assertEquals(0, game.tiltBaseY);
            assertTrue(p.player.bounds.y > y);
        }
        write(""); // the stand-in stops at an empty pass
        Emulator.frames(5);
    }

    static Data[] reading(int x, int y) {
        // One Data per channel, x first then y, each holding one int value.
        Data[] d = new Data[2];
        for (int i = 0; i < 2; i++) {
            // Copied into a local so each anonymous object captures its own value.
            int v = i == 0 ? x : y;
            d[i] = new Data() {
                public ChannelInfo getChannelInfo() {
                    return () -> ChannelInfo.TYPE_INT;
                }

                public int[] getIntValues() {
                    return new int[] {v};
                }

                public double[] getDoubleValues() {
                    return new double[] {v};
                }
            };
        }
        return d;
    }

    @Test
    public void i_firstReadingInPlayIsTheBase() throws Exception {
        PlayScreen p = play();
        int y = middle(p);
        // Places the player at x = 100 and marks tilt uncalibrated with base 7.
        int x = p.player.bounds.x = 100;
        game.tiltCalibrated = false;
        game.tiltBaseY = 7;
        game.dataReceived(null, reading(3, 7), false);
        // y = 7 equals the base, so the player keeps its y while x = 3 moves it left.
        assertEquals("level with the old base: no key", y, p.player.bounds.y);
        assertTrue("a positive x moves left", p.player.bounds.x < x);
        game.dataReceived(null, reading(-3, 9), false);
        assertTrue("above the base is down", p.player.bounds.y > y);
        // x = -3 moves it right back to 100; y = 9 above the base moves it down.
        assertEquals("a negative x moves right", x, p.player.bounds.x);
        y = p.player.bounds.y;
        game.tiltCalibrated = false;
        // With calibration cleared, this reading becomes base 8 and moves nothing; the same
        // reading again moves nothing either.
        game.dataReceived(null, reading(0, 8), false);
        assertEquals(8, game.tiltBaseY);
        assertEquals("the calibrating reading sends no key", y, p.player.bounds.y);
        game.dataReceived(null, reading(0, 8), false);
        assertEquals(y, p.player.bounds.y);
        game.dataReceived(null, reading(0, 2), false);
        // 2 is below the base of 8, so the player moves up.
        assertTrue(p.player.bounds.y < y);
        GameState.activePhase = 15;
        y = p.player.bounds.y;
        game.dataReceived(null, reading(0, 9), false);
        assertEquals("phase 15 leaves moving to drags", y, p.player.bounds.y);
    }

    @Test
    public void j_dragMovesInPhase15() throws Exception {
        PlayScreen p = play();
        int x = p.player.bounds.x;
        int y = middle(p);
        // A drag down and right moves the player the same way; the reverse drag moves it back.
        Emulator.drag(60, 100, 100, 140);
        Emulator.frames(8); // one pointer event a frame
        assertTrue(p.player.bounds.x > x && p.player.bounds.y > y);
        x = p.player.bounds.x;
        y = p.player.bounds.y;
        Emulator.drag(100, 140, 60, 100);
        Emulator.frames(8); // one pointer event a frame
        assertTrue(p.player.bounds.x < x && p.player.bounds.y < y);
        x = p.player.bounds.x;
        y = p.player.bounds.y;
        // Phase 14 ignores the drag, so neither coordinate changes.
        GameState.activePhase = 14;
        Emulator.drag(60, 100, 100, 140);
        Emulator.frames(8); // one pointer event a frame
        assertEquals("phase 14 leaves moving to tilt", x, p.player.bounds.x);
        assertEquals(y, p.player.bounds.y);
    }

    @Test
    public void k_levelClearAndGameOverSounds() throws Exception {
        // HUD button 7 skips the level; state 13 is level clear.
        tap(PlayScreen.hudX[7] + 20, PlayScreen.hudY[7] + 20); // skip, with cheatMode
        assertTrue(Emulator.waitFor(() -> GameState.state == 13, 3000));
        assertEquals("level clear", 5, asked());
        tap(120, 160);
        // A tap leaves level clear; more taps lead back to play.
        assertNotEquals(13, GameState.state);
        for (int i = 0; i < 40 && GameState.state != 4; i++) {
            tap(120, 160);
        }
        // Setting the result to 9 leads to state 9 and the game-over sound, slot 6.
        GameState.result = 9; // the player died
        assertTrue(Emulator.waitFor(() -> GameState.state == 9, 3000));
        assertEquals("game over", 6, asked());
    }
}
