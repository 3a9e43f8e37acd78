/*
 * Counts ticks to produce a frame rate once per window (one second by default) and records the
 * milliseconds between consecutive ticks, which getDeltaMs returns. The constructor sets the
 * window before reset, so the first tick measures from construction.
 */
package unnamed;

/**
 * Tracks frame timing over a time window.
 * <p/>
 * Can be used to determine fps and the delta-time between ticks.
 */
public class FpsCounter {

    private int windowMs;
    private int framesInWindow;
    private long windowStartMs;
    private long lastTickMs;

    private int msPerSecond = 1000, deltaMs, deltaScaled, fpsResult, accumulatedTime;

    public FpsCounter() {
        setWindowSeconds(1);
        reset();
    }

    public void reset() {
        framesInWindow = 0;
        windowStartMs = lastTickMs = System.currentTimeMillis();
        accumulatedTime = 0;
    }

    public void setWindowSeconds(int windowSeconds) {
        this.windowMs = msPerSecond * windowSeconds;
    }

    public int getDeltaMs() {
        return deltaMs;
    }

    public void tick() {
        final long t = System.currentTimeMillis();

        framesInWindow++;
        // The window closes on the first tick strictly past windowMs: 62 ticks with 1005 ms
        // elapsed give 62 * 1000 / 1005 = 61 fps.
        if (t - windowStartMs > windowMs) {
            long elapsed = t - windowStartMs;
            if (elapsed > 0) {
                fpsResult = (int) (framesInWindow * msPerSecond / elapsed);
            }
            framesInWindow = 0;
            windowStartMs = t;
        }


        deltaMs = (int) (t - lastTickMs);
        deltaScaled = deltaMs * MathUtil.parseScale("0.001");
        lastTickMs = t;
        accumulatedTime += deltaScaled;
    }
}
