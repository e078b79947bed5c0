/*
 * Drives the dialog modes 3, 5, 6 and 7 of GameScreen.showScreen through key presses and checks
 * the dialog's fields after each. The class setup stops the game loop, so each test opens its
 * dialog on a thread of its own. Each test ends by pressing a key that lets that thread return,
 * and closed() fails the test if the thread is still running after five seconds.
 */
package z.playw.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static z.playw.template.Player.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import z.playw.engine.system.SoundPlayer;

/** The dialog modes that the menus don't open, each shown with GameScreen.showScreen. */
public class DialogTest {

	private Thread shown;

	@BeforeClass
	public static void startGameAndStopItsLoop() throws Exception {
		start(false);
		toMainMenu();
		// the dialogs below run on a thread of the test's, in place of the game loop
		Thread loop = null;
		// Any thread with a gameLoop frame on its stack is the one Mid.run started.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement element : thread.getStackTrace()) {
				if (element.getMethodName().equals("gameLoop")) {
					loop = thread;
				}
			}
		}
		assertNotNull(loop);
		GameCanvas.running = false;
		loop.join(5000);
		// Restored once the loop has ended, since loops like the one in IntroScreen.start stop as
		// soon as running is false.
		GameCanvas.running = true;
	}

	private void show(int mode, int keyState) throws Exception {
		shown = new Thread(() -> GameScreen.showScreen(mode, mode == 7 ? 3 : 2, GameCanvas.texts[199].toCharArray(),
				GameCanvas.texts[16].toCharArray(), GameCanvas.font, GameCanvas.instance, keyState));
		shown.start();
		waitForDialog(mode);
	}

	@After
	public void closed() throws Exception {
		shown.join(5000);
		assertFalse(shown.isAlive());
	}

	@Test
	public void textInputTypesByMultiTapClearDeletesAndTheSoftKeysFollowTheLength() throws Exception {
		show(3, 4);
		// keyState follows the length: 4 when empty, 8 with one letter, 9 with two.
		assertEquals(4, get(dialog(), "keyState"));
		type("22");
		assertEquals("B", GameCanvas.keyQueue.buffer.toString());
		assertEquals(8, get(dialog(), "keyState"));
		type("3");
		assertEquals("BD", GameCanvas.keyQueue.buffer.toString());
		assertEquals(9, get(dialog(), "keyState"));
		press(CLEAR);
		assertEquals("B", GameCanvas.keyQueue.buffer.toString());
		press(CLEAR);
		assertEquals(4, get(dialog(), "keyState"));
		press(RIGHT_SOFT);
	}

	@Test
	public void twoFieldsMaskTheSecond() throws Exception {
		show(5, 4);
		type("7");
		// Waiting past the multi-tap time ends the letter, so 7 then 8 gives P then T, not one
		// letter.
		Thread.sleep(1100);
		type("8");
		assertEquals("PT", get(dialog(), "inputBuffer").toString());
		press(LEFT_SOFT);
		assertEquals(false, get(dialog(), "editing"));
		type("9");
		Thread.sleep(1100);
		type("4");
		Thread.sleep(1100);
		type("6");
		Thread.sleep(1100);
		type("3");
		assertEquals("WGMD", get(dialog(), "answerBuffer").toString());
		assertEquals("PT", get(dialog(), "inputBuffer").toString());
		press(LEFT_SOFT);
	}

	@Test
	public void volumeChangesInStepsOfTwentyFiveAndUpFromZeroTurnsSoundOn() throws Exception {
		show(6, 1);
		assertEquals(100, SoundPlayer.getInstance().volume);
		// Each LEFT or 4 lowers the volume by 25 and stops at 0. From 0 with sound off, RIGHT
		// gives 25 and turns sound on, and four 6s end at 100, not 125.
		press(LEFT);
		assertEquals(75, SoundPlayer.getInstance().volume);
		type("444");
		assertEquals(0, SoundPlayer.getInstance().volume);
		press(LEFT);
		assertEquals(0, SoundPlayer.getInstance().volume);
		Mid.soundOn = false;
		press(RIGHT);
		assertEquals(25, SoundPlayer.getInstance().volume);
		assertTrue(Mid.soundOn);
		type("6666");
		assertEquals(100, SoundPlayer.getInstance().volume);
		press(SELECT);
	}

	@Test
	public void timedMessageIgnoresKeysForItsFirstFiftyTicks() throws Exception {
		show(7, 1);
		GameScreen message = dialog();
		press(SELECT);
		press(LEFT_SOFT);
		assertTrue(message.tick < 50);
		assertTrue(shown.isAlive());
		waitFor("50 ticks", () -> message.tick >= 50);
		press(LEFT_SOFT);
	}
}
