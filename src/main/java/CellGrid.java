/*
 * The player's board: five pieces that take their turns one after another. advance is called every
 * frame of this board's turn; it lets the current piece slide, waits while the piece has not acted
 * and then hands the turn to the next live piece, setting wrapped once the turn has gone round.
 * The queries answer for live pieces only. Pieces ask every board question through mainHandler.
 */
import javax.microedition.lcdui.Graphics;

/** A side's pieces, their turn order and the questions asked about them. */
public class CellGrid {
	/** The game screen, which answers the board queries for both sides. */
	public static GameScreen mainHandler;
	/**
	 * Read by Piece.draw: red, green and blue for the body, then a gray level for the outlines.
	 */
	public static final int[] palette1 = makeColors();
	public int[] palette;
	/** The direction a placed piece faces. */
	public int state = 0;
	protected final Piece[] cells = new Piece[5];
	/** The piece whose turn it is. */
	protected int cursor;
	/** The cell this board must reach. */
	public int startX, startY;
	/** Set when the turn has gone round every piece. */
	public boolean wrapped;

	public CellGrid() {
		palette = palette1;
		for (int i = 0; i < cells.length; i++) {
			cells[i] = new Piece(this);
		}
	}

	/** Supplies the colours used whenever the player's pieces are drawn. */
	protected static int[] makeColors() {
		if (GameCanvas.isColor) {
			return new int[]{50, 100, 220, 0};
		} else
			return new int[]{255, 255, 255, 0};
	}

	/** Places every piece again and gives the turn to the first one. */
	public void initCells(int density) {
		for (int i = 0; i < cells.length; i++) {
			cells[i].placeRandomly();
		}
		wrapped = false;
		cursor = 0;
		cells[0].moving = true;
		startX = TileMap.playerGoal[0];
		startY = TileMap.playerGoal[1];
	}

	public Piece currentCell() {
		return cells[cursor];
	}

	/**
	 * Runs one frame of this board's turn.
	 *
	 * @return {@code false} while the current piece waits to act, otherwise {@code true}.
	 */
	public boolean advance() {
		Piece piece = cells[cursor];
		if (piece.slideToward()) {
			return true;
		}
		if (!piece.dead && piece.moving) {
			return false;
		}
		for (int i = 0; i < cells.length; i++) {
			if (++cursor == cells.length) {
				cursor = 0;
				wrapped = true;
			}
			if (!cells[cursor].dead) {
				break;
			}
		}
		cells[cursor].moving = true;
		return true;
	}

	public boolean isPositionFree(int x, int y, Piece ignore) {
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] != ignore && !cells[i].dead && cells[i].column == x && cells[i].row == y) {
				return false;
			}
		}
		return true;
	}

	/** Reports the live piece standing on the given cell, or null. */
	public Piece findCell(int x, int y) {
		for (int i = 0; i < cells.length; i++) {
			if (!cells[i].dead && cells[i].column == x && cells[i].row == y) {
				return cells[i];
			}
		}
		return null;
	}

	public boolean hasCellAt(int x, int y) {
		return findCell(x, y) != null;
	}

	/** Destroys the live piece on the given cell, if there is one. */
	public void removeAt(int x, int y) {
		Piece piece = findCell(x, y);
		if (piece != null) {
			piece.explode();
		}
	}

	/** Reports a live piece next to the given cell, or null. */
	public Piece cellAt(int x, int y) {
		for (int i = 0; i < cells.length; i++) {
			if (cells[i].isNear(x, y)) {
				return cells[i];
			}
		}
		return null;
	}

	/** Reports a live piece whose row is less than index, or null. */
	public Piece findCellBelow(int index) {
		for (int i = 0; i < cells.length; i++) {
			if (!cells[i].dead && cells[i].row < index) {
				return cells[i];
			}
		}
		return null;
	}

	public int countActive() {
		int count = 0;
		for (int i = 0; i < cells.length; i++) {
			if (!cells[i].dead) {
				count++;
			}
		}
		return count;
	}

	/** Reports whether a live piece stands on the cell this board must reach. */
	public boolean isAtStart() {
		return hasCellAt(startX, startY);
	}

	public void paint(Graphics g, int viewX, int viewY) {
		for (int i = 0; i < cells.length; i++) {
			cells[i].draw(g, viewX, viewY);
		}
	}
}
