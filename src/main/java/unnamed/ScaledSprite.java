package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One sprite of a sprite set: the region originX, originY, width, height of image. Its frames are
 * colour variants of that region (see TintedSprite), so they share its size and place.
 */
public class ScaledSprite {

    public Image image;
    public int originX, originY, width, height;

    ScaledSprite() {
    }

    ScaledSprite(Image image, int x, int y, int w, int h) {
        this.image = image;
        originX = x;
        originY = y;
        width = w;
        height = h;
    }

    public void draw(Graphics g, int x, int y, int frame) {
        g.drawRegion(image, originX, originY, width, height, 0, x + offsetX(frame), y + offsetY(frame),
                Graphics.TOP | Graphics.LEFT);
    }

    public int frameWidth(int frame) {
        return width;
    }

    public int frameHeight(int frame) {
        return height;
    }

    /** Where a frame is drawn from the given point: every frame at that point. */
    public int offsetX(int frame) {
        return 0;
    }

    public int offsetY(int frame) {
        return 0;
    }

    /** A copy resized to percent of this size (nearest pixel), with its own image. */
    public ScaledSprite scale(int percent) {
        int w = width * percent / 100, h = height * percent / 100;
        int[] src = new int[width * height];
        int[] dst = new int[w * h];
        image.getRGB(src, 0, width, originX, originY, width, height);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                dst[y * w + x] = src[y * 100 / percent * width + x * 100 / percent];
        return new ScaledSprite(Image.createRGBImage(dst, w, h, true), 0, 0, w, h);
    }

    /** Gives t this sprite's image and region. */
    void attach(TintedSprite t) {
        t.image = image;
        t.originX = originX;
        t.originY = originY;
        t.width = width;
        t.height = height;
    }

    /** Whether draw covers its whole region; an image sprite may have transparent pixels. */
    public boolean isOpaque() {
        return false;
    }

    /** XORs the colour of the w x h pixels with n's low byte in each channel; twice undoes it. */
    static void xorPixels(int[] pixels, int w, int h, int n) {
        n = (n & 0xFF) * 0x010101;
        for (int i = w * h - 1; i >= 0; i--)
            pixels[i] ^= n;
    }

    /** The same for one byte a pixel. */
    static void xorPixels(byte[] pixels, int w, int h, int n) {
        for (int i = w * h - 1; i >= 0; i--)
            pixels[i] ^= n;
    }
}
