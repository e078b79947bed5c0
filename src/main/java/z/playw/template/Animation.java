package z.playw.template;

import javax.microedition.lcdui.Graphics;

import z.playw.engine.graphics.SpriteSheet;

/** Plays the sequences of a sprite sheet from the time it was last restarted. */
public final class Animation {

	public SpriteSheet sheet;

	public long startTime = 0;

	public Animation(SpriteSheet sheet) {
		this.sheet = sheet;
	}

	public final void restart() {
		startTime = GameCanvas.game != null ? GameCanvas.game.time : 0;
	}

	public final void drawFrame(Graphics g, int seq, long time, int x, int y, int transform, boolean loop) {
		sheet.draw(g, seq, time - startTime, x, y, transform, loop);
	}
}
