/*
 * Keeps up to eight scenes by id and shows at most one of them at a time. setEnabled switches
 * scenes: the old one is hidden, paused and unfocused, then the new one is shown, focused and
 * unpaused. Keys and paints go only to the active scene. The paused flag blocks keys but not
 * painting. The constructor puts itself in BaseScene's static field so that scenes can reach it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Keeps the registered scenes, shows one at a time and hands it keys and paints.
 */
public class SceneManager {

    /**
     * Ids index this array directly, so only ids 0 to 7 work; registering a larger id throws.
     */
    private final BaseScene[] scenes = new BaseScene[8];
    /**
     * -1 means no scene is shown; getScene then gives null and keys and paints are dropped.
     */
    private int active = -1;
    private boolean paused;

    public SceneManager() {
        BaseScene.sceneManager = this;
    }

    /**
     * id is not used: one static state is shared by every scene.
     */
    public void bindState(int id, GameState state) {
        BaseScene.sharedState = state;
    }

    public void register(int id, BaseScene scene, FrameSettings settings) {
        scenes[id] = scene;
        if (settings != null) {
            scene.frameSettings.copyFrom(settings);
        }
    }

    /** Enabling shows the scene in place of the active one; disabling the active one hides it. */
    public void setEnabled(int id, boolean enabled) {
        // Disabling a scene that is not active changes nothing: with 1 active, setEnabled(3,
        // false) returns, while setEnabled(1, false) leaves no scene shown.
        if (enabled || id == active) {
            BaseScene old = active < 0 ? null : scenes[active];
            if (old != null) {
                old.visible = false;
                old.onPauseChanged(true);
                old.onFocusChanged(false);
            }
            active = enabled ? id : -1;
            // Any switch clears a pause made by pauseActive.
            paused = false;
            BaseScene scene = getScene();
            if (scene != null) {
                scene.visible = true;
                scene.onShow();
                scene.onFocusChanged(true);
                scene.onPauseChanged(false);
            }
        }
    }

    public void setScene(int id, boolean enabled) {
        setEnabled(id, enabled);
    }

    public int getActiveScene() {
        return active;
    }

    private BaseScene getScene() {
        return active < 0 ? null : scenes[active];
    }

    /** Between frames of the active scene, in ms. */
    long frameInterval() {
        BaseScene scene = getScene();
        return scene == null ? 10L : scene.frameSettings.frameIntervalMs;
    }

    /** A pressed code goes to the active scene's onKeyPressed, then to its onCommand. */
    public void keyPressed(int code) {
        BaseScene scene = getScene();
        if (scene != null && !paused) {
            scene.lastCommand = code;
            scene.onKeyPressed(code);
            scene.onCommand(code);
        }
    }

    public void keyReleased(int code) {
        BaseScene scene = getScene();
        if (scene != null && !paused) {
            scene.onKeyReleased(code);
        }
    }

    public void paint(Graphics g) {
        BaseScene scene = getScene();
        // Not checking paused here lets a paused scene still draw.
        if (scene != null && scene.visible) {
            scene.onPaint(g);
            scene.onOverlayPaint(g);
        }
    }

    public void pauseActive() {
        BaseScene scene = getScene();
        if (scene != null && !paused) {
            paused = true;
            scene.onPauseChanged(true);
        }
    }

    public void resume() {
        BaseScene scene = getScene();
        if (scene != null && paused) {
            paused = false;
            scene.onPauseChanged(false);
        }
    }
}
