package unnamed;

/**
 * A shot in flight, the player's or an enemy's.
 */
public class Bullet {
    public boolean active;
    /** Frames since the shot was last fired. */
    public int timer;
    public Bounds bounds = new Bounds();
}
