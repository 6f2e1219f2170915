/** A position in pixels or cells. */
public final class Point {
	/**
	 * Cosine and sine of each multiple of 45 degrees, times 1000, indexed like Piece's
	 * directions: 0 up, 2 right, 4 down, 6 left.
	 */
	private static final int[][] TURNS = {{1000, 0}, {707, 707}, {0, 1000}, {-707, 707},
			{-1000, 0}, {-707, -707}, {0, -1000}, {707, -707}};
	public int posX, posY;

	public Point() {
	}

	public Point(int x, int y) {
		set(x, y);
	}

	public void set(int x, int y) {
		posX = x;
		posY = y;
	}

	/**
	 * Turns this point about pivot by direction times 45 degrees, clockwise on the screen, where y
	 * grows downward.
	 */
	public void rotateAround(Point pivot, int direction) {
		int cos = TURNS[direction][0];
		int sin = TURNS[direction][1];
		int dx = posX - pivot.posX;
		int dy = posY - pivot.posY;
		posX = pivot.posX + (dx * cos - dy * sin) / 1000;
		posY = pivot.posY + (dx * sin + dy * cos) / 1000;
	}
}
