/*
 * Models one piece with two cell positions. column and row are the cell it stands on now, while
 * targetColumn and targetRow are the cell it is heading for. tryMove and tryStep set the target,
 * and slideToward moves screenPos one pixel per axis per call and commits column and row when it
 * arrives. think is the computer's turn: attack an opposing piece ahead, otherwise turn towards a
 * neighbour or walk towards a goal. explode marks the piece dead, starts its Explosion and changes
 * the score. Every board query goes through the static CellGrid.screen, which must be set before
 * any piece acts.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A piece that walks one cell at a time across the map, attacks the piece in
 * front of it and explodes when destroyed. The board it belongs to supplies
 * its colours.
 */
public final class Piece {
	/**
	 * Half the body width in pixels (6), beside half its height (8). The same margins are used for
	 * screen culling.
	 */
	protected static final int HALF_WIDTH = 6;
	private static final int HALF_HEIGHT = 8;
	/** A piece takes a random step with a chance of one in this value. */
	public static int randomStepOdds = 0;
	private final Explosion explosion;
	public final Point screenPos;
	/** Index into the direction table -- one of the eight board directions. */
	protected int direction = 0;
	/**
	 * The target cell of the current move. It equals column and row when the piece is at rest.
	 */
	private int targetColumn, targetRow;
	private final Point renderPos;
	private final Point sightPos;
	private final Point arrowPos;
	protected final Triangle outline;
	/**
	 * The cell the piece occupies now. slideToward updates each axis only when screenPos reaches
	 * the target on that axis.
	 */
	public int column, row;
	/**
	 * Set when the piece's turn comes. think acts only while awaitingAction is true and clears it
	 * first. Dead pieces are skipped by think, isNear and slideToward, and are drawn only as their
	 * explosion.
	 */
	public boolean awaitingAction, dead;
	public final CellGrid board;
	/** Unit (column, row) offsets for the eight board directions. */
	private static final int[][] DIRECTIONS = {{0, -1}, {1, -1}, {1, 0}, {1, 1},
			{0, 1}, {-1, 1}, {-1, 0}, {-1, -1}};

	public Piece(CellGrid board) {
		this.board = board;
		renderPos = new Point();
		outline = new Triangle();
		this.screenPos = new Point();
		sightPos = new Point();
		arrowPos = new Point();
		explosion = new Explosion();
	}

	/** Moves the piece to a free cell at random, restoring it to active play. */
	public void placeRandomly() {
		// Enemy pieces are placed counting from second index 1, and player pieces from CENTER + 1
		// (6), so each side starts on its own side of the dividing line.
		int minRow = (board instanceof EnemyBoard) ? 1 : TileMap.CENTER + 1;
		do {
			column = 1 + Utils.nextRandom(8);
			row = minRow + Utils.nextRandom(4);
		} while (!CellGrid.screen.isPositionFree(column, row, this));
		targetColumn = column;
		targetRow = row;
		screenPos.set(TileMap.cellToPixel(column), TileMap.cellToPixel(row));
		awaitingAction = false;
		dead = false;
		// The piece takes the board's facing. EnemyBoard sets 4, so enemy pieces face down towards
		// the player's side.
		direction = board.facing;
	}


	/** Decides this turn's action: attack, turn towards a neighbour or take a step. */
	public void think() {
		if (awaitingAction && !dead) {
			awaitingAction = false;
			Piece front = getPieceAhead();
			// The piece attacks only a live piece of the other board ahead of it. Otherwise pieceNear
			// is asked about the piece's own cell.
			if (front == null || front.board == board || front.dead) {
				front = CellGrid.screen.pieceNear(column, row);
				// If pieceNear reports nothing, or reports a piece already facing this one, the piece
				// walks. Otherwise it turns to face that piece.
				if (front == null || front.getPieceAhead() == this) {
					if (Utils.nextRandom(randomStepOdds) == 0) {
						// The result of the random step is ignored, so a blocked random step still
						// uses up the turn.
						tryStep(Utils.nextRandom(8));
						return;
					}
					// First tries the direction straight at the goal and its two neighbours, then
					// up to ten random directions. If all of them fail, the piece stays where it
					// is this turn.
					int[] goal = getTargetCell();
					int[] pref = candidateDirections(goal[0], goal[1]);
					for (int i = 0; i < pref.length; i++) {
						if (tryStep(pref[i])) {
							return;
						}
					}
					for (int i = 0; i < 10; i++) {
						if (tryStep(Utils.nextRandom(8))) {
							return;
						}
					}
				} else {
					direction = directionIndexTo(front.column, front.row);
				}
			} else {
				attackAhead();
			}
		}
	}

	/** Reports the cell directly in front of the piece. */
	public int[] getAheadCell() {
		return new int[]{column + DIRECTIONS[direction][0], row + DIRECTIONS[direction][1]};
	}

	/** Reports the piece directly in front of this one, if any. */
	private Piece getPieceAhead() {
		int[] ahead = getAheadCell();
		return CellGrid.screen.getPieceAt(ahead[0], ahead[1]);
	}

	/** Picks the cell to walk towards. */
	private int[] getTargetCell() {
		if (row < TileMap.leftGap[1]) {
			Piece crossed = CellGrid.screen.findPieceAbove(TileMap.leftGap[1]);
			// A piece above the line heads for the piece findPieceAbove reports. If there is none,
			// it heads for leftGap when its column is below 5 and for rightGap otherwise.
			// Below the line it heads for enemyGoal. The shared static arrays are returned as they
			// are, so callers must not modify them.
			return (crossed == null) ? ((column < 5) ? TileMap.leftGap : TileMap.rightGap) : new int[]{crossed.column, crossed.row};
		}
		return TileMap.enemyGoal;
	}

	/** Reports whether this is immediately adjacent to the given board position. */
	public boolean isNear(int ax, int ay) {
		// Uses a distance of at most one on both axes, so the piece's own cell also counts as
		// near.
		if (dead) {
			return false;
		}
		if (Math.abs(column - ax) > 1) {
			return false;
		}
		return Math.abs(row - ay) <= 1;
	}

	/** Steps to the neighbouring cell in the given direction when it is free. */
	private boolean tryStep(int index) {
		// The direction is kept even when the step fails, so a blocked piece still turns to face
		// that way.
		direction = index;
		int ox = targetColumn, oy = targetRow;
		targetColumn += DIRECTIONS[index][0];
		targetRow += DIRECTIONS[index][1];
		// Besides needing a free cell, the step is refused on any cell where the player board
		// reports a piece.
		if (CellGrid.screen.isPositionFree(targetColumn, targetRow, this) && !CellGrid.screen.hasPlayerPieceAt(targetColumn, targetRow)) {
			return true;
		}
		targetColumn = ox;
		targetRow = oy;
		return false;
	}

	/** Reports the direction index pointing from here towards the given position. */
	private int directionIndexTo(int goalX, int goalY) {
		// For example, from (3,5) to (4,4) gives dx 1 and dy -1, which is index 1. The same
		// position gives (0,0), which matches no entry and so becomes 0.
		int dx = 0;
		if (column < goalX) {
			dx = 1;
		} 
		else if (column > goalX) {
			dx = -1;
		}
		int dy = 0;
		if (row < goalY) {
			dy = 1;
		} 
		else if (row > goalY) {
			dy = -1;
		}
		return directionIndex(dx, dy);
	}

	/** Lists the direction towards the goal and its two neighbouring directions. */
	private int[] candidateDirections(int goalX, int goalY) {
		int dx = 0;
		if (column < goalX) {
			dx = 1;
		} 
		else if (column > goalX) {
			dx = -1;
		}
		int dy = 0;
		if (row < goalY) {
			dy = 1;
		} 
		else if (row > goalY) {
			dy = -1;
		}
		return neighborsOf(dx, dy);
	}

	/** Lists the direction for the given offsets, then the next and the previous direction. */
	private int[] neighborsOf(int dx, int dy) {
		int[] candidates = new int[3];
		candidates[0] = directionIndex(dx, dy);
		// The indices wrap around, so after 7 comes 0 and before 0 comes 7. For example, a goal
		// down and to the right (index 3) gives {3, 4, 2}.
		candidates[1] = (candidates[0] + 1 < DIRECTIONS.length) ? candidates[0] + 1 : 0;
		candidates[2] = (candidates[0] - 1 < 0) ? 7 : candidates[0] - 1;
		return candidates;
	}

	/** Reports the direction index matching the given offsets, or 0 if none does. */
	private int directionIndex(int dx, int dy) {
		for (int i = 0; i < DIRECTIONS.length; i++) {
			if (DIRECTIONS[i][0] == dx && DIRECTIONS[i][1] == dy) {
				return i;
			}
		}
		// Reached only for (0,0), so a piece already standing on its goal tries up first.
		return 0;
	}

	/** Tries to start walking in the given direction, stepping back if blocked. */
	public boolean tryMove(int index) {
		// Unlike tryStep, this does not check hasPlayerPieceAt. GameScreen's key handlers use it
		// for the player's piece.
		awaitingAction = false;
		direction = index;
		int ox = targetColumn, oy = targetRow;
		targetColumn += DIRECTIONS[index][0];
		targetRow += DIRECTIONS[index][1];
		if (CellGrid.screen.isPositionFree(targetColumn, targetRow, this)) {
			return true;
		}
		targetColumn = ox;
		targetRow = oy;
		return false;
	}

	/**
	 * Slides the screen position one pixel towards the target cell this frame.
	 *
	 * @return {@code true} while the piece is still in motion.
	 */
	public boolean slideToward() {
		if (dead) {
			return false;
		}
		if (targetColumn == column && targetRow == row) {
			return false;
		} else {
			int goal = TileMap.cellToPixel(targetColumn);
			// Each axis moves one pixel per call. For example, a diagonal move from pixel (8,8) to
			// (24,24) returns true for 16 calls and commits both indices on the 17th call.
			if (screenPos.posX < goal) {
				screenPos.posX++;
			} else if (screenPos.posX > goal) {
				screenPos.posX--;
			} else {
				column = targetColumn;
			}
			goal = TileMap.cellToPixel(targetRow);
			if (screenPos.posY < goal) {
				screenPos.posY++;
			} else if (screenPos.posY > goal) {
				screenPos.posY--;
			} else {
				row = targetRow;
			}
		}
		return targetColumn != column || targetRow != row;
	}

	/** Removes the piece standing in front of this one. */
	public void attackAhead() {
		// The handler removes from the board that is not currently taking its turn, so only the
		// opposing side is asked to lose a piece.
		awaitingAction = false;
		int[] ahead = getAheadCell();
		CellGrid.screen.removeAt(ahead[0], ahead[1]);
	}

	public void explode() {
		// The early return makes the explosion and the score change happen once. An enemy piece
		// dying adds 1 to the score, and a player piece dying subtracts 1.
		if (dead) {
			return;
		}
		dead = true;
		explosion.start(screenPos, 15);
		int delta = (board instanceof EnemyBoard) ? 1 : -1;
		CellGrid.screen.addScore(delta);
	}

	/** Draws the piece at the given view offset. */
	public void draw(Graphics graphics, int offsetX, int offsetY) {
		if (dead) {
			if (!explosion.isFinished()) {
				explosion.render(graphics, offsetX, offsetY);
			}
			return;
		}
		renderPos.set(screenPos.posX - offsetX, screenPos.posY - offsetY);
		// Skips the piece when its centre is more than 6 pixels outside the screen horizontally or
		// 8 vertically.
		if (renderPos.posX < -HALF_WIDTH || renderPos.posX > CellGrid.screen.width + HALF_WIDTH
				|| renderPos.posY < -HALF_HEIGHT
				|| renderPos.posY > CellGrid.screen.height + HALF_HEIGHT) {
			return;
		}
		int x0 = renderPos.posX - HALF_WIDTH;
		int y0 = renderPos.posY - HALF_HEIGHT;
		int x1 = renderPos.posX + HALF_WIDTH;
		int y1 = renderPos.posY + HALF_HEIGHT;
		// The body is a 12 by 16 rectangle split along its diagonal into two triangles. Each
		// triangle is rotated about the centre by direction, filled with palette 0 to 2 and
		// outlined on two sides in the gray of palette 3.
		outline.setVertices(x0, y0, x1, y0, x1, y1);
		outline.rotate(renderPos, direction);
		int fx = outline.first.posX, fy = outline.first.posY;
		int sx = outline.second.posX, sy = outline.second.posY;
		int tx = outline.third.posX, ty = outline.third.posY;
		graphics.setColor(board.palette[0], board.palette[1], board.palette[2]);
		outline.fill(graphics);
		graphics.setGrayScale(board.palette[3]);
		graphics.drawLine(fx, fy, sx, sy);
		graphics.drawLine(sx, sy, tx, ty);

		outline.setVertices(x0, y0, x0, y1, x1, y1);
		outline.rotate(renderPos, direction);
		fx = outline.first.posX;
		fy = outline.first.posY;
		sx = outline.second.posX;
		sy = outline.second.posY;
		tx = outline.third.posX;
		ty = outline.third.posY;
		graphics.setColor(board.palette[0], board.palette[1], board.palette[2]);
		outline.fill(graphics);
		graphics.setGrayScale(board.palette[3]);
		graphics.drawLine(fx, fy, sx, sy);
		graphics.drawLine(sx, sy, tx, ty);

		// Marks the facing with a line running from 4 pixels above the centre to 13 above it,
		// rotated together with the body.
		sightPos.set(x0 + HALF_WIDTH, y0 - (HALF_WIDTH - 1));
		sightPos.rotateAround(renderPos, direction);
		arrowPos.set(renderPos.posX, renderPos.posY - (HALF_HEIGHT - 4));
		arrowPos.rotateAround(renderPos, direction);

		// A circle 10 pixels across, centred on the piece, drawn in the outline gray that is still
		// set.
		graphics.drawArc(renderPos.posX - (HALF_HEIGHT - 3), renderPos.posY - (HALF_HEIGHT - 3), 10, 10, 0, 360);

		graphics.setGrayScale(0);
		graphics.drawLine(arrowPos.posX, arrowPos.posY, sightPos.posX, sightPos.posY);
	}
}
