package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The score records, BitmapFont.wrap, DataReader.readLine and PngLoader's rewriting. */
@RunWith(InHost.class)
public class RecordsTextAndImagesTest {
    @Test
    public void recordsAppendUntilFullThenReplaceTheLowestAndSortAndSaveBestFirst() {
        GameScreen game = new Play().game;
        assertEquals(0, game.findLowestRecordIndex(10));
        for (int i = 1; i <= 5; i++) {
            game.addRecord(i * 100, "P" + i);
        }
        assertEquals(5, game.recordCount);
        assertEquals(-1, game.findLowestRecordIndex(50));
        game.addRecord(50, "LOW");
        assertEquals("P1", game.recordNames[0]);
        assertEquals(0, game.findLowestRecordIndex(250));
        game.addRecord(250, "MID");
        assertEquals("MID", game.recordNames[0]);

        game.sortRecords();
        game.loadRecords();
        assertEquals(5, game.recordCount);
        String[] names = {"P5", "P4", "P3", "MID", "P2"};
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], game.recordNames[i]);
        }
        assertEquals("250", game.recordScores[3]);
    }

    @Test
    public void wrapBreaksAtSpacesAndNewlinesAndCutsAWordTooLong() {
        BitmapFont font = new Play().game.fontRenderer;
        int word = font.getStringWidth("ABC");
        Vector lines = font.wrap("ABC DEF GHI", word * 2 + font.spaceWidth);
        assertEquals(2, lines.size());
        assertEquals("ABC DEF", lines.elementAt(0));
        assertEquals("GHI", lines.elementAt(1));
        lines = font.wrap("AB\nCD", 1000);
        assertEquals("AB", lines.elementAt(0));
        assertEquals("CD", lines.elementAt(1));
        lines = font.wrap("ABCDEFG", word);
        assertEquals("ABC", lines.elementAt(0));
        assertEquals("DEF", lines.elementAt(1));
        assertEquals("G", lines.elementAt(2));
    }

    @Test
    public void readLineDropsCarriageReturnsAndTabsAndEndsWithNull() {
        DataReader reader = new DataReader("one\r\nt\two\nlast".getBytes());
        assertEquals("one", reader.readLine());
        assertEquals("two", reader.readLine());
        assertEquals("last", reader.readLine());
        assertNull(reader.readLine());
    }

    @Test
    public void pngLoaderMirrorsAndRecoloursWithValidChecksums() {
        int[] row = new int[4];
        Image plain = PngLoader.load("/halves.png", null, false);
        plain.getRGB(row, 0, 4, 0, 0, 4, 1);
        assertEquals(0xc80000, row[0] & 0xffffff);
        assertEquals(0x0000c8, row[3] & 0xffffff);

        PngLoader.load("/halves.png", null, true).getRGB(row, 0, 4, 0, 1, 4, 1);
        assertEquals(0x0000c8, row[0] & 0xffffff);
        assertEquals(0xc80000, row[3] & 0xffffff);

        Rgb green = new Rgb();
        green.set(0, 255, 0);
        PngLoader.load("/halves.png", new Rgb[] {green}, false).getRGB(row, 0, 4, 0, 0, 4, 1);
        assertEquals(0x00ff00, row[0] & 0xffffff);
        assertEquals(0x0000c8, row[3] & 0xffffff);

        PngLoader.loadWithColors("/halves.png", null, -1, 255, -1, true).getRGB(row, 0, 4, 0, 0, 4, 1);
        assertEquals(0x007fc8, row[0] & 0xffffff);
        assertEquals(0xc87f00, row[3] & 0xffffff);
    }
}
