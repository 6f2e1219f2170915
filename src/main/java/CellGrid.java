/*
 * The player's board: five pieces that take their turns one after another. advance is called every
 * frame of this board's turn; it lets the current piece slide, waits while the piece has not acted
 * and then hands the turn to the next live piece, setting wrapped once the turn has gone round.
 * The queries answer for live pieces only. Pieces ask every board question through screen.
 */
import javax.microedition.lcdui.Graphics;

/** A side's pieces, their turn order and the questions asked about them. */
public class CellGrid {
	/** The game screen, which answers the board queries for both sides. */
	public static GameScreen screen;
	/**
	 * Read by Piece.draw: red, green and blue for the body, then a gray level for the outlines.
	 */
	public static final int[] playerPalette = makeColors();
	public int[] palette;
	/** The direction a placed piece faces. */
	public int facing = 0;
	protected final Piece[] pieces = new Piece[5];
	/** The piece whose turn it is. */
	protected int cursor;
	/** The cell this board must reach. */
	public int goalX, goalY;
	/** Set when the turn has gone round every piece. */
	public boolean wrapped;

	public CellGrid() {
		palette = playerPalette;
		for (int i = 0; i < pieces.length; i++) {
			pieces[i] = new Piece(this);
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
	public void placePieces(int density) {
		for (int i = 0; i < pieces.length; i++) {
			pieces[i].placeRandomly();
		}
		wrapped = false;
		cursor = 0;
		pieces[0].awaitingAction = true;
		goalX = TileMap.playerGoal[0];
		goalY = TileMap.playerGoal[1];
	}

	public Piece currentPiece() {
		return pieces[cursor];
	}

	/**
	 * Runs one frame of this board's turn.
	 *
	 * @return {@code false} while the current piece waits to act, otherwise {@code true}.
	 */
	public boolean advance() {
		Piece piece = pieces[cursor];
		if (piece.slideToward()) {
			return true;
		}
		if (!piece.dead && piece.awaitingAction) {
			return false;
		}
		for (int i = 0; i < pieces.length; i++) {
			if (++cursor == pieces.length) {
				cursor = 0;
				wrapped = true;
			}
			if (!pieces[cursor].dead) {
				break;
			}
		}
		pieces[cursor].awaitingAction = true;
		return true;
	}

	public boolean isPositionFree(int x, int y, Piece ignore) {
		for (int i = 0; i < pieces.length; i++) {
			if (pieces[i] != ignore && !pieces[i].dead && pieces[i].column == x && pieces[i].row == y) {
				return false;
			}
		}
		return true;
	}

	/** Reports the live piece standing on the given cell, or null. */
	public Piece findPiece(int x, int y) {
		for (int i = 0; i < pieces.length; i++) {
			if (!pieces[i].dead && pieces[i].column == x && pieces[i].row == y) {
				return pieces[i];
			}
		}
		return null;
	}

	public boolean hasPieceAt(int x, int y) {
		return findPiece(x, y) != null;
	}

	/** Destroys the live piece on the given cell, if there is one. */
	public void removeAt(int x, int y) {
		Piece piece = findPiece(x, y);
		if (piece != null) {
			piece.explode();
		}
	}

	/** Reports a live piece next to the given cell, or null. */
	public Piece pieceNear(int x, int y) {
		for (int i = 0; i < pieces.length; i++) {
			if (pieces[i].isNear(x, y)) {
				return pieces[i];
			}
		}
		return null;
	}

	/** Reports a live piece above the given row, or null. */
	public Piece findPieceAbove(int row) {
		for (int i = 0; i < pieces.length; i++) {
			if (!pieces[i].dead && pieces[i].row < row) {
				return pieces[i];
			}
		}
		return null;
	}

	public int countActive() {
		int count = 0;
		for (int i = 0; i < pieces.length; i++) {
			if (!pieces[i].dead) {
				count++;
			}
		}
		return count;
	}

	/** Reports whether a live piece stands on the cell this board must reach. */
	public boolean isAtGoal() {
		return hasPieceAt(goalX, goalY);
	}

	public void paint(Graphics g, int viewX, int viewY) {
		for (int i = 0; i < pieces.length; i++) {
			pieces[i].draw(g, viewX, viewY);
		}
	}
}
