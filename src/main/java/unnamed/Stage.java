package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A block of text wrapped to a width with the view's font, painted line by line.
 */
public class Stage {

    private SensorGame view;
    Vector lines = new Vector();
    private int width, lineHeight;

    public Stage(SensorGame view) {
        this.view = view;
    }

    public void reset() {
        lines.removeAllElements();
    }

    /**
     * Breaks text at its line breaks, then between words so that each line fits width. A word
     * wider than width keeps a line of its own.
     */
    public void layoutText(TileMap font, String text, int width) {
        reset();
        this.width = width;
        lineHeight = font.getHeight();
        int start = 0;
        while (start <= text.length()) {
            int nl = text.indexOf('\n', start);
            if (nl < 0)
                nl = text.length();
            String line = "";
            int i = start;
            while (i < nl) {
                int sp = text.indexOf(' ', i);
                if (sp < 0 || sp > nl)
                    sp = nl;
                String word = text.substring(i, sp);
                if (line.length() > 0 && font.stringWidth(line + " " + word) > width) {
                    lines.addElement(line);
                    line = word;
                } else {
                    line = line.length() > 0 ? line + " " + word : word;
                }
                i = sp + 1;
            }
            lines.addElement(line);
            start = nl + 1;
        }
    }

    public int getLineCount() {
        return lines.size();
    }

    public int getHeight() {
        return lines.size() * lineHeight;
    }

    /** The width the text was laid out to. */
    public int textWidth() {
        return width;
    }

    /**
     * x, y is the top left of the block; anchor HCENTER centres each line in the width, RIGHT
     * aligns it right, else it starts at x.
     */
    public void paint(Graphics g, int x, int y, int anchor) {
        TileMap font = view.tileMap;
        for (int i = 0; i < lines.size(); i++) {
            String s = (String) lines.elementAt(i);
            int lx = x;
            if ((anchor & Graphics.HCENTER) != 0)
                lx += (width - font.stringWidth(s)) >> 1;
            else if ((anchor & Graphics.RIGHT) != 0)
                lx += width - font.stringWidth(s);
            font.drawString(g, s, lx, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }
}
