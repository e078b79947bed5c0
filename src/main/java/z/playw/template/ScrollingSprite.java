/*
 * Moves one animated sprite horizontally: launch places it and sets an end point a fixed distance
 * ahead, update advances it step pixels per call and in homing mode nudges it toward the hero,
 * isOutOfRange tells the caller when it is done, and draw renders it relative to the scroll
 * position. update, isOutOfRange and draw act only in state 1, which only launch sets.
 */
package z.playw.template;

import javax.microedition.lcdui.Graphics;
import z.playw.engine.graphics.SpriteSheet;

public final class ScrollingSprite {
    private int curX;
    private int endX;
    private int curY;
    private int distance;
    private int step;
    private int startX;
    public boolean reversed;
    public boolean paused;
    public int delay;
    /**
     * 0 after reset, 1 after launch; nothing here returns it to 0.
     */
    private int state;
    private Animation animation;
    private int startY;

    public ScrollingSprite(int distance, int step, int delay, SpriteSheet sheet) {
        this.reset(distance, step, delay, sheet);
    }

    public final void reset(int distance, int step, int delay, SpriteSheet sheet) {
        this.state = 0;
        this.startX = 0;
        this.startY = 0;
        this.endX = 0;
        this.curX = 0;
        this.curY = 0;
        this.distance = distance;
        this.step = step;
        this.reversed = false;
        this.delay = delay;
        this.animation = new Animation(sheet);
        this.paused = false;
    }

    public final void launch(int startX, int startY, boolean reversed) {
        this.state = 1;
        this.startX = startX;
        this.startY = startY;
        this.reversed = reversed;
        if (!this.reversed) {
            // When not reversed, the sprite travels toward smaller x, so the end point lies distance
            // pixels to the left.
            this.endX = startX - this.distance;
        } else {
            this.endX = startX + this.distance;
        }
        this.curX = this.startX;
        this.curY = this.startY;
        this.animation.restart();
    }

    public final void update() {
        switch (state) {
            case 1:
                if (!reversed) {
                    curX -= step;
                } else {
                    curX += step;
                }
                // follow the hero vertically
                if (GameState.homingMode && GameCanvas.game.hero != null) {
                    final int hy = GameCanvas.game.hero.getY() + 17;
                    // Moves 8 pixels toward the hero's y plus 17 only while the gap exceeds 5 and
                    // the board frame is not 20. Example: curY 100 and hero y 120 give target 137,
                    // so curY becomes 108; a gap of 6 overshoots by 2, and the 5-pixel dead zone
                    // then leaves that alone.
                    if (Math.abs(hy - curY) > 5 && GameCanvas.game.board.frame != 20) {
                        curY += ((GameCanvas.game.hero.getY() + 17 > curY) ? 8 : -8);
                    }
                }
        }
    }

    /**
     * Returns true once curX leaves the visible span of that width that starts at x, or passes
     * endX in its travel direction.
     */
    public final boolean isOutOfRange(int x, int width) {
        if (1 == state) {
            if (curX < x || curX > x + width) {
                return true;
            }
            // Example: launch(300, 100, false) with distance 200 and step 10 sets endX 100; after
            // 21 updates curX is 90, below endX, so this returns true.
            if ((!reversed && curX < endX) || (true == reversed && curX > endX)) {
                return true;
            }
        }
        return false;
    }

    public final void draw(Graphics graphics, long time, int scrollX, int scrollY) {
        if (1 == state) {
            graphics.setClip(0, 0, 640, 360);
            // Sequence 30 is drawn in homing mode and 13 otherwise; the two directions differ only
            // in the value 2 or 0 passed to drawFrame.
            final int seq=  GameState.homingMode ? 30 : 13;
            if (!reversed) {
                animation.drawFrame(graphics, seq, time, curX - scrollX, curY - scrollY, 2, true);
                return;
            }
            animation.drawFrame(graphics, seq, time, curX - scrollX, curY - scrollY, 0, true);
        }
    }

    public final short[] getFrame(long time) {
        // Finds the frame index of sequence 13 at the time elapsed since the animation's startTime
        // and returns that frame's data from the sheet.
        return this.animation.sheet.frames[this.animation.sheet.frameAt(13, time - this.animation.startTime, true)];
    }

    public final int getCurX() {
        return curX;
    }

    public final int getCurY() {
        return curY;
    }
}
