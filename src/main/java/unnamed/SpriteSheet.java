package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Animations cut from a sheet image, read from /data/<id>.txt: whole numbers, '#' starts a
 * comment. First the number of animations, then per animation "frames width height x y" (its
 * frames lie side by side from x, y). Then the number of regions, then per region
 * "anim frame id x y width height" (frame -1: every frame), placed from the frame's top left.
 */
public class SpriteSheet {

    /** Per animation. */
    public static class Anim {
        public int frameCount;
        public int width;
        public int height;
        int x;
        int y;
    }

    public Anim[] frames;
    Image[] images;
    int[] regions;

    public void loadImages(int[] ids) {
        images = new Image[ids.length];
        for (int i = 0; i < ids.length; i++)
            images[i] = ImageLoader.getImage(ids[i]);
    }

    public void loadData(int id) {
        int[] v = readNumbers("/data/" + id + ".txt");
        int p = 0;
        frames = new Anim[v[p++]];
        for (int i = 0; i < frames.length; i++) {
            Anim a = frames[i] = new Anim();
            a.frameCount = v[p++];
            a.width = v[p++];
            a.height = v[p++];
            a.x = v[p++];
            a.y = v[p++];
        }
        regions = new int[v[p++] * 7];
        System.arraycopy(v, p, regions, 0, regions.length);
    }

    /** Region regionId of the frame, moved by x, y; an empty one at x, y when there is none. */
    public Region getRegion(int spriteId, int anim, int frame, int regionId, int x, int y) {
        Region r = new Region();
        r.setBounds(x, y, 0, 0);
        for (int i = 0; i < regions.length; i += 7) {
            if (regions[i] == anim && (regions[i + 1] == frame || regions[i + 1] == -1) && regions[i + 2] == regionId) {
                r.setBounds(x + regions[i + 3], y + regions[i + 4], regions[i + 5], regions[i + 6]);
                break;
            }
        }
        return r;
    }

    /** Draws a frame with its top left at x, y, mirrored when flip is set; flags and scale are not used. */
    public void draw(Graphics g, int flags, boolean flip, int anim, int frame, int x, int y, int scale) {
        Anim a = frames[anim];
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, a.width, a.height);
        int sx = a.x + frame * a.width;
        if (flip)
            g.drawRegion(images[0], sx, a.y, a.width, a.height, Sprite.TRANS_MIRROR, x, y, Graphics.TOP | Graphics.LEFT);
        else
            g.drawImage(images[0], x - sx, y - a.y, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }

    public void release() {
        images = null;
        frames = null;
        regions = null;
    }

    private static int[] readNumbers(String name) {
        int[] v = new int[64];
        int n = 0;
        try {
            InputStream in = SpriteSheet.class.getResourceAsStream(name);
            int num = 0, sign = 0;
            boolean comment = false;
            for (int c = in.read();; c = in.read()) {
                if (c == '#')
                    comment = true;
                else if (c == '\n')
                    comment = false;
                if (!comment && c == '-')
                    sign = -1;
                else if (!comment && c >= '0' && c <= '9') {
                    num = num * 10 + c - '0';
                    sign = sign == 0 ? 1 : sign;
                } else if (sign != 0) {
                    if (n == v.length) {
                        int[] w = new int[n * 2];
                        System.arraycopy(v, 0, w, 0, n);
                        v = w;
                    }
                    v[n++] = sign * num;
                    num = 0;
                    sign = 0;
                }
                if (c < 0)
                    break;
            }
            in.close();
        } catch (Exception e) {
        }
        return v;
    }
}
