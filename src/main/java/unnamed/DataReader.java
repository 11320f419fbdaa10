/*
 * Wraps a byte array, or a stream's whole contents copied into memory, in a DataInputStream whose
 * reads never throw. Every failure, including reading past the end, returns 0, false or null, so a
 * caller cannot tell end of data from a stored zero. readLine builds on available and
 * readUnsignedByte to split single-byte text into lines.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DataReader {
    private DataInputStream input;

    public DataReader(byte[] data) {
        input = new DataInputStream(new ByteArrayInputStream(data));
    }

    public DataReader(InputStream stream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] data = null;

        // If copying fails, input stays null; every later read then fails inside its own catch and
        // returns its default, and readLine returns null.
        try {
            int ch;

            while ((ch = stream.read()) >= 0) {
                out.write(ch);
            }

            data = out.toByteArray();
            input = new DataInputStream(new ByteArrayInputStream(data));
            out.close();
            stream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private int available() {
        try {
            return input.available();
        } catch (Throwable ex) {
            return 0;
        }
    }

    public final boolean readBoolean() {
        try {
            return input.readBoolean();
        } catch (Throwable ex) {
            return false;
        }
    }

    public final int readUnsignedByte() {
        try {
            return input.readUnsignedByte();
        } catch (Throwable ex) {
            return 0;
        }
    }

    public final short readShort() {
        try {
            return input.readShort();
        } catch (Throwable ex) {
            return 0;
        }
    }

    public final String readUTF() {
        try {
            return input.readUTF();
        } catch (Throwable ex) {
            return null;
        }
    }

    public final String readLine() {
        if (available() < 1) {
            return null;
        }

        StringBuffer buffer = new StringBuffer();
        char ch;

        do {
            // Each byte becomes one char with no charset decoding; tabs, CR and LF are dropped and
            // the loop ends after LF or at end of data, so "ab\r\n" gives "ab" and a lone LF gives
            // an empty string.
            switch (ch = (char) readUnsignedByte()) {
                case '\t':
                case '\n':
                case '\r':
                    break;
                
                default:
                    buffer.append(ch);
                    break;
            }

        } while (ch != '\n' && available() >= 1);

        return buffer.toString();
    }
}
