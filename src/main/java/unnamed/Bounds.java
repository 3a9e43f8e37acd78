/*
 * Paints a rectangle filled or outlined in one colour, using the x, y, width and height of the
 * Bounds passed in as b, not those of this object.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A rectangle that can paint a rectangle filled or outlined.
 */
public class Bounds extends Region {

    public Bounds() {
    }

    public Bounds(int x, int y, int w, int h) {
        setBounds(x, y, w, h);
    }

    public void fill(Graphics g, Bounds b, int color) {
        g.setColor(color);
        g.fillRect(b.x, b.y, b.width, b.height);
    }

    public void outline(Graphics g, Bounds b, int color) {
        g.setColor(color);
        g.drawRect(b.x, b.y, b.width, b.height);
    }
}
