package z.playw.template;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet the host starts: creates the GameCanvas once, shows it and runs its game loop on a
 * thread of its own. Also keeps the records, one record per record store.
 */
public final class Mid extends MIDlet implements Runnable {

	public static Mid instance;

	public static boolean soundOn = false;

	public static boolean cheatsEnabled = true;

	// menu page 3, which no shipped menu opens
	public static short[] pageItems = new short[0];

	public static String[] pageTitles = new String[] { "" };

	public static String[] pageLabels = new String[0];

	public static int pageIndex = 0;

	private GameCanvas canvas;

	protected void startApp() {
		instance = this;
		if (canvas == null) {
			canvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(this).start();
			return;
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	public void run() {
		canvas.gameLoop();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		GameCanvas.running = false;
	}

	/** Replaces the one record of the store name with what baos holds. */
	public static void saveRecord(String name, ByteArrayOutputStream baos) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			byte[] data = baos.toByteArray();
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The one record of the store name, null when there is none. */
	public static DataInputStream loadRecord(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			byte[] data = store.getRecord(1);
			store.closeRecordStore();
			return new DataInputStream(new ByteArrayInputStream(data));
		} catch (Exception e) {
			return null;
		}
	}
}
