/*
 * Starts the game in cheat mode and drives PlayScreen, scene 2, either from the main menu or
 * directly by setting GameState fields. The tests then play with keys, or freeze the world in the
 * in-game menu and call the collision, progress and spawn rules by hand. They read
 * GameState.state: 16 while a started game loads, 8 and 6 for the intros, 4 for play, 2 for the
 * in-game menu, 9 after a loss, 13 after a level clear and 15 for name entry. No test order is
 * fixed, so each test starts from begin or toPlayMenu, and some reset level or mode when they
 * finish.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

/** Story, endless and the in-game menu, through PlayScreen as SceneManager drives it. */
public class PlayTest {
    static final int F1 = -6, F2 = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static PlayScreen p;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start("cheatMode=true");
        p = (PlayScreen) Emulator.scene(2);
    }

    /**
     * Presses each code in order, then runs three frames before any assert.
     */
    static void key(int... codes) {
        for (int c : codes) {
            Emulator.press(c);
        }
        Emulator.frames(3);
    }

    static void until(BooleanSupplier c) {
        assertTrue(Emulator.waitFor(c, 20000));
    }

    /** From wherever the game is, the main menu's play screen (7) with entry row highlighted. */
    static void toPlayMenu(int row) {
        // From the title, waits for phase 3 and presses F1. From a game, forces root screen 0 and
        // switches to the menu. Up to five F2 presses then lead back to the root.
        if (BaseScene.sceneManager.getActiveScene() == 0) {
            until(() -> TitleScreen.phase == 3);
            key(F1);
        }
        if (BaseScene.sceneManager.getActiveScene() == 2) {
            MainMenu.currentScreen = 0;
            BaseScene.sceneManager.setScene(1, true);
        }
        until(() -> BaseScene.sceneManager.getActiveScene() == 1);
        for (int n = 0; n < 5 && MainMenu.currentScreen != 0; n++) {
            key(F2);
        }
        // Root entry 0 with F1 opens screen 7, where the requested row is then highlighted.
        select(0);
        key(F1);
        assertEquals(7, MainMenu.currentScreen);
        select(row);
    }

    /**
     * Presses UP up to six times, stopping as soon as the row is highlighted.
     */
    static void select(int row) {
        for (int n = 0; n < 6 && SensorGame.selectedMenuItem != row; n++) {
            key(UP);
        }
    }

    /** Starts a game as MainMenu does it, then confirms the intros and hints up to play. */
    static void begin(int mode, int level, int theme) {
        // Sets the fields MainMenu would set; state 16 and scene 2 start loading the game.
        GameState.gameMode = mode;
        GameState.level = (byte) level;
        GameState.selectedTheme = (byte) theme;
        GameState.score = GameState.savedScore = 0;
        GameState.state = 16;
        BaseScene.sceneManager.setScene(2, true);
        toPlay();
    }

    static void toPlay() {
        // Waits until loading ends, then presses F1 up to 30 times through the intros and hints.
        // Once state 4 is reached, it runs three more frames.
        until(() -> GameState.state != 16);
        for (int n = 0; n < 30 && GameState.state != 4; n++) {
            key(F1);
            if (GameState.state == 4) {
                Emulator.frames(3);
            }
        }
        assertEquals(4, GameState.state);
    }

    /** Opens the in-game menu, which stops the world, so the rules can be run by hand. */
    static void freeze() {
        // F1 during play opens the in-game menu, state 2, at its top list, menuState 0.
        key(F1);
        assertEquals(2, GameState.state);
        assertEquals(0, PlayScreen.menuState);
    }

    @Test
    public void storyStartsWithIntrosThenPlays() {
        GameState.level = 1; // nothing to continue: the story entry starts a new game
        GameState.savedScore = 6400; // as a won game leaves it
        toPlayMenu(0);
        // With level 1, the story entry starts a new game at state 8 with score 0, even though
        // savedScore was 6400.
        key(F1);
        until(() -> GameState.state == 8);
        assertEquals(1, GameState.level);
        assertEquals(0, GameState.gameMode);
        assertEquals(0, GameState.score);
        key(F1);
        assertEquals(6, GameState.state);
        toPlay();
        // After the hints have passed, hintOneShown must be 2.
        assertEquals(2, p.hintOneShown);
        int x = p.player.bounds.x, y = p.player.bounds.y;
        // Two RIGHT presses and one DOWN each move the player by moveStep.
        key(RIGHT, RIGHT, DOWN);
        assertEquals(x + 2 * PlayScreen.moveStep, p.player.bounds.x);
        assertEquals(y + PlayScreen.moveStep, p.player.bounds.y);
        // '5' fires shot 0, and the power bar then fills to its maximum.
        key('5');
        until(() -> p.player.shots[0].active);
        until(() -> p.powerBar >= PlayScreen.maxPower);
        // With the bar full, '0' stops it rising; it starts rising again afterwards and passes 10.
        key('0');
        assertFalse(p.powerRising);
        until(() -> p.powerRising);
        until(() -> p.powerBar > 10);
        // enemies walk in from the right and die on the player
        until(() -> p.engine.levelScore > 0);
    }

    @Test
    public void levelClearLoadsNextLevel() {
        begin(0, 1, 0);
        // At distance 790 the level ends, giving state 13 at level 2 with the score equal to
        // levelScore, at least 500. F1 then loads level 2's intro and keeps the saved score.
        p.distance = 790;
        until(() -> GameState.state == 13);
        assertEquals(2, GameState.level);
        assertEquals(p.engine.levelScore, GameState.score);
        assertTrue(GameState.score >= 500);
        key(F1);
        until(() -> GameState.state == 8);
        assertEquals(2, GameState.level);
        assertEquals(GameState.savedScore, GameState.score);
    }

    @Test
    public void levelCheatStartsAtBossLevel() {
        toPlayMenu(0);
        // The cheat code is typed on screen 7, then '*' is pressed until cheatLevel is 4. A
        // continue prompt on screen 11 is confirmed if it appears.
        for (char c : ScreenLayout.cheatCode.toCharArray()) {
            key(c);
        }
        assertTrue(MainMenu.cheatActive);
        for (int n = 0; n < 12 && GameState.cheatLevel != 4; n++) {
            key('*');
        }
        key(F1);
        if (MainMenu.currentScreen == 11) {
            key(F1);
        }
        until(() -> GameState.state == 8);
        assertEquals(4, GameState.level);
        key(F1);
        assertEquals(6, GameState.state);
        // the curtain closes before the stage can be confirmed
        key(F1);
        // The second F1 is ignored until curtainTop reaches curtainLimit.
        assertEquals(6, GameState.state);
        until(() -> p.curtainTop >= p.curtainLimit);
        toPlay();
        // Level 4 holds one type 4 enemy with 50 health, and RIGHT leaves the player's x
        // unchanged. Setting the enemy's health to 0 clears the level and moves to level 5.
        assertEquals(1, PlayScreen.enemyCount);
        assertEquals(4, p.enemies[0].type);
        assertEquals(50, p.enemies[0].health);
        int x = p.player.bounds.x;
        key(RIGHT);
        assertEquals(x, p.player.bounds.x);
        p.enemies[0].health = 0;
        until(() -> GameState.state == 13);
        assertEquals(5, GameState.level);
    }

    @Test
    public void gameOverReloadsOrGoesToNameEntry() {
        begin(0, 1, 0);
        // With health 0, the game reaches state 9 and sets gameOver once inputLocked clears.
        p.player.health = 0;
        until(() -> GameState.state == 9 && !p.inputLocked);
        assertTrue(GameState.gameOver);
        // F2 reloads level 1's intro. After a second loss, F1 goes to name entry, state 15.
        key(F2);
        until(() -> GameState.state == 8);
        assertEquals(1, GameState.level);
        toPlay();
        p.player.health = 0;
        until(() -> GameState.state == 9 && !p.inputLocked);
        key(F1);
        assertEquals(15, GameState.state);
    }

    @Test
    public void endlessUsesThemeUntilDeath() {
        GameState.level = 4; // the story level reached stays set, and endless has no boss
        toPlayMenu(1);
        // Screen 7's second entry opens screen 10, and its second entry picks theme 1. The floor
        // tile must be the cached image returned by getImage.
        key(F1);
        assertEquals(10, MainMenu.currentScreen);
        select(1);
        key(F1);
        toPlay();
        assertEquals(1, GameState.gameMode);
        assertEquals(1, GameState.selectedTheme);
        assertSame(ImageLoader.getImage(0x0C04), p.floorTile);
        p.hintFourShown = p.hintSixShown = p.hintEightShown = 2; // no pickup hint in between
        int x = p.player.bounds.x;
        key(RIGHT);
        assertTrue(p.player.bounds.x > x);
        freeze();
        Enemy e = p.enemies[0];
        // An enemy shot over the player while anim is 7 costs 1 health.
        e.shots[0].active = true;
        e.shots[0].bounds.setBounds(p.player.bounds.x, p.player.bounds.y, 9, 8);
        p.player.anim = 7;
        int health = p.player.health;
        p.checkEnemyCollisions();
        assertEquals(health - 1, p.player.health);
        key(F1);
        // In endless mode distance 5000 does not clear the level: the state stays 4 or 5. A death
        // then leads straight to state 15, and level is reset to 1.
        p.distance = 5000;
        Emulator.frames(5);
        assertTrue(GameState.state == 4 || GameState.state == 5);
        toPlay();
        p.player.health = 0;
        until(() -> GameState.state == 15);
        GameState.level = 1;
    }

    @Test
    public void inGameMenuResumesHelpsRestartsAndQuits() {
        begin(0, 1, 0);
        freeze();
        // F1 on the first entry resumes play. DOWN, DOWN and F1 then open help, menuState 2, where
        // DOWN and UP scroll it.
        key(F1);
        assertEquals(4, GameState.state);
        freeze();
        key(DOWN, DOWN, F1);
        assertEquals(2, PlayScreen.menuState);
        key(DOWN);
        int down = SensorGame.instance.hud.scrollOffset;
        assertTrue(down < 0);
        key(UP);
        assertTrue(SensorGame.instance.hud.scrollOffset > down);
        key(F2);
        assertEquals(0, PlayScreen.menuState);
        // F2 returned to the list with entry 2 still highlighted, so UP reaches entry 1, the
        // restart prompt. Confirming it reloads the level with distance 0.
        key(UP, F1);
        assertEquals(1, PlayScreen.menuState);
        p.distance = 300;
        key(F1);
        until(() -> GameState.state == 8);
        assertEquals(0, p.distance);
        toPlay();
        freeze();
        // After the reload the highlight is on 0, and UP wraps to entry 3, the quit prompt.
        // Confirming it returns to the root menu.
        key(UP, F1);
        assertEquals(3, PlayScreen.menuState);
        key(F1);
        assertEquals(1, BaseScene.sceneManager.getActiveScene());
        assertEquals(0, MainMenu.currentScreen);
    }

    @Test
    public void cheatKeyOneEndsLevel() {
        begin(0, 2, 0);
        // In cheat mode, '1' ends level 2, which moves the game to level 3.
        key('1');
        until(() -> GameState.state == 13);
        assertEquals(3, GameState.level);
    }

    @Test
    public void movementStaysWithinLimits() {
        begin(0, 1, 0);
        Bounds b = p.player.bounds;
        // The lowest y the player may reach is groundY minus twice its height minus the icon
        // height.
        int maxY = ScreenLayout.groundY - (b.height << 1) - PlayScreen.iconHeight;
        b.x = 0;
        b.y = ScreenLayout.topLimit + 1;
        // LEFT at x 0 stays at 0. One UP from topLimit + 1 lands at topLimit - 5, and the next UP
        // sets y back to topLimit.
        key(LEFT, UP);
        assertEquals(0, b.x);
        assertEquals(ScreenLayout.topLimit - 5, b.y);
        key(UP);
        assertEquals(ScreenLayout.topLimit, b.y);
        b.x = GameState.screenWidth - b.width;
        b.y = maxY;
        key(RIGHT, DOWN);
        assertEquals(GameState.screenWidth - b.width, b.x);
        assertEquals(maxY, b.y);
    }

    @Test
    public void shotsAndContactCostHealth() {
        begin(0, 1, 0);
        freeze();
        Player pl = p.player;
        Enemy e = p.enemies[0], f = p.enemies[1];
        // an enemy shot on the player costs 1 and is used up; stunned, nothing
        e.shots[0].active = true;
        e.shots[0].bounds.setBounds(pl.bounds.x, pl.bounds.y, 9, 8);
        // With anim 0 the shot costs nothing. With anim 7 it costs 1, anim becomes 8 and the shot
        // is used up.
        pl.health = 30;
        pl.anim = 0;
        p.checkEnemyCollisions();
        assertEquals(30, pl.health);
        pl.anim = 7;
        p.checkEnemyCollisions();
        assertEquals(29, pl.health);
        assertEquals(8, pl.anim);
        assertFalse(e.shots[0].active);
        // contact costs both 1; the enemy dies for 10 points
        for (Enemy o : p.enemies) {
            // Only f is left alive, as type 0 with 1 health, over the player. Contact takes the
            // player from 29 to 28, sets f's anim to 0 and scores 10.
            o.alive = false;
        }
        f.alive = true;
        f.type = 0;
        f.health = 1;
        f.bounds.setBounds(pl.bounds.x, pl.bounds.y, 48, 48);
        p.engine.levelScore = 0;
        p.updatePlayerHits();
        assertEquals(28, pl.health);
        assertEquals(0, f.anim);
        assertEquals(10, p.engine.levelScore);
        // a shot takes 1 from a type 2 enemy, which is hurt, then dies for 20
        f.type = 2;
        f.health = 2;
        f.anim = 4;
        pl.anim = 5;
        pl.hitLocked = false;
        for (int i = 0; i < 2; i++) {
            pl.shots[0].active = true;
            pl.shots[0].bounds.setBounds(f.bounds.x, f.bounds.y, 30, 24);
            p.updateEnemyHits();
            assertFalse(pl.shots[0].active);
        }
        assertEquals(5, f.anim);
        assertEquals(30, p.engine.levelScore);
    }

    @Test
    public void levelClearsAtFullProgressInStoryOnly() {
        begin(0, 1, 0);
        freeze();
        p.progress = p.barWidth;
        GameState.gameMode = 1;
        p.checkProgress();
        assertEquals(2, GameState.state);
        GameState.gameMode = 0;
        int score = GameState.score;
        p.engine.levelScore = 40;
        p.progress = p.barWidth - 1;
        p.checkProgress();
        assertEquals(2, GameState.state);
        p.progress = p.barWidth;
        p.checkProgress();
        assertEquals(2, GameState.level);
        assertEquals(score + 540, GameState.score);
        assertEquals(GameState.score, GameState.savedScore);
        until(() -> GameState.state == 13);
    }

    @Test
    public void spawnTablesFollowLevelAndDistance() {
        begin(0, 1, 0);
        freeze();
        // Each case is a mode, a level, a distance and the bitmask of enemy types seen over 40
        // spawns. 1 means only type 0; 7 means types 0, 1 and 2.
        int[][] cases = { {0, 1, 5000, 1}, {0, 2, 399, 1}, {1, 1, 599, 1}, {0, 7, 5000, 7}, {1, 1, 5000, 7} };
        for (int[] c : cases) {
            GameState.gameMode = c[0];
            GameState.level = (byte) c[1];
            p.distance = c[2];
            int kinds = 0;
            for (int n = 0; n < 40; n++) {
                for (Enemy e : p.enemies) {
                    e.alive = false;
                }
                p.spawnEnemies();
                for (Enemy e : p.enemies) {
                    assertTrue(e.alive);
                    // Every spawned enemy is alive and starts beyond the right edge.
                    assertTrue(e.bounds.x > GameState.screenWidth);
                    kinds |= 1 << e.type;
                }
            }
            assertEquals(c[3], kinds);
        }
        GameState.gameMode = 0;
        // Story level 4 spawns only the type 4 enemy with 50 health in slot 0, and slot 1 stays
        // dead.
        GameState.level = 4;
        for (Enemy e : p.enemies) {
            e.alive = false;
        }
        p.spawnEnemies();
        assertEquals(4, p.enemies[0].type);
        assertEquals(50, p.enemies[0].health);
        assertFalse(p.enemies[1].alive);
        GameState.level = 1;
    }

    @Test
    public void inGameMenuBackAndNext() {
        begin(0, 1, 0);
        freeze();
        // Entry 0 has no next screen and entries 1 to 3 open screens 1 to 3. Screen 0 has no back
        // screen, and F2 returns each of screens 1 to 3 to 0.
        CanvasMetrics m = PlayScreen.menu;
        int[] next = { -1, 1, 2, 3 };
        for (int i = 0; i < 4; i++) {
            SensorGame.selectedMenuItem = m.items[0].selected = i;
            assertEquals(next[i], m.hasNextScreen(0) ? m.getNextScreen(0) : -1);
        }
        assertFalse(m.hasBackScreen(0));
        for (int s = 1; s <= 3; s++) {
            p.setMenuState(s, true);
            assertEquals(0, m.getBackScreen(s));
            key(F2);
            assertEquals(0, PlayScreen.menuState);
        }
        // Enter does not confirm a prompt
        p.setMenuState(1, true);
        key(-5);
        assertEquals(1, PlayScreen.menuState);
        assertEquals(2, GameState.state);
        key(F2, F2);
        assertEquals(4, GameState.state);
    }
}
