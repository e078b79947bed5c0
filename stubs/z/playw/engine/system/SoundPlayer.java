/*
 * Stand-in for the maker's engine library (not served by any registry): keeps the loaded MIDI
 * tracks and plays one at a time through MIDP's Manager.
 */
package z.playw.engine.system;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

	private static SoundPlayer instance;

	private static Vector tracks = new Vector();

	public int trackCount = 0;

	/** 0..100 in steps of 25 */
	public int volume = 100;

	private Player player;

	public static SoundPlayer getInstance() {
		if (instance == null) {
			instance = new SoundPlayer();
		}
		return instance;
	}

	/** Returns the track id, -1 when the file cannot be read. */
	public static int load(String name) {
		byte[] data = Resources.getInstance().loadBytes(name);
		if (data == null) {
			return -1;
		}
		tracks.addElement(data);
		getInstance().trackCount = tracks.size();
		return tracks.size() - 1;
	}

	public synchronized void play(int id, boolean loop) {
		stop();
		if (id < 0 || id >= trackCount || volume == 0) {
			return;
		}
		try {
			player = Manager.createPlayer(new ByteArrayInputStream((byte[]) tracks.elementAt(id)), "audio/midi");
			player.realize();
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(volume);
			}
			if (loop) {
				player.setLoopCount(-1);
			}
			player.start();
		} catch (Throwable e) {
			// a machine with no sound device plays nothing
			System.out.println("Note: cannot play track " + id + ": " + e);
			player = null;
		}
	}

	public synchronized void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
			}
			player.close();
			player = null;
		}
	}
}
