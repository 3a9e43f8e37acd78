/*
 * Runs the game's menu system as a scene: setScreen builds the item list for a numbered screen on
 * the CanvasMetrics renderer, onPaint draws whichever screen is current, and onCommand sends each
 * key command first to the cheat-entry handler and then to scrolling, mode toggling, activateItem
 * or goBack. activateItem applies the chosen item's effect and then follows the renderer's
 * next-screen link, while goBack follows its back-screen link. The current screen, the cheat flags
 * and the game settings live in static fields shared with other classes. On resume, onPauseChanged
 * reloads images, resets the renderer and rebuilds the current screen, and only then restores its
 * saved selection.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

public class MainMenu extends BaseScene {

    GameState game;
    /**
     * Static, so it keeps its value across MainMenu instances and is readable from other classes;
     * onPaint copies it to GameState.menuPage on every frame.
     */
    public static int currentScreen;
    /**
     * Screen shown before the latest setScreen call; case 1 reads it so that it stops sound only
     * when entered from screen 0.
     */
    int previousScreen;
    SensorGame ui;
    CanvasMetrics menuRenderer;
    Image background;
    HudPanel loadingScreen;

    public static boolean unusedFlag = false;

    int[] menuIds = {10, 17, 19, 23, 25, 3};
    int[] menuFlags = new int[menuIds.length];

    public static boolean healthCheat;
    public static boolean cheatShown;
    /**
     * Characters typed toward the cheat code on screen 7. It stays null until the first key 10,
     * and it is dropped again by goBack and when a game starts with an active cheat.
     */
    StringBuffer cheatBuffer;
    public static boolean leftArrowPressed;
    public static boolean rightArrowPressed;
    public static boolean cheatActive;
    public static String cheatText;
    /**
     * Counts paints of the cheat banner; drawCheatBanner hides the banner once the count passes
     * 20.
     */
    public static int cheatTimer;

    public MainMenu() {
        game = (GameState) getSharedState();
        // Frames are paced at a fixed 70 ms step.
        frameSettings.frameIntervalMs = 70L;
        frameSettings.fixedStep = true;
        ui = SensorGame.instance;
        // Starting at 0 means the first resume selects the first item of the current screen.
        GameState.savedSelection = 0;
        menuRenderer = new CanvasMetrics(game);
        loadingScreen = new HudPanel(game);
    }

    /**
     * Rebuilds the renderer's item list for a screen and makes that screen current. Passing -1
     * selects root screen 0 with a forced reset and leaves previousScreen at 0; any other value
     * sets previousScreen to the screen being left. When reset is false, items[screen] is kept as
     * it was and only the entries are rebuilt.
     */
    void setScreen(int screen, boolean reset) {
        if (screen == -1) {
            previousScreen = 0;
            screen = 0;
            currentScreen = 0;
            reset = true;
        }
        previousScreen = currentScreen;
        currentScreen = screen;
        menuRenderer.setMode(7);
        menuRenderer.setFocus(0);
        if (reset)
            menuRenderer.items[screen].reset();
        // A default reservation of six slots; each case that adds a list reserves again with its
        // own count.
        menuRenderer.reserveItems(6);
        HudPanel.currentMode = screen;
        switch (currentScreen) {
            case 1:
                if (previousScreen == 0)
                    ui.stopSound();
                // Ids are paired by position with the targets. The sound and music ids are read
                // from GameState, so the labels follow the toggles made in activateItem.
                int[] ids1 = {GameState.soundItem, GameState.musicItem, 16};
                int[] targets1 = {1, 1, 9};
                int count1 = ids1.length;
                menuRenderer.reserveItems(count1);
                menuRenderer.addMenuItems(screen, ids1, targets1, 19, -1, count1, -1, 0, -1, 1);
                menuRenderer.addMenuSlots(screen, ids1, count1);
                break;

            case 2:
                ui.stopSound();
                CanvasMetrics.layoutX = 0;
                // Because - binds tighter than >>, the shift amount is 1 - 2*layoutX, which is 1
                // now that layoutX was just set to 0. For example, screenHeight 320 and charSize
                // 16 give 160 / 16 = 10, plus topMargin.
                ui.hud.setText(SensorGame.dataBundle.getString(88), (GameState.screenHeight >> 1 - (CanvasMetrics.layoutX << 1)) / GameState.charSize + ScreenLayout.topMargin);
                menuRenderer.addMenuItems(screen, null, null, 20, -1, 0, -1, 0, -1, 1);
                break;

            case 3:
                ui.stopSound();
                CanvasMetrics.layoutX = 0;
                // Joins bundle strings 34 and 35, the version text 1.0.8 and string 36, with a
                // line break after 34 and another after the version.
                String aboutText = (new StringBuffer(String.valueOf(SensorGame.dataBundle.getString(34)))).append("\n").append(SensorGame.dataBundle.getString(35)).append("1.0.8").append("\n").append(SensorGame.dataBundle.getString(36)).toString();
                ui.hud.setText(aboutText, (GameState.screenHeight >> 1 - (CanvasMetrics.layoutX << 1)) / GameState.charSize + ScreenLayout.topMargin);
                menuRenderer.addMenuItems(screen, null, null, 21, -1, 0, -1, 0, -1, 1);
                break;

            case 4:
                ui.stopSound();
                // The second argument comes from the layout height: layoutHeight 200, charSize 10
                // and lineHeight 12 give (200 - 20) / 12 - 1 = 14.
                ui.hud.setText(SensorGame.dataBundle.getString(30), (ScreenLayout.layoutHeight - (GameState.charSize << 1)) / GameState.lineHeight - 1);
                menuRenderer.addMenuItems(screen, null, null, -1, -1, 0, -1, 0, 2, 3);
                break;

            case 5:
                ui.stopSound();
                // resultsReady makes onPaint draw the scoreboard results instead of the panel.
                loadingScreen.resultsReady = true;
                try {
                    // A null featureFlag makes equals throw, and the catch then picks fallback
                    // item 22, the same item used when the feature is off or featureValue is
                    // empty.
                    if (GameMIDlet.featureFlag.equals("true") && GameMIDlet.featureValue != null && !GameMIDlet.featureValue.equals(""))
                        menuRenderer.addMenuItems(screen, null, null, 54, -1, 0, -1, 8, -1, 1);
                    else
                        menuRenderer.addMenuItems(screen, null, null, 22, -1, 0, -1, 0, -1, 1);
                } catch (Exception e) {
                    menuRenderer.addMenuItems(screen, null, null, 22, -1, 0, -1, 0, -1, 1);
                }
                break;

            case 6:
                ui.stopSound();
                // Screen 6 resets the panel instead of setting resultsReady; goBack clears
                // resultsReady.
                loadingScreen.reset();
                menuRenderer.addMenuItems(screen, null, null, 57, -1, 0, -1, 8, -1, 1);
                break;

            case 7:
                ui.stopSound();
                int[] ids7 = {25, 26};
                int[] targets7 = new int[2];
                // Checked case by case, targets7[0] becomes 11 exactly when level is above 1 and
                // -1 otherwise, whatever continueHidden holds.
                if (GameState.level > 1) {
                    targets7[0] = 11;
                } else if (GameMIDlet.continueHidden) {
                    targets7[0] = -1;
                } else if (GameState.level > 1) {
                    targets7[0] = 11;
                } else {
                    targets7[0] = -1;
                }
                targets7[1] = 10;
                int count7 = ids7.length;
                menuRenderer.reserveItems(count7);
                // With a level above 1, the call also receives 11, the same screen number that the
                // first entry targets.
                if (GameState.level > 1)
                    menuRenderer.addMenuItems(screen, ids7, targets7, -1, -1, count7, 11, 0, -1, 1);
                else
                    menuRenderer.addMenuItems(screen, ids7, targets7, -1, -1, count7, -1, 0, -1, 1);
                menuRenderer.addMenuSlots(screen, ids7, count7);
                break;

            case 8:
                ui.stopSound();
                int[] ids8 = {54, 57};
                int[] targets8 = {5, 6};
                int count8 = ids8.length;
                menuRenderer.reserveItems(count8);
                menuRenderer.addMenuItems(screen, ids8, targets8, -1, -1, count8, -1, 0, -1, 1);
                menuRenderer.addMenuSlots(screen, ids8, count8);
                // Entering screen 8 or the plain root menu clears the scoreboard's game-over flag.
                ScoreBoard.gameOver = false;
                break;

            case 9:
                ui.hud.setText(SensorGame.dataBundle.getString(17), (ScreenLayout.layoutHeight - (GameState.charSize << 1)) / GameState.lineHeight - 1);
                menuRenderer.addMenuItems(screen, null, null, -1, 0, -1, 1, 1, 2, 3);
                break;

            case 10:
                ui.stopSound();
                int[] ids10 = {67, 69};
                int[] targets10 = {-1, -1};
                int count10 = ids10.length;
                menuRenderer.reserveItems(count10);
                menuRenderer.addMenuItems(screen, ids10, targets10, -1, -1, count10, -1, 7, -1, 1);
                menuRenderer.addMenuSlots(screen, ids10, count10);
                break;

            case 11:
                // This count is based on width instead: a layout width of 176 with charSize 8
                // gives (176 - 16) / 8 = 20.
                ui.hud.setText(SensorGame.dataBundle.getString(94), (menuRenderer.layout.width - (GameState.charSize << 1)) / GameState.charSize);
                menuRenderer.addMenuItems(screen, null, null, -1, -1, 0, -1, -1, 2, 3);
                break;

            case 12:
                ui.stopSound();
                ui.hud.setText(SensorGame.dataBundle.getString(49), (menuRenderer.layout.width - (GameState.charSize << 1)) / GameState.charSize);
                menuRenderer.addMenuItems(screen, null, null, -1, -1, 0, -1, 0, 2, 3);
                break;

            case 0:
                // The extra menu inserts id 23, targeting screen 12, as the second entry, so the
                // feature-dependent last entry moves from index 4 to index 5.
                if (GameMIDlet.extraMenu) {
                    int[] idsExtra = {18, 23, 19, 20, 21, 22};
                    int[] targetsExtra = {7, 12, 1, 2, 3, 8};
                    try {
                        // The last entry leads to screen 8 when featureFlag is "true" and
                        // featureValue is non-empty, and to screen 5 otherwise; a null featureFlag
                        // reaches the catch and also picks 5.
                        if (GameMIDlet.featureFlag.equals("true") && GameMIDlet.featureValue != null && !GameMIDlet.featureValue.equals(""))
                            targetsExtra[5] = 8;
                        else
                            targetsExtra[5] = 5;
                    } catch (Exception e1) {
                        targetsExtra[5] = 5;
                    }
                    int countExtra = idsExtra.length;
                    menuRenderer.reserveItems(countExtra);
                    menuRenderer.addMenuItems(screen, idsExtra, targetsExtra, -1, -1, countExtra, -1, -1, -1, 1);
                    menuRenderer.addMenuSlots(screen, idsExtra, countExtra);
                    ui.playSound((byte) 0);
                    // Only the extra menu resets the renderer cursor, and only the plain menu
                    // clears the game-over flag.
                    menuRenderer.cursor = 0;
                } else {
                    int[] idsMain = {18, 19, 20, 21, 22};
                    int[] targetsMain = {7, 1, 2, 3, 8};
                    try {
                        if (GameMIDlet.featureFlag.equals("true") && GameMIDlet.featureValue != null && !GameMIDlet.featureValue.equals(""))
                            targetsMain[4] = 8;
                        else
                            targetsMain[4] = 5;
                    } catch (Exception e2) {
                        targetsMain[4] = 5;
                    }
                    int countMain = idsMain.length;
                    menuRenderer.reserveItems(countMain);
                    menuRenderer.addMenuItems(screen, idsMain, targetsMain, -1, -1, countMain, -1, -1, -1, 1);
                    menuRenderer.addMenuSlots(screen, idsMain, countMain);
                    ui.playSound((byte) 0);
                    ScoreBoard.gameOver = false;
                }
                break;
        }
    }

    /**
     * Drops the background image when focus is lost; drawBackground and onPauseChanged load it
     * again when needed.
     */
    public void onFocusChanged(boolean gainFocus) {
        if (!gainFocus && background != null) {
            background = null;
        }
    }

    /**
     * Only a resume (pause false) does anything here. It reloads the background and font sprites,
     * resets the renderer and rebuilds the current screen without reset. It then restores the
     * selection stored in GameState.savedSelection.
     */
    public void onPauseChanged(boolean pause) {
        if (!pause) {
            if (background == null) {
                background = ImageLoader.getImage(4096);
            }
            ImageLoader.flushCache();
            // Dropping the old reference before loadSprites lets its memory be reclaimed during the
            // load.
            if (SensorGame.fontSprites != null) {
                SensorGame.fontSprites = null;
            }
            SensorGame.fontSprites = ImageLoader.loadSprites(19456);
            game.redraw = false;
            menuRenderer.reset(7, 13);
            setScreen(currentScreen, false);
            // The selection is restored only after setScreen has rebuilt the screen's entries.
            menuRenderer.items[currentScreen].selected = GameState.savedSelection;
        }
    }

    public void onPaint(Graphics g) {
        // Every frame first fills the whole screen with one colour, so nothing drawn for the
        // previous screen remains.
        g.setColor(6293248);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

        // The background image is drawn only on screens 0, 1, 7 and 10, after the scoreboard's
        // icons are released.
        if (currentScreen == 0 || currentScreen == 7 || currentScreen == 1 || currentScreen == 10) {
            game.scoreBoard.releaseIcons();
            drawBackground(g);
        }
        if (currentScreen == 5 || currentScreen == 6) {
            // While resultsReady is set (screen 5 sets it on entry), the scoreboard results are
            // painted instead of the panel.
            if (!loadingScreen.resultsReady) {
                loadingScreen.draw(g);
            } else {
                game.scoreBoard.paintResults(g, currentScreen);
            }
        } else {
            menuRenderer.draw(g, currentScreen);
        }
        // The banner is painted last so that it lies over the menu. It appears only on screen 7,
        // the only screen where cheat keys are read.
        if (currentScreen == 7) {
            if (cheatShown) {
                drawCheatBanner(g);
            }
        }

        GameState.menuPage = currentScreen;
    }

    /**
     * Paints a 40-pixel band centred vertically, with the text starting 10 pixels above the
     * centre; for screenHeight 320, the band spans y 140 to 180 and the text top is at 150. Each
     * call advances cheatTimer, so the banner disappears on the 21st paint after it was shown.
     */
    public void drawCheatBanner(Graphics g) {
        g.setColor(6293248);
        g.fillRect(0, (GameState.screenHeight >> 1) - 20, GameState.screenWidth, 40);
        ui.tileMap.useSpriteSet(SensorGame.fontSprites);
        // "TRUE" shows the bare prefix, and "LEVEL" adds the chosen level, so cheatLevel 3 gives
        // CHEAT ACTIVATE LEVEL3. Any other text is appended as it is.
        if (cheatText.equals("TRUE")) {
            ui.tileMap.drawString(g, "CHEAT ACTIVATE ", GameState.screenWidth >> 1, (GameState.screenHeight >> 1) - 10, Graphics.HCENTER | Graphics.TOP);
        } else if (cheatText.equals("LEVEL")) {
            ui.tileMap.drawString(g, new StringBuffer("CHEAT ACTIVATE ").append(cheatText).append(GameState.cheatLevel).toString(), GameState.screenWidth >> 1, (GameState.screenHeight >> 1) - 10, Graphics.HCENTER | Graphics.TOP);
        } else {
            ui.tileMap.drawString(g, new StringBuffer("CHEAT ACTIVATE ").append(cheatText).toString(), GameState.screenWidth >> 1, (GameState.screenHeight >> 1) - 10, Graphics.HCENTER | Graphics.TOP);
        }
        cheatTimer++;
        if (cheatTimer > 20) {
            cheatShown = false;
            cheatTimer = 0;
        }
    }

    /**
     * Reads cheat keys only on screen 7. Before activation, key 10 starts or extends the buffer
     * with '*', key 3 appends '#' and compares the whole buffer with ScreenLayout.cheatCode, and
     * other commands append the digit of whichever digit key is held, with key bytes 16 to 25
     * giving '0' to '9'. Once the cheat is active, key 10 advances the cheat level and key 3
     * toggles the health cheat.
     */
    public void handleCheatKey(int key) {
        if (currentScreen != 7) {
            return;
        }
        if (cheatActive) {
            if (key == 10) {
                cheatShown = true;
                cheatText = "LEVEL";
                GameState.cheatLevel++;
                // The level cycles through 1 to 12: from 12 the increment gives 13, which wraps to
                // 1.
                if (GameState.cheatLevel > 12) {
                    GameState.cheatLevel = 1;
                }
            } else if (key == 3) {
                cheatShown = true;
                if (!healthCheat) {
                    healthCheat = true;
                    cheatText = "HEALTH TRUE";
                } else {
                    healthCheat = false;
                    cheatText = "HEALTH FALSE";
                }
            }
        } else {
            if (key == 10) {
                if (cheatBuffer == null) {
                    cheatBuffer = new StringBuffer();
                }
                cheatBuffer.append('*');
            }
            // Nothing is recorded until a key 10 has created a non-empty buffer. A key 10 passes
            // this check as well, so a digit key held at the same moment is appended right after
            // the '*'.
            if (cheatBuffer != null && cheatBuffer.length() > 0) {
                if (key == 3) {
                    cheatBuffer.append('#');
                    // compareTo returns 0 only for identical strings. After a mismatch the buffer
                    // keeps growing, and each later '#' compares again.
                    if (cheatBuffer.toString().compareTo(ScreenLayout.cheatCode) == 0) {
                        cheatActive = true;
                        cheatShown = true;
                        cheatText = "TRUE";
                    }
                } else if (ui.isKeyHeld((byte) 16)) {
                    cheatBuffer.append('0');
                } else if (ui.isKeyHeld((byte) 17)) {
                    cheatBuffer.append('1');
                } else if (ui.isKeyHeld((byte) 18)) {
                    cheatBuffer.append('2');
                } else if (ui.isKeyHeld((byte) 19)) {
                    cheatBuffer.append('3');
                } else if (ui.isKeyHeld((byte) 20)) {
                    cheatBuffer.append('4');
                } else if (ui.isKeyHeld((byte) 21)) {
                    cheatBuffer.append('5');
                } else if (ui.isKeyHeld((byte) 22)) {
                    cheatBuffer.append('6');
                } else if (ui.isKeyHeld((byte) 23)) {
                    cheatBuffer.append('7');
                } else if (ui.isKeyHeld((byte) 24)) {
                    cheatBuffer.append('8');
                } else if (ui.isKeyHeld((byte) 25)) {
                    cheatBuffer.append('9');
                }
            }
        }
    }

    /**
     * Every command goes to handleCheatKey first and then to navigation. Commands 1/18 and 6/24
     * move up and down, or scroll the text panel on screens 2 and 3. Commands 2/20 and 5/22 toggle
     * gameMode on screen 5 only, 21 activates except on screens 4, 9, 11 and 12, 27 always
     * activates, and 29 goes back.
     */
    protected void onCommand(int cmd) {
        handleCheatKey(cmd);
        switch (cmd) {
            case 1:
            case 18:
                if (currentScreen != 2 && currentScreen != 3) {
                    menuRenderer.scrollUp(currentScreen);
                    break;
                }
                ui.hud.scroll(true);
                break;

            case 2:
            case 20:
                switch (currentScreen) {
                    case 5:
                        leftArrowPressed = true;
                        // Toggles gameMode between 0 and 1; any other value is left unchanged.
                        if (GameState.gameMode == 0) {
                            GameState.gameMode = 1;
                            break;
                        }
                        if (GameState.gameMode == 1) {
                            GameState.gameMode = 0;
                        }
                        break;
                }
                break;

            case 5:
            case 22:
                switch (currentScreen) {
                    case 5:
                        // Right sets its own flag but toggles gameMode exactly as left does.
                        rightArrowPressed = true;
                        if (GameState.gameMode == 0) {
                            GameState.gameMode = 1;
                            break;
                        }
                        if (GameState.gameMode == 1) {
                            GameState.gameMode = 0;
                        }
                        break;
                }
                break;

            case 6:
            case 24:
                if (currentScreen != 2 && currentScreen != 3) {
                    menuRenderer.scrollDown(currentScreen);
                    break;
                }
                ui.hud.scroll(false);
                break;

            case 21:
                if (currentScreen != 9 && currentScreen != 4 && currentScreen != 11 && currentScreen != 12) {
                    activateItem();
                }
                break;

            case 27:
                activateItem();
                break;

            case 29:
                goBack();
                break;
        }
    }

    /**
     * Clears menuState and the panel's results state first. Screen 0 calls SensorGame.destroy and
     * then still checks for a back link. Screen 11 resets progress to level 1, saves scores and
     * switches to scene 2 without moving to another menu screen. Other screens follow the
     * renderer's back link without reset; if a cheat buffer exists, it is dropped and cheatActive
     * is cleared.
     */
    void goBack() {
        GameState.menuState = 0;
        loadingScreen.resultsReady = false;
        loadingScreen.loadingText = null;
        if (currentScreen == 0) {
            SensorGame.destroy();
        } else if (currentScreen == 11) {
            GameState.level = 1;
            GameState.cheatLevel = 1;
            GameState.gameMode = 0;
            GameState.mode = 2;
            GameState.state = 16;
            GameState.score = 0;
            GameState.round = 1;
            GameState.checkpoint = 0;
            game.scoreBoard.saveScores();
            setScene(2, true);
            return;
        }
        if (menuRenderer.hasBackScreen(currentScreen)) {
            setScreen(menuRenderer.getBackScreen(currentScreen), false);
            if (cheatBuffer != null) {
                cheatBuffer = null;
                cheatActive = false;
            }
        }
    }

    /**
     * Copies the globally selected index into the current screen's state and applies that screen's
     * effect. It then moves to the renderer's next screen, unless rebuild was set or the method
     * returned early.
     */
    void activateItem() {
        boolean rebuild = false;
        menuRenderer.items[currentScreen].selected = SensorGame.selectedMenuItem;
        switch (currentScreen) {
            case 0:
                break;

            case 1:
                // Actions -1 and -2 mark entries with no effect.
                if (menuRenderer.entries[menuRenderer.items[currentScreen].selected].action != -1 && menuRenderer.entries[menuRenderer.items[currentScreen].selected].action != -2) {
                    switch (menuRenderer.entries[menuRenderer.items[currentScreen].selected].action) {
                        // Each toggle swaps the stored item id for its counterpart (10/11, 12/13,
                        // 14/15), so the rebuilt menu shows the opposite state; it also sets the
                        // matching enable flag.
                        case 10:
                            GameState.soundItem = 11;
                            SensorGame.soundEnabled = false;
                            ui.stopSound();
                            break;

                        case 11:
                            GameState.soundItem = 10;
                            SensorGame.soundEnabled = true;
                            ui.stopSound();
                            ui.playSound((byte) 4);
                            break;

                        case 12:
                            GameState.musicItem = 13;
                            SensorGame.musicEnabled = false;
                            break;

                        case 13:
                            GameState.musicItem = 12;
                            SensorGame.musicEnabled = true;
                            break;

                        case 14:
                            GameState.sfxItem = 15;
                            SensorGame.sfxEnabled = false;
                            break;

                        case 15:
                            GameState.sfxItem = 14;
                            SensorGame.sfxEnabled = true;
                            break;

                        case 16:
                            // Without saved scores the method returns here, so no next-screen move
                            // happens.
                            if (!game.scoreBoard.hasSavedScores()) {
                                return;
                            }
                            break;
                    }
                }
                break;

            case 4:
                SensorGame.destroy();
                break;

            case 7:
                // A new game starts only for action 25 while the saved level is at most 1;
                // otherwise only the next-screen move below runs.
                if (GameState.level <= 1 && menuRenderer.entries[menuRenderer.items[currentScreen].selected].action != -1 && menuRenderer.entries[menuRenderer.items[currentScreen].selected].action != -2 && menuRenderer.entries[menuRenderer.items[currentScreen].selected].action == 25) {
                    GameState.gameMode = 0;
                    GameState.mode = 2;
                    GameState.state = 16;
                    GameState.score = 0;
                    GameState.savedScore = 0;
                    GameState.round = 1;
                    // Without a cheat, cheatLevel follows the saved level; with one, it keeps the
                    // level picked on the banner. The game starts at cheatLevel. cheatBuffer must
                    // be non-null whenever cheatActive is set.
                    if (!cheatActive) {
                        GameState.cheatLevel = GameState.level;
                        GameState.checkpoint = GameState.lastLevel;
                    } else {
                        if (cheatBuffer.length() > 0) {
                            cheatBuffer.delete(0, cheatBuffer.length());
                        }
                        cheatBuffer = null;
                        cheatActive = false;
                        GameState.checkpoint = GameState.lastLevel;
                    }
                    // The game starts at cheatLevel, narrowed to a byte.
                    GameState.level = (byte) GameState.cheatLevel;
                    setScene(2, true);
                }
                break;

            case 9:
                // The scores are cleared before they are saved, so the emptied table is what gets
                // stored.
                game.scoreBoard.clearScores();
                game.scoreBoard.saveScores();
                break;

            case 10:
                // rebuild stops the next-screen move below while scene 2 is started.
                rebuild = true;
                GameState.gameMode = 1;
                GameState.state = 16;
                GameState.round = 1;
                GameState.score = 0;
                GameState.mode = 2;
                // The index of the chosen entry becomes the theme.
                GameState.selectedTheme = (byte) menuRenderer.items[currentScreen].selected;
                GameState.bonus = 0;
                setScene(2, true);
                break;

            case 11:
                // Same setup as a new game from screen 7, except that savedScore keeps its value.
                GameState.gameMode = 0;
                GameState.mode = 2;
                GameState.state = 16;
                GameState.score = 0;
                GameState.round = 1;
                if (!cheatActive) {
                    GameState.cheatLevel = GameState.level;
                    GameState.checkpoint = GameState.lastLevel;
                } else {
                    if (cheatBuffer.length() > 0) {
                        cheatBuffer.delete(0, cheatBuffer.length());
                    }
                    cheatBuffer = null;
                    cheatActive = false;
                    GameState.checkpoint = GameState.lastLevel;
                }
                GameState.level = (byte) GameState.cheatLevel;
                setScene(2, true);
                break;

            case 12:
                // The work for screen 12 runs on its own thread, which holds a reference to this
                // menu.
                new Thread(new MenuWorker(this)).start();
                break;
        }
        if (!rebuild && menuRenderer.hasNextScreen(currentScreen)) {
            int screen = menuRenderer.getNextScreen(currentScreen);
            boolean reset;
            // reset is true only when moving to a different screen, so re-entering the same screen
            // keeps its item state.
            if (screen != currentScreen) {
                reset = true;
            } else {
                reset = false;
            }
            setScreen(screen, reset);
        }
    }

    /**
     * Loads the background lazily, because onFocusChanged may have dropped it, and draws it
     * centred on the screen.
     */
    public void drawBackground(Graphics g) {
        if (background == null) {
            background = ImageLoader.getImage(4096);
        }
        g.drawImage(background, GameState.screenWidth >> 1, GameState.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
    }
}
