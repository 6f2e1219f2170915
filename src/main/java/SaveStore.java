/*
 * Keeps the level, coins, high score and play time in static fields and stores them as one record
 * in a named RecordStore. load must run first, because it sets the store name that save reuses.
 * save replaces record 1 in place, or adds it to an empty store, so the data is always the store's
 * only record, read back as record 1, and the previous save is not deleted before it is replaced.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/** Persists a few saved values in a single record store. */
public final class SaveStore {
	private static String storeName = null; // Name of the record store.
	private static RecordStore store;
	/**
	 * These defaults stay in place when the store is missing or cannot be read.
	 */
	public static int highScore = 0, level = 5, coins = 0;
	public static long playTime = 0;

	private SaveStore() {
	}

	private static void openStore() {
		try {
			store = RecordStore.openRecordStore(storeName, true);
		} catch (Exception ex) {
			// Errors are ignored.
		}
	}

	private static void closeStore() {
		try {
			store.closeRecordStore();
		} catch (Exception ex) {
			// Errors are ignored.
		}
	}

	public static void load(String name) {
		storeName = name;
		openStore();
		try {
			byte[] data = store.getRecord(1);
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
			// Reads in the same order save writes: level, coins and high score as ints, then play
			// time as a long.
			level = input.readInt();
			coins = input.readInt();
			highScore = input.readInt();
			playTime = input.readLong();
			input.close();
		} catch (Exception ex) {
			// Missing or unreadable data keeps the defaults.
		}
		closeStore();
	}

	public static void save() {
		openStore();
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(buffer);
			output.writeInt(level);
			output.writeInt(coins);
			output.writeInt(highScore);
			output.writeLong(playTime);
			byte[] data = buffer.toByteArray();
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
		} catch (Exception ex) {
			// Errors are ignored.
		}
		closeStore();
	}
}
