package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws text with a bitmap font: a sprite set whose sprites are the glyphs of characters 32 to
 * 126 in order. Each glyph's sprite is its whole cell, spacing included.
 */
public class TileMap {

    private ScaledSprite[] glyphs;
    private int height;

    public void useSpriteSet(ScaledSprite[] set) {
        glyphs = set;
        height = 0;
        for (int i = 0; i < set.length; i++)
            if (set[i].height > height)
                height = set[i].height;
    }

    /** The line height of the current font. */
    public int getHeight() {
        return height;
    }

    /** Characters the font lacks draw as a space. */
    private ScaledSprite glyph(char c) {
        int i = c - 32;
        return glyphs[i >= 0 && i < glyphs.length ? i : 0];
    }

    public int charHeight(char c) {
        return glyph(c).height;
    }

    public int stringWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++)
            w += glyph(s.charAt(i)).width;
        return w;
    }

    /** anchor: lcdui's (LEFT, HCENTER, RIGHT with TOP, VCENTER, BOTTOM); 0 is TOP | LEFT. */
    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0)
            x -= stringWidth(s) >> 1;
        else if ((anchor & Graphics.RIGHT) != 0)
            x -= stringWidth(s);
        if ((anchor & Graphics.VCENTER) != 0)
            y -= height >> 1;
        else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
            y -= height;
        for (int i = 0; i < s.length(); i++) {
            ScaledSprite gl = glyph(s.charAt(i));
            gl.draw(g, x, y, 0);
            x += gl.width;
        }
    }

    public void drawChar(Graphics g, char c, int x, int y, int anchor) {
        drawString(g, String.valueOf(c), x, y, anchor);
    }
}
