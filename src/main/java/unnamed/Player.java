package unnamed;

/**
 * The player: position, hit boxes, animation, health and shots.
 */
public class Player {
    public SpriteSheet sprites;
    public int spriteId;
    public Bounds bounds = new Bounds();
    /** Box 0 comes from the sprite data; all three follow the player's moves. */
    public Bounds[] hitBoxes = { new Bounds(), new Bounds(), new Bounds() };
    /** One shot, or three in power mode. */
    public Bullet[] shots = { new Bullet(), new Bullet(), new Bullet() };
    public int shotOffsetX;
    public int shotOffsetY;
    public int anim;
    public int frame;
    public int health;
    /** Set while a hit has landed, until the next attack starts. */
    public boolean hitLocked;

    public void release() {
        shots = null;
        hitBoxes = null;
    }
}
