package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads images by id from /img/<id>.png and keeps them until flushCache. A sprite set is the
 * image /img/<id>.png cut into equal frames, row by row, whose width and height /img/<id>.txt
 * gives ("8 12"); without that file the whole image is one sprite. A font's sprites are its
 * glyphs for characters 32, 33, ... in order.
 */
public class ImageLoader {

    private static Hashtable cache = new Hashtable();

    /** The image of the given id, or null when it is missing or not an image. */
    public static Image getImage(int id) {
        Image img = (Image) cache.get(new Integer(id));
        if (img == null)
            img = createImage(id, readBytes(id));
        return img;
    }

    public static ScaledSprite[] loadSprites(int id) {
        Image img = getImage(id);
        int w = img.getWidth(), h = img.getHeight();
        byte[] data = read("/img/" + id + ".txt");
        if (data != null) {
            String s = new String(data).trim();
            int sp = s.indexOf(' ');
            w = Integer.parseInt(s.substring(0, sp));
            h = Integer.parseInt(s.substring(sp + 1).trim());
        }
        int cols = img.getWidth() / w;
        ScaledSprite[] set = new ScaledSprite[cols * (img.getHeight() / h)];
        for (int i = 0; i < set.length; i++)
            set[i] = new ScaledSprite(img, i % cols * w, i / cols * h, w, h);
        return set;
    }

    /** The bytes of image resource id, or null when there is none. */
    public static byte[] readBytes(int id) {
        return read("/img/" + id + ".png");
    }

    /** Decodes data into the image of the given id and caches it; null when it cannot. */
    public static Image createImage(int id, byte[] data) {
        if (data == null)
            return null;
        try {
            Image img = Image.createImage(data, 0, data.length);
            cache.put(new Integer(id), img);
            return img;
        } catch (Exception e) {
            return null;
        }
    }

    /** Drops the cached images, so those nobody else holds can be freed. */
    public static void flushCache() {
        cache.clear();
    }

    private static byte[] read(String name) {
        InputStream in = ImageLoader.class.getResourceAsStream(name);
        if (in == null)
            return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
