/*
 * Stand-in for the maker's engine library (not served by any registry): reads its own plain sheet
 * text ("image NAME.png", then "frame X Y W H [DX DY]" lines numbered from 0, then "seq F F ..."
 * lines numbered from 0, each frame shown 100 ms) and draws frames with MIDP's drawRegion, the
 * frame's top-left at x + DX, y + DY (a frame without DX DY: at x, y).
 */
package z.playw.engine.graphics;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.engine.system.Resources;

public final class SpriteSheet {

	/** {x, y, w, h} of each frame in the image */
	public short[][] frames;

	/** {DX, DY} of each frame */
	private short[][] offsets;

	private short[][] sequences;

	private Image image;

	/** The number and the flag are the engine's own loading hints; this stand-in needs neither. */
	public SpriteSheet(byte[] data, int hint, boolean hintFlag) {
		Vector frameList = new Vector();
		Vector sequenceList = new Vector();
		String[] lines = BitmapFont.splitLines(new String(data));
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (line.startsWith("image ")) {
				image = Resources.loadImage(line.substring(6).trim());
			} else if (line.startsWith("frame ")) {
				frameList.addElement(numbers(line.substring(6)));
			} else if (line.startsWith("seq ")) {
				sequenceList.addElement(numbers(line.substring(4)));
			}
		}
		frames = new short[frameList.size()][];
		offsets = new short[frames.length][2];
		for (int i = 0; i < frames.length; i++) {
			short[] values = (short[]) frameList.elementAt(i);
			frames[i] = new short[] { values[0], values[1], values[2], values[3] };
			if (values.length == 6) {
				offsets[i] = new short[] { values[4], values[5] };
			}
		}
		sequences = new short[sequenceList.size()][];
		sequenceList.copyInto(sequences);
	}

	private static short[] numbers(String text) {
		Vector values = new Vector();
		int start = 0;
		text = text.trim() + " ";
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == ' ') {
				if (i > start) {
					values.addElement(text.substring(start, i));
				}
				start = i + 1;
			}
		}
		short[] result = new short[values.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = Short.parseShort((String) values.elementAt(i));
		}
		return result;
	}

	public int frameWidth(int frame) {
		return frames[frame][2];
	}

	public int frameHeight(int frame) {
		return frames[frame][3];
	}

	/** The frame that sequence seq shows timeMs after its start; without loop it stays on the last. */
	public int frameAt(int seq, long timeMs, boolean loop) {
		short[] sequence = sequences[seq];
		int step = timeMs < 0 ? 0 : (int) (timeMs / 100);
		step = loop ? step % sequence.length : Math.min(step, sequence.length - 1);
		return sequence[step];
	}

	/** Draws the frame with a MIDP Sprite transform. */
	public void draw(Graphics g, int seq, long timeMs, int x, int y, int transform, boolean loop) {
		int index = frameAt(seq, timeMs, loop);
		short[] frame = frames[index];
		if (image != null) {
			g.drawRegion(image, frame[0], frame[1], frame[2], frame[3], transform, x + offsets[index][0],
					y + offsets[index][1], Graphics.TOP | Graphics.LEFT);
		}
	}
}
