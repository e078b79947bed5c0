package z.playw.template;

import javax.microedition.lcdui.Graphics;

/** The HUD: health, score, money and weapon, read again from PlayerData by update(). */
public final class Board {

	// 0..19 by the health lost, 20 once the hero is down
	public int frame = 0;

	private String line = "";

	public final void update() {
		if (PlayerData.health <= 0) {
			frame = 20;
		} else {
			int max = Math.max(1, PlayerData.maxHealth);
			frame = Math.min(19, Math.max(0, (max - PlayerData.health) * 20 / max));
		}
		String[] texts = GameCanvas.texts;
		line = texts[200] + " " + PlayerData.score + "   " + texts[201] + " " + PlayerData.money + "   " + texts[203]
				+ " " + (PlayerData.weapon + 1) + (PlayerData.shieldOwned ? "   " + texts[204] : "");
	}

	public final void draw(Graphics g) {
		g.setColor(0x330000);
		g.fillRect(4, 4, 104, 14);
		g.setColor(frame == 20 ? 0x555555 : 0xE50017);
		g.fillRect(6, 6, (20 - frame) * 5, 10);
		GameCanvas.font.setStyle(0);
		GameCanvas.font.drawString(g, line, 120, 11, 6);
	}
}
