import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapLayer {

	public byte kind;

	public int paletteIndex;

	public String imagePath;

	public Image image;

	public byte[] paletteData;

	public short[] tileData;

	public int x;

	public byte[] cellKinds;

	public int y;

	public int originX;

	public int originY;

	public int frame;

	public int hiddenTicks;

	public int shownTicks;

	public TileMap map;

	public boolean hasPalette = false;

	public boolean forward = true;

	public MapLayer(TileMap parent) {
		map = parent;
	}

	public void loadImage() {
		// Kind 3 layers hold only cell kinds and have no image.
		if (kind != 3) {
			if (hasPalette) {
				image = GameMain.loadImage(imagePath, paletteIndex, paletteData);
			} else {
				image = GameMain.loadImage(imagePath);
			}
		}
	}

	public void read(DataInputStream input) throws IOException {
		kind = input.readByte();
		imagePath = input.readUTF();
		MenuScreen.encodeGlyphs(imagePath);
		hasPalette = input.readBoolean();
		if (hasPalette) {
			paletteIndex = input.readShort();
			paletteData = new byte[input.readShort()];
			input.readFully(paletteData);
		}
		switch (kind) {
		case 0:
		case 1:
			x = input.readShort();
			y = input.readShort();
			originX = x;
			originY = y;
			hiddenTicks = input.readShort();
			shownTicks = input.readShort();
			// Kind 0 stores 6 values (flip bits, motion mode, step x/y, frame count, end mode);
			// kind 1 stores 2 (tiling bits and repeat percent).
			int valueCount = (kind == 0) ? 6 : 2;
			tileData = new short[valueCount];
			for (int i = 0; i < valueCount; i++) {
				tileData[i] = input.readShort();
			}
			break;
		case 2:
			// Kinds 2 and 3 read one entry per map cell, so map sizes must be set before read is
			// called.
			tileData = new short[map.mapWidth * map.mapHeight];
			for (int i = 0; i < tileData.length; i++) {
				tileData[i] = input.readShort();
			}
			break;
		case 3:
			cellKinds = new byte[map.mapWidth * map.mapHeight];
			for (int i = 0; i < cellKinds.length; i++) {
				cellKinds[i] = input.readByte();
			}
			break;
		}
	}

	public void draw(Graphics g, int panX, int panY) {
		// A blinking layer is hidden for the last hiddenTicks of each cycle; with shown 10 and hidden 5,
		// ticks 10-14 of every 15 are skipped.
		if (hiddenTicks > 0 && shownTicks > 0 && map.frameCount % (hiddenTicks + shownTicks) >= shownTicks) {
			return;
		}
		if (kind == 0) {
			drawImage(g, panX, panY);
		} else if (kind == 1) {
			drawTiled(g, panX, panY);
		} else if (kind == 2) {
			drawGrid(g, panX, panY);
		}
	}

	public void release() {
		GameMain.log(imagePath);
		imagePath = null;
		image = null;
		tileData = null;
		cellKinds = null;
	}

	public void drawImage(Graphics g, int panX, int panY) {
		int screenX = x - panX;
		int screenY = y - panY;
		if (GameCanvas.rectsOverlap(x, y, x + image.getWidth(), y + image.getHeight(), panX, panY, panX + map.viewWidth,
				panY + map.viewHeight)) {
			boolean flipH = (tileData[0] & 1) != 0;
			boolean flipV = (tileData[0] & 2) != 0;
			int xform = GameCanvas.flagsToBits(flipH, flipV);
			if (xform == 0) {
				g.drawImage(image, screenX, screenY, 0);
			} else {
				g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), xform, screenX, screenY, 0);
			}
		}
	}

	public void animate() {
		if (kind == 0) {
			if (tileData[1] == 1) {
				frame++;
				// End mode 0 holds on the last frame, 1 bounces by flipping direction, and 2
				// restarts.
				if (frame == tileData[4]) {
					if (tileData[5] == 0) {
						frame--;
					} else if (tileData[5] == 1) {
						frame = 0;
						forward = !forward;
					} else if (tileData[5] == 2) {
						frame = 0;
					}
				}
				x = originX + (forward ? frame * tileData[2] : (tileData[4] - frame) * tileData[2]);
				y = originY + (forward ? frame * tileData[3] : (tileData[4] - frame) * tileData[3]);
			} else if (tileData[1] == 2) {
				// Mode 2 moves in a circle of radius tileData[2] in 8.8 fixed point; frame is the
				// angle, and angles of 0 or less are shifted up by 360.
				int angle = (frame > 0) ? frame : (frame + 360);
				x = (short) ((originX << 8) + tileData[2] * GameHelper.lookupSin(angle) >> 8);
				y = (short) ((originY << 8) + tileData[2] * GameHelper.cosLookup(angle) >> 8);
				frame += tileData[4];
			}
		}
	}

	public void drawTiled(Graphics g, int panX, int panY) {
		boolean tileAcross = (tileData[0] & 1) != 0;
		boolean tileDown = (tileData[0] & 2) != 0;
		short repeat = tileData[1];
		int tileW = image.getWidth();
		int tileH = image.getHeight();
		// With no tiling bits, kind 1 draws a single image like kind 0.
		if (tileAcross == false && tileDown == false) {
			drawImage(g, panX, panY);
		} else if (tileAcross) {
			// The scroll offset wraps every tileW*repeat/100 pixels; a repeat under 100 can make
			// that zero and divide by zero.
			int startX = -((panX - x) % (tileW * repeat / 100));
			int startY = -((panY - y) % (tileH * repeat / 100));
			while (startX < map.viewWidth) {
				g.drawImage(image, startX, startY, 0);
				if (tileDown) {
					// each column is filled downward from the same start row
					int tileY = startY + tileH;
					while (tileY < map.viewHeight) {
						g.drawImage(image, startX, tileY, 0);
						tileY += tileH;
					}
				}
				startX += tileW;
			}
		} else if (tileAcross == false && tileDown) {
			int startX = -((panX - x) % (tileW * repeat / 100));
			int startY = -((panY - y) % (tileH * repeat / 100));
			while (startY < map.viewHeight) {
				g.drawImage(image, startX, startY, 0);
				startY += tileH;
			}
		}
	}

	public void drawGrid(Graphics g, int panX, int panY) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		// Negative remainder shifts the first tile left so that partly scrolled tiles line up with
		// the view edge.
		int offX = panX % map.tileWidth != 0 ? -(panX % map.tileWidth) : 0;
		int oY = panY % map.tileHeight != 0 ? -(panY % map.tileHeight) : 0;
		for (int row = panY / map.tileHeight; row <= (panY + map.viewHeight) / map.tileHeight; row++) {
			if (row < map.mapHeight) {
				int oX = panX % map.tileWidth != 0 ? -(panX % map.tileWidth) : 0;
				for (int col = panX / map.tileWidth; col <= (panX + map.viewWidth) / map.tileWidth; col++) {
					if (col < map.mapWidth) {
						short tileVal = tileData[row * map.mapWidth + col];
						// -1 marks an empty cell.
						if (tileVal != -1) {
							// Bits 14 and 13 are flip flags and the low 12 bits give the tile
							// index, counted row by row across the tileset image.
							boolean flipH = (tileVal & 16384) != 0;
							boolean flipV = (tileVal & 8192) != 0;
							int bits = GameCanvas.flagsToBits(flipH, flipV);
							short tileIdx = (short) (tileVal & 4095);
							int cols = image.getWidth() / map.tileWidth;
							int sx = tileIdx % cols * map.tileWidth;
							int sy = tileIdx / cols * map.tileHeight;
							// Clipping to one cell lets the whole tileset be drawn while only the
							// chosen tile shows.
							g.setClip(oX, oY, map.tileWidth, map.tileHeight);
							g.clipRect(oX, oY, map.tileWidth, map.tileHeight);
							if (bits == 0) {
								g.drawImage(image, oX - sx, oY - sy, 20);
							} else {
								g.drawRegion(image, sx, sy, map.tileWidth, map.tileHeight, bits, oX, oY,
										0);
							}
						}
						oX += map.tileWidth;
					}
				}
				oY += map.tileHeight;
			}
		}
		// The caller's clip is put back after the tiles change it.
		g.setClip(clipX, clipY, clipW, clipH);
		g.clipRect(clipX, clipY, clipW, clipH);
	}
}
