/*
 * Stand-in for the maker's engine library (not served by any registry): reads its own plain font
 * description (BitMap.bin: "size", "colour0", "colour1", "spacing" lines) and draws with the MIDP
 * platform font. Anchors are MIDP's bits; VCENTER works for text too.
 */
package z.playw.engine.graphics;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BitmapFont {

	public int ascent;

	/** pixels between one line's descent and the next line's ascent */
	public int spacing;

	public int lineHeight;

	private Font font;

	/** colour of style 0 (soft keys) and style 1 (menu items) */
	private int[] colours = { 0xFFFFFF, 0xFFFFFF };

	private int colour = 0xFFFFFF;

	/** The flag and the number are the engine's own loading hints; this stand-in needs neither. */
	public static BitmapFont load(byte[] data, boolean hint, int hintSize) {
		BitmapFont result = new BitmapFont();
		int size = Font.SIZE_MEDIUM;
		int gap = 0;
		String[] lines = splitLines(data == null ? "" : new String(data));
		for (int i = 0; i < lines.length; i++) {
			int space = lines[i].indexOf(' ');
			if (space < 0) {
				continue;
			}
			String key = lines[i].substring(0, space);
			String value = lines[i].substring(space + 1).trim();
			if (key.equals("size")) {
				size = value.equals("large") ? Font.SIZE_LARGE : value.equals("small") ? Font.SIZE_SMALL : Font.SIZE_MEDIUM;
			} else if (key.equals("colour0")) {
				result.colours[0] = Integer.parseInt(value, 16);
			} else if (key.equals("colour1")) {
				result.colours[1] = Integer.parseInt(value, 16);
			} else if (key.equals("spacing")) {
				gap = Integer.parseInt(value);
			}
		}
		result.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, size);
		result.ascent = result.font.getBaselinePosition();
		result.spacing = result.font.getHeight() - result.ascent + gap;
		result.lineHeight = result.ascent + result.spacing;
		result.colour = result.colours[0];
		return result;
	}

	static String[] splitLines(String text) {
		Vector lines = new Vector();
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			lines.addElement(text.substring(start, end).trim());
			start = end + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** 0 soft keys, 1 menu items */
	public void setStyle(int style) {
		colour = colours[style];
	}

	public int stringWidth(char[] text) {
		return font.charsWidth(text, 0, text.length);
	}

	public void drawString(Graphics g, String text, int x, int y, int anchor) {
		g.setFont(font);
		g.setColor(colour);
		g.drawString(text, alignX(x, font.stringWidth(text), anchor), alignY(y, font.getHeight(), anchor),
				Graphics.TOP | Graphics.LEFT);
	}

	private static int alignX(int x, int width, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			return x - width / 2;
		}
		return (anchor & Graphics.RIGHT) != 0 ? x - width : x;
	}

	private static int alignY(int y, int height, int anchor) {
		if ((anchor & Graphics.VCENTER) != 0) {
			return y - height / 2;
		}
		return (anchor & Graphics.BOTTOM) != 0 ? y - height : y;
	}

	/**
	 * One row per line of text no wider than width, broken at spaces, or inside a word that is too
	 * long, and at '\n': {first character, pixel width, character count}.
	 */
	public short[][] wrapText(char[] text, int width) {
		Vector rows = new Vector();
		int start = 0;
		int lastSpace = -1;
		for (int i = 0; i < text.length; i++) {
			if (text[i] == '\n') {
				rows.addElement(row(text, start, i));
				start = i + 1;
				lastSpace = -1;
			} else if (font.charsWidth(text, start, i - start + 1) > width && i > start) {
				int end = lastSpace > start ? lastSpace : i;
				rows.addElement(row(text, start, end));
				start = lastSpace > start ? end + 1 : end;
				lastSpace = -1;
				i = start - 1;
			} else if (text[i] == ' ') {
				lastSpace = i;
			}
		}
		if (start < text.length) {
			rows.addElement(row(text, start, text.length));
		}
		short[][] result = new short[rows.size()][];
		rows.copyInto(result);
		return result;
	}

	private short[] row(char[] text, int start, int end) {
		return new short[] { (short) start, (short) font.charsWidth(text, start, end - start), (short) (end - start) };
	}

	/** Draws one row of wrapText with its baseline at baselineY. */
	public void drawRow(Graphics g, char[] text, int x, int baselineY, int anchor, short[] row) {
		g.setFont(font);
		g.setColor(colour);
		g.drawChars(text, row[0], row[2], alignX(x, row[1], anchor), baselineY, Graphics.BASELINE | Graphics.LEFT);
	}

	public void drawText(Graphics g, String text, int x, int y, int width, int height, int anchor) {
		drawText(g, text.toCharArray(), x, y, width, height, anchor);
	}

	/** Word-wraps text inside the box, cut to the clip, and aligns it there by anchor. */
	public void drawText(Graphics g, char[] text, int x, int y, int width, int height, int anchor) {
		short[][] rows = wrapText(text, width);
		int bottom = Math.min(y + height, g.getClipY() + g.getClipHeight());
		int total = rows.length * lineHeight - spacing;
		int top = y;
		if ((anchor & Graphics.VCENTER) != 0) {
			top = (y + bottom - total) / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			top = bottom - total;
		}
		int left = (anchor & Graphics.HCENTER) != 0 ? x + width / 2 : (anchor & Graphics.RIGHT) != 0 ? x + width : x;
		for (int i = 0; i < rows.length; i++) {
			drawRow(g, text, left, top + ascent + i * lineHeight, anchor, rows[i]);
		}
	}
}
