/*
 * Checks how the game answers the host: hiding and showing the canvas, and turning the emulated
 * screen between landscape and portrait. Tests run by name in ascending order, so the first
 * answers the sound question left open by launch() with sound on, and the later two start from the
 * main menu with Mid.soundOn set.
 */
package z.playw.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static z.playw.template.Player.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import z.playw.engine.system.SoundPlayer;

/** What the host does to the running app: pausing it, turning the screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HostTest {

	/** Up to the sound question, which the first test answers. */
	@BeforeClass
	public static void startGame() throws Exception {
		launch();
	}

	@Test
	public void duringTheSoundQuestionPortraitShowsTheTurnTextAndLandscapeTheQuestionAgain() throws Exception {
		turn(360, 640);
		waitFor("the turn text", () -> GameCanvas.textOnlyMode);
		turn(640, 360);
		waitFor("the question", () -> !GameCanvas.textOnlyMode && GameCanvas.instance.overlay != null);
		answer(true);
		toMainMenu();
	}

	private static Object music() throws Exception {
		// The player of SoundPlayer, null while no music plays.
		return get(SoundPlayer.getInstance(), "player");
	}

	@Test
	public void pausingTheAppStopsTheMusicAndResumingStartsItAgain() throws Exception {
		assertTrue(Mid.soundOn);
		assertNotNull(music());
		// The host calls hideNotify and showNotify when the canvas leaves and returns to the
		// screen.
		GameCanvas.instance.hideNotify();
		assertNull(music());
		assertTrue(GameCanvas.paused);
		GameCanvas.instance.showNotify();
		assertNotNull(music());
		assertFalse(GameCanvas.paused);
	}

	private static void turn(int width, int height) {
		J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		Rectangle screen = new Rectangle(0, 0, width, height);
		display.setDisplayRectangle(screen);
		display.setDisplayPaintable(screen);
		// Tells the emulator that the display size changed, as a rotated device would.
		MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
	}

	@Test
	public void portraitShowsTheTurnTextAndLandscapeResumes() throws Exception {
		turn(360, 640);
		waitFor("the turn text", () -> GameCanvas.textOnlyMode && GameCanvas.paused);
		assertNull(music());
		turn(640, 360);
		waitFor("landscape", () -> !GameCanvas.textOnlyMode && !GameCanvas.paused);
		press(DOWN);
		// The menu still takes keys after resuming; UP puts the selection back for any later use.
		assertEquals("Website", selectedItem());
		press(UP);
	}
}
