/*
 * One test for each job the game must do, through the running MIDlet's game screen, then tests of
 * the rules those jobs rest on. The start test runs first, while the first round is still as the
 * phone started it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.DeviceFactory;

/**
 * Sorting by name is what puts job1 first; every rule test sorts after the job tests.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	private GameScreen screen;
	private CellGrid player;
	private EnemyBoard enemy;

	/**
	 * Each test takes the one running screen again with its frame thread stopped, so only the
	 * test's own onFrame and keyPressed calls move the game; the boards come out of the screen's
	 * private fields.
	 */
	@Before
	public void showScreen() throws Exception {
		screen = Phone.screen();
		player = Phone.player(screen);
		enemy = Phone.enemy(screen);
	}

	@Test
	public void job1StartOpensTheFirstRound() throws Exception {
		// The test expects level 5 from the in-memory record store the phone starts with; job6
		// saves 5 again for the tests after it.
		assertEquals(5, SaveStore.level);
		assertEquals(DeviceFactory.getDevice().getDeviceDisplay().getFullHeight(), screen.height);
		// Rows and columns 0 and 10 must be wall, and the centre line pillar except at the two gap
		// columns.
		byte[][] grid = TileMap.grid;
		for (int i = 0; i < grid.length; i++) {
			assertTrue(grid[i][0] != TileMap.EMPTY && grid[0][i] != TileMap.EMPTY);
			assertTrue(grid[i][10] != TileMap.EMPTY && grid[10][i] != TileMap.EMPTY);
			int tile = grid[i][TileMap.CENTER];
			boolean gap = i == TileMap.leftGap[0] || i == TileMap.rightGap[0];
			assertEquals(gap ? TileMap.TILE_FLOOR : TileMap.TILE_PILLAR, tile);
		}
		assertEquals(TileMap.TILE_TREE, grid[TileMap.enemyGoal[0]][TileMap.enemyGoal[1]]);
		assertEquals(TileMap.TILE_GOAL, grid[TileMap.playerGoal[0]][TileMap.playerGoal[1]]);
		for (int i = 0; i < 5; i++) {
			assertTrue(player.pieces[i].row > TileMap.CENTER && !player.pieces[i].dead);
			assertTrue(enemy.pieces[i].row < TileMap.CENTER && !enemy.pieces[i].dead);
		}
		assertEquals(0, Phone.score(screen));
		Phone.untilKey(screen);
		assertSame(player.pieces[0], Phone.active(screen));
		Image shot = Image.createImage(screen.width, screen.height);
		screen.paint(shot.getGraphics());
		int[] pixel = new int[1];
		// The indicator's top left corner, on the piece at the centre of the screen.
		shot.getRGB(pixel, 0, 1, screen.width / 2 - 13, screen.height / 2 - 13, 1, 1);
		// 13 is half the indicator's 26 pixels; the mask drops the alpha byte getRGB returns.
		assertEquals(0, pixel[0] & 0xFFFFFF);
		// The thumbnail's top left cell is border wall, drawn black.
		shot.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		assertEquals(0, pixel[0] & 0xFFFFFF);
	}

	@Test
	public void job2KeysMoveTheActivePieceAndEndItsTurn() throws Exception {
		Phone.lineUp(screen);
		Piece first = player.pieces[0];
		screen.keyPressed(screen.getKeyCode(Canvas.UP));
		int y = first.screenPos.posY;
		screen.onFrame();
		assertEquals(y - 1, first.screenPos.posY);
		Phone.untilKey(screen);
		assertEquals(2, first.column);
		assertEquals(6, first.row);
		assertSame(player.pieces[1], Phone.active(screen));
		// 3 goes up and right.
		screen.keyPressed(Canvas.KEY_NUM3);
		Phone.untilKey(screen);
		// Piece 1 starts at (3, 7), so up and right takes it to (4, 6).
		assertEquals(4, player.pieces[1].column);
		assertEquals(6, player.pieces[1].row);
		assertSame(player.pieces[2], Phone.active(screen));
	}

	@Test
	public void job3FireDestroysTheEnemyAhead() throws Exception {
		Phone.lineUp(screen);
		Piece target = enemy.pieces[0];
		// Enemy piece 0 goes to (2, 6), just ahead of player piece 0 at (2, 7), which faces up.
		Phone.place(target, 2, 6, 4);
		screen.keyPressed(Canvas.KEY_NUM5);
		// No frame runs, so the shot lands within the key press and the explosion is still
		// playing.
		assertTrue(target.dead);
		assertFalse(((Explosion) Phone.get(target, "explosion")).isFinished());
		assertEquals(1, Phone.score(screen));
	}

	@Test
	public void job4EnemyPiecesActWithoutInput() throws Exception {
		Phone.lineUp(screen);
		int[] before = new int[5];
		for (int i = 0; i < 5; i++) {
			// Packs column, row and direction into one number; rows and directions stay below 10,
			// so different states give different numbers.
			before[i] = enemy.pieces[i].column * 100 + enemy.pieces[i].row * 10 + enemy.pieces[i].direction;
		}
		for (int i = 0; i < 5; i++) {
			Phone.untilKey(screen);
			screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
		}
		// By the time player piece 0 waits again, each enemy piece must have moved or turned.
		Phone.untilKey(screen);
		assertSame(player.pieces[0], Phone.active(screen));
		for (int i = 0; i < 5; i++) {
			int after = enemy.pieces[i].column * 100 + enemy.pieces[i].row * 10 + enemy.pieces[i].direction;
			assertTrue("enemy piece " + i + " did not act", after != before[i]);
		}
	}

	@Test
	public void job5ReachingTheGoalEndsTheRoundAndSavesTheHighScore() throws Exception {
		Phone.lineUp(screen);
		SaveStore.highScore = 0;
		// The cell beside the goal is always open ground.
		Phone.place(player.pieces[0], TileMap.playerGoal[0] + 1, TileMap.playerGoal[1], 0);
		Phone.untilKey(screen);
		// 4 walks the piece left onto the goal; the expected score of 5 comes from the round's
		// start at 0.
		screen.keyPressed(Canvas.KEY_NUM4);
		assertEquals("Score: 5\nHigh score: 5", Phone.untilAlert(screen));
		// The next round has begun.
		assertEquals(0, Phone.score(screen));
		assertTrue(player.pieces[0].row > TileMap.CENTER);
		SaveStore.highScore = 0;
		// The record store is named after the MIDlet class; clearing highScore first shows that
		// load reads back the 5 gameOver saved.
		SaveStore.load("ConquerStrategy");
		assertEquals(5, SaveStore.highScore);
	}

	@Test
	public void job6SavedValuesSurviveARestartAndSetTheRound() throws Exception {
		try {
			SaveStore.level = 7;
			SaveStore.coins = 12;
			SaveStore.highScore = 30;
			SaveStore.playTime = 4000L;
			GameMidlet midlet = (GameMidlet) org.microemu.MIDletBridge.getCurrentMIDlet();
			// destroyApp saves the values; zeroing them before load shows they come back from the
			// record store.
			midlet.destroyApp(true);
			SaveStore.level = SaveStore.coins = SaveStore.highScore = 0;
			SaveStore.playTime = 0;
			SaveStore.load("ConquerStrategy");
			assertEquals(7, SaveStore.level);
			assertEquals(12, SaveStore.coins);
			assertEquals(30, SaveStore.highScore);
			assertEquals(4000L, SaveStore.playTime);
			// The round gameOver starts reads level 7, which gives the 30 ms delay and
			// randomStepOdds of 12; its score of 0 leaves the high score at 30.
			screen.gameOver(0);
			assertEquals(30, screen.frameDelay);
			assertEquals(7 + 5, Piece.randomStepOdds);
		} finally {
			// Puts back the start values and saves them whether or not the asserts passed, so
			// later tests see level 5 and a high score of 0.
			SaveStore.level = 5;
			SaveStore.highScore = 0;
			SaveStore.save();
		}
	}

	@Test
	public void ruleBlockedMoveOnlyTurnsThePieceAndEndsItsTurn() throws Exception {
		Phone.lineUp(screen);
		Piece first = player.pieces[0];
		// Piece 1 takes (3, 8), the cell down and right of piece 0 at (2, 7), so 9 asks to move
		// into an occupied cell.
		Phone.place(player.pieces[1], 3, 8, 0);
		screen.keyPressed(Canvas.KEY_NUM9);
		screen.onFrame();
		assertEquals(TileMap.cellToPixel(7), first.screenPos.posY);
		Phone.untilKey(screen);
		assertEquals(2, first.column);
		assertEquals(7, first.row);
		// Direction 3 is down and right, between 2 for right and 4 for down.
		assertEquals(3, first.direction);
		assertSame(player.pieces[1], Phone.active(screen));
	}

	@Test
	public void ruleEnemyAttacksThePieceAheadAndTurnsToOneBeside() throws Exception {
		Phone.lineUp(screen);
		screen.addScore(3);
		// Player piece 0 stands just below enemy piece 0, which faces down at it; player piece 1
		// is down and right of enemy piece 4 at (6, 3).
		Phone.place(player.pieces[0], 2, 4, 4);
		Phone.place(player.pieces[1], 7, 4, 0);
		for (int i = 0; i < 5; i++) {
			Phone.untilKey(screen);
			screen.keyPressed(Canvas.KEY_NUM5);
		}
		Phone.untilKey(screen);
		assertTrue(player.pieces[0].dead);
		// Losing piece 0 leaves 2 of the 3 points added above.
		assertEquals(2, Phone.score(screen));
		assertFalse(player.pieces[1].dead);
		// The enemy piece at (6, 3) now faces down and right, at the piece beside it.
		assertEquals(3, enemy.pieces[4].direction);
	}

	@Test
	public void ruleRoundEndScoresForTheSideThatEndsIt() throws Exception {
		// An enemy piece on tile 6 takes 5, and the score stays at 0 or more.
		Phone.lineUp(screen);
		screen.addScore(3);
		Phone.place(enemy.pieces[2], TileMap.enemyGoal[0], TileMap.enemyGoal[1], 4);
		// The shot meets the empty cell (2, 6), so it only ends piece 0's turn before the frames
		// run to the round's end.
		screen.keyPressed(Canvas.KEY_NUM5);
		assertEquals("Score: 0\nHigh score: " + SaveStore.highScore, Phone.untilAlert(screen));

		// The player wiped out scores 0, whatever the score was.
		screen = Phone.screen();
		Phone.lineUp(screen);
		for (int i = 1; i < 5; i++) {
			player.pieces[i].explode();
		}
		screen.addScore(10);
		Phone.place(player.pieces[0], 2, 7, 4);
		// The last player piece faces down, away from enemy piece 0, which faces it from (2, 6).
		Phone.place(enemy.pieces[0], 2, 6, 4);
		screen.keyPressed(Canvas.KEY_NUM5);
		// startsWith skips the high score, which earlier tests may have changed.
		assertTrue(Phone.untilAlert(screen).startsWith("Score: 0\n"));

		// The enemy wiped out keeps the score.
		screen = Phone.screen();
		Phone.lineUp(screen);
		for (int i = 0; i < 5; i++) {
			enemy.pieces[i].explode();
		}
		screen.keyPressed(Canvas.KEY_NUM5);
		assertTrue(Phone.untilAlert(screen).startsWith("Score: 5\n"));
	}
}
