package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * State shared by all scenes: the statics the screens read and write, plus the few per-game
 * values bound to SceneManager as the shared state.
 */
public class GameState {

    // screen and flow
    public static byte state;
    public static byte level = 1;
    public static byte theme;
    public static byte selectedTheme;
    public static byte sceneKind;
    public static byte inMenu;
    public static byte topTileHeight;
    public static byte bottomTileHeight;
    public static byte savedLevel = 1;
    public static short screenWidth;
    public static short screenHeight;
    public static int currentState;
    public static int idlePhase;
    public static int activePhase;
    public static int menuState;
    public static int menuPage;
    public static int subState;
    public static int exitState;
    public static int submitStep;
    public static int result;
    public static int loadProgress;
    public static int stage;
    public static int round;
    public static int counter;
    public static boolean menuDirty;
    public static boolean exitConfirm;
    public static boolean gameOver;
    public static boolean gameWon;
    public static boolean touchMode;
    public static boolean swapSides;

    // game mode and progress
    public static int gameMode;
    public static int mode;
    public static int score;
    public static int lastScore;
    public static int savedScore;
    public static int bonus;
    public static int cheatLevel = 1;
    public static int lastLevel = 1;
    public static int checkpoint;
    public static int savedSelection;
    public static int pointerX = -1;
    public static int pointerY = -1;
    public static int drawFlags;

    // option labels (string ids): 10/11 sound on/off, 12/13 music, 14/15 effects
    public static int soundItem = 11;
    public static int musicItem = 13;
    public static int sfxItem = 15;

    // soft keys drawn last (string ids, -1 = none); SensorGame's soft-key tap areas follow them
    public static int softLeftKey = -1;
    public static int softRightKey = -1;

    // metrics set by initState
    public static int charSize;
    public static int lineHeight;
    public static int menuBarHeight;
    // soft-key icon areas, needed before initState when SensorGame lays out its slots
    public static int iconWidth = 40;
    public static int iconHeight = 40;
    public static int barHeight;
    public static Image frameImage;
    public static FpsCounter fpsCounter;
    public static ScoreBoard scoreBoard;

    // per game
    public int levelScore;
    public int reachedLevel;
    public boolean menuOpen;
    public boolean redraw;
    public Leaderboard leaderboard = new Leaderboard();

    /**
     * Builds what the screens need once loading reaches it: strings, scores, frame timing, the
     * panel frame and the font metrics. The option labels follow the first sound settings.
     */
    public void initState() {
        SensorGame game = SensorGame.instance;
        SensorGame.dataBundle = new DataBundle();
        fpsCounter = new FpsCounter();
        frameImage = ImageLoader.getImage(0x0C00);
        game.tileMap.useSpriteSet(SensorGame.fontSprites);
        charSize = game.tileMap.getHeight();
        lineHeight = game.tileMap.getHeight() + 8;
        menuBarHeight = lineHeight;
        barHeight = 4;
        soundItem = SensorGame.soundEnabled ? 10 : 11;
        musicItem = SensorGame.musicEnabled ? 12 : 13;
        sfxItem = SensorGame.sfxEnabled ? 14 : 15;
        scoreBoard = new ScoreBoard(game, this);
    }

    /**
     * Draws the soft-key labels (string ids, -1 = none) on SensorGame's soft-key tap areas and
     * records them, which makes those areas live.
     */
    public void drawSoftkeys(int left, int right, Graphics g, boolean flag) {
        softLeftKey = left;
        softRightKey = right;
        g.setClip(0, 0, screenWidth, screenHeight);
        drawSoftkey(g, left, SensorGame.SLOT_LEFT_SOFT);
        drawSoftkey(g, right, SensorGame.SLOT_RIGHT_SOFT);
    }

    private static void drawSoftkey(Graphics g, int id, int slot) {
        if (id != -1) {
            TileMap font = SensorGame.instance.tileMap;
            font.useSpriteSet(SensorGame.fontSprites);
            font.drawString(g, SensorGame.dataBundle.getString(id), SensorGame.slotX[slot] + (iconWidth >> 1),
                    SensorGame.slotY[slot] + (iconHeight - font.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
        }
    }
}
