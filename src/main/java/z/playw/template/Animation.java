package z.playw.template;

import javax.microedition.lcdui.Graphics;

import z.playw.engine.graphics.SpriteSheet;

/** Plays the sequences of a sprite sheet from the time it was last restarted. */
public final class Animation {

	public SpriteSheet sequence;

	public long startFrame = 0;

	public Animation(SpriteSheet sheet) {
		sequence = sheet;
	}

	public final void restart() {
		startFrame = GameCanvas.game != null ? GameCanvas.game.time : 0;
	}

	public final void drawFrame(Graphics g, int seq, long time, int x, int y, int transform, boolean loop) {
		sequence.draw(g, seq, time - startFrame, x, y, transform, loop);
	}
}
