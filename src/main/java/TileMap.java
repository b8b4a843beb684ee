/*
 * Loads one map's header and layers from a packed resource and renders its tile layers through a
 * static off-screen buffer used as a wrap-around cache around the view. After loadMap, prepare
 * loads layer images and, when initialized is true, sizes and creates the buffer. setScroll
 * records the camera, and paintRange redraws only tiles newly scrolled into view before copying
 * the buffer to the screen in up to four pieces. paintLayers instead lets each layer draw itself.
 * tick animates the layers, and release drops the layers and the shared buffer.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.util.ContextHolder;

public class TileMap {
    public byte type;
    public int flags;

    public int tileWidth;
    public int tileHeight;
    public int mapWidth;
    public int mapHeight;
    public int layerCount;
    public int scrollX;
    public int scrollY;
    private int bufferWidth;
    private int bufferHeight;
    /**
     * Tile range the buffer held after the last paint; it is compared with the new range to find
     * the exposed strip.
     */
    private int lastStartX;
    private int lastStartY;
    private int lastEndX;
    private int lastEndY;
    public int frameCount = 0;
    /**
     * Set by prepare and by large scrolls; forces a full redraw of the visible range.
     */
    public boolean dirty = true;
    public boolean initialized = false;
    public int viewWidth;
    public int viewHeight;
    public MapLayer[] layers;
    public MapLayer mainLayer;
    /**
     * Static, so every map shares one buffer and one graphics context.
     */
    public static Image bufferImage;
    private static byte[] resourceBytes = null;
    private static Graphics bufferGraphics;

    private TileMap(int vw, int vh) {
        viewWidth = vw;
        viewHeight = vh;
    }

    /**
     * The resource holds an unsigned short map count, then one int per map. The entry before
     * mapIndex is skipped as a byte count past the table, and map 0 follows the table directly. On
     * any exception GameMain.showError is called and the partly filled map is still returned.
     */
    public static TileMap loadMap(int mapIndex, int vw, int vh) {
        TileMap tm = new TileMap(vw, vh);
        try {
            MenuScreen.drawLoading(71);
            DataInputStream dis = new DataInputStream(ContextHolder.getResourceAsStream("/b".getClass(), "/b"));
            MenuScreen.drawLoading(72);
            int totalMaps = dis.readUnsignedShort();
            MenuScreen.drawLoading(73);
            int[] offsets = new int[totalMaps];
            for (int i = 0; i < totalMaps; i++) offsets[i] = dis.readInt();
            if (mapIndex > 0) dis.skipBytes(offsets[mapIndex - 1]);
            tm.type = dis.readByte();
            tm.flags = dis.readInt();
            tm.tileWidth = dis.readUnsignedByte();
            tm.tileHeight = dis.readUnsignedByte();
            tm.mapWidth = dis.readUnsignedByte();
            tm.mapHeight = dis.readUnsignedByte();
            tm.layerCount = dis.readShort();
            tm.layers = new MapLayer[tm.layerCount];
            for (int i = 0; i < tm.layerCount; i++) {
                tm.layers[i] = new MapLayer(tm);
                tm.layers[i].read(dis);
                // With several kind 3 layers, the last one wins.
                if (tm.layers[i].kind == 3) tm.mainLayer = tm.layers[i];
            }
            dis.close();
            MenuScreen.drawLoading(73);
        } catch (Exception e) {
            GameMain.showError("loadBackground", e);
        }
        return tm;
    }

    /**
     * Only kind 2 layers are drawn. Buffer positions wrap in the loop updates, so cells past the
     * buffer's edge reuse its opposite side; cells past the map's edge are skipped.
     */
    private void drawTileRange(int firstLayer, int lastLayer, int startCol, int startRow, int endCol, int endRow) {
        int y = startRow * tileHeight % bufferHeight;
        for (int layer = firstLayer; layer <= lastLayer; layer++) {
            if (layers[layer].kind != 2) continue;
            int startX = startCol * tileWidth % bufferWidth;
            int bufX = startX;
            int bufY = y;
            for (int row = startRow; row <= endRow; bufY = bufY % bufferHeight) {
                if (row >= mapHeight) break;
                bufX = startX;
                for (int col = startCol; col <= endCol; bufX = bufX % bufferWidth) {
                    if (col >= mapWidth) break;
                    // A value of -1 leaves the cell untouched. Bits 0x4000 and 0x2000 select a
                    // transform, and the low 12 bits index the tileset row by row. Example: with a
                    // 64-pixel-wide tileset and 16-pixel tiles, index 6 reads from (32, 16).
                    short tile = layers[layer].tileData[row * mapWidth + col];
                    if (tile != -1) {
                        int transform = GameCanvas.flagsToBits((tile & 0x4000) != 0, (tile & 0x2000) != 0);
                        short tileIndex = (short) (tile & 0xFFF);
                        int tilesPerRow = layers[layer].image.getWidth() / tileWidth;
                        int srcX = (tileIndex % tilesPerRow) * tileWidth;
                        int srcY = (tileIndex / tilesPerRow) * tileHeight;
                        bufferGraphics.setClip(bufX, bufY, tileWidth, tileHeight);
                        bufferGraphics.clipRect(bufX, bufY, tileWidth, tileHeight);
                        // Untransformed tiles draw the whole tileset shifted under the clip; 20 is
                        // TOP | LEFT.
                        if (transform == 0) {
                            bufferGraphics.drawImage(layers[layer].image, bufX - srcX, bufY - srcY, 20);
                        } else {
                            bufferGraphics.drawRegion(layers[layer].image, srcX, srcY, tileWidth, tileHeight, transform, bufX, bufY, 0);
                        }
                    }
                    bufX += tileWidth;
                    ++col;
                }
                bufY += tileHeight;
                ++row;
            }
        }
    }

    private void paintViewport(Graphics g, int firstLayer, int lastLayer, int scrollX, int scrollY) {
        int startCol = scrollX / tileWidth;
        int startRow = scrollY / tileHeight;
        // Includes the partly visible tile at the right or bottom edge.
        int endCol = (scrollX + viewWidth) / tileWidth;
        int endRow = (scrollY + viewHeight) / tileHeight;
        if (dirty) {
            dirty = false;
            drawTileRange(firstLayer, lastLayer, startCol, startRow, endCol, endRow);
            lastStartX = startCol;
            lastStartY = startRow;
            lastEndX = endCol;
            lastEndY = endRow;
        } else {
            int tileStart, tileEnd;
            if (lastStartX != startCol || lastEndX != endCol) {
                // When neither edge grew (the view moved left), the exposed columns run from
                // startCol up to the old start; otherwise they run from the old end plus one up to
                // endCol. Example: with 16-pixel tiles, scrolling from x 32 to 16 redraws only
                // column 1. One strip per axis suffices because setScroll forces a full redraw on
                // larger jumps.
                if (lastStartX >= startCol && lastEndX >= endCol) {
                    tileStart = startCol;
                    tileEnd = lastStartX - 1;
                } else {
                    tileStart = lastEndX + 1;
                    tileEnd = endCol;
                }
                drawTileRange(firstLayer, lastLayer, tileStart, startRow, tileEnd, endRow);
                lastStartX = startCol;
                lastEndX = endCol;
            }
            if (lastStartY != startRow || lastEndY != endRow) {
                // Same as for columns, using rows; the strip spans the new column range.
                if (lastStartY >= startRow && lastEndY >= endRow) {
                    tileStart = startRow;
                    tileEnd = lastStartY - 1;
                } else {
                    tileStart = lastEndY + 1;
                    tileEnd = endRow;
                }
                drawTileRange(firstLayer, lastLayer, startCol, tileStart, endCol, tileEnd);
                lastStartY = startRow;
                lastEndY = endRow;
            }
        }
        // These are the view's edges inside the wrapped buffer. A right edge not beyond the left
        // edge means the view crosses the seam, so that axis is copied in two pieces. Example:
        // buffer width 192, scrollX 100 and view width 176 give 100 and 84, so 92 pixels come from
        // x 100 and 84 from x 0.
        int clipLeft = scrollX % bufferWidth;
        int clipTop = scrollY % bufferHeight;
        int clipRight = (scrollX + viewWidth) % bufferWidth;
        int clipBottom = (scrollY + viewHeight) % bufferHeight;
        g.setClip(0, 0, viewWidth, viewHeight);
        g.clipRect(0, 0, viewWidth, viewHeight);
        if (clipRight > clipLeft) {
            if (clipBottom > clipTop) {
                drawBufferRegion(g, clipLeft, clipTop, viewWidth, viewHeight, 0, 0);
            } else {
                drawBufferRegion(g, clipLeft, clipTop, viewWidth, viewHeight - clipBottom, 0, 0);
                drawBufferRegion(g, clipLeft, 0, viewWidth, clipBottom, 0, viewHeight - clipBottom);
            }
        } else if (clipBottom > clipTop) {
            drawBufferRegion(g, clipLeft, clipTop, viewWidth - clipRight, viewHeight, 0, 0);
            drawBufferRegion(g, 0, clipTop, clipRight, viewHeight, viewWidth - clipRight, 0);
        } else {
            drawBufferRegion(g, clipLeft, clipTop, viewWidth - clipRight, viewHeight - clipBottom, 0, 0);
            drawBufferRegion(g, clipLeft, 0, viewWidth - clipRight, clipBottom, 0, viewHeight - clipBottom);
            drawBufferRegion(g, 0, clipTop, clipRight, viewHeight - clipBottom, viewWidth - clipRight, 0);
            drawBufferRegion(g, 0, 0, clipRight, clipBottom, viewWidth - clipRight, viewHeight - clipBottom);
        }
        g.setClip(0, 0, viewWidth, viewHeight);
    }

    /**
     * Shifts the whole buffer so (srcX, srcY) lands on (dstX, dstY); the clip keeps only the w by
     * h piece.
     */
    private void drawBufferRegion(Graphics g, int srcX, int srcY, int w, int h, int dstX, int dstY) {
        g.setClip(dstX, dstY, w, h);
        g.clipRect(dstX, dstY, w, h);
        g.drawImage(bufferImage, dstX - srcX, dstY - srcY, 0);
    }


    public void prepare() {
        if (initialized) {
            dirty = true;

            // Buffer covers the view plus one spare tile, rounded up to whole tiles
            bufferWidth = (viewWidth + (tileWidth << 1) - 1) / tileWidth * tileWidth;
            // Example for the width: a 176-pixel view with 16-pixel tiles gives (176 + 31) / 16 *
            // 16 = 192.
            bufferHeight = (viewHeight + (tileHeight << 1) - 1) / tileHeight * tileHeight;

            // The buffer is created only while none exists, that is on first use or after release;
            // the black fill clears it.
            if (bufferImage == null) {
                bufferImage = Image.createImage(bufferWidth, bufferHeight);
                if (bufferGraphics == null) {
                    bufferGraphics = bufferImage.getGraphics();
                    bufferGraphics.setColor(0);
                    bufferGraphics.fillRect(0, 0, 1000, 1000);
                }
            }
        }
        // Runs whether or not initialized is set.
        for (int i = 0; i < layerCount; i++) {
            layers[i].loadImage();
        }

    }

    public void setScroll(int x, int y) {
        // More than a tile of movement on an axis exceeds what the one-strip update in
        // paintViewport covers.
        if (Math.abs(x - this.scrollX) > tileWidth)
            dirty = true;
        if (Math.abs(y - this.scrollY) > tileHeight)
            dirty = true;
        this.scrollX = x;
        this.scrollY = y;
    }

    /**
     * Swaps a reversed range, clamps the end to the last layer and skips a start past it. Layers
     * draw straight to g, not through the buffer.
     */
    public void paintLayers(Graphics g, int fromLayer, int toLayer) {
        if (toLayer < fromLayer) {
            int tmp = fromLayer;
            fromLayer = toLayer;
            toLayer = tmp;
        }

        if (fromLayer < this.layerCount) {
            if (toLayer >= this.layerCount) {
                toLayer = this.layerCount - 1;
            }

            for (int i = fromLayer; i <= toLayer; ++i) {
                this.layers[i].draw(g, this.scrollX, this.scrollY);
            }

        }
    }

    /**
     * Also clears the static buffer for all maps, so the next prepare recreates it.
     */
    public void release() {
        for (int i = 0; i < layerCount; i++) {
            layers[i].release();
            layers[i] = null;
        }
        layers = null;
        mainLayer = null;
        bufferGraphics = null;
        bufferImage = null;
    }

    /**
     * Same range handling as paintLayers, but draws through the buffer and only when initialized
     * is true.
     */
    public void paintRange(Graphics g, int fromLayer, int toLayer) {
        if (toLayer < fromLayer) {
            int tmp = fromLayer;
            fromLayer = toLayer;
            toLayer = tmp;
        }
        if (fromLayer < layerCount && initialized) {
            if (toLayer >= layerCount) {
                toLayer = layerCount - 1;
            }
            paintViewport(g, fromLayer, toLayer, scrollX, scrollY);
        }
    }

    public void tick() {
        for (int i = 0; i < layerCount; i++) {
            layers[i].animate();
        }

        frameCount++;
    }

}
