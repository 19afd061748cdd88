/*
 * Caches HTML entries in two RMS record stores, a general one and a home-page one. Each record
 * holds three UTF strings: key, source and tag. In-memory lists keep the record ids in the order
 * they were written. A read takes the newest id, decodes that record and deletes it, so each store
 * behaves as a stack. Only records written through this instance can be read back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class HtmlCache {

	private static HtmlCache instance;
	private Object lock = new Object();
	private Vector records = new Vector();
	private Vector homeRecords = new Vector();

	private HtmlCache() {
	}

	public static HtmlCache getInstance() {
		if(instance==null){
			instance = new HtmlCache();
		}
		return instance;
	}

	public final void store(String url, String source, String tag) {
		synchronized (lock) {
			// The URL becomes the entry's key.
			writeRecord(new ImageCacheEntry(url, source, tag), "HTML_CACHE");
		}
	}

	public final ImageCacheEntry loadLast() {
		synchronized (lock) {
			ImageCacheEntry entry = readRecord("HTML_CACHE");
			System.gc();
			return entry;
		}
	}

	public final void clear() {
		synchronized (lock) {
			// Clears only the general store and its id list. The home store and its list are left
			// as they are.
			records.removeAllElements();
			try {
				RecordStore.deleteRecordStore("HTML_CACHE");
			} catch (Exception e) {
			}
		}
		System.gc();
	}

	/**
	 * Each record store keeps its own list of record ids.
	 */
	private Vector idsOf(String storeName) {
		// Any name other than the home store maps to the general list.
		return "HOME_HTML_CACHE".equals(storeName) ? homeRecords : records;
	}

	private void writeRecord(ImageCacheEntry entry, String storeName) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, true);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(bos);
			d.writeUTF(entry.getKey());
			d.writeUTF(entry.getSource());
			d.writeUTF(entry.getTag());
			d.flush();
			d.close();

			byte[] data = bos.toByteArray();
			// The new id is appended, so the last element is always the newest. If anything fails,
			// the exception is swallowed: nothing is stored and no id is recorded.
			int id = rs.addRecord(data, 0, data.length);
			idsOf(storeName).addElement(new Integer(id));

		} catch (Exception e) {

		} finally {
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	private ImageCacheEntry readRecord(String storeName) {
		Vector records = idsOf(storeName);
		if (records.size() == 0)
			return null;

		RecordStore rs = null;

		ImageCacheEntry entry = null;
		try {
			// Takes the newest entry first. Example: store A, then B, and the list is [1, 2].
			// loadLast returns B, then A, then null.
			int index = records.size() - 1;
			rs = RecordStore.openRecordStore(storeName, true);
			int id = ((Integer) records.elementAt(index)).intValue();
			// The id is dropped before the record is read. A failed read therefore still loses it,
			// and the method returns null.
			records.removeElementAt(index);
			byte[] data = rs.getRecord(id);

			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream d = new DataInputStream(bis);
			String key = d.readUTF();
			String source = d.readUTF();
			String tag = d.readUTF();
			entry = new ImageCacheEntry(key, source, tag);
			d.close();
			bis.close();

			// Deleting after a successful decode keeps the store in step with the id list.
			rs.deleteRecord(id);
		} catch (InvalidRecordIDException ex) {
		} catch (Exception e) {
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception ex) {
			}
		}
		return entry;
	}

	public final void storeHome(String source, String tag) {
		// Every home entry gets the same key, and a new one is added on each call.
		writeRecord(new ImageCacheEntry("homepage", source, tag),
				"HOME_HTML_CACHE");
	}

	public final ImageCacheEntry loadHome() {
		ImageCacheEntry entry = readRecord("HOME_HTML_CACHE");
		System.gc();
		return entry;
	}
}
