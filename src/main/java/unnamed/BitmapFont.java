/*
 * Draws text from one atlas image, using glyph rectangles, spacing and line height read from a
 * metadata file, and measures and wraps text with the same advances. Glyphs are looked up by
 * character code alone, with lowercase folded to uppercase. drawStringAligned calls getStringWidth
 * to align, and wrap calls it on growing substrings. Both therefore count a space as spaceWidth, a
 * tab as zero and any other character as its glyph width plus letterSpacing, which is exactly how
 * far drawing moves x.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏文字
public final class BitmapFont {
    public Image atlas;

    public int spaceWidth;
    public int letterSpacing;
    public int lineHeight;

    /**
     * Indexed by getGlyphIndex; each array has 256 entries whatever glyph count the file gives.
     */
    public int[] glyphX;
    public int[] glyphY;
    public int[] glyphWidth;

    public BitmapFont(String pngPath, String metaPath) {
        glyphX = new int[256];
        glyphY = new int[256];
        glyphWidth = new int[256];
        // Metadata layout: glyph count, space width, letter spacing and line height as unsigned
        // bytes, then for each glyph an x short, a y short and a width byte. An exception ends
        // loading; values read before it stay and the rest remain zero.
        try
        {
            this.atlas = Image.createImage(pngPath);
            DataReader reader = new SaveManager().load(metaPath);

            int glyphCount = reader.readUnsignedByte();
            this.spaceWidth = reader.readUnsignedByte();
            this.letterSpacing = reader.readUnsignedByte();
            this.lineHeight = reader.readUnsignedByte();
            for (int i = 0; i < glyphCount; i++) {

                this.glyphX[i] = reader.readShort();
                this.glyphY[i] = reader.readShort();
                this.glyphWidth[i] = reader.readUnsignedByte();
            }
        } catch (Exception ignored) {
        }
    }

    public final void drawString(Graphics g, String text, int x, int y) {
        drawStringAligned(g, text, x, y, 0);
    }

    //能处理半边超出
    public final void drawStringAligned(Graphics g, String text, int x, int y, int align) {
        // The align bits are MIDP Graphics anchors: RIGHT (8) wins over HCENTER (1), and BOTTOM
        // (32) over VCENTER (2). With none set, (x, y) is the top-left corner. Centering halves
        // with a shift, so a width of 25 moves x left by 12.
        if ((align & 0x8) == 8) //右对齐
            x -= getStringWidth(text);
        else if ((align & 0x1) == 1) //水平居中
            x -= getStringWidth(text) >> 1;

        if ((align & 0x20) == 32) //底对齐
            y -= this.lineHeight;
        else if ((align & 0x2) == 2) //垂直居中
            y -= this.lineHeight >> 1;

        int length = text.length();
        for (int i = 0; i < length; i++) {
            // yTemp restarts from y for every character because the vertical clip below changes it
            // only for the current glyph.
            int yTemp = y;
            char ch = text.charAt(i);
            int charIndex;
            // A space moves x by spaceWidth only, without letterSpacing, matching getCharWidth.
            if (ch == 32) {
                x += this.spaceWidth;
                charIndex = -1;
            } else {
                // A tab has no width and no glyph, as in getCharWidth.
                charIndex = ch == '\t' ? -1 : getGlyphIndex(ch);
            }

            if (charIndex != -1) {
                int sx = this.glyphX[charIndex];
                int sy = this.glyphY[charIndex];
                int sw = this.glyphWidth[charIndex];
                int sh = this.lineHeight;

                // Each glyph is drawn by narrowing the clip to its cell and painting the whole
                // atlas shifted so the cell lands at (x, yTemp); the caller's clip is restored
                // afterwards.
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipWidth = g.getClipWidth();
                int clipHeight = g.getClipHeight();

                // Example: clipX 10, x 7, glyphX 40 and width 8 give offset 3, so x becomes 10, sw
                // 5 and sx 43. The atlas is drawn at 10 - 43 = -33, showing source columns 43 to
                // 47.
                if (x < clipX) {
                    int offset = clipX - x;
                    x += offset;
                    sw -= offset;
                    sx += offset;
                }
                // Trims the right side to the clip; sx stays as it is because only the glyph's
                // right part is lost.
                if (x + sw > clipX + clipWidth) {
                    sw -= x + sw - clipX - clipWidth;
                }
                // A glyph wholly outside the clip draws nothing but still advances x below.
                if (sw > 0) {
                    if (yTemp < clipY) {
                        int offset = clipY - yTemp;
                        yTemp += offset;
                        sh -= offset;
                        sy += offset;
                    }
                    if (yTemp + sh > clipY + clipHeight) {
                        sh -= yTemp + sh - clipY - clipHeight;
                    }
                    if (sh > 0) {
                        g.setClip(x, yTemp, sw, sh);

                        // Anchor 0 means top-left in MIDP.
                        g.drawImage(this.atlas, x - sx, yTemp - sy, 0);

                        g.setClip(clipX, clipY, clipWidth, clipHeight);
                    }
                }
                // Advances by the full glyph width from the glyph's own left edge; sx has moved on
                // by as much as x did when the clip cut the glyph's left part.
                x += this.glyphWidth[charIndex] + this.letterSpacing - (sx - this.glyphX[charIndex]);
            }
        }
    }

    /**
     * Splits text into lines no wider than maxWidth; end marks where the current line starts and
     * breakAt where it ends. Example: if "AB CD " fits but "AB CD EF" does not, the lines are "AB
     * CD " and "EF". Spaces before a word that overflows stay on the line. Spaces that overflow on
     * their own, or that end the text, are dropped.
     */
    public final Vector wrap(String text, int maxWidth) {
        Vector lines = new Vector();
        int start = 0;

        while (start < text.length()) {
            int end = start;
            int breakAt = start;

            boolean stop;
            do {
                // Moves start to the next space or newline, ending the current word.
                while ((start < text.length()) && !isWrapChar(text.charAt(start)))
                    start++;

                int subWidth = getStringWidth(text.substring(end, start));
                if (subWidth > maxWidth) {
                    // A single word wider than maxWidth is cut character by character until it
                    // fits, and breaks mid-word; a line keeps at least one character.
                    do {
                        start--;
                        subWidth -= getStringWidth(String.valueOf(text.charAt(start)));
                    } while (subWidth > maxWidth);
                    if (start == end)
                        start++;
                    breakAt = start;
                    stop = true;
                } else {
                    int boundary = start;
                    // boundary keeps the word's end so trailing spaces can be left off the line.
                    while ((start < text.length()) && (text.charAt(start) == ' '))
                        start++;

                    stop = false;
                    if (start == text.length()) {
                        breakAt = boundary;
                        stop = true;
                    } else {
                        switch (text.charAt(start)) {
                            // A newline ends the line and is consumed; two newlines in a row give
                            // an empty line.
                            case '\n':
                                breakAt = boundary;
                                start++;
                                stop = true;
                                break;
                            default:
                                subWidth = getStringWidth(text.substring(end, start));
                                if (subWidth > maxWidth) {
                                    breakAt = boundary;
                                    stop = true;
                                }
                                break;
                        }
                    }

                    if (!stop) {
                        // Looks ahead one word. If the line would overflow with it, the line ends
                        // before it and that word starts the next line. Otherwise the do loop goes
                        // on from the wrap char after it.
                        int wordStart = start++;
                        while ((start < text.length()) && !isWrapChar(text.charAt(start)))
                            start++;

                        if ((end <= start) && (getStringWidth(text.substring(end, start)) > maxWidth)) {
                            breakAt = wordStart;
                            start = wordStart;
                            stop = true;
                        }
                    }
                }
            } while (!stop);
            lines.addElement(text.substring(end, breakAt));
        }
        return lines;
    }

    /**
     * Other characters index glyphWidth through getGlyphIndex.
     */
    public final int getCharWidth(char ch) {
        if (ch == ' ')
            return this.spaceWidth;
        if (ch == '\t')
            return 0;
        return this.glyphWidth[getGlyphIndex(ch)] + this.letterSpacing;
    }

    /**
     * Lowercase letters become uppercase by subtracting 32, then the code minus 33 is the index,
     * so '!' maps to 0 and both 'a' and 'A' map to 32.
     */
    private static int getGlyphIndex(char ch) {
        int charIndex = 0;
        if ((ch >= 'a') && (ch <= 'z'))
            ch = (char) (ch - ' ');
        charIndex = ch - 33;

        return charIndex;
    }

    public final int getStringWidth(String text) {
        int totalWidth = 0;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            totalWidth += getCharWidth(text.charAt(i));
        }
        return totalWidth;
    }

    private static boolean isWrapChar(char ch) {
        return (ch == ' ') || (ch == '\n');
    }
}
