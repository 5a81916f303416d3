/*
 * Keeps a named set of byte-array records in memory and saves them in an app-private file of the
 * same name. Opening reads the whole file into the records array. The record methods then change
 * only that array, and closeRecordStore writes it all back, so changes made since opening reach
 * storage only when close runs. Record IDs are array positions plus one, so they run from 1 to
 * getNumRecords() and shift down after a deletion.
 */
package com.galsatix.spades.free;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class RecordStore {
    public static final int AUTHMODE_ANY = 1;
    public static final int AUTHMODE_PRIVATE = 0;
    private String name;
    /**
     * Records in ID order, where index i holds record ID i + 1. It starts as an empty array and
     * falls back to one, so it is never null.
     */
    private byte[][] records;

    private RecordStore(String name) {
        this.name = name;
        this.records = new byte[0][];
        // A missing, unreadable or truncated file is caught and leaves an empty store, so opening
        // with create never fails here.
        try (FileInputStream fis = MainActivity.getActivity().openFileInput(name)) {
            DataInputStream dis = new DataInputStream(fis);
            // File layout, big-endian as DataInputStream reads it: an int record count, then for
            // each record an int length followed by that many bytes.
            this.records = new byte[dis.readInt()][];
            for (int i = 0; i < this.records.length; i++) {
                int len = dis.readInt();
                this.records[i] = new byte[len];
                dis.readFully(this.records[i]);
            }
            dis.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            this.records = new byte[0][];
        }
    }

    public static void deleteRecordStore(String recordStoreName) throws RecordStoreException, RecordStoreNotFoundException {
        // A false return, including when no such file exists, becomes RecordStoreException and
        // never RecordStoreNotFoundException.
        if (!MainActivity.getActivity().deleteFile(getRMSname(recordStoreName))) {
            throw new RecordStoreException();
        }
    }

    public static RecordStore openRecordStore(String name, boolean createIfNecessary) throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException {
        name = getRMSname(name);
        if (!createIfNecessary) {
            // Without create, the name must exactly match one of the app's private files. With
            // create, nothing is written until closeRecordStore runs.
            String[] names = MainActivity.getActivity().fileList();
            int i = 0;
            while (i < names.length && name.compareTo(names[i]) != 0) {
                i++;
            }
            if (i >= names.length) {
                throw new RecordStoreNotFoundException();
            }
        }
        return new RecordStore(name);
    }

    public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary, int authmode, boolean writeable) throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException {
        // authmode and writeable are ignored, so this behaves exactly like the two-argument form.
        return openRecordStore(recordStoreName, createIfNecessary);
    }

    public static RecordStore openRecordStore(String recordStoreName, String vendorName, String suiteName) throws RecordStoreException, RecordStoreNotFoundException {
        // vendorName and suiteName are ignored and the store is never created. The full-store
        // exception is rethrown as the general RecordStoreException.
        try {
            return openRecordStore(recordStoreName, false);
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
            throw new RecordStoreException();
        }
    }

    public void closeRecordStore() throws RecordStoreNotOpenException, RecordStoreException {
        // Mode 0 is Context.MODE_PRIVATE, which replaces the whole file, so the file ends up
        // holding exactly the current array in the layout the constructor reads. Any I/O failure
        // becomes RecordStoreException.
        try (FileOutputStream fos = MainActivity.getActivity().openFileOutput(this.name, 0)) {
            DataOutputStream dos = new DataOutputStream(fos);
            dos.writeInt(this.records.length);
            for (int i = 0; i < this.records.length; i++) {
                dos.writeInt(this.records[i].length);
                dos.write(this.records[i]);
            }
            dos.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RecordStoreException();
        }
    }

    public static String[] listRecordStores() {
        // Returns every file in the app's private directory, not only the ones this class wrote.
        return MainActivity.getActivity().fileList();
    }

    public String getName() throws RecordStoreNotOpenException {
        return this.name;
    }

    public int getVersion() throws RecordStoreNotOpenException {
        return 0;
    }

    public int getNumRecords() throws RecordStoreNotOpenException {
        return this.records.length;
    }

    public int getSize() throws RecordStoreNotOpenException {
        // Matches the size of the file closeRecordStore writes: 4 bytes for the count, plus 4
        // bytes and the data length for each record. Records of 3 and 5 bytes give 4 + 7 + 9 = 20.
        int size = 4;
        for (int i = 0; i < this.records.length; i++) {
            size += 4 + this.records[i].length;
        }
        return size;
    }

    public int getSizeAvailable() throws RecordStoreNotOpenException {
        System.out.println("Not implemented: getSizeAvailable");
        return 0;
    }

    public void setMode(int authmode, boolean writable) throws RecordStoreException {
    }

    public long getLastModified() throws RecordStoreNotOpenException {
        System.out.println("Not implemented: getLastModified");
        return 0;
    }

    public void addRecordListener(RecordListener listener) {
        System.out.println("Not implemented: addRecordListener");
    }

    public void removeRecordListener(RecordListener listener) {
        System.out.println("Not implemented: removeRecordListener");
    }

    public int getNextRecordID() throws RecordStoreNotOpenException, RecordStoreException {
        // IDs are positions, so the next one is count + 1, which is the value addRecord will
        // return.
        return this.records.length + 1;
    }

    public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreNotOpenException, RecordStoreException, RecordStoreFullException {
        // Grows the array by one, copying references. The new record gets its own copy of numBytes
        // bytes taken from data at offset, and its ID is the new count: with two records stored,
        // the call returns 3.
        byte[][] tempRecords = new byte[(this.records.length + 1)][];
        System.arraycopy(this.records, 0, tempRecords, 0, this.records.length);
        this.records = tempRecords;
        this.records[tempRecords.length - 1] = new byte[numBytes];
        System.arraycopy(data, offset, this.records[tempRecords.length - 1], 0, numBytes);
        return this.records.length;
    }

    public void deleteRecord(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        // Removes position recordId - 1 and closes the gap. With four records, deleting ID 2
        // copies index 0, then indices 2-3 into 1-2, so former IDs 3 and 4 become 2 and 3.
        int index = recordId - 1;
        byte[][] tempRecords = new byte[(this.records.length - 1)][];
        System.arraycopy(this.records, 0, tempRecords, 0, index);
        System.arraycopy(this.records, index + 1, tempRecords, index, this.records.length - index - 1);
        this.records = tempRecords;
    }

    public int getRecordSize(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        // Valid IDs run from 1 to getNumRecords(), with ID 1 at index 0.
        return this.records[recordId + -1].length;
    }

    public int getRecord(int recordId, byte[] buffer, int offset) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        // Copies the whole record, so buffer needs room for getRecordSize(recordId) bytes from
        // offset. Returns that length.
        System.arraycopy(this.records[recordId + -1], 0, buffer, offset, this.records[recordId + -1].length);
        return this.records[recordId + -1].length;
    }

    public byte[] getRecord(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        // Returns a fresh copy, so changing it leaves the stored record untouched.
        byte[] res = new byte[this.records[recordId + -1].length];
        System.arraycopy(this.records[recordId + -1], 0, res, 0, res.length);
        return res;
    }

    public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException, RecordStoreFullException {
        // Replaces the record with a new array of numBytes, so its size may change while its ID
        // stays the same.
        this.records[recordId + -1] = new byte[numBytes];
        System.arraycopy(newData, offset, this.records[recordId + -1], 0, numBytes);
    }

    /**
     * Returns the name unchanged, so store names serve directly as file names.
     */
    private static String getRMSname(String str) {
        return str;
    }
}
