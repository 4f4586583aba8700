import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A 2D tile map drawn through two alternating off-screen buffers. Pixel coordinates are zero-based and map the upper left corner of the top left tile to 0:0. 
 */

public class TileMap {
	private Image[] buffers = new Image[2];
	private int bufferIndex = 0;

	/** Current coordinate offset viewed from the upper left corner of the level. */
	private int offsetX, offsetY;

	/** The last coordinate offset, used to determine if offset has changed during paint() */
	private int prevOffsetX, prevOffsetY;

	/** The size of the tilemap view window. */
	private int viewWidth = 0, viewHeight = 0;

	private int prevViewWidth = 0, prevViewHeight = 0;

	/** Offsets that center the map when it is smaller than the view. */
	private int marginX, marginY;
	
	/** Number of rows and columns. */
	public int rows, columns;
	
	/** Tile size in pixels. */
	public int tileWidth, tileHeight;

	/** the map cell data */
	public int[][] cells;

	private Graphics graphics;

	/** The tileset supplying tile images and the number of tiles it has per row and column. */
	public Image tileset;
	public int tilesPerRow, tilesPerColumn;

	/**
	 * 0: the cell holds the tile number; 1: the cell is a bitmask and every set tile is drawn; otherwise the set tile with the
	 * highest count in tileCounts is drawn
	 */
	public int renderMode = 1;
	public int[] tileCounts;

	/**
	 * Create a tile map with a tileset, tile size, render mode, and map size (in tiles).
	 */
	public TileMap(int columns, int rows, Image tileset_, int tileWidth, int tileHeight, int renderMode) {
		this.columns = columns;
		this.rows = rows;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.renderMode = renderMode;

		// Integer division drops partial tiles, so a 100 px wide tileset with 32 px tiles gives 3
		// tiles per row.
		tilesPerRow = tileset_.getWidth() / this.tileWidth;
		tilesPerColumn = tileset_.getHeight() / this.tileHeight;
		tileset = tileset_;
		// One counter per tileset tile, used by render modes other than 0 and 1 to choose the most
		// common set tile.
		tileCounts = new int[tilesPerRow * tilesPerColumn];

		prevOffsetX = 0;
		prevOffsetY = 0;
		offsetX = 0;
		offsetY = 0;
	}

	/**
	 * Translate the view of the map so that pixel position x:y is in the upper left corner of the view, clamped to the map's bounds.
	 */
	public void scrollTo(int upperLeftX, int upperLeftY) {
		int w = columns * tileWidth;
		int h = rows * tileHeight;

		// check to be sure we are in bounds, if so, scroll, if not, snap to edge
		if (upperLeftX < 0)
			offsetX = 0;
		else if (w > viewWidth && upperLeftX + viewWidth > w)
			offsetX = w - viewWidth;
		else
			offsetX = upperLeftX;

		if (upperLeftY < 0)
			offsetY = 0;
		else if (h > viewHeight && upperLeftY + viewHeight > h)
			offsetY = h - viewHeight;
		else
			offsetY = upperLeftY;
	}

	/**
	 * Set the size of the view window. When the size changes, both buffers are recreated and cleared, and the map is centered if it is
	 * smaller than the view.
	 */
	public void setViewSize(int width, int height) {
		// Both buffers are rebuilt only on a real size change. prevViewWidth and prevViewHeight
		// are then cleared, so the next paint redraws every tile.
		if (width != viewWidth || height != viewHeight) {
			buffers[0] = Image.createImage(width, height);
			buffers[1] = Image.createImage(width, height);
			// draw the background now
			Graphics g = buffers[0].getGraphics();
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, width, height);

			g = buffers[1].getGraphics();
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, width, height);

			prevViewWidth = 0;
			prevViewHeight = 0;
			viewWidth = width;
			viewHeight = height;

			int levelPixelsX = tileWidth * columns;
			if (levelPixelsX < width)
				marginX = (width - levelPixelsX) / 2;
			else
				marginX = 0;
			int levelPixelsY = tileHeight * rows;
			if (levelPixelsY < height)
				marginY = (height - levelPixelsY) / 2;
			else
				marginY = 0;
		}
	}

	/**
	 * This is true only when rectangle 2 lies entirely inside rectangle 1. A tile that is only
	 * partly covered by the copied buffer is therefore redrawn.
	 */
	private static boolean contains(int left1, int top1, int width1, int height1, int left2, int top2, int width2, int height2) {
		return (left1 <= left2 && top1 <= top2 && ((left1 + width1) >= (left2 + width2)) && ((top1 + height1) >= (top2 + height2)));
	}

	/** Draw the single cell at cellX:cellY at its current position in the view. */
	public void drawCell(int cellX, int cellY) {
		drawTile(cellX, cellY, (cellX * tileWidth) - offsetX, (cellY * tileHeight) - offsetY);
	}

	/**
	 * Cells outside 0..columns-1 and 0..rows-1 are skipped, which lets paint walk partial tiles
	 * past the map edges.
	 */
	private void drawTile(int x, int y, int px, int py) {
		if (x > -1 && y > -1 && x < columns && y < rows) {
			int tileNumber = 0;

			if (renderMode == 0)
				tileNumber = cells[x][y];
			else {
				int highestIndexCount = 0;

				// At most 32 tiles fit in an int bitmask, so tileset tiles beyond index 31 are
				// never drawn from a bitmask cell.
				for (int i = 0; i < 32 && i < tilesPerRow * tilesPerColumn; i++) {
					// check if the bit for this tile is active. if so, select a tile number, based on the mode
					if ((cells[x][y] & (1 << i)) != 0) {
						// render directly
						if (renderMode == 1) {
							int tilesetX = i % tilesPerRow, tilesetY = i / tilesPerRow;
							Gfx.drawFrame(graphics, tileset, marginX + px, marginY + py, tilesetX, tilesetY, tileWidth, tileHeight);
						}
						// pick most common tile in this map
						else if (tileCounts[i] > highestIndexCount) {
							highestIndexCount = tileCounts[i];
							tileNumber = i;
						}
					}
				}
			}
			
			if (renderMode != 1) {
				int tilesetX = tileNumber % tilesPerRow, tilesetY = tileNumber / tilesPerRow;
				Gfx.drawFrame(graphics, tileset, marginX + px, marginY + py, tilesetX, tilesetY, tileWidth, tileHeight);
			}
		}
	}

	/**
	 * Draw the view at x:y. When the offset or the view size has changed since the last paint, the previous buffer is copied shifted
	 * into the other buffer and only the tiles it does not cover are redrawn.
	 */
	public void paint(Graphics graphics, int x, int y) {
		// Scrolling right makes dx negative, so the old image is copied left by the scrolled
		// distance.
		int dx = prevOffsetX - offsetX;
		int dy = prevOffsetY - offsetY;

		// can we paint just our changes?
		// copy the old buffer and paint only the tiles it does not cover
		if (dx != 0 || dy != 0 || prevViewWidth != viewWidth || prevViewHeight != viewHeight) {
			// select the buffer to act as the source
			int bufferToCopy = bufferIndex;
			// This alternates between 0 and 1. The buffer drawn last frame becomes the copy
			// source.
			bufferIndex = (bufferIndex + 1) % 2 == 0 ? 0 : 1;
			this.graphics = buffers[bufferIndex].getGraphics();
			this.graphics.drawImage(buffers[bufferToCopy], 0 + dx, 0 + dy, Graphics.TOP | Graphics.LEFT);
			// only paint what is necessary, being mindful of the source
			// buffer's location
			for (int px = -1 * (offsetX % tileWidth); px < viewWidth; px += tileWidth) {
				for (int py = -1 * (offsetY % tileHeight); py < viewHeight; py += tileHeight) {
					if (!contains(dx, dy, prevViewWidth, prevViewHeight, px, py, tileWidth, tileHeight)) {
						drawTile((px + offsetX) / tileWidth, (py + offsetY) / tileHeight, px, py);
					}
				}
			}
			// The previous values are updated only after a redraw, so an unchanged view just
			// reshows the current buffer.
			prevOffsetX = offsetX;
			prevOffsetY = offsetY;
			prevViewWidth = viewWidth;
			prevViewHeight = viewHeight;

		}
		// select the buffer to display
		graphics.drawImage(buffers[bufferIndex], x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Converts the x position in the level, scaled down by the denominator, to the screen pixel value.
	 * 
	 * @param longerCoordinate
	 *            the 1 in 1:3 where 3 is the denominator
	 * @param denominator
	 *            the 3 in 1:3
	 */
	public int toScreenX(int longerCoordinate, int denominator) {
		// For example, coordinate 3 with denominator 2 and 16 px tiles gives 24 px before the
		// offset and margin are applied.
		return longerCoordinate * tileWidth / denominator - offsetX + marginX;
	}

	public int toScreenY(int longerCoordinate, int size) {
		return longerCoordinate * tileHeight / size - offsetY + marginY;
	}
}
