package z.playw.template;

import javax.microedition.lcdui.Graphics;

import z.playw.engine.graphics.BitmapFont;
import z.playw.engine.system.Resources;

/** The sound question shown before loading: left soft key or select turn sound on, right off. */
public final class IntroScreen {

	private static final int QUESTION = 197;

	public static void start(GameCanvas canvas) {
		if (GameCanvas.texts == null) {
			GameCanvas.loadTexts();
			GameCanvas.font = BitmapFont.load(Resources.getInstance().loadBytes("BitMap.bin"), true, 80);
		}
		IntroScreen intro = new IntroScreen();
		GameCanvas.keyQueue.clear();
		canvas.overlay = intro;
		int answer = -1;
		while (answer == -1 && GameCanvas.running) {
			GameCanvas.textOnlyMode = GameCanvas.isLessThan(canvas.getWidth(), canvas.getHeight());
			while (GameCanvas.keyQueue.hasEvents) {
				char key = GameCanvas.keyQueue.next();
				if (GameCanvas.keyQueue.eventType != 0) {
					continue;
				}
				if (key == '\0' || key == '\u0002' || key == '5') {
					answer = 1;
				} else if (key == '\u0001') {
					answer = 0;
				}
			}
			canvas.repaint();
			canvas.serviceRepaints();
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
			}
		}
		Mid.soundOn = answer == 1;
		canvas.overlay = null;
		GameCanvas.keyQueue.clear();
	}

	public final void draw(Graphics g) {
		g.setClip(0, 0, 640, 360);
		g.setColor(0);
		g.fillRect(0, 0, 640, 360);
		GameCanvas.font.setStyle(1);
		GameCanvas.font.drawText(g, GameCanvas.texts[QUESTION], 0, 0, 640, 340, 3);
		// left: sound on, right: no
		GameCanvas.drawSoftKeys(g, 0x42);
	}

	/** 0 in the left soft-key area, 1 in the right one, -1 elsewhere. */
	public final int hitTest(int x, int y) {
		if (y < 360 - GameCanvas.footerHeight + GameCanvas.screenOffsetY) {
			return -1;
		}
		if (x < GameCanvas.footerWidth) {
			return 0;
		}
		return x >= 640 - GameCanvas.footerWidth ? 1 : -1;
	}
}
