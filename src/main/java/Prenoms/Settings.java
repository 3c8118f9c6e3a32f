/*
 * Keeps string settings in a Hashtable mirrored to an RMS record store named at construction. The
 * constructor reads every record, each "key|value", into the table; getValue and setValue touch
 * only memory, and saveRecords rewrites the whole store from the table. getRecordCount opens the
 * store on its own, creating it if absent.
 */
package Prenoms;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Settings {
    private String recordStoreName;
    private Hashtable values;

    public Settings(String storeName) throws RecordStoreException {
        this.recordStoreName = storeName;
        this.values = new Hashtable();
        loadRecords();
    }

    public final int getRecordCount() throws RecordStoreException {
        // Opening with create true turns an absent store into an empty one, so a fresh install
        // reports 0.
        RecordStore store = RecordStore.openRecordStore(this.recordStoreName, true);
        int count = store.getNumRecords();
        store.closeRecordStore();
        return count;
    }

    public final String getValue(String key) {
        return (String) this.values.get(key);
    }

    public final void setValue(String key, String value) {
        // Hashtable rejects null values, so null is stored as an empty string.
        if (value == null) {
            value = "";
        }
        this.values.put(key, value);
    }

    // Each record holds one "key|value" entry
    private void loadRecords() throws RecordStoreException {
        RecordStore store = null;
        RecordEnumeration records = null;
        try {
            store = RecordStore.openRecordStore(this.recordStoreName, true);
            for (records = store.enumerateRecords(null, null, false); records.hasNextElement(); ) {
                String entry = new String(records.nextRecord());
                // Splits at the first '|', so values may contain '|' but keys may not; a record
                // with no '|' makes substring throw. A later record with the same key overwrites
                // an earlier one.
                int separator = entry.indexOf('|');
                setValue(entry.substring(0, separator), entry.substring(separator + 1));
            }
        } finally {
            if (records != null) {
                records.destroy();
            }
            if (store != null) {
                store.closeRecordStore();
            }
        }
    }

    public final void saveRecords() throws RecordStoreException {
        RecordStore store = null;
        RecordEnumeration records = null;
        try {
            store = RecordStore.openRecordStore(this.recordStoreName, true);
            // Every old record is deleted first, so the store ends with one record per key in the
            // table.
            for (records = store.enumerateRecords(null, null, false); records.hasNextElement(); ) {
                store.deleteRecord(records.nextRecordId());
            }
            Enumeration keys = this.values.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String value = (String) this.values.get(key);
                String entry = new StringBuffer().append(key).append('|').append(value).toString();
                // getBytes here and new String(byte[]) in loadRecords both use the platform
                // default encoding.
                byte[] data = entry.getBytes();
                store.addRecord(data, 0, data.length);
            }
        } finally {
            if (records != null) {
                records.destroy();
            }
            if (store != null) {
                store.closeRecordStore();
            }
        }
    }
}
