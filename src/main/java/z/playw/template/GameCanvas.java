package z.playw.template;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.engine.graphics.BitmapFont;
import z.playw.engine.graphics.SpriteSheet;
import z.playw.engine.system.KeyQueue;
import z.playw.engine.system.Resources;
import z.playw.engine.system.SoundPlayer;
import z.playw.engine.system.TouchInput;

public final class GameCanvas extends Canvas {

	public static int screenOffsetY;

	private static final int MAX_HITREGIONS = 15;

	private static final int REGIONDATA_SIZE = 11;

	private static final int EMPTY_REGION = -1;

	private static int hitRegions[] = new int[MAX_HITREGIONS * REGIONDATA_SIZE];

	public static int pendingCommand[] = new int[REGIONDATA_SIZE];

	public static int footerHeight = 24;

	public static int footerWidth = 160;

	public static boolean soundEnabled = false;

	public GameScreen dialog = null;

	public IntroScreen overlay = null;

	private static Image symbolImage;

	public static Image lastScreenImage;

	private static Image hudImages[] = new Image[6];

	private static byte screenState = 0;

	private static byte page = 0;

	private static byte subState = 0;

	private static Image tempImage;

	private static long animStartTime;

	private static int animFrame = 0;

	public static String texts[];

	public static KeyQueue keyQueue = new KeyQueue("0^1^ABC2^DEF3^GHI4^JKL5^MNO?6^PQRS7^TUV8^WXYZ9^*^#");

	public static TouchInput touchInput = new TouchInput();

	public static BitmapFont font;

	private static Image backgroundTile;

	private static Image splashImage;

	public static Image spareImageA;

	public static Image spareImageB;

	private static int progressValue = 0;

	private static int progressMax = 0;

	private static boolean loading = false;

	private static int menuFlags = 0;

	private static short[][] menuItemTable = new short[][] { { 1, 15, 4, 5, 16 }, { 19, 18 }, { 4 }, Mid.pageItems,
			{ 21, 22 }, { 142, 24 }, { 7, 8, 9 }, new short[0], new short[0], new short[0], { 149, 151, 4, 153 },
			{ 12, 13, 14 }, new short[0], new short[0], new short[0] };

	public static short levelLabels[] = new short[] { 37, 38, 51, 52, 103, 104, 105 };

	private static short aboutLabels[] = new short[] { 55, 56, 57, 58, 59, 61 };

	private static short[] currentItems;

	private byte[] stackBuffer = new byte[100];

	private int stackDepth = -1;

	private int[] panelRect = new int[4];

	private int savedDifficulty = 1;

	private int unlockedLevels = 1;

	private int currentLevel = -1;

	private int savedScore = -1;

	public static GameState game;

	public static SpriteSheet sprites;

	private Image menuBarImage;

	private Image logoImage1;

	private Image logoImage2;

	private Image[] levelThumbs;

	public static GameCanvas instance;

	private static int bgMusicId;

	public static int cgMusicId;

	public static int sfxId1;

	public static int sfxId2;

	public static int sfxId3;

	public static int sfxId4;

	public static int sfxId5;

	private boolean resourcesLoaded = false;

	private MenuList menu;

	private static boolean stageCleared = false;

	private boolean introPlayed = false;

	private int[] scores;

	public static boolean paused = false;

	public boolean resumed = false;

	private static long savedTime = 0;

	private boolean titleReady = false;

	public static int menuMode = -1;

	private static long elapsedTime = 0;

	private static int idleCounter;

	private static int selectedLevel = 0;

	public static int lastTouchX = 0;

	public static int lastTouchY = 0;

	private static int pointerX = -11111;

	private static int pointerY = -11111;

	private static int touchCount = 0;

	public static boolean resetRequested = false;

	private boolean pendingStart = false;

	private int cheatIndex = 0;

	private boolean cheatFlag = false;

	private char[] cheatCode = { '0', '8', '5', '2' };

	public static boolean running = false;

	public static boolean frameDrawn = false;

	private static long totalFrameTime = 0;

	public static int accumulator;

	private static long fps;

	public static boolean timedOut = false;

	private int timeoutCounter = 0;

	public static boolean idleTimeoutOn = false;

	public static boolean debugFlag = false;

	public static long lastFrameMillis;

	public static boolean quitFlag = false;

	public static boolean textOnlyMode;

	static {
		pendingCommand[4] = EMPTY_REGION;
		for (int i = 0; i < hitRegions.length; i++) {
			hitRegions[i] = EMPTY_REGION;
		}
	}

	private static void setScreenHitRegions() {
		clearHitRegions();
		switch (screenState) {
			case 1 :
				if (page == 11) {
					addHitRegion(0, 0, 640, 360, 2, 1, -1, -1, -1, -1, -1);
					return;
				}
				break;
			case 2 :
				if (1 != GameState.state) {
					clearHitRegions();
					addHitRegion(0, 360 - footerHeight, footerWidth,
							footerHeight, 0, 1, -1, -1, -1, -1, -1);
					addHitRegion(600, 360 - footerHeight, 40, footerHeight,
							1, 1, -1, -1, -1, -1, -1);
					int gridStartX = GameState.controlSprites.frameWidth(0);
					int gridStartX2 = gridStartX >> 1;
					int gridCols[] = { 0, 4, 8, 12, 13 };
					int ycount = gridCols.length;
					int secondX = 640 - gridStartX2;
					int baseY = (360 - (ycount - 1) * gridStartX) / (ycount - 1 + 1);
					int gridCols2[] = { 5, 4, 3, 6, 2 };
					baseY += 10;
					addHitRegion(0, 360 - gridStartX - 23 - gridStartX,
							gridStartX, gridStartX, gridCols2[0], 1, -1, -1,
							-1, -1, -1);
					for (int i = 0; i < ycount - 1; i++) {
						addHitRegion(secondX - gridStartX2, baseY + i
								* (gridStartX + 15) - gridStartX2, gridStartX,
								gridStartX, gridCols2[i + 1], 1, -1, -1, -1,
								-1, -1);
					}
					if (game.hero != null) {
						int pref = game.hero.screenX(game.time);
						int heroY = game.hero.screenY(game.time);
						int leftRange = pref > 80 ? 40 : pref / 2;
						int rightRange = 640 - pref > 80 ? 40 : (640 - pref) / 2;
						int newleftx = pref - leftRange < 0 ? 0 : pref - leftRange;
						int newrightx = pref + rightRange > 640 ? 640 : pref + rightRange;
						int newrecty = heroY + 30 > 360 ? 360 : heroY - 30;
						addHitRegion(newleftx, newrecty, newrightx - newleftx,
								360 - newrecty, 10, 1, -1, -1, -1, -1, -1);
						addHitRegion(newleftx, 0, newrightx - newleftx,
								heroY - 30, 9, 1, -1, -1, -1, -1, -1);
						addHitRegion(0, 0, pref, 360, 7, 1, -1, -1, -1, -1, -1);
						addHitRegion(pref, 0, 640 - pref, 360, 8, 1, -1, -1,
								-1, -1, -1);
						return;
					}
					addHitRegion(213, 180, 213, 180, 10, 1, -1, -1, -1, -1, -1);
					addHitRegion(0, 120, 320, 120, 7, 1, -1, -1, -1, -1, -1);
					addHitRegion(320, 120, 320, 120, 8, 1, -1, -1, -1, -1, -1);
					addHitRegion(0, 0, 213, 360, 7, 1, -1, -1, -1, -1, -1);
					addHitRegion(426, 0, 213, 360, 8, 1, -1, -1, -1, -1, -1);
					addHitRegion(213, 0, 213, 180, 9, 1, -1, -1, -1, -1, -1);
				}
				break;
			default :
				break;
		}
	}

	private static void setMenuHitRegions(int upY, int downY) {
		clearHitRegions();
		addHitRegion(0, 360 - footerHeight, footerWidth, footerHeight, 0, 1,
				-1, -1, -1, -1, -1);
		addHitRegion(640 - footerWidth, 360 - footerHeight, footerWidth,
				footerHeight, 1, 1, -1, -1, -1, -1, -1);
		addHitRegion(305, upY - 15, 30, 30, 9, 1, -1, -1, -1, -1, -1);
		addHitRegion(305, downY - 15, 30, 30, 10, 1, -1, -1, -1, -1, -1);
	}

	public static void setPanelHitRegions(int panelX, int panelY, int panelWidth,
			int panelHeight) {
		clearHitRegions();
		addHitRegion(0, 360 - footerHeight, footerWidth, footerHeight, 0, 1,
				-1, -1, -1, -1, -1);
		addHitRegion(640 - footerWidth, 360 - footerHeight, footerWidth,
				footerHeight, 1, 1, -1, -1, -1, -1, -1);
		addHitRegion(390, 61, 30, 30, 9, 1, -1, -1, -1, -1, -1);
		addHitRegion(390, 159, 30, 30, 10, 1, -1, -1, -1, -1, -1);
		addHitRegion(0, panelHeight, 640, 15, 2, 1, -1, -1, -1, -1, -1);
	}

	public GameCanvas() {
		instance = this;
		super.setFullScreenMode(true);
		screenOffsetY = (getHeight() - 360) / 2;
		if (screenOffsetY < 0) {
			screenOffsetY = 0;
		}
		animFrame = 0;
		subState = 0;
		screenState = 0;
		page = 11;
		currentLevel = -1;
		savedScore = -1;
		PlayerData.init();
	}

	public final void refreshLoading() {
		if (loading) {
			this.repaint();
			this.serviceRepaints();
			progressValue++;
		}
	}

	private void loadResources() {
		if (resourcesLoaded) {
			return;
		}
		loading = true;
		progressMax = 5;
		progressValue = 0;
		refreshLoading();
		Resources.getInstance();
		refreshLoading();
		Resources.getInstance();
		backgroundTile = Resources.loadImage("m_bg.png");
		Resources.getInstance();
		refreshLoading();
		Resources.getInstance();
		splashImage = Resources.loadImage("splash.png");
		Resources.getInstance();
		symbolImage = Resources.loadImage("PngDict.png");
		for (int i = 0; i < 6; i++) {
			Resources.getInstance();
			hudImages[i] = Resources.loadImage((i + 1) + ".png");
		}
		refreshLoading();
		addHitRegion(0, 360 - footerHeight, footerWidth, footerHeight, 0, 1,
				-1, -1, -1, -1, -1);
		addHitRegion(640 - footerWidth, 360 - footerHeight, footerWidth,
				footerHeight, 1, 1, -1, -1, -1, -1, -1);
		menu = new MenuList();
		progressValue = progressMax;
		Resources.getInstance();
		menuBarImage = Resources.loadImage("menubar.png");
		Resources.getInstance();
		logoImage1 = Resources.loadImage("mm_logo_1.png");
		Resources.getInstance();
		logoImage2 = Resources.loadImage("mm_logo_2.png");
		refreshLoading();
		levelThumbs = new Image[levelLabels.length];
		for (int i = 0; i < levelLabels.length; i++) {
			Resources.getInstance();
			levelThumbs[i] = Resources.loadImage("level" + Integer.toString(i + 1) + ".png");
		}
		progressValue = progressMax - 1;
		refreshLoading();
		resourcesLoaded = true;
		loading = false;
		playMusic(bgMusicId, true);
	}

	private void releaseGame() {
		game.dispose();
		game = null;
		System.gc();
		Thread.yield();
		introPlayed = false;
	}

	public static void loadTexts() {
		texts = readTextFile("toncat23.dat");
	}

	private static String[] readTextFile(String resourceName) {
		String[] strings;
		try {
			byte[] data = Resources.getInstance().loadBytes(resourceName);

			Vector<String> tempLines = new Vector<String>();

			// read bytes into a string
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int b = bais.read();
			while (b != -1) {
				baos.write(b);
				if (b == 10) // 10 = New Line Byte
				{
					String nextLine = new String(baos.toByteArray(), "UTF-8");
					tempLines.addElement(nextLine);
					baos.reset();
				}
				b = bais.read();
			}

			// convert vector to string array
			strings = new String[tempLines.size()];
			for (int i = 0; i < tempLines.size(); i++) {
				strings[i] = tempLines.elementAt(i);

				// remove end line if present
				if (strings[i].endsWith("\r\n")) {
					strings[i] = strings[i].substring(0, strings[i].length() - 2);
				}

				// special characters
				strings[i] = GameCanvas.replaceAll(strings[i], "^", "\n");
			}
		} catch (Exception e) {
			return null;
		}

		// manual texts
		strings[42] = strings[195];
		strings[99] = strings[196];
		strings[100] = strings[193];
		strings[101] = strings[182];
		strings[102] = strings[183];
		strings[106] = strings[184];
		strings[110] = strings[185];
		strings[111] = strings[186];
		strings[113] = strings[187];
		strings[114] = strings[188];
		strings[127] = strings[189];

		strings[165] = strings[191];
		strings[166] = strings[192];
		strings[167] = strings[193];
		strings[168] = strings[194];
		strings[145] = strings[190];
		return strings;
	}

	private void saveSettings() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeBoolean(soundEnabled);
			dos.writeByte(unlockedLevels);
			dos.writeByte(savedDifficulty);
			dos.writeByte(currentLevel);
			dos.writeInt(savedScore);
			Mid.saveRecord("sg", baos);
			dos.close();
			baos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void savePlayerData() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(PlayerData.score);
			dos.writeInt(PlayerData.money);
			dos.writeInt(PlayerData.health);
			dos.writeInt(PlayerData.maxHealth);
			dos.writeInt(PlayerData.experience);
			dos.writeByte(PlayerData.rank);
			dos.writeByte(PlayerData.speedLevel);
			dos.writeByte(PlayerData.weapon);
			dos.writeByte(PlayerData.shieldOwned ? 1 : 0);
			dos.writeByte(PlayerData.difficulty);
			Mid.saveRecord("splayer", baos);
			dos.close();
			baos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void showNotify() {
		try {
			Thread.currentThread();
			Thread.sleep(500L);
		} catch (InterruptedException interruptedexception) {
		}
		paused = false;
		resumed = true;
		if (game != null) {
			game.time = savedTime;
		}
		if (Mid.soundOn && !loading && (screenState == 1
				|| ((screenState == 2) && game != null && dialog != null && subState != 1)))
			playMusic(bgMusicId, true);
	}

	public final void hideNotify() {
		try {
			if (game != null && game.hero != null)
				game.hero.releaseControls();
			if (game != null) {
				savedTime = game.time;
			}
			if (menu != null) {
				menu.heldKey = -1;
			}
			if (dialog != null) {
				dialog.pendingAction = -1;
			}
			paused = true;
			if (Mid.soundOn) {
				SoundPlayer.getInstance().stop();
			}
			pauseGame();
			keyQueue.clear();
		} catch (RuntimeException runtimeexception) {
		}
	}

	public final void paint(Graphics g) {
		if (!textOnlyMode && screenOffsetY > 0) {
			g.setColor(0xFF000000);
			g.fillRect(0, 0, getWidth(), screenOffsetY);
			g.fillRect(0, getHeight() - screenOffsetY, getWidth(),
					screenOffsetY);
			g.translate(0, screenOffsetY);
		}
		if (screenState == 0) {
			g.setColor(0xFF000000);
			g.fillRect(0, 0, 240, 320);
		}

		if (textOnlyMode) {
			if (font != null && texts != null) {
				g.setClip(0, 0, getWidth(), getHeight());
				g.setColor(0);
				g.fillRect(0, 0, getWidth(), getHeight());
				font.drawText(g, texts[174], 0, 0, getWidth(), getHeight(), 3);
			}
		} else if (!running) {
			g.setColor(0xFF000000);
			g.fillRect(0, 0, 640, 360);
		} else if (loading) {
			if (GameState.levelLoading) {
				g.setColor(0x360006);
				g.fillRect(0, 0, 640, 360);

				sprites.draw(g, 5, fps, 0, 192, 0, true);
				sprites.draw(g, 6, fps, 640 - sprites.frameWidth(5), 192, 0, true);
				sprites.draw(g, 5, fps, 0, 160, 0, true);
				sprites.draw(g, 6, fps, 640 - sprites.frameWidth(5), 160, 0, true);

				int midnum = (640 - (sprites.frameWidth(5) << 1)) / sprites.frameWidth(9);
				for (int i = 0; i <= midnum; i++) {
					sprites.draw(g, 9, fps, sprites.frameWidth(7)
							+ sprites.frameWidth(9) * i, 164, 0, true);
					sprites.draw(g, 9, fps, sprites.frameWidth(7)
							+ sprites.frameWidth(9) * i, 196, 0, true);
				}

				g.setColor(0x7C0008);
				g.fillRect(0, 180, progressValue * 640 / progressMax, 2);
				g.setColor(0xE50017);
				g.fillRect(0, 182, progressValue * 640 / progressMax, 2);
				g.setColor(0xB60012);
				g.fillRect(0, 184, progressValue * 640 / progressMax, 2);
				g.setColor(0x810009);
				g.fillRect(0, 186, progressValue * 640 / progressMax, 2);
				g.setColor(0x6B0006);
				g.fillRect(0, 188, progressValue * 640 / progressMax, 2);
				g.setColor(0x470002);
				g.fillRect(0, 190, progressValue * 640 / progressMax, 4);

				font.drawString(g, texts[123], 320, 185, 3);
				font.drawString(g, texts[levelLabels[selectedLevel]], 320, 140, 3);
			} else {
				g.setColor(0xFF000000);
				g.fillRect(0, 0, 640, 360);
				g.setClip(4, 354, 632, 4);
				g.setColor(0xFFFF9900);
				g.fillRect(4, 354, 632, 4);
				g.setColor(0xFF000000);
				g.fillRect(5, 355, 640, 2);
				g.setColor(0xFFFF9900);
				g.fillRect(5, 355, progressValue * 640 / progressMax, 2);
			}
		} else if (overlay != null) {
			overlay.draw(g);
		} else if (dialog != null && (!paused && !resumed || dialog.kind != 4)) {
			dialog.paint(g);
		} else {
			resumed = false;
			switch (screenState) {
				case 0 : // INIT
				{
					titleReady = false;
					g.setColor(0);
					g.fillRect(0, 0, 640, 360);
					switch (animFrame) {
						case 0 :
							g.setColor(0x111111);
							g.fillRect(0, 0, 640, 360);
							break;
						case 1 :
							g.drawImage(null, 320, 180, 3);
							break;
						case 2 :
							g.setColor(0x111111);
							g.fillRect(0, 0, 640, 360);
							break;
						default :
							break;
					}
					titleReady = true;
				}
					break;

				case 1 : // MENU
					if (page == 11) { // splash
						g.drawImage(splashImage, 0, 0, 0);
						if ((elapsedTime % 1000L) > 500L) {
							font.drawText(g, texts[101], 0, 350, 630, 360, 33);
						}
						break;
					}
					drawTiledBackground(g);
					if (page == 0 || -100 == page) {
						g.setClip(0, 0, 640, 360);
						g.drawImage(logoImage2, (640 - logoImage2.getWidth()) / 2, 76, 0);
						g.drawImage(logoImage1, (640 - logoImage1.getWidth()) / 2, 20, 0);
					}

					if (-100 == page) {
						GameState.drawFrame(g, 100, 286);
						sprites.draw(g, 5, 0L, 0, 90, 0, true);
						GameState.drawStrip(g, sprites,
								sprites.frameWidth(sprites.frameAt(5, 0L, true)), 94,
								640 - sprites.frameWidth(sprites.frameAt(5, 0L, true))
										- sprites.frameWidth(sprites.frameAt(6, 0L, true)),
								0L);
						sprites.draw(g, 6, 0L,
								640 - sprites.frameWidth(sprites.frameAt(6, 0L, true)), 90, 0, true);
						int picX = (640 - levelThumbs[menu.selected].getWidth()) / 2;
						int picW2 = levelThumbs[menu.selected].getWidth();
						int picH2 = levelThumbs[menu.selected].getHeight();
						g.setClip(0, 0, 640, 360);
						g.drawImage(levelThumbs[menu.selected], picX, 110, 0);
						if (menu.selected >= unlockedLevels) {
							sprites.draw(g, 31, 0L, picX + picW2 / 2 - sprites.frameWidth(44) / 2,
									110 + picH2 / 2 - sprites.frameHeight(44) / 2, 0, true);
						}
						sprites.draw(g, 26, 0L, picX, 110, 0, true);
						sprites.draw(g, 27, 0L, picX + picW2, 110, 0, true);
						sprites.draw(g, 28, 0L, picX + picW2, picH2 + 110, 0, true);
						sprites.draw(g, 29, 0L, picX, picH2 + 110, 0, true);
						sprites.draw(g, 5, 0L, 0, 315, 0, true);
						GameState.drawStrip(g, sprites,
								sprites.frameWidth(sprites.frameAt(5, 0L, true)), 319,
								640 - sprites.frameWidth(sprites.frameAt(5, 0L, true))
										- sprites.frameWidth(sprites.frameAt(6, 0L, true)),
								0L);
						sprites.draw(g, 6, 0L,
								640 - sprites.frameWidth(sprites.frameAt(6, 0L, true)), 315, 0, true);
					}
					g.setClip(0, 0, 640, 360);
					if (page == 3) {
						font.drawText(g, Mid.pageTitles[Mid.pageIndex], 0, 10, 640, 28, 3);
					} else if (-100 != page && page != 0 && -101 != page) {
						font.drawText(g, texts[page], 0, 10, 640, 28, 3);
					}
					drawMenuList(g, menu);
					if (-100 == page && menu.selected >= unlockedLevels) {
						drawSoftKeys(g, 4);
					} else {
						drawSoftKeys(g, menuFlags);
					}
					break;

				case 2 : // SUBGAME
					switch (subState) {
						case 0 :
							if (game != null) {
								game.draw(g);
							}
							// on-screen control buttons
							if (GameState.state != 1 && GameState.state != 5
									&& GameState.state != 4 && GameState.state != 7
									&& GameState.state != 6) {
								int gridStartX = GameState.controlSprites.frameWidth(0);
								int gridCols[] = { 3, 2, 1, 0, 4 };
								int ycount = gridCols.length;
								int secondX = 640 - (gridStartX >> 1);
								int baseY = (360 - (ycount - 1) * gridStartX) / (ycount - 1 + 1);
								baseY += 10;
								GameState.controlSprites.draw(g, gridCols[0], 0L,
										gridStartX >> 1,
										360 - (gridStartX >> 1) - 23 - gridStartX, 0, true);
								for (int i = 0; i < ycount - 1; i++) {
									GameState.controlSprites.draw(g, gridCols[i + 1], 0L,
											secondX, baseY + i * (gridStartX + 15), 0, true);
								}
							}
							break;

						case 1 : // PAUSE PANEL
							game.drawBackground(g);
							g.setClip(0, 0, 640, 360);
							int fullW = panelRect[2];
							int fullH = panelRect[3];
							g.setClip(0, 0, 640, 360);
							g.setColor(0x1E0000);
							g.fillRect((640 - fullW) / 2, (360 - fullH) / 2, fullW, fullH);
							sprites.draw(g, 15, fps, (640 - fullW) / 2, (360 - fullH) / 2, 0, true);
							sprites.draw(g, 23, fps, 640 - (640 - fullW) / 2, (360 - fullH) / 2, 0, true);
							sprites.draw(g, 25, fps, (640 - fullW) / 2, 360 - (360 - fullH) / 2, 0, true);
							sprites.draw(g, 24, fps, 640 - (640 - fullW) / 2, 360 - (360 - fullH) / 2, 0, true);

							g.setColor(0xA9A0A9);
							g.fillRect((640 - fullW) / 2, (360 - fullH) / 2, fullW, 1);
							g.setColor(0x4B4448);
							g.fillRect((640 - fullW) / 2, (360 - fullH) / 2 + 1, fullW, 1);
							g.setColor(0x61595D);
							g.fillRect((640 - fullW) / 2, (360 - fullH) / 2 + 2, fullW, 1);

							g.setColor(0xA9A0A9);
							g.fillRect((640 - fullW) / 2, (360 - fullH) / 2, 1, fullH);
							g.setColor(0x4B4448);
							g.fillRect((640 - fullW) / 2 + 1, (360 - fullH) / 2, 1, fullH);
							g.setColor(0x61595D);
							g.fillRect((640 - fullW) / 2 + 2, (360 - fullH) / 2, 1, fullH);

							g.setColor(0xA9A0A9);
							g.fillRect(640 - (640 - fullW) / 2, (360 - fullH) / 2, 1, fullH);
							g.setColor(0x4B4448);
							g.fillRect(640 - (640 - fullW) / 2 - 1, (360 - fullH) / 2 + 1, 1, fullH);
							g.setColor(0x61595D);
							g.fillRect(640 - (640 - fullW) / 2 - 2, (360 - fullH) / 2 + 2, 1, fullH);

							g.setColor(0xA9A0A9);
							g.fillRect((640 - fullW) / 2, 360 - (360 - fullH) / 2, fullW, 1);
							g.setColor(0x4B4448);
							g.fillRect((640 - fullW) / 2, 360 - (360 - fullH) / 2 - 1, fullW, 1);
							g.setColor(0x61595D);
							g.fillRect((640 - fullW) / 2, 360 - (360 - fullH) / 2 - 2, fullW, 1);
							font.drawString(g, texts[page == 4 ? 4 : 10], 320, (360 - panelRect[3]) / 2 + 55, 1);

							drawMenuList(g, menu);
							drawSoftKeys(g, menuFlags);
							break;
						default :
							break;
					}
					break;
				default :
					break;
			}
		}

		if (!textOnlyMode && screenOffsetY > 0) {
			g.translate(0, -screenOffsetY);
		}

		if (screenOffsetY > 0 && !textOnlyMode) {
			g.setClip(0, 0, getWidth(), getHeight());
		}
	}

	public static void drawTiledBackground(Graphics g) {
		if (backgroundTile != null) {
			for (int tileY = 0; tileY < 360; tileY += backgroundTile
					.getHeight()) {
				for (int tileX = 0; tileX < 640; tileX += backgroundTile
						.getWidth()) {
					g.drawImage(backgroundTile, tileX, tileY, 0);
				}
			}
		}
	}

	public static void drawSoftKeys(Graphics g, int flags) {
		if (screenState == 1) {
			if (page == 0 && menuMode == -1 && instance.dialog == null) {
				g.drawImage(hudImages[0], 0, 360 - hudImages[0].getHeight(), 0);
				g.drawImage(hudImages[1], 640 - hudImages[1].getWidth(),
						360 - hudImages[1].getHeight(), 0);
				return;
			}
			if (menuMode == 0) {
				g.drawImage(hudImages[2], 0, 360 - hudImages[2].getHeight(), 0);
				g.drawImage(hudImages[3], 640 - hudImages[3].getWidth(),
						360 - hudImages[3].getHeight(), 0);
				return;
			}
			if (menuMode == 1) {
				g.drawImage(hudImages[5], 0, 360 - hudImages[5].getHeight(), 0);
				g.drawImage(hudImages[4], 640 - hudImages[4].getWidth(),
						360 - hudImages[4].getHeight(), 0);
				return;
			}
		}
		if (subState == 1 && page != -101 || (instance.dialog != null && (instance.dialog.mode == 7 || instance.dialog.kind == 4))) {
			g.setColor(0);
			g.fillRect(0, 340, 640, 20);
			if (instance.dialog != null && instance.dialog.mode == 7) {
				if (instance.dialog.tick < 50) {
					return;
				}
			}
		}
		font.setStyle(0);
		if ((flags & 0xa) == 10) {
			font.drawString(g, texts[169], 2, 350, 6);
		} else if ((flags & 1) == 1) {
			font.drawString(g, texts[117], 2, 350, 6);
		} else if ((flags & 0x20) == 32) {
			font.drawString(g, texts[28], 2, 350, 6);
		} else if ((flags & 0x40) == 64) {
			font.drawString(g, texts[21], 2, 350, 6);
		}
		if ((flags & 4) == 4) {
			font.drawString(g, texts[32], 638, 350, 10);
			return;
		}
		if ((flags & 1) == 1 && (flags & 0x20) == 32) {
			font.drawString(g, texts[28], 638, 350, 10);
			return;
		}
		if ((flags & 2) == 2) {
			font.drawString(g, texts[31], 638, 350, 10);
			return;
		}
		if ((flags & 8) == 8) {
			font.drawString(g, texts[33], 638, 350, 10);
			return;
		}
		if ((flags & 0x10) == 16) {
			font.drawString(g, texts[30], 638, 350, 10);
			return;
		}
		if ((flags & 0x10) == 16) {
			font.drawString(g, texts[30], 638, 350, 10);
			return;
		}
		if ((flags & 0x80) == 128) {
			font.drawString(g, texts[17], 638, 350, 10);
			return;
		}
		if ((flags & 0x100) == 256) {
			font.drawString(g, texts[202], 638, 350, 10);
		}
	}

	private void drawMenuList(Graphics g, MenuList menu) {
		int drawY = menu.startY();
		g.setColor(0xFFEEEEAA);
		int drawDivY = drawY - MenuList.rowHeight(0) / 2;

		for (int i = menu.first; i <= menu.last; i++) {
			g.setClip(MenuList.viewX, 38 + MenuList.margin + 3, MenuList.viewWidth,
					282 - MenuList.margin + 3);
			boolean current = menu.showSelection ? i == menu.selected : false;
			switch (this.menu.type) {
				case 0 :
					drawItem(g, i, drawY, current);
					break;
				case 3 : // score
					font.drawString(g, (i + 1) + ".   " + scores[i], 64, drawY, 20);
					g.setColor(0x11111111);
					g.drawLine(64, drawY + MenuList.itemHeights[i] + 2, 576, drawY
							+ MenuList.itemHeights[i] + 2);
					break;
				default :
					break;
			}
			drawY += MenuList.rowHeight(i);
		}

		int drawDivY2 = drawY + MenuList.rowHeight(0) / 3;
		if (menu.last - menu.first >= 0) {
			g.setClip(0, 0, 640, 360);
			// scroll arrows
			for (int i = 0; i < 5; i++) {
				int lineDrawX2 = 10 - i * 2;
				int lineDrawX = 640 - lineDrawX2 >> 1;
				if (menu.selected > 0) {
					g.drawLine(lineDrawX, drawDivY + 5 - i - 1, lineDrawX
							+ lineDrawX2 - 1, drawDivY + 5 - i - 1);
				}
				if (menu.selected < MenuList.itemHeights.length - 1) {
					g.drawLine(lineDrawX, drawDivY2 - 5 + i, lineDrawX
							+ lineDrawX2 - 1, drawDivY2 - 5 + i);
				}
			}
		}

		setMenuHitRegions(drawDivY, drawDivY2);
	}

	private void drawItem(Graphics g, int idx, int drawY, boolean isFocused) {
		// draw current item
		if (isFocused) {
			if (page == 10) {
				try {
					drawY -= 6;
					g.setClip(0, 0, 640, 360);
					GameState.cursorSprites.draw(g, 16, 0L, 320
							- GameState.cursorSprites.frameWidth(19) / 2, drawY - 3, 0, true);
					GameState.cursorSprites.draw(g, 2, System.currentTimeMillis(),
							320 - GameState.cursorSprites.frameWidth(GameState.cursorSprites
									.frameAt(2, 0L, true)) - 90, drawY - 4, 0, true);
					GameState.cursorSprites.draw(g, 1, System.currentTimeMillis(),
							410, drawY - 4, 0, true);
					drawY += 6;
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			} else if (-101 == page) {
				int iwth = font.stringWidth(texts[currentItems[idx]].toCharArray());
				GameState.cursorSprites.draw(g, 16, 0L, 320
						- GameState.cursorSprites.frameWidth(19) / 2, drawY - 6, 0, true);
				GameState.cursorSprites.draw(g, 2, System.currentTimeMillis(),
						320 - GameState.cursorSprites.frameWidth(GameState.cursorSprites
								.frameAt(2, 0L, true)) - iwth / 2, drawY - 12, 0, true);
				GameState.cursorSprites.draw(g, 1, System.currentTimeMillis(),
						320 + iwth / 2, drawY - 12, 0, true);
			} else {
				g.setClip(0, 0, 640, 360);
				if (menuBarImage == null) {
					GameState.cursorSprites.draw(g, 16, 0L, 320
							- GameState.cursorSprites.frameWidth(19) / 2, drawY - 6, 0, true);
					GameState.cursorSprites.draw(g, 2, System.currentTimeMillis(),
							320 - GameState.cursorSprites.frameWidth(GameState.cursorSprites
									.frameAt(2, 0L, true)) - 45, drawY - 12, 0, true);
					GameState.cursorSprites.draw(g, 1, System.currentTimeMillis(),
							365, drawY - 12, 0, true);
				} else {
					g.drawImage(menuBarImage,
							(640 - menuBarImage.getWidth()) / 2,
							drawY - 8, 0);
				}
			}
		}

		// draw item text
		font.setStyle(1);
		if (page == 3) {
			font.drawString(g, Mid.pageLabels[currentItems[idx]], 320, drawY, 17);
			return;
		}
		if (page != 10 && -101 != page) {
			drawItemText(g, idx, drawY, isFocused);
			return;
		}
		drawItemText(g, idx, drawY, isFocused);
	}

	private void drawItemText(Graphics g, int idx, int drawY,
			boolean isFocused) {
		String text = texts[currentItems[idx]];
		int textX = (640 - font.stringWidth(text.toCharArray())) / 2;
		if (currentItems[idx] == 15) {
			g.drawImage(symbolImage, textX, drawY + 2, 20);
			return;
		}
		font.drawString(g, text, textX, drawY, 20);
	}

	public static void drawDottedBand(Graphics g, int x, int y, int width,
			int height) {
		g.setClip(4, y, 631, 15);
		g.setColor(0xFF9B9B9B);
		int drawY = y;
		for (int i = 0; i < 15; i++) {
			int drawX = 4;
			for (int j = 0; j < 631; j++) {
				switch (i % 2) {
					case 0 :
						if (j % 2 == 0) {
							g.fillRect(drawX, drawY, 1, 1);
						}
						break;

					default :
						if (j % 2 == 1) {
							g.fillRect(drawX, drawY, 1, 1);
						}
						break;
				}
				drawX++;
			}
			drawY++;
		}
		g.setColor(0xFF000000);
		g.setClip(0, 0, 640, 360);
	}

	private static void advanceAnimPhase(int newAnimPhase) {
		animStartTime = elapsedTime;
		animFrame += newAnimPhase;
	}

	private void changeScreen(byte newState, int flags, int drawMode) {
		int newItemCount;
		int lineHeight;
		if (newState == 10) {
			newState = 10;
		}
		if (newState == 11) {
			System.currentTimeMillis();
		}
		keyQueue.clear();
		if (newState == 0) {
			stackDepth = -1;
		}
		if (newState != 13 && newState != 14 && newState != 15
				&& newState != page && (flags & 4) == 4 && page != 10) {
			pushState();
		}
		if (4 == newState) {
			pushState();
		}
		page = newState;
		menuFlags = flags;
		if (drawMode == 3) {
			newItemCount = 5;
			lineHeight = font.lineHeight;
		} else {
			updateMenuItems();
			newItemCount = currentItems.length;
			lineHeight = font.lineHeight;
		}
		int[] lineHeights = new int[newItemCount];
		for (int i = 0; i < newItemCount; i++) {
			if (i == 5 && newItemCount == 7 && drawMode == 1) {
				lineHeights[i] = lineHeight / 4;
			} else {
				lineHeights[i] = lineHeight;
			}
		}
		menu.setup(drawMode, panelRect, lineHeights, 10, true, 1);
	}

	private void popState(int unused, boolean reset) {
		if (!reset) {
			byte[] buffer = stackBuffer;
			int index = stackDepth * 10;
			if (buffer[index] == 10) {
				buffer[index] = 10;
			}
			page = buffer[index++];
			menuFlags = buffer[index++];
			menu.selected = readIntBytes(buffer, index);
			index += 4;
			menu.offset = readIntBytes(buffer, index);
			stackDepth--;
			updateMenuItems();
			menu.restore(0, panelRect, currentItems.length,
					font.lineHeight, 10, true, 1, menu.selected,
					menu.offset);
			return;
		}
		changeScreen((byte) 0, 1, 0);
	}

	private void updateMenuItems() {
		switch (page) {
			case -101 :
				currentItems = aboutLabels;
				break;

			case -100 :
				currentItems = levelLabels;
				break;

			case 3 :
				currentItems = Mid.pageItems;
				break;

			case 12 :
				currentItems = menuItemTable[page];
				break;

			default :
				currentItems = menuItemTable[page];
				break;
		}
		switch (page) {
			case -101 :
				panelRect[0] = 0;
				panelRect[1] = 18;
				panelRect[2] = 640;
				panelRect[3] = 342;
				return;
			case -100 :
				panelRect[0] = 0;
				panelRect[1] = 215;
				panelRect[2] = 640;
				panelRect[3] = 100;
				return;

			case 0 :
				panelRect[0] = 0;
				panelRect[1] = 88;
				panelRect[3] = 302;
				panelRect[2] = 640;
				return;

			case 4 :
				if (subState == 1) {
					panelRect[0] = 70;
					panelRect[1] = 30;
					panelRect[2] = 500;
					panelRect[3] = 300;
					return;
				}
				panelRect[0] = 0;
				panelRect[1] = 38;
				panelRect[2] = 640;
				panelRect[3] = 302;
				return;

			case 10 :
				panelRect[0] = 70;
				panelRect[1] = 40;
				panelRect[2] = 500;
				panelRect[3] = 300;
				return;

			default :
				panelRect[0] = 0;
				panelRect[1] = 38;
				panelRect[2] = 640;
				panelRect[3] = 302;
				return;
		}
	}

	private void pushState() {
		if (stackDepth >= 9) {
			return;
		}
		stackDepth++;
		byte[] buffer = stackBuffer;
		int index = stackDepth * 10;
		buffer[index] = page;
		buffer[index + 1] = (byte) menuFlags;
		writeIntBytes(buffer, index + 2, menu.selected);
		writeIntBytes(buffer, index + 2 + 4, menu.offset);
	}

	private static void writeIntBytes(byte[] buffer, int index, int integer) {
		int i = integer;
		int i2 = index;
		byte b = (byte) (i >> 24);
		int i3 = i2 + 1;
		buffer[i2] = b;
		b = (byte) (i >> 16 & 255);
		int i4 = i3 + 1;
		buffer[i3] = b;
		b = (byte) (i >> 8 & 255);
		index = i4 + 1;
		buffer[i4] = b;
		buffer[index] = (byte) (i & 255);
	}

	private static int readIntBytes(byte[] buffer, int index) {
		return (buffer[index] & 255) << 24 | (buffer[index + 1] & 255) << 16
				| (buffer[index + 2] & 255) << 8 | buffer[index + 3] & 255;
	}

	public static void playMusic(int id, boolean forceRestart) {
		if (paused) {
			return;
		}
		if (Mid.soundOn && !paused && id != -1 && SoundPlayer.getInstance().trackCount > 0) {
			SoundPlayer.getInstance().stop();
			SoundPlayer.getInstance().play(id, forceRestart);
		}
	}

	private void startLevel(int level) {
		SoundPlayer.getInstance().stop();
		loading = true;
		GameState.levelLoading = true;
		progressValue = 0;
		progressMax = 10;
		this.currentLevel = level;

		levelThumbs = null;
		menuBarImage = null;
		logoImage1 = null;
		logoImage2 = null;
		symbolImage = null;

		for (int i = 0; i < 6; i++) {
			hudImages[i] = null;
		}
		lastScreenImage = null;
		backgroundTile = null;
		splashImage = null;
		System.gc();
		resourcesLoaded = false;
		refreshLoading();
		game = new GameState(selectedLevel, this);
		screenState = 2;
		subState = 0;

		if (!introPlayed) {
			loading = true;
			progressMax = 2;
			progressValue = 0;
			refreshLoading();
			progressValue = progressMax;
			refreshLoading();
			introPlayed = true;
			loading = false;
		}

		DataInputStream dis = Mid.loadRecord("splayer");
		try {
			PlayerData.score = dis.readInt();
			PlayerData.money = dis.readInt();
			PlayerData.health = dis.readInt();
			PlayerData.maxHealth = dis.readInt();
			PlayerData.experience = dis.readInt();
			PlayerData.rank = dis.readByte();
			PlayerData.speed = (PlayerData.speedLevel = dis.readByte()) + 3;
			PlayerData.weapon = dis.readByte();
			PlayerData.shieldOwned = (dis.readByte() == 1);
			PlayerData.difficulty = dis.readByte();
		} catch (Exception ex) {
			System.out.println("Note: Didn't find player info record. Default player attributes is used.");
		}
		game.hero.initialize();
		PlayerData.weaponPower = LevelTable.entries[PlayerData.weapon][0];
		progressValue = progressMax;
		refreshLoading();
		refreshLoading();
		GameState.levelLoading = false;
		loading = false;
	}

	public final void keyPressed(int keyCode) {
		keyQueue.press(keyCode);
	}

	public final void keyReleased(int keyCode) {
		keyQueue.release(keyCode);
	}

	public final void pointerPressed(int x, int y) {
		pointerX = x;
		pointerY = y;
		if (overlay != null) {
			int directKey;
			if ((directKey = overlay.hitTest(pointerX, pointerY)) == 0) {
				keyQueue.press(-6);
				return;
			}
			if (directKey == 1) {
				keyQueue.press(-7);
			}
			return;
		}
		touchInput.press(x, y);
	}

	public final void pointerReleased(int x, int y) {
		if (overlay != null) {
			int directKey;
			if ((directKey = overlay.hitTest(pointerX, pointerY)) == 0) {
				keyQueue.release(-6);
				return;
			}
			if (directKey == 1) {
				keyQueue.release(-7);
			}
			return;
		}
		touchInput.release(pointerX, pointerY);
	}

	public final void pointerDragged(int x, int y) {
		touchInput.drag(x, y);
	}

	public final void handleTouch(int touchX, int touchY, boolean posOnly, byte direction) {
		int region = EMPTY_REGION;
		for (int c = 0; c < hitRegions.length && region == EMPTY_REGION; c += REGIONDATA_SIZE) {
			if (posOnly && direction == 0) {
				region = (hitRegions[c + 4] == 35) ? c : EMPTY_REGION;
			} else if (posOnly && direction == 1) {
				region = (hitRegions[c + 4] == 36) ? c : EMPTY_REGION;
			} else {
				region = (touchX >= hitRegions[c]
						&& touchX < hitRegions[c] + hitRegions[c + 2]
						&& touchY >= hitRegions[c + 1]
						&& touchY < hitRegions[c + 1] + hitRegions[c + 3]
						&& hitRegions[c + 4] != EMPTY_REGION
						&& hitRegions[c + 4] != 35
						&& hitRegions[c + 4] != 36) ? c : EMPTY_REGION;
			}
		}
		// direction pad regions steer relative to the hero position
		if (game != null && game.hero != null
				&& (region == 77 || region == 88 || region == 99 || region == 110)
				&& GameState.state != 1
				&& GameState.state != 5
				&& GameState.state != 4
				&& GameState.state != 7 && GameState.state != 6) {
			int devX = game.hero.worldX() - GameState.cameraX;
			int devY = game.hero.worldY() - GameState.cameraY - 30;
			if (screenOffsetY > 0) {
				devY += screenOffsetY;
			}
			int vecX = touchX - devX;
			int vecY = touchY - devY;
			if (vecX < 0 && Math.abs(vecX) > Math.abs(vecY)) { // move left
				region = 99;
			} else if (vecY < 0 && Math.abs(vecX) < Math.abs(vecY)) {// up
				region = 88;
			} else if (vecX >= 0 && Math.abs(vecX) > Math.abs(vecY)) {// right
				region = 110;
			} else {
				region = 77;
			}
		}

		if (region != EMPTY_REGION && hitRegions[region + 5] == 1) {
			for (int i = 0; i < pendingCommand.length; i++) {
				pendingCommand[i] = hitRegions[region + i];
			}
		}
	}

	public static boolean addHitRegion(int leftX, int topY, int width,
			int height, int cmd, int canDraw, int arg7, int arg8, int arg9,
			int argA, int visible) {
		if (screenOffsetY > 0) {
			topY += screenOffsetY;
		}
		boolean found = false;
		int i = 0;
		while (i < hitRegions.length && !found) {
			if (hitRegions[i + 4] == EMPTY_REGION) {
				found = true;
				hitRegions[i] = leftX;
				hitRegions[i + 1] = topY;
				hitRegions[i + 2] = width;
				hitRegions[i + 3] = height;
				hitRegions[i + 4] = cmd;
				hitRegions[i + 5] = 1;
				hitRegions[i + 6] = -1;
				hitRegions[i + 7] = -1;
				hitRegions[i + 8] = -1;
				hitRegions[i + 9] = -1;
				hitRegions[i + 10] = visible;
			}
			i += REGIONDATA_SIZE;
		}
		return found;
	}

	public static void clearHitRegions() {
		for (int i = 0; i < hitRegions.length; i++) {
			hitRegions[i] = EMPTY_REGION;
		}
	}

	public final void runCommand(int cmd, byte event, int arg7, int arg8,
			int arg9, int argA, int visible) {
		if (event == 1) {
			keyQueue.post(event, '\u0003');
			keyQueue.post(event, '\u0004');
			keyQueue.post(event, '\u0005');
			keyQueue.post(event, '\u0006');
		}
		switch (cmd) {
			case 0 :
				keyQueue.post(event, '\0');
				return;
			case 1 :
				keyQueue.post(event, '\u0001');
				return;
			case 2 :
				keyQueue.post(event, '\u0002');
				return;
			case 3 :
				keyQueue.post(event, '7');
				return;
			case 4 :
				keyQueue.post(event, '1');
				return;
			case 5 :
				keyQueue.post(event, '*');
				return;
			case 6 :
				keyQueue.post(event, '9');
				return;
			case 7 :
				keyQueue.post(event, '\u0003');
				return;
			case 8 :
				keyQueue.post(event, '\u0004');
				return;
			case 9 :
				keyQueue.post(event, '\u0005');
				return;
			case 10 :
				keyQueue.post(event, '\u0006');
				return;
			case 11 :
				keyQueue.post(event, '\t');
				return;
			case 12 :
				changeScreen((byte) arg7, (byte) arg8, arg9);
				return;
			case 13 :
				unmuteAudio();
				return;
			case 14 :
				muteAudio();
				return;
			case 15 :
				showOptions();
				return;
			case 16 :
				showCredits();
				return;
			case 17 :
				showAbout();
				return;
			case 18 :
				return;
			case 19 :
				return;
			case 20 :
				loadScores();
				return;
			case 21 :
				loadSettings();
				return;
			case 22 :
				newGame();
				return;
			case 23 :
				openLevelSelect();
				return;
			case 24 :
				resumeMusic();
				return;
			case 25 :
				returnToMenu();
				return;
			case 26 :
				exitGame();
				return;
			case 31 :
				confirmQuit();
				return;
			case 32 :
				return;
			case 35 : // scroll content up
				if (dialog == null) {
					menu.scrollBy(elapsedTime, visible);
					menu.scrollBy(elapsedTime, visible);
					menu.scrollBy(elapsedTime, -1);
					return;
				}
				if (dialog.scrollable) {
					dialog.scrollUp();
					return;
				}
				break;
			case 36 : // scroll content down
				if (dialog == null) {
					menu.scrollBy(elapsedTime, visible);
					menu.scrollBy(elapsedTime, visible);
					menu.scrollBy(elapsedTime, -1);
					return;
				}
				if (dialog.scrollable) {
					dialog.scrollDown();
				}
				break;
			default :
				break;
		}
	}

	private void applyCommand(int cmd, int visible) {
		switch (cmd) {
			case 12 : // select item
				switch (pendingCommand[6]) {
					case 2 :
						menu.selected = 1;
						break;
					case 3 :
						menu.selected = 1;
						break;
					case 4 :
						menu.selected = 0;
						break;
					case 5 :
						menu.selected = visible + 3;
						break;
					case 6 :
						menu.selected = 2;
						break;
					default :
						break;
				}
				break;

			case 21 :
				menu.selected = 0;
				break;

			case 22 :
				menu.selected = 1;
				break;

			case 19 :
				menu.selected = 1;
				break;

			case 24 :
				menu.selected = 0;
				break;

			case 25 :
				menu.selected = 1;
				break;

			case 26 :
				menu.selected = visible + 2;
				break;

			case 27 :
				menu.selected = 3;
				break;

			case 20 :
				menu.selected = 2;
				break;

			case 23 :
				menu.selected = 0;
				break;

			case 17 :
				menu.selected = visible + 4;
				break;

			case 15 :
				menu.selected = 0;
				break;

			case 16 :
				menu.selected = 1;
				break;

			case 18 :
				menu.selected = 0;
				break;

			case 13 :
				menu.selected = 0;
				break;

			case 14 :
				menu.selected = 1;
				break;

			case 31 :
				menu.selected = visible + 5;
				break;

			case 32 :
				switch (pendingCommand[9]) {
					case 0 :
						menu.selected = 0;
						break;

					case 1 :
						menu.selected = 1;
						break;

					case 2 :
						menu.selected = 2;
						break;

					case 3 :
						menu.selected = 3;
						break;

					case 4 :
						menu.selected = 4;
						break;

					default :
						break;
				}
				break;

			default :
				break;
		}
		pendingCommand[4] = EMPTY_REGION;
	}

	public final void flushCommand(byte modifier) {
		if (pendingCommand[4] != EMPTY_REGION) {
			int cmd = pendingCommand[4];
			pendingCommand[4] = EMPTY_REGION;
			runCommand(cmd, modifier, pendingCommand[6],
					pendingCommand[7], pendingCommand[8],
					pendingCommand[9], pendingCommand[10]);
		}
	}

	private void handleKey(char keyCode) {
		menu.handleKey(keyCode, elapsedTime);
		if (page == 11) {
			if (touchInput.eventType != -1
					&& (keyCode == '5' || keyCode == '\u0001'
							|| keyCode == '\0' || keyCode == '\u0002')) {
				changeScreen((byte) 0, 1, 0);
			}
			return;
		}
		switch (keyCode) {
			case '\0' :
			case '\u0002' :
			case '5' :
				if (menu.type != 1 && menu.type != 3) {
					short currentItem = currentItems[menu.selected];
					if (page != 3) {
						switch (currentItem) {
							case 1 :
								loadSettings();
								return;
							case 2 :
								changeScreen((byte) 2, 5, 0);
								return;
							case 3 :
								changeScreen((byte) 3, 5, 0);
								return;
							case 4 :
								changeScreen((byte) 4, 5, 0);
								return;
							case 5 :
								changeScreen((byte) 5, 5, 0);
								return;
							case 9 :
								loadScores();
								return;
							case 15 :
								try {
									openWebsite();
								} catch (Exception e) {
									changeScreen((byte) 0, 1, 0);
								}
								changeScreen((byte) 0, 1, 0);
								return;
							case 16 :
								showAbout();
								return;
							case 17 :
								confirmQuit();
								return;
							case 18 :
								if (GameScreen.showScreen(1, 0, texts[20].toCharArray(),
										texts[18].toCharArray(), font, this, 5) == 1) {
									newGame();
									return;
								}
								break;
							case 19 :
								openLevelSelect();
								return;
							case 21 :
								unmuteAudio();
								return;
							case 22 :
								muteAudio();
								return;
							case 24 :
								showCredits();
								return;
							case 28 :
								resumeMusic();
								return;
							case 29 :
								returnToMenu();
								return;
							case 37 :
								selectedLevel = 0;
								startLevel(0);
								return;
							case 38 :
								if (unlockedLevels > 1) {
									selectedLevel = 1;
									startLevel(1);
									return;
								}
								break;
							case 51 :
								if (unlockedLevels > 2) {
									selectedLevel = 2;
									startLevel(2);
									return;
								}
								break;
							case 52 :
								if (unlockedLevels > 3) {
									selectedLevel = 3;
									startLevel(3);
									return;
								}
								break;
							case 54 :
								releaseGame();
								loadResources();
								screenState = 1;
								changeScreen((byte) 0, 1, 0);
								return;
							case 103 :
								if (unlockedLevels > 4) {
									selectedLevel = 4;
									startLevel(4);
									return;
								}
								break;
							case 104 :
								if (unlockedLevels > 5) {
									selectedLevel = 5;
									startLevel(5);
									return;
								}
								break;
							case 105 :
								if (unlockedLevels > 6) {
									selectedLevel = 6;
									startLevel(6);
								}
								break;
							case 142 :
								showOptions();
								return;
							case 149 :
								resumeMusic();
								return;
							case 150 :
								changeScreen((byte) 4, 5, 0);
								return;
							case 151 : {
								GameScreen.showScreen(0, 0, texts[145].toCharArray(),
										texts[144].toCharArray(), font, this, 4);
								byte oldSubState = subState;
								subState = 0;
								repaint();
								serviceRepaints();
								subState = oldSubState;
								return;
							}
							case 153 : {
								if (GameScreen.showScreen(1, 0, texts[175].toCharArray(),
										texts[17].toCharArray(), font, this, 3) == 1) {
									returnToMenu();
									return;
								}
								byte oldSubState = subState;
								subState = 0;
								repaint();
								serviceRepaints();
								subState = oldSubState;
								return;
							}
							default :
								break;
						}
					}
				}
				break;
			case '\u0001' :
				if (page == 0) {
					menuMode = 0;
					confirmQuit();
					return;
				}
				if (-101 == page) {
					subState = 0;
					return;
				}
				if (page == 4) {
					if (stackDepth < 0 || stackBuffer[stackDepth * 10] == 11) {
						return;
					}
					popState(0, false);
				}
				switch (screenState) {
					case 1 :
						if (stackDepth >= 0) {
							popState(0, pendingStart);
							pendingStart = false;
						}
						break;
					default :
						break;
				}
				return;
			case '\u0003' :
			case '4' :
				return;
			case '\u0004' :
			case '6' :
				return;
			case '\u0005' :
			case '2' :
				return;
			case '\u0006' :
			case '8' :
				return;
			default :
				break;
		}
	}

	private void confirmQuit() {
		if (GameScreen.showScreen(1, 0, texts[36].toCharArray(), null, font, this, 3) == 1) {
			menuMode = -1;
			changeScreen((byte) 0, 1, 0);
			return;
		}
		menuMode = 1;
		exitGame();
	}

	private void exitGame() {
		try {
			if (Mid.soundOn) {
				SoundPlayer.getInstance().stop();
			}
			Resources.getInstance();
			lastScreenImage = Resources.loadImage("last.png");
			if (GameScreen.showScreen(1, 0, texts[34].toCharArray(), null, font, this, 5) == 1) {
				openWebsite();
				running = false;
				Mid.instance.destroyApp(true);
				Mid.instance.notifyDestroyed();
				return;
			}
			running = false;
			Mid.instance.destroyApp(true);
			Mid.instance.notifyDestroyed();
		} catch (Exception ex) {
			ex.printStackTrace();
			running = false;
			Mid.instance.destroyApp(true);
			Mid.instance.notifyDestroyed();
		}
	}

	private void newGame() {
		savedDifficulty = 1;
		unlockedLevels = 1;
		savedScore = -1;
		currentLevel = -1;
		saveSettings();
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(0);
			dos.writeInt(0);
			dos.writeInt(0);
			dos.writeInt(0);
			dos.writeInt(0);
			dos.writeByte(0);
			dos.writeByte(0);
			dos.writeByte(0);
			dos.writeByte(0);
			dos.writeByte(PlayerData.difficulty);
			Mid.saveRecord("splayer", baos);
			dos.close();
			baos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		pushState();
		selectedLevel = 0;
		startLevel(0);
	}

	private void openLevelSelect() {
		changeScreen((byte) -100, 5, 0);
	}

	private void loadSettings() {
		DataInputStream dis = Mid.loadRecord("sg");
		try {
			soundEnabled = dis.readBoolean();
			unlockedLevels = dis.readByte();
			savedDifficulty = dis.readByte();
			currentLevel = dis.readByte();
			savedScore = dis.readInt();
		} catch (Exception ex) {
			soundEnabled = false;
			currentLevel = -1;
			savedScore = 0;
			saveSettings();
		}
		if (currentLevel == -1) {
			newGame();
			return;
		}
		changeScreen((byte) 1, 5, 0);
	}

	private void loadScores() {
		int previous = -1;
		scores = new int[5];
		try {
			DataInputStream dis = Mid.loadRecord("sr");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			if (dis != null) {
				for (int i = 0; i < scores.length; i++) {
					scores[i] = dis.readInt();
					if (previous > scores[i]) {
						int temp = scores[i];
						scores[i] = previous;
						previous = temp;
					}
					dos.writeInt(scores[i]);
				}
				Mid.saveRecord("sr", baos);
			}
			dos.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		changeScreen((byte) 9, 4, 3);
	}

	private void showAbout() {
		GameScreen.showScreen(0, 1, texts[148].toCharArray(), texts[16].toCharArray(), font, this, 4);
	}

	private void showCredits() {
		GameScreen.showScreen(0, 1, texts[145].toCharArray(), texts[144].toCharArray(), font, this, 4);
	}

	private void showOptions() {
		GameScreen.showScreen(0, 1, texts[143].toCharArray(), texts[142].toCharArray(), font, this, 4);
	}

	private void muteAudio() {
		Mid.soundOn = false;
		SoundPlayer.getInstance().stop();
		if (stackDepth >= 0) {
			popState(0, false);
			return;
		}
		changeScreen((byte) 11, 1, 0);
	}

	private void unmuteAudio() {
		Mid.soundOn = true;
		if (screenState == 1) {
			playMusic(bgMusicId, true);
		}
		System.currentTimeMillis();
		if (stackDepth >= 0) {
			popState(0, false);
			return;
		}
		changeScreen((byte) 11, 1, 0);
	}

	private static void resumeMusic() {
		subState = 0;
		if (Mid.soundOn) {
			playMusic(bgMusicId, true);
		}
	}

	private void returnToMenu() {
		GameState.carryOver = false;
		GameState.checkpoint = false;
		game.active = false;
		saveSettings();
		savePlayerData();
		releaseGame();
		loadResources();
		screenState = 1;
		subState = 0;
		pendingStart = true;
		changeScreen((byte) 0, 1, 0);
	}

	private void pauseGame() {
		if (game != null && 5 != GameState.state
				&& 7 != GameState.state
				&& 4 != GameState.state
				&& subState != 1 && dialog == null) {
			if (Mid.soundOn) {
				SoundPlayer.getInstance().stop();
			}
			subState = 1;
			changeScreen((byte) 10, 1, 0);
		}
	}

	public final void gameLoop() {
		keyQueue.clear();
		touchInput.clear();
		lastFrameMillis = System.currentTimeMillis();
		accumulator = 0;
		running = true;
		while (running) {
			frameDrawn = false;
			accumulator += computeFrameDelta();
			while (accumulator >= 50 && running) {
				frameDrawn = true;
				if (idleTimeoutOn && ++timeoutCounter > 300) {
					timedOut = true;
					idleTimeoutOn = false;
				}

				// advance the logical timer too
				elapsedTime += 50L;
				if (touchInput != null) {
					while (touchInput.hasEvents) {
						System.out.println("1");
						touchInput.next();
						if (screenState == 1 && page == 11 && touchInput.eventType == 0) {
							flushCommand((byte) 0);
							keyQueue.post((byte) 0, '\u0002');
							break;
						}
						switch (touchInput.eventType) {
							case 0 :
								handleTouch(touchInput.x, touchInput.y, false, (byte) 2);
								flushCommand((byte) 0);
								applyCommand(pendingCommand[4], 0);
								lastTouchX = touchInput.x;
								lastTouchY = touchInput.y;
								touchInput.x = -1;
								touchInput.y = -1;
								continue;

							case 1 :
								handleTouch(touchInput.x, touchInput.y, false, (byte) 2);
								flushCommand((byte) 1);
								keyQueue.post((byte) 1, '\u0002');
								keyQueue.post((byte) 1, '\u0003');
								keyQueue.post((byte) 1, '\u0004');
								keyQueue.post((byte) 1, '\u0005');
								keyQueue.post((byte) 1, '\u0004');
								touchInput.eventType = -1;
								lastTouchX = touchInput.x;
								lastTouchY = touchInput.y;
								touchInput.x = -1;
								touchInput.y = -1;
								touchCount = 0;
								continue;

							case 2 :
								if (screenState == 1 || subState == 1) {
									handleTouch(touchInput.x, touchInput.y, false, (byte) 2);
									applyCommand(pendingCommand[4], 0);
									if (touchInput.y > lastTouchY) {
										handleTouch(touchInput.x, touchInput.y, true, (byte) 1);
									} else if (touchInput.y < lastTouchY) {
										handleTouch(touchInput.x, touchInput.y, true, (byte) 0);
									}
									touchInput.eventType = -1;
								}
								lastTouchX = touchInput.x;
								lastTouchY = touchInput.y;
								// dragging off screen releases the hero controls
								if ((lastTouchX < 0 || lastTouchX > getWidth()
										|| lastTouchY < screenOffsetY || lastTouchY > screenOffsetY + 360)
										&& game != null && game.hero != null) {
									game.hero.releaseControls();
								}
								touchInput.x = -1;
								touchInput.y = -1;
								touchCount++;
								continue;

							default :
								continue;
						}
					}
				}

				textOnlyMode = isLessThan(getWidth(), getHeight());

				screenOffsetY = (getHeight() - 360) / 2;
				if (screenOffsetY < 0) {
					screenOffsetY = 0;
				}

				if (textOnlyMode) {
					if (texts == null) {
						loadTexts();
						font = BitmapFont.load(Resources.getInstance().loadBytes("BitMap.bin"), true, 80);
					}
					if (!paused) {
						hideNotify();
					}
					repaint();
					serviceRepaints();
				} else {
					if (paused) {
						paused = false;
						resumed = true;
						if (game != null) {
							game.time = savedTime;
						}
					}

					// process any keypresses
					if (keyQueue != null) {
						while (keyQueue.hasEvents) {
							char key = keyQueue.next();
							switch (keyQueue.eventType) {
								case 0 :
									if (Mid.cheatsEnabled) {
										if (key == cheatCode[cheatIndex]) {
											cheatIndex++;
											if (cheatIndex == cheatCode.length) {
												cheatIndex = 0;
												if (game != null) {
													game.applyCheat();
												}
												unlockedLevels = levelLabels.length;
											}
										} else {
											cheatIndex = 0;
										}
									}
									switch (screenState) {
										case 0 :
											animFrame = 2;
											break;
										case 1 :
											handleKey(key);
											break;
										case 2 :
											if (subState != 1) {
												if (GameState.popupId == -1) {
													switch (key) {
														case '\u0001' :
															if (GameState.state != 0
																	&& 2 != GameState.state
																	&& 3 != GameState.state
																	|| dialog != null) {
																break;
															}
															pauseGame();
															break;
														default :
															break;
													}
													game.handleKeyPress(key);
												}
												break;
											}
											handleKey(key);
											break;
										default :
											break;
									}
									keyQueue.eventType = -100;
									continue;
								case 1 :
									switch (screenState) {
										case 1 :
											menu.release();
											break;
										case 2 :
											game.handleKeyRelease(key);
											break;
										default :
											break;
									}
									keyQueue.eventType = -100;
									continue;
								default :
									continue;
							}
						}
					}

					switch (screenState) {
						case 0 :
							switch (animFrame) {
								case 0 :
									IntroScreen.start(this);
									advanceAnimPhase(2);
									break;
								case 1 :
									if (titleReady
											&& (elapsedTime - animStartTime) > 3000L) {
										advanceAnimPhase(1);
									}
									break;
								case 2 :
									tempImage = null;
									System.gc();
									loading = true;
									progressMax = 2;
									progressValue = 0;
									Resources.getInstance();
									font = BitmapFont.load(Resources.getInstance()
											.loadBytes("BitMap.bin"), true, 80);
									Resources.getInstance();
									progressValue = progressMax;
									sprites = new SpriteSheet(Resources.getInstance()
											.loadBytes("ingamemenu.ajo"), 0, true);
									SoundPlayer.getInstance();
									bgMusicId = SoundPlayer.load("bg.mid");
									SoundPlayer.getInstance();
									cgMusicId = SoundPlayer.load("cg.mid");
									sfxId1 = -1;
									sfxId2 = -1;
									sfxId3 = -1;
									sfxId4 = -1;
									sfxId5 = -1;
									loading = false;
									loadResources();
									loadTexts();
									if (stackDepth >= 0) {
										popState(0, false);
									} else {
										changeScreen((byte) 11, 1, 0);
									}
									screenState = 1;
									break;
								default :
									break;
							}
							break;
						case 1 :
							setScreenHitRegions();
							if (page == 11) {
								if (idleCounter++ > 100) {
									changeScreen((byte) 0, 1, 0);
								}
								break;
							}
							menu.update(elapsedTime);
							if (resetRequested) {
								menu.state = 1;
								resetRequested = false;
								menu.heldKey = -1;
							}
							break;
						case 2 : // Level Play/Menu Loop
							switch (subState) {
								case 0 :
									setScreenHitRegions();
									int result;
									if ((result = game.update(this)) == 5) {
										releaseGame();
										loadResources();
										stageCleared = false;
										if (currentLevel + 1 >= levelLabels.length) {
											System.out.println("*_*");
											screenState = 1;
											changeScreen((byte) 0, 1, 0);
											break;
										}
										if (unlockedLevels < currentLevel + 2) {
											unlockedLevels++;
										}
										selectedLevel = currentLevel + 1;
										saveSettings();
										startLevel(currentLevel + 1);
										if (unlockedLevels == 1) {
											unlockedLevels = 2;
										}
										break;
									}
									if (result == 7) {
										releaseGame();
										loadResources();
										screenState = 1;
										changeScreen((byte) -100, 5, 0);
									}
									break;
								default :
									break;
							}
							break;
						default :
							break;
					}
				}

				accumulator -= 50;
			}
			try {
				if (frameDrawn && running) {
					repaint();
					serviceRepaints();
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}

			try {
				Thread.sleep(20L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		keyQueue.clear();
		touchInput.clear();
	}

	final long computeFrameDelta() {
		long elapse = System.currentTimeMillis();
		long delta = elapse - lastFrameMillis;
		if (delta != 0) {
			fps = 1000L / delta;
		}
		lastFrameMillis = elapse;
		totalFrameTime += delta;
		if (delta < 100) {
			return delta;
		}
		return 100;
	}

	private static String replaceAll(String original, String find,
			String replacement) {
		if (original.length() == 0) {
			return original;
		}

		int len = find.length();

		if (len == 0) {
			return original;
		}

		StringBuffer result = new StringBuffer();
		int foundAt;
		String search = original;

		foundAt = search.indexOf(find);

		while (foundAt != -1) {

			if (foundAt != 0)
			{
				result.append(new StringBuffer().append(search.substring(0, foundAt - len + find.length())).append(replacement).toString());
			}
			else
				result.append(replacement);

			search = search.substring(foundAt + len);
			foundAt = search.indexOf(find);
		}

		result.append(search);
		return result.toString();
	}

	public static String[] splitString(String original, char splitchar) {
		Vector<String> words = new Vector<String>();
		int splitIndex = 0;
		int lastSplitIndex = 0;
		splitIndex = original.indexOf(splitchar);
		while (splitIndex >= 0) {
			// word is between lastSplitIndex and splitIndex
			String word = original.substring(lastSplitIndex, splitIndex);

			// null empty words
			if (word.equals("")) {
				word = null;
			}

			// add word to list
			words.addElement(word);

			// find next split and last split points
			lastSplitIndex = splitIndex + 1;
			splitIndex = original.indexOf(splitchar, lastSplitIndex);
		}

		// get last one
		String word = original.substring(lastSplitIndex, original.length());

		// null empty words
		if (word.equals("")) {
			word = null;
		}

		// add word to list
		words.addElement(word);

		String[] split = new String[words.size()];

		for (int i = 0; i < split.length; ++i) {
			split[i] = words.elementAt(i);
		}

		return split;
	}

	private static void openWebsite() throws ConnectionNotFoundException {
		Mid.instance.platformRequest("http://portal.example/go");
	}

	public static boolean isLessThan( int lhs, int rhs )
	{
		if( rhs > lhs )
			return true;
		else
			return false;
	}

}
