/*
 * Checks Play, New game and Select level on one shared game. The tests run in name order because
 * the first one needs no saved sg record and only gets one by leaving a level, which changes what
 * Play opens. The second test relies on unlockedLevels still being 1.
 */
package z.playw.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static z.playw.template.Player.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Play, New game and Select level; the first test starts with no saved game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

	@BeforeClass
	public static void startGame() throws Exception {
		start(false);
		toMainMenu();
	}

	@Test
	public void a_playStartsLevelOneWithoutSavedGameThenOffersSelectLevelAndNewGameWhichAsksFirst() throws Exception {
		assertNull(Mid.loadRecord("sg"));
		choose("Play");
		// Screen state 2 is a level in play.
		waitFor("level 1", () -> GameCanvas.game != null && screenState() == 2);
		assertEquals(0, GameCanvas.game.level);
		leaveLevel();

		choose("Play");
		assertEquals(1, page());
		assertEquals("Select level", selectedItem());
		// New game asks first with text 20. RIGHT_SOFT declines and leaves no game, while
		// LEFT_SOFT starts level 1 without the shield.
		choose("New game");
		waitForDialog(1);
		assertEquals(GameCanvas.texts[20], new String((char[]) get(dialog(), "text")));
		press(RIGHT_SOFT);
		waitFor("the Play page", () -> dialog() == null && page() == 1);
		assertNull(GameCanvas.game);
		choose("New game");
		waitForDialog(1);
		press(LEFT_SOFT);
		waitFor("level 1", () -> GameCanvas.game != null && GameCanvas.game.level == 0);
		assertFalse(PlayerData.shieldOwned);
		leaveLevel();
	}

	@Test
	public void b_selectLevelShowsSevenLevelsLockedOnesDoNotStartAndTheCodeUnlocksThem() throws Exception {
		choose("Play");
		choose("Select level");
		assertEquals(-100, page());
		assertEquals(7, MenuList.itemHeights.length);
		Object[] thumbs = (Object[]) get(GameCanvas.instance, "levelThumbs");
		for (int i = 0; i < 7; i++) {
			assertNotNull(thumbs[i]);
		}
		assertEquals(1, get(GameCanvas.instance, "unlockedLevels"));
		// Level 2 (text 38) is locked, so SELECT leaves the list open and starts no game.
		press(DOWN);
		assertEquals(GameCanvas.texts[38], selectedItem());
		press(SELECT);
		assertEquals(-100, page());
		assertNull(GameCanvas.game);

		press(UP);
		// The key sequence raises unlockedLevels to 7, after which level 2 starts.
		type("0852");
		assertEquals(7, get(GameCanvas.instance, "unlockedLevels"));
		choose(GameCanvas.texts[38]);
		waitFor("level 2", () -> GameCanvas.game != null && GameCanvas.game.level == 1);
		leaveLevel();
	}
}
