/*
 * Starts a default emulated game and checks the helpers the game draws with: strings from the data
 * bundle, word wrapping in Stage, glyph placement in TileMap, and sprite sets and caching in
 * ImageLoader. The wrap test first opens the help screen so the HUD panel has laid out the help
 * text, then lays the same text out in a separate Stage and compares the two. Pixel checks draw
 * onto an offscreen image filled black and read back single rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the text and images: string lookup, wrapping, glyph placement, sprite sets. */
public class GraphicsTest {

    static SensorGame game;

    @BeforeClass
    public static void start() {
        game = Emulator.start();
    }

    @Test
    public void helpTextIsWrappedIntoThePanelByWordsAndBreaks() {
        // From the title, F1 opens the root menu. Two DOWN presses and F1 then open screen 2, the
        // help.
        Emulator.waitFor(() -> TitleScreen.phase == 3, 5000);
        Emulator.press(-6); // title -> root menu
        Emulator.waitFor(() -> game.sceneManager.getActiveScene() == 1, 5000);
        Emulator.press(-2);
        Emulator.press(-2);
        Emulator.frames(2);
        Emulator.press(-6);
        assertTrue(Emulator.waitFor(() -> MainMenu.currentScreen == 2, 5000));
        Emulator.frames(2);
        // String 88 holds real line breaks and no literal backslash-n sequences; string 57 is
        // plain text.
        String text = SensorGame.dataBundle.getString(88);
        assertTrue(text.indexOf('\n') > 0 && text.indexOf("\\n") < 0);
        assertEquals("leaderboard", SensorGame.dataBundle.getString(57));

        // Uses the HUD panel's width so the separate layout gives the same line count as the
        // panel.
        int width = game.hud.bounds.width;
        Stage stage = new Stage(game);
        // Layout measures with the tile map's current sprite set, so the font set is selected
        // first.
        game.tileMap.useSpriteSet(SensorGame.fontSprites);
        stage.layoutText(game.tileMap, text, width);
        // the panel shows the same lines, more than fit in it
        assertEquals(game.hud.lineCount, stage.getLineCount());
        assertTrue(stage.getLineCount() > 10);
        // The text's height is the number of lines times the 12 pixel line height.
        assertEquals(stage.getLineCount() * game.tileMap.getHeight(), stage.getHeight());
        StringBuffer joined = new StringBuffer();
        String[] paragraphs = text.split("\n");
        // p counts paragraphs rebuilt so far. Joining the lines with spaces must reproduce each
        // paragraph exactly, which shows that breaks fall only between words or at newlines.
        int p = 0;
        for (int i = 0; i < stage.getLineCount(); i++) {
            String line = (String) stage.lines.elementAt(i);
            assertTrue(line, game.tileMap.stringWidth(line) <= width);
            joined.append(line);
            // a line ends a paragraph or breaks between two words
            if (joined.toString().equals(paragraphs[p])) {
                joined.setLength(0);
                p++;
            } else {
                joined.append(' ');
            }
        }
        // Every paragraph must have been rebuilt from the lines, with none left over.
        assertEquals(paragraphs.length, p);

        // a word wider than the width keeps a line of its own
        stage.layoutText(game.tileMap, "a verylongword b", game.tileMap.stringWidth("verylong"));
        // At the width of "verylong", "a" and "b" each fit on their own line, and the longer word
        // overflows on a line by itself, giving three lines.
        assertEquals(3, stage.getLineCount());
        assertEquals("verylongword", stage.lines.elementAt(1));
    }

    @Test
    public void textIsPlacedByItsAnchorInGlyphCells() {
        TileMap font = game.tileMap;
        font.useSpriteSet(SensorGame.fontSprites); // 8 x 12 cells, a 7 x 10 block in each
        assertEquals(12, font.getHeight());
        // Each glyph advances 8 pixels, so "AB" is 16 pixels wide.
        assertEquals(16, font.stringWidth("AB"));
        Image img = Image.createImage(100, 40);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 100, 40);
        // "A B" is 3 cells, 24 pixels wide; centred on x 50, it starts at 50 - 12 = 38.
        font.drawString(g, "A B", 50, 0, Graphics.HCENTER | Graphics.TOP);
        // Anchored right at 100 and bottom at 40, the 8 x 12 cell for "C" covers x 92..99 and y
        // 28..39. Its 7 pixel block lights x 92..98 and leaves x 91 and x 99 dark.
        font.drawString(g, "C", 100, 40, Graphics.RIGHT | Graphics.BOTTOM);
        int[] row = new int[100];
        // Row 5 falls inside the 10 pixel tall blocks of the top-anchored text.
        img.getRGB(row, 0, 100, 0, 5, 100, 1);
        // "A B" is 24 wide from x 38: A at 38..44, the space blank, B at 54..60
        assertEquals("..", lit(row, 37) + lit(row, 45));
        assertEquals("##", lit(row, 38) + lit(row, 44));
        assertEquals("..", lit(row, 46) + lit(row, 53));
        assertEquals("##", lit(row, 54) + lit(row, 60));
        img.getRGB(row, 0, 100, 0, 28, 100, 1);
        assertEquals(".#.", lit(row, 91) + lit(row, 92) + lit(row, 99));
        // Row 27 is just above the cell for "C", so nothing is lit there.
        img.getRGB(row, 0, 100, 0, 27, 100, 1);
        assertEquals(".", lit(row, 92));
    }

    /**
     * Any non-zero RGB value counts as lit; the alpha byte is masked off.
     */
    private static String lit(int[] row, int x) {
        return (row[x] & 0xFFFFFF) != 0 ? "#" : ".";
    }

    @Test
    public void spriteSetIsCutIntoEqualFramesAndScales() {
        // Six 40 pixel frames across the 240 pixel width put frame 3 at x 120.
        ScaledSprite[] icons = ImageLoader.loadSprites(0x2800); // "40 40" over a 240 x 40 image
        assertEquals(6, icons.length);
        assertEquals(120, icons[3].originX);
        assertEquals(40, icons[3].frameHeight(3));
        // Scaling the 40 pixel frame by 160 gives 40 * 160 / 100 = 64 pixels, both in width and in
        // image height.
        ScaledSprite big = icons[3].scale(160);
        assertEquals(64, big.width);
        assertEquals(64, big.image.getHeight());
        int[] a = new int[1], b = new int[1];
        // The bottom-right pixel of frame 3, at x 120 + 39 and y 39, must match the bottom-right
        // pixel (63, 63) of the scaled image.
        icons[3].image.getRGB(a, 0, 1, 120 + 39, 39, 1, 1);
        big.image.getRGB(b, 0, 1, 63, 63, 1, 1);
        assertEquals(a[0], b[0]);
        // the cache hands out one image until flushed
        assertTrue(ImageLoader.getImage(4096) == ImageLoader.getImage(4096));
        // After the flush, the next request returns a new Image instance instead of the one held
        // before.
        Image before = ImageLoader.getImage(4096);
        ImageLoader.flushCache();
        assertTrue(before != ImageLoader.getImage(4096));
    }
}
