package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws sprite frame regions with Graphics.drawRegion.
 */
public class SpriteRenderer {

    private int offsetX, offsetY;

    /**
     * @param offsetX
     * @param offsetY
     */
    public SpriteRenderer(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Draw the clip region of the image at the given position with the given transform.
     */
    public void drawFrame(Graphics g, SpriteImage clips, int drawX, int drawY, int clipX, int clipY, int clipWidth, int clipHeight, int transform, int entityFrameId) {
        // The anchor is TOP | LEFT, so drawX and drawY place the top-left corner of the
        // transformed region.
        g.drawRegion(clips.image, clipX, clipY, clipWidth, clipHeight, transform, drawX, drawY, Graphics.TOP | Graphics.LEFT);
    }

}
