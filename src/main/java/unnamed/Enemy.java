package unnamed;

/**
 * An enemy, or on boss levels the boss.
 */
public class Enemy {
    public int spriteId;
    public Bounds bounds = new Bounds();
    /** The boss's reach, from its left edge to a region of its sprite data. */
    public Bounds attackBox = new Bounds();
    public Bullet[] shots = { new Bullet(), new Bullet(), new Bullet() };
    /** 0, 1 and 2 for the ordinary kinds, 4 for a boss. */
    public byte type;
    public byte anim;
    public int frame;
    public int health;
    public int speed;
    public int behavior;
    public boolean alive;

    public void release() {
        shots = null;
    }
}
