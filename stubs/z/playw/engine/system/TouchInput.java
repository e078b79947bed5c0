/*
 * Stand-in for the maker's engine library (not served by any registry): queues the pointer events
 * of the UI thread for the game thread.
 */
package z.playw.engine.system;

import java.util.Vector;

public final class TouchInput {

	private Vector events = new Vector();

	public boolean hasEvents = false;

	public int x = -1;

	public int y = -1;

	/** 0 press, 1 release, 2 drag; -1 once the game has used a release */
	public int eventType = 0;

	public void press(int x, int y) {
		add(0, x, y);
	}

	public void release(int x, int y) {
		add(1, x, y);
	}

	public void drag(int x, int y) {
		add(2, x, y);
	}

	private synchronized void add(int type, int x, int y) {
		events.addElement(new int[] { type, x, y });
		hasEvents = true;
	}

	/** Takes the oldest event into x, y and eventType. */
	public synchronized void next() {
		if (events.isEmpty()) {
			return;
		}
		int[] event = (int[]) events.elementAt(0);
		events.removeElementAt(0);
		eventType = event[0];
		x = event[1];
		y = event[2];
		hasEvents = !events.isEmpty();
	}

	public synchronized void clear() {
		events.removeAllElements();
		hasEvents = false;
	}
}
