package z.playw.template;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import z.playw.engine.system.Resources;

/**
 * Two-layer tile map loaded from a level file, plus a wrap-around buffer of wrapCols x wrapRows
 * tiles that drawScrolling updates one row or column at a time. Map size, tile size and cell data
 * are static, so the last map loaded is the one that cellAt and the scrolling code read.
 */
public final class TileMap {
    private int[] tileSetIds;
    public static int tileWidth;
    public static int tileHeight;
    public static int mapWidth;
    public static int mapHeight;
    private byte[][] tileFlags;
    private Image[] tileSets;
    private short[][] tileIndices;
    public static byte[] cellData;
    static Graphics screenGraphics;
    static Image shadowImage;
    private static int lastTileX;
    private static int lastTileY;
    private int newOffsetY;
    private int newOffsetX;
    private int prevOffsetX;
    private static int prevOffsetY;
    private static int offsetX;
    private static int offsetY;
    static int wrapCols;
    static int wrapRows;

    /**
     * Reads "level<n>.map" in this order: width and height as shorts, tile width and height as
     * bytes, two tile set ids, one short per cell for layer 0 and then layer 1 in row-major order,
     * then the cell data. Any read or image failure is only printed, which leaves the map partly
     * filled.
     */
    public TileMap(int n) {
        try {
            DataInputStream dataInputStream = new DataInputStream(
                    new ByteArrayInputStream(Resources.getInstance().loadBytes("level" + n + ".map"))
            );
            mapWidth = dataInputStream.readShort();
            mapHeight = dataInputStream.readShort();
            tileWidth = dataInputStream.readByte();
            tileHeight = dataInputStream.readByte();
            this.tileSetIds = new int[2];
            for (int i = 0; i < 2; ++i) {
                this.tileSetIds[i] = dataInputStream.readByte();
            }
            final int n2 = mapWidth * mapHeight;
            this.tileIndices = new short[2][n2];
            this.tileFlags = new byte[2][n2];
            for (int j = 0; j < 2; ++j) {
                for (int k = 0; k < n2; ++k) {
                    // low 12 bits: tile index + 1, high 4 bits: transform
                    final short short1 = dataInputStream.readShort();
                    // A stored value of 0 becomes -1, which every draw path treats as an empty
                    // cell.
                    this.tileIndices[j][k] = (short) ((short1 & 0xFFF) - 1);
                    this.tileFlags[j][k] = (byte) (short1 >> 12 & 0xF);
                }
            }
            // cell data is packed as two 4-bit values per byte
            byte b = 0;
            TileMap.cellData = new byte[mapWidth * mapHeight];
            for (int l = 0; l < TileMap.cellData.length; ++l) {
                // Even cells take the low nibble of a fresh byte and odd cells take the high
                // nibble of the same byte, so 5 cells read 3 bytes.
                if (l % 2 == 0) {
                    b = dataInputStream.readByte();
                    TileMap.cellData[l] = (byte) (b & 0xF);
                } else {
                    TileMap.cellData[l] = (byte) (b >>> 4 & 0xF);
                }
            }
            // The bottom map row always reads as cell value 0 from cellAt, whatever the file
            // holds.
            for (int n4 = 0; n4 < TileMap.mapWidth; ++n4) {
                TileMap.cellData[TileMap.mapWidth * (TileMap.mapHeight - 1) + n4] = 0;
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


    /**
     * Names are built from the id and the tile size, so id 3 with 32x32 tiles loads
     * "tileSet03_32X32.png".
     */
    private void loadTileSets() {
        this.tileSets = new Image[2];
        for (int i = 0; i < 2; ++i) {
            Resources.getInstance();
            this.tileSets[i] = Resources.loadImage("tileSet0" + this.tileSetIds[i] + "_" + tileWidth + "X" + tileHeight + ".png");
        }
    }

    public final void draw(final Graphics graphics, int i, int k) {
        for (int j = 0; j < 2; ++j) {
            // This is the number of tiles per row of the tile set image. With 8 per row, index 10
            // is column 2, row 1.
            final int n = this.tileSets[j].getWidth() / TileMap.tileWidth;
            for (int k2 = 0; k2 < TileMap.mapWidth; ++k2) {
                // the first layer scrolls at three quarters of the speed
                final int n2 = k2 * TileMap.tileWidth - ((j == 0) ? (i * 3 / 4) : i);
                for (int l = 0; l < TileMap.mapHeight; ++l) {
                    final int n3 = l * TileMap.tileHeight - k;
                    // Skips tiles that lie wholly outside the 640x360 screen.
                    if (!(n2 + TileMap.tileWidth < 0 | n2 > 640 | n3 + TileMap.tileHeight < 0 | n3 > 360)) {
                        final int n4 = l * TileMap.mapWidth + k2;
                        final int n5 = this.tileIndices[j][n4];
                        final int n6 = this.tileFlags[j][n4];
                        if (n5 >= 0) {
                            final int n7 = n5 % n * TileMap.tileWidth;
                            final int n8 = n5 / n * TileMap.tileHeight;
                            // Untransformed tiles are drawn by clipping to the cell and offsetting
                            // the whole sheet. Transformed tiles go through drawRegion with the
                            // stored 4-bit value as the transform.
                            if (n6 == 0) {
                                graphics.setClip(n2, n3, TileMap.tileWidth, TileMap.tileHeight);
                                graphics.drawImage(this.tileSets[j], n2 - n7, n3 - n8, 0);
                            } else {
                                graphics.drawRegion(this.tileSets[j], n7, n8, TileMap.tileWidth, TileMap.tileHeight, n6, n2, n3, 0);
                            }
                        }
                    }
                }
            }
        }
        // Both draw paths leave the clip narrowed to the last tile, so it is reset to the full
        // screen here.
        graphics.setClip(0, 0, 640, 360);
    }

    /**
     * offsetX and offsetY name the buffer column and row that hold tile (lastTileX, lastTileY).
     * Moving by whole tiles only shifts them modulo the buffer size and repaints the rows or
     * columns that came into view.
     */
    final void drawScrolling(final Graphics graphics, final int n, final int n2) {

        final int[] array = {GameState.playerX / TileMap.tileWidth - TileMap.lastTileX, GameState.playerY / TileMap.tileHeight - TileMap.lastTileY};
        // moved too far for an incremental update: rebuild the whole buffer
        if (array[0] > TileMap.wrapCols - 2 || array[0] < 2 - TileMap.wrapCols || array[1] > TileMap.wrapRows - 2 || array[1] < 2 - TileMap.wrapRows) {
            this.redraw();
            final int[] array2 = array;
            final int n3 = 0;
            array[n3] = (array2[1] = 0);
        }
        if (array[1] != 0) {
            if (array[1] > 0) {
                this.newOffsetY = (TileMap.offsetY + array[1]) % TileMap.wrapRows;
            } else {
                // Negative deltas are wrapped by adding the size, because Java's % keeps the sign
                // of the left operand.
                this.newOffsetY = TileMap.offsetY + array[1];
                if (this.newOffsetY < 0) {
                    this.newOffsetY += TileMap.wrapRows;
                }
            }
            TileMap.prevOffsetY = TileMap.offsetY;
            TileMap.offsetY = this.newOffsetY;
        }
        if (array[0] != 0) {
            if (array[0] > 0) {
                this.newOffsetX = (TileMap.offsetX + array[0]) % TileMap.wrapCols;
            } else {
                this.newOffsetX = TileMap.offsetX + array[0];
                if (this.newOffsetX < 0) {
                    this.newOffsetX += TileMap.wrapCols;
                }
            }
            this.prevOffsetX = TileMap.offsetX;
            TileMap.offsetX = this.newOffsetX;
        }
        // Both offsets are already updated at this point. New rows are therefore laid out against
        // the new column offset, and new columns against the new row offset.
        if (array[1] != 0) {
            if (array[1] > 0) {
                final int n4 = array[1];
                // When moving down by d rows, the d slots that were the old top rows, starting at
                // prevOffsetY, take world rows from top + wrapRows - d. For example, with wrapRows
                // 14, old offset 3 and d 2, rows top+12 and top+13 land in slots 3 and 4, and slot
                // 5 becomes the top.
                final int n5 = GameState.playerY / TileMap.tileHeight + TileMap.wrapRows;
                final int n6 = GameState.playerX / TileMap.tileWidth;
                int newOffsetY = TileMap.prevOffsetY;
                int i = n5 - n4;
                for (int j = 0; j < n4; ++j) {
                    int n7 = n6;
                    int newOffsetX = TileMap.offsetX;
                    for (int k = 0; k < TileMap.wrapCols; ++k) {
                        this.drawTile(TileMap.screenGraphics, newOffsetY, newOffsetX, i, n7);
                        ++n7;
                        newOffsetX = (newOffsetX + 1) % TileMap.wrapCols;
                    }
                    ++i;
                    newOffsetY = (newOffsetY + 1) % TileMap.wrapRows;
                }
            } else {
                final int n8 = array[1];
                // When moving up, filling starts at the new offset with world rows counted from
                // the player's tile row.
                final int n9 = GameState.playerY / TileMap.tileHeight;
                final int n10 = GameState.playerX / TileMap.tileWidth;
                int newOffsetY2 = this.newOffsetY;
                int l = n9;
                for (int n11 = 0; n11 < Math.abs(n8); ++n11) {
                    int n12 = n10;
                    int newOffsetX2 = TileMap.offsetX;
                    for (int n13 = 0; n13 < TileMap.wrapCols; ++n13) {
                        this.drawTile(TileMap.screenGraphics, newOffsetY2, newOffsetX2, l, n12);
                        ++n12;
                        newOffsetX2 = (newOffsetX2 + 1) % TileMap.wrapCols;
                    }
                    ++l;
                    newOffsetY2 = (newOffsetY2 + 1) % TileMap.wrapRows;
                }
            }
            TileMap.lastTileY = GameState.playerY / TileMap.tileHeight;
        }
        if (array[0] != 0) {
            if (array[0] > 0) {
                final int n14 = array[0];
                final int n15 = GameState.playerY / TileMap.tileHeight;
                // When moving right, the d old leftmost slots, starting at prevOffsetX, take the
                // columns that enter on the right.
                final int n16 = GameState.playerX / TileMap.tileWidth + TileMap.wrapCols;
                int newOffsetX3 = this.prevOffsetX;
                int n17 = n16 - n14;
                for (int n18 = 0; n18 < n14; ++n18) {
                    int n19 = n15;
                    int newOffsetY3 = TileMap.offsetY;
                    for (int n20 = 0; n20 < TileMap.wrapRows; ++n20) {
                        this.drawTile(TileMap.screenGraphics, newOffsetY3, newOffsetX3, n19, n17);
                        ++n19;
                        newOffsetY3 = (newOffsetY3 + 1) % TileMap.wrapRows;
                    }
                    ++n17;
                    newOffsetX3 = (newOffsetX3 + 1) % TileMap.wrapCols;
                }
            } else {
                final int n21 = array[0];
                final int n22 = GameState.playerY / TileMap.tileHeight;
                // When moving left, filling starts at the new offset with columns counted from the
                // player's tile column.
                final int n23 = GameState.playerX / TileMap.tileWidth;
                int newOffsetX4 = this.newOffsetX;
                int n24 = n23;
                for (int n25 = 0; n25 < Math.abs(n21); ++n25) {
                    int n26 = n22;
                    int newOffsetY4 = TileMap.offsetY;
                    for (int n27 = 0; n27 < TileMap.wrapRows; ++n27) {
                        this.drawTile(TileMap.screenGraphics, newOffsetY4, newOffsetX4, n26, n24);
                        ++n26;
                        newOffsetY4 = (newOffsetY4 + 1) % TileMap.wrapRows;
                    }
                    ++n24;
                    newOffsetX4 = (newOffsetX4 + 1) % TileMap.wrapCols;
                }
            }
            TileMap.lastTileX = GameState.playerX / TileMap.tileWidth;
        }
        // draw the wrapped buffer as four quadrants around the current offsets
        final int n28 = TileMap.wrapCols - TileMap.offsetX;
        final int n29 = TileMap.wrapRows - TileMap.offsetY;
        final int n30 = TileMap.offsetX * TileMap.tileWidth;
        final int n31 = n28 * TileMap.tileWidth;
        final int n32 = TileMap.offsetY * TileMap.tileHeight;
        final int n33 = n29 * TileMap.tileHeight;
        // Subtracting the player's pixel offset inside the current tile keeps scrolling smooth
        // between whole-tile updates.
        final int n34 = n - (GameState.playerX - TileMap.lastTileX * TileMap.tileWidth);
        int n35 = 0 - (GameState.playerY - TileMap.lastTileY * TileMap.tileHeight);
        int n36 = n35 + -TileMap.lastTileY * TileMap.tileHeight;
        graphics.setClip(0, n36, 640, 360 - n36);
        if (n36 < -142) {
            graphics.setClip(0, n36, 640, 502);
        }

        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        graphics.drawImage(TileMap.shadowImage, n34 - n30, n35 - n32, 20);
        graphics.drawImage(TileMap.shadowImage, n34 + n31, n35 - n32, 20);
        graphics.drawImage(TileMap.shadowImage, n34 - n30, n35 + n33, 20);
        graphics.drawImage(TileMap.shadowImage, n34 + n31, n35 + n33, 20);
        graphics.setClip(0, 0, 640, 360);
    }

    /**
     * Converts pixel coordinates to a cell value. Only the flattened index is bounds-checked, so
     * an x past the right edge reads the next row, and an index outside the array gives 0.
     */
    public static int cellAt(final int n, final int n2) {
        if (n / TileMap.tileWidth + n2 / TileMap.tileHeight * TileMap.mapWidth <= TileMap.cellData.length - 1 && n / TileMap.tileWidth + n2 / TileMap.tileHeight * TileMap.mapWidth >= 0) {
            return TileMap.cellData[n / TileMap.tileWidth + n2 / TileMap.tileHeight * TileMap.mapWidth];
        }
        return 0;
    }


    /**
     * Anchors buffer slot (0,0) at the player's tile and repaints every slot, so buffer row i
     * holds map row lastTileY + i.
     */
    public final void redraw() {
        final int n = 0;
        TileMap.offsetY = (TileMap.offsetX = n);
        TileMap.lastTileY = GameState.playerY / TileMap.tileHeight;
        TileMap.lastTileX = GameState.playerX / TileMap.tileWidth;
        int n2 = TileMap.lastTileY;
        for (int i = 0; i < TileMap.wrapRows; ++i) {
            int n3 = TileMap.lastTileX;
            for (int j = 0; j < TileMap.wrapCols; ++j) {
                this.drawTile(TileMap.screenGraphics, i, j, n2, n3);
                ++n3;
            }
            ++n2;
        }
    }

    /**
     * Paints map tile (row n3, column n4) into buffer slot (row n, column n2). When the flattened
     * index falls outside the map, or both layers are empty, nothing is drawn and nothing clears
     * the slot, so it keeps its earlier pixels. The clip is left on the last tile drawn.
     */
    private void drawTile(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        final int n5 = n2 * TileMap.tileWidth;
        final int n6 = n * TileMap.tileHeight;
        final int n7;
        if ((n7 = n3 * TileMap.mapWidth + n4) < 0 || n7 >= this.tileIndices[0].length) {
            return;
        }
        for (int i = 0; i < 2; ++i) {
            final int n8 = this.tileSets[i].getWidth() / TileMap.tileWidth;
            final int n9 = this.tileIndices[i][n7];
            final int n10 = this.tileFlags[i][n7];
            if (n9 >= 0) {
                final int n11 = n9 % n8 * TileMap.tileWidth;
                final int n12 = n9 / n8 * TileMap.tileHeight;
                if (n10 == 0) {
                    graphics.setClip(n5, n6, TileMap.tileWidth, TileMap.tileHeight);
                    graphics.drawImage(this.tileSets[i], n5 - n11, n6 - n12, 0);
                } else {
                    graphics.drawRegion(this.tileSets[i], n11, n12, TileMap.tileWidth, TileMap.tileHeight, n10, n5, n6, 0);
                }
            }
        }
    }

}
