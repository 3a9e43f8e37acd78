/*
 * Runs the gameplay scene: onPaint either advances the loading bar (state 16) or calls drawFrame,
 * which dispatches on GameState.state and, while the player moves (state 4 or 23), updates the
 * world with updateGame before drawing it and the HUD. Commands from onCommand change
 * GameState.state between menu, hint, intro, play and result screens, and set static move flags
 * that applyMovement consumes once and clears. Each play frame advances distance, respawns dead
 * enemies and the power-up slot, steps animation state machines, tests box overlaps, and turns
 * distance into a progress value that ends story levels when it reaches the bar width. A level is
 * built by startLevel, restartLevel and setupLevel, which release and reload images and sprite
 * sheets; releaseAll drops them again. Much of the state is static and shared with GameState,
 * ScreenLayout, SensorGame and MainMenu, so call order across these classes matters.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

/**
 * Gameplay scene: scrolling level, player, enemies, power-ups, HUD and the
 * in-game menus. Levels 4, 8 and 12 are boss levels in story mode.
 */
public class PlayScreen extends BaseScene {
	public final byte maxLives;
	/**
	 * Length of the enemies array, chosen by createSprites: 1 on story levels 4, 8 and 12, 7 on
	 * story levels above 8, otherwise 6. Every enemy loop in this class runs up to this value.
	 */
	public static int enemyCount;
	/**
	 * This is the maximum of the power meter powerBar. player.health is capped separately at 30.
	 */
	public static int maxPower = 100;
	/**
	 * The player's step per move command.
	 */
	public static int moveStep = 6;
	/**
	 * Two bands built by createBackgroundBands from bgImages[0], the second placed at the first's
	 * right edge.
	 */
	ScrollBand[] bgBands;
	/**
	 * Two ground strips that updateGroundBands scrolls 7 px per frame, each re-placed after the
	 * other once it leaves the screen.
	 */
	ScrollBand[] groundBands;
	SensorGame game;
	public static CanvasMetrics menu;
	/**
	 * Direction of the power meter: true while it refills, false while it drains after a special
	 * attack; drawHealthBar flips it back once the meter reaches 0.
	 */
	public boolean powerRising;
	/**
	 * Power meter value, set to maxPower in setupLevel, drained in steps of 5 and refilled by 1
	 * per frame in drawHealthBar.
	 */
	public int powerBar;
	/**
	 * Set when the meter is full again; the special attack clears it, and drawFrame and drawHud
	 * show an extra label and icon only while it is set.
	 */
	public static boolean powerFull;
	Image bonusImage;
	Image transitionImage;
	Image dialogImage;
	Image overlayImage;
	HudPanel hud;
	GameState engine;
	Image floorTile;
	private int pauseTimer;
	/**
	 * String id passed to SensorGame.dataBundle or game.hud; hint, intro and level-complete
	 * screens all overwrite this one field, so the last writer decides the text shown.
	 */
	int messageId;
	int previousMenuState;
	public SpriteImage[] hitEffects;
	int effectCount;
	/**
	 * The four move flags are set by onCommand and read once by applyMovement, which clears them,
	 * so each command gives one step.
	 */
	public static boolean moveLeft;
	public static boolean moveRight;
	public static boolean moveUp;
	public static boolean moveDown;
	Player player;
	Enemy[] enemies;
	/**
	 * One-slot array; only its touched flag is written, by checkShooterCollisions.
	 */
	Shooter[] hits;
	SpriteSheet enemySprites;
	/**
	 * Counts frames drawn by drawWorld while the player is in anim 0; once it passes 80 at the end
	 * of an anim 0 loop, updatePlayerState switches to anim 7.
	 */
	int idleTimer;
	public static Image iconImage;
	Image bulletImage;
	public static Image backdropImage;
	Image healthFrame;
	int hitCounter;
	/**
	 * Frames spent in state 4, counted by updateGame; drives updateProgress, the enemy type mix in
	 * spawnEnemies and the background scroll offset.
	 */
	int distance;
	/**
	 * X at which drawProgressBar draws the bar; it is set to progress + 3 after drawing, so the
	 * bar trails the marker by one frame.
	 */
	int lastProgressX;
	int barWidth;
	int barHeight;
	int barColorWhite;
	int barColorGray;
	int barColorBlack;
	int barStartX;
	int barOriginX;
	int barY;
	/**
	 * Distance scaled to the bar width by updateProgress; in story mode it reaching barWidth
	 * clears a non-boss level.
	 */
	int progress;
	int barInnerHeight;
	/**
	 * Frames per pixel from integer division; on a 240 px screen level 1 gives 800 / 240 = 3.
	 */
	int barStep;
	public static int enemySpeed;
	public static int enemySpeedMax;
	Image[] bgImages;
	Image[] groundImages;
	int hitStreak;
	boolean bounceDone;
	/**
	 * Power-up slots; three are created, but every loop in this class visits index 0 alone.
	 */
	Shooter[] shooters;
	/**
	 * Set when the player touches a power-up and cleared when its pickup animation ends in
	 * updateShooters.
	 */
	boolean shooterHit;
	/**
	 * While true, updateGame skips enemy movement, bullets, collisions, progress and power-ups;
	 * restartLevel clears it.
	 */
	boolean frozen;
	int boostAmount;
	SpriteSheet shooterSprites;
	int startX;
	int powerTimer;
	/**
	 * Set by collecting a type 1 power-up; drawWorld then raises ScreenLayout.shotCount to 3, and
	 * updatePowerTimer clears it after 100 counts.
	 */
	boolean powerMode;
	/**
	 * Each hint flag is 0 before its hint, 1 while showing, 2 after closeHint; one and two cover
	 * the level info hint, three and four the type 0 power-up, five and six type 1, seven and
	 * eight type 2, the first of each pair in gameMode 0 and the second in gameMode 1.
	 */
	int hintThreeShown;
	int hintFiveShown;
	int hintSevenShown;
	int hintOneShown;
	int hintFourShown;
	int hintSixShown;
	int hintEightShown;
	int hintTwoShown;
	public static int cursorIndex;
	int loadPercent;
	int loading;
	public Image loadingImage;
	/**
	 * Pause-menu screen index: 0 is the item list, 1 and 3 are laid-out text screens, 2 is
	 * scrolling HUD text; setMenuState keeps the previous one in previousMenuState.
	 */
	public static int menuState;
	public byte lockTimer;
	String dialogText;
	public static int panelX = 0;
	public static int panelWidth = 0;
	public static int infoPanelY = 0;
	public static int panelY = 0;
	public static int titleY;
	/**
	 * While set, onCommand ignores all input; tickInputLock clears it after about 20 frames in the
	 * states that call it.
	 */
	public boolean inputLocked;
	public int blinkCounter;
	public int progressBlinkCounter;
	public boolean blinkOn;
	public boolean progressBlinkOn;
	/**
	 * When progress passes screenWidth minus this margin, drawProgressBar starts blinking the bar
	 * red.
	 */
	public int scrollMargin;
	static int scoreA = 0;
	static int scoreB = 0;
	static int scoreC = 0;
	static int scoreD = 0;
	static int maxScore = 100;
	static int comboTimer = 0;
	static int comboCount = 0;
	static int bonusTimer = 0;
	static int bonusCount = 0;
	static int bonusLevel = 0;
	/**
	 * Marks that scores must be saved; set on a level clear or win, consumed by drawTransition on
	 * the next frame or by drawLevelComplete on its second frame.
	 */
	boolean pendingReward;
	/**
	 * Delays the save in drawLevelComplete by one frame after pendingReward is first seen.
	 */
	boolean rewardShown;
	public static Random random = new Random();
	/**
	 * Source for randomInt, so all spawn choices draw from this generator.
	 */
	public static XorShiftRandom rng = new XorShiftRandom();
	int hurtOffsetX;
	/**
	 * Heights of the black bars drawn by drawCurtain; reset to 0 in states 9 and 10, by the cheat
	 * command and by the pause-menu exit.
	 */
	int curtainTop;
	int curtainBottom;
	int curtainLimit;
	int curtainHalf;
	public short screenBottom;
	boolean loadNextLevel;
	boolean endOfLevel;
	/**
	 * HUD anchor slots filled by loadHudLayout; slots 0, 1 and 4 to 7 are assigned there and slots
	 * 2 and 3 are not.
	 */
	public static int[] hudX = new int[8];
	public static int[] hudY = new int[8];
	public static int labelHeightA;
	public static int labelWidthA;
	public static int labelWidthB;
	public static int labelHeightB;
	public static int iconHeight;
	public static int iconWidth;
	public static int selectedHud;
	public static int selectedSprite;
	public static int hudPaddingA = 30;
	public static int hudPaddingB = 30;
	/**
	 * Loaded once in startLevel; hudIconsScaled holds a copy of each scaled by 160 at the same
	 * index.
	 */
	public static ScaledSprite[] hudIcons;
	public static ScaledSprite[] hudIconsScaled;
	static int hudOffsetX;
	static int hudOffsetY;

	/**
	 * Builds the scene with engine from getSharedState, level 1, a rising power meter and the HUD
	 * panel; level content is loaded later by startLevel.
	 */
	public PlayScreen() {
		maxLives = 15;
		bonusImage = null;
		transitionImage = null;
		dialogImage = null;
		overlayImage = null;
		pauseTimer = 1000;
		scrollMargin = 40;
		curtainTop = 0;
		curtainBottom = 0;
		screenBottom = GameState.screenHeight;
		engine = (GameState) getSharedState();
		Flags.sceneReady = true;
		enemySpeed = 8;
		enemySpeedMax = 13;
		hintThreeShown = 0;
		hintFiveShown = 0;
		hintSevenShown = 0;
		hintOneShown = 0;
		hintFourShown = 0;
		hintSixShown = 0;
		hintEightShown = 0;
		hintTwoShown = 0;
		game = SensorGame.instance;
		GameState.level = 1;
		// powerMode is still false in a new scene, so shotCount is set to 1 here.
		if (powerMode) {
			ScreenLayout.shotCount = 3;
		} else {
			ScreenLayout.shotCount = 1;
		}
		powerRising = true;
		enemySprites = null;
		shooterSprites = null;
		hud = new HudPanel(engine);
	}

	/**
	 * Releases the enemy sheet, each enemy and the player's sheet before the player itself,
	 * nulling each reference so a second call does nothing.
	 */
	void releaseSprites() {
		if (enemySprites != null) {
			enemySprites.release();
			enemySprites = null;
		}
		if (enemies != null) {
			for (int i = 0; i < enemies.length; i++) {
				enemies[i].release();
			}
			enemies = null;
		}
		if (player != null) {
			player.sprites.release();
			player.sprites = null;
			player.release();
			player = null;
		}
	}

	/**
	 * Undoes a level in this order: images, per-level objects and sheets, the leave hook, then the
	 * shared backdrop.
	 */
	void releaseAll() {
		releaseImages();
		resetLevel();
		onScreenLeave();
		releaseBackdrop();
	}

	/**
	 * Drops per-level references: hit effects, both sprite sheets with their owners, and the
	 * bullet image; the hits loop clears its single slot.
	 */
	public void resetLevel() {
		for (int i = 0; i < effectCount; i++) {
			if (hitEffects[i] != null) {
				hitEffects[i] = null;
			}
		}
		releaseShooterSprites();
		releaseSprites();
		if (bulletImage != null)
			bulletImage = null;

		if (enemies != null) {
			for (int i = 0; i < enemyCount; i++) {
				enemies[i] = null;
			}
		}
		if (hits != null) {
			for (int i = 0; i < 1; i++)
				hits[i] = null;
		}
	}

	public void destroy() {
		releaseAll();
	}

	/**
	 * State 16 draws only the loading screen; every other state goes through drawFrame.
	 */
	public void onPaint(Graphics g) {
		// State 16 is the loading screen; outside it the score board's icons are released first.
		if (GameState.state != 16) {
			GameState.scoreBoard.releaseIcons();
			drawFrame(g);
		} else {
			drawLoadingScreen(g);
			// drawLoadingScreen has just incremented loadProgress, so the level is built on the
			// frame it moves from 9 to 10, at 40 percent, and loading then runs on to 25.
			if (GameState.loadProgress == 10)
				startLevel();
		}
	}

	/**
	 * loadPercent is loadProgress * 4: 0, 4, 8 up to 100 on the 25th frame, where routeAfterLevel
	 * chooses the next state and both counters reset to 0.
	 */
	public void drawLoadingScreen(Graphics g) {
		if (loadingImage == null) {
			loadingImage = ImageLoader.getImage(0x0801);
		}
		loadPercent = GameState.loadProgress * 100 / 25;
		// loading restarts at 0 on every multiple of 50 percent and otherwise grows by 5.
		if (loadPercent % 50 == 0)
			loading = 0;
		else
			loading += 5;
		if (loadPercent >= 100)
			loadPercent = 100;
		g.setColor(0x000000);
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		// loadBarWidth / 100 equals screenWidth / 100 because the +4 never carries into the
		// hundreds. A 240 px screen gives 2 px per percent, so the bar and the image stop at 200 px.
		int loadBarWidth = GameState.screenWidth / 100 * 100 + 4;
		g.drawImage(loadingImage, loadPercent * (loadBarWidth / 100),
				GameState.screenHeight - (loadingImage.getHeight() << 3), Graphics.TOP | Graphics.LEFT);
		g.setColor(0xFFFF00);
		g.fillRect(0, GameState.screenHeight - (loadingImage.getHeight() << 3) + 4, loadPercent * (loadBarWidth / 100), 1);
		// Progress advances one step per painted frame, so loading time is tied to the frame rate.
		if (loadPercent < 100)
			GameState.loadProgress++;
		else {
			routeAfterLevel();
			loadPercent = 0;
			GameState.loadProgress = 0;
		}
	}

	/**
	 * Resuming (pause false) builds a new menu at screen 0 with the cursor at 0; pausing during
	 * play opens the same menu by passing state 18 and ending in state 2.
	 */
	public void onPauseChanged(boolean pause) {
		if (!pause) {
			menu = new CanvasMetrics(engine);
			engine.menuOpen = true;
			menu.reset(7, 4);
			setMenuState(0, true);
			cursorIndex = 0;
		} else if (GameState.state == 4) {
			GameState.state = 18;
			setMenuState(0, true);
			GameState.state = 2;
		}
	}

	public void onFocusChanged(boolean focus) {
	}

	/**
	 * Switches the pause menu to a screen and rebuilds its items; -1 means a full reset to screen
	 * 0.
	 */
	public void setMenuState(int screen, boolean reset) {
		game.tileMap.useSpriteSet(SensorGame.fontSprites);
		// After this reset menuState is 0, so previousMenuState below also becomes 0.
		if (screen == -1) {
			previousMenuState = 0;
			screen = 0;
			menuState = 0;
			reset = true;
		}
		previousMenuState = menuState;
		menuState = screen;
		menu.setMode(7);
		menu.setFocus(0);
		if (reset)
			menu.items[screen].reset();
		menu.reserveItems(6);
		// Each case fills menu slots for its screen; screens 1 and 3 first lay out a text and
		// center it vertically.
		switch (screen) {
		case 0: {
			// The trigger entries for the second to fourth items equal the screen numbers 1, 2 and
			// 3 handled below; the first item has -1.
			int[] items = { 27, 28, 20, 29 };
			int[] trigger = { -1, 1, 2, 3 };
			int total = items.length;
			menu.addMenuItems(screen, items, trigger, -1, -1, total, -1, -1, -1, 1);
			menu.addMenuSlots(screen, items, total);
			break;
		}
		case 1:
			SensorGame.stage.layoutText(game.tileMap, SensorGame.dataBundle.getString(51),
					GameState.screenWidth - (CanvasMetrics.margin << 1));
			CanvasMetrics.textHeight = SensorGame.stage.getHeight();
			// Shift binds after the subtraction, so the text block is centered in the area above
			// the menu bar: with height 320, bar 40 and text 100 the top is (320 - 40 - 100) / 2 =
			// 90.
			CanvasMetrics.textTop = GameState.screenHeight - GameState.menuBarHeight - CanvasMetrics.textHeight >> 1;
			menu.addMenuItems(screen, null, null, -1, -1, 0, -1, 0, 2, 3);
			break;
		case 2: {
			CanvasMetrics.textTop = 0;
			// Shift binds last, so with textTop 0 this is (screenHeight >> 1) / menuBarHeight +
			// rowOffset: 320 >> 1 = 160, divided by 40 gives 4 rows plus rowOffset.
			int rowY = (GameState.screenHeight >> 1 - (CanvasMetrics.textTop << 1)) / GameState.menuBarHeight
					+ ScreenLayout.rowOffset;
			game.hud.setText(SensorGame.dataBundle.getString(88), rowY);
			menu.addMenuItems(screen, null, null, 20, -1, 0, -1, 0, -1, 1);
			break;
		}
		case 3:
			SensorGame.stage.layoutText(game.tileMap, SensorGame.dataBundle.getString(52),
					GameState.screenWidth - (CanvasMetrics.margin << 1));
			CanvasMetrics.textHeight = SensorGame.stage.getHeight();
			CanvasMetrics.textTop = GameState.screenHeight - GameState.menuBarHeight - CanvasMetrics.textHeight >> 1;
			menu.addMenuItems(screen, null, null, -1, -1, 0, -1, 0, 2, 3);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps each command to an action for the current GameState.state; pairs such as 1 and 18, 2
	 * and 20, 5 and 22, 6 and 24, and 8 and 27 act alike in most states.
	 */
	public void onCommand(int command) {
		if (inputLocked)
			return;

		// The state is already 15 when the main switch runs, and no case there handles state 15,
		// so command 27 ends here.
		if (GameState.state == 22) {
			switch (command) {
			case 27:
				GameState.exitConfirm = false;
				GameState.state = 15;
				break;
			default:
				break;
			}
		}

		switch (command) {
		case 1:
		case 18:
			switch (GameState.state) {
			case 2:
				// Screen 2 shows scrolling HUD text, so up and down scroll that text instead of
				// moving the menu cursor.
				if (menuState == 2) {
					game.hud.scroll(true);
					break;
				}
				menu.scrollUp(menuState);
				break;
			case 3:
			case 5:
			case 7:
			case 8:
			case 9:
				game.hud.scroll(true);
				break;
			case 4:
				moveUp = true;
				// boostAmount grows by 3 only while below 6. restartLevel starts it at moveStep
				// (6 or 8), which is already at or above that cap.
				if (boostAmount < 6)
					boostAmount += 3;
				applyMovement();
				break;
			default:
				break;
			}
			break;
		case 2:
		case 20:
			switch (GameState.state) {
			case 4:
				// On story levels 4, 8 and 12 horizontal input is ignored and only vertical moves apply.
				if (GameState.level != 12 && GameState.level != 4 && GameState.level != 8 || GameState.gameMode == 1)
					moveLeft = true;
				if (boostAmount < 6)
					boostAmount += 3;
				applyMovement();
				break;
			default:
				break;
			}
			break;
		case 4: {
			break;
		}
		case 5:
		case 22:
			switch (GameState.state) {
			case 4:
				if (GameState.level != 12 && GameState.level != 4 && GameState.level != 8 || GameState.gameMode == 1)
					moveRight = true;
				if (boostAmount < 6)
					boostAmount += 3;
				applyMovement();
				break;
			default:
				break;
			}
			break;
		case 6:
		case 24:
			switch (GameState.state) {
			case 2:
				if (menuState == 2) {
					game.hud.scroll(false);
					break;
				}
				menu.scrollDown(menuState);
				break;
			case 3:
			case 5:
			case 7:
			case 8:
			case 9:
				game.hud.scroll(false);
				break;
			case 4:
				moveDown = true;
				if (boostAmount < 6)
					boostAmount += 3;
				applyMovement();
				break;
			default:
				break;
			}
			break;
		case 8:
		case 27:
			switch (GameState.state) {
			// State 1 resumes play; the pointer is reset to -1 each time play resumes.
			case 1:
				GameState.state = 4;
				GameState.pointerX = -1;
				GameState.pointerY = -1;
				break;
			case 2:
				handleMenuAction(command);
				break;
			case 4:
				GameState.state = 18;
				setMenuState(0, true);
				GameState.state = 2;
				break;
			// Closing a hint in touch mode resumes in state 23 rather than 4.
			case 5:
				if (!GameState.touchMode)
					GameState.state = 4;
				else
					GameState.state = 23;
				GameState.pointerX = -1;
				GameState.pointerY = -1;
				closeHint();
				break;
			case 6:
				// On levels 4 and 8 input waits until the curtain is closed (curtainTop reaching
				// curtainLimit). Other levels show the mode's info hint once, then resume; touch
				// mode resumes in state 23.
				if (GameState.level != 4 && GameState.level != 8) {
					if (hintOneShown == 0 && GameState.gameMode == 0) {
						GameState.state = 5;
						messageId = 90;
						int rows = (ScreenLayout.infoPanelHeight - (GameState.frameImage.getHeight() << 1))
								/ GameState.lineHeight - 1;
						game.hud.setTextId(messageId, rows);
						hintOneShown = 1;
						break;
					}
					if (hintTwoShown == 0 && GameState.gameMode == 1) {
						GameState.state = 5;
						hintTwoShown = 1;
						messageId = 90;
						int rows = (ScreenLayout.infoPanelHeight - (GameState.frameImage.getHeight() << 1))
								/ GameState.lineHeight - 1;
						game.hud.setTextId(messageId, rows);
						break;
					}
					if (!GameState.touchMode) {
						GameState.state = 4;
					} else {
						System.out.println("22222");
						GameState.state = 23;
					}
					GameState.pointerX = -1;
					GameState.pointerY = -1;
					break;
				}
				if (curtainTop >= curtainLimit) {
					showLevelInfoOrResume();
				}
				break;
			// From state 8, gameMode 0 spawns enemies before the stage intro (state 6); other
			// modes go to state 5.
			case 8:
				if (GameState.gameMode == 0) {
					spawnEnemies();
					GameState.state = 6;
					break;
				}
				GameState.state = 5;
				break;
			// State 9 hands the score to the score board and shows it in state 15.
			case 9:
				releaseAll();
				engine.scoreBoard.start(GameState.score);
				GameState.state = 15;
				break;
			// State 10 also rewinds progress to stage 1, level 1 with no saved score and saves the
			// board before showing it.
			case 10:
				releaseAll();
				engine.scoreBoard.start(GameState.score);
				GameState.stage = 1;
				GameState.level = 1;
				GameState.savedScore = 0;
				engine.scoreBoard.saveScores();
				GameState.state = 15;
				break;
			// States 11 and 12 set state 8 before startLevel; the same states under command 21
			// call startLevel first.
			case 11:
				GameState.state = 8;
				startLevel();
				break;
			case 12:
				GameState.state = 8;
				startLevel();
				break;
			case 13:
				confirmLevelComplete();
				break;
			case 19:
				GameState.state = 20;
				HudPanel.step = 20;
				hud.start();
				break;
			case 21:
				loadNextLevel = true;
				break;
			case 23:
				// command is 8 or 27 here, so 27 starts ExitRunnable on a new thread and 8 returns
				// without action.
				if (command != 8 && command != 21) {
					new Thread(new ExitRunnable(this)).start();
					break;
				}
				return;
			default:
				break;
			}
			break;
		case 16:
			// The special attack needs a full meter (powerBar at maxPower while rising) and a
			// player outside anims 0, 1, 3, 4 and 10. The animation is 3 for levels 1 to 4, 4 for
			// levels 5 to 8 and 1 for levels 9 to 12; above 12 none starts, but the meter is still
			// spent. The meter then drains 20 frames and refills over 100.
			if (GameState.state == 4 && player.anim != 0 && player.anim != 10 && player.anim != 3 && player.anim != 4
					&& player.anim != 1 && powerRising && powerBar >= maxPower) {
				powerFull = false;
				player.frame = 0;
				hitCounter = 0;
				bounceDone = false;
				if (GameState.level <= 4) {
					player.anim = 3;
					player.hitLocked = false;
				} else if (GameState.level > 4 && GameState.level <= 8) {
					player.anim = 4;
					player.hitLocked = false;
				} else if (GameState.level > 8 && GameState.level <= 12) {
					player.anim = 1;
					player.hitLocked = false;
				}
				powerRising = false;
			}
			break;
		case 17:
			// The cheat runs only if the MIDlet property equals "true" during play. Distance 2800
			// makes progress reach barWidth on every level up to 11, since the largest divisor in
			// updateProgress is 2800, and zero health on enemy 0 meets the boss check in
			// checkProgress.
			if (GameMIDlet.cheatMode != null && GameMIDlet.cheatMode.equals("true") && GameState.state == 4) {
				distance = 2800;
				enemies[0].health = 0;
				curtainTop = 0;
				curtainBottom = 0;
			}
			break;
		case 21:
			switch (GameState.state) {
			case 1:
				GameState.state = 4;
				GameState.pointerX = -1;
				GameState.pointerY = -1;
				break;
			case 2:
				handleMenuAction(command);
				break;
			case 4:
				// Shooting starts only outside anims 2, 3, 5, 6 and 9, and never from anim 0 or
				// 10, and only when none of the shotCount shots is in flight. The fire animation
				// is 5 up to level 4, 2 for levels 5 to 8 and 6 for 9 to 12; updatePlayerState
				// launches the shot on its frame 1.
				if (player.anim != 3 && player.anim != 5 && player.anim != 9 && player.anim != 2 && player.anim != 6) {
					if (player.anim == 0 || player.anim == 3 || player.anim == 10) {
						return;
					}
					int firing = 0;
					for (int i = 0; i < ScreenLayout.shotCount; i++) {
						if (player.shots[i].active) {
							firing = 1;
						}
					}
					// With no shot active, frame 0 restarts the chosen animation so its frame 1
					// fires.
					if (firing == 0) {
						player.frame = 0;
						if (player.anim != 0) {
							if (GameState.level <= 4) {
								player.anim = 5;
							} else if (GameState.level > 4 && GameState.level <= 8) {
								player.anim = 2;
							} else if (GameState.level > 8 && GameState.level <= 12) {
								player.anim = 6;
							}
							player.hitLocked = false;
						}
					}
				}
				break;
			case 5:
				GameState.state = 4;
				GameState.pointerX = -1;
				GameState.pointerY = -1;
				closeHint();
				break;
			// Same flow as command 8 or 27 in state 6: one info hint per mode, then resume.
			case 6:
				if (GameState.level != 4 && GameState.level != 8) {
					if (hintOneShown == 0 && GameState.gameMode == 0) {
						GameState.state = 5;
						messageId = 90;
						int rows = (ScreenLayout.infoPanelHeight - (GameState.frameImage.getHeight() << 1))
								/ GameState.lineHeight - 1;
						game.hud.setTextId(messageId, rows);
						hintOneShown = 1;
						break;
					}
					if (hintTwoShown == 0 && GameState.gameMode == 1) {
						GameState.state = 5;
						hintTwoShown = 1;
						messageId = 90;
						int rows = (ScreenLayout.infoPanelHeight - (GameState.frameImage.getHeight() << 1))
								/ GameState.lineHeight - 1;
						game.hud.setTextId(messageId, rows);
						break;
					}
					if (!GameState.touchMode)
						GameState.state = 4;
					else
						GameState.state = 23;
					GameState.pointerX = -1;
					GameState.pointerY = -1;
					break;
				}
				if (curtainTop >= curtainLimit) {
					showLevelInfoOrResume();
				}
				break;
			case 8:
				if (GameState.gameMode == 0) {
					spawnEnemies();
					GameState.state = 6;
					break;
				}
				GameState.state = 5;
				break;
			case 10:
				releaseAll();
				engine.scoreBoard.start(GameState.score);
				GameState.stage = 1;
				GameState.level = 1;
				GameState.savedScore = 0;
				engine.scoreBoard.saveScores();
				GameState.state = 15;
				break;
			// Here startLevel runs before state 8 is set, the reverse of command 8 or 27.
			case 11:
				startLevel();
				GameState.state = 8;
				break;
			case 12:
				startLevel();
				GameState.state = 8;
				break;
			case 13:
				confirmLevelComplete();
				break;
			case 21:
				game.stopSound();
				loadNextLevel = true;
				break;
			default:
				break;
			}
			break;
		// Command 29 returns from the result and submit screens to the main menu scene, or steps
		// back in the pause menu.
		case 29:
			switch (GameState.state) {
			case 2:
				goBack();
				break;
			// State 9 starts loading again (state 16), restoring the score to lastScore except in
			// gameMode 1.
			case 9:
				onScreenLeave();
				GameState.state = 16;
				if (GameState.gameMode != 1)
					GameState.score = GameState.lastScore;
				break;
			// Only after a game over does this leave for the main menu scene at screen 0.
			case 13:
				if (GameState.gameOver) {
					GameState.gameOver = false;
					GameState.gameWon = false;
					releaseAll();
					MainMenu.currentScreen = 0;
					GameState.menuPage = 0;
					setScene(1, true);
				}
				break;
			// States 17 and 20 drop the HUD entry and mark the menu dirty before switching scenes.
			case 17:
				GameState.submitStep = 0;
				hud.active = false;
				hud.entry = null;
				GameState.menuDirty = true;
				MainMenu.currentScreen = 0;
				GameState.menuPage = 0;
				setScene(1, true);
				releaseAll();
				break;
			case 19:
				MainMenu.currentScreen = 0;
				GameState.menuPage = 0;
				setScene(1, true);
				releaseAll();
				break;
			case 20:
				GameState.submitStep = 0;
				hud.active = false;
				hud.entry = null;
				GameState.menuDirty = true;
				MainMenu.currentScreen = 0;
				GameState.menuPage = 0;
				setScene(1, true);
				releaseAll();
				break;
			case 23:
				MainMenu.currentScreen = 0;
				GameState.menuPage = 0;
				setScene(1, true);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/** Marks the first open hint as closed. */
	private void closeHint() {
		// Only one flag moves from 1 to 2 per call, checked in order one to eight, so a second
		// open hint stays open until the next call.
		if (hintOneShown == 1) {
			hintOneShown = 2;
		} else if (hintTwoShown == 1) {
			hintTwoShown = 2;
		} else if (hintThreeShown == 1) {
			hintThreeShown = 2;
		} else if (hintFourShown == 1) {
			hintFourShown = 2;
		} else if (hintFiveShown == 1) {
			hintFiveShown = 2;
		} else if (hintSixShown == 1) {
			hintSixShown = 2;
		} else if (hintSevenShown == 1) {
			hintSevenShown = 2;
		} else if (hintEightShown == 1) {
			hintEightShown = 2;
		}
	}

	/** Shows the level info hint once per mode, otherwise resumes play. */
	private void showLevelInfoOrResume() {
		if (hintOneShown == 0 && GameState.gameMode == 0) {
			GameState.state = 5;
			messageId = 90;
			int rows = (ScreenLayout.infoPanelHeight - (GameState.frameImage.getHeight() << 1))
					/ GameState.lineHeight - 1;
			game.hud.setTextId(messageId, rows);
			hintOneShown = 1;
		} else if (hintTwoShown == 0 && GameState.gameMode == 1) {
			GameState.state = 5;
			hintTwoShown = 1;
			messageId = 90;
			int rows = (ScreenLayout.infoPanelHeight - (GameState.frameImage.getHeight() << 1))
					/ GameState.lineHeight - 1;
			game.hud.setTextId(messageId, rows);
		} else {
			if (!GameState.touchMode)
				GameState.state = 4;
			else
				GameState.state = 23;
			GameState.pointerX = -1;
			GameState.pointerY = -1;
		}
	}

	/** Leaves the level-complete screen, storing a qualifying score. */
	private void confirmLevelComplete() {
		// Without a game over or win the level was cleared mid-run, so loading (state 16) starts
		// the next one. Otherwise both flags are cleared; a board that accepts the score goes to
		// state 15 if it is positive or back to 13 if it is zero, and a refused score leaves the
		// state unchanged.
		if (!GameState.gameOver && !GameState.gameWon) {
			game.stopSound();
			GameState.state = 16;
			return;
		}
		GameState.gameOver = false;
		GameState.gameWon = false;
		if (engine.scoreBoard.canAddScore(GameState.score, GameState.gameMode)) {
			if (GameState.score > 0) {
				releaseAll();
				engine.scoreBoard.start(GameState.score);
				GameState.state = 15;
			} else {
				GameState.state = 13;
			}
		}
	}

	/**
	 * Screen 0 closes the menu and resumes play; other screens follow the menu's back link if one
	 * exists.
	 */
	void goBack() {
		if (menuState == 0) {
			GameState.scoreBoard.destroyEditor();
			GameState.state = 4;
			GameState.pointerX = -1;
			GameState.pointerY = -1;
		} else if (menu.hasBackScreen(menuState)) {
			setMenuState(menu.getBackScreen(menuState), false);
		}
	}

	public void handleMenuAction(int command) {
		boolean redraw = false;
		// The selection index is copied from SensorGame.selectedMenuItem before its action is looked
		// up.
		menu.items[menuState].selected = SensorGame.selectedMenuItem;
		// The selected entry's action drives the choice; -1 and -2 mean no action.
		switch (menuState) {
		case 0:
			if (menu.entries[menu.items[menuState].selected].action != -1
					&& menu.entries[menu.items[menuState].selected].action != -2) {
				switch (menu.entries[menu.items[menuState].selected].action) {
				case 10:
					// Sound toggling swaps soundItem between 10 and 11, so the same item offers
					// the opposite choice next time.
					GameState.soundItem = 11;
					SensorGame.soundEnabled = false;
					game.stopSound();
					break;
				case 11:
					GameState.soundItem = 10;
					SensorGame.soundEnabled = true;
					game.stopSound();
					game.playSound((byte) 4);
					break;
				case 27:
					// redraw skips the next-screen navigation below, because the menu is being
					// closed.
					redraw = true;
					GameState.scoreBoard.destroyEditor();
					GameState.state = 4;
					GameState.pointerX = -1;
					GameState.pointerY = -1;
					break;
				default:
					break;
				}
			}
			break;
		case 1:
			// On screens 1 and 3, commands 8 and 21 return with no effect; any other command
			// confirms, screen 1 by reloading the level (state 16) and screen 3 by leaving to the
			// main menu scene.
			if (command != 8 && command != 21) {
				GameState.state = 16;
				menuState = 0;
				break;
			}
			return;
		case 3:
			if (command != 8 && command != 21) {
				curtainTop = 0;
				curtainBottom = 0;
				releaseAll();
				MainMenu.currentScreen = 0;
				GameState.menuPage = 0;
				setScene(1, true);
				break;
			}
			return;
		default:
			break;
		}

		// The target screen is rebuilt with reset only when it differs from the current one.
		if (!redraw && menu.hasNextScreen(menuState)) {
			int slot = menu.getNextScreen(menuState);
			boolean reset;
			if (slot != menuState)
				reset = true;
			else
				reset = false;
			setMenuState(slot, reset);
		}
	}

	/**
	 * Any key press clears the HUD selection and all four move flags, so movement never continues
	 * from a held key; the switch below clears the same flags again for the listed states.
	 */
	public void onKeyPressed(int keyCode) {
		selectedHud = -1;
		moveLeft = false;
		moveRight = false;
		moveUp = false;
		moveDown = false;
		switch (keyCode) {
		case 1:
		case 18:
			switch (GameState.state) {
			case 4:
			case 5:
				moveUp = false;
				break;
			default:
				break;
			}
			break;
		case 2:
		case 20:
			switch (GameState.state) {
			case 4:
			case 5:
				moveLeft = false;
				break;
			default:
				break;
			}
			break;
		case 5:
		case 22:
			switch (GameState.state) {
			case 4:
			case 5:
				moveRight = false;
				break;
			default:
				break;
			}
			break;
		case 6:
		case 24:
			switch (GameState.state) {
			case 3:
			case 4:
			case 5:
			case 8:
				moveDown = false;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Ignores anchor and always draws with a top-left anchor.
	 */
	public void drawPauseIcon(Graphics g, int x, int y, int anchor) {
		g.drawImage(iconImage, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void tickInputLock() {
		if (inputLocked) {
			// The lock lifts on the 21st call while locked, so lockTimer, a byte, never passes
			// 21.
			lockTimer++;
			if (lockTimer > 20) {
				inputLocked = false;
				lockTimer = 0;
			}
		}
	}

	/**
	 * Chooses what to update and draw for GameState.state; states absent here draw nothing.
	 */
	void drawFrame(Graphics g) {
		switch (GameState.state) {
		case 1:
			drawWorld(g);
			break;
		case 2:
			if (menuState != 1 && menuState != 3)
				drawBackdrop(g);
			else
				drawWorld(g);
			menu.draw(g, menuState);
			break;
		case 3:
			clearState();
			break;
		case 4:
		case 23:
			// updateGame runs before drawWorld so the frame shows this frame's positions;
			// handleLevelEnd acts once GameState.result differs from the 4 set by restartLevel.
			updateGame();
			drawWorld(g);
			if (GameState.result != 4)
				handleLevelEnd();
			// A hint spawned during updateGame moves the state to 5 within this frame, and the HUD
			// is then skipped.
			if (GameState.state != 5 && GameState.state != 23) {
				drawHud(g);
				game.tileMap.useSpriteSet(SensorGame.fontSprites);
				if (powerFull)
					game.tileMap.drawChar(g, 'S', hudX[5] + (iconWidth >> 1) - 3, hudY[5] + (iconHeight >> 1) - 6, 0);
				game.tileMap.drawChar(g, 'F', hudX[4] + (iconWidth >> 1) - 2, hudY[4] + (iconHeight >> 1) - 5, 0);
				drawPauseIcon(g, hudX[6], hudY[6], 0);
				if (GameState.gameMode != 1)
					drawProgressBar(g);
			}
			break;
		// In states 5, 6, 8 and 21 updateGame only resets the theme to 0, since all of its work is
		// gated on state 4.
		case 5:
			drawWorld(g);
			updateGame();
			drawHintPanel(g);
			break;
		case 6:
			drawWorld(g);
			updateGame();
			drawStageIntro(g);
			break;
		case 8:
			updateGame();
			drawLevelIntro(g);
			break;
		case 9:
			// States 9 and 10 reset the curtains every frame while showing the transition.
			curtainTop = 0;
			curtainBottom = 0;
			drawTransition(g);
			tickInputLock();
			break;
		case 10:
			curtainTop = 0;
			curtainBottom = 0;
			drawTransition(g);
			tickInputLock();
			break;
		case 11:
		case 12:
			drawWorld(g);
			break;
		case 13:
			drawLevelComplete(g);
			tickInputLock();
			break;
		case 15:
			drawBackdrop(g);
			drawBackground(g);
			engine.scoreBoard.paint(g);
			break;
		case 17:
			drawBackdrop(g);
			engine.scoreBoard.paintResults(g, GameState.state);
			break;
		case 19:
			drawSubmitPrompt(g);
			break;
		case 20:
			g.setColor(0);
			g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
			drawBackdrop(g);
			hud.paint(g);
			break;
		case 21:
			drawWorld(g);
			updateGame();
			// checkProgress enters state 21 on a level clear; in story mode showLevelComplete switches
			// to state 13 within this frame.
			showLevelComplete();
			inputLocked = false;
			loadNextLevel = true;
			tickInputLock();
			break;
		case 22: {
			drawBackdrop(g);
			game.tileMap.useSpriteSet(SensorGame.fontSprites);
			SensorGame.stage.layoutText(game.tileMap, SensorGame.dataBundle.getString(93), GameState.screenWidth - 50);
			// The block is the laid-out text plus one character height above and below, centered
			// on the screen.
			int blockHeight = (game.tileMap.charHeight('R') << 1) + SensorGame.stage.getHeight();
			int blockTop = (GameState.screenHeight >> 1) - (blockHeight >> 1);
			SensorGame.stage.paint(g, GameState.screenWidth - SensorGame.stage.textWidth() >> 1,
					blockTop + game.tileMap.charHeight('R'), Graphics.TOP | Graphics.HCENTER);
			engine.drawSoftkeys(0, -1, g, false);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Maps levels 1 to 12 to intro string ids; any other level keeps the previous messageId.
	 */
	public void updateDialogText() {
		switch (GameState.level) {
		case 1:
			messageId = 70;
			break;
		case 2:
			messageId = 72;
			break;
		case 3:
			messageId = 74;
			break;
		case 4:
			messageId = 75;
			break;
		case 5:
			messageId = 76;
			break;
		case 6:
			messageId = 77;
			break;
		case 7:
			messageId = 78;
			break;
		case 8:
			messageId = 79;
			break;
		case 9:
			messageId = 80;
			break;
		case 10:
			messageId = 81;
			break;
		case 11:
			messageId = 82;
			break;
		case 12:
			messageId = 83;
			break;
		default:
			break;
		}
		dialogText = SensorGame.dataBundle.getString(messageId);
	}

	/**
	 * Fills the panel and draws two 1 px outlines inset by 2 and 3 px.
	 */
	void drawPanel(Graphics g, int x, int y, int width, int height) {
		int border = 2;
		g.setColor(0x600700);
		g.fillRect(x, y, width, height);
		g.setColor(0x2A0202);
		g.drawRect(x + border, y + border, width - border * 2, height - border * 2);
		g.setColor(0x2A0202);
		g.drawRect(x + border + 1, y + border + 1, width - border * 2 - 2, height - border * 2 - 2);
	}

	/**
	 * Picks the panel height for whichever hint pair is showing (flag value 1) and centers the
	 * text on the screen.
	 */
	void drawHintPanel(Graphics g) {
		panelWidth = GameState.screenWidth;
		titleY = (GameState.screenHeight >> 1) - 10;
		game.tileMap.useSpriteSet(SensorGame.fontSprites);
		if (hintOneShown == 1 || hintTwoShown == 1) {
			// Rows is the usable height in lines minus one; the text top is half the screen less
			// half of rows times lineHeight, since the product is taken before the shift.
			int rows = (ScreenLayout.infoPanelHeight - (GameState.frameImage.getHeight() << 1))
					/ GameState.lineHeight;
			rows -= 1;
			infoPanelY = (GameState.screenHeight >> 1) - (ScreenLayout.infoPanelHeight >> 1);
			drawPanel(g, panelX, infoPanelY, panelWidth, ScreenLayout.infoPanelHeight);
			game.hud.paint(g, (GameState.screenHeight >> 1) - (rows * GameState.lineHeight >> 1), true, 1);
			g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
			engine.drawSoftkeys(-1, -1, g, false);
		} else if (hintThreeShown == 1 || hintFourShown == 1) {
			panelY = (GameState.screenHeight >> 1) - (ScreenLayout.healthHintHeight >> 1);
			drawPanel(g, panelX, panelY, panelWidth, ScreenLayout.healthHintHeight);
			int rows = (ScreenLayout.healthHintHeight - (GameState.frameImage.getHeight() << 1))
					/ GameState.lineHeight;
			rows -= 1;
			game.hud.paint(g, (GameState.screenHeight >> 1) - (rows * GameState.lineHeight >> 1), true, 1);
			g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
			g.drawImage(ImageLoader.getImage(0x8C00), panelX + 5, panelY + 5, Graphics.TOP | Graphics.LEFT);
			engine.drawSoftkeys(-1, -1, g, false);
		} else if (hintFiveShown == 1 || hintSixShown == 1) {
			int rows = (ScreenLayout.powerHintHeight - (GameState.frameImage.getHeight() << 1))
					/ GameState.lineHeight;
			rows -= 1;
			panelY = (GameState.screenHeight >> 1) - (ScreenLayout.powerHintHeight >> 1);
			drawPanel(g, panelX, panelY, panelWidth, ScreenLayout.powerHintHeight);
			game.hud.paint(g, (GameState.screenHeight >> 1) - (rows * GameState.lineHeight >> 1), true, 1);
			g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
			engine.drawSoftkeys(-1, -1, g, false);
		} else if (hintSevenShown == 1 || hintEightShown == 1) {
			int rows = (ScreenLayout.stunHintHeight - (GameState.frameImage.getHeight() << 1))
					/ GameState.lineHeight;
			rows -= 1;
			panelY = (GameState.screenHeight >> 1) - (ScreenLayout.stunHintHeight >> 1);
			drawPanel(g, panelX, panelY, panelWidth, ScreenLayout.stunHintHeight);
			game.hud.paint(g, (GameState.screenHeight >> 1) - (rows * GameState.lineHeight >> 1), true, 1);
			g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
			g.drawImage(ImageLoader.getImage(0x9000), panelX + 5, panelY + 5, Graphics.TOP | Graphics.LEFT);
			engine.drawSoftkeys(-1, -1, g, false);
		}
	}

	public void drawTransition(Graphics g) {
		drawBackgroundBands(g);
		drawGroundBands(g);
		// A win shows dialogImage and saves a pending score once; otherwise overlayImage is shown
		// with softkey labels 46 and 56.
		if (GameState.gameWon) {
			g.drawImage(dialogImage, GameState.screenWidth >> 1, GameState.screenHeight >> 1,
					Graphics.VCENTER | Graphics.HCENTER);
			if (pendingReward) {
				engine.scoreBoard.saveScores();
				pendingReward = false;
			}
			g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
			engine.drawSoftkeys(-1, -1, g, false);
		} else {
			g.drawImage(overlayImage, GameState.screenWidth >> 1, GameState.screenHeight >> 1,
					Graphics.VCENTER | Graphics.HCENTER);
			g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
			engine.drawSoftkeys(46, 56, g, false);
		}
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
	}

	/**
	 * Centers the title vertically inside the title band of ScreenLayout.
	 */
	void drawSubmitPrompt(Graphics g) {
		drawBackdrop(g);
		game.tileMap.drawString(g, "Submit Online?", GameState.screenWidth >> 1,
				ScreenLayout.titleTop + ((ScreenLayout.titleHeight - game.tileMap.getHeight()) >> 1),
				Graphics.TOP | Graphics.HCENTER);
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		engine.drawSoftkeys(2, 3, g, false);
	}

	/**
	 * Boss levels (multiples of 4) show the backdrop, others transitionImage; the intro text is
	 * reloaded on every frame with 10 rows at y 10.
	 */
	void drawLevelIntro(Graphics g) {
		if (GameState.level % 4 == 0)
			drawBackdrop(g);
		else if (GameState.level % 4 != 0) {
			g.drawImage(transitionImage, GameState.screenWidth >> 1, GameState.screenHeight >> 1,
					Graphics.VCENTER | Graphics.HCENTER);
		}
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		updateDialogText();
		game.hud.setTextId(messageId, 10);
		game.hud.paint(g, 10, true, 1);
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		engine.drawSoftkeys(-1, -1, g, false);
	}

	public void drawBackground(Graphics g) {
		g.setColor(0x2A0202);
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
	}

	/**
	 * Loads the shared backdrop on first use; releaseBackdrop clears it.
	 */
	public static void drawBackdrop(Graphics g) {
		if (backdropImage == null)
			backdropImage = ImageLoader.getImage(0x1000);

		g.drawImage(backdropImage, GameState.screenWidth >> 1, GameState.screenHeight >> 1,
				Graphics.VCENTER | Graphics.HCENTER);
	}

	/**
	 * gameMode 0 shows the level intro (state 8) with its text loaded, gameMode 1 starts play at
	 * once, other modes show the stage intro (state 6).
	 */
	public void routeAfterLevel() {
		if (GameState.gameMode == 0) {
			GameState.state = 8;
			updateDialogText();
			game.hud.setTextId(messageId, 10);
		} else if (GameState.gameMode == 1) {
			GameState.state = 4;
			GameState.pointerX = -1;
			GameState.pointerY = -1;
		} else {
			GameState.state = 6;
		}
		// A reload started from pause screen 1 skips these screens and resumes play directly.
		if (menuState == 1) {
			GameState.state = 4;
			GameState.pointerX = -1;
			GameState.pointerY = -1;
		}
	}

	/**
	 * Clears the level and any score editor, loads the HUD icons once with scaled copies, then
	 * rebuilds the level.
	 */
	public void startLevel() {
		releaseAll();
		GameState.scoreBoard.destroyEditor();
		// The icons are static and never released by releaseAll, so this load runs only on the
		// first start.
		if (hudIcons == null) {
			hudIcons = ImageLoader.loadSprites(0x2800);
			hudIconsScaled = new ScaledSprite[hudIcons.length];
			for (int i = 0; i < hudIcons.length; i++) {
				hudIconsScaled[i] = hudIcons[i].scale(160);
			}
		}
		restartLevel();
	}

	/**
	 * Order matters: sprites must exist before images and before restartLevel reads them; the
	 * meter starts full.
	 */
	public void setupLevel() {
		powerRising = true;
		releaseImages();
		createSprites();
		loadImages();
		loadBackdrop();
		if (iconImage == null)
			iconImage = ImageLoader.getImage(0x1802);
		powerBar = maxPower;
		powerFull = true;
	}

	/**
	 * Both theme branches load the same sheet, so the player looks alike in each theme.
	 */
	void createSprites() {
		player = new Player();
		player.sprites = new SpriteSheet();
		if (bulletImage == null)
			bulletImage = ImageLoader.getImage(0x4800);
		if (GameState.theme == 0) {
			int[] imageIds = { 0x3400 };
			player.sprites.loadImages(imageIds);
			player.sprites.loadData(0x4000);
		} else if (GameState.theme == 1) {
			int[] imageIds = { 0x3400 };
			player.sprites.loadImages(imageIds);
			player.sprites.loadData(0x4000);
		}

		// This start position is overwritten by restartLevel from the sprite region.
		player.bounds.x = 0;
		player.bounds.y = ScreenLayout.topLimit;

		// && binds tighter, so this reads "not a boss level, or gameMode 1": level 9 gives 7
		// enemies in gameMode 0 and 6 in gameMode 1, while level 8 in gameMode 0 gives 1.
		if (GameState.level != 12 && GameState.level != 4 && GameState.level != 8 || GameState.gameMode == 1) {
			if (GameState.level > 8 && GameState.gameMode != 1)
				enemyCount = 7;
			else
				enemyCount = 6;
		} else {
			enemyCount = 1;
		}

		enemies = new Enemy[enemyCount];
		for (int i = 0; i < enemyCount; i++) {
			enemies[i] = new Enemy();
		}

		hits = new Shooter[1];
		for (int i = 0; i < 1; i++) {
			hits[i] = new Shooter();
		}

		if (enemySprites == null) {
			enemySprites = new SpriteSheet();
			int[] imageIds = { 0x3801 };
			enemySprites.loadImages(imageIds);
			enemySprites.loadData(0x3800);
		}

		createShooters();
	}

	/**
	 * Creates three power-up slots and loads their sheet afresh on each call.
	 */
	void createShooters() {
		shooters = new Shooter[3];
		for (int i = 0; i < 3; i++) {
			shooters[i] = new Shooter();
		}
		shooterSprites = new SpriteSheet();
		int[] imageIds = { 0x3C01 };
		shooterSprites.loadImages(imageIds);
		shooterSprites.loadData(0x3C00);
	}

	/**
	 * Runs one gameplay tick, only in state 4. The distance increment comes first so spawning and
	 * progress use the new distance, and the health check last so an update that empties health
	 * ends this same tick.
	 */
	void updateGame() {
		GameState.theme = 0;
		if (GameState.state == 4) {
			distance++;
			spawnEnemies();
			if (GameState.level != 12 || GameState.level != 4 || GameState.level != 8 || GameState.gameMode == 1)
				spawnShooters();
			updatePlayerState();
			updateShot();
			if (!frozen) {
				updateEnemies();
				moveBullets();
				if (player.anim != 9)
					updatePlayerHits();
				updateEnemyHits();
				checkEnemyCollisions();
				updateProgress();
				checkProgress();
				updateShooters();
				checkShooterCollisions();
			}
			updateGroundBands();
			// Anim 9 makes updatePlayerState report a result on the next tick, and the input lock
			// stops further commands.
			if (player.health <= 0) {
				player.anim = 9;
				inputLocked = true;
			}
		}
	}

	/**
	 * Both strips move 7 px left; a strip fully off-screen is re-placed at the other's right edge.
	 */
	void updateGroundBands() {
		for (int i = 0; i < 2; i++) {
			groundBands[i].x = groundBands[i].x - 7;
			if (groundBands[i].x + groundBands[i].image.getWidth() < 0) {
				if (i == 0) {
					groundBands[i].image = groundImages[i];
					// Band 1 is updated after band 0 and moves 7 more this frame, so band 0 is
					// placed 7 px to the left: band 1 at -5 with width 240 puts band 0 at 228, and
					// band 1 then sits at -12..228. Band 1 is placed with no correction because
					// band 0 has already moved.
					groundBands[i].x = groundBands[(i + 1) % 2].x + groundBands[i].image.getWidth() - (i + 1) % 2 * 7;
					groundBands[i].y = GameState.screenHeight - groundBands[i].image.getHeight();
				} else {
					groundBands[i].image = groundImages[i];
					groundBands[i].x = groundBands[(i + 1) % 2].x + groundBands[i].image.getWidth() - (i + 1) % 2 * 7;
					groundBands[i].y = GameState.screenHeight - groundBands[i].image.getHeight();
				}
			}
		}
	}

	/**
	 * Moves by moveStep toward each flagged direction, snapping to the limit once the player is at
	 * or beyond it.
	 */
	void applyMovement() {
		int oldX = player.bounds.x;
		int oldY = player.bounds.y;
		if (moveUp) {
			if (player.bounds.y > ScreenLayout.topLimit) {
				player.bounds.y = player.bounds.y - moveStep;
			} else
				player.bounds.y = ScreenLayout.topLimit;
		}
		if (moveLeft) {
			if (player.bounds.x > 0) {
				player.bounds.x = player.bounds.x - moveStep;
			} else
				player.bounds.x = 0;
		}
		if (moveRight) {
			if (player.bounds.x < GameState.screenWidth - player.bounds.width)
				player.bounds.x = player.bounds.x + moveStep;
			else
				player.bounds.x = GameState.screenWidth - player.bounds.width;
		}
		if (moveDown) {
			// The lowest y is groundY less twice the player height and the HUD icon height.
			int maxY = ScreenLayout.groundY - (player.bounds.height << 1) - iconHeight;
			if (player.bounds.y < maxY)
				player.bounds.y = player.bounds.y + moveStep;
			else
				player.bounds.y = maxY;
		}
		// The three hit boxes shift by the same delta so they stay aligned with the bounds.
		player.hitBoxes[0].x += player.bounds.x - oldX;
		player.hitBoxes[0].y += player.bounds.y - oldY;
		player.hitBoxes[1].x += player.bounds.x - oldX;
		player.hitBoxes[1].y += player.bounds.y - oldY;
		player.hitBoxes[2].x += player.bounds.x - oldX;
		player.hitBoxes[2].y += player.bounds.y - oldY;
		// Each command moves the player exactly one step of moveStep.
		moveDown = false;
		moveUp = false;
		moveLeft = false;
		moveRight = false;
	}

	/**
	 * Anims 0 to 2 scroll left by speed and loop; a power-up fully off the left edge is removed
	 * only when a loop ends. Anim 3 plays the pickup once and then removes it.
	 */
	void updateShooters() {
		for (int i = 0; i < 1; i++) {
			if (shooters[i].alive) {
				switch (shooters[i].anim) {
				case 0:
					shooters[i].frame++;
					shooters[i].bounds.x -= shooters[i].speed;
					if (shooters[i].frame == shooterSprites.frames[0].frameCount) {
						if (shooters[i].bounds.x + shooterSprites.frames[0].width < 0) {
							shooters[i].alive = false;
							shooters[i].health = 0;
						}
						shooters[i].frame = 0;
						shooters[i].anim = 0;
					}
					break;
				case 1:
					shooters[i].frame++;
					shooters[i].bounds.x -= shooters[i].speed;
					if (shooters[i].frame == shooterSprites.frames[1].frameCount) {
						if (shooters[i].bounds.x + shooterSprites.frames[1].width < 0) {
							shooters[i].alive = false;
							shooters[i].health = 0;
						}
						shooters[i].frame = 0;
						shooters[i].anim = 1;
					}
					break;
				case 2:
					shooters[i].frame++;
					shooters[i].bounds.x -= shooters[i].speed;
					if (shooters[i].frame == shooterSprites.frames[2].frameCount) {
						if (shooters[i].bounds.x + shooterSprites.frames[2].width < 0) {
							shooters[i].alive = false;
							shooters[i].health = 0;
						}
						shooters[i].frame = 0;
						shooters[i].anim = 2;
					}
					break;
				case 3:
					// Collected: play the pickup animation once.
					shooters[i].frame++;
					if (shooters[i].frame >= shooterSprites.frames[3].frameCount) {
						shooters[i].frame = 0;
						shooters[i].anim = 0;
						shooterHit = false;
						shooters[i].alive = false;
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Only gameMode 0 has this screen: it shows level complete (state 13), drops the level and
	 * plays sound 5.
	 */
	void showLevelComplete() {
		if (GameState.gameMode == 0) {
			GameState.gameOver = false;
			GameState.state = 13;
			resetLevel();
			onScreenEnter();
			game.stopSound();
			game.playSound((byte) 5);
		}
	}

	/**
	 * In gameMode 0, ends a level when its goal is met: on non-boss levels progress reaching
	 * barWidth, on levels 4 and 8 the boss at zero health or at the end of its death animation.
	 * Each clear adds 500 to levelScore, adds levelScore into the score, saves it in savedScore
	 * and locks input for state 21.
	 */
	void checkProgress() {
		if (GameState.gameMode == 0) {
			switch (GameState.level) {
			case 1:
				if (progress >= barWidth) {
					inputLocked = true;
					GameState.state = 21;
					GameState.level++;
					engine.reachedLevel = GameState.level;
					engine.levelScore += 500;
					GameState.score += engine.levelScore;
					GameState.savedScore = GameState.score;
					pendingReward = true;
				}
				break;
			case 2:
				if (progress >= barWidth) {
					inputLocked = true;
					GameState.state = 21;
					engine.levelScore += 500;
					GameState.score += engine.levelScore;
					GameState.savedScore = GameState.score;
					GameState.level++;
					engine.reachedLevel = GameState.level;
					pendingReward = true;
				}
				break;
			case 3:
				if (progress >= barWidth) {
					inputLocked = true;
					GameState.state = 21;
					GameState.theme = 1;
					GameState.level++;
					engine.reachedLevel = GameState.level;
					engine.levelScore += 500;
					GameState.score += engine.levelScore;
					GameState.savedScore = GameState.score;
					pendingReward = true;
				}
				break;
			case 4:
				// enemyCount is 1 on boss levels, so only the boss is checked.
				for (int i = 0; i < enemyCount; i++) {
					if (enemies[i].health <= 0
							|| enemies[i].anim == 7 && enemies[i].frame == enemySprites.frames[7].frameCount) {
						inputLocked = true;
						GameState.state = 21;
						GameState.level++;
						engine.reachedLevel = GameState.level;
						engine.levelScore += 500;
						GameState.score += engine.levelScore;
						GameState.savedScore = GameState.score;
						pendingReward = true;
					}
				}
				break;
			case 5:
			case 6:
			case 7:
			case 9:
			case 10:
				if (progress >= barWidth) {
					inputLocked = true;
					GameState.state = 21;
					GameState.level++;
					engine.reachedLevel = GameState.level;
					engine.levelScore += 500;
					GameState.score += engine.levelScore;
					GameState.savedScore = GameState.score;
					pendingReward = true;
				}
				break;
			case 8:
				for (int i = 0; i < enemyCount; i++) {
					if (enemies[i].health <= 0
							|| enemies[i].anim == 16 && enemies[i].frame == enemySprites.frames[16].frameCount) {
						inputLocked = true;
						GameState.state = 21;
						GameState.level++;
						engine.reachedLevel = GameState.level;
						engine.levelScore += 500;
						GameState.score += engine.levelScore;
						GameState.savedScore = GameState.score;
						pendingReward = true;
					}
				}
				break;
			case 11:
				if (progress >= barWidth) {
					inputLocked = true;
					GameState.state = 21;
					engine.reachedLevel = GameState.level;
					GameState.theme = 0;
					engine.levelScore += 500;
					GameState.score += engine.levelScore;
					GameState.savedScore = GameState.score;
					GameState.level++;
					pendingReward = true;
				}
				break;
			case 12:
				for (int i = 0; i < enemyCount; i++) {
					if (enemies[i].health <= 0
							|| enemies[i].anim == 20 && enemies[i].frame == enemySprites.frames[20].frameCount) {
						// Level 12 sets result 10 instead of state 21; handleLevelEnd then moves
						// to state 10 within this frame, so the bonus is added once.
						GameState.result = 10;
						engine.levelScore += 500;
						GameState.score += engine.levelScore;
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Scales distance to the bar width with a per-level frame total of 600 + 200 * level: on level
	 * 1 with a 240 px bar, distance 400 gives 96000 / 800 = 120, half the bar, and 800 fills it.
	 * Level 12 leaves progress unchanged.
	 */
	void updateProgress() {
		int div = distance * barWidth;
		switch (GameState.level) {
		case 1:
			progress = div / 800;
			break;
		case 2:
			progress = div / 1000;
			break;
		case 3:
			progress = div / 1200;
			break;
		case 4:
			progress = div / 1400;
			break;
		case 5:
			progress = div / 1600;
			break;
		case 6:
			progress = div / 1800;
			break;
		case 7:
			progress = div / 2000;
			break;
		case 8:
			progress = div / 2200;
			break;
		case 9:
			progress = div / 2400;
			break;
		case 10:
			progress = div / 2600;
			break;
		case 11:
			progress = div / 2800;
			break;
		default:
			break;
		}
	}

	/**
	 * A pickup needs the player box to overlap the power-up and any of the three hit boxes to
	 * overlap it too, and never counts while the player is in anim 0.
	 */
	void checkShooterCollisions() {
		Bounds bx = new Bounds();
		for (int i = 0; i < 1; i++) {
			if (shooters[i].alive && player.anim != 0) {
				bx.x = player.bounds.x;
				bx.y = player.bounds.y;
				bx.width = player.bounds.width;
				bx.height = player.bounds.height;
				hits[i].touched = false;
				if (intersects(bx, shooters[i].bounds) && (intersects(player.hitBoxes[0], shooters[i].bounds)
						|| intersects(player.hitBoxes[1], shooters[i].bounds)
						|| intersects(player.hitBoxes[2], shooters[i].bounds))) {
					shooterHit = true;
					// Type 0 adds 5 health up to 30: 27 becomes 32 and is capped to 30.
					if (shooters[i].anim == 0) {
						if (player.health <= 30) {
							player.health += 5;
							if (player.health >= 30)
								player.health = 30;
						}
						shooters[i].anim = 3;
						shooters[i].frame = 0;
					} else if (shooters[i].anim == 1) {
						shooters[i].anim = 3;
						powerMode = true;
						shooters[i].frame = 0;
					} else if (shooters[i].anim == 2) {
						player.anim = 0;
						hitStreak = 0;
						shooters[i].anim = 3;
						shooters[i].frame = 0;
						player.frame = 0;
					}
				}
			}
		}
	}

	/**
	 * Checks enemy shots against the player: one point of damage on normal levels, two on boss
	 * levels taken only on the boss's frame 1. A hit that empties health starts anim 9 and locks
	 * input; otherwise anim 8 plays.
	 */
	void checkEnemyCollisions() {
		Bounds bx = new Bounds();
		for (int i = 0; i < enemyCount; i++) {
			for (int j = 0; j < 3; j++) {
				if (GameState.level != 12 && GameState.level != 4 && GameState.level != 8 || GameState.gameMode == 1) {
					if (enemies[i].shots[j].active) {
						bx.x = player.bounds.x;
						bx.y = player.bounds.y;
						bx.width = player.bounds.width;
						bx.height = player.bounds.height;
						if (intersects(bx, enemies[i].shots[j].bounds) && player.anim != 0
								&& (intersects(player.hitBoxes[0], enemies[i].shots[j].bounds)
										|| intersects(player.hitBoxes[1], enemies[i].shots[j].bounds))) {
							if (player.anim != 0)
								player.health -= 1;
							if (player.health <= 0) {
								if (player.anim != 9)
									player.frame = 0;
								player.anim = 9;
								enemies[i].shots[j].active = false;
								inputLocked = true;
							} else {
								player.frame = 0;
								player.anim = 8;
								enemies[i].shots[j].active = false;
								if (SensorGame.musicEnabled)
									SensorGame.instance.setTransitioning(true);
							}
						}
					}
				} else if (enemies[i].shots[j].active) {
					bx.x = player.bounds.x;
					bx.y = player.bounds.y;
					bx.width = player.bounds.width;
					bx.height = player.bounds.height;
					// On boss levels the boss's attackBox, not the shot box, is tested against the
					// player box and hit box 0.
					if (intersects(bx, enemies[i].attackBox) && player.anim != 0
							&& intersects(player.hitBoxes[0], enemies[i].attackBox)) {
						if (player.anim != 0 && enemies[i].frame == 1) {
							player.health -= 2;
						}
						if (player.health <= 0) {
							if (player.anim != 9)
								player.frame = 0;
							player.anim = 9;
							enemies[i].shots[j].active = false;
							inputLocked = true;
						} else {
							player.frame = 0;
							player.anim = 8;
							enemies[i].shots[j].active = false;
							if (SensorGame.musicEnabled)
								SensorGame.instance.setTransitioning(true);
						}
					}
				}
			}
		}
	}

	/**
	 * Applies player attacks to each living enemy; nothing is checked while player.hitLocked is
	 * set after a boss hurt animation.
	 */
	void updateEnemyHits() {
		int hitCount = 0;
		Bounds bx = new Bounds();
		Bounds bx2 = new Bounds();
		for (int i = 0; i < enemyCount; i++) {
			if (enemies[i].alive && !player.hitLocked) {
				hitCount = 0;
				if (GameState.level != 12 && GameState.level != 4 && GameState.level != 8 || GameState.gameMode != 0) {
					bx2.x = enemies[i].bounds.x;
					bx2.y = enemies[i].bounds.y;
					bx2.width = enemies[i].bounds.width;
					bx2.height = enemies[i].bounds.height;
				} else {
					bx2.x = enemies[i].bounds.x;
					bx2.y = enemies[i].bounds.y;
					bx2.width = enemies[i].bounds.width;
					bx2.height = enemies[i].bounds.height;
				}
				switch (player.anim) {
				case 1:
				case 3:
				case 4:
					// Melee attack reaches the area in front of the player.
					bx.x = player.hitBoxes[0].x + player.hitBoxes[0].width;
					bx.width = player.sprites.frames[player.anim].width - player.hitBoxes[0].width - 17;
					bx.y = player.bounds.y - 98;
					bx.height = 98 + (player.hitBoxes[0].y - player.bounds.y) << 1;
					if (!intersects(bx, bx2) && (GameState.level != 12 && GameState.level != 4
							&& GameState.level != 8 || GameState.gameMode != 0)) {
						break;
					}
					// Damage of 3 lands on every frame of overlap, but only the middle frame sets
					// hitCount: with 8 frames, frame 4. On story boss levels the overlap test is
					// skipped, so the damage applies without it.
					if (player.frame == player.sprites.frames[player.anim].frameCount >> 1) {
						hitCount = 1;
					}
					enemies[i].health -= 3;
					break;
				case 2:
				case 5:
				case 6:
				case 7:
					// Shot boxes are widened by 10 px each way before the overlap test.
					for (int j = 0; j < ScreenLayout.shotCount; j++) {
						if (player.shots[j].active) {
							bx.x = player.shots[j].bounds.x;
							bx.y = player.shots[j].bounds.y;
							bx.width = player.shots[j].bounds.width + 10;
							bx.height = player.shots[j].bounds.height + 10;
							if (intersects(bx, bx2)) {
								// With powerMode each overlapping frame costs 2 health, and the
								// shot stays active and sets no hitCount.
								if (powerMode) {
									enemies[i].health -= 2;
								} else if (GameState.level % 4 == 0 && GameState.gameMode == 0) {
									// On story boss levels a shot within 150 px of the right edge
									// is deactivated; level 4 then takes 1 damage only from a
									// deactivated shot, once per enemy per frame, while levels 8
									// and 12 take 1 per overlapping frame.
									if (player.shots[j].bounds.x >= GameState.screenWidth - 150) {
										player.shots[j].active = false;
									}
									if (GameState.level == 4) {
										if (!player.shots[j].active && hitCount == 0) {
											hitCount = 1;
											enemies[i].health -= 1;
										}
									} else {
										hitCount = 1;
										enemies[i].health -= 1;
									}
								} else {
									// On other levels a shot is spent on its first hit and deals
									// 1.
									hitCount = 1;
									player.shots[j].active = false;
									enemies[i].health -= 1;
								}
							}
						}
					}
					break;
				default:
					break;
				}
				// Death and hurt reactions run only on frames that set hitCount; the death
				// animation chosen depends on enemy type and shifts the bounds 16 px up-left for
				// the larger sprite.
				if (hitCount != 0) {
					if (enemies[i].health <= 0) {
						if (enemies[i].type == 0 && enemies[i].anim != 0) {
							enemies[i].anim = 0;
							enemies[i].bounds.x -= 16;
							enemies[i].bounds.y -= 16;
							engine.levelScore += 10;
							enemies[i].frame = 0;
						} else if (enemies[i].type == 1 && enemies[i].anim != 2) {
							enemies[i].anim = 2;
							enemies[i].bounds.x -= 16;
							enemies[i].bounds.y -= 16;
							engine.levelScore += 10;
							enemies[i].frame = 0;
						} else if (enemies[i].type == 2 && enemies[i].anim != 5 + GameState.theme * 3) {
							enemies[i].anim = 5;
							enemies[i].bounds.x -= 16;
							engine.levelScore += 20;
							enemies[i].frame = 0;
						} else if (enemies[i].type == 4 && enemies[i].anim != 7) {
							enemies[i].anim = 7;
							enemies[i].bounds.x -= 16;
							enemies[i].bounds.y -= 16;
							engine.levelScore += 20;
							enemies[i].frame = 0;
						} else if (enemies[i].type == 4 && enemies[i].anim != 16) {
							enemies[i].anim = 16;
							enemies[i].bounds.x -= 16;
							enemies[i].bounds.y -= 16;
							engine.levelScore += 20;
							enemies[i].frame = 0;
						} else if (enemies[i].type == 4 && enemies[i].anim != 20) {
							enemies[i].anim = 20;
							enemies[i].bounds.x -= 16;
							enemies[i].bounds.y -= 16;
							engine.levelScore += 20;
							enemies[i].frame = 0;
						}
					} else if (enemies[i].health != 0 && enemies[i].type == 2) {
						enemies[i].anim = 4;
						enemies[i].frame = 0;
					} else if (enemies[i].health != 0 && enemies[i].type == 4) {
						// Boss hurt animations replace attack anims 12, 15 and 19 with 10, 18 and
						// 24; hitLocked then blocks further hits until the player releases it.
						if (enemies[i].anim == 12)
							enemies[i].anim = 10;
						else if (enemies[i].anim == 15)
							enemies[i].anim = 18;
						else if (enemies[i].anim == 19)
							enemies[i].anim = 24;
						enemies[i].frame = 0;
						player.hitLocked = true;
					}
				}
			}
		}
	}

	/**
	 * Applies body contact: on normal levels a non-boss enemy and the player each lose 1 per
	 * overlapping frame, the player only outside anim 0 and without MainMenu.healthCheat.
	 */
	void updatePlayerHits() {
		Bounds bx1 = new Bounds();
		for (int i = 0; i < enemyCount; i++) {
			if (enemies[i].alive && enemies[i].health > 0) {
				bx1.x = player.bounds.x;
				bx1.y = player.bounds.y;
				bx1.width = player.bounds.width;
				bx1.height = player.bounds.height;
				// Same level test as spawnEnemy: any level in gameMode 1, or a non-boss level.
				if (GameState.level != 12 && GameState.level != 4 && GameState.level != 8 || GameState.gameMode == 1) {
					if (intersects(bx1, enemies[i].bounds) && (intersects(player.hitBoxes[0], enemies[i].bounds)
							|| intersects(player.hitBoxes[1], enemies[i].bounds))) {
						if (enemies[i].type != 4)
							enemies[i].health -= 1;
						if (player.anim != 0 && !MainMenu.healthCheat)
							player.health -= 1;
						if (enemies[i].health <= 0) {
							player.frame = 0;
							if (player.anim != 0) {
								player.anim = 8;
								if (SensorGame.musicEnabled)
									SensorGame.instance.setTransitioning(true);
							}
							if (enemies[i].type == 0) {
								enemies[i].anim = 0;
								enemies[i].bounds.x -= 16;
								enemies[i].bounds.y -= 16;
								engine.levelScore += 10;
							} else if (enemies[i].type == 1) {
								enemies[i].anim = 2;
								enemies[i].bounds.x -= 16;
								enemies[i].bounds.y -= 16;
								engine.levelScore += 10;
							} else if (enemies[i].type == 2) {
								enemies[i].anim = 5;
								enemies[i].bounds.x -= 16;
								enemies[i].bounds.y -= 16;
								engine.levelScore += 20;
							}
							enemies[i].frame = 0;
						}
					}
				} else if (intersects(bx1, enemies[i].attackBox) && enemies[i].anim != 10 && enemies[i].anim != 18
						&& enemies[i].anim != 24 && intersects(player.hitBoxes[0], enemies[i].attackBox)) {
					// Against the boss the attackBox is used, no contact counts during its hurt
					// anims, and the player loses 1 only on the boss's frame 2.
					if (enemies[i].type != 4)
						enemies[i].health -= 1;
					if (player.anim != 0 && !MainMenu.healthCheat && enemies[i].frame == 2) {
						player.health -= 1;
						player.anim = 8;
					}
					if (enemies[i].health <= 0) {
						player.frame = 0;
						if (player.anim != 0)
							player.anim = 8;
						enemies[i].frame = 0;
					}
				}
			}
		}
	}

	/**
	 * Overlap is strict on x and on the top of bx1 but counts touching at the bottom of bx: a box
	 * at y 0, height 10 meets one at y 10, while a box at x 0, width 10 does not meet one at x 10.
	 */
	boolean intersects(Bounds bx, Bounds bx1) {
		if (bx.x + bx.width > bx1.x && bx.x < bx1.x + bx1.width && bx.y + bx.height >= bx1.y
				&& bx.y < bx1.y + bx1.height)
			return true;
		return false;
	}

	/**
	 * Moves each active enemy shot left by 10 plus its owner's speed and deactivates it once x +
	 * 10 < 0.
	 */
	void moveBullets() {
		for (int i = 0; i < enemyCount; i++) {
			for (int j = 0; j < 3; j++) {
				// Timers advance for idle slots too; updateEnemies requires a timer above 20
				// before reusing a slot, which acts as a cooldown.
				enemies[i].shots[j].timer++;
				if (enemies[i].shots[j].active) {
					if (GameState.level != 12 && GameState.level != 4 && GameState.level != 8
							|| GameState.gameMode == 1) {
						enemies[i].shots[j].bounds.x -= 10 + enemies[i].speed;
					} else
						enemies[i].shots[j].bounds.x -= 10 + enemies[i].speed;

					if (enemies[i].shots[j].bounds.x + 5 + 5 < 0) {
						enemies[i].shots[j].active = false;
					}
				}
			}
		}
	}

	/**
	 * Steps each living enemy's animation: walking anims move left by speed and loop, firing anims
	 * launch a shot at the end of a loop, death anims end with alive false, and boss anims also
	 * follow the player through trackPlayer.
	 */
	void updateEnemies() {
		for (int i = 0; i < enemyCount; i++) {
			if (enemies[i].alive) {
				switch (enemies[i].anim) {
				case 0:
					enemies[i].frame++;
					if (enemies[i].frame >= enemySprites.frames[enemies[i].anim].frameCount) {
						enemies[i].alive = false;
						enemies[i].anim = 1;
						enemies[i].frame = 0;
					}
					break;
				case 1:
					enemies[i].frame++;
					enemies[i].bounds.x -= enemies[i].speed;
					if (enemies[i].frame == enemySprites.frames[enemies[i].anim].frameCount) {
						if (enemies[i].bounds.x + enemySprites.frames[1].width < 0) {
							enemies[i].alive = false;
							enemies[i].health = 0;
						}
						enemies[i].frame = 0;
						enemies[i].anim = 1;
					}
					break;
				case 2:
					enemies[i].frame++;
					if (enemies[i].frame >= enemySprites.frames[enemies[i].anim].frameCount) {
						enemies[i].alive = false;
						enemies[i].anim = 3;
						enemies[i].frame = 0;
					}
					break;
				case 3:
					enemies[i].frame++;
					enemies[i].bounds.x -= enemies[i].speed;
					if (enemies[i].frame == enemySprites.frames[enemies[i].anim].frameCount) {
						if (enemies[i].bounds.x + enemySprites.frames[3].width < 0) {
							enemies[i].alive = false;
							enemies[i].health = 0;
						}
						enemies[i].frame = 0;
						// Type 1 uses only slot 0; it fires once the enemy is left of screenWidth
						// plus its width, the slot is idle and its timer is past 20.
						for (int j = 0; j < 1; j++) {
							if (enemies[i].bounds.x < GameState.screenWidth + enemies[i].bounds.width
									&& !enemies[i].shots[j].active && enemies[i].shots[j].timer > 20) {
								enemies[i].anim = 3;
								enemies[i].shots[j].active = true;
								enemies[i].shots[j].timer = 0;
								enemies[i].shots[j].bounds.x = enemies[i].bounds.x;
								enemies[i].shots[j].bounds.y = enemies[i].bounds.y + enemySprites.frames[3].height / 2 - 8;
								break;
							}
							enemies[i].anim = 3;
						}
					}
					break;
				case 4:
				case 8:
					enemies[i].frame++;
					enemies[i].bounds.x -= enemies[i].speed;
					if (enemies[i].frame == enemySprites.frames[enemies[i].anim].frameCount) {
						if (enemies[i].bounds.x + enemySprites.frames[4 + GameState.theme * 3].width < 0) {
							enemies[i].alive = false;
							enemies[i].health = 0;
						}
						enemies[i].frame = 0;
						// Type 2 tries slots 0 and 1 and fires from the first idle one past its
						// cooldown.
						for (int j = 0; j < 2; j++) {
							if (enemies[i].bounds.x < GameState.screenWidth + enemies[i].bounds.width
									&& !enemies[i].shots[j].active && enemies[i].shots[j].timer > 20) {
								enemies[i].anim = (byte) (4 + GameState.theme * 3);
								enemies[i].shots[j].active = true;
								enemies[i].shots[j].timer = 0;
								enemies[i].shots[j].bounds.x = enemies[i].bounds.x - 2;
								enemies[i].shots[j].bounds.y = enemies[i].bounds.y
										+ enemySprites.frames[4 + GameState.theme * 3].height / 2 - 5;
								break;
							}
							enemies[i].anim = (byte) (4 + GameState.theme * 3);
						}
					}
					break;
				// After death the anim is set back to the type 2 walk so a respawn starts from a
				// defined anim.
				case 5:
				case 100:
					enemies[i].frame++;
					if (enemies[i].frame >= enemySprites.frames[enemies[i].anim].frameCount) {
						enemies[i].alive = false;
						enemies[i].anim = (byte) (4 + GameState.theme * 3);
						enemies[i].frame = 0;
					}
					break;
				case 7:
				case 16:
				case 20:
					enemies[i].frame++;
					if (enemies[i].frame >= enemySprites.frames[enemies[i].anim].frameCount) {
						enemies[i].alive = false;
						if (enemies[i].anim == 7)
							enemies[i].anim = 7;
						else if (enemies[i].anim == 16)
							enemies[i].anim = 16;
						else if (enemies[i].anim == 20)
							enemies[i].anim = 20;
					}
					trackPlayer();
					break;
				case 9:
					enemies[i].frame++;
					if (enemies[i].frame == enemySprites.frames[enemies[i].anim].frameCount) {
						enemies[i].frame = 0;
						enemies[i].alive = true;
						enemies[i].anim = 9;
					}
					trackPlayer();
					break;
				case 10:
				case 18:
				case 24:
					enemies[i].frame++;
					if (enemies[i].frame == enemySprites.frames[enemies[i].anim].frameCount) {
						enemies[i].frame = 0;
						if (enemies[i].anim == 10)
							enemies[i].anim = 12;
						else if (enemies[i].anim == 18)
							enemies[i].anim = 15;
						else if (enemies[i].anim == 24)
							enemies[i].anim = 19;
					}
					trackPlayer();
					break;
				case 12:
				case 15:
				case 19:
					// Boss attack loops run only while the player has health; anim 15 restarts one
					// frame early.
					if (player.health > 0) {
						enemies[i].frame++;
						if (enemies[i].frame == enemySprites.frames[enemies[i].anim].frameCount || enemies[i].anim == 15
								&& enemies[i].frame == enemySprites.frames[enemies[i].anim].frameCount - 1) {
							enemies[i].frame = 0;
							enemies[i].alive = true;
							// At the end of a loop the first idle slot gets its timer reset and is
							// placed at fixed offsets 27 and 20 from the boss.
							for (int j = 0; j < 3; j++) {
								if (!enemies[i].shots[j].active) {
									if (GameState.level == 4)
										enemies[i].anim = 12;
									else if (GameState.level == 8)
										enemies[i].anim = 15;
									else if (GameState.level == 12)
										enemies[i].anim = 19;
									enemies[i].shots[j].timer = 0;
									enemies[i].shots[j].bounds.x = enemies[i].bounds.x + 27;
									enemies[i].shots[j].bounds.y = enemies[i].bounds.y + 20;
									break;
								}
								if (enemies[i].anim == 12)
									enemies[i].anim = 12;
								else if (enemies[i].anim == 15)
									enemies[i].anim = 15;
								else if (enemies[i].anim == 19)
									enemies[i].anim = 19;
							}
						}
						trackPlayer();
					}
					break;
				// Walk anim that returns to anim 3 after one loop.
				case 34:
					enemies[i].frame++;
					enemies[i].bounds.x -= enemies[i].speed;
					if (enemies[i].frame == enemySprites.frames[enemies[i].anim].frameCount) {
						if (enemies[i].bounds.x + enemySprites.frames[3].width < 0) {
							enemies[i].alive = false;
						}
						enemies[i].frame = 0;
						enemies[i].anim = 3;
					}
					break;
				case 36:
				case 39:
					enemies[i].frame++;
					if (enemies[i].frame == enemySprites.frames[enemies[i].anim].frameCount) {
						enemies[i].frame = 0;
						enemies[i].alive = true;
						enemies[i].anim = (byte) (4 + GameState.theme * 3);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Moves shot slot 0 by 20 px per frame and ends it past the right edge; only slot 0 is
	 * advanced here.
	 */
	void updateShot() {
		if (player.shots[0].active) {
			player.shots[0].bounds.x += 20;
			if (player.shots[0].bounds.x > GameState.screenWidth)
				player.shots[0].active = false;
		} else if (!player.shots[0].active && player.anim != 3 && player.anim != 4 && player.anim != 1) {
			// With no shot in flight and no melee anim, the frame is clamped and the player
			// returns to anim 7, except from anims 0, 2, 6 and 8.
			player.shots[0].active = false;
			player.shots[0].bounds.x = player.bounds.x;
			try {
				if (player.frame >= player.sprites.frames[player.anim].frameCount)
					player.frame = 0;

				if (player.anim != 8) {
					if (player.anim != 0 && player.anim != 2 && player.anim != 6) {
						player.anim = 7;
					}
				} else
					player.anim = 8;
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Respawns every dead enemy in the same frame, choosing its type from a per-level table; early
	 * in a level randomInt(0, 0) picks index 0, type 0.
	 */
	void spawnEnemies() {
		if (GameState.gameMode == 0) {
			for (int i = 0; i < enemyCount; i++) {
				if (!enemies[i].alive) {
					switch (GameState.level) {
					case 1: {
						byte[] differential = new byte[1];
						enemies[i].type = differential[randomInt(0, 0)];
						break;
					}
					// After distance 400 an index from 0 to 6 is drawn, so type 1 comes one time
					// in seven.
					case 2: {
						byte[] differential = { 0, 0, 0, 0, 0, 0, 1 };
						if (distance < 400) {
							enemies[i].type = differential[randomInt(0, 0)];
							break;
						}
						enemies[i].type = differential[randomInt(0, 6)];
						break;
					}
					case 3: {
						byte[] differential = { 0, 0, 0, 0, 0, 0, 1 };
						if (distance < 320) {
							enemies[i].type = differential[randomInt(0, 0)];
							break;
						}
						enemies[i].type = differential[randomInt(0, 6)];
						break;
					}
					case 4:
					case 8:
					case 12:
						enemies[i].type = 4;
						break;
					case 5: {
						byte[] differential = { 0, 0, 0, 0, 0, 1, 1 };
						if (distance < 200) {
							enemies[i].type = differential[randomInt(0, 0)];
							break;
						}
						enemies[i].type = differential[randomInt(0, 6)];
						break;
					}
					case 6: {
						byte[] differential = { 0, 0, 0, 0, 0, 1, 1 };
						if (distance < 200) {
							enemies[i].type = differential[randomInt(0, 0)];
							break;
						}
						enemies[i].type = differential[randomInt(0, 6)];
						break;
					}
					// Level 7 widens the draw in steps: indices 0 to 4 from distance 240 (type 1
					// at index 4), then 0 to 9, which adds type 2 at index 9.
					case 7: {
						byte[] differential = { 0, 0, 0, 0, 1, 0, 0, 0, 0, 2 };
						if (distance < 240) {
							enemies[i].type = differential[randomInt(0, 0)];
							break;
						}
						if (distance < 560) {
							enemies[i].type = differential[randomInt(0, 4)];
							break;
						}
						enemies[i].type = differential[randomInt(0, 9)];
						break;
					}
					case 9: {
						byte[] differential = { 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 2 };
						if (distance < 240) {
							enemies[i].type = differential[randomInt(0, 0)];
							break;
						}
						if (distance < 640) {
							enemies[i].type = differential[randomInt(0, 4)];
							break;
						}
						enemies[i].type = differential[randomInt(0, 10)];
						break;
					}
					case 10: {
						byte[] differential = { 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 2 };
						if (distance < 240) {
							enemies[i].type = differential[randomInt(0, 0)];
							break;
						}
						if (distance < 640) {
							enemies[i].type = differential[randomInt(0, 4)];
							break;
						}
						enemies[i].type = differential[randomInt(0, 10)];
						break;
					}
					case 11: {
						byte[] differential = { 0, 0, 0, 1, 1, 0, 0, 0, 1, 0, 2 };
						if (distance < 200) {
							enemies[i].type = differential[randomInt(0, 0)];
							break;
						}
						if (distance < 600) {
							enemies[i].type = differential[randomInt(0, 4)];
							break;
						}
						enemies[i].type = differential[randomInt(0, 10)];
						break;
					}
					default:
						break;
					}
					spawnEnemy(enemies[i].type, i);
				}
				// Boss levels stop after the first enemy, since enemyCount there is 1.
				if (GameState.level == 12 || GameState.level == 4 || GameState.level == 8)
					i = enemyCount;
			}
			return;
		}
		// gameMode 1 draws only type 0 until distance 600, types 0 and 1 until 750, then all
		// three.
		if (GameState.gameMode == 1) {
			for (int i = 0; i < enemyCount; i++) {
				if (!enemies[i].alive) {
					byte[] differential = { 0, 1, 1, 2, 2 };
					if (distance < 600)
						enemies[i].type = differential[randomInt(0, 0)];
					else if (distance < 750)
						enemies[i].type = differential[randomInt(0, 2)];
					else
						enemies[i].type = differential[randomInt(0, 4)];
					spawnEnemy(enemies[i].type, i);
				}
			}
		}
	}

	/**
	 * Picks a power-up type per level when slot 0 is free and places it; levels 1 to 5 always give
	 * type 0, level 6 gives type 2 one time in three, level 7 one in four and levels 8 to 11 one
	 * in two.
	 */
	void spawnShooters() {
		for (int i = 0; i < 1; i++) {
			if (!shooters[i].alive) {
				switch (GameState.level) {
				case 1: {
					// The unassigned randomInt calls still advance rng, so they change later
					// draws.
					randomInt(0, 0);
					byte[] differential = new byte[1];
					shooters[i].type = differential[randomInt(0, 0)];
					break;
				}
				case 2: {
					randomInt(0, 0);
					byte[] differential = new byte[1];
					shooters[i].type = differential[randomInt(0, 0)];
					break;
				}
				case 3: {
					byte[] differential = new byte[1];
					shooters[i].type = differential[randomInt(0, 0)];
					break;
				}
				case 4: {
					randomInt(0, 2);
					byte[] differential = new byte[1];
					shooters[i].type = differential[randomInt(0, 0)];
					break;
				}
				case 5: {
					randomInt(0, 2);
					byte[] differential = new byte[1];
					shooters[i].type = differential[randomInt(0, 0)];
					break;
				}
				case 6: {
					randomInt(0, 2);
					byte[] differential = { 0, 0, 2 };
					shooters[i].type = differential[randomInt(0, 2)];
					break;
				}
				case 7: {
					randomInt(0, 3);
					byte[] differential = { 0, 0, 0, 2 };
					shooters[i].type = differential[randomInt(0, 3)];
					break;
				}
				case 8:
				case 9:
				case 10:
				case 11: {
					byte[] differential = { 0, 0, 2, 2 };
					shooters[i].type = differential[randomInt(0, 3)];
					break;
				}
				default:
					break;
				}
				spawnShooter(shooters[i].type, i);
			}
		}
	}

	/**
	 * Acts on GameState.result: 9 is a story-mode death (state 9 with game over), 10 a win (state
	 * 10), 13 leaves for the menu screen 5 with the score added, and 15 goes to the score board.
	 */
	void handleLevelEnd() {
		switch (GameState.result) {
		case 9:
			resetLevel();
			GameState.gameOver = true;
			GameState.state = 9;
			onScreenEnter();
			GameState.score += engine.levelScore;
			game.stopSound();
			game.playSound((byte) 6);
			break;
		case 10:
			resetLevel();
			GameState.state = 10;
			onScreenEnter();
			GameState.gameWon = true;
			pendingReward = true;
			game.stopSound();
			game.playSound((byte) 5);
			inputLocked = true;
			break;
		case 13:
			resetLevel();
			inputLocked = false;
			GameState.score += engine.levelScore;
			engine.scoreBoard.start(GameState.score);
			engine.scoreBoard.addScore("", GameState.score, GameState.gameMode);
			MainMenu.currentScreen = 5;
			GameState.menuPage = 0;
			setScene(1, true);
			break;
		case 15:
			resetLevel();
			inputLocked = false;
			GameState.score += engine.levelScore;
			engine.scoreBoard.start(GameState.score);
			GameState.state = 15;
			break;
		default:
			break;
		}
	}

	/**
	 * Advances the player animation; most anims return to anim 7 when their frames run out.
	 */
	public void updatePlayerState() {
		switch (player.anim) {
		case 0:
			player.frame++;
			if (player.frame == player.sprites.frames[0].frameCount) {
				player.frame = 0;
				// The idle anim 0 holds until idleTimer passes 80 at the end of a loop.
				if (idleTimer > 80) {
					player.anim = 7;
					idleTimer = 0;
					break;
				}
				player.anim = 0;
			}
			break;
		case 1:
		case 3:
		case 4:
			player.frame++;
			if (player.frame == player.sprites.frames[player.anim].frameCount) {
				player.frame = 0;
				player.anim = 7;
			}
			break;
		case 2:
		case 5:
		case 6:
			player.frame++;
			if (player.anim == 5) {
				if (player.frame == player.sprites.frames[5].frameCount) {
					player.frame = 0;
					player.anim = 7;
				}
			} else if (player.anim == 6) {
				if (player.frame == player.sprites.frames[6].frameCount) {
					player.frame = 0;
					player.anim = 7;
				}
			} else if (player.anim == 2 && player.frame == player.sprites.frames[2].frameCount) {
				player.frame = 0;
				player.anim = 7;
			}
			// Frame 1 of a fire anim launches shots: with powerMode every slot up to shotCount,
			// otherwise setting i to shotCount ends the loop after slot 0.
			if (player.frame == 1) {
				for (int i = 0; i < ScreenLayout.shotCount; i++) {
					player.shots[i].active = true;
					player.shots[i].bounds.x = player.bounds.x + player.shotOffsetX;
					player.shots[i].bounds.y = player.bounds.y + player.shotOffsetY;
					if (!powerMode)
						i = ScreenLayout.shotCount;
				}
			}
			break;
		case 7:
			player.frame++;
			if (player.frame == player.sprites.frames[player.anim].frameCount) {
				player.frame = 0;
				player.anim = 7;
			}
			break;
		case 8:
			player.frame++;
			if (player.frame == player.sprites.frames[player.anim].frameCount) {
				player.frame = 0;
				player.anim = 7;
			}
			break;
		// Anim 9 only reports the result; handleLevelEnd performs the switch on the same frame.
		case 9:
			if (GameState.gameMode == 0) {
				GameState.result = 9;
				break;
			}
			GameState.result = 15;
			break;
		// Anim 10 leads into melee anim 3 and releases hitLocked.
		case 10:
			player.frame++;
			if (player.frame == player.sprites.frames[10].frameCount) {
				player.frame = 0;
				idleTimer = 0;
				player.anim = 3;
				player.hitLocked = false;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the play field in the listed states; shotCount is synced to powerMode here on every
	 * frame.
	 */
	void drawWorld(Graphics g) {
		switch (GameState.state) {
		case 1:
		case 2:
		case 4:
		case 5:
		case 6:
		case 8:
		case 11:
		case 23:
			if (powerMode)
				ScreenLayout.shotCount = 3;
			else
				ScreenLayout.shotCount = 1;
			drawFloor(g);
			drawBackgroundBands(g);
			drawGroundBands(g);
			// Drawing order gives depth: objects at or above the y of hit box 0 are drawn before
			// the player, the rest after.
			drawShooterLayer(g, false);
			drawShooters(g);
			drawEnemyLayer(g, false);
			drawPlayer(g);
			drawEnemyLayer(g, true);
			drawShooterLayer(g, true);
			if (GameState.state == 4)
				drawHealthBar(g);
			if (player.anim == 0)
				idleTimer++;
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the HUD frame, the power meter and the health bar, and also steps the meter and the
	 * low-health blink.
	 */
	void drawHealthBar(Graphics g) {
		Bounds bx = new Bounds(ScreenLayout.lifeBarX - 1, ScreenLayout.lifeBarY - 1, ScreenLayout.lifeBarWidth + 2,
				ScreenLayout.meterHeight + 1);
		Bounds sprite = new Bounds();
		g.drawImage(healthFrame, 0, 0, Graphics.TOP | Graphics.LEFT);
		Bounds bb = new Bounds();
		// The power meter is powerBar out of maxPower (100), scaled to powerBarWidth.
		bb.setBounds(ScreenLayout.powerBarX, ScreenLayout.powerBarY, powerBar * ScreenLayout.powerBarWidth / maxPower,
				ScreenLayout.meterHeight);
		bb.fill(g, bb, 0xFFFF00);
		// The meter drains 5 per frame after a special attack until it reaches 0, then refills by
		// 1 per frame to maxPower, where powerFull allows the next attack. Both pause in states
		// 2 and 5, and this runs only while drawHealthBar is called in state 4.
		if (!powerRising) {
			if (powerBar > 0 && GameState.state != 2 && GameState.state != 5) {
				powerBar -= 5;
			} else if (powerBar <= 0) {
				powerRising = true;
			}
		} else if (powerRising) {
			if (powerBar < maxPower) {
				if (GameState.state != 2 && GameState.state != 5)
					powerBar++;
			} else
				powerFull = true;
		}
		// Health is drawn out of 30: health 15 on an 80 px bar fills 40 px.
		sprite.setBounds(ScreenLayout.lifeBarX, ScreenLayout.lifeBarY, player.health * ScreenLayout.lifeBarWidth / 30,
				ScreenLayout.meterHeight);
		if (blinkOn) {
			sprite.fill(g, sprite, 0xFF0000);
		} else
			sprite.fill(g, sprite, 0x00FF00);

		// bx.width is lifeBarWidth + 2. With lifeBarWidth 80 the test is health * 82 / 30 < 30, so
		// blinking starts below 11 health. The blink runs 3 frames on and 3 off, and stays off in
		// the menu.
		if (player.health * bx.width / 30 < 30) {
			blinkCounter++;
			if (blinkCounter % 6 == 2) {
				if (GameState.state != 2) {
					blinkOn = true;
				} else
					blinkOn = false;
			} else if (blinkCounter % 6 == 5) {
				blinkOn = false;
			}
			if (blinkCounter > 100)
				blinkCounter = 0;
		} else {
			blinkOn = false;
			blinkCounter = 0;
		}
	}

	/**
	 * On non-boss levels draws the bar outline, the bar from lastProgressX to the right and two
	 * '>' marks at progress + 4 and + 8.
	 */
	void drawProgressBar(Graphics g) {
		switch (GameState.level) {
		case 1:
		case 2:
		case 3:
		case 5:
		case 6:
		case 7:
		case 9:
		case 10:
		case 11: {
			Bounds bx = new Bounds(0, ScreenLayout.groundY - 1, barWidth, barHeight + 3);
			bx.outline(g, bx, 0x000000);
			Bounds bar = new Bounds(lastProgressX, ScreenLayout.groundY + 1, barWidth, barHeight);
			if (!progressBlinkOn) {
				bar.fill(g, bar, 0x4DD900);
			} else {
				bar.fill(g, bar, 0xFF0000);
			}
			// The next frame draws the bar from 3 px past the current progress: progress 120 gives
			// x 123.
			lastProgressX = progress + 3;
			game.tileMap.useSpriteSet(SensorGame.fontSprites);
			int offset = 2;
			game.tileMap.drawString(g, ">", barStartX + progress + 4,
					barY - 1 - (game.tileMap.getHeight() - barHeight >> 1) + offset, Graphics.TOP | Graphics.HCENTER);
			game.tileMap.drawString(g, ">", barStartX + progress + 8,
					barY - 1 - (game.tileMap.getHeight() - barHeight >> 1) + offset, Graphics.TOP | Graphics.HCENTER);
			// Past screenWidth minus scrollMargin the bar blinks on a 6-frame cycle; in the menu
			// it stays green.
			if (progress > GameState.screenWidth - scrollMargin) {
				progressBlinkCounter++;
				if (progressBlinkCounter % 6 == 2) {
					if (GameState.state != 2) {
						progressBlinkOn = true;
					} else
						progressBlinkOn = false;
				} else if (progressBlinkCounter % 6 == 5) {
					progressBlinkOn = false;
				}
				if (progressBlinkCounter > 100)
					progressBlinkCounter = 0;
				break;
			}
			progressBlinkOn = false;
			progressBlinkCounter = 0;
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Draws the enemies behind (front false) or in front of (front true) the player, split at the
	 * y of hit box 0.
	 */
	void drawEnemyLayer(Graphics g, boolean front) {
		for (int i = 0; i < enemyCount; i++) {
			if (front && enemies[i].bounds.y > player.hitBoxes[0].y
					|| !front && enemies[i].bounds.y <= player.hitBoxes[0].y) {
				if (GameState.level != 12 && GameState.level != 4 && GameState.level != 8 || GameState.gameMode == 1) {
					if (enemies[i].alive) {
						enemySprites.draw(g, GameState.drawFlags, false, enemies[i].anim, enemies[i].frame,
								enemies[i].bounds.x, enemies[i].bounds.y, 1);
					}
					// drawBullets draws all enemy shots, once for each enemy drawn in this layer.
					drawBullets(g);
				} else {
					if (enemies[i].alive) {
						if (enemies[i].anim != 10 && enemies[i].anim != 18 && enemies[i].anim != 24
								&& enemies[i].anim != 16 && enemies[i].anim != 7 && enemies[i].anim != 20) {
							enemySprites.draw(g, GameState.drawFlags, false, enemies[i].anim, enemies[i].frame,
									enemies[i].bounds.x, enemies[i].bounds.y, 1);
						} else if (enemies[i].anim == 10) {
							enemySprites.draw(g, GameState.drawFlags, false, enemies[i].anim, enemies[i].frame,
									enemies[i].bounds.x + enemies[i].attackBox.width, enemies[i].bounds.y, 1);
						} else if (enemies[i].anim == 18) {
							enemySprites.draw(g, GameState.drawFlags, false, enemies[i].anim, enemies[i].frame,
									enemies[i].bounds.x + enemies[i].attackBox.width - 64, enemies[i].bounds.y, 1);
						} else if (enemies[i].anim == 24) {
							enemySprites.draw(g, GameState.drawFlags, false, enemies[i].anim, enemies[i].frame,
									enemies[i].attackBox.x + enemies[i].attackBox.width + hurtOffsetX,
									enemies[i].bounds.y, 1);
						}
					}
					drawBullets(g);
					// The boss health bar is hidden during the stage intro (state 6).
					if (GameState.state != 6) {
						drawEnemyHealth(enemies[i], g);
					}
				}
			}
		}
	}

	/**
	 * Draws a 32 x 7 bar at the right edge above the enemy; the fill is health * 28 / 50, so boss
	 * health 50 fills it and 25 fills 14 px.
	 */
	void drawEnemyHealth(Enemy enemy, Graphics g) {
		Bounds bx = new Bounds();
		int width = 32;
		int height = 7;
		bx.setBounds(GameState.screenWidth - width, enemy.bounds.y - height, width, height);
		bx.fill(g, bx, 0xFFFFFF);
		bx.setBounds(GameState.screenWidth - width + 1, enemy.bounds.y - height + 1, width - 2, height - 2);
		bx.fill(g, bx, 0x000000);
		int fillWidth = enemy.health * (width - 4) / 50;
		bx.setBounds(GameState.screenWidth - width + 2, enemy.bounds.y - height + 2, fillWidth, height - 4);
		bx.fill(g, bx, 0x33CC32);
	}

	/**
	 * Draws each active enemy shot with bulletImage, 5 px below its box.
	 */
	void drawBullets(Graphics g) {
		for (int i = 0; i < enemyCount; i++) {
			for (int j = 0; j < 3; j++) {
				if (enemies[i].shots[j].active) {
					g.drawImage(bulletImage, enemies[i].shots[j].bounds.x, enemies[i].shots[j].bounds.y + 5,
							Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

	/**
	 * Draws only collected power-ups (anim 3); drawShooterLayer draws the others.
	 */
	void drawShooters(Graphics g) {
		for (int i = 0; i < 1; i++) {
			if (shooters[i].anim == 3) {
				// A collected power-up follows the player.
				shooters[i].bounds.x = player.bounds.x - 10;
				shooters[i].bounds.y = player.bounds.y - (player.bounds.height + shooters[i].bounds.height);
			}
			if (shooters[i].anim == 3 && shooters[i].alive) {
				shooterSprites.draw(g, GameState.drawFlags, false, shooters[i].anim, shooters[i].frame,
						shooters[i].bounds.x, shooters[i].bounds.y, 1);
			}
		}
	}

	void drawPlayer(Graphics g) {
		try {
			if (player.frame >= player.sprites.frames[player.anim].frameCount)
				player.frame = 0;
			// The sprite is drawn 17 px left and 98 px above the bounds; the melee reach box and
			// shotOffsetX use the same offsets.
			player.sprites.draw(g, GameState.drawFlags, false, player.anim, player.frame, player.bounds.x - 17,
					player.bounds.y - 98, 1);
			updatePowerTimer(g);
		} catch (Exception ex) {
		}
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
	}

	/**
	 * The power-up's type is used as its animation index.
	 */
	void drawShooterLayer(Graphics g, boolean front) {
		for (int i = 0; i < 1; i++) {
			if ((front && shooters[i].bounds.y > player.hitBoxes[0].y
					|| !front && shooters[i].bounds.y <= player.hitBoxes[0].y) && shooters[i].alive
					&& shooters[i].anim != 3) {
				shooterSprites.draw(g, GameState.drawFlags, false, shooters[i].type, shooters[i].frame,
						shooters[i].bounds.x, shooters[i].bounds.y, 1);
			}
		}
	}

	/**
	 * Draws screenWidth tiles along the bottom edge at multiples of the tile width, most of them
	 * past the right edge.
	 */
	public void drawFloor(Graphics g) {
		for (int x = 0; x < GameState.screenWidth; x++) {
			g.drawImage(floorTile, floorTile.getWidth() * x, GameState.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	/**
	 * Tiles bgImages[0] with an offset of 5 px per distance unit: width 240 and distance 100 give
	 * -(500 % 240) = -20, so tiles at -20 and 220.
	 */
	void drawBackgroundBands(Graphics g) {
		if (bgImages[0] != null) {
			int imageW = bgImages[0].getWidth();
			int scrollX = -(distance * 5 % imageW);
			int scrollY = GameState.screenHeight - groundImages[0].getHeight() - 50;
			while (scrollX < GameState.screenWidth) {
				g.drawImage(bgImages[0], scrollX, scrollY, Graphics.TOP | Graphics.LEFT);
				scrollX += imageW;
			}
		}
	}

	void drawGroundBands(Graphics g) {
		for (int i = 0; i < 2; i++) {
			g.drawImage(groundBands[i].image, groundBands[i].x, groundBands[i].y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * GameState.level has already been incremented, so level - 1 is the cleared level; after boss
	 * levels 4 and 8 a bonus image and text 86 or 87 replace the score summary.
	 */
	void drawLevelComplete(Graphics g) {
		g.setColor(0x600700);
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		game.tileMap.useSpriteSet(SensorGame.fontSprites);

		if (GameState.level - 1 != 4 && GameState.level - 1 != 8) {
			game.tileMap.drawString(g, "Levels Completed: " + (GameState.level - 1), GameState.screenWidth >> 1,
					ScreenLayout.titleTop + 5, Graphics.TOP | Graphics.HCENTER);
			game.hud.setText(SensorGame.dataBundle.getString(95), 5);
			game.hud.paint(g, ScreenLayout.titleTop + (game.tileMap.getHeight() << 1) + 5, true, 1);
			g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
			game.tileMap.drawString(g, "Your Score : " + GameState.score, GameState.screenWidth >> 1,
					ScreenLayout.titleTop + (game.tileMap.getHeight() << 1) + 5
							+ (game.hud.lineCount + 1) * game.tileMap.getHeight(),
					Graphics.TOP | Graphics.HCENTER);
		} else {
			if (bonusImage == null) {
				bonusImage = ImageLoader.getImage(0x1400);
			}
			g.drawImage(bonusImage, GameState.screenWidth >> 1, GameState.screenHeight >> 1,
					Graphics.VCENTER | Graphics.HCENTER);
			if (GameState.level - 1 == 4)
				messageId = 86;
			else if (GameState.level - 1 == 8)
				messageId = 87;

			int value = (ScreenLayout.infoPanelHeight - (GameState.frameImage.getHeight() << 1)) / GameState.lineHeight
					+ 2;
			game.hud.setTextId(messageId, value);
			game.hud.paint(g, GameState.screenHeight >> 1, true, 1);
			g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		}

		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		if (!GameState.gameOver)
			engine.drawSoftkeys(-1, -1, g, false);
		else
			engine.drawSoftkeys(42, 7, g, false);

		// The progress is saved on the second frame of this screen.
		if (pendingReward) {
			if (rewardShown) {
				engine.scoreBoard.saveScores();
				pendingReward = false;
				rewardShown = false;
			}
			rewardShown = true;
		}

		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
	}

	/**
	 * Resets the current level: move step, flags, theme, images and sprites, player health and
	 * position, bands, progress, enemies, power-ups, score and enemy speed.
	 */
	void restartLevel() {
		// The player steps 8 per move command on boss levels, 6 on the others.
		if (GameState.level % 4 == 0)
			moveStep = 8;
		else
			moveStep = 6;
		frozen = false;
		powerFull = true;
		GameState.gameOver = false;
		GameState.gameWon = false;
		GameState.result = 4;

		// Story theme follows the level: levels 1 to 3 and 7 to 9 use theme 0, levels 4 to 6 and
		// 10 to 12 theme 1; other modes use selectedTheme.
		if (GameState.gameMode == 0) {
			if (GameState.level >= 1 && GameState.level < 4)
				GameState.theme = 0;
			else if (GameState.level >= 4 && GameState.level < 7)
				GameState.theme = 1;
			else if (GameState.level >= 7 && GameState.level < 10)
				GameState.theme = 0;
			else if (GameState.level >= 10 && GameState.level <= 11)
				GameState.theme = 1;
			else if (GameState.level == 12)
				GameState.theme = 1;
		} else {
			switch (GameState.selectedTheme) {
			case 0:
				GameState.theme = 0;
				break;
			case 1:
				GameState.theme = 1;
				break;
			default:
				break;
			}
		}

		// setupLevel must run first because the steps after it use the player, sprites and images
		// it creates.
		setupLevel();
		resetPlayerHealth();
		createBackgroundBands();
		createGroundBands();
		initProgress();
		for (int i = 0; i < enemyCount; i++) {
			enemies[i].alive = false;
			enemies[i].frame = 0;
		}
		for (int i = 0; i < 1; i++) {
			shooters[i].alive = false;
			shooters[i].frame = 0;
		}
		distance = 0;
		startX = GameState.screenWidth;
		player.anim = 7;
		player.frame = 0;
		hitCounter = 0;
		powerTimer = 0;
		hitStreak = 0;
		moveDown = false;
		moveUp = false;
		moveRight = false;
		moveLeft = false;
		bounceDone = false;
		Region regionImg1 = new Region();
		if (GameState.theme == 0) {
			regionImg1 = player.sprites.getRegion(player.spriteId, player.anim, player.frame, 1, player.bounds.x,
					player.bounds.y);
		} else {
			regionImg1 = player.sprites.getRegion(player.spriteId, player.anim, player.frame, 1, player.bounds.x,
					player.bounds.y);
		}
		// Hit box 0 comes from region 1 of the current anim 7, frame 0 and sets the player's
		// bounds.
		player.hitBoxes[0].x = regionImg1.x;
		player.hitBoxes[0].y = regionImg1.y;
		player.hitBoxes[0].width = regionImg1.width;
		player.hitBoxes[0].height = regionImg1.height;

		if ((GameState.level == 12 || GameState.level == 4 || GameState.level == 8) && GameState.gameMode != 1) {
			for (int i = 0; i < enemyCount; i++) {
			}
		}

		player.bounds.x = player.hitBoxes[0].x;
		player.bounds.y = player.hitBoxes[0].y;
		player.bounds.width = player.hitBoxes[0].width;
		player.bounds.height = player.hitBoxes[0].height;

		// anim was just set to 7, so none of these branches runs and the shot offset uses the
		// hit-box region.
		if (GameState.theme == 0) {
			if (player.anim == 5)
				regionImg1 = player.sprites.getRegion(player.spriteId, 5, 0, 1, player.bounds.x, player.bounds.y);
			else if (player.anim == 6)
				regionImg1 = player.sprites.getRegion(player.spriteId, 6, 0, 1, 0, 0);
			else if (player.anim == 2)
				regionImg1 = player.sprites.getRegion(player.spriteId, 2, 0, 1, 0, 0);
		} else {
			if (player.anim == 5)
				regionImg1 = player.sprites.getRegion(player.spriteId, 5, 0, 1, 0, 0);
			else if (player.anim == 6)
				regionImg1 = player.sprites.getRegion(player.spriteId, 6, 0, 1, 0, 0);
			else if (player.anim == 2)
				regionImg1 = player.sprites.getRegion(player.spriteId, 2, 0, 1, 0, 0);
		}

		// Shots start 17 px left of the region, matching the sprite's 17 px draw offset.
		player.shotOffsetX = regionImg1.x - 17;
		player.shotOffsetY = 0;
		for (int i = 0; i < ScreenLayout.shotCount; i++) {
			player.shots[i].active = false;
			player.shots[i].timer = 0;
			player.shots[i].bounds.x = player.bounds.x + player.shotOffsetX;
			player.shots[i].bounds.y = player.bounds.y + player.shotOffsetY;
			player.shots[i].bounds.width = regionImg1.width;
			player.shots[i].bounds.height = regionImg1.height;
		}

		powerMode = false;
		for (int i = 0; i < enemyCount; i++) {
			enemies[i].alive = false;
		}
		// Story mode restores the score saved at the last clear; other modes start from 0.
		engine.levelScore = 0;
		GameState.score = 0;
		if (GameState.gameMode == 0)
			GameState.score = GameState.savedScore;
		// Starting boostAmount at moveStep keeps it at or above the cap of 6 checked in onCommand.
		boostAmount = moveStep;
		for (int i = 0; i < 1; i++) {
			shooters[i].anim = 0;
			shooters[i].frame = 0;
		}
		endOfLevel = false;
		// Speed grows by 1 every 3 levels: 8 for levels 1 to 3, 9 for 4 to 6, 11 for 10 to 12.
		enemySpeed = (GameState.level - 1) / 3 + 8;
	}

	/**
	 * Sets up the progress bar: full screen width, height 5 at groundY, empty.
	 */
	void initProgress() {
		barColorWhite = 0xFFFFFF;
		barColorBlack = 0x000000;
		barColorGray = 0x333333;
		barHeight = 5;
		barWidth = GameState.screenWidth;
		lastProgressX = 0;
		progress = 0;
		barInnerHeight = barHeight - 2;
		barStartX = lastProgressX;
		barOriginX = barStartX;
		barY = ScreenLayout.groundY + (barHeight - barInnerHeight >> 1);
		// Level 12 keeps the previous barStep.
		switch (GameState.level) {
		case 1:
			barStep = 800 / barWidth;
			break;
		case 2:
			barStep = 1000 / barWidth;
			break;
		case 3:
			barStep = 1200 / barWidth;
			break;
		case 4:
			barStep = 1400 / barWidth;
			break;
		case 5:
			barStep = 1600 / barWidth;
			break;
		case 6:
			barStep = 1800 / barWidth;
			break;
		case 7:
			barStep = 2000 / barWidth;
			break;
		case 8:
			barStep = 2200 / barWidth;
			break;
		case 9:
			barStep = 2400 / barWidth;
			break;
		case 10:
			barStep = 2600 / barWidth;
			break;
		case 11:
			barStep = 2800 / barWidth;
			break;
		default:
			break;
		}
	}

	/**
	 * The second strip starts at the first strip's right edge, both resting on the screen bottom.
	 */
	void createGroundBands() {
		groundBands = new ScrollBand[2];
		for (int i = 0; i < 2; i++) {
			groundBands[i] = new ScrollBand();
		}
		groundBands[0].image = groundImages[0];
		groundBands[0].x = 0;
		groundBands[0].y = GameState.screenHeight - groundBands[0].image.getHeight();

		groundBands[1].image = groundImages[1];
		groundBands[1].x = groundBands[0].x + groundBands[0].image.getWidth();
		groundBands[1].y = GameState.screenHeight - groundBands[1].image.getHeight();
	}

	/**
	 * Both bands use bgImages[0] and are aligned to the bottom of the first image.
	 */
	void createBackgroundBands() {
		bgBands = new ScrollBand[2];
		for (int i = 0; i < 2; i++) {
			bgBands[i] = new ScrollBand();
		}
		bgBands[0].image = bgImages[0];
		bgBands[0].x = 0;
		bgBands[0].y = GameState.screenHeight - bgBands[0].image.getHeight();

		bgBands[1].image = bgImages[0];
		bgBands[1].x = bgBands[0].x + bgBands[0].image.getWidth();
		bgBands[1].y = GameState.screenHeight - bgBands[0].image.getHeight();
	}

	void resetPlayerHealth() {
		player.health = 30;
	}

	void loadBackdrop() {
		if (backdropImage == null) {
			backdropImage = ImageLoader.getImage(0x1000);
		}
	}

	void releaseBackdrop() {
		if (backdropImage != null) {
			backdropImage = null;
		}
	}

	void onScreenEnter() {
	}

	void onScreenLeave() {
	}

	/**
	 * Reloads level images: shared frames first, then floor, background, ground and transition
	 * images by level range or theme.
	 */
	void loadImages() {
		releaseImages();

		if (healthFrame == null)
			healthFrame = ImageLoader.getImage(0x6C00);
		if (bgImages == null)
			bgImages = new Image[1];
		if (dialogImage == null)
			dialogImage = ImageLoader.getImage(0x2C00);
		if (overlayImage == null)
			overlayImage = ImageLoader.getImage(0x2001);
		if (groundImages == null)
			groundImages = new Image[3];

		// Story levels use four image sets for levels 1 to 3, 4 to 6, 7 to 9 and 10 and up;
		// groundImages[2] shares groundImages[0].
		if (GameState.gameMode == 0) {
			if (GameState.level >= 1 && GameState.level < 4) {
				if (floorTile == null)
					floorTile = ImageLoader.getImage(0x0401);
				if (bgImages[0] == null)
					bgImages[0] = ImageLoader.getImage(0x5000);
				if (groundImages[0] == null)
					groundImages[0] = ImageLoader.getImage(0x5001);
				if (transitionImage == null && GameState.level % 4 != 0)
					transitionImage = ImageLoader.getImage(0x1C00);
				if (groundImages[1] == null)
					groundImages[1] = ImageLoader.getImage(0x5002);
				if (groundImages[2] == null)
					groundImages[2] = groundImages[0];
			} else if (GameState.level >= 4 && GameState.level < 7) {
				if (floorTile == null)
					floorTile = ImageLoader.getImage(0x0C04);
				if (bgImages[0] == null)
					bgImages[0] = ImageLoader.getImage(0x5402);
				if (groundImages[0] == null)
					groundImages[0] = ImageLoader.getImage(0x5400);
				if (transitionImage == null && GameState.level % 4 != 0)
					transitionImage = ImageLoader.getImage(0x1C00);
				if (groundImages[1] == null)
					groundImages[1] = ImageLoader.getImage(0x5401);
				if (groundImages[2] == null)
					groundImages[2] = groundImages[0];
			} else if (GameState.level >= 7 && GameState.level < 10) {
				if (floorTile == null)
					floorTile = ImageLoader.getImage(0x1401);
				if (bgImages[0] == null)
					bgImages[0] = ImageLoader.getImage(0x5800);
				if (groundImages[0] == null)
					groundImages[0] = ImageLoader.getImage(0x5801);
				if (transitionImage == null && GameState.level % 4 != 0)
					transitionImage = ImageLoader.getImage(0x1C00);
				if (groundImages[1] == null)
					groundImages[1] = ImageLoader.getImage(0x5802);
				if (groundImages[2] == null)
					groundImages[2] = groundImages[0];
			} else if (GameState.level >= 10) {
				if (floorTile == null)
					floorTile = ImageLoader.getImage(0x0802);
				if (bgImages[0] == null)
					bgImages[0] = ImageLoader.getImage(0x5C00);
				if (groundImages[0] == null)
					groundImages[0] = ImageLoader.getImage(0x5C01);
				if (transitionImage == null && GameState.level % 4 != 0)
					transitionImage = ImageLoader.getImage(0x1C00);
				if (groundImages[1] == null)
					groundImages[1] = ImageLoader.getImage(0x5C02);
				if (groundImages[2] == null)
					groundImages[2] = groundImages[0];
			}

			if (GameState.level % 4 == 0 && bonusImage == null)
				bonusImage = ImageLoader.getImage(0x1400);
		} else if (GameState.gameMode == 1) {
			// gameMode 1 picks its set from selectedTheme instead of the level.
			if (transitionImage == null && GameState.level % 4 != 0)
				transitionImage = ImageLoader.getImage(0x1C00);
			switch (GameState.selectedTheme) {
			case 0:
				if (floorTile == null)
					floorTile = ImageLoader.getImage(0x0401);
				if (bgImages[0] == null)
					bgImages[0] = ImageLoader.getImage(0x5000);
				if (groundImages[0] == null)
					groundImages[0] = ImageLoader.getImage(0x5001);
				if (groundImages[1] == null)
					groundImages[1] = ImageLoader.getImage(0x5002);
				if (groundImages[2] == null)
					groundImages[2] = groundImages[0];
				break;
			case 1:
				if (floorTile == null)
					floorTile = ImageLoader.getImage(0x0C04);
				if (bgImages[0] == null)
					bgImages[0] = ImageLoader.getImage(0x5402);
				if (groundImages[0] == null)
					groundImages[0] = ImageLoader.getImage(0x5400);
				if (groundImages[1] == null)
					groundImages[1] = ImageLoader.getImage(0x5401);
				if (groundImages[2] == null)
					groundImages[2] = groundImages[0];
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Nulls every level image and band so loadImages reloads them; the static backdrop and icon
	 * images are kept.
	 */
	void releaseImages() {
		if (healthFrame != null) {
			healthFrame = null;
		}
		if (dialogImage != null) {
			dialogImage = null;
		}
		if (overlayImage != null) {
			overlayImage = null;
		}
		if (bgImages != null) {
			for (int i = 0; i < 1; i++) {
				bgImages[i] = null;
			}
		}
		if (bgBands != null) {
			for (int i = 0; i < 2; i++) {
				bgBands[i] = null;
			}
		}
		if (groundImages != null) {
			for (int i = 0; i <= 2; i++) {
				groundImages[i] = null;
			}
		}
		if (groundBands != null) {
			for (int i = 0; i < 2; i++) {
				groundBands[i] = null;
			}
		}
		if (floorTile != null) {
			floorTile = null;
		}
		if (bonusImage != null) {
			bonusImage = null;
		}
		if (transitionImage != null) {
			transitionImage = null;
		}
	}

	/**
	 * Returns a value in lowerBound..upperBound inclusive: for (3, 5) the remainder by 3 lies in
	 * -2..2, abs gives 0..2 and adding 3 gives 3..5; (0, 0) always gives 0.
	 */
	public static int randomInt(int lowerBound, int upperBound) {
		return Math.abs(rng.nextInt() % (upperBound + 1 - lowerBound)) + lowerBound;
	}

	/**
	 * Places enemy i: on normal levels with type stats, a random height and a start off the right
	 * edge; on story boss levels as the boss at the right edge.
	 */
	void spawnEnemy(int type, int i) {
		if (GameState.level != 12 && GameState.level != 4 && GameState.level != 8 || GameState.gameMode == 1) {
			int minY = ScreenLayout.topLimit;
			if (iconHeight <= 0)
				iconHeight = 50;
			// maxY is the lowest spawn line: groundY less the height of hit box 2 and iconHeight.
			int maxY = ScreenLayout.groundY - player.hitBoxes[2].height - iconHeight;
			int enemyMinSpeed = enemySpeed;
			int enemyMaxSpeed = enemySpeed;
			// State 1 uses the fixed speed range 8 to 13 instead of enemySpeed.
			if (GameState.state == 1) {
				enemyMinSpeed = 8;
				enemyMaxSpeed = 13;
				if (iconHeight <= 0)
					iconHeight = 50;
				maxY = ScreenLayout.groundY - player.hitBoxes[2].height - iconHeight;
			}

			// Types 0 and 1 have 1 health, type 2 has 2; speed is drawn from the range.
			switch (type) {
			case 0:
				enemies[i].health = 1;
				enemies[i].speed = randomInt(enemyMinSpeed, enemyMaxSpeed);
				enemies[i].behavior = 0;
				enemies[i].anim = 1;
				break;
			case 1:
				enemies[i].health = 1;
				enemies[i].speed = randomInt(enemyMinSpeed, enemyMaxSpeed);
				enemies[i].behavior = 0;
				enemies[i].anim = 3;
				break;
			case 2:
				enemies[i].health = 2;
				enemies[i].speed = randomInt(enemyMinSpeed, enemyMaxSpeed);
				enemies[i].behavior = 0;
				enemies[i].anim = 4;
				break;
			default:
				break;
			}

			// Enemy 0's height decides the half: if it is in the upper half, enemy i goes to the
			// lower half, and the reverse.
			int position = maxY - enemySprites.frames[enemies[i].anim].height;
			int pos = 0;
			if (pos < enemyCount) {
				// Spawn in the half away from the first enemy.
				if (enemies[pos].alive) {
					if (enemies[pos].bounds.y <= minY + (position - minY >> 1))
						enemies[i].bounds.y = randomInt(minY + (position - minY >> 1), position);
					else
						enemies[i].bounds.y = randomInt(minY, minY + (position - minY >> 1));
				} else
					enemies[i].bounds.y = randomInt(minY, position);
			}

			// The start is past the right edge by the sprite width plus a gap that grows with
			// level: a 240 px screen on level 3 draws from 15 to 30 + 15 * 4 = 90.
			enemies[i].bounds.x = GameState.screenWidth + enemySprites.frames[enemies[i].anim].width
					+ randomInt(GameState.screenWidth >> 4,
							(GameState.screenWidth >> 3) + (GameState.screenWidth >> 4) * (GameState.level + 1));
			enemies[i].bounds.width = enemySprites.frames[enemies[i].anim].width;
			enemies[i].bounds.height = enemySprites.frames[enemies[i].anim].height;
			enemies[i].frame = 0;
			enemies[i].alive = true;

			// Shooting types get their three shot slots reset to 9 x 8 boxes.
			if (type != 0) {
				for (int j = 0; j < 3; j++) {
					enemies[i].shots[j].active = false;
					enemies[i].shots[j].timer = 0;
					enemies[i].shots[j].bounds.x = enemies[i].bounds.x;
					enemies[i].shots[j].bounds.y = enemies[i].bounds.y
							+ enemySprites.frames[4 + GameState.theme * 3].height / 2;
					enemies[i].shots[j].bounds.width = 9;
					enemies[i].shots[j].bounds.height = 8;
				}
			}

			// Every overlapping pair among all enemies pushes enemy i 100 px further right, even
			// when i is not in the pair.
			for (int j = 0; j < enemyCount - 1; j++) {
				Bounds bx = new Bounds();
				for (int k = j + 1; k < enemyCount; k++) {
					bx.x = enemies[j].bounds.x;
					bx.y = enemies[j].bounds.y;
					bx.width = enemies[j].bounds.width;
					bx.height = enemies[j].bounds.height;
					if (intersects(bx, enemies[k].bounds)) {
						enemies[i].bounds.x += 100;
					}
				}
			}
			return;
		}

		// Boss setup
		enemies[i].health = 50;
		enemies[i].speed = 0;
		enemies[i].behavior = 3;

		// The boss has 50 health, no speed, and its attack anim by level: 12, 15 or 19.
		if (GameState.level == 4)
			enemies[i].anim = 12;
		else if (GameState.level == 8)
			enemies[i].anim = 15;
		else if (GameState.level == 12)
			enemies[i].anim = 19;

		// On level 4 the boss is shifted right by width / 16 - width / 128: a 128 px frame moves 8
		// - 1 = 7 px.
		if (GameState.level == 4)
			enemies[i].bounds.x = GameState.screenWidth - enemySprites.frames[enemies[i].anim].width
					+ (enemySprites.frames[enemies[i].anim].width >> 4)
					- (enemySprites.frames[enemies[i].anim].width >> 7);
		else
			enemies[i].bounds.x = GameState.screenWidth - enemySprites.frames[enemies[i].anim].width;
		enemies[i].bounds.y = (GameState.screenHeight - enemySprites.frames[enemies[i].anim].height) / 2;
		enemies[i].bounds.width = enemySprites.frames[enemies[i].anim].width;
		enemies[i].bounds.height = enemySprites.frames[enemies[i].anim].height;
		enemies[i].frame = 0;

		for (int j = 0; j < 3; j++) {
			enemies[i].shots[j].active = false;
			enemies[i].shots[j].timer = 0;
			enemies[i].shots[j].bounds.x = enemies[i].bounds.x;
			enemies[i].shots[j].bounds.y = enemies[i].bounds.y + enemySprites.frames[enemies[i].anim].height / 2 + 20;
			enemies[i].shots[j].bounds.width = 9;
			enemies[i].shots[j].bounds.height = 8;
		}

		Region shotRegion = new Region();
		Region hurtOffsetRegion = new Region();
		if (GameState.level == 4)
			shotRegion = enemySprites.getRegion(enemies[i].spriteId, enemies[i].anim, enemies[i].frame, 27,
					enemies[i].bounds.x, enemies[i].bounds.y);
		else if (GameState.level == 8)
			shotRegion = enemySprites.getRegion(enemies[i].spriteId, enemies[i].anim, enemies[i].frame, 50,
					enemies[i].bounds.x, enemies[i].bounds.y);
		else if (GameState.level == 12) {
			shotRegion = enemySprites.getRegion(enemies[i].spriteId, enemies[i].anim, 1, 27, enemies[i].bounds.x,
					enemies[i].bounds.y);
			hurtOffsetRegion = enemySprites.getRegion(enemies[i].spriteId, enemies[i].anim, 1, 62,
					enemies[i].bounds.x, enemies[i].bounds.y);
		}

		// The attackBox spans from the boss's left edge to the x of its shot region and takes that
		// region's y and height.
		enemies[i].attackBox.x = enemies[i].bounds.x;
		enemies[i].attackBox.y = shotRegion.y;
		enemies[i].attackBox.width = shotRegion.x - enemies[i].bounds.x;
		enemies[i].attackBox.height = shotRegion.height;
		// hurtOffsetX stays 0 except on level 12.
		hurtOffsetX = hurtOffsetRegion.width;
		enemies[i].alive = true;
	}

	/**
	 * The condition reduces to powerMode and an active shot; each active shot counts once per
	 * drawn frame, so three shots reach 100 three times as fast.
	 */
	void updatePowerTimer(Graphics g) {
		for (int i = 0; i < ScreenLayout.shotCount; i++) {
			if ((!player.shots[i].active || powerMode) && powerMode && player.shots[i].active) {
				powerTimer++;
				if (powerTimer >= 100) {
					powerMode = false;
					powerTimer = 0;
				}
			}
		}
	}

	void releaseShooterSprites() {
		if (shooterSprites != null) {
			shooterSprites.release();
			shooterSprites = null;
		}
	}

	/** Moves the boss vertically towards the player. */
	void trackPlayer() {
		// ofx shifts the boss's reference y per level. It moves down 3 px while the player's mark
		// (hit box 0 y plus a quarter of the two hit-box heights) is below it, and up while a mark
		// using half the heights is at or above it; between the two marks it stays still. Downward
		// moves stop at endPos.
		for (int i = 0; i < 1; i++) {
			if (enemies[i].anim == 12 || enemies[i].anim == 15 || enemies[i].anim == 19) {
				int ofx = 0;
				if (GameState.level == 4)
					ofx = 20;
				else if (GameState.level == 8)
					ofx = 102;
				else if (GameState.level == 12)
					ofx = 10;
				if (player.hitBoxes[0].y + (player.hitBoxes[0].height + player.hitBoxes[1].height >> 2)
						> enemies[i].bounds.y + ofx) {
					enemies[i].bounds.y += 3;
					int endPos = GameState.screenHeight;
					if (GameState.screenHeight > 220)
						endPos = ScreenLayout.groundY - (player.bounds.height << 1);
					if (enemies[i].bounds.y < endPos)
						enemies[i].attackBox.y += 3;
					if (enemies[i].bounds.y > endPos) {
						enemies[i].bounds.y = endPos;
					}
				} else if (player.hitBoxes[0].y + (player.hitBoxes[0].height + player.hitBoxes[1].height) / 2
						<= enemies[i].bounds.y + ofx) {
					enemies[i].bounds.y -= 3;
					enemies[i].attackBox.y -= 3;
				}
			}
		}
	}

	/**
	 * Places power-up slot i by type; the first spawn of each type per mode shows its hint by
	 * switching to state 5.
	 */
	void spawnShooter(int type, int i) {
		int top = 0;
		int minY = groundImages[0].getHeight();
		if (iconHeight <= 0)
			iconHeight = 50;
		int maxY = ScreenLayout.groundY - player.hitBoxes[2].height - (iconHeight << 1);
		if (GameState.gameMode == 1) {
			if (iconHeight <= 0)
				iconHeight = 50;
			maxY = ScreenLayout.groundY - player.hitBoxes[2].height - (iconHeight << 1);
		}
		// The hint text is set on every spawn, but the state switch to 5 happens only the first
		// time.
		switch (type) {
		case 0: {
			if (GameState.level != 12 || GameState.level != 4 || GameState.level != 8 || GameState.gameMode == 1) {
				if (hintThreeShown == 0 && GameState.gameMode == 0) {
					GameState.state = 5;
					hintThreeShown = 1;
				} else if (hintFourShown == 0 && GameState.gameMode == 1) {
					GameState.state = 5;
					hintFourShown = 1;
				}
				messageId = 59;
				int rows = (ScreenLayout.healthHintHeight - (GameState.frameImage.getHeight() << 1))
						/ GameState.lineHeight - 1;
				game.hud.setTextId(messageId, rows);
			}
			shooters[i].speed = randomInt(7, 10);
			shooters[i].anim = 0;
			// Type 0 starts three screen widths to the right on level 8 and beyond and four widths
			// before that; types 1 and 2 always start at three.
			if (GameState.level >= 8)
				shooters[i].bounds.x = GameState.screenWidth * 3;
			else
				shooters[i].bounds.x = GameState.screenWidth * 4;
			shooters[i].bounds.width = shooterSprites.frames[0].width;
			shooters[i].bounds.height = shooterSprites.frames[0].height;
			shooters[i].frame = 0;
			shooters[i].alive = true;
			shooters[i].touched = false;
			break;
		}
		case 1: {
			if (hintFiveShown == 0 && GameState.gameMode == 0) {
				GameState.state = 5;
				hintFiveShown = 1;
			} else if (hintSixShown == 0 && GameState.gameMode == 1) {
				GameState.state = 5;
				hintSixShown = 1;
			}
			messageId = 61;
			int rows = (ScreenLayout.powerHintHeight - (GameState.frameImage.getHeight() << 1)) / GameState.lineHeight
					- 1;
			game.hud.setTextId(messageId, rows);
			shooters[i].speed = randomInt(7, 10);
			shooters[i].anim = 1;
			shooters[i].bounds.x = GameState.screenWidth * 3;
			shooters[i].bounds.width = shooterSprites.frames[1].width;
			shooters[i].bounds.height = shooterSprites.frames[1].height;
			shooters[i].frame = 0;
			shooters[i].alive = true;
			shooters[i].touched = false;
			break;
		}
		case 2: {
			if (hintSevenShown == 0 && GameState.gameMode == 0) {
				GameState.state = 5;
				hintSevenShown = 1;
			} else if (hintEightShown == 0 && GameState.gameMode == 1) {
				GameState.state = 5;
				hintEightShown = 1;
			}
			messageId = 60;
			int rows = (ScreenLayout.stunHintHeight - (GameState.frameImage.getHeight() << 1)) / GameState.lineHeight
					- 1;
			game.hud.setTextId(messageId, rows);
			shooters[i].speed = randomInt(7, 10);
			shooters[i].anim = 2;
			shooters[i].bounds.x = GameState.screenWidth * 3;
			shooters[i].bounds.width = shooterSprites.frames[2].width;
			shooters[i].bounds.height = shooterSprites.frames[2].height;
			shooters[i].frame = 0;
			shooters[i].alive = true;
			shooters[i].touched = false;
			break;
		}
		default:
			break;
		}
		// The y range runs from the ground image height to maxY less the sprite height, with the
		// same half-split as spawnEnemy.
		int position = maxY - shooterSprites.frames[shooters[i].anim].height;
		if (top < 1) {
			if (shooters[top].alive) {
				if (shooters[top].bounds.y <= minY + (position - minY >> 1))
					shooters[i].bounds.y = randomInt(minY + (position - minY >> 1), position);
				else
					shooters[i].bounds.y = randomInt(minY, minY + (position - minY >> 1));
			} else
				shooters[i].bounds.y = randomInt(minY, position);
		}
		// A power-up near a living enemy, within a box enlarged by a third of the screen, is
		// pushed 60 px right and takes that enemy's speed.
		Bounds bx = new Bounds();
		for (int j = 0; j < enemyCount; j++) {
			if (enemies[j].health > 0) {
				bx.x = shooters[i].bounds.x;
				bx.y = shooters[i].bounds.y;
				bx.width = shooters[i].bounds.width + GameState.screenWidth / 3;
				bx.height = shooters[i].bounds.height + GameState.screenHeight / 3;
				if (intersects(enemies[j].bounds, bx)) {
					shooters[i].bounds.x += 60;
					shooters[i].speed = enemies[j].speed;
				}
			}
		}
	}

	public void drawCurtain(Graphics g) {
		// The top curtain grows 3 px per frame up to screenHeight / 4, and the bottom one 5 px up
		// to half the screen less 15. On a 320 px screen they stop at 81 and 145. The intro text
		// and onCommand both wait for curtainTop to reach curtainLimit.
		curtainLimit = GameState.screenHeight >> 2;
		curtainHalf = GameState.screenHeight >> 1;
		int curtainPadding = 15;
		g.setColor(0x000000);
		if (curtainTop < curtainLimit) {
			curtainTop = curtainTop + 3;
		}
		g.fillRect(0, 0, GameState.screenWidth, curtainTop);
		if (curtainBottom < curtainHalf - curtainPadding)
			curtainBottom = curtainBottom + 5;
		g.fillRect(0, GameState.screenHeight - curtainBottom, GameState.screenWidth,
				GameState.screenHeight + curtainBottom);
	}

	/**
	 * Story levels 4 and 8 close the curtain and, once curtainTop reaches curtainLimit, show intro
	 * text 84 or 85; other levels, level 12 included, show a "Level : n" banner two character
	 * heights tall.
	 */
	public void drawStageIntro(Graphics g) {
		if ((GameState.level == 4 || GameState.level == 8) && GameState.gameMode != 1)
			drawCurtain(g);
		if (GameState.level != 4 && GameState.level != 8) {
			int panelHeight2 = game.tileMap.charHeight('R');
			panelWidth = GameState.screenWidth;
			titleY = GameState.screenHeight - GameState.lineHeight >> 1;
			game.tileMap.useSpriteSet(SensorGame.fontSprites);
			drawPanel(g, panelX, (GameState.screenHeight >> 1) - panelHeight2, panelWidth, panelHeight2 << 1);
			game.tileMap.drawString(g, "Level : " + GameState.level, GameState.screenWidth >> 1,
					(GameState.screenHeight >> 1) + 4, Graphics.BASELINE | Graphics.HCENTER);
			engine.drawSoftkeys(-1, -1, g, false);
		} else if (curtainTop >= curtainLimit) {
			if (GameState.level == 4)
				messageId = 84;
			else if (GameState.level == 8)
				messageId = 85;
			int textY = (GameState.screenHeight >> 1) + (GameState.lineHeight << 1);
			int rows = (ScreenLayout.infoPanelHeight - (GameState.frameImage.getHeight() << 1)) / GameState.lineHeight
					+ 2;
			game.hud.setTextId(messageId, rows);
			game.hud.paint(g, textY, true, 1);
			g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
			engine.drawSoftkeys(-1, -1, g, false);
		}
	}

	void clearState() {
	}

	/**
	 * Recomputes HUD positions from icon frame sizes on every drawHud call: slots 0 and 1 at the
	 * bottom left 50 px apart, slots 4 and 5 at the bottom right, slot 6 near the top right and
	 * slot 7 at the top center.
	 */
	public static void loadHudLayout() {
		int gap = 50;
		labelHeightA = hudIcons[2].frameHeight(2);
		labelWidthA = hudIcons[2].frameWidth(2);
		labelHeightB = hudIcons[3].frameHeight(3);
		labelWidthB = hudIcons[3].frameWidth(3);
		hudOffsetX = (hudIcons[3].originX - hudIcons[2].originX) / 2;
		hudOffsetY = (hudIcons[3].originY - hudIcons[2].originY) / 2;
		iconHeight = hudIcons[0].frameHeight(0);
		iconWidth = hudIcons[0].frameWidth(0);
		hudX[4] = GameState.screenWidth - iconImage.getWidth();
		hudY[4] = GameState.screenHeight - labelHeightA - hudPaddingB - 20;
		hudX[5] = GameState.screenWidth - iconImage.getWidth() * 3;
		hudY[5] = hudY[4];
		hudX[0] = 15;
		hudY[0] = GameState.screenHeight - labelHeightA - hudPaddingB;
		hudX[1] = hudX[0] + gap + labelWidthA;
		hudY[1] = GameState.screenHeight - labelHeightA - hudPaddingB;
		hudX[6] = GameState.screenWidth - iconImage.getWidth() - 5;
		hudY[6] = 12;
		hudX[7] = GameState.screenWidth >> 1;
		hudY[7] = 0;
	}

	/**
	 * Draws icon 0 at slot 4, a second copy 100 px to its left while powerFull, and the selected
	 * highlight over slot 4 or 5 after a handled tap.
	 */
	public static void drawHud(Graphics g) {
		loadHudLayout();
		hudIcons[0].draw(g, hudX[4], hudY[4], 0);
		if (powerFull)
			hudIcons[0].draw(g, hudX[4] - 100, hudY[4], 0);
		if (SensorGame.tapHandled && selectedHud == 5)
			hudIcons[selectedSprite].draw(g, hudX[selectedHud], hudY[selectedHud], 0);
		if (SensorGame.tapHandled && selectedHud == 4)
			hudIcons[selectedSprite].draw(g, hudX[selectedHud], hudY[selectedHud], 0);
	}

	/**
	 * Maps a HUD slot to the sprite drawn as its highlight; slot 5 selects sprite 1 only while
	 * powerFull and otherwise keeps the last selection.
	 */
	public static void selectHudIcon(int index) {
		selectedHud = index;
		switch (index) {
		case 0:
			selectedSprite = 3;
			break;
		case 1:
			selectedSprite = 5;
			break;
		case 2:
			selectedSprite = 3;
			break;
		case 3:
			selectedSprite = 3;
			break;
		case 4:
			selectedSprite = 1;
			break;
		case 5:
			if (powerFull)
				selectedSprite = 1;
			break;
		default:
			break;
		}
	}
}
