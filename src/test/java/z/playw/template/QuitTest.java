/*
 * Checks that quitting takes two answers and that records kept as files come back after a restart.
 * A fresh home directory is set so the file store starts empty.
 */
package z.playw.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static z.playw.template.Player.*;

import java.io.DataInputStream;
import java.nio.file.Files;

import org.junit.Test;

public class QuitTest {

	@Test
	public void quitAsksTwiceThenTheAppEndsAndItsRecordsSurviveARestart() throws Exception {
		// records on disk, in a home of the test's own
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		start(false, "--rms", "file");
		toMainMenu();
		choose("Play");
		waitFor("level 1", () -> GameCanvas.game != null && screenState() == 2);
		PlayerData.money = 77;
		leaveLevel();

		// The first RIGHT_SOFT asks to quit (text 36). The second moves on to the question with
		// text 34, and a third RIGHT_SOFT ends the app.
		press(RIGHT_SOFT);
		waitForDialog(1);
		assertEquals(GameCanvas.texts[36], new String((char[]) get(dialog(), "text")));
		press(RIGHT_SOFT);
		waitFor("the website question", () -> dialog() != null
				&& new String((char[]) get(dialog(), "text")).equals(GameCanvas.texts[34]));
		press(RIGHT_SOFT);
		waitFor("the app to end", () -> !GameCanvas.running && Mid.instance.getClass() != null);

		GameCanvas first = GameCanvas.instance;
		// The restart builds a new canvas. The first int in splayer is skipped, and the second
		// holds the money, 77, saved on leaving the level.
		start(false, "--rms", "file");
		assertFalse(first == GameCanvas.instance);
		DataInputStream player = Mid.loadRecord("splayer");
		assertNotNull(player);
		player.readInt();
		assertEquals(77, player.readInt());
		toMainMenu();
		// Because a level has already been played, Play now opens page 1.
		choose("Play");
		assertEquals(1, page());
	}
}
