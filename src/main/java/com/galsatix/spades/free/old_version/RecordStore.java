/*
 * Keeps a list of byte-array records in memory, loaded from and saved to an app-private file
 * through the activity from MainActivity.getActivity(). Opening a store reads the whole file into
 * the records array, and the add, set, delete and get methods work only on that array. Nothing
 * reaches disk until closeRecordStore writes the full list back, so changes are kept only if the
 * store is closed. Record ids are 1-based positions in the array, so deleting a record shifts the
 * ids of every later record down by one.
 */
package com.galsatix.spades.free.old_version;

import android.content.Context;
import android.util.Log;

import com.galsatix.spades.free.MainActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class RecordStore {
		public static final int AUTHMODE_ANY = 1;
		public static final int AUTHMODE_PRIVATE = 0;
		
		
  	/**
  	 * Returns the name unchanged, so a store name is used directly as a file name in the app's
  	 * private file area.
  	 */
  	private static String getRMSname(String RMSname) {
			return RMSname;
		}
		
		/**
		 * Throws a bare Exception whenever the activity's deleteFile returns false, for example
		 * when no file of that name exists.
		 */
		public static void deleteRecordStore(String RMSname) throws Exception {
			if(!MainActivity.getActivity().deleteFile(getRMSname(RMSname))) {
				throw new Exception();
			}
		}
  	
  	/**
  	 * authmode and writable are ignored; this behaves exactly like the two-argument form.
  	 */
  	public static RecordStore openRecordStore(String RMSname, boolean createIfNecessary, int authmode, boolean writable)	throws Exception {
  		return openRecordStore(RMSname, createIfNecessary);
  	}
  
    /**
     * Opens only an existing store, because createIfNecessary is passed as false; vendor and suite
     * names are ignored, and a failure is printed and replaced by a new bare Exception.
     */
    public static RecordStore openRecordStore(String RMSname, String vendorName, String suiteName) throws Exception {
		  try {
		  	return openRecordStore(RMSname, false);
		  } catch (Exception e) {
        e.printStackTrace();
		  	throw new Exception();      	
		  }
    }
    
  	public static RecordStore openRecordStore(String RMSname, boolean createIfNecessary) throws Exception {
  		String RMS = getRMSname(RMSname);
  		Log.e("cocos2", "openRecordStore=" + RMS);
  		// Without creation, scans the app's file list for an exact match and throws once the index
  		// runs past the end; with creation allowed, a missing file just gives an empty store.
  		if(!createIfNecessary) {
	  		String[] names = MainActivity.getActivity().fileList();
	      int i = 0;
	  		while(i < names.length && RMS.compareTo(names[i]) != 0) {
	  			i++;
	  		}
	  		if(i >= names.length) {
	  			throw new Exception();
	  		}
  		}
  		return new RecordStore(RMS);
  	}

  	/**
  	 * A missing, unreadable or truncated file leaves the store empty rather than failing, since
  	 * the exception is only logged.
  	 */
  	private RecordStore(String RMSname) {
  	  name = RMSname;
			records = new byte[0][];
      try (FileInputStream fis = MainActivity.getActivity().openFileInput(name)) {
	
				DataInputStream dis = new DataInputStream(fis);
				// The first int is the record count, then each record is a length int followed by
				// that many bytes, the same layout closeRecordStore writes.
				records = new byte[dis.readInt()][];
				for (int i = 0; i < records.length; i++) {
					int length = dis.readInt();
					records[i] = new byte[length];
					dis.readFully(records[i]);
		    }
				dis.close();
				fis.close();
				
      } catch (Exception e) {
          e.printStackTrace();
          // Reset here because a failure partway through the loop would leave an array with null
          // entries.
          records = new byte[0][];
      } 
    }

    public void closeRecordStore() throws Exception {
      // Opening with MODE_PRIVATE replaces the previous file contents with the whole in-memory
      // list; records is kept, so the object still works after closing.
      try (FileOutputStream fos = MainActivity.getActivity().openFileOutput(name, Context.MODE_PRIVATE)) {

		    DataOutputStream dos = new DataOutputStream(fos);
				dos.writeInt(records.length);
				for (int i = 0; i < records.length; i++) {
					dos.writeInt(records[i].length);
					dos.write(records[i]);
				}
				dos.close();
				fos.close();
				
      } catch (Exception e) {
          e.printStackTrace();
          throw new Exception();
      }
    }

  
   /**
   * Get name of recordstore
   @return Name
   */
  	public String getName() throws Exception {
	    return name;
  	}
     // return the version
  	public int getVersion() throws Exception {
	    return 0;		// TODO: Implement
  	}
  
  	/**
  	 *  return the number of records
  	 @return the number of records
  	 */
  	public int getNumRecords() throws Exception {
		return records.length;
  	}

  	public static String[] listRecordStores() {
  		return MainActivity.getActivity().fileList();
  	}

  
  	/**
  	 *  return the size of the stored data, including the length headers
  	 @return size
  	 */
  	public int getSize() throws Exception {
	    // Counts a 4-byte count header plus a 4-byte length header per record; records of 3 and 5
	    // bytes give 4 + (3+4) + (5+4) = 20, the size closeRecordStore writes.
	    int size = Integer.SIZE / 8;
	    for(int i=0; i<records.length; i++) 
	    size += records[i].length + Integer.SIZE / 8;
	    return size;
  	}

  	/**
  	 * return free space available in the record store
  	 @return free space available in the record store
  	 */
  	public int getSizeAvailable() throws Exception {
			System.out.println("Not implemented: getSizeAvailable");
		  return 0;		// TODO: Implement
  	}

    public int getRecordSize(int recordId) throws Exception {
    	// Id 1 is records[0]; an id outside 1..getNumRecords() throws
    	// ArrayIndexOutOfBoundsException.
    	return records[recordId - 1].length;
    }

    public int getNextRecordID() throws Exception {
    	// One past the count, because addRecord appends at the end and returns the new length as
    	// the id.
    	return records.length + 1;
    }

    /**
     * Grows the array by one slot on each add, copies length bytes from data starting at offset,
     * and returns the new record's id; adding to a store of 2 records returns 3.
     */
    public int addRecord(byte[] data, int offset, int length) throws Exception {
    	byte[][] newRecords = new byte[records.length + 1][];
    	System.arraycopy(records, 0, newRecords, 0, records.length);
    	records = newRecords;
    	records[newRecords.length - 1] = new byte[length];
    	System.arraycopy(data, offset, records[newRecords.length - 1], 0, length);
 			return newRecords.length;
    }

    public void deleteRecord(int recordId) throws Exception {
    	int id = recordId - 1;
    	// Deleting id 2 of 4 copies records[0], then records[2..3], into a 3-slot array, so former
    	// ids 3 and 4 become 2 and 3.
    	byte[][] newRecords = new byte[records.length - 1][];
    	System.arraycopy(records, 0, newRecords, 0, id);
    	System.arraycopy(records, id + 1, newRecords, id, records.length - id - 1);
    	records = newRecords;
    }

    public void setRecord(int recordId, byte[] data, int offset, int length) throws Exception {
    	int id = recordId - 1;
    	// A fresh array of the new length replaces the slot, so a record may grow or shrink.
    	records[id] = new byte[length];
    	System.arraycopy(data, offset, records[id], 0, length);
    }

	  public byte[] getRecord(int recordId) throws Exception {
	  	
	  	// Returns a copy, so changing the result leaves the stored record as it was.
	  	byte[] array = new byte[records[recordId - 1].length];
	  	System.arraycopy(records[recordId - 1], 0, array, 0, array.length);
	  	return array;
	  }

	  public int getRecord(int recordId, byte[] data, int offset) throws Exception {
	  	int id = recordId - 1;
	  	// data must have room for the whole record after offset, or arraycopy throws.
	  	System.arraycopy(records[id], 0, data, offset, records[id].length);
			return records[id].length;
	  }
	
	  public long getLastModified() throws Exception {
			System.out.println("Not implemented: getLastModified");
	    return 0;		// TODO: Implement
	  }

	  public void setMode(int authmode, boolean writable) throws Exception {
			/* nothing to implement */
		}


		private byte[][] records;
		private String name;
}
