package z.playw.template;

import javax.microedition.lcdui.Graphics;
import z.playw.engine.graphics.BitmapFont;
import z.playw.engine.system.Resources;
import z.playw.engine.system.SoundPlayer;

/**
 * GameScreen class used to display texts and dialogue boxes.
 */
public final class GameScreen {
    private int result = 0; // value handed back by showScreen, 0 when nothing was chosen

    private GameCanvas game;

    public int mode = 0; // dialog behaviour. 0 and 7: confirm (7 ignores keys for the first 50 ticks),
                         // 1: yes/no, 2: text only, 3: text input, 5: two inputs with the second one masked,
                         // 6: volume control

    public int kind = 0; // layout type 0: fullscreen, 1: dialog (type 1), 2: dialog (type 2), 3: centered

    // drawing information
    private BitmapFont font;

    private char[] text = new char[0];
    private char[] subText = new char[0];

    private StringBuffer inputBuffer = new StringBuffer();
    private StringBuffer answerBuffer = new StringBuffer();

    private short[][] rows; // wrapped lines of the text
    private char[] caption = new char[0]; // screen title

    private int originX = 0; // top-left corner of the region
    private int originY = 0;

    private int regionWidth = 0; // region width and height
    private int regionHeight = 0;

    private int centerX = 0;

    // lines where the scroll arrows are drawn
    private int topLineY = 0;
    private int bottomLineY = 0;

    // arrows for rolling (up and down)
    private int arrowWidth = 0;
    private int arrowCount = 0;

    // TEXT
    private int contentX = 0;
    private int contentY = 0;
    private int contentWidth = 0;
    private int contentHeight = 0;

    // INPUT
    private int inputY = 0;

    public int pendingAction = -1;
    public boolean scrollable = false;

    private int scrollOffset = 0; // scroll position

    private boolean atEnd = false;
    private boolean atStart = true;

    private int visibleRows = 0;

    private int keyState; // soft key flags

    private static int volume; // shown and changed in volume mode

    private boolean editing = true;

    public int tick;

    private static int presetId = -1;
    private static int presetMode = -1;

    private static int lastAction = 0;

    private boolean running; // the loop goes on while this is set

    private GameScreen(int mode, int kind, char[] txt, char[] caption, BitmapFont font, GameCanvas game,
            int keyState) {
        presetId = -1;
        presetMode = -1;
        layout(mode, kind, txt, new char[0], caption, font, game, keyState);
    }

    private GameScreen(int mode, int kind, char[] txt, char[] caption, BitmapFont font, GameCanvas game,
            int keyState, int numPreset, int replayMode) {
        presetId = numPreset;
        presetMode = replayMode;
        layout(mode, kind, txt, new char[0], caption, font, game, keyState);
    }

    private void layout(int targetMode, int kind, char[] txt, char[] sub, char[] caption, BitmapFont font,
            GameCanvas game, int options) {
        mode = targetMode;
        this.kind = kind;
        text = txt;
        subText = sub;
        this.caption = caption;
        keyState = options;
        this.font = font;
        this.game = game;
        atStart = true;
        atEnd = false;
        GameCanvas.instance.resumed = false;
        switch (kind) {
            case KIND_DARK_ROLL:
                originX = 0;
                originY = 38;
                regionWidth = 640 - (originX << 1);
                regionHeight = 360 - originY - 20;
                break;
            case KIND_BEVEL_GRID: // type1 and type2
            case KIND_PLAIN_BOX:
                originX = 0;
                originY = 38;
                regionWidth = 640 - (originX << 1);
                regionHeight = 360 - originY - 20;
                break;
            case KIND_OPAQUE_MID:
                originX = 0;
                originY = 120;
                regionWidth = 640;
                regionHeight = 120;
                break;
            case KIND_GRADE:
                if (presetId == -1) {
                    originX = 2;
                    originY = 2;
                    regionWidth = GameState.levelTable.frameWidth(0)
                            - GameState.levelTable.frameWidth(1);
                    regionHeight = GameState.levelTable.frameHeight(0) - 4;
                } else if (presetMode == 1) {
                    originX = 39;
                    originY = 23;
                    regionWidth = GameState.levelTable.frameWidth(0)
                            - GameState.levelTable.frameWidth(1);
                    regionHeight = GameState.levelTable.frameHeight(0) - 4;
                } else {
                    originX = GameState.levelTable.frameWidth(1);
                    originY = 18;
                    regionWidth = GameState.levelTable.frameWidth(0)
                            - GameState.levelTable.frameWidth(1);
                    regionHeight = GameState.levelTable.frameHeight(0) - 4;
                }
                break;
            case KIND_COLORED_BOX:
                originX = 80;
                originY = 45;
                regionWidth = 640 - (originX << 1);
                regionHeight = 360 - (originY << 1) - 20;
                break;
            default:
                break;
        }

        centerX = originX + (regionWidth >> 1);

        if (kind == KIND_DARK_ROLL) {
            topLineY = originY + 2;
            bottomLineY = originY + regionHeight - 2;
        } else {
            topLineY = originY + 2 - 12;
            bottomLineY = originY + regionHeight - 2 + 8;
        }

        arrowCount = 8;
        arrowWidth = arrowCount << 1;

        contentX = originX + 2;
        contentY = topLineY + (arrowCount * 3) + 2;
        contentWidth = regionWidth - 4;
        contentHeight = regionHeight - 4 - (arrowCount * 3) - 4;

        rows = font.wrapText(text, contentWidth);

        int contentRun = (rows.length * (font.ascent + font.spacing)) - font.spacing;

        pendingAction = -1;

        visibleRows = contentHeight / (font.ascent + font.spacing);

        if (rows.length > 1 && visibleRows < rows.length) {
            scrollable = true;
        }
        // center the text and place the input line below it
        switch (kind) {
            case KIND_PLAIN_BOX:
                contentY += (contentHeight - contentRun - 16 - 8) >> 1;
                inputY = contentY + contentRun + 8; // 8 pixel spacing
                break;
            default:
                break;
        }
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, 640, 360);

        switch (kind) {
            case KIND_DARK_ROLL: // dark
                g.setColor(0xFF000000);
                g.fillRect(0, 0, 640, 360);
                if ((GameCanvas.menuMode == 1 || GameCanvas.menuMode == 0)
                        && GameCanvas.lastScreenImage != null) {
                    g.drawImage(GameCanvas.lastScreenImage, 320, 180, Graphics.VCENTER | Graphics.HCENTER);
                }
                break;
            case KIND_BEVEL_GRID: // tiled background
            case KIND_PLAIN_BOX:
                GameCanvas.drawTiledBackground(g);
                break;
            case KIND_OPAQUE_MID:
                g.setColor(0x000000);
                g.fillRect(originX, originY, regionWidth, regionHeight);
                break;
            case KIND_GRADE:
                if (presetId != -1) {
                    int pictureY = GameState.levelTable.frameHeight(1);
                    GameState.levelTable.draw(g, 0, System.currentTimeMillis(),
                            20, 14, 0, true);
                    if (presetMode == 0) {
                        GameState.levelTable.draw(g, presetId, System.currentTimeMillis(),
                                (GameState.levelTable.frameWidth(presetId) >> 1), pictureY, 0, true);
                    } else {
                        int xPosition = 640 - (GameState.levelTable.frameWidth(presetId) >> 1) - 150;
                        GameState
                                .levelTable.draw(g, presetId, System.currentTimeMillis(), xPosition, pictureY, 0, true);
                    }
                } else {
                    g.setColor(0x000000);
                    g.fillRect(originX, originY, regionWidth, regionHeight);
                }
                break;
            case KIND_COLORED_BOX:
                g.setColor(0x00121B);
                g.fillRect(originX + 1, originY + 1, regionWidth - 2, regionHeight - 2);
                g.setColor(0x687189);
                g.drawRect(originX, originY, regionWidth, regionHeight);
                break;
            default:
                break;
        }

        if (caption != null && caption.length != 0) {
            font.drawText(g, caption, 0, 10, 640, 28, 3);
        }

        g.setClip(contentX, contentY, contentWidth, contentHeight);

        switch (mode) {
            case MODE_YES_NO:
            case MODE_CONFIRM:
            case MODE_ONE_BUTTON:
            case MODE_TIMED_EVENT: {
                if (scrollable) {
                    // draw only the rows that fit, starting at the scroll position
                    int firstRow = scrollOffset / (font.ascent + font.spacing);
                    int lastRow = firstRow + visibleRows;
                    if (lastRow > rows.length) {
                        lastRow = rows.length;
                    }
                    int lineY = contentY - (scrollOffset % (font.ascent + font.spacing)) + font.ascent;
                    int lineX = contentX + contentWidth / 2;
                    for (int row = firstRow; row < lastRow; row++) {
                        if (rows[row][2] != 0) {
                            font.drawRow(g, text, lineX, lineY, 1, rows[row]);
                        }
                        lineY = lineY + font.spacing + font.ascent;
                    }
                } else {
                    g.setClip(contentX, contentY - 18, contentWidth, contentHeight + 18);
                    font.drawText(g, text, contentX, contentY - 18, contentWidth, contentHeight + 18,
                            3);
                }
            }
                break;
            case MODE_INPUT:
                font.drawText(g,
                        text,
                        contentX,
                        contentY,
                        contentWidth,
                        contentHeight,
                        17);
                g.drawRect(4, inputY, 631, 16 - 1);
                GameCanvas.keyQueue.buffer = inputBuffer;
                font.drawText(g,
                        GameCanvas.keyQueue.buffer.toString(), 4, inputY, 632, 16, 3);
                break;
            case MODE_TWO_FIELDS: {
                int offsetY = 60;
                font.drawText(g,
                        text,
                        contentX,
                        contentY - offsetY,
                        contentWidth,
                        contentHeight,
                        17);
                g.drawRect(4, inputY - offsetY, 631, 16 - 1);

                if (editing) {
                    GameCanvas.keyQueue.buffer = inputBuffer;
                }

                font.drawText(g,
                        inputBuffer.toString(),
                        4,
                        inputY - offsetY,
                        632,
                        16,
                        3);

                if (!editing) {
                    GameCanvas.drawDottedBand(g, 4, inputY - offsetY, 631, 16 - 1);
                }

                font.drawText(g,
                        subText,
                        contentX,
                        contentY + offsetY,
                        contentWidth,
                        contentHeight,
                        17);
                g.drawRect(4, inputY + offsetY, 631, 16 - 1);

                if (!editing) {
                    GameCanvas.keyQueue.buffer = answerBuffer;
                }

                // the second field is shown masked
                StringBuffer hidden = new StringBuffer("");
                for (int i = 0; i < answerBuffer.length(); i++) {
                    hidden.append("X");
                }
                font.drawText(g,
                        hidden.toString(),
                        4,
                        inputY + offsetY,
                        632,
                        16,
                        3);

                if (editing) {
                    GameCanvas.drawDottedBand(g, 4, inputY + offsetY, 631, 16 - 1);
                }
            }
                break;
            case MODE_VOLUME_CTRL: {
                font.drawText(g,
                        text,
                        contentX,
                        contentY,
                        contentWidth,
                        contentHeight,
                        3);

                int bars = volume / 25;

                g.setColor(0xFFFFFF00);

                for (int i = 0; i < 4; i++) {
                    g.drawRect(300 + (i << 3), 210 - (i * 5), 5, 5 + (i * 5));
                    if (i < bars) {
                        g.fillRect(300 + (i << 3), 210 - (i * 5), 5, 5 + (i * 5));
                    }
                }
            }
                break;
            default:
                break;
        }

        g.setClip(0, 0, 640, 360);

        if (scrollable) {
            g.setColor(0xFFEEEEAA);
            g.setClip(0, 0, 640, 360);

            for (int i = 0; i < arrowCount; i++) {
                int w = arrowWidth - (i << 1);
                int x;
                if (kind == KIND_GRADE && presetMode == 0) {
                    x = ((640 - w) >> 1) + 115;
                } else if (kind == KIND_GRADE && presetMode == -1) {
                    x = ((640 - w) >> 1) + 95;
                } else {
                    x = (640 - w) >> 1;
                }

                if (!atStart) { // top
                    g.drawLine(x,
                            topLineY + arrowCount - i - 1,
                            x + w - 1,
                            topLineY + arrowCount - i - 1);
                }
                if (!atEnd) { // bottom
                    g.drawLine(x, bottomLineY - arrowCount + i, x + w - 1, bottomLineY - arrowCount + i);
                }

            }
        }
        g.setClip(0, 0, 640, 360);
        GameCanvas.drawSoftKeys(g, keyState);
    }

    /**
     * Shows a screen and blocks until it is closed.
     *
     * @return the result chosen on the screen
     */
    public static int showScreen(int mode, int layoutKind, char[] textData, char[] captionText, BitmapFont font,
            GameCanvas gameRef, int keyState) {
        volume = SoundPlayer.getInstance().volume;
        gameRef.dialog = new GameScreen(mode, layoutKind, textData, captionText, font, gameRef, keyState);
        gameRef.dialog.runLoop();

        int choice = gameRef.dialog.result;

        gameRef.dialog = null;
        System.gc();
        return choice;
    }

    public static int showScreenWithPreset(int mode, int layoutKind, char[] textData, char[] captionText,
            BitmapFont font,
            GameCanvas gameRef, int keyState, int numPreset, int presetMode) {
        gameRef.dialog = new GameScreen(0, KIND_GRADE, textData, captionText, font, gameRef,
                48, numPreset, presetMode);
        presetId = numPreset;
        GameScreen.presetMode = presetMode;
        gameRef.dialog.runLoop();

        int choice = gameRef.dialog.result;

        gameRef.dialog = null;
        System.gc();
        return choice;
    }

    // runs the command left waiting in slot 4 of the pending command table
    private void dispatchQueued() {
        if (GameCanvas.pendingCommand[4] != -1) {
            int commandSlot = GameCanvas.pendingCommand[4];
            GameCanvas.pendingCommand[4] = -1;
            game.runCommand(commandSlot, (byte) 0,
                    GameCanvas.pendingCommand[6],
                    GameCanvas.pendingCommand[7],
                    GameCanvas.pendingCommand[8],
                    GameCanvas.pendingCommand[9],
                    GameCanvas.pendingCommand[10]);
        }
    }

    private void handleBack(boolean mode) {
        if (GameCanvas.keyQueue.buffer.length() > 0) {
            GameCanvas.keyQueue.buffer.deleteCharAt(GameCanvas.keyQueue.buffer.length() - 1);
        } else if (mode && !editing) {
            editing = true;
        } else {
            running = false;
        }
    }

    /**
     * move scroll bottom
     */
    public final void scrollDown() {
        atStart = false;
        scrollOffset += 2;
        pendingAction = ACTION_DOWN;
        if (scrollOffset >= ((rows.length - visibleRows) * (font.ascent + font.spacing)) + 2
                && rows.length + 3 >= visibleRows) {
            scrollOffset = ((rows.length - visibleRows) * (font.ascent + font.spacing)) + 2;
            atEnd = true;
        }
    }

    /**
     * move scroll up
     */
    public final void scrollUp() {
        atEnd = false;
        scrollOffset -= 2;
        pendingAction = ACTION_UP;
        if (scrollOffset < 0) {
            scrollOffset = 0;
            atStart = true;
        }
    }

    private void runLoop() {
        GameCanvas.keyQueue.clear();
        GameCanvas.lastFrameMillis = System.currentTimeMillis();
        GameCanvas.accumulator = 0;
        running = true;
        while (running && GameCanvas.running) {
            GameCanvas.frameDrawn = false;
            GameCanvas.accumulator += game.computeFrameDelta();
            while (GameCanvas.accumulator > 50 &&
                    running) {
                GameCanvas.frameDrawn = true;
                GameCanvas.textOnlyMode = GameCanvas.isLessThan(
                        GameCanvas.instance.getWidth(),
                        GameCanvas.instance.getHeight());
                GameCanvas.screenOffsetY = (GameCanvas.instance.getHeight() - 360) / 2;
                if (GameCanvas.screenOffsetY < 0) {
                    GameCanvas.screenOffsetY = 0;
                }
                if (GameCanvas.textOnlyMode) {
                    if (GameCanvas.texts == null) {
                        GameCanvas.loadTexts();
                        GameCanvas.font = BitmapFont.load(Resources.getInstance().loadBytes("BitMap.bin"), true, 80);
                    }
                    if (GameCanvas.instance != null && !GameCanvas.paused) {
                        GameCanvas.instance.hideNotify();
                    }
                    GameCanvas.instance.repaint();
                    GameCanvas.instance.serviceRepaints();
                } else {
                    if (GameCanvas.paused) {
                        GameCanvas.instance.showNotify();
                    }

                    if (GameCanvas.touchInput != null) {
                        while (GameCanvas.touchInput.hasEvents) {
                            GameCanvas.touchInput.next();
                            switch (GameCanvas.touchInput.eventType) {
                                case 1: {
                                    game.handleTouch(GameCanvas.touchInput.x,
                                            GameCanvas.touchInput.y, false,
                                            (byte) 2);
                                    game.flushCommand((byte) 1);
                                    GameCanvas.touchInput.eventType = 0;

                                    // run a command the touch left waiting
                                    dispatchQueued();

                                    GameCanvas.touchInput.eventType = -1;
                                    GameCanvas.lastTouchX = GameCanvas.touchInput.x;
                                    GameCanvas.lastTouchY = GameCanvas.touchInput.y;
                                    GameCanvas.touchInput.x = -1;
                                    GameCanvas.touchInput.y = -1;
                                    pendingAction = -1;
                                    lastAction = 0;
                                }
                                    break;

                                case 0: {
                                    game.handleTouch(GameCanvas.touchInput.x,
                                            GameCanvas.touchInput.y, false,
                                            (byte) 2);
                                    game.flushCommand((byte) 0);
                                    GameCanvas.touchInput.eventType = 0;

                                    // run a command the touch left waiting
                                    dispatchQueued();

                                    GameCanvas.touchInput.eventType = -1;
                                    GameCanvas.lastTouchX = GameCanvas.touchInput.x;
                                    GameCanvas.lastTouchY = GameCanvas.touchInput.y;
                                    GameCanvas.touchInput.x = -1;
                                    GameCanvas.touchInput.y = -1;
                                }
                                    break;
                            }
                        }
                    }

                    GameCanvas.clearHitRegions();
                    switch (mode) {
                        case MODE_YES_NO:
                            GameCanvas.addHitRegion(0, 360 - GameCanvas.footerHeight, GameCanvas.footerWidth,
                                    GameCanvas.footerHeight, 0, 1, -1, -1, -1, -1, -1);
                            GameCanvas.addHitRegion(640 - GameCanvas.footerWidth,
                                    360 - GameCanvas.footerHeight,
                                    GameCanvas.footerWidth,
                                    GameCanvas.footerHeight,
                                    1, 1, -1, -1, -1, -1, -1);
                            break;
                        case MODE_TIMED_EVENT:
                        case MODE_CONFIRM:
                            GameCanvas.addHitRegion(0, 360 - GameCanvas.footerHeight, GameCanvas.footerWidth,
                                    GameCanvas.footerHeight, 0, 1, -1, -1, -1, -1, -1);
                            GameCanvas.addHitRegion(640 - GameCanvas.footerWidth,
                                    360 - GameCanvas.footerHeight,
                                    GameCanvas.footerWidth,
                                    GameCanvas.footerHeight,
                                    1, 1, -1, -1, -1, -1, -1);
                            break;
                        case MODE_ONE_BUTTON:
                            GameCanvas.addHitRegion(640 - 320, 360 - GameCanvas.footerHeight,
                                    320,
                                    GameCanvas.footerHeight, 1, 1, -1, -1, -1, -1, -1);
                            break;
                        case MODE_INPUT:
                            GameCanvas.addHitRegion(640 - 320, 360 - GameCanvas.footerHeight,
                                    320,
                                    GameCanvas.footerHeight, 1, 1, -1, -1, -1, -1, -1);
                            break;
                        case MODE_TWO_FIELDS:
                            GameCanvas.addHitRegion(640 - 320, 360 - GameCanvas.footerHeight,
                                    320,
                                    GameCanvas.footerHeight, 1, 1, -1, -1, -1, -1, -1);
                            break;
                    }

                    if (scrollable) {
                        if (kind == KIND_GRADE) {
                            // top arrow
                            GameCanvas.addHitRegion(
                                    centerX - (arrowWidth << 2) + 160, topLineY - (arrowCount << 1),
                                    arrowWidth * 3, arrowCount << 2,
                                    9, 1, -1, -1, -1, -1, 0);
                            // bottom arrow
                            GameCanvas.addHitRegion(
                                    centerX - (arrowWidth << 2) + 160, bottomLineY - (arrowCount << 1),
                                    arrowWidth * 3, arrowCount << 2,
                                    10, 1, -1, -1, -1, -1, 1);
                        } else {
                            // top arrow
                            GameCanvas.addHitRegion(
                                    centerX - (arrowWidth << 2), topLineY - (arrowCount << 2),
                                    arrowWidth << 3, arrowCount << 3,
                                    9, 1, -1, -1, -1, -1, 0);
                            // bottom arrow
                            GameCanvas.addHitRegion(
                                    centerX - (arrowWidth << 2), bottomLineY - (arrowCount << 2),
                                    arrowWidth << 3, arrowCount << 3,
                                    10, 1, -1, -1, -1, -1, 1);
                        }
                    }
                    switch (mode) {
                        case MODE_TIMED_EVENT:
                            tick++;
                            break;
                    }

                    if (GameCanvas.keyQueue != null) {
                        while (GameCanvas.keyQueue.hasEvents) {
                            pendingAction = -1;
                            char keyCode = GameCanvas.keyQueue.next();
                            switch (GameCanvas.keyQueue.eventType) {
                                case 0: // Pressed
                                    switch (keyCode) {
                                        case '\0':
                                        case '\u0002':
                                        case '5':
                                            if (!(kind == KIND_BEVEL_GRID && keyCode == '\0'
                                                    && keyState == 4)) {
                                                switch (mode) {
                                                    case MODE_CONFIRM:
                                                    case MODE_INPUT:
                                                    case MODE_TIMED_EVENT:
                                                        if (keyCode == '\0') {
                                                            // the timed screen ignores keys for its first 50 ticks
                                                            if (mode == MODE_TIMED_EVENT && tick < 50) {
                                                                break;
                                                            }
                                                            if ((keyState & 1) == 1) {
                                                                running = false;
                                                                break;
                                                            } else if ((keyState & 0x20) == 32) {
                                                                running = false;
                                                                result = 2;
                                                                break;
                                                            }
                                                        }
                                                        if (mode == MODE_TIMED_EVENT && tick < 50) {
                                                            break;
                                                        }
                                                        if ((keyState & 1) == 1) {
                                                            running = false;
                                                        }
                                                        if ((keyState & 0x10) == 16) {
                                                            running = false;
                                                        }
                                                        break;
                                                    case MODE_YES_NO:
                                                        result = 1;
                                                        running = false;
                                                        break;
                                                    case MODE_TWO_FIELDS:
                                                        if ((keyState & 1) == 1 && editing) {
                                                            editing = false;
                                                            GameCanvas.keyQueue.buffer.toString();
                                                            GameCanvas.keyQueue.buffer = new StringBuffer();
                                                            break;
                                                        }
                                                        if ((keyState & 1) == 1 && !editing) {
                                                            GameCanvas.keyQueue.buffer.toString();
                                                            running = false;
                                                        }
                                                        break;
                                                    case MODE_VOLUME_CTRL:
                                                        result = 1;
                                                        running = false;
                                                        break;
                                                }
                                            }
                                            break;
                                        case '\u0001':
                                            switch (mode) {
                                                case MODE_CONFIRM:
                                                case MODE_TIMED_EVENT:
                                                    if (mode == MODE_TIMED_EVENT && tick < 50
                                                            || (keyState & 4) != 4
                                                                    && (keyState & 0x10) != 16
                                                                    && (keyState & 0x80) != 128
                                                                    && (keyState & 0x100) != 256) {
                                                        break;
                                                    }
                                                    running = false;
                                                    result = 1;
                                                    break;
                                                case MODE_YES_NO:
                                                    result = 2;
                                                    running = false;
                                                    break;
                                                case MODE_INPUT:
                                                    handleBack(false);
                                                    break;
                                                case MODE_TWO_FIELDS:
                                                    handleBack(true);
                                                    break;
                                            }
                                            break;
                                        case '\u0003': // left
                                        case 52:
                                            switch (mode) {
                                                case MODE_VOLUME_CTRL:
                                                    if (volume > 0) {
                                                        volume = ((volume / 25) - 1) * 25;
                                                        if (volume <= 0) {
                                                            SoundPlayer.getInstance().stop();
                                                            SoundPlayer.getInstance().volume = 0;
                                                        } else {
                                                            SoundPlayer.getInstance().volume = volume;
                                                        }
                                                    }
                                                    break;
                                            }
                                            break;
                                        case '\u0004': // right
                                        case 54:
                                            switch (mode) {
                                                case MODE_VOLUME_CTRL:
                                                    if (volume < 100) {
                                                        if (volume == 0) {
                                                            Mid.soundOn = true;
                                                            volume = ((volume / 25) + 1) * 25;
                                                            SoundPlayer.getInstance().volume = volume;
                                                            System.currentTimeMillis();
                                                        } else {
                                                            volume = ((volume / 25) + 1) * 25;
                                                            SoundPlayer.getInstance().volume = volume;
                                                        }
                                                    }

                                                    break;
                                            }
                                            break;
                                        case '\u0005': // up
                                        case 50: {
                                            switch (mode) {
                                                case MODE_TWO_FIELDS:
                                                    if (!editing) {
                                                        editing = true;
                                                    }
                                                    break;
                                                default:
                                                    // roll up
                                                    if (scrollable) {
                                                        pendingAction = ACTION_UP;
                                                        scrollUp();
                                                    }
                                                    break;
                                            }
                                        }
                                            break;
                                        case '\u0006': // down
                                        case 56: {
                                            switch (mode) {
                                                case MODE_TWO_FIELDS:
                                                    if ((keyState & 1) == 1 && editing) {
                                                        editing = false;
                                                        GameCanvas.keyQueue.buffer.toString();
                                                        GameCanvas.keyQueue.buffer = new StringBuffer();
                                                    }
                                                    break;
                                                default:
                                                    // roll down
                                                    if (scrollable) {
                                                        pendingAction = ACTION_DOWN;
                                                        scrollDown();
                                                    }
                                            }
                                        }
                                            break;
                                        case '\t':
                                            switch (mode) {
                                                case MODE_INPUT:
                                                    handleBack(false);
                                                    break;
                                                case MODE_TWO_FIELDS:
                                                    handleBack(true);
                                            }
                                            break;
                                    }
                                    break;
                                case 1: // Released
                                    pendingAction = -1;
                                    break;
                            }
                        }
                        GameCanvas.keyQueue.eventType = -100;
                    }

                    if (scrollable) {
                        if (pendingAction == ACTION_UP) {
                            scrollUp();
                        } else if (pendingAction == ACTION_DOWN) {
                            scrollDown();
                        }
                    }

                    // soft keys follow how much has been typed
                    switch (mode) {
                        case MODE_INPUT:
                        case MODE_TWO_FIELDS:
                            int requiredSize;
                            if (editing)
                                requiredSize = 2;
                            else
                                requiredSize = 4;
                            if (GameCanvas.keyQueue.buffer.length() == 0) {
                                keyState = 4;
                            } else if (GameCanvas.keyQueue.buffer.length() < requiredSize) {
                                keyState = 8;
                            } else if (GameCanvas.keyQueue.buffer.length() >= requiredSize) {
                                keyState = 9;
                            }
                            break;
                    }
                }
                GameCanvas.accumulator -= 50;
            }
            if (GameCanvas.frameDrawn) {
                game.repaint();
                game.serviceRepaints();
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (GameCanvas.game != null && GameCanvas.game.board != null) {
            GameCanvas.game.board.update();
        }
        GameCanvas.keyQueue.clear();
    }

    private static final int MODE_CONFIRM = 0;
    private static final int MODE_YES_NO = 1;
    private static final int MODE_ONE_BUTTON = 2;
    private static final int MODE_INPUT = 3;
    private static final int MODE_TWO_FIELDS = 5;
    private static final int MODE_VOLUME_CTRL = 6;
    private static final int MODE_TIMED_EVENT = 7;

    private static final int KIND_DARK_ROLL = 0;
    private static final int KIND_BEVEL_GRID = 1;
    private static final int KIND_PLAIN_BOX = 2;
    private static final int KIND_OPAQUE_MID = 3;
    private static final int KIND_GRADE = 4;
    private static final int KIND_COLORED_BOX = 5;

    private static final int ACTION_UP = 1;
    private static final int ACTION_DOWN = 2;
}
