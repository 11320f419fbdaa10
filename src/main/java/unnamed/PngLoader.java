/*
 * Loads a PNG resource into an Image, optionally editing its bytes first. fixChunks mirrors each
 * row of an uncompressed, one-byte-per-pixel image and rewrites the zlib Adler-32 and the IDAT
 * CRC. The palette step either replaces entries from a supplied array or blends them halfway
 * toward a colour, then rewrites the PLTE CRC; it assumes PLTE comes straight after IHDR. Both
 * CRCs come from crc32, which computes each table entry on demand.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class PngLoader
{
    /**
     * Standard CRC-32: start from all ones and invert the result, as PNG chunk CRCs require.
     */
    private static int crc32(byte[] data, int offset, int length)
    {
        return ~updateCrc(-1, data, offset, length);
    }

    public static final Image load(String path, Rgb[] palette, boolean fixChunks)
    {
        return loadWithColors(path, palette, -1, -1, -1, fixChunks);
    }

    /**
     * A colour argument of -1 leaves that channel alone; if all three are -1 and palette is null,
     * the bytes are decoded unchanged. A missing resource gives null.
     */
    public static final Image loadWithColors(String path, Rgb[] palette, int colorR, int colorG, int colorB, boolean fixChunks)
    {
        int length = 0;
        int paletteLength = 0;
        int red = 0;
        byte[] imageData = null;
        int row = 0;
        int blue = 0;
        Image image = null;

        try
        {
            // Load image data from resource
            InputStream inputStream;
            // Class.getResourceAsStream on String's class resolves a name without a leading slash
            // inside the java/lang package, so path is expected to be absolute.
            if ((inputStream = path.getClass().getResourceAsStream(path)) != null)
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int bytesRead = 0;

                while ((bytesRead = inputStream.read(buffer)) > 0)
                {
                    out.write(buffer, 0, bytesRead);
                }

                imageData = out.toByteArray();
                inputStream.close();
            }
        }
        catch (java.lang.Exception e)
        {
            // Ignore - error handled later
        }
        if (imageData == null)
        {
            return null;
        }

        if (fixChunks)
        {
            fixChunks(imageData);
        }

        // Process palette
        if (palette != null || colorR + colorG + colorB > -3)
        {
            // Read first chunk length (big-endian)
            for (int idx = 0; idx < 4; ++idx)
            {
                // Reached when a palette is given or the colour sum exceeds -3, its value when all
                // three are -1; (-1, -1, 128) gives 126 and enables blending. This loop reads the
                // header chunk's length from bytes 8 to 11.
                length = length + (imageData[8 + idx] & 255) << 24 - (idx << 3);
            }

            // A standard 13 becomes 33: 8 signature bytes, then IHDR's 4 length, 4 type, 13 data
            // and 4 CRC bytes, landing on the next chunk's length field.
            length += 20; // Skip to the palette chunk's length field

            // Read palette chunk length (big-endian)
            for (int idx = 0; idx < 4; ++idx)
            {
                paletteLength = paletteLength + (imageData[length + idx] & 255) << 24 - (idx << 3);
            }

            // Create palette array
            int numColors = paletteLength / 3;
            // Holds the chunk type plus colour data, the exact span a PNG chunk CRC covers.
            byte[] paletteData = new byte[4 + paletteLength];
            Rgb[] paletteColors = new Rgb[numColors];

            for (int idx = 0; idx < numColors; ++idx)
            {
                paletteColors[idx] = new Rgb();
            }

            // Load palette colors
            int paletteStart = length += 8;

            // Read RGB values for each color
            for (int idx = 0; idx < numColors; ++idx)
            {
                // Colours start after the chunk's 4-byte length and 4-byte type, at offset 41 in
                // the usual layout.
                paletteColors[idx].r = imageData[length++] & 255; // Red
                paletteColors[idx].g = imageData[length++] & 255; // Green
                paletteColors[idx].b = imageData[length++] & 255; // Blue
            }

            // Apply custom palette
            if (palette != null)
            {
                // Only the first min(numColors, palette.length) entries are replaced; the rest
                // keep the file's colours.
                int maxColors = numColors > palette.length ? palette.length : numColors;

                for (int idx = 0; idx < maxColors; ++idx)
                {
                    paletteColors[idx].set(palette[idx].r, palette[idx].g, palette[idx].b);
                }
            }
            else if (colorR + colorG + colorB > -3)
            {
                // Apply color averaging
                for (int idx = 0; idx < numColors; ++idx)
                {
                    // Each set channel moves halfway toward its target: target 200 and stored 100
                    // give (100 >> 1) + 100 = 150.
                    red = colorR == -1 ? paletteColors[idx].r : (colorR - paletteColors[idx].r >> 1) + paletteColors[idx].r & 255;
                    row = colorG == -1 ? paletteColors[idx].g : (colorG - paletteColors[idx].g >> 1) + paletteColors[idx].g & 255;
                    blue = colorB == -1 ? paletteColors[idx].b : (colorB - paletteColors[idx].b >> 1) + paletteColors[idx].b & 255;
                    paletteColors[idx].set(red, row, blue);
                }
            }

            // Build new palette chunk
            red = 0;
            // red now serves as the write index into paletteData and row as the write index into
            // imageData, starting at the first colour byte.
            row = paletteStart;
            ++red;
            paletteData[0] = 80;  // 'P'
            ++red;
            paletteData[1] = 76;  // 'L'
            ++red;
            paletteData[2] = 84;  // 'T'
            ++red;
            paletteData[3] = 69;  // 'E'

            // Write RGB data for new palette
            for (int idx = 0; idx < numColors; ++idx)
            {
                paletteData[red++] = (byte)(paletteColors[idx].r & 255);
                paletteData[red++] = (byte)(paletteColors[idx].g & 255);
                paletteData[red++] = (byte)(paletteColors[idx].b & 255);
                // The chunk keeps its size, so the colours are written back in place.
                imageData[row++] = (byte)(paletteColors[idx].r & 255);
                imageData[row++] = (byte)(paletteColors[idx].g & 255);
                imageData[row++] = (byte)(paletteColors[idx].b & 255);
            }

            // Calculate CRC and write it
            blue = crc32(paletteData, 0, paletteData.length);

            // row now points just past the colours, at the chunk's CRC field, which is overwritten
            // big-endian.
            for (int idx = 0; idx < 4; ++idx)
            {
                imageData[row++] = (byte)(blue >> 24 - (idx << 3) & 255);
            }
        }

        try
        {
            // Any decode failure returns null.
            image = Image.createImage(imageData, 0, imageData.length);
        }
        catch (Exception e)
        {
            // Image creation failed
        }

        return image;
    }

    /**
     * Returns the CRC-32 table value for one byte by running its eight bit steps on each call,
     * with no stored table.
     */
    private static int crcTableEntry(int index)
    {
        int value = index;

        for (int n = 0; n < 8; ++n) {
            // Brute-force CRC computation
            if ((value & 1) == 1) {
                value = -306674912 ^ value >>> 1; // XOR with CRC-32 polynomial
            } else {
                value >>>= 1;
            }
        }

        return value;
    }

    private static int updateCrc(int crc, byte[] data, int offset, int length)
    {
        int crcValue = crc;

        // Brute-force CRC update
        for (int n = 0; n < length; ++n)
        {
            // The low byte of crc XOR the data byte selects the entry, which is XORed with crc
            // shifted right by 8.
            crcValue = crcTableEntry((crcValue ^ data[offset + n]) & 255) ^ crcValue >>> 8;
        }

        return crcValue;
    }

    private static void fixChunks(byte[] bytes)
    {
        // Only the lowest byte of the IHDR width and height fields is read.
        int width = bytes[19] & 255;
        int height = bytes[23] & 255;
        int idatStart = 0;
        int idatDataStart;

        // The search for the IDAT type bytes throws if it runs off the end without a match, and
        // the bytes are then left untouched.
        try
        {
            // Find IDAT chunk
            for (idatStart = 0; !(
                bytes[idatStart] == 73 &&
                bytes[idatStart + 1] == 68 &&
                bytes[idatStart + 2] == 65 &&
                bytes[idatStart + 3] == 84);
                ++idatStart);
        }
        catch (Exception e)
        {
            return;
        }

        idatDataStart = idatStart;
        // Skips the 4 type bytes and, in a stored zlib stream, the 2-byte zlib header and 5-byte
        // block header, landing on the first row's filter byte.
        idatStart = idatStart + 11; // Offset to scanlines

        int Y;
        int dataOffset;
        int rowStart;
        int rowEnd;

        // Reverse scanlines and clear their filter bytes
        for (Y = 0; Y < height; ++Y)
        {
            dataOffset = idatStart + (width + 1) * Y;
            // Filter type 0 means no filtering, so the reversed bytes decode as they stand.
            bytes[dataOffset] = 0;
            rowStart = dataOffset + 1;
            rowEnd = rowStart + width - 1;

            // width / 2 swaps mirror the row; with width 5 two swaps run and the middle byte stays
            // put.
            for (int n = 0; n < width / 2; ++n)
            {
                // Swap bytes for reversal
                byte tmp = bytes[rowStart];
                bytes[rowStart] = bytes[rowEnd];
                bytes[rowEnd] = tmp;
                ++rowStart;
                --rowEnd;
            }
        }

        // Compute Adler-32 checksum
        Y = 1;
        // Y and dataOffset are reused as Adler-32's two sums, starting at 1 and 0; rowStart
        // becomes the scanline byte count and rowEnd the loop index.
        dataOffset = 0;
        rowStart = (width + 1) * height;

        for (rowEnd = 0; rowEnd < rowStart; ++rowEnd)
        {
            int sum1 = Y + (bytes[idatStart + rowEnd] & 255);
            int sum2 = sum1 + dataOffset;
            Y = sum1 % 65521;
            dataOffset = sum2 % 65521;
        }

        // Write checksum to IDAT end
        int pos = idatStart + rowStart;
        // Adler-32 is stored big-endian, second sum first, directly after the scanlines.
        bytes[pos++] = (byte)(dataOffset >> 8 & 255);
        bytes[pos++] = (byte)(dataOffset & 255);
        bytes[pos++] = (byte)(Y >> 8 & 255);
        bytes[pos++] = (byte)(Y & 255);

        // Write CRC for IDAT chunk
        int idatLength = pos - idatDataStart;
        // The CRC spans the IDAT type field through the checksum bytes just written, and is stored
        // after them.
        int crc = crc32(bytes, idatDataStart, idatLength);
        bytes[pos++] = (byte)(crc >>> 24 & 255);
        bytes[pos++] = (byte)(crc >>> 16 & 255);
        bytes[pos++] = (byte)(crc >>> 8 & 255);
        bytes[pos] = (byte)(crc & 255);
    }
}
