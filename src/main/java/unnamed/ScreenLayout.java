package unnamed;

/**
 * Layout values for a 240 x 320 screen, and the menu cheat sequence.
 */
public class ScreenLayout {
    // menu and text areas
    public static int layoutX;
    public static int layoutY = 0;
    public static int layoutBottom = 0;
    public static int layoutHeight = 200;
    public static int topMargin = 0;
    public static int sideMargin = 10;
    public static int rowOffset = 0;
    public static int titleY = 20;
    public static int titleTop = 40;
    public static int titleHeight = 40;
    public static int messageTop = 100;
    public static int messageHeight = 120;

    // play: hint panels, limits and meters
    public static int infoPanelHeight = 120;
    public static int healthHintHeight = 140;
    public static int powerHintHeight = 140;
    public static int stunHintHeight = 140;
    public static int topLimit = 40;
    public static int groundY = 290;
    public static int lifeBarX = 10;
    public static int lifeBarY = 8;
    public static int lifeBarWidth = 80;
    public static int powerBarX = 150;
    public static int powerBarY = 8;
    public static int powerBarWidth = 80;
    public static int meterHeight = 6;
    public static int shotCount = 1;

    /** Typed on the play menu (screen 7) to unlock the cheats. */
    public static String cheatCode = "*7931#";
}
