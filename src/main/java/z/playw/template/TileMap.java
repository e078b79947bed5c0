/*
 * Loads a two-layer tile map for a level and draws it in two ways: draw paints every on-screen
 * cell of both layers directly, with the first layer in parallax, while redraw and drawScrolling
 * keep a wrap-around buffer of wrapCols by wrapRows tile slots and repaint only rows and columns
 * that scroll into view. Map size, tile size, cell data and buffer state are static, so the most
 * recently constructed map sets what cellAt and the buffer code see. drawTile paints through
 * screenGraphics and drawScrolling blits shadowImage; those two, with wrapCols and wrapRows, must
 * be set before redraw or drawScrolling runs.
 */
package z.playw.template;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import z.playw.engine.system.Resources;

public final class TileMap {
    private int[] tileSetIds;
    public static int tileWidth;
    public static int tileHeight;
    public static int mapWidth;
    public static int mapHeight;
    private byte[][] tileFlags;
    private Image[] tileSets;
    private short[][] tileIndices;
    /**
     * One 4-bit value per cell in row-major order, read through cellAt.
     */
    public static byte[] cellData;
    static Graphics screenGraphics;
    static Image shadowImage;
    /**
     * Map tile column and row of the view's top-left corner as of the last buffer update.
     */
    private static int lastTileX;
    private static int lastTileY;
    private int newOffsetY;
    private int newOffsetX;
    /**
     * prevOffsetX and prevOffsetY keep the slot offset from before the latest shift; the strips
     * that scrolled off start there and are refilled with newly exposed tiles.
     */
    private int prevOffsetX;
    private static int prevOffsetY;
    /**
     * offsetX and offsetY name the buffer slot holding the view's top-left tile; each stays within
     * 0 to wrapCols - 1 or wrapRows - 1.
     */
    private static int offsetX;
    private static int offsetY;
    static int wrapCols;
    static int wrapRows;

    public TileMap(int level) {
        try {
            // Layout read below: width and height as shorts, tile width and height as bytes, two
            // tile set ids as bytes, one short per cell for layer 0, the same for layer 1, then
            // the packed cell data.
            DataInputStream dataInputStream = new DataInputStream(
                    new ByteArrayInputStream(Resources.getInstance().loadBytes("level" + level + ".map"))
            );
            mapWidth = dataInputStream.readShort();
            mapHeight = dataInputStream.readShort();
            tileWidth = dataInputStream.readByte();
            tileHeight = dataInputStream.readByte();
            this.tileSetIds = new int[2];
            for (int i = 0; i < 2; ++i) {
                this.tileSetIds[i] = dataInputStream.readByte();
            }
            final int cellCount = mapWidth * mapHeight;
            this.tileIndices = new short[2][cellCount];
            this.tileFlags = new byte[2][cellCount];
            for (int j = 0; j < 2; ++j) {
                for (int k = 0; k < cellCount; ++k) {
                    // low 12 bits: tile index + 1, high 4 bits: transform
                    final short value = dataInputStream.readShort();
                    // Example: 0x2005 gives tile index 4 with transform 2; a stored 0 gives -1,
                    // which both draw paths skip as an empty cell.
                    this.tileIndices[j][k] = (short) ((value & 0xFFF) - 1);
                    this.tileFlags[j][k] = (byte) (value >> 12 & 0xF);
                }
            }
            // cell data is packed as two 4-bit values per byte
            byte b = 0;
            TileMap.cellData = new byte[mapWidth * mapHeight];
            for (int l = 0; l < TileMap.cellData.length; ++l) {
                // An even cell takes the low nibble of a freshly read byte and the next odd cell
                // its high nibble: byte 0x3A gives 0xA then 0x3. With an odd cell count the last
                // high nibble goes unused.
                if (l % 2 == 0) {
                    b = dataInputStream.readByte();
                    TileMap.cellData[l] = (byte) (b & 0xF);
                } else {
                    TileMap.cellData[l] = (byte) (b >>> 4 & 0xF);
                }
            }
            // The bottom row's cell data is forced to 0 whatever the file holds.
            for (int col = 0; col < TileMap.mapWidth; ++col) {
                TileMap.cellData[TileMap.mapWidth * (TileMap.mapHeight - 1) + col] = 0;
            }

            dataInputStream.close();
            System.gc();
            this.loadTileSets();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Thread.sleep(30L);
        } catch (Exception ex) {
        }
    }


    private void loadTileSets() {
        this.tileSets = new Image[2];
        for (int i = 0; i < 2; ++i) {
            Resources.getInstance();
            // Example: id 1 with 16-pixel tiles loads tileSet01_16X16.png.
            this.tileSets[i] = Resources.loadImage("tileSet0" + this.tileSetIds[i] + "_" + tileWidth + "X" + tileHeight + ".png");
        }
    }

    public final void draw(final Graphics graphics, int scrollX, int scrollY) {
        for (int layer = 0; layer < 2; ++layer) {
            // Tiles are numbered left to right, top to bottom across the layer's own tile set
            // image, so its width decides how many fit in a row.
            final int tilesPerRow = this.tileSets[layer].getWidth() / TileMap.tileWidth;
            for (int col = 0; col < TileMap.mapWidth; ++col) {
                // the first layer scrolls at three quarters of the speed
                final int x = col * TileMap.tileWidth - ((layer == 0) ? (scrollX * 3 / 4) : scrollX);
                for (int row = 0; row < TileMap.mapHeight; ++row) {
                    final int y = row * TileMap.tileHeight - scrollY;
                    // Cells wholly outside the 640 by 360 screen are skipped, though every map
                    // cell is still visited.
                    if (!(x + TileMap.tileWidth < 0 | x > 640 | y + TileMap.tileHeight < 0 | y > 360)) {
                        final int cell = row * TileMap.mapWidth + col;
                        final int tile = this.tileIndices[layer][cell];
                        final int transform = this.tileFlags[layer][cell];
                        if (tile >= 0) {
                            // Example with 16-pixel tiles and 5 per row: tile 7 sits at column 2,
                            // row 1, giving tileX 32 and tileY 16.
                            final int tileX = tile % tilesPerRow * TileMap.tileWidth;
                            final int tileY = tile / tilesPerRow * TileMap.tileHeight;
                            if (transform == 0) {
                                // An untransformed tile is drawn by clipping to its destination
                                // cell and offsetting the whole tile set so only that tile shows;
                                // transformed tiles go through drawRegion with the stored value.
                                graphics.setClip(x, y, TileMap.tileWidth, TileMap.tileHeight);
                                graphics.drawImage(this.tileSets[layer], x - tileX, y - tileY, 0);
                            } else {
                                graphics.drawRegion(this.tileSets[layer], tileX, tileY, TileMap.tileWidth, TileMap.tileHeight, transform, x, y, 0);
                            }
                        }
                    }
                }
            }
        }
        // Restores the full-screen clip left on the last tile drawn.
        graphics.setClip(0, 0, 640, 360);
    }

    final void drawScrolling(final Graphics graphics, final int x, final int y) {

        // Whole tiles the camera has moved since the last buffer update. Example: 16-pixel tiles,
        // lastTileX 20 and cameraX 340 give delta[0] = 1.
        final int[] delta = {GameState.cameraX / TileMap.tileWidth - TileMap.lastTileX, GameState.cameraY / TileMap.tileHeight - TileMap.lastTileY};
        // moved too far for an incremental update: rebuild the whole buffer
        if (delta[0] > TileMap.wrapCols - 2 || delta[0] < 2 - TileMap.wrapCols || delta[1] > TileMap.wrapRows - 2 || delta[1] < 2 - TileMap.wrapRows) {
            // With wrapCols 10, a change of 9 or more columns rebuilds; 8 or less is refilled in
            // strips, which also keeps a single add of wrapCols enough to bring a negative offset
            // back into range.
            this.redraw();
            // redraw has already matched lastTileX and lastTileY to the camera, so no strips are
            // filled.
            delta[0] = (delta[1] = 0);
        }
        if (delta[1] != 0) {
            if (delta[1] > 0) {
                // Both offsets move before any strip is painted, so the row strips use the new
                // horizontal offset and camera column. Example: offsetY 6, delta 3, wrapRows 8
                // gives 1; offsetY 1, delta -3 gives -2 + 8 = 6.
                this.newOffsetY = (TileMap.offsetY + delta[1]) % TileMap.wrapRows;
            } else {
                this.newOffsetY = TileMap.offsetY + delta[1];
                if (this.newOffsetY < 0) {
                    this.newOffsetY += TileMap.wrapRows;
                }
            }
            TileMap.prevOffsetY = TileMap.offsetY;
            TileMap.offsetY = this.newOffsetY;
        }
        if (delta[0] != 0) {
            if (delta[0] > 0) {
                this.newOffsetX = (TileMap.offsetX + delta[0]) % TileMap.wrapCols;
            } else {
                this.newOffsetX = TileMap.offsetX + delta[0];
                if (this.newOffsetX < 0) {
                    this.newOffsetX += TileMap.wrapCols;
                }
            }
            this.prevOffsetX = TileMap.offsetX;
            TileMap.offsetX = this.newOffsetX;
        }
        if (delta[1] != 0) {
            if (delta[1] > 0) {
                // Moving down, the slots from prevOffsetY, which held rows now above the view,
                // receive the new bottom rows. Example: wrapRows 8, camera tile row 12 and delta 2
                // give map rows 18 and 19.
                final int rows = delta[1];
                final int belowRow = GameState.cameraY / TileMap.tileHeight + TileMap.wrapRows;
                final int leftCol = GameState.cameraX / TileMap.tileWidth;
                int slotRow = TileMap.prevOffsetY;
                int mapRow = belowRow - rows;
                for (int j = 0; j < rows; ++j) {
                    int mapCol = leftCol;
                    // Each strip crosses all wrapCols slots, starting at offsetX with map column
                    // leftCol and wrapping at the buffer edge.
                    int slotCol = TileMap.offsetX;
                    for (int k = 0; k < TileMap.wrapCols; ++k) {
                        this.drawTile(TileMap.screenGraphics, slotRow, slotCol, mapRow, mapCol);
                        ++mapCol;
                        slotCol = (slotCol + 1) % TileMap.wrapCols;
                    }
                    ++mapRow;
                    slotRow = (slotRow + 1) % TileMap.wrapRows;
                }
            } else {
                final int rows = delta[1];
                // When moving up, filling starts at the new offset with world rows counted from
                // the view's top tile row.
                final int topRow = GameState.cameraY / TileMap.tileHeight;
                final int leftCol = GameState.cameraX / TileMap.tileWidth;
                int slotRow = this.newOffsetY;
                int mapRow = topRow;
                for (int j = 0; j < Math.abs(rows); ++j) {
                    int mapCol = leftCol;
                    int slotCol = TileMap.offsetX;
                    for (int k = 0; k < TileMap.wrapCols; ++k) {
                        this.drawTile(TileMap.screenGraphics, slotRow, slotCol, mapRow, mapCol);
                        ++mapCol;
                        slotCol = (slotCol + 1) % TileMap.wrapCols;
                    }
                    ++mapRow;
                    slotRow = (slotRow + 1) % TileMap.wrapRows;
                }
            }
            // lastTileY changes only here and in redraw, so the next delta is measured from this
            // row.
            TileMap.lastTileY = GameState.cameraY / TileMap.tileHeight;
        }
        if (delta[0] != 0) {
            if (delta[0] > 0) {
                // Moving right mirrors moving down: slots from prevOffsetX get map columns
                // rightCol - cols through rightCol - 1, each strip running down all wrapRows slots
                // from offsetY.
                final int cols = delta[0];
                final int topRow = GameState.cameraY / TileMap.tileHeight;
                final int rightCol = GameState.cameraX / TileMap.tileWidth + TileMap.wrapCols;
                int slotCol = this.prevOffsetX;
                int mapCol = rightCol - cols;
                for (int j = 0; j < cols; ++j) {
                    int mapRow = topRow;
                    int slotRow = TileMap.offsetY;
                    for (int k = 0; k < TileMap.wrapRows; ++k) {
                        this.drawTile(TileMap.screenGraphics, slotRow, slotCol, mapRow, mapCol);
                        ++mapRow;
                        slotRow = (slotRow + 1) % TileMap.wrapRows;
                    }
                    ++mapCol;
                    slotCol = (slotCol + 1) % TileMap.wrapCols;
                }
            } else {
                final int cols = delta[0];
                final int topRow = GameState.cameraY / TileMap.tileHeight;
                // When moving left, filling starts at the new offset with columns counted from the
                // view's left tile column.
                final int leftCol = GameState.cameraX / TileMap.tileWidth;
                int slotCol = this.newOffsetX;
                int mapCol = leftCol;
                for (int j = 0; j < Math.abs(cols); ++j) {
                    int mapRow = topRow;
                    int slotRow = TileMap.offsetY;
                    for (int k = 0; k < TileMap.wrapRows; ++k) {
                        this.drawTile(TileMap.screenGraphics, slotRow, slotCol, mapRow, mapCol);
                        ++mapRow;
                        slotRow = (slotRow + 1) % TileMap.wrapRows;
                    }
                    ++mapCol;
                    slotCol = (slotCol + 1) % TileMap.wrapCols;
                }
            }
            TileMap.lastTileX = GameState.cameraX / TileMap.tileWidth;
        }
        // draw the wrapped buffer as four quadrants around the current offsets
        final int tailCols = TileMap.wrapCols - TileMap.offsetX;
        final int tailRows = TileMap.wrapRows - TileMap.offsetY;
        // Example: offsetX 3, wrapCols 10, 16-pixel tiles give splitX 48 and tailWidth 112; the
        // first copy puts slot 3 at drawX and the second puts slot 0 at drawX + 112, right after
        // slot 9. The lower two copies do the same for rows.
        final int splitX = TileMap.offsetX * TileMap.tileWidth;
        final int tailWidth = tailCols * TileMap.tileWidth;
        final int splitY = TileMap.offsetY * TileMap.tileHeight;
        final int tailHeight = tailRows * TileMap.tileHeight;
        // Subtracting the view's pixel offset inside the current tile keeps scrolling smooth
        // between whole-tile updates.
        final int drawX = x - (GameState.cameraX - TileMap.lastTileX * TileMap.tileWidth);
        int drawY = 0 - (GameState.cameraY - TileMap.lastTileY * TileMap.tileHeight);
        // The lastTileY terms cancel, so clipY equals -cameraY and the clip height is 360 +
        // cameraY, held at 502 once cameraY passes 142; for cameraY 200 the clip spans y -200 to
        // 302.
        int clipY = drawY + -TileMap.lastTileY * TileMap.tileHeight;
        graphics.setClip(0, clipY, 640, 360 - clipY);
        if (clipY < -142) {
            graphics.setClip(0, clipY, 640, 502);
        }

        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        graphics.drawImage(TileMap.shadowImage, drawX - splitX, drawY - splitY, 20);
        graphics.drawImage(TileMap.shadowImage, drawX + tailWidth, drawY - splitY, 20);
        graphics.drawImage(TileMap.shadowImage, drawX - splitX, drawY + tailHeight, 20);
        graphics.drawImage(TileMap.shadowImage, drawX + tailWidth, drawY + tailHeight, 20);
        graphics.setClip(0, 0, 640, 360);
    }

    public static int cellAt(final int x, final int y) {
        // Pixel coordinates become a row-major cell index and only that flat index is bounded, so
        // anything outside 0 to length - 1 gives 0, while an x past the right edge reads from the
        // next row.
        if (x / TileMap.tileWidth + y / TileMap.tileHeight * TileMap.mapWidth <= TileMap.cellData.length - 1 && x / TileMap.tileWidth + y / TileMap.tileHeight * TileMap.mapWidth >= 0) {
            return TileMap.cellData[x / TileMap.tileWidth + y / TileMap.tileHeight * TileMap.mapWidth];
        }
        return 0;
    }


    /**
     * Anchors buffer slot (0,0) at the view's top-left tile and repaints every slot, so buffer
     * row i holds map row lastTileY + i.
     */
    public final void redraw() {
        // Matching lastTileX and lastTileY to the camera makes the next drawScrolling delta zero
        // until the camera crosses another tile.
        TileMap.offsetY = (TileMap.offsetX = 0);
        TileMap.lastTileY = GameState.cameraY / TileMap.tileHeight;
        TileMap.lastTileX = GameState.cameraX / TileMap.tileWidth;
        int mapRow = TileMap.lastTileY;
        for (int i = 0; i < TileMap.wrapRows; ++i) {
            int mapCol = TileMap.lastTileX;
            for (int j = 0; j < TileMap.wrapCols; ++j) {
                this.drawTile(TileMap.screenGraphics, i, j, mapRow, mapCol);
                ++mapCol;
            }
            ++mapRow;
        }
    }

    /**
     * Paints map tile (mapRow, mapCol) into buffer slot (slotRow, slotCol). When the flattened
     * index falls outside the map, or both layers are empty, nothing is drawn and nothing clears
     * the slot, so it keeps its earlier pixels. The clip is left on the last tile drawn.
     */
    private void drawTile(final Graphics graphics, final int slotRow, final int slotCol, final int mapRow, final int mapCol) {
        final int x = slotCol * TileMap.tileWidth;
        final int y = slotRow * TileMap.tileHeight;
        final int cell;
        if ((cell = mapRow * TileMap.mapWidth + mapCol) < 0 || cell >= this.tileIndices[0].length) {
            return;
        }
        for (int layer = 0; layer < 2; ++layer) {
            final int tilesPerRow = this.tileSets[layer].getWidth() / TileMap.tileWidth;
            final int tile = this.tileIndices[layer][cell];
            final int transform = this.tileFlags[layer][cell];
            if (tile >= 0) {
                final int tileX = tile % tilesPerRow * TileMap.tileWidth;
                final int tileY = tile / tilesPerRow * TileMap.tileHeight;
                if (transform == 0) {
                    // The same clip-and-offset drawing as draw, but at buffer slot coordinates
                    // instead of screen coordinates.
                    graphics.setClip(x, y, TileMap.tileWidth, TileMap.tileHeight);
                    graphics.drawImage(this.tileSets[layer], x - tileX, y - tileY, 0);
                } else {
                    graphics.drawRegion(this.tileSets[layer], tileX, tileY, TileMap.tileWidth, TileMap.tileHeight, transform, x, y, 0);
                }
            }
        }
    }

}
