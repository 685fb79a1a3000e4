package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * The level map: ground tiles in layer 0, occupancy in layer 2 (written by
 * GameCanvas.sortRenderList), and the per-cell draw lists through which drawMap draws the
 * entities.
 */
public final class TileMap {
	/** Tile size and map size, in pixels. */
	public static int tileWidth, tileHeight, mapWidth, mapHeight;
	/** Cells marked in layer 2 this frame; markedCells holds their cell indices. */
	public static int markCount;
	public static int[] markedCells;
	/** Entries per slot (slot = visibleIds position, or 100 + fighter index), five per slot. */
	public static byte[] cellCounts;
	public static short[] cellEntries;
	private static int cols, rows;
	/** cells[layer][row * cols + col] */
	private static byte[][] cells;
	private static int[] colours;
	private static int firstCol, firstRow, lastCol, lastRow;
	private static int[] drawOrder;

	static {
		CalraRel.classLoaded("h");
		// 101 slots; cellEntries holds five entries per slot (5 * 101 = 505).
		markedCells = new int[101];
		cellCounts = new byte[101];
		cellEntries = new short[505];
		drawOrder = new int[101];
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("h");
		markedCells = new int[101];
		cellCounts = new byte[101];
		cellEntries = new short[505];
		drawOrder = new int[101];
	}

	public static void staticSuperCleaningRoutine() {
		tileWidth = 0;
		tileHeight = 0;
		mapWidth = 0;
		mapHeight = 0;
		markCount = 0;
		markedCells = null;
		cellCounts = null;
		cellEntries = null;
		cols = 0;
		rows = 0;
		cells = null;
		colours = null;
		firstCol = 0;
		firstRow = 0;
		lastCol = 0;
		lastRow = 0;
		drawOrder = null;
	}

	/**
	 * Reads the scene's map from /bin/map.bin (big-endian, as DataInputStream reads it):
	 * byte S (scene count); int off[S] (absolute file offset of each scene's map block, scenes may
	 * share a block); block: byte tileWidth, byte tileHeight, short cols, short rows,
	 * byte colourCount, colourCount x int rgb, cols*rows x byte ground tile (row by row; a tile is
	 * an index into the colours and is drawn as a plain block of that colour). A scene beyond S
	 * uses scene 0's map.
	 */
	public static void loadMap(int scene) {
		clearMap();
		DataInputStream in = null;
		try {
			in = new DataInputStream(CalraRel.getResourceAsStream("".getClass(), "/bin/map.bin", "h"));
			// Scene count is an unsigned byte, 0..255.
			int count = in.readByte() & 0xff;
			int[] offsets = new int[count];
			for (int i = 0; i < count; i++) {
				offsets[i] = in.readInt();
			}
			// The stream has consumed the 1 + 4 * S header bytes, so it skips the rest up to the
			// block. With S = 3 and an offset of 40, it skips 27.
			in.skipBytes(offsets[scene < count ? scene : 0] - (1 + 4 * count));
			tileWidth = in.readByte() & 0xff;
			tileHeight = in.readByte() & 0xff;
			cols = in.readShort();
			rows = in.readShort();
			colours = new int[in.readByte() & 0xff];
			for (int i = 0; i < colours.length; i++) {
				colours[i] = in.readInt();
			}
			// Only layer 0 comes from the file; layers 1 and 2 start as 0.
			cells = new byte[3][cols * rows];
			in.readFully(cells[0]);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception ex) {
			}
		}
		// Effects uses these sizes to cull shots that leave the map.
		mapWidth = cols * tileWidth;
		mapHeight = rows * tileHeight;
		firstCol = 0;
		firstRow = 0;
		// Until updateMap runs, the whole map counts as visible.
		lastCol = cols - 1;
		lastRow = rows - 1;
	}

	/** Drops the level's layers and empties the draw lists; the sizes stay until the next loadMap. */
	public static void clearMap() {
		cells = null;
		colours = null;
		markCount = 0;
		if (cellCounts != null) {
			for (int i = cellCounts.length - 1; i >= 0; i--) {
				cellCounts[i] = 0;
			}
		}
	}

	public static void shutdown() {
		clearMap();
		markedCells = null;
		cellCounts = null;
		cellEntries = null;
		drawOrder = null;
	}

	/** Cell index of pixel x,y; points outside the map fall into the nearest edge cell. */
	private static int cellIndex(int x, int y) {
		// Negative coordinates map to column or row 0, and too-large ones to the last.
		int c = x < 0 ? 0 : x / tileWidth;
		int r = y < 0 ? 0 : y / tileHeight;
		if (c >= cols) {
			c = cols - 1;
		}
		if (r >= rows) {
			r = rows - 1;
		}
		return r * cols + c;
	}

	public static byte getCell(byte layer, int x, int y) {
		if (cells == null) {
			return 0;
		}
		return cells[layer][cellIndex(x, y)];
	}

	public static int setCellAt(byte layer, int x, int y, byte v) {
		if (cells == null) {
			return 0;
		}
		int index = cellIndex(x, y);
		cells[layer][index] = v;
		return index;
	}

	public static void setCell(byte layer, int cellIndex, byte v) {
		if (cells != null) {
			cells[layer][cellIndex] = v;
		}
	}

	/**
	 * Remembers the tile range seen by the camera, one tile wider on each side to cover the screen
	 * shake; it is cheap, so force changes nothing.
	 */
	public static void updateMap(int camX, int camY, boolean force) {
		if (cells == null) {
			return;
		}
		// The screen is 128 x 160, hence the 127 and 159. With camX 40 and 16-px tiles, columns 1
		// to 11 are drawn.
		firstCol = Math.max(0, camX / tileWidth - 1);
		firstRow = Math.max(0, camY / tileHeight - 1);
		lastCol = Math.min(cols - 1, (camX + 127) / tileWidth + 1);
		lastRow = Math.min(rows - 1, (camY + 159) / tileHeight + 1);
	}

	/** The actor of a draw-list entry: below 100 a visibleIds position, else 100 + fighter index. */
	static Actor entryActor(int e) {
		if (e < 100) {
			if (GameCanvas.entities == null || GameCanvas.visibleIds == null) {
				return null;
			}
			return GameCanvas.entities[GameCanvas.visibleIds[e]];
		}
		return GameCanvas.fighters == null ? null : GameCanvas.fighters[e - 100];
	}

	/**
	 * Draws the ground tiles, then the entities of each marked cell from the top row of the map
	 * down (nearer things last), each cell's in their sorted order, then the projectiles.
	 */
	public static void drawMap(Graphics g, int camX, int camY) {
		if (cells == null) {
			return;
		}
		// Clipped to the 128 x 160 screen.
		g.setClip(0, 0, 128, 160);
		byte[] ground = cells[0];
		for (int r = firstRow; r <= lastRow; r++) {
			for (int c = firstCol; c <= lastCol; c++) {
				// & 0xff reads the tile byte as 0..255, and the modulo keeps any index inside the
				// colour table.
				g.setColor(colours[(ground[r * cols + c] & 0xff) % colours.length]);
				g.fillRect(c * tileWidth - camX, r * tileHeight - camY, tileWidth, tileHeight);
			}
		}
		// marked cells in ascending cell index, i.e. by row
		int n = markCount;
		// Insertion sort into drawOrder. Row-major indices sort by row, so upper rows draw first
		// and nearer things cover them.
		for (int i = 0; i < n; i++) {
			int v = markedCells[i];
			int j = i;
			for (; j > 0 && drawOrder[j - 1] > v; j--) {
				drawOrder[j] = drawOrder[j - 1];
			}
			drawOrder[j] = v;
		}
		byte[] marks = cells[2];
		for (int i = 0; i < n; i++) {
			// Layer 2 holds -(slot + 1), so 0 means unmarked and gives slot -1, which is skipped;
			// -3 gives slot 2.
			int slot = -marks[drawOrder[i]] - 1;
			if (slot < 0 || slot >= cellCounts.length) {
				continue;
			}
			for (int k = 0; k < cellCounts[slot]; k++) {
				Actor a = entryActor(cellEntries[slot * 5 + k]);
				if (a != null) {
					// props[8] and props[9] are the actor's world position.
					a.paint(g, a.props[8] - camX, a.props[9] - camY);
				}
			}
		}
		// Shots and impacts are drawn last, over every actor.
		Effects.draw(g, camX, camY);
	}

	/**
	 * Entity indices for GameCanvas.getEntity (0 = the player) of the actors listed in the cell at
	 * pixel x,y by the last sortRenderList and still standing in it, or null.
	 */
	public static short[] entitiesAt(int x, int y) {
		if (cells == null) {
			return null;
		}
		int index = cellIndex(x, y);
		int slot = -cells[2][index] - 1;
		if (slot < 0 || slot >= cellCounts.length || cellCounts[slot] == 0) {
			return null;
		}
		// Sized for every entry, then trimmed to those still in the cell.
		short[] found = new short[cellCounts[slot]];
		int n = 0;
		for (int k = 0; k < cellCounts[slot]; k++) {
			int e = cellEntries[slot * 5 + k];
			Actor a = entryActor(e);
			// visibleIds may have been rebuilt since the lists were filled
			if (a != null && cellIndex(a.props[8], a.props[9]) == index) {
				// Both kinds of entry become entity indices: the visibleIds value below 100, the
				// fighter index above.
				found[n++] = (short) (e < 100 ? GameCanvas.visibleIds[e] : e - 100);
			}
		}
		if (n == 0) {
			return null;
		}
		if (n < found.length) {
			short[] trimmed = new short[n];
			System.arraycopy(found, 0, trimmed, 0, n);
			found = trimmed;
		}
		return found;
	}
}
