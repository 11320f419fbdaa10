/*
 * Keeps one byte record per named RecordStore: save writes a DataWriter's bytes, and load reads
 * them back as a DataReader, falling back to a bundled resource of the same name.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public final class SaveManager {
    public final DataReader load(String id) {
        RecordStore recordStore = null;
        try {
            // false: a missing store throws instead of being created, which sends load to the
            // resource fallback.
            recordStore = RecordStore.openRecordStore(id, false);
            DataReader reader = new DataReader(recordStore.getRecord(1));

            recordStore.closeRecordStore();

            return reader;
        } catch (Throwable t) {
            InputStream stream;

            // A store that opened but could not be read is closed again.
            try {
                // recordStore is still null when opening failed; the resulting exception is
                // swallowed here.
                recordStore.closeRecordStore();
            } catch (Throwable e) {
            }

            if ((stream = this.getClass().getResourceAsStream(id)) == null) {
                return null;
            }

            return new DataReader(stream);
        }
    }

    public static final boolean save(String id, DataWriter writer) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(id, true);

            // A new store's first record receives id 1, so later saves overwrite record 1, the one
            // load reads.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(writer.toByteArray(), 0, writer.size());
            } else {
                recordStore.setRecord(1, writer.toByteArray(), 0, writer.size());
            }

            recordStore.closeRecordStore();

            return true;
        } catch (Throwable t) {
            try {
                recordStore.closeRecordStore();
            } catch (Throwable e) {
            }
            return false;
        }
    }
}
