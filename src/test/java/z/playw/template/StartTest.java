/*
 * Starts with sound declined and checks that the splash gives way to the main menu on its own
 * after more than four seconds, with Play selected.
 */
package z.playw.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static z.playw.template.Player.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void soundQuestionLoadingSplashThenMainMenuAfterFiveSeconds() throws Exception {
		start(false);
		assertFalse(Mid.soundOn);
		assertTrue(GameCanvas.texts[182].length() > 0);
		long shown = System.currentTimeMillis();
		waitFor("the main menu", () -> page() == 0);
		assertTrue(System.currentTimeMillis() - shown > 4000);
		assertEquals("Play", selectedItem());
	}
}
