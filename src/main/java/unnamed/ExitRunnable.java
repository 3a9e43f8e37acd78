package unnamed;

/**
 * Leaves the touch-mode wait (state 23) for play (state 4), off the input thread.
 */
public class ExitRunnable implements Runnable {
    /** The scene is not needed: the state it leaves is shared. */
    public ExitRunnable(PlayScreen screen) {
    }

    public void run() {
        GameState.state = 4;
        GameState.pointerX = -1;
        GameState.pointerY = -1;
    }
}
