/*
 * Test helper: starts the real MIDlet once in MicroEmulator's headless phone and hands its game
 * screen to the tests with the frame thread stopped, so that each test runs the frames itself.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

final class Phone {
	private static GameScreen screen;

	private Phone() {
	}

	static Display display() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet());
	}

	/** The running game screen, shown and with its frame thread stopped. */
	static synchronized GameScreen screen() throws Exception {
		if (screen == null) {
			Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "ConquerStrategy"});
			for (int i = 0; i < 100 && screen == null; i++) {
				Thread.sleep(50);
				if (MIDletBridge.getCurrentMIDlet() != null) {
					screen = (GameScreen) display().getCurrent();
				}
			}
		}
		// Dismisses a game-over alert left by an earlier test.
		display().setCurrent(screen);
		for (int i = 0; i < 100 && !screen.isShown(); i++) {
			Thread.sleep(50);
		}
		Thread.sleep(200);
		screen.hideNotify();
		Thread.sleep(200);
		return screen;
	}

	static Object get(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static CellGrid player(GameScreen screen) throws Exception {
		return (CellGrid) get(screen, "playerBoard");
	}

	static EnemyBoard enemy(GameScreen screen) throws Exception {
		return (EnemyBoard) get(screen, "enemyBoard");
	}

	static Piece active(GameScreen screen) throws Exception {
		return (Piece) get(screen, "activePiece");
	}

	static int score(GameScreen screen) throws Exception {
		return ((Integer) get(screen, "score")).intValue();
	}

	/** Whether the player's active piece waits for a key, with the camera resting on it. */
	static boolean waitsForKey(GameScreen screen) throws Exception {
		Piece piece = active(screen);
		return get(screen, "activeBoard") == player(screen) && !((Boolean) get(screen, "moveQueued")).booleanValue()
				&& ((Integer) get(screen, "cameraX")).intValue() == piece.screenPos.posX
				&& ((Integer) get(screen, "cameraY")).intValue() == piece.screenPos.posY;
	}

	/** Runs frames until the player's active piece waits for a key. */
	static void untilKey(GameScreen screen) throws Exception {
		// Enough frames for a full round of both sides.
		for (int i = 0; i < 5000 && !waitsForKey(screen); i++) {
			screen.onFrame();
		}
		if (!waitsForKey(screen)) {
			throw new AssertionError("the player's turn did not come");
		}
	}

	/** Runs frames until a round ends, and gives the game-over text. */
	static String untilAlert(GameScreen screen) throws Exception {
		for (int i = 0; i < 5000 && !(display().getCurrent() instanceof Alert); i++) {
			screen.onFrame();
		}
		return ((Alert) display().getCurrent()).getString();
	}

	/** Moves a piece to a cell at once, as if it had walked there. */
	static void place(Piece piece, int x, int y, int direction) throws Exception {
		piece.column = x;
		piece.row = y;
		set(piece, "targetColumn", x);
		set(piece, "targetRow", y);
		piece.screenPos.set(TileMap.cellToPixel(x), TileMap.cellToPixel(y));
		piece.direction = direction;
	}

	private static void set(Object owner, String name, int value) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.setInt(owner, value);
	}

	/**
	 * Starts a new round, clears the map's open cells (the line, its gaps and tiles 6 and 8 stay)
	 * and lines the pieces up: player piece i at column 2 + i of row 7 facing up, enemy piece i at
	 * column 2 + i of row 3 facing down. The player's first piece then waits for a key.
	 */
	static void lineUp(GameScreen screen) throws Exception {
		screen.onUpdate(SaveStore.level, SaveStore.level, SaveStore.level);
		untilKey(screen);
		for (int x = 1; x < 10; x++) {
			for (int y = 1; y < 10; y++) {
				int tile = TileMap.grid[x][y];
				if (y != TileMap.CENTER && tile != TileMap.TILE_TREE && tile != TileMap.TILE_GOAL) {
					TileMap.grid[x][y] = TileMap.EMPTY;
				}
			}
		}
		Piece active = active(screen);
		for (int i = 0; i < 5; i++) {
			place(player(screen).pieces[i], 2 + i, 7, 0);
			place(enemy(screen).pieces[i], 2 + i, 3, 4);
		}
		// The camera follows the active piece to its new cell.
		set(screen, "cameraX", active.screenPos.posX);
		set(screen, "cameraY", active.screenPos.posY);
	}
}
