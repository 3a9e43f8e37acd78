/*
 * Starts the game once on a 320 x 240 emulated device and drives it through the emulator's display
 * access, checking the static fields of SensorGame, GameState, TitleScreen and MainMenu. All tests
 * share one game and run in name order, so each test starts where the last one stopped. Test a
 * turns the screen upright and loads the title, b reaches the menu root, and c pauses and resumes
 * there. Test z registers an extra scene last, after the navigation tests are done. Direct calls
 * into the scene manager are made while holding the game's monitor.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

/**
 * Build, start and engine: the game starts rotated, goes on once upright, reaches the menu from
 * the title, and pauses behind 'TAP TO CONTINUE' when hidden. The tests run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EngineTest {

    /**
     * The one running game, set in startRotated and used by every test.
     */
    static SensorGame game;

    @BeforeClass
    public static void startRotated() {
        // A width of 320 and a height of 240 make a landscape screen, which the first test expects
        // the game to treat as the wrong orientation.
        game = Emulator.start("device=320 240");
    }

    /**
     * Replaces the device's display rectangle at the origin, then signals the size change through
     * the MIDlet's display access so the game is told of the new size.
     */
    static void resize(int w, int h) {
        ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, w, h));
        MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
    }

    /**
     * The running MIDlet's Display, used to swap another displayable in front of the game and
     * back.
     */
    static Display display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay();
    }

    @Test
    public void a_wrongOrientationBlocksInputUntilUpright() {
        // Three frames are enough for the landscape screen to have set both the orientation flag
        // and the input block.
        Emulator.frames(3);
        // Records the current loading step so the test can show it does not advance while the
        // prompt is up.
        int step = GameState.currentState;
        assertTrue(SensorGame.wrongOrientation && SensorGame.inputBlocked);
        // -6 maps to game code 27 (see d_keyMapping); while input is blocked, pressing it must not
        // leave that code held.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(-6);
        assertFalse(game.isKeyHeld((byte) 27));
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(-6);
        Emulator.frames(2);
        assertEquals("loading waits behind the prompt", step, GameState.currentState);

        // Swapping width and height makes the screen upright, so loading resumes and must reach
        // scene 0 within 20 seconds, with both flags cleared.
        resize(240, 320);
        assertTrue(Emulator.waitFor(() -> game.sceneManager != null && game.sceneManager.getActiveScene() == 0, 20000));
        assertFalse(SensorGame.wrongOrientation || SensorGame.inputBlocked);
    }

    @Test
    public void b_titleConfirmOpensMenuRoot() {
        // Phase 3 is the title phase the tests wait for before they expect the soft key to be set.
        assertTrue(Emulator.waitFor(() -> TitleScreen.phase == 3, 5000));
        Emulator.frames(2);
        assertEquals("the title's soft key", 0, GameState.softLeftKey);
        // '1' is not a confirm key on the title, so the active scene stays 0.
        Emulator.press('1');
        Emulator.frames(2);
        assertEquals(0, game.sceneManager.getActiveScene());

        // a tap on the soft key's area confirms
        Emulator.tap(SensorGame.slotX[0] + 20, SensorGame.slotY[0] + 20);
        // Confirming leads to scene kind 1, which is scene 1 showing menu screen 0, the root.
        assertTrue(Emulator.waitFor(() -> GameState.sceneKind == 1, 3000));
        assertEquals(1, game.sceneManager.getActiveScene());
        assertEquals(0, MainMenu.currentScreen);

        // so do F1 and Enter
        for (int key : new int[] {-6, -5}) {
            // Sends the game back to the title while holding the game's monitor, like the other
            // direct scene-manager calls.
            synchronized (game) {
                game.sceneManager.setScene(0, true);
            }
            // Each of -6 and -5 must on its own bring the menu up again.
            Emulator.press(key);
            assertTrue(Emulator.waitFor(() -> game.sceneManager.getActiveScene() == 1, 3000));
        }
    }

    @Test
    public void c_hideShowPausesUntilTap() {
        // Showing a different Form hides the game canvas, and showing the game again is what must
        // raise the pause.
        display().setCurrent(new Form("other"));
        Emulator.frames(2);
        display().setCurrent(game);
        Emulator.frames(2);
        assertTrue("TAP TO CONTINUE shows", SensorGame.paused);
        // A key press is not enough; only the tap at (120, 160), the middle of the 240 x 320
        // screen, resumes the game.
        Emulator.press(-6);
        Emulator.frames(2);
        assertTrue("a key does not leave it", SensorGame.paused);
        Emulator.tap(120, 160);
        assertTrue(Emulator.waitFor(() -> !SensorGame.paused, 3000));
        // After resuming, the game is on the same menu root it showed before it was hidden.
        assertEquals(1, game.sceneManager.getActiveScene());
        assertEquals(0, MainMenu.currentScreen);
    }

    @Test
    public void d_keyMapping() {
        // Each pair is a device key code and the game code toGameCode must return; an unmapped key
        // such as 'a' gives 0. Digits map to 16 plus the digit: '0' gives 16, '2' gives 18, '9'
        // gives 25.
        int[][] map = {{-1, 1}, {-2, 6}, {-3, 2}, {-4, 5}, {-5, 8}, {'0', 16}, {'2', 18}, {'9', 25},
                {'*', 10}, {'#', 3}, {-6, 27}, {-7, 29}, {'a', 0}};
        for (int[] m : map) {
            assertEquals("key " + m[0], m[1], game.toGameCode(m[0]));
        }
        // With swapSides set, the soft keys -6 and -7 trade codes 27 and 29. The finally block
        // clears the flag so later tests see the normal mapping.
        GameState.swapSides = true;
        try {
            assertEquals(29, game.toGameCode(-6));
            assertEquals(27, game.toGameCode(-7));
        } finally {
            GameState.swapSides = false;
        }
    }

    @Test
    public void e_recordRoundTrip() {
        // The whole 64 byte buffer is saved and compared, including the bytes after the written
        // data.
        GameBase.writeBuffer = new byte[64];
        GameBase.writeOffset = 0;
        // The written values are a level, a negative int outside the 16-bit range, a three-letter
        // string, an empty string and the largest int. They must be read back in the same order.
        GameBase.writeLevel(12);
        GameBase.writeInt(-70000);
        GameBase.writeString("ann");
        GameBase.writeString("");
        GameBase.writeInt(Integer.MAX_VALUE);
        game.saveRecord(1, GameBase.writeBuffer);
        byte[] first = game.loadRecord(1);
        assertArrayEquals(GameBase.writeBuffer, first);

        // Reading starts at offset 0 of the loaded copy, so each read must follow its matching
        // write.
        GameBase.readBuffer = first;
        GameBase.readOffset = 0;
        assertEquals(12, GameBase.readLevel());
        assertEquals(-70000, GameBase.readInt());
        assertEquals("ann", GameBase.readString());
        assertEquals("", GameBase.readString());
        assertEquals(Integer.MAX_VALUE, GameBase.readInt());

        // saving again replaces the record; a record never saved is null
        game.saveRecord(1, new byte[] {7});
        assertArrayEquals(new byte[] {7}, game.loadRecord(1));
        assertNull(game.loadRecord(9));
    }

    /** Records the hooks SceneManager calls. */
    static class Recorder extends BaseScene {
        /**
         * Collects hook names in call order, so a single string comparison checks both which hooks
         * ran and their sequence.
         */
        final StringBuffer log = new StringBuffer();

        protected void onShow() {
            log.append("show ");
        }

        protected void onPauseChanged(boolean paused) {
            log.append("pause:" + paused + " ");
        }

        protected void onKeyPressed(int code) {
            log.append("key:" + code + " ");
        }

        protected void onCommand(int code) {
            log.append("cmd:" + code + " ");
        }

        protected void onPaint(Graphics g) {
            log.append("paint ");
        }

        protected void onOverlayPaint(Graphics g) {
            log.append("overlay ");
        }
    }

    @Test
    public void z_sceneManagerDispatch() throws Exception {
        SceneManager sm = game.sceneManager;
        Recorder r = new Recorder();
        FrameSettings fs = new FrameSettings();
        fs.frameIntervalMs = 40L;
        // Registers the recorder as scene 6 with a 40 ms frame interval.
        sm.register(6, r, fs);
        assertEquals(40L, r.frameSettings.frameIntervalMs);
        // Changing the settings after registering leaves the scene's value at 40, which shows that
        // register keeps its own copy.
        fs.frameIntervalMs = 90L;
        assertEquals("a copy", 40L, r.frameSettings.frameIntervalMs);

        synchronized (game) {
            // Activating scene 6 logs onShow and then onPauseChanged(false), and its 40 ms
            // interval becomes the manager's frame interval.
            sm.setScene(6, true);
            assertEquals(40L, sm.frameInterval());
            // Key 8 reaches onKeyPressed and is also delivered as command 8. Key 27, sent while
            // the scene is paused, leaves no entry.
            sm.keyPressed(8);
            // Pausing twice logs once, and resuming twice logs once, so repeated calls do not
            // repeat the hook.
            sm.pauseActive();
            sm.pauseActive();
            sm.keyPressed(27);
            sm.resume();
            sm.resume();
            // Painting with null graphics calls onPaint and then onOverlayPaint; the recorder
            // never touches the Graphics.
            sm.paint(null);
            assertEquals("show pause:false key:8 cmd:8 pause:true pause:false paint overlay ", r.log.toString());
            // Switching to scene 1 pauses scene 6, so the log ends with "pause:true ", which is 11
            // characters long.
            sm.setScene(1, true);
            assertEquals("pause:true ", r.log.toString().substring(r.log.length() - 11));
        }
    }
}
