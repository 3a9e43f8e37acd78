package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scene 0, the title after loading. phase steps from 0 to 3 every few frames: the header shows
 * from 1, the overlay from 2, and at 3 the music starts and the confirm soft key shows.
 * Confirming then opens the main menu (scene 1).
 */
public class TitleScreen extends BaseScene {

    public static int phase;
    private int frames;

    protected void onPaint(Graphics g) {
        if (phase < 3 && ++frames % 4 == 0) {
            phase++;
            if (phase == 3) {
                SensorGame.instance.playSound((byte) 0);
            }
        }
        int w = GameState.screenWidth;
        int h = GameState.screenHeight;
        g.setClip(0, 0, w, h);
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        if (phase >= 1) {
            g.drawImage(SensorGame.headerImage, w >> 1, h >> 2, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (phase >= 2) {
            g.drawImage(SensorGame.overlayImage, w >> 1, h >> 1, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (phase == 3) {
            ((GameState) getSharedState()).drawSoftkeys(0, -1, g, false);
        }
    }

    protected void onCommand(int command) {
        // Confirm is the left soft key (or a tap on it) or fire.
        if (phase == 3 && (command == 27 || command == 8)) {
            // The Play screen offers to continue by level, which PlayScreen's constructor set to 1
            // after the scores were loaded: hand on the saved level.
            GameState.level = GameState.savedLevel;
            setScene(1, true);
        }
    }
}
