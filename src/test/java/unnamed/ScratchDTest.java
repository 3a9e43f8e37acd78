package unnamed;
import org.junit.Test;
public class ScratchDTest {
    static PlayScreen play() throws Exception {
        java.lang.reflect.Field f = SceneManager.class.getDeclaredField("scenes");
        f.setAccessible(true);
        return (PlayScreen) ((BaseScene[]) f.get(BaseScene.sceneManager))[2];
    }
    static void log(String s) throws Exception {
        System.out.println(s + ": scene " + BaseScene.sceneManager.getActiveScene() + " state " + GameState.state + " menu " + MainMenu.currentScreen + " level " + GameState.level + " mode " + GameState.gameMode);
    }
    @Test public void run() throws Exception {
        SensorGame g = Emulator.start("cheatMode=true");
        log("start");
        Emulator.waitFor(() -> PlayScreen2.phase == 3, 5000);
        Emulator.press(-6); Emulator.frames(5); log("confirm");
        Emulator.press(-6); Emulator.frames(5); log("play");
        Emulator.press(-6); Emulator.frames(5); log("story");
        Emulator.waitFor(() -> GameState.state == 8, 10000); log("intro");
        Emulator.press(-6); Emulator.frames(5); log("c1");
        Emulator.press(-6); Emulator.frames(5); log("c2");
        Emulator.press(-6); Emulator.frames(5); log("c3");
        PlayScreen p = play();
        Emulator.press(-6); Emulator.frames(3); log("c4");
        System.out.println("player " + p.player.bounds.x + "," + p.player.bounds.y + " " + p.player.bounds.width + "x" + p.player.bounds.height);
        System.out.println("locked " + p.inputLocked + " code " + SensorGame.instance.toGameCode(-4) + " ga " + SensorGame.instance.getGameAction(-4));
        for (int i = 0; i < 5; i++) { Emulator.press(-4); }
        Emulator.frames(2);
        System.out.println("player " + p.player.bounds.x + "," + p.player.bounds.y);
        p.onCommand(5);
        Emulator.press(-1);
        System.out.println("player " + p.player.bounds.x + "," + p.player.bounds.y);
        Emulator.press('5'); Emulator.frames(2);
        System.out.println("shot " + p.player.shots[0].active + " " + p.player.shots[0].bounds.x);
        long t = System.currentTimeMillis();
        Emulator.frames(100); log("after100 in " + (System.currentTimeMillis() - t));
        System.out.println("health " + p.player.health + " dist " + p.distance + " score " + p.engine.levelScore + " frames " + GameBase.frames);
        for (int i = 0; i < p.enemies.length; i++) System.out.println(" e" + i + " " + p.enemies[i].type + " " + p.enemies[i].alive + " " + p.enemies[i].bounds.x + "," + p.enemies[i].bounds.y);
        p.distance = 790; Emulator.frames(20); log("clear");
        Emulator.press(-6); Emulator.frames(3); log("confirm clear");
        Emulator.waitFor(() -> GameState.state == 8, 10000); log("level2");
    }
}
