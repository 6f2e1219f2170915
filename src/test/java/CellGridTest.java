/*
 * Runs a CellGrid of its own beside the running game: one test steps the turn through advance,
 * past a dead piece and round to piece 0 again; the other places one piece by hand and checks that
 * the queries drop it once it is dead.
 */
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
		// Starts the MIDlet first, since pieces put every board question to the running game's
		// screen.
		Phone.screen();
		grid = new CellGrid();
		grid.placePieces(5);
	}

	@Test
	public void turnWaitsForTheActionThenPassesToTheNextLivePieceAndWraps() {
		// Piece 0 still awaits its action, so advance returns false and the cursor stays at 0.
		assertFalse(grid.advance());
		assertSame(grid.pieces[0], grid.currentPiece());
		grid.pieces[0].awaitingAction = false;
		assertTrue(grid.advance());
		assertSame(grid.pieces[1], grid.currentPiece());
		assertTrue(grid.pieces[1].awaitingAction);
		// With piece 2 dead, the loop in advance steps from 1 past 2 to 3.
		grid.pieces[2].dead = true;
		grid.pieces[1].awaitingAction = false;
		grid.advance();
		assertSame(grid.pieces[3], grid.currentPiece());
		grid.pieces[3].awaitingAction = false;
		grid.advance();
		assertFalse(grid.wrapped);
		grid.pieces[4].awaitingAction = false;
		// Stepping on from 4 wraps the cursor to 0 and sets wrapped.
		grid.advance();
		assertTrue(grid.wrapped);
		assertSame(grid.pieces[0], grid.currentPiece());
		// A piece destroyed while its turn waits gives the turn up at once.
		grid.pieces[0].dead = true;
		assertTrue(grid.advance());
		assertSame(grid.pieces[1], grid.currentPiece());
	}

	@Test
	public void queriesSeeOnlyLivePieces() throws Exception {
		Piece piece = grid.pieces[0];
		Phone.place(piece, 4, 4, 0);
		grid.goalX = 4;
		grid.goalY = 4;
		assertFalse(grid.isPositionFree(4, 4, null));
		assertTrue(grid.isPositionFree(4, 4, piece));
		assertSame(piece, grid.findPiece(4, 4));
		// (5, 3) is diagonally next to (4, 4); (6, 4) is two columns off.
		assertSame(piece, grid.pieceNear(5, 3));
		assertNull(grid.pieceNear(6, 4));
		assertSame(piece, grid.findPieceAbove(TileMap.CENTER));
		assertTrue(grid.isAtGoal());
		piece.dead = true;
		assertTrue(grid.isPositionFree(4, 4, null));
		assertNull(grid.findPiece(4, 4));
		assertNull(grid.pieceNear(5, 3));
		// Null here needs the other four pieces below the centre line, where the game places the
		// player's pieces.
		assertNull(grid.findPieceAbove(TileMap.CENTER));
		assertFalse(grid.isAtGoal());
		assertEquals(4, grid.countActive());
	}
}
