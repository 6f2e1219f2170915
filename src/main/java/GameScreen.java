/*
 * Runs a turn-based match between the player's CellGrid and an EnemyBoard on the shared TileMap.
 * It also answers the board queries that pieces make through CellGrid.screen, which the
 * constructor points at this screen. onUpdate builds a new map and both boards. Each onFrame first
 * pans the camera towards the active piece, and only once the camera has settled does it let the
 * active board advance, check for the end of the round and hand the turn over when the board
 * reports wrapped. Key input counts only while the camera rests on a player piece and no move is
 * queued.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The game screen: camera, piece rendering and game rules. */
public final class GameScreen extends GameCanvas {
	/** Anchor for drawing from the top left corner. */
	public static final int ANCHOR_TOP_LEFT = Graphics.TOP | Graphics.LEFT;
	private static final int ANCHOR_TOP_RIGHT = Graphics.TOP | Graphics.RIGHT;
	private static final int SCROLL_STEP = 5;
	/**
	 * The camera's world position, cameraX and cameraY, is drawn at this screen point.
	 */
	private final Point viewCenter = new Point(width / 2, height / 2);
	/**
	 * Three tiles are added to the visible count so that partly shown tiles at both edges are also
	 * drawn.
	 */
	private final int visibleCols = width / TileMap.tileWidth + 3;
	private final int visibleRows = height / TileMap.tileWidth + 3;
	/**
	 * Size of the view box on the thumbnail, at 2 pixels per cell.
	 */
	private final int boxWidth = (visibleCols - 1) << 1;
	private final int boxHeight = (visibleRows - 1) << 1;
	private int firstCol, firstRow;
	private int cameraX, cameraY;
	/**
	 * Set while a player action waits for the board to process it. onFrame advances the board only
	 * while this is set or the enemy is active, and the key handlers refuse new input while it is
	 * set.
	 */
	private boolean moveQueued;
	private final CellGrid playerBoard;
	private final EnemyBoard enemyBoard;
	private final Target indicator;
	private CellGrid activeBoard;
	private Piece activePiece;
	private Image scoreImage;
	private int score;

	public GameScreen(GameMidlet midlet) {
		super(midlet);
		CellGrid.screen = this;
		playerBoard = new CellGrid();
		enemyBoard = new EnemyBoard();
		// Placed at the screen centre, where the camera keeps the active piece.
		indicator = new Target(width / 2 - 13, height / 2 - 13, 1);
	}

	protected void onUpdate(int delay, int density, int speed) {
		// A delay of 0 gives 100 and a delay of 9 gives 10.
		frameDelay = (10 - delay) * 10;
		// A higher density makes random enemy steps rarer.
		Piece.randomStepOdds = density + 5;
		// The map is generated first so that everything set up after it sees the new tiles.
		TileMap.generate(density);
		playerBoard.placePieces(density);
		activePiece = playerBoard.currentPiece();
		enemyBoard.placePieces(density);
		cameraX = TileMap.cellToPixel(playerBoard.goalX);
		cameraY = TileMap.cellToPixel(playerBoard.goalY);
		activeBoard = playerBoard;
		// Starts true so that the first frame advances the player board without waiting for a key.
		moveQueued = true;
		score = 0;
		// Renders the score box for the starting value of 0.
		addScore(0);
	}

	/**
	 * Clamps the score at 0 and renders it again into a boxed image. The image is the text width
	 * plus 4 wide and the font height minus 1 tall.
	 */
	public void addScore(int delta) {
		score += delta;
		if (score < 0) {
			score = 0; 
		} 
		String text = "" + score;
		int scoreWidth = Font.getDefaultFont().stringWidth(text) + 4;
		int scoreHeight = Font.getDefaultFont().getHeight() - 2;
		scoreImage = Image.createImage(scoreWidth, scoreHeight + 1);
		Graphics g = scoreImage.getGraphics();
		g.drawRect(0, 0, scoreWidth - 2, scoreHeight);

		g.drawString(text, 2, 0, ANCHOR_TOP_LEFT);
	}

	public boolean isPositionFree(int x, int y, Piece ignore) {		
		// A cell is blocked by tile ids 1 to 4 (walls, stone, pillar and the dividing line) or by
		// any piece on either board other than ignore. Ground, floor, tree and goal are passable.
		if ((TileMap.grid[x][y] != TileMap.EMPTY && TileMap.grid[x][y] <= TileMap.TILE_PILLAR)
				|| !playerBoard.isPositionFree(x, y, ignore)
				|| !enemyBoard.isPositionFree(x, y, ignore)) {
			return false;
		}
		return true;
	}

	public void removeAt(int ax, int ay) {
		(activeBoard == playerBoard ? enemyBoard : playerBoard).removeAt(ax, ay);
	}

	public Piece getPieceAt(int x, int y) {
		// The player board is checked first, and the enemy board only when the player board has no
		// piece there.
		Piece p = playerBoard.findPiece(x, y);
		return p == null ? enemyBoard.findPiece(x, y) : p;
	}

	/**
	 * Both queries look only at the player board, which is what enemy pieces need when they choose
	 * a target.
	 */
	public Piece findPieceAbove(int row) {
		return playerBoard.findPieceAbove(row);
	}
	public Piece pieceNear(int x, int y) {
		return playerBoard.pieceNear(x, y);
	}

	/**
	 * Checks in this order: the player board reaching its start (+5), the enemy board reaching its
	 * start (-5, clamped at 0), the player running out of pieces (final score 0), and the enemy
	 * running out.
	 */
	public void checkRoundEnd() {
		if (playerBoard.isAtGoal()) {
			addScore(5);
			gameOver(score);
		} 
		else if (enemyBoard.isAtGoal()) {
			addScore(-5);
			gameOver(score);
		} 
		else if (playerBoard.countActive() < 1) {
			gameOver(0);
		} 
		else if (enemyBoard.countActive() < 1) {
			gameOver(score);
		}
	}

	/**
	 * True when the player board has a piece at the cell. Piece.tryStep treats such a cell as
	 * blocked.
	 */
	public boolean hasPlayerPieceAt(int x, int y) {
		return playerBoard.hasPieceAt(x, y);
	}

	/** Runs one game tick: moves the camera, then lets the active board act. */
	protected void onFrame() {
		// No turn is processed while the camera is panning, so every action is shown centred on
		// the piece that acts.
		if (animateCamera()) {
			return;
		}
		// Wait for the player's input unless the enemy board is active.
		if (moveQueued || activeBoard == enemyBoard) {
			// The result of advance becomes the new queued flag. When it returns true, the next
			// frame advances again without any input.
			moveQueued = activeBoard.advance();
			checkRoundEnd();
			if (activeBoard.wrapped) {
				activeBoard.wrapped = false;
				// Clearing wrapped before switching means the board starts its next turn fresh.
				activeBoard = (activeBoard == playerBoard) ? enemyBoard : playerBoard;
			}
			activePiece = activeBoard.currentPiece();
		}
	}

	/**
	 * Moves the camera up to {@code SCROLL_STEP} pixels towards the active piece.
	 *
	 * @return {@code true} while the camera is still in motion.
	 */
	private boolean animateCamera() {
		// Each axis moves at most 5 pixels per frame and is clamped so it never overshoots. For
		// example, with the camera at 100 and the piece at 112, it goes to 105, then 110, then
		// 112.
		if (cameraX < activePiece.screenPos.posX) {
			if ((cameraX += SCROLL_STEP) > activePiece.screenPos.posX) {
				cameraX = activePiece.screenPos.posX;
			}
		} 
		else if (cameraX > activePiece.screenPos.posX) {
			if ((cameraX -= SCROLL_STEP) < activePiece.screenPos.posX) {
				cameraX = activePiece.screenPos.posX;
			}
		}
		if (cameraY < activePiece.screenPos.posY) {
			if ((cameraY += SCROLL_STEP) > activePiece.screenPos.posY) {
				cameraY = activePiece.screenPos.posY;
			}
		} 
		else if (cameraY > activePiece.screenPos.posY) {
			if ((cameraY -= SCROLL_STEP) < activePiece.screenPos.posY) {
				cameraY = activePiece.screenPos.posY;
			}
		}
		return (cameraX != activePiece.screenPos.posX || cameraY != activePiece.screenPos.posY);
	}

	protected void paint(Graphics graphics) {
		graphics.setGrayScale(255); // Clear the screen buffer.
		graphics.fillRect(0, 0, width, height);
		int viewX = cameraX - viewCenter.posX;
		int viewY = cameraY - viewCenter.posY;
		drawBoard(graphics, viewX, viewY);
		playerBoard.paint(graphics, viewX, viewY);
		enemyBoard.paint(graphics, viewX, viewY);
		graphics.drawImage(TileMap.mapImage, 0, 0, ANCHOR_TOP_LEFT);
		graphics.setGrayScale(0);
		// drawBoard must run earlier in the same paint call, because it sets firstCol and
		// firstRow, which place this box at 2 pixels per cell.
		graphics.drawRect((firstCol + 1) << 1, (firstRow + 1) << 1, boxWidth, boxHeight);
		// The indicator appears only under the same conditions in which key input is accepted.
		if (activeBoard == playerBoard && cameraX == activePiece.screenPos.posX
				&& cameraY == activePiece.screenPos.posY) {
			indicator.draw(graphics); // Draw an indicator target at the camera.
		}
		graphics.drawImage(scoreImage, width, 0, ANCHOR_TOP_RIGHT);
	}

	/** Draws the visible tiles at the given view offset. */
	private void drawBoard(Graphics graphics, int viewX, int viewY) {
		// Calculate the smallest tile to render.
		firstCol = viewX / TileMap.tileWidth - 1;
		// Starts one tile before the first visible one and clamps at 0. For example, with viewX
		// -20 and 16-pixel tiles, -20 / 16 - 1 gives -2, which becomes 0.
		if (firstCol < 0) {
			firstCol = 0;
		}
		firstRow = viewY / TileMap.tileWidth - 1;
		if (firstRow < 0) {
			firstRow = 0;
		}
		// Calculate the largest possible region that needs to be drawn.
		int endCol = firstCol + visibleCols;
		// Both limits are exclusive, so they are clamped to the grid size.
		if (endCol >= TileMap.grid.length) {
			endCol = TileMap.grid.length;
		}
		int endRow = firstRow + visibleRows;
		if (endRow >= TileMap.grid[0].length) {
			endRow = TileMap.grid[0].length;
		}
		int drawX = firstCol * TileMap.tileWidth - viewX;
		int drawY = firstRow * TileMap.tileWidth - viewY;
		// Blit the tiles to the screen buffer.
		int cx, cy, dx, dy;
		for (cx = firstCol, dx = drawX; cx < endCol; cx++, dx += TileMap.tileWidth) {
			for (cy = firstRow, dy = drawY; cy < endRow; cy++, dy += TileMap.tileWidth) {
				int index = TileMap.grid[cx][cy];
				// Id 6 draws image 6 or 7, and id 8 draws image 8 or 9. generate never stores 7 or
				// 9 in the grid.
				if (index == TileMap.TILE_GOAL || index == TileMap.TILE_TREE) {
					index += Utils.nextRandom(2); // Pick one of two tile images at random.
				}
				graphics.drawImage(TileMap.tileImages[index], dx, dy, ANCHOR_TOP_LEFT);
				// The specks use the current colour, which paint leaves at white before it calls
				// drawBoard.
				if (index == TileMap.TILE_PILLAR) { // Draw five random pixels.
					for (int k = 0; k < 5; k++) {
						int sx = dx + Utils.nextRandom(TileMap.tileWidth);
						int sy = dy + Utils.nextRandom(TileMap.tileWidth);
						graphics.drawLine(sx, sy, sx, sy);
					}
				}
			}
		}
	}

	/** Attacks the cell in front of the player's piece. */
	protected void onFire() {
		// Input is ignored until the camera rests on the active piece and that piece belongs to
		// the player, and also while an earlier action is still queued. The action queues a turn
		// even if it hits nothing.
		if (cameraX == activePiece.screenPos.posX && cameraY == activePiece.screenPos.posY && activePiece.board != enemyBoard) {
			if (moveQueued) {
				return;
			}
			moveQueued = true;
			activePiece.attackAhead();
		}
	}

	/**
	 * Key directions use the DIRECTIONS indices: up 0, right 2, down 4 and left 6. moveQueued is
	 * set even when tryMove is refused, so a blocked move still ends the input for this turn.
	 */
	protected void onUp() {
		if (cameraX == activePiece.screenPos.posX && cameraY == activePiece.screenPos.posY && activePiece.board != enemyBoard) {
			if (moveQueued) {
				return;
			}
			moveQueued = true;
			activePiece.tryMove(0);
		}
	}

	protected void onDown() {
		if (cameraX == activePiece.screenPos.posX && cameraY == activePiece.screenPos.posY && activePiece.board != enemyBoard) {
			if (moveQueued) {
				return;
			}
			moveQueued = true;
			activePiece.tryMove(4);
		}
	}

	protected void onLeft() {
		if (cameraX == activePiece.screenPos.posX && cameraY == activePiece.screenPos.posY && activePiece.board != enemyBoard) {
			if (moveQueued) {
				return;
			}
			moveQueued = true;
			activePiece.tryMove(6);
		}
	}

	protected void onRight() {
		if (cameraX == activePiece.screenPos.posX && cameraY == activePiece.screenPos.posY && activePiece.board != enemyBoard) {
			if (moveQueued) {
				return;
			}
			moveQueued = true;
			activePiece.tryMove(2);
		}
	}

	/**
	 * The digit keys give the diagonals with y growing downward: 1 is up-left (7), 3 up-right (1),
	 * 7 down-left (5) and 9 down-right (3).
	 */
	protected void onDigitOne() {
		if (cameraX == activePiece.screenPos.posX && cameraY == activePiece.screenPos.posY && activePiece.board != enemyBoard) {
			if (moveQueued) {
				return;
			}
			moveQueued = true;
			activePiece.tryMove(7);
		}
	}

	protected void onDigitThree() {
		if (cameraX == activePiece.screenPos.posX && cameraY == activePiece.screenPos.posY && activePiece.board != enemyBoard) {
			if (moveQueued) {
				return;
			}
			moveQueued = true;
			activePiece.tryMove(1);
		}
	}

	protected void onDigitSeven() {
		if (cameraX == activePiece.screenPos.posX && cameraY == activePiece.screenPos.posY && activePiece.board != enemyBoard) {
			if (moveQueued) {
				return;
			}
			moveQueued = true;
			activePiece.tryMove(5);
		}
	}

	protected void onDigitNine() {
		if (cameraX == activePiece.screenPos.posX && cameraY == activePiece.screenPos.posY && activePiece.board != enemyBoard) {
			if (moveQueued) {
				return;
			}
			moveQueued = true;
			activePiece.tryMove(3);
		}
	}
}
