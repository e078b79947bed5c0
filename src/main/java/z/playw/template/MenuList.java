package z.playw.template;

/**
 * The list of a menu page: the rows that fit in the page's rectangle, the selected row, and the
 * key repeat of up and down while one is held.
 */
public final class MenuList {

	public static int[] itemHeights = new int[0];

	public static int margin = 0;

	public static int viewX = 0;

	public static int viewWidth = 640;

	public int type = 0; // 0 text items, 3 scores

	public int first = 0; // first and last rows shown

	public int last = -1;

	public int selected = 0;

	public int offset = 0; // first row shown when the list was laid out

	public boolean showSelection = true;

	public int state = 1; // 1 still, 2 repeating a held key

	public int heldKey = -1;

	private int[] rect = new int[4];

	private long heldSince;

	private long lastRepeat;

	public static int rowHeight(int i) {
		return itemHeights[i] + margin;
	}

	public final void setup(int type, int[] rect, int[] heights, int margin, boolean showSelection, int columns) {
		itemHeights = heights;
		layout(type, rect, margin, showSelection, 0, 0);
	}

	public final void restore(int type, int[] rect, int count, int height, int margin, boolean showSelection,
			int columns, int selected, int offset) {
		itemHeights = new int[count];
		for (int i = 0; i < count; i++) {
			itemHeights[i] = height;
		}
		layout(type, rect, margin, showSelection, selected, offset);
	}

	private void layout(int type, int[] rect, int margin, boolean showSelection, int selected, int offset) {
		this.type = type;
		this.rect = rect;
		MenuList.margin = margin;
		viewX = rect[0];
		viewWidth = rect[2];
		this.showSelection = showSelection;
		this.selected = selected;
		this.offset = offset;
		heldKey = -1;
		state = 1;
		fit();
	}

	/** Keeps selected inside the list and the rows shown around it. */
	private void fit() {
		int count = itemHeights.length;
		if (selected > count - 1) {
			selected = count - 1;
		}
		if (selected < 0) {
			selected = 0;
		}
		if (offset > selected) {
			offset = selected;
		}
		while (true) {
			int room = rect[3] - (margin << 1);
			int used = 0;
			last = offset - 1;
			for (int i = offset; i < count; i++) {
				used += rowHeight(i);
				if (used > room && i > offset) {
					break;
				}
				last = i;
			}
			if (selected <= last || offset >= selected) {
				break;
			}
			offset++;
		}
		first = offset;
	}

	public final int startY() {
		int height = 0;
		for (int i = first; i <= last; i++) {
			height += rowHeight(i);
		}
		return rect[1] + ((rect[3] - height) >> 1);
	}

	private void move(int step) {
		selected += step;
		fit();
	}

	public final void handleKey(char key, long time) {
		switch (key) {
			case '\u0005' :
			case '2' :
				move(-1);
				break;
			case '\u0006' :
			case '8' :
				move(1);
				break;
			default :
				return;
		}
		heldKey = key;
		heldSince = time;
		lastRepeat = time;
	}

	/** Moves again while up or down is held. */
	public final void update(long time) {
		if (heldKey != -1 && time - heldSince >= 500 && time - lastRepeat >= 150) {
			state = 2;
			lastRepeat = time;
			move(heldKey == '\u0005' || heldKey == '2' ? -1 : 1);
		}
	}

	public final void release() {
		heldKey = -1;
		state = 1;
	}

	/** direction 0 moves up a row, 1 down; others do nothing. */
	public final void scrollBy(long time, int direction) {
		if (direction == 0 || direction == 1) {
			lastRepeat = time;
			move(direction == 0 ? -1 : 1);
		}
	}
}
