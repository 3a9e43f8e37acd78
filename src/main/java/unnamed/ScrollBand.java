package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One image of a scrolling background layer and where it is drawn.
 */
public class ScrollBand {
    public Image image;
    public int x;
    public int y;
}
