package unnamed;

/**
 * Flags shared between scenes.
 */
public class Flags {
    /** Set once the play scene has been built. */
    public static boolean sceneReady;
}
