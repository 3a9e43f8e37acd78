package unnamed;

import javax.microedition.lcdui.Image;

public class SpriteImage {

    public Image image;
    public short width;
    public short height;

    public SpriteImage() {
        destroy();
    }

    public void destroy() {
        image = null;
        width = 0;
        height = 0;
    }

    /**
     * Load image resource by resource ID.
     *
     * @param id    sprite resource ID.
     * @param extra unused parameter.
     * @return true - if image loaded and created successful.
     */
    public boolean load(int id, Object extra) {
        // Cleared first, so a failed load leaves a null image and zero size.
        destroy();
        byte[] data = ImageLoader.readBytes(id);
        GameBase.prepareData(data);
        image = ImageLoader.createImage(id, data);
        if (image != null) {
            // Sizes are stored as short, so dimensions above 32767 wrap.
            width = (short) image.getWidth();
            height = (short) image.getHeight();
            return true;
        }
        return false;
    }
}
