/*
 * Drives whole levels through Player's simulated keys and pointer, reading game fields by
 * reflection and writing PlayerData, hero and map fields directly to set up each situation. One
 * started game serves every test in the class, so unlocked levels, sound and PlayerData values
 * carry from one test to the next. Each test enters a level with enter, and backToMainMenu brings
 * the game back to the main menu afterwards, so every test starts from there.
 */
package z.playw.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static z.playw.template.Player.*;

import java.io.DataInputStream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Level play; each test starts a level from the main menu and goes back there. */
public class LevelTest {

	/**
	 * Pixel size of one map cell, used to turn cells into hero coordinates: cell 9 becomes 9 * 32
	 * + 2 = 290 in place.
	 */
	static final int TILE = 32;

	@BeforeClass
	public static void startGame() throws Exception {
		start(false);
		// With no level played yet, Play starts level 1 at once, as PlayTest checks. After leaving
		// that level, Play opens a page holding Select level, which enter depends on.
		toMainMenu();
		choose("Play");
		leaveLevel();
	}

	/** Starts level n (1..7) from the main menu and waits for play. */
	static GameState enter(int n) throws Exception {
		choose("Play");
		choose("Select level");
		// The key sequence is typed only while levels are still locked. PlayTest shows that it
		// sets unlockedLevels to 7.
		if ((Integer) get(GameCanvas.instance, "unlockedLevels") < 7) {
			type("0852");
		}
		// choose matches on the shown text, and levelLabels maps level n to its text index at
		// position n - 1.
		choose(GameCanvas.texts[GameCanvas.levelLabels[n - 1]]);
		// game.level counts from 0, so level 1 has level 0.
		waitFor("level " + n, () -> GameCanvas.game != null && GameCanvas.game.level == n - 1);
		GameState game = GameCanvas.game;
		// The level opens in state 1, the banner, and play begins once the state falls to 0.
		assertEquals(1, GameState.state);
		waitFor("play", () -> GameState.state == 0);
		return game;
	}

	/** Puts the hero on a cell, as if it had flown there. */
	static void place(GameState game, int col, int row) {
		// The hero's top-left goes 2 pixels inside the cell rather than onto its corner.
		game.hero.x = col * TILE + 2;
		game.hero.y = row * TILE + 2;
	}

	static void hold(int key, int millis) throws Exception {
		// The key stays down for millis, so the game sees it held across many ticks instead of as
		// a single press.
		GameCanvas.instance.keyPressed(key);
		Thread.sleep(millis);
		GameCanvas.instance.keyReleased(key);
		settle();
	}

	/** Holds a touch dx, dy from the hero's middle on the screen. */
	static void touchFromMiddle(Hero hero, int dx, int dy, int millis) throws Exception {
		// World coordinates become screen coordinates by subtracting the camera. The touch lands
		// dx, dy from the hero's middle.
		int x = hero.x + Hero.WIDTH / 2 - GameState.cameraX + dx;
		int y = hero.y + Hero.HEIGHT / 2 - GameState.cameraY + dy;
		GameCanvas.instance.pointerPressed(x, y);
		Thread.sleep(millis);
		GameCanvas.instance.pointerReleased(x, y);
		settle();
	}

	/** Loses level 1 before its checkpoint and waits for the game-over message. */
	static void failLevelOne() throws Exception {
		GameState game = enter(1);
		// Cell (9, 9) lies in a turret's fire, as the shield test also relies on. With health at
		// 10 the hero soon falls, and mode 7 is the game-over dialog the two game-over tests
		// check.
		place(game, 9, 9);
		PlayerData.health = 10;
		waitForDialog(7);
	}

	@After
	public void backToMainMenu() throws Exception {
		// A test that fails inside a level still leaves it. RIGHT_SOFT then backs out of any open
		// page until page 0.
		if (GameCanvas.game != null) {
			leaveLevel();
		}
		while (page() != 0) {
			press(RIGHT_SOFT);
		}
	}

	@Test
	public void startShowsTheBannerForTwoSecondsThenPlayWithTheButtons() throws Exception {
		choose("Play");
		choose("Select level");
		// The time is taken before SELECT, so the measured wait covers the whole banner. The 1900
		// ms bound leaves a little slack under two seconds.
		long chosen = System.currentTimeMillis();
		// The level list opens on level 1, so SELECT starts it.
		press(SELECT);
		waitFor("the banner", () -> GameCanvas.game != null && GameState.state == 1);
		assertEquals(GameCanvas.levelLabels[0], GameState.popupId);
		waitFor("play", () -> GameState.state == 0);
		assertTrue(System.currentTimeMillis() - chosen >= 1900);
		assertEquals(-1, GameState.popupId);
		Thread.sleep(200);
		int[] regions = (int[]) get(GameCanvas.class, "hitRegions");
		assertEquals(5, regions[2 * 11 + 4]); // the shield button
	}

	@Test
	public void arrowsDigitsAndTouchMoveTheHeroUntilAWallOrTheEdgeAndTheViewFollows() throws Exception {
		GameState game = enter(1);
		Hero hero = game.hero;
		int viewY = GameState.cameraY;
		hold(RIGHT, 1500);
		// The hero stops against a wall at column 4, with its right edge at 4 * 32 = 128, so x is
		// 128 - Hero.WIDTH.
		assertEquals(4 * TILE - Hero.WIDTH, hero.x);
		int y = hero.y;
		// The digit 2 moves the hero up. The camera follows, so cameraY falls too.
		hold('2', 500);
		assertTrue(hero.y < y);
		assertTrue(GameState.cameraY < viewY);
		y = hero.y;
		// After release the hero must not drift, so y is still the same 200 ms later.
		Thread.sleep(200);
		assertEquals(y, hero.y);
		// A touch 60 pixels left of the middle, held 2.5 s, carries the hero to the map's left
		// edge at x = 0 without vertical movement.
		touchFromMiddle(hero, -60, 0, 2500);
		assertEquals(0, hero.x);
		assertEquals(y, hero.y);
	}

	@Test
	public void tapsNearTheHeroSteerItTowardTheTap() throws Exception {
		GameState game = enter(1);
		// Taps are 25 pixels up, right, down and left of the middle. Only signs are compared, so
		// speed does not matter: {0, -25} expects dx sign 0 and dy sign -1.
		int[][] taps = { { 0, -25 }, { 25, 0 }, { 0, 25 }, { -25, 0 } };
		for (int[] tap : taps) {
			// The hero is put back on (22, 7) each round, so every tap starts from the same cell.
			place(game, 22, 7);
			Thread.sleep(150); // the view follows
			int x = game.hero.x, y = game.hero.y;
			touchFromMiddle(game.hero, tap[0], tap[1], 300);
			assertEquals(Integer.signum(tap[0]), Integer.signum(game.hero.x - x));
			assertEquals(Integer.signum(tap[1]), Integer.signum(game.hero.y - y));
		}
	}

	@Test
	public void shotsStopAtWallsAndATurretGoesAfterItsHitsGivingScoreMoneyAndExperience() throws Exception {
		GameState game = enter(1);
		PlayerData.weapon = 0;
		// Weapon 0 at its table power keeps the number of hits the turret needs predictable.
		PlayerData.weaponPower = LevelTable.entries[0][0];
		hold(RIGHT, 1500);
		press('9');
		ScrollingSprite[] shots = (ScrollingSprite[]) get(game, "heroShots");
		boolean[] live = (boolean[]) get(game, "heroShotLive");
		waitFor("the shot to stop", () -> !live[0]);
		// The first shot must stop at the wall before x reaches 5 * 32 = 160.
		assertTrue(shots[0].getCurX() < 4 * TILE + TILE);

		// Cells are indexed row * mapWidth + column, so this is the turret at column 10, row 9. It
		// reads 2 while standing and 0 once destroyed.
		int turret = 9 * TileMap.mapWidth + 10;
		place(game, 8, 9);
		int score = PlayerData.score, money = PlayerData.money, experience = PlayerData.experience;
		// Health is refilled before each shot so turret fire cannot end the level. Shots alternate
		// between SELECT and 9, and the loop ends as soon as the turret is gone.
		for (int hit = 1; hit <= 4 && TileMap.cellData[turret] == 2; hit++) {
			PlayerData.health = PlayerData.maxHealth;
			Thread.sleep(350); // reload
			press(hit % 2 == 0 ? '9' : SELECT);
			waitFor("the hit", () -> !live[0] && !live[1]);
			// The turret survives every hit below 3 + level. On level 1 (level 0) it survives hits
			// 1 and 2 and goes at hit 3.
			assertEquals(hit < 3 + game.level ? 2 : 0, TileMap.cellData[turret]);
		}
		assertEquals(0, TileMap.cellData[turret]);
		assertEquals(score + 100, PlayerData.score);
		assertEquals(money + 10, PlayerData.money);
		assertEquals(experience + 50, PlayerData.experience);
		// The board line shows text 200 followed by the new score.
		assertTrue(((String) get(game.board, "line")).contains(GameCanvas.texts[200] + " " + PlayerData.score));
	}

	@Test
	public void oneTakesTheNextWeaponRankAllowsAndStarRaisesTheOwnedShield() throws Exception {
		GameState game = enter(1);
		// At rank 0 the next weapon is refused. Rank 1 allows weapon 1, and a further press of 1
		// goes back to weapon 0.
		PlayerData.rank = 0;
		PlayerData.weapon = 0;
		press('1');
		assertEquals(0, PlayerData.weapon);
		PlayerData.rank = 1;
		press('1');
		assertEquals(1, PlayerData.weapon);
		assertEquals(LevelTable.entries[1][0], PlayerData.weaponPower);
		press('1');
		assertEquals(0, PlayerData.weapon);

		// Pressing * raises the shield only when it is owned. shieldTicks counts how long it stays
		// up.
		PlayerData.shieldOwned = false;
		press('*');
		assertEquals(0, game.shieldTicks);
		PlayerData.shieldOwned = true;
		press('*');
		assertTrue(game.shieldTicks > 0);
		// Inside the turret's fire, health holds for 2 s while the shield is up and drops only
		// once shieldTicks is back to 0.
		place(game, 9, 9);
		int health = PlayerData.health;
		Thread.sleep(2000);
		assertEquals(health, PlayerData.health);
		waitFor("a hit once the shield is down", () -> PlayerData.health < health);
		assertEquals(0, game.shieldTicks);
	}

	@Test
	public void turretShotsFollowTheHeroHeightFromLevelFive() throws Exception {
		GameState game = enter(5);
		// Level 5 turns homing on. A shot launched 100 pixels below the hero ends one update at 92
		// below, 8 pixels closer to the hero's height. Level 4 leaves homing off.
		assertTrue(GameState.homingMode);
		ScrollingSprite shot = new ScrollingSprite(640, 4, 0, game.heroSheet);
		shot.launch(600, game.hero.getY() + 100, false);
		shot.update();
		assertEquals(game.hero.getY() + 92, shot.getCurY());
		leaveLevel();
		enter(4);
		assertFalse(GameState.homingMode);
	}

	@Test
	public void afterTheCheckpointLosingAllHealthPutsTheHeroBackThereWithFullHealth() throws Exception {
		GameState game = enter(1);
		// Moving right for 0.3 s from (15, 7) crosses the checkpoint.
		place(game, 15, 7);
		hold(RIGHT, 300);
		assertTrue(GameState.checkpoint);
		place(game, 9, 9);
		PlayerData.health = 10;
		// State 4 is the hero down. Play resumes at the checkpoint, column 16, row 7 by the hero's
		// middle, with full health.
		waitFor("the hero down", () -> GameState.state == 4);
		waitFor("the hero back", () -> GameState.state == 0);
		assertEquals(PlayerData.maxHealth, PlayerData.health);
		assertEquals(16, game.hero.worldX() / TILE);
		assertEquals(7, (game.hero.getY() + Hero.HEIGHT / 2) / TILE);
	}

	@Test
	public void reachingTheExitShowsTheGradeSavesUnlocksAndStartsTheNextLevelAfterSevenTheMenu() throws Exception {
		// Level 6 is used so that the exit leads into level 7, the last one, whose exit then leads
		// to the menu. The hero is placed 3 cells from the map's right edge and steps into the
		// exit.
		GameState game = enter(6);
		PlayerData.score = 4321;
		place(game, TileMap.mapWidth - 3, 7);
		hold(RIGHT, 300);
		waitForDialog(0);
		// The grade screen is a mode 0 dialog of kind 4. The score is already saved as the first
		// int of the splayer record before SELECT is pressed.
		assertEquals(4, dialog().kind);
		DataInputStream record = Mid.loadRecord("splayer");
		assertEquals(4321, record.readInt());
		press(SELECT);
		waitFor("level 7", () -> GameCanvas.game != null && GameCanvas.game.level == 6);
		waitFor("play", () -> GameState.state == 0);
		place(GameCanvas.game, TileMap.mapWidth - 3, 7);
		hold(RIGHT, 300);
		waitForDialog(0);
		press(SELECT);
		// After level 7, SELECT returns to the main menu with no game running.
		waitFor("the main menu", () -> page() == 0 && GameCanvas.game == null);
	}

	@Test
	public void losingAllHealthWithoutCheckpointShowsTheTimedGameOverThenSelectLevel() throws Exception {
		failLevelOne();
		// The game-over dialog shows text 199. SELECT is pressed only after 50 ticks and leads to
		// Select level (page -100), with carryOver false.
		assertEquals(GameCanvas.texts[199], new String((char[]) get(dialog(), "text")));
		waitFor("50 ticks", () -> dialog().tick >= 50);
		press(SELECT);
		waitFor("Select level", () -> page() == -100 && GameCanvas.game == null);
		assertFalse(GameState.carryOver);
	}

	@Test
	public void aTapOnTheGameOverOkSoftKeyGoesToSelectLevelOnlyAfterFiftyTicks() throws Exception {
		failLevelOne();
		// (10, 350) is the bottom-left corner of the 640 by 360 screen, where the left soft key
		// is. A tap there before tick 50 leaves the dialog open.
		tap(10, 350);
		assertTrue(dialog().mode == 7 && dialog().tick < 50);
		waitFor("50 ticks", () -> dialog().tick >= 50);
		tap(10, 350);
		waitFor("Select level", () -> page() == -100 && GameCanvas.game == null);
	}

	@Test
	public void pauseMenuResumesHelpsSwitchesSoundAndGoesToTheMainMenu() throws Exception {
		GameState game = enter(1);
		// RIGHT_SOFT pauses the game: page 10 and subState 1 appear, and game.time stops
		// advancing.
		press(RIGHT_SOFT);
		assertEquals(10, page());
		assertEquals((byte) 1, get(GameCanvas.class, "subState"));
		long time = game.time;
		Thread.sleep(300);
		assertEquals(time, game.time);
		choose("Resume");
		assertEquals((byte) 0, get(GameCanvas.class, "subState"));

		// Hiding and showing the canvas again brings up the pause menu by itself.
		GameCanvas.instance.hideNotify();
		GameCanvas.instance.showNotify();
		waitFor("the pause menu", () -> page() == 10);
		choose("Help");
		waitForDialog(0);
		press(RIGHT_SOFT);
		waitFor("the pause menu", () -> dialog() == null && page() == 10);
		choose("Sound");
		// Sound opens page 4, and choosing a setting returns to the pause menu rather than the
		// main menu.
		assertEquals(4, page());
		choose("Sound on");
		assertTrue(Mid.soundOn);
		assertEquals(10, page());
		choose("Sound");
		choose("Sound off");
		assertFalse(Mid.soundOn);
		choose("Main menu");
		// Leaving through the main menu asks first (mode 1). LEFT_SOFT confirms, and the splayer
		// record exists afterwards.
		waitForDialog(1);
		press(LEFT_SOFT);
		waitFor("the main menu", () -> page() == 0 && GameCanvas.game == null);
		assertNotNull(Mid.loadRecord("splayer"));
	}

	@Test
	public void theCodeGivesFullHealthTheStrongestWeaponAndTheShield() throws Exception {
		enter(1);
		PlayerData.health = 30;
		PlayerData.shieldOwned = false;
		// Typed during play, the sequence refills health, gives the last weapon in LevelTable and
		// grants the shield.
		type("0852");
		assertEquals(PlayerData.maxHealth, PlayerData.health);
		assertEquals(LevelTable.entries.length - 1, PlayerData.weapon);
		assertTrue(PlayerData.shieldOwned);
	}
}
