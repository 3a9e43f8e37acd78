/*
 * Runs the game canvas: it steps through a staged load, turns touch input and accelerometer tilt
 * into key codes for the SceneManager, and draws a rotate prompt, the loading bar, a pause screen
 * or the active scene. While loading, paintFrame calls initialize once per frame and then advances
 * GameState.currentState, so each load step relies on what earlier steps built (SceneManager at
 * step 4, sprites at 5, slots and touch arrays at 6, scenes at 9, ready at 11). processInput feeds
 * PointerInput events to the press, drag and release handlers, which share the static touch arrays
 * and swipeDirection. dataReceived turns sensor readings into keys during play.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

import main.GameMIDlet;

public class SensorGame extends GameBase implements DataListener {
    static int tiltKey = -1;
    /**
     * Samples per sensor callback: passed to setDataListener and used to size the sample arrays in
     * readData.
     */
    private static int sensorBufferSize = 1;
    private SensorConnection accelSensor;
    public static int tiltX;
    public static int tiltY;
    /**
     * Set by the first tilt reading during play; tiltBaseY then holds the neutral vertical tilt
     * that getVerticalTilt compares against.
     */
    public boolean tiltCalibrated = false;
    public int tiltBaseY;
    /**
     * Holds the message of a SecurityException from openSensor and is drawn by paintFrame's error
     * path.
     */
    public String errorMessage = "";
    private SoundManager soundManager;
    public TileMap tileMap;
    public SceneManager sceneManager;
    public GameState gameState;
    /**
     * Becomes true at load step 11; until then processInput ignores pointer events and paintFrame
     * draws no scene.
     */
    private boolean ready;
    private boolean renderBlocked;
    /**
     * When true, event 1 sets paused outside the play scene; initialize sets it false at load step
     * 4.
     */
    private boolean pauseOnHide;
    /**
     * Shown as the TAP TO CONTINUE screen by paintFrame; a tap in handlePointerPressed clears it
     * and resumes the scenes.
     */
    public static boolean paused;
    public static boolean hiddenDuringLoad;
    public static ScaledSprite[] bottomSprites;
    public static ScaledSprite[] titleFontSprites;
    public static ScaledSprite[] fontSprites;
    public static DataBundle dataBundle;
    public static Stage stage;
    int loadProgress;
    int loadPulse;
    /**
     * True from construction until paintFrame has advanced GameState.currentState to 25.
     */
    boolean loading;
    public static SensorGame instance;
    public static boolean soundEnabled;
    public static boolean musicEnabled;
    public static boolean sfxEnabled;
    public static boolean featureEnabled = true;
    public static boolean extraEnabled = true;
    public ScrollPanel hud;
    /**
     * Set by processInput whenever the canvas width is not 240; it blocks input and makes
     * paintFrame draw the rotate prompt.
     */
    public static boolean wrongOrientation;
    public static boolean inputBlocked;
    FrameSettings frameSettings;
    public static byte loadMode;
    public static Image headerImage;
    public static Image overlayImage;
    public static int sleepMs = 0;
    int frameDelta;
    public Image loadingImage;
    int currentTrack;
    public static int menuTop = 70;
    public static int menuGap = 50;
    public static int menuButtonX = 0;
    /**
     * Top y of each menu button; all buttons share menuButtonX, menuButtonWidth and
     * menuButtonHeight, and the array length sets how many buttons the press and release handlers
     * test.
     */
    public static int[] menuButtonY;
    public static int menuButtonWidth = 240;
    public static int menuButtonHeight = 50;
    public static int menuFontHeight = 32;

    // x position of each touch slot
    public static int[] slotX;
    // y position of each touch slot
    public static int[] slotY;

    /**
     * Set when a play-screen press or drag is taken by a HUD button or a movement key;
     * handlePointerReleased clears it.
     */
    public static boolean tapHandled;

    /**
     * SLOT_COUNT sizes slotX and slotY, so it must stay above the largest slot index below (18).
     */
    public static int SLOT_COUNT = 19;
    public static byte SLOT_LEFT_SOFT = 0;
    public static byte SLOT_RIGHT_SOFT = 1;
    public static byte SLOT_UP = 2;
    public static byte SLOT_DOWN = 3;
    public static byte SLOT_LEFT = 4;
    public static byte SLOT_RIGHT = 5;
    public static byte SLOT_GRID_0 = 6;
    public static byte SLOT_GRID_1 = 7;
    public static byte SLOT_GRID_2 = 8;
    public static byte SLOT_GRID_3 = 9;
    public static byte SLOT_GRID_4 = 10;
    public static byte SLOT_GRID_5 = 11;
    public static byte SLOT_GRID_6 = 12;
    public static byte SLOT_GRID_7 = 13;
    public static byte SLOT_GRID_8 = 14;
    public static byte SLOT_GRID_9 = 15;
    public static byte SLOT_GRID_10 = 16;
    public static byte SLOT_TOP_LEFT = 17;
    public static byte SLOT_TOP_RIGHT = 18;

    /**
     * Hit size used by isInSlot; wideSlotWidth and wideSlotHeight serve isInWideSlot.
     */
    public static int slotWidth = 50;
    public static int slotHeight = 50;
    public static int wideSlotWidth = 100;
    public static int wideSlotHeight = 100;

    public static boolean pointerDown;
    /**
     * Extra margin around HUD buttons 4 and 5 when pressed.
     */
    public static int touchPadding = 10;

    public static byte STATUS_BAR_HEIGHT = 12;

    public static boolean pointerBlocked;

    /**
     * Current touch position, index 0 is the active pointer.
     */
    public static int[] touchX;
    public static int[] touchY;

    public static int touchCount;

    /**
     * Previous touch position while dragging.
     */
    public static int[] lastTouchX;
    public static int[] lastTouchY;

    /**
     * Position where the current touch started.
     */
    public static int[] pressX;
    public static int[] pressY;

    byte pointerType;
    public static int selectedMenuItem;
    /**
     * Key code of the latest drag direction, sent later on release; it starts at 0 and nothing
     * here resets it between gestures.
     */
    int swipeDirection;

    /**
     * Sets the static instance used by destroy, starts the staged load at step 0 with loadMode 1,
     * and sets activePhase 14, the phase in which dataReceived sends tilt keys.
     */
    public SensorGame(MIDlet midlet) {
        super(midlet);
        instance = this;
        loading = true;
        hiddenDuringLoad = false;
        GameState.currentState = 0;
        loadMode = 1;
        GameState.idlePhase = 12;
        GameState.activePhase = 14;

        // Open sensor
        accelSensor = openSensor();
        // With no sensor, no listener is set and dataReceived is not registered.
        if (accelSensor == null) {
            // no accelerometer available
            return;
        }

        // set listener
        accelSensor.setDataListener(this, sensorBufferSize);
    }

    public void onStart() {
        setTransitioning(true);
        delay(500);
    }

    /**
     * Reacts to numbered events before passing every event to GameBase: 1 stops all sound and
     * pauses the active scene, 2 refreshes the display and resumes the scenes behind the pause
     * screen, and 5 re-enables sound and restarts music. Steps that touch sceneManager are skipped
     * while loading or in state 16.
     */
    public void onEvent(int event) {
        if (event == 0) {
            // nothing to handle
        } else if (event == 1) {
            if (soundManager != null) {
                soundManager.stopChannel(-1);
                soundManager.setEnabled(false);
            }

            if (!loading && GameState.state != 16) {
                sceneManager.pauseActive();
            }

            // The play scene (2) is left unpaused here.
            if (pauseOnHide && !loading && GameState.state != 16) {
                paused = true;
                if (sceneManager.getActiveScene() == 2) {
                    paused = false;
                }
            }

            // Records that event 1 arrived mid-load.
            if (loading) {
                hiddenDuringLoad = true;
            }
        } else if (event == 2) {
            refreshDisplay();
            // Setting paused keeps the TAP TO CONTINUE screen up after sceneManager resumes; the
            // next tap clears it.
            if (!paused && !loading && GameState.state != 16) {
                paused = true;
                sceneManager.resume();
            }
        } else if (event == 5) {
            if (soundManager != null) {
                soundManager.setEnabled(true);
            }
            // Music is not restarted while the rotate prompt is up.
            if (!wrongOrientation)
                resumeMusic();
        }
        super.onEvent(event);
    }

    /**
     * Called per frame: first tracks orientation, switching screen mode only on a change (1 when
     * the width leaves 240, 2 plus cleared pointer state when it returns), then forwards at most
     * one PointerInput event. Any exception is printed and swallowed, so one bad event cannot stop
     * the loop.
     */
    public void processInput() {
        try {
            int w = this.getWidth();
            if (240 != w) {
                if (!wrongOrientation) {
                    inputBlocked = true;
                    setScreenMode(1);
                }
                wrongOrientation = true;
                inputBlocked = true;
            } else {
                if (wrongOrientation) {

                    setScreenMode(2);
                    clearPointerState();
                }
                wrongOrientation = false;
                inputBlocked = false;
            }
            // Events wait until load step 11 sets ready, which also means initSlots (step 6) has
            // created the touch arrays used below.
            if (!ready || 240 != w) {
                return;
            }
            // pointer input is ignored while a level is loading (state 16)
            if (GameState.state == 16) {
                clearPointerState();
                return;
            }

            pollPointer();

            // Event types 1, 2 and 3 are press, drag and release; each branch stores the new point
            // in touchX[0] and touchY[0] before calling its handler.
            if (PointerInput.hasEvent()) {
                pointerType = PointerInput.getPointerType();
                switch (PointerInput.getEventType()) {
                    case 1:
                        // save press
                        touchX[0] = PointerInput.getX();
                        touchY[0] = PointerInput.getY();
                        pointerDown = true;
                        handlePointerPressed(touchX[0], touchY[0]);
                        // The press point becomes both the gesture start, read by the release
                        // swipe check, and the first previous point for drags.
                        pressX[0] = lastTouchX[0] = touchX[0];
                        pressY[0] = lastTouchY[0] = touchY[0];
                        touchCount = 0;
                        break;
                    case 2:
                        // save drag
                        touchX[0] = PointerInput.getX();
                        touchY[0] = PointerInput.getY();
                        // The drag handler gets the prior point, so direction is this event minus
                        // the last one.
                        handlePointerDragged(touchX[0], touchY[0], lastTouchX[0], lastTouchY[0]);
                        lastTouchX[0] = touchX[0];
                        lastTouchY[0] = touchY[0];
                        touchCount = 0;
                        break;
                    case 3:
                        // save release
                        touchX[0] = PointerInput.getX();
                        touchY[0] = PointerInput.getY();
                        // The release handler reads pressX[0] and touchY[0] for swipe detection,
                        // so both must be set before this call.
                        handlePointerReleased(touchX[0], touchY[0]);
                        pointerDown = false;
                        lastTouchX[0] = 0;
                        lastTouchY[0] = 0;
                        touchCount = 0;
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            System.out.println("Exception E" + e);
        }
    }

    /**
     * Performs the one load step selected by GameState.currentState; paintFrame calls it once per
     * frame and increments the step afterwards, so steps 0 to 24 each run once and unlisted steps
     * do nothing. Later steps depend on earlier ones: step 6 needs the sprites from 5, step 7 the
     * GameState from 4, and step 9 the FrameSettings from 8.
     */
    public void initialize() {

        GameState.screenWidth = (short) getScreenWidth();
        GameState.screenHeight = (short) getScreenHeight();

        // Half the shortfall of the screen height against 320: height 300 gives 10, height 320
        // gives 0.
        ScreenLayout.layoutX = ((320 - GameState.screenHeight) >> 1);

        if (loadMode == 1) {
            if (headerImage == null) {
                headerImage = ImageLoader.getImage(3073);
            }
            if (overlayImage == null) {
                overlayImage = ImageLoader.getImage(1024);
            }
            ImageLoader.flushCache();
        }
        if (GameState.currentState == 4) {
            pauseOnHide = false;
            paused = false;
            gameState = new GameState();
            sceneManager = new SceneManager();
            sceneManager.bindState(5, gameState);
        }

        if (GameState.currentState == 5) {
            fontSprites = ImageLoader.loadSprites(19456);
            bottomSprites = ImageLoader.loadSprites(24577);
            titleFontSprites = ImageLoader.loadSprites(24576);
        }
        if (GameState.currentState == 6) {
            tileMap = new TileMap();
            // Tile heights are measured from each sprite set in turn; the pause screen later uses
            // bottomTileHeight to centre its text.
            tileMap.useSpriteSet(fontSprites);

            GameState.topTileHeight = (byte) tileMap.getHeight();

            tileMap.useSpriteSet(bottomSprites);
            GameState.bottomTileHeight = (byte) tileMap.getHeight();

            PointerInput.setTouchEnabled(false);
            PointerInput.setDragEnabled(true);

            initSlots();
        }
        if (GameState.currentState == 7) {

            stage = new Stage(this);
            gameState.initState();
            hud = new ScrollPanel(this);

        }
        if (GameState.currentState == 8) {
            frameSettings = new FrameSettings();

            frameSettings.fixedStep = true;
            frameSettings.loopOnce = true;
            frameSettings.frameIntervalMs = 70L;
        }

        // Only the title scene (0) is registered with the step 8 settings; the others get null.
        if (GameState.currentState == 9) {
            sceneManager.register(0, new TitleScreen(), frameSettings);
            sceneManager.register(1, new MainMenu(), null);
            sceneManager.register(3, new OptionsScreen(), null);
            sceneManager.register(4, new HelpScreen(), null);
            sceneManager.register(2, new PlayScreen(), null);
        }

        if (GameState.currentState == 11) {
            sceneManager.setEnabled(0, true);
            GameState.sceneKind = 0;
            renderBlocked = false;
            ready = true;

            // Shifts layoutY by the offset from step 0 and replaces layoutBottom with screenHeight
            // minus its value.
            ScreenLayout.layoutY -= ScreenLayout.layoutX;
            ScreenLayout.layoutBottom = GameState.screenHeight - ScreenLayout.layoutBottom;
        }
    }

    /**
     * Draws one of four screens in priority order: the rotate prompt when the width is not 240,
     * one load step with its progress bar, the pause screen, or the active scene once ready. An
     * exception prints its trace and draws errorMessage at the top left.
     */
    public void paintFrame(Graphics g) {
        try {
            if (wrongOrientation || 240 != this.getWidth()) {

                int width = this.getWidth();
                int height = this.getHeight();
                g.setClip(0, 0, width,
                        height);

                g.setColor(0);

                g.fillRect(0, 0, width,
                        height);

                g.setColor(0xFFFFFF);

                g.setColor(255, 255, 255);

                g.drawString("Please rotate the screen", width >> 1, (height >> 1) - 10, Graphics.TOP | Graphics.HCENTER);
                g.drawString("to view this application", width >> 1, (height >> 1) + 10 + 5, Graphics.TOP | Graphics.HCENTER);

                return;
            }

            if (loading) {
                // one loading step per frame, then draw the progress bar
                this.initialize();

                if (loadingImage == null) {
                    loadingImage = ImageLoader.getImage(2049);
                }

                if (GameState.currentState < 100) {
                    GameState.currentState++;
                }

                // Progress is four percent per step: step 10 gives 40 and step 25 gives 100.
                loadProgress = GameState.currentState * 100 / 25;
                if (loadProgress % 50 == 0) {
                    loadPulse = 0;
                } else {
                    loadPulse += 5;
                }
                if (loadProgress >= 100) {
                    loadProgress = 100;
                }

                g.setColor(0);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

                // barWidth / 100 is pixels per percent: width 240 gives 240 / 100 * 100 + 4 = 204,
                // so 2 px per percent and 200 px at 100 percent.
                int barWidth = GameState.screenWidth / 100 * 100 + 4;

                g.drawImage(loadingImage, loadProgress * (barWidth / 100), GameState.screenHeight - (loadingImage.getHeight() << 3), Graphics.TOP | Graphics.LEFT);

                g.setColor(0xFFFF00);
                g.fillRect(0, GameState.screenHeight - (loadingImage.getHeight() << 3) + 4, loadProgress * (barWidth / 100), 1);

                // Loading ends after the frame that advanced the step to 25, so the next frame
                // takes the paths below.
                if (GameState.currentState >= 25) {
                   loading = false;
                }
                return;

            }

            if (paused) {

                g.setColor(255, 255, 255);

                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

                tileMap.useSpriteSet(fontSprites);

                g.setColor(0);
                // Centred in the area above the bottom tiles.
                g.drawString("TAP TO CONTINUE", GameState.screenWidth >> 1, (GameState.screenHeight - GameState.bottomTileHeight) >> 1, Graphics.TOP | Graphics.HCENTER);

                g.setColor(255, 255, 255);

                return;
            }

            if (ready && !renderBlocked) {

                sceneManager.paint(g);

                // if the frame was fast, sleep the rest of 100 ms
                frameDelta = GameState.fpsCounter.getDeltaMs();
                // Example: a 60 ms delta sleeps 40 ms; a delta of 0, or of 100 and above, sleeps
                // not at all.
                if (frameDelta > 0 && frameDelta < 100) {
                    sleepMs = 100 - frameDelta;
                    try {
                        Thread.sleep(sleepMs);
                    } catch (Exception e) {
                    }
                }

            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            g.drawString(errorMessage, 10, 10, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Static, so it goes through instance and needs a constructed SensorGame; a failed close is
     * ignored so the MIDlet is still destroyed.
     */
    public static void destroy() {
        // Closing the sensor connection also stops its readings.
        if (instance.accelSensor != null) {
            try {
                instance.accelSensor.close();
            } catch (IOException e) {
            }
        }
        GameMIDlet.getInstance().destroyApp(false);
    }

    /**
     * Loads sounds 0, 3, 4, 5 and 6, creating the SfxManager on first use; the isLoaded guards
     * make repeat calls skip sounds already loaded.
     */
    public void loadSounds() {
        if (soundManager == null) soundManager = new SfxManager(this, 7);
        if (!soundManager.isLoaded(0)) soundManager.load(0, 30720, -1, 1);
        if (!soundManager.isLoaded(3)) soundManager.load(3, 29696, 1, 1);
        if (!soundManager.isLoaded(4)) soundManager.load(4, 31744, 1, 1);
        if (!soundManager.isLoaded(5)) soundManager.load(5, 33792, 1, 1);
        if (!soundManager.isLoaded(6)) soundManager.load(6, 32768, 1, 1);
        ImageLoader.flushCache();
    }

    /**
     * Starts the track at volume 40 on all channels, loading sounds first if needed. A request
     * while isPlaying(0) is true is dropped, so currentTrack keeps the track already playing.
     */
    public void playSound(byte track) {

        if (soundEnabled) {
            if (soundManager == null) {
                loadSounds();
            }
            if (!soundManager.isPlaying(0)) {
                soundManager.setChannelVolume(-1, 40);
                soundManager.setEnabled(true);
                soundManager.play(0, track);
                currentTrack = track;
            }
        }
    }

    public void stopSound() {
        if (soundManager != null) {
            soundManager.stopChannel(-1);
            soundManager.setEnabled(false);
        }
    }

    private void resumeMusic() {
        // Music resumes only in scene 0 at phase 3, or in scene 1 on menu screen 0.
        if (soundEnabled && !paused) {
            if (sceneManager.getActiveScene() == 0 && TitleScreen.phase == 3) {
                playSound((byte) 0);
            }
            if (sceneManager.getActiveScene() == 1 && MainMenu.currentScreen == 0) {
                playSound((byte) 0);
            }
        }
    }

    /**
     * Slots not assigned here stay at 0. The left soft key's x is screenWidth - 2 * iconWidth - 10,
     * and the right one sits an icon width and 5 further right. For example, width 240 with icon
     * width 40 gives 150 and 195.
     */
    public static void initSlots() {
        slotX = new int[SLOT_COUNT];
        slotY = new int[SLOT_COUNT];
        slotX[SLOT_UP] = 0;
        slotY[SLOT_UP] = 0;
        slotX[SLOT_DOWN] = 0;
        slotY[SLOT_DOWN] = 0;
        int softLeftX = GameState.screenWidth - (GameState.iconWidth << 1);
        int softMargin = 5;
        slotX[SLOT_LEFT_SOFT] = softLeftX - (softMargin << 1);
        slotY[SLOT_LEFT_SOFT] = 240;
        slotX[SLOT_RIGHT_SOFT] = slotX[SLOT_LEFT_SOFT] + GameState.iconWidth + softMargin;
        slotY[SLOT_RIGHT_SOFT] = 240;
        slotX[SLOT_LEFT] = 0;
        slotY[SLOT_LEFT] = 0;
        slotX[SLOT_RIGHT] = 0;
        slotY[SLOT_RIGHT] = 0;
        slotX[SLOT_TOP_LEFT] = 0;
        slotY[SLOT_TOP_LEFT] = 0;
        // Width 240 puts this slot at x 160.
        slotX[SLOT_TOP_RIGHT] = GameState.screenWidth - 80;
        slotY[SLOT_TOP_RIGHT] = 0;
        // Two entries per touch array; only index 0 is used.
        touchX = new int[2];
        touchY = new int[2];
        lastTouchX = new int[2];
        lastTouchY = new int[2];
        pressX = new int[2];
        pressY = new int[2];
        // Grid slots form rows of four at y 133 and 188 and a row of three at y 243, each row
        // lifted by gridOffset.
        int gridOffset = 12;
        slotX[SLOT_GRID_0] = 15;
        slotY[SLOT_GRID_0] = 145 - gridOffset;
        slotX[SLOT_GRID_1] = 71;
        slotY[SLOT_GRID_1] = 145 - gridOffset;
        slotX[SLOT_GRID_2] = 126;
        slotY[SLOT_GRID_2] = 145 - gridOffset;
        slotX[SLOT_GRID_3] = 182;
        slotY[SLOT_GRID_3] = 145 - gridOffset;
        slotX[SLOT_GRID_4] = 15;
        slotY[SLOT_GRID_4] = 200 - gridOffset;
        slotX[SLOT_GRID_5] = 71;
        slotY[SLOT_GRID_5] = 200 - gridOffset;
        slotX[SLOT_GRID_6] = 126;
        slotY[SLOT_GRID_6] = 200 - gridOffset;
        slotX[SLOT_GRID_7] = 182;
        slotY[SLOT_GRID_7] = 200 - gridOffset;
        slotX[SLOT_GRID_8] = 43;
        slotY[SLOT_GRID_8] = 255 - gridOffset;
        slotX[SLOT_GRID_9] = 100;
        slotY[SLOT_GRID_9] = 255 - gridOffset;
        slotX[SLOT_GRID_10] = 154;
        slotY[SLOT_GRID_10] = 255 - gridOffset;
    }

    /**
     * Checks whether the point hits the given menu button.
     */
    private boolean isInMenuButton(int x, int y, int index) {
        // x runs from menuButtonX to menuButtonX + menuButtonWidth for every button; only y
        // differs by index.
        if (isPointInRect(x, y, menuButtonX, menuButtonY[index], menuButtonWidth, menuButtonHeight)) {
            return true;
        }
        return false;
    }

    /**
     * Calculates whether point (x,y) falls within specified limits.
     *
     * @param x1 the x coordinate of the top left corner.
     * @param y1 the y coordinate of the top left corner.
     * @param w  the width.
     * @param h  the height.
     * @return True if point collides with rect.
     */
    public static boolean isPointInRect(int x, int y, int x1, int y1, int w, int h) {

        // Edges are inclusive, so a rect of width 50 at x 0 accepts x 0 to 50, 51 columns.
        return x >= x1 && x <= x1 + w && y >= y1 && y <= y1 + h;

    }

    private boolean isInHudButton(int x, int y, int button, int padding) {
        // padding widens every side. Every button uses the size of hudIcons[0].
        return isPointInRect(x, y, PlayScreen.hudX[button] - padding, PlayScreen.hudY[button] - padding,
                PlayScreen.hudIcons[0].width + padding * 2, PlayScreen.hudIcons[0].height + padding * 2);
    }

    private boolean isInSlot(int x, int y, int slot, int padding) {
        // Padding grows each side: a slot at (15, 133) with padding 20 accepts x -5 to 85 and y
        // 113 to 203.
        return isPointInRect(x, y, slotX[slot] - padding, slotY[slot] - padding,
                slotWidth + padding * 2, slotHeight + padding * 2);
    }

    private boolean isInWideSlot(int x, int y, int slot, int padding) {
        // padding is not applied. The area is wideSlotWidth by wideSlotHeight from the slot's
        // top-left corner.
        return isPointInRect(x, y, slotX[slot], slotY[slot],
                wideSlotWidth, wideSlotHeight);
    }

    private boolean isInIcon(int x, int y, int slot) {
        // No padding: the area is the icon size from the slot's corner.
        return isPointInRect(x, y, slotX[slot], slotY[slot],
                GameState.iconWidth, GameState.iconHeight);
    }

    /**
     * Maps a press to at most one key code for the SceneManager, testing in order: soft key icons,
     * states where any tap sends 27, the menu scene's buttons and arrows, then the play scene's
     * HUD and pause menu. Codes 1 and 6 match upward and downward drags, 2 and 5 leftward and
     * rightward ones. While paused, the first block is skipped and the tap only unpauses.
     */
    public void handlePointerPressed(int x, int y) {
        if (!loading && !paused && !inputBlocked) {
            // A soft key counts only while GameState assigns it a key (not -1).
            if (GameState.softLeftKey != -1 && isInIcon(x, y, SLOT_LEFT_SOFT)) {
                sceneManager.keyPressed(27);
                return;
            }
            if (GameState.softRightKey != -1 && isInIcon(x, y, SLOT_RIGHT_SOFT)) {
                sceneManager.keyPressed(29);
                return;
            }

            // In these states a tap anywhere acts as key 27.
            if (GameState.state == 8
                    || GameState.state == 6
                    || GameState.state == 5
                    || GameState.state == 10
                    || GameState.state == 9
                    || GameState.state == 13) {
                sceneManager.keyPressed(27);
                return;
            }

            if (GameState.sceneKind == 1) {
                if (GameState.menuPage == 0 || GameState.menuPage == 1 || GameState.menuPage == 7
                        || GameState.menuPage == 10 || GameState.menuPage == 8) {
                    for (int i = 0; i < menuButtonY.length; i++) {
                        if (isInMenuButton(x, y, i)) {
                            // Item 3 on menu page 1 is ignored while there are no saved scores.
                            if (GameState.menuPage == 1 && i == 3 && !gameState.scoreBoard.hasSavedScores()) {
                                return;
                            }
                            selectedMenuItem = i;
                            sceneManager.keyPressed(27);
                            return;
                        }
                    }
                    // Page 7 also has wide areas at the top corners for keys 10 and 3, tested
                    // after the buttons so a button wins where they overlap.
                    if (GameState.menuPage == 7) {
                        if (isInWideSlot(x, y, SLOT_TOP_LEFT, 0)) {
                            sceneManager.keyPressed(10);
                            return;
                        }
                        if (isInWideSlot(x, y, SLOT_TOP_RIGHT, 0)) {
                            sceneManager.keyPressed(3);
                            return;
                        }
                    }
                }
                // Arrow slots take 20 px padding on pages 2 and 3, and 10 px on page 5.
                if (GameState.menuPage == 2 || GameState.menuPage == 3) {
                    if (isInSlot(x, y, SLOT_UP, 20)) {
                        sceneManager.keyPressed(1);
                        return;
                    }
                    if (isInSlot(x, y, SLOT_DOWN, 20)) {
                        sceneManager.keyPressed(6);
                        return;
                    }
                }
                if (GameState.menuPage == 5) {
                    if (isInSlot(x, y, SLOT_LEFT, 10)) {
                        sceneManager.keyPressed(2);
                        return;
                    }
                    if (isInSlot(x, y, SLOT_RIGHT, 10)) {
                        sceneManager.keyPressed(5);
                        return;
                    }
                }
                // A menu-scene press never reaches the play checks.
                return;
            }

            if (GameState.sceneKind == 2) {
                if (GameState.state == 4) {
                    if (isInHudButton(x, y, 4, touchPadding)) {
                        sceneManager.keyPressed(21);
                        PlayScreen.selectHudIcon(4);
                        tapHandled = true;
                        return;
                    }
                    if (isInHudButton(x, y, 5, touchPadding)) {
                        sceneManager.keyPressed(16);
                        // tapHandled is set here only while the power meter is full, although the key is
                        // always sent.
                        if (PlayScreen.powerFull) {
                            PlayScreen.selectHudIcon(5);
                            tapHandled = true;
                        }
                        return;
                    }
                    // Button 6 gets no padding and button 7 gets 10 px.
                    if (isInHudButton(x, y, 6, 0)) {
                        sceneManager.keyPressed(27);
                        return;
                    }
                    if (isInHudButton(x, y, 7, 10)) {
                        sceneManager.keyPressed(17);
                        return;
                    }
                }
                if (GameState.state == 2) {
                    for (int i = 0; i < menuButtonY.length; i++) {
                        if (isInMenuButton(x, y, i)) {
                            selectedMenuItem = i;
                            sceneManager.keyPressed(27);
                            return;
                        }
                    }
                    // With menuState 2 the up and down slots act as arrows, unpadded.
                    if (PlayScreen.menuState == 2) {
                        if (isInSlot(x, y, SLOT_UP, 0)) {
                            sceneManager.keyPressed(1);
                            return;
                        }
                        if (isInSlot(x, y, SLOT_DOWN, 0)) {
                            sceneManager.keyPressed(6);
                            return;
                        }
                    }
                }
            }
            // Also reached after a miss in states 4 and 2; only state 15 forwards the point to the
            // score board.
            if (GameState.sceneKind == 2 && GameState.state == 15) {
                gameState.scoreBoard.pointerPressed(x, y);
            }
        }
        // a tap leaves the pause screen
        if (paused) {
            paused = false;
            sceneManager.resume();
            resumeMusic();
        }
    }

    /**
     * screen touch released
     *
     * @param x touch point
     * @param y touch point
     */
    public void handlePointerReleased(int x, int y) {
        // Any release clears the tap and movement flags first, wherever it lands, so held movement
        // stops even off a button.
        tapHandled = false;
        pointerBlocked = false;

        PlayScreen.moveDown = false;
        PlayScreen.moveUp = false;
        // Soft key releases use the slotWidth by slotHeight area rather than the icon area tested
        // on press; swapSides exchanges codes 27 and 29.
        if (isInSlot(x, y, SLOT_LEFT_SOFT, 0)) {
            int cmd = 27;
            if (GameState.swapSides) {
                cmd = 29;
            }
            sceneManager.keyReleased(cmd);
        }
        if (isInSlot(x, y, SLOT_RIGHT_SOFT, 0)) {
            int cmd = 29;
            if (GameState.swapSides) {
                cmd = 27;
            }
            sceneManager.keyReleased(cmd);
        }

        if (GameState.sceneKind == 1) {
            // On screens 2 and 3 the release sends the direction of the last drag.
            switch (MainMenu.currentScreen) {
                case 2:
                case 3:
                    sceneManager.keyPressed(swipeDirection);
                    break;
                default:
                    break;
            }
        }

        // horizontal swipe near a screen edge: pressed like the left and right keys
        if (GameState.sceneKind == 1 && MainMenu.currentScreen == 5 || GameState.sceneKind == 2 && GameState.state == 13) {
            // Example: press at (120, 100), release at (30, 108): the vertical drift of 8 is under
            // 15, the pointer moved left and ended below x 50, so key 2 is sent. These screens
            // return here whatever the outcome.
            if (Math.abs(pressY[0] - touchY[0]) < 15) {
                if (pressX[0] > touchX[0] && touchX[0] < 50) {
                    sceneManager.keyPressed(2);
                } else if (pressX[0] < touchX[0] && touchX[0] > 190) {
                    sceneManager.keyPressed(5);
                }
            }
            return;
        }

        if (GameState.sceneKind == 2) {
            if (GameState.state == 4) {
                // HUD releases use padding 5 for buttons 4 and 5, narrower than touchPadding on
                // press.
                if (isInHudButton(x, y, 4, 5)) {
                    sceneManager.keyReleased(21);
                    return;
                }
                if (isInHudButton(x, y, 5, 5)) {
                    sceneManager.keyReleased(16);
                    return;
                }
                if (isInHudButton(x, y, 6, 0)) {
                    sceneManager.keyReleased(27);
                    return;
                }
                if (isInHudButton(x, y, 7, 10)) {
                    sceneManager.keyReleased(17);
                    return;
                }
            }
            if (GameState.state == 2) {
                for (int i = 0; i < menuButtonY.length; i++) {
                    if (isInMenuButton(x, y, i)) {
                        selectedMenuItem = i;
                        sceneManager.keyReleased(27);
                        return;
                    }
                }
                if (PlayScreen.menuState == 2) {
                    sceneManager.keyPressed(swipeDirection);
                }
                return;
            }
        }
    }

    /**
     * Integer division needs a vertical move of at least 5 px: prevY 100 to y 104 changes nothing,
     * to 107 gives 6, to 95 gives 1. Smaller moves keep the previous direction; x is not read.
     */
    public void updateSwipe(int x, int y, int prevY) {
        final int step = 5;
        if ((y - prevY) / step >= 1) {
            swipeDirection = 6;
            return;
        }
        if ((prevY - y) / step >= 1) {
            swipeDirection = 1;
            return;
        }
    }

    /**
     * Handles a pointer drag, in play and in the menus.
     *
     * @param x      x position in screen
     * @param y      y position in screen
     * @param prevX  previous x position in screen
     * @param prevY  previous y position in screen
     */
    public void handlePointerDragged(int x, int y, int prevX, int prevY) {
        if (GameState.sceneKind == 2) {
            if (GameState.state == 4) {
                // During phase 15 each drag event sends one vertical and one horizontal key from
                // the sign of the move; an axis with no change sends nothing.
                if (GameState.activePhase == 15) {
                    if (prevY < y) {
                        sceneManager.keyPressed(6);
                        tapHandled = true;
                        swipeDirection = 6;
                    } else if (prevY > y) {
                        sceneManager.keyPressed(1);
                        swipeDirection = 1;
                        tapHandled = true;
                    }
                    if (prevX < x) {
                        sceneManager.keyPressed(5);
                        tapHandled = true;
                        swipeDirection = 5;
                    } else if (prevX > x) {
                        sceneManager.keyPressed(2);
                        swipeDirection = 2;
                        tapHandled = true;
                    }
                }
                // Every drag in state 4 is also handled as a press at the new point, so sliding
                // onto a HUD button triggers it.
                this.handlePointerPressed(x, y);
            } else if (GameState.state == 2) {
                updateSwipe(x, y, prevY);
            }
        }
        if (GameState.sceneKind == 1 && (GameState.menuPage == 2 || GameState.menuPage == 3)) {
            updateSwipe(x, y, prevY);
        }
    }

    /**
     * Opens the first acceleration sensor found and returns null when none exists or opening
     * throws; a SecurityException message is kept in errorMessage.
     */
    private SensorConnection openSensor() {
        SensorInfo sensors[] = SensorManager.findSensors("acceleration",
                null);

        if (sensors.length == 0) {
            return null;
        }

        SensorConnection connection = null;
        try {
            connection = (SensorConnection) Connector.open(
                    sensors[0].getUrl());
        } catch (SecurityException e) {
            errorMessage = e.getMessage();
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("Couldn't open sensor : " +
                    sensors[0].getUrl() + "!");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return connection;
    }

    /**
     * Sets the x and the y values of the received Data.
     *
     * @param x the x value of the received Data.
     * @param y the y value of the received Data.
     */
    private static void setTilt(double x, double y) {
        // Casts truncate toward zero, so readings between -1 and 1 count as level: -0.7 becomes 0.
        tiltX = (int) x;
        tiltY = (int) y;
    }

    /**
     * Key for the horizontal tilt, or -1 when level.
     */
    private int getHorizontalTilt()
    {
        if (tiltX == 0) return -1;
        // Negative x gives key 5, positive x gives key 2.
        return tiltX < 0 ? 5 : 2;
    }

    /**
     * Key for the vertical tilt relative to the calibrated value, or -1 when unchanged.
     */
    private int getVerticalTilt()
    {
        if (tiltY == tiltBaseY) return -1;
        // Below the base gives key 1, above it gives key 6.
        return tiltY < tiltBaseY ? 1 : 6;
    }

    /**
     * Upon SensorEvent the x and y values are read from the received Data.
     *
     * @param data The array of Data objects.
     * @see Data
     */
    private static void readData(Data[] data) {
        // The first two channels are read as x and y; the data type of channel 0 picks the int or
        // double path.
        boolean intType = data[0].getChannelInfo().getDataType() == ChannelInfo.TYPE_INT;

        // Store the most current x and y values.
        if (intType) {
            int samples[][] = new int[2][sensorBufferSize];

            for (int i = 0; i < 2; i++) {
                samples[i] = data[i].getIntValues();
            }

            // Each sample overwrites the last, so only the newest in the buffer remains.
            for (int i = 0; i < sensorBufferSize; i++) {
                setTilt(samples[0][i], samples[1][i]);
            }
        } else {
            double samples[][] = new double[2][sensorBufferSize];

            for (int i = 0; i < 2; i++) {
                samples[i] = data[i].getDoubleValues();
            }

            for (int i = 0; i < sensorBufferSize; i++) {
                setTilt(samples[0][i], samples[1][i]);
            }
        }
    }

    /**
     * Runs for every sensor reading but sends keys only in the play scene in state 4 with
     * activePhase 14, vertical before horizontal. dx is taken before calibration, so the first
     * reading can still send a horizontal key.
     */
    public void dataReceived(SensorConnection sensorConnection,
                             Data[] data,
                             boolean isDataLost) {
        readData(data);

        if (sceneManager != null) {
            int dx = getHorizontalTilt();
            if (GameState.sceneKind == 2 && GameState.state == 4) {
                // the first reading becomes the neutral tilt
                if (!tiltCalibrated) {
                    // Re-reads the same data, leaving tiltX and tiltY unchanged.
                    readData(data);

                    this.tiltBaseY = tiltY;
                    tiltCalibrated = true;
                }
                // Computed after calibration, so the calibrating reading sends no vertical key.
                int dy = getVerticalTilt();
                if (dy != -1 && GameState.activePhase == 14) {
                    sceneManager.keyPressed(dy);
                }
                if (dx != -1 && GameState.activePhase == 14) {
                    sceneManager.keyPressed(dx);
                }
            }
        }
    }
}
