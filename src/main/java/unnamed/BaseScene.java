package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for scenes driven by SceneManager. Every hook is empty, so subclasses override only what
 * they need.
 */
public class BaseScene {

    protected FrameSettings frameSettings;
    static SceneManager sceneManager;
    public static Object sharedState;
    int pendingCommand = 0;
    int lastCommand = -1;
    boolean visible = true;
    int transitionStep = 0;

    public BaseScene() {
        frameSettings = new FrameSettings();
    }

    public void destroy() {

    }

    protected void onShow() {
    }

    protected void onFocusChanged(boolean focused) {
    }

    protected void onPauseChanged(boolean paused) {
    }

    protected void onKeyPressed(int keyCode) {
    }

    protected void onKeyReleased(int keyCode) {
    }

    protected void onCommand(int command) {
    }

    protected void onPaint(Graphics g) {
    }

    protected void onOverlayPaint(Graphics g) {
    }


    /**
     * Asks the SceneManager to set the given scene and records it as the current scene kind.
     *
     * @param sceneId  the assigned ID of the target scene
     * @param enabled
     */
    public void setScene(int sceneId, boolean enabled) {
        if (sceneManager != null) {
            sceneManager.setScene(sceneId, enabled);
        }
        // sceneKind is updated even without a SceneManager, and SensorGame routes input by it.
        GameState.sceneKind = (byte) sceneId;
    }

    protected Object getSharedState() {
        return sharedState;
    }

}
