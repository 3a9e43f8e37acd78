/*
 * Holds a rectangle as public x, y, width and height fields; construction and reset both set all
 * four to zero through setBounds.
 */
package unnamed;

public class Region {
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;

    public Region() {
        reset();
    }

    public void reset() {
        setBounds(0, 0, 0, 0);
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
