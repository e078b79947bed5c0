/*
 * Checks that a pointer alone can leave the splash, move through the menu with its down arrow,
 * work the soft keys and scroll a dialog.
 */
package z.playw.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static z.playw.template.Player.*;

import org.junit.Test;

public class TouchTest {

	@Test
	public void splashSoftKeysMenuArrowsAndDialogsAnswerAPointer() throws Exception {
		start(false);
		tap(320, 180);
		waitFor("the main menu after a tap", () -> page() == 0);

		MenuList menu = menu();
		int bottom = menu.startY();
		// The visible rows end at startY plus the heights of rows first to last. The down arrow
		// sits a third of a row below that.
		for (int i = menu.first; i <= menu.last; i++) {
			bottom += MenuList.rowHeight(i);
		}
		int downArrowY = bottom + MenuList.rowHeight(0) / 3;
		tap(320, downArrowY);
		tap(320, downArrowY);
		tap(320, downArrowY);
		// Three taps on the arrow move the selection from Play three items down to More.
		assertEquals("More", selectedItem());
		// A tap at (10, 350) works the left soft key and one at (630, 350) the right soft key.
		tap(10, 350);
		assertEquals(5, page());
		tap(630, 350);
		assertEquals(0, page());

		press(DOWN);
		assertEquals("About", selectedItem());
		tap(10, 350);
		waitForDialog(0);
		GameScreen about = dialog();
		int arrowY = (Integer) get(about, "bottomLineY");
		// Holding the pointer on About's bottomLineY scrolls the text to its end without closing
		// the dialog.
		GameCanvas.instance.pointerPressed(320, arrowY);
		waitFor("the text to scroll to its end", () -> (Boolean) get(about, "atEnd"));
		GameCanvas.instance.pointerReleased(320, arrowY);
		settle();
		assertTrue(dialog() == about);
		tap(630, 350);
		waitFor("the main menu", () -> dialog() == null && page() == 0);
	}
}
