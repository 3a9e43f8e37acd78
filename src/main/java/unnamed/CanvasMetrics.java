package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Numbered menu screens, shared by MainMenu and PlayScreen's in-game menu. Each screen has a
 * title, rows of entries with one highlighted, its next and back screens and two soft keys; a
 * screen without entries shows a text instead. Rows sit menuGap apart from menuTop, and those
 * that do not fit scroll with the highlight from cursor, the first row shown.
 */
public class CanvasMetrics {

    public static int layoutX;
    public static int margin = 10;
    public static int padding = 4;
    public static int textHeight;
    public static int textTop;
    public static int textY;

    /** One screen: its highlighted entry and what addMenuItems gave it. */
    public static class Menu {
        public int selected;
        int title = -1, count, next = -1, back = -1, left = -1, right = -1;

        public void reset() {
            selected = 0;
        }
    }

    /** An entry: action is its label id, target the screen it opens (-1 none). */
    public static class Entry {
        public int action = -1;
        public int target = -1;
    }

    public Menu[] items;
    public Entry[] entries = new Entry[0];
    public int cursor;
    public Region layout = new Region();
    int mode;
    int focus;
    GameState game;

    public CanvasMetrics(GameState game) {
        this.game = game;
    }

    /** style: bit 1 draws the title, 2 the highlight, 4 the soft keys. */
    public void reset(int style, int screens) {
        mode = style;
        items = new Menu[screens];
        for (int i = 0; i < screens; i++)
            items[i] = new Menu();
        layout.setBounds(0, SensorGame.menuTop, GameState.screenWidth, GameState.screenHeight - SensorGame.menuTop);
        cursor = 0;
    }

    public void setMode(int style) {
        mode = style;
    }

    /** A vertical offset for the rows. */
    public void setFocus(int offset) {
        focus = offset;
    }

    public void reserveItems(int n) {
        entries = new Entry[n];
        for (int i = 0; i < n; i++)
            entries[i] = new Entry();
    }

    public void addMenuItems(int screen, int[] ids, int[] targets, int titleId, int unused, int count,
            int nextScreen, int backScreen, int leftSoft, int rightSoft) {
        Menu m = items[screen];
        m.title = titleId;
        m.count = count < 0 ? 0 : count;
        m.next = nextScreen;
        m.back = backScreen;
        m.left = leftSoft;
        m.right = rightSoft;
        for (int i = 0; i < m.count; i++) {
            entries[i].action = ids[i];
            entries[i].target = targets[i];
        }
        if (m.selected >= m.count)
            m.selected = 0;
        SensorGame.selectedMenuItem = m.selected;
    }

    /** Lays the rows out and puts their tap areas in SensorGame.menuButtonY. */
    public void addMenuSlots(int screen, int[] ids, int count) {
        SensorGame.menuButtonY = new int[count];
        cursor = 0;
        place(screen);
    }

    int rowsShown() {
        return (GameState.screenHeight - SensorGame.menuTop - focus) / SensorGame.menuGap;
    }

    /** Moves cursor so the highlight shows; rows not shown get no tap area. */
    void place(int screen) {
        int sel = items[screen].selected;
        int shown = rowsShown();
        if (sel < cursor)
            cursor = sel;
        else if (sel >= cursor + shown)
            cursor = sel - shown + 1;
        int[] y = SensorGame.menuButtonY;
        for (int i = 0; i < y.length; i++)
            y[i] = i < cursor || i >= cursor + shown ? -10000
                    : SensorGame.menuTop + focus + (i - cursor) * SensorGame.menuGap;
    }

    public void scrollUp(int screen) {
        move(screen, -1);
    }

    public void scrollDown(int screen) {
        move(screen, 1);
    }

    /** The highlight wraps at both ends. */
    void move(int screen, int step) {
        Menu m = items[screen];
        if (m.count == 0)
            return;
        m.selected = (m.selected + step + m.count) % m.count;
        SensorGame.selectedMenuItem = m.selected;
        if (SensorGame.menuButtonY != null && SensorGame.menuButtonY.length == m.count)
            place(screen);
    }

    public boolean hasBackScreen(int screen) {
        return items[screen].back != -1;
    }

    public int getBackScreen(int screen) {
        return items[screen].back;
    }

    public boolean hasNextScreen(int screen) {
        return getNextScreen(screen) != -1;
    }

    /** The highlighted entry's target, else the screen's next screen; -1 is none. */
    public int getNextScreen(int screen) {
        Menu m = items[screen];
        if (m.count > 0 && entries[m.selected].target != -1)
            return entries[m.selected].target;
        return m.next;
    }

    public void draw(Graphics g, int screen) {
        Menu m = items[screen];
        SensorGame ui = SensorGame.instance;
        TileMap font = ui.tileMap;
        font.useSpriteSet(SensorGame.fontSprites);
        int w = GameState.screenWidth;
        if ((mode & 1) != 0 && m.title != -1)
            font.drawString(g, SensorGame.dataBundle.getString(m.title), w >> 1,
                    (SensorGame.menuTop - font.getHeight()) >> 1, Graphics.TOP | Graphics.HCENTER);
        if (m.count > 0) {
            int shown = rowsShown();
            for (int i = cursor; i < m.count && i < cursor + shown; i++) {
                int y = SensorGame.menuTop + focus + (i - cursor) * SensorGame.menuGap;
                if ((mode & 2) != 0 && i == m.selected) {
                    g.setColor(0x2A0202);
                    g.fillRect(margin, y + padding, w - (margin << 1), SensorGame.menuButtonHeight - (padding << 1));
                }
                font.drawString(g, SensorGame.dataBundle.getString(entries[i].action), w >> 1,
                        y + (SensorGame.menuButtonHeight - font.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
            }
        } else if (PlayScreen.menu == this && screen != 2) {
            // The in-game prompts: their text was laid out in SensorGame.stage.
            SensorGame.stage.paint(g, margin, textTop, Graphics.HCENTER | Graphics.TOP);
        } else {
            // Under a title the text starts below it, else it is centred.
            int y = m.title != -1 ? layout.y + focus
                    : (GameState.screenHeight - ui.hud.lineCount * font.getHeight()) >> 1;
            ui.hud.paint(g, y, true, Graphics.HCENTER);
            g.setClip(0, 0, w, GameState.screenHeight);
        }
        if ((mode & 4) != 0)
            game.drawSoftkeys(m.left, m.right, g, false);
    }
}
