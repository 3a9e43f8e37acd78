package unnamed;

/**
 * Holds an animation, its state and its stage.
 */
public class ResourceHolder {

    Bounds animation;
    byte stateIndex;
    boolean looping, finished;
    Stage stage;

    /**
     * Only clears references. A second call changes nothing.
     */
    public void release() {
        if (animation != null) animation = null;
        if (stage != null) stage = null;
    }
}
