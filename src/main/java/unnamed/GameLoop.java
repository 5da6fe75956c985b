/*
 * Runs a fixed-pace frame loop on its own thread and holds static state shared across the game,
 * plus helpers for one record store. run creates the Bootstrap, enters state 0, and then, while
 * not paused, calls the processInput and processState hooks with the current state, repaints the
 * canvas and waits out the rest of a 30 ms frame. The hooks here are empty and are meant to be
 * overridden. The record helpers all use the single store opened by openStore and discard any
 * exception.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public class GameLoop implements Runnable {

	private static boolean debug = false;
	public static GameView canvas;
	public static boolean paused;
	public static String[] stringTable;
	public static Bootstrap game;
	/**
	 * Null until openStore succeeds; the other helpers then fail silently through their catch
	 * blocks.
	 */
	private static RecordStore recordStore;
	public static byte state = -1;
	private static byte previousState = -1;
	public static int frameDelay;

	public final void start() {
		(new Thread(this)).start();
	}

	public void processInput(byte b) {
	}

	public void processState(byte b) {
	}

	/**
	 * onStateEnter runs before the field changes, so the hook can still read the old value from
	 * state.
	 */
	public final void setState(byte newState) {
		previousState = state;
		onStateEnter(newState);
		state = newState;
	}

	public void onStateEnter(byte b) {
	}

	public static final void logMessage(String message) {
	}

	public static final void openStore(String recordStoreName) {
		try {
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
		} catch (Exception e) {
			e.toString();
		}
	}

	public static final void closeStore() {
		try {
			recordStore.closeRecordStore();
		} catch (Exception e) {
			e.toString();
		}
	}

	public static final void deleteStore(String recordStoreName) {
		if (RecordStore.listRecordStores() != null) {
			try {
				RecordStore.deleteRecordStore(recordStoreName);
			} catch (Exception e) {
				e.toString();
			}
		}
	}

	public static final void writeRecord(String record) {
		byte[] byteArray = record.getBytes();
		try {
			recordStore.addRecord(byteArray, 0, byteArray.length);
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * Record ids are read as 1 to getNumRecords. The buffer grows to the largest record seen and
	 * is reused. If the store is missing, the initial five-slot array of nulls is returned.
	 */
	public static final String[] readRecords() {
		String[] stringArray = new String[5];
		try {
			byte[] buffer = new byte[5];
			stringArray = new String[recordStore.getNumRecords()];
			for (int i = 1; i <= recordStore.getNumRecords(); i++) {
				if (recordStore.getRecordSize(i) > buffer.length) {
					buffer = new byte[recordStore.getRecordSize(i)];
				}
				int length = recordStore.getRecord(i, buffer, 0);
				stringArray[i - 1] = new String(buffer, 0, length);
			}
		} catch (Exception e) {
			e.toString();
		}
		return stringArray;
	}

	public final void run() {
		try {
			game = new Bootstrap();
			setState((byte) 0);
			paused = false;
			System.gc();
			while (true) {
				Thread.yield();
				// While paused, the loop keeps spinning on Thread.yield without updating or
				// drawing.
				if (paused) {

				} else {
					long currentTime = System.currentTimeMillis();
					processInput(state);
					processState(state);
					// canvas must be set before start, or the first repaint throws and the catch
					// below ends the loop.
					canvas.repaint();
					canvas.serviceRepaints();
					// Busy-waits so that each frame takes at least 30 ms; a slower frame starts
					// the next one at once.
					while ((System.currentTimeMillis() - currentTime) < 30L) {
						Thread.yield();
					}
				}
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("ERROR IN RUN ").append(e.getMessage()).toString());
			e.printStackTrace();
		}
	}
}
