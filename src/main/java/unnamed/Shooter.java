package unnamed;

/**
 * A pickup drifting in from the right: type 0 heals, 1 powers up, 2 stuns.
 */
public class Shooter {
    public Bounds bounds = new Bounds();
    public byte type;
    /** The type while drifting, 3 once collected. */
    public int anim;
    public int frame;
    public int speed;
    public int health;
    public boolean alive;
    public boolean touched;
}
