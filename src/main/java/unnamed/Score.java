/*
 * Keeps the best run time in memory and stores it as one int in the first record of the TAXI
 * record store. The static block loads it when the class is first used. postScore saves only a
 * strictly longer time, overwriting the first record or adding one if the store is empty. Store
 * errors are printed and otherwise ignored.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Score {

	public static final String DB = "TAXI";
	// best score in game
	public static int score = 0;

	static {
		try {
			RecordStore rs = RecordStore.openRecordStore(DB, true);
			try {
				if(rs.getNumRecords() > 0) {
					// Only the first record is read, which is the one postScore overwrites.
					RecordEnumeration enumeration = rs.enumerateRecords(null, null, true);
					byte[] bytes = enumeration.nextRecord();
					ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
					try {
						DataInputStream dis = new DataInputStream(bais);
						try {
							score = dis.readInt();
						} finally {
							dis.close();
						}
					} finally {
						bais.close();
					}
				}
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void postScore(int time) {
		// Longer survival is better, so an equal or lower time leaves both memory and store
		// unchanged.
		if(time > score) {
			byte[] bytes = null;
			try {
				RecordStore rs = RecordStore.openRecordStore(DB, true);
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						DataOutputStream dos = new DataOutputStream(baos);
						try {
							// The in-memory best is updated before the write, so it changes even
							// if the store write then fails.
							score = time;
							dos.writeInt(score);
							bytes = baos.toByteArray();
						} finally {
							dos.close();
						}
					} finally {
						baos.close();
					}
					// Reusing the first record's id means repeated bests overwrite one record
					// instead of adding more.
					RecordEnumeration enumeration = rs.enumerateRecords(null, null, false);
					if(enumeration.hasNextElement()) {
						int id = enumeration.nextRecordId();
						System.out.println("ID:" + id);
						rs.setRecord(id, bytes, 0, bytes.length);
					} else {
						rs.addRecord(bytes, 0, bytes.length);
					}
				} finally {
					rs.closeRecordStore();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
