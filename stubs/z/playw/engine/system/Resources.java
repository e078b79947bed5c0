/*
 * Stand-in for the maker's engine library (not served by any registry): reads the game's data and
 * images from the class path root.
 */
package z.playw.engine.system;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class Resources {

	private static Resources instance;

	public static Resources getInstance() {
		if (instance == null) {
			instance = new Resources();
		}
		return instance;
	}

	/** Reads class path resource "/name" whole; null when it is missing. */
	public byte[] loadBytes(String name) {
		InputStream in = Resources.class.getResourceAsStream("/" + name);
		if (in == null) {
			System.out.println("Note: missing resource " + name);
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				out.write(chunk, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Image loadImage(String name) {
		try {
			return Image.createImage("/" + name);
		} catch (Exception e) {
			System.out.println("Note: missing image " + name);
			return null;
		}
	}
}
