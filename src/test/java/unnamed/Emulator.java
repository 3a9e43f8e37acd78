package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test harness: MicroEmulator headless in this JVM (in-memory record store, system class loader,
 * so the tests see the game's statics), keys and taps sent through the emulator's display.
 */
final class Emulator {

    private Emulator() {
    }

    /**
     * Starts main.GameMIDlet on a 240 x 320 device with the shipped JAD, "key=value" props
     * overriding its entries ("device=W H" picks another size); waits for the title scene.
     */
    static SensorGame start(String... props) {
        try {
            Map<String, String> jad = new LinkedHashMap<>();
            for (String line : Files.readAllLines(Paths.get("src/main/jad/game.jad"))) {
                int i = line.indexOf(':');
                if (i > 0) {
                    jad.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
                }
            }
            String[] size = {"240", "320"};
            for (String p : props) {
                int i = p.indexOf('=');
                if (p.startsWith("device=")) {
                    size = p.substring(i + 1).split(" ");
                } else {
                    jad.put(p.substring(0, i), p.substring(i + 1));
                }
            }
            File f = File.createTempFile("game", ".jad");
            f.deleteOnExit();
            try (FileWriter w = new FileWriter(f)) {
                for (Map.Entry<String, String> e : jad.entrySet()) {
                    w.write(e.getKey() + ": " + e.getValue() + "\n");
                }
            }
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", size[0], size[1],
                    "--propertiesjad", f.getPath(), "main.GameMIDlet"});
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // A rotated device never gets past the prompt, so only its first frames are waited for.
        if (!waitFor(() -> SensorGame.instance != null && (SensorGame.instance.getWidth() != 240
                ? GameBase.frames > 2 : SensorGame.instance.sceneManager != null
                && SensorGame.instance.sceneManager.getActiveScene() == 0), 30000)) {
            throw new IllegalStateException("the title scene did not show");
        }
        return SensorGame.instance;
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** The scene registered under this id (SceneManager keeps them to itself). */
    static BaseScene scene(int id) throws Exception {
        java.lang.reflect.Field f = SceneManager.class.getDeclaredField("scenes");
        f.setAccessible(true);
        return ((BaseScene[]) f.get(BaseScene.sceneManager))[id];
    }

    static void press(int midpKeyCode) {
        display().keyPressed(midpKeyCode);
        display().keyReleased(midpKeyCode);
    }

    static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
    }

    static void drag(int x0, int y0, int x1, int y1) {
        display().pointerPressed(x0, y0);
        for (int i = 1; i <= 4; i++) {
            display().pointerDragged(x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
        }
        display().pointerReleased(x1, y1);
    }

    static boolean waitFor(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(20);
        }
        return true;
    }

    /** Lets n game frames pass. */
    static void frames(int n) {
        int end = GameBase.frames + n;
        waitFor(() -> GameBase.frames >= end, 2000L * n);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
