/*
 * Checks GameScreen's five-entry score table, BitmapFont's wrapping and clipped drawing, FrameSet
 * and Sprite painting, DataReader.readLine and PngLoader's mirroring and recolouring. Each test
 * calls the member directly and reads back arrays or pixels. Images come from Image.createImage,
 * whose mutable images start white, and pixels are read with getRGB and masked to 24 bits so alpha
 * is ignored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The score records, BitmapFont.wrap, DataReader.readLine and PngLoader's rewriting. */
@RunWith(InHost.class)
public class RecordsTextAndImagesTest {
    @Test
    public void recordsAppendUntilFullThenReplaceTheLowestAndSortAndSaveBestFirst() {
        GameScreen game = new Play().game;
        // An empty table offers index 0 for any score. After five adds, 50 beats no entry, so the
        // call returns -1 and the add stores nothing.
        assertEquals(0, game.findLowestRecordIndex(10));
        for (int i = 1; i <= 5; i++) {
            game.addRecord(i * 100, "P" + i);
        }
        assertEquals(5, game.recordCount);
        assertEquals(-1, game.findLowestRecordIndex(50));
        game.addRecord(50, "LOW");
        assertEquals("P1", game.recordNames[0]);
        // 250 beats P1 at index 0, so MID replaces it in that slot without sorting.
        assertEquals(0, game.findLowestRecordIndex(250));
        game.addRecord(250, "MID");
        assertEquals("MID", game.recordNames[0]);

        // After sortRecords, loadRecords reads the table back best first, with MID's 250 as the
        // fourth entry.
        game.sortRecords();
        game.loadRecords();
        assertEquals(5, game.recordCount);
        String[] names = {"P5", "P4", "P3", "MID", "P2"};
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], game.recordNames[i]);
        }
        assertEquals("250", game.recordScores[3]);
    }

    /**
     * The 10 s limit makes a wrap that stops advancing fail instead of hanging.
     */
    @Test(timeout = 10000)
    public void wrapBreaksAtSpacesAndNewlinesAndCutsAWordTooLong() {
        BitmapFont font = new Play().game.fontRenderer;
        int word = font.getStringWidth("ABC");
        // A width of two words plus one space fits "ABC DEF" but not the third word.
        Vector lines = font.wrap("ABC DEF GHI", word * 2 + font.spaceWidth);
        assertEquals(2, lines.size());
        assertEquals("ABC DEF", lines.elementAt(0));
        assertEquals("GHI", lines.elementAt(1));
        lines = font.wrap("AB\nCD", 1000);
        assertEquals("AB", lines.elementAt(0));
        assertEquals("CD", lines.elementAt(1));
        // At the width of one three-letter word, a seven-letter word is cut into ABC, DEF and G.
        // At width 1, AB still gives two lines, one letter each.
        lines = font.wrap("ABCDEFG", word);
        assertEquals("ABC", lines.elementAt(0));
        assertEquals("DEF", lines.elementAt(1));
        assertEquals("G", lines.elementAt(2));
        lines = font.wrap("AB", 1);
        assertEquals(2, lines.size());
        assertEquals("A", lines.elementAt(0));
    }

    @Test
    public void aGlyphCutByTheClipLeavesTheNextInPlaceAndATabDrawsNothing() {
        BitmapFont font = new Play().game.fontRenderer;
        Image image = Image.createImage(40, 20);
        image.getGraphics().setClip(2, 0, 40, 20);
        // The clip starts at x 2 and cuts the first A. The second A must still start at glyph
        // width plus letterSpacing, with the tab adding nothing. The pixel before that start stays
        // white, and the one at it is 0xffcc00.
        font.drawString(image.getGraphics(), "A\tA", 0, 0);
        int next = font.glyphWidth['A' - 33] + font.letterSpacing;
        int[] row = new int[2];
        image.getRGB(row, 0, 2, next - 1, 0, 2, 1);
        assertEquals(0xffffff, row[0] & 0xffffff);
        assertEquals(0xffcc00, row[1] & 0xffffff);
    }

    @Test
    public void aFrameShowsItsCellAtBothOffsetsOfTheSheet() {
        FrameSet sheet = new FrameSet(new Play().game, "/halves.png", null);
        sheet.image = Image.createImage(1, 2);
        Graphics g = sheet.image.getGraphics();
        g.setColor(0x0000ff);
        g.fillRect(0, 1, 1, 1);
        // The sheet is a 1 by 2 image with blue in its lower pixel only. A one-pixel frame at
        // offsetY 1 must draw that blue pixel through drawFrame and again through a Sprite using
        // the sheet.
        sheet.frameHeights[0] = 1;
        sheet.offsetY[0] = 1;
        int[] pixel = new int[1];
        Image target = Image.createImage(1, 1);
        sheet.drawFrame(target.getGraphics(), 0, 0, 0, false);
        target.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0x0000ff, pixel[0] & 0xffffff);
        target = Image.createImage(1, 1);
        Sprite sprite = new Sprite();
        sprite.sheet = sheet;
        sprite.paint(target.getGraphics(), 0, 0);
        target.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0x0000ff, pixel[0] & 0xffffff);
    }

    @Test
    public void readLineDropsCarriageReturnsAndTabsAndEndsWithNull() {
        // The \r is dropped, and so is the tab inside "t\two", giving "two". The last line has no
        // newline but is still returned, and the next call returns null.
        DataReader reader = new DataReader("one\r\nt\two\nlast".getBytes());
        assertEquals("one", reader.readLine());
        assertEquals("two", reader.readLine());
        assertEquals("last", reader.readLine());
        assertNull(reader.readLine());
    }

    @Test
    public void pngLoaderMirrorsAndRecoloursWithValidChecksums() {
        int[] row = new int[4];
        // Loaded plainly, row 0 starts with 0xc80000 and ends with 0x0000c8. Mirrored, row 1 has
        // the two swapped.
        Image plain = PngLoader.load("/halves.png", null, false);
        plain.getRGB(row, 0, 4, 0, 0, 4, 1);
        assertEquals(0xc80000, row[0] & 0xffffff);
        assertEquals(0x0000c8, row[3] & 0xffffff);

        PngLoader.load("/halves.png", null, true).getRGB(row, 0, 4, 0, 1, 4, 1);
        assertEquals(0x0000c8, row[0] & 0xffffff);
        assertEquals(0xc80000, row[3] & 0xffffff);

        // A one-entry Rgb array turns row 0's first pixel green and leaves its blue last pixel as
        // it was.
        Rgb green = new Rgb();
        green.set(0, 255, 0);
        PngLoader.load("/halves.png", new Rgb[] {green}, false).getRGB(row, 0, 4, 0, 0, 4, 1);
        assertEquals(0x00ff00, row[0] & 0xffffff);
        assertEquals(0x0000c8, row[3] & 0xffffff);

        // loadWithColors with -1, 255 and -1 and mirroring gives 0x007fc8 and 0xc87f00 at the ends
        // of row 0.
        PngLoader.loadWithColors("/halves.png", null, -1, 255, -1, true).getRGB(row, 0, 4, 0, 0, 4, 1);
        assertEquals(0x007fc8, row[0] & 0xffffff);
        assertEquals(0xc87f00, row[3] & 0xffffff);
    }
}
