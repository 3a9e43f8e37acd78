/*
 * Keeps an ARGB copy of a source sprite's pixels and draws it with drawRGB, recomputing tint and
 * alpha only when they change. The constructor attaches to the source and copies its region with
 * getRGB. drawAt compares the requested frame index with tint and alpha with appliedAlpha, and
 * calls applyTint or applyAlpha as needed; both rewrite the shared pixels array and, when present,
 * alphaChannel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class TintedSprite extends ScaledSprite {

    /**
     * As an unsigned byte, -1 is 255, full opacity; a value of 0 stops drawing altogether.
     */
    private byte alpha = -1;
    private byte appliedAlpha;
    private byte tint;

    private int[] pixels;
    private byte[] alphaChannel;

    TintedSprite(ScaledSprite source) {
        source.attach(this);
        init(source);
    }

    private TintedSprite() {
    }

    private void init(ScaledSprite source) {
        ImageLoader.flushCache();
        pixels = new int[width * height];
        GameBase.getRGB(source.image, pixels, 0, width, source.originX, source.originY, width, height);
    }

    /**
     * The first non-opaque request runs buildAlphaChannel and records 255 as applied. With
     * per-pixel alpha, the top bytes are rescaled: alpha 127 gives a factor of 128 << 16, which
     * turns a source alpha of 255 into 127. Without per-pixel alpha, XOR flips each top byte from
     * the applied value to the new one, skipping the 0xFF00FF transparent markers.
     */
    private void applyAlpha() {
        int i;
        if (alpha == 0)
            return;
        if (appliedAlpha == 0) {
            if ((alpha & 0xFF) == 255)
                return;
            buildAlphaChannel();
            appliedAlpha = -1;
        }
        if (alphaChannel != null) {
            int factor = ((alpha & 0xFF) + 1) << 16;
            for (i = pixels.length - 1; i >= 0; i--)
                pixels[i] = (((alphaChannel[i] & 0xFF) * factor) & 0xFF000000) | (pixels[i] & 0x00FFFFFF);
        } else {
            int mask = (alpha ^ appliedAlpha) << 24;
            for (i = pixels.length - 1; i >= 0; i--) {
                if (pixels[i] == 0xFF00FF)
                    continue;
                pixels[i] ^= mask;
            }
        }
        appliedAlpha = alpha;
    }

    /**
     * Keeps a copy of the alpha bytes only if some pixel is partly transparent; otherwise it sets
     * each pixel to fully opaque or to the 0xFF00FF marker.
     */
    private void buildAlphaChannel() {
        int a, i;
        boolean hasAlpha = false;
        for (i = pixels.length - 1; i >= 0; i--) {
            a = pixels[i] >>> 24;
            if (a == 0 || a == 255)
                continue;
            hasAlpha = true;
            break;
        }
        if (hasAlpha) {
            alphaChannel = new byte[pixels.length];
            for (i = pixels.length - 1; i >= 0; i--)
                alphaChannel[i] = (byte) (pixels[i] >>> 24);
        } else {
            for (i = pixels.length - 1; i >= 0; i--) {
                a = pixels[i];
                if ((a & 0xFF000000) != 0)
                    pixels[i] = 0xFF000000 | (a & 0x00FFFFFF);
                else
                    pixels[i] = 0xFF00FF;
            }
        }
    }

    public void draw(Graphics g, int x, int y, int frameIndex) {
        if (alpha == 0)
            return;
        drawAt(g, x + offsetX(frameIndex), y + offsetY(frameIndex), frameIndex);
    }

    private void drawAt(Graphics g, int x, int y, int frameIndex) {
        if (tint != frameIndex)
            applyTint(frameIndex);
        if (alpha != appliedAlpha)
            applyAlpha();
        GameBase.drawRGB(g, pixels, 0, width, x, y, width, height, true);
    }

    public void setAlpha(int v) {
        alpha = (byte) v;
    }

    public ScaledSprite getSelf() {
        return this;
    }

    private void applyTint(int n) {
        // Passes tint ^ n, which combines the applied and the requested value in one pass.
        xorPixels(pixels, width, height, tint ^ n);
        if (alphaChannel != null)
            xorPixels(alphaChannel, width, height, tint ^ n);
        tint = (byte) n;
    }

    public final boolean isOpaque() {
        return true;
    }
}
