import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The turn order and the queries of a board, on a board of its own beside the running game. */
public class CellGridTest {
	private CellGrid grid;

	@Before
	public void newBoard() throws Exception {
		Phone.screen();
		grid = new CellGrid();
		grid.initCells(5);
	}

	@Test
	public void turnWaitsForTheActionThenPassesToTheNextLivePieceAndWraps() {
		assertFalse(grid.advance());
		assertSame(grid.cells[0], grid.currentCell());
		grid.cells[0].moving = false;
		assertTrue(grid.advance());
		assertSame(grid.cells[1], grid.currentCell());
		assertTrue(grid.cells[1].moving);
		grid.cells[2].dead = true;
		grid.cells[1].moving = false;
		grid.advance();
		assertSame(grid.cells[3], grid.currentCell());
		grid.cells[3].moving = false;
		grid.advance();
		assertFalse(grid.wrapped);
		grid.cells[4].moving = false;
		grid.advance();
		assertTrue(grid.wrapped);
		assertSame(grid.cells[0], grid.currentCell());
		// A piece destroyed while its turn waits gives the turn up at once.
		grid.cells[0].dead = true;
		assertTrue(grid.advance());
		assertSame(grid.cells[1], grid.currentCell());
	}

	@Test
	public void queriesSeeOnlyLivePieces() throws Exception {
		Piece piece = grid.cells[0];
		Phone.place(piece, 4, 4, 0);
		grid.startX = 4;
		grid.startY = 4;
		assertFalse(grid.isPositionFree(4, 4, null));
		assertTrue(grid.isPositionFree(4, 4, piece));
		assertSame(piece, grid.findCell(4, 4));
		assertSame(piece, grid.cellAt(5, 3));
		assertNull(grid.cellAt(6, 4));
		assertSame(piece, grid.findCellBelow(TileMap.CENTER));
		assertTrue(grid.isAtStart());
		piece.dead = true;
		assertTrue(grid.isPositionFree(4, 4, null));
		assertNull(grid.findCell(4, 4));
		assertNull(grid.cellAt(5, 3));
		assertNull(grid.findCellBelow(TileMap.CENTER));
		assertFalse(grid.isAtStart());
		assertEquals(4, grid.countActive());
	}
}
