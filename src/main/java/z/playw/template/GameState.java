package z.playw.template;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.engine.graphics.SpriteSheet;
import z.playw.engine.system.Resources;
import z.playw.engine.system.SoundPlayer;

/**
 * One level: the map, the hero, the turrets and the shots. States: 1 start banner, 0 play,
 * 4 hero down, 5 level cleared, 7 level failed.
 */
public final class GameState {

	// view top-left in world pixels
	public static int cameraX;

	public static int cameraY;

	public static boolean homingMode;

	public static SpriteSheet levelTable;

	public static SpriteSheet controlSprites;

	public static SpriteSheet cursorSprites;

	public static int state;

	public static boolean levelLoading;

	public static int popupId = -1;

	public static boolean carryOver = false;

	public static boolean checkpoint = false;

	public Hero hero;

	public Board board;

	public long time = 0;

	public boolean active = true;

	static final int CELL_FREE = 0;

	static final int CELL_WALL = 1;

	static final int CELL_TURRET = 2;

	static final int CELL_EXIT = 3;

	static final int CELL_CHECKPOINT = 4;

	private static final int BANNER_TIME = 2000;

	private static final int SHIELD_TICKS = 60;

	private static final int HIT_DAMAGE = 10;

	int level;

	TileMap map;

	SpriteSheet heroSheet;

	private SpriteSheet turretSheet;

	private SpriteSheet markSheet;

	private SpriteSheet shotSheet;

	// start and checkpoint cells
	int startCol = 1;

	int startRow;

	int checkpointCol;

	int checkpointRow;

	// turrets: cell index, hit points, fire timer and the one shot each has in flight
	private int[] turretCells;

	private int[] turretHitPoints;

	private int[] turretTimers;

	private ScrollingSprite[] turretShots;

	private boolean[] turretShotLive;

	private int turretShotStep;

	private ScrollingSprite[] heroShots = new ScrollingSprite[4];

	private boolean[] heroShotLive = new boolean[4];

	private int reload = 0;

	int shieldTicks = 0;

	private int downTicks = 0;

	public GameState(int level, GameCanvas canvas) {
		this.level = level;
		state = 1;
		popupId = GameCanvas.levelLabels[level];
		homingMode = level >= 4;
		checkpoint = false;
		if (controlSprites == null) {
			controlSprites = new SpriteSheet(Resources.getInstance().loadBytes("controls.ajo"), 0, true);
			cursorSprites = new SpriteSheet(Resources.getInstance().loadBytes("cursor.ajo"), 0, true);
			levelTable = new SpriteSheet(Resources.getInstance().loadBytes("grades.ajo"), 0, true);
		}
		canvas.refreshLoading();
		heroSheet = new SpriteSheet(Resources.getInstance().loadBytes("hero.ajo"), 0, true);
		turretSheet = new SpriteSheet(Resources.getInstance().loadBytes("turret.ajo"), 0, true);
		markSheet = new SpriteSheet(Resources.getInstance().loadBytes("marks.ajo"), 0, true);
		shotSheet = new SpriteSheet(Resources.getInstance().loadBytes("shots.ajo"), 0, true);
		canvas.refreshLoading();
		map = new TileMap(level + 1);
		canvas.refreshLoading();
		startRow = TileMap.mapHeight / 2;
		int turrets = 0;
		for (int i = 0; i < TileMap.cellData.length; i++) {
			if (TileMap.cellData[i] == CELL_TURRET) {
				turrets++;
			} else if (TileMap.cellData[i] == CELL_CHECKPOINT) {
				checkpointCol = i % TileMap.mapWidth;
				checkpointRow = i / TileMap.mapWidth;
			}
		}
		turretCells = new int[turrets];
		turretHitPoints = new int[turrets];
		turretTimers = new int[turrets];
		turretShots = new ScrollingSprite[turrets];
		turretShotLive = new boolean[turrets];
		turretShotStep = 6 + level / 2;
		for (int i = 0, t = 0; i < TileMap.cellData.length; i++) {
			if (TileMap.cellData[i] == CELL_TURRET) {
				turretCells[t] = i;
				turretHitPoints[t] = 3 + level;
				turretShots[t] = new ScrollingSprite(640, turretShotStep, Math.max(20, 50 - level * 5), shotSheet);
				t++;
			}
		}
		for (int i = 0; i < heroShots.length; i++) {
			heroShots[i] = new ScrollingSprite(640, 12, 0, shotSheet);
		}
		TileMap.wrapCols = 640 / TileMap.tileWidth + 2;
		TileMap.wrapRows = 360 / TileMap.tileHeight + 2;
		TileMap.shadowImage = Image.createImage(TileMap.wrapCols * TileMap.tileWidth,
				TileMap.wrapRows * TileMap.tileHeight);
		TileMap.screenGraphics = TileMap.shadowImage.getGraphics();
		hero = new Hero(this);
		board = new Board();
		canvas.refreshLoading();
		GameCanvas.playMusic(GameCanvas.cgMusicId, true);
	}

	/** Puts the view on the hero, inside the map, and repaints the tile buffer. */
	void followHero(boolean repaintAll) {
		int maxX = TileMap.mapWidth * TileMap.tileWidth - 640;
		int maxY = TileMap.mapHeight * TileMap.tileHeight - 360;
		cameraX = Math.max(0, Math.min(maxX, hero.worldX() - 320));
		cameraY = Math.max(0, Math.min(maxY, hero.y + Hero.HEIGHT / 2 - 180));
		if (repaintAll) {
			map.redraw();
		}
	}

	/** True when the rectangle touches a cell of that value or, for walls, leaves the map. */
	static boolean touches(int x, int y, int w, int h, int value) {
		if (value == CELL_WALL && (x < 0 || y < 0 || x + w > TileMap.mapWidth * TileMap.tileWidth
				|| y + h > TileMap.mapHeight * TileMap.tileHeight)) {
			return true;
		}
		for (int cy = y / TileMap.tileHeight; cy <= (y + h - 1) / TileMap.tileHeight; cy++) {
			for (int cx = x / TileMap.tileWidth; cx <= (x + w - 1) / TileMap.tileWidth; cx++) {
				if (cx >= 0 && cx < TileMap.mapWidth && cy >= 0 && cy < TileMap.mapHeight
						&& TileMap.cellAt(cx * TileMap.tileWidth, cy * TileMap.tileHeight) == value) {
					return true;
				}
			}
		}
		return false;
	}

	public final int update(GameCanvas canvas) {
		if (!active) {
			return state;
		}
		time += 50;
		switch (state) {
			case 1 :
				if (time >= BANNER_TIME) {
					state = 0;
					popupId = -1;
				}
				break;
			case 0 :
				play();
				if (state == 5) {
					// the exit is reached: GameCanvas leaves the level as soon as this returns 5
					showResults(canvas);
				}
				break;
			case 4 :
				if (++downTicks >= 20) {
					if (checkpoint) {
						PlayerData.health = PlayerData.maxHealth;
						hero.initialize();
						state = 0;
						break;
					}
					GameScreen.showScreen(7, 3, GameCanvas.texts[199].toCharArray(), null, GameCanvas.font, canvas, 1);
					carryOver = false;
					state = 7;
				}
				break;
			default :
				break;
		}
		return state;
	}

	private void showResults(GameCanvas canvas) {
		GameCanvas.savePlayerData();
		String results = GameCanvas.texts[198] + "\n" + GameCanvas.texts[200] + ": " + PlayerData.score + "\n"
				+ GameCanvas.texts[201] + ": " + PlayerData.money;
		GameScreen.showScreenWithPreset(0, 4, results.toCharArray(),
				GameCanvas.texts[GameCanvas.levelLabels[level]].toCharArray(), GameCanvas.font, canvas, 48,
				1 + PlayerData.rank, 0);
		carryOver = true;
	}

	private void play() {
		hero.move();
		followHero(false);
		if (shieldTicks > 0) {
			shieldTicks--;
		}
		if (reload > 0) {
			reload--;
		}
		updateHeroShots();
		updateTurrets();
		int x = hero.x, y = hero.y;
		if (touches(x, y, Hero.WIDTH, Hero.HEIGHT, CELL_CHECKPOINT)) {
			checkpoint = true;
		}
		if (touches(x, y, Hero.WIDTH, Hero.HEIGHT, CELL_EXIT)) {
			state = 5;
		} else if (PlayerData.health <= 0) {
			PlayerData.health = 0;
			board.update();
			downTicks = 0;
			state = 4;
		}
	}

	private void updateHeroShots() {
		for (int i = 0; i < heroShots.length; i++) {
			if (!heroShotLive[i]) {
				continue;
			}
			ScrollingSprite shot = heroShots[i];
			shot.update();
			short[] frame = shot.getFrame(time);
			int x = shot.getCurX(), y = shot.getCurY();
			if (shot.isOutOfRange(cameraX, 640) || touches(x, y, frame[2], frame[3], CELL_WALL)) {
				idle(shot, 0);
				heroShotLive[i] = false;
				continue;
			}
			for (int t = 0; t < turretCells.length; t++) {
				int cell = turretCells[t];
				if (TileMap.cellData[cell] == CELL_TURRET
						&& overlaps(x, y, frame[2], frame[3], cell % TileMap.mapWidth * TileMap.tileWidth,
								cell / TileMap.mapWidth * TileMap.tileHeight, TileMap.tileWidth, TileMap.tileHeight)) {
					idle(shot, 0);
					heroShotLive[i] = false;
					turretHitPoints[t] -= PlayerData.weaponPower;
					if (turretHitPoints[t] <= 0) {
						TileMap.cellData[cell] = CELL_FREE;
						PlayerData.score += 100;
						PlayerData.money += 10;
						PlayerData.experience += 50;
						PlayerData.rank = Math.min(PlayerData.experience / 100, 2);
						if (PlayerData.rank == 2) {
							PlayerData.shieldOwned = true;
						}
						board.update();
					}
					break;
				}
			}
		}
	}

	private void updateTurrets() {
		for (int t = 0; t < turretCells.length; t++) {
			ScrollingSprite shot = turretShots[t];
			int cell = turretCells[t];
			int tx = cell % TileMap.mapWidth * TileMap.tileWidth;
			int ty = cell / TileMap.mapWidth * TileMap.tileHeight;
			if (turretShotLive[t]) {
				shot.update();
				short[] frame = shot.getFrame(time);
				int x = shot.getCurX(), y = shot.getCurY();
				if (overlaps(x, y, frame[2], frame[3], hero.x, hero.y, Hero.WIDTH, Hero.HEIGHT)) {
					if (shieldTicks == 0) {
						PlayerData.health -= HIT_DAMAGE;
						board.update();
					}
					turretShotLive[t] = false;
				} else if (shot.isOutOfRange(cameraX, 640) || touches(x, y, frame[2], frame[3], CELL_WALL)) {
					turretShotLive[t] = false;
				}
				if (!turretShotLive[t]) {
					idle(shot, turretShotStep);
				}
			} else if (TileMap.cellData[cell] == CELL_TURRET && tx >= cameraX && tx < cameraX + 640
					&& ++turretTimers[t] >= shot.delay) {
				turretTimers[t] = 0;
				short[] frame = shot.getFrame(time);
				shot.launch(tx - frame[2], ty + (TileMap.tileHeight - frame[3]) / 2, false);
				turretShotLive[t] = true;
			}
		}
	}

	/** Sends a shot back to its idle state. */
	private void idle(ScrollingSprite shot, int step) {
		shot.reset(640, step, shot.delay, shotSheet);
	}

	static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/** Fires a hero shot, to the right when right is set. */
	private void fire(boolean right) {
		if (reload > 0) {
			return;
		}
		for (int i = 0; i < heroShots.length; i++) {
			if (!heroShotLive[i]) {
				ScrollingSprite shot = heroShots[i];
				shot.reset(640, LevelTable.entries[PlayerData.weapon][1], 0, shotSheet);
				short[] frame = shot.getFrame(time);
				shot.launch(right ? hero.x + Hero.WIDTH : hero.x - frame[2], hero.y + (Hero.HEIGHT - frame[3]) / 2, right);
				heroShotLive[i] = true;
				reload = LevelTable.entries[PlayerData.weapon][2];
				hero.facingRight = right;
				return;
			}
		}
	}

	public final void handleKeyPress(char key) {
		if (state != 0) {
			return;
		}
		switch (key) {
			case '\u0003' :
			case '4' :
				hero.moveX = -1;
				hero.facingRight = false;
				break;
			case '\u0004' :
			case '6' :
				hero.moveX = 1;
				hero.facingRight = true;
				break;
			case '\u0005' :
			case '2' :
				hero.moveY = -1;
				break;
			case '\u0006' :
			case '8' :
				hero.moveY = 1;
				break;
			case '\u0002' :
			case '5' :
				fire(hero.facingRight);
				break;
			case '7' :
				fire(false);
				break;
			case '9' :
				fire(true);
				break;
			case '1' :
				// the next weapon that the rank allows
				PlayerData.weapon = (PlayerData.weapon + 1) % (Math.min(PlayerData.rank, LevelTable.entries.length - 1) + 1);
				PlayerData.weaponPower = LevelTable.entries[PlayerData.weapon][0];
				board.update();
				break;
			case '*' :
				if (PlayerData.shieldOwned) {
					shieldTicks = SHIELD_TICKS;
				}
				break;
			default :
				break;
		}
	}

	public final void handleKeyRelease(char key) {
		switch (key) {
			case '\u0003' :
			case '4' :
				if (hero.moveX < 0) {
					hero.moveX = 0;
				}
				break;
			case '\u0004' :
			case '6' :
				if (hero.moveX > 0) {
					hero.moveX = 0;
				}
				break;
			case '\u0005' :
			case '2' :
				if (hero.moveY < 0) {
					hero.moveY = 0;
				}
				break;
			case '\u0006' :
			case '8' :
				if (hero.moveY > 0) {
					hero.moveY = 0;
				}
				break;
			default :
				break;
		}
	}

	/** Full health, the strongest weapon and the shield. */
	public final void applyCheat() {
		PlayerData.health = PlayerData.maxHealth;
		PlayerData.weapon = LevelTable.entries.length - 1;
		PlayerData.weaponPower = LevelTable.entries[PlayerData.weapon][0];
		PlayerData.shieldOwned = true;
		board.update();
	}

	public final void dispose() {
		SoundPlayer.getInstance().stop();
		active = false;
		map = null;
		heroSheet = null;
		turretSheet = null;
		markSheet = null;
		shotSheet = null;
		TileMap.shadowImage = null;
		TileMap.screenGraphics = null;
	}

	public final void draw(Graphics g) {
		g.setClip(0, 0, 640, 360);
		map.drawScrolling(g, 0, 0);
		int firstCol = cameraX / TileMap.tileWidth;
		int firstRow = cameraY / TileMap.tileHeight;
		for (int row = firstRow; row < Math.min(TileMap.mapHeight, firstRow + TileMap.wrapRows); row++) {
			for (int col = firstCol; col < Math.min(TileMap.mapWidth, firstCol + TileMap.wrapCols); col++) {
				int value = TileMap.cellData[row * TileMap.mapWidth + col];
				int x = col * TileMap.tileWidth - cameraX;
				int y = row * TileMap.tileHeight - cameraY;
				if (value == CELL_TURRET) {
					turretSheet.draw(g, 0, time, x, y, 0, true);
				} else if (value == CELL_EXIT || value == CELL_CHECKPOINT) {
					markSheet.draw(g, value == CELL_EXIT ? 0 : 1, time, x, y, 0, true);
				}
			}
		}
		hero.draw(g);
		for (int i = 0; i < heroShots.length; i++) {
			heroShots[i].draw(g, time, cameraX, cameraY);
		}
		for (int t = 0; t < turretShots.length; t++) {
			turretShots[t].draw(g, time, cameraX, cameraY);
		}
		g.setClip(0, 0, 640, 360);
		board.draw(g);
		if (state == 1) {
			// start banner
			g.setColor(0);
			g.fillRect(0, 150, 640, 60);
			GameCanvas.font.setStyle(1);
			GameCanvas.font.drawText(g, GameCanvas.texts[popupId], 0, 150, 640, 60, 3);
		}
	}

	/** The level behind the pause panel. */
	public final void drawBackground(Graphics g) {
		map.draw(g, cameraX, cameraY);
	}

	/** A bar with its end caps (sequences 5 and 6 of the menu sheet) from x to 640 - x at y. */
	public static void drawFrame(Graphics g, int x, int y) {
		SpriteSheet sheet = GameCanvas.sprites;
		int left = sheet.frameWidth(sheet.frameAt(5, 0L, true));
		int right = sheet.frameWidth(sheet.frameAt(6, 0L, true));
		sheet.draw(g, 5, 0L, x, y, 0, true);
		drawStrip(g, sheet, x + left, y + 4, 640 - 2 * x - left - right, 0L);
		sheet.draw(g, 6, 0L, 640 - x - right, y, 0, true);
	}

	/** Repeats sequence 9 of the sheet across width from x. */
	public static void drawStrip(Graphics g, SpriteSheet sheet, int x, int y, int width, long time) {
		int step = sheet.frameWidth(sheet.frameAt(9, time, true));
		g.setClip(x, 0, width, 360);
		for (int dx = 0; dx < width && step > 0; dx += step) {
			sheet.draw(g, 9, time, x + dx, y, 0, true);
		}
		g.setClip(0, 0, 640, 360);
	}
}
