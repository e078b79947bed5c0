/*
 * Stand-in for the maker's engine library (not served by any registry): turns the device's key
 * codes into the game's key characters, queues them for the game thread and types multi-tap text.
 */
package z.playw.engine.system;

import java.util.Vector;

public final class KeyQueue {

	private static final String KEYS = "0123456789*#";

	/** letters of the keys 0-9, * and # in multi-tap order */
	private String[] groups = new String[KEYS.length()];

	private Vector events = new Vector();

	public boolean hasEvents = false;

	/** 0 press, 1 release of the key last taken by next() */
	public int eventType = -1;

	/** text typed by multi-tap; callers swap in their own buffer */
	public StringBuffer buffer = new StringBuffer();

	private int lastTapKey = -1;

	private long lastTapTime = 0;

	private int tapIndex = 0;

	public KeyQueue(String table) {
		int start = 0;
		for (int i = 0; i < groups.length; i++) {
			int end = table.indexOf('^', start);
			if (end < 0) {
				end = table.length();
			}
			groups[i] = table.substring(start, end);
			start = end + 1;
		}
	}

	/** The game's character for a device key code, or -1 when it is none of the game keys. */
	private static int gameKey(int keyCode) {
		switch (keyCode) {
			case -6 :
				return '\0';
			case -7 :
				return '\u0001';
			case -5 :
				return '\u0002';
			case -3 :
				return '\u0003';
			case -4 :
				return '\u0004';
			case -1 :
				return '\u0005';
			case -2 :
				return '\u0006';
			case -8 :
				return '\t';
			default :
				return KEYS.indexOf((char) keyCode) >= 0 ? keyCode : -1;
		}
	}

	public synchronized void press(int keyCode) {
		int key = gameKey(keyCode);
		if (key != -1) {
			post((byte) 0, (char) key);
		}
		int group = keyCode > 0 ? KEYS.indexOf((char) keyCode) : -1;
		if (group >= 0) {
			long now = System.currentTimeMillis();
			if (group == lastTapKey && now - lastTapTime < 1000 && buffer.length() > 0) {
				tapIndex = (tapIndex + 1) % groups[group].length();
				buffer.setCharAt(buffer.length() - 1, groups[group].charAt(tapIndex));
			} else {
				tapIndex = 0;
				buffer.append(groups[group].charAt(0));
			}
			lastTapKey = group;
			lastTapTime = now;
		} else if (keyCode >= 32) {
			buffer.append((char) keyCode);
			lastTapKey = -1;
		}
	}

	public synchronized void release(int keyCode) {
		int key = gameKey(keyCode);
		if (key != -1) {
			post((byte) 1, (char) key);
		}
	}

	public synchronized void post(byte type, char key) {
		events.addElement(new int[] { type, key });
		hasEvents = true;
	}

	/** Takes the oldest key and sets eventType. */
	public synchronized char next() {
		if (events.isEmpty()) {
			return (char) -1;
		}
		int[] event = (int[]) events.elementAt(0);
		events.removeElementAt(0);
		hasEvents = !events.isEmpty();
		eventType = event[0];
		return (char) event[1];
	}

	public synchronized void clear() {
		events.removeAllElements();
		hasEvents = false;
	}
}
