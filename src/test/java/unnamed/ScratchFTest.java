package unnamed;

import org.junit.Test;
import java.io.*;

public class ScratchFTest {
    static PlayScreen ps() throws Exception { return (PlayScreen) scene(2); }
    static Object scene(int id) throws Exception {
        for (java.lang.reflect.Field f : SceneManager.class.getDeclaredFields()) { f.setAccessible(true); System.out.println("SM field " + f); }
        return null;
    }
    static int slot() throws Exception {
        java.lang.reflect.Field f = SensorGame.class.getDeclaredField("soundManager"); f.setAccessible(true);
        SoundManager m = (SoundManager) f.get(SensorGame.instance); return m == null ? -9 : m.channelSlot[0];
    }
    static void st(String m) throws Exception {
        System.out.println("## " + m + " scene=" + SensorGame.instance.sceneManager.getActiveScene() + " kind=" + GameState.sceneKind
            + " screen=" + MainMenu.currentScreen + " state=" + GameState.state + " sel=" + SensorGame.selectedMenuItem
            + " softL=" + GameState.softLeftKey + " softR=" + GameState.softRightKey + " rows=" + java.util.Arrays.toString(SensorGame.menuButtonY)
            + " snd=" + slot() + " tilt=" + SensorGame.instance.tiltCalibrated + "/" + SensorGame.instance.tiltBaseY + " off=" + SensorGame.instance.hud.scrollOffset);
    }
    @Test
    public void explore() throws Exception {
        File t = File.createTempFile("tilt", ".txt");
        try (FileWriter w = new FileWriter(t)) { w.write("0 0\n0 4\n"); }
        System.setProperty("accel.file", t.getPath());
        SensorGame g = Emulator.start("cheatMode=true");
        scene(2);
        Emulator.waitFor(() -> PlayScreen2.phase == 3, 5000);
        Emulator.frames(3);
        st("title");
        Emulator.tap(170, 250); Emulator.frames(5); st("menu");
        Emulator.tap(100, 225); Emulator.frames(5); st("about?");
        Emulator.tap(10, 10); Emulator.frames(5); st("back");
        Emulator.tap(100, 175); Emulator.frames(5); st("help?");
        Emulator.drag(120, 120, 120, 200); Emulator.frames(8); st("drag down");
        Emulator.drag(120, 120, 120, 200); Emulator.frames(8); st("drag down");
        Emulator.drag(120, 200, 120, 120); Emulator.frames(8); st("drag up");
        Emulator.tap(10, 10); Emulator.frames(5); st("back");
        Emulator.tap(100, 125); Emulator.frames(5); st("options");
        Emulator.tap(100, 95); Emulator.frames(5); st("toggle sound");
        Emulator.tap(10, 10); Emulator.frames(5); st("back root");
        Emulator.tap(100, 270+25); Emulator.frames(5); st("scores");
        System.out.println("slots L " + SensorGame.slotX[4] + "," + SensorGame.slotY[4] + " R " + SensorGame.slotX[5] + "," + SensorGame.slotY[5] + " mode " + GameState.gameMode);
        Emulator.tap(SensorGame.slotX[4] + 5, SensorGame.slotY[4] + 5); Emulator.frames(5); System.out.println("mode " + GameState.gameMode);
        Emulator.tap(10, 10); Emulator.frames(5); st("back root");
        Emulator.tap(100, 95); Emulator.frames(5); st("play");
        Emulator.tap(70, 70); Emulator.frames(5); st("tap * corner?");
        Emulator.tap(100, 95); Emulator.frames(5); st("new game");
        for (int i = 0; i < 8 && GameState.state != 4; i++) { Emulator.frames(10); st("wait"); if (GameState.state != 16) Emulator.tap(120, 160); }
        Emulator.frames(10); st("play");
        System.out.println("hud " + java.util.Arrays.toString(PlayScreen.hudX) + " " + java.util.Arrays.toString(PlayScreen.hudY) + " icon " + PlayScreen.hudIcons[0].width + "x" + PlayScreen.hudIcons[0].height);
        Emulator.tap(PlayScreen.hudX[4] + 5, PlayScreen.hudY[4] + 5); Emulator.frames(2); st("fire");
        Emulator.frames(20); st("later");
        Emulator.tap(PlayScreen.hudX[6] + 5, PlayScreen.hudY[6] + 5); Emulator.frames(5); st("pause");
        Emulator.tap(100, 95); Emulator.frames(5); st("resume?");
        Emulator.tap(PlayScreen.hudX[7] + 5, PlayScreen.hudY[7] + 5); Emulator.frames(5); st("skip");
        for (int i = 0; i < 6; i++) { Emulator.frames(10); st("after skip"); }
    }
}
