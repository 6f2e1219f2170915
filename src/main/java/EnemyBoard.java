/**
 * The computer-controlled board; its current piece decides its own action
 * each turn.
 */
public final class EnemyBoard extends CellGrid {
	/**
	 * Read by Piece.draw: red, green and blue for the body, then a gray level for the outlines.
	 */
	public static final int[] enemyPalette = makeColors();

	public EnemyBoard() {
		super();
		palette = enemyPalette;
		// Enemy pieces face direction 4, which is down, when they are placed.
		facing = 4;
	}

	/** Supplies the colours used whenever the enemy pieces are drawn. */
	protected static int[] makeColors() {
		if (GameCanvas.isColor) {
			return new int[]{200, 200, 50, 0};
		} else
			return new int[]{0, 0, 0, 255};
	}

	/** Sets up the board and gives it the cell marked with tile 6 as the cell to reach. */
	public void placePieces(int density) {
		super.placePieces(density);
		goalX = TileMap.enemyGoal[0];
		goalY = TileMap.enemyGoal[1];
	}

	public boolean advance() {
		// The current piece chooses its action before the shared advance runs, so the computer
		// moves every turn without any key input.
		pieces[cursor].think();
		return super.advance();
	}
}
