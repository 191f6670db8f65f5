/*
 * Wraps one MIDP record store of byte records. openStore must run first: until a store is set, the
 * access methods return false, null or 0, or do nothing, and failures inside them are swallowed
 * the same way. The class is also its own filter and comparator, and both read a UTF string at the
 * head of each record; getEnumeration uses them to list records whose key starts with the prefix,
 * sorted by that key.
 */
package briviDor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;


public class Storage implements RecordFilter, RecordComparator {

	private RecordStore store;


	public boolean add(ByteArrayOutputStream baos) {
		if (store != null) {
			try {
				byte[] bytes = baos.toByteArray();


				store.addRecord(bytes, 0, bytes.length);

				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	public boolean set(ByteArrayOutputStream baos, int index) {
		if (store != null) {
			try {
				byte[] bytes = baos.toByteArray();

				// index is an RMS record id, starting at 1, not a position; an unknown id fails
				// and gives false.
				store.setRecord(index, bytes, 0, bytes.length);

				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	public DataInputStream get(int index) {
		if (store != null) {
			try {
				byte[] bytes = store.getRecord(index);


				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

				return new DataInputStream(bais);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		return null;
	}

	public void del(int index) {
		if (store != null) {
			try {
				store.deleteRecord(index);
			} catch (Exception ex) {
				ex.printStackTrace();

			}
		}
	}

	/**
	 * Gives the same count as getNumRecords, but prints a failure.
	 */
	public int size() {
		if (store != null) {
			try {
				return store.getNumRecords();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return 0;

	}

	public int getRecordSize(int index) {
		if (store != null) {
			try {
				return store.getRecordSize(index);
			} catch (Exception ex) {
			}
		}
		return 0;
	}

	public int getNumRecords() {
		if (store != null) {
			try {
				return store.getNumRecords();
			} catch (Exception ex) {
			}
		}
		return 0;

	}

	public int getNextRecordID() {
		if (store != null) {
			try {
				return store.getNextRecordID();
			} catch (Exception ex) {
			}
		}
		return 0;

	}

	public RecordEnumeration getEnumeration() {
		if (store != null) {
			try { 
				// keepUpdated is false, so the enumeration does not follow later changes to the
				// store.
				return store.enumerateRecords(this, this, false);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	protected RecordStore openStore(String name) {
		try {
			// true creates the store if it is absent; on failure store keeps its earlier value,
			// and that value is returned.
			store = RecordStore.openRecordStore(name, true);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return store;
	}

	protected void closeStore() {
		try {
			store.closeRecordStore();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public int compare(byte[] rec1, byte[] rec2) {
		try {
			DataInputStream dis1 = new DataInputStream(new ByteArrayInputStream(rec1));
			DataInputStream dis2 = new DataInputStream(new ByteArrayInputStream(rec2));
			String idStr1 = dis1.readUTF();
			String idStr2 = dis2.readUTF();
			// The order is case-sensitive by UTF-16 code unit, so B sorts before a; an unreadable
			// record counts as equal.
			int cmp = idStr1.compareTo(idStr2);
			if (cmp == 0) {
				return RecordComparator.EQUIVALENT;
			}
			if (cmp >= 0) {
				return RecordComparator.FOLLOWS;
			} else {
				return RecordComparator.PRECEDES;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return RecordComparator.EQUIVALENT;
	}

	private String prefix = "";

	public void setPrefix(String s) {
		// Lowercased both here and in matches, so ab matches a key of ABC; the empty default
		// matches every readable record.
		prefix = s.toLowerCase();
	}

	public boolean matches(byte[] rec) {
		try {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rec));
			String idStr = dis.readUTF();
			if (idStr.toLowerCase().startsWith(prefix) == false) {
				return false;
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// A record too short to hold a UTF string is left out.
		return false;
	}
}
