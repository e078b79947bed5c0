/*
 * Checks the main menu and the pages it opens, using one game started for the whole class. A
 * listener collects the text of every message the host raises, and the Website test reads those
 * texts. Before each test the game must be on the main menu with no dialog, and UP is pressed
 * until the first item is selected.
 */
package z.playw.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static z.playw.template.Player.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

/** The main menu and the pages it opens, each test from the main menu. */
public class MenuTest {

	static Vector<String> messages = new Vector<String>();

	@BeforeClass
	public static void startGame() throws Exception {
		Message.addListener((level, title, text, throwable) -> messages.add(String.valueOf(text)));
		start(false);
		// Any key, here 5, leaves the splash for the main menu without waiting it out.
		press('5');
		waitFor("the main menu after a key", () -> page() == 0);
	}

	@Before
	public void atMainMenu() throws Exception {
		assertEquals(0, page());
		assertNull(dialog());
		// Tests leave the selection wherever they ended, so it is moved back to Play.
		while (menu().selected > 0) {
			press(UP);
		}
	}

	@Test
	public void upDownMoveSelectOpensBackReturnsAndBackOnMainMenuAsksToQuit() throws Exception {
		assertEquals("Play", selectedItem());
		// UP on the first item keeps Play selected rather than wrapping around.
		press(UP);
		assertEquals("Play", selectedItem());
		press(DOWN);
		press(DOWN);
		assertEquals("Sound", selectedItem());
		press(DOWN);
		// The item after Sound is More, which opens page 5. Backing out returns with More still
		// selected.
		press(SELECT);
		assertEquals(5, page());
		press(RIGHT_SOFT);
		assertEquals(0, page());
		assertEquals("More", selectedItem());

		// RIGHT_SOFT on the main menu asks whether to quit (text 36). LEFT_SOFT answers so that
		// the game keeps running.
		press(RIGHT_SOFT);
		waitForDialog(1);
		assertEquals(GameCanvas.texts[36], new String((char[]) get(dialog(), "text")));
		press(LEFT_SOFT);
		waitFor("the main menu", () -> dialog() == null && page() == 0);
		assertTrue(GameCanvas.running);
	}

	@Test
	public void soundOnAndOffSwitchTheMusicAndGoBack() throws Exception {
		choose("Sound");
		assertEquals(4, page());
		choose("Sound on");
		assertTrue(Mid.soundOn);
		// Choosing a sound setting returns straight to the main menu.
		assertEquals(0, page());
		choose("Sound");
		choose("Sound off");
		assertFalse(Mid.soundOn);
		assertEquals(0, page());
	}

	@Test
	public void moreOpensControlsAndCreditsAndAboutScrollsWithItsArrows() throws Exception {
		choose("More");
		choose("Controls");
		waitForDialog(0);
		assertEquals(GameCanvas.texts[142], new String((char[]) get(dialog(), "caption")));
		press(RIGHT_SOFT);
		waitFor("the More page", () -> dialog() == null && page() == 5);
		choose("Credits");
		waitForDialog(0);
		assertEquals(GameCanvas.texts[145], new String((char[]) get(dialog(), "text")));
		press(RIGHT_SOFT);
		waitFor("the More page", () -> dialog() == null && page() == 5);
		press(RIGHT_SOFT);

		choose("About");
		waitForDialog(0);
		GameScreen about = dialog();
		// About scrolls: holding DOWN moves it until atEnd, and holding UP moves it back to
		// atStart.
		assertTrue(about.scrollable);
		assertEquals(true, get(about, "atStart"));
		GameCanvas.instance.keyPressed(DOWN);
		waitFor("the text to scroll to its end", () -> (Boolean) get(about, "atEnd"));
		GameCanvas.instance.keyReleased(DOWN);
		settle();
		assertEquals(false, get(about, "atStart"));
		GameCanvas.instance.keyPressed(UP);
		waitFor("the text to scroll back", () -> (Boolean) get(about, "atStart"));
		GameCanvas.instance.keyReleased(UP);
		press(RIGHT_SOFT);
		waitFor("the main menu", () -> dialog() == null && page() == 0);
	}

	@Test
	public void websiteAsksTheHostToOpenTheAddressThenTheMainMenuIsBack() throws Exception {
		// The list is cleared so that only messages raised by choosing Website are counted. The
		// main menu stays open afterwards.
		messages.clear();
		choose("Website");
		waitFor("the host to be asked", () -> messages.toString().contains("http://portal.example/go"));
		assertEquals(0, page());
		assertNotNull(GameCanvas.instance);
	}
}
