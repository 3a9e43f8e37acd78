package unnamed;

/**
 * Holds preferences for the frame rate.
 */
public class FrameSettings {

    /**
     * The desired time between frames.
     */
    public long frameIntervalMs = 10L;

    public boolean fixedStep = false;

    public boolean vsync = true;

    public boolean autoRepeat = true;

    public boolean loopOnce = false;

    public boolean enabled = true;

    /**
     * Copy all values from another instance.
     * @param o
     */
    void copyFrom(FrameSettings o) {
        // All fields are primitives, so after copying, the two instances change independently.
        frameIntervalMs = o.frameIntervalMs;
        fixedStep = o.fixedStep;
        vsync = o.vsync;
        autoRepeat = o.autoRepeat;
        loopOnce = o.loopOnce;
        enabled = o.enabled;
    }

}
