package z.playw.template;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.microemu.app.Headless;

/** Starts the game in MicroEmulator's headless host and acts as a player through the canvas. */
final class Player {

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
			CLEAR = -8;

	/** Starts Mid and answers the sound question. */
	static void start(boolean sound, String... hostArgs) throws Exception {
		launch(hostArgs);
		answer(sound);
	}

	/** Starts Mid up to the sound question. */
	static void launch(String... hostArgs) throws Exception {
		List<String> args = new ArrayList<String>(Arrays.asList(hostArgs));
		args.addAll(Arrays.asList("--resizableDevice", "640", "360", "--appclassloader", "system",
				"z.playw.template.Mid"));
		Headless.main(args.toArray(new String[0]));
		waitFor("the sound question", () -> GameCanvas.instance != null && GameCanvas.instance.isShown()
				&& GameCanvas.instance.overlay != null);
	}

	static void answer(boolean sound) throws Exception {
		press(sound ? LEFT_SOFT : RIGHT_SOFT);
		waitFor("the splash", () -> page() == 11 && screenState() == 1);
	}

	/** From the splash to the main menu. */
	static void toMainMenu() throws Exception {
		press(SELECT);
		waitFor("the main menu", () -> page() == 0);
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits for the game thread to take every queued key. */
	static void settle() throws Exception {
		waitFor("the keys to be taken", () -> !GameCanvas.keyQueue.hasEvents && !GameCanvas.touchInput.hasEvents);
		Thread.sleep(120);
	}

	static void press(int key) throws Exception {
		GameCanvas.instance.keyPressed(key);
		GameCanvas.instance.keyReleased(key);
		settle();
	}

	static void type(String keys) throws Exception {
		for (int i = 0; i < keys.length(); i++) {
			press(keys.charAt(i));
		}
	}

	static void tap(int x, int y) throws Exception {
		GameCanvas.instance.pointerPressed(x, y);
		settle();
		GameCanvas.instance.pointerReleased(x, y);
		settle();
	}

	static Object get(Object owner, String name) throws Exception {
		Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner instanceof Class ? null : owner);
	}

	static int page() throws Exception {
		return ((Number) get(GameCanvas.class, "page")).intValue();
	}

	static int screenState() throws Exception {
		return ((Number) get(GameCanvas.class, "screenState")).intValue();
	}

	static MenuList menu() throws Exception {
		return (MenuList) get(GameCanvas.instance, "menu");
	}

	/** The text of the selected menu item. */
	static String selectedItem() throws Exception {
		short[] items = (short[]) get(GameCanvas.class, "currentItems");
		return GameCanvas.texts[items[menu().selected]];
	}

	/** Moves the selection of the menu onto the item with that text and selects it. */
	static void choose(String item) throws Exception {
		for (int i = 0; i < 10 && !selectedItem().equals(item); i++) {
			press(DOWN);
		}
		assertTrue("no menu item " + item, selectedItem().equals(item));
		press(SELECT);
	}

	/** From a level in play to the main menu through the pause menu. */
	static void leaveLevel() throws Exception {
		waitFor("play", () -> GameCanvas.game != null && GameState.state == 0);
		press(RIGHT_SOFT);
		waitFor("the pause menu", () -> page() == 10);
		choose("Main menu");
		waitForDialog(1);
		press(LEFT_SOFT);
		waitFor("the main menu", () -> page() == 0 && screenState() == 1 && GameCanvas.game == null);
	}

	static GameScreen dialog() {
		return GameCanvas.instance.dialog;
	}

	static void waitForDialog(int mode) throws Exception {
		waitFor("a dialog of mode " + mode, () -> dialog() != null && dialog().mode == mode);
		Thread.sleep(150);
	}
}
