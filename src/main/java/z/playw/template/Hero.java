package z.playw.template;

import javax.microedition.lcdui.Graphics;

/** The player's craft: moves while a direction is held, walls and the map's edges stop it. */
public final class Hero {

	static final int WIDTH = 28;

	static final int HEIGHT = 28;

	private GameState game;

	// top-left in world pixels
	int x;

	int y;

	// held direction, -1, 0 or 1 on each axis
	int moveX = 0;

	int moveY = 0;

	boolean facingRight = true;

	Hero(GameState game) {
		this.game = game;
	}

	/** Top in world pixels. */
	public final int getY() {
		return y;
	}

	public final int worldX() {
		return x + WIDTH / 2;
	}

	/** The anchor GameCanvas steers the touch pad around: 30 px below the middle. */
	public final int worldY() {
		return y + HEIGHT / 2 + 30;
	}

	public final int screenX(long time) {
		return worldX() - GameState.cameraX;
	}

	public final int screenY(long time) {
		return worldY() - GameState.cameraY;
	}

	public final void releaseControls() {
		moveX = 0;
		moveY = 0;
	}

	/** At the start cell, or the checkpoint once reached, with full health unless it is carried over. */
	public final void initialize() {
		if (PlayerData.maxHealth <= 0) {
			PlayerData.maxHealth = 100;
		}
		if (!GameState.carryOver || PlayerData.health <= 0) {
			PlayerData.health = PlayerData.maxHealth;
		}
		int col = GameState.checkpoint ? game.checkpointCol : game.startCol;
		int row = GameState.checkpoint ? game.checkpointRow : game.startRow;
		x = col * TileMap.tileWidth + (TileMap.tileWidth - WIDTH) / 2;
		y = row * TileMap.tileHeight + (TileMap.tileHeight - HEIGHT) / 2;
		releaseControls();
		game.followHero(true);
		game.board.update();
	}

	/** One tick of the held move, PlayerData.speed pixels on each axis, up to the first wall. */
	final void move() {
		for (int i = 0; i < PlayerData.speed; i++) {
			if (moveX != 0 && !GameState.touches(x + moveX, y, WIDTH, HEIGHT, GameState.CELL_WALL)
					&& !GameState.touches(x + moveX, y, WIDTH, HEIGHT, GameState.CELL_TURRET)) {
				x += moveX;
			}
			if (moveY != 0 && !GameState.touches(x, y + moveY, WIDTH, HEIGHT, GameState.CELL_WALL)
					&& !GameState.touches(x, y + moveY, WIDTH, HEIGHT, GameState.CELL_TURRET)) {
				y += moveY;
			}
		}
	}

	final void draw(Graphics g) {
		int sx = x - GameState.cameraX;
		int sy = y - GameState.cameraY;
		game.heroSheet.draw(g, 0, game.time, sx, sy, facingRight ? 0 : 2, true);
		if (game.shieldTicks > 0) {
			g.setColor(0x66CCFF);
			g.drawArc(sx - 6, sy - 6, WIDTH + 12, HEIGHT + 12, 0, 360);
		}
	}
}
