/*
 * Builds a byte array in memory from booleans, shorts and modified-UTF strings written through a
 * DataOutputStream over a ByteArrayOutputStream. Callers write the fields in order and then take
 * the bytes. Every write swallows any Throwable, so a failed write simply leaves its bytes out.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class DataWriter
{
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private DataOutputStream out = new DataOutputStream(this.buffer);

    public final void writeBoolean(boolean value)
    {
        try {
            this.out.writeBoolean(value);
        } catch (Throwable e) {
        }

    }

    public final void writeShort(short value)
    {
        try {
            this.out.writeShort(value);
        } catch (Throwable e) {
        }

    }

    public final void writeString(String value)
    {
        try {
            this.out.writeUTF(value);
        } catch (Throwable e) {
        }

    }

    /**
     * Flushes first so no bytes stay behind in the data stream; returns null only if the flush or
     * copy throws.
     */
    public final byte[] toByteArray()
    {
        byte[] result = null;

        try {
            this.out.flush();
            result = this.buffer.toByteArray();
        } catch (Throwable e) {
        }

        return result;
    }

    public final int size()
    {
        int size = 0;

        try {
            this.out.flush();
            size = this.buffer.size();
        } catch (Throwable e) {
        }

        return size;
    }


}
