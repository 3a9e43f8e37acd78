/*
 * Reads the launch properties into static fields once, on the first start, and then creates the
 * SensorGame canvas, shows it and starts it. Later calls to startApp after a pause only forward
 * event 5 (resume) to the canvas, and pauseApp forwards event 4.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.SensorGame;

/**
 * The MIDlet: reads the JAD settings, shows the game canvas and starts its loop.
 */
public class GameMIDlet extends MIDlet {

    private static GameMIDlet instance;
    public static String cheatMode;
    public static String featureFlag;
    public static String featureValue;
    public static String onlineEnabled;
    public static String onlineUser;
    public static boolean continueHidden;
    public static boolean extraMenu;
    private SensorGame game;

    public GameMIDlet() {
        instance = this;
    }

    public static GameMIDlet getInstance() {
        return instance;
    }

    protected void startApp() {
        // MIDP calls startApp again after pauseApp, so a non-null game marks a resume and the
        // properties are not read again.
        if (game == null) {
            cheatMode = getAppProperty("cheatMode");
            featureFlag = getAppProperty("featureFlag");
            featureValue = getAppProperty("featureValue");
            onlineEnabled = getAppProperty("onlineEnabled");
            onlineUser = getAppProperty("onlineUser");
            // Only the exact value "true" turns these on; a missing property gives null and so
            // false.
            continueHidden = "true".equals(getAppProperty("continueHidden"));
            extraMenu = "true".equals(getAppProperty("extraMenu"));
            game = new SensorGame(this);
            Display.getDisplay(this).setCurrent(game);
            game.start();
        } else {
            game.onEvent(5);
        }
    }

    protected void pauseApp() {
        game.onEvent(4);
    }

    public void destroyApp(boolean unconditional) {
        // The unconditional flag is ignored: the MIDlet always tells the platform it has ended.
        notifyDestroyed();
    }
}
